import static org.junit.Assert.*;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Play's camera and draw order: the camera (LevelRenderer's fields) follows the hero and stops at
 * the map's edges; a frame's queued draws come out of the canvas's flush in depth order.
 */
@RunWith(Phone.class)
public class DrawQueueCameraTest {
	@Test
	public void cameraFollowsHeroAndStopsAtMapEdges() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		// fixed dice (before the level loads), so enemy moves, hits and drops repeat from run to run
		Game.random = new Random(3);
		Phone.play();
		Player h = Game.player;
		int right = LevelRenderer.mapDims[0] * LevelRenderer.tileWidth - LevelRenderer.screenWidth;
		assertEquals(89 * 24 - 240, right);
		// left edge: the hero starts at x 10, the camera stays at 0
		assertEquals(10, h.posX);
		assertEquals(0, LevelRenderer.cameraX);
		// the scripted walk into the first dialogue: the camera keeps the hero 45 px from its left side
		int followed = 0;
		while (GameCanvas.gameState == 11) {
			Phone.frames(1);
			assertEquals(Math.max(0, h.posX - 45), LevelRenderer.cameraX);
			followed += h.posX - 45 > 0 ? 1 : 0;
		}
		assertTrue(followed > 3);
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);

		// walk right to the end of the map: the camera follows, then stops at the right edge
		int atEdge = 0;
		canvas.keyPressed(-4);
		for (int i = 0; i < 400 && h.posX < 2080; i++) {
			Phone.frames(1);
			if (GameCanvas.gameState == 11 && !h.facingLeft) {
				assertEquals(Math.min(right, Math.max(0, h.posX - 45)), LevelRenderer.cameraX);
				atEdge += h.posX - 45 > right ? 1 : 0;
			}
		}
		canvas.keyReleased(-4);
		assertEquals(11, GameCanvas.gameState);
		assertTrue(h.posX >= 2080);
		assertTrue(atEdge > 5);
		assertEquals(right, LevelRenderer.cameraX);
		// one screen tall: the camera's y sits at the bottom edge
		assertEquals(LevelRenderer.mapDims[1] * LevelRenderer.tileHeight - LevelRenderer.screenHeight, LevelRenderer.cameraY);

		// walking left (from a stand), the camera keeps the hero 45 px from its right side
		for (int i = 0; i < 30 && h.actionState != 0; i++) {
			Phone.frames(1);
		}
		Phone.hold(-3, 30);
		assertTrue(h.facingLeft);
		assertEquals(h.posX - (LevelRenderer.screenWidth - 45), LevelRenderer.cameraX);
	}

	@Test
	public void flushDrawsQueuedEntriesInDepthOrder() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		Phone.talk();
		Player h = Game.player;
		// an item in the bag, as picked up in play, so the items page queues its name
		h.counterSlots[0] = new byte[] {1, 0, 3, 0};
		Phone.press(-6);
		Phone.press(-5);
		assertEquals(24, GameCanvas.gameState);

		int start = DrawQueue.drawWriteIndex;
		Frame f = Frame.paint(canvas);
		int n = (DrawQueue.drawWriteIndex - start + DrawQueue.MAX_DRAW_ITEMS) % DrawQueue.MAX_DRAW_ITEMS;
		assertTrue(n > 20);
		assertEquals(0, DrawQueue.drawOrderCount);

		// order holds this frame's entries, sorted by depth, equal depths in queue order;
		// queued, they were not in that order
		boolean[] seen = new boolean[n];
		boolean unsorted = false;
		for (int i = 0; i < n; i++) {
			int slot = DrawQueue.order[i];
			int q = (slot - start + DrawQueue.MAX_DRAW_ITEMS) % DrawQueue.MAX_DRAW_ITEMS;
			assertTrue(q < n && !seen[q]);
			seen[q] = true;
			if (i > 0) {
				int prev = DrawQueue.order[i - 1];
				int pq = (prev - start + DrawQueue.MAX_DRAW_ITEMS) % DrawQueue.MAX_DRAW_ITEMS;
				assertTrue(DrawQueue.depth[prev] < DrawQueue.depth[slot] || DrawQueue.depth[prev] == DrawQueue.depth[slot] && pq < q);
			}
			int next = (start + i + 1) % DrawQueue.MAX_DRAW_ITEMS;
			unsorted |= i + 1 < n && DrawQueue.depth[(start + i) % DrawQueue.MAX_DRAW_ITEMS] > DrawQueue.depth[next];
		}
		assertTrue(unsorted);

		// the strings reached the screen in that order: the item name (depth 4, queued first)
		// after the column headers (depth 3)
		int k = 0;
		for (int i = 0; i < n; i++) {
			int slot = DrawQueue.order[i];
			if (DrawQueue.drawType[slot] == 4) {
				int[] at = (int[]) f.textAt.elementAt(k++);
				assertEquals(DrawQueue.posX[slot], at[0]);
				assertEquals(DrawQueue.posY[slot], at[1]);
			}
		}
		assertEquals(f.texts.size(), k);
		assertTrue(f.texts.indexOf("名称") < f.texts.indexOf("饭团"));
	}
}
