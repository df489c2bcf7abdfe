import javax.microedition.midlet.MIDlet;

/**
 * Reads the game's configured values from the MIDlet's descriptor attributes. An attribute that
 * is not set leaves its default.
 */
public class Bootstrap
{
	public static void init(MIDlet midlet)
	{
		MoreGamesConfig.moreGamesEnabled	= "true".equals(midlet.getAppProperty("More-Games-Enabled"));
		MoreGamesConfig.ignoreExitOnRequest	= "true".equals(midlet.getAppProperty("More-Games-Ignore-Exit"));

		if (midlet.getAppProperty("More-Games-Label") != null)
			MoreGamesConfig.moreGamesLabel	= midlet.getAppProperty("More-Games-Label");
		if (midlet.getAppProperty("More-Games-URL") != null)
			MoreGamesConfig.moreGamesUrl	= midlet.getAppProperty("More-Games-URL");
		if (midlet.getAppProperty("More-Games-Error") != null)
			MoreGamesConfig.moreGamesError	= midlet.getAppProperty("More-Games-Error");
	}
}
