import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    protected static final Font font;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_9 = 57;
    protected static final byte STATE_OVERLAY = 5;
    protected static final byte STATE_BATTLE = 11;
    protected static final byte STATE_STATUS = 23;
    protected static final byte STATE_MAGIC = 27;
    protected static final byte STATE_ITEM_MENU = 32;
    static byte gameState;
    static byte lastState;
    static int cursorRow;
    static int selectedIndex;
    public static int blinkCounter;
    GameState2 game;
    private static final String[] TEXTS;
    short[][] levelTiles;
    String[] menuItems;
    static final byte DIRECTION_UP = 0;
    static final byte DIRECTION_IDLE = 4;
    byte direction;
    byte animFrame;
    byte bubbleFrame;
    boolean facingRight;
    byte[][] walkFrames;
    byte[][] bubbleFrames;
    int posX;
    int posY;
    byte[] animSequence;
    byte idleTicks;
    int menuTimer;
    byte[] slotFlags;
    byte[][] bagSlots;
    byte[][] iconFrames;
    static int stageValue;
    static byte mapId;
    static byte eventStep;
    static final byte DEFAULT_STEP = 1;
    byte[][] tileFrames;
    static boolean soundOn;
    int scrollY;
    String[][] placeNames;
    byte[] placeUnlocked;
    byte[] placeTargets;
    static final short[][] PLACE_AREAS;
    private static String[] encodedTexts;
    private int decodedCount = 0;
    private Image splashImage;
    private long loadStart;
    private static int loadStage;

    public void paintItemDetail() {
        // blinkCounter / 2 % 2 switches every two frames, so the arrow shifts 2 px right on frames
        // 2 and 3 and back on frames 4 and 5. levelTiles[cursorRow] must hold at least an x and a
        // y.
        DrawQueue.addImage(29, ScreenLayout.viewX + levelTiles[cursorRow][0] + (blinkCounter / 2 % 2 == 0 ? 0 : 2), ScreenLayout.viewY + levelTiles[cursorRow][1], 36, (byte) 0, 3);
        menuItems = new String[]{"\u7b49\u7ea7", "\u7ecf\u9a8c", "\u751f\u547d", "\u6280\u529b", "\u653b\u51fb",
                "\u9632\u5fa1", "\u654f\u6377"};
        // The panel is drawn as a fill at depth 4 and then an outline at depth 5, so the border
        // stays on top. Both sit 132 px in from the view's right edge.
        DrawQueue.addRectangle((byte) 1, ScreenLayout.viewX + ScreenLayout.viewWidth - 132, ScreenLayout.viewY + 46, 131, 158, true, 20, 9340852, 4);
        DrawQueue.addRectangle((byte) 1, ScreenLayout.viewX + ScreenLayout.viewWidth - 132, ScreenLayout.viewY + 46, 131, 158, false, 20, 0, 5);
        for (int i = 0; i < menuItems.length; i++) {
            // The seven labels are spaced 21 px apart, starting at y 72.
            DrawQueue.addTextOutline((byte) 4, menuItems[i], ScreenLayout.viewX + ScreenLayout.viewWidth - 129, ScreenLayout.viewY + 72 + i * 21, 0, 36, 0, 16777215, 5);
        }
        drawDigits(GameState2.player.level, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 72, bagSlots, 27, 6);
        drawDigits(GameState2.player.nextExp, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 93, bagSlots, 27, 6);
        // bagSlots must hold at least 11 entries. Index 10 is drawn between the current value and
        // the maximum, 30 px left of the maximum's x.
        DrawQueue.addSpriteBytes(27, ScreenLayout.viewX + ScreenLayout.viewWidth - 6 - 30, ScreenLayout.viewY + 93, bagSlots[10], 40, (byte) 0, 6);
        drawDigits(GameState2.player.exp, ScreenLayout.viewX + ScreenLayout.viewWidth - 6 - 30 - 7, ScreenLayout.viewY + 93, bagSlots, 27, 6);
        drawDigits(GameState2.player.maxHp, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 114, bagSlots, 27, 6);
        DrawQueue.addSpriteBytes(27, ScreenLayout.viewX + ScreenLayout.viewWidth - 6 - 30, ScreenLayout.viewY + 114, bagSlots[10], 40, (byte) 0, 6);
        drawDigits(GameState2.player.hp, ScreenLayout.viewX + ScreenLayout.viewWidth - 6 - 30 - 7, ScreenLayout.viewY + 114, bagSlots, 27, 6);
        drawDigits(GameState2.player.maxSp, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 134, bagSlots, 27, 6);
        DrawQueue.addSpriteBytes(27, ScreenLayout.viewX + ScreenLayout.viewWidth - 6 - 30, ScreenLayout.viewY + 134, bagSlots[10], 40, (byte) 0, 6);
        drawDigits(GameState2.player.sp, ScreenLayout.viewX + ScreenLayout.viewWidth - 6 - 30 - 7, ScreenLayout.viewY + 134, bagSlots, 27, 6);
        drawDigits(GameState2.player.attack, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 155, bagSlots, 27, 6);
        drawDigits(GameState2.player.defense, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 175, bagSlots, 27, 6);
        drawDigits(GameState2.player.agility, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 195, bagSlots, 27, 6);
        drawDigits(GameState2.player.agility, ScreenLayout.viewX + ScreenLayout.viewWidth - 6, ScreenLayout.viewY + 195, bagSlots, 27, 6);
    }

    /**
     * During loading, one encoded text is decoded per frame and the method returns before
     * blinkCounter increments. Blink and animation timing therefore start only once loading ends.
     */
    protected void paint(Graphics graphics) {
        // 加载阶段：逐帧解码文本并显示启动画面
        if (loadStage < 1) {
            // encodedTexts must hold at least 20 entries. Each frame decodes one slot in place, so
            // the decoding is spread across 20 frames.
            if (decodedCount < 20) {
                encodedTexts[decodedCount] = decodeString(encodedTexts[decodedCount]);
                decodedCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (splashImage != null) {
                // Anchor 3 is Graphics.HCENTER | VCENTER, so the image is placed by its centre
                // point.
                graphics.drawImage(splashImage, getWidth() / -2, getHeight() / -2, 3);
            }
            return;
        }
        // This ticks once per painted frame. All blink and animation rates below are counted in
        // frames of this counter.
        blinkCounter++;
        graphics.setFont(font);
        switch (gameState) {
            case -5:
                drawFade(graphics, -5);
                break;
            case -4:
                drawFade(graphics, -4);
                break;
            case -3:
                drawFade(graphics, -3);
                break;
            case -2:
                drawLogo(graphics);
                break;
            case -1:
                drawTitle(graphics);
                break;
            case 0:
                ScreenLayout.setOrigin(0, 0);
                drawWorld(graphics, 0);
                drawStage();
                break;
            case 2:
                // Translating by the view origin lets these states queue items at viewX + offset
                // and viewY + offset while still drawing at screen positions. States 0, 5, 7, 9
                // and 11 skip this translate.
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMenu(graphics);
                break;
            case 3:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawDialog(graphics, ScreenLayout.viewX, ScreenLayout.viewY);
                break;
            case 4:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawShop(graphics);
                break;
            case 5:
                drawWorld(graphics, 0);
                drawWorldOverlay(graphics);
                break;
            case 6:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawCredits(graphics);
                break;
            case 7:
                drawStory(graphics);
                break;
            case 8:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawItem(ScreenLayout.viewX, ScreenLayout.viewY);
                break;
            case 9:
                GameState2.player.animate();
                this.game.drawScene(graphics, false);
                drawCountdown(graphics);
                break;
            case 10:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                GameState2.layout.draw(graphics);
                this.game.updateActors();
                GameState2.player.move();
                this.game.drawActors(graphics);
                GameState2.player.animate();
                GameState2.drawEffects(graphics);
                GameState2.drawHud(graphics);
                // eventFlag makes this fire once instead of every frame. The block below clears it
                // back to 0 on the listed map and step pairs, which lets this one fire again
                // later. npcs must hold at least one entry whenever mapId and eventStep match
                // either block.
                if (mapId == 15 && eventStep == 6 && this.game.npcs[0].eventFlag == 0) {
                    this.game.npcs[0].setAction((byte) 7);
                    this.game.npcs[0].eventFlag = 1;
                }
                if ((mapId == 25 && eventStep == 5 || mapId == 31 && eventStep == 5 || mapId == 15 && eventStep == 5 || mapId == 15 && eventStep == 8)
                        && this.game.npcs[0].eventFlag == 1) {
                    this.game.npcs[0].visible = false;
                    this.game.npcs[0].setAction((byte) 4);
                    this.game.npcs[0].eventFlag = 0;
                }
                // 特定剧情场景下全屏闪烁
                if (mapId == 26 && eventStep == 4 || mapId == 28 && eventStep == 3 || mapId == 28 && eventStep == 4 || mapId == 28 && eventStep == 5
                        || mapId == 31 && eventStep == 4 || mapId == 32 && eventStep == 2 || mapId == 33 && eventStep == 1 || mapId == 33 && eventStep == 2
                        || mapId == 33 && eventStep == 3 || mapId == 34 && eventStep == 2 || mapId == 6 && eventStep == 2 || mapId == 6 && eventStep == 3
                        || mapId == 7 && eventStep == 6 || mapId == 11 && eventStep == 1 || mapId == 11 && eventStep == 7 || mapId == 11 && eventStep == 8
                        || mapId == 11 && eventStep == 9 || mapId == 15 && eventStep == 2 || mapId == 16 && eventStep == 0 || mapId == 16 && eventStep == 1
                        || mapId == 19 && eventStep == 2 || mapId == 19 && eventStep == 6 || mapId == 20 && eventStep == 4) {
                    // This alternates a full 240x320 black or white fill every frame. Depth 999
                    // puts it above the scene, and only entries at depth 1000 or more stay visible
                    // over it.
                    if (blinkCounter % 2 == 0) {
                        DrawQueue.addRectangle((byte) 1, ScreenLayout.viewX, ScreenLayout.viewY, 240, 320, true, 20, 0, 999);
                    } else {
                        DrawQueue.addRectangle((byte) 1, ScreenLayout.viewX, ScreenLayout.viewY, 240, 320, true, 20, 16777215, 999);
                    }
                }
                if (this.game.npcs != null) {
                    for (int i = 0; i < this.game.npcs.length; i++) {
                        this.game.npcs[i].animate();
                    }
                }
                break;
            case 11:
                // lastState is set to 11 on every frame spent in this state.
                lastState = 11;
                this.game.update();
                this.game.drawScene(graphics, true);
                break;
            case 12:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawExplosion(graphics);
                break;
            case 13:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawLoading(graphics);
                break;
            case 14:
                this.game.update();
                this.game.drawScene(graphics, true);
                updateTimer();
                break;
            case 18:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawIntro(graphics);
                break;
            case 20:
                ScreenLayout.setOrigin(0, 0);
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawSaveScreen();
                break;
            case 21:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                // 0x10 | 1 matches Graphics.TOP | HCENTER, so each line is centred on x 120.
                DrawQueue.addText((byte) 4, "\u6682   \u505c", ScreenLayout.viewX + 120, ScreenLayout.viewY + 160 - 10, 0x10 | 1, 16777215, 1);
                DrawQueue.addText((byte) 4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", ScreenLayout.viewX + 120, ScreenLayout.viewY + 160 + 20, 0x10 | 1,
                        16777215, 1);
                break;
            case 22:
                // No translate is applied here, so 120,160 is the centre of the 240x320 screen
                // itself.
                DrawQueue.addTextOutline((byte) 4, "\u6682 \u505c", 120, 160, 0, 0x10 | 1, 0, 16777215, 1000);
                break;
            case 23:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                paintItemDetail();
                break;
            case 24:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                drawItemPanel();
                drawItemCursor();
                break;
            case 25:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                drawSkillPanel();
                break;
            case 26:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                drawEquipPanel();
                drawEquipCursor();
                break;
            case 27:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                drawMagicPanel();
                break;
            case 28:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                drawStoragePanel();
                break;
            case 29:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                paintEntries();
                break;
            case 30:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                DrawQueue.addImage(20, ScreenLayout.viewX, ScreenLayout.viewY + 50, 20, (byte) 0, 10);
                DrawQueue.addImage(67, ScreenLayout.viewX, ScreenLayout.viewY - 15, 20, (byte) 0, 13);
                DrawQueue.addText((byte) 4, placeNames[placeUnderCursor()][0], ScreenLayout.viewX + 120, ScreenLayout.viewY + 30, 33, 16777215, 14);
                break;
            case 31:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                paintBars();
                break;
            case 32:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                drawItemMenu(54, 143);
                break;
            case 33:
                graphics.translate(-ScreenLayout.viewX, -ScreenLayout.viewY);
                drawWorld(graphics, 0);
                drawMainMenu();
                drawBagMenu(ScreenLayout.viewWidth / 2 + 27, ScreenLayout.viewHeight / 2);
                break;
            default:
                break;
        }
        flushDrawQueue(graphics);
        // This runs after the flush, so anything it draws straight to graphics appears over every
        // queued entry of this frame.
        if (gameState == 10) {
            drawEventLayer(graphics, ScreenLayout.viewX, ScreenLayout.viewY);
        }
    }

    /**
     * The sort must run before drawing so depths decide overlap, not queue order. count is reset
     * afterwards so the next frame starts with an empty queue.
     */
    private void flushDrawQueue(Graphics graphics) {
        sortDrawQueue();
        for (int i = 0; i < DrawQueue.count; i++) {
            DrawQueue.drawEntry(graphics, DrawQueue.order[i]);
        }
        DrawQueue.count = 0;
    }

    // 按层级对绘制队列做插入排序
    private void sortDrawQueue() {
        // The sort reorders only the indices in DrawQueue.order, never the entries. The strict <
        // comparison keeps it stable, so entries of equal depth draw in the order they were queued
        // and later ones land on top. For example, depths queued as 5, 4, 5 come out as 4, 5, 5,
        // with the two depth-5 entries keeping their order.
        for (int i = 1; i < DrawQueue.count; i++) {
            if (DrawQueue.depths[DrawQueue.order[i]] < DrawQueue.depths[DrawQueue.order[i - 1]]) {
                int entry = DrawQueue.order[i];
                int j = i - 1;
                do {
                    DrawQueue.order[j + 1] = DrawQueue.order[j];
                } while (--j >= 0 && DrawQueue.depths[entry] < DrawQueue.depths[DrawQueue.order[j]]);
                DrawQueue.order[j + 1] = entry;
            }
        }
    }

    private void drawPauseIcon(Graphics graphics, int x, int y) {
        // selectedIndex must be 0 to 5. It picks one of six icon ids from the table, and any other
        // value throws ArrayIndexOutOfBoundsException.
        queueIcon(x + 120, y + 160 - 15, (new byte[]{7, 6, 2, 3, 4, 5})[selectedIndex], 1000);
    }

    /**
     * 50, 52, 53, 54 and 56 are the character codes of keypad keys 2, 4, 5, 6 and 8. Each shares a
     * case with a negative device key code. Direction values 0 to 3 match the moves in
     * updateMapCursor: 0 is up, 1 is down, 2 is left and 3 is right.
     */
    public void handleMapKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                // Travel starts only when the cursor overlaps a place whose unlocked flag is
                // exactly 1. The three placeUnderCursor calls agree because the position does not
                // change between them.
                if (placeUnderCursor() != -1 && placeUnlocked[placeUnderCursor()] == 1) {
                    GameState2.selectedPlace = placeTargets[placeUnderCursor()];
                    this.game.targetMap = GameState2.selectedPlace;
                    changeState((byte) 6);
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

    /**
     * Releasing any key drops to idle, even if another direction key is still held.
     */
    public void releaseMapKey(int keyCode) {
        direction = 4;
    }

    /**
     * The first matching area wins, so where areas overlap the lower index is chosen. The result
     * is -1 when the box touches none.
     */
    public int placeUnderCursor() {
        for (int i = 0; i < PLACE_AREAS.length; i++) {
            if (DrawQueue.intersects(posX, posY - 15, 15, 15, PLACE_AREAS[i][0], PLACE_AREAS[i][1], PLACE_AREAS[i][2], PLACE_AREAS[i][3])) {
                return i;
            }
        }
        return -1;
    }

    public void updateMapCursor() {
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
                if (blinkCounter % 3 == 0) {
                    bubbleFrame++;
                }
                bubbleFrame %= bubbleFrames.length;
                DrawQueue.addSpriteBytes(21, posX + 10, posY - 12, bubbleFrames[bubbleFrame], 40, (byte) 0, 12);
                break;
            default:
                break;
        }
        if (blinkCounter % 2 == 0) {
            animFrame++;
        }
        // The modulo is needed because animSequence is replaced every tick with length 4 or 1.
        // Leaving a walk at animFrame 3 and going idle gives 3 % 1 = 0 instead of reading past the
        // one-step sequence.
        animFrame %= animSequence.length;
        // Transform 1 is used only when facing right. Left and right share frames 1, 0, 1, 2, and
        // the sprite is mirrored for right.
        DrawQueue.addSpriteBytes(22, posX, posY, walkFrames[animSequence[animFrame]], 36, !facingRight ? (byte) 0 : (byte) 1, 11);
    }

    /**
     * The boundary checks pin posY at 70 and 270 and posX at -6 and 304. The resulting position is
     * then pushed to ScreenLayout as the view offset.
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
        ScreenLayout.setOffset(posX, posY);
    }
}
