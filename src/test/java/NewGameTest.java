/*
 * Drives a new game from the main menu through prologue, level load, iris and play, counting
 * painted frames so each state's length is fixed. The prologue's text is read while it is on
 * screen and only checked at the end. The level data (hero, enemies, map width 89) must be in
 * place before play starts.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 3: new game: prologue scroll (fire skips it), level load steps 0..10 (state 6), iris (9), play (11) in scene 5. */
@RunWith(Phone.class)
public class NewGameTest {
	@Test
	public void prologueLoadIrisPlay() throws Exception {
		GameMIDlet m = Phone.menu(true);
		Phone.press(-5);
		assertEquals(7, GameCanvas.gameState);
		assertEquals(5, Game.sceneId);
		String shown = Frame.text(m);
		Phone.frames(10);
		assertEquals(7, GameCanvas.gameState);
		// After ten frames cursorRow is above zero, so the prologue has scrolled; the second fire
		// then cuts it short.
		assertTrue(GameCanvas.cursorRow > 0);
		Phone.press(-5);
		assertEquals(6, GameCanvas.gameState);
		// Each painted frame is one load step, with cursorRow equal to the step number: eleven
		// frames take it from 0 through 10 and on to the iris.
		for (int step = 0; step < 11; step++) {
			assertEquals(6, GameCanvas.gameState);
			assertEquals(step, GameCanvas.cursorRow);
			Phone.frames(1);
		}
		assertEquals(9, GameCanvas.gameState);
		assertNotNull(Game.player);
		assertTrue(m.gameCanvas.game.enemies.length > 0);
		assertEquals(89, LevelRenderer.mapDims[0]);
		Phone.frames(10);
		assertEquals(9, GameCanvas.gameState);
		// The iris holds for ten frames; the eleventh paint hands over to play.
		Phone.frames(1);
		assertEquals(11, GameCanvas.gameState);
		assertEquals(5, Game.sceneId);
		Phone.frames(1);
		assertEquals(11, GameCanvas.gameState);
		assertTrue(shown.indexOf("南宋年间") >= 0);
	}
}
