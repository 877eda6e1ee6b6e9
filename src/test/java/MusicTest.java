import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.util.MIDletResourceLoader;

/** Job 22: no music with sound off; turned on in the settings, the title track on the menu, the level track in play. */
@RunWith(Phone.class)
public class MusicTest {
	/** The last /mid/ file the game opened (MusicPlayer.loadTrack's stream goes through the emulator's resource loader). */
	static String track;

	@Test
	public void titleTrackOnMenuLevelTrackInPlayNoneWhenOff() throws Exception {
		final ClassLoader own = MIDletResourceLoader.classLoader;
		MIDletResourceLoader.classLoader = new ClassLoader(own) {
			public InputStream getResourceAsStream(String name) {
				if (name.startsWith("mid/")) {
					track = name.substring(4);
				}
				return own.getResourceAsStream(name);
			}
		};
		try {
			run();
		} finally {
			MIDletResourceLoader.classLoader = own;
		}
	}

	private void run() throws Exception {
		GameMIDlet m = Phone.menu(false);
		assertFalse(m.gameCanvas.musicOn);
		assertTrue(MusicPlayer.player.getState() != Player.STARTED);
		for (int i = 0; i < 4; i++) {
			Phone.press(-4);
		}
		Phone.press(-5);
		assertEquals(4, GameCanvas.gameState);
		Phone.press(-5);
		assertTrue(m.gameCanvas.musicOn);
		assertTrue(MusicPlayer.player.getState() != Player.STARTED);
		track = null;
		Phone.press(-7);
		assertEquals(0, GameCanvas.gameState);
		assertEquals(Player.STARTED, MusicPlayer.player.getState());
		assertEquals("open.mid", track);
		Phone.frames(5);
		for (int i = 0; i < 4; i++) {
			Phone.press(-3);
		}
		assertEquals(0, GameCanvas.mainMenuRow);
		Phone.press(-5);
		assertEquals(7, GameCanvas.gameState);
		assertTrue(MusicPlayer.player.getState() != Player.STARTED);
		track = null;
		Phone.press(-5);
		assertEquals(11, Phone.until(11, 100));
		assertEquals(Player.STARTED, MusicPlayer.player.getState());
		assertEquals("bg.mid", track);
	}
}
