/*
 * Timed exercise mini-game. An instruction panel stays up until any key other than a soft key is
 * pressed. After that the player presses 1, 2, 3 in turn, and each correct key raises power. A 50
 * ms thread loop moves barPosition up and down by power, decays power, and accumulates totalPower
 * and totalTime. After durationSeconds it sets finished, and paint switches to a results panel.
 * Leaving with the left soft key after finishing converts the average power into stats and money
 * on the pet model. Owning a sports towel starts power full, raises the gain per key and slows the
 * decay.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StrengthCanvas extends Canvas implements Runnable
{
	// MIDlet object. (for callback purposes)
	private MobilePet midlet	= null;

	// Resources.
	private GameResources assets= null;

	// Pet model.
	private PetModel petModel		= null;

	// Game instructions.
	private String instructionText= "To exercise your pet press 1 2 3 repeatedly. This will make your pet lift the weights more quickly and the more times the weights are lifted the stronger  will become!\nPress Any Key To Start";
	private boolean showingInstructions= true;	

	// Frames.
	private Image frameImages[]	= new Image[5];
	/**
	 * Kept in 0..4999 so that barPosition / 1000 indexes the five frames, 0 to 4.
	 */
	private int barPosition		= 0;
	
	// Current power of key rotation.
	private int power			= 0;
	
	// For tracking total power loss over the session.
	private int totalPower		= 0;
	/**
	 * Grows by 1000 per playing tick, so totalPower * 100 / totalTime is the average power as a
	 * percentage of the 1000 maximum. For example, a steady power of 500 over n ticks gives 500n *
	 * 100 / 1000n = 50.
	 */
	private int totalTime		= 0;

	// Flag to check if it's going up or down.
	private boolean barRising	= true;

	// Buttons.
	private Image buttonUpImage;
	private Image buttonDownImage;
	
	// Gauge Power bar image.
	private Image powerBarImage;
	
	// Bar within power bar.
	private Image barImage;
	
	// Info panel to display instructions.
	private Image panelImage;

	// Stat indicators.
	private Image greenUpImage;
	private Image redUpImage;
	private Image greenDownImage;
	private Image redDownImage;

	// Money icon.
	private Image moneyImage;

	// Game timer.
	private long startTime			= 0L;
	/**
	 * Play lasts this many seconds from startTime, which is reset when the instructions are
	 * dismissed.
	 */
	private long durationSeconds	= 30;
	private boolean finished		= false;

	// Thread.
	private Thread thread		= null;

	// For delay.
	private int tickCount		= 0;

	// Start key to press.
	private int expectedKey		= 1;

	// Towel
	private boolean hasTowel	= false;


	public StrengthCanvas(MobilePet midlet, PetModel petModel, GameResources assets)
	{
		setFullScreenMode(true);

		this.midlet	= midlet;
		this.assets = assets;
		this.petModel = petModel;

		showingInstructions = true;
		// reset queries petModel for the towel, so it must run after the fields above are
		// assigned.
		reset();
	}


	public void loadResources()
	{
		if (assets.debug) assets.log("StrengthCanvas.loadResources()", true);

		// Load background frames.
		for (var i = 0; i < frameImages.length; i++)
			frameImages[i]		= assets.loadImage("/games/train/" + i + ".png");

		// Load buttons.
		buttonUpImage			= assets.loadImage("/games/train/button_up.png");
		buttonDownImage			= assets.loadImage("/games/train/button_down.png");

		// Load power bar and bar within it.
		powerBarImage			= assets.loadImage("/games/train/powerbar.png");
		barImage				= assets.loadImage("/games/train/bar.png");

		// Load info panel.
		panelImage				= assets.loadImage("/game_panel.png");


		greenUpImage			= assets.loadImage("/games/green_up.png");
		greenDownImage			= assets.loadImage("/games/green_down.png");

		redUpImage				= assets.loadImage("/games/red_up.png");
		redDownImage			= assets.loadImage("/games/red_down.png");

		// Money icon.
		moneyImage				= assets.loadImage("/money.png");
		
		// Cache beep sound.
		assets.cacheSound("dot");

		if (assets.debug) assets.log("StrengthCanvas.loadResources(): Resources loaded.", true);
	}


	public void purgeResources()
	{
		if (assets.debug) assets.log("StrengthCanvas.purgeResources()", true);

		// Nulling the thread makes the run loop exit at its next check.
		thread						= null;

		// Clean up
		for (var i = 0; i < frameImages.length; i++)
			frameImages[i]			= null;

		buttonUpImage				= null;
		buttonDownImage				= null;

		powerBarImage				= null;
		barImage					= null;

		panelImage					= null;

		greenUpImage				= null;
		redUpImage					= null;
		greenDownImage				= null;
		redDownImage				= null;

		moneyImage					= null;

		// Collect garbage if enabled.
		if (assets.collectGarbage)
			System.gc();

		if (assets.debug) assets.log("StrengthCanvas.purgeResources(): Resources purged.", true);
	}


	/**
	 * True before load and after a purge, since both leave frameImages[0] null.
	 */
	public boolean isPurged() { if (frameImages[0] == null) return true; else return false; }


	/**
	 * Each pass is one tick: time check, bar movement, repaint, a 50 ms sleep, then power decay.
	 * The instruction screen only repaints.
	 */
	public void run()
	{
		var currentThread				= Thread.currentThread();
		while (thread == currentThread) {  
			// Check if exercise over.
			if (!showingInstructions) {
				if (System.currentTimeMillis() >= (startTime + (durationSeconds * 1000))) {
					// This pass still moves the bar and repaints, showing the results, before the
					// loop exits.
					thread			= null;
					finished		= true;
					assets.playSound("fanfare");
				}

				// Go up.
				if (barRising) {
					// Change direction.
					if (barPosition >= 4999) {
						// The tick that reaches the top only reverses the bar, but power is still
						// added so that every playing tick counts toward the average.
						assets.playSound("dot");
						barRising	= false;
						barPosition	= 4999;
						totalPower	+= power;
					}
					// Continue up.
					else {
						// Overshoot is clamped. For example, 4950 + 100 = 5050 becomes 4999, and
						// the next tick reverses.
						barPosition	+= power;
						totalPower	+= power;

						if (barPosition >= 5000)
							barPosition = 4999;
					}
				}
				else {
					// Change direction.
					if (barPosition <= 0) {
						barRising	= true;
						barPosition	= 0;
						totalPower	+= power;
					}
					// Continue down.
					else {
						barPosition	-= power;
						totalPower	+= power;

						if (barPosition < 0)
							barPosition = 0;
					}
				}

				// A fixed 1000 per tick regardless of real elapsed time. It scales the tick count
				// to power's 0..1000 range rather than measuring milliseconds.
				totalTime			+= 1000;
				// Also drives the blinking button in paint.
				tickCount++;
			}

			repaint();
			serviceRepaints();
			try { Thread.sleep(50L); } catch (Exception e) { }

			if (!showingInstructions) {
				// Decay per tick is 10 with the towel and 15 without. Without the towel, full
				// power of 1000 drains to 0 in 67 ticks, at least 3.3 s.
				if (hasTowel)
					power			-= 10;
				else
					power			-= 15;

				if (power < 0)
					power			= 0;
			}
		}
	}


	public void start()
	{
		// reset nulls thread, so a new thread is always created here; any previous loop sees the
		// mismatch and exits. Each showing therefore restarts with instructions and zeroed totals.
		reset();

		if (thread == null) {
			thread						= new Thread(this);
			thread.start();
		}
	}


	public void stop() { thread = null; }


	public void reset()
	{
		thread							= null;
		finished						= false;
		tickCount						= 0;
		totalPower						= 0;
		totalTime						= 0;

		power							= 0;
		expectedKey						= 1;
		showingInstructions				= true;
		startTime						= System.currentTimeMillis();

		// The towel starts power at full, 1000, and changes the gain in keyPressed and the decay
		// in run.
		if (petModel.getItemCount("sports towel") > 0) {
			hasTowel					= true;
			power						= 1000;
		}
		else
			hasTowel					= false;
	}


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
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		// Draw current frame.
		var x							= (getWidth() - frameImages[barPosition / 1000].getWidth()) / 2;
		var y							= (getHeight() - frameImages[barPosition / 1000].getHeight()) / 2;
		g.drawImage(frameImages[barPosition / 1000], x, y, Graphics.LEFT | Graphics.TOP);

		if (!showingInstructions && !finished) {
			// Delay and draw selected button with alternating images.
			var buttonX					= (getWidth() - buttonUpImage.getWidth()) / 2;
			var buttonY					= getHeight() - buttonUpImage.getHeight() - 5;
			// (tickCount & 4) == 4 holds for ticks 4–7, 12–15 and so on, so the button image
			// alternates every four ticks, about 200 ms.
			if ((tickCount & 4) == 4) {
				g.drawImage(buttonUpImage, buttonX, buttonY, Graphics.LEFT | Graphics.TOP);
				assets.cartoonFont.drawString(g, Integer.toString(expectedKey), buttonX + 10, buttonY + 8);
			}
			else {
				g.drawImage(buttonDownImage, buttonX, buttonY, Graphics.LEFT | Graphics.TOP);
				assets.cartoonFont.drawString(g, Integer.toString(expectedKey), buttonX + 12, buttonY + 10);
			}
		}

		// Draw power bar image and bar within it.
		g.drawImage(powerBarImage, x - 20, y, Graphics.LEFT | Graphics.TOP);
		// Filled height is power * 150 / 1000 px: 150 at full power, 75 at 500. The clip exposes
		// only the bottom l rows of barImage.
		var l							= (power * 150) / 1000;
		g.setClip(x - 19, y + barImage.getHeight() - l + 1, barImage.getWidth(), l);
		g.drawImage(barImage, x - 19, y + 1, Graphics.LEFT | Graphics.TOP);
		// Restores the full clip so that later drawing is not cut to the bar.
		g.setClip(0, 0, getWidth(), getHeight());

		// Draw panel.
		x								= (getWidth() - assets.panelSmallImage.getWidth()) >> 1;
		y								= 2;
		g.drawImage(assets.panelSmallImage, x, y, Graphics.LEFT | Graphics.TOP);

		// Draw instructions.
		if (showingInstructions) {
			y += assets.panelSmallImage.getHeight() + 3;
			g.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);
			y += 15;
			var s						= TextRenderer.split("\n", assets.outlineFont.wrap(instructionText, 130));
			for (var i = 0; i < s.length; i++) {
				assets.outlineFont.drawString(g, s[i], (getWidth() - assets.outlineFont.stringWidth(s[i])) / 2, y);
				y += assets.outlineFont.getHeight() + 2;
			}

			// Draw interface text.
			assets.outlineFont.drawString(g, "Exercise Training", (getWidth() - assets.outlineFont.stringWidth("Exercise Training")) >> 1, 13);

			// Draw options.
			assets.drawBottomLeft(g, this, "Menu");
		}
		// Check if game over.
		else if (!finished) {
			// Countdown
			long timeElapsed			= (System.currentTimeMillis() - startTime) / 1000;
			var timeText				= "Time: " + (durationSeconds - timeElapsed);
			assets.outlineFont.drawString(g, timeText, (getWidth() - assets.outlineFont.stringWidth(timeText)) >> 1, 13);

			assets.drawBottomLeft(g, this, "Menu");
		}
		else {
			assets.outlineFont.drawString(g, "Training Over!", (getWidth() - assets.outlineFont.stringWidth("Training Over!")) >> 1, 13);
			assets.drawBottomLeft(g, this, "Continue");

			// Show results.
			y							= y + assets.panelSmallImage.getHeight() + 3;
			g.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);

			y							+= 15;
			x							+= 15;
			assets.outlineFont.drawString(g, "RESULTS", (getWidth() - assets.outlineFont.stringWidth("RESULTS")) / 2, y);
			y							+= assets.outlineFont.getHeight() + 10;

			// finished is only set on a tick that also adds 1000 to totalTime before the next
			// repaint in the same pass, so this divisor is at least 1000.
			var percent					= (totalPower * 100) / totalTime;
			assets.outlineFont.drawString(g, "Power", x, y);
			assets.outlineFont.drawString(g, percent + "%", x + 60, y);

			y							+= assets.outlineFont.getHeight() + 5;
			assets.outlineFont.drawString(g, "Money", x, y);
			g.drawImage(moneyImage, x + 60, y, Graphics.LEFT | Graphics.TOP);
			// Shows percent * 2, the same amount keyPressed adds to the pet's money.
			assets.outlineFont.drawString(g, Integer.toString(percent * 2), x + 60 + moneyImage.getWidth() + 3, y);

			y							+= assets.outlineFont.getHeight() + 5;
			assets.outlineFont.drawString(g, "Strength", x, y);
			// The stat arrows are fixed images and do not depend on the session result.
			g.drawImage(greenUpImage, x + 60, y, Graphics.LEFT | Graphics.TOP);

			y							+= assets.outlineFont.getHeight() + 5;
			assets.outlineFont.drawString(g, "Training", x, y);
			g.drawImage(greenUpImage, x + 60, y, Graphics.LEFT | Graphics.TOP);

			y							+= assets.outlineFont.getHeight() + 5;
			assets.outlineFont.drawString(g, "Hunger", x, y);
			g.drawImage(redUpImage, x + 60, y, Graphics.LEFT | Graphics.TOP);

			y							+= assets.outlineFont.getHeight() + 5;
		}
	}


	/**
	 * Left soft key leaves, right soft key is ignored, any other key first dismisses the
	 * instructions, and after that only the expected digit counts.
	 */
	public void keyPressed(int keyCode)
	{
		// Check soft keys depending on which key codes the handset uses.
		if ((!assets.altKeys && keyCode == -6) || (assets.altKeys && (keyCode == -21 || keyCode == 21))) {
			// Save results.
			if (finished) {
				// Stats and money are saved only after finishing; leaving mid-session discards the
				// totals.
				var percent		= (totalPower * 100) / totalTime;
				petModel.addExerciseStats(percent);
				petModel.addMoney(percent * 2);
			}

			stop();

			// Return to the menu.
			midlet.showMenuScreen();

			return;
		}

		// Ignoring the right soft key here stops it from dismissing the instructions or counting
		// as a press.
		if ((!assets.altKeys && keyCode == -7) || (assets.altKeys && (keyCode == -22 || keyCode == 22)))
			return;

		// Hide instructions.
		if (showingInstructions) {
			showingInstructions		= false;
			// Restarting the timer here keeps reading time from counting toward the session.
			startTime				= System.currentTimeMillis();
			return;
		}

		// expectedKey cycles only through 1 to 3, so only KEY_NUM1 to KEY_NUM3 can match. A wrong
		// key does nothing and costs nothing.
		if (keyCode == Canvas.KEY_NUM0 && expectedKey == 0 || keyCode == Canvas.KEY_NUM1 && expectedKey == 1 || keyCode == Canvas.KEY_NUM2 && expectedKey == 2 || keyCode == Canvas.KEY_NUM3 && expectedKey == 3 || keyCode == Canvas.KEY_NUM4 && expectedKey == 4 || keyCode == Canvas.KEY_NUM5 && expectedKey == 5 || keyCode == Canvas.KEY_NUM6 && expectedKey == 6 || keyCode == Canvas.KEY_NUM7 && expectedKey == 7 || keyCode == Canvas.KEY_NUM8 && expectedKey == 8 || keyCode == Canvas.KEY_NUM9 && expectedKey == 9) {
			expectedKey++;
			if (expectedKey == 4)
				expectedKey			= 1;

			// Power up.
			if (hasTowel) {
				// Gain is capped at 1000. For example, with the towel a power of 940 becomes 1000
				// rather than 1010.
				if (power < 930)
					power			+= 70;
				else
					power			= 1000;
			}
			else {
				if (power < 950)
					power			+= 50;
				else
					power			= 1000;
			}
		}
	}


   	/**
   	 * Releases are ignored; only presses change expectedKey and power.
   	 */
   	public void keyReleased(int keyCode) { }
}
