/*
 * Tests the game's rules against one GameResources loaded in the emulator by startGame before any
 * test runs. Each test builds its own PetModel from those resources. Fields are written directly
 * through Game.set to put the pet into a chosen state. The tests cover text wrapping and
 * splitting, animation alignment, parsing of shop items, the order of the pet's needs, timed
 * ageing, clamping of minigame results, inventory use, and saving and loading.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: wrapped text, the shop's items and the pet model, with the game's
 * resources loaded in the emulator.
 */
public class RulesTest
{
	private static GameResources resources;

	@BeforeClass
	public static void startGame() throws Exception
	{
		resources = Game.start("memory").resources();
	}

	private static PetModel hatchedPet() throws Exception
	{
		var pet = new PetModel(resources);
		// Setting startTime two minutes (120000 ms) in the past makes the pet count as hatched: a
		// fresh model reports state 0, while this one reports state 1.
		Game.set(pet, "startTime", System.currentTimeMillis() - 2 * 60 * 1000L);
		return pet;
	}

	@Test
	public void wrapKeepsTheTextsOwnBreaksAndGivesALongWordALineOfItsOwn()
	{
		var font = resources.outlineFont;
		// Ten widths of "x". "Hello world" does not fit on one line, so it breaks at the space,
		// and the over-long word is kept whole on a line of its own.
		var width = 10 * font.stringWidth("x");
		var text = "Hello world\n\nsupercalifragilistic is long";
		assertEquals("Hello\nworld\n\nsupercalifragilistic\nis long", font.wrap(text, width));
		// Returns the number of lines drawn: Hello, world, the blank line, the long word and "is
		// long" make 5.
		assertEquals(5, font.drawWrapped(Image.createImage(100, 100).getGraphics(), text, 0, 0, 0, width));
		// Empty pieces are kept, including the trailing one after the final separator.
		assertArrayEquals(new String[] {"a", "", "b", ""}, TextRenderer.split("\n", "a\n\nb\n"));
		// Pieces are not trimmed, so " 2" keeps its leading space.
		assertArrayEquals(new String[] {"1", " 2"}, TextRenderer.split(",", "1, 2"));
	}

	@Test
	public void aFrameIsAlignedAsItsLineInTheAnimationFileSays()
	{
		var animation = new PetAnimation(resources, "/right");
		animation.loadResources();
		// loadResources must run first; the alignment comes from the "/right" animation's file.
		assertEquals(Graphics.BOTTOM, animation.getVerticalAlign());
		assertEquals(Graphics.RIGHT, animation.getHorizontalAlign());
	}

	@Test
	public void shopItemsAreReadWithTheirEffectsInOrderPastAComment()
	{
		assertEquals(7, resources.shopItems.size());
		var grain = (ShopItem)resources.shopItems.elementAt(0);
		assertEquals("Bag of Grain", grain.name);
		assertEquals(20, grain.price);
		assertTrue(grain.storable);
		assertEquals(0, grain.trainingBonus);
		assertEquals(5, grain.happinessBonus);
		// A negative hungerChange means food lowers hunger.
		assertEquals(-30, grain.hungerChange);
		var medicine = (ShopItem)resources.shopItems.elementAt(2);
		assertEquals(30, medicine.healthBonus);
		assertEquals(0, medicine.strengthBonus);
		// A comment stands before the Trainers' record.
		var trainers = (ShopItem)resources.shopItems.elementAt(3);
		assertEquals("Trainers", trainers.name);
		assertFalse(trainers.storable);
		assertEquals(5, ((ShopItem)resources.shopItems.elementAt(6)).strengthBonus);
	}

	@Test
	public void theStateIsTheFirstNeedInTheOrderHungryNaughtyWeak() throws Exception
	{
		var pet = new PetModel(resources);
		// Hunger is checked first (from 70), then training below 30 (naughty), then strength below
		// 30 (weak). An unhatched egg is state 0 and a content hatched pet is state 1.
		assertEquals(0, pet.getState());
		pet = hatchedPet();
		assertEquals(1, pet.getState());
		Game.set(pet, "hunger", 69);
		assertEquals(1, pet.getState());
		Game.set(pet, "hunger", 70);
		assertEquals(2, pet.getState());
		Game.set(pet, "training", 29);
		assertEquals(2, pet.getState());
		Game.set(pet, "hunger", 20);
		assertEquals(3, pet.getState());
		Game.set(pet, "strength", 29);
		assertEquals(3, pet.getState());
		Game.set(pet, "training", 30);
		assertEquals(4, pet.getState());
	}

	@Test
	public void theHatchedPetAgesAndAStarvingPetLosesHealth() throws Exception
	{
		var pet = new PetModel(resources);
		Game.set(pet, "startTime", System.currentTimeMillis() - 12 * 60 * 1000L);
		Game.set(pet, "hunger", 75);
		pet.start();
		// The pet's own timer raises hunger while it runs. The test waits for hunger to go from 75
		// to 85 before stopping the pet.
		Game.waitUntil(() -> pet.getHunger(100) == 85);
		pet.stop();
		assertEquals(70, pet.getHappiness(100));
		assertEquals(70, pet.getStrength(100));
		assertEquals(70, pet.getTraining(100));
		assertEquals(94, pet.getHealth(100));
		// The argument is the scale of the reading: strength 70 out of 100 reads as 35 out of 50.
		assertEquals(35, pet.getStrength(50));
	}

	@Test
	public void minigameResultsStayWithinTheirRange() throws Exception
	{
		var pet = hatchedPet();
		// A perfect feed clamps hunger at 0 and happiness at 100 rather than going past them.
		pet.applyFeedResult(100);
		assertEquals(0, pet.getHunger(100));
		assertEquals(100, pet.getHappiness(100));
		pet.applyDisciplineEffect(50);
		assertEquals(75, pet.getHappiness(100));
		pet.applyDisciplineScore(90);
		// A discipline score of 90 is capped so training does not exceed 100.
		assertEquals(100, pet.getTraining(100));
	}

	@Test
	public void usingAnItemReturnsWhatIsLeftAndASingleItemTakesEffectAtOnce() throws Exception
	{
		var pet = hatchedPet();
		pet.addMoney(200);
		pet.buyItem(2, 40);
		pet.buyItem(2, 40);
		assertEquals(120, pet.getMoney());
		// Two Medicines (item 2) at 40 each cost 80 and share a single inventory slot.
		assertEquals(1, pet.getInventorySize());
		assertEquals(2, pet.getInventoryItemId(0));
		assertEquals("Medicine", pet.getInventoryItem(0).name);
		// useInventoryItem returns the count left in the slot, and the slot disappears at zero.
		assertEquals(1, pet.useInventoryItem(0));
		assertEquals(75, pet.getHappiness(100));
		assertEquals(0, pet.useInventoryItem(0));
		assertEquals(0, pet.getInventorySize());

		pet.buyItem(6, 80);
		assertEquals(85, pet.getStrength(100));
		// Item names are matched without regard to case.
		assertEquals(1, pet.getItemCount("SPORTS TOWEL"));
		assertEquals(0, pet.getItemCount("trainers"));
		assertEquals(6, pet.getInventoryItemId(0));
	}

	@Test
	public void aSavedPetIsReadBackAndResetSavesANewEgg() throws Exception
	{
		var pet = hatchedPet();
		pet.setName("Bertie");
		pet.setGender(0);
		pet.addMoney(77);
		pet.buyItem(0, 20);
		Game.set(pet, "training", 31);
		// The next model reads back what saveState writes.
		pet.saveState();

		var loaded = new PetModel(resources);
		loaded.loadState();
		assertEquals("Bertie", loaded.getName());
		assertEquals(0, loaded.getGender());
		// 77 minus the 20 paid for the grain.
		assertEquals(57, loaded.getMoney());
		assertEquals(1, loaded.ownedCount(0));
		assertEquals(31, loaded.getTraining(100));
		assertTrue(loaded.isHatched());

		// resetPet saves a new egg, so a later load sees no name, money or inventory.
		loaded.resetPet();
		var next = new PetModel(resources);
		next.loadState();
		assertFalse(next.isHatched());
		assertFalse(next.isNamed());
		assertEquals(0, next.getMoney());
		assertEquals(0, next.getInventorySize());
	}
}
