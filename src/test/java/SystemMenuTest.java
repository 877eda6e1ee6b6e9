import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 21: the in-game system menu (LSK, tab 系统): resume, help, about, settings, back to title (a new game then starts with no gold), exit. */
@RunWith(Phone.class)
public class SystemMenuTest {
	@Test
	public void everyRow() throws Exception {
		GameMIDlet m = Phone.menu(true);
		GameCanvas c = m.gameCanvas;
		Phone.play();
		Phone.talk();

		open(0);
		Phone.press(-5);
		assertEquals(11, GameCanvas.gameState);
		int x = Game.player.posX;
		Phone.frames(2);
		Phone.hold(-4, 5);
		assertTrue(Game.player.posX > x);

		open(2);
		Phone.press(-5);
		assertEquals(2, GameCanvas.gameState);
		assertTrue(MusicPlayer.player.getState() != Player.STARTED);
		assertTrue(Frame.text(m).indexOf("游戏背景") >= 0);
		Phone.press(-7);
		assertEquals(31, GameCanvas.gameState);
		assertEquals(Player.STARTED, MusicPlayer.player.getState());

		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(3, GameCanvas.gameState);
		assertTrue(Frame.text(m).indexOf("关      于") >= 0);
		Phone.press(-7);
		assertEquals(31, GameCanvas.gameState);

		Phone.press(-1);
		Phone.press(-1);
		assertEquals(4, GameCanvas.cursorRow);
		Phone.press(-5);
		assertEquals(4, GameCanvas.gameState);
		Phone.press(-5);
		assertFalse(c.musicOn);
		assertTrue(Frame.text(m).indexOf("声音|关") >= 0);
		Phone.press(-7);
		assertEquals(31, GameCanvas.gameState);
		assertTrue(MusicPlayer.player.getState() != Player.STARTED);

		Game.player.gold = 50;
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(18, GameCanvas.gameState);
		assertEquals(0, Phone.until(0, 60));

		Phone.play();
		assertEquals(0, Game.player.gold);
		Phone.talk();
		open(5);
		Phone.press(-5);
		assertEquals(5, GameCanvas.gameState);
		assertTrue(Frame.text(m).indexOf("感谢使用新浪产品") >= 0);
	}

	/** From play: LSK opens the status page (23), left wraps to the last tab (系统), OK opens the system menu (31); down to the row. */
	static void open(int row) {
		assertEquals(11, GameCanvas.gameState);
		Phone.press(-6);
		assertEquals(23, GameCanvas.gameState);
		Phone.press(-3);
		assertEquals(6, GameCanvas.cursorRow);
		Phone.press(-5);
		assertEquals(31, GameCanvas.gameState);
		Phone.frames(1);
		for (int i = 0; i < row; i++) {
			Phone.press(-2);
		}
		assertEquals(row, GameCanvas.cursorRow);
	}
}
