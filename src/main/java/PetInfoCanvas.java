import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* This class displays a canvas showing the statistics of the pet, taken from
* the PetModel object passed in by the MobilePet midlet. It also shows the
* contents of the pet's suitcase, from which storable items can be used.
*/
public class PetInfoCanvas extends Canvas implements Runnable {
	private MobilePet midlet = null;
	private PetModel petModel = null;
	private GameResources context = null;
	private CloudBackground parentScene = null;
	
	/**
	 * Each item icon is centred within this 52x52 area, and the item name starts to its right.
	 */
	private int iconWidth = 52;								// Size of the area an item icon is centred in
	private int iconHeight = 52;

	private Image gaugeImage;
	private Image gaugeBarImage;
	private Image gaugeBarEndImage;
	private Image infoTitleImage;
	private Image moneyImage;
	private Image suitcaseTitleImage;
	private Image arrowsImage;
	private Image panelImage;					// This is the outlined dialogue background

	private Vector itemImages = null;
	
	private int selectedIndex = 0;
	private ShopItem selectedItem = null;

	private boolean showingSuitcase = false;
	private boolean confirmingUse = false;
	private boolean itemUsed = false;
	private String usedItemName = "";

	/**
	 * run() keeps looping only while this field still refers to its own thread.
	 */
	public Thread thread = null;

	/**
	* Constructor.
	* @param midlet The main midlet.
	* @param petModel The main pet model containing all the dynamic character info.
	* @param context The main game resources object containing all the shared info.
	*/
	public PetInfoCanvas(MobilePet midlet, PetModel petModel, GameResources context) {
		// No images are loaded here; loadResources() must run before the first paint.
		setFullScreenMode(true);
		this.context = context;
		this.midlet = midlet;
		this.petModel = petModel;
	}


	// loads the pet images and other resources
	// -------------------------------------------------------------------------
	public void loadResources() {
		if (context.debug) context.log("PetInfoCanvas.loadResources()", true);
		
		gaugeImage = context.loadImage("/gauge.png");
		gaugeBarImage = context.loadImage("/gauge_bar.png");
		gaugeBarEndImage = context.loadImage("/gauge_bar_end.png");
		
		infoTitleImage = context.loadImage("/info_title.png");
		suitcaseTitleImage = context.loadImage("/suitcase_title.png");
		moneyImage = context.loadImage("/money.png");
		arrowsImage = context.loadImage("/arrows.png");
		panelImage = context.loadImage("/game_panel.png");
		
		// Pre-load all the shop item icons
		itemImages = new Vector();
		// Icons are stored by shop index, item0.png onward. drawSuitcase() looks them up with
		// getInventoryItemId(), so the two orders must match.
		for (int i = 0; i < context.shopItems.size(); i ++) {
			itemImages.addElement(context.loadImage("/shop/item" + i + ".png"));
		}
		
		// Cached ahead of time for the chime played when an item use is confirmed.
		context.cacheSound("chime_up");
		
		if (context.debug) context.log("PetInfoCanvas.loadResources(): Resources loaded", true);
	}


	// releases references to the pet images and optionally calls the garbage collector
	// -------------------------------------------------------------------------
	public void purgeResources() {
		if (context.debug) context.log("PetInfoCanvas.purgeResources()", true);
		
		gaugeImage = null;
		gaugeBarImage = null;
		gaugeBarEndImage = null;
		infoTitleImage = null;
		moneyImage = null;
		suitcaseTitleImage = null;
		itemImages = null;
		arrowsImage = null;
		panelImage = null;
		
		// Purging also ends the repaint loop and closes any pending use dialogue. showingSuitcase
		// and selectedIndex are kept.
		thread = null;		
		confirmingUse = false;
		
		if (context.collectGarbage) System.gc();
		
		if (context.debug) context.log("PetInfoCanvas.purgeResources(): Resources purged", true);
	}


	// returns true if the class resources have been purged and need to be loaded
	// -------------------------------------------------------------------------
	public boolean isPurged() {
		// gaugeImage stands in for the whole set, since loadResources() and purgeResources() set
		// or clear all of them together.
		if (gaugeImage == null) return true;
		else return false;
	}


	/**
	* Sets the background scene that is drawn and animated behind this screen.
	* @param cb The new background scene, or null for none.
	*/	
	public void setParentScene(CloudBackground cb) {
		parentScene = cb;
	}
	
	/**
	* Displays the pet's statistics, or the suitcase when it is open.
	*/
	public void paint(Graphics g) {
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

		// The background is drawn first so the panels overlay it.
		if (parentScene != null) parentScene.paint(g);
		
		if (showingSuitcase) {
			drawSuitcase(g);
		} else {
			int xc = (getWidth() - context.panelImage.getWidth()) / 2;
			int y = (getHeight() - context.panelImage.getHeight()) / 2;
			
			g.drawImage(context.panelImage, xc, y, Graphics.TOP | Graphics.LEFT);
		
			// The title sits across the panel's top edge, half above it, but never closer than 2
			// px to the screen top. Example: panel y 40 and title height 30 give titleY 25.
			int titleY = y - infoTitleImage.getHeight() / 2;
			if (titleY < 2) titleY = 2;
			g.drawImage(infoTitleImage, (getWidth() - infoTitleImage.getWidth()) / 2, titleY, Graphics.TOP | Graphics.LEFT);

			int leftCol = xc + 67;
			y += 25;
			
			int lineSkip = 3;
		
			context.outlineFont.drawString(g, "Name: " + petModel.getName(), xc + 15, y);
			y += context.outlineFont.getHeight() + lineSkip;
			String info = "Age: " + petModel.getAge() + "   Gender: ";
			info += (petModel.getGender() == 0) ? "Boy" : "Girl";
			// An unhatched pet shows age 0, no gender, no hunger text, no gauge bars and no money.
			if (!petModel.isHatched()) info = "Age: 0   Gender:";
			context.outlineFont.drawString(g, info, xc + 15, y);
			y += (context.outlineFont.getHeight() * 2) + (context.outlineFont.getHeight() / 2);
			
			// Draw hunger as text, depending on how hungry the pet is
			context.outlineFont.drawString(g, "Hunger", xc + 15, y);
			info = "Not Hungry";
			// Thresholds 80/70/50/30 on getHunger(100); anything below 30 reads "Not Hungry".
			if (petModel.getHunger(100) >= 80) info = "Starving";
			else if (petModel.getHunger(100) >= 70) info = "Very Hungry";
			else if (petModel.getHunger(100) >= 50) info = "Hungry";
			else if (petModel.getHunger(100) >= 30) info = "Peckish";
			if (!petModel.isHatched()) info = "";
			context.outlineFont.drawString(g, info, leftCol, y);
			y += context.outlineFont.getHeight() + lineSkip;
		
			context.outlineFont.drawString(g, "Happiness", xc + 15, y);
			g.drawImage(gaugeImage, leftCol, y, Graphics.TOP | Graphics.LEFT);
			if (petModel.isHatched()) {
				// The stat value is used directly as the clip width in pixels, showing that much
				// of the full bar. The end cap goes on its last pixel: a value of 40 puts it at
				// leftCol+40.
				g.setClip(leftCol + 1, y + 1, petModel.getHappiness(80), gaugeBarImage.getHeight());
				g.drawImage(gaugeBarImage, leftCol + 1, y + 1, Graphics.TOP | Graphics.LEFT);
				g.drawImage(gaugeBarEndImage, (leftCol + 1) + petModel.getHappiness(80) - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			y += context.outlineFont.getHeight() + lineSkip;
							
			// Restores the clip left by the previous gauge, which would otherwise cut off this
			// row's label.
			g.setClip(0, 0, getWidth(), getHeight());
			context.outlineFont.drawString(g, "Strength", xc + 15, y);
			g.drawImage(gaugeImage, leftCol, y, Graphics.TOP | Graphics.LEFT);
			if (petModel.isHatched()) {
				g.setClip(leftCol + 1, y + 1, petModel.getStrength(80), gaugeBarImage.getHeight());
				g.drawImage(gaugeBarImage, leftCol + 1, y + 1, Graphics.TOP | Graphics.LEFT);
				g.drawImage(gaugeBarEndImage, (leftCol + 1) + petModel.getStrength(80) - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			y += context.outlineFont.getHeight() + lineSkip;
		
			g.setClip(0, 0, getWidth(), getHeight());
			context.outlineFont.drawString(g, "Training", xc + 15, y);
			g.drawImage(gaugeImage, leftCol, y, Graphics.TOP | Graphics.LEFT);
			if (petModel.isHatched()) {
				g.setClip(leftCol + 1, y + 1, petModel.getTraining(80), gaugeBarImage.getHeight());
				g.drawImage(gaugeBarImage, leftCol + 1, y + 1, Graphics.TOP | Graphics.LEFT);
				g.drawImage(gaugeBarEndImage, (leftCol + 1) + petModel.getTraining(80) - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			y += context.outlineFont.getHeight() + lineSkip;

			g.setClip(0, 0, getWidth(), getHeight());
			context.outlineFont.drawString(g, "Health", xc + 15, y);
			g.drawImage(gaugeImage, leftCol, y, Graphics.TOP | Graphics.LEFT);
			if (petModel.isHatched()) {
				g.setClip(leftCol + 1, y + 1, petModel.getHealth(80), gaugeBarImage.getHeight());
				g.drawImage(gaugeBarImage, leftCol + 1, y + 1, Graphics.TOP | Graphics.LEFT);
				g.drawImage(gaugeBarEndImage, (leftCol + 1) + petModel.getHealth(80) - 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			y += context.outlineFont.getHeight() + lineSkip;
			
			g.setClip(0, 0, getWidth(), getHeight());
			context.outlineFont.drawString(g, "Money", xc + 15, y);
			if (petModel.isHatched()) {
				g.drawImage(moneyImage, leftCol, y - 2, Graphics.TOP | Graphics.LEFT);
				context.outlineFont.drawString(g, Integer.toString(petModel.getMoney()), leftCol + moneyImage.getWidth() + 5, y);
			}
			y += context.outlineFont.getHeight() + lineSkip;

			context.drawBottomLeft(g, this, "Back");
			if (petModel.isHatched()) {
				context.drawBottomRight(g, this, "Suitcase");
			}
		}
	}
	
	/**
	* Displays the contents of the user's suitcase. That actually just involves
	* painting the image of one item in a menu panel box. If the user keeps
	* pressing the direction keys, another item of the inventory is shown.
	* The arrows don't appear if there's only one item in there.
	*/
	public void drawSuitcase(Graphics g) {
		// Draw the basic menu
		int xc = (getWidth() - context.panelImage.getWidth()) / 2;
		int y = (getHeight() - context.panelImage.getHeight()) / 2;
		
		g.drawImage(context.panelImage, xc, y, Graphics.TOP | Graphics.LEFT);
		
		int titleY = y - suitcaseTitleImage.getHeight() / 2;
		if (titleY < 2) titleY = 2;
		g.drawImage(suitcaseTitleImage, (getWidth() - suitcaseTitleImage.getWidth()) / 2, titleY, Graphics.TOP | Graphics.LEFT);
		
		// Arrows appear only when there is something to cycle to.
		if (petModel.getInventorySize() > 1) {
			g.drawImage(arrowsImage, (getWidth() - arrowsImage.getWidth()) / 2, y + context.panelImage.getHeight() - arrowsImage.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
		}
			
		y += 20;
		xc += 15;
		
		// Find the suitcase item we're on and draw its icon
		if (petModel.getInventorySize() > 0) {
			// Find which item of the inventory we're looking at
			int j = petModel.getInventoryItemId(selectedIndex);					// Get the item's shop index
			// selectedItem is refreshed only here, during paint; keyPressed acts on whatever was
			// last painted.
			selectedItem = petModel.getInventoryItem(selectedIndex);	// Get the related ShopItem object
			Image img = (Image)itemImages.elementAt(j);
			g.drawImage(img, xc + (iconWidth - img.getWidth()) / 2, y + (iconHeight - img.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

			// The name wraps to the space right of the icon: the panel width minus 40 minus 52.
			String lines[] = context.outlineFont.split("\n", context.outlineFont.wrap(selectedItem.name, (context.panelImage.getWidth() - 40) - iconWidth));
			int y2 = y + (iconHeight - context.outlineFont.getHeight()) / 2;
			for (int i = 0; i < lines.length; i ++) {
				context.outlineFont.drawString(g, lines[i], xc + iconWidth + 10, y2);
				y2 += context.outlineFont.getHeight();
			}
		
			y += iconHeight + 10;
			lines = context.outlineFont.split("\n", context.outlineFont.wrap(selectedItem.description, context.panelImage.getWidth() - 30));
			for (int i = 0; i < lines.length; i ++) {
				context.outlineFont.drawString(g, lines[i], xc, y);
				y += context.outlineFont.getHeight();
			}
			
			// Quantity and the Use key appear only for storable items, and not while the dialogue
			// is open.
			if ((!confirmingUse) && (selectedItem.storable)) {
				y += context.outlineFont.getHeight() / 2;
				context.outlineFont.drawString(g, "Quantity: " + petModel.ownedCount(j), xc, y);
				context.drawBottomRight(g, this, "Use");
			}
		} else {
			// With nothing selected, the right soft key in the suitcase does nothing.
			selectedItem = null;
			String txt = "Your suitcase is empty.";
			context.outlineFont.drawString(g, txt, (getWidth() - context.outlineFont.stringWidth(txt)) / 2, (getHeight() - context.outlineFont.getHeight()) / 2);
		}

		// The dialogue overlays the suitcase. itemUsed is checked first, so the result message
		// replaces the question.
		if (confirmingUse) {
			xc = (getWidth() - panelImage.getWidth()) / 2;
			y = (getHeight() - panelImage.getHeight()) / 2;
			
			g.drawImage(panelImage, xc, y, Graphics.TOP | Graphics.LEFT);
			String txt = "";
			
			if (itemUsed) {
				txt = usedItemName + " has been used!";
				context.drawBottomRight(g, this, "OK");			
			} else if (confirmingUse) {
				txt = "Are you sure you want to use " + selectedItem.name + "?"; 
				context.drawBottomLeft(g, this, "No");
				context.drawBottomRight(g, this, "Yes");
			}
			
			String lines[] = context.outlineFont.split("\n", context.outlineFont.wrap(txt, 130));
			// Centres the wrapped block vertically, allowing font height plus 3 px per line.
			y = (getHeight() - (lines.length * (context.outlineFont.getHeight() + 3))) / 2;
			for (int i = 0; i < lines.length; i ++) {
				context.outlineFont.drawString(g, lines[i], (getWidth() - context.outlineFont.stringWidth(lines[i])) / 2, y);
				y += context.outlineFont.getHeight() + 3;
			}			
			
		} else context.drawBottomLeft(g, this, "Back");
	}


	public void keyPressed(int k) {
		// The left soft key backs out one level at a time: the dialogue, then the suitcase, then
		// to the menu.
		if ((!context.altKeys && (k == -6)) || (context.altKeys && (k == -21 || k == 21))){
			if (confirmingUse) { confirmingUse = false; itemUsed = false; }
			else if (showingSuitcase) showingSuitcase = false;
			else midlet.showMenuScreen();
			return;
		} else if ((!context.altKeys && (k == -7)) || (context.altKeys && (k == -22 || k == 22))) {
			// The right soft key, in order: open the suitcase, dismiss the used message, confirm
			// the use, or ask to confirm a storable item.
			if (!showingSuitcase) showingSuitcase = true;
			else if (itemUsed) { itemUsed = false; confirmingUse = false; }
			else if (confirmingUse) { 
				// This is where the item is actually applied
				context.playSound("chime_up");
				
				// Mark the item usage and apply it to the pet model. The text saying it
				// was used is done in the dialogue screen, repainted every frame.
				itemUsed = true;
				// The name is taken before useInventoryItem(), so the message does not depend on
				// what the inventory holds afterwards.
				usedItemName = selectedItem.name;
					
				// Reset the item index if using the item returned zero
				if (petModel.useInventoryItem(selectedIndex) == 0) selectedIndex = 0;
			} else if (selectedItem != null) {
				if (selectedItem.storable) confirmingUse = true;
			}
			return;
		}		
		
		int action = getGameAction(k);
		// Selection wraps at both ends. Example: with 3 items, going back from 0 selects 2.
		if (action == Canvas.UP || action == Canvas.LEFT) {
			selectedIndex --;
			if (selectedIndex < 0) selectedIndex = Math.max(petModel.getInventorySize() - 1, 0);
		} else if (action == Canvas.DOWN || action == Canvas.RIGHT) {
			selectedIndex ++;
			if (selectedIndex >= petModel.getInventorySize()) selectedIndex = 0;
		}
	}
	
	/* Starts the repaint thread if it isn't already running.
		*/
	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/* Stops the repaint thread.
		*/
	public void stop() {
		thread = null;
	}
	
	/**
	* Repaints this Canvas periodically, animating the background etc.
	*/
	public void run() {	
		// Each frame scrolls the background, paints, then sleeps 50 ms, so a frame takes 50 ms
		// plus paint time.
		Thread currentThread = Thread.currentThread();
		
		while (thread == currentThread) {
			if (parentScene != null) {
				parentScene.scroll();
			}
			repaint();
			serviceRepaints();
			
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
	}

	/**
	* Restarts the thread upon showing this screen again.
	*/				
	public void showNotify() {
		// The repaint thread runs only while this screen is visible.
		start();	
	}

	public void hideNotify() {
		stop();
	}


}
