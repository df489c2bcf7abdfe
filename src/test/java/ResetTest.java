/*
 * Checks that confirming reset from the help screen (Up, then the right soft key twice) gives an
 * unhatched, unnamed egg with no gender, money or items. A further right soft key must clear
 * confirmingReset.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResetTest
{
	@Test
	public void resetGivesANewEggWithNoItemsOrMoney() throws Exception
	{
		var game = Game.start("memory");
		var pet = game.hatchAndName(true);
		pet.addMoney(100);
		pet.buyItem(0, 20);
		game.menu(6);
		var help = game.waitFor(HelpCanvas.class);
		game.press(Game.UP);
		game.press(Game.RIGHT_SOFT);
		game.press(Game.RIGHT_SOFT);
		assertTrue((Boolean)Game.get(help, "resetDone"));

		assertEquals(0, pet.getState());
		assertFalse(pet.isHatched());
		assertFalse(pet.isNamed());
		assertEquals(-1, pet.getGender());
		assertEquals(0, pet.getMoney());
		assertEquals(0, pet.getInventorySize());
		game.press(Game.RIGHT_SOFT);
		assertFalse((Boolean)Game.get(help, "confirmingReset"));
	}
}
