/*
 * Runs the scripted progression of a canvas game, draws an area label and splits text for display.
 * runStage reads game.phase, and for some phases game.subPhase, then for that phase clears the
 * busy and dying flags, marks the phase in game.counters, picks scene 11 or 12 with setScene, and
 * sets a state or overlay on the shared Game. tick counts its calls in a static cursor and
 * switches to scene 12 on the twentieth call. runStage writes areaVisited and drawLevelLabel reads
 * it to mark areas that are not open yet. Game.player, game.actors and the static MusicPlayer are
 * shared by every method here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameApp extends Canvas {
    /**
     * 53 is the value of Canvas.KEY_NUM5 in MIDP, so this matches the 5 key on a phone keypad.
     */
    public static final byte GAME_KEY_FIRE_CODE = 53;
    /**
     * 56 is the value of Canvas.KEY_NUM8 in MIDP.
     */
    public static final byte KEY_8 = 56;
    /**
     * Static, so all GameApp instances share one count. tick only ever adds 1, so the check for 20
     * fires on just one call unless something else resets the count.
     */
    static int cursor = 0;
    boolean soundOn;
    /**
     * One player shared by all instances; releaseSound stops it and starts track 1 on it.
     */
    static MusicPlayer sound = new MusicPlayer();
    Game game;
    byte[] fallSpeed;
    byte portraitShift;
    static byte dialogEntry;
    /**
     * One flag per area index, 15 entries, with only index 3 set at start. runStage sets more
     * entries to 1 as phases run. drawLevelLabel indexes this with findHitIndex, so that index
     * must stay below 15.
     */
    byte[] areaVisited = {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    String[][] dialogTexts;

    public void tick() {
        // On every call where the player is in mode 0 or 1, it is put back on the ground and
        // forced into action 1, so the pose holds until the mode changes.
        if (Game.player.mode == 1 || Game.player.mode == 0) {
            Game.player.inAir = false;
            Game.player.setAction((byte) 1);
        }
        cursor++;
        // Uses == rather than >=, so the scene switch happens on the twentieth call only. For
        // example, cursor goes 19 to 20 and scene 12 is set; on 21 and later nothing happens here.
        if (cursor == 20) {
            setScene((byte) 12);
        }
    }

    /**
     * Runs the setup for the current game.phase. Most cases follow one pattern: setScene, clear
     * busy and often player.dying, reset subPhase to 0, and set counters[phase] to 1 to record
     * that the phase ran. Phases 1, 3 and 26 instead step subPhase, so repeated calls run their
     * steps in order. Phases with no case fall to default and change nothing.
     */
    public void runStage() {
        switch (this.game.phase) {
            case 0:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                // counters is indexed by phase, so it must have an entry for every phase this
                // switch handles.
                this.game.counters[this.game.phase] = 1;
                this.game.setState(Game.STATE_PHASE0_HINT);
                this.areaVisited[2] = 1;
                this.areaVisited[4] = 1;
                this.areaVisited[5] = 1;
                this.areaVisited[6] = 1;
                break;
            case 1:
                // A subPhase of 0 runs the first step and raises it to 1; the next call runs step
                // 1 and raises it to 2. A subPhase of 2 matches no case, so any further call in
                // phase 1 does nothing.
                switch (this.game.subPhase) {
                    case 0:
                        setScene((byte) 11);
                        this.game.busy = false;
                        Game.player.dying = false;
                        this.game.subPhase = (byte) (this.game.subPhase + 1);
                        // Wakes every actor on side 1 that is active: it starts their animation
                        // and lets them step again.
                        for (int i = 0; i < this.game.actors.length; i++) {
                            if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                                this.game.actors[i].animating = true;
                                this.game.actors[i].canStep = true;
                            }
                        }
                        this.game.setState(Game.STATE_PHASE1_HINT);
                        break;
                    case 1:
                        setScene((byte) 11);
                        this.game.busy = false;
                        this.game.subPhase = (byte) (this.game.subPhase + 1);
                        for (int i = 0; i < this.game.actors.length; i++) {
                            if (this.game.actors[i].side == 1) {
                                // Only the actor at index 3 drops an item. spawnItem uses that
                                // actor's position and the player's facing, and this happens once
                                // because it sits in subPhase step 1.
                                if (i == 3) {
                                    int i2 = this.game.actors[i].posX;
                                    int i3 = this.game.actors[i].posY;
                                    Game.spawnItem(i2, i3, Game.player.facing, 1);
                                }
                                // Unlike step 0, this loop does not check active. Every side-1
                                // actor is grounded, set to action 1 and has its animation
                                // stopped.
                                this.game.actors[i].inAir = false;
                                this.game.actors[i].canStep = true;
                                this.game.actors[i].setAction((byte) 1);
                                this.game.actors[i].animating = false;
                            }
                        }
                        // Uses the same hint that step 0 passed to setState, now as an overlay.
                        this.game.setOverlay(Game.STATE_PHASE1_HINT);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                // Phase 2 changes no actors. It records itself, shows its cleared hint as an
                // overlay, returns to the idle state and sets areaVisited[0].
                this.game.counters[this.game.phase] = 1;
                this.game.setOverlay(Game.STATE_PHASE2_CLEARED_HINT);
                this.game.setState(Game.STATE_IDLE);
                this.areaVisited[0] = 1;
                break;
            case 3:
                switch (this.game.subPhase) {
                    case 0:
                        setScene((byte) 11);
                        this.game.busy = false;
                        Game.player.dying = false;
                        this.game.subPhase = (byte) (this.game.subPhase + 1);
                        for (int i = 0; i < this.game.actors.length; i++) {
                            if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                                this.game.actors[i].animating = true;
                                this.game.actors[i].canStep = true;
                            }
                        }
                        this.game.setState(Game.STATE_LEVEL_MENU);
                        break;
                    case 1:
                        // The scene-12 cases also reset facing to Game.DEFAULT_FACING, set a
                        // target number and clear fadeIn. Here subPhase goes back to 0, so
                        // entering phase 3 again starts from step 0.
                        setScene((byte) 12);
                        this.game.facing = Game.DEFAULT_FACING;
                        this.game.target = 5;
                        this.game.fadeIn = false;
                        this.game.busy = false;
                        this.game.subPhase = 0;
                        this.game.counters[this.game.phase] = 1;
                        this.game.setOverlay(Game.STATE_LEVEL_MENU);
                        break;
                    default:
                        break;
                }
                break;
            // Braces give this case its own scope, so its local i does not clash with the loop
            // variables in other cases.
            case 4: {
                setScene((byte) 11);
                Game.player.dying = false;
                this.game.busy = false;
                this.game.counters[this.game.phase] = 1;
                this.game.subPhase = 0;
                this.game.stageTimer = 0;
                this.game.setOverlay(Game.STATE_IDLE);
                int i = 0;
                // Acts as a for loop over player.slots. The else branch runs once, when i reaches
                // slots.length, so the final effect and flag come after every slot has been
                // checked.
                while (true) {
                    if (i < Game.player.slots.length) {
                        // A slot is handled only when both column 1 and column 2 equal 1. Column 0
                        // is then cleared, the slots are compacted, and an item is placed in the
                        // slot returned by pickSlot.
                        if (Game.player.slots[i][1] == 1) {
                            if (Game.player.slots[i][2] == 1) {
                                Game.player.slots[i][0] = 0;
                                compactItemSlots();
                                byte pickSlot = Game.pickSlot(Game.player.slots);
                                this.game.placeItem(pickSlot, Game.player.slots, (byte) 0, (byte) 1);
                                if (this.game.bossFlag) {
                                    Game.spawnEffect(0, 0, (byte) 8, 0, 0, 1, 0);
                                } else {
                                    Game.spawnEffect(0, 0, (byte) 8, 0, 0, 1, 0);
                                }
                            }
                        }
                        i++;
                    } else {
                        // Effect 10 with last argument 0 marks the end of this scan. Phase 20
                        // spawns the same effect with last argument 1.
                        Game.spawnEffect(0, 0, (byte) 10, 0, 0, 0, 0);
                        // Set only after the scan finishes. This records phase 4 in
                        // player.doneFlags, separate from counters.
                        Game.player.doneFlags[2] = 1;
                        break;
                    }
                }
                break;
            }
            case 5:
                setScene((byte) 11);
                Game.player.dying = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                // Phase 5, like 9, 13, 15, 19 and 24, only changes the scene and records itself;
                // no state or overlay is set.
                break;
            case 6:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 0;
                this.game.fadeIn = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                break;
            case 7:
                setScene((byte) 11);
                Game.player.dying = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                for (int i = 0; i < this.game.actors.length; i++) {
                    if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                        this.game.actors[i].animating = true;
                        this.game.actors[i].canStep = true;
                    }
                }
                this.game.setState(Game.STATE_ARMORY_MENU);
                break;
            case 8:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 5;
                this.game.fadeIn = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                break;
            case 9:
                setScene((byte) 11);
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                // Phases 4, 9, 13 and 15 also zero stageTimer, so timing for the new stage starts
                // from 0.
                this.game.stageTimer = 0;
                break;
            case 10:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setState(Game.STATE_PHASE10_HINT);
                this.areaVisited[8] = 1;
                break;
            case 11:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                for (int i = 0; i < this.game.actors.length; i++) {
                    if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                        this.game.actors[i].animating = true;
                        this.game.actors[i].canStep = true;
                    }
                }
                this.game.setState(Game.STATE_CLASS_MENU);
                break;
            case 12:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 18;
                this.game.fadeIn = false;
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                // Phases 12, 17, 25 and 28 open an area while switching to scene 12. Each uses a
                // different areaVisited index and target.
                this.areaVisited[11] = 1;
                break;
            case 13:
                setScene((byte) 11);
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.stageTimer = 0;
                break;
            case 14:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 5;
                this.game.fadeIn = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setOverlay(Game.STATE_PHASE10_HINT);
                break;
            case 15:
                setScene((byte) 11);
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.stageTimer = 0;
                break;
            case 16:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setState(Game.STATE_PHASE16_HINT);
                for (int i = 0; i < this.game.actors.length; i++) {
                    if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                        this.game.actors[i].animating = true;
                        this.game.actors[i].canStep = true;
                    }
                }
                break;
            case 17:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 21;
                this.game.fadeIn = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.areaVisited[13] = 1;
                break;
            case 18:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setState(Game.STATE_PHASE18_HINT);
                break;
            case 19:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                break;
            case 20: {
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setOverlay(Game.STATE_TITLE);
                // Same scan as phase 4 but for slots whose column 2 is 0. Those slots are cleared
                // and compacted, and no item is placed to replace them.
                int i = 0;
                while (true) {
                    if (i < Game.player.slots.length) {
                        if (Game.player.slots[i][1] == 1) {
                            if (Game.player.slots[i][2] == 0) {
                                Game.player.slots[i][0] = 0;
                                compactItemSlots();
                            }
                        }
                        i++;
                    } else {
                        Game.spawnEffect(0, 0, (byte) 10, 0, 0, 0, 1);
                        // The flag is set after the scan, and then phase 20's hint state is set.
                        // Phase 21 later reuses that hint as an overlay.
                        Game.player.doneFlags[3] = 1;
                        this.game.setState(Game.STATE_PHASE20_HINT);
                        break;
                    }
                }
                break;
            }
            case 21:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setOverlay(Game.STATE_PHASE20_HINT);
                this.game.setState(Game.STATE_PHASE21_HINT);
                // Phase 21 opens two areas at once, indexes 1 and 9.
                this.areaVisited[1] = 1;
                this.areaVisited[9] = 1;
                break;
            case 22:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setState(Game.STATE_PHASE22_HINT);
                for (int i = 0; i < this.game.actors.length; i++) {
                    if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                        this.game.actors[i].animating = true;
                        this.game.actors[i].canStep = true;
                    }
                }
                break;
            case 23:
                // Actor 1 is set to action 5 before the scene changes. This is the only case that
                // changes an actor by fixed index on entry.
                this.game.actors[1].setAction((byte) 5);
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 14;
                this.game.fadeIn = false;
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                break;
            case 24:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                break;
            case 25:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 19;
                this.game.fadeIn = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.areaVisited[12] = 1;
                break;
            case 26:
                switch (this.game.subPhase) {
                    case 0:
                        setScene((byte) 11);
                        this.game.busy = false;
                        // Phase 26 has a single step, so after subPhase becomes 1 any later call
                        // in this phase matches default and does nothing.
                        this.game.subPhase = (byte) (this.game.subPhase + 1);
                        this.game.setOverlay(Game.STATE_PHASE22_HINT);
                        // Spawns 20 pixels left of actor 0, at a fixed y of 287. For example,
                        // actor 0 at posX 150 gives x = 130.
                        Game.spawnAt(this.game.actors[0].posX - 20, 287, 0, 6, 2);
                        for (int i = 0; i < this.game.actors.length; i++) {
                            // Unlike the wake-up loops, this one grounds active side-1 actors,
                            // sets them to action 1 and allows stepping, but does not touch
                            // animating.
                            if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                                this.game.actors[i].inAir = false;
                                this.game.actors[i].canStep = true;
                                this.game.actors[i].setAction((byte) 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                // Two overlays are set in a row, the phase 27 cleared hint and then the phase 21
                // hint, before the phase 27 state is set.
                this.game.setOverlay(Game.STATE_PHASE27_CLEARED_HINT);
                this.game.setOverlay(Game.STATE_PHASE21_HINT);
                this.game.setState(Game.STATE_PHASE27_HINT);
                for (int i = 0; i < this.game.actors.length; i++) {
                    if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                        this.game.actors[i].animating = true;
                        this.game.actors[i].canStep = true;
                    }
                }
                break;
            case 28:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 16;
                this.game.fadeIn = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.areaVisited[10] = 1;
                break;
            case 29:
                setScene((byte) 11);
                this.game.busy = false;
                Game.player.dying = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                this.game.setState(Game.STATE_PHASE29_HINT);
                for (int i = 0; i < this.game.actors.length; i++) {
                    if (this.game.actors[i].side == 1 && this.game.actors[i].active == 1) {
                        this.game.actors[i].animating = true;
                        this.game.actors[i].canStep = true;
                    }
                }
                break;
            case 30:
                setScene((byte) 12);
                this.game.facing = Game.DEFAULT_FACING;
                this.game.target = 17;
                this.game.fadeIn = false;
                this.game.busy = false;
                this.game.subPhase = 0;
                this.game.counters[this.game.phase] = 1;
                break;
            case 31:
                setScene((byte) 12);
                // Phase 31 moves game.phase on to 32 itself. This switch has no case 32, so
                // runStage does nothing after that until the phase changes elsewhere.
                this.game.phase = 32;
                break;
            default:
                break;
        }
    }

    /**
     * Queues the background image, then calls updateAndDraw, and only then asks findHitIndex
     * whether an area is selected. A result of -1 means no selection, so only the background is
     * drawn.
     */
    public void drawLevelLabel(int x, int y) {
        DrawQueue.addImage(20, 0, 50, 20, (byte) 0, 10);
        updateAndDraw();
        if (findHitIndex() != -1) {
            // The highlight goes 15 pixels above y. The title text is placed at x + 120, y + 30
            // with color 16777215, which is 0xFFFFFF, pure white.
            DrawQueue.addImage(67, x, y - 15, 20, (byte) 0, 13);
            // findHitIndex is called again here and on the next line, so it must return the same
            // index each time within one draw. The name is taken from column 0 of that area's
            // areaNames row.
            String title = this.areaNames[findHitIndex()][0];
            // An area whose flag is still 0 gets a fixed suffix added to its name, so the player
            // sees it is not open yet.
            if (this.areaVisited[findHitIndex()] == 0) {
                title = new StringBuffer().append(title).append("(\u672a\u5f00\u901a)").toString();
            }
            DrawQueue.addText((byte) 4, title, x + 120, y + 30, 33, 16777215, 14);
        }
    }

    /**
     * Cuts text into pieces of maxLength characters, with any shorter rest as the last piece. For
     * example, "abcdefg" with 3 gives "abc", "def", "g". Empty text gives an empty Vector, and
     * null text throws at equals. maxLength must be positive: with 0, substring(0, 0) adds "" and
     * leaves text unchanged, so the loop never ends.
     */
    public Vector splitText(String text, int maxLength) {
        Vector vec = new Vector();
        while (!text.equals("")) {
            if (text.length() > maxLength) {
                vec.addElement(text.substring(0, maxLength));
                text = text.substring(maxLength);
            } else {
                vec.addElement(text);
                text = "";
            }
        }
        return vec;
    }

    /**
     * Does nothing while sound is off. Everything is stopped before sound 1 starts, so stopTrack
     * does not cut off the new sound.
     */
    public void releaseSound() {
        if (this.soundOn) {
            sound.stopTrack();
            sound.playTrack(1);
        }
    }
}
