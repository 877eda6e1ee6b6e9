/*
 * Holds the game's shared state on a Canvas and moves it between a fresh start, a bundled dialog
 * file and a saved record. resetGame rebuilds the player, the item tables and the flags for a new
 * game. loadDialogs fills two parallel arrays from /dat/dialog.dat. saveGame and loadGame each
 * open the "kbz" record store, write or read record 1 with the same field order, and close it
 * again. loadGame reads into the arrays that already exist, so their sizes must match the ones in
 * place when the record was written.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameApp extends Canvas {

	public static final int KEY_RIGHT_ARROW = -4;
	public static final byte KEY_DIGIT_4 = 52;
	public static final byte KEY_DIGIT_6 = 54;
	public static final byte KEY_DIGIT_7 = 55;
	public static final byte KEY_DIGIT_9 = 57;
	public static final byte KEY_HASH = 35;
	protected static final byte SCENE_8 = 8;
	protected static final byte SCENE_11 = 11;
	protected static final byte SCENE_12 = 12;
	protected static final byte SCENE_18 = 18;
	protected static final byte SCENE_24 = 24;
	static int mainMenuIndex = 0;
	boolean soundOn;
	Game game;

	byte[][] buttonRects = {
		// x, y, w, h per entry
		{0, 0, 7, 10}, {8, 0, 7, 10}, {14, 0, 7, 10}, {22, 0, 7, 10},
		{29, 0, 7, 10}, {36, 0, 7, 10}, {43, 0, 7, 10}, {50, 0, 7, 10},
		{57, 0, 7, 10}, {64, 0, 7, 10}
	};

	String[] menuItemNames = {
		"\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u83dc\u5355", "\u5e2e\u52a9", "\u5173\u4e8e",
		"\u8bbe\u7f6e", "\u9000\u51fa"
	};

	static final byte SLOT_COUNT = 4;
	boolean active;
	int walkerX = 10;
	int walkerY = 105;
	byte[] frameSequence;
	int chosenSlot;

	byte[] direction;
	byte[] fallSpeed;
	byte portraitShift;
	boolean ending;

	static int dialogLine;
	static byte chapter;
	static byte dialogEntry;
	byte bgmId;

	/**
	 * Rows needed to cover 320 pixels, plus one for a partial row; if cellSize were 32 this gives
	 * 320 / 32 + 1 = 11. Field initializers run top to bottom, so this must stay above
	 * transitionLength, which reads it.
	 */
	int rowCount = 320 / cellSize + 1;
	/**
	 * Length scales with the row count times threshold, plus half a cell and a margin of 2.
	 */
	int transitionLength = rowCount * threshold + cellSize / 2 + 2;
	/**
	 * One flag per area, with index 3 set at the start; it has 15 entries like areaLevels. It is
	 * written and read as 15 raw bytes, so changing its length changes the save layout.
	 */
	byte[] areaVisited = {
		0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * Parallel to areaVisited: the entry at an area's index is the value paired with that area.
	 */
	final byte[] areaLevels = {
		0, 2, 3, 5, 7, 8, 9, 10, 11, 13, 15, 18, 19, 21, 23
	};
	/**
	 * Static, so it outlives a single game; it starts at 5 but resetGame sets it to 3.
	 */
	static int spriteCount = 5;
	byte[][] dialogSpeakers;
	String[][] dialogTexts;
	RecordStore recordStore;

	/**
	 * Restores new-game values in place. Simple counters are assigned, byte buffers are zeroed,
	 * and the tables are rebuilt. recalcStats runs last so that it sees every reset input.
	 */
	public void resetGame() {
		game.player.bonusHealth = 0;
		game.player.bonusStamina = 0;
		ending = false;
		walkerX = 10;
		walkerY = 105;
		game.sceneId = 5;
		game.eventId = 5;
		game.player.level = 1;
		game.player.experience = 0;
		game.player.gold = 0;
		game.player.skillPoints = 5;
		game.player.levelUps = 0;
		// Chained assignment: dropKind gets 0 and weaponSlot gets the same 0.
		game.player.weaponSlot = game.player.dropKind = 0;
		game.player.questKind = 1;
		game.player.armorSlot = 1;
		game.player.potionSlot = 2;

		// Zeroed in place rather than reallocated, so the array length, and with it the number of
		// bytes saveGame writes, stays as it was.
		for (int i = 0; i < game.player.positionBytes.length; i++) {
			game.player.positionBytes[i] = 0;
		}

		for (int i = 0; i < game.player.boundsBytes.length; i++) {
			game.player.boundsBytes[i] = 0;
		}

		// New arrays of 4 and 3 bytes. loadGame fills whatever arrays are present, so a record
		// must have been written with these same lengths.
		game.player.bonuses = new byte[] {
			1, 1, -1, -1
		};
		game.player.equipBonus = new byte[] {
			0, 0, 0
		};
		// Two tables of 8 rows with 6 ints each, 96 ints in all, which saveGame writes as ints in
		// row order.
		game.itemStats = new int[][][]{
			{
				{0, 5, 3, 10, 0, 0}, {1, 25, 5, 15, 0, 0},
				{2, 45, 7, 20, 0, 0}, {3, 65, 9, 25, 0, 0},
				{4, 85, 11, 30, 0, 0}, {5, 105, 13, 35, 0, 0},
				{6, 125, 15, 40, 0, 0}, {7, 145, 17, 45, 0, 0}
			},
			{
				{0, 2, 0, 10, 0, 0}, {1, 12, 0, 15, 0, 0},
				{2, 22, 0, 20, 0, 0}, {3, 32, 0, 25, 0, 0},
				{4, 42, 0, 30, 0, 0}, {5, 52, 0, 35, 0, 0},
				{6, 62, 0, 40, 0, 0}, {7, 72, 0, 45, 0, 0}
			}
		};
		// Two tables of 13 rows with 5 ints each, 130 ints in all, saved after itemStats.
		game.rewardTable = new int[][][]{
			{
				{0, 0, 0, 20, 10}, {0, 0, 0, 40, 20},
				{0, 0, 0, 60, 30}, {0, 0, 0, 10, 10},
				{0, 0, 0, 20, 20}, {0, 0, 0, 30, 30},
				{0, 0, 0, 20, 10}, {1, 0, 0, 20, 10},
				{1, 0, 0, 40, 10}, {1, 0, 0, 5, 10},
				{1, 0, 0, 50, 10}, {1, 0, 0, 30, 10},
				{1, 1, 0, 30, 10}
			},
			{
				{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0},
				{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0},
				{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0},
				{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0},
				{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0},
				{1, 1, 1, 0, 0}, {1, 1, 1, 0, 0},
				{1, 1, 1, 0, 0}
			}
		};
		// Eight rows of four bytes, each starting with 0 followed by three -1 entries.
		game.player.sackSlots = new byte[][]{
			{0, -1, -1, -1}, {0, -1, -1, -1},
			{0, -1, -1, -1}, {0, -1, -1, -1},
			{0, -1, -1, -1}, {0, -1, -1, -1},
			{0, -1, -1, -1}, {0, -1, -1, -1}
		};
		// Ten rows of four bytes, with the same starting pattern as sackSlots.
		game.player.counterSlots = new byte[][]{
			{0, -1, -1, -1}, {0, -1, -1, -1},
			{0, -1, -1, -1}, {0, -1, -1, -1},
			{0, -1, -1, -1}, {0, -1, -1, -1},
			{0, -1, -1, -1}, {0, -1, -1, -1},
			{0, -1, -1, -1}, {0, -1, -1, -1}
		};
		game.player.itemSlots = new byte[][]{
			{-1, -1}, {-1, -1}, {-1, -1}
		};
		game.player.slotStats = new byte[][]{
			{0, 0, 0, 0}, {0, 0, 0, 0},
			{0, 0, 0, 0}
		};
		// Rows of slotStats are picked by weaponSlot, armorSlot and potionSlot, which were set to 0, 1
		// and 2 above. Those assignments must come first, and the values must stay below the three
		// rows allocated.
		game.player.slotStats[game.player.weaponSlot][0] = 1;
		game.player.slotStats[game.player.armorSlot][0] = 1;
		game.player.slotStats[game.player.potionSlot][0] = 3;
		game.player.slotStats[game.player.weaponSlot][1] = 0;
		game.player.slotStats[game.player.armorSlot][1] = 1;
		game.player.slotStats[game.player.potionSlot][1] = 0;

		// Columns 0 and 1 were set just above, so only the remaining columns are cleared, here 2
		// and 3.
		for (int i = 2; i < game.player.slotStats[game.player.weaponSlot].length; i++) {
			game.player.slotStats[game.player.weaponSlot][i] = 0;
			game.player.slotStats[game.player.armorSlot][i] = 0;
			game.player.slotStats[game.player.potionSlot][i] = 0;
		}

		// -1 is the starting value for every entry of itemFlags.
		for (int i = 0; i < game.itemFlags.length; i++) {
			game.itemFlags[i] = -1;
		}

		game.player.inputLocked = false;
		game.unusedCounter = 0;
		game.stageIndex = 0;
		game.subStage = 0;

		for (int i = 0; i < game.sceneFlags.length; i++) {
			game.sceneFlags[i] = 0;
		}

		areaVisited = new byte[] {
			0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
		};
		spriteCount = 3;
		mainMenuIndex = 0;
		game.player.recalcStats();
	}

	/**
	 * The file is a signed short giving the dialog count. Each dialog has one byte giving its
	 * entry count, and each entry has a speaker byte, a short byte length and that many UTF-8
	 * bytes. Both arrays are cleared first, so a read that fails partway leaves them null or
	 * partly filled.
	 */
	public void loadDialogs() {
		InputStream input = this.getClass().getResourceAsStream("/dat/dialog.dat");
		DataInputStream dis = new DataInputStream(input);
		dialogSpeakers = null;
		dialogTexts = null;

		try {
			short count = dis.readShort();
			dialogSpeakers = new byte[count][];
			dialogTexts = new String[count][];

			for (int i = 0; i < count; i++) {
				// The entry count goes through DrawQueue.toUnsigned before it is used as an array
				// size.
				int dcount = DrawQueue.toUnsigned(dis.readByte());
				dialogSpeakers[i] = new byte[dcount];
				dialogTexts[i] = new String[dcount];

				for (int j = 0; j < dcount; j++) {
					dialogSpeakers[i][j] = dis.readByte();
					// readShort is signed, so text lengths up to 32767 bytes fit.
					int slen = dis.readShort();
					byte[] sbuf = new byte[slen];
					dis.readFully(sbuf);
					dialogTexts[i][j] = new String(sbuf, "UTF-8");
				}
			}

			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the scalars, then the fixed byte buffers, then each slot table row by row, then
	 * the slot indices, and last the int tables. Any change here needs the same change at the same
	 * position in loadGame.
	 */
	public void saveGame() {
		openStore();

		try {
			// The record is built in memory so that it can be stored with a single setRecord or
			// addRecord call.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(game.sceneId);
			dos.writeByte(game.eventId);
			dos.writeInt(game.player.level);
			dos.writeInt(game.player.experience);
			dos.writeInt(game.player.gold);
			dos.writeInt(game.player.skillPoints);
			dos.writeInt(game.player.levelUps);
			dos.write(game.player.equipBonus);
			dos.write(game.player.bonuses);
			dos.write(game.itemFlags);
			dos.writeInt(walkerX);
			dos.writeInt(walkerY);
			dos.writeInt(game.player.bonusHealth);
			dos.writeInt(game.player.bonusStamina);
			dos.writeInt(game.stageIndex);
			dos.writeInt(game.subStage);
			dos.write(game.sceneFlags);
			dos.write(areaVisited);

			int j;
			for (j = 0; j < game.player.itemSlots.length; j++) {
				for (int i = 0; i < game.player.itemSlots[j].length; i++) {
					dos.writeByte(game.player.itemSlots[j][i]);
				}
			}

			for (j = 0; j < game.player.slotStats.length; j++) {
				for (int i = 0; i < game.player.slotStats[j].length; i++) {
					dos.writeByte(game.player.slotStats[j][i]);
				}
			}

			for (j = 0; j < game.player.counterSlots.length; j++) {
				for (int i = 0; i < game.player.counterSlots[j].length; i++) {
					dos.writeByte(game.player.counterSlots[j][i]);
				}
			}

			for (j = 0; j < game.player.sackSlots.length; j++) {
				for (int i = 0; i < game.player.sackSlots[j].length; i++) {
					dos.writeByte(game.player.sackSlots[j][i]);
				}
			}

			dos.writeByte(game.player.weaponSlot);
			dos.writeByte(game.player.dropKind);
			dos.writeByte(game.player.armorSlot);
			dos.writeByte(game.player.questKind);
			dos.writeByte(game.player.potionSlot);
			dos.write(game.player.positionBytes);
			dos.write(game.player.boundsBytes);

			for (int i = 0; i < game.itemStats.length; i++) {
				for (j = 0; j < game.itemStats[i].length; j++) {
					for (int k = 0; k < game.itemStats[i][j].length; k++) {
						dos.writeInt(game.itemStats[i][j][k]);
					}
				}
			}

			for (int i = 0; i < game.rewardTable.length; i++) {
				for (j = 0; j < game.rewardTable[i].length; j++) {
					for (int k = 0; k < game.rewardTable[i][j].length; k++) {
						dos.writeInt(game.rewardTable[i][j][k]);
					}
				}
			}

			// The bytes are taken from the buffer before the streams are closed.
			byte[] data = baos.toByteArray();
			baos.close();
			dos.close();

			// The save lives in record 1; add it when it does not exist yet
			try {
				recordStore.setRecord(1, data, 0, data.length);
			} catch (Exception e) {
				recordStore.addRecord(data, 0, data.length);
			}

			// The store is closed on success here and in the catch below on failure, so each
			// call's openStore is balanced.
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
			}

			e.printStackTrace();
		}
	}

	/**
	 * Reads a record only when the store holds at least one, in the exact order saveGame wrote it.
	 * It then recalculates stats, clears the image cache, moves the camera to the saved walker
	 * position and switches to scene 8. With no record it goes to scene 0.
	 */
	public void loadGame() {
		openStore();

		int j;
		try {
			if (recordStore.getNumRecords() >= 1) {
				ByteArrayInputStream baos = new ByteArrayInputStream(recordStore.getRecord(1));
				DataInputStream dis = new DataInputStream(baos);
				game.sceneId = dis.readByte();
				game.eventId = dis.readByte();
				game.player.level = dis.readInt();
				game.player.experience = dis.readInt();
				game.player.gold = dis.readInt();
				game.player.skillPoints = dis.readInt();
				game.player.levelUps = dis.readInt();
				// read fills the array up to its current length, which is why the array sizes set
				// by resetGame define how many bytes are consumed.
				dis.read(game.player.equipBonus);
				dis.read(game.player.bonuses);
				dis.read(game.itemFlags);
				walkerX = dis.readInt();
				walkerY = dis.readInt();
				game.player.bonusHealth = dis.readInt();
				game.player.bonusStamina = dis.readInt();
				game.stageIndex = dis.readInt();
				game.subStage = dis.readInt();
				dis.read(game.sceneFlags);
				dis.read(areaVisited);

				int i;
				for (j = 0; j < game.player.itemSlots.length; j++) {
					for (i = 0; i < game.player.itemSlots[j].length; i++) {
						game.player.itemSlots[j][i] = dis.readByte();
					}
				}

				for (j = 0; j < game.player.slotStats.length; j++) {
					for (i = 0; i < game.player.slotStats[j].length; i++) {
						game.player.slotStats[j][i] = dis.readByte();
					}
				}

				for (j = 0; j < game.player.counterSlots.length; j++) {
					for (i = 0; i < game.player.counterSlots[j].length; i++) {
						game.player.counterSlots[j][i] = dis.readByte();
					}
				}

				for (j = 0; j < game.player.sackSlots.length; j++) {
					for (i = 0; i < game.player.sackSlots[j].length; i++) {
						game.player.sackSlots[j][i] = dis.readByte();
					}
				}

				game.player.weaponSlot = dis.readByte();
				game.player.dropKind = dis.readByte();
				game.player.armorSlot = dis.readByte();
				game.player.questKind = dis.readByte();
				game.player.potionSlot = dis.readByte();
				dis.read(game.player.positionBytes);
				dis.read(game.player.boundsBytes);

				// The loop variables are named differently from saveGame, but the order is the
				// same: table, then row, then column.
				for (int k = 0; k < game.itemStats.length; k++) {
					for (i = 0; i < game.itemStats[k].length; i++) {
						for (j = 0; j < game.itemStats[k][i].length; j++) {
							game.itemStats[k][i][j] = dis.readInt();
						}
					}
				}

				for (int k = 0; k < game.rewardTable.length; k++) {
					for (i = 0; i < game.rewardTable[k].length; i++) {
						for (j = 0; j < game.rewardTable[k][i].length; j++) {
							game.rewardTable[k][i][j] = dis.readInt();
						}
					}
				}

				baos.close();
				dis.close();
				recordStore.closeRecordStore();
				// Runs only after every field is restored, because derived stats depend on level,
				// bonuses and slot data.
				game.player.recalcStats();
				DrawQueue.clearImageCache();
				// Uses the walker position just read so that the view opens where the player was
				// saved.
				LevelRenderer.scrollCameraX(walkerX, walkerY);
				setScene((byte) 8);
			} else {
				// No save yet
				try {
					recordStore.closeRecordStore();
				} catch (Exception ex) {
				}

				setScene((byte) 0);
			}
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
			}

			e.printStackTrace();
		}
	}

	/**
	 * Opens the store and creates it if it is missing. Any exception is swallowed, so recordStore
	 * keeps its previous value when opening fails.
	 */
	private void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("kbz", true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Counts how many divisions by 10 it takes to reach 0 or below. The do-while gives at least 1,
	 * so 0 gives 1 and 1234 gives 4. Any negative value also gives 1, because -123 becomes -12,
	 * which fails the value > 0 test.
	 */
	public int countDigits(int value) {
		int count = 0;

		do {
			value /= 10;
			count++;
		} while (value > 0);

		return count;
	}
}
