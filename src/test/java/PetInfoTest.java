/*
 * Checks that Up on the info screen with an empty suitcase leaves it usable. Using one of two
 * owned item-0s from the suitcase must then leave one and set hunger, happiness and money to known
 * values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PetInfoTest
{
	@Test
	public void aStorableItemUsedFromTheSuitcaseTakesEffectAndLeavesOneFewer() throws Exception
	{
		var game = Game.start("memory");
		var pet = game.hatchAndName(true);
		// Up on the info screen while the suitcase is empty leaves no item selected behind.
		game.menu(0);
		game.waitFor(PetInfoCanvas.class);
		game.press(Game.UP);
		game.press(Game.LEFT_SOFT);

		pet.addMoney(100);
		pet.buyItem(0, 20);
		pet.buyItem(0, 20);
		Game.set(pet, "hunger", 60);
		game.select(0);
		game.waitFor(PetInfoCanvas.class);
		game.press(Game.RIGHT_SOFT);
		game.press(Game.RIGHT_SOFT);
		game.press(Game.RIGHT_SOFT);

		assertEquals(1, pet.ownedCount(0));
		assertEquals(30, pet.getHunger(100));
		assertEquals(85, pet.getHappiness(100));
		// Two purchases at 20 each from 100 leave 60; using an item costs nothing.
		assertEquals(60, pet.getMoney());
	}
}
