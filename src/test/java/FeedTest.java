import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class FeedTest
{
	@Test
	public void continueAppliesTheResultsAndLeavingEarlyAppliesNothing() throws Exception
	{
		var game = Game.start("memory");
		var pet = game.hatchAndName(true);
		game.menu(1);
		var feed = game.waitFor(FeedGameCanvas.class);
		game.press(Game.FIRE);

		// Walk under the lowest falling grain and stand still until one is eaten.
		for (var i = 0; i < 200 && (Integer)Game.get(feed, "foodCaught") == 0; i++) {
			var drops = (Vector)Game.get(feed, "drops");
			if (drops.isEmpty()) { Thread.sleep(50); continue; }
			var dropX = ((Drop)drops.elementAt(0)).x;
			var duckX = (Integer)Game.get(feed, "duckX");
			var key = dropX < duckX + 4 ? Game.LEFT : dropX > duckX + 26 ? Game.RIGHT : 0;
			if (key == 0) { Thread.sleep(50); continue; }
			game.display().keyPressed(key);
			Thread.sleep(50);
			game.display().keyReleased(key);
		}
		game.endGame("gameOver");
		var caught = (Integer)Game.get(feed, "foodCaught");
		var p = caught * 100 / (caught + (Integer)Game.get(feed, "foodMissed"));
		assertTrue(p > 0);

		game.press(Game.LEFT_SOFT);
		assertEquals(p / 2, pet.getMoney());
		assertTrue(pet.getHunger(100) < 20);
		assertTrue(pet.getHappiness(100) > 80);

		var hunger = pet.getHunger(100);
		game.leaveEarly(1, FeedGameCanvas.class);
		assertEquals(p / 2, pet.getMoney());
		assertEquals(hunger, pet.getHunger(100));

		// A grain that passes the bottom edge over the standing duck is missed, and no other goes.
		game.select(1);
		var again = game.waitFor(FeedGameCanvas.class);
		var falling = (Vector)Game.get(again, "drops");
		var high = new Drop(again, 0, 0, 1);
		falling.addElement(high);
		falling.addElement(new Drop(again, (Integer)Game.get(again, "duckX") + 1, again.getHeight() - 10, 5));
		game.press(Game.FIRE);
		Game.waitUntil(() -> (Integer)Game.get(again, "foodMissed") == 1);
		Thread.sleep(100);
		assertEquals(0, Game.get(again, "foodCaught"));
		assertTrue(falling.contains(high));

		// Left held into the edge, then right pressed: letting go of left leaves the duck walking right.
		Game.set(again, "duckX", 20);
		game.display().keyPressed(Game.LEFT);
		Game.waitUntil(() -> (Integer)Game.get(again, "duckX") == 6);
		game.display().keyPressed(Game.RIGHT);
		game.display().keyReleased(Game.LEFT);
		Thread.sleep(100);
		assertEquals(1, Game.get(again, "duckDirection"));
	}
}
