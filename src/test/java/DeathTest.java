import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 12: after death, "是否继续游戏": 否 returns to the title, 是 reloads the last save (world map). */
@RunWith(Phone.class)
public class DeathTest {
	@Test
	public void noGoesToTitleYesReloadsSave() throws Exception {
		GameMIDlet m = Phone.menu(true);
		GameCanvas c = m.gameCanvas;
		Phone.play();
		// XP a few kills would give, then a save as the wipe makes one at each level exit.
		Game.player.experience = 7;
		c.saveGame();

		die();
		assertTrue(Frame.text(m).indexOf("是否继续游戏|是|否") >= 0);
		Phone.press(-2);
		assertEquals(0, GameCanvas.cursorRow);
		Phone.press(-1);
		assertEquals(1, GameCanvas.cursorRow);
		Phone.press(-5);
		assertEquals(18, GameCanvas.gameState);
		assertEquals(0, Phone.until(0, 60));

		Phone.play();
		assertEquals(0, Game.player.experience);
		die();
		Phone.press(56);
		assertEquals(0, GameCanvas.cursorRow);
		Phone.press(-5);
		assertEquals(8, GameCanvas.gameState);
		assertEquals(7, Game.player.experience);
		assertEquals(5, Game.sceneId);
		assertFalse(Game.player.inputLocked);
	}

	/** Play until the hero falls: health to 0 (the blows of a lost fight), death animation, wipe, prompt (13). */
	static void die() {
		Game.player.health = 0;
		Phone.frames(1);
		assertTrue(Game.player.inputLocked);
		assertEquals(12, Phone.until(12, 100));
		assertEquals(13, Phone.until(13, 60));
		// The wipe counts once more after opening the prompt, so it opens on row 1 (否), as in both copies of the canvas.
		assertEquals(1, GameCanvas.cursorRow);
	}
}
