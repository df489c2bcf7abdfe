import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop screen that shows one item at a time and buys it through a confirm dialog, then a thank-you
 * dialog. While shown, it runs its own repaint thread.
 */
public class ShopCanvas extends Canvas implements Runnable
{
	// MIDlet object. (for callback purposes)
	private MobilePet midlet			= null;

	// Resources.
	private GameResources assets		= null;

	// Pet model.
	private PetModel petModel				= null;


	// Dimensions of items.
	private int slotWidth				= 52;
	private int slotHeight				= 52;

	// Screen elements.
	private Image titleImage;
	private Image panelImage;
	private Image moneyImage;
	private Image arrowsImage;
	private Image soldOutImage;


	// Animated background scene.
	private CloudBackground scene		= null;

	// Item images.
	private Vector itemImages;

	// Selected item.
	private int selectedIndex			= 0;

	// Currently selected item reference.
	private ShopItem selectedItem		= null;

	// Purchase confirmation flag.
	private boolean confirmingPurchase	= false;
	
	// Purchase done flag.
	private boolean purchaseDone		= false;


	public Thread		thread			= null;


	/**
	 * Images are not loaded here; call loadResources before the first paint.
	 */
	public ShopCanvas(MobilePet midlet, PetModel petModel, GameResources assets)
	{
		setFullScreenMode(true);

		this.midlet = midlet;
		this.petModel = petModel;
		this.assets = assets;
	}


	/**
	 * Item image i is loaded from "/shop/item" + i, so itemImages lines up index for index with
	 * assets.shopItems, and selectedIndex addresses both. An empty shopItems makes elementAt(0)
	 * below throw.
	 */
	public void loadResources()
	{
		// Load screen images.
		titleImage			= assets.loadImage("/shop/title.png");
		panelImage			= assets.loadImage("/game_panel.png");
		moneyImage			= assets.loadImage("/money.png");
		arrowsImage			= assets.loadImage("/arrows.png");
		soldOutImage		= assets.loadImage("/shop/soldout.png");

		// Create a vector to house the items for sale.
		itemImages			= new Vector();

		// Populate vector with images only, one per shop item.
		for (int i = 0; i < assets.shopItems.size(); i++)
			itemImages.addElement(assets.loadImage("/shop/item" + i + ".png"));

		// Cache sound.
		assets.cacheSound("cashreg");

		// Start items selection.
		selectedIndex		= 0;
		// Every load starts the shop at the first item.
		selectedItem		= (ShopItem)assets.shopItems.elementAt(selectedIndex);
	}


	/**
	 * Releases only this screen's images. The shared assets.panelImage is not touched.
	 */
	public void purgeResources()
	{
		titleImage			= null;
		itemImages			= null;
		panelImage			= null;
		moneyImage			= null;
		arrowsImage			= null;
		soldOutImage		= null;

		if (assets.collectGarbage)
			System.gc();
	}


	public void setScene(CloudBackground scene) { this.scene = scene; }


	/**
	 * True before the first load and after a purge, since both leave titleImage null.
	 */
	public boolean isPurged() { if (null == titleImage) return true; else return false; }


	public void paint(Graphics g)
	{
		// Check if portrait mode in use.
		if (getWidth() > getHeight()) {
			// In landscape, only a black screen with a centred hint is drawn, and the rest of
			// paint is skipped.
			g.setColor(0x00000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x00ffffff);
			var f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(f);
			var message = "Return handset to portrait mode to continue.";
			g.drawString(message,  (getWidth() - f.stringWidth(message)) / 2, (getHeight() - f.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			return;
		}

		// Paint scrolling background.
		if (null != scene)
			scene.paint(g);
		else {
			g.setColor(0x0099ccff);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		// Draw panel.
		var x		= (getWidth() - assets.panelImage.getWidth()) / 2;
		// The main layout uses the shared assets.panelImage. The panelImage field is drawn only as
		// the dialog overlay.
		var y		= (getHeight() - assets.panelImage.getHeight()) / 2;
		g.drawImage(assets.panelImage, x, y, Graphics.LEFT | Graphics.TOP);

		// Draw title.
		var titleY	= y - (titleImage.getHeight() / 2);
		// Keeps the title at least 2 px below the top edge when the panel is tall enough to push
		// it off screen.
		if (titleY < 2) titleY = 2;
		g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, titleY, Graphics.LEFT | Graphics.TOP);

		// Draw arrows.
		g.drawImage(arrowsImage, (getWidth() - arrowsImage.getWidth()) / 2, y + assets.panelImage.getHeight() - arrowsImage.getHeight() + 2, Graphics.LEFT | Graphics.TOP);

		// Draw slot with selected item.
		y += 20;
		// The item slot sits 15 px right of and 20 px below the panel's top-left corner.
		x += 15;
		// This relies on itemImages and shopItems sharing indexes.
		var item			= (Image)itemImages.elementAt(selectedIndex);
		g.drawImage(item, x + ((slotWidth - item.getWidth()) / 2), y + ((slotHeight - item.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);

		// If this item is a non-storable and player already owns it - draw 'SOLD OUT' message. :)
		if (petModel.ownedCount(selectedIndex) > 0 && !selectedItem.storable)
			g.drawImage(soldOutImage, x, y, Graphics.LEFT | Graphics.TOP);

		// Draw name and price.
		var name			= TextRenderer.split("\n", assets.outlineFont.wrap(selectedItem.name, assets.panelImage.getWidth() - 40 - slotWidth));
		// Starts the name so that one line would be vertically centred beside the slot.
		var ypos			= y + ((slotHeight - assets.outlineFont.getHeight()) / 2);
		for (var i = 0; i < name.length; i++) {
			assets.outlineFont.drawString(g, name[i], x + slotWidth + 10, ypos);
			ypos			+= assets.outlineFont.getHeight();
		}

		// Draw item description.
		ypos				= y + (slotHeight + 10);
		var description		= TextRenderer.split("\n", assets.outlineFont.wrap(selectedItem.description, assets.panelImage.getWidth() - 30));
		for (var i = 0; i < description.length; i++) {
			assets.outlineFont.drawString(g, description[i], x, ypos);
			ypos			+= assets.outlineFont.getHeight();
		}

		// Draw prompt.
		ypos				+= assets.outlineFont.getHeight() / 2;
		// The extra spaces after "Cost" leave room for the money icon, which is drawn at the width
		// of "Cost ".
		assets.outlineFont.drawString(g, "Cost    " + selectedItem.price + "   ("+ petModel.ownedCount(selectedIndex) + " in suitcase)", x, ypos);
		g.drawImage(moneyImage, x + assets.outlineFont.stringWidth("Cost "), ypos - 2, Graphics.LEFT | Graphics.TOP);

		// Player's money.
		ypos				+= assets.outlineFont.getHeight();
		assets.outlineFont.drawString(g, "You Have    " + petModel.getMoney(), x, ypos);
		g.drawImage(moneyImage, x + assets.outlineFont.stringWidth("You Have "), ypos - 2, Graphics.LEFT | Graphics.TOP);

		// Draw commands.
		if (confirmingPurchase || purchaseDone) {
			// Draw Panel.
			x				= (getWidth() - panelImage.getWidth()) / 2;
			y				= (getHeight() - panelImage.getHeight()) / 2;
			g.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);

			// When both flags are set, purchaseDone wins, so the thank-you text replaces the
			// question.
			var message		= "";
			// Show purchase message.
			if (purchaseDone) {
				message		= "Thank You!\n" + selectedItem.name + " has been added to your suitcase.\n\nTo view your suitcase select 'Pet Info' from the main menu then select 'Suitcase'.";
				assets.drawBottomRight(g, this, "OK");
			}
			// Show confirm purchase message.
			else if (confirmingPurchase) {
				message		= "Are you sure you want to buy " + selectedItem.name + " for " + selectedItem.price + "?";
				assets.drawBottomLeft(g, this, "No");
				assets.drawBottomRight(g, this, "Yes");
			}

			// Draw text.
			var text		= TextRenderer.split("\n", assets.outlineFont.wrap(message, 130));
			// Centres the wrapped block vertically, using a line height of font height plus 3 px.
			ypos			= (getHeight() - (text.length * (assets.outlineFont.getHeight() + 3))) / 2;
			for (var i = 0; i < text.length; i++) {
				assets.outlineFont.drawString(g, text[i], (getWidth() - assets.outlineFont.stringWidth(text[i])) / 2, ypos);
				ypos		+= assets.outlineFont.getHeight() + 3;
			}
		}
		else {
			// Draw back option
			assets.drawBottomLeft(g, this, "Back");

			// Check if player has enough money and no more than 1 of a non-storable item.
			if (petModel.getMoney() >= selectedItem.price && (selectedItem.storable || (petModel.ownedCount(selectedIndex) == 0 && !selectedItem.storable))) {
				// Draw buy option.
				assets.drawBottomRight(g, this, "Buy!");
			}
		}
	}

	
	/**
	 * The left soft key is -6, or -21/21 when assets.altKeys is set. The right soft key is -7, or
	 * -22/22.
	 */
	public void keyPressed(int keyCode)
	{
		// Check soft keys depending on which key codes the handset uses.
		if ((!assets.altKeys && keyCode == -6) || (assets.altKeys && (keyCode == -21 || keyCode == 21))) {
			// Reset if confirming purchase.
			if (confirmingPurchase) {
				// After a purchase confirmingPurchase is still true, so this branch also dismisses
				// the thank-you dialog. Only with no dialog open does Back leave the shop.
				confirmingPurchase	= false;
				purchaseDone		= false;
			}
			else
				midlet.showMenuScreen();

			return;
		}

		// The test for entering confirmation matches the one that shows "Buy!" in paint, so the
		// label and the key always agree.
		if ((!assets.altKeys && keyCode == -7) || (assets.altKeys && (keyCode == -22 || keyCode == 22))) {
			// Check if done.
			if (purchaseDone) {
				purchaseDone		= false;
				confirmingPurchase	= false;
			}
			// Check if confirming purchase.
			else if (confirmingPurchase) {
				// Funds and ownership were checked when confirmation opened and are not checked
				// again at this point.
				assets.playSound("cashreg");
				purchaseDone		= true;
				petModel.buyItem(selectedIndex, selectedItem.price);
			}
			else {
				// Check we have enough currency.
				if (petModel.getMoney() >= selectedItem.price && (selectedItem.storable || (petModel.ownedCount(selectedIndex) == 0 && !selectedItem.storable)))
					confirmingPurchase	= true;
			}

			return;
		}

    	var gameAction		= getGameAction(keyCode);
		switch (gameAction)
		{
			case LEFT :
			case UP :
				// Browsing is blocked while a dialog is open.
				if (confirmingPurchase || purchaseDone)
					return;

				// Wrap item vector.
				if (selectedIndex == 0)
					selectedIndex		= assets.shopItems.size() - 1;
				else
					selectedIndex--;

				// Wraps from the first item to the last. An empty shopItems gives index -1 here.
				selectedItem			= (ShopItem)assets.shopItems.elementAt(selectedIndex);
				break;
			case RIGHT :
			case DOWN :
				if (confirmingPurchase || purchaseDone)
					return;

				// Wrap item vector.
				if (selectedIndex == assets.shopItems.size() - 1)
					selectedIndex		= 0;
				else
					selectedIndex++;

				selectedItem			= (ShopItem)assets.shopItems.elementAt(selectedIndex);
				break;
		}
	}
	
	
	/**
	 * Only one animation thread is created. stop() clears the field, and run() exits on its next
	 * check.
	 */
	public void start()
	{
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	
	public void stop() { thread = null; }


	public void run()
	{
		var currentThread	= Thread.currentThread();
		// Loops only while this thread is still the current one. A 50 ms sleep caps it at about 20
		// frames per second.
		while (thread == currentThread) {
			// Scroll background animation.
			if (scene != null)
				scene.scroll();

			repaint();
			serviceRepaints();
			try { Thread.sleep(50); }
			catch (Exception e) { }
		}
	}
	

	/**
	 * Ties the animation thread to the screen being visible.
	 */
	public void showNotify() { start(); }
	public void hideNotify() { stop(); }
}
