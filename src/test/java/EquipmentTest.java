import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 18: equipment page (26) and its popup (32): equip from the bag (level check), discard. */
@RunWith(Phone.class)
public class EquipmentTest {
	@Test
	public void equipRefusedEquipDiscard() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		// gear as picked up in play: a 百练剑 (needs level 10), a 2nd-grade 菜鸟之衣, two 1st-grade 菜鸟之剑
		h.sackSlots[0] = new byte[] {1, 0, 1, 0};
		h.sackSlots[1] = new byte[] {1, 1, 0, 1};
		h.sackSlots[2] = new byte[] {2, 0, 0, 0};
		byte[][] items = new byte[h.counterSlots.length][];
		for (int i = 0; i < items.length; i++) {
			items[i] = (byte[]) h.counterSlots[i].clone();
		}
		byte[] weapon = (byte[]) h.slotStats[h.weaponSlot].clone();
		int defence = h.defensePower;

		// menu, right twice (装备), fire
		Phone.press(-6);
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(-5);
		assertEquals(26, GameCanvas.gameState);

		// the sword at level 1: refused with a message, nothing moves
		Phone.press(-5);
		assertEquals(32, GameCanvas.gameState);
		Phone.press(-5);
		assertEquals(32, GameCanvas.gameState);
		assertEquals("人物等级太低,不能装备此物品", canvas.message);
		assertArrayEquals(weapon, h.slotStats[h.weaponSlot]);
		assertEquals(1, h.sackSlots[0][0]);
		Phone.press(-7);
		assertEquals(26, GameCanvas.gameState);

		// the 2nd-grade robe: worn, the old robe goes to the bag, defence rises
		Phone.press(-4);
		Phone.press(-5);
		Phone.press(-5);
		assertEquals(26, GameCanvas.gameState);
		assertArrayEquals(new byte[] {1, 1, 0, 1}, h.slotStats[h.armorSlot]);
		assertTrue(h.defensePower > defence);
		Phone.frames(1);
		assertArrayEquals(new byte[] {1, 0, 1, 0}, h.sackSlots[0]);
		assertArrayEquals(new byte[] {2, 0, 0, 0}, h.sackSlots[1]);
		assertArrayEquals(new byte[] {1, 1, 0, 0}, h.sackSlots[2]);

		// discard (popup row 1) one of the two swords: the gear bag loses one, the item bag is untouched
		Phone.press(-4);
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(26, GameCanvas.gameState);
		assertEquals(1, h.sackSlots[1][0]);
		for (int i = 0; i < items.length; i++) {
			assertArrayEquals(items[i], h.counterSlots[i]);
		}
	}
}
