/*
 * Walks the main menu before and after hatching. An unhatched pet's Feed is refused with a message
 * that Fire dismisses, and the selection wraps both ways between 0 and 9. Once hatched, Feed opens
 * the feeding game, but a hungry pet's Play is refused on the menu itself.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void entriesAreRefusedUntilThePetIsReadyAndTheMenuWraps() throws Exception
	{
		var game = Game.start("memory");
		game.toPet(true);
		game.menu(1);
		var menu = game.waitFor(PetMenuCanvas.class);
		assertTrue((Boolean)Game.get(menu, "showingMessage"));
		assertTrue(((String)Game.get(menu, "message")).contains("wait for your pet to hatch"));
		game.press(Game.FIRE);
		assertFalse((Boolean)Game.get(menu, "showingMessage"));
		assertSame(menu, game.current());

		game.press(Game.UP);
		game.press(Game.UP);
		assertEquals(9, Game.get(menu, "selected"));
		game.press(Game.DOWN);
		assertEquals(0, Game.get(menu, "selected"));

		// Show Pet, hatch and name it: Feed opens the feeding game.
		game.press(Game.LEFT_SOFT);
		var petCanvas = game.waitFor(PetCanvas.class);
		game.hatch();
		Game.waitUntil(() -> (Boolean)Game.get(petCanvas, "hatchReady"));
		// Down then Fire, without the Right that hatchAndName presses first.
		game.press(Game.DOWN);
		game.press(Game.FIRE);
		game.menu(1);
		game.waitFor(FeedGameCanvas.class);

		// A hungry pet is refused Play.
		game.press(Game.LEFT_SOFT);
		game.waitFor(PetMenuCanvas.class);
		// 80 is at or above hungryLevel 70, so getState returns 2, hungry.
		Game.set(game.pet(), "hunger", 80);
		assertEquals(2, game.pet().getState());
		game.select(2);
		assertTrue(((String)Game.get(game.current(), "message")).contains("empty tummy"));
		assertTrue(game.current() instanceof PetMenuCanvas);
	}
}
