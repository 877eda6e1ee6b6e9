/*
 * A MIDP Canvas that acts as the game's screen state machine. paint() advances blinkTick, switches
 * on the static byte state to draw the splash, menu, world, pause or inventory screens, and then
 * calls flushDraws(g); most drawing is queued through DrawQueue with a final layer argument rather
 * than drawn at once. equipItem, consumeItem and dropItem change Game.player's slot, inventory and
 * equipment arrays in place, then move to scene 26 or 24. All methods share the static fields
 * state, cursor, blinkTick, chapter and dialogEntry.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameApp extends
	Canvas
{
	/**
	 * These values equal the MIDP Canvas key codes for the number keys: 0x34 is '4', 0x35 is '5',
	 * 0x36 is '6' and 0x39 is '9'.
	 */
	public static final byte KEY_4              = 0x34;
    public static final byte GAME_KEY_FIRE_CODE = 0x35;
    public static final byte KEY_6              = 0x36;
	public static final byte KEY_9              = 0x39;
	/**
	 * Built once per class load and set on the Graphics at the start of every paint, so text drawn
	 * directly with g uses this font.
	 */
	protected static final Font smallFont =
			Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	
	/**
	 * Both start at -5, which paint draws as the first splash image; in the shown code only state
	 * 11 writes previousState.
	 */
	static byte state = -5, previousState = -5;
	static int cursor = 0, counter2 = 0;
	public static int blinkTick = 0;

    
	protected static final byte pageSize     = 5;
	protected static final byte STATE_PLAY   = 11;
	protected static final byte players      = 23;
    protected static final byte KEY_ESCAPE   = 0x1B;
    protected static final byte state32      = 32;

	Game game;

	private static final String[] publisherInfo = {"示例无线代理发行",
			"客服电话及邮箱：", "000-00000000", "support@publisher.example"};

	/**
	 * Seven x,y offsets from the camera, one per cursor position. The first four sit on the row
	 * y=18, spaced 55 px apart; the last three sit on y=40, shifted 17 px right.
	 */
	short[][] buttonBounds = {{0, 18}, {55, 18}, {110, 18}, {165, 18}, {17, 40}, {72, 40}, {127, 40}};

	static final byte NONE2      = 0;
    static final byte menuLast   = 4;


	String[] labels;

	int chosenSlot;
	byte[] yPosList;
	byte portraitShift;

	static int counter3;

	String message = "";

	static final byte MODE_DEMO = 1;
	static boolean needsRedraw;
	byte[][] buttonFrames;

	{
		buttonFrames= new byte[][]{
			{0,0,27,13},
			{0, 14, 25,13},
			{0,28,27,13}
		};
	}

	/**
	 * An instance field initializer, so it is computed once when the canvas is built from
	 * rowCount, threshold and cellSize as they stand then; later changes to those fields do not
	 * update it.
	 */
	int transitionLength = rowCount * threshold + cellSize / 2 + 2;


	/**
	 * chapter and dialogEntry are read as a pair in state 10 to pick area-specific behaviour, such
	 * as enemy 0's mount action and the screen flash.
	 */
	static byte chapter;
	static byte dialogEntry;

	/**
	 * Equipping first checks the level requirement, then tries three ways to place the item in
	 * order: merge the worn item into a matching bag stack, swap directly when the bag is full, or
	 * move the worn item to a free slot. Every success ends in scene 26 with refreshStats; every
	 * failure only sets message.
	 */
	public void equipItem(int unitId)
	{
		// The player level is divided by 10 before the comparison, so level 35 gives 3 and fails
		// an item whose trapCounts entry requires 4.
		int playerLevelVal = Game.player.level / 10;
		int levelReq = this.game.trapCounts
				[Game.player.slots[unitId][1]]
				[Game.player.slots[unitId][2]][0];
		if(playerLevelVal < levelReq){
			message = "人物等级太低,不能装备此物品";
		}else{
			byte b = Game.player.slots[unitId][1];
			// equipment row that takes this kind of item
			int slot = b == Game.player.weaponType ? Game.player.weaponType : Game.player.armorType;
			// k is treated as the number of occupied leading slots, so only slots 0..k-1 are
			// searched, and k equal to slots.length means there is no free slot.
			byte k = Game.findFreeSlot(Game.player.slots);
			for(int i=0; i<k; i++){
				// A bag entry matches the worn item when kind, id and byte 3 are all equal; byte 0
				// is the count.
				if(Game.player.slots[i][1] == Game.player.equipment[slot][1] &&
				   Game.player.slots[i][2] == Game.player.equipment[slot][2] &&
				   Game.player.slots[i][3] == Game.player.equipment[slot][3] ){
					// Entries with count 0 are skipped so the worn item never merges into an
					// emptied slot; scanning then continues.
					if(Game.player.slots[i][0] > 0){
					// the equipped item joins a matching stack in the bag
					Game.player.slots[i][0]++;
					Game.player.slots[unitId][0]--;

					Game.player.equipment[slot][0] = 1;

					// Index 0 is skipped because the worn count was just set to 1, and the new
					// item's count must not overwrite it.
					for(int j=1; j<Game.player.equipment[slot].length; j++){
						Game.player.equipment[slot][j] = Game.player.slots[unitId][j];
					}

					setScene((byte) 26);
					Game.player.refreshStats();
					return;
					}
				}
			}

			if(k >= Game.player.slots.length){
				// A full swap is only possible for a single item; with a stack of 3 the item
				// cannot be taken without leaving 2 behind and no free slot for the worn one.
				if(Game.player.slots[unitId][0] == 1){
					// bag is full: swap the single item with the equipped one
					byte[] tempByteArr = new byte[4];
					// All four bytes are exchanged, including the counts, so the bag slot receives
					// the worn item's count.
					for(int i=0;i<4;i++){
						tempByteArr[i] = Game.player.slots[unitId][i];
						Game.player.slots[unitId][i] = Game.player.equipment[slot][i];
						Game.player.equipment[slot][i] = tempByteArr[i];
					}
					setScene((byte) 26);
					Game.player.refreshStats();
					return;
				}
				message = "背包空间不足,无法装备";
				return;
			}

			// the equipped item moves to the free slot
			for(int i=0; i<4; i++){
				// The free slot receives the worn item unchanged, count included, and the worn row
				// receives the selected entry, including its stack count.
				Game.player.slots[k][i] = Game.player.equipment[slot][i];
				Game.player.equipment[slot][i] = Game.player.slots[unitId][i];
			}
			// The count is forced back to 1 after the copy. Example: a stack of 3 selected with
			// free slot k=5 leaves slot 5 holding the old worn item, equipment holding the new
			// item with count 1, and the selected slot holding 2.
			Game.player.equipment[slot][0] = 1;
			Game.player.slots[unitId][0]--;
			setScene((byte) 26);
			Game.player.refreshStats();
		}
	}

	/**
	 * Only the stack count changes here; no stat refresh is made.
	 */
	public void consumeItem(int unitId)
	{
		Game.player.slots[unitId][0]--;
		setScene((byte) 26);
	}

	/**
	 * This works on inventory, not slots, and returns to scene 24 instead of 26. Entries whose
	 * kind equals equipSlot are refused, and the message says quest items cannot be dropped.
	 */
	public void dropItem(int unitId)
	{
		if( Game.player.inventory[unitId][1] != Game.player.equipSlot ){
			Game.player.inventory[unitId][0]--;
			setScene((byte) 24);
		}else{
			message = "无法丢弃任务道具";
		}
	}


    public void drawStatusPanel() {
        int j = 72;
        int row;
        // The cursor highlight shifts 2 px every two frames: blinkTick 0 and 1 draw at +0, and 2 and
        // 3 draw at +2. cursor indexes buttonBounds, so it must stay in 0..6.
        DrawQueue.addImage( 29,
        		LevelRenderer.cameraX + buttonBounds[cursor][0]+ ((blinkTick/2)%2==0?0:2),
        		LevelRenderer.cameraY + buttonBounds[cursor][1],
                36, (byte) 0, 3);

        // The seven labels read level, experience, health, skill power, attack, defense and
        // agility. The string array is rebuilt on every frame this panel is drawn.
        labels = new String[]{"等级","经验","生命","技力","攻击","防御","敏捷"};
        // The same 131x158 box is queued twice, first with the boolean flag true and colour
        // 9340852 at layer 4, then with false and colour 0 at layer 5.
        DrawQueue.addRectangle((byte)1,
        		LevelRenderer.cameraX + LevelRenderer.screenWidth - 132,
        		LevelRenderer.cameraY + 46, 131,
                158, true, 20,  9340852, 4);
        DrawQueue.addRectangle((byte)1,
        		LevelRenderer.cameraX + LevelRenderer.screenWidth - 132,
        		LevelRenderer.cameraY + 46, 131,
                158, false, 20, 0, 5);

        // The labels step 21 px from y=72, so they sit at 72, 93, 114, 135, 156, 177 and 198
        // relative to the camera.
        for (row = 0; row < labels.length; ++ row) {
            DrawQueue.addTextOutline( (byte) 4,labels[row],
            		LevelRenderer.cameraX + LevelRenderer.screenWidth - 129,
            		LevelRenderer.cameraY + j, 0,
                    36, 0, 0x00FFFFFF, 5);
            j += 21;
        }

        // The value rows restart at 72 and step by 21 or 20 px in turn, landing at 72, 93, 114,
        // 134, 155, 175 and 195.
        j = 72;
        drawNumber( Game.player.level,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        j += 21;
        drawNumber( Game.player.exp,  LevelRenderer.cameraX + LevelRenderer.screenWidth -6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        // In the paired rows the current value is right-aligned 6 px from the screen edge, frame
        // 10 of bigDigitFrames sits 30 px further left, and the maximum is drawn 7 px left of
        // that.
        DrawQueue.addSpriteBytes( 27,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30,  LevelRenderer.cameraY + j,
        		bigDigitFrames[10], 40, (byte) 0, 6);
        drawNumber( Game.player.expNext, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30 - 7,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        j += 21;
        drawNumber( Game.player.hp,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        DrawQueue.addSpriteBytes( 27,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30,  LevelRenderer.cameraY + j,
        		bigDigitFrames[10], 40, (byte) 0, 6);
        drawNumber( Game.player.maxHp, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30 - 7,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        j += 20;
        drawNumber( Game.player.mp,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        DrawQueue.addSpriteBytes( 27,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30,  LevelRenderer.cameraY + j,
        		bigDigitFrames[10], 40, (byte) 0, 6);
        drawNumber( Game.player.maxMp, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6 - 30 - 7,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        j += 21;
        drawNumber( Game.player.attack, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        j += 20;
        drawNumber( Game.player.defense, LevelRenderer.cameraX + LevelRenderer.screenWidth - 6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        j += 20;
        drawNumber( Game.player.agility,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
        drawNumber( Game.player.agility,  LevelRenderer.cameraX + LevelRenderer.screenWidth - 6,  LevelRenderer.cameraY + j, bigDigitFrames, 27, 6);
    }


	protected void paint(Graphics g) {
		// blinkTick advances once per paint. It drives the highlight bob and the screen flash.
		blinkTick++;
        g.setFont(smallFont);
	    // Most screens translate g by the negative camera position so that the camera-relative
	    // DrawQueue coordinates land on screen, then clear it. State 0 instead resets the camera
	    // to 0,0, and state 20 does both.
	    switch (state) {
            case -5:
	            drawSplashImage(g, -5);
	            break;
	        case -4:
	        	drawSplashImage(g, -4);
	        	break;
	        case -3:
	        	drawSplashImage(g, -3);
	            break;
            case -2:
                    drawSoundPrompt(g);
                break;
            case -1:
                drawLoading(g);
                break;
	        case 0:
	        	LevelRenderer.setCamera( 0, 0);
        		clearScreen(g, 0);
        		drawBattleMenu();
            	break;
	        case 2:
        		g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
        		clearScreen(g, 0);
                drawStoryScreen(g);
                break;
	        case 3:
        		g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
        		clearScreen(g, 0);
	        	drawAboutScreen(g, LevelRenderer.cameraX, LevelRenderer.cameraY);
	        	break;
			case 4:
        		g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
        		clearScreen(g, 0);
				drawSettingsScreen(g);
				break;
			case 5:
        		clearScreen(g, 0);
				drawThanksScreen(g);
	            break;
        	case 6:
	            g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
        		drawLoadingProgress(g);
	            break;
            case 7:
                drawCredits(g);
                break;
            case 8:
	            g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
        		clearScreen(g, 0);
            	drawLevelLabel(LevelRenderer.cameraX, LevelRenderer.cameraY);
	        	break;
            case 9:
            	// The world states differ in order and flag: state 9 advances the player frame
            	// before drawWorld(g,false), while states 11 and 14 poll input first and pass
            	// true.
            	Game.player.advanceFrame();
            	this.game.drawWorld(g,false);
            	drawRings(g);
                break;
            case 10:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                Game.camera.paint(g);

                // Timers and the player update before the actors are drawn, so each frame shows
                // the positions computed in that same paint.
                this.game.updateTimers();
                Game.player.update();
                this.game.drawActors(g);
                Game.player.advanceFrame();
                Game.drawEffects(g);
                Game.drawSprites(g);
                // The mounted flag makes this a one-time trigger: once it is set to 1 the
                // condition fails on later frames, so setAction(7) is not repeated every paint.
                if( chapter == 15 && dialogEntry == 6 && game.enemies[0].mounted == 0 ){
                		game.enemies[0].setAction((byte) 7);
                		game.enemies[0].mounted = 1;
                }

                // These area pairs undo the mount: enemy 0 is hidden, set to action 4 and its flag
                // cleared, which in turn lets the chapter 15 entry 6 trigger fire again.
                if(((chapter == 25&&dialogEntry==5)
                || (chapter == 31&&dialogEntry==5)
                || (chapter == 15&&dialogEntry==5)
                || (chapter == 15&&dialogEntry==8))
                && game.enemies[0].mounted == 1){
                		game.enemies[0].visible  = false;
                		game.enemies[0].setAction((byte) 4);
                		game.enemies[0].mounted = 0;
                }

                // the screen flashes black and white in these areas
                if( (chapter == 26&&dialogEntry==4)
                 || (chapter == 28&&dialogEntry==3)
                 || (chapter == 28&&dialogEntry==4)
                 || (chapter == 28&&dialogEntry==5)
                 || (chapter == 31&&dialogEntry==4)
                 || (chapter == 32&&dialogEntry==2)
                 || (chapter == 33&&dialogEntry==1)
                 || (chapter == 33&&dialogEntry==2)
                 || (chapter == 33&&dialogEntry==3)
                 || (chapter == 34&&dialogEntry==2)
                 || (chapter == 6&&dialogEntry==2)
                 || (chapter == 6&&dialogEntry==3)
                 || (chapter == 7&&dialogEntry==6)
                 || (chapter == 11&&dialogEntry==1)
                 || (chapter == 11&&dialogEntry==7)
                 || (chapter == 11&&dialogEntry==8)
                 || (chapter == 11&&dialogEntry==9)
                 || (chapter == 15&&dialogEntry==2)
                 || (chapter == 16&&dialogEntry==0)
                 || (chapter == 16&&dialogEntry==1)
                 || (chapter == 19&&dialogEntry==2)
                 || (chapter == 19&&dialogEntry==6)
                 || (chapter == 20&&dialogEntry==4)
                 ){
                	// The flash alternates on blinkTick parity, black on even paints and white on
                	// odd ones, covering a fixed 240x320 area from the camera origin at layer 999.
                	if(blinkTick%2==0){
                		DrawQueue.addRectangle((byte)1,LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320, true, 20, 0, 999);
                	}else{
                		DrawQueue.addRectangle((byte)1,LevelRenderer.cameraX, LevelRenderer.cameraY, 240, 320, true, 20, 0x00FFFFFF, 999);
                	}
                }

				// Enemy frames advance after all drawing has been queued, and the null check lets
				// areas without an enemies array skip the step.
				if( this.game.enemies != null ){
                    for(int l=0;l<this.game.enemies.length;l++){
                    	this.game.enemies[l].advanceFrame();
                    }
                }

				break;
            case 11:
				previousState = 11;
            	this.game.pollInput();
            	this.game.drawWorld(g,true);
            	break;
            case 12:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                drawTransition(g);
                break;
            case 13:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawContinuePrompt(g);
                break;
            // This is the same as state 11 plus tick(), and it does not set previousState.
            case 14:
            	this.game.pollInput();
                this.game.drawWorld(g,true);
                tick();
                break;
            case 18:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                drawIntro(g);
                break;
			case 20:
				LevelRenderer.setCamera( 0, 0);
				g.translate(-LevelRenderer.cameraX,-LevelRenderer.cameraY);
				clearScreen(g, 0);
				drawLevelClearScreen();
            	break;
            case 21:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                // The anchor 0x10 | 1 is Graphics.TOP | Graphics.HCENTER, which centres both lines
                // on x=120, 10 px above and 20 px below y=160.
                DrawQueue.addText((byte) 4, "暂   停", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 160 - 10,
                		0x10 | 1, 0x00FFFFFF, 1);
                DrawQueue.addText((byte) 4, "按任意键继续", LevelRenderer.cameraX + 120, LevelRenderer.cameraY + 160 + 20,
                		0x10 | 1, 0x00FFFFFF, 1);
                break;
            case 22:
                // There is no translate or clear here and the coordinates omit the camera, so the
                // label is queued over whatever the last frame left, at layer 1000.
                DrawQueue.addTextOutline((byte) 4, "暂 停", 120, 160, 0, 0x10 | 1, 0, 0x00FFFFFF, 1000);
                break;
            // States 23 to 33 share the same frame: clear, drawMainMenu, then one panel chosen by
            // the state.
            case 23:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawStatusPanel();
                break;
            case 24:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawEntryList();
                drawItemDetail();
                break;
            case 25:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawSkillRows();
                break;
            case 26:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawEquipPanel();
                drawEquipDetail();
                break;
            case 27:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawStatPanel();
                break;
            case 28:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawSkillPage();
                break;
            case 29:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawItemList();
                break;
            case 30:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                DrawQueue.addImage(20, LevelRenderer.cameraX, LevelRenderer.cameraY + 50, 20, (byte) 0, 10);
                DrawQueue.addImage(67, LevelRenderer.cameraX, LevelRenderer.cameraY - 15, 20, (byte) 0, 13);
                // findHitIndex picks the row of areaNames, and column 0 of that row is shown as
                // the title text.
                DrawQueue.addText((byte) 4, areaNames[findHitIndex()][0], LevelRenderer.cameraX + 120,
                		LevelRenderer.cameraY + 30, 33, 0x00FFFFFF, 14);
                break;
            case 31:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawAttributes();
                break;
            case 32:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawInfoPanel(54, 143);
                break;
            case 33:
                g.translate(-LevelRenderer.cameraX, -LevelRenderer.cameraY);
                clearScreen(g, 0);
                drawMainMenu();
                drawMenuPanel(LevelRenderer.screenWidth / 2 + 27, LevelRenderer.screenHeight / 2);
                break;
            default:
                break;
       }

        // Unknown states match the empty default and still reach this flush, so only queued items
        // from elsewhere are drawn.
        flushDraws(g);
    	// drawScroll runs after the flush, so in state 10 it is drawn over the world and over
    	// every queued item.
    	if(state == 10){
    		drawScroll(g, LevelRenderer.cameraX, LevelRenderer.cameraY);
	    }
	}
}
