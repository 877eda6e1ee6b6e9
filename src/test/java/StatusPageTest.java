import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 15: left soft key in play opens the in-game menu on the status page (state 23) with the hero's figures. */
@RunWith(Phone.class)
public class StatusPageTest {
	@Test
	public void statusPageShowsHeroFigures() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		// spend SP on special 7 first, so the page shows a changed figure
		Phone.frames(1);
		Phone.press(55);
		Phone.frames(30);
		assertEquals(0, h.stamina);

		Phone.press(-6);
		assertEquals(23, GameCanvas.gameState);
		Frame f = Frame.paint(canvas);
		String[] labels = {"等级", "经验", "生命", "技力", "攻击", "防御", "敏捷", "道具", "系统"};
		for (int i = 0; i < labels.length; i++) {
			assertTrue(labels[i], f.texts.contains(labels[i]));
		}
		int y = LevelRenderer.cameraY;
		assertEquals("" + h.level, f.row(y + 72));
		assertEquals(h.experience + "/" + h.expToNext, f.row(y + 93));
		assertEquals(h.health + "/" + h.maxHealth, f.row(y + 114));
		assertEquals("0/" + h.maxStamina, f.row(y + 134));
		assertEquals("" + h.attackPower, f.row(y + 155));
		assertEquals("" + h.defensePower, f.row(y + 175));
		assertEquals("" + h.magicPower, f.row(y + 195));

		// right soft key: back to play
		Phone.press(-7);
		assertEquals(11, GameCanvas.gameState);
	}
}
