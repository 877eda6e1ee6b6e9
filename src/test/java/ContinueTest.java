import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 4: Continue with no save stays on the menu; with a save in "kbz" it loads record 1 (the hero too) and opens the world map. */
@RunWith(Phone.class)
public class ContinueTest {
	@Test
	public void continueLoadsSaveOrStaysOnMenu() throws Exception {
		GameMIDlet m = Phone.menu(true);
		GameCanvas c = m.gameCanvas;
		Phone.press(-4);
		Phone.press(-5);
		assertEquals(0, GameCanvas.gameState);
		assertNull(LevelExitTest.saved());
		assertEquals(0, GameCanvas.mainMenuRow);

		// A save made the game's way: new game, leave the first floor (the wipe saves), then back to the title.
		Phone.play();
		// What a new game does not have: a level and XP from fights, an item in the bag as picked up in play.
		Game.player.level = 2;
		Game.player.experience = 7;
		Game.player.counterSlots[0] = new byte[] {1, 0, 3, 0};
		LevelExitTest.walkOut();
		assertEquals(11, Phone.until(11, 100));
		assertEquals(6, Game.sceneId);
		byte[] save = LevelExitTest.saved();
		assertNotNull(save);
		Phone.press(-6);
		Phone.press(-3);
		Phone.press(-5);
		assertEquals(31, GameCanvas.gameState);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(0, Phone.until(0, 60));

		Phone.press(-4);
		assertEquals(1, GameCanvas.mainMenuRow);
		Phone.press(-5);
		assertEquals(8, GameCanvas.gameState);
		assertEquals(save[0], Game.sceneId);
		assertEquals(6, c.game.eventId);
		assertEquals(1, c.game.stageIndex);
		assertEquals(1, c.placeUnlocked[2]);
		assertEquals(10, c.posX);
		assertEquals(105, c.posY);
		assertEquals(2, Game.player.level);
		assertEquals(7, Game.player.experience);
		assertArrayEquals(new byte[] {1, 0, 3, 0}, Game.player.counterSlots[0]);
		Phone.frames(3);
		assertEquals(8, GameCanvas.gameState);
	}
}
