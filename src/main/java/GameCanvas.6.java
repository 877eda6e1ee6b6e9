import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * These equal the MIDP key codes of digits 7 and 8.
     */
    public static final byte
    KEY_7 = 55,
    KEY_8 = 56;
    static byte gameState, nextState;
    static int score, cursorRow;
    static MusicPlayer audio;
    GameState2 game;
    boolean soundPlaying, needsRedraw, running;
    String message;
    byte[][] cellMap;
    short offsetsY[];
    byte difficulty, flag, lives;
    int menuTop, lineHeight, lastLevel;
    static byte flag2;
    private static int enabled;
    private int loadProgress;
    boolean gameOver;

    public void keyReleased(int id) {
        // Inventory sees releases only in state 11; onKeyReleased gets every release.
        if (gameState == 11) game.inventory.handleKeyReleased(id);
        onKeyReleased(id);
    }

    /**
     * Key handling depends on gameState. 50, 52, 53, 54 and 56 are the MIDP codes of digit keys 2,
     * 4, 5, 6 and 8. Each negative code shares a case with a digit: -1 with 2, -2 with 8, -3 with
     * 4, -4 with 6, and -5 and -6 with 5. -7 acts as back.
     */
    public void keyPressed(int id) {
        switch (gameState) {
            // Splash states advance on any key: -5 goes to -3, and -4 and -3 go to the music
            // prompt -2.
            case -5:
                setState((byte) -3);
                break;
            case -4:
                setState((byte) -2);
                break;
            case -3:
                setState((byte) -2);
                break;
            // -7 turns music off, -6, -5 and 5 turn it on; both continue to state -1. This matches
            // the prompt's left "是" and right "否" labels.
            case -2:
                switch (id) {
                    case -7: {
                        running = false;
                        setState((byte) -1);
                        break;
                    }
                    case -6: case -5: case 53: {
                        running = true;
                        setState((byte) -1);
                        break;
                    }
                }
                break;

            case 0:
                {
                    switch (id) {
                        case -6: case -5: case 53:
                            {
                                // score serves as the main menu cursor, 0..5, wrapping in both
                                // directions. Rows 0 and 1 both set pendingAction and reset the
                                // game. Only row 1 loads the saved state, and only row 1 leaves
                                // the current track playing.
                                switch (score) {
                                    case 0: {
                                        game.pendingAction = 1;
                                        audio.stopTrack();
                                        resetGame();
                                        setState((byte) 7);
                                        break;
                                    }
                                    case 1: {
                                        game.pendingAction = 1;
                                        resetGame();
                                        loadState();
                                        break;
                                    }
                                    case 2: {
                                        audio.stopTrack();
                                        setState((byte) 2);
                                        break;
                                    }
                                    case 3: {
                                        audio.stopTrack();
                                        setState((byte) 3);
                                        break;
                                    }
                                    case 4: {
                                        audio.stopTrack();
                                        setState((byte) 4);
                                        break;
                                    }
                                    case 5: {
                                        audio.stopTrack();
                                        setState((byte) 5);
                                        break;
                                    }
                                }
                                break;
                            }
                        case -4: case 54: {
                            if (score < 0x05) {
                                score += 1;
                            } else {
                                score = 0x00;
                            }
                            break;
                        }
                        case -3: case 52: {
                            if (score > 0x00) {
                                score -= 1;
                            } else {
                                score = 0x05;
                            }
                            break;
                        }
                    }
                    break;
                }

            case 2: {
                switch (id) {
                    case -7: {
                        // With music on, leaving to state 0 restarts track 0 and leaving to state
                        // 31 releases audio. The same rule repeats in states 3 and 4.
                        if (running) {
                            switch (nextState) {
                                case 0: {
                                    audio.playTrack(0);
                                    break;
                                }
                                case 31: {
                                    releaseAudio();
                                    break;
                                }
                            }
                        }
                        cursorRow = 0;
                        setState(nextState);
                        break;
                    }
                    case -4: case 54: {
                        // The cursor is capped at loadProgress - 1; with loadProgress 0 or 1 it
                        // stays at 0.
                        if (cursorRow < loadProgress - 1) {
                            cursorRow += 1;
                        }
                        break;
                    }
                    case -3: case 52: {
                        if (cursorRow > 0) {
                            cursorRow -= 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (id) {
                    case -7: {
                        if (running) {
                            switch (nextState) {
                                case 0: {
                                    audio.playTrack(0);
                                    break;
                                }
                                case 31: {
                                    releaseAudio();
                                    break;
                                }
                            }
                        }
                        setState(nextState);
                        break;
                    }
                }
                break;
            }

            case 4: {
                switch (id) {
                    case -7: {
                        if (running) {
                            switch (nextState) {
                                case 0: {
                                    audio.playTrack(0);
                                    break;
                                }
                                case 31: {
                                    releaseAudio();
                                    break;
                                }
                            }
                        }
                        setState(nextState);
                        break;
                    }
                    case -6: case -5: case 53: {
                        // Only the flag flips here; its effect on audio is applied when leaving
                        // with -7.
                        running = !running;
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (id) {
                    case -6: case -5: case 53:
                        {
                            // A finished game goes to 20. With a save the image cache is cleared
                            // and the layout placed before entering 8. Otherwise the selection
                            // starts at savedCount in state 6.
                            if (gameOver) {
                                setState((byte) 20);
                            } else if (game.hasSave) {
                                DrawQueue.clearImageCache();
                                ScreenLayout.place(menuTop, lineHeight);
                                setState((byte) 8);
                            } else {
                                game.selectedIndex = game.savedCount;
                                setState((byte) 6);
                            }
                            break;
                        }
                }
                break;
            }
            case 8: {
                onKeyPressed(id);
                break;
            }
            case 10: {
                switch (id) {
                    case -6: case -5: case 53:
                        // Only the first confirm acts. Later presses are ignored until needsRedraw
                        // is cleared, so the cursor is not zeroed again.
                        if (!needsRedraw) {
                            needsRedraw = true;
                            cursorRow = 0;
                        }
                        break;
                }
                break;
            }
            case 11: {
                game.inventory.handleKeyPressed(id);
                break;
            }
            case 13: {
                switch (id) {
                    case -6: case -5: case 53:
                        {
                            DrawQueue.clearImageCache();
                            switch (cursorRow) {
                                case 0: {
                                    audio.stopTrack();
                                    game.pendingAction = 1;
                                    resetGame();
                                    loadState();
                                    break;
                                }
                                case 1: {
                                    audio.stopTrack();
                                    flag = 0;
                                    difficulty = 0;
                                    // offsetsY must have at least four entries, or this loop
                                    // throws. The same holds in the in-game menu.
                                    for (int i = 0; i < 4; i++) {
                                        offsetsY[i] = -10;
                                    }
                                    setState((byte) 18);
                                    if (running) {
                                        audio.playTrack(0);
                                    }
                                    break;
                                }
                            }
                            cursorRow = 0;
                            break;
                        }
                    case -2: case 56: {
                        if (cursorRow < 1) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow > 0) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 21: {
                // any key leaves the pause screen and resumes the saved state
                if (running) {
                    // lives holds the state recorded at hide time; states 0 and 18 (0x12) resume
                    // track 0, every other state resumes track 1.
                    switch (lives) {
                        case 0: case 0x12: {
                            audio.playTrack(0);
                            break;
                        }
                        default: {
                            audio.playTrack(1);
                        }
                    }
                }
                // Assigned directly rather than through setState, so cursorRow and nextState
                // survive the pause. Clearing soundPlaying lets the next hide record a state
                // again.
                gameState = nextState;
                soundPlaying = false;
                break;
            }
            case 22: {
                switch (id) {
                    case -7: {
                        releaseAudio();
                        setState((byte) 11);
                    }
                }
                break;
            }

            case 23: {
                switch (id) {
                    case -7: {
                        setState((byte) 11);
                        break;
                    }
                    case -6: case -5: case 53:
                        {
                            switch (cursorRow) {
                                case 0x00: {
                                    setState((byte) 24);
                                    break;
                                }
                                case 0x01: {
                                    setState((byte) 25);
                                    break;
                                }
                                // Entering the gem page also puts lastLevel back to 0.
                                case 0x02: {
                                    setState((byte) 26);
                                    lastLevel = 0x00;
                                    break;
                                }
                                case 0x03: {
                                    setState((byte) 27);
                                    break;
                                }
                                case 0x04: {
                                    setState((byte) 29);
                                    break;
                                }
                                case 0x05: {
                                    DrawQueue.clearImageCache();
                                    setState((byte) 30);
                                    break;
                                }
                                case 0x06: {
                                    setState((byte) 31);
                                }
                            }
                            break;
                        }
                    case -4: case 54: {
                        // Seven entries, 0..6, wrapping both ways.
                        if (cursorRow < 0x06) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -3: case 52: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x06;
                        }
                        break;
                    }
                }
                break;
            }

            case 24: {
                switch (id) {
                    case -7: {
                        setState((byte) 23);
                        break;
                    }
                    // Only a slot with a positive count opens detail state 33. The slot index is
                    // kept in lastLevel because setState zeroes cursorRow, and state 33 acts on
                    // lastLevel.
                    case -6: case -5: case 53: {
                        if (game.inventory.stock[cursorRow][0] > 0) {
                            message = "";
                            lastLevel = cursorRow;
                            setState((byte) 33);
                        }
                        break;
                    }
                    // Ten slots in two rows of five. The 4/6 keys flip between rows and keep the
                    // column (3 ↔ 8), so both keys do the same thing. The 2/8 keys walk 0..9 and
                    // wrap.
                    case -4: case 54: {
                        if (cursorRow < 0x05) {
                            cursorRow += 0x05;
                        } else if (cursorRow >= 0x05 && cursorRow < 0x0a) {
                            cursorRow -= 0x05;
                        }
                        break;
                    }
                    case -3: case 52: {
                        if (cursorRow < 0x05) {
                            cursorRow += 0x05;
                        } else if (cursorRow >= 0x05 && cursorRow < 0x0a) {
                            cursorRow -= 0x05;
                        }
                        break;
                    }
                    case -2: case 56: {
                        if (cursorRow < 0x09) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x09;
                        }
                        break;
                    }
                }
                break;
            }

            case 25: {
                switch (id) {
                    case -7: {
                        setState((byte) 23);
                        break;
                    }
                    case -4: case 54: {
                        if (cursorRow < 0x01) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -3: case 52: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x01;
                        }
                        break;
                    }
                }
                break;
            }
            case 26: {
                switch (id) {
                    case -7: {
                        setState((byte) 23);
                        break;
                    }
                    // Same rule as the stock grid: an empty gem slot does nothing, and the chosen
                    // index travels to state 32 in lastLevel.
                    case -6: case -5: case 53: {
                        if (game.inventory.gems[cursorRow][0] > 0) {
                            message = "";
                            lastLevel = cursorRow;
                            setState((byte) 32);
                        }
                        break;
                    }
                    // Eight slots in two rows of four, with the axes swapped compared with state
                    // 24. The 4/6 keys walk 0..7 and wrap; the 2/8 keys jump by four (6 → 2, 1 →
                    // 5).
                    case -4: case 54: {
                        if (cursorRow < 0x07) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -3: case 52: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x07;
                        }
                        break;
                    }
                    case -2: case 56: {
                        if (cursorRow < 0x04) {
                            cursorRow += 0x04;
                        } else if (cursorRow >= 0x04 && cursorRow < 0x08) {
                            cursorRow -= 0x04;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow < 0x04) {
                            cursorRow += 0x04;
                        } else if (cursorRow >= 0x04 && cursorRow < 0x08) {
                            cursorRow -= 0x04;
                        }
                        break;
                    }
                }
                break;
            }
            case 27: {
                switch (id) {
                    case -7: {
                        setState((byte) 23);
                        break;
                    }
                    case -6: case -5: case 53: {
                        // A point is spent only while points remain. Example: progress 4, points 3
                        // becomes progress 0, tally +1, points 2. refresh runs after every spend.
                        if (game.inventory.points > 0 && game.inventory.progress[cursorRow] < 6) {
                            // every fifth point raises the stat by one
                            if (++game.inventory.progress[cursorRow] == 5) {
                                game.inventory.progress[cursorRow] = 0;
                                game.inventory.tallies[cursorRow]++;
                            }
                            game.inventory.points -= 1;
                            game.inventory.refresh();
                        }
                        break;
                    }
                    // The 4/6 keys switch to the other page (27 ↔ 28). setState zeroes the cursor
                    // there, which matters because the pages have 3 and 4 rows.
                    case -4: case -3: case 52: case 54: {
                        setState((byte) 28);
                        break;
                    }
                    case -2: case 56: {
                        if (cursorRow < 0x02) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x02;
                        }
                        break;
                    }
                }
                break;
            }
            case 28: {
                switch (id) {
                    case -7: {
                        setState((byte) 23);
                        break;
                    }
                    case -6: case -5: case 53: {

                        // Same five-step counter as the stat page, but tiers only grow while they
                        // are between 0 and 2 before the increment, so 3 is the highest tier
                        // reachable here, and a negative tier blocks spending.
                        if (game.inventory.slots > 0 && game.inventory.tiers[cursorRow] >= 0 && game.inventory.tiers[cursorRow] < 0x03 && game.inventory.steps[cursorRow] < 6) {
                            if (++game.inventory.steps[cursorRow] == 5) {
                                game.inventory.steps[cursorRow] = 0;
                                game.inventory.tiers[cursorRow]++;
                            }
                            game.inventory.slots -= 1;
                            game.inventory.refresh();
                        }

                        break;
                    }
                    case -4: case -3: case 52: case 54: {
                        setState((byte) 27);
                        break;
                    }
                    case -2: case 56: {
                        if (cursorRow < 0x03) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x03;
                        }
                        break;
                    }
                }
                break;
            }
            case 29: case 30:
            {
                switch (id) {
                    case -7: {

                        // Both pages clear the image cache on the way back; state 30 is also
                        // entered after a clear.
                        DrawQueue.clearImageCache();
                        setState((byte) 23);
                    }
                }
                break;
            }
            case 31: {
                switch (id) {
                    case -7: {
                        setState((byte) 23);
                        break;
                    }
                    case -6: case -5: case 53: {
                        switch (cursorRow) {
                            case 0x00: {
                                setState((byte) 11);
                                break;
                            }
                            case 0x01: {
                                if (running) {
                                    audio.stopTrack();
                                    audio.playTrack(0);
                                }
                                setState((byte) 18);
                                flag = 0;
                                difficulty = 0;
                                for (int i = 0; i < 4; i++) {
                                    offsetsY[i] = -10;
                                }
                                break;
                            }
                            case 0x02: {
                                audio.stopTrack();
                                setState((byte) 2);
                                break;
                            }
                            case 0x03: {
                                audio.stopTrack();
                                setState((byte) 3);
                                break;
                            }
                            case 0x04: {
                                audio.stopTrack();
                                setState((byte) 4);
                                break;
                            }
                            case 0x05: {
                                audio.stopTrack();
                                setState((byte) 5);
                                break;
                            }
                        }
                        break;
                    }
                    case -2: case 56: {
                        // Rows 0..5 wrap. Rows 2..5 reach the same states as main menu rows 2..5.
                        if (cursorRow < 0x05) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x05;
                        }
                        break;
                    }
                }
                break;
            }
            case 32: {
                switch (id) {
                    case -7: {
                        setState(nextState);
                        break;
                    }
                    case -6: case -5: case 53:
                        {
                            // cursorRow picks the action, and lastLevel names the slot chosen on
                            // the previous page.
                            switch (cursorRow) {
                                case 0x00: {
                                    equipFromBag(lastLevel);
                                    break;
                                }
                                case 0x01: {
                                    useItem(lastLevel);
                                    break;
                                }

                            }
                            break;
                        }
                    case -2: case 56: {
                        if (cursorRow < 1) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow > 0) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 33: {
                switch (id) {
                    case -7: {
                        setState(nextState);
                        break;
                    }
                    case -6: case -5: case 53: {
                        switch (cursorRow) {
                            case 0x00: {
                                equipItem(lastLevel);
                                break;
                            }
                            case 0x01: {
                                consumeItem(lastLevel);
                                break;
                            }
                            case 0x02: {
                                discardQuestItem(lastLevel);
                                break;
                            }

                        }
                        break;
                    }
                    case -2: case 56: {
                        if (cursorRow < 0x02) {
                            cursorRow += 1;
                        } else {
                            cursorRow = 0x00;
                        }
                        break;
                    }
                    case -1: case 50: {
                        if (cursorRow > 0x00) {
                            cursorRow -= 1;
                        } else {
                            cursorRow = 0x02;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Audio stays stopped on show. Music restarts only when a key leaves pause state 21.
     */
    public void showNotify() {
        audio.stopTrack();
    }

    /**
     * With enabled at 1 this hide is only counted (enabled becomes 2) and no pause is entered;
     * with any other value audio stops and the canvas switches to pause state 21.
     */
    public void hideNotify() {
        if (enabled == 1) {
            enabled += 1;
        } else {
            audio.stopTrack();
            // remember the state to return to once the pause screen is left
            if (!soundPlaying) {
                lives = gameState;
            }
            soundPlaying = true;
            gameState = 21;
        }
    }

    public static void drawPanel(int x, int y, int width, int height, int zIndex, boolean border, String title, int textColor) {
        if (border) {
            // A bordered panel is an outline, an inner fill one z level lower (zIndex - 1), and
            // lines along the bottom and right edges.
            DrawQueue.addRoundRect((byte) 0, x, y, width, height, 0x04, 0x04, false, 0x21, 0x644543, zIndex);
            DrawQueue.addRectangle((byte) 0x01, x + 2, y + 2, width - 4, height - 4, true, 0x21, 0x997776, zIndex - 1);

            DrawQueue.addRectShape((byte) 3, x + 0x02, y + height - 2, x + width - 2, y + height - 2, 0x21, 0x7D6D7A, zIndex);
            DrawQueue.addRectShape((byte) 3, x + width - 2, y + 2, x + width - 2, y + height - 2, 0x21, 0x7D6D7A, zIndex);
        } else {
            DrawQueue.addRoundRect((byte) 0, x, y, width, height, 0x04, 0x04, true, 0x21, 0x6FD1F1, zIndex);
        }
        //先画阴影，再画正常文字
        DrawQueue.addText((byte) 4, title, x + width / 0x02 + 1, border? y + 0x02 -2 : y, 0x21, 0x00, zIndex);
        DrawQueue.addText((byte) 4, title, x + width / 0x02, border? y + 0x01 -2: y, 0x21, textColor, zIndex);
    }

    public void clearScreen(Graphics g, int bgColor) {
        g.setColor(bgColor);
        // Always fills a 240 by 320 area at the layout origin, whatever size the Canvas reports.
        g.fillRect(ScreenLayout.originX, ScreenLayout.originY, 0xf0, 0x140);
    }

    /**
     * Every transition zeroes the cursor and stores the state being left in nextState, which the
     * back key (-7) in many screens hands straight back to setState. Two calls in a row lose the
     * first origin: 23 → 26 makes nextState 23, then 26 → 32 makes it 26, so back from 32 returns
     * to 26.
     */
    public static void setState(byte state) {
        cursorRow = 0x00;
        nextState = gameState;
        gameState = state;
    }

    public void drawMusicPrompt(Graphics g) {
        clearScreen(g, 0x00);

        DrawQueue.addText((byte) 4, "是否开启音乐", 0x78, 0xa0, 0x21, 0xFFFFFF, 50);
        DrawQueue.addText((byte) 4, "是",0xa, 0x013b, 0x21, 0xFFFFFF, 50);
        DrawQueue.addText((byte) 4, "否", 0xe6, 0x013b, 0x21, 0xFFFFFF, 50);
    }

    public void drawLoading(Graphics g) {
        clearScreen(g, 0x00);

        DrawQueue.addText((byte) 4, "加载中", 0x78, 0x96, 0x11, 0xFFFFFF, 10);
        // The bar width is cursorRow * 240 / 10, e.g. cursorRow 5 gives 120 pixels. It is drawn
        // before the increment, so the first frame shows width 0.
        DrawQueue.addRectangle((byte) 1, 0x00, 0x00aa, (cursorRow * 0xf0) / 10, 2, true, 20, 0xff0000, 10);

        // Each call advances one step. The tenth call moves to state 18, and setState puts
        // cursorRow back to 0 for that screen.
        cursorRow++;
        switch (cursorRow) {
            case 10: {
                setState((byte) 18);
                flag = 0;
                difficulty = 0;
            }
        }
    }

}
