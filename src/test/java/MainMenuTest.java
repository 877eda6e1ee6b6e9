/*
 * Drives the title menu by key codes and checks mainMenuRow after each press, so wrapping both
 * ways and the digit keys are covered.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 2: left/right cycle the main menu's six entries, wrapping both ways. */
@RunWith(Phone.class)
public class MainMenuTest {
	@Test
	public void leftRightCycleSixEntries() throws Exception {
		Phone.menu(true);
		assertEquals(0, GameCanvas.mainMenuRow);
		for (int i = 1; i <= 5; i++) {
			Phone.press(-4);
			Phone.frames(1);
			assertEquals(i, GameCanvas.mainMenuRow);
		}
		Phone.press(-4);
		assertEquals(0, GameCanvas.mainMenuRow);
		Phone.press(-3);
		assertEquals(5, GameCanvas.mainMenuRow);
		// Key 4 (code 52) steps left, 5 to 4 to 3; key 6 (code 54) then steps right to 4.
		Phone.press(52);
		Phone.press(52);
		assertEquals(3, GameCanvas.mainMenuRow);
		Phone.press(54);
		assertEquals(4, GameCanvas.mainMenuRow);
		Phone.frames(1);
		assertEquals(0, GameCanvas.gameState);
	}
}
