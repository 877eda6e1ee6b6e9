/*
 * A MIDP Canvas that drives the game's screens from one static state byte. keyPressed dispatches
 * every key press on that byte: it steps through the opening screens, the main menu, the help,
 * options and in-game menus, and the inventory and stat pages, and it passes keys to the player
 * while in play and to onSoftKey on the area map. On the map, onSoftKey sets walkDirection, and
 * updateAndDraw reads it each frame, moves the walker through moveBy and queues sprites that
 * flushDraws later sorts by depth and draws. keyReleased resets walkDirection to idle, hideNotify
 * pauses into state 21, and any key in that state resumes the saved state. The static cursor is
 * shared by all menus, and each handler keeps it inside its own range.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameApp extends Canvas {
    /**
     * Current screen id that keyPressed switches on. It starts at -5, and each key press then
     * advances -5 to -3, -3 to -2, and -2 to -1.
     */
    static byte state = -5;
    /**
     * Single shared player for music tracks. Menu handlers stop it before leaving for other
     * screens and restart track 0 or 1 on return or resume.
     */
    static MusicPlayer sound = new MusicPlayer();
    /**
     * Exclusive upper bound for cursor on screen 2. With a value of 0 or 1 the right key cannot
     * move the cursor.
     */
    private int pageCount;
    /**
     * 55 and 56 are the values of the Canvas KEY_NUM7 and KEY_NUM8 key codes.
     */
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    /**
     * Screen id for active play: keyPressed and keyReleased forward keys to Game.player only in
     * this state, and menu screens 22 and 23 return here.
     */
    protected static final byte STATE_PLAY = 11;
    /**
     * Index into frameSequence for the walker's body animation. It is wrapped each frame, so it
     * stays valid when the sequence length changes.
     */
    byte animFrame;
    /**
     * Walker movement mode: 0 decreases y, 1 increases y, 2 decreases x, 3 increases x, 4 is idle
     * and 5 plays the idle flash. It starts idle.
     */
    byte walkDirection = 4;
    /**
     * Mirrors the body sprite. Only the right key sets it, so any other direction key turns the
     * walker back to the unmirrored facing.
     */
    boolean facingRight;
    Game game;
    /**
     * Selection index shared by every menu screen. Each keyPressed branch wraps or clamps it to
     * that screen's entry count, for example 0..6 on screen 23 and 0..9 on screen 24.
     */
    static int cursor = 0;
    byte[] indx;
    /**
     * Decides whether returning from help, options or pause restarts a track. Screen -2 sets it
     * from the chosen key, and screen 4 toggles it.
     */
    boolean soundOn;
    /**
     * Screen to go back to from the help, info and options screens and from the item action
     * screens 32 and 33.
     */
    static byte previousState = -5;
    /**
     * Status text for the item action screens. It is cleared each time a slot is chosen on screens
     * 24 and 26.
     */
    String message = "";
    static byte unused;
    /**
     * Selected main menu entry in 0..5. drawCursor indexes its icon table with it.
     */
    static int mainMenuIndex = 0;
    /**
     * Frame counter read by updateAndDraw: the body animation advances on even values and the
     * flash on multiples of 3.
     */
    public static int blinkTick = 0;
    /**
     * Each frame has four values passed to the renderer. frameSequence entries index these rows, so
     * they must stay in 0..9.
     */
    byte[][] bodyFrames = {{0, 0, 17, 26}, {17, 1, 17, 27}, {34, 0, 17, 26}, {51, 0, 20, 24}, {0, 28, 20, 26}, {20, 29, 20, 25}, {40, 29, 20, 25}, {0, 54, 20, 26}, {20, 55, 20, 25}, {40, 55, 20, 25}};
    /**
     * Three frames for the flash drawn beside the idle walker; updateAndDraw cycles flashFrame
     * through them with a modulo.
     */
    byte[][] flashFrames = {{0, 0, 15, 12}, {15, 0, 18, 15}, {33, 0, 10, 8}};
    /**
     * Walker position on the area map. moveBy clamps x to -6..304 and y to 70..270 and keeps the
     * camera on it; findHitIndex probes from it.
     */
    int walkerX = 10;
    int walkerY = 105;
    /**
     * Rows of bodyFrames for the current movement mode. updateAndDraw replaces it every frame,
     * with four entries while walking and one while idle.
     */
    byte[] frameSequence;
    /**
     * Idle frame counter. It counts up in mode 4 until the random divisor hits and the flash
     * starts, and then it is reset to 0.
     */
    byte tick;
    byte flashFrame;
    /**
     * Slot index carried from the slot grids (24, 26) to the action screens (33, 32). It is also
     * cleared when screen 26 opens.
     */
    int chosenSlot;
    /**
     * Screen to resume after a pause. It is written only when hideNotify runs while not already
     * paused.
     */
    byte savedState;
    /**
     * Set by hideNotify and cleared on resume. A second hideNotify during a pause therefore does
     * not overwrite savedState with 21.
     */
    boolean paused;
    /**
     * Per-particle y positions for screen 18. Both entry paths reset the first four to -10 before
     * that screen runs.
     */
    short[] particleY;
    byte hitStreak;
    byte introFrame;
    boolean ending;
    boolean dialogScrolling;
    /**
     * One entry per map spot, aligned with areaLevels. Only 1 opens a spot, so at start only index 3
     * can be entered.
     */
    byte[] areaVisited = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // insertion sort of the queued draws by depth, back to front
    private void sortCharactersByDepth() {
        int i = 1;
        while (i < DrawQueue.drawOrderCount) {
            // The strict less-than keeps draws of equal depth in queue order. When this test
            // passes, the inner loop may shift once before comparing, because order[i-1] is
            // already known to be deeper than key.
            if (DrawQueue.depth[DrawQueue.order[i]] < DrawQueue.depth[DrawQueue.order[i - 1]]) {
                // Worked example: with depths 5, 9, 3 in queue order, i=2 takes key depth 3. It
                // shifts 9 and then 5 one place right until j reaches -1 and stores key at 0,
                // giving 3, 5, 9.
                int key = DrawQueue.order[i];
                int j = i - 1;
                while (true) {
                    DrawQueue.order[j + 1] = DrawQueue.order[j];
                    j--;
                    if (j >= 0 && DrawQueue.depth[key] < DrawQueue.depth[DrawQueue.order[j]]) {
                    } else {
                        break;
                    }
                }
                // j+1 is the first position whose left neighbour is not deeper than key, or 0 when
                // every earlier entry was deeper.
                DrawQueue.order[j + 1] = key;
            }
            i++;
        }
    }

    /**
     * Drains the per-frame draw queue: it sorts the queued indices by depth, draws each in that
     * order, and then empties the queue by zeroing the count.
     */
    private void flushDraws(Graphics g) {
        int i = 0;
        sortCharactersByDepth();
        while (i < DrawQueue.drawOrderCount) {
            DrawQueue.drawItem(g, DrawQueue.order[i]);
            i++;
        }
        // Zeroing the count makes the next frame's additions start at slot 0. Without it, draws
        // from earlier frames would be drawn again.
        DrawQueue.drawOrderCount = 0;
    }

    // icon of the selected main menu entry
    private void drawCursor(Graphics g, int px, int py) {
        // mainMenuIndex indexes this six-entry table, so the main menu keeps it in 0..5; a seventh
        // menu entry needs a seventh icon here.
        drawPortrait(px + 120, (py + 160) - 15, new byte[]{7, 6, 2, 3, 4, 5}[mainMenuIndex], 1000);
    }

    public void showNotify() {
        // Stops playback whenever the canvas is shown. Playback resumes only through the key
        // handlers, for example on the key that leaves pause.
        sound.stopTrack();
    }

    /**
     * Key handler for the area map (state 8). The select key enters the spot under the walker if
     * it is open, and the four direction keys set walkDirection and facing. Codes 50, 52, 54, 56
     * and 53 are the Canvas KEY_NUM2, 4, 6, 8 and 5 values, paired here with negative codes for
     * the same actions.
     */
    public void onSoftKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                // findHitIndex is evaluated up to three times here; all calls agree only because
                // nothing moves the character in between. The index it returns must be valid for
                // both areaVisited and areaLevels, which have 15 entries each.
                if (findHitIndex() != -1 && areaVisited[findHitIndex()] == 1) {
                    // areaLevels maps a hit index to a scene id, so its entries stay aligned one to
                    // one with areaVisited and with the rows that findHitIndex scans.
                    Game.sceneId = areaLevels[findHitIndex()];
                    // currentScene keeps the entered scene id, so the retry branch on screen 7 can
                    // copy it back into Game.sceneId.
                    game.currentScene = Game.sceneId;
                    setScene((byte) 6);
                    return;
                }
                // Spots that are not hit, or whose areaVisited entry is not 1, ignore the select
                // key.
                return;
            case -4:
            case 54:
                facingRight = true;
                walkDirection = 3;
                return;
            case -3:
            case 52:
                facingRight = false;
                walkDirection = 2;
                return;
            case -2:
            case 56:
                facingRight = false;
                walkDirection = 1;
                return;
            case -1:
            case 50:
                facingRight = false;
                walkDirection = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Any key release ends walking or flashing, whatever the key was, because keyReleased calls
     * this on every release.
     */
    public void stopMoving(int keyCode) {
        this.walkDirection = 4;
    }

    /**
     * Returns the index of the first areaMapRects row overlapping the walker's probe box, or -1
     * when none does. onSoftKey uses the index for both areaVisited and areaLevels.
     */
    public int findHitIndex() {
        for (int i = 0; i < areaMapRects.length; i++) {
            // The probe is a 15 by 15 box whose top edge is 15 pixels above walkerY, at x
            // walkerX, tested against the four values of each row; the first overlapping row
            // wins.
            if (DrawQueue.rectsOverlap(this.walkerX, this.walkerY - 15, 15, 15, areaMapRects[i][0], areaMapRects[i][1], areaMapRects[i][2], areaMapRects[i][3])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scene id for each map spot. At start only spot 3 is open, so the first enterable spot leads
     * to scene id 5.
     */
    final byte[] areaLevels = {0, 2, 3, 5, 7, 8, 9, 10, 11, 13, 15, 18, 19, 21, 23};

    /**
     * Runs one map frame: it moves the walker according to walkDirection, picks the frame list,
     * advances the animation and queues the body sprite, plus the flash sprite in mode 5. The
     * queued sprites are drawn later by flushDraws in depth order.
     */
    public void updateAndDraw() {
        switch (this.walkDirection) {
            case 0:
                moveBy(0, -4);
                this.frameSequence = new byte[]{7, 8, 7, 9};
                break;
            case 1:
                moveBy(0, 4);
                this.frameSequence = new byte[]{4, 5, 4, 6};
                break;
            case 2:
                moveBy(-4, 0);
                this.frameSequence = new byte[]{1, 0, 1, 2};
                break;
            case 3:
                moveBy(4, 0);
                this.frameSequence = new byte[]{1, 0, 1, 2};
                break;
            case 4:
                this.frameSequence = new byte[]{3};
                // tick is pre-incremented and tested against a divisor of 30 plus a fresh random
                // value on every frame. The idle pose therefore lasts a varying number of frames
                // before the flash starts.
                if (++this.tick % (30 + game.random(20)) == 0) {
                    this.walkDirection = 5;
                    this.flashFrame = 0;
                    this.tick = 0;
                }
                break;
            case 5:
                this.frameSequence = new byte[]{3};
                // The flash frame advances on every third blinkTick and cycles through the three
                // flashFrames. The flash continues until a key press or release changes
                // walkDirection.
                if (blinkTick % 3 == 0) {
                    this.flashFrame++;
                }
                this.flashFrame = (byte) (this.flashFrame % this.flashFrames.length);
                // The flash is queued at an offset of +10, -12 from the walker, so it moves with
                // the walker. It is queued before the body sprite; the final order comes from the
                // depth sort.
                DrawQueue.addSpriteBytes(21, this.walkerX + 10, this.walkerY - 12, this.flashFrames[this.flashFrame], 40, (byte) 0, 12);
                break;
            default:
                break;
        }
        // animFrame advances only on even blinkTick values, so the walk cycle runs at half the
        // frame rate.
        if (blinkTick % 2 == 0) {
            this.animFrame++;
        }
        // frameSequence switches between one and four entries as walkDirection changes. Taking the modulo
        // here keeps animFrame inside the current list, for example frame 3 of a walk falls to 0
        // when the idle list of length 1 is set.
        this.animFrame = (byte) (this.animFrame % this.frameSequence.length);
        // Left and right walking share the frame list {1, 0, 1, 2}, so the facingRight flag, true only
        // after a right move, is what tells the two facings apart.
        DrawQueue.addSpriteBytes(22, this.walkerX, this.walkerY, bodyFrames[this.frameSequence[this.animFrame]], 36, !facingRight ? (byte) 0 : (byte) 1, 11);
    }

    /**
     * Moves the walker with bounds on both axes, then scrolls the camera. Each axis has two clamp
     * tests, and each test that does not clamp adds the delta. Inside the bounds a step of 4
     * therefore moves 8 pixels, for example walkerY 105 with dy 4 becomes 109 and then 113.
     */
    public void moveBy(int dx, int dy) {
        if (this.walkerY <= 70) {
            this.walkerY = 70;
        } else {
            this.walkerY += dy;
        }
        if (this.walkerY >= 270) {
            this.walkerY = 270;
        } else {
            this.walkerY += dy;
        }
        if (this.walkerX <= -6) {
            this.walkerX = -6;
        } else {
            this.walkerX += dx;
        }
        if (this.walkerX >= 304) {
            this.walkerX = 304;
        } else {
            this.walkerX += dx;
        }
        // The camera is updated after both axes are clamped, so it follows the final position of
        // this step.
        LevelRenderer.scrollCameraX(this.walkerX, this.walkerY);
    }

    /**
     * Central key dispatcher: it selects a branch by the current state and, inside most menus, by
     * the key code. -7 acts as back on the menu screens, -6, -5 and 53 act as select, and the
     * direction codes move the cursor within each screen's own bounds.
     */
    public void keyPressed(int keyCode) {
        int ii;
        switch (state) {
            // The opening screens ignore which key was pressed: any key moves on from -5 to -3,
            // and from -4 or -3 to -2.
            case -5:
                setScene((byte) -3);
                return;
            case -4:
                setScene((byte) -2);
                return;
            case -3:
                setScene((byte) -2);
                return;
            case -2:
                switch (keyCode) {
                    // Screen -2 asks for sound. -7 goes on with sound off and the select keys with
                    // sound on; both continue to screen -1, and other keys are ignored.
                    case -7:
                        soundOn = false;
                        setScene((byte) -1);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        soundOn = true;
                        setScene((byte) -1);
                        return;
                    default:
                        return;
                }
            case 0:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        switch (mainMenuIndex) {
                            case 0:
                                // Both the new game and the continue entries set game mode 1 and
                                // reset the game first. Only new game stops the music and opens
                                // screen 7, while continue goes on through loadGame.
                                Game.gameMode = 1;
                                sound.stopTrack();
                                resetGame();
                                setScene((byte) 7);
                                return;
                            case 1:
                                Game.gameMode = 1;
                                resetGame();
                                loadGame();
                                return;
                            case 2:
                                sound.stopTrack();
                                setScene((byte) 2);
                                return;
                            case 3:
                                sound.stopTrack();
                                setScene((byte) 3);
                                return;
                            case 4:
                                sound.stopTrack();
                                setScene((byte) 4);
                                return;
                            case 5:
                                sound.stopTrack();
                                setScene((byte) 5);
                                return;
                            default:
                                return;
                        }
                    case -4:
                    case 54:
                        // The six main menu entries wrap around in both directions, keeping mainMenuIndex
                        // in 0..5.
                        if (mainMenuIndex < 5) {
                            mainMenuIndex++;
                            return;
                        }
                        mainMenuIndex = 0;
                        return;
                    case -3:
                    case 52:
                        if (mainMenuIndex > 0) {
                            mainMenuIndex--;
                            return;
                        }
                        mainMenuIndex = 5;
                        return;
                    default:
                        return;
                }
            // Paged screen: left and right move cursor within 0..pageCount-1 without wrapping.
            // Back restarts the menu track only when returning to the main menu with sound on, and
            // it zeroes cursor so the next visit opens on page 0.
            case 2:
                switch (keyCode) {
                    case -7:
                        if (soundOn) {
                            switch (previousState) {
                                case 0:
                                    sound.playTrack(0);
                                    break;
                                case 31:
                                    releaseSound();
                                    break;
                                default:
                                    break;
                            }
                        }
                        cursor = 0;
                        setScene(previousState);
                        return;
                    case -4:
                    case 54:
                        if (cursor < pageCount - 1) {
                            cursor++;
                        }
                        return;
                    case -3:
                    case 52:
                        if (cursor > 0) {
                            cursor--;
                        }
                        return;
                    default:
                        return;
                }
            // Screens 3 and 4 share screen 2's back handling, and screen 4 also toggles soundOn
            // with the select keys. The toggle takes effect on the next return, when soundOn is
            // checked.
            case 3:
                switch (keyCode) {
                    case -7:
                        if (soundOn) {
                            switch (previousState) {
                                case 0:
                                    sound.playTrack(0);
                                    break;
                                case 31:
                                    releaseSound();
                                    break;
                                default:
                                    break;
                            }
                        }
                        setScene(previousState);
                        return;
                    default:
                        return;
                }
            case 4:
                switch (keyCode) {
                    case -7:
                        if (soundOn) {
                            switch (previousState) {
                                case 0:
                                    sound.playTrack(0);
                                    break;
                                case 31:
                                    releaseSound();
                                    break;
                                default:
                                    break;
                            }
                        }
                        setScene(previousState);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        soundOn = !soundOn;
                        return;
                    default:
                        return;
                }
            case 7:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Screen 7 select branches in a fixed order. The ending flag wins and
                        // leads to screen 20. Otherwise a completed level returns to the map (8)
                        // after clearing the image cache and re-centering the camera. Any other
                        // result replays the current scene through screen 6.
                        if (this.ending) {
                            setScene((byte) 20);
                            return;
                        } else if (game.levelComplete) {
                            DrawQueue.clearImageCache();
                            LevelRenderer.scrollCameraX(this.walkerX, this.walkerY);
                            setScene((byte) 8);
                            return;
                        } else {
                            Game.sceneId = game.currentScene;
                            setScene((byte) 6);
                            return;
                        }
                    default:
                        return;
                }
            case 8:
                // On the map every key press, direction or select, is handled by onSoftKey.
                onSoftKey(keyCode);
                return;
            case 10:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Only the first select starts the dialog scrolling and resets the cursor;
                        // later presses do nothing.
                        if (!this.dialogScrolling) {
                            this.dialogScrolling = true;
                            cursor = 0;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 11:
                // During play the raw key code goes straight to the player object. Release events
                // go the same way in keyReleased.
                Game.player.handleKeyPressed(keyCode);
                return;
            case 13:
                // Two-entry menu: vertical keys wrap cursor between 0 and 1. Entry 0 reloads the
                // saved game, and entry 1 starts screen 18 with track 0 when sound is on. Both
                // clear the image cache first, and cursor is zeroed afterwards.
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        DrawQueue.clearImageCache();
                        switch (cursor) {
                            case 0:
                                sound.stopTrack();
                                Game.gameMode = 1;
                                resetGame();
                                loadGame();
                                break;
                            case 1:
                                sound.stopTrack();
                                this.hitStreak = 0;
                                this.introFrame = 0;
                                // particleY must have at least four entries; all four are reset to
                                // -10 before scene 18 starts.
                                for (ii = 0; ii < 4; ii++) {
                                    this.particleY[ii] = -10;
                                }
                                setScene((byte) 18);
                                if (soundOn) {
                                    sound.playTrack(0);
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                        cursor = 0;
                        return;
                    case -1:
                    case 50:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 1;
                            return;
                        }
                    case -2:
                    case 56:
                        if (cursor < 1) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    default:
                        return;
                }
            case 21:
                // Any key leaves the pause screen. Music restarts only if soundOn is set.
                if (soundOn) {
                    switch (this.savedState) {
                        case 0:
                        case 18:
                            sound.playTrack(0);
                            break;
                        default:
                            sound.playTrack(1);
                            break;
                    }
                }
                // Resuming returns to savedState, which also chooses the track: 0 or 18 restart
                // track 0, any other state track 1.
                state = this.savedState;
                this.paused = false;
                return;
            case 22:
                switch (keyCode) {
                    case -7:
                        // Screen 22 only listens for back: it releases the sound first and then
                        // returns to play.
                        releaseSound();
                        setScene(STATE_PLAY);
                        return;
                    default:
                        return;
                }
            // In-game menu with seven entries: horizontal keys wrap cursor over 0..6, and select
            // opens screens 24 to 31, skipping 28. Entry 5 also clears the image cache before
            // opening screen 30.
            case 23:
                switch (keyCode) {
                    case -7:
                        setScene(STATE_PLAY);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        switch (cursor) {
                            case 0:
                                setScene((byte) 24);
                                return;
                            case 1:
                                setScene((byte) 25);
                                return;
                            case 2:
                                setScene((byte) 26);
                                // chosenSlot is cleared after the scene switch so that scene 26
                                // starts from 0.
                                this.chosenSlot = 0;
                                return;
                            case 3:
                                setScene((byte) 27);
                                return;
                            case 4:
                                setScene((byte) 29);
                                return;
                            case 5:
                                DrawQueue.clearImageCache();
                                setScene((byte) 30);
                                return;
                            case 6:
                                setScene((byte) 31);
                                return;
                            default:
                                return;
                        }
                    case -4:
                    case 54:
                        if (cursor < 6) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -3:
                    case 52:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 6;
                            return;
                        }
                    default:
                        return;
                }
            case 24:
                switch (keyCode) {
                    case -7:
                        setScene((byte) 23);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // chosenSlot is used here to hold the chosen slot index, which scene 33
                        // passes to its item actions. Empty slots, those with a first value of 0
                        // or less, cannot be selected.
                        if (Game.player.gearSlots[cursor][0] > 0) {
                            this.message = "";
                            this.chosenSlot = cursor;
                            setScene((byte) 33);
                            return;
                        }
                        return;
                    case -4:
                    case 54:
                        if (cursor < 5) {
                            cursor += 5;
                            return;
                        } else if (cursor >= 5 && cursor < 10) {
                            cursor -= 5;
                            return;
                        } else {
                            return;
                        }
                    case -3:
                    case 52:
                        if (cursor < 5) {
                            cursor += 5;
                            return;
                        } else if (cursor >= 5 && cursor < 10) {
                            cursor -= 5;
                            return;
                        } else {
                            return;
                        }
                    case -2:
                    case 56:
                        if (cursor < 9) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -1:
                    case 50:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 9;
                            return;
                        }
                    default:
                        return;
                }
            // Two-entry screen with no select action: horizontal keys toggle cursor between 0 and
            // 1, and back returns to the in-game menu.
            case 25:
                switch (keyCode) {
                    case -7:
                        setScene((byte) 23);
                        return;
                    case -4:
                    case 54:
                        if (cursor < 1) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -3:
                    case 52:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 1;
                            return;
                        }
                    default:
                        return;
                }
            case 26:
                switch (keyCode) {
                    case -7:
                        setScene((byte) 23);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // As in scene 24, chosenSlot carries the chosen slot index on to scene
                        // 32.
                        if (Game.player.itemSlots[cursor][0] > 0) {
                            this.message = "";
                            this.chosenSlot = cursor;
                            setScene((byte) 32);
                            return;
                        }
                        return;
                    case -4:
                    case 54:
                        if (cursor < 7) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -3:
                    case 52:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 7;
                            return;
                        }
                    case -2:
                    case 56:
                        if (cursor < 4) {
                            cursor += 4;
                            return;
                        } else if (cursor >= 4 && cursor < 8) {
                            cursor -= 4;
                            return;
                        } else {
                            return;
                        }
                    case -1:
                    case 50:
                        if (cursor < 4) {
                            cursor += 4;
                            return;
                        } else if (cursor >= 4 && cursor < 8) {
                            cursor -= 4;
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            case 27:
                switch (keyCode) {
                    case -7:
                        setScene((byte) 23);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Each press spends one stat point on the row at cursor. When the progress
                        // count reaches 5 it resets to 0 and that stat's level rises by one, so
                        // five points buy a level, for example 4 becomes 5, then 0, with level +1.
                        // The point is spent either way, and updateStats recomputes the derived
                        // values.
                        if (Game.player.statPoints > 0 && Game.player.statProgress[cursor] < 6) {
                            if (++Game.player.statProgress[cursor] == 5) {
                                Game.player.statProgress[cursor] = 0;
                                Game.player.statLevels[cursor]++;
                            }
                            Game.player.statPoints--;
                            Game.player.updateStats();
                            return;
                        }
                        return;
                    case -4:
                    case -3:
                    case 52:
                    case 54:
                        // Either horizontal key switches between the stat page (27) and the skill
                        // page (28). setScene puts the cursor back to 0, which matters because the
                        // stat page has three rows and the skill page four.
                        setScene((byte) 28);
                        return;
                    case -2:
                    case 56:
                        if (cursor < 2) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -1:
                    case 50:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 2;
                            return;
                        }
                    default:
                        return;
                }
            case 28:
                switch (keyCode) {
                    case -7:
                        setScene((byte) 23);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Same scheme as the stat page, except that only levels 0..2 accept
                        // points, so a skill can rise to level 3 at most. skillLevels and
                        // skillProgress need four entries, one for each cursor row.
                        if (Game.player.skillPoints > 0 && Game.player.skillLevels[cursor] >= 0 && Game.player.skillLevels[cursor] < 3 && Game.player.skillProgress[cursor] < 6) {
                            if (++Game.player.skillProgress[cursor] == 5) {
                                Game.player.skillProgress[cursor] = 0;
                                Game.player.skillLevels[cursor]++;
                            }
                            Game.player.skillPoints--;
                            Game.player.updateStats();
                            return;
                        }
                        return;
                    case -4:
                    case -3:
                    case 52:
                    case 54:
                        setScene((byte) 27);
                        return;
                    case -2:
                    case 56:
                        if (cursor < 3) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -1:
                    case 50:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 3;
                            return;
                        }
                    default:
                        return;
                }
            // Screens 29 and 30 only react to back, clearing the image cache before returning to
            // the in-game menu.
            case 29:
            case 30:
                switch (keyCode) {
                    case -7:
                        DrawQueue.clearImageCache();
                        setScene((byte) 23);
                        return;
                    default:
                        return;
                }
            case 31:
                switch (keyCode) {
                    case -7:
                        setScene((byte) 23);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Entries 2 to 5 lead to the same scenes as entries 2 to 5 of the main
                        // menu; entry 1 resets the streak, intro frame and particleY before scene
                        // 18, as in scene 13.
                        switch (cursor) {
                            case 0:
                                // Entry 0 goes straight back to play.
                                setScene((byte) 11);
                                return;
                            case 1:
                                if (soundOn) {
                                    // Here the track is stopped and restarted only when sound is
                                    // on, and the screen switch comes before the field resets.
                                    // Screen 13 resets the fields first.
                                    sound.stopTrack();
                                    sound.playTrack(0);
                                }
                                setScene((byte) 18);
                                this.hitStreak = 0;
                                this.introFrame = 0;
                                for (ii = 0; ii < 4; ii++) {
                                    this.particleY[ii] = -10;
                                }
                                return;
                            case 2:
                                sound.stopTrack();
                                setScene((byte) 2);
                                return;
                            case 3:
                                sound.stopTrack();
                                setScene((byte) 3);
                                return;
                            case 4:
                                sound.stopTrack();
                                setScene((byte) 4);
                                return;
                            case 5:
                                sound.stopTrack();
                                setScene((byte) 5);
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case 56:
                        if (cursor < 5) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -1:
                    case 50:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 5;
                            return;
                        }
                    default:
                        return;
                }
            case 32:
                switch (keyCode) {
                    case -7:
                        // Going back from the item actions returns to previousState, not to the
                        // slot grid the item was picked from.
                        setScene(previousState);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // cursor 0 and 1 choose between equipItem and consumeItem on the slot
                        // carried in chosenSlot. The vertical keys wrap between the two.
                        switch (cursor) {
                            case 0:
                                equipItem(this.chosenSlot);
                                return;
                            case 1:
                                consumeItem(this.chosenSlot);
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case 56:
                        if (cursor < 1) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -1:
                    case 50:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 1;
                            return;
                        }
                    default:
                        return;
                }
            case 33:
                switch (keyCode) {
                    case -7:
                        setScene(previousState);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // Three actions on the chosen slot, with the vertical keys wrapping cursor
                        // over 0..2. Back, like on screen 32, goes to previousState.
                        switch (cursor) {
                            case 0:
                                equipItem2(this.chosenSlot);
                                return;
                            case 1:
                                useItem(this.chosenSlot);
                                return;
                            case 2:
                                dropItem(this.chosenSlot);
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case 56:
                        if (cursor < 2) {
                            cursor++;
                            return;
                        } else {
                            cursor = 0;
                            return;
                        }
                    case -1:
                    case 50:
                        if (cursor > 0) {
                            cursor--;
                            return;
                        } else {
                            cursor = 2;
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * The player receives release events only during play. stopMoving runs for every release in
     * every state, which idles the map walker.
     */
    public void keyReleased(int keyCode) {
        if (state == STATE_PLAY) {
            Game.player.handleKeyReleased(keyCode);
        }
        stopMoving(keyCode);
    }

    /**
     * Called when the canvas is hidden: it stops music and enters the pause screen 21. savedState
     * is captured only on the first hide, so keyPressed in state 21 can resume the screen that was
     * active before the pause.
     */
    public void hideNotify() {
        sound.stopTrack();
        if (!this.paused) {
            this.savedState = state;
        }
        this.paused = true;
        // The pause screen is set by direct assignment, leaving previousState untouched for the
        // screen being resumed.
        state = 21;
    }
}
