/*
 * Pressing the right soft key at the start enables sound. After the timer screen passes, UP leads
 * from the scene to the pet, which is still an egg.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void yesTurnsSoundOnAndTheSplashLeadsToTheEgg() throws Exception
	{
		var game = Game.start("memory");
		game.press(Game.RIGHT_SOFT);
		assertTrue(game.resources().soundEnabled);
		game.waitFor(SceneCanvas.class);
		Game.waitUntil(() -> game.current() != Game.get(game.midlet, "timerScreen"));
		game.press(Game.UP);
		game.waitFor(PetCanvas.class);
		assertEquals(0, game.pet().getState());
	}
}
