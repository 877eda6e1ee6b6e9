/*
 * Opens each main-menu page through row(), checks the strings of one painted frame, and goes back
 * to the menu with the right soft key (-7). mainMenuRow keeps its row there, so each row() starts
 * from it. Exit comes last because it ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** Job 5: main-menu pages: help (left/right turn pages), about, sound setting, exit (thank-you, then the MIDlet ends). */
@RunWith(Phone.class)
public class MenuPagesTest {
	@Test
	public void helpAboutSettingsExit() throws Exception {
		GameMIDlet m = Phone.menu(true);
		GameCanvas c = m.gameCanvas;

		row(2);
		assertEquals(2, GameCanvas.gameState);
		String page = Frame.text(m);
		assertTrue(page.indexOf("游戏背景") >= 0);
		assertTrue(page.indexOf(">>") >= 0);
		assertTrue(page.indexOf("<<") < 0);
		// Help has three pages (cursorRow 0 to 2); right twice reaches the last, which drops the
		// '>>' marker, and one more right stays put.
		Phone.press(-4);
		Phone.press(-4);
		assertEquals(2, GameCanvas.cursorRow);
		page = Frame.text(m);
		assertTrue(page.indexOf("右软键:暂停/返回") >= 0);
		assertTrue(page.indexOf("游戏背景") < 0);
		assertTrue(page.indexOf(">>") < 0);
		Phone.press(-4);
		assertEquals(2, GameCanvas.cursorRow);
		Phone.press(-3);
		assertEquals(1, GameCanvas.cursorRow);
		assertTrue(Frame.text(m).indexOf("过个性顽劣，郭靖") >= 0);
		Phone.press(-7);
		assertEquals(0, GameCanvas.gameState);
		assertEquals(2, GameCanvas.mainMenuRow);

		row(3);
		assertEquals(3, GameCanvas.gameState);
		page = Frame.text(m);
		assertTrue(page.indexOf("关      于") >= 0);
		assertTrue(page.indexOf("客服电话及邮箱：") >= 0);
		Phone.press(-7);
		assertEquals(0, GameCanvas.gameState);

		row(4);
		assertEquals(4, GameCanvas.gameState);
		assertTrue(Frame.text(m).indexOf("声音|开") >= 0);
		Phone.press(-5);
		assertFalse(c.musicOn);
		assertTrue(Frame.text(m).indexOf("声音|关") >= 0);
		Phone.press(-6);
		assertTrue(c.musicOn);
		Phone.press(-7);
		assertEquals(0, GameCanvas.gameState);

		row(5);
		assertEquals(5, GameCanvas.gameState);
		assertTrue(Frame.text(m).indexOf("感谢使用新浪产品") >= 0);
		// The thank-you page lasts 30 frames: after 29 the instance is still set, and the 30th
		// ends the MIDlet.
		Phone.frames(29);
		assertSame(m, GameMIDlet.instance);
		Phone.frames(1);
		assertNull(GameMIDlet.instance);
		assertNull(MIDletBridge.getMIDletContext(m));
	}

	/** On the main menu, right until the cursor is on the row, then OK. */
	static void row(int r) {
		// Works only from the menu and only walks right; because the menu wraps, any row is
		// reached.
		assertEquals(0, GameCanvas.gameState);
		while (GameCanvas.mainMenuRow != r) {
			Phone.press(-4);
		}
		Phone.press(-5);
	}
}
