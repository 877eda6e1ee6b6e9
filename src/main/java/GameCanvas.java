/*
 * Runs a 240x320 MIDP game as a state machine keyed by the byte gameState. paint dispatches on
 * that state, and each screen queues sprites, text and rectangles into DrawQueue; flushDrawQueue
 * then sorts them by depth and draws them once per frame. keyPressed dispatches on the same state
 * and moves between screens through setState, which zeroes the shared static cursorRow and records
 * previousState; cursorRow is both a menu cursor and the frame counter of timed screens. The
 * in-game menus edit Game.player's slot tables directly, runSceneScript advances the story stage
 * by stage, and saveGame and loadState write and read one record in a fixed byte order. Before all
 * this, the MIDlet constructor decrypts an embedded blob (RC4 keyed from SHA-1, checked by SHA-1)
 * into a splash image and header values; run then counts 32 shown frames, raises enabled and
 * starts the game, which unlocks paint, getResource and the time helpers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that startThread can run the startup frame loop in run on its own thread;
 * instance holds the canvas built by the no-argument constructor.
 */
public final class GameCanvas extends Canvas implements Runnable {

  protected static final Font mediumFont;
  /**
   * Small plain system font; paint sets it on every frame before the state dispatch, and the help,
   * about and dialogue screens set it again.
   */
  protected static final Font bodyFont;

  /**
   * Logical screen size; most layout code below uses the literals 240 and 320 directly, so
   * changing these two constants alone does not move those screens.
   */
  public static final int screenWidth = 240, screenHeight = 320;

  /**
   * MIDP game key codes as negative values; keyPressed matches the same numbers as literals (-1
   * up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft) rather than through
   * these names.
   */
  public static final int KEY_UP = -1, KEY_DOWN = -2;
  public static final int KEY_LEFT = -3, KEY_RIGHT = -4;
  public static final int KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7;
  public static final int KEY_FIRE = -5;

  /**
   * Keypad keys as their ASCII codes 48 to 57; keyPressed tests the literals 50, 52, 53, 54 and
   * 56, that is keys 2, 4, 5, 6 and 8, acting as up, left, fire, right and down.
   */
  public static final byte KEY_0 = (byte) '0', KEY_1 = (byte) '1';
  public static final byte KEY_2 = (byte) '2', KEY_3 = (byte) '3';
  public static final byte KEY_4 = (byte) '4', KEY_5 = (byte) '5';
  public static final byte KEY_6 = (byte) '6', KEY_7 = (byte) '7';
  public static final byte KEY_8 = (byte) '8', KEY_9 = (byte) '9';
  public static final byte KEY_STAR = (byte) '*';
  public static final byte KEY_POUND = (byte) '#';

  /**
   * Negative states run once at startup in the order set by keyPressed: LOGO_1 moves straight to
   * LOGO_3, then MUSIC_PROMPT, then STARTUP_LOADING, which hands over to STATE_TITLE after ten
   * frames.
   */
  protected static final byte STATE_LOGO_1 = (byte) -5;
  protected static final byte STATE_LOGO_2 = (byte) -4;
  protected static final byte STATE_LOGO_3 = (byte) -3;
  protected static final byte STATE_MUSIC_PROMPT = (byte) -2;
  protected static final byte STATE_STARTUP_LOADING = (byte) -1;

  /**
   * State values fit in a byte because gameState and previousState are bytes.
   */
  protected static final byte STATE_MAIN_MENU = 0;
  protected static final byte stateStart = 1;
  protected static final byte STATE_HELP = 2;
  protected static final byte STATE_ABOUT = 3;
  protected static final byte STATE_SETTINGS = 4;
  protected static final byte STATE_EXIT = 5;
  protected static final byte STATE_LEVEL_LOADING = 6;
  protected static final byte STATE_STORY = 7;
  protected static final byte STATE_WORLD_MAP = 8;
  protected static final byte STATE_LEVEL_START = 9;
  protected static final byte STATE_DIALOGUE = 10;
  protected static final byte STATE_PLAY = 11;
  protected static final byte STATE_WIPE = 12;
  protected static final byte STATE_GAME_OVER = 13;
  protected static final byte STATE_LEVEL_END = 14;
  protected static final byte STATE_TITLE = 18;
  protected static final byte STATE_ENDING = 20;
  /**
   * STATE_SYSTEM_PAUSE is entered from hideNotify and left by any key; STATE_PAUSE is left only by
   * the right soft key, which restarts the level track and returns to play.
   */
  protected static final byte STATE_SYSTEM_PAUSE = 21, STATE_PAUSE = 22;
  /**
   * States 23 to 33 are the in-game menu pages, each painted over drawMenuTabs; back (-7) on a
   * page returns to 23, while back on the popups 32 and 33 goes to previousState.
   */
  protected static final byte STATE_MENU_STATUS = 23;
  protected static final byte STATE_MENU_ITEMS = 24;
  protected static final byte STATE_MENU_SKILLS = 25;
  protected static final byte STATE_MENU_EQUIPMENT = 26;
  protected static final byte STATE_STRENGTHEN_STATS = 27;

  protected static final byte STATE_STRENGTHEN_SKILLS = 28;
  protected static final byte STATE_QUESTS = 29;
  protected static final byte STATE_MAP_VIEW = 30;
  protected static final byte STATE_SYSTEM_MENU = 31;
  protected static final byte STATE_EQUIP_POPUP = 32;
  protected static final byte STATE_ITEM_POPUP = 33;

  /**
   * gameState selects both the paint branch and the key handler; setState is the normal way to
   * change it, while hideNotify and the system-pause handler assign it directly so cursorRow is
   * kept.
   */
  static byte gameState = STATE_LOGO_1;
  static byte previousState = STATE_LOGO_1;
  /**
   * Main menu cursor, 0 to 5, wrapping on left and right; it also selects the label row in
   * drawMenuSelector and is reset to 0 by resetGame.
   */
  static int mainMenuRow;
  /**
   * Incremented once per painted frame after startup; blinkCounter / 2 % 2 gives the two-frame
   * arrow wobble, and % 2 or % 3 pace the dialogue flash, the bubble and the walk animation.
   */
  public static int blinkCounter;

  /**
   * Chosen on the music prompt and toggled in settings; the paths that start a track check it
   * first, while stopTrack calls run whatever its value.
   */
  boolean musicOn;
  static MusicPlayer audio = new MusicPlayer();

  /**
   * Set only by the no-argument constructor; the MIDlet constructor neither sets it nor creates
   * game.
   */
  static GameCanvas instance;

  Game game;

  /**
   * Lines of the about screen, drawn 22 pixels apart below the title.
   */
  private static final String[] aboutLines;
  static final String[] helpText;

  static {
    mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    aboutLines = new String[] {"示例无线代理发行", "客服电话及邮箱：", "010-00000000", "service@mail.example"};
    helpText = new String[] {"游戏背景", "南宋年间，内忧外",
      "患，武林上互相仇", "杀。郭靖与黄蓉一", "家却在桃花岛上过", "着宁静的生活。及",
      "后，为了寻访黄药", "师而重返中原，巧", "遇杨康之子扬过，", "郭靖见他年幼乏人",
      "照顾，把他带回桃", "花岛抚养。后因扬", "过个性顽劣，郭靖", "送他到重阳宫拜师",
      "学武。杨过个性倔", "强，常常触怒师父", "，为避祸而闯入后", "山禁地，被孙婆婆",
      "救入古墓，还得古", "墓主人小龙女收他", "为徒……", "按键说明", "方向键左右:移动",
      "方向键上:跳", "方向键下:预览视角", "数字键5:攻击", "数字键7:必杀", "数字键9:必杀",
      "数字键0:使用道具", "左软键:菜单/确定", "右软键:暂停/返回"};
    // Fifteen hotspot rectangles {x, y, width, height} on the world map, assigned here though
    // declared further down; index i lines up with placeFloorNames, placeUnlocked and
    // placeSceneIds, and findHotspot returns the first one overlapping the 15x15 cursor box.
    PLACE_AREAS = new short[][] {{80, 58, 15, 15}, {180, 64, 15, 15}, {28, 78, 15, 15}, {5, 100, 15, 15},
        {73, 108, 15, 15}, {126, 103, 15, 15}, {66, 136, 15, 15}, {167, 127, 15, 15}, {80, 173, 15, 15},
        {180, 158, 15, 15}, {283, 168, 15, 15}, {136, 193, 15, 15}, {269, 193, 15, 15}, {87, 223, 15, 15},
        {190, 238, 15, 15}};
  }

  /**
   * Action codes; ANIM_WALK and entityExit share the value 4, and the dialogue branch of paint
   * calls setAction with the literals 7 and 4.
   */
  static final byte  ANIM_IDLE      = 0;
  static final byte ANIM_ATTACK    = 1;
  static final byte  ANIM_HURT      = 2;
  static final byte  ANIM_DEATH     = 3;
  static final byte  entityExit     = 4;
  static final byte   entityTrap     = 5;
  static final byte   ANIM_WALK      = 4;

  /**
   * Rebuilt by paintSystemMenu on every frame; each value picks a 13-pixel row of image 23, in the
   * order of the six system menu actions handled in keyPressed.
   */
  byte[] systemMenuLabelRows;

/**
 * Carries the grid index from the items or equipment page into its popup, because setState zeroes
 * cursorRow; the popup's key handler passes it to equipItem, useItem, discardItem, equipFromBag or
 * discardEquipment.
 */
int selectedSlot;
 /**
  * State to resume after a system pause; paused keeps a second hideNotify from overwriting it with
  * STATE_SYSTEM_PAUSE itself.
  */
 byte stateBeforePause;
boolean paused;

/**
 * Per-flake arrays for the four intro snow flakes, allocated by updateSnow on its first call;
 * drift X is an offset around each flake's column at i * spacing.
 */
byte[] flakeDriftLimits;
byte[] flakeDirections;
byte[] flakeSpacings;
byte[] flakeDriftSteps;
 byte[] flakeSpeeds;
short[] flakeDriftX;
/**
 * Vertical flake positions; flakes past y 330 restart at -10, and the game-over and system menus
 * reset the first four to -10 before returning to the title.
 */
short[] flakeY;
byte flag;
/**
 * Intro frame counter read by drawIntro; every path into STATE_TITLE sets it to 0 first so the
 * intro replays from its first logo frame.
 */
byte introFrame;
/**
 * selectorFrame counts drawMenuSelector calls modulo 3, and selectorInset is the 5-pixel pull-in
 * applied on every third call.
 */
byte selectorInset;
byte selectorFrame;
/**
 * Set when a wipe finishes with game.stageIndex 32; drawStory then shows the ending text and the
 * story confirm key goes to STATE_ENDING. resetGame clears it.
 */
boolean gameCompleted;

/**
 * True while the current dialogue line slides up after a confirm press; drawDialog clears it after
 * four frames or when the page or script changes.
 */
boolean dialogScrolling;

  /**
   * dialogLine, chapter and dialogPage address dialogText[chapter][dialogPage] and the wrapped
   * line within it; chapter must be a valid group index of the loaded dialogue table.
   */
  static int dialogLine;

  static byte chapter;
  static byte dialogPage;

   static final int MENU_ITEM_COUNT = 1;

  static final int MAX_SCORE_ENTRIES = 10;
  static final byte ANIM_MOVE = 1;

byte animIndex;

  static boolean needsRedraw2;

static int loadCount;

/**
 * Filled by loadDialogs; each speaker byte is used by drawDialog as an index into
 * speakerNameRects.
 */
byte[][] dialogSpeakers;

String[][] dialogText;
/**
 * Opened by openRecordStore at the start of each save or load and closed again at the end of both;
 * record 1 holds the save.
 */
RecordStore recordStore;

 /**
  * Header values turned into decimal strings by loadResources and then decoded in place by paint,
  * one slot per frame; the isCheck methods hash slots 5, 15 and 18.
  */
 private static String[] dataStrings;

  /**
   * Encrypted input for loadData; loadResources sets it back to null once the splash image is
   * built, or on failure.
   */
  private static byte[] data;
  /**
   * Startup loop timing set by the MIDlet constructor: cacheIndex is the frame period in ms (64)
   * and cacheStamp the total (2048), so run counts 2048 / 64 = 32 shown frames before enabling the
   * game.
   */
  private int cacheIndex;
  private long cacheStamp;

  /**
   * Sum of frame periods added by run, not wall-clock time; with the constructor's values it ends
   * at exactly 2048, and it is subtracted from the hashes in the isCheck methods.
   */
  private static long elapsedTime;
  private static MIDlet midlet;
  private Image splashImage;

  /**
   * Value that byte 0 of the encrypted input must carry; decrypt rejects any other.
   */
  private byte magic = 2;
  /**
   * RC4 permutation, built by initRc4 and advanced by rc4Crypt.
   */
  private final byte [] rc4State = new byte[256];

  /**
   * bufferPos and bufferLimit hold the RC4 indexes i and j between rc4Crypt calls; initRc4 resets
   * both to 0.
   */
  private int bufferPos;
  private int bufferLimit;
  /**
   * digestA, digestB, chunkSize, chunkCount and chunkIndex are the five SHA-1 chaining words in
   * that order; byteCount counts processed bits (512 per block) and bufferLength the bytes waiting
   * in buffer.
   */
  private int digestA;
  private int digestB;
  private int chunkSize;
  private int chunkCount;
  private int chunkIndex;
  private long byteCount;
  private int bufferLength;
  private byte[] buffer;

  private static int dataKey0 = 466154551;
  private static long dataKey1 = -1938690742;
  private static int dataKey2 = 1333439271;
  private static long dataKey3 = 1333439271;
  private static int dataKey4 = 19526;
  /**
   * checkValue5, checkValue15 and checkValue18 are the values compared in isCheck5Invalid,
   * isCheck15Invalid and isCheck18Invalid.
   */
  private static long checkValue5 = 1788025160;
  private static int dataKey6 = 3172581;
  private static long dataKey7 = 408513641;
  private static int dataKey8 = -1867857405;
  private static long dataKey9 = 911820069;
  private static int dataKey10 = -108681091;
  private static long dataKey11 = 2041162680;
  private static int dataKey12 = -664336614;
  private static long dataKey13 = 163930757;
  private static int dataKey14 = 3172577;
  private static long checkValue15 = 1760009450;
  private static int dataKey16 = -1867857405;
  private static long dataKey17 = -1256792633;
  private static int checkValue18 = -1480140048;
  private static long dataKey19 = -1938690742;

    /**
     * Set by drawHelpPage on every frame; keyPressed in STATE_HELP caps the page cursor with it.
     */
    private int pageCount;
    int level;
    /**
     * Arrow anchor per status tab, cursorRow 0 to 6: four tabs on the row at y 18 and three at y
     * 40, following the label layout in drawMenuTabs.
     */
    short tabPositions[][] = {
        {0, 18}, {55, 18}, {110, 18}, {165, 18},
        {17, 40}, {72, 40}, {127, 40}
    };
    byte[][] iconRects = {
        {0, 0, 7, 10}, {8, 0, 7, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10},
        {36, 0, 7, 10}, {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}
    };
    /**
     * Feedback line shown in both popups, wrapped seven characters per line; the grid pages clear
     * it before opening a popup, and the actions set it only on failure.
     */
    String message = "";
    /**
     * Scratch label array reassigned by each painter that draws labels, so its contents depend on
     * the last page painted.
     */
    String[] menuItems;
    /**
     * Text labels in the same order as the system menu actions; paintSystemMenu draws image rows
     * instead of these strings.
     */
    String[] systemMenuItems = {"返回游戏", "返回菜单", "帮助", "关于", "设置", "退出"};
    /**
     * Map cursor mode: 0 up, 1 down, 2 left, 3 right, 4 idle, 5 idle with speech bubble; keys set
     * 0 to 3, and any key release sets 4.
     */
    byte direction = 4;
    /**
     * Ten {x, y, width, height} source rectangles in image 22; the animSequence arrays chosen in
     * updateMapCursor index this table.
     */
    byte[][] walkFrames = {
        {0, 0, 17, 26}, {17, 1, 17, 27}, {34, 0, 17, 26}, {51, 0, 20, 24},
        {0, 28, 20, 26}, {20, 29, 20, 25}, {40, 29, 20, 25}, {0, 54, 20, 26},
        {20, 55, 20, 25}, {40, 55, 20, 25}
    };
    byte[][] bubbleFrames = {
        {0, 0, 15, 12}, {15, 0, 18, 15}, {33, 0, 10, 8}
    };
    /**
     * World-map cursor position in map pixels, also saved and loaded; resetGame puts it back at
     * 10, 105.
     */
    int posX = 10;
    int posY = 105;
    /**
     * -1 means the snow arrays are not yet allocated; updateSnow replaces it with 4 on its first
     * call.
     */
    byte particleCount = -1;
    /**
     * Eleven {x, y, width, height} cells in the large digit strip: digits 0 to 9, then index 10,
     * used as a separator on the status page; drawDigits steps left by the width in column 2.
     */
    byte[][] digitCells = {
        {0, 1, 9, 11}, {11, 1, 6, 11}, {19, 1, 9, 11}, {29, 1, 9, 11}, {39, 1, 9, 11},
        {49, 1, 9, 11}, {59, 1, 9, 11}, {69, 1, 9, 11}, {79, 1, 9, 11}, {89, 1, 9, 11},
        {99, 0, 7, 12}
    };
    byte[][] smallDigitCells = {
        {0, 0, 7, 10}, {8, 0, 5, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10},
        {36, 0, 7, 10}, {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}
    };
    /**
     * Three label rectangles in image 30 for the popup buttons; the item popup uses 0, 1 and 2,
     * the equipment popup uses 0 and 2.
     */
    byte[][] buttonLabels = {
        {0, 0, 27, 13}, {0, 14, 25, 13}, {0, 28, 27, 13}
    };
    /**
     * Eighteen speaker names indexed like speakerNameRects; drawDialog shows the name as an image
     * cut by speakerNameRects rather than as this text.
     */
    String[] characterNames = {
        "旁白", "杨悔", "黎墨瞅", "秦无双", "众人", "小魔女", "老玩童", "郭庆", "郭小芙", "欧阳疯",
        "孙奶奶", "黄大夫", "无情谷主", "金轮和尚", "蒙古王子", "赵志平", "???", "全真弟子"
    };
    /**
     * Name plate rectangles in image 66, indexed by the dialogue speaker byte; drawDialog draws
     * nothing for speakers 0 and 16, and entries 0 and 17 have zero size.
     */
    byte[][] speakerNameRects = {
        {0, 0, 0, 0}, {0, 0, 25, 13}, {38, 26, 37, 13}, {0, 26, 37, 13}, {76, 26, 25, 13},
        {26, 0, 37, 13}, {64, 0, 37, 13}, {77, 13, 25, 13}, {0, 39, 37, 13}, {0, 13, 37, 13},
        {38, 13, 37, 13}, {38, 39, 37, 13}, {50, 65, 49, 13}, {0, 52, 49, 13}, {0, 65, 49, 13},
        {50, 52, 37, 13}, {76, 40, 27, 11}, {0, 0, 0, 0}
    };

    /**
     * wipeColumns sets how many cells span the 240-pixel width, and wipeRowLag how far a row must
     * grow before the next row starts.
     */
    byte wipeColumns = 8;
    byte wipeRowLag = 1,
            fontWidth = 3;
    /**
     * Field initializers run in declaration order, so wipeColumns and wipeRowLag must stay above
     * this. With the current values, wipeCellSize = 240 / 8 = 30 and wipeRows = 320 / 30 + 1 = 11.
     */
    int wipeCellSize = (240 / wipeColumns);
    int wipeRows = (320 / wipeCellSize) + 1;
    /**
     * One growth counter per wipe row, all 0 between wipes; drawWipe increments and clears them.
     */
    int[] wipeSizes = new int[wipeRows];
    /**
     * With the values above, wipeFrames = 11 * 1 + 30 / 2 + 2 = 28.
     */
    int wipeFrames = wipeRows * wipeRowLag + wipeCellSize / 2 + 2;

    /**
     * Place names per hotspot index; the map shows only element 0 of each row.
     */
    String placeFloorNames[][] = {
        {"全真教一层", "全真教二层"}, {"华山"}, {"终南山一层", "终南山二层"},
        {"活死人墓一层", "活死人墓二层"}, {"铁枪庙"}, {"嘉兴镇"}, {"破窑洞"},
        {"龙驹寨"}, {"厉鬼峰一层", "厉鬼峰二层"}, {"陆家庄一层", "陆家庄二层"},
        {"断肠崖一层", "断肠崖二层", "断肠崖三层"}, {"山间茅屋"},
        {"绝情谷一层", "绝情谷二层"}, {"豺狼谷口一层", "豺狼谷口二层"},
        {"独孤求败隐居处一层", "独孤求败隐居处二层"}
    };
    /**
     * A 1 lets the map cursor travel to that place; at the start only index 3 is open, and scene
     * scripts open the others. resetGame restores this array.
     */
    byte placeUnlocked[] = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Game.sceneId chosen when travelling to the place with the same index.
     */
    byte placeSceneIds[] = {0, 2, 3, 5, 7, 8, 9, 10, 11, 13, 15, 18, 19, 21, 23};

    /**
     * Builds the game model and registers this canvas as instance; the MIDlet constructor below
     * does neither, so code that reads game or instance needs an object made here.
     */
    public GameCanvas() {
        level = 0;
        setFullScreenMode(true);
        instance = this;
        game = new Game();
    }

    /**
     * cursorRow counts frames for the logo; after 20 white-background frames a synthetic key 100
     * is sent, and since the logo states ignore the key code this advances exactly as a real key
     * would.
     */
    private void drawSplashLogo(Graphics g, int type) {
        Image img = null;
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
        cursorRow++;
        if (cursorRow <= 20) {
            fillBackground(g, 0xFFFFFF);
            g.drawImage(img, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            keyPressed(100);
        }
    }

    // 沿给定方向查找下一个非空(-1 以外)的格子，找不到时返回起点
    public static int findNextCell(int start, int dir, int cols, byte[] cells) {
        // dir 0 to 3 step by -cols, +cols, -1 and +1 through a row-major grid; left and right do
        // not stop at row ends, so stepping right from the last column continues on the next row.
        // Example with 12 cells and cols 4: from 5 going up, 5 > 3 so current becomes 1, returned
        // if cells[1] is not -1.
        int current = start;
        while (true) {
            int step = 0;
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
            // For a negative step, current > |step| - 1 means current + step is still at least 0.
            if (step < 0) {
                if (current > Math.abs(step) - 1) {
                    current += step;                    // 每次循环向负方向移动 step 个 cell
                } else {
                    break;                              // 越界，返回起点
                }
            } else {
                // This keeps current + step below cells.length; with 12 cells, cols = 4 and
                // current = 8, moving down stops here.
                if (current >= cells.length - step) {
                    break;                              // 越界，返回起点
                }
                current += step;
            }
            if (cells[current] != -1) {
                return current; // 找到非空映射，返回
            }
        }
        return start;
    }

    //感谢界面
    private void drawThanksScreen(Graphics g) {
        // Shown on STATE_EXIT: cursorRow is 0 on entry from setState, and after 31 frames the
        // MIDlet ends through GameMIDlet.exitGame.
        LevelRenderer.setCamera(0, 0);
        String[] textLines = new String[]{"感谢使用新浪产品"};
        g.setFont(bodyFont);
        for (int i = 0; i < textLines.length; i++) {
            DrawQueue.addText((byte) 4, textLines[i], 120, 40 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 1);
        }
        cursorRow++;
        if (cursorRow > 30) {
            GameMIDlet.exitGame();
        }
    }

    private void drawVictoryScreen() {
        // The text starts at the bottom edge and rises 5 pixels per frame, e.g. frame 40 puts its
        // bottom at 320 - 200 = 120; from frame 68 it is held at -20, and after frame 100 the
        // title intro starts.
        cursorRow++;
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
            // musicOn is the sound switch shown on the settings screen, so the music restarts only
            // when sound is on.
            if (musicOn) {
                audio.stopTrack();
                audio.playTrack(0);
            }
            // flag and introFrame are cleared so drawIntro starts from its first frame.
            setState(STATE_TITLE);
            flag = 0;
            introFrame = 0;
        }
    }

    private void drawAboutScreen(Graphics g, int cameraX, int cameraY) {
        // Called with graphics already translated by the camera, so all text is placed at
        // camera-relative coordinates.
        fillBackground(g, 0);
        g.setFont(bodyFont);
        DrawQueue.addText((byte) 4, "关      于", cameraX + 120, cameraY + 20, Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        g.setFont(bodyFont);
        for (int i = 0; i < aboutLines.length; i++) {
            DrawQueue.addText((byte) 4, aboutLines[i], cameraX + 120, cameraY + 42 + i * 22,  Graphics.TOP | Graphics.HCENTER, 16777215, 1);
        }
        DrawQueue.addText((byte) 4, "返回", 239 + LevelRenderer.cameraX, 319 + LevelRenderer.cameraY, Graphics.BOTTOM | Graphics.RIGHT, 15790335, 111);
    }

    private void drawHelpPage(Graphics g) {
        fillBackground(g, 0);
        int rows = 12;
        // pageCount is recomputed from helpText on every frame; an out-of-range cursor is wrapped
        // modulo pageCount, e.g. 3 with three pages becomes 0.
        pageCount = (helpText.length - 1) / 12 + 1;
        if (cursorRow >= pageCount || cursorRow < 0) {
            cursorRow = (cursorRow + pageCount) % pageCount;
        }
        // offset is the first helpText index of the page: page 2 starts at 24, and the loop stops
        // at 30 because it also checks helpText.length.
        int offset = cursorRow * 12;
        // 显示当前页的名字
        g.setFont(bodyFont);
        for (int i = 0; i < 12 && offset + i < helpText.length; i++) {
            DrawQueue.addText((byte) 4, helpText[offset + i], LevelRenderer.cameraX + 120, 20 + i * 22  + LevelRenderer.cameraY, Graphics.TOP | Graphics.HCENTER, 0xf0f0ff, 111);
        }
        // The arrows appear only when a previous or next page exists.
        if (cursorRow != 0) {
            DrawQueue.addText((byte) 4, "<<", 119 + LevelRenderer.cameraX, LevelRenderer.cameraY + 320 - 2, Graphics.BOTTOM | Graphics.RIGHT, 0xf0f0ff, 111);
        }
        if (cursorRow != pageCount - 1) {
            DrawQueue.addText((byte) 4, ">>", 121 + LevelRenderer.cameraX, LevelRenderer.cameraY + 320 - 2, Graphics.BOTTOM | Graphics.LEFT, 0xf0f0ff, 111);
        }
        DrawQueue.addText((byte) 4, "返回", 239 + LevelRenderer.cameraX, 319 + LevelRenderer.cameraY, Graphics.BOTTOM | Graphics.RIGHT, 0xf0f0ff, 111);

    }

    private void drawSettingsScreen(Graphics g) {
        fillBackground(g, 0);
        // Only the sound switch is shown; keyPressed toggles musicOn with fire, left soft or 5
        // while this screen is open.
        DrawQueue.addText((byte) 4, "游戏设置", 121 + LevelRenderer.cameraX, 30 + LevelRenderer.cameraY, Graphics.TOP | Graphics.HCENTER, 15790335, 1);
        DrawQueue.addText((byte) 4, "声音", 120 + LevelRenderer.cameraX - 60, 160 + LevelRenderer.cameraY, Graphics.BOTTOM | Graphics.LEFT, 16777215, 1);
        DrawQueue.addText((byte) 4, musicOn ? "开" : "关", 120 + LevelRenderer.cameraX + 60, 160 + LevelRenderer.cameraY, Graphics.BOTTOM | Graphics.RIGHT, 16777215, 1);
        DrawQueue.addText((byte) 4, "返回", 239 + LevelRenderer.cameraX, 319 + LevelRenderer.cameraY, Graphics.BOTTOM | Graphics.RIGHT, 15790335, 111);
    }

    public void drawMenuTabs() {
        // Queued at depth 1 so the page panels queued at depth 3 and above appear on top.
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320, true, 20, 0xE298B4, 1);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 44, true, 20, 0x8E87B4, 1);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY, 239, 44, false, 20, 0, 1);
        menuItems = new String[]{"道具", "特技", "装备", "强化", "任务", "地图", "系统"};
        // The top row holds the first four tabs 55 pixels apart; the lower row holds the other
        // three shifted right by 15 pixels, matching tabPositions.
        for (int i = 0; i < 4; i++) {
            DrawQueue.addTextOutline((byte) 4, menuItems[i], LevelRenderer.cameraX + 20 + i * 55, LevelRenderer.cameraY + 20, 0, Graphics.BOTTOM | Graphics.LEFT, 0, 0xFFFFFF, 1);
        }
        for (int i = 4; i < 7; i++) {
            DrawQueue.addTextOutline((byte) 4, menuItems[i], LevelRenderer.cameraX + 35 + (i - 4) * 55, LevelRenderer.cameraY + 44, 0, Graphics.BOTTOM | Graphics.LEFT, 0, 0xFFFFFF, 1);
        }
    }

    public void drawItemPanel() {
        // counterSlots rows are {count, kind, index, ...}; the detail box for the selected row
        // appears only when its count is positive and only on the items page, not in the item
        // popup that reuses this panel.
        if (Game.player.counterSlots[cursorRow][0] > 0 && gameState == STATE_MENU_ITEMS) {

            // Image 12 for kind 0 and 11 otherwise; the sprite rectangle comes from
            // Game.itemSprites[kind][index] and the description from itemNames[kind][index][1],
            // wrapped six characters per line.
            int iconImage = Game.player.counterSlots[cursorRow][1] == 0 ? 12 : 11;
            DrawQueue.addSpriteShorts(iconImage, LevelRenderer.cameraX + 22 + 32, LevelRenderer.cameraY + 220, Game.itemSprites[Game.player.counterSlots[cursorRow][1]][Game.player.counterSlots[cursorRow][2]], 33, (byte) 0, 4);
            Vector lines = wrapText(game.itemNames[Game.player.counterSlots[cursorRow][1]][Game.player.counterSlots[cursorRow][2]][1], 6);
            int lineCount = lines.size();
            for (int i = 0; i < lineCount; i++) {
                DrawQueue.addTextOutline((byte) 4, (String) (lines.elementAt(i)), LevelRenderer.cameraX + 100 + 32, LevelRenderer.cameraY + 222 + i * 22, 0, 33, 0, 0xFFFFFF, 4);
            }
        }
        // Rows 0 to 4 form page 1 and rows 5 to 9 page 2; e.g. cursorRow 7 shows page 2 with the
        // arrow on its third line, at y 84 + (7 - 5) * 24 = 132.
        if (cursorRow < 5) {
            if (gameState == STATE_MENU_ITEMS) {
                DrawQueue.addImage(29, LevelRenderer.cameraX + 30 + 32 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 39 + 30 + 15 + cursorRow * 24, Graphics.BOTTOM | Graphics.RIGHT, (byte) 0, 4);
            }
            // counterSlots.length / 2 is 5 with the ten rows made by resetGame; only rows with a
            // positive count get a name and a count.
            for (int i = 0; i < Game.player.counterSlots.length / 2; i++) {
                if (Game.player.counterSlots[i][0] > 0) {
                    DrawQueue.addText((byte) 4, game.itemNames[Game.player.counterSlots[i][1]][Game.player.counterSlots[i][2]][0], LevelRenderer.cameraX + 30 + 12 + 32, LevelRenderer.cameraY + 90 + i * 24, 36, 0xFFFFFF, 4);
                    drawDigits(Game.player.counterSlots[i][0], LevelRenderer.cameraX + 30 + 36 + 84 + 32, LevelRenderer.cameraY + 85 + i * 24, digitCells, 27, 4);
                }
            }
        } else if (cursorRow >= 5 && cursorRow < 10) {
            if (gameState == STATE_MENU_ITEMS) {
                DrawQueue.addImage(29, LevelRenderer.cameraX + 30 + 32 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 39 + 30 + 15 + (cursorRow - 5) * 24, Graphics.BOTTOM | Graphics.RIGHT, (byte) 0, 4);
            }

            for (int i = 5; i < Game.player.counterSlots.length; i++) {
                if (Game.player.counterSlots[i][0] > 0) {
                    DrawQueue.addText((byte) 4, game.itemNames[Game.player.counterSlots[i][1]][Game.player.counterSlots[i][2]][0], LevelRenderer.cameraX + 30 + 12 + 32, LevelRenderer.cameraY + 90 + (i - 5) * 24, 36, 0xFFFFFF, 4);
                    drawDigits(Game.player.counterSlots[i][0], LevelRenderer.cameraX + 30 + 36 + 84 + 32, LevelRenderer.cameraY + 85 + (i - 5) * 24, digitCells, 27, 4);
                }
            }
        }
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX  + 7+32, LevelRenderer.cameraY + 46, 163, 206, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 7 +32, LevelRenderer.cameraY  + 46, 163, 206, false, 20, 0, 3);
        for (int i = 0; i < 5; i++) {
            DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 33 +32, LevelRenderer.cameraY + 70 + i * 24, 130, 22, true, 20, 0x433C8F, 3);
        }
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 12+32, LevelRenderer.cameraY  + 200 , 20, 20, true, 20, 0x433C8F, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 33 +32, LevelRenderer.cameraY + 200 , 130, 50, true, 20, 0x433C8F, 3);
        menuItems = new String[]{"名称", "数量"};
        for (int i = 0; i < menuItems.length; i++) {
            DrawQueue.addTextOutline((byte) 4, menuItems[i], LevelRenderer.cameraX + 42 +32 + i * 88, LevelRenderer.cameraY + 69, 0, Graphics.BOTTOM | Graphics.LEFT, 0, 0xFFFFFF, 3);
        }
        // Page number 1 or 2, drawn from the large digit strip.
        drawDigits(cursorRow < 5 ? 1 : 2, LevelRenderer.cameraX + 20+32, LevelRenderer.cameraY + 68, digitCells, 27, 4);
    }

    public void drawSkillPanel() {
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX   + 1+32, LevelRenderer.cameraY + 46, 174, 155, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 1 +32,  LevelRenderer.cameraY + 46, 174, 155, false, 20, 0, 3);
        for (int i = 0; i < 6; i++) {
            DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 6+32, LevelRenderer.cameraY + 57 + 23 * i, 165, 20, true, 20, 0x433C8F, 3);
        }
        for (int i = 0; i < 3; i++) {
            // cursorRow 0 lists the two active skills (skillLevels 0 and 1) and 1 the two passive
            // ones (2 and 3); each skill shows levels 1 to 3, and the current level's line gets
            // the light colour while the others are black. A locked skill at -1 matches no line.
            int color1 = Game.player.skillLevels[cursorRow  == 0  ? 0 : 2] == i + 1 ? 0xAFD6DE : 0;
            DrawQueue.addText((byte) 4, cursorRow  == 0 ? "玉女剑法" + (i + 1) + "层(主)" : "玉女心经" + (i + 1) + "层(被)", LevelRenderer.cameraX + 120 , LevelRenderer.cameraY + 46 + 32 + i * 23, 33, color1, 4);
            int color2 = Game.player.skillLevels[cursorRow == 0 ? 1 : 3] == i + 1 ? 0xAFD6DE : 0;
            DrawQueue.addText((byte) 4, cursorRow  == 0 ? "美女拳法" + (i + 1) + "层(主)" : "左右互搏" + (i + 1) + "层(被)", LevelRenderer.cameraX + 120 , LevelRenderer.cameraY + 46 + 32 + 23 * 3 + i * 23, 33, color2, 4);
        }
    }

/**
 * Screen pages are queued as DrawQueue commands, not drawn straight to a Graphics, and all
 * positions are offset by LevelRenderer.cameraX/cameraY.
 */

	public void paintStatPage() {
		// Three stat rows 40 pixels apart; each shows the current level, the next level and a
		// progress bar.
		DrawQueue.addRectangle((byte) 1, 3 + 32 + LevelRenderer.cameraX, 46 + LevelRenderer.cameraY, 170, 175, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, 3 + 32 + LevelRenderer.cameraX, 46 + LevelRenderer.cameraY, 170, 175, false, 20, 0, 3);
		DrawQueue.addRectangle((byte) 1, 10 + 32 + LevelRenderer.cameraX, 49 + LevelRenderer.cameraY, 155, 45, true, 20, 4406415, 3);
		for (int i = 0; i < 3; i++) {
			DrawQueue.addRectangle((byte) 1, 80 + 32 + LevelRenderer.cameraX, 46 + 51 + i * 40 + LevelRenderer.cameraY, 85, 24, true, 20, 4406415, 3);
		}
		menuItems = new String[]{"持有点", "所需点", "攻击", "防御", "敏捷"};
		for (int i = 0; i < 2; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 15 + 32 + LevelRenderer.cameraX + i * 90, 46 + 25 + LevelRenderer.cameraY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 2; i < 5; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 15 + 32 + LevelRenderer.cameraX, 46 + 73 + (i - 2) * 40 + LevelRenderer.cameraY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				DrawQueue.addTextOutline((byte) 4, "级", 97 + 32 + LevelRenderer.cameraX + i * 50, 46 + 73 + j * 40 + LevelRenderer.cameraY, 0, 36, 0, 16777215, 3);
			}
		}

		// The left number is the points held; the right one is the constant 5, the number of
		// points one level costs in keyPressed.
		drawDigits(Game.player.statPoints, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 - 48, LevelRenderer.cameraY + 46 + 45, digitCells, 27, 4);
		drawDigits(5, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 48, LevelRenderer.cameraY + 46 + 45, digitCells, 27, 4);
		DrawQueue.addImage(29, LevelRenderer.cameraX + (blinkCounter / 2 % 2 == 0 ? 0 : 2) + LevelRenderer.screenWidth / 2 - 10, LevelRenderer.cameraY + 46 + 45 + 25 + cursorRow * 40, 40, (byte) 0, 4);

		for (int j = 0; j < Game.player.statLevels.length; j++) {
			drawDigits(Game.player.statLevels[j], LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 8, LevelRenderer.cameraY + 46 + 45 + 25 + j * 40, smallDigitCells, 28, 4);
			drawDigits(Game.player.statLevels[j] + 1, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 8 + 50, LevelRenderer.cameraY + 46 + 45 + 25 + j * 40, smallDigitCells, 28, 4);
		}

		int barX = LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 12 + 16;
		int barY = LevelRenderer.cameraY + 46 + 45 + 23;
		// Bar width is progress * 22 / 5 pixels of image 26: 0 to 4 points give 0, 4, 8, 13 and 17
		// pixels, and the fifth point resets progress to 0 with the level raised.
		DrawQueue.addImageRegion(26, barX, barY, 0, 0, Game.player.statProgress[0] * 22 / 5, 7, 36, (byte) 0, 4);
		DrawQueue.addImageRegion(26, barX, barY + 40, 0, 0, Game.player.statProgress[1] * 22 / 5, 7, 36, (byte) 0, 4);
		DrawQueue.addImageRegion(26, barX, barY + 40 + 39, 0, 0, Game.player.statProgress[2] * 22 / 5, 7, 36, (byte) 0, 4);
	}

	public void paintSkillPointPage() {
		// Same layout as paintStatPage with four rows 32 pixels apart, one per skill.
		DrawQueue.addRectangle((byte) 1, 3 + 32 + LevelRenderer.cameraX, 46 + LevelRenderer.cameraY, 170, 175, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, 3 + 32 + LevelRenderer.cameraX, 46 + LevelRenderer.cameraY, 170, 175, false, 20, 0, 3);
		DrawQueue.addRectangle((byte) 1, 10 + 32 + LevelRenderer.cameraX, 49 + LevelRenderer.cameraY, 155, 45, true, 20, 4406415, 3);
		for (int i = 0; i < 4; i++) {
			DrawQueue.addRectangle((byte) 1, 80 + 32 + LevelRenderer.cameraX, 46 + 51 + i * 32 + LevelRenderer.cameraY, 85, 24, true, 20, 4406415, 3);
		}
		menuItems = new String[]{"持有点", "所需点", "剑法", "拳法", "心经", "互搏"};
		for (int i = 0; i < 2; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 15 + 32 + LevelRenderer.cameraX + i * 90, 46 + 25 + LevelRenderer.cameraY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 2; i < 6; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], 7 + 32 + LevelRenderer.cameraX, 46 + 73 + (i - 2) * 32 + LevelRenderer.cameraY, 0, 36, 0, 16777215, 3);
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 4; j++) {
				DrawQueue.addTextOutline((byte) 4, "级", 97 + 32 + LevelRenderer.cameraX + i * 50, 46 + 73 + j * 32 + LevelRenderer.cameraY, 0, 36, 0, 16777215, 3);
			}
		}

		drawDigits(Game.player.skillPoints, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 - 48, LevelRenderer.cameraY + 46 + 45, digitCells, 27, 4);
		drawDigits(5, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 48, LevelRenderer.cameraY + 46 + 45, digitCells, 27, 4);
		DrawQueue.addImage(29, LevelRenderer.cameraX + (blinkCounter / 2 % 2 == 0 ? 0 : 2) + LevelRenderer.screenWidth / 2 - 10, LevelRenderer.cameraY + 46 + 45 + 24 + cursorRow * 32, 40, (byte) 0, 4);

		for (int i = 0; i < Game.player.skillLevels.length; i++) {
			// A negative level marks a locked skill (resetGame sets skills 2 and 3 to -1 until
			// scenes 4 and 20 set them to 1), and its row stays empty.
			if (Game.player.skillLevels[i] < 0) {
				continue;
			}
			drawDigits(Game.player.skillLevels[i], LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 8, LevelRenderer.cameraY + 116 + i * 32, smallDigitCells, 28, 4);
			// level 3 is the maximum: no next level and no progress bar
			if (Game.player.skillLevels[i] != 3) {
				drawDigits(Game.player.skillLevels[i] + 1, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 8 + 50, LevelRenderer.cameraY + 116 + i * 32, smallDigitCells, 28, 4);
				DrawQueue.addImageRegion(26, LevelRenderer.cameraX + LevelRenderer.screenWidth / 2 + 12 + 16, LevelRenderer.cameraY + 115 + i * 32, 0, 0, Game.player.skillProgress[i] * 22 / 5, 7, 36, (byte) 0, 4);
			}
		}
	}

	/**
	 * Shows up to three entries in boxes. An itemSlots row whose first value is -1 is left
	 * empty.
	 */
	public void paintQuestPage() {
		// Boxes are 55 pixels apart while text steps 62 pixels per entry; each entry's text is
		// game.textLines[itemSlots[i][0]], wrapped seven characters per line.
		DrawQueue.addRectangle((byte) 1, 1 + 32 + LevelRenderer.cameraX, 46 + LevelRenderer.cameraY, 174, 176, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, 1 + 32 + LevelRenderer.cameraX, 46 + LevelRenderer.cameraY, 174, 176, false, 20, 0, 3);
		for (int i = 0; i < 3; i++) {
			DrawQueue.addRectangle((byte) 1, 11 + 32 + LevelRenderer.cameraX, 52 + i * 55 + LevelRenderer.cameraY, 153, 54, true, 20, 4406415, 3);
		}
		for (int i = 0; i < Game.player.itemSlots.length; i++) {
			boolean flag = Game.player.itemSlots[i][0] != -1;
			if (!flag) {
				continue;
			}
			Vector vec = wrapText(game.textLines[Game.player.itemSlots[i][0]], 7);
			for (int j = 0; j < vec.size(); j++) {
				DrawQueue.addTextOutline((byte) 4, (String) vec.elementAt(j), LevelRenderer.cameraX + LevelRenderer.screenWidth / 2, LevelRenderer.cameraY + 46 + 31 + j * 22 + i * 62, 0, 33, 0, 16777215, 4);
			}
		}
	}

	public void reset() {
	}

	public void paintSystemMenu() {
		// Six 13-pixel label rows from image 23 spaced 30 pixels apart; the arrow follows
		// cursorRow 0 to 5 with the same spacing.
		systemMenuLabelRows = new byte[]{7, 6, 2, 3, 4, 5};
		for (int i = 0; i < systemMenuLabelRows.length; i++) {
			DrawQueue.addImageRegion(23, LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 46 - 7 + 15 + i * 30, 0, systemMenuLabelRows[i] * 13, 49, 13, 3, (byte) 0, 3);
		}
		DrawQueue.addImage(29, LevelRenderer.cameraX + 120 - 40 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 37 + 20 + cursorRow * 30, 3, (byte) 0, 3);
	}

	public void drawEquipPanel() {
		// The arrow and detail lines appear only on the equipment page itself; the equipment popup
		// calls this panel in state 32 and skips them.
		if (gameState == STATE_MENU_EQUIPMENT) {
			// Eight bag cells in two rows of four, 27 pixels apart: cursorRow 0 to 3 maps to the
			// top row, and 4 to 7 to column cursorRow - 4 of the lower row, 27 pixels further
			// down.
			DrawQueue.addImage(29, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 5 + (cursorRow > 3 ? cursorRow - 4 : cursorRow) * 27 + (blinkCounter / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + 35 + 32 + 32 + 30 + (cursorRow > 3 ? 27 + 5 : 5), 40, (byte) 0, 6);
			if (Game.player.sackSlots[cursorRow][0] > 0) {
				// Stats of the selected bag item come from itemStats[kind][index] and its grade
				// from column 3. Example with row {2, 45, 7, 20, 0, 0} at grade 1: damage 3,
				// attack 45 + 3 * 5 * 1 = 60, hit 7 + 3 * 2 * 1 = 13. Grades display as grade + 1.
				int damage = game.itemStats[Game.player.sackSlots[cursorRow][1]][Game.player.sackSlots[cursorRow][2]][0] + 1;
				int pow = game.itemStats[Game.player.sackSlots[cursorRow][1]][Game.player.sackSlots[cursorRow][2]][1];
				int def = game.itemStats[Game.player.sackSlots[cursorRow][1]][Game.player.sackSlots[cursorRow][2]][2];
				int spd = game.itemStats[Game.player.sackSlots[cursorRow][1]][Game.player.sackSlots[cursorRow][2]][3];
				int level = Game.player.sackSlots[cursorRow][3];
				DrawQueue.addTextOutline((byte) 4, new StringBuffer().append(game.equipNames[Game.player.sackSlots[cursorRow][1]][Game.player.sackSlots[cursorRow][2]][0]).append(game.equipNames[Game.player.sackSlots[cursorRow][1]][Game.player.sackSlots[cursorRow][2]][1]).append(Game.player.sackSlots[cursorRow][3] + 1).append("品 ").toString(), LevelRenderer.cameraX + 120, LevelRenderer.cameraY + LevelRenderer.screenHeight - 4 - 20, 0, 33, 0, 16777215, 4);

				// Kind 0 is labelled attack and shows the computed hit value; any other kind is
				// labelled defence and shows hit 0.
				DrawQueue.addTextOutline((byte) 4, new StringBuffer().append(Game.player.sackSlots[cursorRow][1] == 0 ? "攻击 " : "防御 ").append(pow + damage * 5 * level).append(" 命中 ").append(Game.player.sackSlots[cursorRow][1] == 0 ? def + damage * 2 * level : 0).toString(), LevelRenderer.cameraX + 120, LevelRenderer.cameraY + LevelRenderer.screenHeight - 2, 0, 33, 0, 16777215, 4);
			}
		}

		DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122, LevelRenderer.cameraY + 46, 121, 131, true, 20, 9340852, 3);
		DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122, LevelRenderer.cameraY + 46, 121, 131, false, 20, 0, 3);
		menuItems = new String[]{"武器", "防具"};
		for (int i = 0; i < menuItems.length; i++) {
			DrawQueue.addTextOutline((byte) 4, menuItems[i], LevelRenderer.cameraX + 60 + 32 + 32, LevelRenderer.cameraY + 66 + i * 36, 0, 36, 0, 16777215, 3);
		}
		for (int i = 0; i < 4; i++) {
			DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 65 + 32 + 32 + i * 27, LevelRenderer.cameraY + 122, 20, 20, true, 20, 4406415, 3);
			DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 65 + 32 + 32 + i * 27, LevelRenderer.cameraY + 148, 20, 20, true, 20, 4406415, 3);
		}

		DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY + 320 - 46, 240, 46, true, 20, 8353993, 3);
		DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY + 320 - 46, 240 - 1, 46 - 1, false, 20, 0, 3);

		// Game.gearSprites[0] holds weapon sprites and [1] holds armour sprites, indexed by
		// slotStats column 2.
		DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7, LevelRenderer.cameraY + 36 + 34 + 12, Game.gearSprites[0][Game.player.slotStats[Game.player.weaponSlot][2]], 36, (byte) 0, 4);
		DrawQueue.addText((byte) 4, new StringBuffer().append(Game.player.slotStats[Game.player.weaponSlot][3] + 1).append("品").toString(), LevelRenderer.cameraX + 240 - 2, LevelRenderer.cameraY + 34 + 34 + 14, 40, 0, 4);

		DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7, LevelRenderer.cameraY + 34 + 34 + 32 + 8 + 12, Game.gearSprites[1][Game.player.slotStats[Game.player.armorSlot][2]], 36, (byte) 0, 4);
		DrawQueue.addText((byte) 4, new StringBuffer().append(Game.player.slotStats[Game.player.armorSlot][3] + 1).append("品").toString(), LevelRenderer.cameraX + 240 - 2, LevelRenderer.cameraY + 34 + 34 + 32 + 8 + 14, 40, 0, 4);

		// Bag rows with a count of 0 or less are skipped; rows 4 to 7 go in the lower row, with
		// counts in small digits at each cell's lower right.
		for (int i = 0; i < Game.player.sackSlots.length; i++) {
			if (Game.player.sackSlots[i][0] <= 0) {
				continue;
			}
			if (i > 3) {
				DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + (i - 4) * 27, LevelRenderer.cameraY + 35 + 32 + 32 + 30 + 27 + 12, Game.gearSprites[Game.player.sackSlots[i][1]][Game.player.sackSlots[i][2]], 36, (byte) 0, 4);
				drawDigits(Game.player.sackSlots[i][0], LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + 23 + (i - 4) * 27, LevelRenderer.cameraY + 35 + 32 + 32 + 32 + 27 + 3 + 12, smallDigitCells, 28, 5);
			} else {
				DrawQueue.addSpriteShorts(81, LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + i * 27, LevelRenderer.cameraY + 35 + 32 + 32 + 30 + 12, Game.gearSprites[Game.player.sackSlots[i][1]][Game.player.sackSlots[i][2]], 36, (byte) 0, 4);
				drawDigits(Game.player.sackSlots[i][0], LevelRenderer.cameraX + LevelRenderer.screenWidth - 122 + 5 + 7 + 23 + i * 27, LevelRenderer.cameraY + 35 + 32 + 32 + 32 + 3 + 12, smallDigitCells, 28, 5);
			}
		}
	}

    /* ===========================================================
     * Equipment popup — paints the equipment page + 2 buttons + message
     * =========================================================== */
    public void drawEquipPopup(int x, int y) {
        // Two buttons 21 pixels apart with labels 0 and 2; cursorRow 0 and 1 map to equipFromBag
        // and discardEquipment in keyPressed.
        drawEquipPanel();
        for (int i = 0; i < 2; i++) {
            DrawQueue.addImage(25, LevelRenderer.cameraX + x, LevelRenderer.cameraY + y + i * 21, 40, (byte) 0, 6);
            if (i == 0)
                DrawQueue.addSpriteBytes(30, LevelRenderer.cameraX + x - 14 - 4, LevelRenderer.cameraY + y + i * 21 - 4,
                        buttonLabels[0], 33, (byte) 0, 7);
            else
                DrawQueue.addSpriteBytes(30, LevelRenderer.cameraX + x - 14 - 4, LevelRenderer.cameraY + y + i * 21 - 4,
                        buttonLabels[i + 1], 33, (byte) 0, 7);
        }
        DrawQueue.addImage(29, LevelRenderer.cameraX + x + (blinkCounter / 2 % 2 == 0 ? 0 : 2) - 33,
                LevelRenderer.cameraY + y + cursorRow * 22 - 4, 40, (byte) 0, 7);
        Vector v = wrapText(message, 7);
        int n = v.size();
        for (int i = 0; i < n; i++)
            DrawQueue.addTextOutline((byte) 4, (String) v.elementAt(i), LevelRenderer.cameraX + 120,
                    LevelRenderer.cameraY + LevelRenderer.screenHeight - 24 + i * 22, 0, 33, 0, 16777215, 7);
    }

    /* ===========================================================
     * Item popup — paints the items page + 3 buttons + message
     * =========================================================== */
    public void drawItemPopup(int x, int y) {
        // Three buttons with labels 0 to 2; cursorRow 0, 1 and 2 map to equipItem, useItem and
        // discardItem in keyPressed.
        drawItemPanel();
        for (int i = 0; i < 3; i++) {
            DrawQueue.addImage(25, LevelRenderer.cameraX + x, LevelRenderer.cameraY + y + i * 21, 40, (byte) 0, 6);
            DrawQueue.addSpriteBytes(30, LevelRenderer.cameraX + x - 14 - 4, LevelRenderer.cameraY + y + i * 21 - 4,
                    buttonLabels[i], 33, (byte) 0, 7);
        }
        DrawQueue.addImage(29, LevelRenderer.cameraX + x + (blinkCounter / 2 % 2 == 0 ? 0 : 2) - 33,
                LevelRenderer.cameraY + y + cursorRow * 22 - 4, 40, (byte) 0, 7);
        Vector v = wrapText(message, 7);
        int n = v.size();
        for (int i = 0; i < n; i++)
            DrawQueue.addTextOutline((byte) 4, (String) v.elementAt(i), LevelRenderer.cameraX + 98 + 32,
                    LevelRenderer.cameraY + 222 + i * 22, 0, 33, 0, 16777215, 7);
    }

    /**
     * One pass pulls each row up into an empty row above it and zeroes only the vacated row's
     * count, leaving its other fields. paint calls this every frame on the equipment page, so gaps
     * close over frames: counts {0, 2, 0, 3} become {2, 0, 3, 0} after one pass and {2, 3, 0, 0}
     * after the next. The panel treats rows with a count of 0 or less as empty.
     */
    public void compactBagRows() {
        for (int i = 0; i < Game.player.sackSlots.length - 1; i++) {
            if (Game.player.sackSlots[i][0] <= 0) {
                for (int j = 0; j < Game.player.sackSlots[0].length; j++) {
                    Game.player.sackSlots[i][j] = Game.player.sackSlots[i + 1][j];
                    Game.player.sackSlots[i + 1][0] = 0;
                }
            }
        }
    }

    /**
     * Same pull-up as compactBagRows, but every field of the vacated row is zeroed, so emptied
     * rows hold 0 rather than the -1 used by resetGame; paint calls it every frame on the items
     * page.
     */
    public void compactItemRows() {
        for (int i = 0; i < Game.player.counterSlots.length - 1; i++) {
            if (Game.player.counterSlots[i][0] <= 0) {
                for (int j = 0; j < Game.player.counterSlots[0].length; j++) {
                    Game.player.counterSlots[i][j] = Game.player.counterSlots[i + 1][j];
                    Game.player.counterSlots[i + 1][j] = 0;
                }
            }
        }
    }

    /**
     * Apply item effect by effectId.
     */
    public void applyEffect(int effectId) {
        // Effect ids are item indexes within kind 0, passed from useItem; ids 7, 8 and any above
        // 11 change nothing. Restores are capped at the maximum, e.g. health 90 of 100 plus 20
        // ends at 100.
        switch (effectId) {
            case 0: // restore hp +20
                Game.player.health += 20;
                if (Game.player.health > Game.player.maxHealth) Game.player.health = Game.player.maxHealth;
                break;
            case 1: // restore hp +40
                Game.player.health += 40;
                if (Game.player.health > Game.player.maxHealth) Game.player.health = Game.player.maxHealth;
                break;
            case 2: // full hp
                Game.player.health = Game.player.maxHealth;
                break;
            case 3: // restore mp +10
                Game.player.stamina += 10;
                if (Game.player.stamina > Game.player.maxStamina) Game.player.stamina = Game.player.maxStamina;
                break;
            case 4: // restore mp +20
                Game.player.stamina += 20;
                if (Game.player.stamina > Game.player.maxStamina) Game.player.stamina = Game.player.maxStamina;
                break;
            case 5: // full mp
                Game.player.stamina = Game.player.maxStamina;
                break;
            case 6: // full hp + full mp
                Game.player.health = Game.player.maxHealth;
                Game.player.stamina = Game.player.maxStamina;
                break;
            case 9: // all stats +5
                // Raises maxHealth and maxStamina only; current health and stamina stay as they are.
                Game.player.maxHealth += 5;
                Game.player.maxStamina += 5;
                Game.player.attackPower += 5;
                Game.player.defensePower += 5;
                Game.player.magicPower += 5;
                break;
            case 10: // gold +50
                Game.player.gold += 50;
                break;
            case 11: // exp +30
                Game.player.experience += 30;
                break;
        }
    }

    /**
     * Use an inventory item: only items of kind 0 whose table entry allows use.
     */
    public void useItem(int row) {
        // Only kind 0 items whose rewardTable entry has column 1 equal to 0 can be used; with
        // resetGame's table that is indexes 0 to 11. One unit is spent, stats are recalculated,
        // and setState returns to the items page; a row that reaches 0 is compacted on the next
        // paint.
        byte id = Game.player.counterSlots[row][1];
        int[] itemEntry = game.rewardTable[id][Game.player.counterSlots[row][2]];
        if (id == 0 && itemEntry[1] == 0) {
            applyEffect(Game.player.counterSlots[row][2]);
            Game.player.counterSlots[row][0]--;
            Game.player.recalcStats();
            setState(STATE_MENU_ITEMS);
        } else {
            message = "\u65e0\u6cd5\u4f7f\u7528\u8be5\u9053\u5177"; // cannot use this item
        }
    }

    /**
     * Equip an inventory item by swapping it with the current equipment slot.
     */
    public void equipItem(int row) {
        // Allowed when rewardTable column 0 is 0, which in resetGame's table holds for kind 0
        // indexes 0 to 6; on success setState closes the popup, otherwise message explains the
        // refusal.
        byte id = Game.player.counterSlots[row][1];
        int[] itemEntry = game.rewardTable[id][Game.player.counterSlots[row][2]];
        Game.countActive(Game.player.counterSlots);
        if (itemEntry[0] == 0) {
            byte[] tmp = new byte[4];
            for (int k = 0; k < 4; k++) {
                // All four fields are swapped, count included, with the slot at potionSlot.
                tmp[k] = Game.player.counterSlots[row][k];
                Game.player.counterSlots[row][k] = Game.player.slotStats[Game.player.potionSlot][k];
                Game.player.slotStats[Game.player.potionSlot][k] = tmp[k];
            }
            setState(STATE_MENU_ITEMS);
        } else {
            message = "\u65e0\u6cd5\u88c5\u5907\u8be5\u9053\u5177"; // cannot equip this item
        }
    }

    /**
     * Equip a weapon/armor from the bag, moving the old equipment into the bag.
     */
    public void equipFromBag(int row) {
        // Level requirement: level / 10 >= itemStats[type][index][0]
        int playerLevel = Game.player.level / 10;
        // Example: level 25 gives 2, so items whose column 0 is 2 or less are allowed; in
        // resetGame's itemStats column 0 equals the item index, so index 3 needs level 30.
        int[] eqData = game.itemStats[Game.player.sackSlots[row][1]][Game.player.sackSlots[row][2]];
        if (playerLevel < eqData[0]) {
            message = "\u4eba\u7269\u7b49\u7ea7\u592a\u4f4e,\u4e0d\u80fd\u88c5\u5907\u6b64\u7269\u54c1";
            return;
        }

        // Kinds and slot rows coincide after resetGame (weaponSlot 0, armorSlot 1), so kind 0
        // replaces the weapon and any other kind replaces the armour.
        byte equipType = Game.player.sackSlots[row][1];
        // bagCount is taken before any change; the code below treats rows 0 to bagCount - 1 as the
        // filled ones, which compaction on the equipment page keeps true.
        byte bagCount = Game.countActive(Game.player.sackSlots);
        // equipment slot replaced by the new item
        byte slot = equipType == Game.player.weaponSlot ? Game.player.weaponSlot : Game.player.armorSlot;
        // Looks for a bag stack matching the equipped piece's kind, index and grade.
        for (int i = 0; i < bagCount; i++) {
            if (Game.player.sackSlots[i][1] == Game.player.slotStats[slot][1] &&
                Game.player.sackSlots[i][2] == Game.player.slotStats[slot][2] &&
                Game.player.sackSlots[i][3] == Game.player.slotStats[slot][3]) {
                // The bag already holds a stack of the old equipment: add to it
                if (Game.player.sackSlots[i][0] > 0) {
                    // The old piece joins that stack, one unit leaves the selected row, and the
                    // slot takes the selected item's kind, index and grade with count 1.
                    Game.player.sackSlots[i][0]++;
                    Game.player.sackSlots[row][0]--;
                    Game.player.slotStats[slot][0] = 1;
                    for (int k = 1; k < Game.player.slotStats[slot].length; k++) {
                        Game.player.slotStats[slot][k] = Game.player.sackSlots[row][k];
                    }
                    setState(STATE_MENU_EQUIPMENT);
                    Game.player.recalcStats();
                    return;
                }
            }
        }

        // With every bag row in use, a row holding exactly one item can trade places with the
        // equipped piece; a larger stack leaves nowhere to put the old piece.
        if (bagCount >= Game.player.sackSlots.length) {
            // Bag is full: only a single item can be swapped in place
            if (Game.player.sackSlots[row][0] == 1) {
                byte[] oldEquip = new byte[4];
                for (int k = 0; k < 4; k++) {
                    oldEquip[k] = Game.player.sackSlots[row][k];
                    Game.player.sackSlots[row][k] = Game.player.slotStats[slot][k];
                    Game.player.slotStats[slot][k] = oldEquip[k];
                }
                setState(STATE_MENU_EQUIPMENT);
                Game.player.recalcStats();
            } else {
                message = "\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3,\u65e0\u6cd5\u88c5\u5907";
            }
            return;
        }

        // Copy old equipment to the first free bag row
        for (int k = 0; k < 4; k++) {
            // The old piece goes to row bagCount, the first row after the filled ones, while the
            // slot takes the selected row's fields; the slot count is then forced to 1 and the bag
            // row gives up one unit.
            Game.player.sackSlots[bagCount][k] = Game.player.slotStats[slot][k];
            Game.player.slotStats[slot][k] = Game.player.sackSlots[row][k];
        }
        Game.player.slotStats[slot][0] = 1;
        // Remove new equipment from bag
        Game.player.sackSlots[row][0]--;
        setState(STATE_MENU_EQUIPMENT);
        Game.player.recalcStats();
    }

    /**
     * Discard one piece of equipment from a bag row (decrement count).
     */
    public void discardEquipment(int row) {
        // Removes one unit with no further check; a row that reaches 0 is compacted on the next
        // paint of the equipment page.
        Game.player.sackSlots[row][0]--;
        setState(STATE_MENU_EQUIPMENT);
    }

    /**
     * Discard an inventory item unless it is a quest item.
     */
    public void discardItem(int row) {
        byte id = Game.player.counterSlots[row][1];
        // A kind equal to questKind (1 after resetGame) cannot be discarded; any other kind loses
        // one unit and the popup closes.
        if (id != Game.player.questKind) {
            Game.player.counterSlots[row][0]--;
            setState(STATE_MENU_ITEMS); // item discarded
        } else {
            message = "\u65e0\u6cd5\u4e22\u5f03\u4efb\u52a1\u9053\u5177"; // cannot discard quest item
        }
    }

    /**
     * animFrame indexes animSequence, bubbleFrame indexes bubbleFrames, facingRight mirrors the
     * map sprite, and idleTicks counts idle frames before the bubble.
     */
    byte animFrame;
    byte bubbleFrame;
    boolean facingRight;
    byte[] animSequence;
    byte idleTicks;
    static final short[][] PLACE_AREAS;
    /**
     * Number of dataStrings slots already decoded by paint, up to 20.
     */
    private int decodedCount = 0;

    public void paintStatusPage() {
        // blinkCounter / 2 % 2 switches every two frames, so the arrow shifts 2 px right on frames
        // 2 and 3 and back on frames 4 and 5. tabPositions[cursorRow] must hold at least an x and a
        // y.
        DrawQueue.addImage(29, LevelRenderer.cameraX + tabPositions[cursorRow][0] + (blinkCounter / 2 % 2 == 0 ? 0 : 2), LevelRenderer.cameraY + tabPositions[cursorRow][1], 36, (byte) 0, 3);
        // Seven labels 21 pixels apart; the values drawn below are right-aligned at screenWidth -
        // 6 on the same rows.
        menuItems = new String[]{"\u7b49\u7ea7", "\u7ecf\u9a8c", "\u751f\u547d", "\u6280\u529b", "\u653b\u51fb",
                "\u9632\u5fa1", "\u654f\u6377"};
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + LevelRenderer.screenWidth - 132, LevelRenderer.cameraY + 46, 131, 158, true, 20, 9340852, 4);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + LevelRenderer.screenWidth - 132, LevelRenderer.cameraY + 46, 131, 158, false, 20, 0, 5);
        for (int i = 0; i < menuItems.length; i++) {
            DrawQueue.addTextOutline((byte) 4, menuItems[i], LevelRenderer.cameraX + LevelRenderer.screenWidth - 129, LevelRenderer.cameraY + 72 + i * 21, 0, 36, 0, 16777215, 5);
        }
        // Two-value rows read current, separator, total: experience before expToNext, health
        // before maxHealth, stamina before maxStamina.
        drawDigits(Game.player.level, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 72, digitCells, 27, 6);
        drawDigits(Game.player.expToNext, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 93, digitCells, 27, 6);
        // digitCells must hold at least 11 entries. Index 10 is drawn between the current value and
        // the maximum, 30 px left of the maximum's x.
        DrawQueue.addSpriteBytes(27, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30, LevelRenderer.cameraY + 93, digitCells[10], 40, (byte) 0, 6);
        drawDigits(Game.player.experience, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30 - 7, LevelRenderer.cameraY + 93, digitCells, 27, 6);
        drawDigits(Game.player.maxHealth, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 114, digitCells, 27, 6);
        DrawQueue.addSpriteBytes(27, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30, LevelRenderer.cameraY + 114, digitCells[10], 40, (byte) 0, 6);
        drawDigits(Game.player.health, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30 - 7, LevelRenderer.cameraY + 114, digitCells, 27, 6);
        drawDigits(Game.player.maxStamina, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 134, digitCells, 27, 6);
        DrawQueue.addSpriteBytes(27, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30, LevelRenderer.cameraY + 134, digitCells[10], 40, (byte) 0, 6);
        drawDigits(Game.player.stamina, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30 - 7, LevelRenderer.cameraY + 134, digitCells, 27, 6);
        drawDigits(Game.player.attackPower, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 155, digitCells, 27, 6);
        drawDigits(Game.player.defensePower, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 175, digitCells, 27, 6);
        drawDigits(Game.player.magicPower, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 195, digitCells, 27, 6);
        drawDigits(Game.player.magicPower, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6, LevelRenderer.cameraY + 195, digitCells, 27, 6);
    }

    /**
     * While enabled is below 1 only the startup splash is drawn. Afterwards each branch queues
     * draw commands for its state, flushDrawQueue draws them in depth order, and the dialogue box
     * is drawn directly after the flush so queued items never cover it.
     */
    protected void paint(Graphics graphics) {
        // 加载阶段：逐帧解码文本并显示启动画面
        if (enabled < 1) {
            // dataStrings must hold at least 20 entries. Each frame decodes one slot in place, so
            // the decoding is spread across 20 frames.
            if (decodedCount < 20) {
                dataStrings[decodedCount] = decodeString(dataStrings[decodedCount]);
                decodedCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (splashImage != null) {
                // Anchor 3 is HCENTER | VCENTER, so the image's centre goes to the given point.
                graphics.drawImage(splashImage, getWidth() / -2, getHeight() / -2, 3);
            }
            return;
        }
        // blinkCounter advances only once startup has finished.
        blinkCounter++;
        graphics.setFont(bodyFont);
        // Most branches translate graphics by the negative camera so that world coordinates land
        // on screen and fillBackground, which fills at the camera position, covers the whole
        // 240x320 view.
        switch (gameState) {
            case STATE_LOGO_1:
                drawSplashLogo(graphics, -5);
                break;
            case STATE_LOGO_2:
                drawSplashLogo(graphics, -4);
                break;
            case STATE_LOGO_3:
                drawSplashLogo(graphics, -3);
                break;
            case STATE_MUSIC_PROMPT:
                drawMusicPrompt(graphics);
                break;
            case STATE_STARTUP_LOADING:
                drawStartupLoading(graphics);
                break;
            case STATE_MAIN_MENU:
                LevelRenderer.setCamera(0, 0);
                fillBackground(graphics, 0);
                drawTitleMenu();
                break;
            case STATE_HELP:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawHelpPage(graphics);
                break;
            case STATE_ABOUT:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawAboutScreen(graphics, LevelRenderer.cameraX, LevelRenderer.cameraY);
                break;
            case STATE_SETTINGS:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawSettingsScreen(graphics);
                break;
            case STATE_EXIT:
                fillBackground(graphics, 0);
                drawThanksScreen(graphics);
                break;
            case STATE_LEVEL_LOADING:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                drawLevelLoading(graphics);
                break;
            case STATE_STORY:
                drawStory(graphics);
                break;
            case STATE_WORLD_MAP:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawWorldMap(LevelRenderer.cameraX, LevelRenderer.cameraY);
                break;
            case STATE_LEVEL_START:
                // Level start draws the level through game.paint with false while drawCountdown
                // closes in; game.update is first called in STATE_PLAY.
                Game.player.advanceFrame();
                this.game.paint(graphics, false);
                drawCountdown(graphics);
                break;
            case STATE_DIALOGUE:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                // Dialogue draws the scene without game.update, so only the frame advances below
                // move anything.
                Game.camera.paint(graphics);
                this.game.resetEnemies();
                Game.player.updateAndDraw();
                this.game.drawEnemies(graphics);
                Game.player.advanceFrame();
                this.game.drawEffects(graphics);
                Game.drawGearDrops(graphics);
                // eventFlag makes this fire once instead of every frame. The block below clears it
                // back to 0 on the listed map and step pairs, which lets this one fire again
                // later. enemies must hold at least one entry whenever chapter and dialogPage match
                // either block.
                if (chapter == 15 && dialogPage == 6 && this.game.enemies[0].eventFlag == 0) {
                    this.game.enemies[0].setAction((byte) 7);
                    this.game.enemies[0].eventFlag = 1;
                }
                if ((chapter == 25 && dialogPage == 5 || chapter == 31 && dialogPage == 5 || chapter == 15 && dialogPage == 5 || chapter == 15 && dialogPage == 8)
                        && this.game.enemies[0].eventFlag == 1) {
                    this.game.enemies[0].visible = false;
                    this.game.enemies[0].setAction((byte) 4);
                    this.game.enemies[0].eventFlag = 0;
                }
                // 特定剧情场景下全屏闪烁
                if (chapter == 26 && dialogPage == 4 || chapter == 28 && dialogPage == 3 || chapter == 28 && dialogPage == 4 || chapter == 28 && dialogPage == 5
                        || chapter == 31 && dialogPage == 4 || chapter == 32 && dialogPage == 2 || chapter == 33 && dialogPage == 1 || chapter == 33 && dialogPage == 2
                        || chapter == 33 && dialogPage == 3 || chapter == 34 && dialogPage == 2 || chapter == 6 && dialogPage == 2 || chapter == 6 && dialogPage == 3
                        || chapter == 7 && dialogPage == 6 || chapter == 11 && dialogPage == 1 || chapter == 11 && dialogPage == 7 || chapter == 11 && dialogPage == 8
                        || chapter == 11 && dialogPage == 9 || chapter == 15 && dialogPage == 2 || chapter == 16 && dialogPage == 0 || chapter == 16 && dialogPage == 1
                        || chapter == 19 && dialogPage == 2 || chapter == 19 && dialogPage == 6 || chapter == 20 && dialogPage == 4) {
                    // On the listed chapter and page pairs, full-screen black and white rectangles
                    // at depth 999 alternate every frame.
                    if (blinkCounter % 2 == 0) {
                        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320, true, 20, 0, 999);
                    } else {
                        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320, true, 20, 16777215, 999);
                    }
                }
                if (this.game.enemies != null) {
                    for (int i = 0; i < this.game.enemies.length; i++) {
                        this.game.enemies[i].advanceFrame();
                    }
                }
                break;
            case STATE_PLAY:
                // previousState is set to 11 on every frame spent in this state.
                previousState = STATE_PLAY;
                // Play advances the model with game.update before painting it.
                this.game.update();
                this.game.paint(graphics, true);
                break;
            case STATE_WIPE:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                drawWipe(graphics);
                break;
            case STATE_GAME_OVER:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawContinuePrompt(graphics);
                break;
            case STATE_LEVEL_END:
                // Level end keeps updating the level while updateTimer counts 20 frames before the
                // wipe.
                this.game.update();
                this.game.paint(graphics, true);
                updateTimer();
                break;
            case STATE_TITLE:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                drawIntro(graphics);
                break;
            case STATE_ENDING:
                LevelRenderer.setCamera(0, 0);
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawVictoryScreen();
                break;
            case STATE_SYSTEM_PAUSE:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                DrawQueue.addText((byte) 4, "\u6682   \u505c", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 160 - 10, 0x10 | 1, 16777215, 1);
                DrawQueue.addText((byte) 4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 160 + 20, 0x10 | 1,
                        16777215, 1);
                break;
            case STATE_PAUSE:
                // Drawn at fixed 120, 160 without camera translation and without clearing the
                // screen.
                DrawQueue.addTextOutline((byte) 4, "\u6682 \u505c", 120, 160, 0, 0x10 | 1, 0, 16777215, 1000);
                break;
            case STATE_MENU_STATUS:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                paintStatusPage();
                break;
            case STATE_MENU_ITEMS:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                drawItemPanel();
                // Compaction runs after the panel is queued, so a row emptied this frame is pulled
                // up in the next frame's layout.
                compactItemRows();
                break;
            case STATE_MENU_SKILLS:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                drawSkillPanel();
                break;
            case STATE_MENU_EQUIPMENT:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                drawEquipPanel();
                compactBagRows();
                break;
            case STATE_STRENGTHEN_STATS:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                paintStatPage();
                break;
            case STATE_STRENGTHEN_SKILLS:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                paintSkillPointPage();
                break;
            case STATE_QUESTS:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                paintQuestPage();
                break;
            case STATE_MAP_VIEW:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                // Map view draws the world image 50 pixels down plus the name banner of the place
                // under the cursor; findHotspot must return a valid index here because its result
                // indexes placeFloorNames.
                DrawQueue.addImage(20, LevelRenderer.cameraX, LevelRenderer.cameraY + 50, 20, (byte) 0, 10);
                DrawQueue.addImage(67, LevelRenderer.cameraX, LevelRenderer.cameraY - 15, 20, (byte) 0, 13);
                DrawQueue.addText((byte) 4, placeFloorNames[findHotspot()][0], LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 30, 33, 16777215, 14);
                break;
            case STATE_SYSTEM_MENU:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                paintSystemMenu();
                break;
            case STATE_EQUIP_POPUP:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                // Popup button columns are given in camera-relative pixels: (54, 143) for
                // equipment, and half the screen plus 27 by half the screen for items.
                drawEquipPopup(54, 143);
                break;
            case STATE_ITEM_POPUP:
                graphics.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                fillBackground(graphics, 0);
                drawMenuTabs();
                drawItemPopup(LevelRenderer.screenWidth / 2 + 27, LevelRenderer.screenHeight / 2);
                break;
            default:
                break;
        }
        // Draws everything queued this frame by depth and empties the queue.
        flushDrawQueue(graphics);
        if (gameState == STATE_DIALOGUE) {
            drawDialog(graphics, LevelRenderer.cameraX, LevelRenderer.cameraY);
        }
    }

    private void flushDrawQueue(Graphics graphics) {
        sortDrawQueue();
        // order holds queue entry indexes; drawItem draws each one, and resetting drawOrderCount
        // empties the queue for the next frame.
        for (int i = 0; i < DrawQueue.drawOrderCount; i++) {
            DrawQueue.drawItem(graphics, DrawQueue.order[i]);
        }
        DrawQueue.drawOrderCount = 0;
    }

    // 按层级对绘制队列做插入排序
    private void sortDrawQueue() {
        // Insertion sort on depth. Only strictly smaller depths move, so entries of equal depth
        // keep the order they were queued in; e.g. depths 3, 1, 2 become 1, 2, 3, and two depth-4
        // texts stay in call order.
        for (int i = 1; i < DrawQueue.drawOrderCount; i++) {
            if (DrawQueue.depth[DrawQueue.order[i]] < DrawQueue.depth[DrawQueue.order[i - 1]]) {
                int entry = DrawQueue.order[i];
                int j = i - 1;
                do {
                    DrawQueue.order[j + 1] = DrawQueue.order[j];
                } while (--j >= 0 && DrawQueue.depth[entry] < DrawQueue.depth[DrawQueue.order[j]]);
                DrawQueue.order[j + 1] = entry;
            }
        }
    }

    private void drawPauseIcon(Graphics graphics, int x, int y) {
        // mainMenuRow must be 0 to 5. It picks one of six icon ids from the table, and any other
        // value throws ArrayIndexOutOfBoundsException.
        drawMenuSelector(x + 120, y + 160 - 15, (new byte[]{7, 6, 2, 3, 4, 5})[mainMenuRow], 1000);
    }

    public void handleMapKey(int keyCode) {
        // Only sets direction and facing; updateMapCursor moves the cursor each frame until
        // keyReleased sets direction back to 4. Fire or 5 travels to the place under the cursor.
        switch (keyCode) {
            case -5:
            case 53:
                // Travel starts only when the cursor overlaps a place whose unlocked flag is
                // exactly 1. The three findHotspot calls agree because the position does not
                // change between them.
                if (findHotspot() != -1 && placeUnlocked[findHotspot()] == 1) {
                    Game.sceneId = placeSceneIds[findHotspot()];
                    this.game.eventId = Game.sceneId;
                    setState(STATE_LEVEL_LOADING);
                }
                break;
            case -4:
            case 54:
                facingRight = true;
                direction = 3;
                break;
            case -3:
            case 52:
                facingRight = false;
                direction = 2;
                break;
            case -2:
            case 56:
                facingRight = false;
                direction = 1;
                break;
            case -1:
            case 50:
                facingRight = false;
                direction = 0;
                break;
            default:
                break;
        }
    }

    public void onKeyReleased(int keyCode) {
        direction = 4;
    }

    public int findHotspot() {
        // Returns the first overlapping place in index order, so overlapping areas resolve to the
        // lower index; -1 means no place.
        for (int i = 0; i < PLACE_AREAS.length; i++) {
            if (DrawQueue.rectsOverlap(posX, posY - 15, 15, 15, PLACE_AREAS[i][0], PLACE_AREAS[i][1], PLACE_AREAS[i][2], PLACE_AREAS[i][3])) {
                return i;
            }
        }
        return -1;
    }

    public void updateMapCursor() {
        // Each mode picks a walk sequence into walkFrames and asks moveBy for a 4-pixel step; the
        // idle modes use frame 3.
        switch (direction) {
            case 0:
                moveBy(0, -4);
                animSequence = new byte[]{7, 8, 7, 9};
                break;
            case 1:
                moveBy(0, 4);
                animSequence = new byte[]{4, 5, 4, 6};
                break;
            case 2:
                moveBy(-4, 0);
                animSequence = new byte[]{1, 0, 1, 2};
                break;
            case 3:
                moveBy(4, 0);
                animSequence = new byte[]{1, 0, 1, 2};
                break;
            case 4:
                animSequence = new byte[]{3};
                // 静止一段随机时间后显示气泡
                if (++idleTicks % (30 + game.random(20)) == 0) {
                    direction = 5;
                    bubbleFrame = 0;
                    idleTicks = 0;
                }
                break;
            case 5:
                animSequence = new byte[]{3};
                // Bubble frames advance every third frame and wrap over the three bubbleFrames.
                if (blinkCounter % 3 == 0) {
                    bubbleFrame++;
                }
                bubbleFrame %= bubbleFrames.length;
                DrawQueue.addSpriteBytes(21, posX + 10, posY - 12, bubbleFrames[bubbleFrame], 40, (byte) 0, 12);
                break;
            default:
                break;
        }
        // animFrame advances every second frame; the modulo runs after animSequence is replaced,
        // so an index left from a four-frame walk cannot overrun the one-frame idle sequence.
        if (blinkCounter % 2 == 0) {
            animFrame++;
        }
        animFrame %= animSequence.length;
        // Transform 1 is used when facing right and 0 otherwise; only the right key sets
        // facingRight.
        DrawQueue.addSpriteBytes(22, posX, posY, walkFrames[animSequence[animFrame]], 36, !facingRight ? (byte) 0 : (byte) 1, 11);
    }

    /**
     * The boundary checks pin posY at 70 and 270 and posX at -6 and 304. The resulting position is
     * then passed to LevelRenderer.scrollCameraX.
     */
    public void moveBy(int dx, int dy) {
        if (posY <= 70) {
            posY = 70;
        } else {
            posY += dy;
        }
        if (posY >= 270) {
            posY = 270;
        } else {
            posY += dy;
        }
        if (posX <= -6) {
            posX = -6;
        } else {
            posX += dx;
        }
        if (posX >= 304) {
            posX = 304;
        } else {
            posX += dx;
        }
        LevelRenderer.scrollCameraX(posX, posY);
    }

    /**
     * 0 during startup, 1 once run's loop ends through markEnabled, then 2 after the first
     * hideNotify; paint, currentTime, currentDisplayable and getResource treat values below 1 as
     * not started.
     */
    private static int enabled;

    public void keyReleased(int id) {
        // In play the player handles the release first; the map cursor's direction is reset to
        // idle in every state.
        if (gameState == STATE_PLAY) Game.player.onKeyReleased(id);
        onKeyReleased(id);
    }

    /**
     * Dispatches on gameState; keys not listed for a state are ignored. Fire, left soft and 5
     * confirm, right soft goes back, and menus wrap their cursors at both ends. drawSplashLogo and
     * drawStory call this with synthetic codes to advance.
     */
    public void keyPressed(int id) {
        switch (gameState) {
            case STATE_LOGO_1:
                // Any key on the first logo skips to the third; the second logo state is left by
                // any key to the music prompt.
                setState(STATE_LOGO_3);
                break;
            case STATE_LOGO_2:
                setState(STATE_MUSIC_PROMPT);
                break;
            case STATE_LOGO_3:
                setState(STATE_MUSIC_PROMPT);
                break;
            case STATE_MUSIC_PROMPT:
                // Right soft turns music off; fire, left soft or 5 turn it on. Both go on to the
                // loading screen.
                switch (id) {
                    case -7: {
                        musicOn = false;
                        setState(STATE_STARTUP_LOADING);
                        break;
                    }
                    case -6: case -5: case 53: {
                        musicOn = true;
                        setState(STATE_STARTUP_LOADING);
                        break;
                    }
                }
                break;

            case STATE_MAIN_MENU:
                {
                    switch (id) {
                        case -6: case -5: case 53:
                            {
                                // mainMenuRow serves as the main menu cursor, 0..5, wrapping in both
                                // directions. Rows 0 and 1 both set Game.variant and reset the
                                // game. Only row 1 loads the saved state, and only row 1 leaves
                                // the current track playing.
                                switch (mainMenuRow) {
                                    case 0: {
                                        Game.variant = 1;
                                        audio.stopTrack();
                                        resetGame();
                                        setState(STATE_STORY);
                                        break;
                                    }
                                    case 1: {
                                        Game.variant = 1;
                                        resetGame();
                                        loadState();
                                        break;
                                    }
                                    case 2: {
                                        audio.stopTrack();
                                        setState(STATE_HELP);
                                        break;
                                    }
                                    case 3: {
                                        audio.stopTrack();
                                        setState(STATE_ABOUT);
                                        break;
                                    }
                                    case 4: {
                                        audio.stopTrack();
                                        setState(STATE_SETTINGS);
                                        break;
                                    }
                                    case 5: {
                                        audio.stopTrack();
                                        setState(STATE_EXIT);
                                        break;
                                    }
                                }
                                break;
                            }
                        // The main menu moves with left and right, not with up and down.
                        case -4: case 54: {
                            if (mainMenuRow < 0x05) {
                                mainMenuRow += 1;
                            } else {
                                mainMenuRow = 0x00;
                            }
                            break;
                        }
                        case -3: case 52: {
                            if (mainMenuRow > 0x00) {
                                mainMenuRow -= 1;
                            } else {
                                mainMenuRow = 0x05;
                            }
                            break;
                        }
                    }
                    break;
                }

            case STATE_HELP: {
                switch (id) {
                    case -7: {
                        // With music on, leaving to state 0 restarts track 0 and leaving to state
                        // 31 starts track 1. The same rule repeats in states 3 and 4.
                        if (musicOn) {
                            switch (previousState) {
                                case STATE_MAIN_MENU: {
                                    audio.playTrack(0);
                                    break;
                                }
                                case STATE_SYSTEM_MENU: {
                                    playLevelTrack();
                                    break;
                                }
                            }
                        }
                        cursorRow = 0;
                        setState(previousState);
                        break;
                    }
                    case -4: case 54: {
                        // The cursor is capped at pageCount - 1; with pageCount 0 or 1 it
                        // stays at 0.
                        if (cursorRow < pageCount - 1) {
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
            case STATE_ABOUT: {
                switch (id) {
                    case -7: {
                        if (musicOn) {
                            switch (previousState) {
                                case STATE_MAIN_MENU: {
                                    audio.playTrack(0);
                                    break;
                                }
                                case STATE_SYSTEM_MENU: {
                                    playLevelTrack();
                                    break;
                                }
                            }
                        }
                        setState(previousState);
                        break;
                    }
                }
                break;
            }

            case STATE_SETTINGS: {
                switch (id) {
                    case -7: {
                        if (musicOn) {
                            switch (previousState) {
                                case STATE_MAIN_MENU: {
                                    audio.playTrack(0);
                                    break;
                                }
                                case STATE_SYSTEM_MENU: {
                                    playLevelTrack();
                                    break;
                                }
                            }
                        }
                        setState(previousState);
                        break;
                    }
                    case -6: case -5: case 53: {
                        musicOn = !musicOn;
                        break;
                    }
                }
                break;
            }
            case STATE_STORY: {
                switch (id) {
                    case -6: case -5: case 53:
                        {
                            // A finished game goes to 20. With a save the image cache is cleared
                            // and the layout placed before entering 8. Otherwise the scene
                            // comes from game.eventId in state 6.
                            if (gameCompleted) {
                                setState(STATE_ENDING);
                            } else if (game.facingLeft) {
                                DrawQueue.clearImageCache();
                                LevelRenderer.scrollCameraX(posX, posY);
                                setState(STATE_WORLD_MAP);
                            } else {
                                Game.sceneId = game.eventId;
                                setState(STATE_LEVEL_LOADING);
                            }
                            break;
                        }
                }
                break;
            }
            case STATE_WORLD_MAP: {
                handleMapKey(id);
                break;
            }
            case STATE_DIALOGUE: {
                switch (id) {
                    case -6: case -5: case 53:
                        // Only the first confirm acts. Later presses are ignored until dialogScrolling
                        // is cleared, so the cursor is not zeroed again.
                        if (!dialogScrolling) {
                            dialogScrolling = true;
                            cursorRow = 0;
                        }
                        break;
                }
                break;
            }
            case STATE_PLAY: {
                // In play every key goes to the player.
                Game.player.onKeyPressed(id);
                break;
            }
            case STATE_GAME_OVER: {
                switch (id) {
                    case -6: case -5: case 53:
                        {
                            // Row 0 continues from the save, with resetGame first sizing every
                            // array that loadState reads into; row 1 returns to the title intro
                            // with music restarted when on.
                            DrawQueue.clearImageCache();
                            switch (cursorRow) {
                                case 0: {
                                    audio.stopTrack();
                                    Game.variant = 1;
                                    resetGame();
                                    loadState();
                                    break;
                                }
                                case 1: {
                                    audio.stopTrack();
                                    flag = 0;
                                    introFrame = 0;
                                    // flakeY must have at least four entries, or this loop
                                    // throws. The same holds in the in-game menu.
                                    for (int i = 0; i < 4; i++) {
                                        flakeY[i] = -10;
                                    }
                                    setState(STATE_TITLE);
                                    if (musicOn) {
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
            case STATE_SYSTEM_PAUSE: {
                // any key leaves the pause screen and resumes the saved state
                if (musicOn) {
                    // stateBeforePause holds the state recorded at hide time; states 0 and 18 (0x12) resume
                    // track 0, every other state resumes track 1.
                    switch (stateBeforePause) {
                        case STATE_MAIN_MENU: case STATE_TITLE: {
                            audio.playTrack(0);
                            break;
                        }
                        default: {
                            audio.playTrack(1);
                        }
                    }
                }
                // Assigned directly rather than through setState, so cursorRow and previousState
                // survive the pause. Clearing paused lets the next hide record a state
                // again.
                gameState = stateBeforePause;
                paused = false;
                break;
            }
            case STATE_PAUSE: {
                switch (id) {
                    // Only right soft resumes; the level track restarts when music is on.
                    case -7: {
                        playLevelTrack();
                        setState(STATE_PLAY);
                    }
                }
                break;
            }

            case STATE_MENU_STATUS: {
                switch (id) {
                    case -7: {
                        // Back from the status page returns straight to play.
                        setState(STATE_PLAY);
                        break;
                    }
                    case -6: case -5: case 53:
                        {
                            // cursorRow 0 to 6 follows the tab order of drawMenuTabs: items,
                            // skills, equipment, strengthen, quests, map, system.
                            switch (cursorRow) {
                                case 0x00: {
                                    setState(STATE_MENU_ITEMS);
                                    break;
                                }
                                case 0x01: {
                                    setState(STATE_MENU_SKILLS);
                                    break;
                                }
                                // Entering the gem page also puts selectedSlot back to 0.
                                case 0x02: {
                                    setState(STATE_MENU_EQUIPMENT);
                                    selectedSlot = 0x00;
                                    break;
                                }
                                case 0x03: {
                                    setState(STATE_STRENGTHEN_STATS);
                                    break;
                                }
                                case 0x04: {
                                    setState(STATE_QUESTS);
                                    break;
                                }
                                case 0x05: {
                                    DrawQueue.clearImageCache();
                                    setState(STATE_MAP_VIEW);
                                    break;
                                }
                                case 0x06: {
                                    setState(STATE_SYSTEM_MENU);
                                }
                            }
                            break;
                        }
                    case -4: case 54: {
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

            case STATE_MENU_ITEMS: {
                switch (id) {
                    case -7: {
                        setState(STATE_MENU_STATUS);
                        break;
                    }
                    // Only a slot with a positive count opens detail state 33. The slot index is
                    // kept in selectedSlot because setState zeroes cursorRow, and state 33 acts on
                    // selectedSlot.
                    case -6: case -5: case 53: {
                        if (Game.player.counterSlots[cursorRow][0] > 0) {
                            message = "";
                            selectedSlot = cursorRow;
                            setState(STATE_ITEM_POPUP);
                        }
                        break;
                    }
                    case -4: case 54: {
                        // Left and right jump five rows, switching between the same line on page 1
                        // and page 2; e.g. row 2 becomes 7 and back.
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
                        // Up and down walk rows 0 to 9 and wrap, crossing pages between 4 and 5
                        // and between 9 and 0.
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

            case STATE_MENU_SKILLS: {
                switch (id) {
                    case -7: {
                        setState(STATE_MENU_STATUS);
                        break;
                    }
                    case -4: case 54: {
                        // Two skill pages, active and passive, toggled by left or right.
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
            case STATE_MENU_EQUIPMENT: {
                switch (id) {
                    case -7: {
                        setState(STATE_MENU_STATUS);
                        break;
                    }
                    // Same rule as the stock grid: an empty gem slot does nothing, and the chosen
                    // index travels to state 32 in selectedSlot.
                    case -6: case -5: case 53: {
                        if (Game.player.sackSlots[cursorRow][0] > 0) {
                            message = "";
                            selectedSlot = cursorRow;
                            setState(STATE_EQUIP_POPUP);
                        }
                        break;
                    }
                    case -4: case 54: {
                        // Left and right walk 0 to 7 and wrap; up and down jump between the two
                        // rows of four, e.g. between 1 and 5.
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
            case STATE_STRENGTHEN_STATS: {
                switch (id) {
                    case -7: {
                        setState(STATE_MENU_STATUS);
                        break;
                    }
                    case -6: case -5: case 53: {
                        // Each press spends one point into progress, and the fifth raises the
                        // level and resets progress. Example: progress 4 with 2 points left
                        // becomes level + 1, progress 0, 1 point left.
                        if (Game.player.statPoints > 0 && Game.player.statProgress[cursorRow] < 6) {
                            // every fifth point raises the stat by one
                            if (++Game.player.statProgress[cursorRow] == 5) {
                                Game.player.statProgress[cursorRow] = 0;
                                Game.player.statLevels[cursorRow]++;
                            }
                            Game.player.statPoints -= 1;
                            Game.player.recalcStats();
                        }
                        break;
                    }
                    case -4: case -3: case 52: case 54: {
                        // Left or right switches to the skill training page; setState resets
                        // cursorRow to 0.
                        setState(STATE_STRENGTHEN_SKILLS);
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
            case STATE_STRENGTHEN_SKILLS: {
                switch (id) {
                    case -7: {
                        setState(STATE_MENU_STATUS);
                        break;
                    }
                    case -6: case -5: case 53: {

                        // Only unlocked skills below level 3 take points, under the same
                        // five-point rule; a skill at level 3 or locked at -1 leaves the points
                        // unspent.
                        if (Game.player.skillPoints > 0 && Game.player.skillLevels[cursorRow] >= 0 && Game.player.skillLevels[cursorRow] < 0x03 && Game.player.skillProgress[cursorRow] < 6) {
                            if (++Game.player.skillProgress[cursorRow] == 5) {
                                Game.player.skillProgress[cursorRow] = 0;
                                Game.player.skillLevels[cursorRow]++;
                            }
                            Game.player.skillPoints -= 1;
                            Game.player.recalcStats();
                        }

                        break;
                    }
                    case -4: case -3: case 52: case 54: {
                        setState(STATE_STRENGTHEN_STATS);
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
            case STATE_QUESTS: case STATE_MAP_VIEW:
            {
                switch (id) {
                    case -7: {

                        // Leaving the quest or map page clears DrawQueue's image cache; the map
                        // page also cleared it on entry.
                        DrawQueue.clearImageCache();
                        setState(STATE_MENU_STATUS);
                    }
                }
                break;
            }
            case STATE_SYSTEM_MENU: {
                switch (id) {
                    case -7: {
                        setState(STATE_MENU_STATUS);
                        break;
                    }
                    case -6: case -5: case 53: {
                        switch (cursorRow) {
                            // Row order matches the labels in systemMenuItems: resume, title,
                            // help, about, settings, exit. Help, about and settings return here
                            // through previousState, restarting the level track when music is on.
                            case 0x00: {
                                setState(STATE_PLAY);
                                break;
                            }
                            case 0x01: {
                                if (musicOn) {
                                    audio.stopTrack();
                                    audio.playTrack(0);
                                }
                                setState(STATE_TITLE);
                                flag = 0;
                                introFrame = 0;
                                for (int i = 0; i < 4; i++) {
                                    flakeY[i] = -10;
                                }
                                break;
                            }
                            case 0x02: {
                                audio.stopTrack();
                                setState(STATE_HELP);
                                break;
                            }
                            case 0x03: {
                                audio.stopTrack();
                                setState(STATE_ABOUT);
                                break;
                            }
                            case 0x04: {
                                audio.stopTrack();
                                setState(STATE_SETTINGS);
                                break;
                            }
                            case 0x05: {
                                audio.stopTrack();
                                setState(STATE_EXIT);
                                break;
                            }
                        }
                        break;
                    }
                    case -2: case 56: {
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
            case STATE_EQUIP_POPUP: {
                switch (id) {
                    case -7: {
                        // Back returns to previousState, the equipment page that opened the popup.
                        // A failed action leaves the popup open with message set; a successful one
                        // has already switched to the page.
                        setState(previousState);
                        break;
                    }
                    case -6: case -5: case 53:
                        {
                            // cursorRow picks the action, and selectedSlot names the slot chosen on
                            // the previous page.
                            switch (cursorRow) {
                                case 0x00: {
                                    equipFromBag(selectedSlot);
                                    break;
                                }
                                case 0x01: {
                                    discardEquipment(selectedSlot);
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
            case STATE_ITEM_POPUP: {
                switch (id) {
                    case -7: {
                        setState(previousState);
                        break;
                    }
                    case -6: case -5: case 53: {
                        switch (cursorRow) {
                            case 0x00: {
                                equipItem(selectedSlot);
                                break;
                            }
                            case 0x01: {
                                useItem(selectedSlot);
                                break;
                            }
                            case 0x02: {
                                discardItem(selectedSlot);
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

    public void showNotify() {
        // Stops the track whenever the canvas is shown again; music resumes only when a key leaves
        // the system pause.
        audio.stopTrack();
    }

    public void hideNotify() {
        // The first hide after startup only raises enabled from 1 to 2; every later hide stops
        // audio and switches to the system pause.
        if (enabled == 1) {
            enabled += 1;
        } else {
            audio.stopTrack();
            // remember the state to return to once the pause screen is left
            if (!paused) {
                stateBeforePause = gameState;
            }
            paused = true;
            gameState = STATE_SYSTEM_PAUSE;
        }
    }

    public static void drawPanel(int x, int y, int width, int height, int zIndex, boolean border, String title, int textColor) {
        // With border: an outlined rounded rectangle, a fill one depth below, and lines along the
        // bottom and right inner edges; without border: one filled rounded rectangle. The title is
        // drawn twice, a black copy one pixel right (and one pixel lower with border) serving as
        // its shadow.
        if (border) {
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

    public void fillBackground(Graphics g, int bgColor) {
        // Fills at the camera position, so graphics must be translated by the negative camera, or
        // the camera set to 0, 0, first, as paint does.
        g.setColor(bgColor);
        g.fillRect(LevelRenderer.cameraX, LevelRenderer.cameraY, 0xf0, 0x140);
    }

    /**
     * Every transition zeroes the cursor and stores the state being left in previousState, which the
     * back key (-7) in many screens hands straight back to setState. Two calls in a row lose the
     * first origin: 23 → 26 makes previousState 23, then 26 → 32 makes it 26, so back from 32 returns
     * to 26.
     */
    public static void setState(byte state) {
        cursorRow = 0x00;
        previousState = gameState;
        gameState = state;
    }

    public void drawMusicPrompt(Graphics g) {
        fillBackground(g, 0x00);

        // Yes sits at the bottom left and No at the bottom right, over the left and right soft
        // keys that keyPressed checks.
        DrawQueue.addText((byte) 4, "是否开启音乐", 0x78, 0xa0, 0x21, 0xFFFFFF, 50);
        DrawQueue.addText((byte) 4, "是",0xa, 0x013b, 0x21, 0xFFFFFF, 50);
        DrawQueue.addText((byte) 4, "否", 0xe6, 0x013b, 0x21, 0xFFFFFF, 50);
    }

    public void drawStartupLoading(Graphics g) {
        fillBackground(g, 0x00);

        DrawQueue.addText((byte) 4, "加载中", 0x78, 0x96, 0x11, 0xFFFFFF, 10);
        // Bar width is cursorRow * 240 / 10, e.g. frame 5 gives 120 pixels; on the tenth frame the
        // title intro starts with its counters cleared.
        DrawQueue.addRectangle((byte) 1, 0x00, 0x00aa, (cursorRow * 0xf0) / 10, 2, true, 20, 0xff0000, 10);

        cursorRow++;
        switch (cursorRow) {
            case 10: {
                setState(STATE_TITLE);
                flag = 0;
                introFrame = 0;
            }
        }
    }

    /**
     * Shared cursor and frame counter for every screen; setState resets it, so a screen entered
     * through setState starts with it at 0.
     */
    static int cursorRow;

    public void updateSnow() {
        // Three flake sizes in image 15; flakes with speed 3 or more use the largest, slower ones
        // use the entry at their speed.
        byte[][] snowSprites = {
            {0, 0, 32, 34},
            {32, 0, 13, 18},
            {32, 18, 20, 17}
        };

        // (byte) 0xFF is -1, the not-yet-allocated mark. The last flake's direction is set to -1
        // so the loop's first-pass test stays true until the last flake, whose own setup
        // overwrites the -1; thus all four flakes are set up in one call.
        if (particleCount == (byte)0xFF) {
            particleCount = 4;
            flakeDriftLimits = new byte[particleCount];
            flakeDirections = new byte[particleCount];
            flakeSpacings = new byte[particleCount];
            flakeDriftSteps = new byte[particleCount];
            flakeSpeeds = new byte[particleCount];
            flakeDriftX = new short[particleCount];
            flakeY = new short[particleCount];
            flakeDirections[particleCount - 1] = (byte) 0xFF;
        }
        for (int i = 0; i < particleCount; i++) {
            // first pass: give every flake its random drift, spacing and speed
            if (flakeDirections[particleCount - 1] == (byte) 0xFF) {
                flakeDriftLimits[i] = (byte) game.random(40);
                flakeSpacings[i] = (byte) (game.random(35) + 30);
                flakeSpeeds[i] = (byte) (game.random(4) + 2);
                flakeDriftSteps[i] = (byte) (game.random(flakeSpeeds[i]) + 1);
                if (flakeDriftSteps[i] > flakeSpeeds[i]) {
                    flakeDriftSteps[i] = flakeSpeeds[i];
                }
                flakeDirections[i] = (byte) game.random(1);
            }
            // Flakes past y 330 restart above the top at -10 with a fresh spacing and speed; the
            // others fall by their speed.
            if (flakeY[i] > 330) {
                flakeY[i] = -10;
                flakeSpacings[i] = (byte) (game.random(35) + 30);
                flakeSpeeds[i] = (byte) (game.random(4) + 2);
                flakeDriftSteps[i] = (byte) (game.random(flakeSpeeds[i] + 1));
                if (flakeDriftSteps[i] > flakeSpeeds[i]) {
                    flakeDriftSteps[i] = flakeSpeeds[i];
                }
            } else {
                flakeY[i] = (short) (flakeY[i] + flakeSpeeds[i]);
            }
            // Direction 0 drifts right until the offset passes its limit, then flips and draws a
            // new limit; direction 1 drifts left until it is below the negative limit.
            if (flakeDirections[i] == (byte) 0x00) {
                if (flakeDriftX[i] > flakeDriftLimits[i]) {
                    flakeDirections[i] = (byte) 0x01;
                    flakeDriftLimits[i] = (byte) game.random(40);
                } else {
                    flakeDriftX[i] = (short) (flakeDriftX[i] + flakeDriftSteps[i]);
                }
                // x is 10 + camera + drift + i * spacing, so each flake sways around its own
                // column.
                DrawQueue.addSpriteBytes(0xF, 10+LevelRenderer.cameraX + flakeDriftX[i] + i * flakeSpacings[i],
                        LevelRenderer.cameraY + flakeY[i],
                        flakeSpeeds[i] >= (byte) 0x3 ? snowSprites[0] : snowSprites[flakeSpeeds[i]],
                        0x14, (byte) 0x0, 201);
            }
            if (flakeDirections[i] == (byte) 0x01) {
                if (flakeDriftX[i] < -flakeDriftLimits[i]) {
                    flakeDirections[i] = (byte) 0x00;
                    flakeDriftLimits[i] = (byte) game.random(20);
                } else {
                    flakeDriftX[i] = (short) (flakeDriftX[i] - flakeDriftSteps[i]);
                }
                DrawQueue.addSpriteBytes(0xF, 10+LevelRenderer.cameraX + flakeDriftX[i] + i * flakeSpacings[i],
                        LevelRenderer.cameraY + flakeY[i],
                        flakeSpeeds[i] >= (byte) 0x3 ? snowSprites[0] : snowSprites[flakeSpeeds[i]],
                        0x14, (byte) 0x0, 201);
            }
        }
    }

    private void drawLevelLoading(Graphics g)
    {
        fillBackground(g, 0);
        // Shows the phase number next to the label; the bar grows 24 pixels per phase.
        DrawQueue.addText((byte) 4, "加载中" + cursorRow, 120+LevelRenderer.cameraX, 160+LevelRenderer.cameraY-10, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 10);
        DrawQueue.addRectangle((byte) 1,0+LevelRenderer.cameraX,160+LevelRenderer.cameraY+10,(cursorRow*240)/10, 2, true, 20, 0xFF0000, 10);
        // One loading phase per frame, game.runPhase(cursorRow), until cursorRow reaches 11, so
        // the level is built across several frames with the bar visible.
        game.runPhase(cursorRow);
        cursorRow++;
        // After eleven steps the camera is centred vertically on the hero, then clamped so it
        // neither goes above the map nor past its bottom (map height is mapDims[1] * tileHeight).
        if (cursorRow >= 11) {
            LevelRenderer.cameraY = (short) (Game.player.posY-160);
            // Example: a hero at y 500 on a 640-pixel map gives 340, clamped to 640 - 320 = 320;
            // at y 100 it gives -60, clamped to 0.
            LevelRenderer.cameraY = (short)Math.max(LevelRenderer.cameraY,0);
            LevelRenderer.cameraY = (short)Math.min(LevelRenderer.cameraY, (LevelRenderer.mapDims[1] * LevelRenderer.tileHeight-320));

            // The level track (1) starts before state 9.
            playLevelTrack();
            setState(STATE_LEVEL_START);
        }
    }

    public void drawIntro(Graphics g) {
        // The tables are local and rebuilt on every call; the null test always passes.
        short[][] logoPositions = null;
        short[] floatingLines1 = null, floatingLines2 = null;
        short[][] coords = null;

        if (logoPositions == null) {
            // Coordinates of 1000 put the image far outside the 240x320 view, so those frames show
            // only the black fill and snow. introFrame is incremented before use, so entry 0 is
            // never drawn and frames 1 to 7 use the rest.
            logoPositions = new short[][]{
                {1000, 1000},
                {126, 7},
                {1000, 1000},
                {10, 137},
                {0, 79},
                {-22, 35},
                {-78, -33},
                {1000, 1000}
            };
            floatingLines1 = new short[]{
                25, 36, 47, 56, 1000
            };
            floatingLines2 = new short[]{
                18, 10, 0, -10, 1000
            };
            coords = new short[][]{
                {1000, 1000, 1000},
                {1000, 1000, 1000},
                {1000, 1000, 1000},
                {1000, 1000, 1000},
                {-5, -80, 148},
                {-5, -80, 128},
                {59, -34, 108},
                {59, -34, 88},
                {84, -21, 68},
                {84, -21, 41},
                {84, -21, 25},
                {84, -21, 8},
            };
        }
        // Black background at depth 10, with the snow queued at depth 201 above the intro images.
        DrawQueue.addRectangle((byte) 1,LevelRenderer.cameraX,LevelRenderer.cameraY,240,320, true, 20, 0x000000, 10);
        this.updateSnow();
        // introFrame is the intro frame counter. Frames below 8 place the logo, 8..12 and 13..17
        // slide two images along the bottom, 18..29 run the coords table, and the next frame shows
        // the final layout and leaves the intro.
        introFrame++;
        flag = 0;
        if (introFrame < logoPositions.length) {
            DrawQueue.addImage(14, logoPositions[introFrame][0]+LevelRenderer.cameraX, logoPositions[introFrame][1]+LevelRenderer.cameraY, 0x14, (byte) 0, 11);
        } else if (introFrame - 8 < floatingLines1.length) {
            DrawQueue.addImage(18, floatingLines1[introFrame - 8]+LevelRenderer.cameraX, LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
        } else if (introFrame - 13 < floatingLines2.length) {
            DrawQueue.addImage(19, floatingLines2[introFrame - 13]+LevelRenderer.cameraX, LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
        } else if (introFrame - 18 < coords.length) {
            // coords rows 0 and 1 skip the moving images, and row 1 flashes the screen white; from
            // row 2 on, the title images slide in using columns 0 to 2.
            if (introFrame - 18 >= 2) {
                DrawQueue.addImage(16, LevelRenderer.cameraX, LevelRenderer.cameraY, 20, (byte) 0, 10);
                DrawQueue.addImage(13, (coords[introFrame - 18][0]+LevelRenderer.cameraX), coords[introFrame - 18][1]+ LevelRenderer.cameraY, 0x14, (byte) 0, 11);
                DrawQueue.addImage(17, (coords[introFrame - 18][2]+LevelRenderer.cameraX), LevelRenderer.cameraY + 4, 0x14, (byte) 0, 12);
            }
            if (introFrame - 18 == 1) {
                DrawQueue.addRectangle((byte) 1,LevelRenderer.cameraX,LevelRenderer.cameraY,240,320, true, 20, 0xFFFFFF, 10);
            }
            DrawQueue.addImage(19, 40+LevelRenderer.cameraX, 12+LevelRenderer.cameraY, 0x14, (byte) 0, 11);
            DrawQueue.addImage(18,
                    LevelRenderer.cameraX + 78,
                    LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
        } else {
            // After frame 29 the final title layout, the same as drawTitleArt, is drawn once and
            // the main menu takes over.
            DrawQueue.addImage(16, LevelRenderer.cameraX, LevelRenderer.cameraY, 20, (byte) 0, 10);
            DrawQueue.addImage(13, 168 - 35 + LevelRenderer.cameraX,
                    -21 +LevelRenderer.cameraY, 0x14, (byte) 0, 11);
            DrawQueue.addImage(19, 40+LevelRenderer.cameraX, 12+LevelRenderer.cameraY, 0x14, (byte) 0, 11);
            DrawQueue.addImage(18,
                    LevelRenderer.cameraX + 78,
                    LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
            DrawQueue.addImage(17, 8+LevelRenderer.cameraX, LevelRenderer.cameraY + 4, 0x14, (byte) 0, 12);
            setState(STATE_MAIN_MENU);
            // The title track starts only with music on.
            if (this.musicOn) {
                MusicPlayer.playTrack(0);
            }
        }
    }

    public void drawMenuSelector(int x, int y, int labelRow, int zIndex) {
        // Side pieces from image 24, the right one mirrored with transform 1.
        DrawQueue.addImageRegion(24, x - 24, y - 10, 39, 21, 41, 25, 33, (byte) 0, zIndex);
        DrawQueue.addImageRegion(24, x + 17, y - 10, 39, 21, 41, 25, 33, (byte) 1, zIndex);
        // labelRow picks a 13-pixel-high row of the sprite strip.
        DrawQueue.addImageRegion(23, x - 3, y - 15, 0, labelRow * 13, 49, 13, 33, (byte) 0, zIndex + 1);
        // selectorFrame cycles 0..2; on every third call the side pieces switch to the other frame
        // row and the outer pieces move 5 pixels inward.
        this.selectorFrame++;
        if (this.selectorFrame == 3) {
            this.selectorInset = 5;
            this.selectorFrame = 0;
            DrawQueue.addImageRegion(24, x - 23, y - 13, 0, 0, 39, 19, 33, (byte) 0, zIndex);
            DrawQueue.addImageRegion(24, x + 16, y - 13, 0, 0, 39, 19, 33, (byte) 1, zIndex);
        } else {
            DrawQueue.addImageRegion(24, x - 23, y - 13, 0, 19, 39, 19, 33, (byte) 0, zIndex - 1);
            DrawQueue.addImageRegion(24, x + 16, y - 13, 0, 19, 39, 19, 33, (byte) 1, zIndex - 1);
            this.selectorInset = 0;
        }
        DrawQueue.addImageRegion(24, x - 58 + this.selectorInset, y - 21, 39, 0, 20, 21, 3, (byte) 1, zIndex - 1);
        DrawQueue.addImageRegion(24, x + 55 - this.selectorInset, y - 21, 39, 0, 20, 21, 3, (byte) 0, zIndex - 1);
    }

    public void drawTitleMenu() {
        drawTitleArt();
        // The selector sits near the bottom at y 315, and its label row is mainMenuRow.
        drawMenuSelector(120, 315, mainMenuRow, 13);
    }

    private void drawTitleArt() {
        // Same layout as the last intro frame, so the switch from intro to menu does not jump.
        DrawQueue.addImage(16, LevelRenderer.cameraX, LevelRenderer.cameraY, 20, (byte) 0, 10);
        DrawQueue.addImage(13,
                168 - 35 + LevelRenderer.cameraX,
                -21 + LevelRenderer.cameraY, 0x14, (byte) 0, 11);
        DrawQueue.addImage(19, 40+LevelRenderer.cameraX, 12+LevelRenderer.cameraY, 0x14, (byte) 0, 11);
        DrawQueue.addImage(18,
                78+LevelRenderer.cameraX,
                LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
        DrawQueue.addImage(17, 8+LevelRenderer.cameraX, LevelRenderer.cameraY + 4, 0x14, (byte) 0, 12);
    }

    private void drawCountdown(Graphics g) {
        // Queues four type-2 round shapes of 400 pixels centred on the screen, with start values
        // 0, 90, 180 and 270 and a second value (10 - cursorRow) * 9 shrinking from 90 to 9. On
        // the eleventh call play begins; cursorRow is incremented after setState, so it is 1 when
        // play starts.
        if (cursorRow < 10) {
            for (int i = 0; i < 4; i++) {
                DrawQueue.addRoundRect((byte) 2,
                        LevelRenderer.cameraX - 200 + 120,
                        LevelRenderer.cameraY - 200 + 160,
                        400, 400, i * 90,
                        (10 - cursorRow) * 9,
                        true, 20, 0, 3000);
            }
        } else {
            setState(STATE_PLAY);
        }
        cursorRow++;
    }

    public void drawStory(Graphics g) {
        fillBackground(g, 0);
        g.setColor(0xFFFFFF);
        String story = null;
        if (this.gameCompleted) {
            story = "游戏至此也画上了完美的句号，究竟18年后他们能否再相见……现在先卖关子吧！祝天下的情侣们能像他们一样相爱永远，快乐幸福的生活着。";
        } else {
            story = "南宋年间，内忧外患，武林上互相仇杀。郭靖与黄蓉一家却在桃花岛上过着宁静的生活。及后，为了寻访黄药师而重返中原，巧遇杨康之子扬过，郭靖见他年幼乏人照顾，把他带回桃花岛抚养…… 后因扬过个性顽劣，郭靖送他到重阳宫拜师学武。杨过个性倔强，常常触怒师父，为避祸而闯入后山禁地，被孙婆婆救入古墓，还得古墓主人小龙女收他为徒……";
        }
        // Nine characters per line, 22 pixels apart, starting at y 310 and rising 2 pixels per
        // frame. With 20 lines scrolling goes on while 300 - cursorRow + 440 > 0, that is until
        // cursorRow reaches 740, about 370 frames; then a synthetic left soft key runs the story
        // confirm branch.
        Vector lines = wrapText(story, 9);
        // scroll the text upwards until the last line has left the screen
        if (300 - cursorRow + lines.size() * 22 > 0) {
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), 120, 310 - cursorRow + i * 22, Graphics.HCENTER | Graphics.TOP);
            }
            cursorRow += 2;
        } else {
            keyPressed(-6);
        }
        g.setColor(0x0);
        // Black bands over the top and bottom 30 pixels frame the scrolling text.
        g.fillRect(0, 0, 240, 30);
        g.fillRect(0, 290, 240, 30);
    }
    /**
     * num must be 0 or more, since a negative remainder would index cellRects with a negative
     * value.
     */
    public static void drawDigits(int num, int x, int y, byte[][] cellRects, int imageIndex, int zIndex) {
        // draws the lowest digit, then the remaining digits to its left
        DrawQueue.addSpriteBytes(imageIndex,
                x,
                y,
                cellRects[(num % 10)],
                40, (byte) 0, zIndex);

        if (num / 10 > 0) {
            // Example with digitCells: 205 draws 5 at x, then 0 at x - 9, then 2 at x - 18,
            // because each step subtracts the width of the digit just drawn.
            drawDigits(num / 10, x - cellRects[(num % 10)][2], y, cellRects, imageIndex, zIndex);
        }
    }
    /**
     * Left-aligned counterpart: digits come from one strip of equal-width cells 19 pixels high,
     * digit d at source x d * digitWidth.
     */
    public static void drawNumber(byte imageIndex, int num, int x, int y, int digitWidth, int anchor, int zIndex) {
        // Digits are collected lowest first into nums, ten entries being enough for any
        // non-negative int, then drawn highest first. Example: 407 with width 10 gives nums 7, 0,
        // 4 and draws 4 at x, 0 at x + 10, 7 at x + 20, each cut from source x digit * 10.
        int height = 19;
        int[] nums = new int[10];
        int i = 0;
        do {
            nums[i] = num % 10;
            num = num / 10;
            i++;
        } while (num > 0);
        for (int j = 0; j < i; j++) {
            DrawQueue.addImageRegion(imageIndex, x + j * digitWidth, y, nums[i - 1 - j] * digitWidth, 0, digitWidth, height, anchor, (byte) 0, zIndex);
        }

    }
    /**
     * Shows one wrapped line of page dialogPage of the current chapter at a time; dialogLine is the
     * line index.
     */
    public void drawDialog(Graphics g, int startX, int startY) {
        DrawQueue.addImage(67, startX, startY + 320, 36, (byte) 0, 1000);

        g.setColor(0xFFFFFF);
        g.setFont(bodyFont);
        // Ten characters per line; only the line at dialogLine is shown, on the box's text row.
        Vector vector = wrapText(this.dialogText[chapter][dialogPage], 10);
        int totalDialogLines = vector.size();
        // Speakers 0 and 16 get no name plate.
        if (this.dialogSpeakers[chapter][dialogPage] != 0 && this.dialogSpeakers[chapter][dialogPage] != 0x10) {
            DrawQueue.addSpriteBytes(66, 40 + startX, (startY + 320) - 42, this.speakerNameRects[this.dialogSpeakers[chapter][dialogPage]], 33, (byte) 0, 1001);
        }
        
        // Scroll mode: the line is clipped to a 20-pixel strip and moves up 5 pixels per frame.
        // After four frames the next line or page follows, and runSceneScript runs after the last
        // line of the last page.
        if (this.dialogScrolling) {
            g.setClip(startX, startY + 320 - 40, 240, 20);
            for (int i = dialogLine; i < dialogLine + 1; i++) {
                if (i > totalDialogLines - 1) continue;
                g.drawString((String) vector.elementAt(i), startX + 13, (startY + 320 - 39) + (i - dialogLine) * 18 - cursorRow * 5, Graphics.TOP | Graphics.LEFT);
            }
            if (dialogLine + 1 > totalDialogLines - 1) {
                if (dialogPage >= this.dialogText[chapter].length - 1) {
                    runSceneScript();
                    this.dialogScrolling = false;
                    return;
                }
                dialogPage = (byte)(dialogPage + 1);
                dialogLine = 0;
                cursorRow = 0;
                this.dialogScrolling = false;
                return;
            }
            cursorRow++;
            if (cursorRow >= 4) {
                this.dialogScrolling = false;
                // After four slide frames the next line of the page becomes current.
                if (dialogPage < this.dialogText[chapter].length - 1) {
                    if (dialogLine + 1 >= totalDialogLines) {
                        dialogLine = 0;
                        dialogPage = (byte)(dialogPage + 1);
                        cursorRow = 0;
                        this.dialogScrolling = false;
                        return;
                    }
                    dialogLine++;
                } else {
                    if (dialogLine + 1 > totalDialogLines - 1) {
                        runSceneScript();
                        this.dialogScrolling = false;
                        cursorRow = 0;
                        return;
                    }
                    dialogLine++;
                }
                this.dialogScrolling = false;
            }
            return;
        }
        for (int i = dialogLine; i < dialogLine + 1; i++) {
            if (i > totalDialogLines - 1) continue;
            g.drawString((String) vector.elementAt(i), startX + 13, (startY + 320 - 39) + (i - dialogLine) * 18, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Screen wipe over wipeColumns columns by wipeRows rows of wipeCellSize-pixel cells. Each cell gets a
     * black square centred in it, side 2 * wipeSizes[row] capped at wipeCellSize, e.g. cells of 20 and a
     * count of 3 give a 6-pixel square starting 7 pixels into the cell.
     */
    private void drawWipe(Graphics g) {
        // Row k holds the frame count minus k, so on the last drawn frame row 0 is 27 and row 10
        // is 17, past the 15 that fills a 30-pixel cell.
        if (wipeSizes[0] < this.wipeFrames) {
            for (int j = 0; j < this.wipeRows; j++) {
                for (int i = 0; i < this.wipeColumns; i++) {
                    DrawQueue.addRectangle((byte) 1,
                            (LevelRenderer.cameraX + this.wipeCellSize / 2 + i * this.wipeCellSize - (wipeSizes[j] > this.wipeCellSize / 2 ? this.wipeCellSize / 2 : (wipeSizes[j]))),
                            (LevelRenderer.cameraY + this.wipeCellSize / 2 + j * this.wipeCellSize - (wipeSizes[j] > this.wipeCellSize / 2 ? this.wipeCellSize / 2 : (wipeSizes[j]))),
                            (wipeSizes[j] * 2 > this.wipeCellSize ? this.wipeCellSize : (wipeSizes[j] * 2)),
                            (wipeSizes[j] * 2 > this.wipeCellSize ? this.wipeCellSize : (wipeSizes[j] * 2)),
                            true, 20, 0x0 , 500);
                }
            }

        } else {
            // Once row 0 reaches wipeFrames, the wipeSizes are cleared and the camera reset before the
            // next state is picked.
            for (int i = 0; i < this.wipeRows; i++) {
                wipeSizes[i] = 0;
            }
            LevelRenderer.setCamera(0, 0);
            // A dead player goes to the continue prompt; stage 32, set by scene 31, goes to the
            // ending story; otherwise the game is saved and play continues on the map or in the
            // event scene.
            if (Game.player.health <= 0) {
                DrawQueue.clearImageCache();
                setState(STATE_GAME_OVER);
            } else if (this.game.stageIndex == 32) {
                setState(STATE_STORY);
                // gameCompleted makes drawStory show the ending text.
                gameCompleted = true;
            } else {
                try {
                    saveGame();
                } catch (Exception e) {
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaa");
                }

                DrawQueue.clearImageCache();
                if (this.game.facingLeft) {
                    setState(STATE_WORLD_MAP);
                    LevelRenderer.scrollCameraX(posX, posY);
                } else {
                    Game.sceneId = this.game.eventId;
                    setState(STATE_LEVEL_LOADING);
                }
            }
        }

        // These increments run on the ending frame too, so the next state starts with cursorRow 1
        // rather than 0, and the next wipe starts with row 0 already at 1.
        cursorRow++;
        wipeSizes[0]++;
        // A row starts growing only after the row above has passed wipeRowLag, so the wipe runs
        // downward in a cascade.
        for (int j = 0; j < (wipeSizes.length - 1); j++) {
            if (wipeSizes[j] > this.wipeRowLag) {
                wipeSizes[j + 1]++;
            }
        }

    }

    public void drawContinuePrompt(Graphics g) {
        // Yes is red when cursorRow is 0 and No when it is 1; both are drawn straight to graphics
        // rather than queued.
        DrawQueue.drawText(g, "是否继续游戏", 120+LevelRenderer.cameraX, 50+LevelRenderer.cameraY, 17, 0xFFFFFF);
        DrawQueue.drawText(g, "是", 120+LevelRenderer.cameraX, 80+LevelRenderer.cameraY, 17, (cursorRow == 0) ? 0xFF0000 : 0xFFFFFF);
        DrawQueue.drawText(g, "否", 120+LevelRenderer.cameraX, 100+LevelRenderer.cameraY, 17, (cursorRow == 0) ? 0xFFFFFF : 0xFF0000);
    }

    public void updateTimer() {
        // Forces action 1 facing right while the player is in action 0 or 1; on the 20th frame the
        // wipe starts.
        if (Game.player.actionState == 1 || Game.player.actionState == 0) {
            Game.player.facingLeft = false;
            Game.player.setAction((byte) 1);
        }
        cursorRow += 1;
        if (cursorRow == 20) {
            setState(STATE_WIPE);
        }
    }

    // Runs the entry script of the current scene.
    public void runSceneScript() {
        // Each case is a scene's entry script, chosen by game.stageIndex. Scenes with inner switches on
        // game.subStage run one stage per call and advance step. The others reset step to 0 and mark
        // the scene in game.sceneFlags, so game.stageIndex must be a valid visited index.
        switch (game.stageIndex) {
	        case 0: 
	        	setState(STATE_PLAY); game.sceneDone=false;
        		if(Game.player.inputLocked) Game.player.inputLocked=false;
				game.subStage=0; game.sceneFlags[game.stageIndex]=1;
		    	
        		// Scene 0 adds the attack flag slot and opens places 2, 4, 5 and 6.
        		game.addItemSlot(Game.flagPlayerAttack);
        		placeUnlocked[2]=1;
        		placeUnlocked[4]=1;
        		placeUnlocked[5]=1;
        		placeUnlocked[6]=1;
         		break;
         	case 1:
         		// Scene 1 runs in two calls: the first releases group-1 enemies with ammo 1 and
         		// adds the jump slot; the second sets every group-1 enemy walking right, drops a
         		// questKind pickup at enemy 3 when it is in group 1, and removes the jump slot.
         		// Neither stage sets sceneFlags.
         		switch(game.subStage) { 
         		case 0:
        			setState(STATE_PLAY); game.sceneDone=false;
               		if(Game.player.inputLocked) Game.player.inputLocked=false;
               		game.subStage++;
     	    	for(int i=0; i<game.enemies.length; i++){
            		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
            			  game.enemies[i].animating=true;
            			  game.enemies[i].canStep=true;
            		  }
            		}
        			game.addItemSlot(Game.flagPlayerJump);
        			break;
        		case 1:       		            
               		setState(STATE_PLAY); game.sceneDone=false;
			        game.subStage++;
				    for(int i=0; i<game.enemies.length; i++){
	        		  if(game.enemies[i].group==1){ 
	        			  if(i==3) Game.addPickup(game.enemies[i].posX,game.enemies[i].posY,Game.player.questKind, 1);
	        			  game.enemies[i].facingLeft=false;
	        			  game.enemies[i].canStep=true;
	        			  game.enemies[i].setAction((byte)1);
	        			  game.enemies[i].animating=false;
	        		  } 
	        		}
			        game.clearItemSlot(Game.flagPlayerJump);
         			break;
         		}
        		break;
         	case 2:
        		setState(STATE_PLAY); game.sceneDone=false;
		        if(Game.player.inputLocked) Game.player.inputLocked=false;
				game.subStage=0; game.sceneFlags[game.stageIndex]=1;
         		// The old group is removed before the new one is added. Scene 4 later removes
         		// flagMainQuest, so the two scenes' groups never both stay active.
         		game.clearItemSlot(Game.flagPlayerGuard);
		         game.addItemSlot(Game.flagMainQuest);
		         placeUnlocked[0]=1;
         		break;
         	case 3: 
         		switch(game.subStage) {
         		case 0:
        			setState(STATE_PLAY); game.sceneDone=false; 
               		if(Game.player.inputLocked) Game.player.inputLocked=false;
			        game.subStage++;
			    	for(int i=0; i<game.enemies.length; i++){
	        		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
	        			  game.enemies[i].animating=true;
	        			  game.enemies[i].canStep=true;
	        		  }
	        		}
			    	game.addItemSlot(Game.flagRecovered);
        			break;
        		case 1:       		            
               		// Second stage of scene 3 hands over to event scene 5 through the wipe.
               		setState(STATE_WIPE);
            		// Mode 12 always comes with STATE_EVENT, an eventId and facingLeft=false.
            		// Leaving facingLeft true would send the wipe to the world map instead of
            		// loading the event's scene.
            		game.state=Game.STATE_EVENT;
            		game.eventId=5;
            		game.facingLeft=false;
               		game.sceneDone=false;
			        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
        			game.clearItemSlot(Game.flagRecovered);         		
        			break;
         		}
        		break;
         	case 4: 
        		setState(STATE_PLAY);
		        if(Game.player.inputLocked) Game.player.inputLocked=false;
		        game.sceneDone=false;
		        game.sceneFlags[game.stageIndex]=1;
			    // Scenes 4, 9, 13 and 15 also restart game.stageTimer from 0 on entry.
			    game.subStage=0; game.stageTimer=0;
		        game.clearItemSlot(Game.flagMainQuest);
		        // Scene 4 also unlocks skill 2 at level 1 and spawns effect 10.
		        for(int i=0; i<Game.player.counterSlots.length; i++){
			         // Rows with column 1 and column 2 both 1 have their column 0 zeroed and are
			         // compacted away. bumpCount2 then receives the recounted row total, not the
			         // old length.
			         if(Game.player.counterSlots[i][1]==1 && Game.player.counterSlots[i][2]==1){
			        	 Game.player.counterSlots[i][0]=0; 
			        	 compactItemRows();
			        	 game.bumpCount2(Game.countActive(Game.player.counterSlots), Game.player.counterSlots, (byte)0, (byte)1);
			        	 if(game.itemTaken) Game.spawnEffect(0,0,(byte)8,0,0,1,0);
			        	 else Game.spawnEffect(0,0,(byte)8,0,0,1,0);
			         }
			        } 
			        Game.spawnEffect(0,0,(byte)10,0,0,0,0);
			        Game.player.skillLevels[2]=1;
        		break;
         	case 5: 
        		setState(STATE_PLAY);
         		if(Game.player.inputLocked) Game.player.inputLocked=false;
		        game.sceneDone=false;
		        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
        		break;
         	case 6:
        		// Cases that set STATE_WIPE with STATE_EVENT load the event scene eventId when the
        		// wipe ends, because facingLeft is false.
        		setState(STATE_WIPE);
            		game.state=Game.STATE_EVENT;
            		game.eventId=0;
            		game.facingLeft=false;
			        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
         		break;
         	case 7:
        		setState(STATE_PLAY);
         		if(Game.player.inputLocked) Game.player.inputLocked=false;
		       game.sceneDone=false;
			   game.subStage=0; game.sceneFlags[game.stageIndex]=1;
	           for(int i=0; i<game.enemies.length; i++){
	        		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
	        			  game.enemies[i].animating=true;
	        			  game.enemies[i].canStep=true;
	        		  }
	        		}
            	game.addItemSlot(Game.flagDebt);
         		break;
         	case 8:
        		setState(STATE_WIPE);
            		game.state=Game.STATE_EVENT;
            		game.eventId=5;
            		game.facingLeft=false;
               		game.sceneDone=false;
			        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
         		break;
         	case 9:
        		setState(STATE_PLAY);
		       game.sceneDone=false;
			   game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			   game.stageTimer=0;
         		break;
         	case 10:
        		setState(STATE_PLAY);
      		    game.sceneDone=false;
       		    if(Game.player.inputLocked) Game.player.inputLocked=false;
			    game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			    game.addItemSlot(Game.flagBoatRide);
			    placeUnlocked[8]=1;
        		break;
         	case 11:
        		setState(STATE_PLAY);
		       game.sceneDone=false;
      		   if(Game.player.inputLocked) Game.player.inputLocked=false;
			   game.subStage=0; game.sceneFlags[game.stageIndex]=1;
	        for(int i=0; i<game.enemies.length; i++){
        		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
        			  game.enemies[i].animating=true;
        			  game.enemies[i].canStep=true;
        		  }
        		}
  			    game.addItemSlot(Game.flagDemonPeak);
         		break;
         	case 12:
        		setState(STATE_WIPE);
            		game.state=Game.STATE_EVENT;
            		game.eventId=18;
            		game.facingLeft=false;
               		game.sceneDone=false;
      		    if(Game.player.inputLocked) Game.player.inputLocked=false;
			        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			    	placeUnlocked[11]=1;
       		break;
         	case 13:
        		setState(STATE_PLAY);
		        game.sceneDone=false;
			   game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			   game.stageTimer=0;
         		break;
         	case 14:
        		setState(STATE_WIPE);
        		game.state=Game.STATE_EVENT;
        		game.eventId=5;
        		game.facingLeft=false;
           		game.sceneDone=false;
		        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
        		game.clearItemSlot(Game.flagBoatRide);
       		break;
         	case 15:
        		setState(STATE_PLAY);
		        game.sceneDone=false; 
			    game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			    game.stageTimer=0;  
         		break;
         	case 16:
        		setState(STATE_PLAY);
		        game.sceneDone=false;
          	    if(Game.player.inputLocked) Game.player.inputLocked=false;
			     game.subStage=0; game.sceneFlags[game.stageIndex]=1;
      	       game.addItemSlot(Game.flagKilledBoss);
      	      for(int i=0; i<game.enemies.length; i++){
    		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
    			  game.enemies[i].animating=true;
    			  game.enemies[i].canStep=true;
    		  }
    		}    
         		break;
         	case 17:
        		setState(STATE_WIPE);
            		game.state=Game.STATE_EVENT;
            		game.eventId=21;
            		game.facingLeft=false;
               		game.sceneDone=false;
			        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			    	placeUnlocked[13]=1;
       		break;
     	      case 18:
        		setState(STATE_PLAY);
        	    game.sceneDone=false;
         	    if(Game.player.inputLocked) Game.player.inputLocked=false;
        		game.subStage=0; game.sceneFlags[game.stageIndex]=1;
        		game.addItemSlot(Game.flagWaterPass);
        		break;
     	      case 19:
        		setState(STATE_PLAY);
            	    game.sceneDone=false;
         	        if(Game.player.inputLocked) Game.player.inputLocked=false;
        		game.subStage=0; game.sceneFlags[game.stageIndex]=1;
        		break;
         	case 20:
        		setState(STATE_PLAY);
        		game.sceneDone=false;
            if(Game.player.inputLocked) Game.player.inputLocked=false;
  			game.subStage=0; game.sceneFlags[game.stageIndex]=1;
  			game.clearItemSlot(Game.flagShop);
  		    for(int i=0; i<Game.player.counterSlots.length; i++){
		         // Same sweep as scene 4 but for rows whose column 2 is 0. Only compaction
		         // follows; no bumpCount2 call is made here.
		         if(Game.player.counterSlots[i][1]==1 && Game.player.counterSlots[i][2]==0){
		        	 Game.player.counterSlots[i][0]=0; 
		        	 compactItemRows();
		         }
		        } 
		        Game.spawnEffect(0,0,(byte)10,0,0,0,1);
		        // Scene 20 unlocks skill 3 at level 1 and swaps the shop slot for the saved slot.
		        Game.player.skillLevels[3]=1;
        		game.addItemSlot(Game.flagSaved);

         		break; 
         	case 21:
        		setState(STATE_PLAY);
        		game.sceneDone=false;
            if(Game.player.inputLocked) Game.player.inputLocked=false;
  			game.subStage=0; game.sceneFlags[game.stageIndex]=1;
  			    game.clearItemSlot(Game.flagSaved);
        		game.addItemSlot(Game.flagCaveOpen);

			     placeUnlocked[9]=1;
			     placeUnlocked[1]=1;
         		break;
         	case 22:
        		setState(STATE_PLAY);
                if(Game.player.inputLocked) Game.player.inputLocked=false; 
                game.sceneDone=false;
        		game.subStage=0; game.sceneFlags[game.stageIndex]=1;
        		game.addItemSlot(Game.flagRescueDone);
                for(int i=0; i<game.enemies.length; i++){
      		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
      			  game.enemies[i].animating=true;
      			  game.enemies[i].canStep=true;
      		  }
      		}
         		break;
         	case 23:	        	
        		// Scene 23 needs at least two enemies because it sets enemies[1]'s action.
        		game.enemies[1].setAction((byte)5); 
        		setState(STATE_WIPE);
             		game.state=Game.STATE_EVENT;
             		game.eventId=14;
             		game.facingLeft=false;
                	game.sceneDone=false;
                    if(Game.player.inputLocked) Game.player.inputLocked=false; 
        			game.subStage=0; game.sceneFlags[game.stageIndex]=1;
        		break;
         	case 24:
        		setState(STATE_PLAY);
      		    game.sceneDone=false;
                (Game.player).inputLocked=false; 
    			game.subStage=0; game.sceneFlags[game.stageIndex]=1;
         		break;
         	case 25:
        		setState(STATE_WIPE);
                	game.state=Game.STATE_EVENT;
                	game.eventId=19;
                	game.facingLeft=false;
               		game.sceneDone=false;
			    game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			    placeUnlocked[12]=1;
       		break;        		 
         	case 26:
         		// Scene 26 has only stage 0: it removes the rescue slot, drops gear 20 pixels left
         		// of enemy 0 and sets group-1 enemies with ammo 1 walking right. Other subStage
         		// values do nothing, and sceneFlags is not set.
         		switch(game.subStage) {
         		case 0:
         			setState(STATE_PLAY);
      		  	    game.sceneDone=false;
      		  	    game.subStage++;
             	    game.clearItemSlot(Game.flagRescueDone);
            	    Game.dropGear(game.enemies[0].posX-20, 287,0, 6, 2);
            	    
            	    for(int i=0; i<game.enemies.length; i++){
              		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
      					game.enemies[i].facingLeft=false;
      	                game.enemies[i].canStep=true; 
      	                game.enemies[i].setAction((byte)1);
              		  }
              		}
         			break;
         		}
        		
        		break;
         	case 27:
        		setState(STATE_PLAY); 
      		    game.sceneDone=false;
              (Game.player).inputLocked=false; 
    			game.subStage=0; game.sceneFlags[game.stageIndex]=1;
    			game.clearItemSlot(Game.flagTreasure);

    			game.clearItemSlot(Game.flagCaveOpen);
    	          game.addItemSlot(Game.flagBossDone);
  		    	    for(int i=0; i<game.enemies.length; i++){
  					if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
  						game.enemies[i].animating=true;
  		                game.enemies[i].canStep=true;
  					}
  				  }
           		break;
         	case 28:
        		setState(STATE_WIPE);
             		game.state=Game.STATE_EVENT;
             		game.eventId=16;
             		game.facingLeft=false;
                	game.sceneDone=false;
         		game.subStage=0; game.sceneFlags[game.stageIndex]=1; 
         		placeUnlocked[10]=1;
        		break;
         	case 29:
        		setState(STATE_PLAY);
      		    game.sceneDone=false;
               (Game.player).inputLocked=false;
			    game.subStage=0; game.sceneFlags[game.stageIndex]=1;
			    game.addItemSlot(Game.flagFinalDuel);
	            for(int i=0; i<game.enemies.length; i++){
	      		  if(game.enemies[i].group==1 && game.enemies[i].ammo==1){ 
	      			  game.enemies[i].animating=true;
	      			  game.enemies[i].canStep=true;
	      		  }
	      		}
				break;
         	case 30:
        		setState(STATE_WIPE);
             		game.state=Game.STATE_EVENT;
             		game.eventId=17;
             		game.facingLeft=false;
                	game.sceneDone=false;
			        game.subStage=0; game.sceneFlags[game.stageIndex]=1;
         	break;
         	case 31:
        		setState(STATE_WIPE);
          		// Scene 31 only sets stageIndex to 32; drawWipe sees 32 and goes to the ending
          		// story.
          		game.stageIndex=32; 
         	break; 
         	   }
    }
    
    public void drawWorldMap(int cameraX, int cameraY) {
        // The map image is queued at world position (0, 50) under the translated camera, and the
        // cursor is updated and drawn before the place label.
        DrawQueue.addImage(20, 0, 50, 20, (byte)0,10);
        updateMapCursor();
        if(findHotspot()!=-1) {
	            DrawQueue.addImage(67, cameraX, cameraY-15, 20, (byte)0,13);
	            String s = placeFloorNames[findHotspot()][0];
	            // Locked places get a suffix marking them as not yet open.
	            if(placeUnlocked[findHotspot()]==0)
        			s = s+"(未开通)";
        		DrawQueue.addText((byte)4, s, cameraX + 120, cameraY +30, 33, 0xffffff,14);           
        }
    }
	 
    /**
     * Splits purely by character count, ignoring pixel width. Example with 4: 'abcdefghij' gives
     * 'abcd', 'efgh', 'ij'. An empty string gives an empty Vector; null would throw on equals.
     */
    public Vector wrapText(String string, int maxCharsPerLine) {
        Vector<String> lines = new Vector<String>();
        String current = string;
        while (true) {
            if (current.equals("")) {
                return lines;
            }
            if (current.length() > maxCharsPerLine) {
                lines.addElement(current.substring(0, maxCharsPerLine));
                current = current.substring(maxCharsPerLine);
                continue;
            }
            lines.addElement(current);
            current = "";
        }
    }

    public void playLevelTrack() {
        // Audio is only switched with music on. The current track is stopped before
        // track 1 starts.
        if (!this.musicOn) {
            return;
        }
        MusicPlayer.stopTrack();
        MusicPlayer.playTrack(1);
    }

    public void resetGame() {
        int i;
        // Clears the run for a new game or before loadState, which reads into the arrays sized
        // here.
        Game.player.bonusHealth = 0;
        Game.player.bonusStamina = 0;
        this.gameCompleted = false;
        this.posX = 10;
        this.posY = 105;
        // A new game starts at scene 5 with eventId 5.
        Game.sceneId = 5;
        this.game.eventId = 5;
        Game.player.level = 1;
        Game.player.experience = 0;
        Game.player.gold = 0;
        Game.player.statPoints = 5;
        Game.player.skillPoints = 0;
        // Chained assignments: weaponSlot and dropKind 0, armorSlot and questKind 1, so item kinds
        // 0 and 1 match slot rows 0 and 1, and kind 1 items cannot be discarded.
        Game.player.weaponSlot = Game.player.dropKind = 0;
        Game.player.armorSlot = Game.player.questKind = 1;
        Game.player.potionSlot = 2;
        // statProgress and skillProgress are cleared in place rather than reallocated. This keeps
        // their lengths, and saveGame writes them without any length.
        for (i = 0; i < Game.player.statProgress.length; ++i) {
            Game.player.statProgress[i] = 0;
        }
        for (i = 0; i < Game.player.skillProgress.length; ++i) {
            Game.player.skillProgress[i] = 0;
        }
        // Skills 2 and 3 start locked at -1; scenes 4 and 20 set them to 1.
        Game.player.skillLevels = new byte[]{1, 1, -1, -1};
        Game.player.statLevels = new byte[]{0, 0, 0};
        // itemStats[kind][index]: column 0 is the level requirement divided by 10 (equipFromBag),
        // column 1 the attack base and column 2 the hit base (drawEquipPanel).
        this.game.itemStats = new int[][][]{{{0, 5, 3, 10, 0, 0}, {1, 25, 5, 15, 0, 0}, {2, 45, 7, 20, 0, 0}, {3, 65, 9, 25, 0, 0}, {4, 85, 11, 30, 0, 0}, {5, 105, 13, 35, 0, 0}, {6, 125, 15, 40, 0, 0}, {7, 145, 17, 45, 0, 0}}, {{0, 2, 0, 10, 0, 0}, {1, 12, 0, 15, 0, 0}, {2, 22, 0, 20, 0, 0}, {3, 32, 0, 25, 0, 0}, {4, 42, 0, 30, 0, 0}, {5, 52, 0, 35, 0, 0}, {6, 62, 0, 40, 0, 0}, {7, 72, 0, 45, 0, 0}}};
        // rewardTable[kind][index]: column 0 equal to 0 allows equipItem, and column 1 equal to 0
        // allows useItem.
        this.game.rewardTable = new int[][][]{{{0, 0, 0, 20, 10}, {0, 0, 0, 40, 20}, {0, 0, 0, 60, 30}, {0, 0, 0, 10, 10}, {0, 0, 0, 20, 20}, {0, 0, 0, 30, 30}, {0, 0, 0, 20, 10}, {1, 0, 0, 20, 10}, {1, 0, 0, 40, 10}, {1, 0, 0, 5, 10}, {1, 0, 0, 50, 10}, {1, 0, 0, 30, 10}, {1, 1, 0, 30, 10}}, {{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}}};
        // Empty rows are {0, -1, -1, -1}: count 0 and no kind, index or grade.
        Game.player.sackSlots = new byte[][]{{0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}};
        Game.player.counterSlots = new byte[][]{{0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}};
        Game.player.itemSlots = new byte[][]{{-1, -1}, {-1, -1}, {-1, -1}};
        Game.player.slotStats = new byte[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        // slotStats rows are picked through weaponSlot, armorSlot and potionSlot, so those must be set above
        // first. With the values 0, 1 and 2, each of the three rows is set once.
        Game.player.slotStats[Game.player.weaponSlot][0] = 1;
        Game.player.slotStats[Game.player.armorSlot][0] = 1;
        Game.player.slotStats[Game.player.potionSlot][0] = 3;
        Game.player.slotStats[Game.player.weaponSlot][1] = 0;
        Game.player.slotStats[Game.player.armorSlot][1] = 1;
        Game.player.slotStats[Game.player.potionSlot][1] = 0;
        for (i = 2; i < Game.player.slotStats[Game.player.weaponSlot].length; ++i) {
            Game.player.slotStats[Game.player.weaponSlot][i] = 0;
            Game.player.slotStats[Game.player.armorSlot][i] = 0;
            Game.player.slotStats[Game.player.potionSlot][i] = 0;
        }
        // Every itemFlags entry starts at -1.
        for (i = 0; i < this.game.itemFlags.length; ++i) {
            this.game.itemFlags[i] = -1;
        }
        Game.player.inputLocked = false;
        this.game.unusedCounter = 0;
        this.game.stageIndex = 0;
        this.game.subStage = 0;
        for (i = 0; i < this.game.sceneFlags.length; ++i) {
            this.game.sceneFlags[i] = 0;
        }
        this.placeUnlocked = new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        loadCount = 3;
        mainMenuRow = 0;
        // This runs last so that recalcStats sees every field already reset.
        Game.player.recalcStats();
    }

    public void loadDialogs() {
        // Must run after startup: while enabled is below 1, getResource returns null, the first
        // read fails, and the catch leaves both tables null.
        InputStream stream = GameCanvas.getResource(this.getClass(), "/dat/dialog.dat");
        DataInputStream in = new DataInputStream(stream);
        this.dialogSpeakers = null;
        this.dialogText = null;
        try {
            int i;
            // dialog.dat layout: a short group count, then for each group an unsigned byte entry
            // count. Each entry is one map byte, a short byte length, and that many UTF-8 bytes.
            // dialogSpeakers[i][j] and dialogText[i][j] always describe the same entry.
            int length = in.readShort();
            this.dialogSpeakers = new byte[length][];
            this.dialogText = new String[length][];
            for (i = 0; i < length; ++i) {
                // The entry count is a byte converted through DrawQueue.toUnsigned, and each
                // string length is a signed short read before its bytes.
                int count = DrawQueue.toUnsigned(in.readByte());
                this.dialogSpeakers[i] = new byte[count];
                this.dialogText[i] = new String[count];
                for (int j = 0; j < count; ++j) {
                    this.dialogSpeakers[i][j] = in.readByte();
                    byte[] strBytes = new byte[in.readShort()];
                    in.readFully(strBytes);
                    this.dialogText[i][j] = new String(strBytes, "UTF-8");
                }
            }
            in.close();
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveGame() {
        // If opening fails, the recordStore calls below throw and the outer catch prints the stack
        // trace.
        this.openRecordStore();
        try {
            int i;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(baos);
            // This call sets the record layout, and a loader must read fields in the same order
            // and widths. Most counters are 4-byte ints, but sceneId and eventId are single
            // bytes. Arrays are written with no length prefix, so a loader must know their sizes
            // from resetGame: statLevels 3, skillLevels 4, placeUnlocked 15, itemSlots 3x2, slotStats 3x4, counterSlots 10x4
            // and sackSlots 8x4. Resizing any of these arrays changes the layout of every field after
            // it.
            outputStream.writeByte(Game.sceneId);
            outputStream.writeByte(this.game.eventId);
            outputStream.writeInt(Game.player.level);
            outputStream.writeInt(Game.player.experience);
            outputStream.writeInt(Game.player.gold);
            outputStream.writeInt(Game.player.statPoints);
            outputStream.writeInt(Game.player.skillPoints);
            outputStream.write(Game.player.statLevels);
            outputStream.write(Game.player.skillLevels);
            outputStream.write(this.game.itemFlags);
            outputStream.writeInt(this.posX);
            outputStream.writeInt(this.posY);
            outputStream.writeInt(Game.player.bonusHealth);
            outputStream.writeInt(Game.player.bonusStamina);
            outputStream.writeInt(this.game.stageIndex);
            outputStream.writeInt(this.game.subStage);
            outputStream.write(this.game.sceneFlags);
            outputStream.write(this.placeUnlocked);
            for (i = 0; i < Game.player.itemSlots.length; ++i) {
                for (int j = 0; j < Game.player.itemSlots[i].length; ++j) {
                    outputStream.writeByte(Game.player.itemSlots[i][j]);
                }
            }
            for (i = 0; i < Game.player.slotStats.length; ++i) {
                for (int j = 0; j < Game.player.slotStats[i].length; ++j) {
                    outputStream.writeByte(Game.player.slotStats[i][j]);
                }
            }
            for (i = 0; i < Game.player.counterSlots.length; ++i) {
                for (int j = 0; j < Game.player.counterSlots[i].length; ++j) {
                    outputStream.writeByte(Game.player.counterSlots[i][j]);
                }
            }
            for (i = 0; i < Game.player.sackSlots.length; ++i) {
                for (int j = 0; j < Game.player.sackSlots[i].length; ++j) {
                    outputStream.writeByte(Game.player.sackSlots[i][j]);
                }
            }
            outputStream.writeByte(Game.player.weaponSlot);
            // Fields below are saved in the same order, so any reader of record 1 must follow it
            // exactly. The slot and kind values are single bytes, so values outside
            // -128..127 would not be restored.
            outputStream.writeByte(Game.player.dropKind);
            outputStream.writeByte(Game.player.armorSlot);
            outputStream.writeByte(Game.player.questKind);
            outputStream.writeByte(Game.player.potionSlot);
            outputStream.write(Game.player.statProgress);
            outputStream.write(Game.player.skillProgress);
            // Tables are written as ints in row order. itemStats is 2x8x6 and rewardTable is
            // 2x13x5, so together they take 226 ints, which is 904 bytes.
            for (i = 0; i < this.game.itemStats.length; ++i) {
                for (int j = 0; j < this.game.itemStats[i].length; ++j) {
                    for (int z = 0; z < this.game.itemStats[i][j].length; ++z) {
                        outputStream.writeInt(this.game.itemStats[i][j][z]);
                    }
                }
            }
            for (i = 0; i < this.game.rewardTable.length; ++i) {
                for (int j = 0; j < this.game.rewardTable[i].length; ++j) {
                    for (int z = 0; z < this.game.rewardTable[i][j].length; ++z) {
                        outputStream.writeInt(this.game.rewardTable[i][j][z]);
                    }
                }
            }
            byte[] byteArray = baos.toByteArray();
            baos.close();
            outputStream.close();
            try {
                // setRecord fails when record 1 does not exist yet; on a new store addRecord then
                // creates it, and MIDP gives a store's first record the id 1.
                this.recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            catch (Exception ex) {
                // record 1 does not exist yet, so create it
                this.recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            this.recordStore.closeRecordStore();
            return;
        } catch (Exception ex) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception e2) {
                ;
            }
            ex.printStackTrace();
        }
    }

    private int[] words;

    public GameCanvas(MIDlet parent) {
       // A 64 ms frame period and a 2048 ms total give the 32-frame startup loop in run; resources
       // are decrypted here, before the canvas is shown.
       this.cacheIndex = 64;
       this.cacheStamp = 0x800L;
       GameCanvas.elapsedTime = 0L;
       this.magic = 2;
       this.midlet = parent;
       this.loadResources();
       this.setFullScreenMode(true);
       Display.getDisplay(this.midlet).setCurrent((Displayable)this);
    }

    public void run() {
       // elapsedTime grows by one period per shown frame however long the frame took, so time
       // while hidden does not count toward the 2048.
       while(elapsedTime < cacheStamp) {
          if(this.isShown()) {
             long startTime = System.currentTimeMillis();
             this.tick();
             this.repaint();
             this.serviceRepaints();
             int elapsedMs = (int)(System.currentTimeMillis() - startTime);
             // Frames faster than the period sleep for the rest of it, e.g. a 20 ms frame sleeps
             // 44 ms.
             if(elapsedMs < cacheIndex) {
                try {
                   Thread.sleep((long)(cacheIndex - elapsedMs));
                } catch (Exception e) {
                   ;
                }
                elapsedTime += (long)cacheIndex;
             } else {
                elapsedTime += (long)cacheIndex;
             }
          }
       }

       // Raising enabled to 1 switches paint from the splash to the state machine.
       this.markEnabled();

       try {
          // Any exception while starting the game is ignored.
          this.startGame();
       } catch (Exception e) {
          ;
       }

    }

    public static long currentTime() {
       // Returns 0 until startup has finished.
       return enabled < 1?0L:System.currentTimeMillis();
    }

    public static Displayable currentDisplayable() {
       // Returns null while no displayable is current or while startup is unfinished.
       return Display.getDisplay(midlet).getCurrent() == null?null:(enabled < 1?null:Display.getDisplay(midlet).getCurrent());
    }

    private void markEnabled() {
       ++enabled;
    }

    // Tamper checks against values taken from the decrypted resource header
    public static boolean isCheck15Invalid() {
       // Compares against the hash of a dataStrings slot minus elapsedTime, which is 2048 once
       // run's loop has ended; before paint has decoded slot 15, the hash is taken of the
       // undecoded text.
       return checkValue15 != (long)hashString(dataStrings[15]) - elapsedTime;
    }

    public static boolean isCheck5Invalid() {
       // Same comparison on slot 5.
       return checkValue5 != (long)hashString(dataStrings[5]) - elapsedTime;
    }

    public static boolean isCheck18Invalid() {
       // Same comparison on slot 18; checkValue18 is an int, and the subtraction is done in long.
       return checkValue18 != hashString(dataStrings[18]) - elapsedTime;
    }

    private static final int hashString(String p) {
       // Uses the platform default encoding. The hash starts at 147 and folds bytes from last to
       // first as h = h * 147 ^ byte, bytes sign-extended; e.g. the single byte 65 gives 21609 ^
       // 65 = 21544.
       byte[] value = p.getBytes();
       int h = 0x93;
       try {
          int len = value.length;
          while(len > 0) {
             h = h * 147 ^ value[--len];
          }
       } catch (Exception e) {
          ;
       }

       return h;
    }

    private byte[] loadData() {
       try {
          byte[] key = new byte[16];
          // The 16-byte key is the first eight bytes of each of two decoded strings; a string
          // shorter than eight bytes makes arraycopy throw, and loadData returns null.
          System.arraycopy(decodeString("6h56>7?f").getBytes(), 0, key, 0, 8);
          System.arraycopy(decodeString("914b8b43").getBytes(), 0, key, 8, 8);
          return this.decrypt(key, data);
       } catch (Exception e) {
          return null;
       }
    }

    private String decodeString(String text) {
       // Each character c at position i becomes (c - 1) XOR i, since subtraction binds tighter
       // than XOR; e.g. 'b' at position 0 gives 'a', and 'd' at position 2 gives 'c' XOR 2 = 'a'.
       char[] chars = new char[text.length()];
       text.getChars(0, text.length(), chars, 0);
       int mask = 0;

       for(int i = 0; i < chars.length; ++i) {
          chars[i] = (char)(chars[i] - 1 ^ mask);
          ++mask;
       }

       return new String(chars);
    }

    private void loadResources() {
       try {
          // The payload starts with one big-endian int per dataStrings slot, each stored as its
          // decimal text; with 20 slots these fill the 80 bytes before the image data.
          data = this.loadData();
          int offset = 0;
          for(int i = 0; i < dataStrings.length; ++i) {
             int len = (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
             dataStrings[i] = ""+len;
             offset += 4;
          }

          // Any failure here, or a null image, ends the MIDlet through notifyDestroyed.
          this.splashImage = Image.createImage(data, 80, data.length - 80);
          data = null;
          if(this.splashImage == null) {
             this.midlet.notifyDestroyed();
          }
       } catch (Exception e) {
          data = null;
          this.midlet.notifyDestroyed();
       }
    }

    private void initRc4(byte[] key) {
       int i;
       // Key schedule: the identity permutation is shuffled with the key bytes repeated
       // cyclically; the sum is masked with 255, so signed bytes still give indexes 0 to 255.
       for(i = 0; i < 256; ++i) {
          this.rc4State[i] = (byte)i;
       }

       int j = 0;

       for(i = 0; i < 256; ++i) {
          j = j + this.rc4State[i] + key[i % key.length] & 255;
          byte tmp = this.rc4State[i];
          this.rc4State[i] = this.rc4State[j];
          this.rc4State[j] = tmp;
       }

       this.bufferPos = 0;
       this.bufferLimit = 0;
    }

    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
       // Continues the keystream from the saved i and j, XORing one keystream byte into each input
       // byte; two calls on consecutive ranges give the same output as one call over both.
       int i = this.bufferPos;
       int j = this.bufferLimit;

       for(int n = 0; n < length; ++n) {
          i = i + 1 & 255;
          j = j + this.rc4State[i] & 255;
          byte tmp = this.rc4State[i];
          this.rc4State[i] = this.rc4State[j];
          this.rc4State[j] = tmp;
          output[outputOffset + n] = (byte)(input[inputOffset + n] ^ this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
       }

       this.bufferPos = i;
       this.bufferLimit = j;
    }

    private final void initSha1() {
       // The five chaining words get the standard SHA-1 initial values; chunkIndex is first zeroed
       // and then set to the fifth value.
       this.digestA = 1732584193;
       this.digestB = -271733879;
       this.chunkSize = -1732584194;
       this.chunkCount = 271733878;
       this.chunkIndex = 0;
       this.byteCount = 0L;
       this.bufferLength = 0;
       this.chunkIndex = -1009589776;
       this.buffer = new byte[64];
       this.words = new int[80];
    }

    private static void writeInt(byte[] dest, int offset, int value) {
       // Big-endian: 0x01020304 is written as the bytes 1, 2, 3, 4.
       dest[offset] = (byte)(value >>> 24);
       dest[offset + 1] = (byte)(value >>> 16);
       dest[offset + 2] = (byte)(value >>> 8);
       dest[offset + 3] = (byte)value;
    }

    private void processBlock(byte[] data, int off) {
       int[] w = this.words;

       int t;
       int a;
       int b;
       int c;
       int d;
       int e;
       // Loads sixteen big-endian words from the 64-byte block and expands them to 80 with a
       // one-bit rotate.
       for(int x = 0; x < 16; ++x) {
          a = off + (x << 2);
          b = data[a] & 255;
          c = data[a + 1] & 255;
          d = data[a + 2] & 255;
          e = data[a + 3] & 255;
          w[x] = b << 24 | c << 16 | d << 8 | e;
       }

       for(t = 16; t < 80; ++t) {
          a = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
          w[t] = a << 1 | a >>> 31;
       }

       a = this.digestA;
       b = this.digestB;
       c = this.chunkSize;
       d = this.chunkCount;
       e = this.chunkIndex;

       int temp;
       // Four rounds of 20 steps using the SHA-1 choose, parity, majority and parity functions
       // with their four constants.
       for(t = 0; t < 20; ++t) {
          temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       for(t = 20; t < 40; ++t) {
          temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       for(t = 40; t < 60; ++t) {
          temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       for(t = 60; t < 80; ++t) {
          temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
          e = d;
          d = c;
          c = b << 30 | b >>> 2;
          b = a;
          a = temp;
       }

       this.digestA += a;
       this.digestB += b;
       this.chunkSize += c;
       this.chunkCount += d;
       // Each block adds 512 to byteCount, which therefore counts bits.
       this.chunkIndex += e;
       this.byteCount += 512L;
    }

    private final void finish(byte[] output, int outputOffset) {
       byte[] block = this.buffer;
       if(block != null) {
          int used = this.bufferLength;
          // Total length in bits: the whole blocks already counted plus used * 8 for the buffered
          // tail.
          long bitLength = this.byteCount + (long)(used << 3);
          block[used++] = -128;
          // Pads with 0x80, then zeros; when the 0x80 byte leaves fewer than 8 bytes for the
          // length, an extra block is processed. Example: 10 buffered bytes give padding 10 to 55
          // and the length 80 at bytes 56 to 63 in one block; 56 buffered bytes need two blocks.
          if(used > 56) {
             while(used < 64) {
                block[used++] = 0;
             }

             this.processBlock(block, 0);
             used = 0;
          }

          while(used < 56) {
             block[used++] = 0;
          }

          writeInt(block, 56, (int)(bitLength >> 32));
          writeInt(block, 60, (int)bitLength);
          this.processBlock(block, 0);
          // buffer and words are dropped, so a second finish skips the padding and returns the
          // same digest; initSha1 must run before more input.
          this.buffer = null;
          this.words = null;
       }

       writeInt(output, outputOffset, this.digestA);
       writeInt(output, outputOffset + 4, this.digestB);
       writeInt(output, outputOffset + 8, this.chunkSize);
       writeInt(output, outputOffset + 12, this.chunkCount);
       writeInt(output, outputOffset + 16, this.chunkIndex);
    }

    private final byte[] digest() {
       byte[] result = new byte[20];
       this.finish(result, 0);
       return result;
    }

    private final void update(byte[] input, int offset, int length) {
       // Tops up a partly filled buffer first, hashes whole blocks straight from input, and keeps
       // the tail. Example: 60 bytes buffered plus 10 new gives one block from 60 + 4 and leaves 6
       // buffered.
       if(this.bufferLength > 0) {
          int remaining = 64 - this.bufferLength;
          if(length >= remaining) {
             System.arraycopy(input, offset, this.buffer, this.bufferLength, remaining);
             this.processBlock(this.buffer, 0);
             this.bufferLength = 0;
             offset += remaining;
             length -= remaining;
          }
       }

       while(length >= 64) {
          this.processBlock(input, offset);
          offset += 64;
          length -= 64;
       }

       System.arraycopy(input, offset, this.buffer, this.bufferLength, length);
       this.bufferLength += length;
    }

    // RC4 keyed by a SHA-1 of header and key, followed by a SHA-1 integrity check
    private byte[] decrypt(byte[] key, byte[] input) {
       int inLen = input.length;
       // Input layout: byte 0 must equal magic, bytes 1 to 7 mix into the RC4 key, and the rest is
       // ciphertext whose plaintext holds a length int, an int that must be -1, the payload, and a
       // 20-byte SHA-1. 36 bytes, 8 + 8 + 20, is the smallest accepted size.
       if(inLen < 36) {
          throw new IllegalArgumentException();
       } else if(input[0] != this.magic) {
          throw new IllegalArgumentException();
       } else {
          this.initSha1();
          this.update(input, 1, 7);
          this.update(key, 0, key.length);
          // The RC4 key is the SHA-1 of bytes 1 to 7 followed by the key.
          this.initRc4(this.digest());
          byte[] decrypted = new byte[inLen - 8];
          this.rc4Crypt(input, 8, decrypted, 0, inLen - 8);
          this.initSha1();
          this.update(input, 0, 8);
          // The check digest covers the 8 clear header bytes and the plaintext without its last 20
          // bytes, and must equal those 20 bytes. Example: a 100-byte input decrypts to 92 bytes,
          // hashes 8 + 72 of them and yields 64 payload bytes.
          this.update(decrypted, 0, inLen - 8 - 20);
          byte[] verifyDigest = this.digest();

          for(int i = 0; i < 20; ++i) {
             if(verifyDigest[i] != decrypted[inLen - 8 - 20 + i]) {
                throw new IllegalArgumentException();
             }
          }

          int length = readInt(decrypted, 0);
          int expected = readInt(decrypted, 4);
          // The result is sized by the stored length while the copy uses the payload size inLen -
          // 36; a stored length below that makes arraycopy throw.
          byte[] result = new byte[length];
          if(expected != -1) {
             throw new IllegalArgumentException();
          } else {
             System.arraycopy(decrypted, 8, result, 0, inLen - 8 - 8 - 20);
             return result;
          }
       }
    }

    private static int readInt(byte[] input, int offset) {
       // Big-endian read, the inverse of writeInt.
       int a = input[offset] & 255;
       int b = input[offset + 1] & 255;
       int c = input[offset + 2] & 255;
       int d = input[offset + 3] & 255;
       return a << 24 | b << 16 | c << 8 | d;
    }

    private static final void DrawEffect(Graphics g, String text, int x, int y) {
       // Outlined text: black copies one pixel up, left, right and down, then white on top; the
       // colour stays white afterwards.
       g.setColor(0);
       // horizontal and vertical
       g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
       g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
       g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
       g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
       g.setColor(0xffffff);
       g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Hands control to GameMIDlet through restartGame and then resumeCanvas.
     */
    public void startGame() throws Exception {
       ((GameMIDlet)this.midlet).restartGame();
       ((GameMIDlet)this.midlet).resumeCanvas();
    }

    public void loadState() {
       // Reads in the same order and widths as saveGame, into arrays that must already have the
       // sizes saveGame wrote; callers run resetGame first for this.
       this.openRecordStore();
       try {
          // With no record the main menu is shown again.
          if(this.recordStore.getNumRecords() < 1) {
             try {
                this.recordStore.closeRecordStore();
             } catch (Exception e) {
                ;
             }
             setState(STATE_MAIN_MENU);
             return;
          }

          ByteArrayInputStream stream = new ByteArrayInputStream(this.recordStore.getRecord(1));
          DataInputStream in = new DataInputStream(stream);
          Game.sceneId = in.readByte();
          this.game.eventId = in.readByte();
          Game.player.level = in.readInt();
          Game.player.experience = in.readInt();
          Game.player.gold = in.readInt();
          Game.player.statPoints = in.readInt();
          Game.player.skillPoints = in.readInt();
          // in.read fills the existing arrays, so their lengths decide how many bytes each field
          // takes.
          in.read(Game.player.statLevels);
          in.read(Game.player.skillLevels);
          in.read(this.game.itemFlags);
          this.posX = in.readInt();
          this.posY = in.readInt();
          Game.player.bonusHealth = in.readInt();
          Game.player.bonusStamina = in.readInt();
          this.game.stageIndex = in.readInt();
          this.game.subStage = in.readInt();
          in.read(this.game.sceneFlags);
          in.read(this.placeUnlocked);

          for(int i = 0; i < Game.player.itemSlots.length; ++i) {
             for(int k = 0; k < Game.player.itemSlots[i].length; ++k) {
                Game.player.itemSlots[i][k] = in.readByte();
             }
          }

          for(int i = 0; i < Game.player.slotStats.length; ++i) {
             for(int k = 0; k < Game.player.slotStats[i].length; ++k) {
                Game.player.slotStats[i][k] = in.readByte();
             }
          }

          for(int i = 0; i < Game.player.counterSlots.length; ++i) {
             for(int k = 0; k < Game.player.counterSlots[i].length; ++k) {
                Game.player.counterSlots[i][k] = in.readByte();
             }
          }

          for(int i = 0; i < Game.player.sackSlots.length; ++i) {
             for(int k = 0; k < Game.player.sackSlots[i].length; ++k) {
                Game.player.sackSlots[i][k] = in.readByte();
             }
          }

          Game.player.weaponSlot = in.readByte();
          Game.player.dropKind = in.readByte();
          Game.player.armorSlot = in.readByte();
          Game.player.questKind = in.readByte();
          Game.player.potionSlot = in.readByte();
          in.read(Game.player.statProgress);
          in.read(Game.player.skillProgress);

          for(int i = 0; i < this.game.itemStats.length; ++i) {
             for(int k = 0; k < this.game.itemStats[i].length; ++k) {
                for(int m = 0; m < this.game.itemStats[i][k].length; ++m) {
                   this.game.itemStats[i][k][m] = in.readInt();
                }
             }
          }

          for(int i = 0; i < this.game.rewardTable.length; ++i) {
             for(int k = 0; k < this.game.rewardTable[i].length; ++k) {
                for(int m = 0; m < this.game.rewardTable[i][k].length; ++m) {
                   this.game.rewardTable[i][k][m] = in.readInt();
                }
             }
          }

          stream.close();
          in.close();
          this.recordStore.closeRecordStore();
          // After reading, stats are recomputed, the image cache cleared and the camera moved to
          // the saved map position before the world map is shown.
          Game.player.recalcStats();
          DrawQueue.clearImageCache();
          LevelRenderer.scrollCameraX(this.posX, this.posY);
          setState(STATE_WORLD_MAP);
       } catch (Exception e) {
          try {
             this.recordStore.closeRecordStore();
          } catch (Exception e2) {
             ;
          }
          e.printStackTrace();
       }
    }

    private void openRecordStore() {
       try {
          // Opens the store named kbz, creating it if missing; a failure leaves recordStore as it
          // was.
          this.recordStore = RecordStore.openRecordStore("kbz", true);
       } catch (Exception e) {
          ;
       }
    }

    public int digitCount(int value) {
       // The do-while counts 0 as one digit; e.g. 405 gives 3.
       int count = 0;
       do {
          value /= 10;
          ++count;
       } while(value > 0);
       return count;
    }

    public static InputStream getResource(Class type, String name) {
       // Returns null until startup has finished; with a class, that class resolves the name,
       // otherwise the name is made absolute with a leading slash and resolved through String's
       // class.
       if(enabled < 1) {
          return null;
       }
       if(type != null) {
          return type.getResourceAsStream(name);
       }
       if(!name.startsWith("/")) {
          name = new StringBuffer().append("/").append(name).toString();
       }
       return "".getClass().getResourceAsStream(name);
    }

    public void startThread() {
       // Starts run on a new thread; each call runs the startup loop and the handover in run
       // again.
       new Thread(this).start();
    }

    private void tick() {}
}
