/*
 * Plays the strength minigame by tapping keys 1, 2 and 3. It checks that continuing pays twice the
 * power percentage and raises strength, training and hunger, and that leaving a later round at
 * once changes neither money nor strength.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExerciseTest
{
	@Test
	public void continueAppliesTheResultsAndLeavingEarlyAppliesNothing() throws Exception
	{
		var game = Game.start("memory");
		var pet = game.hatchAndName(true);
		game.menu(3);
		var strength = game.waitFor(StrengthCanvas.class);
		// With sound on, the game's beep is made ready through the media player.
		assertFalse(((List)Game.get(MIDletBridge.class, "players")).isEmpty());

		game.press(Game.FIRE);
		for (var i = 0; i < 20; i++) {
			game.tap(49);
			game.tap(50);
			game.tap(51);
		}
		Thread.sleep(200);
		game.endGame("finished");
		var p = (Integer)Game.get(strength, "totalPower") * 100 / (Integer)Game.get(strength, "totalTime");
		// With p above 10, the p/10 steps of addExerciseStats add at least 1 to training and
		// hunger; for example, a p of 15 adds 1 to each.
		assertTrue(p > 10);

		game.press(Game.LEFT_SOFT);
		assertEquals(p * 2, pet.getMoney());
		assertTrue(pet.getStrength(100) > 80);
		assertTrue(pet.getTraining(100) > 80);
		assertTrue(pet.getHunger(100) > 20);

		var now = pet.getStrength(100);
		game.leaveEarly(3, StrengthCanvas.class);
		assertEquals(p * 2, pet.getMoney());
		assertEquals(now, pet.getStrength(100));
	}
}
