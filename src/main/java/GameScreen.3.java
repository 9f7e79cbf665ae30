/*
 * Routes key presses and releases for the game screen by switching on two integers: `state`, which
 * selects the screen mode, and `phase`, which selects the hero's current action. keyPressed does
 * most of the work: state 0 moves the hero and checks what the action key touches, menu states 15
 * and 18 pick a selection, and confirmation and dialog states either forward keys to Dialog or
 * restart and leave the level. keyReleased undoes the temporary selections and phases that
 * keyPressed entered. Both methods share the hero position, the object tables and the checkpoint
 * copies. labelFor maps a phase, together with `choice` or `facing`, to a string code.
 */
import java.util.Hashtable;

public final class GameScreen {
    /**
     * Static copy of the hero position taken when the level is restarted from the retry prompt,
     * then passed to saveState.
     */
    private static int savedX;
    private static int savedY;
    public static int currentMap = 0;
    /**
     * Indexed by Dialog.instance.indexOf(currentMap); a value above 3 is needed before key 35
     * opens menu state 15.
     */
    public static int[] tileCosts;
    /**
     * Copied back from savedFlags element by element on a checkpoint restart, so savedFlags must
     * be at least as long.
     */
    private int[] flags;
    private int[] savedFlags;
    private int[] levelData;
    private int levelLength;
    /**
     * Passed to countObjects whenever the code probes the cells next to or below the hero.
     */
    private Object[] objects;
    /**
     * Restored from savedItemStates on a checkpoint restart; the copy runs to itemStates.length,
     * so savedItemStates must be at least that long.
     */
    private int[] itemStates;
    private int[] savedItemStates;
    /**
     * Seven ints per entry: [0] nonzero marks the entry in use, [1] is its state, [3] and [4] its
     * position, and [5] an id that findTableIndex looks up in objTable.
     */
    private int[] heroObjects;
    /**
     * Compared with the difference of two GameCanvas.instance.currentTime readings, so it is in
     * the same units as that clock.
     */
    private long pressThreshold = 300L;
    /**
     * Two points, [0],[1] and [2],[3]; key 49 probes one unit left of the first point and key 51
     * one unit right of the second.
     */
    private int[] keyPos = null;
    private boolean timerArmed = false;
    private boolean pendingFlag = false;
    private boolean modeFlag = false;
    /**
     * Together with heroOffsetY, sets the hero's hit box: for the start position 100,194 the box
     * is built from 93, 160, 14 and 34.
     */
    private int heroHalfW = 7;
    private int heroOffsetY = -34;
    /**
     * Horizontal offsets applied to the hero on a key 56 move. The target then sits one unit back
     * toward the adjusted edge.
     */
    private int upStep = 15;
    private int downStep = 24;
    /**
     * Box for objTable entries of types 1 and 6: built from x - 9, y - 50, 18 and 50, with type 6
     * moved right by targetOffset.
     */
    private int targetHalfW = 9;
    private int targetH = 50;
    private int targetOffset = 40;
    /**
     * Box for heroObjects entries, built from x - 10, y - 45, 20 and 45.
     */
    private int heroHalfW2 = 10;
    private int heroH = 45;
    private int helpState = 0;
    private int phase = 10;
    private int facing = 1;
    private long lastPressTime = 0L;
    private int heroX = 100;
    private int heroY = 194;
    private int savedHeroX = 100;
    private int savedHeroY = 194;
    private int heroXTarget = heroX;
    private int heroYTarget = heroY;
    /**
     * Starts at 20 and is set to 100 by either restart path.
     */
    private int energy = 20;
    private boolean hasCheckpoint = false;
    public int gold = 0;
    public int silver = 0;
    public int bronze = 0;
    private int selectedTarget = -1;
    private int selectedIndex = -1;
    private int choice = 0;
    private int choice2 = 0;
    private int cursor = 0;
    /**
     * Passed straight to setState when dialog state 14 is confirmed, so it holds a state value
     * even though it is named as a phase.
     */
    private int returnPhase = -1;
    public int state = -1;
    private int nextState = -1;
    private int timerTarget = 0;
    private int menuSel = 0;
    /**
     * Sixteen ints per entry: [0] type, where zero marks an unused slot, [1] state, and [3] and
     * [4] position.
     */
    private int[] objTable = null;
    private int targetIdx = -1;
    private int menuSel2 = 0;
    private int lastTime = 0;
    /**
     * Key 53 in states 11, 12 and 20 only counts while this is 2; the accepted press sets it to 1.
     */
    private int jumpCount = 2;
    /**
     * Looked up by string key; the "bomb" entry is an int array with x at [1] and y at [2].
     */
    private Hashtable specials = null;
    private int mode = -1;

    /**
     * Handles one key press by testing the current state in a fixed order. Some branches return
     * early, and later tests read `phase` again after earlier ones have changed it.
     */
    public final void keyPressed(int keyCode)
    {
        // In states 8 and 28, a confirming key jumps straight to state 23 and skips all other
        // handling.
        if ((this.state == 8 || this.state == 28) && (keyCode == -7|| keyCode == -7|| keyCode == 53))  {
            setState(23);
            return;
        }
        else if (this.state == 27 && (keyCode == -6 || keyCode == -7|| keyCode == 53)) {
            GameCanvas.instance.exitToMenu();
            return;
        }
        // in the listed states the key -7 pauses the game instead
        if ((this.state != 0 && this.state != 7 && this.state != 11 && this.state != 15 && this.state != 20 && state != 18
                && this.state != 19 && this.state != 26) || keyCode != -7) {
            // State 5 with key -6 arms the timer one million clock units ahead and records the
            // current level data length.
            if ((this.state == 5) && (keyCode == -6))
            {
                this.timerArmed = true;
                this.timerTarget = (GameCanvas.instance.currentTime + 1000000);
                this.levelLength = this.levelData.length;
            }
            // Pause dialog: the key goes to Dialog first, and only a confirming key (53 or -7)
            // acts on the resulting selection. Any other key does nothing more, because no later
            // branch tests state 17.
            if (this.state == 17) {
                Dialog.instance.handleKey(keyCode);
                if ((keyCode == 53 || keyCode == -7) && 0 == Dialog.instance.selection) {
                    GameCanvas.instance.resume();
                    // Resuming puts the hero back to phase 10, unless the hero was in phase 20 or
                    // the mode is 2, 7 or 8, which keep their phase.
                    if ((this.phase != 20) && (this.mode != 8) && (this.mode != 2)
                            && (this.mode != 7)) {
                        setPhase(10);
                    }
                    setState(this.nextState);
                    return;
                }
                // Selection 1 quits: progress is reset and nextState is applied before leaving to
                // the menu.
                if (((keyCode == 53 || keyCode == -7)) && (1 == Dialog.instance.selection)) {
                    GameCanvas.instance.resume();
                    resetProgress();
                    setState(this.nextState);
                    GameCanvas.instance.exitToMenu();
                    return;
                }
            }
            // In-game handling. Each test below reads `phase` again, so a phase set by an earlier
            // test decides which later block runs.
            if (this.state == 0) {
                int i = keyCode;
                if (i == 42) {
                    toggleMenu();
                }
                if (i == 35) {
                    // An out-of-range index keeps the default cost of 1, which never passes the
                    // test below. For example, j = -1 leaves k = 1 and the menu stays closed.
                    int j = Dialog.instance.indexOf(currentMap);
                    int k = 1;
                    if ((j >= 0) && (j < tileCosts.length)) {
                        k = tileCosts[j];
                    }
                    if ((k > 3) && (this.phase == 10) && (this.selectedTarget == -1) && (this.state == 0)) {
                        this.choice2 = 3;
                        this.choice = 3;
                        setState(15);
                    }
                }
                // In the listed action phases, the facing chosen by setFacing is replaced by a
                // direct value: 0 for key 52 and 1 for key 54.
                if (i == 52) {
                    setFacing(1);
                    if ((this.phase == 18) || (this.phase == 15) || (this.phase == 26) || (this.phase == 28) || (this.phase == 27) || (this.phase == 25) || (this.phase == 30) || (this.phase == 14)) {
                        this.facing = 0;
                    }
                } else if (i == 54) {
                    setFacing(2);
                    if ((this.phase == 18) || (this.phase == 15) || (this.phase == 26) || (this.phase == 28) || (this.phase == 27) || (this.phase == 25) || (this.phase == 30) || (this.phase == 14)) {
                        this.facing = 1;
                    }
                }

                // Phase 59 turns to face left or right, enters phase 60 and starts the timer;
                // releasing the key returns to 59.
                if ((this.phase == 59) && (this.state == 0)) {
                    if (i == 52) {
                        this.facing = 0;
                        setPhase(60);
                        setTimer(true);
                    }
                    if (i == 54) {
                        this.facing = 1;
                        setPhase(60);
                        setTimer(true);
                    }
                }
                if (this.phase == 10) {
                    // Action key: checks heroObjects first, then objTable entries, then the bomb
                    // in mode 1. The first match sets the phase; if nothing matches, the phase
                    // becomes 37.
                    if (i == 53) {
                        Rect heroRect = new Rect(heroX - this.heroHalfW, heroY + heroOffsetY, heroHalfW << 1, -heroOffsetY);

                        // heroObjects holds 7 ints per entry, objTable 16 ints per entry
                        int j = 0;
                        // Set on every exit from the search loops and read afterwards to decide
                        // whether phase 37 is needed.
                        boolean bool;
                        while (true) {
                            // Once every heroObjects entry has been checked without a decision,
                            // the search moves on to objTable.
                            if (j == this.heroObjects.length / 7) {
                                int k = 0;
                                while (true) {
                                    if (k == this.objTable.length / 16) {
                                        // The bomb is hit when its point lies inside the hero box;
                                        // that gives phase 48, which key release turns back to 10.
                                        if ((this.mode == 1) && (this.specials.containsKey("bomb"))) {
                                            int[] bomb = (int[]) this.specials.get("bomb");
                                            int bombX = bomb[1];
                                            int bombY = bomb[2];
                                            if (heroRect.contains(bombX, bombY)) {
                                                setPhase(48);
                                                bool = true;
                                                break;
                                            }
                                        }
                                        bool = false;
                                        break;
                                    }

                                    int base = k * 16;
                                    int type = this.objTable[base];
                                    if (type != 0) {
                                        int objState = this.objTable[(base + 1)];
                                        // Only entries of types 1 and 6 in states 3, 4 or 5 can be
                                        // targeted.
                                        if (((type == 1) || (type == 6)) && ((objState == 4) || (objState == 5) || (objState == 3))) {
                                            Rect targetRect = null;
                                            if (type == 1) {
                                                targetRect = new Rect(this.objTable[(base + 3)] - this.targetHalfW, this.objTable[(base + 4)] - this.targetH, this.targetHalfW << 1, this.targetH);
                                            }
                                            if (type == 6) {
                                                targetRect = new Rect(this.objTable[(base + 3)] + this.targetOffset - this.targetHalfW, this.objTable[(base + 4)] - this.targetH, this.targetHalfW << 1, this.targetH);
                                            }
                                            if (targetRect.intersects(heroRect)) {
                                                setPhase(40);
                                                bool = true;
                                                break;
                                            }
                                        }
                                    }

                                    k++;
                                }
                                // Leaves the outer loop after the objTable scan, which has set
                                // bool on both of its exits.
                                break;
                            }
                            int base = j * 7;
                            if (this.heroObjects[base] != 0) {
                                int objState = this.heroObjects[(base + 1)];
                                // Entries in state 2 are skipped.
                                if (objState != 2) {
                                    Rect objRect = new Rect(this.heroObjects[(base + 3)] - this.heroHalfW2, this.heroObjects[(base + 4)] - this.heroH, this.heroHalfW2 << 1, this.heroH);

                                    if (objRect.intersects(heroRect)) {
                                        // The entry's linked id is looked up in objTable, and the
                                        // returned value is used directly as the entry's base
                                        // offset. If the linked entry is not in state 3, 4 or 5,
                                        // the search stops with no hit: later entries are not
                                        // checked and phase 37 follows.
                                        objState = this.heroObjects[(base + 5)];
                                        int tableIndex = findTableIndex(objState);
                                        if (tableIndex != -1) {
                                            objState = this.objTable[(tableIndex + 1)];
                                            if ((objState == 5) || (objState == 4) || (objState == 3)) {
                                                // Stores the base offset (entry number times 7), not
                                                // the entry number.
                                                this.selectedIndex = base;
                                                setPhase(39);
                                                bool = true;
                                                break;
                                            }
                                            bool = false;
                                            break;
                                        }
                                        // An entry whose id is not found in objTable is selected
                                        // unconditionally.
                                        this.selectedIndex = base;
                                        setPhase(39);
                                        bool = true;
                                        break;
                                    }
                                }
                            }

                            j++;
                        }
                        if (!bool) {
                            setPhase(37);
                        }
                    }
                    if (i == 52) {
                        this.facing = 0;
                        isFacingValid(this.facing);
                    } else if (i == 54) {
                        this.facing = 1;
                        isFacingValid(this.facing);
                        System.out.println("UpdateHeroPressKey( int keyCode )" + i);
                    } else if (i == 51) {
                        this.facing = 1;
                        if (countObjects(this.keyPos[2] + 1, this.keyPos[3], this.objects, false, true, true) == 0)
                            setPhase(13);
                        else
                            setPhase(25);
                    } else if (i == 49) {
                        this.facing = 0;
                        if (countObjects(this.keyPos[0] - 1, this.keyPos[1], this.objects, false, true, true) == 0)
                             setPhase(13);
                        else
                            setPhase(25);
                    } else if (i == 50) {
                        setPhase(25);
                    } else if (i == 56) {
                        // A count of 2 directly below the hero allows the move of phase 24; any
                        // other count gives phase 36, which key release turns back to 10.
                        int j = countObjects(this.heroX, this.heroY + 1, this.objects, true, true, true);
                        if (2 == j) {
                            this.heroYTarget = (this.heroY + 1);
                            // Example: if adjustPos returns 80, the probe value 0 sets heroX to 95
                            // and heroXTarget to 81. Otherwise heroX becomes 56 and heroXTarget
                            // 79.
                            if (probeTile(this.heroX, this.heroY + 1 )== 0) {
                                this.facing = 1;
                                this.heroX = (adjustPos(this.heroX, this.heroY + 1, 1) + upStep);
                                this.heroXTarget = (this.heroX - upStep + 1);
                            } else {
                                this.facing = 0;
                                this.heroX = (adjustPos(this.heroX, this.heroY + 1, 0) - this.downStep);
                                this.heroXTarget = (this.heroX + this.downStep - 1);
                            }
                            setPhase(24);
                        } else {
                            setPhase(36);
                        }
                    }
                }

                // In phase 20, key 50 or a key toward the facing side gives 21, the side key away
                // from it gives 22, the corner key away from it gives 23, and 56 gives 22. These
                // conditions never overlap.
                if (this.phase == 20) {
                    if ((i == 50) || ((i == 54) && (this.facing == 1)) || ((i == 51) && (this.facing == 1)) || ((i == 52) && (this.facing == 0)) || ((i == 49) && (this.facing == 0))) {
                        setPhase(21);
                    }
                    if (((i == 52) && (this.facing == 1)) || ((i == 54) && (this.facing == 0))) {
                        setPhase(22);
                    }
                    if (((i == 49) && (this.facing == 1)) || ((i == 51) && (this.facing == 0))) {
                        setPhase(23);
                    }
                    if (i == 56) {
                        setPhase(22);
                    }
                }
            } else {
                // Menu state 15: while menuSel is 1, each direction key chooses a selection from 2
                // to 10, and releasing the same key sets it back to 1.
                if (this.state == 15) {
                    if (this.menuSel == 1) {
                        if (keyCode == 50) {
                            setMenu(4);
                        }
                        if (keyCode == 56) {
                            setMenu(5);
                        }
                        if (keyCode == 52) {
                            setMenu(2);
                        }
                        if (keyCode == 54) {
                            setMenu(3);
                        }
                        if (keyCode == 49) {
                            setMenu(7);
                        }
                        if (keyCode == 55) {
                            setMenu(8);
                        }
                        if (keyCode == 51) {
                            setMenu(9);
                        }
                        if (keyCode == 57) {
                            setMenu(10);
                        }
                    }
                    if (keyCode == 42) {
                        toggleMenu();
                    }
                    // Key 35 closes the menu and clears both choice values that key 35 in state 0
                    // had set to 3.
                    if (keyCode == 35) {
                        setState(0);
                        this.choice = 0;
                        this.choice2 = 0;
                    }
                    if (((keyCode == 53) || (keyCode == -7)) && (this.menuSel == 1)) {
                        setMenu(6);
                    }
                }

                if (this.state == 18) {
                    if (this.menuSel2 == 1) {
                        if (keyCode == 50) {
                            setMenu2(4);
                        }
                        if (keyCode == 56) {
                            setMenu2(5);
                        }
                        if (keyCode == 52) {
                            setMenu2(2);
                        }
                        if (keyCode == 54) {
                            setMenu2(3);
                        }
                        if (keyCode == 49) {
                            setMenu2(7);
                        }
                        if (keyCode == 51) {
                            setMenu2(9);
                        }
                        if (keyCode == 55) {
                            setMenu2(8);
                        }
                        if (keyCode == 57) {
                            setMenu2(10);
                        }
                    }
                    // Key 53 in phase 61 or 62 enters phase 63; releasing 53 goes to phase 61.
                    if ((keyCode == 53) && (this.menuSel2 == 1) && ((this.phase == 61) || (this.phase == 62))) {
                        setPhase(63);
                    }
                }

                // Two-entry prompt. Keys 50 and 56 move the cursor, which is clamped to 0 or 1;
                // for example, 50 at cursor 0 gives -1, clamped back to 0.
                if ((this.state == 4) || (this.state == 13) || (this.state == 22) || (this.state == 26)) {
                    if (keyCode == 50)
                        cursor -= 1;
                    if (keyCode == 56)
                        cursor += 1;
                    cursor = Helper.clamp(this.cursor, 0, 1);
                    Renderer.refresh();
                    if ((keyCode == 53) || (keyCode == -7))
                    {
                        // Entry 0 restarts. Modes 2, 7 and 8 skip the general restart and only
                        // clear and reset their own objects below.
                        if (cursor == 0) {
                            this.targetIdx = -1;
                            this.selectedTarget = -1;
                            if (mode != 2 && mode != 7 && mode != 8)
                            {
                                // A checkpoint restores the saved item states, flags and hero
                                // position, marks every used heroObjects entry with state 1, and
                                // refills energy to 100.
                                if (hasCheckpoint) {
                                    // restore the state saved at the checkpoint
                                    for (int j = 0; j != this.itemStates.length; j++) {
                                        itemStates[j] = savedItemStates[j];
                                    }
                                    for (int i = 0; i != this.flags.length; i++) {
                                        flags[i] = savedFlags[i];
                                    }
                                    heroX = savedHeroX;
                                    heroY = savedHeroY;
                                    for (int k = 0; ; k++) {
                                        if (k == this.heroObjects.length / 7) {
                                            this.energy = 100;
                                            break;
                                        }
                                        int m = k * 7;
                                        if (this.heroObjects[m] != 0)
                                            this.heroObjects[(m + 1)] = 1;
                                    }
                                } else {
                                    // Without a checkpoint the level restarts from scratch:
                                    // progress is reset, the three medal counts are zeroed and
                                    // energy is set to 100.
                                    resetProgress();
                                    gold = 0;
                                    silver = 0;
                                    bronze = 0;
                                    this.energy = 100;
                                    clearState();
                                    initLevel();
                                }

                                // Both restart paths end here: the timer is disarmed, both choices
                                // are cleared, the hero returns to phase 10 in state 0, and the
                                // restored position is saved as the new start.
                                pendingFlag = true;
                                this.timerArmed = false;
                                this.choice = 0;
                                this.choice2 = 0;
                                setPhase(10);
                                this.setState(0);
                                savedX = heroX;
                                savedY = heroY;
                                setTimer(true);
                                saveState(savedX, savedY, true);
                            }
                            if (mode == 2) {
                                clearState();
                                resetWalls();
                                modeFlag = false;
                            }
                            if (mode == 8) {
                                clearState();
                                resetGates();
                                modeFlag = false;
                            }

                            if (mode==7)
                            {
                                clearState();
                                resetTargets();
                            }
                        }

                        // Entry 1 resets progress and leaves to the menu.
                        if (cursor == 1) {
                            resetProgress();
                            GameCanvas.instance.exitToMenu();
                        }

                        // Any confirm returns here, so no later state test sees this key.
                        return;
                    }

                }

                // The confirming key changes to state 5, and the same key is still forwarded to
                // Dialog afterwards.
                if (this.state == 6)
                {
                    if ((keyCode == 53) || (keyCode == -7)){
                        setState(5);
                    }
                   Dialog.instance.handleKey(keyCode);
                }

                // Confirming resumes the canvas and restores the state stored in returnPhase; any
                // other key goes to Dialog.
                if (this.state == 14) {
                    if ((keyCode == 53) || (keyCode == -7)) {
                        GameCanvas.instance.resume();
                        setState(this.returnPhase);

                        return;
                    }
                  Dialog.instance.handleKey(keyCode);
                }

                if ((this.state == 11) || (this.state == 12) || (this.state == 20)) {
                    // From phase 50, each direction key selects phase 51 to 54; releasing that
                    // same key returns to 50.
                    if (this.phase == 50) {
                        if (keyCode == 50) {
                            setPhase(53);
                        }
                        if (keyCode == 56) {
                            setPhase(54);
                        }
                        if (keyCode == 52) {
                            setPhase(51);
                        }
                        if (keyCode == 54) {
                            setPhase(52);
                        }
                    }
                    // Key 53 is accepted only while jumpCount is 2 and more than 5000 clock units
                    // have passed since the last accepted press. For example, with lastTime at 0,
                    // a press at 6000 is accepted and stores 6000.
                    if ((this.jumpCount == 2) && (keyCode == 53) && (GameCanvas.instance.currentTime - this.lastTime > 5000)) {
                        this.lastTime = GameCanvas.instance.currentTime;
                        this.jumpCount = 1;
                    }
                }
            }
        }
        else
        {
            // Key -7 in states 0, 7, 11, 15, 18, 19, 20 or 26 pauses and opens the dialog state 17
            // handled above.
            GameCanvas.instance.pause();
            setState(17);
        }
    }

    /**
     * Handles a key release, mostly returning temporary phases and menu selections entered by
     * keyPressed to their resting values.
     */
    public final void keyReleased(int keyCode) {
        long elapsed;
        int heldKey;
        int below;
        int belowRight;
        int belowLeft;
        if (this.state == 0)
        {
            int i = keyCode;
            System.out.println("UpdateHeroReleaseKey:" + i);
            // Releasing a key in phase 11 decides the next phase from how long the key was held
            // and what lies below the hero's center and both edges.
            if (this.phase == 11) {
                elapsed = GameCanvas.instance.currentTime - this.lastPressTime;
                below = countObjects(this.heroX, this.heroY + 1, this.objects, true, true, true);
                belowRight = countObjects(this.heroX + this.heroHalfW, this.heroY + 1, this.objects, true, true, true);
                belowLeft = countObjects(this.heroX - this.heroHalfW, this.heroY + 1, this.objects, true, true, true);
                // Example: pressed at 1000 and released at 1400 gives 400, which is over the 300
                // threshold. If any of the three probes returns 2, the phase is 35.
                if ((elapsed > this.pressThreshold) && ((below == 2) || (belowRight == 2) || (belowLeft == 2))) {
                    setPhase(35);
                } else {
                    heldKey = GameCanvas.instance.heldKey;
                    // A long press gives phase 34 unless key 50 or 56 is still held; a short press
                    // returns to phase 10.
                    if ((elapsed > this.pressThreshold) && (heldKey != 50) && (heldKey != 56))
                        setPhase(34);
                    else
                        setPhase(10);
                }
            }
            else if (this.phase == 37) {
                // After a failed action search, choice 0 leads to phase 38 and choice 2 back to
                // 10. Any other choice keeps phase 37.
                if (this.choice == 0)
                    setPhase(38);
                if (this.choice == 2)
                    setPhase(10);
            } else {
                if (this.phase == 60) {
                    setPhase(59);
                }
                if (this.helpState == 1)
                    setFacing(0);
                if (this.helpState == 2)
                    setFacing(0);
                if (this.phase == 36)
                    setPhase(10);
                if (this.phase == 48) {
                    setPhase(10);
                }
            }
        }
        // A release only ends phases 51 to 54 when it is the key that entered them, so releasing
        // some other key keeps the phase.
        if ((this.state == 11) || (this.state == 12) || (this.state == 20)) {
            if ((keyCode == 50) && (this.phase == 53)) {
                setPhase(50);
            }
            if ((keyCode == 56) && (this.phase == 54)) {
                setPhase(50);
            }
            if ((keyCode == 52) && (this.phase == 51)) {
                setPhase(50);
            }
            if ((keyCode == 54) && (this.phase == 52)) {
                setPhase(50);
            }
        }
        // A selection returns to 1 only when the released key matches the one that chose it.
        if (this.state == 15) {
            if ((keyCode == 50) && (this.menuSel == 4)) {
                setMenu(1);
            }
            if ((keyCode == 56) && (this.menuSel == 5)) {
                setMenu(1);
            }
            if ((keyCode == 52) && (this.menuSel == 2)) {
                setMenu(1);
            }
            if (keyCode == 54 && (this.menuSel == 3)) {
                setMenu(1);
            }
            if (keyCode == 51 && (this.menuSel == 9)) {
                setMenu(1);
            }
            if (keyCode == 57 && (this.menuSel == 10)) {
                setMenu(1);
            }
            if (keyCode == 49 && (this.menuSel == 7)) {
                setMenu(1);
            }
            if (keyCode == 55 && (this.menuSel == 8)) {
                setMenu(1);
            }
        }

        if (this.state == 18) {
            if (keyCode == 50 && (this.menuSel2 == 4)) {
                setMenu2(1);
            }
            if (keyCode == 56 && (this.menuSel2 == 5)) {
                setMenu2(1);
            }
            if (keyCode == 52 && (this.menuSel2 == 2)) {
                setMenu2(1);
            }
            if (keyCode == 54 && (this.menuSel2 == 3)) {
                setMenu2(1);
            }
            if (keyCode == 49 && (this.menuSel2 == 7)) {
                setMenu2(1);
            }
            if (keyCode == 51 && (this.menuSel2 == 9)) {
                setMenu2(1);
            }
            if (keyCode == 55 && (this.menuSel2 == 8)) {
                setMenu2(1);
            }
            if (keyCode == 57 && (this.menuSel2 == 10)) {
                setMenu2(1);
            }
            // Ends the phase 63 entered by pressing 53 in phase 61 or 62.
            if ((keyCode == 53) && (this.phase == 63)) {
                setPhase(61);
            }
        }
    }

    /**
     * Returns a string code for a phase id, or "none" for ids not listed. Phases 10 and 37 also
     * depend on `choice`, and phases 19, 20, 32 and 33 on `facing`. Several phases share a code,
     * such as 18, 30, 44 and 46.
     */
    private String labelFor(int phaseId){
        String str = "none";

        if (phaseId == 10) {
            // Choices above 3 fall back to "30"; choice 3 has its own code, unlike in phase 37.
            if (this.choice == 0) {
                str = "62";
            } else if (this.choice == 1) {
                str = "78";
            } else if (this.choice == 2) {
                str = "71";
            } else if (this.choice == 3) {
                str = "74";
            } else {
                str = "30";
            }

        } else if (phaseId == 11) {
            str = "31";
        } else if ((phaseId == 60) ||
                (phaseId == 59)) {
            str = "13";
        } else if (phaseId == 12) {
            str = "73";
        } else if (phaseId == 13) {
            str = "43";
        } else if (phaseId == 14) {
            str = "44";
        } else if (phaseId == 15) {
            str = "45";
        } else if (phaseId == 16) {
            str = "35";
        }else if (phaseId == 18) {
            str = "48";
        }else if (phaseId == 42) {
            str = "26";
        }else if (phaseId == 43) {
            str = "29";
        }else if (phaseId ==45) {
            str = "17";
        }else if (phaseId == 57) {
            str = "18";
        }else if (phaseId == 47) {
            str = "22";
        }else if (phaseId == 46) {
            str = "48";
        }else if (phaseId == 44) {
            str = "48";
        }else if (phaseId == 17) {
            str = "47";
        }else if (phaseId == 58) {
            str = "20";
        }else if (phaseId == 19) {
            // Phases 19 and 32 share "67" when facing left and differ only when facing right.
            str = this.facing == 0 ? "67" : "37";
        }else if (phaseId == 32) {
            str = this.facing == 0 ? "67" : "38";
        }else if (phaseId == 33) {
            str = this.facing == 0 ? "69" : "42";
        }else if (phaseId == 20) {
            str = this.facing == 0 ? "51" : "52";
        }else if (phaseId == 21) {
            str = "39";
        }else if ((phaseId == 22) ||
                (phaseId == 23)) {
            str = "40";
        }else if (phaseId == 24) {
            str = "55";
        }else if (phaseId ==25) {
            str = "32";
        }else if (phaseId ==26) {
            str = "33";
        }else if (phaseId ==27) {
            str = "34";
        }else if (phaseId ==28) {
            str = "35";
        }else if (phaseId ==30) {
            str = "48";
        }else if (phaseId ==29) {
            str = "36";
        }else if (phaseId ==31) {
            str = "41";
        }else if (phaseId ==34) {
            str = "49";
        }else if (phaseId ==35) {
            str = "54";
        }else if (phaseId ==36) {
            str = "83";
        }else if (phaseId ==37) {
            // Phase 37 lists only choices 0 to 2, so choice 3 returns "none".
            if (this.choice == 0) {
                str = "65";
            } else if (this.choice == 1) {
                str = "79";
            } else if (this.choice == 2) {
                str = "72";
            }
        }else if (phaseId == 38) {
            str = "62";
        }else if ((phaseId == 39) ||
                (phaseId == 40)) {
            str = "59";
        }else if (phaseId == 48) {
            str = "24";
        }else if (phaseId ==41) {
            str = "19";
        }else if (phaseId ==49) {
            str = "90";
        }

        return str;
    }
}
