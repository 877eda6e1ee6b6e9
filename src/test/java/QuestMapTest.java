import static org.junit.Assert.*;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 20: quest list (29) and map view (30) from the in-game menu. */
@RunWith(Phone.class)
public class QuestMapTest {
	@Test
	public void questListAndMapView() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		// the first dialogue gives quest 0
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		assertEquals(0, h.itemSlots[0][0]);

		// menu, right 4 times (任务), fire: the quest text, wrapped at 7 characters
		Phone.press(-6);
		for (int i = 0; i < 4; i++) {
			Phone.press(-4);
		}
		Phone.press(-5);
		assertEquals(29, GameCanvas.gameState);
		Vector texts = Frame.paint(canvas).texts;
		assertEquals("在终南山寻找野味", canvas.game.textLines[0]);
		assertTrue(texts.toString(), texts.contains("在终南山寻找野") && texts.contains("味"));
		Phone.press(-7);
		assertEquals(23, GameCanvas.gameState);

		// (back on the status page the tab cursor starts at 道具 again) right 5 times (地图), fire:
		// the map with the name of the place the avatar stands on
		for (int i = 0; i < 5; i++) {
			Phone.press(-4);
		}
		Phone.press(-5);
		assertEquals(30, GameCanvas.gameState);
		texts = Frame.paint(canvas).texts;
		assertEquals(3, canvas.findHotspot());
		assertTrue(texts.toString(), texts.contains("活死人墓一层"));
		Phone.press(-7);
		assertEquals(23, GameCanvas.gameState);
	}
}
