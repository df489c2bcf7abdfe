/*
 * Runs a timed flying mini-game on a full-screen canvas: the player steers a duck with the arrow
 * keys to dodge birds scrolling in from the right among drifting clouds, and the result pays money
 * and play stats into the pet model. start() resets the round and launches a worker thread whose
 * run() loop moves everything, counts collisions and repaints about every 50 ms. paint() reads the
 * same fields the loop writes and shows the intro text, a countdown, or the results panel. Images
 * must be loaded with loadResources() before painting. Key events dismiss the intro, steer the
 * duck, or return to the menu, paying out first if the round has ended.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FlightGameCanvas extends Canvas implements Runnable {
	private MobilePet midlet = null;
    private GameResources resources = null;   
    private PetModel petModel = null;
    
	// Animation
    private String introText =
    	"The aim of this game is to fly as far as you can whilst avoiding the on-coming birds. "
    	+ "Flying further forward will increase your speed but a collision will cost you dearly.\n\n"
    	+ "Press Any Key To Start";
    private boolean introShowing = true;
    /**
     * Five flap frames; frameIndex runs 0..9 and paint shows frameIndex >> 1, so each frame stays
     * on screen for two ticks.
     */
    private Image[] duckFrames = new Image [5];
    private int frameIndex = 0;
    /**
     * Duck position is the top-left corner in pixels; velocities are set to plus or minus 3 per
     * tick by keyPressed and cleared by keyReleased.
     */
    private int duckX = 10, duckY = 10, duckVelX = 0, duckVelY = 0, duckWidth = 60, duckHeight = 35;
    private Image[] birdFrames = new Image [4];
    /**
     * Each row is {x, y, frame 0..3}; only the first birdCount rows are moved, hit-tested and
     * drawn.
     */
    private int[][] birds = new int [10][3];
    private int birdSpeed = 2, birdWidth = 32, birdHeight = 35;
    /**
     * Ticks during which no new collision is counted; a hit sets it to 20.
     */
    private int hitCooldown = 0;
    /**
     * 10 normally, 5 when the pet owns "map/compass" (chosen in reset).
     */
    private int birdCount = 10;
    private Image ouchImage;
    private Image gamePanelImage;
    /**
     * Position of the rising ouch image; hitTimer counts its remaining ticks.
     */
    private int hitX, hitY, hitTimer;
    private Image greenUpImage, redUpImage, greenDownImage, redDownImage, moneyImage;
    private Image[] cloudFrames = new Image [6];
    /**
     * Each row is {frame index into cloudFrames, x, y}.
     */
    private int[][] clouds = new int [15][3];
    private int cloudSpeed = 2;
    private long startTime = 0, durationSeconds = 30L;
    private boolean timeUp = false;

    private int screenWidth, screenHeight;
    /**
     * distance adds cloudSpeed each tick and loses 250 per hit, while maxDistance grows by a fixed
     * step; the score is distance * 100 / maxDistance.
     */
    private int distance, maxDistance;
    private int hitCount;
    
	private boolean hasExtraFeathers = false, hasCompass = false; 

	/**
	 * The loop in run() continues only while this field refers to the running thread, so setting
	 * it to null ends the loop after the current pass.
	 */
	private Thread thread = null;
    
    public FlightGameCanvas (MobilePet midlet, PetModel petModel, GameResources resources) {
        this.setFullScreenMode (true);
        this.midlet = midlet;
        this.resources = resources;
        this.petModel = petModel;
        // reset() uses resources and petModel, so it must stay after both are assigned.
        reset();
        // Captured after reset(), which reads getWidth() and getHeight() itself; paint uses these
        // copies to skip sprites beyond the right edge.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
    }

    /**
     * File names are numbered 0 up to each array's length minus one, so the array sizes must match
     * the images packaged. A failed load leaves a null entry, because loadImage returns null.
     */
    public void loadResources () {
		if (resources.debug) resources.log ("FlightGameCanvas.loadResources()", true);
    	for (int i = 0; i < duckFrames.length; i++) {
    		duckFrames [i] = resources.loadImage ("/games/play/duck_flap" + i + ".png");
    	}
    	for (int i = 0; i < birdFrames.length; i++) {
    		birdFrames [i] = resources.loadImage ("/games/play/bird_flap" + i + ".png");
    	}
    	for (int i = 0; i < cloudFrames.length; i++) {
    		cloudFrames [i] = resources.loadImage ("/games/play/cloud" + i + ".png");
    	}
    	ouchImage = resources.loadImage ("/games/play/ouch.png");
    	gamePanelImage = resources.loadImage ("/game_panel.png");
    	greenUpImage = resources.loadImage ("/games/green_up.png");
    	greenDownImage = resources.loadImage ("/games/green_down.png");
    	redUpImage = resources.loadImage ("/games/red_up.png");
    	redDownImage = resources.loadImage ("/games/red_down.png");
    	moneyImage = resources.loadImage ("/money.png");

    	// Preloads the sound played on each collision.
    	resources.cacheSound ("slam");
		if (resources.debug) resources.log ("FlightGameCanvas.loadResources(): Resources loaded.", true);
    }
    
    public void purgeResources() {
		if (resources.debug) resources.log ("FlightGameCanvas.purgeResources()", true);
    	// Clearing the thread also ends a running game loop.
    	thread = null;
    	for (int i = 0; i < duckFrames.length; i++) duckFrames [i] = null;
    	for (int i = 0; i < birdFrames.length; i++) birdFrames [i] = null;
    	for (int i = 0; i < cloudFrames.length; i++) cloudFrames [i] = null;
    	ouchImage = null;
    	gamePanelImage = null;
    	greenUpImage = null;
    	redUpImage = null;
    	greenDownImage = null;
    	redDownImage = null;
    	moneyImage = null;
    	if (resources.collectGarbage) System.gc();
		if (resources.debug) resources.log ("FlightGameCanvas.purgeResources(): Resources purged.", true);
    }
    
    public boolean isPurged() {
    	// Only the first duck frame is checked, as a marker for the whole set.
    	if (duckFrames [0] == null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
	public void run() {
		Thread curThread = Thread.currentThread();
		while (thread == curThread) {
			// While the intro shows, nothing moves; the loop only repaints.
			if (!introShowing) {
		    	// Check for time up!
		    	if (System.currentTimeMillis() >= startTime + (durationSeconds * 1000L)) {
		    		thread = null;
		    		timeUp = true;
		    		resources.playSound ("fanfare");
		    	}
		    	// Game
		    	if (frameIndex == (duckFrames.length * 2) - 1) {
		    		frameIndex = 0;
		    	} else {
		    		frameIndex++;
		    	}
		    	duckX += duckVelX;
		    	duckY += duckVelY;
		    	// Fixed clamps of x -20..165 and y 20..height-40, independent of screen width.
		    	if (duckX < - 20) duckX = -20;
		    	if (duckX > 165) duckX = 165;
		    	if (duckY < 20) duckY = 20;
		    	if (duckY > this.getHeight() - 40) duckY = this.getHeight() - 40;
		    	// Speed zones by duck x: past 120 is fast, below 60 is slow, otherwise middle.
		    	// Extra feathers make clouds, which drive distance, faster and birds slower; in
		    	// the front zone that means clouds 6 and birds 4, instead of 4 and 7.
		    	if (duckX > 120) {
		    		cloudSpeed = 4;
		    		birdSpeed = 7;
		    		if (hasExtraFeathers) {
		    			cloudSpeed = 6;
		    			birdSpeed = 4;
		    		}
		    	} else if (duckX < 60) {
		    		cloudSpeed = 2;
		    		birdSpeed = 3;
		    		if (hasExtraFeathers) {
		    			cloudSpeed = 4;
		    			birdSpeed = 2;
		    		}
		    	} else {
		    		cloudSpeed = 3;
		    		birdSpeed = 5;
		    		if (hasExtraFeathers) {
		    			cloudSpeed = 5;
		    			birdSpeed = 3;
		    		}
		    	}
		
		    	// The step equals the front-zone cloud speed, so staying in front all round scores
		    	// 100%. The middle zone gives 3/4 = 75%, or 5/6 = 83% with feathers, and the back
		    	// zone gives 50% or 66%, before hit penalties.
		    	if (hasExtraFeathers) {
		    		maxDistance += 6;
		    	} else {
		    		maxDistance += 4;
		    	}
		    	distance += cloudSpeed;
		    	for (int i = 0; i < clouds.length; i ++) {
		    		clouds [i][1] -= cloudSpeed;
		    		// A cloud 100 px past the left edge respawns at four screen widths with a new
		    		// y, so it returns only after a delay; its frame is kept.
		    		if (clouds [i][1] <= - 100) {
		    			clouds [i][1] = this.getWidth() * 4;
		    			clouds [i][2] = resources.nextRandom (this.getHeight());
		    		}
		    	}
		    	if (hitCooldown > 0) hitCooldown--;
		    	if (hitTimer > 0) {
		    		hitTimer--;
		    		hitY -= 2;
		    	}
		    	for (int i = 0; i < birdCount; i ++) {
		    		birds [i][0] -= birdSpeed;
		    		// Cycles the bird's frame 0,1,2,3,0; a bird 60 px past the left edge respawns
		    		// at three screen widths with a random y.
		    		birds [i][2] = birds [i][2] == 3 ? 0 : birds [i][2] + 1;
		    		if (birds [i][0] <= -60) {
		    			birds [i][0] = this.getWidth() * 3;
		    			birds [i][1] = resources.nextRandom (this.getHeight());
		    		}
		    		// Hit check
		    		if (hitCooldown == 0) {
		    			if ((birds [i][0] >= duckX - (birdWidth / 3)) &&
		    				(birds [i][0] <= duckX + duckWidth - 5) &&
		    				(birds [i][1] >= duckY - (birdHeight / 2)) &&
		    				(birds [i][1] <= duckY + (duckHeight / 2))) {
		    				//Hit!
		    				resources.playSound ("slam");
		    				resources.display.vibrate (30);
		    				hitTimer = 10;
		    				// 20 ticks (about one second at 50 ms) stop one overlapping bird from
		    				// being counted again on every following tick.
		    				hitCooldown = 20;
		    				hitX = duckX + (duckWidth >> 1);
		    				hitY = duckY;
		    				hitCount++;
		    				// The 250 penalty applies only above 250, so hits never drive distance
		    				// negative.
		    				if (distance > 250) distance -= 250;
		    			}
		    		}
		    	}
			}
			// Very mild throttle protect 
			long start = System.currentTimeMillis();
			this.repaint();
			this.serviceRepaints();
			long end = System.currentTimeMillis();

	    	if (end -start < 50) {
		        try { Thread.sleep (50 - (end - start)); } catch (Exception ex) {}	    		
	    	}
		}
	}								
	
	public void start() {
		// reset() nulls the thread, so this check always passes and every start spawns a fresh
		// loop with the intro showing; any older loop exits at its next check.
		reset();
		if (this.thread == null) {
	    	thread = new Thread (this);
	    	thread.start();
	    }			
	}
	
	public void stop() {
		// The loop stops at its next check; nothing waits for it.
		this.thread = null;
	}
	
	/**
	 * Also clears the thread, so calling it ends a running loop. The pet's items are reread here,
	 * so purchases apply from the next round.
	 */
	public void reset() {
		thread = null;
		distance = 0;
		maxDistance = 0;
		hitCount = 0;
		frameIndex = 0;
		duckX = (this.getWidth() - duckWidth) / 2;
		duckY = (this.getHeight() - duckHeight) / 2;
		timeUp = false;
		introShowing = true;
    	startTime = System.currentTimeMillis();
    	for (int i = 0 ; i < clouds.length; i++) {
    		// Clouds start anywhere within four widths, so only some are visible at first; birds
    		// start between one and four widths, fully off the right edge.
    		clouds [i][0] = resources.nextRandom (cloudFrames.length);
    		clouds [i][1] = resources.nextRandom (4 * this.getWidth());
    		clouds [i][2] = resources.nextRandom (this.getHeight());
    	}
    	for (int i = 0 ; i < birds.length; i++) {
    		birds [i][0] = this.getWidth() + resources.nextRandom (3 * this.getWidth());
    		birds [i][1] = resources.nextRandom (this.getHeight());
    		birds [i][2] = resources.nextRandom (birdFrames.length);
    	}
    	hitTimer = 0;
    	hitCooldown = 0;
    	// With the compass only rows 0..4 are used; rows 5..9 still get positions but are ignored.
    	if (petModel.getItemCount ("map/compass") > 0) {
    		hasCompass = true;
    		birdCount = 5;
    		System.out.println ("slick compass");
    	} else {
    		hasCompass = false;
    		birdCount = 10;    		
    	}
    	if (petModel.getItemCount ("extra feathers") > 0) {
    		hasExtraFeathers = true;
    		System.out.println ("nice threads!");
    	} else {
    		hasExtraFeathers = false;    		
    	}
	}
	
	public void paint (Graphics g) {
		int x, y;
		// In landscape only the message is drawn; the game loop keeps running behind it.
		if (this.getWidth() > this.getHeight()) {
			// Landscape mode is not supported.
			g.setColor (0);
			g.fillRect (0, 0, this.getWidth(), this.getHeight());
			g.setColor (0xffffff);
			// Display a help message
			Font font = Font.getFont (
				Font.FACE_SYSTEM,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		    g.setFont (font);
			g.drawString ("Return handset to portrait mode to continue.",
				(this.getWidth() - font.stringWidth ("Return handset to portrait mode to continue.")) / 2,
				(this.getHeight() - font.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Layers are drawn back to front: sky, clouds, birds, duck, ouch, then panels and text.
		g.setColor (0x99ccff);
		g.fillRect (0, 0, this.getWidth(), this.getHeight());
    	for (int i = 0 ; i < clouds.length; i++) {
    		// Only sprites past the right edge are skipped; ones partly off the left edge are
    		// still drawn.
    		if (clouds [i][1] <= this.screenWidth) {
    			g.drawImage (
    				cloudFrames [clouds [i][0]],
    				clouds [i][1],
    				clouds [i][2],
    				Graphics.TOP | Graphics.LEFT);
    		}
    	}
    	for (int i = 0 ; i < birdCount; i++) {
    		if (birds [i][0] <= this.screenWidth) {
    			g.drawImage (
    				birdFrames [birds [i][2]],
    				birds [i][0],
    				birds [i][1],
    				Graphics.TOP | Graphics.LEFT);
    		}
    	}
    	
    	g.drawImage (duckFrames [frameIndex >> 1], duckX, duckY, Graphics.TOP | Graphics.LEFT);
		if (hitTimer > 0) {
			g.drawImage (ouchImage, hitX, hitY, Graphics.TOP | Graphics.LEFT);
		}
		
		// Resets the clip to the full screen before the overlay panels are drawn.
		g.setClip (0, 0, this.screenWidth, this.screenHeight);
		x = (this.getWidth() - resources.panelSmallImage.getWidth()) >> 1;
		y = 2;
		g.drawImage (
			resources.panelSmallImage,
			x,
			y,
			Graphics.TOP | Graphics.LEFT);
		String[] descLines;
		if (introShowing) {
			y += resources.panelSmallImage.getHeight() + 3;
			g.drawImage (
				gamePanelImage,
				x,
				y,
				Graphics.TOP | Graphics.LEFT);
			y += 15;
			// Wraps to 130 px and then splits on newlines, so the intro's blank line survives as
			// an empty line.
			descLines = TextRenderer.split ("\n", resources.outlineFont.wrap (introText, 130));
			for (int i = 0; i < descLines.length; i++) {
		    	resources.outlineFont.drawString (
		    		g, 
		    		descLines [i],
		    		(this.getWidth() - resources.outlineFont.stringWidth (descLines [i])) / 2,
		    		y);
		    	// Increment the starting position to draw the next line.
		    	y += resources.outlineFont.getHeight() + 2;
			}			
	        resources.outlineFont.drawString (
            		g,
            		"Flight Training",
            		(this.getWidth() - resources.outlineFont.stringWidth ("Flight Training")) >> 1,
            		13);
	        resources.drawBottomLeft (g, this, "Menu");
		} else if (!timeUp) {
			// Whole seconds are truncated; 12.7 s elapsed shows "Time: 18".
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			String text = "Time: " + (durationSeconds - seconds);
	        resources.outlineFont.drawString (
            		g,
            		text,
            		(this.getWidth() - resources.outlineFont.stringWidth (text)) >> 1,
            		13);
	        resources.drawBottomLeft (g, this, "Menu");
		} else {
			y += resources.panelSmallImage.getHeight() + 3;
			g.drawImage (
				gamePanelImage,
				x,
				y,
				Graphics.TOP | Graphics.LEFT);
	        resources.outlineFont.drawString (
            		g,
            		"Playtime Over!",
            		(this.getWidth() - resources.outlineFont.stringWidth ("Playtime Over!")) >> 1,
            		13);
	        resources.drawBottomLeft (g, this, "Continue");
			y += 15;
			x += 15;
	        resources.outlineFont.drawString (
            		g,
            		"RESULTS",
            		(this.getWidth() - resources.outlineFont.stringWidth ("RESULTS")) / 2,
            		y);
	        y += resources.outlineFont.getHeight() + 10;
	        String text;
	        // Same formula as the payout in keyPressed; distance 900 against maxDistance 1200
	        // gives 75.
	        int result = (distance * 100) / maxDistance;
			resources.outlineFont.drawString (
        		g,
        		"Distance",
        		x,
        		y);
			resources.outlineFont.drawString (
        		g,
        		result + "%",
        		x + 60,
        		y);
	        y += resources.outlineFont.getHeight() + 5;
        	// The money shown equals the percentage, with " x 2" when there were no hits, matching
        	// the doubling in keyPressed.
        	text = Integer.toString (result);
	        if (hitCount == 0) {
	        	text += " x 2";
	        }
			resources.outlineFont.drawString (
	        	g,
	        	"Money",
	        	x,
	        	y);
			g.drawImage (
				moneyImage,
				x + 60,
				y,
				Graphics.TOP | Graphics.LEFT);
	        resources.outlineFont.drawString (
	        	g,
	        	text,
	        	x + 60 + moneyImage.getWidth() + 3,
	        	y);
	        y += resources.outlineFont.getHeight() + 5;
			resources.outlineFont.drawString (
	        	g,
	        	"Training",
	        	x,
	        	y);
			// The Training, Happiness and Hunger arrows are fixed images, not derived from the
			// round.
			g.drawImage (
				greenUpImage,
				x + 60,
				y,
				Graphics.TOP | Graphics.LEFT);
	        y += resources.outlineFont.getHeight() + 5;
	        resources.outlineFont.drawString (
	        	g,
	        	"Happiness",
	        	x,
	        	y);
			g.drawImage (
				greenUpImage,
				x + 60,
				y,
				Graphics.TOP | Graphics.LEFT);
	        y += resources.outlineFont.getHeight() + 5;
	        resources.outlineFont.drawString (
	        	g,
	        	"Hunger",
	        	x,
	        	y);
			g.drawImage (
				redUpImage,
				x + 60,
				y,
				Graphics.TOP | Graphics.LEFT);
	        y += resources.outlineFont.getHeight() + 5;
		}
	}
	
	public void keyPressed (int keyCode) {
        // The menu key: if the round has finished, the score is paid to stats and money (money
        // twice with zero hits) before returning to the menu. Leaving earlier pays nothing.
        if ((!resources.altKeys && keyCode == -6) ||
           (resources.altKeys && (keyCode == -21 || keyCode == 21))) {
        	if (timeUp) {
        		// Give out money and affect stats
        		int points = (distance * 100) / maxDistance;
    			petModel.addPlayStats (points);
    			petModel.addMoney (points);
    			// Double money for no hits
    			if (hitCount == 0) {
        			petModel.addMoney (points);    				
    			}
        	}
        	stop();
            midlet.showMenuScreen();
            return;
		} else if ((!resources.altKeys && keyCode == -7)|| (resources.altKeys && (keyCode == -22 || keyCode == 22))) {
			return;
		} else if (introShowing) {
        	introShowing = false;
        	startTime = System.currentTimeMillis();
        	return;
		}
		int action = getGameAction (keyCode);
		if (action == Canvas.RIGHT) {
			duckVelX = 3;
		} else if (action == Canvas.LEFT) {
			duckVelX = -3;
		} else if (action == Canvas.UP) {
			duckVelY = -3;
		} else if (action == Canvas.DOWN) {
			duckVelY = 3;
		}
	}
	
	/**
	 * Zeroes the whole axis, so releasing Left while Right is still held stops horizontal motion.
	 */
	public void keyReleased (int keyCode) {
		int action = getGameAction (keyCode);
		if (action == Canvas.RIGHT || action == Canvas.LEFT) {
			duckVelX = 0;
		} else if (action == Canvas.UP || action == Canvas.DOWN) {
			duckVelY = 0;
		}
	}
}
