import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class HibernateTest
{
	@Test
	public void aHibernatedPetIsThereAtTheNextStart() throws Exception
	{
		// The emulator keeps its record store under user.home.
		System.setProperty("user.home", Files.createTempDirectory("mobilepet").toString());
		var game = Game.start("file");
		var pet = game.hatchAndName(true);
		pet.addMoney(42);
		game.menu(6);
		game.waitFor(HelpCanvas.class);
		game.press(Game.UP);
		game.press(Game.UP);
		game.press(Game.RIGHT_SOFT);
		game.press(Game.RIGHT_SOFT);
		game.press(Game.RIGHT_SOFT);
		Game.waitUntil(game::ended);

		// A new start, as a new process would begin it.
		Game.set(VservManager.class, "startMainApp", false);
		Game.set(MobilePet.class, "isStartInstanceRunning", false);
		var next = Game.start("file");
		assertNotSame(game.midlet, next.midlet);
		assertEquals("Bertie", next.pet().getName());
		assertEquals(1, next.pet().getGender());
		assertEquals(42, next.pet().getMoney());
		assertTrue(next.pet().isHatched());
	}
}
