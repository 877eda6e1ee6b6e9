import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 17: skills list (25): active and passive lists, the learned tier highlighted. */
@RunWith(Phone.class)
public class SkillsTest {
	@Test
	public void activeAndPassiveListsShowLearnedTier() throws Exception {
		GameCanvas canvas = Phone.menu(false).gameCanvas;
		Phone.play();
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		// a new hero knows both active skills at tier 1 and no passive skill
		assertArrayEquals(new byte[] {1, 1, -1, -1}, h.skillLevels);
		int lit = 0xAFD6DE;

		// menu, right once (特技), fire: the active list
		Phone.press(-6);
		Phone.press(-4);
		Phone.press(-5);
		assertEquals(25, GameCanvas.gameState);
		Frame f = Frame.paint(canvas);
		assertEquals(lit, f.color("玉女剑法1层(主)"));
		assertEquals(0, f.color("玉女剑法2层(主)"));
		assertEquals(lit, f.color("美女拳法1层(主)"));
		assertEquals(0, f.color("美女拳法3层(主)"));
		assertEquals(-1, f.color("玉女心经1层(被)"));

		// right: the passive list, nothing learned
		Phone.press(-4);
		f = Frame.paint(canvas);
		assertEquals(-1, f.color("玉女剑法1层(主)"));
		assertEquals(0, f.color("玉女心经1层(被)"));
		assertEquals(0, f.color("左右互搏1层(被)"));

		// back to the status page
		Phone.press(-7);
		assertEquals(23, GameCanvas.gameState);
	}
}
