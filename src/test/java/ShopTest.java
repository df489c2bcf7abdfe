/*
 * Drives the shop on a started game with a hatched, named pet, using key presses only. Menu entry
 * 5 opens a ShopCanvas whose private fields are read through Game.get. The right soft key first
 * asks for confirmation and then buys. The test follows money, owned items and strength, and
 * checks one painted pixel.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ShopTest
{
	@Test
	public void buyingPaysAndAddsTheItemAndASingleItemIsSoldOnce() throws Exception
	{
		var game = Game.start("memory");
		var pet = game.hatchAndName(true);
		game.menu(5);
		var shop = game.waitFor(ShopCanvas.class);

		// No money: no purchase.
		game.press(Game.RIGHT_SOFT);
		assertFalse((Boolean)Game.get(shop, "confirmingPurchase"));
		assertEquals(0, pet.ownedCount(0));

		pet.addMoney(300);
		game.press(Game.RIGHT_SOFT);
		// The first press asks and the second buys the grain for 20: 300 becomes 280.
		game.press(Game.RIGHT_SOFT);
		assertEquals(280, pet.getMoney());
		assertEquals(1, pet.ownedCount(0));
		game.press(Game.RIGHT_SOFT);

		// Browsing wraps: back from the first item to the last, Sports Towel.
		game.press(Game.UP);
		assertEquals("Sports Towel", ((ShopItem)Game.get(shop, "selectedItem")).name);
		game.press(Game.RIGHT_SOFT);
		game.press(Game.RIGHT_SOFT);
		// The Sports Towel costs 80: 280 becomes 200, and its strength bonus applies at once.
		game.press(Game.RIGHT_SOFT);
		assertEquals(200, pet.getMoney());
		assertEquals(1, pet.getItemCount("sports towel"));
		assertEquals(85, pet.getStrength(100));

		// Sold out: the key buys nothing, and the panel covers the item.
		game.press(Game.RIGHT_SOFT);
		game.press(Game.RIGHT_SOFT);
		assertEquals(200, pet.getMoney());
		assertEquals(1, pet.getItemCount("sports towel"));
		var screen = Image.createImage(shop.getWidth(), shop.getHeight());
		var g = screen.getGraphics();
		shop.paint(g);
		var pixel = new int[1];
		// The pixel lies at offset (17, 22) inside the 160×176 panel centred on the screen. The
		// mask drops the alpha byte before the colour is compared.
		screen.getRGB(pixel, 0, 1, (shop.getWidth() - 160) / 2 + 17, (shop.getHeight() - 176) / 2 + 22, 1, 1);
		assertEquals(0xFF6060, pixel[0] & 0xFFFFFF);
	}
}
