import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Job 11, a floor's exit: leaving a floor wipes the screen (12), saves to
 * "kbz", then loads the next floor (scene 5 -> 6) or, from a last floor, opens the world map (8).
 */
@RunWith(Phone.class)
public class LevelExitTest {
	@Test
	public void exitLoadsNextFloorThenWorldMap() throws Exception {
		GameMIDlet m = Phone.menu(true);
		Phone.play();
		Game game = m.gameCanvas.game;
		assertEquals(5, Game.sceneId);
		assertNull(saved());

		walkOut();
		assertEquals(12, GameCanvas.gameState);
		assertEquals(6, game.eventId);
		assertFalse(game.facingLeft);
		assertEquals(6, Phone.until(6, 60));
		assertEquals(6, Game.sceneId);
		byte[] save = saved();
		assertEquals(5, save[0]);
		assertEquals(6, save[1]);
		assertEquals(11, Phone.until(11, 40));
		assertEquals(6, Game.sceneId);
		assertEquals(112, LevelRenderer.mapDims[0]);
		assertTrue(Game.player.posX < 100);

		walkOut();
		assertEquals(12, GameCanvas.gameState);
		assertTrue(game.facingLeft);
		assertEquals(8, Phone.until(8, 60));
		save = saved();
		assertEquals(6, save[0]);
		assertEquals(6, save[1]);
	}

	/** Puts the hero just short of the floor's exit and walks him right (talk skipped) until the wipe starts. */
	static void walkOut() {
		// Walking a whole floor past its enemies takes minutes; the hero starts 30 px left of the exit line.
		Game.player.posX = LevelRenderer.mapDims[0] * LevelRenderer.tileWidth - 60;
		for (int i = 0; i < 100 && GameCanvas.gameState != 12; i++) {
			if (GameCanvas.gameState == 10) {
				Phone.press(-5);
				Phone.frames(1);
			} else {
				Phone.hold(-4, 1);
			}
		}
	}

	/** Record 1 of store "kbz", or null when there is none. */
	static byte[] saved() throws Exception {
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("kbz", false);
		} catch (RecordStoreNotFoundException e) {
			return null;
		}
		try {
			return rs.getNumRecords() < 1 ? null : rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}
}
