/*
 * Holds one level's tile grid, its object rows and a camera kept in static fields, and turns them
 * into draw requests queued through DrawQueue. loadLevel picks a hardcoded object table for the
 * level index, reads the map resource, has DrawQueue load the images named there, and places the
 * camera at the player. Each frame, paint queues the visible tiles, a background strip and the
 * objects, while updateCamera, scrollCameraX and shakeCamera move the shared camera. Tile queries
 * turn pixel coordinates into a tile byte and test bits in the flag word of the entry picked by
 * that byte's low six bits.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelRenderer
{
  /**
   * Filled by readMapFile from unsigned bytes, so each count is 0 to 255.
   */
  static int[] mapDims = new int[2];           // tile columns, tile rows
  /**
   * Static, like the camera fields, so the static draw helpers can read it; each new instance
   * overwrites it.
   */
  static int screenWidth;
  static int screenHeight;
  /**
   * Top-left corner of the view in world pixels, shared by every instance and by the static
   * helpers.
   */
  static int cameraX;
  static int cameraY;
  /**
   * Read as signed bytes; getTileAt and drawTileMap divide by these, so a zero size from the map
   * file throws ArithmeticException.
   */
  static byte tileWidth;
  static byte tileHeight;
  /**
   * One flag word per map entry; the tile queries test bits 10 to 15.
   */
  short[] entryFlags;
  short pendingCounter;
  int pendingTotal;
  /**
   * Column-major grid: cell (col, row) is at col * mapDims[1] + row. The low six bits pick the
   * entry, bits 6-7 the variant, and -1 marks an empty cell.
   */
  byte[] tileMap;
  byte mapIndex;
  String[] entryNames;
  short[][] cachedObjects;
  Game game;
  /**
   * Falls by the scroll speed on each drawScrollingBackground call and is pushed back by one image
   * width once it reaches minus that width.
   */
  static int bgScrollX = 0;
  /**
   * While set, updateCamera confines cameraX to the 360 px window from triggerStartX to
   * triggerEndX instead of the whole map.
   */
  boolean triggered;
  int triggerStartX;
  int triggerEndX;
  short[][] scratchObjects;
  public static final byte SCROLL_STEP = 16;
  /**
   * updateCamera resets both offsets to 45 and 160 on every call, so these initial values only
   * apply before its first call.
   */
  static int cameraOffsetX = 45;
  static int cameraOffsetY = 150;
  /**
   * Each row holds eight shorts: [0] x, [1] y, [2] type, [4] flip flag or animation counter, [5]
   * direction, [6] left bound and [7] travel distance for type-14 movers.
   */
  short[][] levelObjects;
  public static final byte TYPE_EMPTY = 0;

  public static final byte TYPE_SOLID = 1;

  public static final byte TYPE_SPIKE = 2;

  public static final byte TYPE_SPRING = 3;

  public static final byte TYPE_COIN = 4;

  public static final byte TYPE_FLAG = 5;

  public static final byte TYPE_PLATFORM = 6;

  public static final byte TYPE_ENEMY = 7;

  /**
   * Counts down in shakeCamera, one step per call.
   */
  static byte shakeTimer = 0;
  /**
   * With tileMap null, paint skips the grid, the passability queries return true and the slope,
   * ladder and rope queries return false; entryFlags is left in place.
   */
  public void releaseData()
  {
    this.levelObjects = null;
    this.tileMap = null;
    this.cachedObjects = null;
    System.gc();
  }

  /**
   * Stores the screen size in static fields, so the most recent instance's size applies to all of
   * them.
   */
  public LevelRenderer(int screenW, int screenH, Game game)
  {
    this.mapIndex = 0;
    screenWidth = screenW;
    screenHeight = screenH;
    setCamera(0, 0);
    this.game = game;
  }

  public void loadLevel(int level)
  {
    this.mapIndex = (byte)level;
    releaseData();
    // Cleared so the camera clamps to the whole map until checkTriggers fires again in the new
    // level.
    this.triggered = false;
    // Levels 9, 15 and 20 get an empty table; an index outside 0 to 24 leaves levelObjects null
    // after releaseData, so the object methods return early. Rows of type 14 carry their patrol
    // bounds in [6] and [7].
    switch (this.mapIndex)
    {
    case 0:
      this.levelObjects = new short[][] { { 100, 287, 8, 0, 0, 0, 0, 0 }, { 300, 311, 5, 0, 0, 0, 0, 0 }, { 360, 239, 5, 0, 0, 0, 0, 0 }, { 516, 311, 4, 0, 0, 0, 0, 0 }, { 730, 287, 6, 0, 0, 0, 0, 0 }, { 1030, 263, 3, 0, 0, 0, 0, 0 }, { 1200, 263, 5, 0, 0, 0, 0, 0 }, { 1388, 263, 6, 0, 0, 0, 0, 0 }, { 1800, 263, 8, 0, 0, 0, 0, 0 }, { 2076, 167, 8, 0, 0, 0, 0, 0 }, { 2714, 263, 8, 0, 0, 0, 0, 0 }, { 2762, 263, 6, 0, 0, 0, 0, 0 } };
      break;
    case 1:
      this.levelObjects = new short[][] { { 66, 287, 3, 0, 0, 0, 0, 0 }, { 200, 263, 5, 0, 0, 0, 0, 0 }, { 400, 263, 6, 0, 0, 0, 0, 0 }, { 610, 191, 4, 0, 0, 0, 0, 0 }, { 730, 191, 5, 0, 0, 0, 0, 0 }, { 1040, 263, 8, 0, 0, 0, 0, 0 }, { 1330, 287, 8, 0, 0, 0, 0, 0 }, { 1755, 263, 6, 0, 0, 0, 0, 0 }, { 2562, 239, 1, 0, 0, 0, 0, 0 }, { 2690, 239, 11, 0, 0, 0, 0, 0 } };
      break;
    case 2:
      this.levelObjects = new short[][] { { 1630, 335, 14, 0, 0, 0, 1630, 330 }, { 80, 287, 5, 0, 0, 0, 0, 0 }, { 258, 263, 4, 0, 0, 0, 0, 0 }, { 450, 239, 3, 0, 0, 0, 0, 0 }, { 650, 239, 6, 0, 0, 0, 0, 0 }, { 1020, 191, 8, 0, 0, 0, 0, 0 }, { 1234, 215, 5, 0, 0, 0, 0, 0 }, { 1386, 239, 4, 0, 0, 0, 0, 0 }, { 1434, 167, 6, 0, 0, 0, 0, 0 }, { 2020, 263, 8, 0, 0, 0, 0, 0 }, { 2120, 263, 6, 0, 0, 0, 0, 0 }, { 2320, 239, 5, 0, 0, 0, 0, 0 }, { 2820, 239, 3, 0, 0, 0, 0, 0 } };
      break;
    case 3:
      this.levelObjects = new short[][] { { 1260, 335, 14, 0, 0, 0, 1300, 150 }, { 50, 287, 8, 0, 0, 0, 0, 0 }, { 180, 215, 8, 0, 0, 0, 0, 0 }, { 238, 287, 5, 0, 0, 0, 0, 0 }, { 454, 215, 6, 0, 0, 0, 0, 0 }, { 638, 215, 4, 0, 0, 0, 0, 0 }, { 766, 215, 3, 0, 0, 0, 0, 0 }, { 894, 263, 8, 0, 0, 0, 0, 0 }, { 1038, 287, 11, 0, 0, 0, 0, 0 }, { 1586, 311, 5, 0, 0, 0, 0, 0 }, { 1650, 215, 3, 0, 0, 0, 0, 0 }, { 1826, 191, 6, 0, 0, 0, 0, 0 }, { 1882, 191, 3, 0, 0, 0, 0, 0 }, { 2106, 191, 5, 0, 0, 0, 0, 0 }, { 2370, 239, 3, 0, 0, 0, 0, 0 }, { 2506, 263, 8, 0, 0, 0, 0, 0 }, { 2562, 263, 6, 0, 0, 0, 0, 0 } };
      break;
    case 4:
      this.levelObjects = new short[][] { { 40, 311, 11, 0, 0, 0, 0, 0 }, { 242, 311, 2, 0, 0, 0, 0, 0 }, { 562, 287, 1, 0, 0, 0, 0, 0 }, { 778, 287, 11, 0, 0, 0, 0, 0 } };
      break;
    case 5:
      this.levelObjects = new short[][] { { 60, 311, 1, 0, 0, 0, 0, 0 }, { 380, 287, 11, 0, 0, 0, 0, 0 }, { 600, 311, 11, 0, 0, 0, 0, 0 }, { 1030, 239, 11, 0, 0, 0, 0, 0 }, { 1440, 287, 1, 0, 0, 0, 0, 0 }, { 1660, 287, 1, 0, 0, 0, 0, 0 }, { 1850, 311, 11, 0, 0, 0, 0, 0 } };
      break;
    case 6:
      this.levelObjects = new short[][] { { 300, 287, 2, 0, 0, 0, 0, 0 }, { 430, 287, 7, 0, 0, 0, 0, 0 }, { 730, 239, 11, 0, 0, 0, 0, 0 }, { 1244, 287, 7, 0, 0, 0, 0, 0 }, { 1588, 287, 11, 0, 0, 0, 0, 0 }, { 1948, 263, 13, 0, 0, 0, 0, 0 }, { 2068, 311, 13, 0, 0, 0, 0, 0 }, { 2364, 263, 11, 0, 0, 0, 0, 0 }, { 2548, 287, 7, 0, 0, 0, 0, 0 } };
      break;
    case 7:
      this.levelObjects = new short[][] { { 50, 287, 12, 0, 0, 0, 0, 0 }, { 134, 287, 2, 0, 0, 0, 0, 0 }, { 278, 287, 11, 0, 0, 0, 0, 0 }, { 390, 311, 7, 0, 0, 0, 0, 0 }, { 550, 239, 11, 0, 0, 0, 0, 0 }, { 760, 287, 13, 0, 0, 0, 0, 0 }, { 1056, 311, 11, 0, 0, 0, 0, 0 }, { 1112, 239, 9, 0, 0, 0, 0, 0 }, { 1336, 215, 9, 0, 0, 0, 0, 0 }, { 1392, 215, 11, 0, 0, 0, 0, 0 }, { 1556, 287, 9, 0, 0, 0, 0, 0 }, { 1900, 263, 9, 0, 0, 0, 0, 0 }, { 2140, 191, 11, 0, 0, 0, 0, 0 } };
      break;
    case 8:
      this.levelObjects = new short[][] { { 250, 311, 2, 0, 0, 0, 0, 0 }, { 570, 287, 9, 0, 0, 0, 0, 0 } };
      break;
    case 9:
      this.levelObjects = new short[0][];
      break;
    case 10:
      this.levelObjects = new short[][] { { 253, 311, 7, 0, 0, 0, 0, 0 }, { 768, 263, 7, 0, 0, 0, 0, 0 }, { 935, 263, 9, 0, 0, 0, 0, 0 } };
      break;
    case 11:
      this.levelObjects = new short[][] { { 209, 287, 7, 0, 0, 0, 0, 0 }, { 1944, 191, 7, 0, 0, 0, 0, 0 }, { 974, 191, 9, 0, 0, 0, 0, 0 }, { 595, 287, 13, 0, 0, 0, 0, 0 }, { 799, 239, 7, 0, 0, 0, 0, 0 }, { 1183, 263, 13, 0, 0, 0, 0, 0 }, { 1718, 263, 7, 0, 0, 0, 0, 0 }, { 2099, 191, 13, 0, 0, 0, 0, 0 }, { 1447, 287, 7, 0, 0, 0, 0, 0 }, { 446, 215, 13, 0, 0, 0, 0, 0 }, { 2299, 239, 13, 0, 0, 0, 0, 0 } };
      break;
    case 12:
      this.levelObjects = new short[][] { { 283, 263, 7, 0, 0, 0, 0, 0 }, { 1197, 263, 7, 0, 0, 0, 0, 0 }, { 2175, 311, 9, 0, 0, 0, 0, 0 }, { 663, 311, 13, 0, 0, 0, 0, 0 }, { 810, 287, 7, 0, 0, 0, 0, 0 }, { 1984, 263, 13, 0, 0, 0, 0, 0 }, { 400, 191, 7, 0, 0, 0, 0, 0 }, { 1467, 311, 13, 0, 0, 0, 0, 0 }, { 927, 287, 9, 0, 0, 0, 0, 0 } };
      break;
    case 13:
      this.levelObjects = new short[][] { { 330, 335, 14, 0, 0, 0, 330, 130 }, { 600, 335, 14, 0, 0, 0, 600, 170 }, { 129, 287, 7, 0, 0, 0, 0, 0 }, { 889, 311, 13, 0, 0, 0, 0, 0 }, { 1195, 263, 9, 0, 0, 0, 0, 0 }, { 1307, 311, 7, 0, 0, 0, 0, 0 }, { 521, 311, 13, 0, 0, 0, 0, 0 }, { 1015, 263, 9, 0, 0, 0, 0, 0 } };
      break;
    case 14:
      this.levelObjects = new short[][] { { 240, 287, 1, 0, 0, 0, 0, 0 }, { 387, 263, 11, 0, 0, 0, 0, 0 } };
      break;
    case 15:
      this.levelObjects = new short[0][];
      break;
    case 16:
      this.levelObjects = new short[][] { { 2187, 287, 6, 0, 0, 0, 0, 0 }, { 275, 311, 13, 0, 0, 0, 0, 0 }, { 909, 263, 9, 0, 0, 0, 0, 0 }, { 1409, 263, 7, 0, 0, 0, 0, 0 }, { 1766, 311, 13, 0, 0, 0, 0, 0 }, { 2300, 287, 8, 0, 0, 0, 0, 0 }, { 1041, 311, 9, 0, 0, 0, 0, 0 }, { 113, 287, 13, 0, 0, 0, 0, 0 }, { 1259, 263, 13, 0, 0, 0, 0, 0 }, { 708, 263, 9, 0, 0, 0, 0, 0 } };
      break;
    case 17:
      this.levelObjects = new short[][] { { 66, 287, 3, 0, 0, 0, 0, 0 }, { 349, 239, 4, 0, 0, 0, 0, 0 }, { 389, 239, 5, 0, 0, 0, 0, 0 }, { 121, 287, 6, 0, 0, 0, 0, 0 }, { 219, 263, 8, 0, 0, 0, 0, 0 } };
      break;
    case 18:
      this.levelObjects = new short[][] { { 598, 311, 2, 0, 0, 0, 0, 0 }, { 207, 215, 13, 0, 0, 0, 0, 0 }, { 1447, 263, 13, 0, 0, 0, 0, 0 }, { 971, 287, 7, 0, 0, 0, 0, 0 }, { 1156, 215, 9, 0, 0, 0, 0, 0 }, { 1345, 167, 9, 0, 0, 0, 0, 0 }, { 754, 311, 9, 0, 0, 0, 0, 0 }, { 628, 311, 12, 0, 0, 0, 0, 0 }, { 402, 239, 13, 0, 0, 0, 0, 0 }, { 1290, 263, 7, 0, 0, 0, 0, 0 }, { 221, 287, 7, 0, 0, 0, 0, 0 } };
      break;
    case 19:
      this.levelObjects = new short[][] { { 500, 335, 14, 0, 0, 0, 500, 300 }, { 2515, 263, 1, 0, 0, 0, 0, 0 }, { 1283, 287, 4, 0, 0, 0, 0, 0 }, { 1209, 287, 5, 0, 0, 0, 0, 0 }, { 1999, 287, 5, 0, 0, 0, 0, 0 }, { 1223, 239, 6, 0, 0, 0, 0, 0 }, { 1905, 287, 6, 0, 0, 0, 0, 0 }, { 222, 263, 8, 0, 0, 0, 0, 0 }, { 1385, 239, 8, 0, 0, 0, 0, 0 }, { 2345, 287, 11, 0, 0, 0, 0, 0 } };
      break;
    case 20:
      this.levelObjects = new short[0][];
      break;
    case 21:
      this.levelObjects = new short[][] { { 204, 287, 7, 0, 0, 0, 0, 0 }, { 1070, 311, 7, 0, 0, 0, 0, 0 }, { 2212, 287, 9, 0, 0, 0, 0, 0 }, { 1765, 287, 9, 0, 0, 0, 0, 0 }, { 433, 311, 13, 0, 0, 0, 0, 0 }, { 1534, 287, 13, 0, 0, 0, 0, 0 }, { 1911, 263, 13, 0, 0, 0, 0, 0 } };
      break;
    case 22:
      this.levelObjects = new short[][] { { 122, 287, 7, 0, 0, 0, 0, 0 }, { 402, 263, 7, 0, 0, 0, 0, 0 }, { 1140, 287, 7, 0, 0, 0, 0, 0 }, { 1325, 287, 9, 0, 0, 0, 0, 0 }, { 911, 287, 9, 0, 0, 0, 0, 0 }, { 1549, 239, 13, 0, 0, 0, 0, 0 }, { 841, 287, 13, 0, 0, 0, 0, 0 } };
      break;
    case 23:
      this.levelObjects = new short[][] { { 1144, 335, 14, 0, 0, 0, 1144, 270 }, { 185, 287, 3, 0, 0, 0, 0, 0 }, { 2073, 215, 5, 0, 0, 0, 0, 0 }, { 1067, 239, 3, 0, 0, 0, 0, 0 }, { 455, 263, 4, 0, 0, 0, 0, 0 }, { 1732, 287, 3, 0, 0, 0, 0, 0 }, { 414, 215, 5, 0, 0, 0, 0, 0 }, { 2285, 287, 4, 0, 0, 0, 0, 0 }, { 918, 239, 5, 0, 0, 0, 0, 0 }, { 1047, 311, 6, 0, 0, 0, 0, 0 }, { 2037, 215, 6, 0, 0, 0, 0, 0 }, { 2320, 287, 6, 0, 0, 0, 0, 0 }, { 828, 239, 6, 0, 0, 0, 0, 0 }, { 129, 287, 6, 0, 0, 0, 0, 0 }, { 282, 215, 8, 0, 0, 0, 0, 0 }, { 2343, 239, 8, 0, 0, 0, 0, 0 }, { 1517, 239, 8, 0, 0, 0, 0, 0 } };
      break;
    case 24:
      this.levelObjects = new short[][] { { 400, 263, 6, 0, 0, 0, 0, 0 }, { 490, 263, 8, 0, 0, 0, 0, 0 }, { 955, 239, 8, 0, 0, 0, 0, 0 }, { 1230, 239, 8, 0, 0, 0, 0, 0 }, { 820, 263, 5, 0, 0, 0, 0, 0 }, { 1033, 311, 6, 0, 0, 0, 0, 0 }, { 1395, 287, 6, 0, 0, 0, 0, 0 }, { 1600, 239, 5, 0, 0, 0, 0, 0 } };
      break;
    default:
      break;
    }

    // Loads the resource "/dat/map<N>.dat". The image list comes from this file, so it must be
    // read before DrawQueue.loadMapImages.
    String str = new StringBuffer().append("map").append(this.mapIndex).append(".dat").toString();
    readMapFile(str);

    DrawQueue.loadMapImages(this.entryNames, 1);

    // Puts the player cameraOffsetX px from the left edge, then clamps to [0, map width - screen
    // width]; for 100 columns of 24 px and a 240 px screen the upper bound is 2160. The min is
    // applied last, so a map narrower than the screen gives a negative x.
    cameraX = (this.game.player.posX - cameraOffsetX);
    cameraX = (short)Math.max(cameraX, 0);
    cameraX = (short)Math.min(cameraX, this.mapDims[0] * tileWidth - screenWidth);
    // Puts the top of the view 320 px above the map's bottom edge; this value is not clamped here.
    cameraY = this.mapDims[1] * tileHeight - 320;
  }

  /**
   * Queues the tiles on layer 10, the background on layer 5 and the objects on layer 18. The grid
   * is skipped when no map is loaded.
   */
  public void paint(Graphics g)
  {
    if (this.tileMap != null) {
      drawTileMap();
    }

    paintScene(g);
    drawObjects(this.levelObjects);
  }

  /**
   * The strip starts at cameraX * parallax / 80 and is moved right in whole image widths until it
   * begins less than one width left of the view. Example: cameraX 400, parallax 10 and width 100
   * give 50, which steps to 350, and 240 / 100 + 2 = 4 copies cover 350 to 750. Anchor 20 is the
   * MIDP TOP|LEFT value.
   */
  public static void drawTiledStrip(int imgId, int y, int parallax, int layer, boolean unflipped)
  {
    int imgW = DrawQueue.getImage(imgId).getWidth();
    int tilesNeeded = screenWidth / imgW + 2;
    int offset = cameraX * parallax * 10 / 800;
    while (cameraX - offset >= imgW)
      offset += imgW;
    for (int i = 0; i < tilesNeeded; i++)
      DrawQueue.addImage(imgId, offset + i * imgW, y, 20, (byte)(unflipped ? 0 : 1), layer);
  }

  /**
   * Five copies are queued at world x bgScrollX + i * w + cameraX, so they stay tied to the view
   * while sliding left by speed each call. Anchor 36 (BOTTOM|LEFT) makes y their bottom edge.
   */
  public static void drawScrollingBackground(int imgId, int y, int speed, int layer)
  {
    Image img = DrawQueue.getImage(imgId);
    int w = img.getWidth();
    img.getHeight();
    bgScrollX -= speed;
    if (bgScrollX <= -w) {
      bgScrollX += w;
    }
    for (int i = 0; i < 5; i++) {
      DrawQueue.addImage(imgId, bgScrollX + i * w + cameraX, y, 36, (byte)0, layer);
    }
  }

  public void paintScene(Graphics g)
  {
    // Clears a 240 by 220 area at the camera position to black before the strip is queued.
    g.setColor(0);
    g.fillRect(cameraX, cameraY, 240, 220);
    if ((!this.game.paused) && (GameCanvas.gameState == 11))
    {
    }
    // Maps 5, 9 and 20 use image 0 and all others image 1. Parallax 10 makes the strip shift by
    // one eighth of the camera x.
    switch (this.mapIndex) {
    case 5:
    case 9:
    case 20:
      drawTiledStrip(0, cameraY, 10, 5, true);
      break;
    default:
      drawTiledStrip(1, cameraY, 10, 5, true);
    }
  }

  /**
   * Locks the camera on the first type-0 row whose x is within 40 px of the player, when the
   * player's y equals the row's y and actionState is 0 or 1. Once triggered is set, later rows
   * cannot override it.
   */
  public void checkTriggers(short[][] obj)
  {
    if (obj == null) {
      return;
    }
    for (int i = 0; i < obj.length; i++)
      if ((obj[i][2] == 0) && 
        (this.game.player.posX >= obj[i][0] - 40) && 
        (this.game.player.posX <= obj[i][0] + 40) && 
        (this.game.player.posY == obj[i][1]) && (!this.triggered) && (
        (this.game.player.actionState == 0) || (this.game.player.actionState == 1)))
      {
        this.triggered = true;
        this.triggerStartX = obj[i][0];
        this.triggerEndX = (obj[i][0] + 360);
      }
  }

  /**
   * Acts only in scenes 0 and 4, and only on the row at index 0. If that row is still type 0, it
   * becomes type 1 and the camera lock from checkTriggers is released.
   */
  public void resetObjects(short[][] obj)
  {
    if (obj == null)
      return;
    for (int i = 0; i < obj.length; i++)
      switch (this.game.sceneId) { case 0:
      case 4:
        switch (i) {
        case 0:
          if (obj[i][2] == 0)
          {
            obj[i][2] = 1;
            this.triggered = false;
          }
          break;
        }
        break;
      }
  }

  /**
   * Snaps when x is within 8 px of sitting cameraOffsetX from the left edge. Otherwise it moves
   * SCROLL_STEP toward placing x at screenWidth / 2 - cameraOffsetX. The result is then clamped to
   * 0..84.
   */
  public static void scrollCameraX(int x, int maxX)
  {
    if (Math.abs(x - (cameraX + cameraOffsetX)) <= 8) {
      cameraX = (x - cameraOffsetX);
    }
    else {
      if (x - cameraX > screenWidth / 2 - cameraOffsetX)
        cameraX += SCROLL_STEP;
      if (x - cameraX < screenWidth / 2 - cameraOffsetX) {
        cameraX -= SCROLL_STEP;
      }
    }
    cameraX = (short)Math.max(cameraX, 0);
    cameraX = (short)Math.min(cameraX, 84);
  }

  public void updateCamera(int x, int y, boolean facingLeft)
  {
    cameraOffsetX = 45;
    cameraOffsetY = 160;
    // With facingLeft, the player is kept cameraOffsetX px from the right edge. Otherwise the player is
    // kept that far from the left edge. The camera snaps when within 16 px and otherwise moves 16
    // px per call.
    if (facingLeft) {
      if (Math.abs(x - (cameraX + screenWidth - cameraOffsetX)) <= 16)
      {
        cameraX = (x - (screenWidth - cameraOffsetX));
      } else {
        if (x - cameraX < screenWidth - cameraOffsetX) {
          cameraX -= SCROLL_STEP;
        }
        if (x - cameraX > screenWidth - cameraOffsetX)
          cameraX += SCROLL_STEP;
      }
    }
    else {
      if (Math.abs(x - (cameraX + cameraOffsetX)) <= 16)
      {
        cameraX = (x - cameraOffsetX);
      } else {
        if (x - cameraX > cameraOffsetX) {
          cameraX += SCROLL_STEP;
        }
        if (x - cameraX < cameraOffsetX) {
          cameraX -= SCROLL_STEP;
        }
      }
    }
    // Example: a trigger at x 1000 gives triggerEndX 1360, so on a 240 px screen cameraX stays in
    // [1000, 1120]. Because the min comes last, the window wins over the max.
    if (this.triggered) {
      cameraX = (short)Math.max(cameraX, this.triggerStartX);

      cameraX = (short)Math.min(cameraX, this.triggerEndX - screenWidth);

    }
    else
    {
      cameraX = (short)Math.max(cameraX, 0);

      cameraX = (short)Math.min(cameraX, this.mapDims[0] * tileWidth - screenWidth);
    }
    // The vertical follow runs only when sceneId is above -1. It steps 16 px toward y -
    // cameraOffsetY and snaps once the gap is at most 16.
    if (this.game.sceneId > -1) {
      if (Math.abs(y - cameraY - cameraOffsetY) > 16) {
        if (y - cameraY - cameraOffsetY >= 16)
          cameraY += SCROLL_STEP;
        else
          cameraY -= SCROLL_STEP;
      }
      else cameraY = (short)(y - cameraOffsetY);
    }
    // The max comes before the min, so a map shorter than the screen leaves cameraY negative.
    cameraY = (short)Math.max(cameraY, 0);
    cameraY = (short)Math.min(cameraY, this.mapDims[1] * tileHeight - screenHeight);
  }

  /**
   * Types below 14 draw one fixed image, bottom-left anchored 10 px below the row's y; types 14
   * and up draw an animated frame instead.
   */
  public void drawObjects(short[][] obj)
  {
   if (obj == null) return;
    int imageId = 0;
    short[][] frameRects = null;
    byte[] frameTable = null;

    for (int i = 0; i < obj.length; i++)
    {
      if (obj[i][2] < 14) {
        switch (obj[i][2]) {
        case 0:
          imageId = 69;
          break;
        case 1:
          imageId = 69;
          break;
        case 2:
          imageId = 70;
          break;
        case 3:
          imageId = 71;
          break;
        case 4:
          imageId = 72;
          break;
        case 5:
          imageId = 73;
          break;
        case 6:
          imageId = 74;
          break;
        case 7:
          imageId = 75;
          break;
        case 8:
          imageId = 76;
          break;
        case 9:
          imageId = 77;
          break;
        case 10:
          imageId = 69;
          break;
        case 11:
          imageId = 78;
          break;
        case 12:
          imageId = 79;
          break;
        case 13:
          imageId = 80;
        }

        // Types 0 and 12 also draw a mirrored copy one image width to the right, which forms a
        // two-part object.
        if ((obj[i][2] == 0) || (obj[i][2] == 12)) {
          DrawQueue.addImage(imageId, obj[i][0] + 
            DrawQueue.getImage(imageId).getWidth(), obj[i][1] + 10, 36, (byte)1, 18);
        }

        // A nonzero [4] draws this image with flip 1.
        DrawQueue.addImage(imageId, obj[i][0], obj[i][1] + 10, 36, obj[i][4] == 0 ? (byte)0 : (byte)1, 18);
      }
      else
      {
        // Any type of 14 or above must be 14, since only that case sets frameRects, frameTable and
        // imageId.
        switch (obj[i][2]) {
        case 14:
          frameRects = new short[][] { { 0, 0, 74, 18 }, { 0, 20, 68, 15 }, { 0, 37, 74, 13 } };

          frameTable = new byte[] { 0, 0, 0, 0, 1, 1, 1, 1 };
          imageId = 68;
        }

        // For type 14, [4] is a tick counter that cycles through 0..7 on each draw, so the frame
        // follows the paint rate. frameTable shows rect 0 for four ticks and then rect 1 for four
        // ticks.
        obj[i][4] += 1;
        if (obj[i][4] >= frameTable.length) {
          obj[i][4] = 0;
        }
        DrawQueue.addSpriteShorts(imageId, obj[i][0], obj[i][1] + 10, frameRects[frameTable[obj[i][4]]], 33, (byte)0, 18);
      }
    }
  }

  /**
   * Only type-14 rows move, by 3 px per call between [6] and [6] + [7], with [5] as the direction.
   * Example: the level 2 row starting at 1630 with range 330 moves right until it reaches 1963
   * (first value above 1960), then left until it reaches 1627.
   */
  public void moveHazards(short[][] obj)
  {
    if (obj == null) return;
    for (int i = 0; i < obj.length; i++)
    {
      switch (obj[i][2]) {
      case 14:
        switch (obj[i][5]) {
        case 0:
          if (obj[i][0] > 
            obj[i][6] + obj[i][7]) {
            obj[i][5] = 1;
          }
          else
          {
            obj[i][0] += 3;
          }
          break;
        case 1:
          if (obj[i][0] < obj[i][6])
          {
            obj[i][5] = 0;
          }
          else
          {
            obj[i][0] -= 3;
          }
          break;
        }
        break;
      }
    }
  }

  /**
   * Loops over levelObjects' indices. For rows of obj with type 14, it tests the player box
   * against a 74 by 15 rect whose left edge is 37 px left of the levelObjects row's x and whose
   * top is 7 px below its y. It returns the first such index; a hit while actionState is 9 is
   * ignored, and -1 means no hit.
   */
  public int hitTestObject(short[][] obj) {
    if (obj == null) return -1;
    for (int i = 0; i < this.levelObjects.length; i++)
      switch (obj[i][2]) {
      case 14:
        if ((DrawQueue.rectsOverlap(this.game.player.posX, this.game.player.posY, this.game.player.width, this.game.player.height, this.levelObjects[i][0] - 37, this.levelObjects[i][1] + 7, 74, 15)) && (this.game.player.actionState != 9))
          return i;
      }
  

    return -1;
  }

  public void setupTables(int run, int hade)
  {
    int[][] animTable = { { 0, 0, 29, 24 }, { 0, 24, 29, 24 } };

    byte[] runHade = { 0, 0, 1, 1 };

    byte[] colTable = { 0, 0, 1, 1 };

    byte[] dirTable = { 0, 0, 0, 0 };
  }

  public boolean isOpenAt(int x, int y)
  {
    // With no map, or off the map or on an empty cell, this returns true. False comes only from a
    // present tile lacking flag 15. canFallAt and canRiseAt follow the same rule with flags 14
    // and 13.
    if (this.tileMap == null)
      return true;
    if ((getTileAt(x, y) != -1) && (!DrawQueue.isBitSet(this.entryFlags[getTileIndex(getTileAt(x, y))], (byte)15)))
    {
      return false;
    }
    return true;
  }

  public final boolean canFallAt(int x, int y)
  {
    if (this.tileMap == null)
      return true;
    if ((getTileAt(x, y) != -1) && (!DrawQueue.isBitSet(this.entryFlags[getTileIndex(getTileAt(x, y))], (byte)14)))
    {
      return false;
    }
    return true;
  }

  public boolean canRiseAt(int x, int y)
  {
    if (this.tileMap == null)
      return true;
    if ((getTileAt(x, y) != -1) && (!DrawQueue.isBitSet(this.entryFlags[getTileIndex(getTileAt(x, y))], (byte)13)))
    {
      return false;
    }
    return true;
  }
  /**
   * Unlike isOpenAt, this returns false when there is no map and for empty or off-map cells. It
   * returns true only for a tile with flag 12 and variant 0; isBottomSlopeAt is the same with
   * variant 1.
   */
  public boolean isTopSlopeAt(int x, int y) {
    if ((this.tileMap == null) || (getTileAt(x, y) == -1)) {
      return false;
    }

    return DrawQueue.isBitSet(this.entryFlags[getTileIndex(getTileAt(x, y))], (byte)12) && (getTileVariant(getTileAt(x, y)) == 0);
  }

  public boolean isBottomSlopeAt(int x, int y)
  {
    if ((this.tileMap == null) || (getTileAt(x, y) == -1)) {
      return false;
    }

    return DrawQueue.isBitSet(this.entryFlags[getTileIndex(getTileAt(x, y))], (byte)12) && (getTileVariant(getTileAt(x, y)) == 1);
  }

  /**
   * True only for a present tile whose entry has flag 10; isRopeAt tests flag 11 and looks the
   * tile up only once.
   */
  public final boolean isLadderAt(int x, int y)
  {
    if (this.tileMap == null)
      return false;
    if (getTileAt(x, y) == -1)
      return false;
    if (DrawQueue.isBitSet(this.entryFlags[getTileIndex(getTileAt(x, y))], (byte)10))
    {
      return true;
    }
    return false;
  }

  public final boolean isRopeAt(int x, int y)
  {
    if (this.tileMap == null)
      return false;
    int t = getTileAt(x, y);
    if (t == -1)
      return false;
    if (DrawQueue.isBitSet(this.entryFlags[getTileIndex(t)], (byte)11))
      return true;
    return false;
  }

  public void drawTileMap()
  {
    // Index of the top-left visible cell. Example: with 24 px tiles, 20 rows, cameraX 100 and
    // cameraY 48, this gives column 4, row 2 and index 4 * 20 + 2 = 82.
    int begin = cameraX / tileWidth * mapDims[1] + cameraY / tileHeight;
    int colNums = screenWidth / tileWidth + 2;
    int rowNums = screenHeight / tileHeight + 2;
    for (int col = 0; col < colNums; col++)
    {
      // The bounds check below only guards the array. Screen positions are computed from i itself,
      // so a run that spills past the end of a column draws the next column's top cells at their
      // own off-screen spots.
      int colStart = begin + col * mapDims[1];
      for (int i = colStart; i < colStart + rowNums; i++)
      {
        if ((i >= this.tileMap.length) || (i < 0))
          continue;
        if (this.tileMap[i] == -1)
          continue;
        // Tile images are numbered from 100 plus the low six bits. The variant bits pick the flip.
        int tileId = getTileIndex(this.tileMap[i]);
        int dstX = i / mapDims[1] * tileWidth;
        int dstY = i % mapDims[1] * tileHeight;

        int flip = 0;
        int m = this.tileMap[i];
        // The flip passed to DrawQueue equals the variant, 0 to 3.
        switch (getTileVariant(m)) {
        case 0:
          flip = 0;
          break;
        case 1:
          flip = 1;
          break;
        case 2:
          flip = 2;
          break;
        case 3:
          flip = 3;
        }

        // Each tile draws a tileWidth by tileHeight region from the origin of image 100 + index,
        // anchored TOP|LEFT on layer 10.
        DrawQueue.addImageRegion(100 + tileId, dstX, dstY, 0, 0, tileWidth, tileHeight, 20, (byte)flip, 10);
      }
    }
  }

  /**
   * The resource holds a column count and a row count (unsigned bytes), tile width and height
   * (signed bytes), the column-major tile bytes, a short entry count, and then, for each entry, a
   * length byte, the name bytes and a short flag word.
   */
  public void readMapFile(String s)
  {
    // Cleared first, so a load that fails before the grid is allocated leaves no grid behind. An
    // IOException is printed and swallowed, keeping whatever was read up to that point.
    this.tileMap = null;
    this.entryFlags = null;
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(s).toString()));
    try
    {
      this.mapDims[0] = unsignedByte(in.readByte());
      this.mapDims[1] = unsignedByte(in.readByte());
      tileWidth = in.readByte();
      tileHeight = in.readByte();

      this.tileMap = new byte[this.mapDims[0] * this.mapDims[1]];
      in.readFully(this.tileMap);
      short entryCount = in.readShort();
      this.entryNames = new String[entryCount];
      this.entryFlags = new short[entryCount];
      for (int i = 0; i < entryCount; i++) {
        // The name length is read as a signed byte, so only lengths up to 127 read as positive.
        byte[] nameBytes = new byte[in.readByte()];
        in.readFully(nameBytes);
        this.entryNames[i] = new String(nameBytes);
        this.entryFlags[i] = in.readShort();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try { in.close(); } catch (IOException e) {}
    }
  }

  // bits 6-7 of a tile byte
  public static int getTileVariant(int val) {
    // Works on sign-extended bytes too, since only bits 6-7 survive the mask; for example, byte
    // -59 (0xC5) gives 3. Because the byte -1 marks empty, entry 63 with variant 3 cannot appear
    // in the map.
    return val >> 6 & 0x3;
  }

  // low six bits of a tile byte
  public static int getTileIndex(int val) {
    return val & 0x3F;
  }

  /**
   * Maps a signed byte onto 0..255; for example, -56 becomes 200.
   */
  static int unsignedByte(byte b) {
    int i = b;
    if (b < 0)
      i += 256;
    return i;
  }

  public static void setCamera(int x, int y) {
    cameraX = x;
    cameraY = y;
  }

  public boolean isPassable(int x, int y)
  {
    if (this.levelObjects == null) return false;
    
    return false;
  }

  public void shakeCamera() {
    // The nudges alternate: -4 when the remaining count is odd and +4 when it is even, so a run
    // started from an even count ends where it began. The clamp below runs on every call, shaking
    // or not.
    if (shakeTimer > 0) {
      shakeTimer = (byte)(shakeTimer - 1);
      cameraY = (shakeTimer % 2 == 0 ? (short)(cameraY + 4) : (short)(cameraY - 4));
    }

    cameraY = (short)Math.max(cameraY, 0);

    cameraY = (short)Math.min(cameraY, this.mapDims[1] * tileHeight - screenHeight);
  }

  /**
   * Integer division truncates toward zero, so x from -1 down to -(tileWidth - 1) still maps to
   * column 0. With 24 px tiles, x = -10 reads column 0. Off-map cells return -1, the same value as
   * an empty cell.
   */
  public byte getTileAt(int x, int y)
  {
    int x0 = x / tileWidth;
    int y0 = y / tileHeight;
    if ((x0 < 0) || (x0 >= this.mapDims[0])) {
      return -1;
    }
    if ((y0 < 0) || (y0 >= this.mapDims[1])) {
      return -1;
    }
    int tileIdx = x0 * this.mapDims[1] + y0;
    return this.tileMap[tileIdx];
  }
}
