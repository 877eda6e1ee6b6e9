/**
 * Abstract base that holds only state and has no methods, so other classes read and write its
 * fields directly: position and draw position, combat and progression counters, byte tables for
 * slots and items, and flags.
 */
public abstract class Entity {
	public static final byte LAYER_0 = 0,
			LAYER_1 = 1, LAYER_2 = 2, LAYER_3 = 3, STATE_0 = 0,
			STATE_1 = 1, STATE_2 = 2, STATE_3 = 3, STATE_4 = 4,
			STATE_5 = 5, STATE_6 = 6, STATE_7 = 7, STATE_8 = 8,
			STATE_9 = 9, STATE_10 = 10, STATE_11 = 11, STATE_12 = 12,
			STATE_13 = 13, STATE_14 = 14, STATE_15 = 15, STATE_16 = 16,
			STATE_17 = 17;
	public byte actionState;
	public int posX;
	public int posY;
	public int drawX;
	public int drawY;
	public int maxHealth;
	public int width;
	public int height;
	public int step;
	public int walkSpeed;
	public int attackPower;
	public int defensePower;
	/**
	 * Starts at 1, unlike the other ints, which start at 0.
	 */
	public int walkDirection = 1;
	public int health;
	public int stamina;
	public int maxStamina;
	public int magicPower;
	public int rollBase;
	public int boxFront;
	public int boxBack;
	public int ammo;
	public int gold;
	public int experience;
	public int level;
	public int boxTop;
	public int boxBottom;
	public int expToNext;
	public int statPoints;
	public int skillPoints;
	public int bonusHealth;
	public int bonusStamina;
	/**
	 * statProgress pairs by index with statLevels (three entries), and skillProgress with
	 * skillLevels (four).
	 */
	public byte[] statProgress = new byte[3];
	public byte[] skillProgress = new byte[4];
	public byte[] statLevels = new byte[3];
	public byte[] skillLevels = new byte[4];
	/**
	 * sackSlots has 8 rows and counterSlots 10, each row 4 bytes. slotStats is 3 by 4 and
	 * itemSlots 3 by 2, all zero until filled.
	 */
	byte[][] sackSlots = new byte[8][4];
	byte[][] counterSlots = new byte[10][4];
	byte[][] slotStats = new byte[3][4];
	byte[][] itemSlots = new byte[3][2];
	byte weaponSlot;
	byte dropKind;
	byte armorSlot;
	byte questKind;
	byte potionSlot;
	public boolean facingLeft;
	public byte kind;
	public int spriteIndex;
	public boolean visible = true;
	public short range;
	public int eventFlag;
	public short homeX;
	public int homeY;
	public short dropMode;
	public short group;
}
