/*
 * Answering no at the start leaves sound disabled, and opening the strength game (menu 3) leaves
 * the emulator's player list empty.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundOffTest
{
	@Test
	public void noTurnsSoundOffAndNoSoundIsPlayed() throws Exception
	{
		var game = Game.start("memory");
		game.hatchAndName(false);
		assertFalse(game.resources().soundEnabled);
		game.menu(3);
		game.waitFor(StrengthCanvas.class);
		assertTrue(((List)Game.get(MIDletBridge.class, "players")).isEmpty());
	}
}
