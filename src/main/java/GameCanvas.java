import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Final, so no subclass can override the Canvas callbacks or the Runnable entry point.
 */
public final class GameCanvas extends Canvas implements Runnable {

  /**
   * Blank static finals: a static initializer has to assign each exactly once, or the class will
   * not compile.
   */
  protected static final Font mediumFont;
  protected static final Font bodyFont;

  public static final int screenWidth = 240, screenHeight = 320;

  /**
   * Action codes are all negative, so they never collide with the digit key codes below, which are
   * positive ASCII values.
   */
  public static final int noAction = -1, actionLeft = -2;
  public static final int actionRight = -3, NONE_INDEX = -4;
  public static final int actionFire = -6, actionSoftRight = -7;
  public static final int actionSoftLeft = -5;

  /**
   * These equal the characters' ASCII values, which is how MIDP numbers its keypad codes: '0' is
   * 48 and '*' is 42.
   */
  public static final byte digit0 = (byte) '0', digit1 = (byte) '1';
  public static final byte digit2 = (byte) '2', digit3 = (byte) '3';
  public static final byte KEY_4 = (byte) '4', KEY_5 = (byte) '5';
  public static final byte KEY_6 = (byte) '6', digit7 = (byte) '7';
  public static final byte KEY_8 = (byte) '8', KEY_9 = (byte) '9';
  public static final byte KEY_STAR = (byte) '*';
  public static final byte KEY_POUND = (byte) '#';

  protected static final byte keyCodeSoftLeft = (byte) -5;
  protected static final byte keyCodeSoftRight = (byte) -4;
  protected static final byte keyCodeBack = (byte) -3;
  protected static final byte keyCodeClear = (byte) -2;
  protected static final byte keyCodeNone = (byte) -1;

  /**
   * State values fit in a byte because gameState and nextState are bytes.
   */
  protected static final byte stateIdle = 0;
  protected static final byte stateStart = 1;
  protected static final byte stateMenu = 2;
  protected static final byte stateLoad = 3;
  protected static final byte statePlay = 4;
  protected static final byte STATE_MENU = 5;
  protected static final byte stateOver = 6;
  protected static final byte stateScore = 7;
  protected static final byte ACTION_A = 8;
  protected static final byte stateHelp = 9;
  protected static final byte stateLevel = 10;
  protected static final byte ACTION_B = 11;
  protected static final byte ACTION_C = 12;
  protected static final byte stateLose = 13;
  protected static final byte stateExit = 14;
  protected static final byte stateCredits = 18;
  protected static final byte stateSettings = 20;
  protected static final byte dirLeft = 21, dirRight = 22;
  protected static final byte STATE_BATTLE = 23;
  protected static final byte ACTION_E = 24;
  protected static final byte pageResult = 25;
  protected static final byte stateTitle = 26;
  protected static final byte MENU_TOP = 27;

  /**
   * These continue the numbering of the states above (28 to 33), so none shares a value with them.
   */
  protected static final byte tileSize = 28;
  protected static final byte spriteSize = 29;
  protected static final byte frameDelay = 30;
  protected static final byte maxLives = 31;
  protected static final byte STATE_RESULT = 32;
  protected static final byte stateResume = 33;

  /**
   * Static, so every instance reads and writes the same state.
   */
  static byte gameState;
  static byte nextState;
  static int cursorRow;
  static int score;
  public static int blinkCounter;

  boolean running;
  static MusicPlayer audio;

  static GameCanvas instance;

  GameState2 game;

  private static final String[] aboutLines;
  static final String[] menuItems2;

  private int loadProgress;

  int currentLevel;

  short[][] levelTiles;

  byte[][] iconRects;

  String message;
  String[] menuItems, helpLines;

  static final byte  ANIM_IDLE      = 0;
  static final byte ANIM_ATTACK    = 1;
  static final byte  ANIM_HURT      = 2;
  static final byte  ANIM_DEATH     = 3;
  static final byte  entityExit     = 4;
  static final byte   entityTrap     = 5;
  static final byte   ANIM_WALK      = 4;

  byte animState;
  byte frameIndex, cycleIndex;
byte animDelay;
  boolean flipped;

  byte[][] animFrames;
byte[][] animTimes;
int lineHeight;

int menuTop;
  byte[] barValues;
  byte idleTimer; 

int lastLevel;
 byte lives;
boolean soundPlaying;

byte[] cooldowns;
byte[] directions;
byte[] mapData;
byte[] pixelBuffer;
 byte[] buffer2;
short[] offsetsX;
short[] offsetsY;
byte particleCount;
byte flag;
byte difficulty;
byte bagIndex;
/**
 * A byte counter wraps from 127 to -128, so a test like "> 0" fails after 128 increments.
 */
byte frameCounter;
boolean gameOver;

byte[][] bagSlots;
byte[][] icons;
byte[][] enemyTable;

boolean needsRedraw;

  static int frameCounter2;

  static byte chapter;
  static byte flag2;

   static final int MENU_ITEM_COUNT = 1;

  static final int MAX_SCORE_ENTRIES = 10;
  static final byte ANIM_MOVE = 1;

  String[] characterNames;
byte animIndex;


 byte[][] cellMap; 
byte fontWidth, fontHeight;

  static boolean needsRedraw2;
  int timer;

int[] counts;
 int cameraX, cameraY;
String[][] itemNames;
 byte[] cacheBytes;
 byte[] idleBytes;

static final short[][] hitBoxes;

static int loadCount;

byte[][] collisionMap;

String[][] dialogText;
RecordStore recordStore;

 private static String[] dataStrings;

  private static byte[] data;
  private int decodeIndex = 0;
  private int cacheIndex;
  private long cacheStamp;

  private static long elapsedTime;
  private static MIDlet midlet;
  private Image logoImage;

  private byte magic = 2;
  /**
   * One entry for each of the 256 byte values; the reference is final but the contents can change.
   */
  private final byte [] rc4State = new byte[256];

  private int bufferPos;
  private int bufferLimit;
  private int digestA;
  private int digestB;
  private int chunkSize;
  private int chunkCount;
  private int chunkIndex;
  private long byteCount;
  private int bufferLength;
  private byte[] buffer;
  private int[] streamInts;
  private static int sharedValue;

  /**
   * Int literals assigned to the long fields are sign-extended, so dataKey1 holds -1938690742 as a
   * 64-bit value, not its unsigned form. None of these fields is final.
   */
  private static int dataKey0 = 466154551;
  private static long dataKey1 = -1938690742;
  private static int dataKey2 = 1333439271;
  private static long dataKey3 = 1333439271;
  private static int dataKey4 = 19526;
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

}
