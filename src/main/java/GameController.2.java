/*
 * Runs one level's play logic as a state machine. Two trigger tables fire when the player's screen
 * position falls inside a rectangle, and each firing changes the numbered state and starts an
 * action. A cyclic action pattern advances once per call for the current stage, and 22 persistent
 * flags are raised as counters and hit arrays cross thresholds. setState is the single place that
 * records prevState, timestamps the change and fires side effects, so other methods change state
 * only through it. save and load persist the flags, counters, hit arrays, phase and bonus states
 * in one fixed field order, which both must keep in step.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class GameController {
    /**
     * Only element 0 of targetXs and targetYs is read here, as the locator anchor when an A
     * trigger fires and as the bomb base when entering state 7.
     */
    private static int[] targetXs;      
    private static int[] targetYs;      
    /**
     * An entry equal to 4 counts as done in updateFlags. reset makes this five zeros, while load
     * replaces it with whatever length was saved, so it must be set by one of them before
     * updateFlags runs.
     */
    private static int[] bonusStates = null; 
    /**
     * These flags are one-way: updateFlags only sets them true and never clears them. load swaps
     * in the saved array whole, so its length after loading comes from the save.
     */
    public static boolean[] flags    = new boolean[22];
    private static int bonusCount = 0;   
    public static int stage         = 0;   
    public static int phase         = 1;   
    /**
     * updatePattern reads pattern cyclically, using the entry of patternLengths for the current
     * stage's level index as the cycle length.
     */
    private static int[] pattern;        
    public static int[] patternLengths;  
    /**
     * The hit arrays are set at index GameController.stage but checked against objectRows indexes,
     * so both must use the same index space and the arrays must be at least as long as objectRows.
     */
    private boolean[] hitFlagsA;      
    private boolean[] hitFlagsB;      
    private boolean[] hitFlagsC;      
    private boolean[] hitFlagsD;      
    private int stateStartTime;
    private int camData[];            
    private int[] triggerDataA;       
    private int[] triggerDataB;       
    /**
     * isGraceOver compares this against Engine.instance.time - startTime.
     */
    private long graceTime          = 2000L; 
    public int mode         = 0;        
    private int lastFlagIndex = 0;
    private long lastFlagTime = 0L;
    /**
     * Each flagIdx field holds the flags index equal to its own number.
     */
    private int flagIdx1 = 1;
    private int flagIdx3 = 3;
    private int flagIdx2 = 2;
    private int flagIdx4 = 4;
    private int flagIdx5 = 5;
    private int flagIdx6 = 6;
    private int flagIdx7 = 7;
    private int flagIdx8 = 8;
    private int flagIdx9 = 9;
    private int flagIdx10 = 10;
    private int flagIdx11 = 11;
    private int flagIdx12 = 12;
    private int flagIdx13 = 13;
    private int flagIdx14 = 14;
    private int flagIdx15 = 15;
    private int flagIdx16 = 16;
    private int flagIdx17 = 17;
    private int flagIdx18 = 18;
    private int flagIdx19 = 19;
    private int flagIdx20 = 20;
    private int flagIdx21 = 21;
    private int countA = 0;           
    private int countB = 0;           
    private int countC = 0;           
    private int countD = 0;           
    private boolean skipHitA = false; 
    private boolean skipHitB = false; 
    private boolean skipHitC = false; 
    /**
     * These are the horizontal and upward offsets from the screen position that give the move
     * target on entering state 15 from state 0.
     */
    private int sideOffset    = 35;   
    private int farSideOffset = 40;   
    private int screenAction   = 10;  
    private int side           = 1;  
    private int screenX        = 100; 
    private int screenY        = 194; 
    /**
     * With Engine time at 0, 0 - (-10000) = 10000, which is not below graceTime 2000, so the grace
     * window starts already elapsed.
     */
    private int startTime      = -10000; 
    /**
     * setMove debits budget by actionCost for move 6 and clamps it to 0..10000.
     */
    private int budget = 10000;        
    public int saved             = 0;     
    /**
     * A value of -1 means no pending action, and updatePattern starts pattern actions 3 and 4 only
     * in that case.
     */
    private int pendingAction  = -1;
    private int lastAction        = 0;     
    private int patternIndex      = 0;     
    private int counter        = 0;     
    private int prevState      = -1;    
    public int state           = -1; 
    /**
     * setState records here the state that was left when entering state 17.
     */
    private int pendingState   = -1;
    private String spriteName  = "";    
    private String levelName   = "";    
    private int stateTime         = 0;     
    private int targetX       = 0; 
    private int targetY       = 0; 
    private int moveState     = 0;     
    private int moveStartX       = 0; 
    private int moveStartY       = 0; 
    private int lastX       = 0; 
    private int lastY       = 0; 
    private int moveStartTime     = 0;     
    private Rect hitRegion      = null;
    private Rect fullRegion     = null; 
    /**
     * camIndex is an offset into camData, and -1 keeps the full-screen defaults in readCamera.
     */
    private int camIndex  = -1;        
    /**
     * triggerIndexA holds the offset of the fired record in triggerDataA, or -1. While it is set,
     * updateTriggersA returns at once, so at most one A trigger fires until something clears it.
     */
    private int triggerIndexA       = -1;    
    private int locatorX      = -1;    
    private int locatorY      = -1;    
    private int locatorIdA  = -1;    
    private int locatorIdB  = -1;    
    /**
     * winPoint is entry [1] of a spriteTable array. Comparing screenX with it picks side when an A
     * trigger fires.
     */
    private int winPoint     = -1;    
    private int triggerIndexB       = -1;    
    private int bombX      = -1;    
    private int bombY      = -1;    
    private int bombBaseX   = -1;    
    private int bombBaseY   = -1;    
    private int curX       = 0; 
    private int curY       = 0; 
    private int mapState    = 0;     
    private int prevX        = 0; 
    private int prevY        = 0; 
    private int mapStateTime    = 0;     
    /**
     * Values are int arrays, where [1] is read as an x value and [2] as a y value. Keys used here
     * are "201_<n>", "cam", "CAM1" to "CAM3" and "bomb".
     */
    private Hashtable spriteTable = null; 
    /**
     * Map types 1 and 6 select camera overrides in readCamera and the screenAction 49 flags.
     */
    private int mapType       = -1;    
    /**
     * idColumn is the objectRows column that holds a row's type. Rows of type 0 or 9 are the ones
     * counted for flags 5, 6, 9 and 21.
     */
    private int idColumn   = 3;        
    // Trigger records are 9 ints each: active, x1, x2, y1, y2, used, sprite, level, key.
    private void updateTriggersA() {
        int i;
        // Once one A trigger has fired, none are scanned again.
        if (triggerIndexA != -1) {
            return;
        }
        i = 0;
        // The integer division drops any trailing partial record.
        while (i != triggerDataA.length / 9) {
            int off = i * 9;
            if (triggerDataA[off] == 1) {
                // The Rect arguments are x1, y1, x2 - x1 and y2 - y1. For example, x1=10, x2=50,
                // y1=20, y2=80 gives (10, 20, 40, 60).
                Rect region = new Rect(triggerDataA[off + 1], triggerDataA[off + 3], triggerDataA[off + 2] - triggerDataA[off + 1], triggerDataA[off + 4] - triggerDataA[off + 3]);
                // A trigger can fire only while screenAction is 10, 11 or 60.
                if (region.contains(screenX, screenY) && (this.screenAction == 11 || this.screenAction == 10 || this.screenAction == 60)) {
                    // The used field makes each record one-shot: it is set before any other work,
                    // so the record never fires twice.
                    if (triggerDataA[off + 5] == 0) {
                        triggerDataA[off + 5] = 1;
                        // The stored value is the record's array offset (i * 9), not its record
                        // number.
                        triggerIndexA = off;
                        spriteName = triggerDataA[off + 6] + ".mov3";
                        levelName  = "" + triggerDataA[off + 7];
                        String key = "201_" + triggerDataA[off + 8];
                        // The key built from field 8 must exist in spriteTable, because its array
                        // is read without a check.
                        winPoint = ((int[])spriteTable.get(key))[1];
                        // The level is prepared before the movie is opened from it, and both
                        // locator node ids are then found in that movie.
                        Animation.setCurrent(levelName, 360, 640);
                        Animation mov = Animation.findItem(spriteName, levelName);
                        locatorIdA = Animation.lookupValue(mov, true, 0, "LOCATOR", true);
                        locatorIdB = Animation.lookupValue(mov, false, 0, "LOCATOR", true);
                        locatorX = targetXs[0];
                        locatorY = targetYs[0];
                        startAction(11);
                        // Position equal to winPoint falls to side 1. Only a position strictly
                        // greater gives side 0.
                        if (screenX > winPoint) {
                            side = 0;
                        } else {
                            side = 1;
                        }
                        // setState runs after startAction(11), so state 10's side effects see the
                        // new action already started.
                        setState(10);
                    }
                }
            }
            i++;
        }
    }
    // Trigger records are 7 ints each: active, x1, x2, y1, y2, used, index.
    private void updateTriggersB() {
        int i = 0;
        while (i != triggerDataB.length / 7) {
            int off = i * 7;
            if (triggerDataB[off] == 1) {
                // B triggers fire only from state 0, on top of the region and screenAction checks
                // shared with A.
                if (this.state == 0) {
                    Rect region = new Rect(triggerDataB[off + 1], triggerDataB[off + 3], triggerDataB[off + 2] - triggerDataB[off + 1], triggerDataB[off + 4] - triggerDataB[off + 3]);
                    if (region.contains(screenX, screenY) && (this.screenAction == 11 || this.screenAction == 10 || this.screenAction == 60)) {
                        if (triggerDataB[off + 5] == 0) {
                            triggerDataB[off + 5] = 1;
                            // Unlike triggerIndexA, this stores field 6's value, not the record
                            // offset.
                            triggerIndexB = triggerDataB[off + 6];
                            setState(14);
                            // After signal 1, the action depends on the last pattern action: 59 if
                            // it was 4, otherwise 10.
                            Director.instance.signal(1);
                            if (lastAction != 4) {
                                startAction(10);
                            } else {
                                startAction(59);
                            }
                            Engine.instance.refresh();
                        }
                    }
                }
            }
            i++;
        }
    }
    /**
     * out must hold at least four ints, and fills as x min, x max, y min, y max. Later overrides
     * win, so map type 6's CAM entries replace camData's x bounds.
     */
    private void readCamera(int[] out) {
        out[0] = 0;
        out[1] = MapLayer.getWidth();
        out[2] = 0;
        out[3] = MapLayer.getHeight();
        // camData entries at camIndex+1 and camIndex+2 replace the x bounds.
        if (camIndex != -1) {
            out[0] = camData[camIndex + 1];
            out[1] = camData[camIndex + 2];
        }
        // Map type 1 overrides only the y minimum, taking it from the "cam" entry's [2].
        if (this.mapType == 1 && this.spriteTable.containsKey("cam")) {
            int[] tmp = (int[])this.spriteTable.get("cam");
            out[2] = tmp[2];
        }
        // Map type 6 takes CAM1 [1] as x min, CAM2 [1] as x max and CAM3 [2] as y max, each only
        // if that key is present.
        if (this.mapType == 6) {
            if (this.spriteTable.containsKey("CAM1")) {
                int[] tmp = (int[])this.spriteTable.get("CAM1");
                out[0] = tmp[1];
            }
            if (this.spriteTable.containsKey("CAM2")) {
                int[] tmp = (int[])this.spriteTable.get("CAM2");
                out[1] = tmp[1];
            }
            if (this.spriteTable.containsKey("CAM3")) {
                int[] tmp = (int[])this.spriteTable.get("CAM3");
                out[3] = tmp[2];
            }
        }
    }
    /**
     * Returns true while less than graceTime has passed since startTime, or while screenAction is
     * 41, 43, 59 or 60, and returns false otherwise.
     */
    private boolean isGraceOver() {
        if (Engine.instance.time - startTime < graceTime || screenAction == 41 || screenAction == 43 || screenAction == 59 || screenAction == 60) {
            return true;
        }
        return false;
    }
    private void setState(final int newState) {
        // The old state is kept so that state 17 and state 15 can act on where the change came
        // from.
        final int oldState = this.state;
        this.prevState = oldState;
        this.state     = newState;
        this.stateStartTime = Engine.instance.time;
        // Entering 17 remembers the previous state in pendingState and sends director signal 5.
        if (newState == 17) {
         this.pendingState = oldState;
         Director.instance.signal(5);
        }
        // States 4, 13, 22 and 26 reset counter and play effect 2.
        if (newState == 4 || this.state == 13 || this.state == 22 || this.state == 26) {
            this.counter = 0;
            Music.play(2);
        }
        if (newState == 8 || newState == 12 || newState == 21 || newState == 28 || newState == 24 || newState == 25 || newState == 19) {
            Music.play(1);
        }
        // Only a change from state 0 into 15 sets up the move. For side 1 with screenX 100 and
        // screenY 194, targetX is 135 and targetY is 154. hitRegion starts at (-20, -19) with size
        // 240 x 426, and fullRegion starts at (-164, -303) with size 528 x 958.
        if (newState == 15 && oldState == 0) {
            if (this.side == 0) {
                this.targetX = this.screenX - this.sideOffset;
            } else {
                this.targetX = this.screenX + this.sideOffset;
            }
            this.targetY = this.screenY - this.farSideOffset;
            this.lastX = this.targetX;
            this.lastY = this.targetY;
            this.hitRegion  = new Rect(180 + this.screenX - 300, 320 + this.screenY - 533, 240, 426);
            this.fullRegion = new Rect( 36 + this.screenX - 300,  36 + this.screenY - 533, 528, 958);
            // setMove runs after the targets are set, because it copies them as the move's start
            // point.
            this.setMove(1);
        }
        // Entering state 7 requires a "bomb" entry in spriteTable.
        if (newState == 7) {
            this.bombBaseX = targetXs[0];
            this.bombBaseY = targetYs[0];
            final int[] tmp = (int[])this.spriteTable.get("bomb");
            final int bx   = tmp[1];
            final int by   = tmp[2];
            this.bombX = bx;
            this.bombY = by;
        }
        if (newState == 5) {
            this.stateTime = Engine.instance.time;
        }
    }
    /**
     * Move 6 is accepted only when budget covers actionCost(lastAction), and it then debits that
     * cost. Otherwise the call changes nothing, not even the move state. Other moves are always
     * accepted.
     */
    private void setMove(final int moveState) {
        if (moveState != 6 || this.budget >= this.actionCost(this.lastAction)) {
            if (moveState == 6) {
                this.budget -= this.actionCost(this.lastAction);
                this.budget  = Helper.clamp(this.budget, 0, 10000);
            }
            this.moveState     = moveState;
            this.moveStartTime = Engine.instance.time;
            // The move starts from the current target, not from the screen position.
            this.moveStartX    = this.targetX;
            this.moveStartY    = this.targetY;
        }
    }
    /**
     * The current map position is saved as prev so that progress can be measured from
     * mapStateTime.
     */
    private void setMapState(final int newState) {
        this.mapState     = newState;
        this.mapStateTime = Engine.instance.time;
        this.prevX        = this.curX;
        this.prevY        = this.curY;
    }
    /**
     * The index is advanced before reading, and it wraps at the stage's pattern length, falling
     * back to 1 when the level index is out of range. With length 3 the index goes 0, 1, 2, 0.
     * With length 1 it stays 0.
     */
    private void updatePattern() {
        int base = 1;
        final int stageIdx = Director.instance.levelIndex(GameController.stage);
        if (stageIdx >= 0 && stageIdx < GameController.patternLengths.length) {
            base = GameController.patternLengths[stageIdx];
        }
        final int limit = base;
        ++this.patternIndex;
        if (this.patternIndex >= limit) {
            this.patternIndex = 0;
        }
        int action = GameController.pattern[this.patternIndex];
        if (action == 3) {
            if (this.screenAction == 10 && this.pendingAction == -1 && this.state == 0) {
                this.lastAction = action;
                this.setState(15);
            } else {
                // Action 3 waits by stepping the index back so the same entry is read next call.
                // If the index had just wrapped to 0 it becomes -1, and the next increment returns
                // it to 0.
                --this.patternIndex;
            }
        }
        // Action 0 always returns to action 10 and state 0.
        if (action == 0) {
            this.lastAction = action;
            this.startAction(10);
            this.setState(0);
        }
        // Actions 1 and 2 only record lastAction.
        if (action == 1) {
            this.lastAction = action;
        }
        if (action == 2) {
            this.lastAction = action;
        }
        if (action == 4) {
            // Action 4, unlike action 3, is also accepted from state 15, and otherwise waits the
            // same way.
            if (this.screenAction == 10 && this.pendingAction == -1 && (this.state == 0 || this.state == 15)) {
                this.lastAction = action;
                this.startAction(59);
                this.setState(0);
            } else {
                --this.patternIndex;
            }
        }
    }
    /**
     * Each flag is tested only while it is still false. Setting one usually records its index and
     * time in lastFlagIndex and lastFlagTime, so when several trip in one call the last one
     * checked wins.
     */
    private void updateFlags() {
        if (!GameController.flags[0] && this.countA > 100) {
            GameController.flags[0] = true;
            this.lastFlagIndex = 0;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx1] && this.countB > 1000) {
            GameController.flags[this.flagIdx1] = true;
            this.lastFlagIndex = this.flagIdx1;
            this.lastFlagTime = Engine.instance.time;
        }
        int count;

        // If bonusStates is empty, count 0 equals length 0, so flag 3 is set.
        if (!GameController.flags[this.flagIdx3]) {
            count = 0;
            int i = 0;
            while (i != GameController.bonusStates.length) {
                if (GameController.bonusStates[i] == 4) {
                    ++count;
                }
                ++i;
            }
            if (count == GameController.bonusStates.length) {
                GameController.flags[this.flagIdx3] = true;
                this.lastFlagIndex = this.flagIdx3;
                this.lastFlagTime = Engine.instance.time;
            }
        }
        if (!GameController.flags[this.flagIdx2]) {
            count = 0;
            int i = 0;
            while (i != GameController.bonusStates.length) {
                if (GameController.bonusStates[i] == 4) {
                    ++count;
                }
                ++i;
            }
            // Flag 2 needs at least three bonus states at 4, while flag 3 needs all of them.
            if (count >= 3) {
                GameController.flags[this.flagIdx2] = true;
                this.lastFlagIndex = this.flagIdx2;
                this.lastFlagTime = Engine.instance.time;
            }
        }
        if (!GameController.flags[this.flagIdx7]) {
            if (!this.skipHitC) {
                if (this.state == 12 || this.state == 21) {
                    GameController.flags[this.flagIdx7] = true;
                    this.lastFlagIndex = this.flagIdx7;
                    this.lastFlagTime = Engine.instance.time;
                }
            }
        }
        if (!GameController.flags[this.flagIdx4]) {
            if (!this.skipHitA) {
                if (this.state == 8) {
                    this.hitFlagsA[GameController.stage] = true;
                    if (this.mode == 2) {
                        this.hitFlagsB[GameController.stage] = true;
                        GameController.flags[this.flagIdx4] = true;
                        this.lastFlagIndex = this.flagIdx4;
                        this.lastFlagTime = Engine.instance.time;
                    }
                }
            }
        }
        // This per-stage record keeps being set every time state is 8, even after flag 4 is
        // raised.
        if (!this.skipHitA) {
            if (this.state == 8) {
                this.hitFlagsA[GameController.stage] = true;
                if (this.mode == 2) {
                    this.hitFlagsB[GameController.stage] = true;
                }
            }
        }
        if (!GameController.flags[this.flagIdx8]) {
            int typeOneOrTwo = this.countTypeOneOrTwo();
            if (typeOneOrTwo == 0) {
                if (this.state == 8) {
                    GameController.flags[this.flagIdx8] = true;
                    this.lastFlagIndex = this.flagIdx8;
                    this.lastFlagTime = Engine.instance.time;
                }
            }
        }
        // Stages where state 8 is reached with no type-1-or-2 count are recorded in hitFlagsC,
        // which flag 9 checks below.
        final int typeOneOrTwo2 = this.countTypeOneOrTwo();
        if (typeOneOrTwo2 == 0 && this.state == 8) {
            this.hitFlagsC[GameController.stage] = true;
        }
        // Flags 10 to 13 are tiers of countC, above 10, 25, 100 and 500. Flags 14 and 15 are tiers
        // of countD, above 250 and 500.
        if (!GameController.flags[this.flagIdx10] && this.countC > 10) {
            GameController.flags[this.flagIdx10] = true;
            this.lastFlagIndex = this.flagIdx10;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx11] && this.countC > 25) {
            GameController.flags[this.flagIdx11] = true;
            this.lastFlagIndex = this.flagIdx11;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx12] && this.countC > 100) {
            GameController.flags[this.flagIdx12] = true;
            this.lastFlagIndex = this.flagIdx12;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx13] && this.countC > 500) {
            GameController.flags[this.flagIdx13] = true;
            this.lastFlagIndex = this.flagIdx13;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx14] && this.countD > 250) {
            GameController.flags[this.flagIdx14] = true;
            this.lastFlagIndex = this.flagIdx14;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx15] && this.countD > 500) {
            GameController.flags[this.flagIdx15] = true;
            this.lastFlagIndex = this.flagIdx15;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx16] && this.screenAction == 49 && this.mapType == 1) {
            GameController.flags[this.flagIdx16] = true;
            this.lastFlagIndex = this.flagIdx16;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx17] && this.state == 19) {
            GameController.flags[this.flagIdx17] = true;
            this.lastFlagIndex = this.flagIdx17;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx18] && this.state == 12) {
            GameController.flags[this.flagIdx18] = true;
            this.lastFlagIndex = this.flagIdx18;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx19] && this.screenAction == 49 && this.mapType == 6) {
            GameController.flags[this.flagIdx19] = true;
            this.lastFlagIndex = this.flagIdx19;
            this.lastFlagTime = Engine.instance.time;
        }
        if (!GameController.flags[this.flagIdx20] && this.screenAction == 49 && this.mapType == 6) {
            GameController.flags[this.flagIdx20] = true;
        }
        // Flag 5 is set when every type 0 or 9 row has hitFlagsA set and mode is 2. With no such
        // rows, only the mode condition applies.
        if (!GameController.flags[this.flagIdx5]) {
            boolean any = false;
            int i = 0;
            while (i != this.objectRows.length) {
                final int type = (int)this.objectRows[i][this.idColumn];
                if (type == 0 || type == 9) {
                    if (!this.hitFlagsA[i]) {
                        any = true;
                    }
                }
                ++i;
            }
            if (!any && this.mode == 2) {
                GameController.flags[this.flagIdx5] = true;
            }
        }
        // Flags 6, 9 and 21 use the same all-rows test on hitFlagsB, hitFlagsC and hitFlagsD,
        // without the mode condition.
        if (!GameController.flags[this.flagIdx6]) {
            boolean any = false;
            int i = 0;
            while (i != this.objectRows.length) {
                final int type = (int)this.objectRows[i][this.idColumn];
                if (type == 0 || type == 9) {
                    if (!this.hitFlagsB[i]) {
                        any = true;
                    }
                }
                ++i;
            }
            if (!any) {
                GameController.flags[this.flagIdx6] = true;
            }
        }
        if (!GameController.flags[this.flagIdx9]) {
            boolean any = false;
            int i = 0;
            while (i != this.objectRows.length) {
                final int type = (int)this.objectRows[i][this.idColumn];
                if (type == 0 || type == 9) {
                    if (!this.hitFlagsC[i]) {
                        any = true;
                    }
                }
                ++i;
            }
            if (!any) {
                GameController.flags[this.flagIdx9] = true;
            }
        }
        // hitFlagsD is recorded for state 8 unless skipHitB is set, before the early return for
        // flag 21.
        if (this.state == 8) {
            if (!this.skipHitB) {
                this.hitFlagsD[GameController.stage] = true;
            }
        }
        if (GameController.flags[this.flagIdx21]) {
            return;
        }
        boolean any = false;
        int i = 0;
        while (i != this.objectRows.length) {
            final int type = (int)this.objectRows[i][this.idColumn];
            if (type == 0 || type == 9) {
                if (!this.hitFlagsD[i]) {
                    any = true;
                }
            }
            ++i;
        }
        if (!any) {
            GameController.flags[this.flagIdx21] = true;
        }
    }
    /**
     * Each call starts a fresh buffer and writes fields in a fixed order that load reads back. If
     * any write throws IOException, the exception is dropped and writeRecord is skipped, so no
     * record is stored.
     */
    public final void save() {
        Helper.dataOutput = new ByteArrayOutputStream();
        Helper.byteOutput = new DataOutputStream(Helper.dataOutput);
        try {
            Helper.writeBooleans(GameController.flags);
            Helper.byteOutput.writeInt(this.countB);
            Helper.byteOutput.writeInt(this.countC);
            Helper.byteOutput.writeInt(this.countD);
            Helper.writeBooleans(this.hitFlagsA);
            Helper.writeBooleans(this.hitFlagsB);
            Helper.writeBooleans(this.hitFlagsC);
            Helper.writeBooleans(this.hitFlagsD);
            Helper.byteOutput.writeInt(GameController.phase);
            Helper.writeInts(GameController.bonusStates);
            Helper.byteOutput.writeInt(this.mode);
            Helper.byteOutput.writeInt(GameController.bonusCount);
            Helper.byteOutput.writeInt(this.saved);
            // The record name and slot here must match openRecord in load.
            Helper.saveRecord("SAVE", 1);
        }
        catch (final IOException ex) {}
    }
    public final void reset() {
        // bonusStates and bonusCount are rebuilt only while phase is below objectRows.length - 1.
        // With 6 rows, phase 4 rebuilds them but phase 5 keeps them. phase and saved are always
        // zeroed.
        if (GameController.phase < this.objectRows.length - 1) {
            GameController.bonusStates = new int[5];
            int i = 0;
            while (i != 5) {
                GameController.bonusStates[i] = 0;
                ++i;
            }
            GameController.bonusCount = 0;
        }
        GameController.phase = 0;
        this.saved = 0;
    }
    /**
     * Returns true only if every field was read. An IOException partway leaves the fields read so
     * far replaced and returns false.
     */
    private boolean load() {
        boolean loaded = false;
        if (Helper.openRecord("SAVE", 1)) {
            try {
                GameController.flags = Helper.readBooleans();
                this.countB = Helper.dataInput.readInt();
                this.countC = Helper.dataInput.readInt();
                this.countD = Helper.dataInput.readInt();
                this.hitFlagsA = Helper.readBooleans();
                this.hitFlagsB = Helper.readBooleans();
                this.hitFlagsC = Helper.readBooleans();
                this.hitFlagsD = Helper.readBooleans();
                GameController.phase = Helper.dataInput.readInt();
                // bonusStates is read as a length followed by that many ints, so this must stay in
                // step with Helper.writeInts in save.
                final int len = Helper.dataInput.readInt();
                final int[] tmp = new int[len];
                int i = 0;
                while (i < len) {
                    tmp[i] = Helper.dataInput.readInt();
                    ++i;
                }
                GameController.bonusStates = tmp;
                this.mode = Helper.dataInput.readInt();
                GameController.bonusCount = Helper.dataInput.readInt();
                this.saved = Helper.dataInput.readInt();
                loaded = true;
            }
            catch (final IOException ex) {}
            // The input stream is closed and cleared whenever it is open, whether or not reading
            // failed.
            if (Helper.dataInput != null) {
                try {
                    Helper.dataInput.close();
                }
                catch (final IOException ex2) {}
                Helper.dataInput = null;
            }
        } else {
            System.out.println("saveGame: ");
            this.save();
        }
        return loaded;
    }
}
