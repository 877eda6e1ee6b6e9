import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /* 字体 */
    protected static final Font bodyFont;
    protected static final byte STATE_MENU = 5;
    static byte gameState;
    static int cursorRow;
    public static int blinkCounter;
    boolean running;
    static MusicPlayer audio;
    static GameCanvas instance;
    GameState2 game;
    private static final String[] aboutLines;
    static final String[] menuItems2;
    private int pageCount;
    int level;
    short map[][] = {
        {0, 18}, {55, 18}, {110, 18}, {165, 18},
        {17, 40}, {72, 40}, {127, 40}
    };
    byte[][] iconRects = {
        {0, 0, 7, 10}, {8, 0, 7, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10},
        {36, 0, 7, 10}, {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}
    };
    String message = "";
    String[] menuItems;
    String[] helpLines = {"返回游戏", "返回菜单", "帮助", "关于", "设置", "退出"};
    byte animState = 4;
    byte[][] animFrames = {
        {0, 0, 17, 26}, {17, 1, 17, 27}, {34, 0, 17, 26}, {51, 0, 20, 24},
        {0, 28, 20, 26}, {20, 29, 20, 25}, {40, 29, 20, 25}, {0, 54, 20, 26},
        {20, 55, 20, 25}, {40, 55, 20, 25}
    };
    byte[][] animTimes = {
        {0, 0, 15, 12}, {15, 0, 18, 15}, {33, 0, 10, 8}
    };
    int lineHeight = 10;
    int menuTop = 105;
    int lastLevel;
    byte particleCount = -1;
    byte flag;
    byte difficulty;
    byte[][] bagSlots = {
        {0, 1, 9, 11}, {11, 1, 6, 11}, {19, 1, 9, 11}, {29, 1, 9, 11}, {39, 1, 9, 11},
        {49, 1, 9, 11}, {59, 1, 9, 11}, {69, 1, 9, 11}, {79, 1, 9, 11}, {89, 1, 9, 11},
        {99, 0, 7, 12}
    };
    static byte flag2;
    byte[][] icons = {
        {0, 0, 7, 10}, {8, 0, 5, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10},
        {36, 0, 7, 10}, {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}
    };
    byte[][] enemyTable = {
        {0, 0, 27, 13}, {0, 14, 25, 13}, {0, 28, 27, 13}
    };
    String[] characterNames = {
        "旁白", "杨悔", "黎墨瞅", "秦无双", "众人", "小魔女", "老玩童", "郭庆", "郭小芙", "欧阳疯",
        "孙奶奶", "黄大夫", "无情谷主", "金轮和尚", "蒙古王子", "赵志平", "???", "全真弟子"
    };
    byte[][] cellMap = {
        {0, 0, 0, 0}, {0, 0, 25, 13}, {38, 26, 37, 13}, {0, 26, 37, 13}, {76, 26, 25, 13},
        {26, 0, 37, 13}, {64, 0, 37, 13}, {77, 13, 25, 13}, {0, 39, 37, 13}, {0, 13, 37, 13},
        {38, 13, 37, 13}, {38, 39, 37, 13}, {50, 65, 49, 13}, {0, 52, 49, 13}, {0, 65, 49, 13},
        {50, 52, 37, 13}, {76, 40, 27, 11}, {0, 0, 0, 0}
    };

    byte animDelay = 8;
    byte fontHeight = 1,
            fontWidth = 3;
    /**
     * Field initializers run in declaration order, so animDelay and fontHeight must stay above
     * this. With the current values, cameraX = 240 / 8 = 30 and cameraY = 320 / 30 + 1 = 11.
     */
    int cameraX = (240 / animDelay);
    int cameraY = (320 / cameraX) + 1;
    int[] counts = new int[cameraY];
    /**
     * With the values above, timer = 11 * 1 + 30 / 2 + 2 = 28.
     */
    int timer = cameraY * fontHeight + cameraX / 2 + 2;

    String itemNames[][] = {
        {"全真教一层", "全真教二层"}, {"华山"}, {"终南山一层", "终南山二层"},
        {"活死人墓一层", "活死人墓二层"}, {"铁枪庙"}, {"嘉兴镇"}, {"破窑洞"},
        {"龙驹寨"}, {"厉鬼峰一层", "厉鬼峰二层"}, {"陆家庄一层", "陆家庄二层"},
        {"断肠崖一层", "断肠崖二层", "断肠崖三层"}, {"山间茅屋"},
        {"绝情谷一层", "绝情谷二层"}, {"豺狼谷口一层", "豺狼谷口二层"},
        {"独孤求败隐居处一层", "独孤求败隐居处二层"}
    };
    byte cacheBytes[] = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    byte idleBytes[] = {0, 2, 3, 5, 7, 8, 9, 10, 11, 13, 15, 18, 19, 21, 23};

    public GameCanvas() {
        level = 0;
        setFullScreenMode(true);
        // instance is set before game is built, so anything reaching instance during that
        // construction sees game still null.
        instance = this;
        game = new GameState2();
    }

    private void drawBeggarAnim(Graphics g, int type) {
        Image img = null;
        // Only types -5, -4 and -3 pick an image. Any other value leaves img null, and drawImage
        // then throws NullPointerException.
        switch (type) {
            case -5:
                img = DrawQueue.getImage(31);
                break;
            case -4:
                img = DrawQueue.getImage(2);
                break;
            case -3:
                img = DrawQueue.getImage(65);
                break;
        }
        // cursorRow is used here as a frame counter, so it must be reset before this screen
        // starts. After 20 frames, control passes to keyPressed(100).
        cursorRow++;
        if (cursorRow <= 20) {
            fillScreen(g, 0xFFFFFF);
            g.drawImage(img, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            keyPressed(100);
        }
    }

    // 沿给定方向查找下一个非空(-1 以外)的格子，找不到时返回起点
    public static int findNextCell(int start, int dir, int cols, byte[] cellMap) {
        int current = start;
        while (true) {
            int step = 0;
            // dir 0 and 1 move a whole row (cols cells), and 2 and 3 move one cell. Horizontal
            // moves do not stop at a row edge, so they run on into the next or previous row.
            switch (dir) {
                case 0:
                    step = -cols;
                    break;
                case 1:
                    step = cols;
                    break;
                case 2:
                    step = -1;
                    break;
                case 3:
                    step = 1;
                    break;
            }
            if (step < 0) {
                // The test is current >= |step|, so current + step never goes below 0; with cols =
                // 4 and current = 3, moving up stops here.
                if (current > Math.abs(step) - 1) {
                    current += step;                    // 每次循环向负方向移动 step 个 cell
                } else {
                    break;                              // 越界，返回起点
                }
            } else {
                // This keeps current + step below cellMap.length; with 12 cells, cols = 4 and
                // current = 8, moving down stops here.
                if (current >= cellMap.length - step) {
                    break;                              // 越界，返回起点
                }
                current += step;
            }
            // Cells equal to -1 are skipped, so the search keeps stepping in the same direction
            // until it finds a non-empty cell or runs off the array.
            if (cellMap[current] != -1) {
                return current; // 找到非空映射，返回
            }
        }
        return start;
    }

    //感谢界面
    private void drawThanksScreen(Graphics g) {
        ScreenLayout.setOrigin(0, 0);
        String[] textLines = new String[]{"感谢使用新浪产品"};
        g.setFont(bodyFont);
        for (int i = 0; i < textLines.length; i++) {
            DrawQueue.addText((byte) 4, textLines[i], 120, 40 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
        }
        // This also counts frames through cursorRow, and the game exits after 30 frames.
        cursorRow++;
        if (cursorRow > 30) {
            GameMIDlet.exitGame();
        }
    }

    private void drawVictoryScreen() {
        cursorRow++;
        // The text is anchored at its bottom and rises 5 px per frame. From frame 69 on, 320 - 69
        // * 5 = -25 is held at -20.
        int startY = 320 - cursorRow * 5;
        if (startY < -20) {
            startY = -20;
        }
        if (cursorRow <= 100) {
            String[] lines = new String[]{"恭喜通关"};
            for (int i = 0; i < lines.length; i++) {
                DrawQueue.addText((byte) 4, lines[i], 120, startY + i * 20,  Graphics.BOTTOM | Graphics.HCENTER, 16777215, 0);
            }
        } else {
            // running is the sound switch shown on the settings screen, so the music restarts only
            // when sound is on.
            if (running) {
                audio.stopTrack();
                audio.playTrack(0);
            }
            setGameState((byte) 18);
            flag = 0;
            difficulty = 0;
        }
    }

    private void drawAboutScreen(Graphics g, int clipX, int clipY) {
        fillScreen(g, 0);
        g.setFont(bodyFont);
        DrawQueue.addText((byte) 4, "关      于", clipX + 120, clipY + 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        g.setFont(bodyFont);
        for (int i = 0; i < aboutLines.length; i++) {
            DrawQueue.addText((byte) 4, aboutLines[i], clipX + 120, clipY + 42 + i * 22,  Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        }
        DrawQueue.addText((byte) 4, "返回", 239 + ScreenLayout.offsetX, 319 + ScreenLayout.offsetY, Graphics.BOTTOM | Graphics.RIGHT, 15790335, 111);
    }

    private void drawCharacterList(Graphics g) {
        fillScreen(g, 0);
        int rows = 12;
        // This rounds up to whole pages of 12, so 25 names give 3 pages. An empty list still gives
        // 1 page, because -1 / 12 truncates to 0.
        pageCount = (menuItems2.length - 1) / 12 + 1;
        if (cursorRow >= pageCount || cursorRow < 0) {
            // The wrap only works when cursorRow is at most one page out of range. With 3 pages,
            // -1 becomes 2 and 3 becomes 0, but -4 would stay negative.
            cursorRow = (cursorRow + pageCount) % pageCount;
        }
        int offset = cursorRow * 12;
        // 显示当前页的名字
        g.setFont(bodyFont);
        for (int i = 0; i < 12 && offset + i < menuItems2.length; i++) {
            DrawQueue.addText((byte) 4, menuItems2[offset + i], ScreenLayout.offsetX + 120, 20 + i * 22  + ScreenLayout.offsetY, Graphics.TOP | Graphics.HCENTER, 0xf0f0ff, 111);
        }
        // The "<<" and ">>" hints are hidden on the first and last page.
        if (cursorRow != 0) {
            DrawQueue.addText((byte) 4, "<<", 119 + ScreenLayout.offsetX, ScreenLayout.offsetY + 320 - 2, Graphics.BOTTOM | Graphics.RIGHT, 0xf0f0ff, 111);
        }
        if (cursorRow != pageCount - 1) {
            DrawQueue.addText((byte) 4, ">>", 121 + ScreenLayout.offsetX, ScreenLayout.offsetY + 320 - 2, Graphics.BOTTOM | Graphics.LEFT, 0xf0f0ff, 111);
        }
        DrawQueue.addText((byte) 4, "返回", 239 + ScreenLayout.offsetX, 319 + ScreenLayout.offsetY, Graphics.BOTTOM | Graphics.RIGHT, 0xf0f0ff, 111);

    }

    private void drawSettingsScreen(Graphics g) {
        fillScreen(g, 0);
        DrawQueue.addText((byte) 4, "游戏设置", 121 + ScreenLayout.offsetX, 30 + ScreenLayout.offsetY, Graphics.TOP | Graphics.HCENTER, 15790335, 1);
        DrawQueue.addText((byte) 4, "声音", 120 + ScreenLayout.offsetX - 60, 160 + ScreenLayout.offsetY, Graphics.BOTTOM | Graphics.LEFT, 16777215, 1);
        DrawQueue.addText((byte) 4, running ? "开" : "关", 120 + ScreenLayout.offsetX + 60, 160 + ScreenLayout.offsetY, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 1);
        DrawQueue.addText((byte) 4, "返回", 239 + ScreenLayout.offsetX, 319 + ScreenLayout.offsetY, Graphics.BOTTOM | Graphics.RIGHT, 15790335, 111);
    }

    public void drawMainMenu() {
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX, ScreenLayout.offsetY, 240, 320, true, 20, 0xE298B4, 1);
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX, ScreenLayout.offsetY, 240, 44, true, 20, 0x8E87B4, 1);
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX, ScreenLayout.offsetY, 239, 44, false, 20, 0, 1);
        menuItems = new String[]{"道具", "特技", "装备", "强化", "任务", "地图", "系统"};
        // The first 4 items sit on the top row 55 px apart. The last 3 sit on the second row,
        // shifted 15 px right.
        for (int i = 0; i < 4; i++) {
            DrawQueue.addTextOutline((byte) 4, menuItems[i], ScreenLayout.offsetX + 20 + i * 55, ScreenLayout.offsetY + 20, 0, Graphics.BOTTOM | Graphics.LEFT, 0, 0xFFFFFF, 1);
        }
        for (int i = 4; i < 7; i++) {
            DrawQueue.addTextOutline((byte) 4, menuItems[i], ScreenLayout.offsetX + 35 + (i - 4) * 55, ScreenLayout.offsetY + 44, 0, Graphics.BOTTOM | Graphics.LEFT, 0, 0xFFFFFF, 1);
        }
    }

    public void drawItemPanel() {
        // Each slot holds {count, bank, index}. The detail box is drawn only for a non-empty slot
        // and only in state 24.
        if (game.current.slots[cursorRow][0] > 0 && gameState == 24) {

            int bian = game.current.slots[cursorRow][1] == 0 ? 12 : 11;
            DrawQueue.addSpriteShorts(bian, ScreenLayout.offsetX + 22 + 32, ScreenLayout.offsetY + 220, game.spriteBank[game.current.slots[cursorRow][1]][game.current.slots[cursorRow][2]], 33, (byte) 0, 4);
            Vector lines = wrapText(game.textBank[game.current.slots[cursorRow][1]][game.current.slots[cursorRow][2]][1], 6);
            int lineCount = lines.size();
            for (int i = 0; i < lineCount; i++) {
                DrawQueue.addTextOutline((byte) 4, (String) (lines.elementAt(i)), ScreenLayout.offsetX + 100 + 32, ScreenLayout.offsetY + 222 + i * 22, 0, 33, 0, 0xFFFFFF, 4);
            }
        }
        // The slots are shown as two pages of 5. cursorRow 0 to 4 is page 1 and 5 to 9 is page 2,
        // so the cursor y uses cursorRow modulo the page.
        if (cursorRow < 5) {
            if (gameState == 24) {
                // blinkCounter / 2 % 2 shifts the cursor 2 px right on alternate pairs of ticks.
                DrawQueue.addImage(29, ScreenLayout.offsetX + 30 + 32 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), ScreenLayout.offsetY + 39 + 30 + 15 + cursorRow * 24, Graphics.BOTTOM | Graphics.RIGHT, (byte) 0, 4);
            }
            // The first page covers slots.length / 2 entries while the second starts at a fixed 5.
            // The two pages line up only when there are 10 slots.
            for (int i = 0; i < game.current.slots.length / 2; i++) {
                if (game.current.slots[i][0] > 0) {
                    DrawQueue.addText((byte) 4, game.textBank[game.current.slots[i][1]][game.current.slots[i][2]][0], ScreenLayout.offsetX + 30 + 12 + 32, ScreenLayout.offsetY + 90 + i * 24, 36, 0xFFFFFF, 4);
                    drawDigits(game.current.slots[i][0], ScreenLayout.offsetX + 30 + 36 + 84 + 32, ScreenLayout.offsetY + 85 + i * 24, bagSlots, 27, 4);
                }
            }
        } else if (cursorRow >= 5 && cursorRow < 10) {
            if (gameState == 24) {
                DrawQueue.addImage(29, ScreenLayout.offsetX + 30 + 32 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), ScreenLayout.offsetY + 39 + 30 + 15 + (cursorRow - 5) * 24, Graphics.BOTTOM | Graphics.RIGHT, (byte) 0, 4);
            }

            for (int i = 5; i < game.current.slots.length; i++) {
                if (game.current.slots[i][0] > 0) {
                    DrawQueue.addText((byte) 4, game.textBank[game.current.slots[i][1]][game.current.slots[i][2]][0], ScreenLayout.offsetX + 30 + 12 + 32, ScreenLayout.offsetY + 90 + (i - 5) * 24, 36, 0xFFFFFF, 4);
                    drawDigits(game.current.slots[i][0], ScreenLayout.offsetX + 30 + 36 + 84 + 32, ScreenLayout.offsetY + 85 + (i - 5) * 24, bagSlots, 27, 4);
                }
            }
        }
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX  + 7+32, ScreenLayout.offsetY + 46, 163, 206, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX + 7 +32, ScreenLayout.offsetY  + 46, 163, 206, false, 20, 0, 3);
        for (int i = 0; i < 5; i++) {
            DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX + 33 +32, ScreenLayout.offsetY + 70 + i * 24, 130, 22, true, 20, 0x433C8F, 3);
        }
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX + 12+32, ScreenLayout.offsetY  + 200 , 20, 20, true, 20, 0x433C8F, 3);
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX + 33 +32, ScreenLayout.offsetY + 200 , 130, 50, true, 20, 0x433C8F, 3);
        menuItems = new String[]{"名称", "数量"};
        for (int i = 0; i < menuItems.length; i++) {
            DrawQueue.addTextOutline((byte) 4, menuItems[i], ScreenLayout.offsetX + 42 +32 + i * 88, ScreenLayout.offsetY + 69, 0, Graphics.BOTTOM | Graphics.LEFT, 0, 0xFFFFFF, 3);
        }
        // This draws the page number, 1 or 2.
        drawDigits(cursorRow < 5 ? 1 : 2, ScreenLayout.offsetX + 20+32, ScreenLayout.offsetY + 68, bagSlots, 27, 4);
    }

    public void drawSkillPanel() {
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX   + 1+32, ScreenLayout.offsetY + 46, 174, 155, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX + 1 +32,  ScreenLayout.offsetY + 46, 174, 155, false, 20, 0, 3);
        for (int i = 0; i < 6; i++) {
            DrawQueue.addRectangle((byte) 1, ScreenLayout.offsetX + 6+32, ScreenLayout.offsetY + 57 + 23 * i, 165, 20, true, 20, 0x433C8F, 3);
        }
        for (int i = 0; i < 3; i++) {
            // When cursorRow is 0, the panel shows active skills (skillLevels 0 and 1); any other
            // value shows passive skills (2 and 3). The row whose number equals the stored level
            // is highlighted, so a level of 0 highlights nothing.
            int color1 = game.current.skillLevels[cursorRow  == 0  ? 0 : 2] == i + 1 ? 0xAFD6DE : 0;
            DrawQueue.addText((byte) 4, cursorRow  == 0 ? "玉女剑法" + (i + 1) + "层(主)" : "玉女心经" + (i + 1) + "层(被)", ScreenLayout.offsetX + 120 , ScreenLayout.offsetY + 46 + 32 + i * 23, 33, color1, 4);
            int color2 = game.current.skillLevels[cursorRow == 0 ? 1 : 3] == i + 1 ? 0xAFD6DE : 0;
            DrawQueue.addText((byte) 4, cursorRow  == 0 ? "美女拳法" + (i + 1) + "层(主)" : "左右互搏" + (i + 1) + "层(被)", ScreenLayout.offsetX + 120 , ScreenLayout.offsetY + 46 + 32 + 23 * 3 + i * 23, 33, color2, 4);
        }
    }

}
