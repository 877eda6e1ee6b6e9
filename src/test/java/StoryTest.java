import static org.junit.Assert.*;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 10: the story scene (state 10) of the first level: fire turns the pages, then the scene's script runs. */
@RunWith(Phone.class)
public class StoryTest {
	@Test
	public void dialogueThenScriptGivesQuestAndOpensPlaces() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		Player h = Game.player;
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, canvas.placeUnlocked);
		assertEquals(-1, h.itemSlots[0][0]);

		// the hero walks in by script and the dialogue (chapter 1) opens; it shows its line and waits
		assertEquals(10, Phone.until(10, 40));
		assertEquals(1, GameCanvas.chapter);
		assertEquals(0, GameCanvas.dialogPage);
		assertEquals(0, GameCanvas.dialogLine);
		Vector texts = Frame.paint(canvas).texts;
		assertTrue(texts.toString(), texts.contains(canvas.dialogText[1][0]));
		Phone.frames(20);
		assertEquals(10, GameCanvas.gameState);
		assertEquals(-1, h.itemSlots[0][0]);

		// fire: the next page
		Phone.press(-5);
		Phone.frames(1);
		assertEquals(10, GameCanvas.gameState);
		assertEquals(1, GameCanvas.dialogPage);
		assertEquals(-1, h.itemSlots[0][0]);

		// fire: past the last line the scene's script runs: back to play, quest 0 given (and shown),
		// map places 2, 4, 5 and 6 opened
		Phone.press(-5);
		Phone.frames(1);
		assertEquals(11, GameCanvas.gameState);
		assertEquals(0, h.itemSlots[0][0]);
		assertArrayEquals(new byte[] {0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0}, canvas.placeUnlocked);
		texts = Frame.paint(canvas).texts;
		assertTrue(texts.toString(), texts.contains(canvas.game.textLines[0]));
		// and the hero is the player's again
		int x = h.posX;
		Phone.hold(-4, 3);
		assertEquals(x + 24, h.posX);
	}
}
