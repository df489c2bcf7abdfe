/*
 * Plays the discipline minigame with training first set to 50. It checks that continuing pays the
 * hit percentage as money, raises training and lowers happiness from its starting 80. It also
 * checks that leaving a later round at once changes neither money nor training.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DisciplineTest
{
	@Test
	public void continueAppliesTheResultsAndLeavingEarlyAppliesNothing() throws Exception
	{
		var game = Game.start("memory");
		var pet = game.hatchAndName(true);
		Game.set(pet, "training", 50);
		game.menu(4);
		var discipline = game.waitFor(DisciplineGameCanvas.class);
		game.press(Game.FIRE);

		// Whack each duck that is up, by the key of its hole.
		for (var i = 0; i < 100 && (Integer)Game.get(discipline, "hits") < 3; i++) {
			var up = (int[])Game.get(discipline, "popTimers");
			for (var hole = 0; hole < 9; hole++)
				if (up[hole] > 0) game.tap(49 + hole);
			Thread.sleep(50);
		}
		game.endGame("finished");
		// For example, 3 hits out of 5 spawns gives a p of 60.
		var p = (Integer)Game.get(discipline, "hits") * 100 / (Integer)Game.get(discipline, "spawns");
		assertTrue(p > 0);

		game.press(Game.LEFT_SOFT);
		assertEquals(p, pet.getMoney());
		assertTrue(pet.getTraining(100) > 50);
		assertTrue(pet.getHappiness(100) < 80);

		var training = pet.getTraining(100);
		game.leaveEarly(4, DisciplineGameCanvas.class);
		assertEquals(p, pet.getMoney());
		assertEquals(training, pet.getTraining(100));
	}
}
