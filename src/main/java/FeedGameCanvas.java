import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* The duck-feeding minigame. The duck walks left and right to catch the grain
* falling from a moving bucket until the time runs out. When the player leaves
* a finished game, the results are applied to the pet model.
*/
public class FeedGameCanvas extends Canvas implements Runnable {
	private MobilePet midlet = null;
	private PetModel petModel = null;
	private GameResources context = null;
	
	private String instructions = "It's feeding time, use the left/right keys to move your duck to catch the food falling from the bucket.\n\nPress Any Key To Start";
	private boolean showingInstructions = true;
	private Thread gameThread = null;
	
	private Image walkLeftImage;
	private Image walkRightImage;
	private Image turnImage;
	private Image panelImage;
	private Image greenUpImage;
	private Image redUpImage;
	private Image greenDownImage;
	private Image redDownImage;
	
	// ---- DUCK STATE, USED BY THE WALK SPRITES & TURNING ----
	private int duckX;
	private int duckY;
	private int duckDirection;
	private int duckFrame;			// A counter that sets which frame to show. It gets reset when the duck stops.
	private int tick = 0;			// Used to time the dropping food
	
	// ---- BUCKET STATE ----
	private Image bucketImage;
	private Image grainImage;
	private Image yumImage;
	private Image moneyImage;
	private int bucketX;
	private int bucketY;
	private int bucketDirection;
	private int bucketSpeed;
	private int nextDropTick;		// Tick at which the next drop will occur
	
	private int duckWalkFrames = 8;			// 8 frames of travel
	private int duckWidth = 35;		// How wide a single duck frame is
	private int duckHeight = 50;	// How high the duck frame is
	private int turnWidth = 34;		// How wide a the duck turning frame is
	private int turnHeight = 50;	// How high the duck turning frame is
	
	
	// List of the drops currently falling
	private Vector drops;

	// ---- GAME STATS ----
	private long gameDuration = 30;			// How long the game lasts (in seconds)
	private long startTime = 0;				// System time when the game started
	private int foodCaught = 0;				// Live count of how much has been caught
	private int foodMissed = 0;
	private boolean gameOver = false;		// True if game has run its course and is over
	
	private int gulpTicks = 0;
	private int gulpX = 0;
	private int gulpY = 0;
	
	private boolean hasTrainers = false;
	
	/**
	 * Fields must be assigned before reset(), because reset() reads petModel and the canvas size.
	 */
	public FeedGameCanvas(MobilePet midlet, PetModel petModel, GameResources context) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.context = context;
		this.petModel = petModel;
		
		reset();
	}


	// loads the game images and other resources
	// -------------------------------------------------------------------------
	public void loadResources() {
		// Must run before the game thread starts: updateBucket() and updateDrops() read
		// bucketImage's width on every tick.
		if (context.debug) context.log("FeedGameCanvas.loadResources()", true);
		
		walkLeftImage = context.loadImage("/games/feed/walk_left.png");
		walkRightImage = context.loadImage("/games/feed/walk_right.png");
		turnImage = context.loadImage("/games/feed/turn.png");
		
		bucketImage = context.loadImage("/games/feed/bucket.png");
		grainImage = context.loadImage("/games/feed/grain.png");
		yumImage = context.loadImage("/games/feed/yum.png");
		
		greenUpImage = context.loadImage("/games/green_up.png");
		greenDownImage = context.loadImage("/games/green_down.png");
		redUpImage = context.loadImage("/games/red_up.png");
		redDownImage = context.loadImage("/games/red_down.png");
		
		panelImage = context.loadImage("/game_panel.png");
		moneyImage = context.loadImage("/money.png");
		
		if (context.debug) context.log("FeedGameCanvas.loadResources(): Resources loaded.", true);
	}


	// releases references to the game images and optionally calls the garbage collector
	// -------------------------------------------------------------------------
	public void purgeResources() {
		if (context.debug) context.log("FeedGameCanvas.purgeResources()", true);
		
		// Clearing gameThread makes any running loop leave at its next check.
		gameThread = null;

		walkLeftImage = null;
		walkRightImage = null;
		turnImage = null;
		
		bucketImage = null;
		grainImage = null;
		yumImage = null;
		
		panelImage = null;
		greenUpImage = null;
		redUpImage = null;
		greenDownImage = null;
		redDownImage = null;
		moneyImage = null;

		if (context.collectGarbage) System.gc();
		
		if (context.debug) context.log("FeedGameCanvas.purgeResources(): Resources purged.", true);
	}


	// returns true if the class resources have been purged and need to be loaded
	// -------------------------------------------------------------------------
	public boolean isPurged() {
		// walkLeftImage stands in for the whole set, since loadResources() and purgeResources()
		// set or clear all of them together.
		if (walkLeftImage == null) return true;
		else return false;
	}
	
	
	/**
	 * The loop runs only while gameThread still refers to this thread. stop(), reset(),
	 * purgeResources() and the end of the game each end it by clearing or replacing that field.
	 */
	public void run() {
		Thread thisThread = Thread.currentThread();
		while (gameThread == thisThread) {
			try {
				if (!showingInstructions) {
					// work out how much time has passed and whether the game has finished
					if (System.currentTimeMillis() >= startTime + (gameDuration * 1000)) {
						// The current pass still finishes, so one last repaint draws the results
						// panel. No further frames are painted after that.
						gameThread = null;
						gameOver = true;
						context.playSound("fanfare");
					}
				}
					
				// This local hides the startTime field and only times this frame's paint; the game
				// clock is untouched.
				long startTime = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				
				long endTime = System.currentTimeMillis();
				// Pads each frame to 50 ms, about 20 ticks a second. A paint taking 50 ms or more
				// gets no sleep.
				if (endTime - startTime < 50) {
					Thread.sleep(50 - (endTime - startTime));
				}
				// Nothing moves and tick stays put while the instructions are showing.
				if (!showingInstructions) {
					updateDuck();
					updateBucket();
					updateDrops();
					
					tick ++;
				}
			} catch (Exception e) { }
		}
	}
	
	/**
	* Resets the game and starts the game thread if it isn't running.
	*/
	public void start() {
		// reset() clears gameThread, so a fresh thread is always created here. Any older thread
		// sees itself replaced and stops.
		reset();
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	* Stops the game playing. Called by the main showing Canvas, when this screen is suspended.
	*/
	public void stop() {
		// The thread finishes its current pass before it notices.
		gameThread = null;
	}

	/**
	* Resets / initialises the game. Called from the constructor and from start(). This also
	* clears the game thread, so that start() creates a new one.
	*/
	public void reset() {
		tick = 0;
		
		foodCaught = 0;
		foodMissed = 0;
		
		gameOver = false;
		showingInstructions = true;
		// Provisional; keyPressed sets it again when play actually begins.
		startTime = System.currentTimeMillis();
		gameThread = null;
		
		// Relies on full-screen size already being known, since the constructor calls this.
		duckX = getWidth() / 2;					// Start walking in the middle
		duckY = getHeight() - duckHeight - 15;	// Start near bottom
		
		// keyPressed and keyReleased keep this within -1..1.
		duckDirection = 0;						// 0 = stationary, -1 = left, 1 = right
		
		bucketX = getWidth() / 2;
		bucketY = 30;
		bucketSpeed = 5;
		bucketDirection = 1;
		// The first drop falls 20 ticks into play, about one second at 50 ms a tick.
		nextDropTick = 20;
		
		gulpTicks = 0;
		
		// Trainers are checked once per game, so buying them mid-game has no effect until the next
		// reset.
		if (petModel.getItemCount("trainers") > 0) {
			hasTrainers = true;
			System.out.println("Nice pumps!");
		} else hasTrainers = false;
		
		// Start with no drops; the first one falls at nextDropTick.
		drops = new Vector();
	}

	/**
	* Called every frame to update the duck's info
	*/
	public synchronized void updateDuck() {
		// The duck moves by 4 pixels a frame, or 6 with trainers
		if (duckDirection != 0) {
			// Cycles 0..7, one walk frame per tick.
			duckFrame ++;
			if (duckFrame == duckWalkFrames) duckFrame = 0;

			// 4 px a tick, 6 with trainers: about 80 or 120 px a second at 20 ticks a second.
			duckX += (4 * duckDirection);
			if (hasTrainers) duckX += (2 * duckDirection);

		} else {
			// Stopping or catching sets frame 0. That turn frame shows for one tick, then the duck
			// rests on frame 1.
			if (duckFrame == 0) duckFrame = 1;
		}

		// Keep the duck within the screen edges
		if (duckX <= 5) {
			duckX = 6;
			duckDirection = 0;	// Stop at the edge
			duckFrame = 0;
		} else if (duckX >= getWidth() - duckWidth - 5) {
			duckX = getWidth() - duckWidth - 6;
			duckDirection = 0;	// Stop at the edge
			duckFrame = 0;
		}
	}
		
	/**
	* Moves the bucket left and right, bouncing off the screen edges with a brief
	* burst of speed that slows back down to the normal rate.
	*/
	public synchronized void updateBucket() {
		bucketX += (bucketDirection * bucketSpeed);
		
		// After a bounce the speed runs 7, 6, then back to 5, so the bucket is fast for two ticks.
		if (bucketSpeed > 5) bucketSpeed --;
		
		// Make sure the bucket stays within the screen
		if (bucketX <= 5) {
			bucketX = 6;
			bucketDirection *= -1;
			bucketSpeed = 7;
		} else if (bucketX >= getWidth() - bucketImage.getWidth() - 5) {
			bucketX = getWidth() - bucketImage.getWidth() - 6;
			bucketDirection *= -1;
			bucketSpeed = 7;
		}
	}

	/**
	* Updates all the falling drops, moving them down etc.
	*/
	public synchronized void updateDrops() {
		// See if it's time to cast a drop
		if (tick >= nextDropTick) {
			// The grain leaves 3 px left of the bucket's centre, 26 px below its top, falling 5 px
			// a tick. Example: bucketX 100 and bucket width 40 give x = 117.
			drops.addElement(new Drop(this, bucketX + (bucketImage.getWidth() / 2) - 3, bucketY + 26, 5));
			// The gap is at least 8 ticks, plus nextRandom(12).
			nextDropTick = tick + 8 + context.nextRandom(12);		// Add a random delay before the next drop
		}
		
		// Adjust the gulp info based on each tick
		if (gulpTicks > 0) {
			// The yum image rises 2 px a tick for 10 ticks, 20 px in all.
			gulpTicks --;
			gulpY -= 2;
		}
		
		// Move each falling drop
		for (int i = 0; i < drops.size(); i ++) {
			// Fetch the current drop and move it down
			Drop drop = (Drop)drops.elementAt(i);
			drop.y += drop.speed;
			
			// See if the drop missed by hitting the edge of the screen, then
			// simply delete it and keep scanning.
			if (drop.y > getHeight() - 10) {
				drops.removeElementAt(i);
				// Step back so the element that moved into slot i is not skipped.
				i --;
				foodMissed ++;
				continue;
			} else {
				drops.setElementAt(drop, i);
			}
			
			// See if the duck hit the drop. It has to be stationary first.
			if ((duckDirection == 0) && (drop.x >= duckX) && (drop.x <= (duckX + turnWidth - 3)) && (drop.y > getHeight() - turnHeight - 10)) {
				duckFrame = 0;		// Reset turn frame
				
				drops.removeElementAt(i);
				i --;
				
				foodCaught ++;
				
				// The yum image shows for 10 ticks, starting at the duck's position.
				gulpTicks = 10;
				gulpX = duckX;
				gulpY = duckY;
				context.playSound("gulp");
			}
			
		}
	}

	/**
	* Paints the game screen
	*/
	public synchronized void paint(Graphics g) {
		// In landscape only the rotate message is drawn; game state keeps updating underneath.
		if (getWidth() > getHeight()) {
			// Rotate handset to portrait mode
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			g.setColor(0xFFFFFF);
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(f);
			
			g.drawString("Return handset to portrait mode to continue.", (getWidth() - f.stringWidth("Return handset to portrait mode to continue.")) / 2, (getHeight() - f.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			return;
		}

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// ---- DRAW THE BUCKET ----
		g.drawImage(bucketImage, bucketX, bucketY, Graphics.TOP | Graphics.LEFT);
		
		// ---- DRAW DROPS ----
		for (int i = 0; i < drops.size(); i ++) {
			Drop drop = (Drop)drops.elementAt(i);
			
			if (grainImage != null) {
				g.drawImage(grainImage, drop.x, drop.y, Graphics.TOP | Graphics.LEFT);
			}
		}

		
		// ---- DRAW THE DUCK ----
		if (duckDirection == -1) {
			// Walk frames lie side by side in one strip, and the clip shows one 35 px frame.
			// Example: frame 3 draws the strip at duckX-105.
			g.setClip(duckX, duckY, duckWidth, duckHeight);			// Show a single frame
			g.drawImage(walkLeftImage, duckX - (duckWidth * duckFrame), duckY, Graphics.TOP | Graphics.LEFT);
		} else if (duckDirection == 1) {
			g.setClip(duckX, duckY, duckWidth, duckHeight);			// Show a single frame
			g.drawImage(walkRightImage, duckX - (duckWidth * duckFrame), duckY, Graphics.TOP | Graphics.LEFT);
		} else if (duckDirection == 0) {
			// The turn strip uses 34 px frames and is drawn 4 px higher than the walk frames.
			g.setClip(duckX, duckY - 4, turnWidth, turnHeight);		// Show a single frame
			g.drawImage(turnImage, duckX - (turnWidth * duckFrame), duckY - 4, Graphics.TOP | Graphics.LEFT);
		}
		
		// Restore the clipping region.
		g.setClip(0, 0, getWidth(), getHeight());

				
		// ---- DRAW THE GULP ----
		if (gulpTicks > 0) {
			g.drawImage(yumImage, gulpX + 4, gulpY + 5, Graphics.TOP | Graphics.LEFT);
		}

		
		// Draw the heading panel at the top
		int xc = (getWidth() - context.panelSmallImage.getWidth()) / 2;
		int y = 2;
		g.drawImage(context.panelSmallImage, xc, y, Graphics.TOP | Graphics.LEFT);
		
		if (showingInstructions) {
			y += context.panelSmallImage.getHeight() + 3;
			
			g.drawImage(panelImage, xc, y, Graphics.TOP | Graphics.LEFT);
			y += 15;

			// Wraps to 130 px, then splits into separate lines.
			String lines[] = context.outlineFont.split("\n", context.outlineFont.wrap(instructions, 130));	// Max 130 pixels wide
			for (int i = 0; i < lines.length; i ++) {
				context.outlineFont.drawString(g, lines[i], (getWidth() - context.outlineFont.stringWidth(lines[i])) / 2, y);
				y += context.outlineFont.getHeight() + 2;
			}

			context.outlineFont.drawString(g, "Feeding Time", (getWidth() - context.outlineFont.stringWidth("Feeding Time")) >> 1, 13);
			context.drawBottomLeft(g, this, "Menu");
		} else if (!gameOver) {
			// Counts down from gameDuration in whole seconds, measured from when play began.
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			context.outlineFont.drawString(g, "Time: " + (gameDuration - seconds), xc + 100, 13);
			context.outlineFont.drawString(g, "Food: " + foodCaught, xc + 30, 13);
			context.drawBottomLeft(g, this, "Menu");
		} else {
			y += context.panelSmallImage.getHeight() + 3;
			
			// Draw the results panel
			g.drawImage(panelImage, xc, y, Graphics.TOP | Graphics.LEFT);
		
			context.outlineFont.drawString(g, "Feeding Over!", (getWidth() - context.outlineFont.stringWidth("Feeding Over!")) >> 1, 13);
			context.drawBottomLeft(g, this, "Continue");

			y += 15;	xc += 15;
			context.outlineFont.drawString(g, "RESULTS", (getWidth() - context.outlineFont.stringWidth("RESULTS")) / 2, y);
			y += context.outlineFont.getHeight() + 10;
			
			// Percentage of all resolved drops that were eaten. Example: 12 caught and 4 missed
			// gives 75%, and Money shows 37.
			int percentSuccess = (foodCaught * 100) / (foodCaught + foodMissed);
			
			context.outlineFont.drawString(g, "Feed Eaten", xc, y);
			context.outlineFont.drawString(g, percentSuccess + "%", xc + 60, y);
			y += context.outlineFont.getHeight() + 5;
			
			context.outlineFont.drawString(g, "Money", xc, y);
			g.drawImage(moneyImage, xc + 60, y, Graphics.TOP | Graphics.LEFT);
			// Matches what keyPressed adds with addMoney(p / 2), so the shown and awarded money
			// agree.
			context.outlineFont.drawString(g, Integer.toString(percentSuccess / 2), xc + 60 + moneyImage.getWidth() + 3, y);
			y += context.outlineFont.getHeight() + 5;
			
			context.outlineFont.drawString(g, "Hunger", xc, y);
			g.drawImage(greenDownImage, xc + 60, y, Graphics.TOP | Graphics.LEFT);
			y += context.outlineFont.getHeight() + 5;

			context.outlineFont.drawString(g, "Happiness", xc, y);
			g.drawImage(greenUpImage, xc + 60, y, Graphics.TOP | Graphics.LEFT);
			y += context.outlineFont.getHeight() + 5;
		
		}
		
	}

	/**
	* Callback from when the system key events are pressed
	*/
	public void keyPressed(int k) {
		// Left soft key: -6, or -21/21 when altKeys is set. Results are applied only when the game
		// has finished, so leaving mid-game awards nothing.
		if ((!context.altKeys && (k == -6)) || (context.altKeys && (k == -21 || k == 21))) {
			// Leave the game, applying the results if it has finished
			
			if (gameOver) {
				// Same formula as the results panel, so the applied result matches what was shown.
				int p = (foodCaught * 100) / (foodCaught + foodMissed);
				petModel.applyFeedResult(p);
				petModel.addMoney(p / 2);
			}
			
			stop();
			midlet.showMenuScreen();
			return;
		} else if ((!context.altKeys && (k == -7)) || (context.altKeys && (k == -22 || k == 22))) {
			return;
		}

		// The first other key only dismisses the instructions and starts the clock; the duck does
		// not move on it.
		if (showingInstructions) {
			showingInstructions = false;
			startTime = System.currentTimeMillis();
			return;
		}

		// Each press moves the direction one step toward that side, so pressing the opposite way
		// while walking stops the duck rather than reversing it.
		int action = getGameAction(k);
		if (action == LEFT) {
			if (duckDirection > -1) duckDirection --;
			// Entering the stationary state restarts the turn animation at frame 0.
			if (duckDirection == 0) duckFrame = 0;
		} else if (action == RIGHT) {
			if (duckDirection < 1) duckDirection ++;
			if (duckDirection == 0) duckFrame = 0;
		}
	}
	
	/**
	* Duck keeps walking until the key is released
	*/
	public void keyReleased(int k) {
		int action = getGameAction(k);
		if (action == LEFT) {
			if (duckDirection < 0) duckDirection ++;
			if (duckDirection == 0) duckFrame = 0;
		} else if (action == RIGHT) {
			if (duckDirection > 0) duckDirection --;
			if (duckDirection == 0) duckFrame = 0;
		}
	}

	
}
