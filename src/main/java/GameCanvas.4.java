import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    GameState state;
    public static final byte KEY_5 = 53;
    public static int blinkCounter = 0;
    static byte flag2;
    static boolean needsRedraw2;
    static int cursorRow;
    String message;
    byte[] buffer2;
    byte screenState;
    byte[][] bagSlots;
    /* cached menu option labels */
    byte[][] enemyTable;
    protected static final byte MENU_TOP = 27;

    /* ===========================================================
     * Item menu — paints item detail list box + USE/EQUIP buttons
     * =========================================================== */
    public void drawItemMenu(int x, int y) {
        paintItemDetail();
        for (int i = 0; i < 2; i++) {
            // Buttons are spaced 21 px apart; the label sprite is drawn 18 px to the left and 4 px
            // up.
            DrawQueue.addImage(25, Viewport.originX + x, Viewport.originY + y + i * 21, 40, (byte) 0, 6);
            if (i == 0)
                DrawQueue.addSpriteBytes(30, Viewport.originX + x - 14 - 4, Viewport.originY + y + i * 21 - 4,
                        enemyTable[0], 33, (byte) 0, 7);
            else
                DrawQueue.addSpriteBytes(30, Viewport.originX + x - 14 - 4, Viewport.originY + y + i * 21 - 4,
                        enemyTable[i + 1], 33, (byte) 0, 7);
        }
        // The cursor shifts 2 px every two ticks: counter 0 and 1 give 0, counter 2 and 3 give 2.
        DrawQueue.addImage(29, Viewport.originX + x + (blinkCounter / 2 % 2 == 0 ? 0 : 2) - 33,
                Viewport.originY + y + cursorRow * 22 - 4, 40, (byte) 0, 7);
        Vector v = wrapText(message, 7);
        int n = v.size();
        for (int i = 0; i < n; i++)
            DrawQueue.addTextOutline((byte) 4, (String) v.elementAt(i), Viewport.originX + 120,
                    Viewport.originY + Viewport.height - 24 + i * 22, 0, 33, 0, 16777215, 7);
    }

    /* ===========================================================
     * Bag menu — paints item panel + 3 options + message
     * =========================================================== */
    public void drawBagMenu(int x, int y) {
        drawItemPanel();
        for (int i = 0; i < 3; i++) {
            DrawQueue.addImage(25, Viewport.originX + x, Viewport.originY + y + i * 21, 40, (byte) 0, 6);
            DrawQueue.addSpriteBytes(30, Viewport.originX + x - 14 - 4, Viewport.originY + y + i * 21 - 4,
                    enemyTable[i], 33, (byte) 0, 7);
        }
        DrawQueue.addImage(29, Viewport.originX + x + (blinkCounter / 2 % 2 == 0 ? 0 : 2) - 33,
                Viewport.originY + y + cursorRow * 22 - 4, 40, (byte) 0, 7);
        Vector v = wrapText(message, 7);
        int n = v.size();
        for (int i = 0; i < n; i++)
            DrawQueue.addTextOutline((byte) 4, (String) v.elementAt(i), Viewport.originX + 98 + 32,
                    Viewport.originY + 222 + i * 22, 0, 33, 0, 16777215, 7);
    }

    /**
     * Single forward pass: an empty row takes the next row's fields and that row's count is
     * zeroed, so the gap moves on toward the end and the last row is left with count 0.
     */
    public void compactBagRows() {
        for (int i = 0; i < GameState.player.bag.length - 1; i++) {
            if (GameState.player.bag[i][0] <= 0) {
                for (int j = 0; j < GameState.player.bag[0].length; j++) {
                    GameState.player.bag[i][j] = GameState.player.bag[i + 1][j];
                    GameState.player.bag[i + 1][0] = 0;
                }
            }
        }
    }

    /**
     * Same shift as compactBagRows, but here every field of the row pulled from is zeroed, not
     * only its count.
     */
    public void compactItemRows() {
        for (int i = 0; i < GameState.player.inventory.length - 1; i++) {
            if (GameState.player.inventory[i][0] <= 0) {
                for (int j = 0; j < GameState.player.inventory[0].length; j++) {
                    GameState.player.inventory[i][j] = GameState.player.inventory[i + 1][j];
                    GameState.player.inventory[i + 1][j] = 0;
                }
            }
        }
    }

    /**
     * Apply item effect by effectId.
     */
    public void applyItemEffect(int effectId) {
        // Restores are capped at the maximum; ids 7, 8 and ones not listed do nothing.
        switch (effectId) {
            case 0: // restore hp +20
                GameState.player.hp += 20;
                if (GameState.player.hp > GameState.player.maxHp) GameState.player.hp = GameState.player.maxHp;
                break;
            case 1: // restore hp +40
                GameState.player.hp += 40;
                if (GameState.player.hp > GameState.player.maxHp) GameState.player.hp = GameState.player.maxHp;
                break;
            case 2: // full hp
                GameState.player.hp = GameState.player.maxHp;
                break;
            case 3: // restore mp +10
                GameState.player.mp += 10;
                if (GameState.player.mp > GameState.player.maxMp) GameState.player.mp = GameState.player.maxMp;
                break;
            case 4: // restore mp +20
                GameState.player.mp += 20;
                if (GameState.player.mp > GameState.player.maxMp) GameState.player.mp = GameState.player.maxMp;
                break;
            case 5: // full mp
                GameState.player.mp = GameState.player.maxMp;
                break;
            case 6: // full hp + full mp
                GameState.player.hp = GameState.player.maxHp;
                GameState.player.mp = GameState.player.maxMp;
                break;
            case 9: // all stats +5
                // Raises maxHp and maxMp only; current hp and mp stay as they are.
                GameState.player.maxHp += 5;
                GameState.player.maxMp += 5;
                GameState.player.attack += 5;
                GameState.player.defense += 5;
                GameState.player.speed += 5;
                break;
            case 10: // gold +50
                GameState.player.gold += 50;
                break;
            case 11: // exp +30
                GameState.player.exp += 30;
                break;
        }
    }

    /**
     * Use an inventory item: only items of kind 0 whose table entry allows use.
     */
    public void useItem(int row) {
        byte id = GameState.player.inventory[row][1];
        int[] formulaA = state.itemTable[id][GameState.player.inventory[row][2]];
        // Only kind 0 items whose entry has field 1 equal to 0 can be used; field 2 of the row
        // picks the effect.
        if (id == 0 && formulaA[1] == 0) {
            applyItemEffect(GameState.player.inventory[row][2]);
            // The count is reduced but the row is not compacted here, so it may stay with count 0.
            GameState.player.inventory[row][0]--;
            GameState.player.markDirty();
            recordAction((byte) 24);
        } else {
            message = "\u65e0\u6cd5\u4f7f\u7528\u8be5\u9053\u5177"; // cannot use this item
        }
    }

    /**
     * Equip an inventory item by swapping it with the current equipment slot.
     */
    public void equipItem(int row) {
        byte id = GameState.player.inventory[row][1];
        int[] formulaA = state.itemTable[id][GameState.player.inventory[row][2]];
        GameState.countRows(GameState.player.inventory);
        if (formulaA[0] == 0) {
            byte[] tmp = new byte[4];
            for (int k = 0; k < 4; k++) {
                // All four fields are swapped, count included, with the slot at equipIndex.
                tmp[k] = GameState.player.inventory[row][k];
                GameState.player.inventory[row][k] = GameState.player.equipped[GameState.player.equipIndex][k];
                GameState.player.equipped[GameState.player.equipIndex][k] = tmp[k];
            }
            recordAction((byte) 24);
        } else {
            message = "\u65e0\u6cd5\u88c5\u5907\u8be5\u9053\u5177"; // cannot equip this item
        }
    }

    /**
     * Equip a weapon/armor from the bag, moving the old equipment into the bag.
     */
    public void equipFromBag(int row) {
        // Level requirement: level / 10 >= equipTable[type][index][0]
        int playerLevel = GameState.player.level / 10;
        int[] eqData = state.equipTable[GameState.player.bag[row][1]][GameState.player.bag[row][2]];
        if (playerLevel < eqData[0]) {
            message = "\u4eba\u7269\u7b49\u7ea7\u592a\u4f4e,\u4e0d\u80fd\u88c5\u5907\u6b64\u7269\u54c1";
            return;
        }

        byte equipType = GameState.player.bag[row][1];
        byte bagCount = GameState.countRows(GameState.player.bag);
        // equipment slot replaced by the new item
        byte slot = equipType == GameState.player.heroKind ? GameState.player.heroKind : GameState.player.monsterKind;
        for (int i = 0; i < bagCount; i++) {
            // A bag row matches the old piece only if type, index and field 3 all agree; one with
            // count 0 is not reused.
            if (GameState.player.bag[i][1] == GameState.player.equipped[slot][1] &&
                GameState.player.bag[i][2] == GameState.player.equipped[slot][2] &&
                GameState.player.bag[i][3] == GameState.player.equipped[slot][3]) {
                // The bag already holds a stack of the old equipment: add to it
                if (GameState.player.bag[i][0] > 0) {
                    GameState.player.bag[i][0]++;
                    // The bag row's count may drop to 0 here while fields 1 to 3 stay, so the copy
                    // below still reads the new item.
                    GameState.player.bag[row][0]--;
                    GameState.player.equipped[slot][0] = 1;
                    for (int k = 1; k < GameState.player.equipped[slot].length; k++) {
                        GameState.player.equipped[slot][k] = GameState.player.bag[row][k];
                    }
                    recordAction((byte) 26);
                    GameState.player.markDirty();
                    return;
                }
            }
        }

        if (bagCount >= GameState.player.bag.length) {
            // Bag is full: only a single item can be swapped in place
            if (GameState.player.bag[row][0] == 1) {
                byte[] oldEquip = new byte[4];
                for (int k = 0; k < 4; k++) {
                    oldEquip[k] = GameState.player.bag[row][k];
                    GameState.player.bag[row][k] = GameState.player.equipped[slot][k];
                    GameState.player.equipped[slot][k] = oldEquip[k];
                }
                recordAction((byte) 26);
                GameState.player.markDirty();
            } else {
                message = "\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3,\u65e0\u6cd5\u88c5\u5907";
            }
            return;
        }

        // Copy old equipment to the first free bag row
        for (int k = 0; k < 4; k++) {
            // Old equipment goes to the row at index bagCount; the new item's fields, including
            // its stack count, go into the slot.
            GameState.player.bag[bagCount][k] = GameState.player.equipped[slot][k];
            GameState.player.equipped[slot][k] = GameState.player.bag[row][k];
        }
        // The slot always holds one piece, so the count copied from a stacked bag row is reset.
        GameState.player.equipped[slot][0] = 1;
        // Remove new equipment from bag
        GameState.player.bag[row][0]--;
        recordAction((byte) 26);
        GameState.player.markDirty();
    }

    /**
     * Consume a stackable bag item (decrement count).
     */
    public void consumeItem(int row) {
        GameState.player.bag[row][0]--;
        recordAction((byte) 26);
    }

    /**
     * Discard an inventory item unless it is a quest item.
     */
    public void discardQuestItem(int row) {
        byte id = GameState.player.inventory[row][1];
        // Only rows whose kind is not questKind lose one from their count.
        if (id != GameState.player.questKind) {
            GameState.player.inventory[row][0]--;
            recordAction((byte) 24); // item discarded
        } else {
            message = "\u65e0\u6cd5\u4e22\u5f03\u4efb\u52a1\u9053\u5177"; // cannot discard quest item
        }
    }

}
