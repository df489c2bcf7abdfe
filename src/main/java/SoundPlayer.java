import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sound resources. A cached file keeps its prefetched player, so later plays of
 * it start at once. Errors go up to the caller.
 */
public class SoundPlayer
{
	// Prefetched players, by file name.
	private Hashtable players	= new Hashtable();


	public void play(String file, String mimeType) throws Exception
	{
		var player			= (Player)players.get(file);
		if (player == null)
			player			= Manager.createPlayer(getClass().getResourceAsStream(file), mimeType);

		player.start();
	}


	public void cache(String file, String mimeType) throws Exception
	{
		if (players.get(file) != null)
			return;

		var player			= Manager.createPlayer(getClass().getResourceAsStream(file), mimeType);
		player.prefetch();
		players.put(file, player);
	}
}
