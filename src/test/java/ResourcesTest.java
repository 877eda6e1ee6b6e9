import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 7: every map and every clip/frame pair parses through the game's own readers, with the sizes the game needs. */
@RunWith(Phone.class)
public class ResourcesTest {
	/** Map columns: wide enough for every start, NPC, spawn, object and scripted x, with the exit right of them. */
	static final int[] COLS = {122, 120, 123, 123, 41, 89, 112, 99, 39, 28, 108, 103, 100, 108, 51, 93, 101, 23, 66, 111, 105, 102, 71, 111, 109};
	static final String[] ACTORS = {"yg", "xln", "yl", "nxk", "mg", "qzdz", "wsj", "boss_lmc", "boss_zzj", "boss_hd", "boss_gsz", "boss_jlfw", "skill_jlfw"};

	@Test
	public void mapsThroughReadMapFile() throws Exception {
		Phone.start();
		LevelRenderer r = Game.camera;
		for (int map = 0; map <= 24; map++) {
			r.readMapFile("map" + map + ".dat");
			String at = "map" + map;
			assertEquals(at, COLS[map], LevelRenderer.mapDims[0]);
			assertEquals(at, 14, LevelRenderer.mapDims[1]);
			assertEquals(at, 24, LevelRenderer.tileWidth);
			assertEquals(at, 24, LevelRenderer.tileHeight);
			assertEquals(at, COLS[map] * 14, r.tileMap.length);
			assertArrayEquals(at, new String[] {"t0", "t1"}, r.entryNames);
			assertArrayEquals(at, new short[] {0, (short) 0xA000}, r.entryFlags);
			int tiles = 0;
			for (int i = 0; i < r.tileMap.length; i++) {
				if (r.tileMap[i] != (byte) 0xFF) {
					assertTrue(at, r.tileMap[i] < r.entryNames.length);
					tiles++;
				}
			}
			for (int col = 0; col < COLS[map]; col++) {
				assertEquals(at + " floor at column " + col, 0, r.tileMap[col * 14 + 13]);
			}
			assertTrue(at, tiles < r.tileMap.length / 2);
		}
	}

	@Test
	public void clipAndFramePairsThroughGameReaders() throws Exception {
		Game game = Phone.start().gameCanvas.game;
		for (int a = 0; a < ACTORS.length; a++) {
			byte[][] clips = game.readClips("clip_" + ACTORS[a] + ".dat");
			byte[][] frames = game.readFrames("frame_" + ACTORS[a] + ".dat");
			String at = ACTORS[a];
			assertNotNull(at, clips);
			assertNotNull(at, frames);
			// Poses run up to 35 (and the fixed frames of boss_lmc and skill_jlfw lie below that).
			assertTrue(at, clips.length >= 36);
			assertTrue(at, frames.length >= 36);
			for (int i = 0; i < frames.length; i++) {
				assertTrue(at + " frame " + i, frames[i].length > 0 && frames[i].length % 5 == 0);
				for (int p = 0; p < frames[i].length; p += 5) {
					assertTrue(at + " frame " + i, (frames[i][p] & 0xFF) < clips.length);
				}
			}
			for (int i = 0; i < clips.length; i++) {
				assertEquals(at, 4, clips[i].length);
				assertTrue(at + " clip " + i, clips[i][2] > 0 && clips[i][3] > 0);
			}
		}
		byte[][] mg = game.readClips("clip_mg.dat");
		assertEquals(30, mg[0][2]);
		assertEquals(45, mg[0][3]);
	}
}
