/*
 * One Up from a freshly opened menu wraps to entry 9, and selecting that entry ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitFromTheMenuEndsTheMidlet() throws Exception
	{
		var game = Game.start("memory");
		game.toPet(true);
		game.press(Game.RIGHT_SOFT);
		var menu = game.waitFor(PetMenuCanvas.class);
		game.press(Game.UP);
		assertEquals(9, Game.get(menu, "selected"));
		game.press(Game.RIGHT_SOFT);
		Game.waitUntil(game::ended);
	}
}
