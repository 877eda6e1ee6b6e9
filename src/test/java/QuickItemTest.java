import static org.junit.Assert.*;
import java.util.Random;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 9: key 0 uses the quick-slot item; a dropped item is picked up (fire on it) with its message. */
@RunWith(Phone.class)
public class QuickItemTest {
	static GameCanvas canvas;

	/** Walks to x (keys), at most max frames. */
	static void walkTo(int x, int max) {
		Player h = Game.player;
		int key = x > h.posX ? -4 : -3;
		canvas.keyPressed(key);
		for (int i = 0; i < max && (key == -4 ? h.posX < x - 4 : h.posX > x + 4); i++) {
			Phone.frames(1);
		}
		canvas.keyReleased(key);
		Phone.frames(1);
	}

	/** Items carried: item bag plus quick slot, or the gear bag. */
	static int count(boolean item) {
		Player h = Game.player;
		byte[][] bag = item ? h.counterSlots : h.sackSlots;
		int n = item ? h.slotStats[h.potionSlot][0] : 0;
		for (int i = 0; i < bag.length; i++) {
			n += bag[i][0];
		}
		return n;
	}

	@Test
	public void quickItemAndPickUp() throws Exception {
		canvas = Phone.menu(false).gameCanvas;
		// fixed dice (before the level loads), so enemy moves, hits and drops repeat from run to run
		Game.random = new Random(2);
		Phone.play();
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		Player e = canvas.game.enemies[0];

		// stand in the first enemy's way until it has hit the hero
		walkTo(e.homeX + e.range / 2, 100);
		for (int i = 0; i < 300 && h.health == h.maxHealth; i++) {
			Phone.frames(1);
		}
		int hp = h.health;
		assertTrue(hp < h.maxHealth);

		// key 0: the quick slot holds 3 of item 0 (HP +20)
		byte[] slot = h.slotStats[h.potionSlot];
		assertEquals(3, slot[0]);
		assertEquals(0, slot[2]);
		Phone.press(48);
		assertEquals(Math.min(hp + 20, h.maxHealth), h.health);
		assertEquals(2, slot[0]);

		// defeat enemies until one drops an item or a piece of gear
		for (int k = 0; k < canvas.game.enemies.length && Game.pickupList.size() + Game.gearDrops.size() == 0; k++) {
			CombatTest.fight(canvas.game.enemies[k], 600);
			Phone.frames(10);
		}
		boolean item = Game.pickupList.size() > 0;
		int[] drop = (int[]) (item ? Game.pickupList : Game.gearDrops).elementAt(0);
		String name = item ? canvas.game.itemNames[drop[2]][drop[3]][0] : canvas.game.equipNames[drop[2]][drop[3]][0];
		int before = count(item);

		// fire on the drop picks it up (instead of attacking) and shows "获得:<name>"
		walkTo(drop[0], 100);
		Phone.press(-5);
		Vector texts = Frame.paint(canvas).texts;
		assertEquals(0, Game.pickupList.size() + Game.gearDrops.size());
		assertTrue(texts.toString(), texts.contains("获得:" + name));
		assertEquals(before + 1, count(item));
		assertTrue(h.actionState != 2);
	}
}
