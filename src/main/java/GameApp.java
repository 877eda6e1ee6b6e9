/*
 * Defines a full-screen MIDP canvas that holds the game's shared constants (screen size, key
 * codes, numbered states) and static state used across screens, and draws several non-gameplay
 * screens. Most drawing queues text and rectangles through DrawQueue, with positions offset by the
 * LevelRenderer camera, while a few screens paint the background directly through Graphics. The
 * static cursor is reused by every screen, as a frame counter for timed screens and as a page
 * index for the story screen, so its meaning depends on which screen is being drawn. Gameplay
 * itself is delegated to the Game object built in the constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameApp extends Canvas {
    /**
     * Face 0, style 0 and size 0 are MIDP's system face, plain style and medium size; size 8 on
     * the next line is the small size.
     */
    protected static final Font normalFont = Font.getFont(0, 0, 0);
    protected static final Font smallFont = Font.getFont(0, 0, 8);
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;
    /**
     * Raw negative key codes compared against for the direction keys, the soft keys and the centre
     * fire key.
     */
    public static final int keyUp = -1;
    public static final int keyDown = -2;
    public static final int keyLeft = -3;
    public static final int keyRight = -4;
    public static final int keyLeftSoft = -6;
    public static final int keyRightSoft = -7;
    public static final int keyFire = -5;
    /**
     * These codes are the character codes of '0' to '9', '*' and '#', which MIDP uses for the
     * number keys. GAME_KEY_FIRE_CODE is key 5.
     */
    public static final byte keyNum0 = 48;
    public static final byte keyNum1 = 49;
    public static final byte keyNum2 = 50;
    public static final byte keyNum3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte GAME_KEY_FIRE_CODE = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_STAR = 42;
    public static final byte KEY_HASH = 35;
    protected static final byte stateMinus5 = -5;
    protected static final byte stateMinus4 = -4;
    protected static final byte stateMinus3 = -3;
    protected static final byte stateMinus2 = -2;
    protected static final byte stateMinus1 = -1;
    protected static final byte state0 = 0;
    protected static final byte state1 = 1;
    protected static final byte state2 = 2;
    protected static final byte state3 = 3;
    protected static final byte state4 = 4;
    protected static final byte state5 = 5;
    protected static final byte state6 = 6;
    protected static final byte state7 = 7;
    protected static final byte state8 = 8;
    protected static final byte state9 = 9;
    protected static final byte state10 = 10;
    protected static final byte state11 = 11;
    protected static final byte state12 = 12;
    protected static final byte state13 = 13;
    protected static final byte state14 = 14;
    protected static final byte state18 = 18;
    protected static final byte state20 = 20;
    protected static final byte state21 = 21;
    protected static final byte state22 = 22;
    protected static final byte state23 = 23;
    protected static final byte state24 = 24;
    protected static final byte state25 = 25;
    protected static final byte state26 = 26;
    protected static final byte state27 = 27;
    protected static final byte state28 = 28;
    protected static final byte state29 = 29;
    protected static final byte state30 = 30;
    protected static final byte state31 = 31;
    protected static final byte state32 = 32;
    protected static final byte state33 = 33;
    /**
     * Both start at -5, the value that drawSplashImage maps to its first splash image.
     */
    static byte state = -5;
    static byte previousState = -5;
    /**
     * Shared counter whose meaning changes per screen: the splash, thanks and level-clear screens
     * count frames with it, and the story screen uses it as a page index.
     */
    static int cursor = 0;
    static int tick = 0;
    public static int blinkTick = 0;
    boolean soundOn;
    static MusicPlayer sound = new MusicPlayer();
    static GameApp instance;
    Game game;
    private static final String[] contactInfo = new String[]{"示例无线代理发行", "客服电话及邮箱：", "010-00000000", "service@mail.example"};
    static final String[] storyLines = new String[]
            {"游戏背景", "南宋年间，内忧外",
             "患，武林上互相仇", "杀。郭靖与黄蓉一",
             "家却在桃花岛上过", "着宁静的生活。及",
             "后，为了寻访黄药", "师而重返中原，巧",
             "遇杨康之子扬过，", "郭靖见他年幼乏人",
             "照顾，把他带回桃", "花岛抚养。后因扬",
             "过个性顽劣，郭靖", "送他到重阳宫拜师",
             "学武。杨过个性倔", "强，常常触怒师父", "，为避祸而闯入后",
             "山禁地，被孙婆婆", "救入古墓，还得古",
             "墓主人小龙女收他", "为徒……", "按键说明", "方向键左右:移动",
             "方向键上:跳", "方向键下:预览视角", "数字键5:攻击",
             "数字键7:必杀", "数字键9:必杀", "数字键0:使用道具",
             "左软键:菜单/确定", "右软键:暂停/返回"};
    private int pageCount;
    int selection = 0;
    short[][] tabPositions = {{0, 18}, {55, 18}, {110, 18}, {165, 18}, {17, 40}, {72, 40}, {127, 40}};
    byte[][] digitFrames = {{0, 0, 7, 10}, {8, 0, 7, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10}, {36, 0, 7, 10},
            {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}};
    String message = "";
    String[] labels;
    String[] pauseMenuItems = {"返回游戏", "返回菜单", "帮助", "关于", "设置", "退出"};
    /**
     * These indexes match the positions of the entries in pauseMenuItems, so index 0 is resume and
     * index 5 is exit.
     */
    static final byte MENU_RESUME = 0;
    static final byte MENU_MAIN = 1;
    static final byte MENU_HELP = 2;
    static final byte MENU_ABOUT = 3;
    static final byte MENU_SETTINGS = 4;
    static final byte MENU_EXIT = 5;
    static final byte INITIAL_AMOUNT = 4;
    byte walkDirection = 4;
    byte subState;
    byte flashFrame;
    boolean facingRight;
    byte[][] bodyFrames = {{0, 0, 17, 26}, {17, 1, 17, 27}, {34, 0, 17, 26}, {51, 0, 20, 24}, {0, 28, 20, 26}, {20, 29, 20, 25},
            {40, 29, 20, 25}, {0, 54, 20, 26}, {20, 55, 20, 25}, {40, 55, 20, 25}};
    byte[][] flashFrames = {{0, 0, 15, 12}, {15, 0, 18, 15}, {33, 0, 10, 8}};
    int walkerX = 10;
    int walkerY = 105;
    byte[] itemIds;
    byte itemCursor;
    int chosenSlot;
    byte itemType;
    boolean itemSelected;
    byte[] itemCounts;
    byte[] skillLevels;
    byte[] equipment;
    byte[] upgrades;
    byte[] quests;
    short[] mapX;
    short[] mapY;
    byte selectedIndex = -1;
    byte hitStreak;
    byte introFrame;
    byte attackPhase;
    byte attackTimer;
    boolean attacking;
    byte[][] bigDigitFrames = {{0, 1, 9, 11}, {11, 1, 6, 11}, {19, 1, 9, 11}, {29, 1, 9, 11}, {39, 1, 9, 11}, {49, 1, 9, 11},
            {59, 1, 9, 11}, {69, 1, 9, 11}, {79, 1, 9, 11}, {89, 1, 9, 11}, {99, 0, 7, 12}};
    byte[][] smallDigitFrames = {{0, 0, 7, 10}, {8, 0, 5, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10}, {36, 0, 7, 10},
            {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}};
    byte[][] buttonFrames = {{0, 0, 27, 13}, {0, 14, 25, 13}, {0, 28, 27, 13}};
    boolean menuVisible;
    static int dialogLine;
    static byte chapter;
    static byte dialogEntry;
    static final int SCROLL_STEP = 1;
    static final int SCROLL_LIMIT = 10;
    static final byte DIALOG_FLAG = 1;
    String[] speakerNames = {"旁白", "杨悔", "黎墨瞅", "秦无双", "众人",
            "小魔女", "老玩童", "郭庆", "郭小芙", "欧阳疯",
            "孙奶奶", "黄大夫", "无情谷主", "金轮和尚",
            "蒙古王子", "赵志平", "???", "全真弟子"};
    byte[][] nameFrames = {{0, 0, 0, 0}, {0, 0, 25, 13}, {38, 26, 37, 13}, {0, 26, 37, 13}, {76, 26, 25, 13}, {26, 0, 37, 13},
            {64, 0, 37, 13}, {77, 13, 25, 13}, {0, 39, 37, 13}, {0, 13, 37, 13}, {38, 13, 37, 13}, {38, 39, 37, 13},
            {50, 65, 49, 13}, {0, 52, 49, 13}, {0, 65, 49, 13}, {50, 52, 37, 13}, {76, 40, 27, 11}, {0, 0, 0, 0}};
    static boolean dialogActive;
    byte transitionType;
    /**
     * Field initializers run top to bottom, so the derived values below depend on this order: with
     * 8 columns cellSize is 240 / 8 = 30 and rowCount is 320 / 30 + 1 = 11.
     */
    byte transitionColumns = 8;
    byte transitionStep = 1;
    byte transitionSpeed = 3;
    int cellSize = 240 / transitionColumns;
    int rowCount = 320 / cellSize + 1;
    /**
     * Holds one entry per row, so with the values above it has 11 entries.
     */
    int[] rowProgress = new int[rowCount];
    /**
     * With the values above this is 11 * 1 + 30 / 2 + 2 = 28.
     */
    int transitionLength = rowCount * transitionStep + cellSize / 2 + 2;
    /**
     * This array and areaVisited, areaLevels and areaMapRects each have 15 entries, so one area
     * index reaches the same position in all four; some areas list several floor names.
     */
    final String[][] areaNames = {{"全真教一层", "全真教二层"}, {"华山"},
            {"终南山一层", "终南山二层"},
            {"活死人墓一层", "活死人墓二层"}, {"铁枪庙"},
            {"嘉兴镇"}, {"破窑洞"}, {"龙驹寨"},
            {"厉鬼峰一层", "厉鬼峰二层"},
            {"陆家庄一层", "陆家庄二层"},
            {"断肠崖一层", "断肠崖二层", "断肠崖三层"},
            {"山间茅屋"}, {"绝情谷一层", "绝情谷二层"},
            {"豺狼谷口一层", "豺狼谷口二层"},
            {"独孤求败隐居处一层", "独孤求败隐居处二层"}};
    /**
     * Only index 3 starts marked as visited.
     */
    byte[] areaVisited = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    final byte[] areaLevels = {0, 2, 3, 5, 7, 8, 9, 10, 11, 13, 15, 18, 19, 21, 23};
    static final short[][] areaMapRects = {{80, 58, 15, 15}, {180, 64, 15, 15}, {28, 78, 15, 15}, {5, 100, 15, 15},
            {73, 108, 15, 15}, {126, 103, 15, 15}, {66, 136, 15, 15}, {167, 127, 15, 15}, {80, 173, 15, 15},
            {180, 158, 15, 15}, {283, 168, 15, 15}, {136, 193, 15, 15}, {269, 193, 15, 15}, {87, 223, 15, 15},
            {190, 238, 15, 15}};
    static int pageSize = 5;
    byte[][] dialogSpeakers;
    String[][] dialogTexts;
    RecordStore recordStore;

    /**
     * instance is assigned before the Game is built, so code run while constructing Game can
     * already reach this canvas through the static field.
     */
    public GameApp() {
        setFullScreenMode(true);
        instance = this;
        game = new Game();
    }

    private void drawSplashImage(Graphics g, int key_code) {
        Image img=null;
        // key_code picks the splash image; -5, -4 and -3 are the values that state counts up
        // through from its initial -5.
        switch(key_code){
            case -5: img=DrawQueue.getImage(31);break;
            case -4: img=DrawQueue.getImage(2);break;
            case -3: img=DrawQueue.getImage(65);break;
            default:break;
        }
        // Each image stays up for 20 frames; on the 21st call a synthetic key code 100 is passed
        // to keyPressed to move on, and no image is drawn on that frame.
        if(++cursor<=20) {
            clearScreen(g, 0xffffff);
            g.drawImage(img, 120, 160, Graphics.HCENTER|Graphics.VCENTER);
        }
        else{
            keyPressed(100);
        }
    }

    // Steps from currentCell in the given direction until a cell not marked -1 is found;
    // returns currentCell when the edge of the grid is reached first.
    public static int findNextFreeCell(int currentCell, int direction, int columns, byte[] flags) {
        // The working index advances while the original is kept, so a failed search returns the
        // starting cell unchanged.
        int currentCell2 = currentCell;
        while (true) {
            int round;
            // Directions 0 and 1 move a whole row up or down, and 2 and 3 move one cell; left and
            // right move by linear index, so they continue onto the neighbouring row rather than
            // stopping at a row end.
            switch (direction) {
                case 0:
                    round = -columns;
                    break;
                case 1:
                    round = columns;
                    break;
                case 2:
                    round = -1;
                    break;
                case 3:
                    round = 1;
                    break;
                default:
                    round = 0;
                    break;
            }
            if (round < 0) {
                // Stops when the step would go below index 0. For example, with 4 columns, moving
                // up from cell 5 checks cell 1, and if cell 1 is -1 the next check sees 1 <= 3 and
                // returns 5.
                if (currentCell2 <= Math.abs(round) - 1) {
                    return currentCell;
                }
                currentCell2 += round;
                if (flags[currentCell2] != -1) {
                    return currentCell2;
                }
            } else if (currentCell2 >= flags.length - round) {
                return currentCell;
            } else {
                currentCell2 += round;
                if (flags[currentCell2] != -1) {
                    return currentCell2;
                }
            }
        }
    }

    private void drawThanksScreen(Graphics graphics) {
        // Resets the camera so the queued text is placed in screen coordinates.
        LevelRenderer.setCamera(0, 0);
        String[] thanks = new String[]{"感谢使用示例产品"};
        graphics.setFont(smallFont);
        for (int i = 0; i < thanks.length; i++) {
            // Anchor 17 is TOP|HCENTER, and 16777215 is white.
            DrawQueue.addText((byte) 4, thanks[i], 120, 40 + (i * 20), 17, 16777215, 1);
        }
        // The game exits once this screen has been drawn on more than 30 frames.
        cursor++;
        if(cursor>30){
            GameMIDlet.exitGame();
        }
    }

    private void drawLevelClearScreen() {
        cursor++;
        // The text scrolls up 5 pixels per frame from the bottom edge: frame 1 gives y = 315, and
        // from frame 68 onward y stays at -20.
        int y=320-cursor*5;
        if(y<-20){
            y=-20;
        }
        if(cursor<=100){
            String[] sz = new String[]{"恭喜通关"};
            for(int i=0; i<sz.length; ++i) {
                // Anchor 33 is BOTTOM|HCENTER, so y marks the bottom of the text.
                DrawQueue.addText((byte)4, sz[i], 120, y+i*20, 33, 16777215, 0);
            }
            return;
        }else{
            // The music restarts from track 0 only when sound is enabled.
            if(soundOn){
                MusicPlayer.stopTrack();
                MusicPlayer.playTrack(0);
            }
            setScene((byte) 18);
            // The hit streak and intro frame are cleared after the scene switch, so the next
            // scene starts from zero.
            this.hitStreak=0;
            introFrame=0;
        }
    }

    private void drawAboutScreen(Graphics g,int offsetX,int offsetY){
        clearScreen(g,0);
        g.setFont(smallFont);
        // offsetX and offsetY shift the title and contact lines together, while the back label
        // below is placed from the camera position instead.
        DrawQueue.addText((byte) 4,"关      于",offsetX+120,20+offsetY,0x10|1,16777215,1);
        g.setFont(smallFont);
        for(int i=0;i<contactInfo.length;i++){
            // Contact lines start at y 42 and are spaced 22 pixels apart.
            DrawQueue.addText((byte) 4, contactInfo[i],offsetX+120,42+i*22+offsetY,0x10|1, 16777215, 1);
        }

        DrawQueue.addText((byte) 4,"返回",LevelRenderer.cameraX+239, LevelRenderer.cameraY+319,40, 15790335, 111);
    }

    private void drawStoryScreen(Graphics g) {
        clearScreen(g, 0);
        int linePerPage = 12;
        // Rounds up to whole pages: the 31 story lines give (31 - 1) / 12 + 1 = 3 pages, and the
        // last page holds 7 lines.
        pageCount = (storyLines.length - 1) / linePerPage +1;
        if (cursor >= pageCount||cursor<0) {
            // Wraps a page index that is one step outside the range, so -1 becomes 2 and 3 becomes
            // 0.
            cursor=(cursor+pageCount)%pageCount;
        }
        int offset = cursor * linePerPage;
        g.setFont(smallFont);
        // The second condition stops the loop early on the last, partial page.
        for (int i = 0; i< linePerPage &&i+ offset<storyLines.length; i++) {
            DrawQueue.addText((byte) 4, storyLines[i + offset],LevelRenderer.cameraX+120,LevelRenderer.cameraY+i*22+20,17, 15790335, 111);
        }

        // The previous and next markers show only when there is a page in that direction; anchors
        // 40 (BOTTOM|RIGHT) at x 119 and 36 (BOTTOM|LEFT) at x 121 place them on either side of
        // the centre line.
        if(cursor!= 0){
            DrawQueue.addText((byte) 4,"<<",LevelRenderer.cameraX+119, LevelRenderer.cameraY+320-2,40, 15790335, 111);
        }
        if(cursor!=pageCount-1){
            DrawQueue.addText((byte) 4,">>",LevelRenderer.cameraX+121, LevelRenderer.cameraY+320-2,36, 15790335, 111);
        }
        // The back label is anchored by its bottom-right corner to the corner of the screen.
        DrawQueue.addText((byte) 4,"返回",LevelRenderer.cameraX+239, LevelRenderer.cameraY+319,40, 15790335, 111);
    }

    private void drawSettingsScreen(Graphics g) {
        clearScreen(g, 0);

        DrawQueue.addText((byte) 4,"游戏设置",LevelRenderer.cameraX+121, LevelRenderer.cameraY+30,1|16, 15790335, 1);
        // The label is anchored bottom-left 60 pixels left of centre and the on/off value
        // bottom-right 60 pixels right of centre, so the two sit on one line.
        DrawQueue.addText((byte) 4,"声音", LevelRenderer.cameraX+120-60, LevelRenderer.cameraY+160, 36, 16777215, 1);
        DrawQueue.addText((byte) 4,soundOn?"开":"关", LevelRenderer.cameraX+120+60, LevelRenderer.cameraY+160, 40, 16777215, 1);
        DrawQueue.addText((byte) 4,"返回",LevelRenderer.cameraX+239, LevelRenderer.cameraY+319,40, 15790335, 111);
    }

    public void drawMainMenu() {
        // Paints the full-screen background, then the 44-pixel-high tab bar, then an unfilled
        // outline of that bar one pixel narrower than the screen.
        DrawQueue.addRectangle((byte)1, LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320, true, 20, 14850228,1);
        DrawQueue.addRectangle((byte)1, LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 44, true, 20, 9340852,1);
        DrawQueue.addRectangle((byte)1, LevelRenderer.cameraX, LevelRenderer.cameraY, 239, 44, false, 20,0,1);
        // Rebuilt on each call; the first four labels form the top tab row and the last three the
        // second row.
        labels=new String[]{
          "道具", "特技", "装备", "强化", "任务", "地图", "系统"
        };
        for (int i = 0; i <4; i++) {
            // Top row labels are anchored bottom-left at y 20 and x 20, 75, 130 and 185.
            DrawQueue.addTextOutline((byte) 4,labels[i],LevelRenderer.cameraX+20+i*55,LevelRenderer.cameraY+20,0, 36, 0, 16777215, 1);
        }
        for (int i = 4; i < 7; i++) {
            // Second row labels are anchored bottom-left at y 44 and x 35, 90 and 145, offset from
            // the top row.
            DrawQueue.addTextOutline((byte) 4,labels[i],LevelRenderer.cameraX+35+(i-4)*55,LevelRenderer.cameraY+44,0, 36, 0, 16777215, 1);
        }
    }


}
