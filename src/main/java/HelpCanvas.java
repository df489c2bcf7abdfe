/*
 * Shows a help menu over a scrolling cloud background, with scrollable pages of wrapped text and
 * confirmation prompts for resetting or hibernating the pet. Boolean flags hold the state:
 * showingDetail switches between the menu and a page, the two confirm flags lay a prompt over
 * either view, and resetDone and hibernated mark the step after "Yes". keyPressed changes the
 * flags and the selection, and paint reads them; paint also records whether a page has hidden
 * lines below, which the next down key uses. showNotify and hideNotify start and stop a 50 ms loop
 * that scrolls the scene and repaints.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpCanvas extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private GameResources resources = null;
    private PetModel petModel = null;
    /**
     * May stay null; paint and run then skip the background.
     */
    private CloudBackground scene = null;
    private Image helpTitleImage = null;
    private Image panelImage = null;
    private Image arrowsImage = null;
    /**
     * resetDone and hibernated are set while the matching confirm flag stays true, so a notice
     * counts as a prompt for input handling.
     */
    private boolean resetDone = false;
    private boolean hibernated = false;
    private boolean confirmingReset = false;
    private boolean confirmingHibernate = false;
    private boolean showingDetail = false;
    /**
     * Number of wrapped lines skipped at the top of the current page.
     */
    private int scrollOffset = 0;
    /**
     * Written by paint every time a page is drawn and read by the down key, so scrolling follows
     * what was last painted.
     */
    private boolean moreBelow = false;
    private int selectedIndex = 0;
    /**
     * Only the first seven labels have a page, at the same index in pageTexts; selectItem sends
     * the last two, matched by label, to prompts instead, so it never opens a page for an index
     * past the page array.
     */
    private String[] menuItems = {
        "About Your Pet", "Pet Info", "Feeding", "Playing", "Exercise",
        "Discipline", "Shop", "Hibernate", "Reset"};
    /**
     * Each page begins with its title and a blank line, and these scroll with the rest of the
     * text.
     */
    private String[] pageTexts = {
        "About Your Pet\n\nYour duck is the natural evolution in mobile pets, your actions have a direct affect on your pet, do well and it will be well, do badly or neglect your pet and it will suffer. Find the right balance and your pet will reward you and live for a long time.\n\nSee your pet mature into an adult and through to old age. The better you look after your duck the older it will get, but as it gets older it will become harder to look after.\n\nYou can perform a number of actions on your duck, from feeding it to disciplining it. You determine how these actions affect it by playing mini-games, the better you perform in the game the more effective that action will be. Games also earn you points that you can spend on buying items in the shop, different items will affect your duck in different ways.",
        "Pet Info\n\nThe pet info screen gives you your Duck's status at any time.\n\nEach of the statistics - Happiness, Hunger, Strength, Training, Health & Weight is affected by a mini-game or item from the shop.\n\nYou can also access your suitcase from the Pet Info screen which stores items you have bought from the shop for later use.",
        "Feeding\n\nThe feeding game decreases your Duck's hunger and increases its happiness.\n\nThe more food you catch the more you will affect your Duck. The more food you catch the more money you'll get.",
        "Playing\n\nThe aim of the 'play' game is to fly as far as possible whilst avoiding the on-coming birds, if you hit one of them then you'll be slowed down.\n\nPlaying with your duck will increase its Training and Happiness, but will also increase its Hunger, so be careful not to play too much.\n\nThe further you fly the more money you'll get and avoiding all birds will give you an extra bonus!",
        "Exercise\n\nExercising your Duck increases its Strength and Training, but will increase its Hunger.\n\nTo exercise your duck you need to press the 1,2 & 3 buttons repeatedly, which will make him lift the weights more quickly, the more weights your duck lifts the stronger it'll get.\n\nThe more weights you lift the more money you'll get.",
        "Discipline\n\nWhack your duck to discipline it! The position of the ducks corresponds to the keypad on your phone, press the corresponding key to whack your duck.\n\nDiscipline increases your duck's training but will decrease its happiness so you should not discipline it too often.\n\nThe more ducks you hit the more money you will get.",
        "Shop\n\nThe money you earn from playing the mini-games can be spent on items in the shop. Check out the description of each item to see what they will do for your duck.\n\nSome items can be stored in your suitcase (accessed from the Pet Info screen) for use later and some take immediate effect."};
    /**
     * The animation loop runs only while this field refers to its own thread.
     */
    public Thread thread = null;

    public HelpCanvas(MobilePet midlet, PetModel petModel,
        GameResources resources) {
        // put the Canvas in Full Screen mode
        setFullScreenMode(true);
        // save the reference to the midlet
        this.midlet = midlet;
        this.resources = resources;
        this.petModel = petModel;
    }

    /**
     * Loads the title, the prompt panel and the scroll arrows; paint uses them without null
     * checks, so this must run before the canvas is shown.
     */
    public void loadResources() {
        if (this.resources.debug) {
            this.resources.log("HelpCanvas.loadResources()", true);
        }

        // load the help screen images
        this.helpTitleImage = this.resources.loadImage("/help_title.png");
        this.panelImage = this.resources.loadImage("/game_panel.png");
        this.arrowsImage = this.resources.loadImage("/arrows_vert.png");


        if (this.resources.debug) {
            this.resources.log("HelpCanvas.loadResources(): Resources loaded", true);
        }
    }

    /**
     * Releases the three images but leaves the animation thread alone; hideNotify is what stops
     * it.
     */
    public void purgeResources() {
        // Purge resources
        if (this.resources.debug) {
            this.resources.log("HelpCanvas.purgeResources()", true);
        }
        // Flush images
        this.helpTitleImage = null;
        this.panelImage = null;
        this.arrowsImage = null;
        if (this.resources.collectGarbage) {
            System.gc();
        }
        if (this.resources.debug) {
            this.resources.log(
                "HelpCanvas.purgeResources(): Resources purged.", true);
        }
    }

    public boolean isPurged() {
        if (this.helpTitleImage == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * run scrolls the scene each tick, and paint draws it first so the panel covers it.
     */
    public void setScene(CloudBackground scene) {
        this.scene = scene;
    }


    public void paint(Graphics g) {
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

        // Draw the clouds
        if (scene != null) {
            scene.paint(g);
        }

        // Draw panel
        int x = (getWidth() - this.resources.panelImage.getWidth()) / 2;
        int y = (getHeight() - this.resources.panelImage.getHeight()) / 2;
        g.drawImage(this.resources.panelImage, x, y,
            Graphics.TOP | Graphics.LEFT);
        // Draw title image
        int titleY = y - (this.helpTitleImage.getHeight() / 2);
        if (titleY < 2) {
            titleY = 2;
        }
        g.drawImage(this.helpTitleImage,
            (getWidth() - this.helpTitleImage.getWidth()) / 2, titleY,
            Graphics.TOP | Graphics.LEFT);
        // if showing page detail
        if (this.showingDetail) {
            // Page text starts 10 px below the part of the title that overlaps the panel.
            int textY = y + (this.helpTitleImage.getHeight() / 2) + 10;
            // word wrap and split the text on new lines
            String[] lines = TextRenderer.split("\n",
                this.resources.outlineFont.wrap(pageTexts[selectedIndex],
                    this.resources.panelImage.getWidth() - 30));
            // Cleared before drawing so that only this paint decides whether more text is hidden
            // below.
            this.moreBelow = false;
            // Lines before scrollOffset are skipped, so an offset of 2 puts the third wrapped line
            // at the top.
            for (int i = 0; i < lines.length; i++) {
                // test we aren't scrolled past this line
                if (i >= this.scrollOffset) {
                    // render the text using the outlined font
                    this.resources.outlineFont.drawString(g, lines[i], x + 15,
                        textY);
                    // increment the text position
                    textY += this.resources.outlineFont.getHeight();
                    // test we are still inside of the panel
                    if (textY > ((y + this.resources.panelImage.getHeight()) -
                        (this.resources.outlineFont.getHeight() * 2))) {
                        // there must be more text but we ran out of space!
                        this.moreBelow = true;
                        // Drawing stops once the next line would start within two line heights of
                        // the panel bottom; this break is the only place moreBelow becomes true,
                        // and the scroll arrows show when it is true or the page has been scrolled
                        // down.
                        break;
                    }
                }
            }
            // See if we have scrolled down...
            if ((this.scrollOffset > 0) || (this.moreBelow)) {
                // add some scroll indicators
                g.drawImage(this.arrowsImage,
                    x + resources.panelImage.getWidth() -
                        this.arrowsImage.getWidth() + 3,
                    y + (this.resources.panelImage.getHeight() / 2) -
                        (this.arrowsImage.getHeight() / 2),
                    Graphics.TOP | Graphics.LEFT);
            }
            this.resources.drawBottomLeft(g, this, "Back");
        } else {
            // Menu rows are 13 px apart; the selected row is drawn in the cartoon font 2 px
            // higher.
            int textY = y + (this.helpTitleImage.getHeight() / 2) + 10;
            // loop though menu items
            for (int i = 0; i < this.menuItems.length; i++) {
                // is the item selected?
                if (this.selectedIndex == i) {
                    // render the selected item using the cartoon font
                    this.resources.cartoonFont.drawString(g, this.menuItems[i],
                        (getWidth() - this.resources.cartoonFont.stringWidth(
                            this.menuItems[i])) / 2, textY - 2);
                    // increment the text position
                    textY += 13;
                } else {
                    // render the text using the outlined font
                    this.resources.outlineFont.drawString(g, this.menuItems[i],
                        (getWidth() - this.resources.outlineFont.stringWidth(
                            this.menuItems[i])) / 2, textY);
                    // increment the text position
                    textY += 13;
                }
            }
        }
        // The bottom-bar labels depend on whether a prompt is showing; a prompt draws its own
        // labels over a second panel.
        if (!this.confirmingReset && !this.confirmingHibernate) {
            this.resources.drawBottomLeft(g, this, "Back");
            if (!this.showingDetail) {
                this.resources.drawBottomRight(g, this, "Select");
            }
        } else {
            // Draw the confirmation panel
            x = (getWidth() - this.panelImage.getWidth()) / 2;
            y = (getHeight() - this.panelImage.getHeight()) / 2;
            g.drawImage(this.panelImage, x, y,
                Graphics.TOP | Graphics.LEFT);
            String text = "";
            // The done flags are tested before the confirm flags, because both are true after
            // "Yes" and the follow-up text must win.
            if (this.resetDone) {
                // 'Reset Done' prompt text
                text = "Your pet has been reset.";
                this.resources.drawBottomRight(g, this, "OK");
            } else if(this.hibernated){
                // 'Hibernated' prompt text
                text = "Your pet has gone into hibernation. It will wake up when you next start the game.";
                this.resources.drawBottomRight(g, this, "Exit");
            } else if (this.confirmingHibernate) {
                // 'Confirm Hibernate' prompt text
                text = "Hibernate puts your pet to sleep, this means that you can suspend your pet until you start it up again.\n\nWould you like to hibernate now?";
                this.resources.drawBottomLeft(g, this, "No");
                this.resources.drawBottomRight(g, this, "Yes");
            } else {
                // normal 'Confirm Reset' prompt text
                text = "Are you sure you want to reset your pet? You will lose all items you have bought and money earnt";
                this.resources.drawBottomLeft(g, this, "No");
                this.resources.drawBottomRight(g, this, "Yes");
            }
            String[] lines = TextRenderer.split("\n",
                this.resources.outlineFont.wrap(text, 130));
            // Prompt text is wrapped to 130 px and the block is centred vertically on the screen.
            int lineY = (getHeight() -
                ((this.resources.outlineFont.getHeight() + 3) * lines.length)) /
                2;
            for (int i = 0; i < lines.length; i++) {
                this.resources.outlineFont.drawString(g, lines[i],
                    (getWidth() - this.resources.outlineFont.stringWidth(
                        lines[i])) / 2, lineY);
                lineY += this.resources.outlineFont.getHeight() + 1;
            }
        }
    }

    /**
     * Routes by label text, so renaming "Reset" or "Hibernate" changes which items open a prompt;
     * every other item opens its page at the top.
     */
    public void selectItem() {
        if (this.menuItems[this.selectedIndex].equals("Reset")) {
            this.confirmingReset = true;
        } else if (this.menuItems[this.selectedIndex].equals("Hibernate")) {
            this.confirmingHibernate = true;
        } else {
            this.showingDetail = true;
            this.scrollOffset = 0;
            this.moreBelow = false;
        }
    }

    /**
     * The caller must pass a valid menuItems index, and one below pageTexts.length while a page is
     * showing, because paint reads both arrays without checks.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * The first key group steps back one level: from a page or a prompt to the menu, and from the
     * menu to the main menu screen.
     */
    public void keyPressed(int keyCode) {
        // **** check for command key presses **** //
        if ((!this.resources.altKeys && (keyCode == -6)) ||
            (this.resources.altKeys &&
            ((keyCode == -21) || (keyCode == 21)))) {
            if (this.showingDetail) {
                this.showingDetail = false;
                return;
            }else if(this.resetDone || this.hibernated){
                // While the reset or hibernation notice shows, the left key does nothing; only
                // "OK" or "Exit" on the right key acts on it.
                return;
            }else if (this.confirmingReset || this.confirmingHibernate) {
                this.confirmingReset = false;
                this.confirmingHibernate = false;
                return;
            } else {
                // leave the help screen
                midlet.showMenuScreen();
                return;
            }
        } else if ((!this.resources.altKeys && (keyCode == -7)) ||
            (this.resources.altKeys &&
            ((keyCode == -22) || (keyCode == 22)))) {
            // The second key group moves a prompt forward: "Yes" on reset calls resetPet and shows
            // a notice, and "OK" clears both reset flags. "Yes" on hibernate only sets the flag,
            // and the next press calls saveAndExit. In the menu it selects the highlighted item,
            // and on a page it does nothing.
            if (this.resetDone) {
                this.resetDone = false;
                this.confirmingReset = false;
            } else if (this.hibernated) {
                // save and exit the application
                midlet.saveAndExit();
            } else if (this.confirmingReset) {
                // have the pet reset itself
                petModel.resetPet();
                // show the reset notice
                this.resetDone = true;
            } else if (this.confirmingHibernate) {
                // hibernate the pet
                this.hibernated = true;
            } else if (!this.showingDetail) {
                // select the item
                selectItem();
            }
            return;
        }
        // prevent the reset and hibernate pages from doing anything when a key is pressed
        if (this.confirmingReset || this.confirmingHibernate) {
            // All other keys are ignored while any prompt or notice is up, because the confirm
            // flags stay set during the notices.
            return;
        }
        // map the key to a game action
        int gameAction = getGameAction(keyCode);
        // scroll up
        if (gameAction == Canvas.UP) {
            // if showing detail
            if (this.showingDetail) {
                // getGameAction has already mapped the device key to a direction; on a page, up
                // scrolls back by one line but never below zero.
                if (this.scrollOffset > 0) {
                    this.scrollOffset--;
                }
            } else {
                // Up on the first item wraps to the last one, index 8, and down on the last wraps
                // back to 0.
                this.selectedIndex = this.selectedIndex == 0 ? this.menuItems.length - 1 : this.selectedIndex - 1;
            }
            // scroll down
        } else if (gameAction == Canvas.DOWN) {
            // if showing detail
            if (this.showingDetail) {
                // Down scrolls only if the last paint found hidden lines, so the offset cannot run
                // past the end of the page.
                if (this.moreBelow) {
                    this.scrollOffset++;
                }
            } else {
                this.selectedIndex = this.selectedIndex == this.menuItems.length - 1 ?
                    0 : this.selectedIndex + 1;
            }
            // select the choice
        } else if (gameAction == Canvas.FIRE && !this.showingDetail) {
            selectItem();
        }
    }


    /**
     * Creates a loop only when none is running; showNotify calls this each time the canvas becomes
     * visible.
     */
    public void start() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void stop() {
        this.thread = null;
    }

    /**
     * Each pass scrolls the scene, repaints, waits for the paint to finish and then sleeps 50 ms;
     * a failed sleep is ignored.
     */
    public void run() {
        Thread t = Thread.currentThread();
        while (this.thread == t) {
            // scroll CloudBackGround
            if (this.scene != null) {
                this.scene.scroll();
            }
            // redraw the screen
            repaint();
            serviceRepaints();
            // pause for a while
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
    }


    /**
     * The animation runs only while the canvas is visible: showing it starts the loop, and
     * hideNotify clears the thread field so the loop ends.
     */
    public void showNotify() {
        start();
    }

    public void hideNotify() {
        stop();
    }
}
