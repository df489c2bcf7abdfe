/*
 * Checks that a new egg is unhatched, has over a minute left and has no gender. After hatching,
 * Right, Down and Fire in the dialog must name it Bertie, give it gender 1, leave it content and
 * clear hatchReady.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HatchTest
{
	@Test
	public void theHatchedEggIsNamedAndGivenItsGenderByTheDialog() throws Exception
	{
		var game = Game.start("memory");
		var petCanvas = game.toPet(true);
		var pet = game.pet();
		assertFalse(pet.isHatched());
		assertTrue(pet.getSecondsToHatch() > 60);
		assertEquals(-1, pet.getGender());

		game.hatch();
		Game.waitUntil(() -> (Boolean)Game.get(petCanvas, "hatchReady"));
		game.press(Game.RIGHT);
		game.press(Game.DOWN);
		game.press(Game.FIRE);

		assertTrue(pet.isNamed());
		assertEquals("Bertie", pet.getName());
		assertEquals(1, pet.getGender());
		assertEquals(1, pet.getState());
		assertFalse((Boolean)Game.get(petCanvas, "hatchReady"));
	}
}
