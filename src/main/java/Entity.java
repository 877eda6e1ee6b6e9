/**
 * Plain state holder with public fields and no behavior; other classes read and write the fields
 * directly.
 */
public abstract class Entity {
	public static final byte LAYER_0 = (byte) 0,
			LAYER_1 = (byte) 1, LAYER_2 = (byte) 2, LAYER_3 = (byte) 3, STATE_0 = (byte) 0,
			STATE_1 = (byte) 1, STATE_2 = (byte) 2, STATE_3 = (byte) 3, STATE_4 = (byte) 4,
			STATE_5 = (byte) 5, STATE_6 = (byte) 6, STATE_7 = (byte) 7, STATE_8 = (byte) 8,
			STATE_9 = (byte) 9, STATE_10 = (byte) 10, STATE_11 = (byte) 11, STATE_12 = (byte) 12,
			STATE_13 = (byte) 13, STATE_14 = (byte) 14, STATE_15 = (byte) 15, STATE_16 = (byte) 16,
			STATE_17 = (byte) 17;
	public byte state;
	public int frameX;
	public int frameY;
	public int velocityX;
	public int velocityY;
	public int hitPoints;
	public int width;
	public int height;
	public int jumpSpeed;
	public int moveSpeed;
	public int attackPower;
	public int attackTimer;
	/**
	 * Starts at 1, while every other int field starts at 0.
	 */
	public int direction = 1;
	public int animFrame;
	public int animDelay;
	public int animCount;
	public int hurtTimer;
	public int invincibleTimer;
	public int stunTimer;
	public int deadTimer;
	public int ammo;
	public int coins;
	public int score;
	public int level;
	public int targetX;
	public int targetY;
	public int spawnX;
	public int spawnY;
	public int attackRange;
	public int sightRange;
	public int priority;
	/**
	 * These byte arrays have fixed sizes set here, so an index past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] positionBytes = new byte[3];
	public byte[] boundsBytes = new byte[4];
	public byte[] velocityBytes = new byte[3];
	public byte[] hitBoxBytes = new byte[4];
	/**
	 * The first index runs 0..7, 0..9, 0..2 and 0..2 for these four tables.
	 */
	byte[][] frameTable = new byte[8][4];
	byte[][] actionTable = new byte[10][4];
	byte[][] effectTable = new byte[3][4];
	byte[][] soundTable = new byte[3][2];
	byte flagsA;
	byte flagsB;
	byte flagsC;
	byte flagsD;
	byte flagsE;
	public boolean isActive;
	public byte faceDirection;
	public int spriteIndex;
	public byte colorIndex;
	public short sortKey;
	public int uid;
	public short drawX;
	public short drawY;
	public short drawWidth;
	public short drawHeight;
}
