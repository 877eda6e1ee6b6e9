import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 13: the last story scene ends the game: wipe, ending scroll (7), "恭喜通关" roll (20), title intro (18), menu (0). */
@RunWith(Phone.class)
public class EndingTest {
	@Test
	public void endingScrollRollTitle() throws Exception {
		GameMIDlet m = Phone.menu(true);
		GameCanvas c = m.gameCanvas;
		Phone.play();
		// The story's last stage (31) reached with its fight won, as the whole game's play would leave it.
		c.game.stageIndex = 31;
		c.game.sceneDone = true;
		Phone.frames(1);
		assertEquals(10, GameCanvas.gameState);
		assertEquals(34, GameCanvas.chapter);
		for (int i = 0; i < 20 && GameCanvas.gameState == 10; i++) {
			Phone.press(-5);
			Phone.frames(1);
		}
		assertEquals(12, GameCanvas.gameState);
		assertEquals(32, c.game.stageIndex);
		assertEquals(7, Phone.until(7, 60));
		assertTrue(c.gameCompleted);
		Phone.frames(20);
		assertTrue(Frame.text(m).indexOf("游戏至此") >= 0);
		assertEquals(7, GameCanvas.gameState);
		Phone.press(-5);
		assertEquals(20, GameCanvas.gameState);
		assertTrue(Frame.text(m).indexOf("恭喜通关") >= 0);
		Phone.frames(99);
		assertEquals(20, GameCanvas.gameState);
		Phone.frames(1);
		assertEquals(18, GameCanvas.gameState);
		assertEquals(Player.STARTED, MusicPlayer.player.getState());
		assertEquals(0, Phone.until(0, 60));
	}
}
