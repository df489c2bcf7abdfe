import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HibernateTest
{
	@Test
	public void aHibernatedPetOrOneTheHostClosedIsThereAtTheNextStart() throws Exception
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

		var next = restart();
		assertNotSame(game.midlet, next.midlet);
		assertEquals("Bertie", next.pet().getName());
		assertEquals(1, next.pet().getGender());
		assertEquals(42, next.pet().getMoney());
		assertTrue(next.pet().isHatched());

		// The host closing the game saves the pet too.
		next.pet().addMoney(8);
		MIDletBridge.getMIDletAccess(next.midlet).destroyApp(true);
		Game.waitUntil(next::ended);
		assertEquals(50, restart().pet().getMoney());
	}

	/** A new start, as a new process would begin it. */
	private static Game restart() throws Exception
	{
		Game.set(VservManager.class, "startMainApp", false);
		Game.set(MobilePet.class, "isStartInstanceRunning", false);
		return Game.start("file");
	}
}
