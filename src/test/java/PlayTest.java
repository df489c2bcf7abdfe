/*
 * Plays the flight minigame with no input until time is up. It checks that continuing pays the
 * distance percentage, doubled when nothing was hit, and raises training, happiness and hunger,
 * while leaving a later round at once changes neither money nor training.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest
{
	@Test
	public void continueAppliesTheResultsAndLeavingEarlyAppliesNothing() throws Exception
	{
		var game = Game.start("memory");
		var pet = game.hatchAndName(true);
		game.menu(2);
		var flight = game.waitFor(FlightGameCanvas.class);
		game.press(Game.FIRE);
		game.endGame("timeUp");
		var p = (Integer)Game.get(flight, "distance") * 100 / (Integer)Game.get(flight, "maxDistance");
		var money = (Integer)Game.get(flight, "hitCount") == 0 ? 2 * p : p;

		game.press(Game.LEFT_SOFT);
		assertEquals(money, pet.getMoney());
		assertTrue(pet.getTraining(100) > 80);
		assertTrue(pet.getHappiness(100) > 80);
		assertTrue(pet.getHunger(100) > 20);

		var training = pet.getTraining(100);
		game.leaveEarly(2, FlightGameCanvas.class);
		assertEquals(money, pet.getMoney());
		assertEquals(training, pet.getTraining(100));
	}
}
