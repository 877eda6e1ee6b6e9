/**
 * Runs one on-screen actor per instance through a frame-by-frame state machine: the
 * keyboard-controlled hero (kinds 0 and 1) or a spawned enemy or boss (kinds 2 to 15). Each
 * advanceFrame copies requestedState into actionState and runs the kind's step routine. That
 * routine picks poseIndex from a sequence array, moves with collision and may spawn attack zones
 * or effects, and then posX and posY are added to the draw offsets. updateAndDraw loads the pose's
 * collision box and queues the sprite at that draw position. State changes are requested through
 * setAction and take effect on the next advanceFrame, while key handlers, applyHit and
 * applyHeroHit feed input and damage in.
 */
public final class Player
extends Entity {
    /**
     * Gives the air states 9, 10 and 12 a sideways drift each frame. Jumping from a walk or
     * pressing a walk key in the air sets it, and releasing the remembered walk key clears it.
     */
    boolean steering = true;
    boolean grounded;
    /**
     * Lets the patrol routines react to the target. A patrol turn sets it, and reactToNearby also
     * sets it on every right-facing walk frame. Each reaction clears it again.
     */
    boolean spotted;
    /**
     * While true, onKeyPressed ignores every key. Zero health and falling out of the map set it.
     * resetForScene and every applyGravity call clear it.
     */
    boolean inputLocked = false;
    /**
     * moveBy sets this when a downward step finds no floor in a grounded state, or when a rise
     * hits a ceiling. moveBy reads it at its own end to request state 12.
     */
    boolean bumped = false;
    boolean wasHit = false;
    /**
     * advanceFrame runs the enemy patrol routines only while this is true; setSpawn sets it false.
     */
    boolean animating = true;
    /**
     * Walk state 1 of every enemy step routine advances its pose and position only while this is
     * true.
     */
    boolean canStep = true;
    boolean busy;
    boolean walkFacingLeft;
    /**
     * True while a walk key is held. While it is set, setAction turns a request for idle into
     * walking, and land turns a landing into walking.
     */
    boolean pendingAction;
    /**
     * The next state asked for by setAction. advanceFrame copies it into actionState at the start
     * of the following frame, so a request made mid-frame never alters the sequence already
     * running.
     */
    public byte requestedState;
    /**
     * Immunity frames after a hit: applyHit sets 10, applyHeroHit sets 3, and advanceFrame takes
     * one off per frame. While it is above 0, both hit methods return at once and non-hero kinds
     * show a health bar.
     */
    byte hitTimer;
    byte hitCount = 0;
    byte energyCap = 20;
    byte bonusTimer = 0;
    /**
     * Row used in the kind's box table and frame array. A value of -1 hides the actor for that
     * frame: updateAndDraw returns before drawing, and the use*Box methods keep the previous box.
     */
    byte poseIndex;
    /**
     * Holds -1 on a bottom slope, 1 on a top slope and 0 elsewhere; moveBy rewrites it on every
     * call.
     */
    byte slopeDir = 0;
    /**
     * Frame count at which the hero's state 2 attack stops early. The action key sets it to 4,
     * then raises it to 8 and 12 on later presses.
     */
    byte comboLength;
    public static final byte pose0 = 0;
    public static final byte pose1 = 1;
    public static final byte pose2 = 2;
    public static final byte pose3 = 3;
    public static final byte pose4 = 4;
    public static final byte pose5 = 5;
    public static final byte pose6 = 6;
    public static final byte pose7 = 7;
    public static final byte pose8 = 8;
    public static final byte pose9 = 9;
    public static final byte pose10 = 10;
    public static final byte pose11 = 11;
    public static final byte pose12 = 12;
    public static final byte pose13 = 13;
    public static final byte pose14 = 14;
    public static final byte pose15 = 15;
    public static final byte altPose8 = 8;
    public static final byte altPose12 = 12;
    public static final byte altPose10 = 10;
    /**
     * Scratch arrays the step routines rebuild for the current frame. advanceFrame drops offsetX,
     * offsetY and sequence before each dispatch, while frameIds keeps its last value.
     */
    byte[] offsetX = null;
    byte[] offsetY = null;
    byte[] sequence = null;
    byte[] frameIds = null;
    /**
     * Frames an enemy stays in idle state 7 before reactToNearby or reactToTarget sends it
     * walking. setSpawn draws its first value, and each exit from idle draws a new one.
     */
    int idleLimit = 10;
    int pendingDelay = 0;
    int lastIndex = -1;
    int reserved1;
    int reserved2;
    public static Game game;
    /**
     * Per-item values that recalcStats reads: minDamage, armor, magic and weaponBonus from the
     * equipped weapon row, and partnerMin, partnerArmor and partnerBonus from the armor row.
     * recalcStats then combines them into attackPower, defensePower and magicPower.
     */
    int minDamage;
    int armor;
    int magic;
    int weaponBonus;
    int partnerMin;
    int partnerArmor;
    int partnerBonus;
    static byte[][] ygBoxes = new byte[0][];
    /**
     * Each table row gives boxFront, boxBack, boxTop and boxBottom for one poseIndex.
     * updateAndDraw subtracts boxBack from the draw x when facing left and boxFront otherwise. The
     * 36 rows here cover poses 0 to 35, the range stepSequence sets.
     */
    static byte[][] xlnBoxes = new byte[][]{{3, 6, -35, 37}, {4, 5, -34, 36}, {4, 5, -36, 38}, {2, 17, -33, 36}, {4, 17, -35, 36}, {2, 12, -33, 36}, {4, 7, -36, 36}, {3, 6, -33, 36}, {2, 12, -33, 36}, {13, 1, -34, 36}, {32, -14, -33, 32}, {37, -18, -51, 38}, {6, 1, -15, 24}, {6, 2, -15, 24}, {6, 2, -14, 22}, {33, 0, 16, 15}, {32, 30, -5, 53}, {8, 37, 16, 15}, {8, 23, 6, 17}, {5, 7, -38, 36}, {0, 34, -36, 36}, {0, 34, -36, 42}, {0, 34, -36, 36}, {-1, 7, -19, 36}, {19, 5, -36, 36}, {19, 35, -20, 36}, {19, 18, -36, 36}, {-13, 22, -23, 36}, {-13, 46, -23, 42}, {-13, 44, -23, 36}, {9, 3, -34, 36}, {-4, 37, -36, 36}, {11, 17, -36, 36}, {3, 7, -29, 36}, {2, 16, -29, 36}, {1, 11, -40, 37}};
    /**
     * 14 rows, enough for poses 0 to 13 that stepGroupTwo sets for kind 3.
     */
    static byte[][] ylBoxes = new byte[][]{{8, -14, -26, 28}, {5, -14, -23, 28}, {8, 3, -22, 28}, {6, 2, -22, 28}, {12, 6, -17, 28}, {15, 3, -23, 28}, {9, 1, -19, 28}, {5, 2, -18, 28}, {6, 3, -23, 28}, {3, 3, -23, 28}, {4, 19, -10, 28}, {-4, 14, -16, 28}, {11, -6, -24, 28}, {17, -4, -37, 32}};
    /**
     * 14 rows for poses 0 to 13, which stepGroupThree uses for kind 5.
     */
    static byte[][] nxkBoxes = new byte[][]{{2, 17, -36, 40}, {2, 17, -37, 41}, {2, 17, -35, 39}, {8, -1, -36, 39}, {2, 5, -24, 39}, {6, 6, -39, 39}, {14, -1, -38, 34}, {20, -1, -58, 41}, {0, 17, -38, 39}, {0, 9, -37, 39}, {0, 0, -38, 39}, {0, 9, -37, 39}, {2, 24, -24, 39}, {2, 22, -24, 39}};
    /**
     * 14 rows; stepGroupFour, for kind 4, only sets poses 0 to 7.
     */
    static byte[][] qzdzBoxes = new byte[][]{{3, 13, -42, 46}, {3, 13, -43, 46}, {4, 13, -44, 46}, {13, 6, -43, 46}, {40, 6, -43, 46}, {39, 6, -43, 46}, {2, 17, -38, 53}, {11, 5, -42, 46}, {21, 5, -42, 46}, {31, 5, -42, 46}, {17, 5, -42, 46}, {17, 13, -42, 46}, {17, 23, -42, 46}, {-3, 23, -42, 46}};
    /**
     * 13 rows covering poses 0 to 12 of stepGroupFive for kind 6.
     */
    static byte[][] wsjBoxes = new byte[][]{{3, 7, -37, 42}, {3, 6, -38, 42}, {0, 0, -36, 43}, {-3, -4, -35, 42}, {-1, 2, -36, 42}, {-3, -4, -35, 42}, {6, 0, -38, 42}, {0, 12, -39, 42}, {0, 9, -39, 42}, {5, 5, -38, 43}, {19, -15, -39, 42}, {4, 10, -52, 42}, {4, 10, -52, 42}};
    /**
     * 25 rows for poses 0 to 24 of stepGroupEight, kind 12.
     */
    static byte[][] bossLmcBoxes = new byte[][]{{2, 7, -44, 17}, {2, 8, -44, 38}, {-7, -1, -53, 29}, {2, 7, -44, 38}, {14, 8, -24, 46}, {14, 8, -24, 46}, {0, 12, -39, 39}, {0, 12, -39, 39}, {5, 12, -35, 42}, {4, 18, -32, 42}, {4, 8, -38, 39}, {4, 8, -39, 40}, {46, 52, 10, 72}, {6, 6, -38, 39}, {15, 5, -40, 39}, {16, 5, -61, 40}, {9, 7, -39, 40}, {0, 12, -39, 39}, {0, 33, -40, 40}, {2, 10, -39, 40}, {2, 10, -38, 39}, {2, 10, -38, 39}, {4, 8, -39, 40}, {10, 2, -38, 39}, {0, 16, -40, 39}};
    /**
     * 16 rows for poses 0 to 15 of stepGroupNine, kind 11.
     */
    static byte[][] bossZzjBoxes = new byte[][]{{1, 24, -41, 48}, {1, 24, -42, 48}, {6, 30, -40, 48}, {-2, 29, -39, 48}, {-1, 22, -40, 48}, {16, 11, -42, 48}, {7, 11, -51, 49}, {20, -7, -23, 50}, {9, 44, -45, 49}, {9, 44, -35, 49}, {9, 49, -45, 49}, {40, -8, -39, 49}, {9, 31, -25, 49}, {9, 39, -25, 49}, {40, -8, -39, 49}, {9, 39, -25, 49}};
    /**
     * 22 rows for poses 0 to 21 of stepGroupEleven, kind 15.
     */
    static byte[][] bossGszBoxes = new byte[][]{{2, 13, -38, 48}, {-1, 14, -36, 48}, {0, 13, -37, 48}, {0, 13, -37, 48}, {0, 14, -38, 48}, {2, 13, -37, 48}, {2, 13, -38, 48}, {19, 1, -37, 48}, {41, -9, -75, 54}, {2, 2, -36, 49}, {48, -25, -36, 48}, {34, 15, -41, 50}, {34, 42, -15, 51}, {34, 57, -41, 51}, {46, 8, -42, 48}, {46, 37, -42, 48}, {46, 8, -42, 48}, {48, -2, -37, 48}, {28, 6, -42, 57}, {44, 5, -40, 48}, {44, 34, -40, 48}, {44, 5, -40, 48}};
    /**
     * 17 rows for poses 0 to 16 of stepGroupTen, kind 13.
     */
    static byte[][] bossHdBoxes = new byte[][]{{2, 15, -46, 46}, {2, 15, -46, 46}, {2, 15, -45, 46}, {44, 1, -46, 46}, {9, 8, -46, 46}, {4, 23, -46, 46}, {20, 0, -46, 46}, {21, 0, -46, 46}, {0, 0, -45, 46}, {0, -2, -44, 46}, {5, 2, -45, 46}, {4, 16, -46, 46}, {10, 11, -46, 46}, {3, 20, -46, 46}, {12, 23, -46, 46}, {26, -12, -43, 46}, {44, -10, -76, 53}};
    /**
     * 15 rows for poses 0 to 14 of stepGroupTwelve, kind 14.
     */
    static byte[][] bossJlfwBoxes = new byte[][]{{13, 5, -35, 54}, {13, 5, -35, 53}, {13, 6, -34, 53}, {13, 1, -35, 53}, {13, 9, -34, 53}, {13, 0, -34, 52}, {7, 23, -36, 53}, {7, 32, -36, 54}, {26, -5, -35, 47}, {42, -10, -66, 46}, {3, 6, -35, 45}, {3, 6, -35, 45}, {1, 28, -38, 43}, {4, 9, -37, 46}, {2, 6, -36, 43}};
    /**
     * Vertical speed in pixels per frame, negative upward. The jump keys set -26, state 12 starts
     * at 10, and applyGravity adds gravity on each air frame.
     */
    int velocityY;
    int gravity = 4;
    /**
     * Four-value rectangles that some special states pass to DrawQueue.addSpriteShorts when they
     * draw the actor themselves with poseIndex -1.
     */
    short[][] spriteRects = null;
    /**
     * Remembered key codes: slot 0 for the left-walk keys and slot 1 for the right-walk keys.
     * onKeyReleased therefore clears pendingAction only when the key that started walking is
     * released.
     */
    int[] heldKeys = new int[]{-999, -999, -999};
    /**
     * Set by the down keys while idle and cleared by any key release.
     */
    boolean lookingDown = false;

    /**
     * Stores the game in the static field, so every instance, hero or enemy, reaches the same
     * game, and each constructor call replaces it.
     */
    public Player(Game game) {
        Player.game = game;
    }

    /**
     * Puts the hero back into idle at the scene's start position and refills health and stamina
     * from whatever maxHealth and maxStamina already hold. Those maxima are set by recalcStats and
     * are not recomputed here.
     */
    public void resetForScene(int sceneId) {
        this.requestedState = 0;
        this.actionState = 0;
        this.step = 0;
        this.hitTimer = 0;
        this.hitCount = 0;
        this.wasHit = false;
        this.facingLeft = false;
        this.pendingAction = false;
        // Variant 0 gives kind 0 and any other variant gives kind 1. refreshBox and advanceFrame
        // choose their hero paths from game.variant directly.
        this.kind = game.variant == 0 ? (byte)0 : (byte)1;
        // Each start y is one pixel above a 24-pixel row boundary: 287 = 12 * 24 - 1, 311 = 13 *
        // 24 - 1, 239 = 10 * 24 - 1, 263 = 11 * 24 - 1, 167 = 7 * 24 - 1. Values of sceneId outside 0 to
        // 24 leave the position unchanged.
        switch (sceneId) {
            case 0: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 1: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 2: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 3: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 4: {
                this.posX = 10;
                this.posY = 311;
                break;
            }
            case 5: {
                this.posX = 10;
                this.posY = 311;
                break;
            }
            case 6: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 7: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 8: {
                this.posX = 10;
                this.posY = 311;
                break;
            }
            case 9: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 10: {
                this.posX = 10;
                this.posY = 239;
                break;
            }
            case 11: {
                this.posX = 10;
                this.posY = 239;
                break;
            }
            case 12: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 13: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 14: {
                this.posX = 10;
                this.posY = 311;
                break;
            }
            case 15: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 16: {
                // Once flagBossDone is set, scene 16 starts the hero at x 2200 on row 12 instead
                // of near the map's left edge.
                if (game.itemFlags[Game.flagBossDone] == 1) {
                    this.posX = 2200;
                    this.posY = 287;
                    break;
                }
                this.posX = 10;
                this.posY = 263;
                break;
            }
            case 17: {
                // With flagFinalDuel set, scene 17 starts the hero at x 410 on row 10.
                if (game.itemFlags[Game.flagFinalDuel] == 1) {
                    this.posX = 410;
                    this.posY = 239;
                    break;
                }
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 18: {
                this.posX = 10;
                this.posY = 263;
                break;
            }
            case 19: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 20: {
                this.posX = 10;
                this.posY = 167;
                break;
            }
            case 21: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 22: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 23: {
                this.posX = 10;
                this.posY = 287;
                break;
            }
            case 24: {
                this.posX = 10;
                this.posY = 287;
            }
        }
        this.health = this.maxHealth;
        this.stamina = this.maxStamina;
        this.homeY = this.posY;
        this.inputLocked = false;
        // These draw coordinates hold only until the next advanceFrame, which rebuilds them from
        // zero plus posX and posY.
        this.drawX = this.posX;
        this.drawY = this.posY + 10;
    }

    /**
     * Layout of spawnRow: 0 x, 1 y, 2 kind, 3 facing (nonzero means left), 4 range, 5 level, 6
     * dropMode, 7 group, 8 ammo. At least 9 entries are read.
     */
    public void setSpawn(short[] spawnRow) {
        // Fills position, kind, facing, patrol range and level from the spawn row, then derives
        // stats from the level. The home position recorded below is the centre of the patrol in
        // reactToNearby and reactToTarget.
        this.dropMode = spawnRow[6];
        this.group = spawnRow[7];
        this.ammo = spawnRow[8];
        // Each spawn draws its own first idle length with randomRange(15, 25), so actors spawned
        // together leave idle on different frames.
        this.idleLimit = game.randomRange(15, 25);
        this.drawX = this.posX = spawnRow[0];
        this.drawY = this.posY = spawnRow[1];
        this.kind = (byte)spawnRow[2];
        if (spawnRow[3] == 0) {
            this.facingLeft = false;
        } else {
            this.facingLeft = true;
        }
        this.range = spawnRow[4];
        // homeX and homeY are the patrol anchor that the react routines read; posX and posY are
        // cast to short here.
        this.homeX = (short)this.posX;
        this.homeY = (short)this.posY;
        this.hitCount = 0;
        this.bonusTimer = 0;
        this.animating = false;
        this.pendingAction = false;
        this.level = spawnRow[5];
        // Level-based defaults for ordinary enemies. Example at level 3: maxHealth 70, maxStamina
        // 8, attackPower 18, defensePower 9, and experience 12, which is given to the hero on this
        // actor's death.
        this.maxHealth = 10 + this.level * 20;
        this.maxStamina = 2 + this.level * 2;
        this.attackPower = this.level * 6;
        this.defensePower = this.level * 3;
        this.experience = 4 * this.level;
        // walkSpeed is the step size of the stepGroup walk frames and also the patrol step in the
        // react routines.
        this.walkSpeed = 6;
        switch (this.kind) {
            // Kind 11 uses 0x1F4 (500) + level * 10 health once flagRecovered is set. Before that
            // it has 99999 health and level * 1000 defense, so applyHeroHit's difference is
            // negative for any lower attackPower and each hit is floored to 1.
            case 11: {
                if (game.itemFlags[Game.flagRecovered] == 1) {
                    this.maxHealth = 0x1F4 + this.level * 10;
                    this.attackPower = this.level * 10;
                    this.defensePower = this.level * 8;
                } else {
                    this.maxHealth = 99999;
                    this.attackPower = this.level * 10;
                    this.defensePower = this.level * 1000;
                }
                // setAction only requests idle state 7; the actor enters it at its next
                // advanceFrame.
                this.setAction((byte)7);
                this.experience = 10 * this.level;
                this.maxStamina = 60 + this.level * 5;
                this.walkSpeed = 8;
                this.health = this.maxHealth;
                game.refreshStats();
                break;
            }
            case 12: 
            case 13: 
            case 14: 
            // Kinds 12 to 15 share one stat set. Example at level 10: maxHealth 600, maxStamina
            // 110, attackPower 80, defensePower 60, experience 100.
            case 15: {
                this.setAction((byte)7);
                this.experience = 10 * this.level;
                this.maxHealth = 0x1F4 + this.level * 10;
                this.maxStamina = 60 + this.level * 5;
                this.attackPower = this.level * 8;
                this.defensePower = this.level * 6;
                this.walkSpeed = 8;
                this.health = this.maxHealth;
                game.refreshStats();
                break;
            }
            // Any other kind keeps the level-derived stats above and starts idle at full health.
            default: {
                this.setAction((byte)7);
                this.health = this.maxHealth;
            }
        }
    }

    /**
     * Loading step 9 (Game.runPhase), once per scene after resetForScene, the enemies and the map.
     * The hero needs nothing more here: the first frame's moveBy sets the pose box.
     */
    public void tickPlayer() {
    }

    /**
     * Rebuilds the hero's derived stats from level, bonus stats, stat and skill levels, and the
     * two equipped item rows. Column 2 of a slotStats row picks the item's row in itemStats, table
     * 0 for the weapon slot and table 1 for the armor slot. Column 3 of the row is a multiplier.
     * gainExperience calls this after each level up.
     */
    public void recalcStats() {
        // Example at level 4 with no bonuses: maxHealth 140 and maxStamina 35.
        this.maxHealth = 100 + this.level * 10 + this.bonusHealth;
        this.maxStamina = 15 + this.level * 5 + this.bonusStamina;
        this.minDamage = game.itemStats[0][this.slotStats[this.weaponSlot][2]][0] + 1;
        this.armor = game.itemStats[0][this.slotStats[this.weaponSlot][2]][1];
        this.magic = game.itemStats[0][this.slotStats[this.weaponSlot][2]][2];
        this.weaponBonus = this.slotStats[this.weaponSlot][3];
        // The armor row feeds defensePower the way the weapon row feeds attackPower. Its column 1
        // value adds directly, and its column 0 value plus 1 is scaled by 5 and by the multiplier.
        this.partnerMin = game.itemStats[1][this.slotStats[this.armorSlot][2]][0] + 1;
        this.partnerArmor = game.itemStats[1][this.slotStats[this.armorSlot][2]][1];
        this.partnerBonus = this.slotStats[this.armorSlot][3];
        // Example: level 4, weapon row {2, 3, 1}, multiplier 1 and statLevels[0] of 0 give
        // minDamage 3, armor 3 and attackPower 10 + 20 + 3 + 15 = 48. A multiplier of 0 removes
        // the minDamage term entirely.
        this.attackPower = 10 + this.level * 5 + this.armor + this.minDamage * 5 * this.weaponBonus + this.statLevels[0] * 2;
        // Only positive values of skillLevels[2] and skillLevels[3] count; zero or negative values add
        // nothing.
        if (this.skillLevels[2] > 0) {
            this.defensePower = 5 + this.level * 3 + this.partnerArmor + this.partnerMin * 5 * this.partnerBonus + this.statLevels[1] * 2 + this.skillLevels[2] * 10;
        } else {
            this.defensePower = 5 + this.level * 3 + this.partnerArmor + this.partnerMin * 5 * this.partnerBonus + this.statLevels[1] * 2;
        }
        if (this.skillLevels[3] > 0) {
            this.magicPower = 2 + this.level * 2 + this.magic + this.minDamage * 2 * this.weaponBonus + this.statLevels[2] * 1 + this.skillLevels[3] * 4;
        } else {
            this.magicPower = 2 + this.level * 2 + this.magic + this.minDamage * 2 * this.weaponBonus + this.statLevels[2] * 1;
        }
        // rollBase is the value applyHeroHit passes to rollChance before doubling the hero's
        // attack, so it grows one point per level. expToNext example at level 3: 10 + 9 = 19.
        this.rollBase = this.level;
        this.expToNext = 10 + this.level * this.level;
    }

    /**
     * Loads width, height and the pose box for the current kind and poseIndex. Kinds 2 and 7 to 10
     * only take width and height from game rect tables and leave the box fields as they were. Hero
     * kinds follow game.variant rather than kind, and kinds outside 0 to 15 change nothing.
     */
    public void refreshBox() {
        switch (this.kind) {
            case 0: 
            case 1: {
                if (game.variant == 0) {
                    this.useYgBox();
                    break;
                }
                this.useXlnBox();
                break;
            }
            case 2: {
                this.useDsSize();
                break;
            }
            case 3: {
                this.useYlBox();
                break;
            }
            case 4: {
                this.useQzdzBox();
                break;
            }
            case 5: {
                this.useNxkBox();
                break;
            }
            case 6: {
                this.useWsjBox();
                break;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: {
                this.useMgSize();
                break;
            }
            case 11: {
                this.useBossZzjBox();
                break;
            }
            case 14: {
                this.useBossJlfwBox();
                break;
            }
            case 13: {
                this.useBossHdBox();
                break;
            }
            case 12: {
                this.useBossLmcBox();
                break;
            }
            case 15: {
                this.useBossGszBox();
            }
        }
    }

    /**
     * Each use*Box method copies the pose's four box values and sets the kind's fixed width and
     * height, which the movement methods use for edge and head probes. On poseIndex -1 the box
     * stays as last set, but width and height are still written.
     */
    public void useYgBox() {
        if (this.poseIndex != -1) {
            this.boxFront = ygBoxes[this.poseIndex][0];
            this.boxBack = ygBoxes[this.poseIndex][1];
            this.boxTop = ygBoxes[this.poseIndex][2];
            this.boxBottom = ygBoxes[this.poseIndex][3];
        }
        this.width = 21;
        this.height = 35;
    }

    public void useXlnBox() {
        if (this.poseIndex != -1) {
            this.boxFront = xlnBoxes[this.poseIndex][0];
            this.boxBack = xlnBoxes[this.poseIndex][1];
            this.boxTop = xlnBoxes[this.poseIndex][2];
            this.boxBottom = xlnBoxes[this.poseIndex][3];
        }
        this.width = 21;
        this.height = 35;
    }

    /**
     * Kind 2 has no box table. Columns 2 and 3 of its dsRects row give width and height, and the
     * box fields keep their earlier values; poseIndex -1 leaves everything unchanged.
     */
    public void useDsSize() {
        if (this.poseIndex != -1) {
            this.width = game.dsRects[this.poseIndex][2];
            this.height = game.dsRects[this.poseIndex][3];
        }
    }

    public void useYlBox() {
        if (this.poseIndex != -1) {
            this.boxFront = ylBoxes[this.poseIndex][0];
            this.boxBack = ylBoxes[this.poseIndex][1];
            this.boxTop = ylBoxes[this.poseIndex][2];
            this.boxBottom = ylBoxes[this.poseIndex][3];
        }
        this.width = 37;
        this.height = 26;
    }

    public void useNxkBox() {
        if (this.poseIndex != -1) {
            this.boxFront = nxkBoxes[this.poseIndex][0];
            this.boxBack = nxkBoxes[this.poseIndex][1];
            this.boxTop = nxkBoxes[this.poseIndex][2];
            this.boxBottom = nxkBoxes[this.poseIndex][3];
        }
        this.width = 24;
        this.height = 39;
    }

    public void useQzdzBox() {
        if (this.poseIndex != -1) {
            this.boxFront = qzdzBoxes[this.poseIndex][0];
            this.boxBack = qzdzBoxes[this.poseIndex][1];
            this.boxTop = qzdzBoxes[this.poseIndex][2];
            this.boxBottom = qzdzBoxes[this.poseIndex][3];
        }
        this.width = 22;
        this.height = 44;
    }

    public void useWsjBox() {
        if (this.poseIndex != -1) {
            this.boxFront = wsjBoxes[this.poseIndex][0];
            this.boxBack = wsjBoxes[this.poseIndex][1];
            this.boxTop = wsjBoxes[this.poseIndex][2];
            this.boxBottom = wsjBoxes[this.poseIndex][3];
        }
        this.width = 30;
        this.height = 41;
    }

    /**
     * Uses the same scheme as useDsSize for kinds 7 to 10, reading columns 2 and 3 of the mgClips
     * row.
     */
    public void useMgSize() {
        if (this.poseIndex != -1) {
            this.width = game.mgClips[this.poseIndex][2];
            this.height = game.mgClips[this.poseIndex][3];
        }
    }

    public void useBossLmcBox() {
        if (this.poseIndex != -1) {
            this.boxFront = bossLmcBoxes[this.poseIndex][0];
            this.boxBack = bossLmcBoxes[this.poseIndex][1];
            this.boxTop = bossLmcBoxes[this.poseIndex][2];
            this.boxBottom = bossLmcBoxes[this.poseIndex][3];
        }
        this.width = 22;
        this.height = 38;
    }

    public void useBossZzjBox() {
        if (this.poseIndex != -1) {
            this.boxFront = bossZzjBoxes[this.poseIndex][0];
            this.boxBack = bossZzjBoxes[this.poseIndex][1];
            this.boxTop = bossZzjBoxes[this.poseIndex][2];
            this.boxBottom = bossZzjBoxes[this.poseIndex][3];
        }
        this.width = 35;
        this.height = 47;
    }

    public void useBossGszBox() {
        if (this.poseIndex != -1) {
            this.boxFront = bossGszBoxes[this.poseIndex][0];
            this.boxBack = bossGszBoxes[this.poseIndex][1];
            this.boxTop = bossGszBoxes[this.poseIndex][2];
            this.boxBottom = bossGszBoxes[this.poseIndex][3];
        }
        this.width = 30;
        this.height = 43;
    }

    public void useBossHdBox() {
        if (this.poseIndex != -1) {
            this.boxFront = bossHdBoxes[this.poseIndex][0];
            this.boxBack = bossHdBoxes[this.poseIndex][1];
            this.boxTop = bossHdBoxes[this.poseIndex][2];
            this.boxBottom = bossHdBoxes[this.poseIndex][3];
        }
        this.width = 29;
        this.height = 46;
    }

    public void useBossJlfwBox() {
        if (this.poseIndex != -1) {
            this.boxFront = bossJlfwBoxes[this.poseIndex][0];
            this.boxBack = bossJlfwBoxes[this.poseIndex][1];
            this.boxTop = bossJlfwBoxes[this.poseIndex][2];
            this.boxBottom = bossJlfwBoxes[this.poseIndex][3];
        }
        this.width = 31;
        this.height = 42;
    }

    /**
     * Refreshes the pose box, queues a health bar for non-hero kinds that were hit recently, and
     * then queues the current pose. The pose is drawn at drawX shifted by the box edge and at
     * drawY + 10, on layer 20, with the kind's clip and frame arrays.
     */
    public void updateAndDraw() {
        try {
            this.refreshBox();
        }
        catch (Exception exception) {
            // A failed box lookup is logged with the kind and pose, and the method carries on.
            System.out.println("type=" + this.kind + "  curIndex=" + this.poseIndex);
        }
        if (this.hitTimer > 0 && this.kind != 0 && this.kind != 1) {
            // The bar is placed 200 pixels right of the camera's left edge at the camera's top,
            // not above the actor, so every recently hit enemy draws its bar in the same place.
            this.drawHealthBar(LevelRenderer.cameraX + 240 - 40, LevelRenderer.cameraY);
        }
        // State 5 follows the end of every enemy death sequence. poseIndex -1 gives the blink
        // frames of the hurt and death sequences.
        if (this.actionState == 5 || this.poseIndex == -1) {
            return;
        }
        switch (this.kind) {
            case 1: {
                // Facing left shifts the sprite by -boxBack and facing right by -boxFront, so the
                // frame's anchor lands on drawX whichever way the sprite is mirrored.
                DrawQueue.addAnimationFrames((byte)52, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.playerClips, game.playerFrames[this.poseIndex], 20);
                break;
            }
            case 2: {
                DrawQueue.addSpriteBytes(46, this.drawX, this.drawY + 10, game.dsRects[this.poseIndex], 36, !this.facingLeft ? (byte)0 : 1, 20);
                break;
            }
            case 3: {
                DrawQueue.addAnimationFrames((byte)53, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.ylClips, game.ylFrames[this.poseIndex], 20);
                break;
            }
            case 4: {
                // Kinds 4, 7 to 11 and 14 pass !facingLeft as the mirror flag, the opposite of the
                // other kinds.
                DrawQueue.addAnimationFrames((byte)50, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, !this.facingLeft, game.qzdzClips, game.qzdzFrames[this.poseIndex], 20);
                break;
            }
            case 5: {
                DrawQueue.addAnimationFrames((byte)49, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.nxkClips, game.nxkFrames[this.poseIndex], 20);
                break;
            }
            case 6: {
                DrawQueue.addAnimationFrames((byte)51, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.wsjClips, game.wsjFrames[this.poseIndex], 20);
                break;
            }
            case 7: 
            case 8: {
                DrawQueue.addAnimationFrames((byte)48, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, !this.facingLeft, game.mgClips, game.mgFrames[this.poseIndex], 20);
                break;
            }
            case 9: 
            case 10: {
                DrawQueue.addAnimationFrames((byte)47, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, !this.facingLeft, game.mgClips, game.mgFrames[this.poseIndex], 20);
                break;
            }
            case 11: {
                DrawQueue.addAnimationFrames((byte)45, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, !this.facingLeft, game.bossZzjClips, game.bossZzjFrames[this.poseIndex], 20);
                break;
            }
            default: {
                switch (this.kind) {
                    case 12: {
                        // Kind 12 is drawn in scenes 0 and 5 only at the listed chapter and
                        // dialogPage values; in other scenes it is always drawn.
                        switch (Game.sceneId) {
                            case 0: {
                                if (Game.canvas.dialogPage >= 1 && Game.canvas.chapter == 11) {
                                    DrawQueue.addAnimationFrames((byte)44, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.bossLmcClips, game.bossLmcFrames[this.poseIndex], 20);
                                }
                                break;
                            }
                            case 5: {
                                if (Game.canvas.dialogPage >= 2 && Game.canvas.chapter == 19) {
                                    DrawQueue.addAnimationFrames((byte)44, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.bossLmcClips, game.bossLmcFrames[this.poseIndex], 20);
                                }
                                if (Game.canvas.chapter == 20) {
                                    DrawQueue.addAnimationFrames((byte)44, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.bossLmcClips, game.bossLmcFrames[this.poseIndex], 20);
                                }
                                break;
                            }
                            default: {
                                DrawQueue.addAnimationFrames((byte)44, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.bossLmcClips, game.bossLmcFrames[this.poseIndex], 20);
                            }
                        }
                        break;
                    }
                    case 13: {
                        DrawQueue.addAnimationFrames((byte)42, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.bossHdClips, game.bossHdFrames[this.poseIndex], 20);
                        break;
                    }
                    case 14: {
                        // Kind 14 is drawn 10 pixels lower than the rest (drawY + 20);
                        // stepGroupTwelve takes 10 back off drawY in several poses.
                        DrawQueue.addAnimationFrames((byte)43, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 20, !this.facingLeft, game.bossJlfwClips, game.bossJlfwFrames[this.poseIndex], 20);
                        break;
                    }
                    case 15: {
                        DrawQueue.addAnimationFrames((byte)41, this.drawX + (this.facingLeft ? -this.boxBack : -this.boxFront), this.drawY + 10, this.facingLeft, game.bossGszClips, game.bossGszFrames[this.poseIndex], 20);
                    }
                }
            }
        }
    }

    /**
     * Queues a 40 by 5 background rectangle, then a filled rectangle over it scaled to health over
     * maxHealth with integer division. Example: health 35 of 70 gives a 20-pixel fill, and full
     * health fills all 40.
     */
    public void drawHealthBar(int x, int y) {
        DrawQueue.addRectangle(DrawQueue.DRAW_RECT, x, y, 40, 5, true, 20, 15076904, 1000);
        DrawQueue.addRectangle(DrawQueue.DRAW_RECT, x, y, 40 * this.health / this.maxHealth, 5, true, 20, 16247048, 1001);
    }

    /**
     * Starts the draw offsets at zero so the step routines can add pose nudges, applies the
     * requested state and ticks the hit timer down. It then runs the kind's step routine, and
     * enemy kinds also run their patrol routine with a kind-specific reach of 24, 48 or 96.
     * Finally posX and posY are added to drawX and drawY.
     */
    public void advanceFrame() {
        this.offsetX = null;
        this.offsetY = null;
        this.sequence = null;
        this.drawY = 0;
        this.drawX = 0;
        // step restarts here only when the state really changes. setAction also zeroes step, so a
        // repeated request for the running state still restarts its sequence.
        if (this.requestedState != this.actionState) {
            this.step = 0;
            this.actionState = this.requestedState;
        }
        if (this.hitTimer > 0) {
            --this.hitTimer;
        }
        switch (this.kind) {
            case 0: 
            case 1: {
                // Hero kinds take their path from game.variant: variant 0 calls resetIdle, which
                // does nothing, and any other variant runs stepSequence.
                if (game.variant == 0) {
                    this.resetIdle();
                    break;
                }
                this.stepSequence();
                break;
            }
            case 2: {
                this.stepGroupOne();
                if (this.animating) {
                    this.reactToNearby(this, game.player, 24);
                    break;
                }
                break;
            }
            case 3: {
                this.stepGroupTwo();
                if (this.animating) {
                    this.reactToNearby(this, game.player, 48);
                    break;
                }
                break;
            }
            case 4: {
                this.stepGroupFour();
                if (this.animating) {
                    this.reactToNearby(this, game.player, 48);
                    break;
                }
                break;
            }
            case 5: {
                this.stepGroupThree();
                if (this.animating) {
                    this.reactToNearby(this, game.player, 24);
                    break;
                }
                break;
            }
            case 6: {
                this.stepGroupFive();
                if (this.animating) {
                    this.reactToNearby(this, game.player, 48);
                    break;
                }
                break;
            }
            case 7: 
            case 9: {
                this.stepGroupSix();
                if (this.animating) {
                    this.reactToNearby(this, game.player, 48);
                    break;
                }
                break;
            }
            case 8: 
            case 10: {
                this.stepGroupSeven();
                if (this.animating) {
                    this.reactToNearby(this, game.player, 96);
                    break;
                }
                break;
            }
            // Bosses, kinds 11 to 15, use reactToTarget, which can also start the special states
            // 16 and 17. Kinds 2 to 10 use reactToNearby, which only winds up a normal attack.
            case 11: {
                this.stepGroupNine();
                if (this.animating) {
                    this.reactToTarget(this, game.player, 96);
                    break;
                }
                break;
            }
            default: {
                switch (this.kind) {
                    case 12: {
                        this.stepGroupEight();
                        if (this.animating) {
                            this.reactToTarget(this, game.player, 96);
                            break;
                        }
                        break;
                    }
                    case 13: {
                        this.stepGroupTen();
                        if (this.animating) {
                            this.reactToTarget(this, game.player, 96);
                            break;
                        }
                        break;
                    }
                    case 14: {
                        this.stepGroupTwelve();
                        if (this.animating) {
                            this.reactToTarget(this, game.player, 96);
                            break;
                        }
                        break;
                    }
                    case 15: {
                        this.stepGroupEleven();
                        if (this.animating) {
                            this.reactToTarget(this, game.player, 96);
                        }
                    }
                }
            }
        }
        // Adding the position last turns the offsets set by the step routine into map coordinates
        // for drawing.
        this.drawX += this.posX;
        this.drawY += this.posY;
    }

    /**
     * velocityY climbs by gravity and is capped at 30, which sets the fastest fall speed. inputLocked is
     * cleared on every call.
     */
    public void applyGravity() {
        this.velocityY += this.gravity;
        if (this.velocityY > 30) {
            this.velocityY = 30;
        }
        this.inputLocked = false;
    }

    public void resetIdle() {
    }

    /**
     * Hero state machine. By what they do here, the states are: 0 idle, 1 walk, 2 combo attack, 3
     * hurt, 4 death, 9 jump rise, 10 fall, 11 landing, 12 drop, 14 mid-air action, 15 the state
     * gainExperience starts, and 16 and 17 the stamina specials. Every state except 15 calls
     * moveBy, so floor, slope and ceiling checks keep running. Timed states hand control back
     * through setAction when step reaches their sequence length.
     */
    public void stepSequence() {
        if (this.actionState != 4) {
            // A hero at zero health is locked out of input and sent toward state 4. Because
            // setAction only requests the state, this check can run again on the frame before
            // actionState becomes 4.
            if (this.health <= 0) {
                this.inputLocked = true;
                this.health = 0;
                this.setAction((byte)4);
            }
            // fell below the bottom of the map
            if (this.posY > LevelRenderer.mapDims[1] * 24 + 40) {
                this.inputLocked = true;
                this.health = 0;
                // Canvas state 12 is entered at once; it is the same state the death sequence
                // reaches at its end.
                game.canvas.setState((byte)12);
            }
        }
        switch (this.actionState) {
            case 0: {
                // Eight-frame idle loop with a small bob: steps 0, 1, 4 and 5 lower the sprite by
                // 1 pixel, steps 6 and 7 by 2, while poseIndex cycles 0, 1, 0, 2.
                this.sequence = new byte[]{0, 0, 1, 1, 0, 0, 2, 2};
                if (this.step == 0 || this.step == 1 || this.step == 4 || this.step == 5) {
                    ++this.drawY;
                }
                if (this.step == 6 || this.step == 7) {
                    this.drawY += 2;
                }
                this.poseIndex = this.sequence[this.step % this.sequence.length];
                // The 1-pixel downward probe keeps checking the floor while standing. With no
                // floor under either foot, moveBy sets bumped and the hero drops into state 12.
                this.moveBy(0, 1);
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.step = 0;
                break;
            }
            case 1: {
                this.sequence = new byte[]{3, 4, 5, 6, 7, 8};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 1 || this.step == 3) {
                    --this.drawY;
                }
                // Each walk frame moves 8 pixels and presses 10 pixels down. On flat ground the
                // foot probe fails and posY snaps back to its row: posY 287 gives 297 / 24 * 24 -
                // 1 = 287. At a ledge the 10-pixel drop succeeds and state 12 follows.
                this.moveBy(this.facingLeft ? -8 : 8, 10);
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.step = 0;
                break;
            }
            case 2: {
                this.moveBy(0, 1);
                this.sequence = new byte[]{19, 21, 22, 20, 23, 25, 26, 24, 28, 29, 27};
                if (this.step == 1 || this.step == 8) {
                    this.drawY += 6;
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                // The attack stops early when step reaches comboLength. Because
                // setAction zeroes step, the length check right after never also fires in that
                // frame.
                if (this.step == this.comboLength) {
                    this.setAction((byte)0);
                }
                if (this.step != this.sequence.length) break;
                this.setAction((byte)0);
                break;
            }
            case 3: {
                this.poseIndex = 9;
                // Knockback pushes 6 pixels away from the facing direction for 3 frames, then
                // returns to idle and shows the map again.
                this.moveBy(this.facingLeft ? 6 : -6, 0);
                ++this.step;
                if (this.step != 3) break;
                this.setAction((byte)0);
                game.mapHidden = false;
                break;
            }
            case 4: {
                this.sequence = new byte[]{9, 10, 10, 11, -1, 11};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 10) {
                    // The two pose-10 frames each push 12 pixels in the facing direction, 24 in
                    // all, through moveBy's collision checks.
                    this.moveBy(this.facingLeft ? -12 : 12, 0);
                }
                // frameDelay is held at 300 for every frame of the death sequence and dropped to
                // 100 when scene 12 is entered.
                GameMIDlet.frameDelay = 300;
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.drawX += this.posX;
                this.drawY += this.posY;
                game.canvas.setState((byte)12);
                GameMIDlet.frameDelay = 100;
                break;
            }
            // Jump rise. The key handlers set velocityY to -26, and each frame moves by velocityY
            // / 2 twice, then applyGravity adds 4. Offsets go -22, -18, -14, -10, -6, -2, then 2, which
            // switches to state 10 after 7 frames and about 74 pixels of rise when nothing blocks.
            case 9: {
                // Only 7 of these 8 entries are reached at gravity 4. A smaller gravity or a lower
                // start than -26 makes the rise longer than the array, and step would index past
                // its end.
                this.sequence = new byte[]{35, 12, 12, 12, 12, 12, 12, 14};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 1) {
                    // The lift-off effect, type 1, uses the same offset as the landing effect in
                    // land.
                    game.spawnEffect(this.posX + (this.facingLeft ? -26 : -30), this.posY + 10, (byte)1, 0, 0, 0, 0);
                }
                if (this.facingLeft) {
                    // The move is split into two half-moves so each half is collision-checked. On
                    // step 0 both halves use -1, a 2-pixel lift-off before velocityY takes over.
                    this.moveBy(this.steering ? -4 : 0, this.step == 0 ? -1 : this.velocityY / 2);
                    this.moveBy(this.steering ? -4 : 0, this.step == 0 ? -1 : this.velocityY / 2);
                } else {
                    this.moveBy(this.steering ? 4 : 0, this.step == 0 ? -1 : this.velocityY / 2);
                    this.moveBy(this.steering ? 4 : 0, this.step == 0 ? -1 : this.velocityY / 2);
                }
                this.applyGravity();
                ++this.step;
                if (this.velocityY < 0) break;
                this.setAction((byte)10);
                break;
            }
            // Falling uses the same gravity. applyGravity caps velocityY at 30, so the fastest fall is 15 +
            // 15 = 30 pixels per frame. Landing in moveBy calls land, which leaves this state.
            case 10: {
                this.poseIndex = 13;
                if (this.facingLeft) {
                    // steering is set by the walk keys or by jumping while walking. Without it the
                    // player falls straight down with no drift.
                    this.moveBy(this.steering ? -4 : 0, this.velocityY / 2);
                    this.moveBy(this.steering ? -4 : 0, this.velocityY / 2);
                } else {
                    this.moveBy(this.steering ? 4 : 0, this.velocityY / 2);
                    this.moveBy(this.steering ? 4 : 0, this.velocityY / 2);
                }
                this.applyGravity();
                ++this.step;
                break;
            }
            case 11: {
                this.moveBy(0, 1);
                // Plays two frames of pose 35, then goes to idle; the same pose opens the jump
                // sequence.
                this.poseIndex = 35;
                ++this.step;
                if (this.step != 2) break;
                this.setAction((byte)0);
                break;
            }
            case 12: {
                // State 12 is entered from moveBy after walking off a ledge or hitting a ceiling.
                // It starts the fall at velocityY 10 rather than from a jump's negative value.
                if (this.step == 0) {
                    this.velocityY = 10;
                }
                this.poseIndex = 13;
                if (this.steering) {
                    if (this.facingLeft) {
                        this.moveBy(-3, this.velocityY / 2);
                        this.moveBy(-3, this.velocityY / 2);
                    } else {
                        this.moveBy(3, this.velocityY / 2);
                        this.moveBy(3, this.velocityY / 2);
                    }
                } else {
                    // When not steering, the whole velocityY is applied in one move instead of two
                    // halves.
                    this.moveBy(0, this.velocityY);
                }
                this.applyGravity();
                ++this.step;
                break;
            }
            case 14: {
                // The action key in the air plays four poses while the rise or fall continues with
                // no sideways drift, then switches to state 10. Landing before the end calls land,
                // because state 14 is one of its air states. Step 1 lowers the sprite by 41
                // pixels.
                this.sequence = new byte[]{15, 16, 17, 18};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 1) {
                    this.drawY += 41;
                }
                this.moveBy(this.facingLeft ? 0 : 0, this.velocityY / 2);
                this.moveBy(this.facingLeft ? 0 : 0, this.velocityY / 2);
                this.applyGravity();
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)10);
                break;
            }
            case 15: {
                // Seven frames started by gainExperience. Step 0 spawns effect type 2 at the
                // hero's horizontal centre, and later steps queue image 8, which rises 2 pixels
                // per step. No moveBy is called, so the hero does not fall during it.
                this.sequence = new byte[]{33, 33, 34, 34, 34, 34, 34};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 0) {
                    game.spawnEffect(this.posX + this.width / 2, this.posY + 15, (byte)2, 0, 0, 0, 0);
                } else {
                    DrawQueue.addImage(8, this.posX - 8, this.posY - 20 - 2 * this.step, 36, (byte)0, 21);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)0);
                break;
            }
            case 16: {
                this.sequence = new byte[]{30, 31, 32, 33, 34, 33, 34, 33, 34, 33, 23, 30};
                // The lunge of 12 pixels forward happens on the same frame the hit is spawned into
                // Game.hazardZones.
                if (this.step == 2) {
                    this.moveBy(this.facingLeft ? -12 : 12, 10);
                }
                this.poseIndex = this.sequence[this.step];
                if (this.step == 2) {
                    // Zone type 0 goes into Game.hazardZones 24 pixels ahead when facing right, or
                    // width + 32 pixels back from posX when facing left.
                    game.spawnAttack(this.facingLeft ? this.posX - this.width - 32 : this.posX + 24, this.posY, 0, this.facingLeft, 0, 0, 0, 0, 0, Game.hazardZones);
                }
                this.moveBy(0, 1);
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)0);
                break;
            }
            case 17: {
                // Nineteen frames: six charge poses, then alternating strike poses. Key 57 starts
                // it for 20 stamina.
                this.sequence = new byte[]{19, 19, 19, 19, 19, 19, 34, 33, 34, 33, 34, 33, 34, 33, 34, 33, 34, 33, 34};
                this.poseIndex = this.sequence[this.step];
                // The map and HUD are hidden only during the charge poses (19) and shown again once the
                // strike poses start.
                if (this.poseIndex == 19) {
                    game.mapHidden = true;
                } else {
                    game.mapHidden = false;
                }
                if (this.step == 0 || this.step == 3) {
                    game.spawnEffect(this.posX + (this.facingLeft ? -2 : this.width + 4), this.posY - this.height + 8, (byte)5, 0, 0, 0, 0);
                }
                if (this.step == 6) {
                    // At step 6, four zones of types 1 to 4 are placed 28 pixels apart in the
                    // facing direction, 60 to 84 pixels above posY. Facing right with width 21,
                    // their x values are posX + 23, + 51, + 79 and + 107.
                    game.spawnAttack(this.facingLeft ? this.posX - this.width - 84 - 12 : this.posX + this.width + 2, this.posY - 72, 1, this.facingLeft, 0, 0, 0, 0, 0, Game.hazardZones);
                    game.spawnAttack(this.facingLeft ? this.posX - this.width - 56 - 12 : this.posX + this.width + 28 + 2, this.posY - 72 - 12, 2, this.facingLeft, 0, 0, 0, 0, 0, Game.hazardZones);
                    game.spawnAttack(this.facingLeft ? this.posX - this.width - 28 - 12 : this.posX + this.width + 56 + 2, this.posY - 72 + 12, 3, this.facingLeft, 0, 0, 0, 0, 0, Game.hazardZones);
                    game.spawnAttack(this.facingLeft ? this.posX - this.width - 12 : this.posX + this.width + 84 + 2, this.posY - 72, 4, this.facingLeft, 0, 0, 0, 0, 0, Game.hazardZones);
                }
                this.moveBy(0, 1);
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)0);
            }
        }
    }

    /**
     * Enemy kind 2. The enemy step routines share one state layout: 1 walk, 8 wind-up leading to 2
     * attack, 3 flinch, 4 death, 5 after death, 6 knockback, 7 idle, plus specials 16 and 17 where
     * present. Timed states end through setAction, to 7 for most and to 5 after death. Walk and
     * idle loop until a react routine or a hit changes them.
     */
    public void stepGroupOne() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{3, 4, 1, 4};
                // Looping states use ++step % n, so the first frame after entry shows sequence[1]
                // and step keeps growing. The react routines restart it when it reaches 20 during
                // a walk.
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{2, 5};
                if (this.step == 0) {
                    // Facing left, the two attack poses are shifted 16 and 14 pixels left; facing
                    // right they are not moved.
                    this.drawX += this.facingLeft ? -16 : 0;
                }
                if (this.step == 1) {
                    this.drawX += this.facingLeft ? -14 : 0;
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                // Flinch uses the pattern 0, -1, 0, -1, which hides the actor on every other
                // frame, then returns to idle.
                this.sequence = new byte[]{0, -1, 0, -1};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{0, 6, 7, 8};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                // dropMode 1 skips the loot roll in spawnDrop. State 5 then keeps the actor
                // undrawn.
                if (this.dropMode != 1) {
                    this.spawnDrop();
                }
                this.setAction((byte)5);
                break;
            }
            case 6: {
                this.sequence = new byte[]{0, -1, 0, -1};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3, 0};
                // Knockback moves 12 pixels against the facing direction each frame, 48 in all
                // here. drawY is set outright from offsetY, following the arc -3, -6, -3, 0.
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                this.sequence = new byte[]{4, 4};
                this.poseIndex = this.sequence[++this.step % 2];
                break;
            }
            case 8: {
                this.sequence = new byte[]{4, 4};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                // Wind-up state 8, which the react routines set, always leads into attack state 2.
                this.setAction((byte)2);
            }
        }
    }

    /**
     * Enemy kind 3. Its attack is a 36-pixel dash, 12 pixels on each of the first three frames,
     * with a -3, -6, -3 hop. Its death pushes it back 24 pixels on each of two frames, and its
     * knockback moves 36 pixels over three frames.
     */
    public void stepGroupTwo() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{4, 5, 6, 7, 8};
                this.poseIndex = this.sequence[++this.step % 5];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{10, 10, 11, 9, 2, 3};
                this.offsetY = new byte[]{-3, -6, -3, 0, 0, 0};
                if (this.step == 0 || this.step == 1 || this.step == 2) {
                    this.moveWithCollision(this.facingLeft ? -12 : 12, 1);
                }
                this.drawY = this.offsetY[this.step];
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{12, 12};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{12, 1, 0, 13, -1, 13, -1};
                if (this.step == 1 || this.step == 2) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                if (this.dropMode != 1) {
                    this.spawnDrop();
                }
                this.setAction((byte)5);
                break;
            }
            case 6: {
                this.sequence = new byte[]{12, 12, 12};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                this.sequence = new byte[]{2, 2, 3, 3};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{3, 2, 9};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
            }
        }
    }

    /**
     * Enemy kind 5. The attack lunges 12 pixels on its first frame, death pushes back 24 pixels on
     * steps 1 and 2, and the idle bob lowers pose 0 by 1 pixel and pose 1 by 2.
     */
    public void stepGroupThree() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{8, 9, 10, 11};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{12, 13, 4};
                if (this.step == 0) {
                    this.moveWithCollision(this.facingLeft ? -12 : 12, 1);
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{5, 5};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{5, 6, 6, 7, -1, 7, -1};
                if (this.step == 1 || this.step == 2) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                if (this.dropMode != 1) {
                    this.spawnDrop();
                }
                this.setAction((byte)5);
                break;
            }
            case 6: {
                this.sequence = new byte[]{5, 5, 5};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                this.sequence = new byte[]{0, 2, 0, 1};
                this.poseIndex = this.sequence[++this.step % 4];
                if (this.poseIndex == 0) {
                    ++this.drawY;
                }
                if (this.poseIndex != 1) break;
                this.drawY += 2;
                break;
            }
            case 8: {
                this.sequence = new byte[]{0, 3};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
            }
        }
    }

    /**
     * Enemy kind 4 walks with the single pose 7. Its attack jumps 40 pixels forward on step 0 and
     * 40 back on step 2, so with nothing in the way it ends where it started. Its death pushes it
     * back 48 pixels on step 0.
     */
    public void stepGroupFour() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.poseIndex = 7;
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{4, 5, 3};
                if (this.step == 0) {
                    this.moveWithCollision(this.facingLeft ? -40 : 40, 1);
                }
                if (this.step == 1) {
                    this.drawX += this.facingLeft ? 2 : -2;
                }
                if (this.step == 2) {
                    this.moveWithCollision(this.facingLeft ? 40 : -40, 1);
                    this.drawX += this.facingLeft ? -12 : 12;
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{6, 6};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 6) {
                    this.drawY += 7;
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{6, -1, 6, -1};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 6) {
                    this.drawY += 7;
                }
                if (this.step == 0) {
                    this.moveWithCollision(this.facingLeft ? 48 : -48, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                if (this.dropMode != 1) {
                    this.spawnDrop();
                }
                this.setAction((byte)5);
                break;
            }
            case 6: {
                this.sequence = new byte[]{6, 6, 6};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 6) {
                    this.drawY += 7;
                }
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                this.sequence = new byte[]{0, 0, 1, 1};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{2, 2, 2};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
            }
        }
    }

    /**
     * Enemy kind 6. Its short attack leads into state 16, in which poseIndex is -1 for four frames
     * and the actor is drawn from image 60 through spriteRects. Pose 6 and five pose-9 frames
     * follow, and step 5 spawns a type 6 zone into Game.attackZones at posX.
     */
    public void stepGroupFive() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{2, 3, 4, 5};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{7, 8};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)16);
                break;
            }
            case 3: {
                this.sequence = new byte[]{10, 10};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{10, 10, 10, 12, 11, 12, 11, 12, 11};
                // Death pushes kind 6 back 12 pixels on each of steps 1 to 3.
                if (this.step == 1 || this.step == 2 || this.step == 3) {
                    this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                if (this.dropMode != 1) {
                    this.spawnDrop();
                }
                this.setAction((byte)5);
                break;
            }
            case 6: {
                this.sequence = new byte[]{10, 10, 10};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                this.sequence = new byte[]{0, 0, 1, 1};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{6, 6, 6};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
                break;
            }
            case 16: {
                this.sequence = new byte[]{-1, -1, -1, -1, 6, 9, 9, 9, 9, 9};
                this.poseIndex = this.sequence[this.step];
                if (this.step >= 0 && this.step <= 3) {
                    this.frameIds = new byte[]{0, 1, 2, 2};
                    this.spriteRects = new short[][]{{0, 0, 32, 52}, {32, 0, 33, 52}, {65, 0, 33, 52}};
                    // Facing left nudges frames 1 to 3 one pixel left; frameIds maps the four
                    // steps to rectangles 0, 1, 2 and 2.
                    this.offsetX = this.facingLeft ? new byte[]{0, -1, -1, -1} : new byte[]{0, 0, 0, 0};
                    DrawQueue.addSpriteShorts(60, this.posX + this.offsetX[this.step], this.posY + 12, this.spriteRects[this.frameIds[this.step]], 36, !this.facingLeft ? (byte)0 : 1, 21);
                }
                if (this.step == 5) {
                    int zoneX = this.facingLeft ? this.posX : this.posX;
                    game.spawnAttack(zoneX, this.posY, 6, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
            }
        }
    }

    /**
     * Kinds 7 and 9. The attack lunges 24 pixels on its first frame and lowers pose 6 by 6 pixels.
     * Death pushes back 24 pixels on steps 1 and 2.
     */
    public void stepGroupSix() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{15, 18, 16, 17};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                // Facing left, walk poses 17 and 18 are drawn 11 pixels and 1 pixel further left.
                if (this.facingLeft) {
                    if (this.poseIndex == 17) {
                        this.drawX -= 11;
                    }
                    if (this.poseIndex != 18) break;
                    --this.drawX;
                    break;
                }
                if (this.poseIndex == 13) {
                    this.drawX -= 5;
                }
                if (this.poseIndex != 14) break;
                this.drawX -= 0;
                break;
            }
            case 2: {
                this.sequence = new byte[]{6, 7};
                if (this.step == 0) {
                    this.moveWithCollision(this.facingLeft ? -24 : 24, 1);
                }
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 6) {
                    this.drawY += 6;
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{4, 4};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{4, 4, 4, 4, -1, 4, -1};
                if (this.step == 1 || this.step == 2) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                if (this.dropMode != 1) {
                    this.spawnDrop();
                }
                this.setAction((byte)5);
                break;
            }
            case 6: {
                this.sequence = new byte[]{4, 4, 4};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                this.sequence = new byte[]{0, 0, 1, 1};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{5, 5, 5, 5};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
            }
        }
    }

    /**
     * Kinds 8 and 10. The attack holds pose 10 for eight frames and, on the first, spawns one type
     * 5 zone 12 pixels ahead at posY - height / 2 + 13.
     */
    public void stepGroupSeven() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{11, 14, 12, 13};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                if (this.facingLeft) {
                    if (this.poseIndex == 13) {
                        this.drawX -= 4;
                    }
                    if (this.poseIndex != 14) break;
                    this.drawX += 8;
                    break;
                }
                if (this.poseIndex == 13) {
                    this.drawX -= 2;
                }
                if (this.poseIndex != 14) break;
                this.drawX += 4;
                break;
            }
            case 2: {
                this.sequence = new byte[]{10, 10, 10, 10, 10, 10, 10, 10};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 0) {
                    game.spawnAttack(this.facingLeft ? this.posX - 12 : this.posX + 12, this.posY - this.height / 2 + 13, 5, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{4, 4};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{4, 4, 4, 4, -1, 4, -1};
                if (this.step == 1 || this.step == 2) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                if (this.dropMode != 1) {
                    this.spawnDrop();
                }
                this.setAction((byte)5);
                break;
            }
            case 6: {
                this.sequence = new byte[]{4, 4, 4};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                this.sequence = new byte[]{2, 2, 3, 3};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{8, 8, 9, 9};
                this.poseIndex = this.sequence[this.step];
                // Facing left, wind-up pose 8 is drawn 10 pixels left and pose 9 one pixel right.
                if (this.facingLeft) {
                    if (this.poseIndex == 8) {
                        this.drawX -= 10;
                    }
                    if (this.poseIndex == 9) {
                        ++this.drawX;
                    }
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
            }
        }
    }

    /**
     * Boss kind 12. Its idle and death states clear game.paused, which reactToTarget sets when it
     * starts special 16 or 17, so the pause lasts until the boss is back in idle. The attack
     * sweeps 12 pixels on each of seven pose-17 frames, 84 pixels in all. Three copies of image 58
     * are drawn ahead and bossLmc frames 7 and 6 trail behind on layers 19 and 18.
     */
    public void stepGroupEight() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{19, 20, 21, 22};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{17, 17, 17, 17, 17, 17, 17, 18};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 17) {
                    this.moveWithCollision(this.facingLeft ? -12 : 12, 1);
                    DrawQueue.addImage(58, this.posX + (this.facingLeft ? -37 : 37), this.posY - 1, 36, !this.facingLeft ? (byte)0 : 1, 21);
                    DrawQueue.addImage(58, this.posX + (this.facingLeft ? -30 : 30), this.posY + 6, 36, !this.facingLeft ? (byte)0 : 1, 21);
                    DrawQueue.addImage(58, this.posX + (this.facingLeft ? -30 : 30), this.posY - 7, 36, !this.facingLeft ? (byte)0 : 1, 21);
                }
                if (this.step >= 0 && this.step <= 6) {
                    DrawQueue.addAnimationFrames((byte)44, this.posX + (this.facingLeft ? 0 : -10), this.posY + 10, this.facingLeft, game.bossLmcClips, game.bossLmcFrames[7], 19);
                }
                if (this.step >= 1 && this.step <= 5) {
                    DrawQueue.addAnimationFrames((byte)44, this.posX + (this.facingLeft ? 10 : -20), this.posY + 10, this.facingLeft, game.bossLmcClips, game.bossLmcFrames[6], 18);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{13, 13};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                // Death moves kind 12 back 24 pixels on each pose-14 frame, 72 in all. Unlike the
                // ordinary enemies, it ends without spawnDrop and clears game.paused instead;
                // kinds 11, 13, 14 and 15 end their deaths the same way.
                this.sequence = new byte[]{13, 13, 14, 14, 14, 15, -1, 15};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 14) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)5);
                game.paused = false;
                break;
            }
            case 6: {
                this.sequence = new byte[]{13, 13, 13};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                game.paused = false;
                this.sequence = new byte[]{10, 10, 11, 11};
                this.poseIndex = this.sequence[++this.step % 4];
                if (this.poseIndex != 11) break;
                ++this.drawY;
                break;
            }
            case 8: {
                this.sequence = new byte[]{16, 16, 16, 16};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
                break;
            }
            case 16: {
                this.sequence = new byte[]{23, 24, 24, 24};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 1) {
                    // Special 16 spawns three type 7 zones on step 1. Facing right, the second is
                    // 10 pixels back and 15 lower, and the third 15 pixels ahead and 11 lower.
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 : this.posX, this.posY, 7, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 + 10 : this.posX - 10, this.posY + 15, 7, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 - 15 : this.posX + 15, this.posY + 11, 7, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 17: {
                this.sequence = new byte[]{8, 8, 8, 8, 8, 9, 9, 9, 9, 9};
                this.poseIndex = this.sequence[this.step];
                this.drawY += 3;
                // Special 17 shows overlay frames 2, 3, 1 and 2 at small offsets on steps 1 to 4.
                // Step 5 spawns a type 8 zone half a width ahead facing right, or one and a half
                // widths back from posX facing left. Frame 5 is drawn 6 pixels further out on
                // steps 6 to 9.
                if (this.step >= 1 && this.step <= 4) {
                    this.frameIds = new byte[]{2, 3, 1, 2};
                    this.offsetX = new byte[]{3, -5, -5, 3};
                    this.offsetY = new byte[]{3, 7, 7, 3};
                    DrawQueue.addAnimationFrames((byte)44, this.posX + this.offsetX[this.step - 1], this.posY + this.offsetY[this.step - 1], this.facingLeft, game.bossLmcClips, game.bossLmcFrames[this.frameIds[this.step - 1]], 21);
                }
                if (this.step == 5) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width * 3 / 2 : this.posX + this.width / 2, this.posY + 15, 8, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                if (this.step >= 6 && this.step <= 9) {
                    DrawQueue.addAnimationFrames((byte)44, this.facingLeft ? this.posX - this.width * 3 / 2 - 6 : this.posX + this.width / 2 + 6, this.posY + 15, this.facingLeft, game.bossLmcClips, game.bossLmcFrames[5], 21);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
            }
        }
    }

    /**
     * Boss kind 11. Its plain attack is three poses with no zone. Specials 16 and 17 share one
     * 15-frame sequence that spawns zones ahead on steps 5 to 9: type 9 on steps 5 and 9, type 10
     * on steps 6 and 8, and type 11 on step 7.
     */
    public void stepGroupNine() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{4, 3, 2, 3};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{15, 13, 12};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                System.out.println("aaaaaaaaaaaaaaa");
                this.sequence = new byte[]{5, 5};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{5, 5, 5, 6, -1, 6, -1, 6, -1};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 5) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)5);
                game.paused = false;
                break;
            }
            case 6: {
                this.sequence = new byte[]{5, 5, 5};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                game.paused = false;
                this.sequence = new byte[]{0, 0, 1, 1};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{14, 14, 14, 14};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
                break;
            }
            case 16: 
            case 17: {
                this.sequence = new byte[]{14, 15, 13, 12, 7, 9, 10, 8, 8, 8, 8, 8, 8, 8, 8};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 5 || this.step == 9) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 - 12 : this.posX + 48, this.posY + 8, 9, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                if (this.step == 6 || this.step == 8) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 - 12 : this.posX + 48, this.posY + 8, 10, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                if (this.step == 7) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 - 12 : this.posX + 48, this.posY + 6, 11, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
            }
        }
    }

    /**
     * Boss kind 13. Special 16 spawns type 12 zones half a width ahead on steps 4, 6 and 8, at
     * heights +12, -12 and 0 from posY.
     */
    public void stepGroupTen() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{8, 11, 9, 10};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{14, 13};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{15, 15};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{15, 15, 15, 16, -1, 16, -1};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 15) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)5);
                game.paused = false;
                break;
            }
            case 6: {
                this.sequence = new byte[]{15, 15, 15};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                game.paused = false;
                this.sequence = new byte[]{0, 1, 0, 2};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{12, 12, 12, 12};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
                break;
            }
            case 16: {
                this.sequence = new byte[]{7, 7, 7, 3, 4, 5, 6, 3, 4, 4, 4, 4, 4, 4};
                this.poseIndex = this.sequence[this.step];
                if (this.step == 4) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 : this.posX + this.width / 2, this.posY + 12, 12, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                if (this.step == 6) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 : this.posX + this.width / 2, this.posY - 12, 12, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                if (this.step == 8) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width / 2 : this.posX + this.width / 2, this.posY, 12, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 17: {
                // Special 17 keeps poseIndex -1 for five frames and draws image 55 itself,
                // alternating two rectangles. Step 2 makes five 24-pixel moves, up to 120 pixels;
                // any blocked move reverses facing, so the moves after it head back.
                this.sequence = new byte[]{-1, -1, -1, -1, -1};
                this.poseIndex = this.sequence[this.step];
                this.spriteRects = new short[][]{{0, 0, 36, 52}, {36, 0, 34, 54}};
                if (this.step == 0 || this.step == 3) {
                    DrawQueue.addSpriteShorts(55, this.posX, this.posY + 12, this.spriteRects[1], 36, this.facingLeft ? (byte)1 : (byte)0, 21);
                }
                if (this.step == 1 || this.step == 4) {
                    DrawQueue.addSpriteShorts(55, this.posX, this.posY + 10, this.spriteRects[0], 36, this.facingLeft ? (byte)1 : (byte)0, 21);
                }
                if (this.step == 2) {
                    this.moveWithCollision(this.facingLeft ? -24 : 24, 1);
                    this.moveWithCollision(this.facingLeft ? -24 : 24, 1);
                    this.moveWithCollision(this.facingLeft ? -24 : 24, 1);
                    this.moveWithCollision(this.facingLeft ? -24 : 24, 1);
                    this.moveWithCollision(this.facingLeft ? -24 : 24, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
            }
        }
    }

    /**
     * Boss kind 15. Its twelve-pose attack moves 12 pixels on steps 4 to 6 and 8 to 11, 84 pixels
     * in all, with small drawY nudges for poses 11, 12, 13 and 18.
     */
    public void stepGroupEleven() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{3, 4, 5, 6};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{12, 13, 11, 10, 15, 16, 14, 17, 18, 20, 21, 19};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 12 || this.poseIndex == 13) {
                    this.drawY += 3;
                }
                if (this.poseIndex == 11) {
                    this.drawY += 2;
                }
                if (this.poseIndex == 18) {
                    this.drawY += 9;
                }
                if (this.step >= 4 && this.step <= 6) {
                    this.moveWithCollision(this.facingLeft ? -12 : 12, 1);
                }
                if (this.step >= 8 && this.step <= 11) {
                    this.moveWithCollision(this.facingLeft ? -12 : 12, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{7, 7};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{7, 7, 7, 8, -1, 8, -1};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 7) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)5);
                game.paused = false;
                break;
            }
            case 6: {
                this.sequence = new byte[]{7, 7, 7};
                this.poseIndex = this.sequence[this.step];
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                game.paused = false;
                this.sequence = new byte[]{2, 1, 2, 0};
                this.poseIndex = this.sequence[++this.step % 4];
                break;
            }
            case 8: {
                this.sequence = new byte[]{10, 10, 10, 10};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
                break;
            }
            case 16: {
                this.sequence = new byte[]{10, 10, 10, 15, 16, 14, 14, 14};
                this.poseIndex = this.sequence[this.step];
                // Special 16 spawns effect type 5 at step 0 and a type 14 zone on step 3. The zone
                // is placed 24 pixels on the side opposite the facing and one height above posY.
                if (this.step == 0) {
                    game.spawnEffect(this.posX + (this.facingLeft ? this.width + 30 : -30), this.posY - this.height * 2 + 15, (byte)5, 0, 0, 0, 0);
                }
                if (this.step == 3) {
                    game.spawnAttack(this.facingLeft ? this.posX + 24 : this.posX - 24, this.posY - this.height, 14, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 17: {
                // Special 17 is six frames of pose 9 with no zone and no movement.
                this.sequence = new byte[]{9, 9, 9, 9, 9, 9};
                this.poseIndex = this.sequence[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
            }
        }
    }

    /**
     * Boss kind 14, which updateAndDraw draws 20 pixels below drawY, so several poses take 10 back
     * off drawY. Special 16 spawns a pair of type 15 zones on steps 1, 4 and 7. Special 17 draws
     * frames from skillJlfwClips on steps 1 to 16 and spawns a type 16 zone on step 8 with the
     * direction flag inverted.
     */
    public void stepGroupTwelve() {
        switch (this.actionState) {
            case 1: {
                if (!this.canStep) break;
                this.sequence = new byte[]{3, 4, 5, 2};
                this.poseIndex = this.sequence[++this.step % 4];
                this.moveWithCollision(this.facingLeft ? (int)(-this.walkSpeed) : (int)this.walkSpeed, 1);
                break;
            }
            case 2: {
                this.sequence = new byte[]{6, 7, 6, 7, 6, 7};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 7) {
                    ++this.drawY;
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 3: {
                this.sequence = new byte[]{8, 8};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 8) {
                    this.drawY -= 10;
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 4: {
                this.sequence = new byte[]{8, 8, 8, 9, -1, 9, -1};
                this.poseIndex = this.sequence[this.step];
                this.drawY -= 10;
                if (this.poseIndex == 8) {
                    this.moveWithCollision(this.facingLeft ? 24 : -24, 1);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)5);
                game.paused = false;
                break;
            }
            case 6: {
                this.sequence = new byte[]{8, 8, 8};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 8) {
                    this.drawY -= 10;
                }
                this.offsetY = new byte[]{-3, -6, -3};
                this.moveWithCollision(this.facingLeft ? 12 : -12, 1);
                this.drawY = this.offsetY[this.step];
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 7: {
                game.paused = false;
                this.sequence = new byte[]{0, 0, 1, 1};
                this.poseIndex = this.sequence[++this.step % 4];
                if (this.poseIndex != 0) break;
                ++this.drawY;
                break;
            }
            case 8: {
                this.sequence = new byte[]{0, 0, 0, 0};
                this.poseIndex = this.sequence[this.step];
                if (this.poseIndex == 0) {
                    ++this.drawY;
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)2);
                break;
            }
            case 16: {
                this.sequence = new byte[]{13, 14, 14, 13, 14, 14, 13, 14, 14, 14, 14, 14};
                this.drawY -= 10;
                this.poseIndex = this.sequence[this.step];
                if (this.step == 1 || this.step == 4 || this.step == 7) {
                    game.spawnAttack(this.facingLeft ? this.posX - 36 : this.posX + 36, this.posY - this.height / 2 + 6, 15, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                    game.spawnAttack(this.facingLeft ? this.posX - 12 : this.posX + 12, this.posY + 6, 15, this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
                break;
            }
            case 17: {
                this.sequence = new byte[]{10, 11, 10, 11, 10, 11, 10, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12};
                this.drawY -= 10;
                this.poseIndex = this.sequence[this.step];
                if (this.step >= 1 && this.step <= 16) {
                    this.frameIds = new byte[]{0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    DrawQueue.addAnimationFrames((byte)56, this.posX + (this.facingLeft ? -this.width + 10 : -this.width / 2 - 10), this.posY + 15, !this.facingLeft, game.skillJlfwClips, game.skillJlfwFrames[this.frameIds[this.step - 1]], 19);
                }
                if (this.step == 8) {
                    game.spawnAttack(this.facingLeft ? this.posX - this.width * 2 - 4 : this.posX + this.width * 2 - 24, this.posY - 12, 16, !this.facingLeft, 0, 0, 0, 0, 0, Game.attackZones);
                }
                ++this.step;
                if (this.step != this.sequence.length) break;
                this.setAction((byte)7);
            }
        }
    }

    /**
     * Enemy patrols, walk frames, lunges and knockback all move through here rather than moveBy.
     * Enemy movement therefore has no fall and no air state: a probe that passes canFallAt or
     * meets a slope, or a wall at the probe, turns the actor around instead.
     */
    public void moveWithCollision(int dx, int dy) {
        // This probes ahead of the actor. Moving left probes posX + dx; moving right probes 12
        // pixels past the right edge (dx + width + 12), so patrolling actors turn before touching a
        // wall.
        int probeX = this.posX + (dx < 0 ? dx : dx + this.width + 12);
        if (game.camera.canFallAt(probeX, this.posY + dy) || game.camera.isBottomSlopeAt(probeX, this.posY + dy) || game.camera.isTopSlopeAt(probeX, this.posY + dy) || game.camera.isBottomSlopeAt(probeX, this.posY + dy - this.height) || game.camera.isTopSlopeAt(probeX, this.posY + dy - this.height)) {
            // A blocked probe at foot or head level snaps posY to one pixel above the row boundary
            // and reverses facing, without moving horizontally. With dy = 1 and posY 287: 288 / 24
            // * 24 - 1 = 287, so an actor already resting on a row stays put.
            this.posY = (short)((this.posY + dy) / 24 * 24 - 1);
            this.facingLeft = !this.facingLeft;
        } else {
            // The wall check is a single point 12 pixels above the feet at the probe x. If it is
            // open, the full dx is applied without checking any point in between.
            if (game.camera.isOpenAt(probeX, this.posY - 12)) {
                this.posX += dx;
            } else {
                this.facingLeft = !this.facingLeft;
            }
            // In game state 11 the result is clamped to the map width and to a y of at least 10,
            // as moveBy does when no trigger is active.
            if (GameCanvas.gameState == 11) {
                this.posX = (short)Math.max(0, this.posX);
                this.posX = (short)Math.min(this.posX, LevelRenderer.mapDims[0] * 24 - this.width);
                this.posY = (short)Math.max(10, this.posY);
            }
        }
    }

    /**
     * Moves the hero with collision in this order: a horizontal step checked at feet and head,
     * level object contact, then vertical movement with floor, rope, ceiling and slope handling.
     * Falls in the air states end through land, and grounded states that lose the floor or hit a
     * ceiling reach state 12 through bumped.
     */
    public void moveBy(int dx, int dy) {
        // The box is refreshed first so width and height match the current pose before any probe.
        this.refreshBox();
        LevelRenderer levelRenderer = game.camera;
        // This is the horizontal probe offset. Moving left probes the left edge plus dx; moving
        // right probes dx + width, the leading right edge. The dx == 0 branch only matters for the
        // value, because the horizontal block below is skipped when dx is 0.
        int probeOffset = dx + (dx < 0 ? 0 : (dx == 0 ? (this.facingLeft ? 0 : this.width) : this.width));
        if (dx != 0) {
            if (levelRenderer.isOpenAt(this.posX + probeOffset, this.posY) && levelRenderer.isOpenAt(this.posX + probeOffset, this.posY - this.height)) {
                this.posX += dx;
            } else {
                // A blocked step snaps the leading edge against the tile. With tileWidth 24,
                // moving right from posX 100 by 8 with width 21 probes x 129 and gives 120 - 21 -
                // 1 = 98. Moving left from 50 by -8 probes x 42 and gives 24 + 24 = 48.
                this.posX = dx < 0 ? (short)((this.posX + probeOffset) / LevelRenderer.tileWidth * LevelRenderer.tileWidth + LevelRenderer.tileWidth) : (short)((this.posX + probeOffset) / LevelRenderer.tileWidth * LevelRenderer.tileWidth - this.width - 1);
            }
        }
        // A touched level object whose column 2 is 14 places the hero 8 pixels above its column 1
        // value. It also shifts posX 3 pixels right when its column 5 is 0, and left otherwise.
        // Each lookup calls hitTestObject again.
        if (levelRenderer.hitTestObject(levelRenderer.levelObjects) != -1) {
            if (levelRenderer.levelObjects[levelRenderer.hitTestObject(levelRenderer.levelObjects)][2] == 14) {
                this.posY = levelRenderer.levelObjects[levelRenderer.hitTestObject(levelRenderer.levelObjects)][1] - 8;
                if (levelRenderer.levelObjects[levelRenderer.hitTestObject(levelRenderer.levelObjects)][5] == 0) {
                    this.posX += 3;
                } else {
                    this.posX -= 3;
                }
            }
        }
        if (dy > 0) {
            if (levelRenderer.hitTestObject(levelRenderer.levelObjects) != -1) {
                if (levelRenderer.levelObjects[levelRenderer.hitTestObject(levelRenderer.levelObjects)][2] == 14) {
                    // Contact with such an object while moving down counts as landing, and posY
                    // keeps the value set above.
                    this.land();
                }
            } else if (!levelRenderer.canFallAt(this.posX + 5, this.posY + dy) || !levelRenderer.canFallAt(this.posX + this.width - 5, this.posY + dy)) {
                // This branch runs when either foot probe (5 pixels in from each side) fails
                // canFallAt at the new height. The fall ends and posY snaps to one pixel above the
                // tile-row boundary below.
                this.land();
                this.posY = (short)((this.posY + dy) / LevelRenderer.tileHeight * LevelRenderer.tileHeight - 1);
            } else if (levelRenderer.isRopeAt(this.posX + this.width / 2, this.posY + dy)) {
                this.land();
                this.posY = (short)((this.posY + dy) / LevelRenderer.tileHeight * LevelRenderer.tileHeight - 1);
            } else {
                this.posY += dy;
                if (this.actionState != 12 && this.actionState != 10 && this.actionState != 3 && this.actionState != 4 && this.actionState != 14) {
                    this.bumped = true;
                }
            }
        } else if (dy < 0) {
            // Rising continues only when both top corners, at posY + dy - height, pass canRiseAt.
            if (levelRenderer.canRiseAt(this.posX, this.posY + dy - this.height) && levelRenderer.canRiseAt(this.posX + this.width, this.posY + dy - this.height)) {
                this.posY += dy;
            } else {
                // On a blocked rise the head is placed at the bottom of the blocking row and
                // bumped sends the player into state 12. Example with tileHeight 24, posY 130, dy
                // -11, height 35: 84 / 24 * 24 = 72, + 24 + 35 gives posY 131.
                this.posY = (short)((this.posY + dy - this.height) / LevelRenderer.tileHeight * LevelRenderer.tileHeight + LevelRenderer.tileHeight + this.height);
                this.bumped = true;
            }
        }
        // Slopes only adjust the player on a downward move. Example for a bottom slope: posY 130
        // with centre x 110 gives 120 + 24 - 14 - 1 = 129, so the height falls as x grows within
        // the tile. slopeDir records which slope was met.
        if (levelRenderer.isBottomSlopeAt(this.posX + this.width / 2, this.posY) && dy > 0) {
            this.land();
            this.posY = (short)(this.posY / 24 * 24 + 24 - (this.posX + this.width / 2) % 24 - 1);
            this.slopeDir = -1;
        } else if (levelRenderer.isTopSlopeAt(this.posX + this.width / 2, this.posY) && dy > 0) {
            this.land();
            // Top slope mirror of the above: posY 130 with centre x 110 gives 120 + 14 - 1 = 133,
            // rising with x. slopeDir becomes 1.
            this.posY = (short)(this.posY / 24 * 24 + (this.posX + this.width / 2) % 24 - 1);
            this.slopeDir = 1;
        } else {
            this.slopeDir = 0;
            // No slope under the player: slopeDir returns to 0, and a free fall or ceiling hit
            // flagged above starts state 12 now. bumped is cleared right after, so it never
            // carries into the next call.
            if (this.bumped) {
                this.setAction((byte)12);
            }
        }
        this.bumped = false;
        if (GameCanvas.gameState == 11) {
            // While triggered, the hero is held between the camera's left edge and triggerEndX
            // minus its width.
            if (levelRenderer.triggered) {
                this.posX = (short)Math.max(LevelRenderer.cameraX, this.posX);
                this.posX = (short)Math.min(this.posX, levelRenderer.triggerEndX - this.width);
            } else {
                this.posX = (short)Math.max(0, this.posX);
                this.posX = (short)Math.min(this.posX, LevelRenderer.mapDims[0] * 24 - this.width);
            }
            this.posY = (short)Math.max(10, this.posY);
        }
    }

    // Steps the player toward (targetX, targetY) by at most stepX/stepY; true once reached or after 30 steps.
    public static boolean approachTarget(Player player, int targetX, int targetY, int stepX, int stepY) {
        // Each axis closes by at most stepX or stepY per call and snaps once within that distance.
        // Example: x from 0 to 100 with stepX = 8 takes 12 steps to 96 and snaps on the 13th.
        if (Math.abs(player.posX - targetX) > stepX) {
            if (player.posX < targetX) {
                player.posX += stepX;
            } else {
                player.posX -= stepX;
            }
        } else {
            player.posX = targetX;
        }
        if (Math.abs(player.posY - targetY) > stepY) {
            if (player.posY < targetY) {
                player.posY += stepY;
            } else {
                player.posY -= stepY;
            }
        } else {
            player.posY = targetY;
        }
        // Reaching the target returns true without advancing step.
        if (player.posX == targetX && player.posY == targetY) {
            return true;
        }
        // step is shared with animation. The caller must zero it first, and the cap of 30 ends the
        // approach even when stepX or stepY is 0.
        ++player.step;
        return player.step >= 30;
    }

    /**
     * Damage to this actor from an attack and defense pair given by the caller. Hits are ignored
     * during the immunity window and in states 4 and 5. Otherwise the difference is scaled by type
     * and floored at 1. When rollChance(magicPower) succeeds only a type 4 effect plays; otherwise
     * health drops, the number is shown, hurt state 3 starts and the screen shakes for 5 frames.
     */
    public void applyHit(int hitType, int attack, int defense) {
        if (this.hitTimer > 0) {
            return;
        }
        if (this.actionState == 5 || this.actionState == 4) {
            return;
        }
        // Example: attack = 30 and defense = 10 give 20, so randomRange(24, 26), doubled for types 1 to 5.
        // A type outside 0 to 5 keeps the raw difference.
        int damage = attack - defense;
        switch (hitType) {
            case 0: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 1;
                break;
            }
            case 1: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 2;
                break;
            }
            case 2: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 2;
                break;
            }
            case 3: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 2;
                break;
            }
            case 4: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 2;
                break;
            }
            case 5: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 2;
            }
        }
        // The immunity window starts even when the roll below avoids the damage.
        this.hitTimer = 10;
        if (damage < 1) {
            damage = 1;
        }
        // Health is tested before this hit's damage is taken, so a hit that brings health to 0
        // still plays hurt state 3. stepSequence's zero-health check starts death on a later
        // frame.
        if (this.health <= 0) {
            this.setAction((byte)4);
        } else {
            if (game.rollChance(this.magicPower)) {
                game.spawnEffect(this.posX + (this.facingLeft ? -17 : -17), this.posY - this.height, (byte)4, 0, 0, 0, 0);
            } else {
                game.spawnEffect(this.posX + (this.facingLeft ? 10 : 0), this.posY - this.height * 2, (byte)0, 0, 0, 0, damage);
                this.health -= damage;
                game.spawnEffect(this.posX + (this.facingLeft ? 0 : 0), this.posY - 5, (byte)3, this.facingLeft ? 1 : 0, 0, 0, 0);
                this.setAction((byte)3);
                LevelRenderer.shakeTimer = 5;
            }
        }
    }

    /**
     * Damage to this actor from the hero's attack. Actors with ammo 0 take none, and hits are
     * ignored during the 3-frame immunity set below and in states 3, 4 and 5.
     */
    public void applyHeroHit(int hitType, boolean knockback) {
        if (this.ammo == 0) {
            return;
        }
        if (this.hitTimer > 0) {
            return;
        }
        if (this.actionState == 5 || this.actionState == 4 || this.actionState == 3) {
            return;
        }
        // Damage taken from the hero is attack minus this actor's defense. A roll on the hero's
        // rollBase doubles the hero's attack first. Example: attack 48 and defense 9 give 39, and
        // type 0 then draws from randomRange(46, 52).
        int damage = game.player.attackPower - this.defensePower;
        if (game.rollChance(game.player.rollBase)) {
            damage = game.player.attackPower * 2 - this.defensePower;
        }
        switch (hitType) {
            case 0: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 1;
                break;
            }
            case 1: {
                // Types 1 and 2 add a second, independent roll scaled by the hero's skillLevels[0] or [1].
                // Any other type keeps the raw difference.
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 2 + game.player.skillLevels[0] * game.randomRange(damage + damage / 5, damage + damage / 3) * 2;
                break;
            }
            case 2: {
                damage = game.randomRange(damage + damage / 5, damage + damage / 3) * 2 + game.player.skillLevels[1] * game.randomRange(damage + damage / 5, damage + damage / 3) * 2;
            }
        }
        if (damage < 1) {
            damage = 1;
        }
        game.spawnEffect(this.posX, this.posY - this.height * 2, (byte)0, 0, 0, 0, damage);
        this.health -= damage;
        this.hitTimer = 3;
        if (this.health <= 0) {
            this.setAction((byte)4);
            // The hero gains this actor's experience on the hit that brings its health to 0.
            this.gainExperience(game.player);
        } else {
            // A knockback hit always pushes back. A normal hit flinches only when the actor
            // is not mid-attack, so state 2 is never interrupted.
            if (knockback) {
                this.setAction((byte)6);
            } else if (this.actionState != 2) {
                this.setAction((byte)3);
            }
            game.spawnEffect(this.posX + (this.facingLeft ? 0 : 0), this.posY - 5, (byte)3, this.facingLeft ? 1 : 0, 0, 0, 0);
        }
    }

    public void setAction(byte action) {
        // Going back to idle while a direction key is still held (pendingAction) turns into
        // walking instead. facingLeft is restored from walkFacingLeft, which holds the value to
        // copy into facingLeft: the left-walk keys set it true.
        if (action == 0 && this.actionState != 1 && this.pendingAction) {
            this.facingLeft = this.walkFacingLeft;
            this.requestedState = 1;
            this.step = 0;
            return;
        }
        this.step = 0;
        this.requestedState = action;
    }

    public void gainExperience(Player player) {
        player.experience += this.experience;
        // Only one level is gained per call and the remainder carries over. Example at level 5:
        // expToNext 35, experience 30 + 12 = 42 gives level 6 with 7 left and 5 stat points, plus
        // a skill point because 6 is even. recalcStats then raises expToNext to 46.
        if (player.experience >= player.expToNext) {
            ++player.level;
            player.experience -= player.expToNext;
            player.statPoints += 5;
            if (player.level % 2 == 0) {
                ++player.skillPoints;
            }
            player.recalcStats();
            player.health = player.maxHealth;
            player.stamina = player.maxStamina;
            player.setAction((byte)15);
        }
    }

    /**
     * Ends a fall for the air states 10, 12 and 14 only. Walking resumes if a walk key is held;
     * otherwise landing state 11 plays, and a type 1 effect appears at the feet. Other states pass
     * through unchanged, so moveBy can call this on every floor contact.
     */
    private void land() {
        if (this.actionState == 14 || this.actionState == 12 || this.actionState == 10) {
            if (this.pendingAction) {
                this.setAction((byte)1);
            } else {
                this.setAction((byte)11);
            }
            game.spawnEffect(this.posX + (this.facingLeft ? -26 : -30), this.posY + 10, (byte)1, 0, 0, 0, 0);
        }
    }

    /**
     * Loot roll at the end of an enemy's death. Only results 5 to 9 of randomInt(10) drop
     * anything: 5 to 7 add a pickup of dropKind chosen from a 37-entry table, 8 drops gear type 0
     * and 9 drops gear type 1.
     */
    public void spawnDrop() {
        switch (game.randomInt(10)) {
            case 8: {
                byte[] table = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 2, 2};
                // The gear tier is level / 11 capped at 7, so level 30 gives 2 and level 90 gives
                // 7. The ten-entry table holds 0 five times, 1 three times and 2 twice.
                game.dropGear(this.posX, this.posY, 0, this.level / 11 <= 7 ? this.level / 11 : 7, table[game.randomInt(10)]);
                break;
            }
            case 5: 
            case 6: 
            case 7: {
                // The 37 entries weight the pickup value: 0 to 4 appear five times each, 5 and 6
                // three times each, and 9, 10 and 11 twice each.
                byte[] table = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 9, 9, 10, 10, 11, 11};
                game.addPickup(this.posX, this.posY, this.dropKind, table[game.randomInt(37)]);
                break;
            }
            case 9: {
                byte[] table = new byte[]{0, 0, 0, 0, 0, 1, 1, 1, 2, 2};
                game.dropGear(this.posX, this.posY, 1, this.level / 11 <= 7 ? this.level / 11 : 7, table[game.randomInt(10)]);
            }
        }
    }

    /**
     * Hero input; nothing happens while inputLocked or game.sceneDone is set. Codes 48 to 57 are
     * the characters '0' to '9', and some negative codes share their cases for jump, walk, down
     * and action.
     */
    public void onKeyPressed(int keyCode) {
        if (this.inputLocked) {
            return;
        }
        if (game.sceneDone) {
            return;
        }
        switch (keyCode) {
            case -7: {
                // Key -7 switches the canvas to state 22 and stops the music track when music is
                // on. Key -6 clears the effect list and switches to state 23.
                game.canvas.setState((byte)22);
                if (game.canvas.musicOn) {
                    game.canvas.audio.stopTrack();
                    break;
                }
                break;
            }
            case -6: {
                Game.effectList.removeAllElements();
                game.canvas.setState((byte)23);
                this.step = 0;
                break;
            }
            case 48: {
                // Column 0 of the potion slot is its count and column 2 the effect id passed to
                // applyEffect; an empty slot does nothing.
                if (this.slotStats[this.potionSlot][0] <= 0) break;
                game.canvas.applyEffect(this.slotStats[this.potionSlot][2]);
                byte[] potion = this.slotStats[this.potionSlot];
                potion[0] = (byte)(potion[0] - 1);
                break;
            }
            case -1: 
            case 50: {
                // Jumping is allowed only from idle or walking. Jumping while walking sets steering,
                // so the jump carries horizontal drift.
                if (this.actionState != 0 && this.actionState != 1) break;
                if (this.actionState == 1) {
                    this.steering = true;
                } else {
                    this.steering = false;
                }
                this.velocityY = -26;
                this.setAction((byte)9);
                break;
            }
            case 49: {
                // Keys 49 and 51 jump while turning the hero left or right, always with drift.
                if (this.actionState != 0 && this.actionState != 1) break;
                this.steering = true;
                this.facingLeft = true;
                this.velocityY = -26;
                this.setAction((byte)9);
                break;
            }
            case 51: {
                if (this.actionState != 0 && this.actionState != 1) break;
                this.steering = true;
                this.facingLeft = false;
                this.velocityY = -26;
                this.setAction((byte)9);
                break;
            }
            case -3: 
            case 52: {
                // A left key held during a rise, fall or drop only turns the hero and enables
                // drift. In any state other than idle it still records the key and pendingAction,
                // so setAction turns the next return to idle into walking.
                this.heldKeys[0] = keyCode;
                this.pendingAction = true;
                this.walkFacingLeft = true;
                if (this.actionState == 0) {
                    this.facingLeft = true;
                    this.setAction((byte)1);
                    this.walkDirection = 0;
                    break;
                }
                if (this.actionState != 9 && this.actionState != 10 && this.actionState != 12) break;
                this.facingLeft = true;
                this.steering = true;
                break;
            }
            case -4: 
            case 54: {
                this.heldKeys[1] = keyCode;
                this.pendingAction = true;
                this.walkFacingLeft = false;
                if (this.actionState == 0) {
                    this.facingLeft = false;
                    this.setAction((byte)1);
                    this.walkDirection = 1;
                    break;
                }
                if (this.actionState != 9 && this.actionState != 10 && this.actionState != 12) break;
                this.facingLeft = false;
                this.steering = true;
                break;
            }
            case -2: 
            case 56: {
                if (this.actionState != 0) break;
                this.lookingDown = true;
                break;
            }
            case -5: 
            case 53: {
                // The same key is overloaded by state: in the air it starts state 14, on the
                // ground it tries a pickup before falling back to the combo attack, and
                // during an attack it extends the combo.
                if (this.actionState == 9 || this.actionState == 10) {
                    this.setAction((byte)14);
                    break;
                }
                if (this.actionState == 0 || this.actionState == 1) {
                    if (game.checkPickups() || game.checkGearDrops()) {
                        // On the ground, picking up a drop takes priority over the attack.
                        game.checkAutoItems();
                        break;
                    }
                    this.setAction((byte)2);
                    this.comboLength = 4;
                    break;
                }
                // A combo attack grows by 4 frames per extra press during state 2: one press plays
                // 4 frames, a second press 8, and a third the whole 11-frame sequence. comboLength 12 is
                // never reached by step because the sequence length ends the state at 11.
                if (this.actionState != 2 || this.comboLength != 4) {
                    if (this.actionState != 2 || this.comboLength != 8) break;
                    this.comboLength = 12;
                    break;
                }
                this.comboLength = 8;
                break;
            }
            case 57: {
                // Both specials need at least 20 stamina and the idle state; key 57 also sets
                // game.blocksLand.
                if (this.stamina < 20 || this.actionState != 0) break;
                this.setAction((byte)17);
                game.blocksLand = true;
                this.stamina -= 20;
                break;
            }
            case 55: {
                if (this.stamina < 20 || this.actionState != 0) break;
                this.setAction((byte)16);
                this.stamina -= 20;
                break;
            }
        }
    }

    public void onKeyReleased(int keyCode) {
        // Any key release clears lookingDown, not just the key that set it.
        this.lookingDown = false;
        if (game.sceneDone) {
            return;
        }
        // -999 marks an empty key slot. Releasing the remembered walk key drops pendingAction and
        // steering, so air steering stops as well.
        if (this.heldKeys[0] == keyCode) {
            this.pendingAction = false;
            this.heldKeys[0] = -999;
            this.steering = false;
        }
        if (this.heldKeys[1] == keyCode) {
            this.pendingAction = false;
            this.heldKeys[1] = -999;
            this.steering = false;
        }
        if (this.heldKeys[2] == keyCode) {
            this.heldKeys[2] = -999;
            return;
        }
        // Unless slot 2 matched, a release during state 1 or 13 returns the hero to idle, and the
        // 1-pixel moveBy checks the floor at once. pendingAction, cleared above for a walk key,
        // decides whether setAction turns that idle back into walking.
        if (this.actionState == 1 || this.actionState == 13) {
            this.setAction((byte)0);
            this.moveBy(0, 1);
        }
    }

    /**
     * Boss patrol and decision routine, which does nothing once health reaches 0. In walk state 1
     * it may stop to idle, choose an attack when the target is in its zone, or walk back and forth
     * around homeX. In idle state 7 it faces the target and resumes walking after idleLimit
     * frames.
     */
    public void reactToTarget(Entity actor, Entity target, int reach) {
        if (this.health <= 0) {
            return;
        }
        int actorCenter = actor.posX + actor.width / 2;
        int targetCenter = target.posX + target.width / 2;
        switch (actor.actionState) {
            case 1: {
                // step counts walk frames here; every 20th frame it restarts, and rollChance(10)
                // may stop the boss in idle.
                if (this.step == 20) {
                    this.step = 0;
                    if (game.rollChance(10)) {
                        this.setAction((byte)7);
                    }
                }
                // The target's centre must lie from homeX - range to homeX + range + 30 and be
                // less than 30 pixels away vertically, and spotted must be set. Example: homeX 400
                // and range 100 accept target centres from 300 to 530.
                if (targetCenter <= actor.homeX + actor.range + 30 && targetCenter >= actor.homeX - actor.range && Math.abs(target.posY - actor.posY) < 30 && this.spotted) {
                    // Within reach, a passed rollChance(70) leads to a second rollChance(70) that
                    // chooses a special over walking. The special is 16 when the target is to the
                    // left and 17 when it is to the right, and both set game.paused. Within 24
                    // pixels, rollChance(80) picks wind-up state 8, else the special. Equal
                    // centres fall through to patrolling.
                    if (Math.abs(actorCenter - targetCenter) < reach && game.rollChance(70)) {
                        if (actorCenter > targetCenter) {
                            this.facingLeft = true;
                            if (game.rollChance(70)) {
                                game.paused = true;
                                this.inputLocked = true;
                                this.setAction((byte)16);
                            } else {
                                this.setAction((byte)1);
                            }
                            this.spotted = false;
                            return;
                        }
                        if (actorCenter < targetCenter) {
                            this.facingLeft = false;
                            if (game.rollChance(70)) {
                                game.paused = true;
                                this.inputLocked = true;
                                this.setAction((byte)17);
                            } else {
                                this.setAction((byte)1);
                            }
                            this.spotted = false;
                            return;
                        }
                    } else if (Math.abs(actorCenter - targetCenter) < 24 && game.rollChance(80)) {
                        if (actorCenter > targetCenter) {
                            this.facingLeft = true;
                            if (game.rollChance(80)) {
                                this.setAction((byte)8);
                            } else {
                                game.paused = true;
                                this.inputLocked = true;
                                this.setAction((byte)16);
                            }
                            this.spotted = false;
                            return;
                        }
                        if (actorCenter < targetCenter) {
                            this.facingLeft = false;
                            if (game.rollChance(80)) {
                                this.setAction((byte)8);
                            } else {
                                game.paused = true;
                                this.inputLocked = true;
                                this.setAction((byte)17);
                            }
                            this.spotted = false;
                            return;
                        }
                    }
                }
                // The patrol turns at homeX - range / 2 and homeX + range / 2 and sets spotted on
                // each turn; homeX 400 with range 100 turns at 350 and 450.
                if (actor.facingLeft) {
                    if (actorCenter < this.homeX - this.range / 2) {
                        actor.facingLeft = false;
                        this.spotted = true;
                        break;
                    }
                    this.moveWithCollision(-actor.walkSpeed, 1);
                    break;
                }
                if (actorCenter > this.homeX + this.range / 2) {
                    actor.facingLeft = true;
                    this.spotted = true;
                    break;
                }
                this.moveWithCollision(actor.walkSpeed, 1);
                break;
            }
            case 7: {
                // While idle the boss faces the target every frame; leaving idle draws the next
                // idleLimit from randomRange(5, 10).
                if (actor.posX < target.posX) {
                    this.facingLeft = false;
                } else {
                    this.facingLeft = true;
                }
                if (this.step <= this.idleLimit) break;
                this.setAction((byte)1);
                this.idleLimit = game.randomRange(5, 10);
            }
        }
    }

    /**
     * Enemy patrol routine for kinds 2 to 10, shaped like reactToTarget but with a narrower
     * choice: a target in range always leads to wind-up state 8, never to a special.
     */
    public void reactToNearby(Entity actor, Entity target, int reach) {
        if (this.health <= 0) {
            return;
        }
        int actorCenter = actor.posX + actor.width / 2;
        int targetCenter = target.posX + target.width / 2;
        switch (actor.actionState) {
            case 1: {
                // Every 20 walk frames step restarts, and rollChance(50) may stop the enemy in
                // idle.
                if (this.step == 20) {
                    this.step = 0;
                    if (game.rollChance(50)) {
                        this.setAction((byte)7);
                    }
                }
                // The zone runs from homeX to homeX + range only, with 60 pixels of vertical
                // tolerance and the kind's reach measured between centres. Example: homeX 200 and
                // range 96 accept target centres from 200 to 296.
                if (targetCenter <= actor.homeX + actor.range && targetCenter >= actor.homeX && Math.abs(target.posY - actor.posY) < 60 && this.spotted && Math.abs(actorCenter - targetCenter) < reach) {
                    if (actorCenter < targetCenter) {
                        this.facingLeft = false;
                        this.setAction((byte)8);
                        this.spotted = false;
                        return;
                    }
                    if (actorCenter > targetCenter) {
                        this.facingLeft = true;
                        this.spotted = false;
                        this.setAction((byte)8);
                        return;
                    }
                }
                if (actor.facingLeft) {
                    if (actorCenter < this.homeX - this.range / 2) {
                        actor.facingLeft = false;
                        this.spotted = true;
                        break;
                    }
                    this.moveWithCollision(-actor.walkSpeed, 1);
                    break;
                }
                // Walking right sets spotted on every frame, while walking left sets it only at
                // the turn.
                this.spotted = true;
                if (actorCenter > this.homeX + this.range / 2) {
                    actor.facingLeft = true;
                    break;
                }
                this.moveWithCollision(actor.walkSpeed, 1);
                break;
            }
            case 7: {
                // After idleLimit frames the enemy walks again, reversing facing when
                // rollChance(50) passes, and draws the next idleLimit from randomRange(10, 15).
                if (this.step <= this.idleLimit) break;
                this.setAction((byte)1);
                if (game.rollChance(50)) {
                    this.facingLeft = !this.facingLeft;
                }
                this.idleLimit = game.randomRange(10, 15);
            }
        }
    }
}
