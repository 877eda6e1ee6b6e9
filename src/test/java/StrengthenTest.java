import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 19: strengthen: attribute points (27: 5 points = +1 level) and skill points (28: tiers up to 3). */
@RunWith(Phone.class)
public class StrengthenTest {
	@Test
	public void spendAttributeAndSkillPoints() throws Exception {
		Phone.menu(false);
		Phone.play();
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		assertEquals(5, h.statPoints);
		int attack = h.attackPower;

		// menu, right 3 times (强化), fire: attributes; 5 points on 攻击 make one level
		Phone.press(-6);
		for (int i = 0; i < 3; i++) {
			Phone.press(-4);
		}
		Phone.press(-5);
		assertEquals(27, GameCanvas.gameState);
		for (int i = 1; i <= 4; i++) {
			Phone.press(-5);
			assertEquals(i, h.statProgress[0]);
		}
		assertEquals(0, h.statLevels[0]);
		Phone.press(-5);
		assertEquals(0, h.statProgress[0]);
		assertEquals(1, h.statLevels[0]);
		assertEquals(0, h.statPoints);
		assertEquals(attack + 2, h.attackPower);
		// no points left: nothing happens
		Phone.press(-5);
		assertEquals(0, h.statProgress[0]);
		// down to 防御 is refused the same way
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(0, h.statProgress[1]);

		// skill points come one per two levels; ten of them take a skill from tier 1 to 3,
		// which would take twenty levels of play: the hero is given them (plus one to spare)
		h.skillPoints = 11;
		Phone.press(-4);
		assertEquals(28, GameCanvas.gameState);
		for (int i = 0; i < 10; i++) {
			Phone.press(-5);
		}
		assertEquals(3, h.skillLevels[0]);
		assertEquals(1, h.skillPoints);
		// tier 3 is the top
		Phone.press(-5);
		assertEquals(3, h.skillLevels[0]);
		assertEquals(1, h.skillPoints);
		// a passive skill not learned (tier -1) can't be raised
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals(-1, h.skillLevels[2]);
		assertEquals(1, h.skillPoints);
		// left: back to the attribute page; right soft key: status page
		Phone.press(-3);
		assertEquals(27, GameCanvas.gameState);
		Phone.press(-7);
		assertEquals(23, GameCanvas.gameState);
	}
}
