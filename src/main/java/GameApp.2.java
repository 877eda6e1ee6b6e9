/*
 * Queues the menu screens of a game canvas: an entry list split over two five-row pages, a skill
 * tier table, an equipment slot grid with a detail line, and a stat upgrade panel. Each draw
 * method reads player data through game and the shared static cursor, state and blinkTick, and
 * only adds rectangles, text, images and sprites to DrawQueue, with every position offset by
 * LevelRenderer.cameraX and cameraY. The cursor picks the row or slot the blinking arrow points at
 * and, in the list and equipment screens, whose details are shown. State 24 gates the arrow and
 * details in drawEntryList and state 26 does the same in drawEquipPanel, while drawSkillRows and
 * drawStatPanel do not read state.
 */
import javax.microedition.lcdui.Canvas;

public final class GameApp extends Canvas
{
    protected static final byte kindChest = 5;
    
    /**
     * Starts at -5; the methods here only compare it with 24 and 26 and never change it.
     */
    static byte state = -5;
    
    /**
     * Shared selection index: a row from 0 to 9 across two pages in drawEntryList, a slot in
     * drawEquipPanel (0-3 on the top row, 4 and up on the second), an arrow row in drawStatPanel,
     * and in drawSkillRows 0 picks the first skill pair while any other value picks the second.
     */
    static int cursor;
    
    /**
     * Only read here, as blinkTick / 2 % 2, so each arrow shifts 2 px for two ticks and returns
     * for the next two.
     */
    public static int blinkTick;

    
    Game game;

    String[] labels;
    
    static final byte NONE2 = 0;
    

    

    /**
     * Ten rows of four values, one row per index 0-9. It is passed to drawNumber as the frame
     * table for slot counts and stat levels, while the other numbers use bigDigitFrames.
     */
    byte[][] smallDigitFrames = new byte[][] {
        {
            0, 0, 7, 10
        },
        {
            8, 0, 5, 10
        },
        {
            14, 0, 7, 10
        },
        {
            22, 0, 7, 10
        },
        {
            29, 0, 7, 10
        },
        {
            36, 0, 7, 10
        },
        {
            43, 0, 7, 10
        },
        {
            50, 0, 7, 10
        },
        {
            57, 0, 7, 10
        },
        {
            64, 0, 7, 10
        }
    };
    
    static byte dialogEntry;
    
    static boolean needsRedraw;
    
    public void drawEntryList()
    {
        // Details are shown only for a selected entry whose count is above zero, and only in state
        // 24.
        if (game.player.stats[cursor][0] > 0 && state == 24)
        {
            // Sprite 12 is used when the entry's category index is 0, and sprite 11 for any other
            // category.
            DrawQueue.addSpriteShorts(game.player.stats[cursor][1] == 0 ? 12 : 11, LevelRenderer.cameraX + 22 + 32, LevelRenderer.cameraY + 220, game.maps[game.player.stats[cursor][1]][game.player.stats[cursor][2]], 33, (byte)0, 4);
            // The second string of the entry's name record is wrapped by splitText with a limit of
            // 6, and each returned line is drawn 22 px below the one before.
            java.util.Vector lines = splitText(game.itemNames[game.player.stats[cursor][1]][game.player.stats[cursor][2]][1], 6);
            int i2 = lines.size();
            for (int i3 = 0; i3 < i2; ++ i3)
                DrawQueue.addTextOutline((byte) 4, (String) lines.elementAt(i3), LevelRenderer.cameraX + 100 + 32, LevelRenderer.cameraY + 222 + i3 * 22, 0, 33, 0, 0xFFFFFF, 4);
        }
        // first page shows entries 0-4, second page the entries from 5 on
        if (cursor < 5)
        {
            // The arrow moves 2 px when blinkTick / 2 is odd. Values 0 and 1 give 0, values 2 and
            // 3 give 2, and values 4 and 5 give 0 again.
            if (state == 24)
                DrawQueue.addImage(29, LevelRenderer.cameraX + 30 + 32 + (blinkTick / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 39 + 30 + 15 + cursor * 24, 40, (byte)0, 4);
            // Rows are placed by entry index, not by position among filled entries, so an entry
            // with a zero count leaves an empty row.
            for (int idx = 0; idx < game.player.stats.length / 2; ++ idx)
                if (game.player.stats[idx][0] > 0)
                {
                    DrawQueue.addText((byte) 4, game.itemNames[game.player.stats[idx][1]][game.player.stats[idx][2]][0], LevelRenderer.cameraX + 30 + 12 + 32, LevelRenderer.cameraY + 90 + idx * 24, 36, 0xFFFFFF, 4);
                    // The count is drawn to the right of the name, 5 px higher than the name text.
                    drawNumber(game.player.stats[idx][0], LevelRenderer.cameraX + 30 + 36 + 84 + 32, LevelRenderer.cameraY + 85 + idx * 24, bigDigitFrames, 27, 4);
                }
        }
        else if (cursor >= 5 && cursor < 10)
        {
            // Rows are rebased by subtracting 5, so cursor 7 puts the arrow on row 2, 48 px below
            // the first row. A cursor of 10 or more draws neither page.
            if (state == 24)
            	DrawQueue.addImage(29, LevelRenderer.cameraX + 30 + 32 + (blinkTick / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 39 + 30 + 15 + (cursor - 5) * 24, 40, (byte)0, 4);
            for (int idx = 5; idx < game.player.stats.length; ++ idx)
                if (game.player.stats[idx][0] > 0)
                {
                	DrawQueue.addText((byte) 4, game.itemNames[game.player.stats[idx][1]][game.player.stats[idx][2]][0], LevelRenderer.cameraX + 30 + 12 + 32, LevelRenderer.cameraY + 90 + (idx - 5) * 24, 36, 0xFFFFFF, 4);
                    drawNumber(game.player.stats[idx][0], LevelRenderer.cameraX + 30 + 36 + 84 + 32, LevelRenderer.cameraY + 85 + (idx - 5) * 24, bigDigitFrames, 27, 4);
                }
        }

        // The same rectangle is queued twice, first filled and then as a black outline, which
        // gives the panel a border.
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 7 + 32, LevelRenderer.cameraY + 46, 163, 206, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 7 + 32, LevelRenderer.cameraY + 46, 163, 206, false, 20, 0, 3);

        // Five row boxes 24 px apart, matching the row step used for the names and the arrow.
        for (int idx = 0; idx < 5; ++ idx)
            DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 33 + 32, LevelRenderer.cameraY + 70 + idx * 24, 130, 22, true, 20, 0x433C8F, 3);

        // The small square and the wide box below the rows frame the detail sprite and the wrapped
        // description.
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 12 + 32, LevelRenderer.cameraY + 200, 20, 20, true, 20, 0x433C8F, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 33 + 32, LevelRenderer.cameraY + 200, 130, 50, true, 20, 0x433C8F, 3);

        labels = new String[]{"名称", "数量"};
        for (int idx = 0; idx < labels.length; ++ idx)
            DrawQueue.addTextOutline((byte) 4, labels[idx], LevelRenderer.cameraX + 42 + 32 + idx * 88, LevelRenderer.cameraY + 69, 0, 36, 0, 0xFFFFFF, 3);

        // Page number: 1 for cursor 0-4, 2 otherwise.
        drawNumber(cursor < 5 ? 1 : 2, LevelRenderer.cameraX + 20 + 32, LevelRenderer.cameraY + 68, bigDigitFrames, 27, 4);
    }

    /**
     * Draws a six-row panel. Two skills are shown, three tiers each, chosen by whether cursor is
     * 0.
     */
    public void drawSkillRows()
    {
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 1 + 32, LevelRenderer.cameraY + 46, 174, 155, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 1 + 32, LevelRenderer.cameraY + 46, 174, 155, false, 20, 0, 3);
        
        for(int i = 0; i < 6; i ++)
        	DrawQueue.addRectangle((byte)1, LevelRenderer.cameraX + 6 + 32, LevelRenderer.cameraY + 57 + i * 23, 165, 20, true, 20, 0x433C8F, 3);
        
        for(int i = 0; i < 3; i ++)
        {
        	// A tier is highlighted when the matching skillIndex entry equals its tier number. For
        	// cursor 0 the entries are 0 and 1, otherwise 2 and 3. For example, skillIndex[0] == 2
        	// colours the second row; any other row stays black.
        	DrawQueue.addText((byte) 4, (cursor == 0 ? "玉女剑法" + (i + 1) + "层(主)" : "玉女心经"+ (i + 1) + "层(被)" ), LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 46 + 32 + i * 23, 33, game.player.skillIndex[cursor == 0 ? 0 : 2] == i + 1 ? 0xAFD6DE : 0, 4);
        	// The 69 px offset is three rows of 23, so the second skill fills rows 3 to 5 below
        	// the first.
        	DrawQueue.addText((byte) 4, (cursor == 0 ? "美女拳法" + (i + 1) + "层(主)" : "左右互搏" + (i + 1) + "层(被)" ), LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 46 + 32 + 69 + i * 23, 33, game.player.skillIndex[cursor == 0 ? 1 : 3] == i + 1 ? 0xAFD6DE : 0, 4);
        }
        	
        
    }

    /**
     * Draws the equipment grid, the selected and partner icons, and in state 26 the arrow plus a
     * name and stat line for the slot under the cursor.
     */
    public void drawEquipPanel()
    {
        if (state == 26)
        {
            // Slots 4 and up sit on a second row 27 px lower, and x restarts from cursor - 4.
            if (cursor > 3)
        		DrawQueue.addImage(29, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 5 + (cursor - 4) * 27 + (blinkTick / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 35 + 32 + 32 + 30 + 27 + 5, 40, (byte) 0, 6);
            else
        		DrawQueue.addImage(29, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 5 + cursor * 27 + (blinkTick / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 35 + 32 + 32 + 30 + 5, 40, (byte) 0, 6);

            if (game.player.equip[cursor][0] > 0)
            {
                // value is the first stat of the item plus one. value5 is the raw grade byte,
                // which is shown to the player as grade + 1.
                int value = game.itemStats[game.player.equip[cursor][1]][game.player.equip[cursor][2]][0] + 1;
                int value2 = game.itemStats[game.player.equip[cursor][1]][game.player.equip[cursor][2]][1];
                int value3 = game.itemStats[game.player.equip[cursor][1]][game.player.equip[cursor][2]][2];
                int value4 = game.itemStats[game.player.equip[cursor][1]][game.player.equip[cursor][2]][3];
                byte value5 = game.player.equip[cursor][3];

                DrawQueue.addTextOutline((byte) 4, game.equipNames[game.player.equip[cursor][1]][game.player.equip[cursor][2]][0] + game.equipNames[game.player.equip[cursor][1]][game.player.equip[cursor][2]][1] +  (game.player.equip[cursor][3] + 1) + "品 ", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + LevelRenderer.screenHeight - 4 - 20, 0, 33, 0, 0xFFFFFF, 4);
                // The main stat is value2 + value * 5 * grade, and hit is value3 + value * 2 *
                // grade for category 0, or 0 otherwise. For example, stats {2, 10, 4} with grade
                // byte 1 give value 3, a main stat of 10 + 15 = 25 and a hit of 4 + 6 = 10. Grade
                // byte 0 shows the base stats unchanged.
                DrawQueue.addTextOutline((byte) 4, (game.player.equip[cursor][1] == 0 ? "攻击 " : "防御 ") + (value2 + value * 5 * value5) + " 命中 " + (game.player.equip[cursor][1] == 0 ? (value3 + value * 2 * value5) : 0), LevelRenderer.cameraX + 120, LevelRenderer.cameraY + LevelRenderer.screenHeight - 2, 0, 33, 0, 0xFFFFFF, 4);
            }
		}

        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122, LevelRenderer.cameraY + 46, 121, 131, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122, LevelRenderer.cameraY + 46, 121, 131, false, 20, 0, 3);

        labels = new String[]{"武器", "防具"};
        for (int idx = 0; idx < labels.length; ++ idx)
            DrawQueue.addTextOutline((byte) 4, labels[idx], LevelRenderer.cameraX + 60 + 32 + 32, LevelRenderer.cameraY + 66 + idx * 36, 0, 36, 0, 0xFFFFFF, 3);
        // Two rows of four slot squares 26 px apart, behind the slot sprites drawn below.
        for (int idx = 0; idx < 4; ++ idx)
		{
        	DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 65 + 32 + 32 + idx * 27, LevelRenderer.cameraY + 122, 20, 20, true, 20, 0x433C8F, 3);
        	DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 65 + 32 + 32 + idx * 27, LevelRenderer.cameraY + 148, 20, 20, true, 20, 0x433C8F, 3);
		}
        
        // A full-width bar at the bottom uses fixed sizes of 240 and 320 rather than screenWidth
        // and screenHeight.
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY + 320 - 46, 240, 46, true, 20, 0x7F78C9, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY + 320 - 46, 239, 45, false, 20, 0, 3);
        
        // The selected slot's icon comes from sprites[0] and the partner's from sprites[1], each
        // indexed by the slot's third field with grade + 1 written beside it.
        DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7, LevelRenderer.cameraY + 36 + 34 + 12, game.sprites[0][game.player.slots[game.player.selected][2]], 36, (byte) 0, 4);
        DrawQueue.addText((byte) 4, (game.player.slots[game.player.selected][3] + 1) + "品", LevelRenderer.cameraX + 240 - 2, LevelRenderer.cameraY + 34 + 34 + 14, 40, 0, 4);
        DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7, LevelRenderer.cameraY + 34 + 34 + 32 + 8 + 12, game.sprites[1][game.player.slots[game.player.partner][2]], 36, (byte) 0, 4);
        DrawQueue.addText((byte) 4, (game.player.slots[game.player.partner][3] + 1) + "品", LevelRenderer.cameraX + 240 - 2, LevelRenderer.cameraY + 34 + 34 + 32 + 8 + 14, 40, 0, 4);
        
        // Empty slots (count 0 or less) are skipped. Filled slots get their sprite and count in
        // the same two-row layout as the arrow.
        for (int idx = 0; idx < game.player.equip.length; ++ idx)
		{
			if(game.player.equip[idx][0] <= 0 )
				continue;
			else if(idx > 3)
			{
				DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + (idx - 4) * 27 , LevelRenderer.cameraY + 35 + 32 + 32 + 30 + 27 + 12, game.sprites[game.player.equip[idx][1]][game.player.equip[idx][2]] , 36, (byte) 0, 4);
				drawNumber(game.player.equip[idx][0], LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + 23 + (idx - 4) * 27, LevelRenderer.cameraY + 35 + 32 + 32 + 32 + 27 + 3 + 12 , smallDigitFrames, 28, 5);
			}
			else
			{
				DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + idx * 27 , LevelRenderer.cameraY + 35 + 32 + 32 + 30 + 12, game.sprites[game.player.equip[idx][1]][game.player.equip[idx][2]] , 36, (byte) 0, 4);
				drawNumber(game.player.equip[idx][0], LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + 23 + 27 * idx, LevelRenderer.cameraY + 35 + 32 + 32 + 32 + 3 + 12 , smallDigitFrames, 28, 5);
			}
		}
	}

    /**
     * Draws the upgrade panel with held points, required points, three rows showing current and
     * next level, and a bar per attribute.
     */
    public void drawStatPanel()
    {
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 3 + 32, LevelRenderer.cameraY + 46, 170, 175, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 3 + 32, LevelRenderer.cameraY + 46, 170, 175, false, 20, 0, 3);
        
        
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 10 + 32, LevelRenderer.cameraY + 49, 155, 45, true, 20, 0x433C8F, 3);
        for(int i = 0; i < 3; i ++)
        	DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 80 + 32, LevelRenderer.cameraY + 97 + i * 40, 85, 24, true, 20, 0x433C8F, 3);


        labels = new String[]{"持有点", "所需点", "攻击", "防御", "敏捷"};
        int idx2 = 0;
        for (; idx2 < 2; ++ idx2)
            DrawQueue.addTextOutline((byte) 4, labels[idx2], LevelRenderer.cameraX + 15 + 32 + idx2 * 90, LevelRenderer.cameraY + 71, 0, 36, 0, 0xFFFFFF, 3);

        for (idx2 = 2; idx2 < 5; ++ idx2)
        {
            DrawQueue.addTextOutline((byte) 4, labels[idx2], LevelRenderer.cameraX + 15 + 32, LevelRenderer.cameraY + 119 + (idx2 - 2) * 40, 0, 36, 0, 0xFFFFFF, 3);
        }
        
        // Two level markers per row, 50 px apart, one after the current level and one after the
        // next level.
        for (idx2 = 0; idx2 < 2; ++ idx2)
            for (int idx3 = 0; idx3 < 3; ++ idx3)
            	DrawQueue.addTextOutline((byte) 4, "级", LevelRenderer.cameraX + 97 + 32 + idx2 * 50, LevelRenderer.cameraY + 119 + idx3 * 40, 0, 36, 0, 0xFFFFFF, 3);

        drawNumber(game.player.points, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 - 48, LevelRenderer.cameraY + 46 + 45, bigDigitFrames, 27, 4);
        // The required value is always drawn as the constant 5.
        drawNumber(5, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 48, LevelRenderer.cameraY + 46 + 45, bigDigitFrames, 27, 4);

        // The arrow steps 40 px per row, as the rows do.
        DrawQueue.addImage(29, LevelRenderer.cameraX + (blinkTick / 2 % 2 == 0 ? 0 : 2) + LevelRenderer.screenWidth / 2 - 10, LevelRenderer.cameraY + 46 + 45 + 25 + cursor * 40, 40, (byte)0, 4);

        // Each entry draws its level and level + 1 on its row, 40 px apart, using the small digit
        // table.
        for (idx2 = 0; idx2 < game.player.levels.length; ++ idx2)
        {
            drawNumber(game.player.levels[idx2], LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 8, LevelRenderer.cameraY + 46 + 45 + 25 + idx2 * 40, smallDigitFrames, 28, 4);
            drawNumber(game.player.levels[idx2] + 1, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 8 + 50, LevelRenderer.cameraY + 46 + 45 + 25 + idx2 * 40, smallDigitFrames, 28, 4);
        }
        // Bar width is attrs * 22 / 5 with integer division, so 3 gives 13 px and 5 gives 22 px.
        // The third bar sits 39 px below the second rather than 40.
        DrawQueue.addImageRegion(26, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 12 + 16, LevelRenderer.cameraY + 46 + 45 + 23, 0, 0, game.player.attrs[0] * 22 / 5, 7, 36, (byte) 0, 4);
        DrawQueue.addImageRegion(26, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 12 + 16, LevelRenderer.cameraY + 46 + 45 + 23 + 40, 0, 0, game.player.attrs[1] * 22 / 5, 7, 36, (byte) 0, 4);
        DrawQueue.addImageRegion(26, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 12 + 16, LevelRenderer.cameraY + 46 + 45 + 23 + 40 + 39, 0, 0, game.player.attrs[2] * 22 / 5, 7, 36, (byte) 0, 4);
    }

    
    
    

}
