/*
 * Queues draw commands for several menu pages: a skill page, an item list, an attribute column and
 * two button panels. It also carries out the inventory actions behind those pages. Each drawing
 * method only adds entries to DrawQueue, with positions offset by LevelRenderer.cameraX/cameraY so
 * the pages follow the camera. The pages share selectedSlot for the cursor row and blinkTick for
 * the cursor's blink. The message field holds feedback text that useItem and equipItem2 set and
 * that both button panels print. The inventory methods change game.player's slot arrays in place
 * by compacting, consuming or swapping their rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameApp extends Canvas {

    /**
     * Key code 53 is the character '5', so the number-pad centre key acts as fire.
     */
    public static final byte GAME_KEY_FIRE_CODE = 53; /* 5 */
    /**
     * Key code 27 is the ASCII escape character.
     */
    protected static final byte KEY_ESCAPE = 27;
	/**
	 * Cursor row shared by every panel; each panel multiplies it by its own row spacing (32, 30 or
	 * 22 pixels).
	 */
	static int selectedSlot = 0;
	/**
	 * Only blinkTick / 2 % 2 is read, so ticks 0–1 give offset 0, ticks 2–3 give offset 2, and so
	 * on.
	 */
	public static int blinkTick = 0;
	

	Game game;
	/**
	 * Feedback text shown under the button panels; useItem and equipItem2 overwrite it on failure.
	 */
	String message = "";
	String[] labels;
	static final byte menuLast = 4;
	
	byte[] rows;
	byte[] fallSpeed;
	/**
	 * Ten four-byte entries passed to drawNumber as frame data for the level values on the skill
	 * page.
	 */
	byte[][] smallDigitFrames= new byte[][]{
				{  0,0,7,10},{ 8,0,5,10},{ 14,0,7,10},{ 22,0,7,10},{ 29,0,7,10},
			  {36,0, 7,10},{43,0, 7,10},{50,0, 7,10},{57,0, 7,10},{64,0, 7,10}};
	/**
	 * Frame data for the button sprites, indexed by button row in drawMenuPanel.
	 */
	byte[][]buttonFrames = new byte[][]{
		        {0,0, 27,13},{ 0,14, 25,13},{ 0,28, 27,13}};
	
	static int selectedItem;
	static byte flash;
	static boolean itemPageStart;

	/**
	 * Evaluated once per instance, when the field initializers run, from rowCount, threshold and
	 * cellSize.
	 */
	int transitionLength = rowCount * threshold + cellSize / 2 + 2;
	
	/**
	 * Draws the skill page as a box of panels, with a row per skill showing its current and next
	 * level plus a width-scaled level bar.
	 */
	public void drawSkillPage() {
        // Header panel
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 3 + 20+12,
        		   LevelRenderer.cameraY + 24+22, 170, 175, true, 20, 0x8E87B4, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 3 + 20+12,
        		   LevelRenderer.cameraY + 24+22, 170, 175, false, 20, 0, 3);
        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 10 + 20+12,
      		   LevelRenderer.cameraY + 24 + 22+3, 155, 45, true, 20, 0x433C8F, 3);
        // Four value boxes, 32 pixels apart, matching the four skill rows below.
        for(int i=0;i<4;++i)
            DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 80 + 20+12,
     		   LevelRenderer.cameraY + 24 + 22+51+32*i, 85, 24, true, 20, 0x433C8F, 3);

         // Entries 0–1 are the two header captions and entries 2–5 are the four skill names, as
         // the two loops below split them.
         labels = new String[] { "持有点", "所需点", "剑法",
                                           "拳法", "心经", "互搏" };

        // Top labels
        for(int i = 0; i < 2; i++) {
        	DrawQueue.addTextOutline((byte) 4,
                    labels[i], 
                    LevelRenderer.cameraX + 15 + 20+12+90*i,
                    LevelRenderer.cameraY + 71, 0, 36, 0, 0xFFFFFF,3);
        }

        // Left labels (skills)
        for(int i = 2; i < 6; i++) 
        	DrawQueue.addTextOutline((byte) 4,
                    labels[i], 
                    LevelRenderer.cameraX + 7 + 20+12,
                    LevelRenderer.cameraY + 95+24+32*(i-2), 0,  36, 0, 0xFFFFFF,3);
        
        // Right labels (levels)
        for (int i = 0; i < 2; i++) 
        for(int j = 0; j < 4; j++)
        	DrawQueue.addTextOutline((byte) 4, "级",
         		   LevelRenderer.cameraX + 97 + 20+12+50*i,
                    LevelRenderer.cameraY + 95 + 24+32*j, 0,  36, 0, 0xFFFFFF,3);

        //  持有点和所需点 value
       drawNumber(game.player.selected, LevelRenderer.cameraX +
        		         LevelRenderer.screenWidth / 2 - 48, 
       LevelRenderer.cameraY +24+22 + 45,
                                     bigDigitFrames, 27, 4);
       // The second header value is the constant 5, not a field.
       drawNumber(5, LevelRenderer.cameraX +
      		                           LevelRenderer.screenWidth / 2 + 48, 
         LevelRenderer.cameraY + 22+24 + 45,
                                   bigDigitFrames, 27, 4);
     // Draw menu cursor (with blinking effect)
        DrawQueue.addImage(
        		29,
                LevelRenderer.cameraX +
      		   (blinkTick / 2 % 2 == 0 ? 0 : 2)+LevelRenderer.screenWidth / 2 -10,
                LevelRenderer.cameraY + 22+24 + 45 + 24 + selectedSlot * 32, 40,
                (byte) 0, 4);
        // A negative slotIndex marks an empty row, which draws nothing.
        for(int j = 0; j < game.player.slotIndex.length; j++)
         if(game.player.slotIndex[j] >= 0){
  		   drawNumber(game.player.slotIndex[j],
  				   LevelRenderer.cameraX  +
  				   LevelRenderer.screenWidth / 2+8,
        		      LevelRenderer.cameraY + 116 + j * 32,
  	                    smallDigitFrames, 28,4);
  		   // A slot index of 3 gets no next-level number and no bar.
  		   if(game.player.slotIndex[j]!=3){
      		   drawNumber(game.player.slotIndex[j]+1,
      				   LevelRenderer.cameraX  +
      				   LevelRenderer.screenWidth / 2 +8+50,
            		      LevelRenderer.cameraY + 116 + j * 32,
      	                    smallDigitFrames, 28,4);
           // Level bar, its width scaled by the skill's level
           DrawQueue.addImageRegion(
            			     26,
            		   LevelRenderer.cameraX + 12 + 16 +
            			   LevelRenderer.screenWidth / 2,
                 LevelRenderer.cameraY + 115 + j * 32,
                                                  0, 
                              0,
            			     game.player.levels[j]*22/5 ,
            			     7,
            			     36,
            			     (byte) 0,
            			     4);
  		   }
     }
    }
	
	/**
	 * Draws three stacked boxes and writes the name of each referenced item into them, wrapped to
	 * several lines.
	 */
	public void drawItemList(){
	        // Paint header title area
	        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 1
						+ 20 + 12, LevelRenderer.cameraY + 24 + 22, 174, 176,
						true, 20, 0x8E87B4, 3);
	        DrawQueue.addRectangle((byte) 1, LevelRenderer.cameraX + 1
						+ 20 + 12, LevelRenderer.cameraY + 24 + 22, 174, 176,
						false, 20, 0, 3);
	        // 3 rectangle
			for (int i = 0; i < 3; i++) {
				// Boxes are 54 px tall at a 55 px pitch, so a one-pixel gap separates them.
				DrawQueue.addRectangle((byte) 1,
						LevelRenderer.cameraX + 11 + 20 + 12, LevelRenderer.cameraY
						+ 24 + 22 + 6 + 55 * i, 153, 54, true, 20, 0x433C8F,
						3);
			}
	        // Paint the item names
			Vector v = null;
	        // Row i starts 62 px below the previous row, and each wrapped line moves down a
	        // further 22 px.
	        for (int i = 0; i< game.player.itemRefs.length; i++) {
	        	// -1 in the first column marks an unused reference; the name lookup uses that
	        	// column as the index into itemNames.
	        	if( game.player.itemRefs[i][0]!=-1){
	        		v= splitText( game.itemNames
								[game.player.itemRefs[i][0]],
								7);
	        	int size = v.size();
				for (int j = 0; j < size; j++) 
	        	  DrawQueue.addTextOutline((byte) 4,
				  (String) v.elementAt(j), 
				  LevelRenderer.cameraX+LevelRenderer.screenWidth/2,
	                    LevelRenderer.cameraY + 77+j*22+62*i, 0, 33, 0,
	                    0xFFFFFF, 4);
	     }}
	}

	public void refresh() {
	}

	 /**
	  * Draws a column of six labels cut from one image strip, with the blinking cursor to its
	  * left.
	  */
	 public void drawAttributes() 
	 {
		 // Each value picks a 13-px-tall row of the strip, read at y = value*13, e.g. 7 → y 91;
		 // the order here is the order drawn top to bottom.
		 rows =new byte[]{
                 7,6,2,3,4,5};
        for (int i = 0; i < rows.length; i++) {
        	DrawQueue.addImageRegion(23,
                LevelRenderer.cameraX+120,
             LevelRenderer.cameraY+39+30/2+i*30,
             0,rows[i]*13,49,
                       13, 3, (byte) 0, 3);
       }
        // The cursor steps 30 px per selectedSlot, the same pitch as the label rows.
        DrawQueue.addImage(29,
                LevelRenderer.cameraX 
        		                      +(120 -40
                   + (blinkTick / 2 % 2 == 0 ? 0 : 2)),
                LevelRenderer.cameraY+ 37+20 +selectedSlot * 30,
                3, (byte) 0, 3);

	}

/**
 * Draws the equipment panel with two buttons beside it, a blinking cursor and the current message
 * near the screen bottom.
 */
public void drawInfoPanel( int x, int y){
		drawEquipPanel();
 	      for(int i=0;i<2;++i){
 	    	  DrawQueue.addImage(25,LevelRenderer.cameraX+x, LevelRenderer.cameraY+y+21*i,40, (byte) 0, 6);
 	    	 // The second button uses buttonFrames[2], skipping entry 1.
 	    	 if(i==0)
	        DrawQueue.addSpriteBytes(30, LevelRenderer.cameraX+x-14-4,
	        		 LevelRenderer.cameraY+y+21*i-4, buttonFrames[i], 33, (byte) 0, 7);
 	    	 else
	        DrawQueue.addSpriteBytes(30, LevelRenderer.cameraX+x-14-4,
	        		 LevelRenderer.cameraY+y+21*i-4, buttonFrames[i+1], 33, (byte) 0, 7); 
 	      }
 	     // Buttons are 21 px apart but the cursor steps 22 px per slot.
 	     DrawQueue.addImage(29, 
                   LevelRenderer.cameraX+x+
                   (blinkTick / 2 % 2 == 0 ? 0 : 2)-33,
                    LevelRenderer.cameraY+y+selectedSlot*22-4, 
                    40, (byte) 0, 7);
         // Message lines from splitText at width 7 are stacked 22 px apart, starting 24 px above
         // the screen bottom.
         Vector vtr = splitText(message, 7);
         int sz = vtr.size();
         for (int i = 0; i < sz; i++) {
             DrawQueue.addTextOutline(
                     (byte) 4,
                     (String)vtr.elementAt(i), 
                     LevelRenderer.cameraX+120,
                   LevelRenderer.cameraY+LevelRenderer.screenHeight-24+i*22, 0, 33,0, 0xFFFFFF, 7);
        }
       }
	
	
/**
 * Same layout as drawInfoPanel but with three buttons, using buttonFrames 0, 1 and 2 in order,
 * over the entry list.
 */
public void drawMenuPanel( int x, int y){
	  drawEntryList();
 	      for(int i=0;i<3;++i){
 	    	  DrawQueue.addImage(25,LevelRenderer.cameraX+x, LevelRenderer.cameraY+y+21*i,40, (byte) 0, 6);
	        DrawQueue.addSpriteBytes(30, LevelRenderer.cameraX+x-14-4,
	        		 LevelRenderer.cameraY+y+21*i-4, buttonFrames[i], 33, (byte) 0, 7);
 	      }
 	     	DrawQueue.addImage(29, 
                   LevelRenderer.cameraX+x+
                   (blinkTick / 2 % 2 == 0 ? 0 : 2)-33,
                    LevelRenderer.cameraY+y+selectedSlot*22-4, 
                    40, (byte) 0, 7);
         Vector vtr = splitText(message, 7);
         int sz = vtr.size();
         for (int i = 0; i < sz; i++) {
             DrawQueue.addTextOutline(
                     (byte) 4,
                     (String)vtr.elementAt(i), 
                     LevelRenderer.cameraX+98+32,
                   LevelRenderer.cameraY+222+i*22, 0, 33,0, 0xFFFFFF, 7);
        }
       }


/**
 * Runs one forward pass over skillSlots: when a slot's first entry is ≤ 0, the next slot is copied
 * into it and the next slot's first entry is set to 0.
 */
public void compactSkillSlots() {
    for (int i = 0; i < game.player.skillSlots.length; i++) {
        // Stops before the last slot because i+1 would be out of range.
        if (i == game.player.skillSlots.length - 1) break;
        // If current slot empty, shift following slots forward.
        if (game.player.skillSlots[i][0] <= 0) {
            for (int j = 0; j < game.player.skillSlots[0].length; j++) {
                game.player.skillSlots[i][j] = game.player.skillSlots[i+1][j];
                game.player.skillSlots[i+1][0] = 0;
            }
        }
    }
}


/**
 * One forward pass that pulls the next row into each empty row (count ≤ 0) and zeroes the row it
 * came from. Example counts [0,3,2]: at i=0 they become [3,0,2], at i=1 they become [3,2,0].
 */
public void compactItemSlots() {
    for (int i = 0; i < game.player.inventory.length; i++) {
        if (i == game.player.inventory.length - 1) break;
        // If current slot empty, shift following slots forward.
        if (game.player.inventory[i][0] <= 0) {
            for (int j = 0; j < game.player.inventory[0].length; j++) {
                game.player.inventory[i][j] = game.player.inventory[i+1][j];
                game.player.inventory[i+1][j] = 0;
            }
        }
    }
}

/**
 * Applies a consumable's effect to game.player by type index; types 7, 8 and anything unlisted do
 * nothing.
 */
public void applyEffect(int effectType) {
    switch(effectType) {
	 case 0://"hp1+"
	            // Restores are capped at maxHp, e.g. hp 90 of 100 after +20 is set to 100.
	            game.player.hp += 20;
	            if (game.player.hp > game.player.maxHp)
	                game.player.hp = game.player.maxHp;
	            break;
		 case 1://"hp2+"
	            game.player.hp += 40;
	            if (game.player.hp > game.player.maxHp)
	                game.player.hp = game.player.maxHp;
	            break;
		 case 2://"hpF+"
	            game.player.hp = game.player.maxHp;
	            break;
		 case 3://"mp1+"
	            game.player.mp += 10;
	            if (game.player.mp > game.player.maxMp)
	                game.player.mp = game.player.maxMp;
	            break;
		 case 4://"mp2+"
	            game.player.mp += 20;
		        if (game.player.mp > game.player.maxMp)
		                game.player.mp = game.player.maxMp;
		            break;
		 case 5://"mpF+"
	            game.player.mp = game.player.maxMp;
		            break;
		 case 6://"mhpF+"
	            game.player.hp = game.player.maxHp;
		            game.player.mp = game.player.maxMp;
		            break;
    case 9: // all attributes +5
        // Raises the maxima only; current hp and mp are left as they are.
        game.player.maxHp += 5;
        game.player.maxMp += 5;
        game.player.attack += 5;
        game.player.defense += 5;
        game.player.agility += 5;
        break;
    case 10: // gold + 50
        game.player.gold += 50;
        break;
    case 11: // exp + 30
        game.player.exp += 30;
        break;
    default:
        break;
    }
}
/**
 * Uses the item in inventory row i, where column 1 is its category, column 2 its id and column 0
 * its count.
 */
public void useItem(int i) {
    int type = game.player.inventory[i][1];
    // Column 1 of the item's stats entry must be 0 for the item to be usable.
    int effect = game.itemStats[type][game.player.inventory[i][2]][1];
    if (type ==0 && effect == 0) {
        // The item id is passed straight on as the effect type for applyEffect.
        applyEffect(game.player.inventory[i][2]);
        game.player.inventory[i][0]--;
        // Stats are recomputed after the effect, then scene 24 is set.
        game.player.updateStats();
        setScene((byte)24);
    }else {
        message = "无法使用该道具";
    }
}

/**
 * Swaps inventory row i with the equipped row at activeSlot when column 0 of the item's stats
 * entry is 0.
 */
public void equipItem2(int i) {
    int type = game.player.inventory[i][1];
    int isEquip = game.itemStats[type][game.player.inventory[i][2]][0];
    // Compaction runs before the check and the swap, so index i refers to the compacted inventory.
    game.compactSlots(game.player.inventory);
    if (isEquip == 0) {
      byte tampSlot[] = new byte[4];
       
        // Swap the inventory entry with the equipped one
        for (int j = 0; j < 4; j++) {
        	tampSlot[j] = game.player.inventory[i][j];
        	game.player.inventory[i][j] = game.player.equipment[game.player.activeSlot][j] ;
        	game.player.equipment[game.player.activeSlot][j] = tampSlot[j];
        }
        
        setScene((byte)24);
       	}
    	else
    		message="无法装备该道具";
    }
}
