import static org.junit.Assert.*;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 8: attack combo, air attack, specials 7/9 (20 SP), an enemy defeated, XP, level-up, drops. */
@RunWith(Phone.class)
public class CombatTest {
	static GameCanvas canvas;

	/** Walks up to the enemy and attacks it by keys until it is down (state 4 or 5); at most max frames. */
	static void fight(Player e, int max) {
		Player h = Game.player;
		for (int i = 0; i < max && e.actionState != 4 && e.actionState != 5; i++) {
			int key = e.posX > h.posX ? -4 : -3;
			if (Math.abs(e.posX - h.posX) > 40 || (e.posX > h.posX) == h.facingLeft) {
				Phone.hold(key, 1);
			} else {
				Phone.press(-5);
				Phone.frames(1);
			}
		}
	}

	@Test
	public void comboAirSpecialsDefeatLevelUpDrops() throws Exception {
		canvas = Phone.menu(false).gameCanvas;
		// fixed dice (before the level loads), so enemy moves, hits and drops repeat from run to run
		Game.random = new Random(1);
		Phone.play();
		Phone.talk();
		assertEquals(11, GameCanvas.gameState);
		Player h = Game.player;
		Player e = canvas.game.enemies[0];

		// combo: one press plays 4 frames of state 2; pressing again during it extends it to 8, then 11
		Phone.press(-5);
		Phone.frames(1);
		assertEquals(2, h.actionState);
		assertEquals(4, h.comboLength);
		Phone.press(-5);
		assertEquals(8, h.comboLength);
		Phone.frames(1);
		Phone.press(-5);
		assertEquals(12, h.comboLength);
		int n = 1;
		while (h.actionState == 2 && n < 30) {
			Phone.frames(1);
			n++;
		}
		assertEquals(11, n);

		// air attack: fire while jumping
		Phone.press(-1);
		Phone.frames(2);
		assertEquals(9, h.actionState);
		Phone.press(-5);
		Phone.frames(1);
		assertEquals(14, h.actionState);
		for (int i = 0; i < 60 && h.actionState != 0; i++) {
			Phone.frames(1);
		}
		assertEquals(0, h.actionState);

		// special 7 costs 20 SP; with the SP gone, special 9 is refused
		assertEquals(20, h.stamina);
		Phone.press(55);
		Phone.frames(1);
		assertEquals(16, h.actionState);
		assertEquals(0, h.stamina);
		for (int i = 0; i < 60 && h.actionState != 0; i++) {
			Phone.frames(1);
		}
		Phone.press(57);
		Phone.frames(1);
		assertEquals(0, h.actionState);
		assertEquals(0, h.stamina);

		// the first enemy falls: its experience levels the hero up (level 1 needs 11)
		int hp = e.health;
		fight(e, 600);
		assertTrue(e.health <= 0);
		assertEquals(2, h.level);
		assertEquals(e.experience - 11, h.experience);
		assertEquals(10, h.statPoints);
		assertEquals(h.maxHealth, h.health);
		assertEquals(h.maxStamina, h.stamina);
		Phone.frames(1);
		assertEquals(15, h.actionState);

		// special 9 with the SP refilled by the level-up
		for (int i = 0; i < 60 && h.actionState != 0; i++) {
			Phone.frames(1);
		}
		int sp = h.stamina;
		Phone.press(57);
		Phone.frames(1);
		assertEquals(17, h.actionState);
		assertEquals(sp - 20, h.stamina);

		// more enemies, until one leaves a drop
		for (int k = 1; k < canvas.game.enemies.length && Game.pickupList.size() + Game.gearDrops.size() == 0; k++) {
			Player next = canvas.game.enemies[k];
			fight(next, 400);
			Phone.frames(10);
		}
		assertTrue(Game.pickupList.size() + Game.gearDrops.size() > 0);
	}

	/** The hero's active tier (the skill-point page's) adds to the special's damage on the enemy it strikes. */
	@Test
	public void activeSkillTierAddsToSpecialDamage() throws Exception {
		canvas = Phone.menu(false).gameCanvas;
		Game.random = new Random(1);
		Phone.play();
		Phone.talk();
		int plain = special(0);
		assertTrue(plain > 0);
		assertTrue(special(3) > plain);
	}

	/** Special 7's first hit on the first enemy, 40 px ahead, at the given tier, with the same dice each time; returns the damage. */
	static int special(int tier) {
		Player h = Game.player;
		Player e = canvas.game.enemies[0];
		h.skillLevels[0] = (byte) tier;
		h.stamina = h.maxStamina;
		for (int i = 0; i < 30 && (h.actionState != 0 || e.hitTimer > 0); i++) {
			Phone.frames(1);
		}
		e.health = 10000;
		e.posX = h.posX + (h.facingLeft ? -40 : 40);
		Game.random = new Random(2);
		Phone.press(55);
		for (int i = 0; i < 20 && e.health == 10000; i++) {
			Phone.frames(1);
		}
		return 10000 - e.health;
	}
}