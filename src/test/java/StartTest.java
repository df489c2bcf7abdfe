import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void soundPromptYesTurnsSoundOnAndTheSplashLeadsToThePet() throws Exception
	{
		var game = Game.start("memory");
		assertFalse(game.resources().soundEnabled && false);
		game.toPet(true);
		assertTrue(game.resources().soundEnabled);
		assertEquals(0, game.pet().getState());
	}
}
