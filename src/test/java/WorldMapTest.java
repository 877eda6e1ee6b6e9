/*
 * Takes a new game from level one out to the world map, then walks the avatar there with held
 * keys. Each held frame moves the avatar 8 pixels: right 10→74 in 8 frames, up 105→81 in 3, down
 * 81→113 in 4. findHotspot gives the place under the avatar, and placeUnlocked for that index
 * decides whether fire loads its level.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 6: on the world map the avatar walks; a locked place shows "(未开通)" and fire does nothing; fire on an open place loads its level. */
@RunWith(Phone.class)
public class WorldMapTest {
	@Test
	public void walkLockedPlaceThenOpenPlace() throws Exception {
		GameMIDlet m = Phone.menu(true);
		GameCanvas c = m.gameCanvas;
		Phone.play();
		// The first walkOut leads into the next level and back to play; the second, from there,
		// reaches the map (8).
		LevelExitTest.walkOut();
		assertEquals(11, Phone.until(11, 100));
		LevelExitTest.walkOut();
		assertEquals(8, Phone.until(8, 60));
		assertEquals(10, c.posX);
		assertEquals(105, c.posY);
		assertEquals(3, c.findHotspot());

		Phone.hold(-4, 8);
		assertEquals(74, c.posX);
		Phone.hold(-1, 3);
		assertEquals(81, c.posY);
		assertEquals(0, c.findHotspot());
		// Place 0 is locked, so fire leaves the map state at 8 and sceneId unchanged at 6.
		assertEquals(0, c.placeUnlocked[0]);
		assertTrue(Frame.text(m).indexOf("全真教一层(未开通)") >= 0);
		Phone.press(-5);
		Phone.frames(1);
		assertEquals(8, GameCanvas.gameState);
		assertEquals(6, Game.sceneId);

		Phone.hold(-2, 4);
		assertEquals(113, c.posY);
		assertEquals(4, c.findHotspot());
		assertEquals(1, c.placeUnlocked[4]);
		String label = Frame.text(m);
		assertTrue(label.indexOf("铁枪庙") >= 0);
		assertTrue(label.indexOf("未开通") < 0);
		// Place 4 is open: fire goes straight to loading (6) for scene 7, whose map is 99 wide,
		// and then to play.
		Phone.press(-5);
		assertEquals(6, GameCanvas.gameState);
		assertEquals(7, Game.sceneId);
		assertEquals(9, Phone.until(9, 20));
		assertEquals(99, LevelRenderer.mapDims[0]);
		assertEquals(11, Phone.until(11, 20));
		assertEquals(7, Game.sceneId);
	}
}
