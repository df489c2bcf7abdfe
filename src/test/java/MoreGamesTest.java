/*
 * Checks that the descriptor enables the more-games entry with the label More Games. Selecting
 * entry 7 must bring up the configured URL in an emulator message without ending the MIDlet.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest
{
	@Test
	public void theEntryShowsWithItsLabelAndAsksThePlatformForItsUrl() throws Exception
	{
		var messages = new Vector<String>();
		Message.addListener((level, title, text, error) -> messages.add(text));
		var game = Game.start("memory");
		assertTrue(MoreGamesConfig.moreGamesEnabled);
		assertEquals("More Games", MoreGamesConfig.moreGamesLabel);

		game.toPet(true);
		game.menu(7);
		Game.waitUntil(() -> messages.toString().contains("http://games.example.com/"));
		assertFalse(game.ended());
	}
}
