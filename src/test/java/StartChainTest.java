/*
 * Walks the start-up chain from where Phone.start leaves it, painting frames one by one so the
 * length of each state is fixed. The first splash (-5) lasts 20 frames and the 21st moves to -3.
 * After 21 more frames the music prompt (-2) waits for a key. Loading (-1) then runs for 9 frames,
 * and the title (18) for at least 30, before the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: from behind the publisher check through every start-up state to the main menu. */
@RunWith(Phone.class)
public class StartChainTest {
	@Test
	public void splashesPromptLoadingTitleMenu() throws Exception {
		GameMIDlet m = Phone.start();
		// No frame has been painted yet, so the counts below start from zero.
		assertEquals(-5, GameCanvas.gameState);
		Phone.frames(20);
		assertEquals(-5, GameCanvas.gameState);
		Phone.frames(1);
		assertEquals(-3, GameCanvas.gameState);
		Phone.frames(21);
		assertEquals(-2, GameCanvas.gameState);
		assertTrue(Frame.text(m).indexOf("是否开启音乐") >= 0);
		assertFalse(m.gameCanvas.musicOn);
		// The left soft key answers yes, which turns musicOn on and moves to loading.
		Phone.press(-6);
		assertEquals(-1, GameCanvas.gameState);
		assertTrue(m.gameCanvas.musicOn);
		assertTrue(Frame.text(m).indexOf("加载中") >= 0);
		Phone.frames(8);
		assertEquals(-1, GameCanvas.gameState);
		Phone.frames(1);
		assertEquals(18, GameCanvas.gameState);
		// The frame that entered 18 plus these 29 still show the title; until allows at most five
		// more before the menu must appear.
		Phone.frames(29);
		assertEquals(18, GameCanvas.gameState);
		assertEquals(0, Phone.until(0, 5));
		assertEquals(0, GameCanvas.mainMenuRow);
		// The title track is playing on the menu, and five idle frames leave the state at 0.
		assertEquals(Player.STARTED, MusicPlayer.player.getState());
		Phone.frames(5);
		assertEquals(0, GameCanvas.gameState);
	}
}
