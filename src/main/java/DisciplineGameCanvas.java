/*
 * Runs a timed whack-a-duck game on a full-screen canvas, drawn as a 3 by 3 grid that follows the
 * phone keypad. A thread started by start() ticks every 50 ms: it checks the clock, repaints, and
 * advances three timers per hole (pop, bonk and hammer). keyPressed turns keys 1 to 9 into
 * whackHole calls, which count hits against the spawns the tick loop counts. A key press moves the
 * game from the intro to play, the round ends after durationSeconds, and the score reaches the
 * PetModel only when the player leaves the finished screen. loadResources must run before the
 * canvas is painted, because paint and drawHoles use the loaded images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DisciplineGameCanvas extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private PetModel petModel = null;
    private GameResources resources = null;
    /**
     * paint wraps this text to a 130 pixel width and splits it on newline characters, so the blank
     * line becomes an empty line between the two paragraphs.
     */
    private String introText =
        "Whack your duck to discipline it! The position of the ducks corresponds to the keypad on your phone, press the corresponding key to whack your duck.\n\nPress Any Key To Start";
    /**
     * While true, the tick loop leaves every timer and the tick counter alone and the countdown is
     * not checked.
     */
    private boolean showingIntro = true;
    /**
     * The tick loop keeps running only while this field refers to its own thread, so setting it to
     * null or replacing it ends that loop after its current pass.
     */
    private Thread thread = null;
    private Image duckDownImage;
    private Image duckUpImage;
    private Image duckBonkedImage;
    private Image panelImage;
    private Image ouchImage;
    private Image greenUpImage;
    private Image redUpImage;
    private Image greenDownImage;
    private Image redDownImage;
    private Image moneyImage;
    /**
     * Three frames; the array length is also the number of ticks a hammer stays on screen, because
     * whackHole sets hammerTimers to it.
     */
    private Image[] hammerImages = new Image[3];
    /**
     * One entry per hole, indexed 0 to 8 row by row, so the index plus one is the keypad digit. A
     * negative value means the duck is down and counts up to zero, when it pops up; a positive
     * value means it is up and counts down to zero, when it hides again.
     */
    private int[] popTimers = new int[9];
    /**
     * Ticks left of the bonk animation, set to 10 on a hit; it only counts down once the hammer
     * timer of the same hole is zero.
     */
    private int[] bonkTimers = new int[9];
    /**
     * Ticks left of the hammer swing; while this is above zero, the other two timers of that hole
     * stay frozen.
     */
    private int[] hammerTimers = new int[9];
    /**
     * whackHole scores only a duck that is up and then hides it, and a duck only comes up after
     * spawns is incremented, so each spawn gives at most one hit and hits never exceeds spawns.
     */
    private int hits = 0;
    private int spawns = 0;
    private int ticks = 0;
    /**
     * Length of a round; run compares this times 1000 against the milliseconds since startTime.
     */
    private long durationSeconds = 30;
    /**
     * Set again when the intro is dismissed, so the countdown starts from the first key press
     * rather than from reset.
     */
    private long startTime = 0;
    private boolean finished = false;

    public DisciplineGameCanvas(MobilePet midlet, PetModel petModel,
        GameResources resources) {
        // put the Canvas in Full Screen mode
        setFullScreenMode(true);
        // save the reference to the midlet
        this.midlet = midlet;
        this.resources = resources;
        // save reference to models
        this.petModel = petModel;
        // resources must be assigned before this call, because reset draws random delays from it.
        reset();
    }

    /**
     * Loads every image the game draws and caches the hit sound; paint and drawHoles use these
     * images without null checks, so this must run before the canvas is shown.
     */
    public void loadResources() {
        if (this.resources.debug) {
            this.resources.log("DisciplineGameCanvas.loadResources()", true);
        }

        this.duckUpImage = this.resources.loadImage("/games/dis/duck_up.png");
        this.duckBonkedImage = this.resources.loadImage(
            "/games/dis/duck_bonked.png");
        this.duckDownImage = this.resources.loadImage(
            "/games/dis/duck_down.png");
        this.panelImage = this.resources.loadImage("/game_panel.png");
        this.ouchImage = this.resources.loadImage("/games/dis/ouch.png");
        this.greenUpImage = this.resources.loadImage("/games/green_up.png");
        this.greenDownImage = this.resources.loadImage("/games/green_down.png");
        this.redUpImage = this.resources.loadImage("/games/red_up.png");
        this.redDownImage = this.resources.loadImage("/games/red_down.png");
        this.moneyImage = this.resources.loadImage("/money.png");
        // The frame file names are built from the loop index, so the array length decides how many
        // frames are loaded.
        for (int i = 0; i < this.hammerImages.length; i++) {
            this.hammerImages[i] = this.resources.loadImage(
                "/games/dis/hammer" + i + ".png");
        }
        // cache the hit sound
        this.resources.cacheSound("hit");
        if (this.resources.debug) {
            this.resources.log(
                "DisciplineGameCanvas.loadResources(): Resources loaded.", true);
        }
    }

    /**
     * Drops the images so they can be collected and clears thread, which ends a running tick loop
     * after its current pass; loadResources must run again before the next game is drawn.
     */
    public void purgeResources() {
        // Purge resources
        if (this.resources.debug) {
            this.resources.log("DisciplineGameCanvas.purgeResources()", true);
        }
        // Stop thread
        this.thread = null;
        // Flush Images
        this.duckUpImage = null;
        this.duckBonkedImage = null;
        this.duckDownImage = null;
        this.panelImage = null;
        this.ouchImage = null;
        this.greenUpImage = null;
        this.redUpImage = null;
        this.greenDownImage = null;
        this.redDownImage = null;
        this.moneyImage = null;
        for (int i = 0; i < this.hammerImages.length; i++) {
            this.hammerImages[i] = null;
        }
        // The explicit garbage collection request is made only when the shared resources enable
        // it.
        if (this.resources.collectGarbage) {
            System.gc();
        }
        if (this.resources.debug) {
            this.resources.log(
                "DisciplineGameCanvas.purgeResources(): Resources purged.", true);
        }
    }

    /**
     * Only duckUpImage is tested, because loadResources and purgeResources set all the images
     * together.
     */
    public boolean isPurged() {
        if (this.duckUpImage == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each pass checks for timeout, then repaints and waits for the paint, then advances the
     * timers and sleeps 50 ms, which gives about 20 ticks a second; any exception in a pass is
     * swallowed and the loop goes on.
     */
    public void run() {
        Thread t = Thread.currentThread();
        while (this.thread == t) {
            try {
                //Are we done yet?
                if (!this.showingIntro) {
                    // Clearing thread ends the loop after this pass, so the repaint below still
                    // draws the results screen once, with finished already true.
                    if (System.currentTimeMillis() >= startTime +
                        (durationSeconds * 1000)) {
                        this.thread = null;
                        finished = true;
                        resources.playSound("fanfare");
                    }
                }
                // redraw the screen
                repaint();
                // serviceRepaints blocks until the frame has been painted, so this thread does not
                // change the timers while that frame is drawn.
                serviceRepaints();
                if (!this.showingIntro) {
                    // Each tick moves only one timer per hole, in the order hammer, bonk, pop.
                    // After a hit, the hole spends 3 ticks on the hammer and 10 on the bonk before
                    // its negative pop timer starts counting up.
                    for (int i = 0; i < 9; i++) {
                        if (this.hammerTimers[i] > 0) {
                            this.hammerTimers[i]--;
                        } else if (this.bonkTimers[i] > 0) {
                            this.bonkTimers[i]--;
                        } else if (this.popTimers[i] > 0) {
                            this.popTimers[i]--;
                            // A duck that stays up until its time runs out goes down for 50 plus
                            // nextRandom(150) ticks, stored as a negative count.
                            if (this.popTimers[i] == 0) {
                                this.popTimers[i] = -50 -
                                    this.resources.nextRandom(150);
                            }
                        } else {
                            this.popTimers[i]++;
                            // Reaching zero from below counts as a spawn before the duck gets 20
                            // plus nextRandom(50) ticks above ground; the hit percentage divides
                            // by this count.
                            if (this.popTimers[i] == 0) {
                                this.spawns++;
                                this.popTimers[i] = 20 +
                                    this.resources.nextRandom(50);
                            }
                        }
                    }
                    // Increment tick counter
                    this.ticks++;
                }
                // pause for a while
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
    }

    /**
     * reset clears thread, so the null test below always passes and a new thread is created while
     * any older loop sees the field change and stops. Each call therefore starts a fresh round at
     * the intro screen.
     */
    public void start() {
        // reset variables
        reset();
        // start the thread
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Only clears the field; the loop sees this at its next check and ends, and the game state is
     * left as it is.
     */
    public void stop() {
        this.thread = null;
    }

    /**
     * Puts the game back at the intro with zeroed counters and no animations, and clears thread so
     * the next start() creates a new loop.
     */
    public void reset() {
        this.ticks = 0;
        this.finished = false;
        this.showingIntro = true;
        this.startTime = System.currentTimeMillis();
        this.spawns = 0;
        this.hits = 0;
        for (int i = 0; i < 9; i++) {
            // Every pop timer starts negative, at -1 minus nextRandom(50), so all ducks begin
            // hidden and come up at staggered times.
            this.popTimers[i] = -1 - this.resources.nextRandom(50);
            this.bonkTimers[i] = 0;
            this.hammerTimers[i] = 0;
        }
        this.thread = null;
    }

    public void paint(Graphics g) {
        // In landscape only a centred prompt is drawn and the method returns, so no game state is
        // painted until the handset is upright again.
        if (getWidth() > getHeight()) {
            // Landscape
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            g.drawString("Return handset to portrait mode to continue.",
                (getWidth() - font.stringWidth("Return handset to portrait mode to continue.")) /
                2, (getHeight() - font.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT);
            return;
        }
        // White backdrop
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Draw small avatar backdrop
        int x = (getWidth() - this.resources.panelSmallImage.getWidth()) / 2;
        int y = 2;
        g.drawImage(this.resources.panelSmallImage, x, y,
            Graphics.TOP | Graphics.LEFT);
        if (this.showingIntro) {
            // Draw dialogue backdrop
            int textY = y + this.resources.panelSmallImage.getHeight() + 3;
            g.drawImage(this.panelImage, x, textY,
                Graphics.TOP | Graphics.LEFT);
            textY += 15;
            // word wrap and split the text on new lines
            String[] lines = TextRenderer.split("\n",
                this.resources.outlineFont.wrap(this.introText, 130));
            // loop though each line
            for (int i = 0; i < lines.length; i++) {
                // render the text using the outlined font
                this.resources.outlineFont.drawString(g, lines[i],
                    (getWidth() - this.resources.outlineFont.stringWidth(
                        lines[i])) / 2, textY);
                // increment the text position
                textY += this.resources.outlineFont.getHeight() + 2;
            }
            // Draw the title
            this.resources.outlineFont.drawString(g, "Discipline",
                (getWidth() - this.resources.outlineFont.stringWidth(
                    "Discipline")) >> 1, 13);
            // Draw the bottom bar text
            this.resources.drawBottomLeft(g, this, "Menu");
        } else {
            // During play the grid and countdown are drawn; once finished is set, the results
            // replace them.
            if (!this.finished) {
                drawHoles(g);
                // get the elapsed time
                long timeElapsed = (System.currentTimeMillis() - startTime) /
                    1000;
                // Elapsed time is whole seconds by integer division, so the display reads 30
                // during the first second and counts down; after 12.7 s it shows "Time: 18".
                this.resources.outlineFont.drawString(g,
                    "Time: " + (this.durationSeconds - timeElapsed),
                    (getWidth() -
                    this.resources.outlineFont.stringWidth("Time: " +
                    (this.durationSeconds - timeElapsed))) / 2, 13);
                // Draw the bottom bar text
                this.resources.drawBottomLeft(g, this, "Menu");
            } else {
                // Draw results backdrop
                int textY = y + this.resources.panelSmallImage.getHeight() + 3;
                g.drawImage(this.panelImage, x, textY,
                    Graphics.TOP | Graphics.LEFT);
                // 'Game Over' text
                this.resources.outlineFont.drawString(g, "Discipline Over!",
                    (getWidth() -
                    this.resources.outlineFont.stringWidth("Discipline Over!")) >>
                    1, 13);
                // Draw the bottom bar text
                this.resources.drawBottomLeft(g, this,
                    "Continue");
                // The results are indented 15 px into the panel, with values in a column 60 px
                // right of the labels.
                textY += 15;
                x += 15;
                // results heading
                this.resources.outlineFont.drawString(g, "RESULTS",
                    (getWidth() - this.resources.outlineFont.stringWidth(
                        "RESULTS")) / 2, textY);
                // hit percentage
                int itemY = textY + this.resources.outlineFont.getHeight() + 10;
                // Because hits never exceeds spawns, this stays from 0 to 100; 9 hits out of 12
                // spawns gives 900 / 12 = 75. The same number is shown as money because keyPressed
                // pays exactly this amount.
                int percent = (this.hits * 100) / this.spawns;
                this.resources.outlineFont.drawString(g, "Ducks Hit", x, itemY);
                this.resources.outlineFont.drawString(g, percent + "%",
                    x + (60), itemY);
                // money earned
                itemY += this.resources.outlineFont.getHeight() + 5;
                this.resources.outlineFont.drawString(g, "Money", x,
                    itemY);
                g.drawImage(this.moneyImage, x + (60), itemY,
                    Graphics.TOP | Graphics.LEFT);
                this.resources.outlineFont.drawString(g, Integer.toString(percent),
                    (x + (60)) + this.moneyImage.getWidth() + 3,
                    itemY);
                // training goes up
                itemY += this.resources.outlineFont.getHeight() + 5;
                // The training-up and happiness-down arrows are fixed images, drawn the same
                // whatever the score.
                this.resources.outlineFont.drawString(g, "Training", x, itemY);
                g.drawImage(this.greenUpImage, x + (60), itemY,
                    Graphics.TOP | Graphics.LEFT);
                // happiness goes down
                itemY += this.resources.outlineFont.getHeight() + 5;
                this.resources.outlineFont.drawString(g, "Happiness", x, itemY);
                g.drawImage(this.redDownImage, x + (60), itemY,
                    Graphics.TOP | Graphics.LEFT);
                itemY += this.resources.outlineFont.getHeight() + 5;
            }
        }
    }

    /**
     * Lays out the grid inside a 30 px side margin and a 60 px top and bottom margin, sharing the
     * leftover space between two equal gaps. With a 176 px wide screen and 30 px wide ducks,
     * areaWidth is 90 and xSpacing is (176 - 60 - 90) / 2 = 13, so the columns start at 30, 73 and
     * 116 and the last one ends 30 px from the right edge.
     */
    public void drawHoles(Graphics g) {
        // Define the area to draw in
        int areaWidth = 3 * this.duckUpImage.getWidth();
        int areaHeight = 3 * this.duckUpImage.getHeight();
        int xOffset = 30;
        int yOffset = 60;
        int xSpacing = (getWidth() - xOffset * 2 - areaWidth) / 2;
        int ySpacing = (getHeight() - yOffset * 2 - areaHeight) / 2;
        // These offsets centre the down image horizontally and line its bottom up with the bottom
        // of the up image, so a hidden duck sits in the same hole.
        int downYOffset = this.duckUpImage.getHeight() -
            this.duckDownImage.getHeight();
        int downXOffset = (this.duckUpImage.getWidth() -
            this.duckDownImage.getWidth()) / 2;
        // draw holes
        for (int i = 0, y = 0; y < 3; y++) {
            // i runs 0 to 8 row by row, in the same order as keypad digits 1 to 9.
            for (int x = 0; x < 3; x++, i++) {
                int holePixelX = xOffset + x *
                    (this.duckUpImage.getWidth() + xSpacing);
                int holePixelY = yOffset + y *
                    (this.duckUpImage.getHeight() + ySpacing);
                // The duck stays drawn up during the swing, so the hammer lands on a visible duck.
                if (this.hammerTimers[i] > 0) {
                    g.drawImage(this.duckUpImage,
                        holePixelX, holePixelY,
                        Graphics.TOP | Graphics.LEFT);
                } else if (this.bonkTimers[i] > 0) {
                    // As bonkTimers counts from 10 down to 1, the ouch sprite rises from 20 to 11
                    // px below the hole top while the bonked duck sinks from 0 to 18 px down.
                    int ouchY = holePixelY + 20 -
                        (10 - this.bonkTimers[i]);
                    int duckBonkY = holePixelY +
                        (20 - this.bonkTimers[i] * 2);
                    // The clip to the hole rectangle cuts off the part of the sinking duck below
                    // it; the clip goes back to the full canvas before the ouch sprite is drawn,
                    // since that sprite can reach outside the hole.
                    g.setClip(holePixelX, holePixelY,
                        this.duckUpImage.getWidth(),
                        this.duckUpImage.getHeight());
                    g.drawImage(this.duckBonkedImage, holePixelX,
                        duckBonkY,
                        Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.drawImage(this.ouchImage,
                        holePixelX + (this.duckUpImage.getWidth() - this.ouchImage.getWidth()) / 2,
                        ouchY,
                        Graphics.TOP | Graphics.LEFT);
                } else if (this.popTimers[i] <= 0) {
                    // This branch is reached only when both animation timers are zero, so zero and
                    // negative pop values both show the hidden duck.
                    g.drawImage(this.duckDownImage, holePixelX + downXOffset,
                        holePixelY + downYOffset,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.duckUpImage, holePixelX, holePixelY,
                        Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // draw hammers in the final pass to ensure right z-order
        for (int i = 0, y = 0; y < 3; y++) {
            // Hammers are drawn in a second pass so that a hammer is never covered by a duck drawn
            // later in the grid.
            for (int x = 0; x < 3; x++, i++) {
                if (this.hammerTimers[i] > 0) {
                    int hammerX = xOffset + x *
                        (this.duckUpImage.getWidth() + xSpacing);
                    int hammerY = yOffset + y *
                        (this.duckUpImage.getHeight() + ySpacing) - 20;
                    // The timer chooses the frame: 3 shows hammerImages[2], then [1], then [0], so
                    // the frames play in reverse file order over three ticks, 20 px above the
                    // hole.
                    g.drawImage(this.hammerImages[this.hammerTimers[i] - 1],
                        hammerX, hammerY,
                        Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * The first key-code group, chosen by resources.altKeys, leaves for the menu; the score goes
     * to the pet only when the round is finished, so leaving early earns nothing.
     */
    public void keyPressed(int keyCode) {
        // **** check for command key presses **** //
        if ((!this.resources.altKeys && (keyCode == -6)) ||
            (this.resources.altKeys &&
            ((keyCode == -21) || (keyCode == 21)))) {
            //do any saving
            if (this.finished) {
                // hit percentage
                int percent = (this.hits * 100) / this.spawns;
                // At 75 percent, this adds a discipline score of 75, a discipline effect of 75 / 2
                // = 37 and 75 money.
                this.petModel.applyDisciplineScore(percent);
                this.petModel.applyDisciplineEffect(percent / 2);
                this.petModel.addMoney(percent);
            }
            // stop the thread
            stop();
            // leave the game screen
            this.midlet.showMenuScreen();
            return;
        } else if ((!this.resources.altKeys && (keyCode == -7)) ||
            (this.resources.altKeys &&
            ((keyCode == -22) || (keyCode == 22)))) {
            // The second key group is ignored here, so it neither dismisses the intro nor reaches
            // the whack switch.
            return;
        }
        // Any other key ends the intro and restarts the clock; this press is not counted as a
        // whack.
        if (this.showingIntro) {
            this.showingIntro = false;
            this.startTime = System.currentTimeMillis();
            return;
        }
        // The results are final: no duck can be hit once the game is over.
        if (this.finished) {
            return;
        }
        // The holes follow the keypad layout.
        switch (keyCode) {
        // Each digit key passes its own number, which whackHole turns into the 0-based hole index;
        // keys other than these digits do nothing during play.
        case KEY_NUM1: {
            whackHole(1);
            break;
        }
        case KEY_NUM2: {
            whackHole(2);
            break;
        }
        case KEY_NUM3: {
            whackHole(3);
            break;
        }
        case KEY_NUM4: {
            whackHole(4);
            break;
        }
        case KEY_NUM5: {
            whackHole(5);
            break;
        }
        case KEY_NUM6: {
            whackHole(6);
            break;
        }
        case KEY_NUM7: {
            whackHole(7);
            break;
        }
        case KEY_NUM8: {
            whackHole(8);
            break;
        }
        case KEY_NUM9: {
            whackHole(9);
            break;
        }
        }
    }

    /**
     * Takes a keypad digit from 1 to 9 and decrements it to a hole index.
     */
    public void whackHole(int hole) {
        hole--;
        // A whack scores only when the duck is up and not already bonking. It hides the duck with
        // a new negative delay and starts 3 hammer ticks followed by 10 bonk ticks; pressing a key
        // over a hidden duck costs nothing.
        if (this.popTimers[hole] > 0 && this.bonkTimers[hole] == 0) {
            this.resources.playSound("hit");
            this.popTimers[hole] = -50 - this.resources.nextRandom(150);
            this.hammerTimers[hole] = this.hammerImages.length;
            this.bonkTimers[hole] = 10;
            // vibrate the handset
            this.resources.display.vibrate(30);
            this.hits++;
        }
    }

    public void keyReleased(int keyCode) {
    }
}
