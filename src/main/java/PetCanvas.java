/*
 * Draws the pet in portrait mode and runs the hatching and sex-choice flow. start launches a
 * repaint thread that, every 50 ms, compares the model's state with loadedState and, on a change,
 * drops the old PetAnimation and loads the one for PetModel.stateFolders[state] on a StageLoader
 * thread; onAnimationLoaded then marks it ready and starts it, and paint draws the pet only once
 * it is ready. Before hatching, paint shows a countdown; after hatching, while the model has no
 * gender, the thread raises hatchReady and a dialog lets the player pick boy or girl.
 * loadResources must run before painting, because the bubble and dialog images come from it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the pet's current animation, the countdown while the egg is
 * hatching and, once hatched, the prompt for the pet's sex.
 */
public class PetCanvas extends Canvas implements Runnable, AnimationListener {

	private GameResources context;
	private MobilePet midlet = null;
	private PetModel petModel = null;
	/**
	 * Milliseconds the repaint thread sleeps between frames.
	 */
	private int repaintDelay = 50;
	private boolean paused = false;
	private Thread thread = null;
	private boolean hatchReady = false;
	private boolean shown = false;
	private Image frameImage = null;
	private Image boyGirlSelectImage = null;
	private Image boyGirlDeselectImage = null;
	/**
	 * boySelected picks Boy or Girl; selectedOption is the focused row: 0 for the selector, 1 for
	 * the OK button.
	 */
	private boolean boySelected = true;
	private Image okDeselectedImage;
	private Image okSelectedImage;
	private Image bubbleImage;
	public int unusedIndex = 0;
	public int selectedOption = 0;
	/**
	 * Trailing spaces are trimmed before the name is stored on confirmation.
	 */
	private String petName = "Bertie   ";
	private PetAnimation currentAnimation = null;
	/**
	 * -1 matches no state, so the first loop pass always loads an animation.
	 */
	private int loadedState = -1;
	private boolean animationReady = false;
	private StageLoader animationLoader = null;

	/**
	 * Creates the canvas.
	 * 
	 * @param parent
	 *            the MIDlet
	 * @param model
	 *            the pet's state
	 */
	public PetCanvas(MobilePet parent, PetModel model, GameResources context) {
		setFullScreenMode(true);
		this.midlet = parent;
		this.context = context;
		this.petModel = model;
	}

	public void loadResources() {
		if (context.debug) {
			context.log("PetCanvas.loadResources()", true);
		}
		boyGirlSelectImage = context.loadImage("/boy_girl_select.png");
		boyGirlDeselectImage = context.loadImage("/boy_girl_deselect.png");
		okDeselectedImage = context.loadImage("/ok_deselected.png");
		okSelectedImage = context.loadImage("/ok_selected.png");
		bubbleImage = context.loadImage("/bubble.png");
		context.playSound("quack2");
		if (context.debug) {
			context.log("PetCanvas.loadResources(): Resources loaded.", true);
		}
	}

	/**
	 * Removes the images and the current animation
	 */
	public void purgeResources() {
		if (context.debug) {
			context.log("PetCanvas.purgeResources()", true);
		}
		// Clearing the field ends the repaint loop at its next check.
		thread = null;
		boyGirlSelectImage = null;
		boyGirlDeselectImage = null;
		okDeselectedImage = null;
		okSelectedImage = null;
		bubbleImage = null;
		if (currentAnimation != null) {
			currentAnimation.purgeResources();
			currentAnimation = null;
			animationReady = false;
			// Reset so the next repaint loop reloads the animation for the current state.
			loadedState = -1;
		}
		if (context.collectGarbage)
			System.gc();
		if (context.debug) {
			context.log("PetCanvas.purgeResources(): Resources purged.", true);
		}
	}

	/**
	 * Returns true if the images have been removed, false else.
	 * 
	 * @return
	 */
	public boolean isPurged() {
		// Only okDeselectedImage is tested; loadResources sets it and purgeResources clears it
		// along with the other images.
		if (okDeselectedImage == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rewinds the animation
	 */
	public void reset() {
		if (currentAnimation != null)
			currentAnimation.reset();
	}

	/**
	 * Starts the repaint thread
	 */
	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Stops the repaint thread
	 */
	public void stop() {
		thread = null;
	}

	/**
	 * Loads the animation for the pet's state, periodically repainting the
	 * canvas.
	 */
	public void run() {
		Thread t = Thread.currentThread();
		while (thread == t) {
			try {
				if (!paused) {
					// A state change, or the -1 left by a purge, triggers a reload.
					if (petModel.getState() != loadedState) {
						animationReady = false;
						if (currentAnimation != null) {
							currentAnimation.purgeResources();
							currentAnimation = null;
							if (context.collectGarbage)
								System.gc();
						}
						// loadedState is updated before the asynchronous load, so later passes do
						// not start another load for the same state; animationReady stays false
						// until onAnimationLoaded.
						loadedState = petModel.getState();
						currentAnimation = new PetAnimation(context,
								PetModel.stateFolders[loadedState]);
						animationLoader = new StageLoader(currentAnimation,
								this);
						animationLoader.start();
					}

					// Gender -1 means no sex chosen yet; once the egg has also hatched, the dialog
					// is shown.
					if (petModel.getGender() == -1) {
						if (petModel.isHatched()) {
							hatchReady = true;
						}
					}
				}
				repaint();
				// serviceRepaints blocks until paint has run, so repaint requests do not pile up
				// across the sleep.
				serviceRepaints();
				Thread.sleep(repaintDelay);
			} catch (Exception e) {
			}
		}
	}

	public void onAnimationLoaded(PetAnimation source) {
		// An older animation, replaced while it loaded, is neither shown nor started.
		if (source != currentAnimation) return;
		// Only the newest animation reaches here; it is painted from now on and its frame thread
		// starts.
		animationReady = true;
		source.start();
	}

	/**
	 * Renders the Canvas
	 */
	public void paint(Graphics g) {
		// A landscape screen shows only a centred message, at x = (width - text width) / 2.
		if (getWidth() > getHeight()) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			g.setFont(f);
			g.drawString("Return handset to portrait mode to continue.",
					(getWidth() - f
							.stringWidth("Return handset to portrait mode to continue.")) / 2,
					(getHeight() - f.getHeight()) / 2, Graphics.LEFT
							| Graphics.TOP);
			return;
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (animationReady) {
				paintPet(g);
				// The egg has hatched, now prompt for a name and sex
				if (hatchReady) {
					paintNameDialog(g);
				}
			}
			// Commands
			context.drawBottomLeft(g, this, "Exit");
			context.drawBottomRight(g, this, "Menu");
		}
	}

	public void paintPet(Graphics g) {
		// 3 is the margin for top or left alignment. Example: on a 240-wide screen a 100-wide
		// image gets x = 70 when centred and 140 when right-aligned.
		int x = 3;
		int y = 3;
		if (currentAnimation != null) {
			Image petImage = currentAnimation.getCurrentImage();
			if (petImage != null) {

				if (currentAnimation.getHorizontalAlign() == Graphics.RIGHT) {
					x = getWidth() - petImage.getWidth();
				} else if (currentAnimation.getHorizontalAlign() == Graphics.HCENTER) {
					x = (getWidth() - petImage.getWidth()) >> 1;
				}

				if (currentAnimation.getVerticalAlign() == Graphics.BOTTOM) {
					y = getHeight() - petImage.getHeight();
				} else if (currentAnimation.getVerticalAlign() == Graphics.VCENTER) {
					y = (getHeight() - petImage.getHeight()) >> 1;
				}
				g.drawImage(petImage, x, y, Graphics.LEFT | Graphics.TOP);
			}
		}

		// Egg is hatching
		if (!petModel.isHatched()) {
			// Paint the info box
			g.drawImage(context.panelSmallImage,
					(getWidth() - context.panelSmallImage.getWidth()) / 2, 2,
					Graphics.TOP | Graphics.LEFT);
			// Paint the hatching message
			if (petModel.getSecondsToHatch() < 60) {
				// Under a minute the fixed one-minute text is shown; otherwise minutes are seconds
				// / 60 + 1, so 150 s gives 2 + 1 = 3.
				context.outlineFont
						.drawString(g,
								"Egg will hatch in 1 minute ",
								(getWidth() - context.outlineFont
										.stringWidth("Egg will hatch in 1 minute")) / 2,
								14);
			} else {
				context.outlineFont
						.drawString(g,
								"Egg will hatch in "
										+ ((petModel.getSecondsToHatch() / 60) + 1)
										+ " minutes",
								(getWidth() - (context.outlineFont
										.stringWidth("Egg will hatch in "
												+ ((petModel.getSecondsToHatch() / 60) + 1) + " minutes"))) / 2,
								14);
			}
		} else {
			// Show some text
			if (currentAnimation.getMessage().length() > 0) {
				// The bubble is centred and placed 10 pixels above the pet image's top, using y
				// from the alignment above.
				int bubbleX = (getWidth() - bubbleImage.getWidth()) / 2;
				int bubbleY = y - 10;
				g.drawImage(bubbleImage, bubbleX, bubbleY,
						Graphics.TOP | Graphics.LEFT);
				context.cartoonFont
						.drawString(g,
								currentAnimation.getMessage(),
								bubbleX
										+ (bubbleImage.getWidth() - context.cartoonFont
												.stringWidth(currentAnimation
														.getMessage())) / 2,
								bubbleY + 9);
			}
		}
	}

	/**
	 * Paints the dialog that prompts for the pet's sex.
	 * 
	 * @param g
	 */
	public void paintNameDialog(Graphics g) {
		// The panel is centred; each later element is placed by advancing starty.
		int startx = (getWidth() - context.panelImage.getWidth()) / 2;
		int starty = (getHeight() - context.panelImage.getHeight()) / 2;
		g.drawImage(context.panelImage, startx, starty, Graphics.TOP
				| Graphics.LEFT);

		context.cartoonFont
				.drawString(g,
						context.congratsTitle,
						(getWidth() - context.cartoonFont
								.stringWidth(context.congratsTitle)) / 2,
						starty + 10 + 27);
		// Skips the title's 37-pixel offset, a 10-pixel gap and one line of the cartoon font.
		starty += 27 + 10 + 10 + context.cartoonFont.getHeight();
		// Wrap the message over however many lines it needs
		starty += (context.outlineFont.drawWrapped(g, context.newPetMessage,
				startx + 20, starty, 0xffffffff,
				context.panelImage.getWidth() - 40) * context.outlineFont
				.getHeight() + 2);
		// Use Boy/Girl
		context.outlineFont.drawString(g, "Boy", startx + 50, starty);
		context.outlineFont.drawString(g, "Girl", startx + 50 + 49, starty);

		// The frame surrounds Boy (7 pixels left of its text) or Girl (49 pixels further, offset
		// 8); the select image marks the focused selector row, the deselect image an unfocused
		// one.
		if (boySelected) {
			if (selectedOption == 0) {
				g.drawImage(boyGirlSelectImage, startx + 50 - 7, starty - 7,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(boyGirlDeselectImage, startx + 50 - 7, starty - 7,
						Graphics.LEFT | Graphics.TOP);
			}
		} else {
			if (selectedOption == 0) {
				g
						.drawImage(boyGirlSelectImage, startx + 50 - 8 + 49,
								starty - 7, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(boyGirlDeselectImage, startx + 50 - 8 + 49, starty
						- 7, Graphics.LEFT | Graphics.TOP);
			}

		}

		// The OK button sits one selector-image height below the options.
		starty += boyGirlSelectImage.getHeight();
		// Ok button
		if (selectedOption == 1) {
			g.drawImage(okSelectedImage,
					(getWidth() - okSelectedImage.getWidth()) / 2, starty,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(okDeselectedImage,
					(getWidth() - okSelectedImage.getWidth()) / 2, starty,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public void hideNotify() {
		shown = false;
	}

	public void showNotify() {
		shown = false;
	}

	/**
	 * Handles some key strokes
	 */
	public void keyPressed(int keyCode) {
		// Left SoftKey
		if ((!context.altKeys && keyCode == -6)
				|| (context.altKeys && (keyCode == -21 || keyCode == 21))) {
			midlet.showExitAd();
			return;
		}

		// Right SoftKey
		if ((!context.altKeys && keyCode == -7)
				|| (context.altKeys && (keyCode == -22 || keyCode == 22))) {
			midlet.showMenuScreen();
			return;
		}

		int gameAction = getGameAction(keyCode);

		// Newly hatched pet's name and gender prompt
		if (hatchReady) {
			if (selectedOption == 0) { // Boy or girl selector
				// LEFT/RIGHT
				if (gameAction == LEFT || gameAction == RIGHT) {
					boySelected = !boySelected;
				}
			} else if (selectedOption == 1) {
				// Ok
				// Fire
				if (gameAction == FIRE) {
					// Storing gender 0 for boy or 1 for girl keeps the repaint thread from raising
					// hatchReady again, since it checks for gender -1.
					petModel.setName(petName.trim());
					petModel.setGender(boySelected ? 0 : 1);
					hatchReady = false;
				}
			}
			// Up/Down
			if (gameAction == UP || gameAction == DOWN) { // up/down
				// UP or DOWN moves focus between the selector and the OK button.
				selectedOption = (selectedOption == 0 ? 1 : 0);
			}
		}
	}

}
