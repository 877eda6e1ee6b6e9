/*
 * Collects 2D draw commands for a 240 by 320 view and draws them later onto an MIDP Graphics. Most
 * add methods first cull against the camera offset in LevelRenderer with isOnScreen. They then
 * fill one slot and record it, and drawItem later dispatches a slot on its drawType to the
 * matching Graphics call. Images load lazily from /images/ by name index into imageCache, while
 * map images come from groups preloaded by loadMapImages. Bit-test, unsigned-byte and
 * rectangle-overlap helpers are kept here too.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Queue of draw commands kept in parallel arrays of 300 slots. Each add fills the fields at
 * drawWriteIndex, then advanceDrawSlot records that slot in order.
 */
public final class DrawQueue {
	/**
	 * ANCHOR values are MIDP Graphics anchor bit sets: 20 is TOP|LEFT, 36 BOTTOM|LEFT, 40
	 * BOTTOM|RIGHT, 17 TOP|HCENTER and 33 BOTTOM|HCENTER. MAP_GROUP_SIZE splits a map image id
	 * into group and entry, and FRAME_PART_SIZE is the byte length of one part in
	 * addAnimationFrames.
	 */
	public static final int MAX_DRAW_ITEMS = 300,
			ANCHOR_TOP_LEFT = 20, ANCHOR_BOTTOM_LEFT = 36, ANCHOR_BOTTOM_RIGHT = 40, ANCHOR_TOP_CENTER = 17, ANCHOR_BOTTOM_CENTER = 33,
			SIZE_20 = 20, FRAME_PART_SIZE = 5, MAP_GROUP_SIZE = 100;
	/**
	 * Runs 0..299 and wraps to 0, so after 300 adds new entries overwrite the oldest slots.
	 */
	static int drawWriteIndex = 0;
	/**
	 * order has 300 entries and advanceDrawSlot never resets drawOrderCount, so it must go back to
	 * 0 before a 301st add, which would otherwise throw ArrayIndexOutOfBoundsException.
	 */
	public static int[] order = new int[MAX_DRAW_ITEMS];
	public static short drawOrderCount = 0;
	/**
	 * Each adder writes only the fields its kind needs, so the other fields keep values from the
	 * slot's previous entry. drawItem reads only the fields of the slot's drawType: for DRAW_LINE,
	 * boxWidth and boxHeight hold the end point, and for DRAW_ARC, arcWidth and arcHeight hold the
	 * start and arc angles.
	 */
	static short srcX[] = new short[MAX_DRAW_ITEMS], srcY[] = new short[MAX_DRAW_ITEMS],
			srcWidth[] = new short[MAX_DRAW_ITEMS], srcHeight[] = new short[MAX_DRAW_ITEMS], posX[] = new short[MAX_DRAW_ITEMS],
			posY[] = new short[MAX_DRAW_ITEMS], boxWidth[] = new short[MAX_DRAW_ITEMS], boxHeight[] = new short[MAX_DRAW_ITEMS],
			arcWidth[] = new short[MAX_DRAW_ITEMS], arcHeight[] = new short[MAX_DRAW_ITEMS], depth[] = new short[MAX_DRAW_ITEMS],
			imageIndex[] = new short[MAX_DRAW_ITEMS];
	static int anchor[] = new int[MAX_DRAW_ITEMS], color[] = new int[MAX_DRAW_ITEMS];
	static byte transform[] = new byte[MAX_DRAW_ITEMS], drawType[] = new byte[MAX_DRAW_ITEMS];
	static boolean filled[] = new boolean[MAX_DRAW_ITEMS];
	static String text[] = new String[MAX_DRAW_ITEMS];
	/**
	 * drawImageRegion maps the FLIP codes to Sprite transforms, and drawItem dispatches on the
	 * DRAW codes, drawing nothing for any other code.
	 */
	public static final byte FLIP_NONE = 0,
			FLIP_MIRROR = 1, FLIP_VERTICAL = 2, FLIP_ROT180 = 3, DIR_0 = 0,
			DIR_1 = 1, DIR_2 = 2, DIR_3 = 3, DIR_4 = 4,
			DIR_5 = 5, DRAW_ROUND_RECT = 0, DRAW_RECT = 1,
			DRAW_ARC = 2, DRAW_LINE = 3, DRAW_TEXT = 4,
			DRAW_IMAGE = 5, KIND_6 = 6, KIND_7 = 7,
			KIND_8 = 8, KIND_9 = 9, KIND_10 = 10,
			KIND_11 = 11, KIND_12 = 12, KIND_13 = 13,
			KIND_14 = 14, KIND_15 = 15, KIND_16 = 16,
			KIND_17 = 17, KIND_18 = 18, KIND_19 = 19,
			KIND_20 = 20, KIND_21 = 21, KIND_22 = 22,
			KIND_23 = 23, KIND_24 = 24, KIND_25 = 25,
			KIND_26 = 26, KIND_27 = 27, KIND_28 = 28,
			KIND_29 = 29, KIND_30 = 30, KIND_31 = 31,
			KIND_32 = 32, KIND_33 = 33, KIND_34 = 34,
			KIND_35 = 35, KIND_36 = 36, KIND_37 = 37,
			KIND_38 = 38, KIND_39 = 39, KIND_40 = 40,
			KIND_41 = 41, KIND_42 = 42, KIND_43 = 43,
			KIND_44 = 44, KIND_45 = 45, KIND_46 = 46,
			KIND_47 = 47, KIND_48 = 48, KIND_49 = 49,
			KIND_50 = 50, KIND_51 = 51, KIND_52 = 52,
			KIND_53 = 53, KIND_54 = 54, KIND_55 = 55,
			KIND_56 = 56, KIND_57 = 57, KIND_58 = 58,
			KIND_59 = 59, KIND_60 = 60, KIND_61 = 61,
			KIND_62 = 62, KIND_63 = 63, KIND_64 = 64,
			KIND_65 = 65, KIND_66 = 66, KIND_67 = 67,
			KIND_68 = 68, KIND_69 = 69, KIND_70 = 70,
			KIND_71 = 71, KIND_72 = 72, KIND_73 = 73,
			KIND_74 = 74, KIND_75 = 75, KIND_76 = 76,
			KIND_77 = 77, KIND_78 = 78, KIND_79 = 79,
			KIND_80 = 80, KIND_81 = 81;
	/**
	 * Indexed by image id; imageCache holds the loaded Image for each name at the same index.
	 */
	public static final String imageNames[] = {"bg_0", "bg_1", "cp", "eff_dust", "eff_hit", "eff_miss", "eff_number", "eff_up", "eff_up2", "interface", "interface2", "item_task", "item_use", "kj", "kj_2", "kj_3", "kj_bg", "kj_str", "kj_xln", "kj_yg", "map", "map_nose", "map_role_xln", "menu_char", "menu_frame", "mid_frame_menu", "mid_frame_up", "mid_number", "mid_number2", "mid_select", "mid_str", "monternet", "npc_gf", "npc_gj", "npc_hys", "npc_lws", "npc_mf", "npc_oyf", "npc_spp", "npc_yg", "npc_zbt", "role_boss_gsz", "role_boss_hd", "role_boss_jlfw", "role_boss_lmc", "role_boss_zzj", "role_ds", "role_jq", "role_mg", "role_nxk", "role_qzdz", "role_wsj", "role_xln", "role_yl", "skill_gsz", "skill_hd", "skill_jlfw", "skill_jlfw_2", "skill_lmc", "skill_mg", "skill_wsj", "skill_xln", "skill_xln_2", "skill_xln_3", "skill_zzj", "sp", "str_name", "talk_box", "Trap_boat", "Trap_l", "Trap_l2", "Trap_sj", "Trap_sj2", "Trap_sj3", "Trap_snowman", "Trap_stone", "Trap_t", "Trap_t2", "Trap_tong", "Trap_tqm", "Trap_wood", "weapon"};
	private static Image[][] mapImageCache = new Image[10][];
	private static Image[] imageCache = new Image[imageNames.length];
	public static final byte KIND_15_ALT = 15, KIND_14_ALT = 14, KIND_13_ALT = 13, KIND_12_ALT = 12, KIND_11_ALT = 11, KIND_10_ALT = 10;

	/**
	 * With TOP_LEFT, (x, y) is the box's top-left corner. With BOTTOM_LEFT, y is the bottom edge,
	 * so the box shows while its bottom lies below the view's top and its top (y - h) above 320.
	 * Other anchors are never culled. Example: x is 10 left of cameraX with w 16, and -10 > -16,
	 * so the box is visible.
	 */
	public static final boolean isOnScreen(int x, int y, int w, int h, int anchor) {
		switch (anchor) {
			case ANCHOR_TOP_LEFT:
				if (x - LevelRenderer.cameraX > -w && x - LevelRenderer.cameraX < 240 && y - LevelRenderer.cameraY > -h && y - LevelRenderer.cameraY < 320) {
					return true;
				}
				break;
			case ANCHOR_BOTTOM_LEFT:
				if (x - LevelRenderer.cameraX > -w && x - LevelRenderer.cameraX < 240 && y - LevelRenderer.cameraY > 0 && y - LevelRenderer.cameraY < 320 + h) {
					return true;
				}
				break;
			default:
				return true;
		}
		return false;
	}

	/**
	 * Callers must fill all their fields before this call, since afterwards drawWriteIndex points
	 * at the next slot.
	 */
	private static void advanceDrawSlot() {
		order[drawOrderCount++] = drawWriteIndex;
		if (++drawWriteIndex == MAX_DRAW_ITEMS) {
			drawWriteIndex = 0;
		}
	}

	/**
	 * On any failure it prints the name and stack trace and returns null instead of throwing.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(new StringBuffer().append("/images/").append(name).append(".png").toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("image:").append(name).toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces group index, which must be 0..9. An image whose load throws IOException leaves its
	 * entry null.
	 */
	public static Image[] loadMapImages(String[] names, int index) {
		int i = 0;
		mapImageCache[index] = null;
		mapImageCache[index] = new Image[names.length];
		for (; i < names.length; i++) {
			try {
				mapImageCache[index][i] = Image.createImage(new StringBuffer().append("/images/map/").append(names[i]).append(".png").toString());
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * A null from loadImage is stored as null, so a failed image is tried again on every later
	 * call.
	 */
	public static Image getImage(int index) {
		Image image = imageCache[index];
		if (image == null) {
			imageCache[index] = loadImage(imageNames[index]);
			image = imageCache[index];
		}
		return image;
	}

	/**
	 * id 0 or any unknown id returns the cached image itself. Ids 1 to 3 build a new mirrored,
	 * vertically flipped or half-turned copy on each call, and that copy is not cached. A missing
	 * image gives null.
	 */
	public static Image getImageVariant(int index, int id) {
		Image image = getImage(index);
		if (image != null) {
			switch (id) {
				default:
					break;
				case 0:
					return image;
				case 1:
					image = mirrorImage(image);
					break;
				case 2:
					image = flipImage(image);
					break;
				case 3:
					image = rotateImage(image);
					break;
			}
		}
		return image;
	}

	// 编号 = 组号 * 100 + 组内序号
	public static Image getMapImage(int index, int id) {
		// Example: index 203 reads mapImageCache[2][3]. A group not yet loaded is null and throws
		// NullPointerException here.
		int i = index / MAP_GROUP_SIZE;
		int j = index % MAP_GROUP_SIZE;
		return mapImageCache[i][j];
	}

	public static Image mirrorImage(Image image) {
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
	}

	/**
	 * TRANS_MIRROR_ROT180 is a mirror plus a half turn, which flips top and bottom.
	 */
	public static Image flipImage(Image image) {
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
	}

	public static Image rotateImage(Image image) {
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT180);
	}

	/**
	 * Shift binds tighter than &. Example: x 6 (binary 110) with y 2 gives 6 >> 2 = 1, so true.
	 */
	public static final boolean isBitSet(short x, byte y) {
		int bit = x >> y & 0x0001;
		if (bit == 1) {
			return true;
		}
		return false;
	}

	/**
	 * -1 becomes 255 and -128 becomes 128.
	 */
	public static int toUnsigned(byte value) {
		int x = value;
		if (value < 0) {
			x += 256;
		}
		return x;
	}

	/**
	 * y1 and y2 are bottom edges; subtracting the heights gives the tops. Touching edges count as
	 * overlap: boxes at x 0 and x 5, both 5 wide, overlap because 5 <= 0 + 5.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		y1 -= h1;
		y2 -= h2;
		if (x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1) {
			return true;
		}
		return false;
	}

	// 添加一个带描边的字符串。
	public static void addTextOutline(byte drawKind, String content, int x1, int y1, int x2, int align, int outlineColor, int textColor, int layer) {
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) (x1 + 1);
		posY[drawWriteIndex] = (short) y1;
		boxWidth[drawWriteIndex] = (short) x2;
		anchor[drawWriteIndex] = align;
		color[drawWriteIndex] = outlineColor;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) (x1 - 1);
		posY[drawWriteIndex] = (short) y1;
		boxWidth[drawWriteIndex] = (short) x2;
		anchor[drawWriteIndex] = align;
		color[drawWriteIndex] = outlineColor;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) (x1 + 1);
		posY[drawWriteIndex] = (short) (y1 + 1);
		boxWidth[drawWriteIndex] = (short) x2;
		anchor[drawWriteIndex] = align;
		color[drawWriteIndex] = outlineColor;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) (x1 - 1);
		posY[drawWriteIndex] = (short) (y1 - 1);
		boxWidth[drawWriteIndex] = (short) x2;
		anchor[drawWriteIndex] = align;
		color[drawWriteIndex] = outlineColor;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) (x1 + 1);
		posY[drawWriteIndex] = (short) (y1 - 1);
		boxWidth[drawWriteIndex] = (short) x2;
		anchor[drawWriteIndex] = align;
		color[drawWriteIndex] = outlineColor;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) (x1 - 1);
		posY[drawWriteIndex] = (short) (y1 + 1);
		boxWidth[drawWriteIndex] = (short) x2;
		anchor[drawWriteIndex] = align;
		color[drawWriteIndex] = outlineColor;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
		// The text in textColor is added last, so it follows its outline copies in order.
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) x1;
		posY[drawWriteIndex] = (short) y1;
		boxWidth[drawWriteIndex] = (short) x2;
		anchor[drawWriteIndex] = align;
		color[drawWriteIndex] = textColor;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
	}

	// 添加一个圆角矩形到绘制队列。
	public static void addRoundRect(byte drawKind, int x1, int y1, int x2, int y2, int arcW, int arcH, boolean fill, int pivot, int fillColor, int layer) {
		if (isOnScreen(x1, y1, x2, y2, pivot)) {
			drawType[drawWriteIndex] = drawKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			boxWidth[drawWriteIndex] = (short) x2;
			boxHeight[drawWriteIndex] = (short) y2;
			arcWidth[drawWriteIndex] = (short) arcW;
			arcHeight[drawWriteIndex] = (short) arcH;
			filled[drawWriteIndex] = fill;
			anchor[drawWriteIndex] = pivot;
			color[drawWriteIndex] = fillColor;
			depth[drawWriteIndex] = (short) layer;
			advanceDrawSlot();
		}
	}

	// 添加一个图形到绘制队列。
	// 入参
	// x1, y1, x2, y2: 坐标和大小
	// pivot: 锚点
	// fillColor: 颜色
	// layer: 绘制层级
	public static void addRectShape(byte drawKind, int x1, int y1, int x2, int y2, int pivot, int fillColor, int layer) {
		if (isOnScreen(x1, y1, x2, y2, pivot)) {
			drawType[drawWriteIndex] = drawKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			boxWidth[drawWriteIndex] = (short) x2;
			boxHeight[drawWriteIndex] = (short) y2;
			anchor[drawWriteIndex] = pivot;
			color[drawWriteIndex] = fillColor;
			depth[drawWriteIndex] = (short) layer;
			advanceDrawSlot();
		}
	}

	/**
	 * The fill flag makes drawItem choose fillRect or fillRoundRect over the outline call.
	 */
	public static void addRectangle(byte drawKind, int x1, int y1, int x2, int y2, boolean fill, int pivot, int fillColor, int layer) {
		if (isOnScreen(x1, y1, x2, y2, pivot)) {
			drawType[drawWriteIndex] = drawKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			boxWidth[drawWriteIndex] = (short) x2;
			boxHeight[drawWriteIndex] = (short) y2;
			anchor[drawWriteIndex] = pivot;
			color[drawWriteIndex] = fillColor;
			filled[drawWriteIndex] = fill;
			depth[drawWriteIndex] = (short) layer;
			advanceDrawSlot();
		}
	}

	/**
	 * The whole image is both the cull size and the source region. An image that failed to load
	 * makes getWidth throw NullPointerException.
	 */
	public static void addImage(int imageKind, int x1, int y1, int pivot, byte flipMode, int layer) {
		if (isOnScreen(x1, y1, getImage(imageKind).getWidth(), getImage(imageKind).getHeight(), pivot)) {
			imageIndex[drawWriteIndex] = (short) imageKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			srcX[drawWriteIndex] = 0;
			srcY[drawWriteIndex] = 0;
			srcWidth[drawWriteIndex] = (short) getImage(imageKind).getWidth();
			srcHeight[drawWriteIndex] = (short) getImage(imageKind).getHeight();
			anchor[drawWriteIndex] = pivot;
			transform[drawWriteIndex] = flipMode;
			depth[drawWriteIndex] = (short) layer;
			drawType[drawWriteIndex] = DrawQueue.DRAW_IMAGE;
			advanceDrawSlot();
		}
	}

	/**
	 * Culls by the region size w by h; (x2, y2) is the source corner in the image.
	 */
	public static void addImageRegion(int imageKind, int x1, int y1, int x2, int y2, int w, int h, int pivot, byte flipMode, int layer) {
		if (isOnScreen(x1, y1, w, h, pivot)) {
			imageIndex[drawWriteIndex] = (short) imageKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			srcX[drawWriteIndex] = (short) x2;
			srcY[drawWriteIndex] = (short) y2;
			srcWidth[drawWriteIndex] = (short) w;
			srcHeight[drawWriteIndex] = (short) h;
			anchor[drawWriteIndex] = pivot;
			transform[drawWriteIndex] = flipMode;
			depth[drawWriteIndex] = (short) layer;
			drawType[drawWriteIndex] = DrawQueue.DRAW_IMAGE;
			advanceDrawSlot();
		}
	}

	/**
	 * Indexes 0..3 hold srcX, srcY, width and height as signed bytes, so each is limited to
	 * -128..127, while addAnimationFrames reads its table unsigned.
	 */
	public static void addSpriteBytes(int imageKind, int x1, int y1, byte[] spriteData, int anchor, byte flipMode, int layer) {
		if (isOnScreen(x1, y1, spriteData[2], spriteData[3], anchor)) {
			imageIndex[drawWriteIndex] = (short) imageKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			srcX[drawWriteIndex] = (short) spriteData[0];
			srcY[drawWriteIndex] = (short) spriteData[1];
			srcWidth[drawWriteIndex] = (short) spriteData[2];
			srcHeight[drawWriteIndex] = (short) spriteData[3];
			DrawQueue.anchor[drawWriteIndex] = anchor;
			transform[drawWriteIndex] = flipMode;
			depth[drawWriteIndex] = (short) layer;
			drawType[drawWriteIndex] = DrawQueue.DRAW_IMAGE;
			advanceDrawSlot();
		}
	}

	public static void addSpriteShorts(int imageKind, int x1, int y1, short[] data, int pivot, byte flipMode, int layer) {
		if (isOnScreen(x1, y1, data[2], data[3], pivot)) {
			imageIndex[drawWriteIndex] = (short) imageKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			srcX[drawWriteIndex] = data[0];
			srcY[drawWriteIndex] = data[1];
			srcWidth[drawWriteIndex] = data[2];
			srcHeight[drawWriteIndex] = data[3];
			anchor[drawWriteIndex] = pivot;
			transform[drawWriteIndex] = flipMode;
			depth[drawWriteIndex] = (short) layer;
			drawType[drawWriteIndex] = DrawQueue.DRAW_IMAGE;
			advanceDrawSlot();
		}
	}

	/**
	 * Same layout as addSpriteBytes. Each int is cast to short, so values beyond -32768..32767
	 * wrap.
	 */
	public static void addSpriteInts(int imageKind, int x1, int y1, int[] data, int pivot, byte flipMode, int layer) {
		if (isOnScreen(x1, y1, data[2], data[3], pivot)) {
			imageIndex[drawWriteIndex] = (short) imageKind;
			posX[drawWriteIndex] = (short) x1;
			posY[drawWriteIndex] = (short) y1;
			srcX[drawWriteIndex] = (short) data[0];
			srcY[drawWriteIndex] = (short) data[1];
			srcWidth[drawWriteIndex] = (short) data[2];
			srcHeight[drawWriteIndex] = (short) data[3];
			anchor[drawWriteIndex] = pivot;
			transform[drawWriteIndex] = flipMode;
			depth[drawWriteIndex] = (short) layer;
			drawType[drawWriteIndex] = DrawQueue.DRAW_IMAGE;
			advanceDrawSlot();
		}
	}

	/**
	 * Not culled. drawItem draws text only for DRAW_TEXT entries.
	 */
	public static void addText(byte drawKind, String content, int x, int y, int alignment, int color, int layer) {
		text[drawWriteIndex] = content;
		drawType[drawWriteIndex] = drawKind;
		posX[drawWriteIndex] = (short) x;
		posY[drawWriteIndex] = (short) y;
		anchor[drawWriteIndex] = alignment;
		DrawQueue.color[drawWriteIndex] = color;
		depth[drawWriteIndex] = (short) layer;
		advanceDrawSlot();
	}

	/**
	 * For rectangles and arcs, any anchor other than TOP|LEFT (20) treats posY as the bottom edge:
	 * posY 100 with height 20 draws from y 80.
	 */
	public static void drawItem(Graphics graphics, int index) {
		switch (drawType[index]) {
			case DrawQueue.DRAW_ROUND_RECT:
				int j;
				j = posY[index];
				if (anchor[index] != (Graphics.TOP | Graphics.LEFT)) {
					j = posY[index] - boxHeight[index];
				}
				graphics.setColor(color[index]);
				if (filled[index]) {
					graphics.fillRoundRect(posX[index], j, boxWidth[index], boxHeight[index], arcWidth[index], arcHeight[index]);
				} else {
					graphics.drawRoundRect(posX[index], j, boxWidth[index], boxHeight[index], arcWidth[index], arcHeight[index]);
				}
				break;
			case DrawQueue.DRAW_RECT:
				j = posY[index];
				if (anchor[index] != (Graphics.TOP | Graphics.LEFT)) {
					j = posY[index] - boxHeight[index];
				}
				graphics.setColor(color[index]);
				if (filled[index]) {
					graphics.fillRect(posX[index], j, boxWidth[index], boxHeight[index]);
				} else {
					graphics.drawRect(posX[index], j, boxWidth[index], boxHeight[index]);
				}
				break;
			case DrawQueue.DRAW_ARC:
				j = posY[index];
				if (anchor[index] != ANCHOR_TOP_LEFT) {
					j = posY[index] - boxHeight[index];
				}
				graphics.setColor(color[index]);
				if (filled[index]) {
					graphics.fillArc(posX[index], j, boxWidth[index], boxHeight[index], arcWidth[index], arcHeight[index]);
				} else {
					graphics.drawArc(posX[index], j, boxWidth[index], boxHeight[index], arcWidth[index], arcHeight[index]);
				}
				break;
			case DrawQueue.DRAW_LINE:
				graphics.setColor(color[index]);
				graphics.drawLine(posX[index], posY[index], boxWidth[index], boxHeight[index]);
				break;
			case DrawQueue.DRAW_TEXT:
				drawText(graphics, text[index], posX[index], posY[index], anchor[index], color[index]);
				// The String is dropped after drawing, so a text slot draws once per add. Drawing
				// it again passes null to drawString, which throws NullPointerException.
				text[index] = null;
				break;
			case DrawQueue.DRAW_IMAGE:
				// drawImageRegion culls again and clips the region to the image.
				drawImageRegion(graphics, imageIndex[index], posX[index], posY[index], srcX[index], srcY[index], srcWidth[index], srcHeight[index], anchor[index], transform[index]);
				break;
		}
	}

	/**
	 * The Graphics colour stays set to color afterwards.
	 */
	public static void drawText(Graphics graphics, String str, int x, int y, int anchor, int color) {
		graphics.setColor(color);
		graphics.drawString(str, x, y, anchor);
	}

	/**
	 * Draws the source rectangle (x2, y2, w, h) at (x1, y1) with anchor pivot; flip is a transform
	 * code 0..3. Ids from 100 up come from the map cache.
	 */
	public static void drawImageRegion(Graphics graphics, int imageKind, int x1, int y1, int x2, int y2, int w, int h, int pivot, int flip) {
		byte flipMode = 0;
		// This fetch runs before the cull check, so an off-screen image is still loaded and
		// cached.
		Image drawImage = imageKind >= MAP_GROUP_SIZE ? getMapImage(imageKind, 0) : getImage(imageKind);
		if (!isOnScreen(x1, y1, w, h, pivot)) {
			return;
		}
		// Codes outside 1..3 keep flipMode 0, which is Sprite.TRANS_NONE.
		switch (flip) {
			case DrawQueue.FLIP_MIRROR:
				flipMode = Sprite.TRANS_MIRROR;
				break;
			case DrawQueue.FLIP_VERTICAL:
				flipMode = Sprite.TRANS_MIRROR_ROT180;
				break;
			case DrawQueue.FLIP_ROT180:
				flipMode = Sprite.TRANS_ROT180;
				break;
			default:
				break;
		}
		// Clips the region to the image. Example: for an image 50 wide with x2 = 40 and w = 20,
		// w becomes 10.
		if (x2 + w >= drawImage.getWidth()) {
			w = drawImage.getWidth() - x2;
		}
		if (y2 + h >= drawImage.getHeight()) {
			h = drawImage.getHeight() - y2;
		}
		// Skips a region clipped to nothing or one starting left of or above the image.
		if (w <= 0 || h <= 0 || x2 < 0 || y2 < 0) {
			return;
		}
		graphics.drawRegion(drawImage, x2, y2, w, h, flipMode, x1, y1, pivot);
	}

	/**
	 * getImage reloads the entry on next use. Neither this nor clearImageCache touches
	 * mapImageCache.
	 */
	public static void clearImage(int index) {
		imageCache[index] = null;
	}

	public static void clearImageCache() {
		for (int i = 0; i < imageCache.length; i++) {
			clearImage(i);
		}
	}

	/**
	 * frameTable is read in groups of five bytes: rect index, x offset, y offset, x offset when
	 * reversed, and transform. rectTable rows hold srcX, srcY, width and height as unsigned bytes.
	 * imageKind is the image index, and every part is bottom-left anchored. A length that
	 * is not a multiple of five throws ArrayIndexOutOfBoundsException on the last group.
	 */
	public static void addAnimationFrames(byte imageKind, int x, int y, boolean reverseX, byte[][] rectTable, byte[] frameTable, int layer) {
		// reverseX picks the alternate x offset and XORs the transform with 1. This swaps none
		// with mirror and vertical flip with half turn, so a part stored with 2 becomes 3. Offsets
		// are signed, -128..127 from (x, y).
		for (int i = 0; i < frameTable.length; i += FRAME_PART_SIZE) {
			int j = toUnsigned(frameTable[i]);
			addImageRegion(imageKind, x + frameTable[i + (reverseX ? 3 : 1)], y + frameTable[i + 2], toUnsigned(rectTable[j][0]), toUnsigned(rectTable[j][1]), toUnsigned(rectTable[j][2]), toUnsigned(rectTable[j][3]), ANCHOR_BOTTOM_LEFT, reverseX ? (byte) (frameTable[i + 4] ^ 1) : frameTable[i + 4],
					layer);
		}
	}
}
