/**
 * Runs the controller's state machine, resolves weapon fire against a flat entity array, converts
 * between screen and world coordinates for several level kinds, and plays a timed stage script.
 * changeState is the hub: it saves stats, refuses or applies a new state, and runs per-state side
 * effects, including starting a fire burst for state 37. checkFireHits probes along the fire line
 * and hands the offset of each entity it hits to adjustEntities, which applies tier-based damage
 * and new entity states. Entity records share a 25-int stride: type at +0, state at +1, x and y at
 * +5 and +6, a counter reduced by damage at +11 and a direction flag at +15. updateStages advances
 * on accumulated game time, spawns one stage per call, then places the hero from animation
 * locators once the script ends.
 */
public final class HeroController
{

    /**
     * Static, so every instance shares them; updateStages sets them from the end-time position of
     * the "LOCATOR" locator and passes them to applyScore.
     */
    private static int lockedX, lockedY;

    /**
     * Read at slot 0 for weapon 0 and slot 2 for weapon 2 in adjustEntities, with a value of 0 to
     * 4 choosing the cost tier; it is indexed without a null check, so it must be assigned before
     * any hit is resolved.
     */
    private static int[] levelIndexes = null;

    // locator names: second letter is the facing (L/R), third the weapon variant (1-4)
    private static String[] locatorNames = { "ML1", "ML2", "ML3", "ML4", "MR1", "MR2", "MR3", "MR4" };

    /**
     * Parallel to stageNames, holding the accumulated-time threshold for each stage; stageIndex is
     * the first stage not yet consumed.
     */
    private int[] stageTimes;
    private String[] stageNames;
    private int stageIndex;
    /**
     * Passed to findCollision when the hero is placed at the end of the stage script.
     */
    private Object[] spawnObjects;
    // entity records, 25 ints per entity
    private int[] entities;

    /**
     * Damage is cost * 100 / 15, so tierCostA0 gives 100 and tierCostA2 gives 200; the B tiers
     * serve weapon 2.
     */
    private int tierCostA0 = 15;
    private int tierCostA1 = 20;
    private int tierCostA2 = 30;
    private int tierCostA3 = 40;
    private int tierCostA4 = 50;
    private int tierCostB0 = 15;
    private int tierCostB1 = 30;
    private int tierCostB2 = 45;
    private int tierCostB3 = 60;
    private int tierCostB4 = 75;

    private int[] savedStats = null;

    private int deathCount = 0;
    private int fallCount = 0;
    private int attackCount = 0;

    /**
     * Becomes burstLimit for variant 2; probes step by 2, so a limit of 100 tests 51 points.
     */
    private int maxBurst = 100;
    /**
     * Hit boxes are centred horizontally on the entity x and extend upward from its y; an entity
     * at (200,150) gets a box from x 193 to 207 and y 100 to 149.
     */
    private int hitWidth = 15;
    private int hitHeight = 50;
    private int fireWidth = 45;
    private int fireHeight = 40;
    private int jumpWidth = 60;
    private int jumpHeight = 60;
    private int hintKind = 0;
    private long hintTime = 0L;
    private int hintX = 0;
    private int heroState = 10;
    /**
     * 0 mirrors locator x offsets to the left, 1 keeps them to the right.
     */
    private int facing = 1;
    private long stateStartTime = 0L;
    private long stateTimer = 0L;
    private int originX = 100;
    private int originY = 194;
    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * changeState refuses state 37 when this is below stateCost(variant).
     */
    private int maxEnergy = 10000;
    public int hitCount = 0;
    private int variant = 0;
    private int burstIndex = 0;
    private int burstLimit = 0;
    private boolean firing = false;
    private boolean stateFlag = false;
    private int prevKind = -1;
    public int heroKind = -1;
    private String mapFile = "";
    private String mapKey = "";
    /**
     * lastTime starts at 0, so the first updateStages call adds the whole current game time to the
     * accumulator.
     */
    private int timeAccumulator = 0;
    private int lastTime = 0;
    private int spawnKind = 0;
    private String spawnName = "";
    /**
     * 14 places the hero when the stage script ends; 15 schedules the follow-up states.
     */
    private int phase = 14;
    private int pendingState = -1;
    private int hitTime = 0;
    private boolean hitFlag = false;
    private int baseX = 0;
    private int baseY = 0;
    private int refX = 0;
    private int refY = 0;
    private int levelSpec = -1;
    private boolean active = false;

    /**
     * Acts only in state 37 with variant 0 or 2 and only after more than 100 ms in that state. It
     * takes the FIRE locator, mirrors it for facing 0, offsets it by the origin, then tests points
     * from distance 0 to burstLimit in steps of 2; with burstLimit 0 only the fire point itself is
     * tested. The distance loop does not stop at the first hit, so every probe that lands in a box
     * calls adjustEntities, and burstIndex ends at the last distance that hit.
     */
    private void checkFireHits() {
        long elapsed = Game.instance.currentTime - stateStartTime;
        if (heroState != 37 || (variant != 0 && variant != 2) || elapsed <= 100L) {
            return;
        }
        String str = stateName(heroState);
        Animation loader = Animation.findItem("hero.anm3", str);
        int fireX = Animation.getOffsetX(loader, "FIRE");
        int fireY = Animation.getOffsetY(loader, "FIRE");
        if (facing == 0) {
            fireX = -fireX;
        }
        fireX += originX;
        fireY += originY;
        for (int distance = 0; distance <= burstLimit; distance += 2) {
            int probeX = fireX + distance;
            if (facing == 0) {
                probeX = fireX - distance;
            }
            int targetX = probeX;
            int targetY = fireY;
            int testX = targetX;
            Rect box = new Rect();
            int index = 0;
            // Ends with index -1 when no entity matched; otherwise index holds the array offset
            // (entity number times 25), the form adjustEntities expects.
            for (;;) {
                if (index == this.entities.length / 25) {
                    index = -1;
                    break;
                }
                int offset = index * 25;
                int type = this.entities[offset];
                int state = this.entities[offset + 1];
                // Only these types can be hit, and the states listed next are skipped.
                if (type == 1000 || type == 1005 || type == 1007 || type == 1011 || type == 1015 || type == 1017 || type == 1012) {
                    if (state != 3 && state != 4 && state != 6 && state != 5 && state != 18 && state != 31 && state != 29) {
                        int entityX = this.entities[offset + 5];
                        int entityY = this.entities[offset + 6];
                        box.x = entityX - hitWidth / 2;
                        box.y = entityY - hitHeight;
                        box.width = hitWidth;
                        box.height = hitHeight;
                        if (this.entities[offset] == 1011 || type == 1000 || type == 1005 || type == 1007) {
                            box = new Rect(this.entities[offset + 5] - hitWidth / 2, this.entities[offset + 6] - hitHeight, hitWidth, hitHeight);
                        }
                        // Types 1012 and 1015 use the 45 by 40 box; 1017 uses 60 by 60, so an
                        // entity at (300,200) covers x 270 to 329 and y 140 to 199.
                        if (this.entities[offset] == 1012 || type == 1015) {
                            box = new Rect(this.entities[offset + 5] - fireWidth / 2, this.entities[offset + 6] - fireHeight, fireWidth, fireHeight);
                        }
                        if (this.entities[offset] == 1017) {
                            box = new Rect(this.entities[offset + 5] - jumpWidth / 2, this.entities[offset + 6] - jumpHeight, jumpWidth, jumpHeight);
                        }
                        if (box.contains(testX, targetY)) {
                            index = offset;
                            break;
                        }
                    }
                }
                index++;
            }
            if (index != -1) {
                this.firing = true;
                burstIndex = distance;
                if (this.variant == 0) {
                    this.adjustEntities(index, 0);
                } else if (this.variant == 2) {
                    this.adjustEntities(index, 2);
                }
            }
        }
    }

    /**
     * saveState runs first so savedStats holds fresh values for the state-18 check. When state 37
     * is refused for lack of energy, nothing else changes.
     */
    private void changeState(int newState) {
        int previousState;
        int valueA;
        int valueB;
        int valueC;
        previousState = heroState;
        this.saveState();
        if (newState != 37 || maxEnergy >= stateCost(variant)) {
            if (newState == 18) {
                valueA = savedStats[2];
                valueB = savedStats[0];
                valueC = savedStats[12];
                int base = savedStats[3];
                valueA = lerpClamped(base, base + 8, valueA, false);
                valueB = lerpClamped(base, base + 8, valueB, false);
                valueC = lerpClamped(base, base + 8, valueC, false);
                // If any adjusted value differs from base, the hero's y and anchor y move to
                // valueA and the state change is dropped.
                if (valueA != base || valueB != base || valueC != base) {
                    originY = valueA;
                    anchorY = valueA;
                    return;
                }
            }
            // Timers and anchors reset only on a real change; requestUpdate is skipped when
            // leaving state 24 or 21.
            if (newState != heroState) {
                heroState = newState;
                stateStartTime = Game.instance.currentTime;
                stateTimer = Game.instance.currentTime;
                anchorX = originX;
                anchorY = originY;
                if (previousState != 24 && previousState != 21) {
                    requestUpdate(true);
                }
            }
            if (heroState == 18 || heroState == 30 || heroState == 28 || heroState == 25 || heroState == 26) {
                if (hintKind == 1) {
                    this.setHint(1);
                }
                if (hintKind == 2) {
                    this.setHint(2);
                }
            }
            if (heroState == 42) {
                this.setHint(0);
            }
            if (heroState == 49) {
                this.setHint(0);
            }
            if (heroState == 48) {
                hitTime = Game.instance.currentTime;
                hitFlag = true;
            }
            if (heroState == 62) {
                stateFlag = false;
            }
            if (heroState == 37) {
                burstIndex = 0;
                burstLimit = 0;
                firing = false;
                stateFlag = false;
                if (variant == 2) {
                    burstLimit = maxBurst;
                    this.checkFireHits();
                }
            }
            // When settling into state 10 for heroKind 0, except after states 39, 40 or 12, the
            // held key is read: 52 sets facing 0, 54 facing 1, 56 moves to state 36, and 50 clears
            // the hint and moves to state 25.
            if (heroState == 10 && heroKind == 0 && previousState != 39 && previousState != 40 && previousState != 12) {
                int key = Game.instance.pressedKey;
                if (key == 52) {
                    facing = 0;
                    this.isFacingValid(facing);
                    requestUpdate(true);
                }
                if (key == 54) {
                    facing = 1;
                    this.isFacingValid(facing);
                    requestUpdate(true);
                }
                if (key == 56) {
                    heroState = 36;
                    requestUpdate(true);
                }
                if (key == 50) {
                    this.setHint(0);
                    heroState = 25;
                    requestUpdate(true);
                }
            }
            System.out.println("ChangeHeroState() newstate: " + newState + "  m_heroState: " + heroState + " Game.m_ptr.m_pressingKey" + Game.instance.pressedKey);
            // Counted after the key overrides above, so a state reached through a held key is
            // counted too.
            if (heroState == 25 || heroState == 13) {
                deathCount++;
            }
            if (heroState == 36) {
                attackCount++;
            }
            // Replaces state 10 with 59 for variant 4 without requesting an update.
            if (heroState == 10 && variant == 4) {
                heroState = 59;
            }
            // While state 20 is off the ground, a held key matching the facing switches to state
            // 21.
            if (heroState == 20 && !isGrounded() && ((Game.instance.pressedKey == 54 && facing == 1) || (Game.instance.pressedKey == 52 && facing == 0))) {
                heroState = 21;
                requestUpdate(true);
            }
        }
    }

    /**
     * For heroKind 18 or 19 the offset comes from baseY minus 320, so with baseY 500, x 10 gives
     * 190; otherwise the camera's horizontal scroll is added.
     */
    private int screenX(int x) {
        if (heroKind == 18 || heroKind == 19) {
            return baseY + x - 320;
        } else {
            return MapLayer.cameraX() + x;
        }
    }

    /**
     * For heroKind 18 or 19 the offset comes from baseX minus 180.
     */
    private int screenY(int y) {
        if (heroKind == 18 || heroKind == 19) {
            return baseX + y - 180;
        } else {
            return MapLayer.cameraY() + y;
        }
    }

    /**
     * For the isometric kinds the x result is (dx - dy) * 0.8944 + 180 relative to refX and refY;
     * with ref at (0,0), the point (100,50) gives 50 * 8944 / 10000 = 44, then 224. Integer
     * division truncates toward zero.
     */
    private int toWorldX(int screenX, int screenY) {
        int result;
        if (heroKind == 11 || heroKind == 12 || heroKind == 13 || heroKind == 20 || heroKind == 21 || heroKind == 22 || (prevKind == 20 && heroKind == 14)) {
            // isometric projection
            result = (screenX - refX - (screenY - refY)) * 8944 / 10000;
            result += 180;
        } else {
            if (heroKind == 18 || heroKind == 19 || heroKind == 26) {
                return screenX - (baseX - 180);
            }
            result = screenX - MapLayer.cameraY();
        }
        return result;
    }

    /**
     * For the isometric kinds the y result is (dx + dy) * 0.4472 + 320; the point (100,50) gives
     * 150 * 4472 / 10000 = 67, then 387.
     */
    private int toWorldY(int worldX, int worldY) {
        int result;
        if (heroKind == 11 || heroKind == 12 || heroKind == 13 || heroKind == 20 || heroKind == 21 || heroKind == 22 || (prevKind == 20 && heroKind == 14)) {
            // isometric projection
            result = (worldX - refX + (worldY - refY)) * 4472 / 10000;
            result += 320;
        } else {
            if (heroKind == 18 || heroKind == 19 || heroKind == 26) {
                return worldY - (baseY - 320);
            }
            result = worldY - MapLayer.cameraX();
        }
        return result;
    }

    /**
     * Records when and at which x the hint appeared, alongside its kind.
     */
    private void setHint(int kind) {
        hintKind = kind;
        hintTime = Game.instance.currentTime;
        hintX = originX;
        requestUpdate(true);
    }

    /**
     * offset must be an entity array offset, a multiple of 25. Damage comes from the weapon's tier
     * in levelIndexes; it stays 100 for weapons other than 0 and 2 or for a tier outside 0 to 4.
     * For example, weapon 2 at tier 3 gives 60 * 100 / 15 = 400.
     */
    private void adjustEntities(int offset, int weapon) {
        int level = weapon;
        int cost = 100;
        if (level == 0)
        {
            int slot = 0;
            switch (levelIndexes[slot]) {
                case 0: {
                    cost = tierCostA0 * 100 / 15;
                    break;
                }
                case 1: {
                    cost = tierCostA1 * 100 / 15;
                    break;
                }
                case 2: {
                    cost = tierCostA2 * 100 / 15;
                    break;
                }
                case 3: {
                    cost = tierCostA3 * 100 / 15;
                    break;
                }
                case 4: {
                    cost = tierCostA4 * 100 / 15;
                    break;
                }
            }
        } else if (level == 2)
        {
            int slot = 2;
            switch (levelIndexes[slot]) {
                case 0:
                {
                    cost = tierCostB0 * 100 / 15;
                    break;
                }
                case 1:
                {
                    cost = tierCostB1 * 100 / 15;
                    break;
                }
                case 2:
                {
                    cost = tierCostB2 * 100 / 15;
                    break;
                }
                case 3:
                {
                    cost = tierCostB3 * 100 / 15;
                    break;
                }
                case 4:
                {
                    cost = tierCostB4 * 100 / 15;
                    break;
                }
            }
        }
        int damage = cost;
        // Types 1000, 1011 and 1005 in live states lose damage points; a survivor takes state 3
        // for weapon 0 or 18 for weapon 2, turns toward the hero and keeps the reduced value,
        // while a zero or negative result sets state 4 without storing the value.
        if (entities[offset] == 1000 || entities[offset] == 1011 || entities[offset] == 1005) {
            int state = entities[offset + 1];
            if (state != 3 && state != 4 && state != 6 && state != 5 && state != 18) {
                int remaining = entities[offset + 11] - damage;
                if (remaining > 0) {
                    if (weapon == 0) {
                        this.setEntityKind(offset, 3);
                    } else if (weapon == 2) {
                        this.setEntityKind(offset, 18);
                    }
                    // turn the entity's direction flag toward the hero
                    if (entities[offset + 5] > originX && entities[offset + 15] == 1) {
                        entities[offset + 15] = 0;
                    }
                    if (entities[offset + 5] < originX && entities[offset + 15] == 0) {
                        entities[offset + 15] = 1;
                    }
                    entities[offset + 11] = remaining;
                } else {
                    this.setEntityKind(offset, 4);
                    fallCount++;
                    hitCount++;
                }
            }
        }
        // Types 1015 and 1012 react only to weapon 2 and go straight to state 6 whatever their
        // points.
        if (entities[offset] == 1015 && weapon == 2 && entities[offset + 1] != 6) {
            this.setEntityKind(offset, 6);
            fallCount++;
            hitCount++;
        }
        if (entities[offset] == 1012 && weapon == 2 && entities[offset + 1] != 6) {
            this.setEntityKind(offset, 6);
            fallCount++;
            hitCount++;
        }
        // Type 1017 ignores hits in states 6, 29, 31 and 36; outside states 35 and 37, or for
        // weapon 2, it moves to state 36 with no damage, and only weapon 0 in state 35 or 37
        // reduces its points.
        if (entities[offset] == 1017) {
            int state = entities[offset + 1];
            if (state != 6 && state != 29 && state != 31 && state != 36) {
                if ((state != 35 && state != 37) || weapon != 0) {
                    this.setEntityKind(offset, 36);
                } else {
                    int remaining = entities[offset + 11] - damage;
                    if (remaining > 0) {
                        this.setEntityKind(offset, 3);
                        if (entities[offset + 5] > originX && entities[offset + 15] == 1) {
                            entities[offset + 15] = 0;
                        }
                        if (entities[offset + 5] < originX && entities[offset + 15] == 0) {
                            entities[offset + 15] = 1;
                        }
                        entities[offset + 11] = remaining;
                    } else {
                        this.setEntityKind(offset, 4);
                        fallCount++;
                        hitCount++;
                    }
                }
            }
        }
    }

    /**
     * Time is accumulated from the delta since the previous call, and the stage animation's
     * duration marks the end of the script.
     */
    private void updateStages() {
        int delta = Game.instance.currentTime - lastTime;
        timeAccumulator += delta;
        lastTime = Game.instance.currentTime;
        Animation loader = Animation.findItem(mapFile, mapKey);
        int duration = loader.getLength();
        if ((active)) {
            // At most one stage is consumed per call. A later stage whose time is reached is taken
            // even if an earlier one is not, and stageIndex then moves past both.
            for (int stage = this.stageIndex; stage < stageTimes.length; stage++) {
                if (timeAccumulator < stageTimes[stage]) {
                    continue;
                }
                int[] objectRaw = Helper.parseInts(stageNames[stage]);
                this.stageIndex = stage + 1;
                if (objectRaw.length > 0) {
                    spawnKind = Obj_s.findByte(objectRaw[0]);
                    spawnName = Obj_s.findString(objectRaw[0]);
                    Effects.instance.trigger(1);
                    this.scheduleState(6);
                }
                break;
            }
            // The end branch runs on every call while the accumulator exceeds the duration and all
            // stages are consumed; the phase 14 branch leaves phase unchanged, so it repeats on
            // each such call.
            if (timeAccumulator > duration && this.stageIndex == stageTimes.length) {
                if (phase == 14) {
                    phase = 14;
                    String locatorName = "M";
                    // The last matching locator wins; "MR3" gives facing 1 and variant 2. If none
                    // matches, locatorName stays "M" and no character past the first is read.
                    for (int i = 0; i != locatorNames.length; i++) {
                        int locatorIndex = Animation.findIndexByName(loader, locatorNames[i], true);
                        if (locatorIndex != -1) {
                            locatorName = locatorNames[i];
                            if (locatorName.charAt( 1 ) == 'L') {
                                facing = 0;
                            } else {
                                facing = 1;
                            }
                            if (locatorName.charAt(2) == '1') {
                                variant = 0;
                            }
                            if (locatorName.charAt(2) == '2') {
                                variant = 1;
                            }
                            if (locatorName.charAt(2) == '3') {
                                variant = 2;
                            }
                            if (locatorName.charAt(2) == '4') {
                                variant = 3;
                            }
                        }
                    }
                    // Positions are sampled at the animation's end time.
                    int lockX = Animation.lookupValue(loader, true, duration, "LOCATOR", true);
                    int lockY = Animation.lookupValue(loader, false, duration, "LOCATOR", true);
                    int startX = Animation.lookupValue(loader, true, duration, locatorName, true);
                    int startY = Animation.lookupValue(loader, false, duration, locatorName, true);
                    originX = startX;
                    originY = startY;
                    anchorX = originX;
                    anchorY = originY;
                    lockedX = lockX;
                    lockedY = lockY;
                    this.applyScore(lockedX, lockedY, true);
                    // A zero collision result places y with lerpClamped over a 400-pixel span
                    // below the start; any other result uses lerpOrigin.
                    int collision = findCollision(originX, originY, spawnObjects, false, false, true);
                    if (collision == 0) {
                        originY = lerpClamped(startY, startY + 400, originX, true);
                    } else {
                        originY = lerpOrigin(startY, originX, true);
                    }
                    // Called twice with the anchor reset to the new origin between calls, so the
                    // second call sees the final origin.
                    this.changeState(10);
                    anchorX = originX;
                    anchorY = originY;
                    this.changeState(10);
                    this.scheduleState(0);
                    pendingState = -1;
                }
                if (phase == 15) {
                    pendingState = -1;
                    // With levelSpec 4 the burst is cleared and state 16 is scheduled unless
                    // heroKind is 27; state 28 is never scheduled on that path.
                    if (levelSpec == 4) {
                        clearBurst();
                        if (heroKind != 27) {
                            this.scheduleState(16);
                        }
                        return;
                    }
                    this.scheduleState(28);
                }
            }
        }
    }
}
