import static org.junit.Assert.*;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 7: the hero driven through Player's key handlers by the canvas in the first level. */
@RunWith(Phone.class)
public class MoveTest {
	/** Frames until the hero stands idle again (at most max); returns the highest point (lowest posY) reached. */
	static int land(int max) {
		int top = Game.player.posY;
		for (int i = 0; i < max && (i < 2 || Game.player.actionState != 0); i++) {
			Phone.frames(1);
			top = Math.min(top, Game.player.posY);
		}
		return top;
	}

	@Test
	public void walkJumpLookDownAttack() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		assertEquals(5, Game.sceneId);
		Player h = Game.player;
		// the first level opens with a scripted walk (keys ignored) into a dialogue; fire through it
		int x = h.posX, y = h.posY;
		Phone.hold(-3, 1);
		assertFalse(h.facingLeft);
		Phone.talk();
		assertTrue(h.posX > x + 90);
		assertEquals(11, GameCanvas.gameState);
		Phone.frames(1);
		assertEquals(0, h.actionState);
		x = h.posX;

		// walk right: state 1 while the key is held, idle on release
		canvas.keyPressed(-4);
		Phone.frames(5);
		assertEquals(1, h.actionState);
		canvas.keyReleased(-4);
		Phone.frames(1);
		assertEquals(0, h.actionState);
		assertFalse(h.facingLeft);
		assertEquals(x + 40, h.posX);

		// walk left
		x = h.posX;
		Phone.hold(-3, 2);
		Phone.frames(1);
		assertTrue(h.facingLeft);
		assertTrue(h.posX < x);

		// jump straight up: rises, comes back to the same ground row and x
		x = h.posX;
		Phone.press(-1);
		int top = land(60);
		assertTrue(top < y - 20);
		assertEquals(y, h.posY);
		assertEquals(x, h.posX);
		assertEquals(0, h.actionState);

		// jump right (3): faces right and drifts right
		x = h.posX;
		Phone.press(51);
		top = land(60);
		assertTrue(top < y - 20);
		assertFalse(h.facingLeft);
		assertTrue(h.posX > x);
		assertEquals(y, h.posY);

		// jump left (1)
		x = h.posX;
		Phone.press(49);
		top = land(60);
		assertTrue(h.facingLeft);
		assertTrue(h.posX < x);
		assertEquals(y, h.posY);

		// look down (held): lookingDown shifts the camera down 32 px before it follows the hero; this
		// map is one screen tall (14 rows), so the camera stays clamped at its bottom edge
		canvas.keyPressed(-2);
		Phone.frames(3);
		assertTrue(h.lookingDown);
		assertEquals(0, h.actionState);
		assertEquals(LevelRenderer.mapDims[1] * LevelRenderer.tileHeight - LevelRenderer.screenHeight, LevelRenderer.cameraY);
		canvas.keyReleased(-2);
		Phone.frames(1);
		assertFalse(h.lookingDown);

		// (there is no ladder or rope to climb: on the ground, fire first tries to pick up a dropped
		// item or piece of gear, see QuickItemTest) attack (fire): state 2
		Phone.press(-5);
		Phone.frames(1);
		assertEquals(2, h.actionState);
		assertEquals(11, GameCanvas.gameState);
	}

	@Test
	public void walkOffLedgeFallsFaster() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		// fixed dice, so the enemies' moves repeat from run to run
		Game.random = new Random(3);
		Phone.play();
		Phone.hold(-3, 1);
		Phone.talk();
		Player h = Game.player;
		int floor = h.posY;
		// under the upper ledge (x 1032 to 1247): a jump straight up lands on it, 72 px above the floor
		canvas.keyPressed(-4);
		for (int i = 0; i < 200 && h.posX < 1100; i++) {
			Phone.frames(1);
		}
		canvas.keyReleased(-4);
		Phone.frames(1);
		Phone.press(-1);
		land(60);
		assertEquals(floor - 72, h.posY);

		// walk off its right end: the fall (state 12) starts at 10 px a frame and speeds up
		canvas.keyPressed(-4);
		for (int i = 0; i < 30 && h.posY == floor - 72; i++) {
			Phone.frames(1);
		}
		int y = h.posY, fastest = 0;
		for (int i = 0; i < 20 && h.posY < floor; i++) {
			Phone.frames(1);
			assertTrue(h.actionState == 12 || h.posY == floor);
			fastest = Math.max(fastest, h.posY - y);
			y = h.posY;
		}
		canvas.keyReleased(-4);
		assertEquals(floor, h.posY);
		assertTrue(fastest > 10);
	}
}
