import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
implements Runnable {
    public static final int KEY_RIGHT = -4;
    public static final byte KEY_4 = 52;
    public static final byte KEY_6 = 54;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_POUND = 35;
    protected static final byte ACTION_A = 8;
    protected static final byte ACTION_B = 11;
    protected static final byte ACTION_C = 12;
    protected static final byte ACTION_D = 18;
    protected static final byte ACTION_E = 24;

    boolean running;
    int timer;
    boolean flipped;
    static MusicPlayer audio;
    GameState2 game;
    String[] helpLines;
    byte[][] iconRects;
    static final byte PAGE_SIZE = 4;
    byte bagIndex;
    byte[] cacheBytes;
    int lastLevel;
    int lineHeight;
    int cameraY;
    int menuTop;
    byte[] barValues;
    byte[] directions;
    byte[] idleBytes;
    byte[] buffer2;
    static byte chapter;
    boolean gameOver;
    static int score;
    static int loadCount;
    static int frameCounter2;
    static byte flag2;
    byte animIndex;
    String[][] dialogText;
    byte[][] collisionMap;
    RecordStore recordStore;
    private int loadState;

    /**
     * Splits at fixed character counts, not at word boundaries. For example, "abcdefg" with 3
     * gives "abc", "def", "g". An empty string gives an empty Vector. maxCharsPerLine must be
     * positive, because 0 adds empty lines forever without advancing.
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

    public void releaseAudio() {
        // Audio is only switched when the loop is running. The current track is stopped before
        // track 1 starts.
        if (!this.running) {
            return;
        }
        MusicPlayer.stopTrack();
        MusicPlayer.playTrack(1);
    }

    public void resetGame() {
        int i;
        this.game.state.lives = 0;
        this.game.state.deaths = 0;
        this.gameOver = false;
        this.lineHeight = 10;
        this.menuTop = 105;
        this.game.startLevel = 5;
        this.game.maxLives = 5;
        this.game.state.level = 1;
        this.game.state.mode = 0;
        this.game.state.timeLimit = 5;
        this.game.state.difficulty = 0;
        this.game.state.cursor = this.game.state.selection = 0;
        this.game.state.partner = this.game.state.speed = 1;
        this.game.state.slot = 2;
        // ids, counts, slots and tally are cleared in place rather than reallocated. This keeps
        // their lengths, and saveGame writes them without any length.
        for (i = 0; i < this.game.state.ids.length; ++i) {
            this.game.state.ids[i] = 0;
        }
        for (i = 0; i < this.game.state.counts.length; ++i) {
            this.game.state.counts[i] = 0;
        }
        this.game.state.dirs = new byte[]{1, 1, -1, -1};
        this.game.state.flags = new byte[]{0, 0, 0};
        this.game.shopItems = new int[][][]{{{0, 5, 3, 10, 0, 0}, {1, 25, 5, 15, 0, 0}, {2, 45, 7, 20, 0, 0}, {3, 65, 9, 25, 0, 0}, {4, 85, 11, 30, 0, 0}, {5, 105, 13, 35, 0, 0}, {6, 125, 15, 40, 0, 0}, {7, 145, 17, 45, 0, 0}}, {{0, 2, 0, 10, 0, 0}, {1, 12, 0, 15, 0, 0}, {2, 22, 0, 20, 0, 0}, {3, 32, 0, 25, 0, 0}, {4, 42, 0, 30, 0, 0}, {5, 52, 0, 35, 0, 0}, {6, 62, 0, 40, 0, 0}, {7, 72, 0, 45, 0, 0}}};
        this.game.rewardTable = new int[][][]{{{0, 0, 0, 20, 10}, {0, 0, 0, 40, 20}, {0, 0, 0, 60, 30}, {0, 0, 0, 10, 10}, {0, 0, 0, 20, 20}, {0, 0, 0, 30, 30}, {0, 0, 0, 20, 10}, {1, 0, 0, 20, 10}, {1, 0, 0, 40, 10}, {1, 0, 0, 5, 10}, {1, 0, 0, 50, 10}, {1, 0, 0, 30, 10}, {1, 1, 0, 30, 10}}, {{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}, {1, 1, 1, 0, 0}}};
        this.game.state.itemsA = new byte[][]{{0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}};
        this.game.state.itemsB = new byte[][]{{0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}, {0, -1, -1, -1}};
        this.game.state.pairs = new byte[][]{{-1, -1}, {-1, -1}, {-1, -1}};
        this.game.state.states = new byte[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        // States rows are picked through cursor, partner and slot, so those must be set above
        // first. With the values 0, 1 and 2, each of the three rows is set once.
        this.game.state.states[this.game.state.cursor][0] = 1;
        this.game.state.states[this.game.state.partner][0] = 1;
        this.game.state.states[this.game.state.slot][0] = 3;
        this.game.state.states[this.game.state.cursor][1] = 0;
        this.game.state.states[this.game.state.partner][1] = 1;
        this.game.state.states[this.game.state.slot][1] = 0;
        // Columns 0 and 1 are set above, so only columns 2 and up are cleared here.
        for (i = 2; i < this.game.state.states[this.game.state.cursor].length; ++i) {
            this.game.state.states[this.game.state.cursor][i] = 0;
            this.game.state.states[this.game.state.partner][i] = 0;
            this.game.state.states[this.game.state.slot][i] = 0;
        }
        for (i = 0; i < this.game.slots.length; ++i) {
            this.game.slots[i] = -1;
        }
        this.game.state.active = false;
        this.game.coinCount = 0;
        this.game.scoreBase = 0;
        this.game.scoreBonus = 0;
        for (i = 0; i < this.game.tally.length; ++i) {
            this.game.tally[i] = 0;
        }
        this.cacheBytes = new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        loadCount = 3;
        score = 0;
        // This runs last so that initialize sees every field already reset.
        this.game.state.initialize();
    }

    public void loadDialogs() {
        InputStream stream = GameCanvas.getResource(this.getClass(), "/dat/dialog.dat");
        DataInputStream in = new DataInputStream(stream);
        this.collisionMap = null;
        this.dialogText = null;
        try {
            int i;
            // dialog.dat layout: a short group count, then for each group an unsigned byte entry
            // count. Each entry is one map byte, a short byte length, and that many UTF-8 bytes.
            // collisionMap[i][j] and dialogText[i][j] always describe the same entry.
            int length = in.readShort();
            this.collisionMap = new byte[length][];
            this.dialogText = new String[length][];
            for (i = 0; i < length; ++i) {
                int count = ByteUtil.toUnsigned(in.readByte());
                this.collisionMap[i] = new byte[count];
                this.dialogText[i] = new String[count];
                for (int j = 0; j < count; ++j) {
                    this.collisionMap[i][j] = in.readByte();
                    byte[] strBytes = new byte[in.readShort()];
                    in.read(strBytes);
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
        this.openRecordStore();
        try {
            int i;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(baos);
            // This call sets the record layout, and a loader must read fields in the same order
            // and widths. Most counters are 4-byte ints, but startLevel and maxLives are single
            // bytes. Arrays are written with no length prefix, so a loader must know their sizes
            // from resetGame: flags 3, dirs 4, cacheBytes 15, pairs 3x2, states 3x4, itemsB 10x4
            // and itemsA 8x4. Resizing any of these arrays changes the layout of every field after
            // it.
            outputStream.writeByte(this.game.startLevel);
            outputStream.writeByte(this.game.maxLives);
            outputStream.writeInt(this.game.state.level);
            outputStream.writeInt(this.game.state.mode);
            outputStream.writeInt(this.game.state.rounds);
            outputStream.writeInt(this.game.state.timeLimit);
            outputStream.writeInt(this.game.state.difficulty);
            outputStream.write(this.game.state.flags);
            outputStream.write(this.game.state.dirs);
            outputStream.write(this.game.slots);
            outputStream.writeInt(this.lineHeight);
            outputStream.writeInt(this.menuTop);
            outputStream.writeInt(this.game.state.lives);
            outputStream.writeInt(this.game.state.deaths);
            outputStream.writeInt(this.game.scoreBase);
            outputStream.writeInt(this.game.scoreBonus);
            outputStream.write(this.game.tally);
            outputStream.write(this.cacheBytes);
            for (i = 0; i < this.game.state.pairs.length; ++i) {
                for (int j = 0; j < this.game.state.pairs[i].length; ++j) {
                    outputStream.writeByte(this.game.state.pairs[i][j]);
                }
            }
            for (i = 0; i < this.game.state.states.length; ++i) {
                for (int j = 0; j < this.game.state.states[i].length; ++j) {
                    outputStream.writeByte(this.game.state.states[i][j]);
                }
            }
            for (i = 0; i < this.game.state.itemsB.length; ++i) {
                for (int j = 0; j < this.game.state.itemsB[i].length; ++j) {
                    outputStream.writeByte(this.game.state.itemsB[i][j]);
                }
            }
            for (i = 0; i < this.game.state.itemsA.length; ++i) {
                for (int j = 0; j < this.game.state.itemsA[i].length; ++j) {
                    outputStream.writeByte(this.game.state.itemsA[i][j]);
                }
            }
            outputStream.writeByte(this.game.state.cursor);
            // Fields below are saved in the same order, so any reader of record 1 must follow it
            // exactly. The cursor, partner and slot values are single bytes, so values outside
            // -128..127 would not be restored.
            outputStream.writeByte(this.game.state.selection);
            outputStream.writeByte(this.game.state.partner);
            outputStream.writeByte(this.game.state.speed);
            outputStream.writeByte(this.game.state.slot);
            outputStream.write(this.game.state.ids);
            outputStream.write(this.game.state.counts);
            // Tables are written as ints in row order. shopItems is 2x8x6 and rewardTable is
            // 2x13x5, so together they take 226 ints, which is 904 bytes.
            for (i = 0; i < this.game.shopItems.length; ++i) {
                for (int j = 0; j < this.game.shopItems[i].length; ++j) {
                    for (int z = 0; z < this.game.shopItems[i][j].length; ++z) {
                        outputStream.writeInt(this.game.shopItems[i][j][z]);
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
                // The save always goes to record id 1. setRecord throws if that record does not
                // exist. In an empty store the first addRecord gets id 1, so later saves overwrite
                // it.
                this.recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            catch (Exception ex) {
                // record 1 does not exist yet, so create it
                this.recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            this.recordStore.closeRecordStore();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
