/*
 * Runs one scene of a side-scrolling fight. It loads a scene in numbered steps, then keeps the
 * enemies, the moving attack and hazard zones, gear drops, pickups and timed effects, and drives
 * the story stages that move play from one chapter to the next. runPhase steps 3 to 10 must finish
 * before update and paint run. update moves the zones, the player and the camera and then tests
 * the map exit. paint queues the scene's sprites and also runs the enemy hit tests, the stage
 * check and the stage advance, so game rules run from the drawing path too. The zone, drop, pickup
 * and effect lists are static Vectors shared with the static helpers that add to them, while item
 * flags and stage progress live on the instance, and a finished stage passes from
 * checkSceneCompletion through sceneDone to advanceScene and enterScene.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static state here (the lists, the clip tables, random, sceneId) outlives any one Game and is
 * shared by every instance. enemies, itemFlags, sceneFlags and the stage counters start fresh with
 * each new Game.
 */
public final class Game {
    static GameCanvas canvas;
    /**
     * The level renderer doubles as the camera. Because paint translates by -cameraX and -cameraY,
     * these two fields are the world pixel shown at the view's top-left corner. Its canFallAt,
     * isOpenAt and slope probes are the only map collision tests this class uses.
     */
    static LevelRenderer camera;
    /**
     * The controlled hero. Enemies are also Player objects built by loadEnemies, so the same
     * fields (posX, health, poseIndex, the box margins) describe both sides of every hit test
     * below.
     */
    static Player player;
    /**
     * One Player per spawn row of the current scene step, kept in row order. loadEnemies sets it
     * to null first and leaves it null for an unlisted step. updateEnemyAI, checkTargets,
     * drawEnemies and resetEnemies return early on null, while checkSceneCompletion reads fixed
     * rows such as enemies[0] directly, so those stages need a step that built enough rows.
     */
    Player[] enemies;
    /**
     * Holds the row table only while loadEnemies runs; that method sets it back to null at its
     * end.
     */
    short[][] spawnData;

    /**
     * Shared by randomRange, randomInt, random and the static rollChance; each one takes nextInt
     * and reduces it to its own range.
     */
    static Random random = new Random();
    /**
     * Scene number that picks the spawn set in runPhase step 7, the level in step 8, the exit rule
     * in checkSceneTrigger and the NPCs in drawSceneNpcs. No method here assigns it, so the scene
     * must be chosen before runPhase runs.
     */
    static byte sceneId = 0;

    /**
     * Counts paint calls; paint adds one before it draws anything.
     */
    static int frameCount = 0;

    /**
     * Calls left before resetEnemies may run again. update calls resetEnemies only on calls that
     * find the value at 0 or below, and lowers it by one on calls that find it positive. Example:
     * set to 2, the next two calls count it down to 0 and skip the reset, and the third call runs
     * it.
     */
    int respawnCooldown;
    /**
     * Enemy attack records in the spawnAttack layout {x, y, type, dir, rangeCenter, range, width,
     * height, step}. moveHazards moves them, updateHazards draws, sizes and culls them, and
     * isInAttackZone tests the player against them. runPhase step 4 replaces the Vector for each
     * scene.
     */
    static Vector attackZones;
    /**
     * Records in the same spawnAttack layout. hitsHazard and updateEnemyAI test them only against
     * enemies, and types 1 to 4 fall and land in moveHazards.
     */
    static Vector hazardZones;
    /**
     * Gear records {x, y, dataA, dataB, dataC} from dropGear. checkGearDrops moves a touched one
     * into player.sackSlots, and drawGearDrops draws the ones still lying in the scene.
     */
    static Vector gearDrops;
    /**
     * Pickup records {x, y, kind, index} from addPickup. checkPickups moves a touched one into
     * player.counterSlots or the potionSlot counter, and drawPickups draws the rest.
     */
    static Vector pickupList;
    /**
     * A value of 0 loads the clip_yg and frame_yg player set in runPhase step 3, and any other
     * value loads the clip_xln and frame_xln set. A nonzero value also makes loadTables build
     * equipNames and gearSprites.
     */
    static byte variant;
    /**
     * Becomes true in the call where checkSceneCompletion finds the current stage's condition met.
     * While it is true, checkSceneCompletion returns at once and advanceScene acts on stageIndex.
     * runPhase step 7 sets it false again when a scene loads.
     */
    boolean sceneDone;
    /**
     * Effect records {x, y, frame, type, p1, p2, p3, p4} from spawnEffect. The Vector lives for
     * the whole process: runPhase step 4 empties it instead of replacing it, and drawEffects
     * removes each record when its frame count runs out.
     */
    public static Vector effectList = new Vector();
    /**
     * Set to the newest Game by the constructor.
     */
    static Game instance;
    public static final byte DIR_NONE = -1;
    public static final byte DIR_ZERO = 0;
    public static final byte DIR_ALT = 1;
    public static final byte DIR_ALT2 = 2;
    public static final byte DIR_ALT3 = 3;
    /**
     * Result of the most recent bumpCount2 or bumpCount3 call. checkPickups and checkGearDrops
     * read it right after their call. drawEffects types 7 and 8 read it again on each of their 20
     * frames to choose between the item message and the full message.
     */
    boolean itemTaken;//拾取物件是否成功
    boolean blocksLand = true;
    /**
     * Scene id left for the canvas by checkSceneTrigger when the player crosses the right edge:
     * sceneId + 1 for scenes that lead on, and sceneId itself for the others.
     */
    byte eventId;
    byte clearCount;
    /**
     * Set together with eventId in checkSceneTrigger: false when the exit leads to the next scene
     * id, and true when it keeps the same id.
     */
    boolean facingLeft = false;
    /**
     * Index into enemies of the last enemy chosen by checkTargets; it stays -1 until a first
     * choice is made.
     */
    int targetEnemyIndex = -1;
    /**
     * Facing value stored with the target spot. It is the enemy's own facingLeft when the
     * preferred side was free, and its inverse when checkTargets fell back to the other side.
     */
    boolean targetFlag;
    /**
     * World coordinates of the spot checkTargets picked beside the target enemy; targetY is always
     * that enemy's posY.
     */
    int targetX = 0;
    int targetY = 0;
    public static final int ACT_IDLE = 0;
    public static final int ACT_WALK = 1;
    public static final int ACT_JUMP = 2;
    public static final int ACT_ATTACK = 3;
    public static final int ACT_HIT = 4;
    public static final int ACT_GUARD = 5;
    public static final int ACT_SKILL = 6;
    public static final int ACT_DASH = 7;
    public static final int ACT_FALL = 8;
    public static final int ACT_LAND = 9;
    public static final int ACT_CLIMB = 10;
    public static final int ACT_TALK = 11;
    public static final int ACT_DIE = 12;
    public static final int ACT_CHARGE = 13;
    public static final int ACT_BLOCK = 14;
    public static final int ACT_SPECIAL = 15;
    public static final int ACT_ITEM = 16;
    public static final int ACT_RECOVER = 17;
    public static final int ACT_SHOP = 18;
    public static final int ACT_WAIT = 19;
    public static final int ACT_CUT = 20;
    public static final int ACT_RUN = 21;
    public static final int ACT_HOLD = 22;
    public static final int ACT_BOSS = 23;
    public static final int ACT_END = 24;
    /**
     * When paused or mapHidden is true, paint skips camera.paint and drawHud but still fills the
     * view and draws the player, enemies, zones and effects. runPhase step 4 clears both.
     */
    boolean paused = false;
    boolean mapHidden = false;
    /**
     * Sprite rects {x, y, width, height} on the interface sheet, IMG_INTERFACE (id 9). drawHud
     * draws row 10, the 123 by 27 rect, first as the base of the HUD; the bars are cut from the
     * same sheet by fixed coordinates instead of from this table.
     */
    byte[][] hudIconRects = {
            {43, 0, 4, 5},
            {0, 0, 3, 5},
            {3, 0, 4, 5},
            {8, 0, 4, 5},
            {13, 0, 4, 5},
            {18, 0, 4, 5},
            {23, 0, 4, 5},
            {28, 0, 4, 5},
            {33, 0, 4, 5},
            {38, 0, 4, 5},
            {0, 11, 123, 27}
    };
    /**
     * Last computed bar widths in pixels. drawHud recomputes all three before each use, so the
     * starting 100 only stands until the first drawHud call.
     */
    int hpBarWidth = 100;
    int skillBarWidth = 100;
    int expBarWidth = 100;
    public static final byte DIR_UP = 0;
    public static final byte DIR_DOWN = 1;
    public static final byte DIR_LEFT = 2;
    public static final byte DIR_RIGHT = 3;
    public static final byte DIR_NW = 4;
    public static final byte DIR_NE = 5;
    public static final byte DIR_SW = 6;
    public static final byte DIR_SE = 7;
    public static final byte DIR_CENTER = 8;
    public static final byte DIR_FAR = 9;
    public static final byte DIR_NEAR = 10;
    public static final byte FACE_FRONT = 0;
    public static final byte FACE_BACK = 1;
    public static final byte FACE_SIDE = 2;
    public static final byte FACE_UP2 = 3;
    public static final byte FACE_DOWN2 = 4;
    public static final byte FACE_LEFT2 = 5;
    public static final byte FACE_RIGHT2 = 6;
    public static final byte FACE_DIAG = 7;


    public static final byte KIND_ORE = 8;
    public static final byte kindKey = 9;
    public static final byte kindDoor = 10;
    public static final byte kindBox = 11;
    public static final byte kindPortal = 12;
    public static final byte kindCoin = 13;
    public static final byte kindFood = 14;
    public static final byte kindSign = 15;
    public static final byte kindChest = 16;

    /**
     * Clip and frame tables for the player and for each enemy and boss set, filled in runPhase
     * step 3. They are static and the whole batch is guarded by playerFrames being null, so once
     * the player frames have loaded none of them is read again. A later change of variant
     * therefore does not reload the player set.
     */
    static byte[][] playerFrames;
    static byte[][] playerClips;
    static byte[][] ylClips;
    static byte[][] ylFrames;
    static byte[][] nxkClips;
    static byte[][] nxkFrames;
    static byte[][] qzdzClips;
    static byte[][] qzdzFrames;
    static byte[][] wsjClips;
    static byte[][] wsjFrames;
    static byte[][] bossLmcClips;
    static byte[][] bossLmcFrames;
    static byte[][] bossZzjClips;
    static byte[][] bossZzjFrames;
    static byte[][] bossHdClips;
    static byte[][] bossHdFrames;
    static byte[][] bossJlfwFrames;
    static byte[][] bossJlfwClips;
    static byte[][] skillJlfwFrames;
    static byte[][] skillJlfwClips;
    static byte[][] bossGszFrames;
    static byte[][] bossGszClips;
    static byte[][] dsRects = {
            {0, 0, 28, 31},
            {28, 0, 29, 35},
            {57, 0, 48, 31},
            {0, 35, 38, 35},
            {38, 35, 33, 35},
            {71, 35, 46, 31},
            {0, 70, 32, 31},
            {32, 70, 34, 30},
            {66, 70, 38, 35},
    };
    static byte[][] mgClips;
    static byte[][] mgFrames;
    /**
     * gearSprites and equipNames stay null while variant is 0, so drawGearDrops and the type 7
     * gear message need a nonzero variant before any gear drop exists.
     */
    static short[][][] gearSprites;
    /**
     * Pickup icon rects [kind][index] {x, y, width, height}, 2 kinds of 13, rebuilt by loadTables
     * in runPhase step 5. drawHud also reads kind 0 here for the potionSlot icon.
     */
    static short[][][] itemSprites;
    /**
     * Per item {name, description}; the type 8 pickup message shows entry [0].
     */
    String[][][] itemNames;
    String[][][] equipNames;
    int[][][] itemStats = new int[2][8][6];
    /**
     * Java fills this with zeros at construction. It is indexed [kind][item][field] like
     * itemSprites, and bumpCount2 reads field 0: while that field is 0 for the potionSlot item, a
     * pickup of that item goes to the potionSlot counter instead of a slot.
     */
    int[][][] rewardTable = new int[2][13][5];
    /**
     * Message colors for gear pickups. drawEffects type 7 indexes this with the gear's dataC, so
     * dataC must be 0, 1 or 2.
     */
    int[] itemColors = {0xffffff, 0xff0c, 0xff00f6};
    /**
     * Indices into itemFlags, 0 to 16. addItemSlot stores 0 at an index and clearItemSlot stores
     * 1. checkAutoItems, loadEnemies and the stage checks also test for -1, a value these two
     * methods never write.
     */
    static byte flagPlayerAttack = 0;
    static byte flagPlayerJump = 1;
    static byte flagPlayerGuard = 2;
    static byte flagMainQuest = 3;
    static byte flagRecovered = 4;
    static byte flagDebt = 5;
    static byte flagBoatRide = 6;
    static byte flagDemonPeak = 7;
    static byte flagKilledBoss = 8;
    static byte flagWaterPass = 9;
    static byte flagShop = 10;
    static byte flagSaved = 11;
    static byte flagCaveOpen = 12;
    static byte flagRescueDone = 13;
    static byte flagTreasure = 14;
    static byte flagBossDone = 15;
    static byte flagFinalDuel = 16;
    /**
     * Index of the first 0 in sceneFlags. It is recomputed at the start of each
     * checkSceneCompletion call while sceneDone is false, and advanceScene switches on it. If
     * every entry is nonzero, the loop leaves the old value in place.
     */
    int stageIndex;
    /**
     * Sub-step within stages 1, 3 and 26. The final sub-steps of stages 1 and 26 set it back to 0
     * when they mark sceneFlags; no method here raises it.
     */
    int subStage;
    public static final byte SPR_NONE = 0;
    public static final byte SPR_PLAYER = 1;
    public static final byte SPR_ENEMY = 2;
    public static final byte SPR_HIT = 3;
    public static final byte SPR_BLOCK = 4;
    public static final byte SPR_FALL = 5;
    public static final byte SPR_ATTACK = 6;
    public static final byte SPR_JUMP = 7;
    public static final byte SPR_SKILL = 8;
    public static final byte IMG_INTERFACE = 9;
    public static final byte SPR_DEAD = 10;
    public static final byte SPR_CHARGE = 11;
    public static final byte SPR_TALK = 12;
    public static final byte SPR_CUT = 13;
    public static final byte SPR_IDLE = 14;
    public static final byte SPR_WALK = 15;
    public static final byte SPR_RUN = 16;
    public static final byte SPR_END = 17;
    short[][] emptyShorts = new short[0][];
    /**
     * One entry per story stage, 0 while that stage is unfinished. checkSceneCompletion marks an
     * entry itself only at the end of stages 1 and 26. The 33 entries allow stage indices 0 to 32.
     */
    byte[] sceneFlags = new byte[33];
    /**
     * Counts calls in timed stages. Stage 3 sub-step 1 needs 300, and stages 5, 10, 14 and 16 show
     * their overlay until it reaches 30. All of these stages increment this one counter.
     */
    int stageTimer;
    /**
     * Objective texts built by loadTables. drawEffects type 9 shows entry p4, which addItemSlot
     * fills with the ability number, so abilities must stay below the 17 entries.
     */
    String[] textLines;

    int unusedCounter;
    /**
     * The canvas's stage scripts set state to STATE_EVENT with each scene change; nothing reads it.
     */
    byte state;
    static final byte STATE_EVENT = 0;
    /**
     * Flag values per ability, indexed by the flag constants (0 to 16) and sized 19. addItemSlot
     * and clearItemSlot are the methods here that write it.
     */
    byte[] itemFlags = new byte[19];

    /**
     * Assigns the shared statics instance, canvas, camera and player, so a second Game replaces them
     * for every user. The camera is built for the 240x320 view that the drawing code also
     * hard-codes.
     */
    public Game() {
        instance = this;
        // GameCanvas.instance must already exist at this point. Its reference is copied once, so a
        // later change to GameCanvas.instance is not seen through canvas.
        this.canvas = GameCanvas.instance;
        this.camera = new LevelRenderer(240, 320, this);
        this.player = new Player(this);
    }

    /**
     * Appends a record whose frame starts at 0; drawEffects draws it on each later call and
     * removes it when the type's frame count is reached. Types 7, 8 and 9 ignore x and y and draw
     * a panel at a fixed spot in view. The other types use world pixels.
     */
    public static void spawnEffect(int x, int y, byte effectType, int param1, int param2, int param3, int param4) {
        effectList.addElement(new int[]{x, y, 0, effectType, param1, param2, param3, param4});
    }

    /**
     * Appends to hostList, which is attackZones or hazardZones. A direction of true is stored as
     * -1 in slot 3, which moveHazards and updateHazards treat as flipped. extraData lands in slot
     * 8, the step counter that both of them index with. For types 0, 8, 9 to 11 and 16 it must
     * start below the type's step count (8, 5, 5 and 8), or the end-of-animation test never
     * matches. widthExtend and heightExtend become the box size, which updateHazards overwrites
     * for each type it draws.
     */
    public static void spawnAttack(int x, int y, int type, boolean direction, int rangeCenter, int range, int widthExtend, int heightExtend, int extraData, Vector hostList) {
        hostList.addElement(new int[]{x, y, type, direction ? -1 : 1, rangeCenter, range, widthExtend, heightExtend, extraData});
    }

    /**
     * Record layout: {x, y, dataA, dataB, dataC}. drawGearDrops uses dataA and dataB as
     * gearSprites indices; the gear message uses them for the name and dataC as the color
     * index.
     */
    public static void dropGear(int x, int y, int dataA, int dataB, int dataC) {
        gearDrops.addElement(new int[]{x, y, dataA, dataB, dataC});
    }

    /**
     * Record layout: {x, y, kind, index}. kind and index select itemSprites and itemNames
     * entries.
     */
    public static void addPickup(int x, int y, int kind, int index) {
        pickupList.addElement(new int[]{x, y, kind, index});
    }

    /**
     * Tests the player's box, made 2 pixels shorter, against a 20 by 20 box at each pickup and
     * acts on the first hit only, so at most one pickup is taken per call. It returns true
     * whenever one was touched, even if the counters were full. In that case the pickup stays in
     * the list and the type 8 effect shows the full message.
     */
    public boolean checkPickups() {
        for (int i = pickupList.size() - 1; i >= 0; i--) {
            int[] pickup = (int[]) pickupList.elementAt(i);
            if (DrawQueue.rectsOverlap(player.posX, player.posY, player.width, player.height - 2, pickup[0], pickup[1], 20, 20)) {
                // countActive gives how many leading counterSlots rows are in use; bumpCount2
                // appends at that row when nothing stacks.
                bumpCount2(countActive(player.counterSlots), player.counterSlots, (byte) pickup[2], (byte) pickup[3]);
                if (itemTaken) {
                    spawnEffect(0, 0, (byte) 8, 0, pickup[2], pickup[3], 0);
                    pickupList.removeElementAt(i);
                } else {
                    spawnEffect(0, 0, (byte) 8, 0, pickup[2], pickup[3], 0);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as checkPickups, with gear. The first drop whose 20 by 20 box meets the player
     * goes through bumpCount3 into player.sackSlots. The type 7 effect carries dataA, dataB and
     * dataC as p2 to p4, so the message can name the gear and color it.
     */
    public boolean checkGearDrops() {
        for (int i = gearDrops.size() - 1; i >= 0; i--) {
            int[] gear = (int[]) gearDrops.elementAt(i);
            if (DrawQueue.rectsOverlap(player.posX, player.posY, player.width, player.height - 2, gear[0], gear[1], 20, 20)) {
                bumpCount3(countActive(player.sackSlots), player.sackSlots, (byte) gear[2], (byte) gear[3], (byte) gear[4]);
                if (itemTaken) {
                    spawnEffect(0, 0, (byte) 7, 0, gear[2], gear[3], gear[4]);
                    gearDrops.removeElementAt(i);
                } else {
                    spawnEffect(0, 0, (byte) 7, 0, gear[2], gear[3], gear[4]);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Counts the leading rows whose count (entry 0) is at least 1 and stops at the first row below
     * 1, so a gap hides any rows after it. Example: counts {2, 1, 0, 3} give 2. The byte counter
     * limits arrays to 127 rows.
     */
    public static byte countActive(byte[][] entries) {
        byte i;
        for (i = 0; i < entries.length; i = (byte) (i + 1)) {
            if (entries[i][0] < 1) {
                break;
            }
        }
        return i;
    }

    /**
     * Stacks onto an existing entry with the same kind, itemIndex and param and a positive
     * count. Otherwise it fills entries[used] if there is room. itemTaken reports the outcome,
     * and used is expected to come from countActive on the same array.
     */
    public void bumpCount3(int used, byte[][] entries, byte kind, byte itemIndex, byte param) {
        for (int i = 0; i < used; i++) {
            if ((entries[i][1] == kind) && (entries[i][2] == itemIndex) && (entries[i][3] == param) && (entries[i][0] > 0)) {
                entries[i][0]++;
                itemTaken = true;
                return;
            }
        }

        // Capacity is measured on player.sackSlots, so entries must be that array, as
        // checkGearDrops passes it.
        if (used >= player.sackSlots.length) {
            itemTaken = false;
        } else {
            // Row used failed countActive's test, so its count is below 1. From 0 the increment
            // makes it 1, and the row becomes the last active one.
            entries[used][0]++;
            entries[used][1] = kind;
            entries[used][2] = itemIndex;
            entries[used][3] = param;
            itemTaken = true;
        }
    }

    /**
     * Works like bumpCount3 for player.counterSlots, but matches on kind and itemIndex only. One
     * potionSlot item can bypass the slots entirely, as the rule below describes.
     */
    public void bumpCount2(int used, byte[][] entries, byte kind, byte itemIndex) {
        // Special case: kind equals player.dropKind, itemIndex equals the item index in
        // player.slotStats[player.potionSlot][2], and rewardTable[kind][itemIndex][0] is 0. The
        // item then adds to that counter instead of a slot, and this path never fails. rewardTable
        // is sized 2 x 13, so kind must be 0 or 1 and itemIndex 0 to 12 to get here.
        if (kind == player.dropKind && itemIndex == player.slotStats[player.potionSlot][2] && rewardTable[kind][itemIndex][0] == 0) {
            itemTaken = true;
            player.slotStats[player.potionSlot][0]++;
            return;
        }

        // Stacks onto the first active row with the same kind and itemIndex; rows past used are
        // not searched.
        for (int i = 0; i < used; i++) {
            if ((entries[i][1] == kind) && (entries[i][2] == itemIndex) && (entries[i][0] > 0)) {
                entries[i][0]++;
                itemTaken = true;
                return;
            }
        }
        // The counters are full when used reaches counterSlots.length, and the pickup then stays
        // in pickupList.
        if (used >= player.counterSlots.length) {
            itemTaken = false;
        } else {
            entries[used][0]++;
            entries[used][1] = kind;
            entries[used][2] = itemIndex;
            itemTaken = true;
        }
    }


    /**
     * Runs one loading step per call, one call per frame of the loading screen. Steps 3 to 10
     * build a scene in order. Case 4 must come before case 7: loadEnemies may add to pickupList,
     * and case 4 replaces that list with an empty Vector.
     */
    public void runPhase(int step) {
        switch (step) {
            // DrawQueue's image cache is cleared on every scene load, whatever the state of the
            // tables loaded below.
            case 3:
                DrawQueue.clearImageCache();
                if (this.playerFrames == null) {
                    // variant picks one of two player sets; the enemy and boss sets are the same
                    // for both.
                    if (variant == 0) {
                        playerClips = readClips("clip_yg.dat");
                        playerFrames = readFrames("frame_yg.dat");
                    } else {
                        playerClips = readClips("clip_xln.dat");
                        playerFrames = readFrames("frame_xln.dat");
                    }

                    ylClips = readClips("clip_yl.dat");
                    ylFrames = readFrames("frame_yl.dat");

                    nxkClips = readClips("clip_nxk.dat");
                    nxkFrames = readFrames("frame_nxk.dat");

                    mgClips = readClips("clip_mg.dat");
                    mgFrames = readFrames("frame_mg.dat");

                    qzdzClips = readClips("clip_qzdz.dat");
                    qzdzFrames = readFrames("frame_qzdz.dat");

                    wsjClips = this.readClips("clip_wsj.dat");
                    wsjFrames = this.readFrames("frame_wsj.dat");

                    bossLmcClips = this.readClips("clip_boss_lmc.dat");
                    bossLmcFrames = this.readFrames("frame_boss_lmc.dat");
                    bossZzjClips = this.readClips("clip_boss_zzj.dat");
                    bossZzjFrames = this.readFrames("frame_boss_zzj.dat");
                    bossHdClips = this.readClips("clip_boss_hd.dat");
                    bossHdFrames = this.readFrames("frame_boss_hd.dat");
                    bossGszClips = this.readClips("clip_boss_gsz.dat");
                    bossGszFrames = this.readFrames("frame_boss_gsz.dat");
                    bossJlfwClips = this.readClips("clip_boss_jlfw.dat");
                    bossJlfwFrames = this.readFrames("frame_boss_jlfw.dat");
                    skillJlfwClips = this.readClips("clip_skill_jlfw.dat");
                    skillJlfwFrames = this.readFrames("frame_skill_jlfw.dat");
                }
                break;
            case 4:
                // Effects left from the previous scene are dropped, and the zone, gear and pickup
                // lists start empty for the new scene.
                mapHidden = false;
                paused = false;
                effectList.removeAllElements();
                attackZones = new Vector();
                hazardZones = new Vector();
                gearDrops = new Vector();
                pickupList = new Vector();

                break;
            // Rebuilds the text, icon and name tables on every load. equipNames and gearSprites
            // are built only when variant is nonzero.
            case 5:
                loadTables();
                break;
            // The player is reset for sceneId one step before the enemies are built.
            case 6:
                player.resetForScene(sceneId);
                break;
            case 7:
                // Clearing sceneDone here re-arms checkSceneCompletion. It also stops advanceScene
                // from repeating the previous stage's enterScene call.
                loadEnemies(sceneId);
                sceneDone = false;
                player.inputLocked = false;
                break;
            case 8:
                camera.loadLevel(sceneId);
                break;
            case 9:
                player.tickPlayer();
                break;
            case 10:
                canvas.loadDialogs();
                break;

            // Any step outside 3 to 10 is ignored.
            default:
                break;
        }
    }

    /**
     * Advances one tick of movement. Enemy frames (when the cooldown allows), level objects,
     * attack zones, hazard zones and the player all move first, and only then does the camera
     * follow, so it tracks the player's new position. The exit test comes last, after the camera
     * has settled.
     */
    public void update() {
        if (this.respawnCooldown < 1) {
            this.resetEnemies();
        }
        if (this.respawnCooldown > 0) {
            this.respawnCooldown--;
        }

        // Level objects go through the camera's own moveHazards, not the one in this class.
        this.camera.moveHazards(this.camera.levelObjects);
        this.moveHazards(this.attackZones);
        this.moveHazards(this.hazardZones);
        // Player movement runs after the zones move and before the camera follows.
        this.player.advanceFrame();
        if (player.lookingDown) {
            // Looking down moves cameraY down by 32 pixels before updateCamera, which then works from
            // the displaced value.
            this.camera.cameraY += 16 * 2;
        }
        this.camera.updateCamera(this.player.posX, this.player.posY, this.player.facingLeft);
        this.camera.shakeCamera();
        this.checkSceneTrigger();
    }

    /**
     * Steps every zone in the list once, by its type; x moves toward smaller x when slot 3 is -1.
     * Type 0 follows an 8-step path indexed by slot 8, which updateHazards advances. Unflipped,
     * steps 0 to 3 go 24 right each, steps 4 and 5 go 24 left and 24 up, and steps 6 and 7 go 24
     * left and 24 down, so after all 8 steps the zone is back where it started. Type 13, type 16
     * and higher types do not move here.
     */
    public void moveHazards(Vector hazards) {
        int hazardCount = hazards.size() - 1;
        for (int i = hazardCount; i >= 0; i--) {
            int[] hazard = (int[]) hazards.elementAt(i);
            // hazard[3] is -1 when spawnAttack got direction true; that case moves toward smaller x.
            int direction = hazard[3] == -1 ? 1 : 0;
            switch (hazard[2]) {
                case 0: {
                    byte[] dx = {24, 24, 24, 24, -24, -24, -24, -24};
                    byte[] dy = {0, 0, 0, 0, -24, -24, 24, 24};
                    hazard[0] += direction != 0 ? -dx[hazard[8]] : dx[hazard[8]];
                    hazard[1] += dy[hazard[8]];
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                    // blocksLand is one flag on this Game, not one per block. Once any type 1 to 4
                    // block has counted 8 grounded calls, every such block in every list drops 24
                    // pixels per call with no ground test.
                    if (blocksLand) {
                        // A block keeps dropping a full 24-pixel step only while both probe points
                        // report canFallAt true. The probes sit 5 pixels in from each edge of its
                        // 28-pixel width and 24 pixels below it.
                        if (this.camera.canFallAt(hazard[0] + 5, hazard[1] + 24) && this.camera.canFallAt(hazard[0] + 28 - 5, hazard[1] + 24)) {
                            hazard[1] += 24;
                        } else {
                            // land on the top of the tile below
                            hazard[1] = (short) (((hazard[1] + 24) / LevelRenderer.tileHeight) * LevelRenderer.tileHeight - 1);
                            // Slot 8 counts landed calls per block. Only the first landing shakes
                            // the camera for 10 and spawns the type 6 effect 6 pixels left of the
                            // block and 20 below it.
                            if (hazard[8] == 0) {
                                this.camera.shakeTimer = 10;
                                spawnEffect(hazard[0] - 6, hazard[1] + 20, (byte) 6, 0, 0, 0, 0);
                            }
                            hazard[8]++;
                            if (hazard[8] == 8) {
                                blocksLand = false;
                            }
                        }
                    } else {
                        hazard[1] += 24;
                    }
                    break;
                // Types 5, 6, 7, 12 and 15 move 24 pixels per call along x only.
                case 5:
                case 6:
                case 7:
                case 12:
                case 15:
                    hazard[0] += direction != 0 ? -24 : 24;
                    break;
                // Type 8 moves only on steps 2 to 4: 8 pixels forward on step 2, then a 4-pixel
                // jitter (unflipped, -4 on step 3 and +4 on step 4). That is a net 8 forward
                // before updateHazards removes it after step 4.
                case 8:
                    if (hazard[8] == 2) {
                        hazard[0] += direction != 0 ? -8 : 8;
                    }
                    if (hazard[8] >= 3 && hazard[8] <= 4) {
                        hazard[0] += direction != 0 ? (hazard[8] % 2 == 1 ? 4 : -4) : (hazard[8] % 2 == 1 ? -4 : 4);
                    }
                    break;
                // Types 9 to 11 move 13 pixels per call, and updateHazards removes them after 5
                // draws.
                case 9:
                case 10:
                case 11:
                    hazard[0] += direction != 0 ? -13 : 13;
                    break;
                // Type 14 moves 24 along x and sinks 6 per call, and it loops its two frames in
                // updateHazards until it is culled.
                case 14:
                    hazard[0] += direction != 0 ? -24 : 24;
                    hazard[1] += 6;
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Acts only while canvas.gameState is 11. The exit is the right map edge: a map 100 tiles of 24
     * pixels wide needs x above 2400 - 30 = 2370. setState((byte) 12) leaves state 11, so a met
     * condition runs its body once; eventId is the scene the canvas loads next.
     */
    public void checkSceneTrigger() {
        if (this.canvas.gameState != 11) {
            return;
        }
        // Scenes in the first group lead on to sceneId + 1 and add to loadCount. Scenes 4, 14, 16
        // and 20 also wait for a flag to read 1. Scene 17 has no edge exit, and every other scene
        // reloads its own id facing left.
        switch (sceneId) {
            case 0:
            case 3:
            case 5:
            case 11:
            case 13:
            case 15:
            case 19:
            case 21:
            case 23:
                // The product is cast to short, so a map must be under 32768 pixels wide for this
                // edge test to hold.
                if (player.posX > (short) (this.camera.mapDims[0] * this.camera.tileWidth) - 30) {
                    this.canvas.setState((byte) 12);
                    eventId = sceneId;
                    eventId++;
                    this.canvas.loadCount++;
                    facingLeft = false;
                }
                break;
            case 4:
                if (player.posX > (short) (this.camera.mapDims[0] * this.camera.tileWidth) - 30 && itemFlags[flagPlayerAttack] == 1) {
                    this.canvas.setState((byte) 12);
                    eventId = sceneId;
                    facingLeft = true;
                }
                break;
            case 14:
                if (player.posX > (short) (this.camera.mapDims[0] * this.camera.tileWidth) - 30 && itemFlags[flagRescueDone] == 1) {
                    this.canvas.setState((byte) 12);
                    eventId = sceneId;
                    facingLeft = true;
                }
                break;
            case 16:
                if (player.posX > (short) (this.camera.mapDims[0] * this.camera.tileWidth) - 30 && itemFlags[flagFinalDuel] == 1) {
                    this.canvas.setState((byte) 12);
                    eventId = sceneId;
                    eventId++;
                    this.canvas.loadCount++;
                    facingLeft = false;
                }
                break;
            case 17:
                break;
            case 20:
                if (player.posX > (short) (this.camera.mapDims[0] * this.camera.tileWidth) - 30 && itemFlags[flagBossDone] == 1) {
                    this.canvas.setState((byte) 12);
                    eventId = sceneId;

                    facingLeft = true;
                }
                break;
            default:
                if (player.posX > (short) (this.camera.mapDims[0] * this.camera.tileWidth) - 30) {
                    this.canvas.setState((byte) 12);
                    eventId = sceneId;

                    facingLeft = true;
                }
                break;
        }
    }

    /**
     * Hit tests run first and the stage check second, so a stage that waits on an enemy's health
     * sees the hits from this same call.
     */
    public void tickEnemies() {
        updateEnemyAI();

        checkSceneCompletion();

    }

    /**
     * Places ability in the first row whose entry 0 is -1, and sets itemFlags[ability] and that
     * row's entry 1 to 0. With no free row nothing is stored and the flag keeps its value. The
     * type 9 message with textLines[ability] is spawned either way, so ability must be below 17.
     */
    public void addItemSlot(byte ability) {
        for (int i = 0; i < player.itemSlots.length; i++) {
            if (player.itemSlots[i][0] == -1) {
                player.itemSlots[i][0] = ability;

                itemFlags[ability] = 0;
                player.itemSlots[i][1] = 0;
                break;
            }
        }
        spawnEffect(0, 0, (byte) 9, 0, 0, 0, ability);
    }

    /**
     * Sets itemFlags[ability] to 1 and resets every row holding ability, duplicates included, to
     * -1 in both entries, which is the free marker addItemSlot looks for.
     */
    public void clearItemSlot(byte ability) {
        itemFlags[ability] = 1;
        for (int i = 0; i < player.itemSlots.length; i++) {
            if (player.itemSlots[i][0] == ability) {
                player.itemSlots[i][0] = -1;
                player.itemSlots[i][1] = -1;
            }
        }
    }

    /**
     * Scans every counterSlots row; only rows of kind 1 with item 0 or 1 act. Item 0 swaps
     * flagWaterPass for flagShop and moves the canvas position to 87, 223. Item 1 swaps
     * flagPlayerAttack for flagPlayerGuard. Each swap waits for its new flag to read -1, and
     * addItemSlot sets that flag to 0 when it finds a row, which clearItemSlot has just freed if
     * the old ability held one, so a swap runs once. The continue statements resume the row loop,
     * not the inner switch.
     */
    public void checkAutoItems() {
        for (int i = 0; i < player.counterSlots.length; i++) {
            switch (player.counterSlots[i][1]) {
                case 1:

                    switch (player.counterSlots[i][2]) {
                        case 0:
                            if (itemFlags[flagShop] == -1) {
                                this.clearItemSlot(flagWaterPass);
                                this.addItemSlot(flagShop);
                                this.canvas.posX = 87;
                                this.canvas.posY = 223;
                            }
                            continue;
                        case 1:
                            if (itemFlags[flagPlayerGuard] == -1) {
                                this.clearItemSlot(flagPlayerAttack);
                                this.addItemSlot(flagPlayerGuard);
                            }
                            continue;
                        default:
                            continue;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Acts only when player.actionState is 33. Each live enemy inside the test box, other than types
     * 4 and 5, overwrites the target, so the last such enemy in array order wins.
     */
    public void checkTargets() {
        if (enemies == null) {
            return;
        }
        int count = enemies.length;
        for (int j = 0; j < count; j++) {
            // Dead enemies and those in action state 4 or 5 never become targets.
            if (enemies[j].health <= 0 || enemies[j].actionState == 5 || enemies[j].actionState == 4) {
                continue;
            } else if (DrawQueue.rectsOverlap(camera.cameraX, camera.cameraY + camera.screenHeight, camera.screenWidth - 10, camera.screenHeight - 10, enemies[j].posX, enemies[j].posY, enemies[j].width, enemies[j].height)) {
                switch (player.actionState) {
                    case 33:
                        targetEnemyIndex = j;
                        if (enemies[targetEnemyIndex].facingLeft) {
                            // Takes the spot 20 pixels past the enemy's right edge only if three
                            // things hold at feet and head height. The cells 24 pixels out must be
                            // open, no bottom slope may sit at 20 pixels out, and the cells at the
                            // edge itself must pass canFallAt. Otherwise the target is 40 pixels to the
                            // left and targetFlag is inverted.
                            if (camera.isOpenAt(enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width + 24, enemies[targetEnemyIndex].posY) && camera.isOpenAt(enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width + 24, enemies[targetEnemyIndex].posY - enemies[targetEnemyIndex].height) && !camera.isBottomSlopeAt(enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width + 20, enemies[targetEnemyIndex].posY) && !camera.isBottomSlopeAt(enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width + 20, enemies[targetEnemyIndex].posY - enemies[targetEnemyIndex].height) && camera.canFallAt(enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width, enemies[targetEnemyIndex].posY) && camera.canFallAt(enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width, enemies[targetEnemyIndex].posY - enemies[targetEnemyIndex].height)) {
                                // Example: for an enemy at x 300 and 30 wide, this side gives
                                // targetX 350 and the fallback gives 260.
                                targetX = enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width + 20;
                                targetFlag = enemies[targetEnemyIndex].facingLeft;
                            } else {
                                targetFlag = !enemies[targetEnemyIndex].facingLeft;
                                targetX = enemies[targetEnemyIndex].posX - 40;
                            }
                        } else {
                            // Mirror case: the cells 36 pixels left must be open with no top
                            // slope, and those 24 pixels left must pass canFallAt, before x - 40 is
                            // taken. Otherwise the right side is used.
                            if (this.camera.isOpenAt(enemies[targetEnemyIndex].posX - 36, enemies[targetEnemyIndex].posY) && this.camera.isOpenAt(enemies[targetEnemyIndex].posX - 36, enemies[targetEnemyIndex].posY - enemies[targetEnemyIndex].height) && !this.camera.isTopSlopeAt(enemies[targetEnemyIndex].posX - 36, enemies[targetEnemyIndex].posY) && !this.camera.isTopSlopeAt(enemies[targetEnemyIndex].posX - 36, enemies[targetEnemyIndex].posY - enemies[targetEnemyIndex].height) && this.camera.canFallAt(enemies[targetEnemyIndex].posX - 24, enemies[targetEnemyIndex].posY) && this.camera.canFallAt(enemies[targetEnemyIndex].posX - 24, enemies[targetEnemyIndex].posY - enemies[targetEnemyIndex].height)) {
                                targetX = enemies[targetEnemyIndex].posX - 40;
                                targetFlag = enemies[targetEnemyIndex].facingLeft;
                            } else {
                                targetFlag = !enemies[targetEnemyIndex].facingLeft;
                                targetX = enemies[targetEnemyIndex].posX + enemies[targetEnemyIndex].width + 20;
                            }
                        }
                        targetY = enemies[targetEnemyIndex].posY;
                        break;
                    default:
                        break;
                }
            }

        }
    }


    /**
     * Returns true at the first hazardZones box (x, y, slot 6 as width, slot 7 as height) that
     * meets the target's box, shifted 10 pixels down. updateHazards sets those two sizes while
     * drawing.
     */
    public boolean hitsHazard(final Player target) {
        for (int i = 0; i < hazardZones.size(); i++) {
            int[] hazardBox = (int[]) hazardZones.elementAt(i);
            if (DrawQueue.rectsOverlap(hazardBox[0], hazardBox[1], hazardBox[6], hazardBox[7], target.posX, target.posY + 10, target.width, target.height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each live enemy not in action state 3, 4 or 5, applies at most one of four branches,
     * tested in this order: the player's skill box hits it, a hazard touches it, its own attack
     * box hits the player, or the player stands in an attack zone. The first two hurt the enemy
     * through applyHeroHit. The last two hurt the player through applyHit, with this enemy's
     * attackPower and the player's defensePower.
     */
    public void updateEnemyAI() {
        if (enemies == null) {
            return;
        }
        int enemyCount = enemies.length;
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].health <= 0 || enemies[i].actionState == 3 || enemies[i].actionState == 5 || enemies[i].actionState == 4) {
                continue;
            }
            // applyHeroHit knocks back only while the player is in pose 28.
            if (isSkillHitting(enemies[i])) {
                // spotted is set only by the skill branch, not by hazards.
                enemies[i].spotted = true;
                if (player.poseIndex == 28) {
                    enemies[i].applyHeroHit(0, true);
                } else {
                    enemies[i].applyHeroHit(0, false);
                }
            } else if (hitsHazard(enemies[i])) {
                // Once hitsHazard is true, this loop applies one hit for each type 0 to 4 entry in
                // hazardZones: hit kind 1 for type 0 and kind 2 for types 1 to 4. Two such entries
                // give two hits in one call.
                for (int j = 0; j < this.hazardZones.size(); j++) {
                    int[] hazard = (int[]) this.hazardZones.elementAt(j);
                    switch (hazard[2]) {
                        case 0:
                            enemies[i].applyHeroHit(1, true);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            enemies[i].applyHeroHit(2, true);
                            break;
                        default:
                            break;
                    }
                }
            } else if (isAttackHitting(enemies[i])) {
                this.player.applyHit(0, enemies[i].attackPower, this.player.defensePower);
            } else if (isInAttackZone(enemies[i])) {
                // Each attack zone entry of a listed type gives the player one applyHit, with a
                // hit kind of 0 to 5 set by the zone type. Type 13 and unlisted types give none.
                // This branch is reached for each enemy that no earlier branch caught.
                for (int j = this.attackZones.size() - 1; j >= 0; j--) {
                    int[] zone = (int[]) this.attackZones.elementAt(j);
                    switch (zone[2]) {

                        case 5:
                        case 6:
                            this.player.applyHit(0, enemies[i].attackPower, this.player.defensePower);
                            break;
                        case 7:
                        case 8:
                            this.player.applyHit(1, enemies[i].attackPower, this.player.defensePower);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            this.player.applyHit(2, enemies[i].attackPower, this.player.defensePower);
                            break;
                        case 12:
                            this.player.applyHit(3, enemies[i].attackPower, this.player.defensePower);
                            break;
                        case 14:
                            this.player.applyHit(4, enemies[i].attackPower, this.player.defensePower);
                            break;
                        case 15:
                        case 16:
                            this.player.applyHit(5, enemies[i].attackPower, this.player.defensePower);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The four arrays run in parallel: entry i gives the player's hitbox for action
     * playerStances[i]. Unflipped, the box starts at drawX - boxFront + xOffsetsLeft[i]; flipped,
     * at drawX - boxBack. Example: action 25, unflipped, drawX 100, boxFront 10 gives a 30-pixel
     * box from x 133.
     */
    public boolean isSkillHitting(Player actor) {
        byte[] playerStances = new byte[]{21, 25, 28, 16};
        byte[] xOffsetsLeft = new byte[]{22, 43, 28, 0};
        // Flipped boxes take no offset, so they start at drawX - boxBack.
        byte[] xOffsetsRight = new byte[]{0, 0, 0, 0};
        byte[] hitboxW = new byte[]{21, 30, 25, 86};
        for (int i = 0; i < playerStances.length; i++) {
            // The actor box spans width + boxFront + boxBack. It starts at drawX minus
            // boxBack when flipped, and minus boxFront otherwise.
            if (!(player.poseIndex == playerStances[i] && DrawQueue.rectsOverlap(player.drawX + (player.facingLeft ? -player.boxBack : -player.boxFront) + (player.facingLeft ? xOffsetsRight[i] : xOffsetsLeft[i]), player.drawY, hitboxW[i], player.height, actor.drawX + (actor.facingLeft ? -actor.boxBack : -actor.boxFront), actor.drawY, actor.width + actor.boxFront + actor.boxBack, actor.height))) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * For each kind the three arrays run in parallel: while the enemy is in action
     * enemyStances[i], it hits with a box hitboxW[i] wide. kind must be one of the listed cases,
     * or the arrays stay null. Types 8 and 10 have no hitting actions.
     */
    public boolean isAttackHitting(Player actor) {
        byte[] enemyStances = null;
        byte[] xOffsetsLeft = null;
        byte[] hitboxW = null;
        switch (actor.kind) {
            case 2:
                enemyStances = new byte[]{2, 5};
                xOffsetsLeft = new byte[]{20, 20};
                hitboxW = new byte[]{25 + 2, 25 + 2};
                break;
            case 3:
                enemyStances = new byte[]{10, 11};
                xOffsetsLeft = new byte[]{28, 21};
                hitboxW = new byte[]{32, 19};
                break;
            case 4:
                enemyStances = new byte[]{4, 5};
                xOffsetsLeft = new byte[]{0, 0};
                hitboxW = new byte[]{64, 64};
                break;
            case 5:
                enemyStances = new byte[]{12, 13};
                xOffsetsLeft = new byte[]{31, 31};
                hitboxW = new byte[]{19, 16};
                break;
            case 6:
                enemyStances = new byte[]{7, 8};
                xOffsetsLeft = new byte[]{20, 20};
                hitboxW = new byte[]{21 - 2, 21 - 2};
                break;
            case 7:
            case 9:
                enemyStances = new byte[]{6};
                xOffsetsLeft = new byte[]{34};
                hitboxW = new byte[]{22};
                break;
            case 8:
            case 10:
                enemyStances = new byte[0];
                xOffsetsLeft = new byte[0];
                hitboxW = new byte[0];
                break;
            case 11:
                enemyStances = new byte[]{15, 13, 9, 10};
                xOffsetsLeft = new byte[]{48, 48, 47, 47};
                hitboxW = new byte[]{37, 37, 46, 46};
                break;
            case 12:
                enemyStances = new byte[]{17, 18};
                xOffsetsLeft = new byte[]{28, 28};
                hitboxW = new byte[]{28, 28};
                break;
            case 13:
                enemyStances = new byte[]{14, 13};
                xOffsetsLeft = new byte[]{0, 32};
                hitboxW = new byte[]{48 + 15, 31};
                break;
            case 14:
                enemyStances = new byte[]{6, 7};
                xOffsetsLeft = new byte[]{18, 25 + 4};
                hitboxW = new byte[]{32 + 13, 39};
                break;
            case 15:
                enemyStances = new byte[]{12, 13, 11, 15, 20, 9};
                xOffsetsLeft = new byte[]{46, 46, 46, 0, 0, 0};
                hitboxW = new byte[]{58, 71, 58 - 25, 115, 110, 25 + 9};
                break;
            default:
                break;
        }
        for (int i = 0; i < enemyStances.length; i++) {
            // Example: kind 3 in pose 10, facing right, with drawX 200 and boxFront 8: the box
            // starts at 200 - 8 + 28 = 220 and is 32 wide. Facing left, the offset is 0 and the
            // box starts at drawX - boxBack. Both boxes are moved 10 pixels down.
            if (!(actor.poseIndex == enemyStances[i] && DrawQueue.rectsOverlap(actor.drawX + (actor.facingLeft ? -actor.boxBack : -actor.boxFront) + (actor.facingLeft ? (byte) 0 : xOffsetsLeft[i]), actor.drawY + 10, hitboxW[i], actor.height, player.drawX + (player.facingLeft ? -player.boxBack : -player.boxFront), player.drawY + 10, player.width + player.boxFront + player.boxBack, player.height))) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * The player box height includes boxBottom and boxTop. The zone box is x, y, zone[6],
     * zone[7].
     */
    public boolean isInAttackZone(Player actor) {
        for (int i = this.attackZones.size() - 1; i >= 0; i--) {
            int[] zone = (int[]) this.attackZones.elementAt(i);
            if (!DrawQueue.rectsOverlap(player.posX, player.posY + 10, player.width, player.height + player.boxBottom + player.boxTop, zone[0], zone[1], zone[6], zone[7])) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Queues each scene's fixed characters through drawNpc at world coordinates. Some are gated by
     * itemFlags, stageIndex, or the canvas chapter and dialog page. Every call here passes act as
     * false, so drawNpc always takes its idle clips. Unlisted scenes draw no characters.
     */
    public void drawSceneNpcs() {
        switch (sceneId) {
            case 0:
                if (itemFlags[flagMainQuest] == 0) {
                    drawNpc(2, 30, 287, (byte) 0, false);
                    drawNpc(3, 90, 287, (byte) 0, false);
                }
                if (itemFlags[flagDebt] != 1) {
                    drawNpc(2, 30, 287, (byte) 0, false);
                }
                break;
            case 5:
                if (itemFlags[flagPlayerGuard] != 0 && itemFlags[flagMainQuest] != 1 && itemFlags[flagMainQuest] != 0) {
                    drawNpc(3, 140, 311, (byte) 1, false);
                }
                if (itemFlags[flagRecovered] == 1 && stageIndex < 10) {
                    drawNpc(2, 80, 311, (byte) 1, false);
                }
                if (itemFlags[flagBoatRide] == 1 && stageIndex <= 16) {
                    drawNpc(2, 80, 311, (byte) 1, false);
                }
                break;
            case 8:
                drawNpc(10, 100, 311, (byte) 1, false);
                break;
            case 11:
                // canvas.chapter holds the id last passed to enterScene.
                if (itemFlags[flagDemonPeak] == 1 && canvas.chapter == 15) {
                    // In scene 11 the index 8 character appears only from dialog page 3 on, and
                    // enterScene resets the page to 0.
                    if (canvas.dialogPage >= 3) {
                        drawNpc(8, 50, 239, (byte) 1, false);
                    }
                }
                break;
            case 14:
                if (itemFlags[flagCaveOpen] == 0) {
                    drawNpc(2, 580, 263, (byte) 0, false);
                    drawNpc(11, 540, 263, (byte) 0, false);
                    drawNpc(12, 560, 263, (byte) 0, false);
                }
                if (itemFlags[flagRescueDone] == 1 && itemFlags[flagCaveOpen] == 0) {
                    drawNpc(2, 30, 311, (byte) 0, false);
                    drawNpc(11, 90, 311, (byte) 1, false);
                    drawNpc(12, 120, 311, (byte) 1, false);
                }
                break;
            case 16:
                drawNpc(2, 2230, 287, (byte) 1, false);
                break;
            case 17:
                drawNpc(2, 340, 239, (byte) 0, false);
                break;
            case 18:
                if (itemFlags[flagDemonPeak] == 1 && stageIndex == 14) {
                    drawNpc(2, 660, 311, (byte) 1, false);
                }
                break;
            case 20:
                drawNpc(2, 2300, 167, (byte) 1, false);
                break;
            case 21:
                drawNpc(9, 50, 287, (byte) 1, false);
                break;
            case 22:
                drawNpc(17, 1200, 287, (byte) 1, false);
                break;
            default:
                break;

        }
    }

    /**
     * Does both drawing and rules. After queueing the NPCs, the map and HUD, the player, the
     * enemies and the zones, it runs tickEnemies and advanceScene, then queues effects, gear and
     * pickups. The black fill goes straight to g, while the sprites are only queued through
     * DrawQueue.
     */
    public void paint(Graphics g, boolean ignoreKeys) {
        this.frameCount++;
        // Shifts drawing by the camera so the rest of paint works in world pixels. HUD and panel
        // positions add cameraX and cameraY to stay fixed in view.
        g.translate(-camera.cameraX, -camera.cameraY);
        this.drawSceneNpcs();
        if (!this.mapHidden && !paused) {
            camera.paint(g);
            // The HUD origin is 22 pixels left of the view's left edge and 26 below its top;
            // drawHud offsets each of its parts from here.
            drawHud(g, camera.cameraX + 3 - 25, camera.cameraY + 26);
        }
        g.setColor(0x000000);
        // Covers exactly the 240 by 320 view, the same size the constructor gives the camera.
        g.fillRect(camera.cameraX, camera.cameraY, 240, 320);
        player.updateAndDraw();
        this.drawEnemies(g);
        // updateHazards also culls zones that left the view and advances their steps, so zone
        // lifetimes are counted in paint calls.
        this.updateHazards(this.attackZones);
        this.updateHazards(this.hazardZones);
        tickEnemies();
        // advanceScene runs right after the stage check in the same call, so a stage met in this
        // call can reach enterScene at once.
        advanceScene();

        this.drawEffects(g);
        drawGearDrops(g);
        drawPickups(g);
    }

    /**
     * Bars use integer division: health 30 of maxHealth 120 gives 70 * 30 / 120 = 17 pixels.
     * maxHealth, maxStamina and expToNext must be nonzero. The experience bar is 67 pixels when
     * full; the other two are 70.
     */
    public void drawHud(Graphics g, int x, int y) {
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, the anchor drawEffects spells out by name,
        // so each x and y here names a part's lower-left corner.
        DrawQueue.addSpriteBytes(IMG_INTERFACE, x, y, hudIconRects[10], 36, (byte) 0, 1000);
        hpBarWidth = (70 * player.health) / player.maxHealth;
        // The health bar is cut from the interface sheet at (48, 0) and is 6 pixels tall; only its
        // width changes.
        DrawQueue.addImageRegion(IMG_INTERFACE, x + 35, y - 17, 48, 0, hpBarWidth, 6, 36, (byte) 0, 1001);

        skillBarWidth = (70 * player.stamina) / player.maxStamina;
        DrawQueue.addImageRegion(IMG_INTERFACE, x + 45, y - 6, 47, 7, skillBarWidth, 4, 36, (byte) 0, 1001);
        expBarWidth = (67 * player.experience) / player.expToNext;
        DrawQueue.addImageRegion(IMG_INTERFACE, x + 48, y - 2, 0, 6, expBarWidth, 1, 36, (byte) 0, 1001);
        GameCanvas.drawDigits(player.level, x + 40, y - 2, canvas.smallDigitCells, 28, 1001);
        // With paint's y of cameraY + 26, this puts the bottom of image 10 at cameraY + 322, at
        // the foot of the 320-pixel view.
        DrawQueue.addImage(10, x + 22, y - 24 + 320, 36, (byte) 0, 1000);
        // slotStats[potionSlot][2] indexes itemSprites[0], so it must be 0 to 12. Entry [0] of
        // the same row is the count drawn beside the icon.
        DrawQueue.addSpriteShorts(12, x + 22 + 15, y - 24 + 320 - 6, itemSprites[0][player.slotStats[player.potionSlot][2]], 33, (byte) 0, 1001);
        GameCanvas.drawDigits(player.slotStats[player.potionSlot][0], x + 22 + 15 + 17, y - 24 + 320 - 6, canvas.smallDigitCells, 28, 1002);

    }

    /**
     * Skips null rows and enemies whose actionState is 5, the same state that checkTargets and
     * updateEnemyAI pass over, and calls updateAndDraw on the rest.
     */
    public void drawEnemies(Graphics g) {
        if (enemies == null) {
            System.out.println("enemy = NULL !!!");
            return;
        }

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null) {
                continue;
            } else if (enemies[i].actionState == 5) {
                continue;
            }
            enemies[i].updateAndDraw();
        }
    }

    /**
     * Each case cycles a clip of rect indices using GameCanvas.blinkCounter. The modulus matches the
     * clip length, so changing a clip's length needs the same change to its modulus. Unlisted
     * indices draw nothing.
     */
    public void drawNpc(int index, int posX, int posY, byte flip, boolean act) {
        // Rows are {x, y, width, height} on per-character sheets, grouped by character. Each case
        // below uses only its own group, so the clips hold absolute row numbers from 0 to 51.
        short[][] rects = new short[][]{
                {0, 0, 21, 34},
                {21, 0, 22, 34},
                {43, 0, 21, 34},
                {63, 0, 25, 34},
                {88, 0, 30, 34},
                {118, 0, 24, 34},
                {142, 0, 30, 34},
                {172, 0, 9, 9},
                {172, 9, 7, 7},

                {0, 0, 24, 47},
                {24, 0, 24, 47},
                {48, 0, 24, 47},

                {72, 0, 26, 47},
                {98, 0, 24, 47},
                {122, 0, 24, 47},
                {146, 0, 24, 47},

                {0, 0, 41, 55},
                {41, 0, 41, 55},
                {82, 0, 41, 55},

                {0, 0, 26, 38},
                {26, 0, 24, 38},
                {50, 0, 26, 38},
                {76, 0, 24, 38},

                {0, 38, 24, 36},
                {24, 38, 29, 36},
                {53, 38, 29, 36},

                {0, 0, 29, 45},
                {29, 0, 29, 45},
                {58, 0, 29, 45},

                {0, 0, 39, 37},
                {39, 0, 39, 37},
                {78, 0, 39, 37},

                {0, 0, 23, 42},
                {23, 0, 25, 42},
                {48, 0, 25, 42},

                {0, 0, 54, 39},
                {55, 0, 54, 39},
                {110, 0, 54, 39},

                {0, 39, 56, 39},
                {56, 39, 48, 40},
                {104, 39, 48, 41},
                {154, 39, 43, 45},

                {0, 78, 51, 39},
                {51, 79, 49, 40},
                {101, 80, 49, 41},
                {151, 85, 47, 39},

                {0, 117, 54, 59},
                {55, 119, 53, 36},
                {109, 122, 38, 34},
                {148, 125, 50, 20},

                {0, 0, 71, 27},
                {0, 27, 68, 29},
                {0, 56, 73, 27},

        };

        // blinkCounter is read once, so every clip in one call uses the same tick.
        int tick = GameCanvas.blinkCounter;
        byte[] clip;
        switch (index) {
            case 2:
                if (act) {
                    // The active clip holds each rect for two ticks. Anchor 33 (BOTTOM | HCENTER)
                    // centers it on posX, unlike the idle clip's bottom-left anchor.
                    clip = new byte[]{38, 38, 39, 39, 40, 40, 42, 42, 43, 43};
                    DrawQueue.addSpriteShorts(39, posX, (posY + 10), rects[clip[tick % 10]], 33, flip, 19);
                } else {
                    // Example: tick 5 gives 5 % 4 = 1, which is rect 36, drawn one pixel higher;
                    // tick 7 gives rect 37, one pixel lower. The extra 4 pixels apply to every
                    // idle frame.
                    clip = new byte[]{35, 36, 35, 37};
                    int offsetY = 0;
                    if (clip[(tick % 4)] == 36) {
                        offsetY = -1;
                    }
                    if (clip[(tick % 4)] == 37) {
                        offsetY = 1;
                    }
                    DrawQueue.addSpriteShorts(39, posX, (posY + 10) + offsetY + 4, rects[clip[tick % 4]], 36, flip, 19);
                }
                break;
            case 3:
                clip = new byte[]{29, 30, 29, 31};
                DrawQueue.addSpriteShorts(38, posX, (posY + 10), rects[clip[tick % 4]], 36, flip, 19);
                break;
            case 16:
                if (act) {
                    clip = new byte[]{22, 22, 24, 24, 23, 23, 25, 25};
                    if (clip[(tick % 8)] == 22 || clip[(tick % 8)] == 23) {
                        posX += 2;
                    }
                    DrawQueue.addSpriteShorts(35, posX, (posY + 10), rects[clip[tick % 8]], 36, flip, 19);
                } else {
                    clip = new byte[]{19, 20, 19, 21};
                    if (clip[(tick % 4)] == 20) {
                        posX += 2;
                    }
                    DrawQueue.addSpriteShorts(35, posX, (posY + 10), rects[clip[tick % 4]], 36, flip, 19);
                }
                break;
            case 8:
                clip = new byte[]{26, 27, 28, 27};
                DrawQueue.addSpriteShorts(37, posX, (posY + 10), rects[clip[tick % 4]], 36, flip, 19);
                break;
            case 11:
                if (act) {
                    clip = new byte[]{15, 15, 12, 12, 14, 14, 13, 13};
                    if (clip[(tick % 8)] == 13) {
                        posX += 1;
                    }
                    DrawQueue.addSpriteShorts(33, posX, (posY + 10), rects[clip[tick % 8]], 36, flip, 19);
                } else {
                    clip = new byte[]{9, 10, 11, 10};
                    DrawQueue.addSpriteShorts(33, posX, (posY + 10), rects[clip[tick % 4]], 36, flip, 19);
                }
                break;
            case 9:
                clip = new byte[]{32, 34, 33, 34};
                DrawQueue.addSpriteShorts(40, posX, (posY + 10), rects[clip[tick % 4]], 36, flip, 19);
                break;
            case 10:
                clip = new byte[]{16, 18, 17, 18};
                DrawQueue.addSpriteShorts(34, posX, (posY + 10), rects[clip[tick % 4]], 36, flip, 19);
                break;
            case 12:
                if (act) {
                    clip = new byte[]{3, 3, 4, 4, 5, 5, 6, 6};
                    if (clip[(tick % 8)] == 3 || clip[(tick % 8)] == 5) {
                        posX += 3;
                    }
                    DrawQueue.addSpriteShorts(32, posX, (posY + 10), rects[clip[tick % 8]], 36, flip, 19);
                } else {
                    clip = new byte[]{0, 2, 1, 2};
                    // Rect 1 is shifted 1 pixel left only when not flipped.
                    if (flip == 0 && clip[(tick % 4)] == 1) {
                        posX -= 1;
                    }
                    DrawQueue.addSpriteShorts(32, posX, (posY + 10), rects[clip[tick % 4]], 36, flip, 19);
                }
                break;
            case 17:
                clip = new byte[]{49, 50, 49, 51};
                // Index 17 is the only one drawn without the 10-pixel drop.
                DrawQueue.addSpriteShorts(36, posX, posY, rects[clip[tick % 4]], 36, flip, 19);
                break;
            default:
                break;
        }
    }

    /**
     * Draws gearDrops entries. p[2] and p[3] index gearSprites, which loadTables fills, as 2
     * rows of 8, only when variant is nonzero.
     */
    public static void drawGearDrops(Graphics g) {
        for (int i = 0; i < gearDrops.size(); i++) {
            int[] p = (int[]) gearDrops.elementAt(i);
            int x = p[0];
            int y = p[1];
            // Sheet 81, with the same 10-pixel drop and bottom-left anchor that pickups use.
            DrawQueue.addSpriteShorts(81, x, y + 10, gearSprites[p[2]][p[3]], 36, (byte) 0, 21);
        }
    }

    /**
     * Kind 0 uses sheet 12 and other kinds use sheet 11. kind and index select
     * itemSprites[kind][index], so kind is 0 or 1 and index is 0 to 12.
     */
    public static void drawPickups(Graphics g) {
        int type = 0;
        for (int i = 0; i < pickupList.size(); i++) {
            int[] pickup = (int[]) pickupList.elementAt(i);
            type = pickup[2] == 0 ? 12 : 11;
            DrawQueue.addSpriteShorts(type, pickup[0], pickup[1] + 10, itemSprites[pickup[2]][pickup[3]], 36, (byte) 0, 21);
        }
    }

    /**
     * Box size {width, height} for a type 0 zone frame. updateHazards passes only rect indices 0,
     * 1 and 2, which give 55 by 21, 56 by 21 and 56 by 21, matching the three rects it draws. An
     * index outside 0 to 7 gives {0, 0}.
     */
    public short[] getTrapSize(int index) {
        int w = 0;
        int h = 0;
        switch (index) {
            case 0:
                w = 55;
                h = 21;
                break;
            case 1:
                w = 56;
                h = 21;
                break;
            case 2:
                w = 56;
                h = 21;
                break;
            case 3:
                w = 55;
                h = 21;
                break;
            case 4:
                w = 56;
                h = 21;
                break;
            case 5:
                w = 56;
                h = 21;
                break;
            case 6:
                w = 55;
                h = 21;
                break;
            case 7:
                w = 56;
                h = 21;
                break;
            default:
                break;

        }
        return new short[]{(short) w, (short) h};
    }

    /**
     * Records come from spawnEffect as {x, y, frame, type, p1, p2, p3, p4}. frame rises by one per
     * call and selects the image, and the effect is removed when frame reaches the type's frame
     * count. type must be 0 to 10; types 1 and 3 fall through to the shared draw below.
     */
    public void drawEffects(Graphics g) {
        // Removing record i is followed by i--, so the loop's i++ lands on the record that slid
        // into slot i.
        for (int i = 0; i < effectList.size(); i++) {
            int[] effect = (int[]) effectList.elementAt(i);
            int type = effect[3];
            int spriteId = -1;
            short[][] rects = null;
            byte[] frameIndices = null;
            byte[] offsetsLeft = null;
            byte[] offsetsRight = null;
            byte[] offsetsY = null;

            switch (type) {
                case 0:
                    // Type 0 passes p4 to drawNumber, moves up 6 pixels per call and is removed
                    // after 4 calls.
                    effect[1] -= 6;
                    GameCanvas.drawNumber((byte) 6, effect[7], effect[0], effect[1], 0xf, 20, 30);
                    if (++effect[2] != 4) {
                        continue;
                    }
                    effectList.removeElementAt(i);
                    i--;
                    continue;
                // Type 1 has one frame, so the shared call below draws it once and then removes
                // it.
                case 1:
                    rects = new short[][]{
                            {0, 0, 73, 23},
                    };
                    frameIndices = new byte[]{0};
                    offsetsLeft = new byte[]{0};
                    offsetsRight = new byte[]{0};
                    offsetsY = new byte[]{0};
                    spriteId = 3;
                    break;
                case 2: {
                    rects = new short[][]{
                            {0, 0, 27, 26},
                            {0, 26, 32, 32 + 32},
                            {31, 0, 41, 111 - 9},
                            {72, 0, 38 + 1, 96 - 1},
                            {0, 101, 37, 81 - 1},
                            {37, 102, 37, 53},

                    };
                    frameIndices = new byte[]{0, 1, 2, 3, 4, 5};
                    // Type 2 draws each frame twice: once unflipped with anchor 40 (BOTTOM |
                    // RIGHT) and once flipped with anchor 36, one pixel to the left, so the two
                    // halves meet near x. The later frames rise by up to 32 pixels.
                    byte[] offsetsDown = {0, 0, 0, -4, -12, -32};
                    DrawQueue.addSpriteShorts(7, effect[0], effect[1] + offsetsDown[effect[2]], rects[frameIndices[effect[2]]], 40, (byte) 0, 19);
                    DrawQueue.addSpriteShorts(7, effect[0] - 1, effect[1] + offsetsDown[effect[2]], rects[frameIndices[effect[2]]], 36, (byte) 1, 19);
                    if (++effect[2] == frameIndices.length) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                }
                // Type 3 plays three frames from sheet 4. Frame 1 shifts 12 left on either side,
                // and frames 1 and 2 sit 7 and 9 pixels lower.
                case 3:
                    rects = new short[][]{
                            {0, 0, 45, 45},
                            {46, 0, 53 + 12, 58},
                            {114, 0, 41, 56},

                    };
                    frameIndices = new byte[]{0, 1, 2};
                    offsetsLeft = new byte[]{0, -12, 0};
                    offsetsRight = new byte[]{0, -12, 0};
                    offsetsY = new byte[]{0, 7, 9};
                    spriteId = 4;
                    break;
                // Type 4 draws a whole image (id 5) from its top-left corner (anchor 20) for 3
                // calls.
                case 4:
                    DrawQueue.addImage(5, effect[0], effect[1], 20, (byte) 0, 30);
                    if (++effect[2] == 3) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                case 5: {
                    rects = new short[][]{
                            {0, 0, 53, 72},
                            {53, 0, 53, 49},
                            {57, 49, 36, 36},

                    };
                    frameIndices = new byte[]{0, 1, 2};
                    // Anchor 17 is TOP | HCENTER. Frame 0 shifts 4 right and frame 2 shifts 4
                    // down.
                    byte[] offsetsRightMore = {4, 0, 0};
                    byte[] offsetsDownMore = {0, 0, 4};
                    DrawQueue.addSpriteShorts(54, effect[0] + offsetsRightMore[effect[2]], effect[1] + offsetsDownMore[effect[2]], rects[frameIndices[effect[2]]], 17, (byte) 0, 21);
                    if (++effect[2] == frameIndices.length) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                }
                // Type 6 is the effect moveHazards spawns on a block's first landing; it plays
                // rects 1, 0 and 2 on sheet 63.
                case 6:
                    rects = new short[][]{
                            {0, 0, 46, 30},
                            {0, 30, 48, 24},
                            {0, 54, 47, 37},

                    };
                    frameIndices = new byte[]{1, 0, 2};
                    DrawQueue.addSpriteShorts(63, effect[0], effect[1], rects[frameIndices[effect[2]]], 36, (byte) 0, 22);
                    if (++effect[2] == frameIndices.length) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                case 7:
                    // Type 7 shows the gear message for 20 calls. p2, p3 and p4 are the gear's
                    // dataA, dataB and dataC, giving equipNames[dataA][dataB] and
                    // itemColors[dataC].
                    if (this.itemTaken) {
                        GameCanvas.drawPanel(camera.cameraX, camera.cameraY + 160, 240, 22, 200, false, "获得:" + equipNames[effect[5]][effect[6]][0], itemColors[effect[7]]);
                    } else {
                        GameCanvas.drawPanel(camera.cameraX, camera.cameraY + 160, 240, 22, 200, false, "背包已满,无法拾取", 0xff0000);
                    }
                    if (++effect[2] == 20) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                case 8:
                    if (this.itemTaken) {
                        int color = 0;
                        // Kind 0 items get a color by index, with 0xffffff for the unlisted ones;
                        // kind 1 items always use 0xf16fdd.
                        switch (effect[5]) {
                            case 0:
                                switch (effect[6]) {
                                    case 2:
                                    case 5:
                                        color = 0xEE87E6;
                                        break;
                                    case 6:
                                        color = 0xED5FE1;
                                        break;
                                    case 9:
                                        color = 0xEC0CDA;
                                        break;

                                    case 10:
                                    case 11:
                                        color = 0xED3CDE;
                                        break;
                                    default:
                                        color = 0xffffff;
                                        break;
                                }

                                break;
                            default:
                                break;
                        }
                        GameCanvas.drawPanel(camera.cameraX, camera.cameraY + 160, 240, 22, 200, false, "获得:" + itemNames[effect[5]][effect[6]][0], effect[5] == 0 ? color : 0xf16fdd);
                    } else {
                        GameCanvas.drawPanel(camera.cameraX, camera.cameraY + 160, 240, 22, 200, false, "道具栏已满,无法拾取", 0xff0000);
                    }
                    if (++effect[2] == 20) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                case 9:
                    // p4 is the ability addItemSlot passed, and the text stays for 20 calls.
                    GameCanvas.drawPanel(camera.cameraX, camera.cameraY + 160, 240, 22, 200, false, textLines[effect[7]], 0xff8b00);
                    if (++effect[2] == 20) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                case 10:
                    // Type 10 draws nothing and only lasts 20 calls.
                    if (++effect[2] == 20) {
                        effectList.removeElementAt(i);
                        i--;
                    }
                    continue;
                default:
                    break;
            }

            // Shared path for types 1 and 3. A p1 of 0 chooses offsetsLeft and no flip; any other
            // value chooses offsetsRight and flip 1. The frame is drawn from its bottom-left
            // corner on sheet spriteId.
            DrawQueue.addSpriteShorts(spriteId, effect[0] + (effect[4] == 0 ? offsetsLeft[effect[2]] : offsetsRight[effect[2]]), effect[1] + offsetsY[effect[2]],
                    rects[frameIndices[effect[2]]],
                    Graphics.BOTTOM | Graphics.LEFT,
                    effect[4] == 0 ? (byte) 0 : (byte) 1, 50);
            if (++effect[2] == frameIndices.length) {
                effectList.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Draws every zone for its current step, writes that step's box size into slots 6 and 7 for
     * the hit tests, and advances slot 8. One-shot types (0, 8, 9 to 11 and 16) are removed when
     * slot 8 reaches their step count. Looping types (12, 14 and 15) wrap it to 0, and types 1 to
     * 7 stay until culled. Walking from the end keeps each removal from skipping an entry.
     */
    public void updateHazards(final Vector hazards) {
        int[] trap;
        short[][] rects = null;
        byte[] frameIndices;
        byte[] seq;
        byte[] offsetsY;
        int i;
        int posX;
        int posY;
        byte[] aframes;

        for (i = hazards.size() - 1; i >= 0; i--) {
            trap = (int[]) hazards.elementAt(i);
            // drop anything that has left the visible area plus a margin
            if (trap[0] > camera.cameraX + 240 + 40 || trap[0] + trap[6] < camera.cameraX - 40 || trap[1] > camera.cameraY + 320 + 40 || trap[1] < camera.cameraY - 40) {
                hazards.removeElementAt(i);
                continue;
            }
            // Slot 3 holds -1 when spawnAttack got direction true, and most types then draw with
            // flip 1.
            boolean flipped = trap[3] == -1;
            switch (trap[2]) {
                case 0:
                    rects = new short[][]{
                            {0, 0, 55, 21},
                            {0, 21, 56, 21},
                            {0, 42, 56, 21},

                    };
                    // Step-to-rect table: step 0 uses rect 0, step 1 rect 2, step 2 rect 1, and so
                    // on. moveHazards reads the same slot 8 for its path before this call raises
                    // it.
                    aframes = new byte[]{0, 2, 1, 0, 2, 1, 0, 2};
                    trap[6] = getTrapSize(aframes[trap[8]])[0];
                    trap[7] = getTrapSize(aframes[trap[8]])[1];
                    posX = trap[0];
                    posY = trap[1];
                    DrawQueue.addSpriteShorts(61, posX, posY, rects[aframes[trap[8]]], 36, !flipped ? (byte) 0 : (byte) 1, 19);
                    if (++trap[8] == aframes.length) {
                        hazards.removeElementAt(i);
                    }
                    continue;
                case 1:
                    rects = new short[][]{
                            {0, 0, 28, 28},};
                    trap[6] = 28;
                    trap[7] = 28;
                    // Types 1 to 4 are single 28 by 28 rects on sheet 62, drawn 10 pixels below
                    // their box. Slot 8 is left to moveHazards as a landing count.
                    DrawQueue.addSpriteShorts(62, trap[0], trap[1] + 10, rects[0], 36, (byte) 0, 21);
                    continue;
                case 2:
                    rects = new short[][]{
                            {28, 0, 28, 28},};
                    trap[6] = 28;
                    trap[7] = 28;
                    DrawQueue.addSpriteShorts(62, trap[0], trap[1] + 10, rects[0], 36, (byte) 0, 21);
                    continue;
                case 3:
                    rects = new short[][]{
                            {0, 28, 28, 28},};
                    trap[6] = 28;
                    trap[7] = 28;
                    DrawQueue.addSpriteShorts(62, trap[0], trap[1] + 10, rects[0], 36, (byte) 0, 21);
                    continue;
                case 4:
                    rects = new short[][]{
                            {28, 28, 29, 28},};
                    trap[6] = 28;
                    trap[7] = 28;
                    DrawQueue.addSpriteShorts(62, trap[0], trap[1] + 10, rects[0], 36, (byte) 0, 21);
                    continue;
                case 5:
                    trap[6] = 31;
                    trap[7] = 9;

                    // Type 5 is a whole image, and its flip is the reverse of the other types: 0
                    // when trap[3] is -1.
                    DrawQueue.addImage(59, trap[0], trap[1], 36, flipped ? (byte) 0 : (byte) 1, 21);
                    continue;
                case 6:
                    rects = new short[][]{
                            {98, 0, 32, 36},};
                    trap[6] = 32;
                    trap[7] = 36;
                    DrawQueue.addSpriteShorts(60, trap[0], trap[1], rects[0], 36, !flipped ? (byte) 0 : (byte) 1, 21);
                    continue;
                case 7:
                    rects = new short[][]{
                            {60, 0, 31, 11},
                    };
                    trap[6] = 31;
                    trap[7] = 11;
                    DrawQueue.addSpriteShorts(44, trap[0], trap[1], rects[0], 36, !flipped ? (byte) 0 : (byte) 1, 21);
                    continue;
                case 8:
                    // A -1 in seq marks a step on which nothing is drawn; the other steps show
                    // frame 4 of the bossLmc set.
                    seq = new byte[]{4, -1, 4, 4, 4};
                    trap[6] = 44;
                    trap[7] = 60;
                    if (seq[trap[8]] != -1) {
                        DrawQueue.addAnimationFrames((byte) 44, trap[0], trap[1], flipped, bossLmcClips, bossLmcFrames[seq[trap[8]]], 21);
                    }


                    if (++trap[8] == seq.length) {
                        hazards.removeElementAt(i);
                    }
                    continue;
                case 9:
                    // seq only sets a lifetime of 5 steps, and the drawn rect never changes.
                    // Heights of 11, 22 and 34 set types 9, 10 and 11 apart.
                    seq = new byte[]{0, 1, 2, 3, 4};
                    rects = new short[][]{
                            {0, 0, 13, 11},};
                    trap[6] = 13;
                    trap[7] = 11;
                    DrawQueue.addSpriteShorts(64, trap[0], trap[1], rects[0], 36, (byte) 0, 21);
                    if (++trap[8] == seq.length) {
                        hazards.removeElementAt(i);
                    }
                    continue;
                case 10:
                    seq = new byte[]{0, 1, 2, 3, 4};
                    rects = new short[][]{
                            {0, 0, 13, 22},};
                    trap[6] = 13;
                    trap[7] = 22;
                    DrawQueue.addSpriteShorts(64, trap[0], trap[1], rects[0], 36, (byte) 0, 21);
                    if (++trap[8] == seq.length) {
                        hazards.removeElementAt(i);
                    }
                    continue;
                case 11:
                    seq = new byte[]{0, 1, 2, 3, 4};
                    rects = new short[][]{
                            {0, 0, 13, 34},};
                    trap[6] = 13;
                    trap[7] = 34;
                    DrawQueue.addSpriteShorts(64, trap[0], trap[1], rects[0], 36, (byte) 0, 21);
                    if (++trap[8] == seq.length) {
                        hazards.removeElementAt(i);
                    }
                    continue;
                case 12:
                    rects = new short[][]{
                            {70, 0, 40, 14},
                            {70, 14, 49, 11},
                            {70, 25, 47, 11},
                            {70, 36, 39, 14},};
                    // The box follows the frame: step 0 gives 40 by 14, step 1 gives 49 by 11, and
                    // so on. Slot 8 wraps to 0 after 4 steps.
                    switch (trap[8] % 4) {
                        case 0:
                            trap[6] = 40;
                            trap[7] = 14;
                            break;
                        case 1:
                            trap[6] = 49;
                            trap[7] = 11;
                            break;
                        case 2:
                            trap[6] = 47;
                            trap[7] = 11;
                            break;
                        case 3:
                            trap[6] = 39;
                            trap[7] = 14;
                            break;
                        default:
                            break;


                    }
                    DrawQueue.addSpriteShorts(55, trap[0], trap[1], rects[trap[8] % 4], 36, (byte) 0, 21);
                    if (++trap[8] == rects.length) {
                        trap[8] = 0;
                    }
                    continue;
                case 14:
                    rects = new short[][]{
                            {0, 86, 101, 18},
                            {0, 104, 93, 29},};
                    switch (trap[8] % 2) {
                        case 0:
                            trap[6] = 101;
                            trap[7] = 18;
                            break;
                        case 1:
                            trap[6] = 93;
                            trap[7] = 29;
                            break;
                        default:
                            break;

                    }
                    DrawQueue.addSpriteShorts(54, trap[0], trap[1], rects[trap[8] % 2], 36, !flipped ? (byte) 0 : (byte) 1, 21);
                    if (++trap[8] == rects.length) {
                        trap[8] = 0;
                    }
                    continue;
                case 15:
                    rects = new short[][]{
                            {44, 131, 33, 33},
                            {77, 131, 29, 32},
                            {106, 131, 29, 32},

                    };
                    switch (trap[8] % 3) {
                        case 0:
                            trap[6] = 33;
                            trap[7] = 33;
                            break;
                        case 1:
                        case 2:
                            trap[6] = 29;
                            trap[7] = 32;
                            break;
                        default:
                            break;

                    }
                    DrawQueue.addSpriteShorts(43, trap[0], trap[1], rects[trap[8] % 3], 36, (byte) 0, 21);
                    if (++trap[8] == rects.length) {
                        trap[8] = 0;
                    }
                    continue;
                case 16:
                    rects = new short[][]{
                            {0, 0, 49, 21},
                            {54, 0, 58, 38},
                            {0, 21, 44, 45},
                            {54, 39, 61, 41},

                    };
                    // Eight steps over four rects, with the box size following the rect. Unflipped
                    // frames shift right by offsetsLeftIncrease, and the first and last steps sit
                    // 10 pixels higher. The zone is removed after step 7.
                    frameIndices = new byte[]{0, 1, 3, 2, 3, 1, 2, 0};

                    switch (frameIndices[trap[8]]) {
                        case 0:
                            trap[6] = 49;
                            trap[7] = 21;
                            break;
                        case 1:
                            trap[6] = 58;
                            trap[7] = 38;
                            break;
                        case 2:
                            trap[6] = 44;
                            trap[7] = 45;
                            break;
                        case 3:
                            trap[6] = 61;
                            trap[7] = 41;
                            break;
                        default:
                            break;

                    }
                    byte[] offsetsLeftIncrease = {12, 3, 0, 17, 0, 3, 17, 12};
                    offsetsY = new byte[]{-10, 0, 0, 0, 0, 0, 0, -10};
                    DrawQueue.addSpriteShorts(57, trap[0] + (!flipped ? offsetsLeftIncrease[trap[8]] : (byte) 0), trap[1] + offsetsY[trap[8]], rects[frameIndices[trap[8]]], 36, !flipped ? (byte) 0 : (byte) 1, 21);
                    if (++trap[8] == frameIndices.length) {
                        hazards.removeElementAt(i);
                    }
                    continue;

                // Unlisted types (13, and those above 16) stay in the list undrawn, with their box
                // unchanged.
                default:
                    continue;
            }

        }
    }

    /**
     * Enemies outside group 1 get animating and canStep set again on every call before their
     * update, overriding any change made between calls.
     */
    public void resetEnemies() {
        if (this.enemies == null) {
            return;
        }
        for (int i = 0; i < this.enemies.length; i++) {
            // Group 1 enemies keep whatever animating and canStep values the stage code set, such
            // as the freeze that checkSceneCompletion applies when a stage ends.
            if (this.enemies[i].group == 1) {
                this.enemies[i].advanceFrame();
            } else {
                this.enemies[i].animating = true;
                this.enemies[i].canStep = true;
                this.enemies[i].advanceFrame();
            }
        }
    }

    /**
     * Reads /dat/ plus path from the application's resources: a big-endian short count, then 4
     * signed bytes per clip. An IOException is printed and any other exception is dropped. A
     * missing resource fails at the first read and returns null, while a short file returns the
     * array with its unread rows left at 0.
     */
    public byte[][] readClips(final String path) {
        byte[][] clips = null;
        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/dat/" + path));
        try {
            short count = dis.readShort();
            clips = new byte[count][4];
            for (int i = 0; i < count; i++) {
                clips[i][0] = dis.readByte();
                clips[i][1] = dis.readByte();
                clips[i][2] = dis.readByte();
                clips[i][3] = dis.readByte();
            }
            dis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }
        return clips;
    }

    /**
     * Reads a byte frame count, then for each frame a byte part count followed by 5 bytes per
     * part, then 2 bytes per frame. Every exception is dropped: a missing resource returns null,
     * and a short file returns the frames read so far with null rows after them. The byte counts
     * cap a file at 127 frames of 127 parts each.
     */
    public byte[][] readFrames(final String path) {
        byte[][] frames = null;
        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/dat/" + path));
        try {
            byte j = dis.readByte();
            frames = new byte[j][];
            for (int i = 0; i < frames.length; i++) {
                // each frame holds five bytes per part
                frames[i] = new byte[dis.readByte() * 5];
                for (int l = 0; l < frames[i].length; l++) {
                    frames[i][l] = dis.readByte();
                }
            }
            byte[][] sprites = new byte[j][2];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i][0] = dis.readByte();
                sprites[i][1] = dis.readByte();
            }
            dis.close();
        } catch (Exception ex) {

        }
        return frames;
    }

    /**
     * Returns a value from a to b - 1 when 1 < a < b. nextInt >>> 1 is never negative, its
     * remainder by b - a runs from 0 to b - a - 1, and then a is added. Example: a of 3 and b of 7
     * give 3 to 6. If a or b is 1 or less it returns 1, and if b is at most a it returns b.
     */
    public int randomRange(final int a, final int b) {
        if (a <= 1 || b <= 1) {
            return 1;
        }
        if (b <= a) {
            return b;
        }
        return (this.random.nextInt() >>> 1) % (b - a) + a;
    }

    /**
     * Returns 0 to i - 1 for a positive i; an i of 0 throws ArithmeticException from the
     * remainder.
     */
    public int randomInt(final int i) {
        return (this.random.nextInt() >>> 1) % i;
    }

    /**
     * Clamps percentage to 1..99 before comparing it with a draw from 0 to 99, so the chance of
     * true is at least 1 and at most 99 in 100. Example: 150 becomes 99, and the result is true
     * unless the draw is 99.
     */
    public static boolean rollChance(int percentage) {
        if (percentage > 99) {
            percentage = 99;
        }
        if (percentage < 1) {
            percentage = 1;
        }
        return (random.nextInt() >>> 1) % 100 < percentage;
    }

    /**
     * textLines is indexed by the ability passed to addItemSlot. itemSprites and itemNames are
     * indexed [kind][item], for kinds 0 and 1 with 13 items each, the same 2 x 13 shape as
     * rewardTable. equipNames and gearSprites are set only when variant is nonzero.
     */
    public void loadTables() {
        textLines = new String[]{
                "在终南山寻找野味",
                "击败所有全真弟子",
                "将野鸡带回古墓给孙奶奶",
                "寻找孙奶奶",
                "规定时间生存",
                "击败赵志平",
                "\u53bb\u5389\u9b3c\u5cf0\u5bfb\u627e\u6094\u513f",
                "击败蒙古王子",
                "\u51fb\u8d25\u9ece\u58a8\u7785",
                "寻找老玩童丢失的钱袋",
                "将钱袋交给老玩童",
                "\u53bb\u5609\u5174\u9547\u5bfb\u627e\u6094\u513f",
                "\u53bb\u9646\u5bb6\u5e84\u5bfb\u627e\u6094\u513f",
                "击败金轮和尚",
                "\u53bb\u5927\u5385\u627e\u65e0\u60c5\u8c37\u4e3b",
                "击败无情谷主",
                "再次击败金轮和尚",};

        itemSprites = new short[][][]{
                {
                        {1, 4, 17, 15},
                        {19, 0, 20, 19},
                        {40, 2, 20, 17},
                        {61, 7, 16, 12},
                        {78, 2, 20, 17},
                        {99, 4, 15, 15},
                        {1, 20, 13, 20},
                        {15, 28, 20, 12},
                        {36, 22, 20, 18},
                        {57, 22, 14, 18},
                        {72, 29, 14, 11},
                        {87, 20, 13, 19},
                        {100, 22, 20, 18},
                }, {
                        {2, 3, 16, 17},
                        {20, 5, 20, 15},
                        {42, 4, 17, 14},
                        {60, 4, 20, 13},
                        {82, 3, 17, 16},
                        {1, 22, 18, 15},
                        {21, 20, 18, 20},
                        {43, 20, 14, 20},
                        {62, 20, 15, 20},
                        {82, 22, 16, 16},
                        {0, 40, 36, 29},
                        {36, 45, 36, 24},
                        {80, 40, 19, 20}
                }};

        // Each row is {name, description}; the pickup message shows only the name.
        itemNames = new String[][][]{
                {
                        {"狗不理包子", "恢复20点HP"},
                        {"新疆大盘鸡", "恢复40点HP"},
                        {"烤乳猪", "恢复全体力"},
                        {"饭团", "恢复技力10点"},
                        {"老王混沌", "恢复技力20点"},
                        {"大还丹", "恢复全技力"},
                        {"九花玉露丸", "恢复全体力全技力"},
                        {"小堆金条", "增加200两金钱"},
                        {"大堆金条", "增加1000两金钱"},
                        {"属性书", "增加5点属性点"},
                        {"蛇胆", "增加50点生命最大值"},
                        {"蜂蜜", "增加30点技力最大值"},
                        {"木头", "可以卖点钱"},},
                {
                        {"钱袋", "任务物品"},
                        {"野味", "任务物品"},
                        {"佛珠", "任务物品"},
                        {"票", "任务物品"},
                        {"灵芝", "任务物品"},
                        {"本子", "任务物品"},
                        {"水晶", "任务物品"},
                        {"人参", "任务物品"},
                        {"???", "任务物品"},
                        {"酒", "任务物品"},
                        {"打开的箱子", "任务物品"},
                        {"未打开的箱子", "任务物品"},
                        {"手表", "任务物品"},}
        };
        // With variant 0, both tables keep their previous value, which is null if they were never
        // built.
        if (variant != 0) {
            equipNames = new String[][][]{
                    {
                            {"菜鸟之剑 ", "1级 "},
                            {"百练剑 ", "2级 "},
                            {"无尘剑 ", "3级 "},
                            {"白虹剑 ", "4级 "},
                            {"横磨剑 ", "5级 "},
                            {"七星剑 ", "6级 "},
                            {"仙女神剑 ", "7级 "},
                            {"祖师仙女神剑 ", "8级 "},},
                    {
                            {"菜鸟之衣 ", "1级 "},
                            {"\u767d\u7fce\u8863 ", "2级 "},
                            {"暗花衣 ", "3级 "},
                            {"雪天衣 ", "4级 "},
                            {"\u51e4\u51f0\u7fbd\u8863 ", "5级 "},
                            {"八卦衣 ", "6级 "},
                            {"峨嵋仙衣 ", "7级 "},
                            {"混世峨嵋仙衣 ", "8级 "},},

            };
            gearSprites = new short[][][]{
                    {
                            {0, 1, 16, 17},
                            {20, 1, 16, 17},
                            {40, 1, 16, 17},
                            {59, 1, 17, 17},
                            {78, 0, 18, 18},
                            {98, 0, 18, 18},
                            {119, 1, 17, 17},
                            {138, 0, 18, 18},
                    },
                    {
                            {0, 19, 17, 16},
                            {21, 18, 16, 18},
                            {41, 18, 16, 17},
                            {61, 18, 17, 17},
                            {80, 19, 17, 16},
                            {103, 19, 13, 17},
                            {121, 19, 16, 16},
                            {141, 19, 15, 16},

                    },

            };


        }
    }

    /**
     * Builds one Player per spawn row for the given scene step; each row of 9 shorts goes to
     * Player.setSpawn. Row order matters because checkSceneCompletion reads enemies by index. An
     * unlisted step leaves enemies null, which AI and drawing skip; step 17 gives an empty array.
     */
    public void loadEnemies(final int step) {

        // Cleared first so that an unlisted step leaves enemies null rather than the previous
        // scene's array.
        enemies = null;
        spawnData = null;

        switch (step) {
            // Step 0 has three spawn sets: one while flagMainQuest is 0, one while flagDebt is -1,
            // and a default.
            case 0:
                if (itemFlags[flagMainQuest] == 0) {
                    spawnData = new short[][]{
                            {120, 287, 11, 15, 200, 15, 1, 1, 1},
                            {160, 287, 4, 1, 200, 1, 1, 0, 0},};
                } else if (itemFlags[flagDebt] == -1) {
                    spawnData = new short[][]{
                            {120, 287, 11, 1, 200, 20, 1, 1, 1},
                            {80, 287, 12, 1, 200, 1, 1, 0, 0},};
                } else {
                    spawnData = new short[][]{
                            {298, 311, 4, 1, 200, 0, 0, 0, 1},
                            {426, 239, 4, 1, 200, 0, 0, 0, 1},
                            {494, 311, 4, 1, 200, 0, 0, 0, 1},
                            {806, 287, 4, 1, 200, 0, 0, 0, 1},

                            {1142, 263, 4, 1, 200, 0, 0, 0, 1},
                            {1382, 263, 4, 1, 200, 0, 0, 0, 1},
                            {1910, 263, 4, 1, 200, 0, 0, 0, 1},
                            {2278, 215, 4, 1, 200, 0, 0, 0, 1},
                            {2566, 263, 4, 1, 200, 0, 0, 0, 1},
                            {2790, 263, 4, 1, 200, 0, 0, 0, 1},};

                }
                break;

            case 1:
                spawnData = new short[][]{
                        {314, 263, 4, 1, 200, 0, 0, 0, 1},
                        {434, 263, 4, 1, 200, 0, 0, 0, 1},
                        {658, 191, 4, 1, 200, 0, 0, 0, 1},
                        {908, 263, 4, 1, 200, 0, 0, 0, 1},
                        {1068, 263, 4, 1, 200, 0, 0, 0, 1},
                        {1308, 287, 4, 1, 200, 0, 0, 0, 1},
                        {1548, 263, 4, 1, 200, 0, 0, 0, 1},
                        {1756, 263, 4, 1, 200, 0, 0, 0, 1},
                        {1988, 287, 4, 1, 200, 0, 0, 0, 1},
                        {2228, 287, 4, 1, 200, 0, 0, 0, 1},
                        {2636, 239, 4, 1, 200, 0, 0, 0, 1},
                        {2756, 239, 4, 1, 200, 0, 0, 0, 1},};
                break;
            case 2:
                spawnData = new short[][]{
                        {466, 239, 2, 1, 200, 0, 0, 0, 1},
                        {650, 239, 3, 1, 200, 0, 0, 0, 1},
                        {1090, 191, 2, 1, 200, 0, 0, 0, 1},
                        {1410, 167, 3, 1, 200, 0, 0, 0, 1},
                        {1402, 239, 2, 1, 200, 0, 0, 0, 1},
                        {2091, 263, 3, 1, 200, 0, 0, 0, 1},
                        {2355, 239, 2, 1, 200, 0, 0, 0, 1},
                        {2595, 239, 3, 1, 200, 0, 0, 0, 1},
                        {2763, 239, 2, 1, 200, 0, 0, 0, 1},};
                break;
            case 3:
                spawnData = new short[][]{
                        {194, 287, 4, 1, 200, 11, 0, 0, 1},
                        {274, 215, 4, 1, 200, 11, 0, 0, 1},
                        {466, 215, 4, 1, 200, 11, 0, 0, 1},
                        {666, 215, 4, 1, 200, 11, 0, 0, 1},
                        {1106, 287, 4, 1, 200, 11, 0, 0, 1},
                        {1620, 311, 4, 1, 200, 11, 0, 0, 1},
                        {1852, 191, 4, 1, 200, 11, 0, 0, 1},
                        {2036, 191, 4, 1, 200, 11, 0, 0, 1},
                        {2588, 263, 4, 1, 200, 11, 0, 0, 1},
                        {2812, 287, 4, 1, 200, 11, 0, 0, 1}};
                break;
            case 4:
                if (itemFlags[flagPlayerAttack] == 0) {
                    spawnData = new short[][]{
                            {720, 287, 11, 1, 200, 1, 1, 0, 0},
                            {770, 287, 4, 1, 180, 15, 1, 1, 1},
                            {780, 287, 4, 1, 180, 15, 1, 1, 1},
                            {790, 287, 4, 1, 180, 15, 1, 1, 1},
                            {154, 311, 4, 1, 200, 11, 0, 0, 1},
                            {370, 311, 4, 1, 200, 11, 0, 0, 1}};
                } else {
                    spawnData = new short[][]{
                            {154, 311, 4, 1, 200, 0, 0, 0, 1},
                            {370, 311, 4, 1, 200, 0, 0, 0, 1},
                            {666, 287, 4, 1, 200, 0, 0, 0, 1},
                            {850, 287, 4, 1, 200, 0, 0, 0, 1}};
                }
                break;
            case 5:
                // While flagBoatRide is 1, step 5 puts an extra row at x 120 first, which shifts
                // every later row by one index.
                if (itemFlags[flagBoatRide] == 1) {
                    spawnData = new short[][]{
                            {120, 311, 12, 1, 200, 25, 1, 1, 1},
                            {594, 311, 2, 1, 200, 5, 0, 0, 1},
                            {778, 287, 3, 1, 200, 5, 0, 0, 1},
                            {1010, 311, 2, 1, 200, 5, 0, 0, 1},
                            {1098, 239, 3, 1, 200, 5, 0, 0, 1},
                            {1266, 311, 2, 1, 200, 5, 0, 0, 1},
                            {1530, 287, 3, 1, 200, 5, 0, 0, 1},
                            {1882, 311, 2, 1, 200, 5, 0, 0, 1},
                            {1890, 239, 3, 1, 200, 5, 0, 0, 1},
                            {2010, 311, 2, 1, 200, 5, 0, 0, 1}};
                } else {
                    spawnData = new short[][]{
                            {594, 311, 2, 1, 200, 5, 0, 0, 1},
                            {778, 287, 3, 1, 200, 5, 0, 0, 1},
                            {1010, 311, 2, 1, 200, 5, 0, 0, 1},
                            {1098, 239, 3, 1, 200, 5, 0, 0, 1},
                            {1266, 311, 2, 1, 200, 5, 0, 0, 1},
                            {1530, 287, 3, 1, 200, 5, 0, 0, 1},
                            {1882, 311, 2, 1, 200, 5, 0, 0, 1},
                            {1890, 239, 3, 1, 200, 5, 0, 0, 1},
                            {2010, 311, 2, 1, 200, 5, 0, 0, 1}};
                }

                break;
            case 6:
                spawnData = new short[][]{
                        {242, 287, 2, 1, 200, 10, 0, 0, 1},
                        {474, 287, 3, 1, 200, 10, 0, 0, 1},
                        {562, 215, 2, 1, 200, 10, 0, 0, 1},
                        {786, 239, 3, 1, 200, 10, 0, 0, 1},
                        {986, 263, 2, 1, 200, 10, 0, 0, 1},
                        {986, 191, 3, 1, 200, 10, 0, 0, 1},
                        {1280, 287, 2, 1, 200, 10, 0, 0, 1},
                        {1280, 215, 3, 1, 200, 10, 0, 0, 1},
                        {1688, 287, 2, 1, 200, 10, 0, 0, 1},
                        {1752, 215, 3, 1, 200, 10, 0, 0, 1},
                        {1992, 263, 2, 1, 200, 10, 0, 0, 1},
                        {2160, 311, 3, 1, 200, 10, 0, 0, 1},
                        {2272, 215, 2, 1, 200, 10, 0, 0, 1},
                        {2400, 263, 3, 1, 200, 10, 0, 0, 1},};
                break;
            case 7:
                spawnData = new short[][]{
                        {186, 287, 7, 1, 200, 0, 0, 0, 1},
                        {482, 311, 8, 1, 200, 0, 0, 0, 1},
                        {626, 239, 7, 1, 200, 0, 0, 0, 1},
                        {881, 287, 8, 1, 200, 0, 0, 0, 1},
                        {1113, 311, 7, 1, 200, 0, 0, 0, 1},
                        {1193, 239, 8, 1, 200, 0, 0, 0, 1},
                        {1457, 215, 7, 1, 200, 0, 0, 0, 1},
                        {1665, 287, 8, 1, 200, 0, 0, 0, 1},
                        {2017, 263, 7, 1, 200, 0, 0, 0, 1},
                        {2241, 263, 8, 1, 200, 0, 0, 0, 1},
                        {2241, 191, 7, 1, 200, 0, 0, 0, 1},};
                break;
            case 8:
                spawnData = new short[][]{
                        {410, 311, 5, 1, 200, 35, 0, 0, 1},
                        {706, 287, 5, 1, 200, 35, 0, 0, 1},
                        {802, 287, 5, 1, 200, 35, 0, 0, 1},

                };
                break;
            case 9:
                spawnData = new short[][]{
                        {234, 287, 2, 1, 200, 0, 0, 0, 1},
                        {538, 239, 3, 1, 200, 0, 0, 0, 1},

                };
                break;
            case 10:
                spawnData = new short[][]{
                        {162, 287, 3, 1, 200, 0, 0, 0, 1},
                        {282, 311, 6, 1, 200, 0, 0, 0, 1},
                        {362, 239, 3, 1, 200, 0, 0, 0, 1},
                        {578, 239, 6, 1, 200, 0, 0, 0, 1},
                        {970, 311, 3, 1, 200, 0, 0, 0, 1},
                        {994, 263, 6, 1, 200, 0, 0, 0, 1},
                        {1218, 287, 3, 1, 200, 0, 0, 0, 1},
                        {1434, 311, 6, 1, 200, 0, 0, 0, 1},
                        {1634, 263, 3, 1, 200, 0, 0, 0, 1},
                        {1802, 287, 6, 1, 200, 0, 0, 0, 1},
                        {1958, 215, 3, 1, 200, 0, 0, 0, 1},
                        {2286, 239, 6, 1, 200, 0, 0, 0, 1},
                        {2462, 263, 3, 1, 200, 0, 0, 0, 1},

                };
                break;
            case 11:
                // While flagBoatRide is 0, step 11 builds a single row, so enemies[0] is that row.
                if (itemFlags[flagBoatRide] == 0) {
                    spawnData = new short[][]{
                            {120, 239, 13, 1, 200, 20, 1, 1, 1}};
                } else {
                    spawnData = new short[][]{
                            {452, 287, 2, 1, 200, 0, 0, 0, 1},
                            {452, 215, 5, 1, 200, 0, 0, 0, 1},
                            {588, 143, 2, 1, 200, 0, 0, 0, 1},
                            {762, 239, 5, 1, 200, 0, 0, 0, 1},
                            {762, 287, 2, 1, 200, 0, 0, 0, 1},
                            {922, 287, 5, 1, 200, 0, 0, 0, 1},
                            {952, 191, 2, 1, 200, 0, 0, 0, 1},
                            {922, 239, 5, 1, 200, 0, 0, 0, 1},
                            {1184, 263, 2, 1, 200, 0, 0, 0, 1},
                            {1408, 287, 5, 1, 200, 0, 0, 0, 1},
                            {1592, 215, 2, 1, 200, 0, 0, 0, 1},
                            {1860, 263, 5, 1, 200, 0, 0, 0, 1},
                            {1860, 191, 2, 1, 200, 0, 0, 0, 1},
                            {2020, 191, 5, 1, 200, 0, 0, 0, 1},
                            {2020, 263, 2, 1, 200, 0, 0, 0, 1},
                            {2316, 311, 5, 1, 200, 0, 0, 0, 1},
                            {2340, 239, 2, 1, 200, 0, 0, 0, 1},};
                }
                break;
            case 12:
                spawnData = new short[][]{
                        {316, 263, 3, 1, 200, 0, 0, 0, 1},
                        {332, 191, 6, 1, 200, 0, 0, 0, 1},

                        {676, 311, 3, 1, 200, 0, 0, 0, 1},
                        {666, 239, 6, 1, 200, 0, 0, 0, 1},

                        {922, 287, 3, 1, 200, 0, 0, 0, 1},
                        {946, 215, 6, 1, 200, 0, 0, 0, 1},

                        {1178, 263, 3, 1, 200, 0, 0, 0, 1},
                        {1402, 311, 6, 1, 200, 0, 0, 0, 1},

                        {1498, 239, 3, 1, 200, 0, 0, 0, 1},
                        {1618, 167, 6, 1, 200, 0, 0, 0, 1},

                        {1802, 215, 3, 1, 200, 0, 0, 0, 1},
                        {2258, 311, 6, 1, 200, 0, 0, 0, 1},
                        {2250, 239, 3, 1, 200, 0, 0, 0, 1},};

                break;
            case 13:
                spawnData = new short[][]{
                        {202, 239, 7, 1, 200, 35, 0, 0, 1},
                        {1002, 311, 5, 1, 200, 35, 0, 0, 1},
                        {1074, 263, 8, 1, 200, 35, 0, 0, 1},
                        {1250, 311, 7, 1, 200, 35, 0, 0, 1},
                        {1618, 287, 5, 1, 200, 35, 0, 0, 1},

                        {1810, 263, 8, 1, 200, 35, 0, 0, 1},
                        {1970, 239, 7, 1, 200, 35, 0, 0, 1},
                        {2130, 215, 5, 1, 200, 41, 0, 0, 1},
                        {2306, 239, 8, 1, 200, 41, 0, 0, 1},
                        {2466, 263, 7, 1, 200, 41, 0, 0, 1},

                };
                break;

            case 14:
                if (itemFlags[flagCaveOpen] == 0) {
                    spawnData = new short[][]{
                            {660, 263, 13, 1, 200, 1, 1, 0, 0},
                            {690, 263, 14, 1, 200, 35, 1, 1, 1},
                            {290, 287, 6, 1, 200, 41, 0, 0, 1},
                    };
                } else {
                    spawnData = new short[][]{
                            {290, 287, 6, 1, 200, 0, 0, 0, 1},
                            {506, 263, 5, 1, 200, 0, 0, 0, 1},
                            {826, 263, 7, 1, 200, 0, 0, 0, 1},
                            {1098, 287, 8, 1, 200, 0, 0, 0, 1},

                    };
                }
                break;
            case 15:
                spawnData = new short[][]{
                        {170, 287, 2, 1, 200, 50, 0, 0, 1},
                        {394, 287, 5, 1, 200, 50, 0, 0, 1},
                        {642, 287, 3, 1, 200, 50, 0, 0, 1},
                        {706, 239, 2, 1, 200, 50, 0, 0, 1},
                        {882, 287, 5, 1, 200, 50, 0, 0, 1},

                        {962, 239, 3, 1, 200, 50, 0, 0, 1},
                        {1298, 287, 2, 1, 200, 50, 0, 0, 1},
                        {1570, 263, 5, 1, 200, 50, 0, 0, 1},
                        {1810, 263, 3, 1, 200, 50, 0, 0, 1},
                        {1830, 191, 2, 1, 200, 50, 0, 0, 1},
                        {2102, 263, 5, 1, 200, 50, 0, 0, 1},};

                break;
            case 16:
                // While flagBossDone is 1, step 16 builds a single row at x 2300.
                if (itemFlags[flagBossDone] == 1) {
                    spawnData = new short[][]{
                            {2300, 287, 14, 1, 200, 30, 1, 1, 1},};
                } else {
                    spawnData = new short[][]{
                            {274, 311, 6, 1, 200, 55, 0, 0, 1},
                            {514, 287, 5, 1, 200, 55, 0, 0, 1},
                            {722, 263, 3, 1, 200, 55, 0, 0, 1},
                            {898, 263, 6, 1, 200, 55, 0, 0, 1},
                            {970, 311, 5, 1, 200, 55, 0, 0, 1},

                            {1178, 311, 3, 1, 200, 55, 0, 0, 1},
                            {1250, 263, 6, 1, 200, 55, 0, 0, 1},
                            {1410, 263, 5, 1, 200, 55, 0, 0, 1},
                            {1594, 287, 3, 1, 200, 55, 0, 0, 1},
                            {1890, 311, 6, 1, 200, 55, 0, 0, 1},
                            {2034, 311, 5, 1, 200, 55, 0, 0, 1},
                            {2242, 287, 3, 1, 200, 55, 0, 0, 1}};
                }
                break;
            case 17:
                spawnData = new short[][]{};
                break;
            case 18:
                spawnData = new short[][]{
                        {178, 287, 3, 1, 200, 25, 0, 0, 1},
                        {194, 215, 2, 1, 200, 25, 0, 0, 1},

                        {946, 287, 6, 1, 200, 25, 0, 0, 1},
                        {946, 215, 3, 1, 200, 25, 0, 0, 1},
                        {1202, 263, 2, 1, 200, 25, 0, 0, 1},
                        {1370, 263, 6, 1, 200, 25, 0, 0, 1},
                        {1274, 215, 3, 1, 200, 25, 0, 0, 1},
                        {1426, 167, 2, 1, 200, 25, 0, 0, 1},
                };
                break;
            case 19:
                // While flagTreasure is -1, step 19 puts an extra row at x 80 in front of the
                // shared set, which moves the shared rows up by one index.
                if (itemFlags[flagTreasure] == -1) {
                    spawnData = new short[][]{
                            {80, 287, 15, 1, 200, 1, 1, 1, 0},
                            {402, 287, 9, 1, 200, 51, 0, 0, 1},
                            {242, 263, 10, 1, 200, 51, 0, 0, 1},
                            {943, 287, 9, 1, 200, 51, 0, 0, 1},
                            {1103, 263, 10, 1, 200, 51, 0, 0, 1},

                            {1311, 287, 9, 1, 200, 51, 0, 0, 1},
                            {1318, 239, 10, 1, 200, 51, 0, 0, 1},
                            {1774, 311, 9, 1, 200, 51, 0, 0, 1},
                            {2006, 287, 10, 1, 200, 51, 0, 0, 1},

                            {2270, 287, 9, 1, 200, 51, 0, 0, 1},
                            {2526, 263, 10, 1, 200, 51, 0, 0, 1},

                    };
                } else {
                    spawnData = new short[][]{
                            {402, 287, 9, 1, 200, 51, 0, 0, 1},
                            {242, 263, 10, 1, 200, 51, 0, 0, 1},
                            {943, 287, 9, 1, 200, 51, 0, 0, 1},
                            {1103, 263, 10, 1, 200, 51, 0, 0, 1},

                            {1311, 287, 9, 1, 200, 51, 0, 0, 1},
                            {1318, 239, 10, 1, 200, 51, 0, 0, 1},
                            {1774, 311, 9, 1, 200, 51, 0, 0, 1},
                            {2006, 287, 10, 1, 200, 51, 0, 0, 1},

                            {2270, 287, 9, 1, 200, 51, 0, 0, 1},
                            {2526, 263, 10, 1, 200, 51, 0, 0, 1},

                    };
                }
                break;
            case 20:
                if (itemFlags[flagTreasure] == 0) {
                    spawnData = new short[][]{
                            {2380, 167, 15, 1, 200, 30, 1, 1, 1},
                            {356, 287, 9, 1, 200, 51, 0, 0, 1},
                            {604, 311, 6, 1, 200, 51, 0, 0, 1},
                            {780, 287, 10, 1, 200, 51, 0, 0, 1},
                            {964, 311, 9, 1, 200, 51, 0, 0, 1},

                            {964, 239, 6, 1, 200, 51, 0, 0, 1},
                            {1132, 287, 10, 1, 200, 51, 0, 0, 1},
                            {1300, 311, 9, 1, 200, 51, 0, 0, 1},
                            {1300, 239, 6, 1, 200, 51, 0, 0, 1},
                            {1498, 287, 10, 1, 200, 51, 0, 0, 1},

                            {1602, 287, 9, 1, 200, 51, 0, 0, 1},

                            {1850, 311, 6, 1, 200, 51, 0, 0, 1},

                    };
                } else {
                    spawnData = new short[][]{
                            {356, 287, 9, 1, 200, 51, 0, 0, 1},
                            {604, 311, 6, 1, 200, 51, 0, 0, 1},
                            {780, 287, 10, 1, 200, 51, 0, 0, 1},
                            {964, 311, 9, 1, 200, 51, 0, 0, 1},
                            {964, 239, 6, 1, 200, 51, 0, 0, 1},
                            {1132, 287, 10, 1, 200, 51, 0, 0, 1},
                            {1300, 311, 9, 1, 200, 51, 0, 0, 1},
                            {1300, 239, 6, 1, 200, 51, 0, 0, 1},
                            {1498, 287, 10, 1, 200, 51, 0, 0, 1},
                            {1602, 287, 9, 1, 200, 51, 0, 0, 1},
                            {1850, 311, 6, 1, 200, 51, 0, 0, 1},
                            {2322, 167, 10, 1, 200, 51, 0, 0, 1},
                    };
                }
                break;

            case 21:
                spawnData = new short[][]{
                        {266, 287, 3, 1, 200, 30, 0, 0, 1},
                        {370, 239, 3, 1, 200, 30, 0, 0, 1},
                        {434, 311, 3, 1, 200, 30, 0, 0, 1},
                        {786, 287, 3, 1, 200, 30, 0, 0, 1},
                        {1098, 311, 3, 1, 200, 30, 0, 0, 1},
                        {1226, 263, 3, 1, 200, 30, 0, 0, 1},
                        {1330, 263, 3, 1, 200, 30, 0, 0, 1},
                        {1602, 287, 3, 1, 200, 30, 0, 0, 1},
                        {1786, 287, 3, 1, 200, 30, 0, 0, 1},
                        {1922, 263, 3, 1, 200, 30, 0, 0, 1},
                        {2090, 287, 3, 1, 200, 30, 0, 0, 1},
                        {2306, 287, 3, 1, 200, 30, 0, 0, 1},

                };
                break;
            case 22:
                if (itemFlags[flagWaterPass] == 0) {
                    // Step 22 also places one pickup of player.questKind, index 0, at x 1300 while
                    // flagWaterPass is 0.
                    addPickup(1300, 287, player.questKind, 0);
                }
                spawnData = new short[][]{
                        {370, 263, 3, 1, 200, 31, 0, 0, 1},
                        {602, 287, 3, 1, 200, 31, 0, 0, 1},
                        {906, 287, 3, 1, 200, 31, 0, 0, 1},
                        {1578, 239, 3, 1, 200, 31, 0, 0, 1},};

                break;
            case 23:
                spawnData = new short[][]{
                        {130, 287, 2, 1, 200, 0, 0, 0, 1},
                        {386, 263, 3, 1, 200, 0, 0, 0, 1},
                        {394, 215, 2, 1, 200, 0, 0, 0, 1},
                        {754, 311, 3, 1, 200, 0, 0, 0, 1},
                        {954, 311, 2, 1, 200, 0, 0, 0, 1},
                        {922, 239, 3, 1, 200, 0, 0, 0, 1},
                        {1699, 215, 2, 1, 200, 0, 0, 0, 1},
                        {1739, 287, 3, 1, 200, 0, 0, 0, 1},
                        {2035, 215, 2, 1, 200, 0, 0, 0, 1},
                        {2275, 287, 3, 1, 200, 0, 0, 0, 1},
                        {2347, 239, 2, 1, 200, 0, 0, 0, 1},
                        {2523, 263, 3, 1, 200, 0, 0, 0, 1},
                };
                break;
            case 24:
                spawnData = new short[][]{
                        {456, 263, 2, 1, 200, 0, 0, 0, 1},
                        {752, 311, 3, 1, 200, 0, 0, 0, 1},
                        {952, 311, 2, 1, 200, 0, 0, 0, 1},
                        {808, 263, 3, 1, 200, 0, 0, 0, 1},
                        {1000, 239, 2, 1, 200, 0, 0, 0, 1},
                        {1224, 239, 3, 1, 200, 0, 0, 0, 1},
                        {1392, 287, 2, 1, 200, 0, 0, 0, 1},
                        {1760, 287, 3, 1, 200, 0, 0, 0, 1},
                        {1888, 287, 2, 1, 200, 0, 0, 0, 1},
                        {2096, 287, 3, 1, 200, 0, 0, 0, 1},
                        {2496, 263, 2, 1, 200, 0, 0, 0, 1},
                };
                break;
            default:
                break;


        }
        // Each row of spawnData becomes enemies[i] in the same order, which keeps index checks
        // such as enemies[0] pointing at the first row.
        if (spawnData != null) {
            enemies = new Player[spawnData.length];
            for (int i = 0; i < spawnData.length; i++) {
                this.enemies[i] = new Player(this);
                this.enemies[i].setSpawn(spawnData[i]);
            }
        } else {
            // Reached only for unlisted steps, and enemies stays null.
            System.out.println("Load Enemy Data Fail");

        }
        spawnData = null;
    }

    /**
     * Always returns -1.
     */
    public int nextUnused() {
        int unused = -1;
        return unused;
    }

    /**
     * Player.setSpawn calls this for kinds 11 to 15 once their stats are set, while
     * loadEnemies is still filling enemies. The world keeps nothing that depends on those stats.
     */
    public void refreshStats() {
    }

    /**
     * Runs from tickEnemies on each paint while sceneDone is false. It takes the first unfinished
     * stage from sceneFlags and tests that stage's condition: arriving in a scene while gameState
     * is 11, reaching a point, surviving a timer, showing a 30-call overlay, or bringing a boss
     * row down. A met condition sets sceneDone, usually together with player.inputLocked, and
     * advanceScene acts on the same stageIndex in the same paint.
     */
    public void checkSceneCompletion() {
        if (sceneDone) {
            return;
        }

        // the first unfinished step is the current one
        for (int i = 0; i < sceneFlags.length; i++) {
            if (sceneFlags[i] == 0) {
                stageIndex = i;
                break;
            }
        }


        switch (stageIndex) {
            case 0:
                // Arrival stages wait for gameState 11, which must replace the 10 that enterScene
                // sets. They then lock input, face the player right and set action 1.
                if (sceneId == 5 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                    player.facingLeft = false;
                    player.setAction((byte) 1);
                }
                break;
            case 1:
                switch (subStage) {
                    case 0:
                        if (sceneId == 4 && player.posX > 560 && player.posY > 263) {
                            sceneDone = true;
                            player.inputLocked = true;
                            player.facingLeft = false;
                            player.setAction((byte) 1);
                        }
                        break;
                    case 1:
                        // Needs rows 1 to 3 down. In loadEnemies step 4's first set those are the
                        // rows at x 770, 780 and 790.
                        if (enemies[1].health <= 0 && enemies[2].health <= 0 && enemies[3].health <= 0) {
                            if (player.health > 0) {
                                // Waits until hitTimer reads 0 on all three enemies and on the
                                // player before the stage ends.
                                if (enemies[1].hitTimer != 0 || enemies[2].hitTimer != 0 || enemies[3].hitTimer != 0) {
                                    break;
                                }
                                if (player.hitTimer != 0) {
                                    break;
                                }

                                sceneDone = true;
                                player.inputLocked = true;
                            }
                        }
                        break;
                    case 2:
                        // Sub-step 2 walks group 1 rows to x 790; each row that arrives stops and
                        // takes action 7. When rows 0 to 3 are all there, the stage ends here
                        // without sceneDone: gameState goes back to 11, input unlocks,
                        // sceneFlags[1] is set and group 1 takes action 5. resetObjects runs on
                        // every call of this sub-step.
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].group == 1 && enemies[i].posX >= 790) {
                                enemies[i].canStep = false;
                                enemies[i].setAction((byte) 7);
                            }
                        }
                        if (enemies[0].posX >= 790 && enemies[1].posX >= 790 && enemies[2].posX >= 790 && enemies[3].posX >= 790) {
                            this.canvas.setState((byte) 11);
                            player.inputLocked = false;
                            subStage = 0;
                            sceneFlags[stageIndex] = 1;
                            for (int i = 0; i < enemies.length; i++) {
                                if (enemies[i].group == 1) {
                                    enemies[i].setAction((byte) 5);
                                }
                            }
                        }
                        this.camera.resetObjects(this.camera.scratchObjects);
                        break;
                    default:
                        break;
                }
                break;

            case 2:
                if (sceneId == 5 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                    player.facingLeft = false;
                    player.setAction((byte) 1);
                }
                break;
            case 3:
                switch (subStage) {
                    case 0:
                        if (sceneId == 0 && canvas.gameState == 11) {
                            sceneDone = true;
                            player.inputLocked = true;
                            player.facingLeft = false;
                            player.setAction((byte) 1);
                        }
                        break;
                    case 1:
                        // Survival sub-step: after 300 calls with the player alive, group 1 rows
                        // freeze with action 7 and the stage ends.
                        this.stageTimer++;
                        if (this.stageTimer >= 300 && player.health > 0) {
                            for (int i = 0; i < enemies.length; i++) {
                                if (enemies[i].group == 1) {
                                    enemies[i].animating = false;
                                    enemies[i].canStep = false;
                                    enemies[i].setAction((byte) 7);
                                }
                            }
                            sceneDone = true;
                            player.inputLocked = true;
                            this.camera.resetObjects(this.camera.scratchObjects);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (sceneId == 5 && canvas.gameState == 11) {
                    sceneDone = true;
                }
                break;
            case 5:
                this.stageTimer++;
                // Example: from a stageTimer of 0, calls 1 to 29 draw a 240 by 320 rectangle over
                // the view with centered text, and call 30 ends the stage. Stages 10, 14 and 16
                // follow the same pattern.
                if (this.stageTimer < 30) {
                    DrawQueue.addRectangle(DrawQueue.DRAW_RECT, this.camera.cameraX, this.camera.cameraY, 240, 320, true, 20, 0, 2000);
                    DrawQueue.addText(DrawQueue.DRAW_TEXT, "几天过去后......", this.camera.cameraX + 240 / 2, this.camera.cameraY + 320 / 2, 33, 0xffffff, 2001);
                } else {
                    sceneDone = true;
                    player.inputLocked = true;
                }

                break;
            case 6:
                sceneDone = true;
                player.inputLocked = true;

                break;
            case 7:
                if (sceneId == 0) {
                    if (canvas.gameState == 11) {
                        sceneDone = true;
                        player.inputLocked = true;
                    }
                }
                break;
            case 8:
                // Boss stages wait for row 0 to be down and the player to be alive, then for both
                // hitTimers to read 0. They then clear the stage's flag slot, lock input and
                // freeze group 1 with action 7.
                if (enemies[0].health <= 0) {
                    if (player.health > 0) {
                        if (enemies[0].hitTimer != 0) {
                            break;
                        }
                        if (player.hitTimer != 0) {
                            break;
                        }
                        sceneDone = true;
                        player.inputLocked = true;
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].group == 1) {
                                enemies[i].animating = false;
                                enemies[i].canStep = false;
                                enemies[i].setAction((byte) 7);
                            }
                        }
                    }
                }
                break;
            case 9:
                if (sceneId == 5 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                    // Stage 9 also clears the flagDebt slot and sets the canvas position to 5,
                    // 100.
                    clearItemSlot(flagDebt);
                    canvas.posX = 5;
                    canvas.posY = 100;
                }
                break;
            case 10:
                this.stageTimer++;
                if (this.stageTimer < 30) {
                    DrawQueue.addRectangle(DrawQueue.DRAW_RECT, this.camera.cameraX, this.camera.cameraY, 240, 320, true, 20, 0, 2000);
                    DrawQueue.addText(DrawQueue.DRAW_TEXT, "\u8bb8\u4e45,\u6094\u513f\u8fd8\u6ca1\u56de\u6765......", this.camera.cameraX + 240 / 2, this.camera.cameraY + 320 / 2, 33, 0xffffff, 2001);
                } else {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 11:
                if (sceneId == 11 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 12:

                if (enemies[0].health <= 0) {
                    if (player.health > 0) {
                        if (enemies[0].hitTimer != 0) {
                            break;
                        }
                        if (player.hitTimer != 0) {
                            break;
                        }
                        clearItemSlot(flagDemonPeak);
                        sceneDone = true;
                        player.inputLocked = true;
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].group == 1) {
                                enemies[i].animating = false;
                                enemies[i].canStep = false;
                                enemies[i].setAction((byte) 7);
                            }
                        }
                    }
                }
                break;
            case 13:
                if (sceneId == 18 && player.posX > 600 && player.posY > 287) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 14:
                this.stageTimer++;
                if (this.stageTimer < 30) {
                    DrawQueue.addRectangle(DrawQueue.DRAW_RECT, this.camera.cameraX, this.camera.cameraY, 240, 320, true, 20, 0, 2000);
                    DrawQueue.addText(DrawQueue.DRAW_TEXT, "过了一会......", this.camera.cameraX + 240 / 2, this.camera.cameraY + 320 / 2, 33, 0xffffff, 2001);
                } else {
                    sceneDone = true;
                    player.inputLocked = true;
                }

                break;
            case 15:
                if (sceneId == 5 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 16:
                this.stageTimer++;
                if (this.stageTimer < 30) {
                    DrawQueue.addRectangle(DrawQueue.DRAW_RECT, this.camera.cameraX, this.camera.cameraY, 240, 320, true, 20, 0, 2000);
                    DrawQueue.addText(DrawQueue.DRAW_TEXT, "疗伤完毕......", this.camera.cameraX + 240 / 2, this.camera.cameraY + 320 / 2, 33, 0xffffff, 2001);
                } else {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 17:
                if (enemies[0].health <= 0) {
                    if (player.health > 0) {
                        if (enemies[0].hitTimer != 0) {
                            break;
                        }
                        if (player.hitTimer != 0) {
                            break;
                        }
                        clearItemSlot(flagKilledBoss);
                        sceneDone = true;
                        player.inputLocked = true;
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].group == 1) {
                                enemies[i].animating = false;
                                enemies[i].canStep = false;
                                enemies[i].setAction((byte) 7);
                            }
                        }
                    }
                }
                break;
            case 18:
                if (sceneId == 21 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 19:
                if (sceneId == 22 && player.posX > 1180 && player.posY > 263) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 20:
                if (sceneId == 21 && canvas.gameState == 11 && itemFlags[flagWaterPass] == 1) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 21:
                if (sceneId == 8 && player.posX > 50 && player.posY > 287 && itemFlags[flagSaved] == 0) {
                    sceneDone = true;
                    player.inputLocked = true;
                    player.facingLeft = false;
                    player.setAction((byte) 1);
                }
                break;
            case 22:
                if (sceneId == 14 && player.posX > 400 && player.posY > 239 && itemFlags[flagCaveOpen] == 0) {
                    sceneDone = true;
                    player.inputLocked = true;
                    player.facingLeft = false;
                    player.setAction((byte) 1);
                }
                break;
            case 23:

                // This boss stage watches row 1 instead of row 0, and the freeze below leaves row
                // 0 out.
                if (enemies[1].health <= 0) {
                    if (player.health > 0) {
                        if (enemies[1].hitTimer != 0) {
                            break;
                        }
                        if (player.hitTimer != 0) {
                            break;
                        }
                        clearItemSlot(flagRescueDone);
                        sceneDone = true;
                        player.inputLocked = true;
                        for (int i = 0; i < enemies.length; i++) {
                            if (i != 0) {
                                if (enemies[i].group == 1) {
                                    enemies[i].facingLeft = true;
                                    enemies[i].animating = false;
                                    enemies[i].canStep = false;
                                    enemies[i].setAction((byte) 7);
                                }
                            }
                        }
                    }
                }
                break;
            case 24:
                if (sceneId == 14 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 25:
                sceneDone = true;
                player.inputLocked = true;
                break;
            case 26:
                switch (subStage) {
                    case 0:
                        if (sceneId == 19 && canvas.gameState == 11) {
                            sceneDone = true;
                            player.inputLocked = true;
                        }
                        break;
                    case 1:
                        for (int i = 0; i < enemies.length; i++) {
                            // For each group 1 row at x 100 or more, the stage ends without
                            // sceneDone: gameState returns to 11, sceneFlags[26] is set, the row
                            // takes action 5 and the flagTreasure slot is added. Two such rows in
                            // one call would each run these steps.
                            if (enemies[i].group == 1 && enemies[i].posX >= 100) {
                                this.canvas.setState((byte) 11);
                                player.inputLocked = false;
                                subStage = 0;
                                sceneFlags[stageIndex] = 1;
                                enemies[i].setAction((byte) 5);
                                addItemSlot(flagTreasure);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                if (sceneId == 20 && player.posX > 2200 && player.posY > 143) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 28:

                if (enemies[0].health <= 0) {
                    if (player.health > 0) {
                        if (enemies[0].hitTimer != 0) {
                            break;
                        }
                        if (player.hitTimer != 0) {
                            break;
                        }
                        clearItemSlot(flagBossDone);
                        sceneDone = true;
                        player.inputLocked = true;
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].group == 1) {
                                enemies[i].facingLeft = true;
                                enemies[i].animating = false;
                                enemies[i].canStep = false;
                                enemies[i].setAction((byte) 7);
                            }
                        }
                    }
                }
                break;
            case 29:
                if (sceneId == 16 && canvas.gameState == 11) {
                    sceneDone = true;
                    player.inputLocked = true;
                }
                break;
            case 30:
                if (enemies[0].health <= 0) {
                    if (player.health > 0) {
                        if (enemies[0].hitTimer != 0) {
                            break;
                        }
                        if (player.hitTimer != 0) {
                            break;
                        }
                        clearItemSlot(flagFinalDuel);
                        sceneDone = true;
                        player.inputLocked = true;
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i].group == 1) {
                                enemies[i].facingLeft = true;
                                enemies[i].animating = false;
                                enemies[i].canStep = false;
                                enemies[i].setAction((byte) 7);
                            }
                        }
                    }
                }
                break;
            case 31:
                if (sceneId == 17) {
                    if (canvas.gameState == 11) {
                        sceneDone = true;
                        player.inputLocked = true;
                    }
                }
                break;
            default:
                break;

        }


    }

    /**
     * While sceneDone is true, calls enterScene with the chapter that follows stageIndex; from
     * stage 4 on, the id is stageIndex + 3 (stage 20 gives 23). Some stages first wait for the
     * player to reach a spot. Some register a trigger point in camera.scratchObjects and pass it
     * to checkTriggers on each call. Nothing here clears sceneDone, so the call repeats on each
     * paint until runPhase step 7 resets it.
     */
    public void advanceScene() {
        if (!sceneDone) {
            return;
        }
        switch (stageIndex) {
            case 0:
                if (player.posX > 100 && player.posY > 287) {
                    enterScene(1);
                }
                break;
            case 1:
                switch (subStage) {
                    case 0:
                        if (player.posX > 660 && player.posY > 239) {
                            enterScene(2);
                        }
                        // The trigger at x 660 is rebuilt and checked on every call of this
                        // sub-step, whether or not the player has arrived.
                        this.camera.scratchObjects = new short[][]{{660, 287, 0}};
                        camera.checkTriggers(this.camera.scratchObjects);
                        break;
                    case 1:
                        enterScene(3);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (player.posX > 100 && player.posY > 287) {
                    enterScene(4);
                }
                break;
            case 3:
                switch (subStage) {
                    case 0:
                        if (player.posX > 100 && player.posY > 263) {
                            enterScene(5);
                            this.camera.scratchObjects = new short[][]{{0, 287, 0}};
                            camera.checkTriggers(this.camera.scratchObjects);
                        }
                        break;
                    case 1:
                        enterScene(6);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                enterScene(7);
                break;
            case 5:
                enterScene(8);
                break;
            case 6:
                enterScene(9);
                break;
            case 7:
                enterScene(10);
                this.camera.scratchObjects = new short[][]{{0, 287, 0}};
                camera.checkTriggers(this.camera.scratchObjects);
                break;
            case 8:
                enterScene(11);
                break;
            case 9:
                enterScene(12);
                break;
            case 10:
                enterScene(13);
                break;
            case 11:
                enterScene(14);
                this.camera.scratchObjects = new short[][]{{0, 239, 0}};
                camera.checkTriggers(this.camera.scratchObjects);
                break;
            case 12:
                enterScene(15);
                break;
            case 13:
                enterScene(16);
                break;
            case 14:
                enterScene(17);
                break;
            case 15:
                enterScene(18);
                break;
            case 16:
                enterScene(19);
                this.camera.scratchObjects = new short[][]{{0, 311, 0}};

                camera.checkTriggers(this.camera.scratchObjects);
                break;
            case 17:
                enterScene(20);
                break;
            case 18:
                enterScene(21);
                break;
            case 19:
                enterScene(22);
                break;
            case 20:
                enterScene(23);
                break;
            case 21:

                if (player.posX > 80 && player.posY > 287) {
                    enterScene(24);
                }
                break;
            case 22:

                if (player.posX > 580 && player.posY > 239) {
                    enterScene(25);
                }
                this.camera.scratchObjects = new short[][]{{580, 287, 0}};
                camera.checkTriggers(this.camera.scratchObjects);
                break;
            case 23:
                enterScene(26);
                break;
            case 24:
                enterScene(27);
                break;
            case 25:
                enterScene(28);
                break;
            case 26:
                // Stage 26 enters a chapter only from sub-step 0; sub-step 1 finishes through
                // checkSceneCompletion instead.
                switch (subStage) {
                    case 0:
                        enterScene(29);
                        break;
                    default:
                        break;
                }
                break;
            case 27:

                if (player.posX > 2200 && player.posY > 143) {
                    enterScene(30);
                }
                this.camera.scratchObjects = new short[][]{{2200, 167, 0}};
                camera.checkTriggers(this.camera.scratchObjects);
                break;
            case 28:
                enterScene(31);
                break;
            case 29:
                enterScene(32);
                this.camera.scratchObjects = new short[][]{{2200, 287, 0}};

                camera.checkTriggers(this.camera.scratchObjects);
                break;
            case 30:
                enterScene(33);
                break;
            case 31:
                enterScene(34);
                break;
            default:
                break;

        }
    }

    /**
     * Sets canvas.gameState to 10, not the 11 that the exit triggers and stage checks wait for, so those
     * checks pause until it changes. canvas.chapter keeps id for tests such as the scene 11 NPC in
     * drawSceneNpcs; ids up to 34 fit in the byte.
     */
    public void enterScene(final int id) {
        // Clears the pending action and returns the player to action 0 before the canvas takes
        // over.
        player.pendingAction = false;
        player.setAction((byte) 0);
        // Zeroes cursorRow, dialogPage and dialogLine. drawSceneNpcs reads dialogPage for scene
        // 11, so that character stays hidden again until the page reaches 3.
        this.canvas.cursorRow = 0;
        this.canvas.gameState = 10;
        this.canvas.chapter = (byte) id;
        this.canvas.dialogPage = 0;
        this.canvas.dialogLine = 0;
    }

    /**
     * Returns 0 to i inclusive for i of 0 or more, from the absolute value of nextInt taken modulo
     * i + 1. Example: i of 5 gives 0 to 5.
     */
    public int random(final int i) {
        return Math.abs(this.random.nextInt()) % (i + 1);
    }
}
