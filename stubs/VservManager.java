/*
 * Stand-in for the Vserv ad SDK, which is not rebuilt here: it shows no ad. At the start it hands
 * control back to the MIDlet as the SDK does once its ad is done; at the end it ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
	// Set once the start ad is done; MobilePet.startApp then goes straight to the game.
	public static boolean startMainApp	= false;

	private MIDlet midlet				= null;


	public VservManager(MIDlet midlet, Hashtable config)
	{
		this.midlet = midlet;
	}


	public void showAtStart()
	{
		startMainApp = true;
		((MobilePet)midlet).constructorMainApp();
		((MobilePet)midlet).startMainApp();
	}


	public void showAtEnd()
	{
		midlet.notifyDestroyed();
	}
}
