/*
 * Runs the pet's main menu as a full-screen canvas drawn over the shared cloud background. While
 * the canvas is shown, its own thread scrolls the clouds and repaints about every 50 ms. The
 * thread stops when the canvas is hidden. Key presses move a wrapping selection, and a soft key or
 * fire runs selectItem. selectItem either calls a midlet screen method or sets a modal message,
 * which paint draws over the menu until any key clears it. Images from loadResources must be
 * present before paint runs in portrait mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PetMenuCanvas extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private GameResources resources = null;
    private PetModel pet = null;
    private CloudBackground clouds = null;
    private Image titleImage = null;
    private Image messagePanel = null;
    private int menuSpacing = 10;
    private int titleHeight = 19;
    private int itemHeight = 18;
    /**
     * The positions in this array are the case numbers used by selectItem, so reordering it
     * changes which action each entry runs.
     */
    private final String[] menuItems;
    private int selected = 0;
    /**
     * Index of the entry that is hidden, and skipped by navigation, when
     * MoreGamesConfig.moreGamesEnabled is false.
     */
    private int moreGamesIndex = 7;
    /**
     * While true, paint draws the message panel and the next key press only dismisses it.
     */
    private boolean showingMessage = false;
    private boolean busy = false;
    private String message = "";
    /**
     * run keeps looping only while this field still refers to the running thread, so setting it to
     * null or replacing it ends the current loop.
     */
    public Thread thread = null;

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void showNotify() {
        // Animation runs only while the canvas is visible. hideNotify ends it again through stop.
        start();
    }

    @Override
    public void hideNotify() {
        stop();
    }

    public PetMenuCanvas(MobilePet mobilePet, PetModel petModel, GameResources gameResources) {
        this.menuItems = new String[] {
            "Pet Info", "Feed", "Play", "Exercise", "Discipline",
            "Shop", "Help", "GMG", "About", "Exit"};
        this.selected = 0;
        setFullScreenMode(true);
        this.midlet = mobilePet;
        this.resources = gameResources;
        this.pet = petModel;
    }

    public void loadResources() {
        if (this.resources.debug) {
            this.resources.log("PetMenuCanvas.loadResources()", true);
        }
        this.titleImage = this.resources.loadImage("/menu_title.png");
        this.messagePanel = this.resources.loadImage("/game_panel.png");
        if (this.resources.debug) {
            this.resources.log("PetMenuCanvas.loadResources(): Resources loaded", true);
        }
    }

    public void purgeResources() {
        if (this.resources.debug) {
            this.resources.log("PetMenuCanvas.purgeResources()", true);
        }
        // Clearing the thread also ends any running animation loop.
        this.thread = null;
        this.messagePanel = null;
        this.titleImage = null;
        if (this.resources.collectGarbage) {
            System.gc();
        }
        if (this.resources.debug) {
            this.resources.log("PetMenuCanvas.purgeResources(): Resources purged", true);
        }
    }

    public boolean isPurged() {
        // Only the title image is checked, since loadResources and purgeResources set both images
        // together.
        return this.titleImage == null;
    }

    public void setClouds(CloudBackground cloudBackground) {
        this.clouds = cloudBackground;
    }

    @Override
    public void paint(Graphics graphics) {
        // In landscape the menu is not drawn at all, only a centred prompt on black.
        if (getWidth() > getHeight()) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(font);
            graphics.drawString("Return handset to portrait mode to continue.", (getWidth() - font.stringWidth("Return handset to portrait mode to continue.")) / 2, (getHeight() - font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            return;
        }
        if (this.clouds != null) {
            this.clouds.paint(graphics);
        }
        int x = (getWidth() - this.resources.panelImage.getWidth()) / 2;
        int y = (getHeight() - this.resources.panelImage.getHeight()) / 2;
        graphics.drawImage(this.resources.panelImage, x, y, Graphics.LEFT | Graphics.TOP);
        // The title is centred on the panel's top edge but never placed above y = 2.
        int titleY = y - this.titleImage.getHeight() / 2;
        if (titleY < 2) {
            titleY = 2;
        }
        graphics.drawImage(this.titleImage, (getWidth() - this.titleImage.getWidth()) / 2, titleY, Graphics.LEFT | Graphics.TOP);
        int itemY = y + 10 + (this.titleImage.getHeight() / 2);
        if (MoreGamesConfig.moreGamesEnabled) {
            // Enabling the extra entry adds one more 13-pixel row, so the list starts 4 pixels
            // higher to keep it inside the panel.
            itemY -= 4;
        }
        for (int index = 0; index < this.menuItems.length; index++) {
            String str = this.menuItems[index];
            // The "more games" entry is only shown when enabled and uses a configured label.
            if (index == this.moreGamesIndex) {
                if (!MoreGamesConfig.moreGamesEnabled) {
                    continue;
                } else {
                    str = MoreGamesConfig.moreGamesLabel;
                }
            }
            if (this.selected == index) {
                // The selected entry uses the cartoon font and is drawn 2 pixels higher than the
                // others. Both kinds of row advance by 13.
                this.resources.cartoonFont.drawString(graphics, str, (getWidth() - this.resources.cartoonFont.stringWidth(str)) / 2, itemY - 2);
                itemY += 13;
            } else {
                this.resources.outlineFont.drawString(graphics, str, (getWidth() - this.resources.outlineFont.stringWidth(str)) / 2, itemY);
                itemY += 13;
            }
        }
        if (this.showingMessage) {
            int panelX = (getWidth() - this.messagePanel.getWidth()) / 2;
            int panelY = (getHeight() - this.messagePanel.getHeight()) / 2;
            graphics.drawImage(this.messagePanel, panelX, panelY, Graphics.LEFT | Graphics.TOP);
            TextRenderer textFont = this.resources.outlineFont;
            // The message is wrapped at 130 pixels, split on newlines, and centred as a block.
            // Each line takes the font height plus 3 pixels.
            String[] lines = TextRenderer.split("\n", this.resources.outlineFont.wrap(this.message, 130));
            int lineY = (getHeight() - (lines.length * (this.resources.outlineFont.getHeight() + 3))) / 2;
            for (int line = 0; line < lines.length; line++) {
                this.resources.outlineFont.drawString(graphics, lines[line], (getWidth() - this.resources.outlineFont.stringWidth(lines[line])) / 2, lineY);
                lineY += this.resources.outlineFont.getHeight() + 3;
            }
            // Returning here hides the soft key labels while a message is shown.
            return;
        }
        this.resources.drawBottomRight(graphics, this, "Select");
        this.resources.drawBottomLeft(graphics, this, "Show Pet");
    }

    private void selectItem() {
        // Locked actions do not change screens. They set showingMessage and message, and the new
        // text appears on the next repaint from the animation thread.
        switch (this.selected) {
            case 0:
                this.midlet.showPetInfoScreen();
                return;
            case 1:
                // Feed is refused until the pet is hatched and named. It is also refused in state
                // 3, which gets the discipline message.
                if (!this.pet.isHatched()) {
                    this.showingMessage = true;
                    this.message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    return;
                } else if (!this.pet.isNamed()) {
                    this.showingMessage = true;
                    this.message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    return;
                } else if (this.pet.getState() == 3) {
                    this.showingMessage = true;
                    this.message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
                    return;
                } else {
                    this.midlet.showFeedScreen();
                    return;
                }
            case 2:
                if (!this.pet.isHatched()) {
                    this.showingMessage = true;
                    this.message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    return;
                } else if (!this.pet.isNamed()) {
                    this.showingMessage = true;
                    this.message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    return;
                } else if (this.pet.getState() == 4) {
                    this.showingMessage = true;
                    this.message = "Sorry, your pet is too weak to play. Try giving it some exercise to boost its strength.\n\nPress Any Key";
                    return;
                } else if (this.pet.getState() == 3) {
                    this.showingMessage = true;
                    this.message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
                    return;
                } else if (this.pet.getState() == 2) {
                    this.showingMessage = true;
                    this.message = "Sorry, your pet can't play on an empty tummy. Feed it some food to give it energy.\n\nPress Any Key";
                    return;
                } else {
                    this.midlet.showFlightScreen();
                    return;
                }
            case 3:
                if (!this.pet.isHatched()) {
                    this.showingMessage = true;
                    this.message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    return;
                } else if (!this.pet.isNamed()) {
                    this.showingMessage = true;
                    this.message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    return;
                } else if (this.pet.getState() == 3) {
                    this.showingMessage = true;
                    this.message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
                    return;
                } else if (this.pet.getState() == 2) {
                    this.showingMessage = true;
                    this.message = "Sorry, your pet can't exercise on an empty tummy. Feed it some food to give it energy.\n\nPress Any Key";
                    return;
                } else {
                    this.midlet.showStrengthScreen();
                    return;
                }
            case 4:
                if (!this.pet.isHatched()) {
                    this.showingMessage = true;
                    this.message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
                    return;
                } else if (!this.pet.isNamed()) {
                    this.showingMessage = true;
                    this.message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    return;
                } else {
                    this.midlet.showDisciplineScreen();
                    return;
                }
            case 5:
                if (!this.pet.isHatched()) {
                    this.showingMessage = true;
                    this.message = "You'll need to wait for your pet to hatch before you can start shopping. To do this select 'Show Pet'.\n\nPress Any Key";
                    return;
                } else if (!this.pet.isNamed()) {
                    this.showingMessage = true;
                    this.message = "You'll need to name your pet before you start shopping. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
                    return;
                } else {
                    this.midlet.showShopScreen();
                    return;
                }
            case 6:
                this.midlet.showHelpScreen();
                return;
            case 7:
                // Open the "more games" link; leave the app if the platform requires it.
                try {
                    // Under MIDP, platformRequest returns true when the MIDlet must exit before
                    // the request can be handled. In that case the exit path runs, unless the
                    // config says to ignore it. If the request throws, the configured error text
                    // is shown instead.
                    if ((this.midlet.platformRequest(MoreGamesConfig.moreGamesUrl)) && (!MoreGamesConfig.ignoreExitOnRequest)) {
                        this.midlet.showExitAd();
                    }
                    return;
                } catch (Exception e) {
                    this.showingMessage = true;
                    this.message = MoreGamesConfig.moreGamesError;
                    return;
                }
            case 8:
                this.showingMessage = true;
                this.message = "Bertie the Duck\nVersion 1.0\nSample Studio\n\nFor more information visit www.studio.example or contact us on support@studio.example ";
                return;
            case 9:
                this.midlet.showExitAd();
                return;
            default:
                return;
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        // Any key, including the soft keys, only dismisses an open message and does nothing else.
        if (this.showingMessage) {
            this.showingMessage = false;
            repaint();
        } else if (((!this.resources.altKeys) && (keyCode == -6)) || (this.resources.altKeys && ((keyCode == -21) || (keyCode == 21)))) {
            this.midlet.showPetCanvas();
        } else if (((!this.resources.altKeys) && (keyCode == -7)) || (this.resources.altKeys && ((keyCode == -22) || (keyCode == 22)))) {
            selectItem();
        } else {
            int gameAction = getGameAction(keyCode);
            // Selection wraps at both ends. The hidden entry at 7 is stepped over, which stays in
            // range because it is neither first nor last.
            if (gameAction == UP) {
                // Pressing UP from 0 wraps to 9. If the entry is hidden, moving up from 8 lands on
                // 7 and is then pushed to 6.
                this.selected = this.selected == 0 ? this.menuItems.length - 1 : this.selected - 1;
                if ((!MoreGamesConfig.moreGamesEnabled) && (this.selected == this.moreGamesIndex)) {
                    this.selected--;
                }
            } else if (gameAction == DOWN) {
                this.selected = this.selected == this.menuItems.length - 1 ? 0 : this.selected + 1;
                if ((!MoreGamesConfig.moreGamesEnabled) && (this.selected == this.moreGamesIndex)) {
                    // Pressing DOWN from 6 lands on the hidden 7 and moves on to 8. Pressing DOWN
                    // from 9 wraps to 0.
                    this.selected++;
                }
            } else if (gameAction == FIRE) {
                selectItem();
            }
            if (this.thread == null) {
                // A key press restarts the animation if the thread was cleared, for example by
                // purgeResources.
                start();
            }
        }
    }

    public void start() {
        // The null check keeps repeated showNotify calls or key presses from starting a second
        // loop.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void stop() {
        // The thread is not interrupted. The loop notices the change after its current sleep of up
        // to 50 ms and then exits.
        this.thread = null;
    }

    @Override
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (this.thread == currentThread) {
            if (this.clouds != null) {
                this.clouds.scroll();
            }
            repaint();
            // serviceRepaints waits for the pending paint, so each frame is drawn before the
            // sleep. The 50 ms pause then caps the rate at about 20 frames per second.
            serviceRepaints();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }
}
