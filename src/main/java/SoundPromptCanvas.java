/*
 * Full-screen yes/no prompt that sets assets.soundEnabled from the soft keys and then hands
 * control to the splash screen. paint refuses to draw in landscape. Otherwise it draws the shared
 * cloud scene or a flat colour, a centred panel, the soft key labels and the wrapped question.
 * loadResources must run before the first paint, because panelImage is dereferenced without a
 * check. A 50 ms animation loop runs only while a scene is set and the canvas is shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoundPromptCanvas extends Canvas implements Runnable
{
	// Screen background color.
	private int backgroundColor		= 0x00ffffff;
	private Image backgroundImage	= null;

	// Canvas callback.
	private CanvasCallback callback	= null;
	
	// Animated background scene.
	private CloudBackground scene	= null;

	// Resources.
	private GameResources assets	= null;

	// MIDlet object. (for callback purposes)
	private MobilePet midlet		= null;

	// Screen elements.
	private Image panelImage;

	// Thread.
	public Thread thread			= null;


	public SoundPromptCanvas(MobilePet midlet, GameResources assets)
	{
		setFullScreenMode(true);

		this.assets		= assets;
		this.midlet		= midlet;
	}


	public void loadResources()
	{
		panelImage					= assets.loadImage("/panel.png");
	}


	public void purgeResources()
	{
		panelImage					= null;

		if (assets.collectGarbage)
			System.gc();
	}


	public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }


	public void setScene(CloudBackground scene) { this.scene = scene; }
	
	
	public void paint(Graphics g)
	{
		// Check if portrait mode in use.
		if (getWidth() > getHeight()) {
			g.setColor(0x00000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x00ffffff);
			var f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(f);
			var message = "Return handset to portrait mode to continue.";
			g.drawString(message,  (getWidth() - f.stringWidth(message)) / 2, (getHeight() - f.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			return;
		}

		// Draw background.
		if (null != scene)
			scene.paint(g);
		else {
			// The flat colour is used only when no scene has been set.
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		// Draw panel.
		var x				= (getWidth() - panelImage.getWidth()) / 2;
		var y				= (getHeight() - panelImage.getHeight()) / 2;
		g.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);

		// Draw commands.
		assets.drawBottomLeft(g, this, "No");
		assets.drawBottomRight(g, this, "Yes");

		// Sound prompt message.
		var message				= "Would you like to enable in-game sounds?";

		// Draw text.
		var text				= TextRenderer.split("\n", assets.outlineFont.wrap(message, 130));
		// Centres the wrapped block vertically with 3 px between lines. For example, three lines
		// of a 10 px font make a 39 px block, so on a 320 px screen drawing starts at y 140.
		y						= (getHeight() - (text.length * (assets.outlineFont.getHeight() + 3))) / 2;
		for (var i = 0; i < text.length; i++) {
			assets.outlineFont.drawString(g, text[i], (getWidth() - assets.outlineFont.stringWidth(text[i])) / 2, y);
			y					+= assets.outlineFont.getHeight() + 3;
		}
	}
	
	
	/**
	 * Key codes -6 and -7 are the left and right soft keys; when assets.altKeys is set, -21/21 and
	 * -22/22 are matched instead. Left means No and right means Yes.
	 */
	public void keyPressed(int keyCode)
	{
		// Check soft keys depending on which key codes the handset uses.
		if ((!assets.altKeys && keyCode == -6) || (assets.altKeys && (keyCode == -21 || keyCode == 21))) {
			// Turn off sounds.
			assets.soundEnabled		= false;
			midlet.showSplashScreen();

			return;
		}
		
		if ((!assets.altKeys && keyCode == -7) || (assets.altKeys && (keyCode == -22 || keyCode == 22))) {
			// Turn on sounds.
			assets.soundEnabled		= true;
			midlet.showSplashScreen();
		}
	}

	
	public void start()
	{
		// Without a scene nothing animates, so no thread is started and the screen repaints only
		// when the system asks.
		if (thread == null && scene != null) {
			thread = new Thread(this);
			thread.start();
		}
	}
	

	/**
	 * Clearing the field makes run's loop exit at its next check.
	 */
	public void stop() { thread = null; }


	public void run()
	{
		var currentThread	= Thread.currentThread();
		while (thread == currentThread) {
			// Scroll background animation.
			if (scene != null)
				scene.scroll();

			repaint();
			serviceRepaints();
			try { Thread.sleep(50); } catch (Exception e) { }
		}
	}


	public void showNotify() { start(); }
	public void hideNotify() { stop(); }
}
