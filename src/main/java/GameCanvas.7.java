import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    static int score;
    protected static final Font bodyFont;
    public static final byte KEY_4 = 52;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    protected static final byte ACTION_A = 8;
    protected static final byte MENU_TOP = 27;
    /**
     * Shared step counter: the loading bar, countdown, story scroll, dialog scroll, wipe and
     * updateTimer all advance it, and the continue prompt reads it as the selected row (0 is yes).
     */
    static int cursorRow;
    boolean running;

    GameState2 game;
    byte frameIndex;
    int lineHeight;
    int menuTop;
    byte flag;
    byte difficulty;
    byte bagIndex;
    byte frameCounter;
    static byte chapter;
    byte animDelay;
    byte fontHeight;
    int cameraX;
    int cameraY;
    int[] counts;
    String[][] dialogText;
    byte[] cooldowns, directions, mapData, pixelBuffer, buffer2;
    short[] offsetsX, offsetsY;
    /**
     * updateSnow treats (byte)0xFF here as meaning the flake arrays are not yet allocated.
     */
    byte particleCount;
    boolean gameOver;
    static int frameCounter2;
    static byte flag2;
    static MusicPlayer audio;
    byte[][] cellMap;
    byte[][] collisionMap;
    boolean needsRedraw;
    int timer;


    public void updateSnow() {
        byte[][] snowSprites = {
            {0, 0, 32, 34},
            {32, 0, 13, 18},
            {32, 18, 20, 17}
        };

        // Allocates four flakes once; every array below is indexed by flake number.
        if (particleCount == (byte)0xFF) {
            particleCount = 4;
            cooldowns = new byte[particleCount];
            directions = new byte[particleCount];
            mapData = new byte[particleCount];
            pixelBuffer = new byte[particleCount];
            buffer2 = new byte[particleCount];
            offsetsX = new short[particleCount];
            offsetsY = new short[particleCount];
            // Marks the last flake so the loop randomizes every flake on this call. The marker is
            // overwritten when the last flake gets its own direction, so later calls skip the
            // randomizing.
            directions[particleCount - 1] = (byte) 0xFF;
        }
        for (int i = 0; i < particleCount; i++) {
            // first pass: give every flake its random drift, spacing and speed
            if (directions[particleCount - 1] == (byte) 0xFF) {
                cooldowns[i] = (byte) game.random(40);
                // Values stay inside byte range: spacing 30..64, fall speed 2..5, drift limit
                // 0..39.
                mapData[i] = (byte) (game.random(35) + 30);
                buffer2[i] = (byte) (game.random(4) + 2);
                pixelBuffer[i] = (byte) (game.random(buffer2[i]) + 1);
                // Keeps the sideways step no larger than the fall speed.
                if (pixelBuffer[i] > buffer2[i]) {
                    pixelBuffer[i] = buffer2[i];
                }
                directions[i] = (byte) game.random(1);
            }
            // Past 330, just below the 320-pixel screen, the flake restarts 10 pixels above the
            // top with new spacing and speeds.
            if (offsetsY[i] > 330) {
                offsetsY[i] = -10;
                mapData[i] = (byte) (game.random(35) + 30);
                buffer2[i] = (byte) (game.random(4) + 2);
                pixelBuffer[i] = (byte) (game.random((int) buffer2[i] + 1));
                if (pixelBuffer[i] > buffer2[i]) {
                    pixelBuffer[i] = buffer2[i];
                }
            } else {
                offsetsY[i] = (short) (offsetsY[i] + buffer2[i]);
            }
            // Direction 0 drifts right until the offset passes the limit, then turns; direction 1
            // drifts left until it passes the negated limit. Each turn draws a new limit, below 40
            // going right and below 20 going left.
            if (directions[i] == (byte) 0x00) {
                if (offsetsX[i] > cooldowns[i]) {
                    directions[i] = (byte) 0x01;
                    cooldowns[i] = (byte) game.random(40);
                } else {
                    offsetsX[i] = (short) (offsetsX[i] + pixelBuffer[i]);
                }
                // x is 10 plus drift plus flake index times spacing, e.g. flake 2 with spacing 40
                // sits 80 pixels right of flake 0 before drift. Speed 3 or more uses the 32x34
                // frame; speed 2 uses the third entry.
                DrawQueue.addSpriteBytes((byte) 0xF, 10+ScreenLayout.offsetX + offsetsX[i] + i * mapData[i],
                        ScreenLayout.offsetY + offsetsY[i],
                        buffer2[i] >= (byte) 0x3 ? snowSprites[0] : snowSprites[buffer2[i]],
                        (byte) 0x14, (byte) 0x0, 201);
            }
            if (directions[i] == (byte) 0x01) {
                if (offsetsX[i] < -cooldowns[i]) {
                    directions[i] = (byte) 0x00;
                    cooldowns[i] = (byte) game.random(20);
                } else {
                    offsetsX[i] = (short) (offsetsX[i] - pixelBuffer[i]);
                }
                DrawQueue.addSpriteBytes((byte) 0xF, 10+ScreenLayout.offsetX + offsetsX[i] + i * mapData[i],
                        ScreenLayout.offsetY + offsetsY[i],
                        buffer2[i] >= (byte) 0x3 ? snowSprites[0] : snowSprites[buffer2[i]],
                        (byte) 0x14, (byte) 0x0, 201);
            }
        }
    }

    private void drawLoading(Graphics g)
    {
        drawIntroAnimation(g, 0);
        DrawQueue.addText((byte) 4, "加载中" + cursorRow, 120+ScreenLayout.offsetX, 160+ScreenLayout.offsetY-10, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 10);
        // The bar grows by 24 pixels per step, e.g. step 5 gives 120 of 240.
        DrawQueue.addRectangle((byte) 1,0+ScreenLayout.offsetX,160+ScreenLayout.offsetY+10,(cursorRow*240)/10, 2, true, 20, 0xFF0000, 10);
        game.setProgress(cursorRow);
        cursorRow++;
        // After eleven steps the camera is centred vertically on the hero, then clamped so it
        // neither goes above the map nor past its bottom (map height is sizes[1] * stepSize).
        if (cursorRow >= 11) {
            ScreenLayout.offsetY = (short) (GameState2.hero.frameY-160);
            ScreenLayout.offsetY = (short)Math.max(ScreenLayout.offsetY,0);
            ScreenLayout.offsetY = (short)Math.min(ScreenLayout.offsetY, (ScreenLayout.sizes[1] * ScreenLayout.stepSize-320));

            // Audio is released before state 9 starts.
            releaseAudio();
            changeState((byte) 9);
        }
    }

    public void drawIntro(Graphics g) {
        short[][] logoPositions = null;
        short[] floatingLines1 = null, floatingLines2 = null;
        short[][] coords = null;

        // Entries of 1000 place the image far outside the 240x320 screen, so those frames show
        // nothing there.
        if (logoPositions == null) {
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
        DrawQueue.addRectangle((byte) 1,ScreenLayout.offsetX,ScreenLayout.offsetY,240,320, true, 20, 0x000000, 10);
        this.updateSnow();
        // difficulty is the intro frame counter. Frames below 8 place the logo, 8..12 and 13..17
        // slide two images along the bottom, 18..29 run the coords table, and the next frame shows
        // the final layout and leaves the intro.
        difficulty++;
        flag = 0;
        if (difficulty < logoPositions.length) {
            DrawQueue.addImage(14, logoPositions[difficulty][0]+ScreenLayout.offsetX, logoPositions[difficulty][1]+ScreenLayout.offsetY, (byte) 0x14, (byte) 0, 11);
        } else if (difficulty - 8 < floatingLines1.length) {
            DrawQueue.addImage(18, floatingLines1[difficulty - 8]+ScreenLayout.offsetX, ScreenLayout.offsetY + 320, (byte) 36, (byte) 0, 11);
        } else if (difficulty - 13 < floatingLines2.length) {
            DrawQueue.addImage(19, floatingLines2[difficulty - 13]+ScreenLayout.offsetX, ScreenLayout.offsetY + 320, (byte) 36, (byte) 0, 11);
        } else if (difficulty - 18 < coords.length) {
            // The first two coords rows draw no background; row 1 flashes the screen white.
            if (difficulty - 18 >= 2) {
                DrawQueue.addImage(16, ScreenLayout.offsetX, ScreenLayout.offsetY, (byte) 20, (byte) 0, 10);
                DrawQueue.addImage(13, (coords[difficulty - 18][0]+ScreenLayout.offsetX), coords[difficulty - 18][1]+ ScreenLayout.offsetY, (byte) 0x14, (byte) 0, 11);
                DrawQueue.addImage(17, (coords[difficulty - 18][2]+ScreenLayout.offsetX), ScreenLayout.offsetY + 4, (byte) 0x14, (byte) 0, 12);
            }
            if (difficulty - 18 == 1) {
                DrawQueue.addRectangle((byte) 1,ScreenLayout.offsetX,ScreenLayout.offsetY,240,320, true, 20, 0xFFFFFF, 10);
            }
            DrawQueue.addImage(19, 40+ScreenLayout.offsetX, 12+ScreenLayout.offsetY, (byte) 0x14, (byte) 0, 11);
            DrawQueue.addImage(18,
                    ScreenLayout.offsetX + 78,
                    ScreenLayout.offsetY + 320, (byte) 36, (byte) 0, 11);
        } else {
            DrawQueue.addImage(16, ScreenLayout.offsetX, ScreenLayout.offsetY, (byte) 20, (byte) 0, 10);
            DrawQueue.addImage(13, 168 - 35 + ScreenLayout.offsetX,
                    -21 +ScreenLayout.offsetY, (byte) 0x14, (byte) 0, 11);
            DrawQueue.addImage(19, 40+ScreenLayout.offsetX, 12+ScreenLayout.offsetY, (byte) 0x14, (byte) 0, 11);
            DrawQueue.addImage(18,
                    ScreenLayout.offsetX + 78,
                    ScreenLayout.offsetY + 320, (byte) 36, (byte) 0, 11);
            DrawQueue.addImage(17, 8+ScreenLayout.offsetX, ScreenLayout.offsetY + 4, (byte) 0x14, (byte) 0, 12);
            changeState((byte) 0);
            // The title track starts only while the game loop is running.
            if (this.running) {
                MusicPlayer.playTrack(0);
            }
        }
    }

    public void drawCharacter(int x, int y, int animType, int zIndex) {
        DrawQueue.addImageRegion(24, x - 24, y - 10, 39, 21, 41, 25, 33, (byte) 0, zIndex);
        DrawQueue.addImageRegion(24, x + 17, y - 10, 39, 21, 41, 25, 33, (byte) 1, zIndex);
        // animType picks a 13-pixel-high row of the sprite strip.
        DrawQueue.addImageRegion(23, x - 3, y - 15, 0, animType * 13, 49, 13, 33, (byte) 0, zIndex + 1);
        // frameCounter cycles 0..2; on every third call the side pieces switch to the other frame
        // row and the outer pieces move 5 pixels inward.
        this.frameCounter++;
        if (this.frameCounter == 3) {
            this.bagIndex = 5;
            this.frameCounter = 0;
            DrawQueue.addImageRegion(24, x - 23, y - 13, 0, 0, 39, 19, 33, (byte) 0, zIndex);
            DrawQueue.addImageRegion(24, x + 16, y - 13, 0, 0, 39, 19, 33, (byte) 1, zIndex);
        } else {
            DrawQueue.addImageRegion(24, x - 23, y - 13, 0, 19, 39, 19, 33, (byte) 0, zIndex - 1);
            DrawQueue.addImageRegion(24, x + 16, y - 13, 0, 19, 39, 19, 33, (byte) 1, zIndex - 1);
            this.bagIndex = 0;
        }
        DrawQueue.addImageRegion(24, x - 58 + this.bagIndex, y - 21, 39, 0, 20, 21, 3, (byte) 1, zIndex - 1);
        DrawQueue.addImageRegion(24, x + 55 - this.bagIndex, y - 21, 39, 0, 20, 21, 3, (byte) 0, zIndex - 1);
    }

    public void drawStage() {
        byte[] idleFrame = {(byte) 0x0, (byte) 0x1, (byte) 0x2, (byte) 0x3, (byte) 0x4, (byte) 5};
        drawHud();
        // score must be 0..5, or the lookup throws ArrayIndexOutOfBoundsException.
        drawCharacter(120, 315, idleFrame[score], 13);
    }

    private void drawHud() {
        DrawQueue.addImage(16, ScreenLayout.offsetX, ScreenLayout.offsetY, (byte) 20, (byte) 0, 10);
        DrawQueue.addImage(13,
                168 - 35 + ScreenLayout.offsetX,
                -21 + ScreenLayout.offsetY, (byte) 0x14, (byte) 0, 11);
        DrawQueue.addImage(19, 40+ScreenLayout.offsetX, 12+ScreenLayout.offsetY, (byte) 0x14, (byte) 0, 11);
        DrawQueue.addImage(18,
                78+ScreenLayout.offsetX,
                ScreenLayout.offsetY + 320, (byte) 36, (byte) 0, 11);
        DrawQueue.addImage(17, 8+ScreenLayout.offsetX, ScreenLayout.offsetY + 4, (byte) 0x14, (byte) 0, 12);
    }

    private void drawCountdown(Graphics g) {
        // (10 - cursorRow) * 9 falls from 90 to 9 over ten frames; the eleventh call switches to
        // state 11.
        if (cursorRow < 10) {
            for (int i = 0; i < 4; i++) {
                DrawQueue.addRoundRect((byte) 2,
                        ScreenLayout.offsetX - 200 + 120,
                        ScreenLayout.offsetY - 200 + 160,
                        400, 400, i * 90,
                        (10 - cursorRow) * 9,
                        true, 20, 0, 3000);
            }
        } else {
            changeState((byte) 11);
        }
        cursorRow++;
    }

    public void drawStory(Graphics g) {
        drawIntroAnimation(g, 0);
        g.setColor(0xFFFFFF);
        String story = null;
        if (this.gameOver) {
            story = "游戏至此也画上了完美的句号，究竟18年后他们能否再相见……现在先卖关子吧！祝天下的情侣们能像他们一样相爱永远，快乐幸福的生活着。";
        } else {
            story = "南宋年间，内忧外患，武林上互相仇杀。郭靖与黄蓉一家却在桃花岛上过着宁静的生活。及后，为了寻访黄药师而重返中原，巧遇杨康之子扬过，郭靖见他年幼乏人照顾，把他带回桃花岛抚养…… 后因扬过个性顽劣，郭靖送他到重阳宫拜师学武。杨过个性倔强，常常触怒师父，为避祸而闯入后山禁地，被孙婆婆救入古墓，还得古墓主人小龙女收他为徒……";
        }
        Vector lines = wrapText(story, 9);
        // scroll the text upwards until the last line has left the screen
        if (300 - cursorRow + lines.size() * 20 > 0) {
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), 120, 310 - cursorRow + i * 22, Graphics.HCENTER | Graphics.TOP);
            }
            cursorRow += 2;
        } else {
            keyPressed(-6);
        }
        // Drawn after the text so the 30-pixel bands at top and bottom hide lines scrolling in and
        // out.
        g.setColor(0x0);
        g.fillRect(0, 0, 240, 30);
        g.fillRect(0, 290, 240, 30);
    }
    public static void drawDigits(int num, int x, int y, byte[][] firstImage, int imageSetIndex, int zIndex) {
        // draws the lowest digit, then the remaining digits to its left
        DrawQueue.addSpriteBytes(imageSetIndex,
                x,
                y,
                firstImage[(num % 10)],
                40, (byte) 0, zIndex);

        if (num / 10 > 0) {
            // Each digit's sprite width (entry [2]) sets how far left the next digit goes, e.g.
            // 305 draws 5 at x, 0 at x minus the width of 5, then 3. num must not be negative,
            // since a negative remainder is an invalid index.
            drawDigits(num / 10, x - firstImage[(num % 10)][2], y, firstImage, imageSetIndex, zIndex);
        }
    }
    /**
     * Left-aligned counterpart: digits come from one strip of equal-width cells 19 pixels high,
     * digit d at source x d * drawInterval.
     */
    public static void drawNumber(byte image2Index, int num, int x, int y, int drawInterval, int appendFrom, int zIndex) {
        int height = 19;
        int[] nums = new int[10];
        int i = 0;
        // do-while so that 0 still draws one digit; ten slots hold every non-negative int. num
        // must not be negative.
        do {
            nums[i] = num % 10;
            num = num / 10;
            i++;
        } while (num > 0);
        // Digits were stored lowest first, so they are read back in reverse, e.g. 42 with interval
        // 10 draws 4 at x and 2 at x + 10.
        for (int j = 0; j < i; j++) {
            DrawQueue.addImageRegion(image2Index, x + j * drawInterval, y, nums[i - 1 - j] * drawInterval, 0, drawInterval, height, appendFrom, (byte) 0, zIndex);
        }

    }
    /**
     * Shows one wrapped line of page flag2 of the current chapter at a time; frameCounter2 is the
     * line index.
     */
    public void drawDialog(Graphics g, int startX, int startY) {
        DrawQueue.addImage(67, startX, startY + 320, (byte) 36, (byte) 0, 1000);

        g.setColor(0xFFFFFF);
        g.setFont(bodyFont);
        Vector vector = wrapText(this.dialogText[chapter][flag2], 10);
        int totalDialogLines = vector.size();
        if (this.collisionMap[chapter][flag2] != 0 || this.collisionMap[chapter][flag2] != 0x10) {
            DrawQueue.addSpriteBytes(66, 40 + startX, (startY + 320) - 42, this.cellMap[this.collisionMap[chapter][flag2]], 33, (byte) 0, 1001);
        }
        
        // Scroll mode: the line is clipped to a 20-pixel strip and moves up 5 pixels per frame.
        // After four frames the next line or page follows, and handleState runs after the last
        // line of the last page.
        if (this.needsRedraw) {
            g.setClip(startX, startY + 320 - 40, 240, 20);
            for (int i = frameCounter2; i < frameCounter2 + 1; i++) {
                if (i > totalDialogLines - 1) continue;
                g.drawString((String) vector.elementAt(i), startX + 13, (startY + 320 - 39) + (i - frameCounter2) * 18 - cursorRow * 5, Graphics.TOP | Graphics.LEFT);
            }
            // A page's last line moves on at once, without scrolling.
            if (frameCounter2 + 1 > totalDialogLines - 1) {
                if (flag2 >= this.dialogText[chapter].length - 1) {
                    handleState();
                    this.needsRedraw = false;
                    return;
                }
                flag2 = (byte)(flag2 + 1);
                frameCounter2 = 0;
                cursorRow = 0;
                this.needsRedraw = false;
                return;
            }
            cursorRow++;
            if (cursorRow >= 4) {
                this.needsRedraw = false;
                if (flag2 < this.dialogText[chapter].length - 1) {
                    if (frameCounter2 + 1 >= totalDialogLines) {
                        frameCounter2 = 0;
                        flag2 = (byte)(flag2 + 1);
                        cursorRow = 0;
                        this.needsRedraw = false;
                        return;
                    }
                    frameCounter2++;
                } else {
                    if (frameCounter2 + 1 > totalDialogLines - 1) {
                        handleState();
                        this.needsRedraw = false;
                        cursorRow = 0;
                        return;
                    }
                    frameCounter2++;
                }
                this.needsRedraw = false;
            }
            return;
        }
        // Outside scroll mode the current line is drawn still.
        for (int i = frameCounter2; i < frameCounter2 + 1; i++) {
            if (i > totalDialogLines - 1) continue;
            g.drawString((String) vector.elementAt(i), startX + 13, (startY + 320 - 39) + (i - frameCounter2) * 18, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Screen wipe over animDelay columns by cameraY rows of cameraX-pixel cells. Each cell gets a
     * black square centred in it, side 2 * counts[row] capped at cameraX, e.g. cells of 20 and a
     * count of 3 give a 6-pixel square starting 7 pixels into the cell.
     */
    private void drawExplosion(Graphics g) {
        if (counts[0] < this.timer) {
            for (int j = 0; j < this.cameraY; j++) {
                for (int i = 0; i < this.animDelay; i++) {
                    DrawQueue.addRectangle((byte) 1,
                            (ScreenLayout.offsetX + this.cameraX / 2 + i * this.cameraX - (counts[j] > this.cameraX / 2 ? this.cameraX / 2 : (counts[j]))),
                            (ScreenLayout.offsetY + this.cameraX / 2 + j * this.cameraX - (counts[j] > this.cameraX / 2 ? this.cameraX / 2 : (counts[j]))),
                            (counts[j] * 2 > this.cameraX ? this.cameraX : (counts[j] * 2)),
                            (counts[j] * 2 > this.cameraX ? this.cameraX : (counts[j] * 2)),
                            true, 20, 0x0 , 500);
                }
            }

        } else {
            // Once row 0 reaches timer, the counts are cleared and the camera reset before the
            // next state is picked.
            for (int i = 0; i < this.cameraY; i++) {
                counts[i] = 0;
            }
            ScreenLayout.setOffset(0, 0);
            if (GameState2.hero.animFrame <= 0) {
                DrawQueue.clearImageCache();
                changeState((byte) 13);
            } else if (this.game.phase == 32) {
                changeState((byte) 7);
                // gameOver makes drawStory show the ending text.
                gameOver = true;
            } else {
                // A failed save is only logged; the wipe still moves on.
                try {
                    saveGame();
                } catch (Exception e) {
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaa");
                }

                DrawQueue.clearImageCache();
                if (this.game.canResume) {
                    changeState((byte) 8);
                    // The camera is restored after the state change.
                    ScreenLayout.restoreOffset(lineHeight, menuTop);
                } else {
                    GameState2.savedChapter = this.game.chapter;
                    changeState((byte) 6);
                }
            }
        }

        cursorRow++;
        counts[0]++;
        // A row starts growing only after the row above has passed fontHeight, so the wipe runs
        // downward in a cascade.
        for (int j = 0; j < (counts.length - 1); j++) {
            if (counts[j] > this.fontHeight) {
                counts[j + 1]++;
            }
        }

    }



    public void drawContinuePrompt(Graphics g) {
        DrawQueue.drawLabel(g, "是否继续游戏", 120+ScreenLayout.offsetX, 50+ScreenLayout.offsetY, 17, 0xFFFFFF);
        DrawQueue.drawLabel(g, "是", 120+ScreenLayout.offsetX, 80+ScreenLayout.offsetY, 17, (cursorRow == 0) ? 0xFF0000 : 0xFFFFFF);
        DrawQueue.drawLabel(g, "否", 120+ScreenLayout.offsetX, 100+ScreenLayout.offsetY, 17, (cursorRow == 0) ? 0xFFFFFF : 0xFF0000);
    }

    public void updateTimer() {
        if (GameState2.hero.state == 1 || GameState2.hero.state == 0) {
            GameState2.hero.isActive = false;
            GameState2.hero.setAnim((byte) 1);
        }
        // The test is exact, so cursorRow must be below 20 on entry for state 12 ever to be
        // reached.
        cursorRow += 1;
        if (cursorRow == 20) {
            changeState((byte) 12);
        }
    }

}
