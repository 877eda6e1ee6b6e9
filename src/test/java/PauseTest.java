/*
 * Checks two kinds of pause on one game: the right soft key toggle in play, and a hideNotify call
 * as the platform makes it on hide. The hero's posX before and after a held right key shows
 * whether frames still move the hero. The first hide comes on the main menu, to check that a
 * resume returns to the menu rather than to play.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 14: RSK pauses play (22) until RSK again; a system hide pauses (21) until any key, back to the hidden state (menu or play) with its track. */
@RunWith(Phone.class)
public class PauseTest {
	@Test
	public void softKeyPauseAndSystemPause() throws Exception {
		GameMIDlet m = Phone.menu(true);
		// Hidden on the menu, any key must bring the game back to state 0, not into play.
		m.gameCanvas.hideNotify();
		Phone.press(50);
		assertEquals(0, GameCanvas.gameState);
		Phone.play();
		Phone.talk();
		Phone.press(-7);
		assertEquals(22, GameCanvas.gameState);
		assertTrue(Frame.text(m).indexOf("暂 停") >= 0);
		int x = Game.player.posX;
		// Holding right and pressing fire while paused must change neither the state nor posX.
		Phone.hold(-4, 5);
		Phone.press(-5);
		assertEquals(22, GameCanvas.gameState);
		assertEquals(x, Game.player.posX);
		Phone.press(-7);
		assertEquals(11, GameCanvas.gameState);
		assertEquals(Player.STARTED, MusicPlayer.player.getState());
		Phone.hold(-4, 5);
		assertTrue(Game.player.posX > x);

		Phone.frames(2);
		x = Game.player.posX;
		// The hide comes during play this time; resuming must restore state 11 and restart the
		// track.
		m.gameCanvas.hideNotify();
		assertEquals(21, GameCanvas.gameState);
		assertTrue(MusicPlayer.player.getState() != Player.STARTED);
		String shown = Frame.text(m);
		assertTrue(shown.indexOf("按任意键继续") >= 0);
		// Ten frames in state 21 leave the hero in place, so the system pause stops movement as
		// well as the music.
		Phone.frames(10);
		assertEquals(21, GameCanvas.gameState);
		assertEquals(x, Game.player.posX);
		Phone.press(50);
		assertEquals(11, GameCanvas.gameState);
		assertEquals(Player.STARTED, MusicPlayer.player.getState());
		Phone.hold(-4, 5);
		assertTrue(Game.player.posX > x);
	}
}
