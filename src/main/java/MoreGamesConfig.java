/**
 * The "more games" menu entry's configured values. Bootstrap.init fills them from the MIDlet's
 * descriptor; until then the entry stays hidden.
 */
public class MoreGamesConfig
{
	public static boolean moreGamesEnabled	= false;
	public static String moreGamesLabel		= "More Games";
	public static String moreGamesUrl		= "";
	public static boolean ignoreExitOnRequest	= false;
	public static String moreGamesError		= "Sorry, the link could not be opened.\n\nPress Any Key";
}
