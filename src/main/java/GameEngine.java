/*
 * Drives per-tick behaviour for entities whose records live in the flat worldArray, each starting
 * at an index ptr. updateTracker, updateWalker and updateShooter read an entity's kind, position
 * and timers, move it, compare it with the point (centerX, centerY) and the player bounds, and
 * switch it through setState, usually once an animation length or a delay has passed. updateGroups
 * runs a controller entity through the cycle 43, 40, 42, 41 and back to 43, and drives four
 * parallel group slots toward state 5; when every slot reaches 5 the controller moves to state 44.
 * All timing uses Game.instance.time, and each update stamps the record's last-update slot.
 */
import java.util.Hashtable;

public final class GameEngine {

    /**
     * Start of the window measured in updateGroups before the first intro is shown; nothing in
     * this code assigns it.
     */
    private int   lastAggroTime;
    private int[] scratchInts;
    private Object[] objectList;
    // Entity records: +1 state, +2 state start time, +5 x, +6 y, +15 facing
    private int[] worldArray;

    private long  lookDelay        = 6000L;
    private long  scaleFactor      = 4000L;
    private long  threatTime       = 1400L;
    private long  gateTime         = 5400L;
    private long  bossGateTime     = 10000L;
    private long  cameraPeriod     = 350L;
    private long  recheckDelay     = 7000L;
    private long  interpDuration   = 2000L;
    private long  phaseDelay       = 5000L;
    private long  phaseTwoDelay    = 250L;
    private long  pulseDelay       = 3000L;
    private long  triggerDelay     = 100L;
    private long  lockDelay        = 4000L;
    /**
     * Movement rates are in pixels per 100000 time units: 4000 for walkers, 22000 for falling kind
     * 49. Over 1000 units that is 40 and 220 pixels.
     */
    private long  moveScale        = 22000L;

    public int level        = 0;
    private int turnStep      = 15;
    private int hitWidth     = 15;
    private int hitHeight     = 50;
    private int pitchLimit    = 45;
    private int nearDistance  = 36;
    private int closeDistance = 35;
    private int grabWidth    = 120;
    private int grabHeight    = 50;
    private int edgeWidth    = 7;
    private int edgeHeight    = 150;
    private int offsetX        = 10;
    private int offsetY        = -30;
    private int offsetYUp      = -20;

    private int stateCode      = 10;
    /**
     * Reference point used for every "facing" and distance test below; nothing in this code
     * changes it.
     */
    private int centerX      = 100;
    private int centerY     = 194;
    public int score      = 0;
    private int variant     = 0;
    public int currentPhase    = -1;
    private int regroupInterval = 1000;
    private int pendingMessage = -1;
    private int spawnTypeA    = 3;
    private int spawnTypeB    = 4;
    private int spawnTypeC    = 5;
    private boolean introShown     = false;
    private boolean secondIntroShown = false;
    private int cameraTimestamp = 0;
    private boolean hasHit          = false;
    private int regroupTimestamp     = 0;
    private int scanTimestamp     = 0;
    private int keyTimestamp      = 0;

    /**
     * Four parallel slots indexed by group, where 0 is idle, 1 is active, 3 is being held, 4 is
     * set when the controller leaves state 42, and 5 is finished. A finished slot is never reset
     * by this code.
     */
    private int[] groupState   = new int[4];
    private int[] groupStateTime  = new int[4];
    private int[] groupCountdown = new int[4];
    private int[] groupX      = new int[4];
    private int[] groupY      = new int[4];
    private int[] groupPulseTime = new int[4];

    /**
     * Only layout 1 changes the shooters' trap box; the default 2 takes the square box.
     */
    private int   layout        = 2;
    /**
     * Rect arguments are x, y, width and height, so random targets fall in x 72 to 432 and y 192
     * to 672.
     */
    private Rect  bossSpawnArea    = new Rect(72, 192, 360, 480);
    private int   halfWidth    = 27;
    private int   halfHeight    = 45;
    private int   playerWidth  = 34;
    private int   playerHeight  = 45;
    /**
     * Must be assigned before updateGroups runs, since it is dereferenced there without a null
     * check. The int[] entries are indexed [1] for CAM keys and [2] for Y keys.
     */
    private Hashtable namedValues      = null;

    /**
     * Starts a look (state 7) when the entity is level with the centre point, not too close,
     * facing it and on screen. A look can repeat only once lookDelay has passed since the last
     * one.
     */
    private void updateTracker(int ptr) {
        // Facing 0 moves toward smaller x, so facing 0 with dx > 0, or facing 1 with dx < 0,
        // points toward centerX.
        int facing = worldArray[ptr + 15];
        int dy  = Math.abs(worldArray[ptr + 6] - centerY);
        int dx  = worldArray[ptr + 5] - centerX;
        // Measured from +8, the time of the last look, not from the state start.
        int age = Game.instance.time - worldArray[ptr + 8];
        boolean facingPlayer = false;
        if (dx > 0 && facing == 0 || dx < 0 && facing == 1) {
            facingPlayer = true;
        }
        // Slot +12 must be under 100, the rows within 36 pixels and the last look more than 6000
        // units ago.
        if (worldArray[ptr + 12] < 100 && dy < nearDistance && age > lookDelay) {
            if (Math.abs(dx) > pitchLimit && facingPlayer) {
                int target = worldArray[ptr + 5];
                // Convert to screen space; an entity at x 500 with scroll 300 sits at 200, inside
                // the open range 0 to 360.
                target -= MapLayer.cameraX();
                if (target > 0 && target < 360) {
                    // Restamp before changing state, so the next look waits another lookDelay.
                    worldArray[ptr + 8] = Game.instance.time;
                    setState(ptr, 7);
                }
            }
        }
    }

    /**
     * Per-kind state machine for ground enemies, where kind is the state in +1 and age counts from
     * the state start in +2. Every branch ends with shared collision checks and the stamp of +7.
     */
    private void updateWalker(int ptr) {
        int y     = worldArray[ptr + 6];
        int facing = worldArray[ptr + 15];
        int kind  = worldArray[ptr + 1];
        int age   = Game.instance.time - worldArray[ptr + 2];
        int x;
        // Walking: x is recomputed from the start x in +3 each tick rather than accumulated, so it
        // never drifts from a lost frame.
        if (kind == 1) {
            // The probe looks 15 pixels ahead in the walking direction.
            int step = turnStep;
            if (facing == 0) {
                x = worldArray[ptr + 3] - (int) (scaleFactor * age / 100000L);
                step = -turnStep;
            } else {
                x = worldArray[ptr + 3] + (int) (scaleFactor * age / 100000L);
            }
            int dx = worldArray[ptr + 5] - centerX;
            int dy = Math.abs(worldArray[ptr + 6] - centerY);
            boolean facingPlayer = false;
            if (dx > 0 && facing == 0 || dx < 0 && facing == 1) {
                facingPlayer = true;
            }
            // Within 35 pixels on x and 36 on y while facing the centre point, the walker switches
            // to state 2.
            if (Math.abs(dx) < closeDistance && facingPlayer && Math.abs(dy) < nearDistance) {
                setState(ptr, 2);
            }
            // Moves only if there is something one pixel below the probe point (ground ahead) and
            // nothing at the probe point itself (no wall). Otherwise it turns around and re-enters
            // state 1.
            if (findEntityAt(x + step, y + 1, objectList, false, true, false) != 0
                    && findEntityAt(x + step, y, objectList, false, true, false) == 0) {
                worldArray[ptr + 5] = x;
            } else {
                if (facing == 0) {
                    facing = 1;
                } else {
                    facing = 0;
                }
                worldArray[ptr + 15] = facing;
                // This check runs after the attack check, so a turn in the same tick calls
                // setState(ptr, 1) after setState(ptr, 2).
                setState(ptr, 1);
            }
            updateFacing(ptr);
        } else if (kind == 7) {
            String raw = getRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                int dx = worldArray[ptr + 5] - centerX;
                boolean facingPlayer = false;
                if (dx > 0 && facing == 0 || dx < 0 && facing == 1) {
                    facingPlayer = true;
                }
                if (!facingPlayer) {
                    worldArray[ptr + 15] = worldArray[ptr + 15] == 0 ? 1 : 0;
                }
                if (Math.abs(dx) < 180) {
                    setState(ptr, 2);
                } else {
                    setState(ptr, 1);
                }
            }
            // Slot +13 makes the grab test fire at most once; nothing in this method clears it.
            if (worldArray[ptr + 13] == 0 && age > threatTime) {
                worldArray[ptr + 13] = 1;
                Rect playerBox = getPlayerBounds();
                // The grab zone is 120 wide centred on x and spans the 50 pixels above y.
                Rect zone = new Rect(worldArray[ptr + 5] - grabWidth / 2,
                        worldArray[ptr + 6] - grabHeight, grabWidth, grabHeight);
                if (!isBlocked() && zone.intersects(playerBox)) {
                    triggerEvent(2007);
                }
            }
        } else if (kind == 38) {
            int dx = worldArray[ptr + 5] - centerX;
            int dy = Math.abs(worldArray[ptr + 6] - centerY);
            boolean facingPlayer = false;
            if (dx > 0 && facing == 0 || dx < 0 && facing == 1) {
                facingPlayer = true;
            }
            // Wakes into state 1 when facing the centre point within 270 on x and 128 on y.
            if (Math.abs(dx) < 270 && facingPlayer && Math.abs(dy) < 128) {
                setState(ptr, 1);
            }
        } else if (kind == 2) {
            int dx = worldArray[ptr + 5] - centerX;
            int dy = Math.abs(worldArray[ptr + 6] - centerY);
            boolean facingPlayer = false;
            if (dx > 0 && facing == 0 || dx < 0 && facing == 1) {
                facingPlayer = true;
            }
            if (Math.abs(dx) > closeDistance && facingPlayer) {
                setState(ptr, 1);
            } else if (!facingPlayer) {
                setState(ptr, 1);
                worldArray[ptr + 15] = worldArray[ptr + 15] == 0 ? 1 : 0;
            } else if (dy > nearDistance * 3) {
                setState(ptr, 1);
            }
            updateFacing(ptr);
        } else if (kind == 3) {
            String raw = getRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 37);
            }
        } else if (kind == 37) {
            String raw = getRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 2);
            }
        } else if (kind == 18) {
            String raw = getRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 2);
            }
        } else if (kind == 35) {
            // Timed by gateTime (5400) rather than by an animation.
            if (age > gateTime) {
                setState(ptr, 2);
            }
        } else if (kind == 36) {
            String raw = getRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 2);
            }
        } else if (kind == 4) {
            String raw = getRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 5);
            }
        } else if (kind == 5) {
            // Squared distance under 2025 means within 45 pixels of the centre point.
            int lx = centerX - worldArray[ptr + 5];
            int ly = centerY - worldArray[ptr + 6];
            if (lx * lx + ly * ly < 2025) {
                setState(ptr, 6);
                // Levels 0, 1 and 2 give 10, 50 and 100 points with entity kinds 15, 16 and 4. Any
                // other level spawns 15 and adds no score.
                int shard = 15;
                if (level == 0) {
                    shard = 15; score += 10;
                }
                if (level == 1) {
                    shard = 16; score += 50;
                }
                if (level == 2) {
                    shard = 4;  score += 100;
                }
                spawnEntity(shard, centerX, centerY);
            }
        } else if (kind == 6) {
            // Uses the alternate record name and key, then clears the record's first slot once the
            // animation ends.
            String raw = getAltRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getAltRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                worldArray[ptr] = 0;
            }
        } else if (kind == 29) {
            String raw = getRecordName(worldArray[ptr]);
            Animation rec = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 31);
            }
        } else if (kind == 31) {
            // Waits bossGateTime (10000) before going to state 35.
            if (age > bossGateTime) {
                setState(ptr, 35);
            }
        } else if (kind == 17) {
            // Recovery state: returns to state 2 once the hit box no longer overlaps.
            Rect hitBox = new Rect(worldArray[ptr + 5] - hitWidth / 2,
                    worldArray[ptr + 6] - hitHeight, hitWidth, hitHeight);
            if (!isOverlapping(hitBox)) {
                setState(ptr, 2);
            }
        }
        // These checks use kind as read at the top of the method, so an entity that changed state
        // earlier this tick is still tested under its old kind.
        if (kind == 7 || kind == 2 || kind == 1 || kind == 35) {
            // The hit box is 15 wide centred on x and covers the 50 pixels above y.
            Rect hitBox = new Rect(worldArray[ptr + 5] - hitWidth / 2,
                    worldArray[ptr + 6] - hitHeight, hitWidth, hitHeight);
            if (isOverlapping(hitBox)) {
                setState(ptr, 17);
            }
        }
        Rect playerBox = getPlayerBounds();
        if (kind == 7 || kind == 2 || kind == 1 || kind == 35) {
            Rect hitBox = new Rect(worldArray[ptr + 5] - hitWidth / 2,
                    worldArray[ptr + 6] - hitHeight, hitWidth, hitHeight);
            if (!isBlocked() && hitBox.intersects(playerBox)) {
                triggerEvent(1000);
            }
        }
        // Records the time of this update in +7.
        worldArray[ptr + 7] = Game.instance.time;
    }

    /**
     * Moves vertical shooters and falling entities, fires projectiles on a timer, and moves any
     * entity that touches the trap box into falling state 49.
     */
    private void updateShooter(int ptr) {
        int y    = worldArray[ptr + 6];
        int kind = worldArray[ptr + 1];
        int age  = Game.instance.time - worldArray[ptr + 2];
        // A record counts as a mover when it is in state 45 or 46, or when +14 holds 45 or 46
        // while it plays a 47 or 48 shot.
        if (kind == 45 || kind == 46 || worldArray[ptr + 14] == 45 || worldArray[ptr + 14] == 46) {
            if (kind == 45 || worldArray[ptr + 14] == 45) {
                // Linear from the start y in +4 at speed +21 per 100000 units; speed 20000 over
                // 500 units gives 100 pixels.
                y = worldArray[ptr + 4] + worldArray[ptr + 21] * age / 100000;
            }
            if (kind == 46 || worldArray[ptr + 14] == 46) {
                y = worldArray[ptr + 4] - worldArray[ptr + 21] * age / 100000;
            }
            // Only a record whose current state is 45 or 46 is cleared off-range, so one in 47 or
            // 48 is kept.
            if (kind == 45 && y > 960) {
                worldArray[ptr] = 0;
            }
            if (kind == 46 && y < -640) {
                worldArray[ptr] = 0;
            }
            worldArray[ptr + 6] = y;
            // From here y holds the offset from centerY and sinceShot is later reused as a target
            // y.
            y = worldArray[ptr + 6] - centerY;
            int sinceShot = Game.instance.time - worldArray[ptr + 8];
            // The wait grows by 10 units per unit in +10. A value of 50 there makes the wait 4500.
            if (sinceShot > lockDelay + worldArray[ptr + 10] * 10) {
                if (kind == 45 || kind == 46) {
                    worldArray[ptr + 8] = Game.instance.time;
                    // Above the centre point the shooter fires at a random spot in bossSpawnArea,
                    // or at the centre point on a draw above 70. Below it, the same draw only
                    // starts shot state 47.
                    if (y < 0) {
                        y = randomBetween(bossSpawnArea.x,  bossSpawnArea.x  + bossSpawnArea.width);
                        sinceShot = randomBetween(bossSpawnArea.y, bossSpawnArea.y + bossSpawnArea.height);
                        if (randomBetween(0, 100) > 70) {
                            y = centerX;
                            sinceShot = centerY;
                        }
                        spawnProjectile(y, sinceShot, 0, spawnTypeC);
                    } else {
                        if (randomBetween(0, 100) > 70) {
                            setState(ptr, 47);
                        }
                    }
                }
            }
        }
        if (kind == 49) {
            // Falls at moveScale; age 1000 gives 220 pixels below the start y, and the record is
            // cleared past 960.
            y = worldArray[ptr + 4] + (int) (moveScale * age / 100000L);
            if (kind == 49 && y > 960) {
                worldArray[ptr] = 0;
            }
            worldArray[ptr + 6] = y;
        }
        // Shot states 48 and 47 wait for their animation, fire once at an offset from the body,
        // and return to the state saved in +14.
        if (kind == 48) {
            age = Game.instance.time - worldArray[ptr + 2];
            String raw = getRecordName(worldArray[ptr]);
            Animation score2 = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            y = score2.getLength();
            if (age > y) {
                int bx = worldArray[ptr + 5];
                y = worldArray[ptr + 6] + offsetYUp;
                spawnProjectile(bx, y, 0, spawnTypeA);
                setState(ptr, worldArray[ptr + 14]);
            }
        }
        if (kind == 47) {
            age = Game.instance.time - worldArray[ptr + 2];
            String raw = getRecordName(worldArray[ptr]);
            Animation score2 = Animation.findItem(raw, getRecordKey(worldArray[ptr], kind));
            y = score2.getLength();
            if (age > y) {
                int bx = worldArray[ptr + 5] + offsetX;
                y = worldArray[ptr + 6] + offsetY;
                spawnProjectile(bx, y, 0, spawnTypeB);
                setState(ptr, worldArray[ptr + 14]);
            }
        }
        worldArray[ptr + 7] = Game.instance.time;
        // The trap box is centred on the centre point, 54 by 90. Layout 1 makes it 225 tall,
        // reaching 135 above and 90 below.
        Rect trapBox = new Rect(centerX - halfWidth, centerY - halfHeight,
                halfWidth << 1, halfHeight << 1);
        if (layout == 1) {
            trapBox = new Rect(centerX - halfWidth, centerY - halfHeight * 3,
                    halfWidth << 1, halfHeight * 5);
        }
        // The body box spans the 34 pixels left of x and 45 pixels on each side of y.
        Rect bodyBox = new Rect(worldArray[ptr + 5] - playerWidth,
                worldArray[ptr + 6] - playerHeight, playerWidth, playerHeight << 1);
        // The kind check keeps a falling entity from re-entering 49 and calling resetGroups on
        // every tick.
        if (trapBox.intersects(bodyBox) && kind != 49) {
            setState(ptr, 49);
            resetGroups();
        }
    }

    /**
     * Controller update: the kind in +1 selects the cycle phase, and the four group slots advance
     * alongside it. Each phase change that must not run the rest of the tick returns at once.
     */
    private void updateGroups(int ptr) {
        int kind    = worldArray[ptr + 1];
        int age     = Game.instance.time - worldArray[ptr + 2];
        int elapsed = Game.instance.time - lastAggroTime;
        int rx, state2;
        if (kind == 43) {
            // Shown once, 90 units after lastAggroTime; variant 4 takes cue 59 in place of 10.
            if (!introShown && elapsed > 90) {
                introShown = true;
                pendingMessage = 525;
                setPhase(14);
                if (variant != 4) {
                    playCue(10);
                } else {
                    playCue(59);
                }
                Controller.instance.setMode(1);
                Game.instance.refresh();
            }
            // Every 6000 units script 1015 runs for each of K1 and K2 that exists. The timestamp
            // is reset even when both are absent.
            elapsed = Game.instance.time - keyTimestamp;
            if (elapsed > 6000) {
                int[] a = (int[]) namedValues.get("K1");
                keyTimestamp = Game.instance.time;
                if (a != null) {
                    runScript(1015, null, a);
                }
                a = (int[]) namedValues.get("K2");
                if (a != null) {
                    runScript(1015, null, a);
                }
            }
            // Every cameraPeriod a 2011 entity is spawned at a random x between CAM1[1] and
            // CAM2[1], and a missing key counts as 0.
            int cd = Game.instance.time - cameraTimestamp;
            if (cd > cameraPeriod) {
                cameraTimestamp = Game.instance.time;
                int g1 = 0;
                rx = 0;
                if (namedValues.containsKey("CAM1")) {
                    g1 = ((int[]) namedValues.get("CAM1"))[1];
                }
                if (namedValues.containsKey("CAM2")) {
                    rx = ((int[]) namedValues.get("CAM2"))[1];
                }
                g1 = randomBetween(g1, rx);
                spawnEntityWithArray(2011, g1, getEntityAge(-42), 270, scratchInts);
            }
            if (age > recheckDelay) {
                setState(ptr, 40);
                return;
            }
        }
        // Moves the controller's y, +6, over interpDuration by passing Y1[2] then Y2[2] to
        // Helper.easedPosition. State 41 passes them in reverse order.
        if (kind == 40) {
            rx = 0;
            state2 = 0;
            if (namedValues.containsKey("Y1")) {
                rx = ((int[]) namedValues.get("Y1"))[2];
            }
            if (namedValues.containsKey("Y2")) {
                state2 = ((int[]) namedValues.get("Y2"))[2];
            }
            state2 = Helper.easedPosition(rx, state2, interpDuration, age, 10L);
            worldArray[ptr + 6] = state2;
            if (age > interpDuration) {
                setState(ptr, 42);
                if (!secondIntroShown) {
                    secondIntroShown = true;
                    pendingMessage = 524;
                    setPhase(14);
                    if (variant != 4) {
                        playCue(10);
                    } else {
                        playCue(59);
                    }
                    Controller.instance.setMode(1);
                    Game.instance.refresh();
                }
                // Every slot not yet finished goes back to idle, so a held countdown stops until
                // the slot is held again.
                for (rx = 0; rx != groupState.length; rx++) {
                    state2 = groupState[rx];
                    if (state2 != 5) {
                        groupState[rx] = 0;
                        groupStateTime[rx] = Game.instance.time;
                    }
                }
                return;
            }
        }
        if (kind == 42) {
            // Idle slots keep having their time refreshed and become active once the controller
            // has spent 250 units in state 42.
            for (rx = 0; rx != groupState.length; rx++) {
                state2 = groupState[rx];
                if (state2 == 0) {
                    if (age > phaseTwoDelay) {
                        groupState[rx] = 1;
                    }
                    groupStateTime[rx] = Game.instance.time;
                }
            }
            // After phaseDelay every slot not yet finished is set to 4, and the controller starts
            // its return move.
            if (age > phaseDelay) {
                setState(ptr, 41);
                for (rx = 0; rx != groupState.length; rx++) {
                    state2 = groupState[rx];
                    if (state2 != 5) {
                        groupState[rx] = 4;
                        groupStateTime[rx] = Game.instance.time;
                    }
                }
                return;
            }
        }
        if (kind == 41) {
            rx = 0;
            state2 = 0;
            if (namedValues.containsKey("Y1")) {
                rx = ((int[]) namedValues.get("Y1"))[2];
            }
            if (namedValues.containsKey("Y2")) {
                state2 = ((int[]) namedValues.get("Y2"))[2];
            }
            state2 = Helper.easedPosition(state2, rx, interpDuration, age, 10L);
            worldArray[ptr + 6] = state2;
            if (age > interpDuration) {
                setState(ptr, 43);
            }
        }
        // A held slot loses the elapsed time in steps of more than 50 units. A countdown of 1000
        // with 60-unit ticks ends after about 17 ticks.
        for (rx = 0; rx != groupState.length; rx++) {
            state2 = groupState[rx];
            if (state2 == 3) {
                elapsed = Game.instance.time - groupStateTime[rx];
                if (elapsed > 50) {
                    groupStateTime[rx] = Game.instance.time;
                    groupCountdown[rx] -= elapsed;
                }
                if (groupCountdown[rx] <= 0 && state2 != 5) {
                    // The countdown is clamped to 0, and entity 14 is spawned at the slot's x and
                    // the controller's current y.
                    groupCountdown[rx] = 0;
                    groupState[rx] = 5;
                    spawnEntity(14, groupX[rx], worldArray[ptr + 6]);
                    resetGroups();
                }
            }
        }
        // Counts the slots not yet finished; when none remain the controller enters state 44 once.
        rx = 0;
        for (int i = 0; i != groupState.length; i++) {
            state2 = groupState[i];
            if (state2 != 5) {
                rx++;
            }
        }
        if (rx == 0 && kind != 44) {
            setState(ptr, 44);
        }
        if (kind == 44) {
            elapsed = Game.instance.time - regroupTimestamp;
            if (elapsed > triggerDelay) {
                regroupTimestamp = Game.instance.time;
                // Every 100 units entity 9 is spawned between the x of slots 0 and 3, within 64
                // pixels above or below the controller.
                int enemyX = randomBetween(groupX[0], groupX[3]);
                int enemyY = randomBetween(worldArray[ptr + 6] - 64, worldArray[ptr + 6] + 64);
                spawnEntity(9, enemyX, enemyY);
            }
            elapsed = Game.instance.time - scanTimestamp;
            if (elapsed > regroupInterval) {
                scanTimestamp = Game.instance.time;
                resetGroups();
            }
            // The currentPhase test makes cue 49 and phase 25 happen only once after 4000 units in
            // state 44.
            if (age > 4000 && currentPhase != 25) {
                playCue(49);
                setPhase(25);
            }
        }
        // Cleared every tick, so it stays true only while a slot is touched in state 42 during
        // player state 59 or 60.
        hasHit = false;
        if (kind == 42) {
            // The slot state is read once into state2, so changes made below take effect on the
            // next tick.
            for (int g = 0; g != groupState.length; g++) {
                state2 = groupState[g];
                if (state2 == 1 || state2 == 3) {
                    Rect playerBox = getPlayerBounds();
                    // The slot box is 14 wide centred on groupX and covers the 150 pixels above
                    // groupY.
                    Rect groupBox = new Rect(groupX[g] - edgeWidth, groupY[g] - edgeHeight,
                            edgeWidth << 1, edgeHeight);
                    if (playerBox.intersects(groupBox) && !isBlocked()) {
                        triggerEvent(2008);
                    }
                    // Touching the box while stateCode is 59 or 60 holds the slot in state 3, and
                    // its time is stamped only on the change.
                    if (playerBox.intersects(groupBox) && (stateCode == 60 || stateCode == 59)) {
                        hasHit = true;
                        if (state2 != 3) {
                            groupState[g] = 3;
                            groupStateTime[g] = Game.instance.time;
                        }
                    }
                    if (!playerBox.intersects(groupBox) && state2 == 3) {
                        groupState[g] = 1;
                        groupStateTime[g] = Game.instance.time;
                    }
                }
                // Every pulseDelay an active slot sends event 2021 twice at its position, with 0
                // and then 1 as the fourth argument.
                if (state2 == 1 && Game.instance.time - groupPulseTime[g] > pulseDelay) {
                    groupPulseTime[g] = Game.instance.time;
                    sendGroupEvent(2021, groupX[g], groupY[g], 0, null);
                    sendGroupEvent(2021, groupX[g], groupY[g], 1, null);
                }
            }
        }
    }
}
