import static org.junit.Assert.*;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 16: items page (24) and item popup (33): browse pages, equip to the quick slot, use, discard. */
@RunWith(Phone.class)
public class ItemsTest {
	@Test
	public void browseEquipUseDiscard() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		// special 7 spends the SP, so using an SP item shows
		Phone.frames(1);
		Phone.press(55);
		Phone.frames(30);
		assertEquals(0, h.stamina);
		// two rice balls (SP +10) and a quest item (purse), as picked up in play
		h.counterSlots[0] = new byte[] {2, 0, 3, 0};
		h.counterSlots[1] = new byte[] {1, 1, 0, 0};
		byte[][] gear = new byte[h.sackSlots.length][];
		for (int i = 0; i < gear.length; i++) {
			gear[i] = (byte[]) h.sackSlots[i].clone();
		}

		Phone.press(-6);
		Phone.press(-5);
		assertEquals(24, GameCanvas.gameState);
		Vector texts = Frame.paint(canvas).texts;
		assertTrue(texts.toString(), texts.contains("饭团") && texts.contains("钱袋"));

		// right: page 2 (slots 5..9, empty here); left: back to page 1
		Phone.press(-4);
		assertEquals(5, GameCanvas.cursorRow);
		texts = Frame.paint(canvas).texts;
		assertFalse(texts.contains("饭团"));
		Phone.press(-3);
		assertEquals(0, GameCanvas.cursorRow);

		// popup on the rice balls: row 1 "use" eats one from the item bag (SP +10)
		Phone.press(-5);
		assertEquals(33, GameCanvas.gameState);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(24, GameCanvas.gameState);
		assertEquals(10, h.stamina);
		assertEquals(1, h.counterSlots[0][0]);
		for (int i = 0; i < gear.length; i++) {
			assertArrayEquals(gear[i], h.sackSlots[i]);
		}

		// popup row 0 "equip": the rice ball goes to the quick slot, the slot's 3 buns to the bag
		Phone.press(-5);
		Phone.press(-5);
		assertEquals(24, GameCanvas.gameState);
		assertArrayEquals(new byte[] {1, 0, 3, 0}, h.slotStats[h.potionSlot]);
		assertArrayEquals(new byte[] {3, 0, 0, 0}, h.counterSlots[0]);

		// row 2 "discard" on a bun drops one
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(24, GameCanvas.gameState);
		assertEquals(2, h.counterSlots[0][0]);

		// the quest item (slot 1) can't be discarded
		Phone.press(-2);
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(33, GameCanvas.gameState);
		assertEquals("无法丢弃任务道具", canvas.message);
		assertEquals(1, h.counterSlots[1][0]);

		// back: popup -> items -> status -> play, where key 0 now eats the rice ball (SP +10)
		Phone.press(-7);
		assertEquals(24, GameCanvas.gameState);
		Phone.press(-7);
		Phone.press(-7);
		assertEquals(11, GameCanvas.gameState);
		Phone.press(48);
		assertEquals(20, h.stamina);
		assertEquals(0, h.slotStats[h.potionSlot][0]);
	}
}
