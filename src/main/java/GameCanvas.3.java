import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Screen pages are queued as DrawQueue commands, not drawn straight to a Graphics, and all
 * positions are offset by GameConstant.offsetX/offsetY.
 */
public final class GameCanvas extends Canvas implements Runnable {

	static int cursorRow;
	static byte gameState;
	public static int blinkCounter;

	int timer;

	GameState2 game;

	static byte flag2;
	static int frameCounter2;
	static boolean needsRedraw2;

	String[] menuItems;
	byte[] barValues;

	static final byte ANIM_IDLE = 0;
	static final byte ANIM_WALK = 4;

	byte[][] icons;
	byte[][] bagSlots;

	/**
	 * Attribute page: three rows 40 px apart, each showing the current level, the next level and a
	 * progress bar. cursorRow picks the row (0 to 2).
	 */
	public void paintIntPage() {
		DrawQueue.addRectangle((byte) 1, 3 + 32 + GameConstant.offsetX, 46 + GameConstant.offsetY, 170, 175, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, 3 + 32 + GameConstant.offsetX, 46 + GameConstant.offsetY, 170, 175, false, 20, 0, 3);
		DrawQueue.addRectangle((byte) 1, 10 + 32 + GameConstant.offsetX, 49 + GameConstant.offsetY, 155, 45, true, 20, 4406415, 3);
		for (int i = 0; i < 3; i++) {
			DrawQueue.addRectangle((byte) 1, 80 + 32 + GameConstant.offsetX, 46 + 51 + i * 40 + GameConstant.offsetY, 85, 24, true, 20, 4406415, 3);
		}
		// menuItems is rebuilt on every paint because the pages share this field. Indices 0 and 1
		// are header labels; the rest are row labels.
		menuItems = new String[]{"持有点", "所需点", "攻击", "防御", "敏捷"};
		for (int i = 0; i < 2; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 15 + 32 + GameConstant.offsetX + i * 90, 46 + 25 + GameConstant.offsetY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 2; i < 5; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 15 + 32 + GameConstant.offsetX, 46 + 73 + (i - 2) * 40 + GameConstant.offsetY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				DrawQueue.addTextOutline((byte) 4, "级", 97 + 32 + GameConstant.offsetX + i * 50, 46 + 73 + j * 40 + GameConstant.offsetY, 0, 36, 0, 16777215, 3);
			}
		}

		// The required-points figure is always drawn as 5.
		drawDigits(game.frameTable.attributePoints, GameConstant.offsetX + GameConstant.width / 2 - 48, GameConstant.offsetY + 46 + 45, bagSlots, 27, 4);
		drawDigits(5, GameConstant.offsetX + GameConstant.width / 2 + 48, GameConstant.offsetY + 46 + 45, bagSlots, 27, 4);
		// blinkCounter / 2 % 2 moves the cursor 2 px right every other pair of ticks, so it
		// jiggles at half the counter rate.
		DrawQueue.addImage(29, GameConstant.offsetX + (blinkCounter / 2 % 2 == 0 ? 0 : 2) + GameConstant.width / 2 - 10, GameConstant.offsetY + 46 + 45 + 25 + cursorRow * 41, 40, (byte) 0, 4);

		for (int j = 0; j < game.frameTable.pointValues.length; j++) {
			drawDigits(game.frameTable.pointValues[j], GameConstant.offsetX + GameConstant.width / 2 + 8, GameConstant.offsetY + 46 + 45 + 25 + j * 40, icons, 28, 4);
			drawDigits(game.frameTable.pointValues[j] + 1, GameConstant.offsetX + GameConstant.width / 2 + 8 + 50, GameConstant.offsetY + 46 + 45 + 25 + j * 40, icons, 28, 4);
		}

		int xx = GameConstant.offsetX + GameConstant.width / 2 + 12 + 16;
		int yy = GameConstant.offsetY + 46 + 45 + 23;
		// Bar width is value * 22 / 5 with integer division, so 5 gives the full 22 px and 2 gives
		// 8 px.
		DrawQueue.addImageRegion(26, xx, yy, 0, 0, game.frameTable.positionBytes[0] * 22 / 5, 7, 36, (byte) 0, 4);
		DrawQueue.addImageRegion(26, xx, yy + 40, 0, 0, game.frameTable.positionBytes[1] * 22 / 5, 7, 36, (byte) 0, 4);
		DrawQueue.addImageRegion(26, xx, yy + 40 + 39, 0, 0, game.frameTable.positionBytes[2] * 22 / 5, 7, 36, (byte) 0, 4);
	}

	/**
	 * Skill page: four rows 32 px apart, laid out the same way as the attribute page.
	 */
	public void paintCharPage() {
		DrawQueue.addRectangle((byte) 1, 3 + 32 + GameConstant.offsetX, 46 + GameConstant.offsetY, 170, 175, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, 3 + 32 + GameConstant.offsetX, 46 + GameConstant.offsetY, 170, 175, false, 20, 0, 3);
		DrawQueue.addRectangle((byte) 1, 10 + 32 + GameConstant.offsetX, 49 + GameConstant.offsetY, 155, 45, true, 20, 4406415, 3);
		for (int i = 0; i < 4; i++) {
			DrawQueue.addRectangle((byte) 1, 80 + 32 + GameConstant.offsetX, 46 + 51 + i * 32 + GameConstant.offsetY, 85, 24, true, 20, 4406415, 3);
		}
		menuItems = new String[]{"持有点", "所需点", "剑法", "拳法", "心经", "互搏"};
		for (int i = 0; i < 2; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 15 + 32 + GameConstant.offsetX + i * 90, 46 + 25 + GameConstant.offsetY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 2; i < 6; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 7 + 32 + GameConstant.offsetX, 46 + 73 + (i - 2) * 32 + GameConstant.offsetY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 4; j++) {
				DrawQueue.addTextOutline((byte) 4, "级", 97 + 32 + GameConstant.offsetX + i * 50, 46 + 73 + j * 32 + GameConstant.offsetY, 0, 36, 0, 16777215, 3);
			}
		}

		drawDigits(game.frameTable.drawType, GameConstant.offsetX + GameConstant.width / 2 - 48, GameConstant.offsetY + 46 + 45, bagSlots, 27, 4);
		drawDigits(5, GameConstant.offsetX + GameConstant.width / 2 + 48, GameConstant.offsetY + 46 + 45, bagSlots, 27, 4);
		DrawQueue.addImage(29, GameConstant.offsetX + (blinkCounter / 2 % 2 == 0 ? 0 : 2) + GameConstant.width / 2 - 10, GameConstant.offsetY + 46 + 45 + 24 + cursorRow * 32, 40, (byte) 0, 4);

		for (int i = 0; i < game.frameTable.charStats.length; i++) {
			// A negative level leaves that row without numbers or a bar.
			if (game.frameTable.charStats[i] < 0) {
				continue;
			}
			drawDigits(game.frameTable.charStats[i], GameConstant.offsetX + GameConstant.width / 2 + 8, GameConstant.offsetY + 116 + i * 32, icons, 28, 4);
			// level 3 is the maximum: no next level and no progress bar
			if (game.frameTable.charStats[i] != 3) {
				drawDigits(game.frameTable.charStats[i] + 1, GameConstant.offsetX + GameConstant.width / 2 + 8 + 50, GameConstant.offsetY + 116 + i * 32, icons, 28, 4);
				DrawQueue.addImageRegion(26, GameConstant.offsetX + GameConstant.width / 2 + 12 + 16, GameConstant.offsetY + 115 + i * 32, 0, 0, game.frameTable.barLevels[i] * 22 / 5, 7, 36, (byte) 0, 4);
			}
		}
	}

	/**
	 * Shows up to three entries in boxes. An attackRange row whose first value is -1 is left
	 * empty.
	 */
	public void paintEntries() {
		DrawQueue.addRectangle((byte) 1, 1 + 32 + GameConstant.offsetX, 46 + GameConstant.offsetY, 174, 176, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, 1 + 32 + GameConstant.offsetX, 46 + GameConstant.offsetY, 174, 176, false, 20, 0, 3);
		for (int i = 0; i < 3; i++) {
			DrawQueue.addRectangle((byte) 1, 11 + 32 + GameConstant.offsetX, 52 + i * 55 + GameConstant.offsetY, 153, 54, true, 20, 4406415, 3);
		}
		for (int i = 0; i < game.frameTable.attackRange.length; i++) {
			boolean flag = game.frameTable.attackRange[i][0] != -1;
			if (!flag) {
				continue;
			}
			Vector vec = wrapText(game.entryNames[game.frameTable.attackRange[i][0]], 7);
			for (int j = 0; j < vec.size(); j++) {
				DrawQueue.addTextOutline((byte) 4, (String) vec.elementAt(j), GameConstant.offsetX + GameConstant.width / 2, GameConstant.offsetY + 46 + 31 + j * 22 + i * 62, 0, 33, 0, 16777215, 4);
			}
		}
	}

	public void reset() {
	}

	public void paintBars() {
		// Each value picks a 13 px high strip from image 23, so this order sets the label order.
		// Value 2 takes the strip at y = 26.
		barValues = new byte[]{7, 6, 2, 3, 4, 5};
		for (int i = 0; i < barValues.length; i++) {
			DrawQueue.addImageRegion(23, GameConstant.offsetX + 120, GameConstant.offsetY + 46 - 7 + 15 + i * 30, 0, barValues[i] * 13, 49, 13, 3, (byte) 0, 3);
		}
		// The cursor steps 30 px per row, matching the label spacing.
		DrawQueue.addImage(29, GameConstant.offsetX + 120 - 40 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), GameConstant.offsetY + 37 + 20 + cursorRow * 30, 3, (byte) 0, 3);
	}

	/**
	 * Equipment page: eight slots in two rows of four, plus the equipped weapon and armour. In
	 * state 26 the selected slot's details are shown as well.
	 */
	public void paintItemDetail() {
		if (gameState == 26) {
			// Slots 0 to 3 sit on the top row and 4 to 7 on the bottom row, 27 px apart. For
			// example, cursorRow 5 becomes column 1 with the y offset 32 instead of 5.
			DrawQueue.addImage(29, GameConstant.offsetX + GameConstant.width - 122 + 5 + 5 + (cursorRow > 3 ? cursorRow - 4 : cursorRow) * 27 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), GameConstant.offsetY + 35 + 32 + 32 + 30 + (cursorRow > 3 ? 27 + 5 : 5), 40, (byte) 0, 6);
			// A count of 0 or less marks an empty slot, which gets no detail text.
			if (game.frameTable.frameTable[cursorRow][0] > 0) {
				// Worked example: stat 2, power 10 and level 1 give damage 3, so attack is 10 + 3
				// * 5 * 1 = 25.
				int damage = game.statTable[game.frameTable.frameTable[cursorRow][1]][game.frameTable.frameTable[cursorRow][2]][0] + 1;
				int pow = game.statTable[game.frameTable.frameTable[cursorRow][1]][game.frameTable.frameTable[cursorRow][2]][1];
				int def = game.statTable[game.frameTable.frameTable[cursorRow][1]][game.frameTable.frameTable[cursorRow][2]][2];
				int spd = game.statTable[game.frameTable.frameTable[cursorRow][1]][game.frameTable.frameTable[cursorRow][2]][3];
				int level = game.frameTable.frameTable[cursorRow][3];
				// The stored grade is zero-based, so it is shown plus one.
				DrawQueue.addTextOutline((byte) 4, new StringBuffer().append(game.nameTable[game.frameTable.frameTable[cursorRow][1]][game.frameTable.frameTable[cursorRow][2]][0]).append(game.nameTable[game.frameTable.frameTable[cursorRow][1]][game.frameTable.frameTable[cursorRow][2]][1]).append(game.frameTable.frameTable[cursorRow][3] + 1).append("品 ").toString(), GameConstant.offsetX + 120, GameConstant.offsetY + GameConstant.height - 4 - 20, 0, 33, 0, 16777215, 4);

				// Type 0 is labelled attack and gets a hit value. Other types are labelled defence
				// and always show hit 0.
				DrawQueue.addTextOutline((byte) 4, new StringBuffer().append(game.frameTable.frameTable[cursorRow][1] == 0 ? "攻击 " : "防御 ").append(pow + damage * 5 * level).append(" 命中 ").append(game.frameTable.frameTable[cursorRow][1] == 0 ? def + damage * 2 * level : 0).toString(), GameConstant.offsetX + 120, GameConstant.offsetY + GameConstant.height - 2, 0, 33, 0, 16777215, 4);
			}
		}

		DrawQueue.addRectangle((byte) 1, GameConstant.offsetX + GameConstant.width - 122, GameConstant.offsetY + 46, 121, 131, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, GameConstant.offsetX + GameConstant.width - 122, GameConstant.offsetY + 46, 121, 131, false, 20, 0, 3);
		menuItems = new String[]{"武器", "防具"};
		for (int i = 0; i < menuItems.length; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], GameConstant.offsetX + 60 + 32 + 32, GameConstant.offsetY + 66 + i * 36, 0, 36, 0, 16777215, 3);
		}
		for (int i = 0; i < 4; i++) {
			DrawQueue.addRectangle((byte) 1, GameConstant.offsetX + 65 + 32 + 32 + i * 27, GameConstant.offsetY + 122, 20, 20, true, 20, 4406415, 3);
			DrawQueue.addRectangle((byte) 1, GameConstant.offsetX + 65 + 32 + 32 + i * 27, GameConstant.offsetY + 148, 20, 20, true, 20, 4406415, 3);
		}

		DrawQueue.addRectangle((byte) 1, GameConstant.offsetX, GameConstant.offsetY + 320 - 46, 240, 46, true, 20, 8353993, 3);
		DrawQueue.addRectangle((byte) 1, GameConstant.offsetX, GameConstant.offsetY + 320 - 46, 240 - 1, 46 - 1, false, 20, 0, 3);

		// spriteSets[0] holds weapon sprites and spriteSets[1] holds armour sprites, indexed by
		// effectTable column 2.
		DrawQueue.addSpriteShorts(81, GameConstant.offsetX + GameConstant.width - 122 + 5 + 7, GameConstant.offsetY + 36 + 34 + 12, game.spriteSets[0][game.frameTable.effectTable[game.frameTable.selectedItem][2]], 36, (byte) 0, 4);
		DrawQueue.addText((byte) 4, new StringBuffer().append(game.frameTable.effectTable[game.frameTable.selectedItem][3] + 1).append("品").toString(), GameConstant.offsetX + 240 - 2, GameConstant.offsetY + 34 + 34 + 14, 40, 0, 4);

		DrawQueue.addSpriteShorts(81, GameConstant.offsetX + GameConstant.width - 122 + 5 + 7, GameConstant.offsetY + 34 + 34 + 32 + 8 + 12, game.spriteSets[1][game.frameTable.effectTable[game.frameTable.armorSlot][2]], 36, (byte) 0, 4);
		DrawQueue.addText((byte) 4, new StringBuffer().append(game.frameTable.effectTable[game.frameTable.armorSlot][3] + 1).append("品").toString(), GameConstant.offsetX + 240 - 2, GameConstant.offsetY + 34 + 34 + 32 + 8 + 14, 40, 0, 4);

		// Each non-empty slot draws its sprite from the set in column 1 and its count from column
		// 0.
		for (int i = 0; i < game.frameTable.frameTable.length; i++) {
			if (game.frameTable.frameTable[i][0] <= 0) {
				continue;
			}
			if (i > 3) {
				DrawQueue.addSpriteShorts(81, GameConstant.offsetX + GameConstant.width - 122 + 5 + 7 + (i - 4) * 27, GameConstant.offsetY + 35 + 32 + 32 + 30 + 27 + 12, game.spriteSets[game.frameTable.frameTable[i][1]][game.frameTable.frameTable[i][2]], 36, (byte) 0, 4);
				drawDigits(game.frameTable.frameTable[i][0], GameConstant.offsetX + GameConstant.width - 122 + 5 + 7 + 23 + (i - 4) * 27, GameConstant.offsetY + 35 + 32 + 32 + 32 + 27 + 3 + 12, icons, 28, 5);
			} else {
				DrawQueue.addSpriteShorts(81, GameConstant.offsetX + GameConstant.width - 122 + 5 + 7 + i * 27, GameConstant.offsetY + 35 + 32 + 32 + 30 + 12, game.spriteSets[game.frameTable.frameTable[i][1]][game.frameTable.frameTable[i][2]], 36, (byte) 0, 4);
				drawDigits(game.frameTable.frameTable[i][0], GameConstant.offsetX + GameConstant.width - 122 + 5 + 7 + 23 + i * 27, GameConstant.offsetY + 35 + 32 + 32 + 32 + 3 + 12, icons, 28, 5);
			}
		}
	}
}
