/*
 * A Canvas whose static state byte, changed only through setScene, picks which screen is drawn,
 * with each screen method doing one step per call. Most drawing is queued on DrawQueue with a
 * layer value; the credits roll and the dialog text draw straight to Graphics. The shared cursor
 * field is each screen's step counter, reset by setScene. Loading, the intro, the ring effect,
 * credits, dialog and the grid transition each end by calling setScene once a counter passes a
 * limit. Positions are mostly LevelRenderer.cameraX/cameraY plus an offset inside a 240x320 view.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameApp extends Canvas {

    /**
     * <p>the index of current state to show properly content</p><br>
     * *NOTE: the state in java is finite state machine
     */
    static byte state = -5;

    /**
     * <p>the state that was active before {@link #state}</p><br>
     */
    static byte previousState = -5;

    /**
     * Step counter shared by every screen and reset to 0 by setScene. Loading uses it as progress,
     * credits as the scroll offset, dialog as the scroll sub-step, and the continue prompt as the
     * selection (0 highlights the first answer).
     */
    static int cursor = 0;

    /**
     * Index into portraitIds in drawBattleMenu, so only 0 to 5 are valid.
     */
    static int mainMenuIndex = 0;

    /**
     * Read on the intro's final frame to decide whether track 0 starts.
     */
    boolean soundOn;
    /**
     * <p>the app music pointer</p><br>
     */
    static MusicPlayer sound = new MusicPlayer();
    /**
     * <p>
     * @see Game
     * </p>
     */
    Game game;

    byte animFrame;

    /**
     * walkerX and walkerY go to LevelRenderer.scrollCameraX when a transition enters scene 8.
     */
    int walkerX = 10;
    int walkerY = 105;

    /**
     * Set as the Graphics font in drawScroll before the dialog line is drawn.
     */
    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * KEY_4, KEY_8 and KEY_9 equal the ASCII codes of the digits, as MIDP numeric key codes do; 8
     * and 27 are the ASCII backspace and escape codes.
     */
    public static final byte KEY_4 = 52;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    protected static final byte KEY_BACKSPACE = 8;
    protected static final byte KEY_ESCAPE = 27;

    /**
     * <p>the particle arrays, set up in {@link #updateParticles()}</p><br>
     */
    byte[] driftLimit;
    /**
     * 0 drifts right and 1 drifts left. The last slot starts at -1 as a marker that tells
     * updateParticles to randomize every particle; randomizing that slot ends the first pass.
     */
    byte[] direction;
    /**
     * Horizontal gap multiplied by the particle index, so particles spread across the view.
     */
    byte[] spacing;
    byte[] driftStep;
    /**
     * Pixels added to particleY per call. It also picks the sprite row.
     */
    byte[] fallSpeed;
    short[] offsets;
    short[] particleY;
    /**
     * -1 means the particle arrays are not allocated yet; updateParticles sets it to 4 on its
     * first call.
     */
    byte count = -1;
    byte hitStreak;
    /**
     * Intro frame number, reset to 0 when drawLoading hands over to scene 18.
     */
    byte introFrame;
    /**
     * Inward shift of the two outer portrait pieces, 5 on blink calls and 0 otherwise.
     * drawPortrait sets it before reading it, so the previous call's value never matters.
     */
    byte portraitShift;

    /**
     * <p>counts frames for the portrait blink</p><br>
     */
    byte blinkCounter;
    /**
     * <p>set when the ending plays</p><br>
     */
    boolean ending;

    /**
     * <p>whether the dialog text is scrolling</p><br>
     */
    boolean dialogScrolling;

    // dialogLine: index of the line drawn from the split text
    static int dialogLine;

    // chapter: first index into dialogTexts
    static byte chapter;

    // dialogEntry: second index into dialogTexts
    static byte dialogEntry;

    /**
     * Number of squares per row in the transition grid.
     */
    byte cellCount = 8;

    /**
     * Radius a row must pass before the next row starts growing in drawTransition.
     */
    byte threshold = 1;

    /**
     * Field initializers run in order, so these must stay below cellCount and threshold. With the
     * values shown, cellSize is 30, rowCount is 11 and transitionLength is 11*1+15+2 = 28.
     */
    int cellSize = 240 / cellCount;

    int rowCount =320 / cellSize + 1;

    /**
     * One growing half-size per transition row. All entries return to 0 when a transition
     * finishes.
     */
    int[] radii = new int[rowCount];

    int transitionLength = rowCount * threshold + cellSize / 2 + 2;

    /**
     * Speaker id per [chapter][entry], parallel to dialogTexts. Ids 0 and 16 show no name sprite.
     */
    byte[][] dialogSpeakers;

    String[][] dialogTexts;

    // 静态工具方法<code>drawPanel</code>：绘制带边框的底板 + 居中文字
    // 参数说明：
    //   x,y        — 底板坐标
    //   w,h        — 底板宽高
    //   layer      — 图层索引（用于渲染排序）
    //   withShadow — true=带右下描线的立体样式，false=平面底板
    //   str        — 要显示的文字内容
    //   fontColor  — 文字颜色（0xRRGGBB）
    public static void drawPanel(int x, int y, int w, int h,
                                   int layer, boolean withShadow, String str, int fontColor) {
        // Both branches queue the text twice: a black copy one pixel to the right, then the
        // fontColor copy, which gives a shadow. Here the ternaries resolve to y for the black copy
        // and y-1 for the colored one. The fill goes one layer below the border.
        if (withShadow) {
            // 边框
            DrawQueue.addRoundRect((byte) 0, x, y, w, h,
                            4, 4, false, 33, 0x644543, layer);
            // 底板
            DrawQueue.addRectangle((byte) 1, x + 2, y + 2, w - 4, h - 4,
                            true, 33, 0x997776, layer - 1);
            // 右下描线
            DrawQueue.addRectShape((byte) 3, x + 2, y + h - 2,
                    x + w - 2, y + h - 2, 33, 0x7D6D7A, layer);
            // This stroke and the previous one trace the bottom and right inner edges.
            DrawQueue.addRectShape((byte) 3, x + w - 2, y + 2,
                    x + w - 2, y + h - 2, 33, 0x7D6D7A, layer);
            // 文字
            DrawQueue.addText((byte) 4, str, x + w / 2 + 1, withShadow ? y + 2 - 2 : y,
                    33, 0x000000, layer);
            DrawQueue.addText((byte) 4, str, x + w / 2, withShadow ? y + 1 - 2 : y,
                    33, fontColor, layer);
        } else {
            // 平面底板
            DrawQueue.addRoundRect((byte) 0, x, y, w, h,
                            4, 4, true, 33, 0x6FD1F1, layer);
            // 文字
            DrawQueue.addText((byte) 4, str, x + w / 2 + 1, withShadow ? y + 2 - 2 : y,
                    33, 0x000000, layer);
            // With withShadow false, both copies sit at y and differ only by the one-pixel
            // horizontal offset.
            DrawQueue.addText((byte) 4, str, x + w / 2, withShadow ? y + 1 - 2 : y,
                    33, fontColor, layer);
        }
    }

    // 清屏函数：填充相机可视区域为指定颜色，支持相机偏移
    // 参数说明：color为0xRRGGBB格式颜色值
    public void clearScreen(Graphics g, int color) {
        g.setColor(color);
        // The fill starts at the camera position, which matches the screens that place items at
        // the camera plus a screen offset.
        g.fillRect(LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320);
    }

    /**
     * The old state must be copied into previousState before it is overwritten. Clearing cursor
     * gives every screen a counter that starts at 0.
     */
    public static void setScene(byte newState) {
        cursor = 0;
        previousState = state;
        state = newState;
    }

    public void drawSoundPrompt(Graphics g) {
        clearScreen(g, 0);
        // Only queues the question and the two answers at the bottom corners, all on layer 50; no
        // key is read here.
        DrawQueue.addText((byte) 4, "是否开启音乐", 120, 160,
                33, 0xFFFFFF, 50);
        DrawQueue.addText((byte) 4, "是", 10, 315,
                33, 0xFFFFFF, 50);
        DrawQueue.addText((byte) 4, "否", 230, 315,
                33, 0xFFFFFF, 50);
    }

    /**
     * <p>draw the loading progress</p><br>
     */
    public void drawLoading(Graphics g) {
        // 清屏
        clearScreen(g, 0);
        DrawQueue.addText((byte) 4, "加载中", 120, 150,
                17, 0xFFFFFF, 10);
        // The bar width comes from cursor before the increment, so the widest bar drawn is
        // 9*240/10 = 216 px. For example, cursor 5 gives 120 px.
        DrawQueue.addRectangle((byte) 1, 0, 170, cursor * 240 / 10,
                2, true, 20, 0xFF0000, 10);
        // The tenth call makes cursor 10. That switches to scene 18 and zeroes introFrame, so the
        // intro starts from its first frame.
        cursor++;
        switch (cursor) {
            case 10:
            setScene((byte) 18);
            hitStreak = 0;
            introFrame = 0;
            break;
            default:
            break;
        }
    }

    public void updateParticles() {
        // Each particle uses one row of this table, chosen by its fall speed.
        byte[][] flowerData = {{0,0,32,34},{32,0,13,18},{32,18,20,17}};
        if (count == -1) {
            count = 4;
            driftLimit = new byte[count];
            direction = new byte[count];
            spacing = new byte[count];
            driftStep = new byte[count];
            fallSpeed = new byte[count];
            offsets = new short[count];
            particleY = new short[count];
            direction[count - 1] = -1;
        }
        for (int idx = 0; idx < count; idx++) {
            if (direction[count - 1] == -1) {
                // This block runs only on the first pass, while the marker in the last direction
                // slot is still -1.
                driftLimit[idx] = (byte)game.random(40);
                spacing[idx] = (byte)(game.random(35) + 30);
                fallSpeed[idx] = (byte)(game.random(4) + 2);
                // The clamp keeps driftStep no larger than fallSpeed.
                driftStep[idx] = (byte)(game.random(fallSpeed[idx]) + 1);
                if (driftStep[idx] > fallSpeed[idx]) driftStep[idx] = fallSpeed[idx];
                direction[idx] = (byte)game.random(1);
            }
            // particleY is the vertical position. Past 330, just below the 320-px view, the particle
            // restarts 10 px above the top.
            if (particleY[idx] > 330) {
                // On respawn, spacing, speed and step are re-randomized, while driftLimit,
                // direction and the horizontal offset are kept.
                particleY[idx] = -10;
                spacing[idx] = (byte)(game.random(35) + 30);
                fallSpeed[idx] = (byte)(game.random(4) + 2);
                driftStep[idx] = (byte)game.random(fallSpeed[idx] + 1);
                if (driftStep[idx] > fallSpeed[idx]) driftStep[idx] = fallSpeed[idx];
            } else particleY[idx] += fallSpeed[idx];
            // Direction 0 drifts right until the offset passes driftLimit, then turns. Direction 1
            // drifts left until the offset passes -driftLimit.
            if (direction[idx] == 0) {
                if (offsets[idx] > driftLimit[idx]) {
                    direction[idx] = 1;
                    driftLimit[idx] = (byte)game.random(40);
                } else offsets[idx] += driftStep[idx];
                // Example: for idx 2 with spacing 40 and offset 5, x is cameraX + 95. A fallSpeed
                // of 3 or more uses sprite row 0, and 2 uses row 2.
                DrawQueue.addSpriteBytes(15, LevelRenderer.cameraX + 10 + offsets[idx] + idx * spacing[idx],
                    LevelRenderer.cameraY + particleY[idx], flowerData[fallSpeed[idx] >= 3 ? 0 : fallSpeed[idx]],
                    20, (byte) 0, 201);
            }
            if (direction[idx] == 1) {
                if (offsets[idx] < -driftLimit[idx]) {
                    direction[idx] = 0;
                    // Turning back to the right picks a new limit from game.random(20) instead of
                    // 40.
                    driftLimit[idx] = (byte)game.random(20);
                } else offsets[idx] -= driftStep[idx];
                DrawQueue.addSpriteBytes(15, LevelRenderer.cameraX + 10 + offsets[idx] + idx * spacing[idx],
                    LevelRenderer.cameraY + particleY[idx], flowerData[fallSpeed[idx] >= 3 ? 0 : fallSpeed[idx]],
                    20, (byte) 0, 201);
            }
        }
    }

    /**
     * <p>draw the loading progress and load the level step by step</p><br>
     */
    private void drawLoadingProgress(Graphics g) {
        clearScreen(g, 0);
        // The step number is shown after the loading text.
        String text = "加载中" + cursor;
        DrawQueue.addText((byte) 4, text, LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 160 - 10,
                17, 0xFFFFFF, 10);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 0, LevelRenderer.cameraY + 160 + 10, cursor * 240 / 10,
                2, true, 20, 0xFF0000, 10);
        // Loads one level step per call. Steps 0 to 10 run over eleven calls before the handover.
        game.loadStep(cursor);
        cursor++;
        // Centers the camera on the player vertically and clamps it to between 0 and the map
        // height minus 320. Example: player.y 100 gives -60, clamped to 0. On a 640-px map,
        // player.y 600 gives 440, clamped to 320. Because min is applied last, a map shorter than
        // 320 px yields a negative camera.
        if (cursor >= 11) {
            LevelRenderer.cameraY = (short)(game.player.y - 160);
            LevelRenderer.cameraY = (short)Math.max(LevelRenderer.cameraY, 0);
            LevelRenderer.cameraY = (short)Math.min(LevelRenderer.cameraY, game.camera.mapDims[1] * game.camera.tileHeight - 320);
            releaseSound();
            setScene((byte) 9);
        }
    }

    public void drawIntro(Graphics g) {
        // The locals start as null, so the block below runs and rebuilds every table on each call.
        short[][] battleFrames = null;
        short[] flowerPosX = null;
        short[] flowerPosY = null;
        short[][] landscapePos = null;
        if (battleFrames == null) {
            battleFrames = new short[][] {{1000, 1000}, {126,7}, {1000, 1000}, {10, 137},
                    {0, 79}, {-22, 35}, {-78, -33}, {1000, 1000}};
            flowerPosX = new short[] {25, 36, 47, 56, 1000};
            flowerPosY = new short[] {18, 10, 0, -10, 1000};
            landscapePos = new short[][] {{1000, 1000, 1000}, {1000, 1000, 1000}, {1000, 1000, 1000}, {1000, 1000, 1000},
                    {-5, -80, 148}, {-5, -80, 128}, {59, -34, 108}, {59, -34, 88},
                    {84, -21, 68}, {84, -21, 41}, {84, -21, 25}, {84, -21, 8}};
        }
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320,
                true, 20, 0, 10);
        updateParticles();
        // introFrame is the intro frame number. Frames 1-7 read battleFrames (entry 0 is skipped
        // by the pre-increment), 8-12 read flowerPosX, 13-17 read flowerPosY and 18-29 read
        // landscapePos; after that comes the final frame. Entries of 1000 place the image outside
        // the 240x320 view.
        introFrame++;
        hitStreak = 0;
        if (introFrame < battleFrames.length) {
            DrawQueue.addImage(14, LevelRenderer.cameraX + battleFrames[introFrame][0],
                    LevelRenderer.cameraY + battleFrames[introFrame][1], 20, (byte) 0,
                    11);
        } else if (introFrame - 8 < flowerPosX.length) {
            // 36 matches Graphics.BOTTOM|LEFT, so the image stands on the bottom edge with its
            // left side at the table's x.
            DrawQueue.addImage(18, LevelRenderer.cameraX + flowerPosX[introFrame - 8],
                    LevelRenderer.cameraY + 320, 36, (byte) 0,
                    11);
        } else if (introFrame - 13 < flowerPosY.length) {
            // flowerPosY also supplies x offsets here; the y is fixed at the bottom edge.
            DrawQueue.addImage(19, LevelRenderer.cameraX + flowerPosY[introFrame - 13],
                    LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
        } else if (introFrame - 18 < landscapePos.length) {
            // Landscape images appear from frame 20. Frames 20 and 21 read entries of 1000 and
            // place them outside the view. Example: frame 22 reads entry 4, so image 13 goes at
            // (-5, -80) and image 17 at x 148.
            if (introFrame - 18 >= 2) {
                DrawQueue.addImage(16, LevelRenderer.cameraX, LevelRenderer.cameraY, 20, (byte) 0,
                        10);
                DrawQueue.addImage(13, LevelRenderer.cameraX + landscapePos[introFrame - 18][0],
                        LevelRenderer.cameraY + landscapePos[introFrame - 18][1], 20, (byte) 0,
                        11);
                DrawQueue.addImage(17, LevelRenderer.cameraX + landscapePos[introFrame - 18][2],
                        LevelRenderer.cameraY + 4, 20, (byte) 0,
                        12);
            }
            // Frame 19 is a full white fill on layer 10.
            if (introFrame - 18 == 1) {/* 白屏 */
                DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX, LevelRenderer.cameraY,
                        240, 320, true, 20,
                        0xFFFFFF, 10);
            }
            // Frames 18 to 29 also draw these two images at the positions they keep on the final
            // frame.
            DrawQueue.addImage(19, LevelRenderer.cameraX + 40,
                    LevelRenderer.cameraY + 12, 20, (byte) 0,
                    11);
            DrawQueue.addImage(18, LevelRenderer.cameraX + 78,
                    LevelRenderer.cameraY + 320, 36, (byte) 0,
                    11);
        } else {/* final frame */
            // The final frame uses the same layout as drawFrame. It then moves to scene 0 and
            // starts music only if soundOn is set.
            DrawQueue.addImage(16, LevelRenderer.cameraX, LevelRenderer.cameraY, 20,
                    (byte) 0, 10);
            DrawQueue.addImage(13, LevelRenderer.cameraX + 168 - 35,
                    LevelRenderer.cameraY - 21, 20, (byte) 0, 11);
            DrawQueue.addImage(19, LevelRenderer.cameraX + 40,
                    LevelRenderer.cameraY + 12, 20, (byte) 0, 11);
            DrawQueue.addImage(18, LevelRenderer.cameraX + 78,
                    LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
            DrawQueue.addImage(17, LevelRenderer.cameraX + 8,
                    LevelRenderer.cameraY + 4, 20, (byte) 0, 12);
            setScene((byte) 0);
            if (soundOn) sound.playTrack(0);
        }
    }

    public void drawPortrait(int x, int y, int resId, int layer) {
        // The two copies of the same region are 41 px apart, the region's width; the second uses
        // transform 1.
        DrawQueue.addImageRegion(24, x - 24, y - 10,
                39, 21, 41, 25, 33, (byte) 0, layer);
        DrawQueue.addImageRegion(24, x + 17, y - 10,
                39, 21, 41, 25, 33, (byte) 1, layer);
        // resId selects a 13-px-tall row of image 23. Example: resId 2 reads source y 26.
        DrawQueue.addImageRegion(23, x - 3, y - 15,
                0, resId * 13, 49, 13, 33, (byte) 0, layer + 1);

        // Every third call draws the row-0 frame and moves the side pieces 5 px inward through
        // portraitShift. Other calls draw the row-19 frame one layer lower.
        if (++blinkCounter == 3) {
            portraitShift = 5;
            blinkCounter = 0;
            DrawQueue.addImageRegion(24, x - 23, y - 13,
                    0, 0, 39, 19, 33, (byte) 0, layer);
            DrawQueue.addImageRegion(24, x + 16, y - 13,
                    0, 0, 39, 19, 33, (byte) 1, layer);
        } else {
            DrawQueue.addImageRegion(24, x - 23, y - 13,
                    0, 19, 39, 19, 33, (byte) 0, layer - 1);
            DrawQueue.addImageRegion(24, x + 16, y - 13,
                    0, 19, 39, 19, 33, (byte) 1, layer - 1);
            portraitShift = 0;
        }

        // With portraitShift 5, the outer pieces sit at x-53 and x+50; with 0, at x-58 and x+55.
        DrawQueue.addImageRegion(24, x - 58 + portraitShift, y - 21,
                39, 0, 20, 21, 3, (byte) 1, layer - 1);
        DrawQueue.addImageRegion(24, x + 55 - portraitShift, y - 21,
                39, 0, 20, 21, 3, (byte) 0, layer - 1);
    }

    public void drawBattleMenu() {
        // The table maps each index to the same id, so the portrait row equals mainMenuIndex.
        byte[] portraitIds = {0, 1, 2, 3, 4, 5};
        drawFrame();
        // mainMenuIndex must be between 0 and 5, or the lookup throws.
        drawPortrait(120, 315, portraitIds[mainMenuIndex], 13);
    }

    /**
     * Draws the same five images and layers as the intro's final frame, so the menu continues that
     * image without a jump.
     */
    private void drawFrame() {
        DrawQueue.addImage(16, LevelRenderer.cameraX, LevelRenderer.cameraY,
                20, (byte) 0, 10);
        DrawQueue.addImage(13, LevelRenderer.cameraX + 168 - 35,
                LevelRenderer.cameraY - 21, 20, (byte) 0, 11);
        DrawQueue.addImage(19, LevelRenderer.cameraX + 40,
                LevelRenderer.cameraY + 12, 20, (byte) 0, 11);
        DrawQueue.addImage(18, LevelRenderer.cameraX + 78,
                LevelRenderer.cameraY + 320, 36, (byte) 0, 11);
        DrawQueue.addImage(17, LevelRenderer.cameraX + 8,
                LevelRenderer.cameraY + 4, 20, (byte) 0, 12);
    }

    private void drawRings(Graphics g) {
        // The effect lasts ten calls, with cursor 0 to 9. setScene clears cursor and the increment
        // at the end still runs, so scene 11 starts with cursor 1.
        if (cursor >= 10) {
            setScene((byte) 11);
        } else {
            for (int i = 0; i < 4; ++i) {
                // Four shapes on one 400x400 box centered on the view, on layer 3000. Their fifth
                // values step by 90, and the sixth shrinks from 90 at cursor 0 to 9 at cursor 9.
                DrawQueue.addRoundRect((byte) 2,
                        LevelRenderer.cameraX - 200 + 120,
                        LevelRenderer.cameraY - 200 + 160,
                        400, 400, 90 * i, (10 - cursor) * 9,
                        true, 20, 0, 3000);
            }
        }
        cursor++;
    }

    public void drawCredits(Graphics g) {
        clearScreen(g, 0);
        g.setColor(0xFFFFFF);
        String s = null;
        if (ending) {
            s = "游戏至此也画上了完美的句号，究竟18年后他们能否再相见……现在先卖关子吧！"
                    + "祝天下的情侣们能像他们一样相爱永远，快乐幸福的生活着。";
        } else {
            s = "南宋年间，内忧外患，武林上互相仇杀。郭靖与黄蓉一家却在桃花岛上过着宁静的生活。及后，"
                    + "为了寻访黄药师而重返中原，巧遇杨康之子扬过，郭靖见他年幼乏人照顾，把他带回桃花岛抚养……"
                    + " 后因扬过个性顽劣，郭靖送他到重阳宫拜师学武。杨过个性倔强，常常触怒师父，为避祸而闯入后山禁地"
                    + "，被孙婆婆救入古墓，还得古墓主人小龙女收他为徒……";
        }
        // Uses the ending text when the ending flag was set by a transition at stage 32, and the
        // opening story otherwise.
        Vector info = splitText(s, 9);
        // Line i is drawn at y = 310 - cursor + 22*i and rises 2 px per frame. The roll ends once
        // 300 - cursor + 22*lines reaches 0; then key code -6 is passed to keyPressed.
        if ((300 - cursor + info.size() * 22) > 0) {
            for (int i = 0; i < info.size(); i++) {
                g.drawString((String)info.elementAt(i),
                        120, 320 - 10 - (cursor - i * 22), Graphics.TOP | Graphics.HCENTER);
            }
            cursor += 2;
        } else {
            keyPressed(-6);
        }
        // The two 30-px black bands are drawn after the text, so lines are hidden as they enter at
        // the bottom and leave at the top.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 30);
        g.fillRect(0, 320 - 30, 240, 30);
    }

    /**
     * <p>Render integer numerical strings with offset resources</p><br>
     */
    public static void drawNumber(int num, int x, int y, byte[][] res, int imageId, int z) {
        // Draws the lowest digit with its right side at x, then recurses on the remaining digits,
        // moving left by that digit's width in res[d][2]. Example: 307 draws 7 at x, 0 at x minus
        // the width of 7, then 3. num must not be negative, or the row index goes below 0; zero
        // draws a single 0.
        DrawQueue.addSpriteBytes(imageId, x, y, res[num % 10], 40, (byte) 0, z);
        if (num / 10 > 0) {
            drawNumber(num / 10, x - res[num % 10][2], y, res, imageId, z);
        }
    }

    public static void drawDigits(byte imageId, int num, int x, int y, int width, int anchor, int z) {
        int h = 19;
        int w = width;
        int maxLen = 0;
        // Ten slots are enough for any non-negative int, whose largest value has ten digits.
        int[] digits = new int[10];
        // The do-while stores at least one digit, so 0 draws "0". Digits are collected lowest
        // first.
        do {
            digits[maxLen] = num % 10;
            num /= 10;
            maxLen++;
        } while (num > 0);
        for (int i = 0; i < maxLen; i++) {
            // Draws from the highest digit, w px apart, cutting the source at w*digit in a 19-px
            // strip. Example: 307 with width 10 draws 3 from source x 30, then 0 from 0, then 7
            // from 70.
            DrawQueue.addImageRegion(imageId, x + i * w, y, w *
                    digits[maxLen - 1 - i], 0, w, h,
                    anchor, (byte) 0, z);
        }
    }

    public void drawScroll(Graphics g, int cx, int cy) {
        DrawQueue.addImage(67, cx, cy + 320, 36,
                (byte) 0, 1000);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        // Splits the current entry and shows one line of it at a time, at index dialogLine.
        Vector vec = splitText(dialogTexts[chapter][dialogEntry], 10);
        int size = vec.size();
        // 底部人物显示
        if (dialogSpeakers[chapter][dialogEntry] != 0 &&
            dialogSpeakers[chapter][dialogEntry] != 16) {
            DrawQueue.addSpriteBytes(66, cx + 40, cy + 320 - 42,
                    nameFrames[dialogSpeakers[chapter][dialogEntry]], 33, (byte) 0, 1001);
        }
        if (dialogScrolling) {
            // 裁剪区域
            g.setClip(cx, cy + 320 - 40, 240, 20);
            for (int i = dialogLine; i < dialogLine + 1; i++) {
                if (i <= size - 1) {
                    g.drawString((String)vec.elementAt(i), cx + 13,
                            cy + (320 - 39) + (i - dialogLine) * 18 - cursor * 5, g.LEFT | g.TOP);
                }
            }
            if (dialogEntry >= dialogTexts[chapter].length - 1) {
                if (dialogLine + 1 > size - 1) {
                    runStage();
                    dialogScrolling = false;
                    return;
                }
            } else {
                if (dialogLine + 1 >= size) {
                    dialogEntry++;
                    dialogLine = 0;
                    cursor = 0;
                    dialogScrolling = false;
                    return;
                }
            }
            cursor++;
            // After four steps (20 px), scrolling stops and dialogLine moves to the next line.
            if (cursor >= 4) {
                dialogScrolling = false;
                if (dialogEntry >= dialogTexts[chapter].length - 1) {
                    if (dialogLine + 1 > size - 1) {
                        runStage();
                        dialogScrolling = false;
                        cursor = 0;
                        return;
                    } else {
                        dialogLine++;
                    }
                } else {
                    if (dialogLine + 1 >= size) {
                        dialogEntry++;
                        dialogLine = 0;
                        cursor = 0;
                        dialogScrolling = false;
                        return;
                    } else {
                        dialogLine++;
                    }
                }
                dialogScrolling = false;
            }
        } else {
             // When not scrolling, the current line is drawn unclipped and at rest.
             for (int i = dialogLine; i < dialogLine + 1; i++) {
                if (i <= size - 1) {
                    g.drawString((String)vec.elementAt(i), cx + 13,
                            cy + (320 - 39) + (i - dialogLine) * 18, g.LEFT | g.TOP);
                }
            }
        }
    }

    private void drawTransition(Graphics g) {
        // Each square's side is min(2*radius, cellSize), centered in its cell. With cellSize 30,
        // radius 10 gives a 20-px square, and 15 or more fills the cell. Row i lags row 0 by i
        // calls, so when radii[0] reaches 28, row 10 has 18 and is full.
        if (radii[0] < transitionLength) {
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < cellCount; j++) {
                    DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + cellSize / 2 +
                            j * cellSize - (radii[i] > cellSize / 2 ? cellSize / 2 : radii[i]),
                            LevelRenderer.cameraY + cellSize / 2 + i * cellSize -
                            (radii[i] > cellSize / 2  ? cellSize / 2 : radii[i]),
                            radii[i] * 2 > cellSize ? cellSize : radii[i] * 2, radii[i] * 2 > cellSize ? cellSize : radii[i] * 2,
                            true, 20, 0, 500);
                }
            }
        } else {
            // Clearing the radii readies the grid for the next transition.
            for (int i = 0; i < rowCount; i++) {
                radii[i] = 0;
            }
            LevelRenderer.setCamera(0, 0);
            // In order: a dead player goes to scene 13, stage 32 goes to scene 7 with the ending
            // flag, and anything else saves and then enters the next scene.
            if (game.player.hp <= 0) {
                DrawQueue.clearImageCache();
                setScene((byte) 13);
            } else if (game.stageIndex == 32) {
                setScene((byte) 7);
                ending = true;
            } else {
                // success to enter the new level
                try {
                    // A failed save is only printed; the scene change still happens.
                    saveGame();
                } catch (Exception e) {
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaa");
                }
                DrawQueue.clearImageCache();
                if (game.scrollOnEnter) {
                    setScene((byte) 8);
                    LevelRenderer.scrollCameraX(walkerX, walkerY);
                } else {
                    Game.sceneId = game.nextSceneId;
                    setScene((byte) 6);
                }
            }
        }
        // These increments also run after a scene change here, so the next scene starts with
        // cursor 1 and the next transition with radii[0] at 1.
        cursor++;
        radii[0]++;
        for (int i = 0; i < radii.length - 1; i++) {
            // A row passing threshold grows the next one in the same pass, which makes the
            // one-call lag per row.
            if (radii[i] > threshold) {
                radii[i + 1]++;
            }
        }
    }

    /**
     * <p>draw the continue prompt</p><br>
     */
    public void drawContinuePrompt(Graphics g) {
        // Draws directly with Graphics and clears nothing. cursor 0 shows the first answer in red,
        // and any other value shows the second in red.
        DrawQueue.drawText(g, "是否继续游戏", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 50, 17, 0xFFFFFF);
        DrawQueue.drawText(g, "是", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 80, 17, cursor == 0 ? 0xFF0000 : 0xFFFFFF);
        DrawQueue.drawText(g, "否", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 100, 17, cursor == 0 ? 0xFFFFFF : 0xFF0000);
    }

}
