/**
 * Runs per-tick behavior for several kinds of game object, each stored as a flat record of ints in
 * objData starting at index ref. Slot 0 holds the kind, slot 1 the state, slots 2, 7 and 8
 * timestamps, slots 5 and 6 the position and slot 15 the facing. Each handler branches on the
 * state, moves the object or requests a new state through changeState, and then tests the object's
 * box against the box that buildFocusBox derives from focusX, focusY, formation, side and kind.
 * Contact calls queueEvent, shots and drops go through spawnObject into spawnTable, and writing 0
 * into slot 0 removes an object. Most paths end by stamping slot 7 with Game.instance.time; in the
 * walker, chaser and runner, a gap of more than 500 since that stamp re-enters the current state
 * instead of moving.
 */
public final class GameLogic {
    ////////////////////////////////////
    // Constants
    ////////////////////////////////////
    /**
     * Walking speed of a walker
     */
    private long steerFactor = 3500;

    /**
     * Time a walker spends in state 7 before it fires
     */
    private long fleeDistance = 850;

    /**
     * Minimum time between runner charges
     */
    private long chargeDelay = 2000;

    /**
     * Time a runner spends in state 7 before it fires
     */
    private long shootDelay = 200;

    /**
     * Speed of a diving chaser
     */
    private long turnFactor = 4500;

    /**
     * Waiting time in state 31
     */
    private long lingerLimit = 10000;

    ////////////////////////////////////
    // Variables
    ////////////////////////////////////
    /**
     * Selects the item dropped and the score given in state 5
     */
    public int level = 0;

    ////////////////////////////////////
    // Components
    ////////////////////////////////////
    /**
     * Object data, one record per object
     */
    private int[] objData;

    /**
     * Solid objects used for collision checks
     */
    private Object[] solids;

    /**
     * Table that new objects are spawned into
     */
    private int[] spawnTable;

    // Half width of the focus box
    private int halfWidth = 7;

    // Vertical offset of the focus box
    private int yOffset = -34;

    // Walker step used for the ground check
    private int stepSize = 15;

    // Walker hit width
    private int hitWidth = 15;

    // Walker hit height
    private int hitHeight = 50;

    // Focus box height in formation 36
    private int pivotSize = 20;

    // Focus box side offset in formation 20
    private int sideOffset = 10;

    // Vertical range in which a walker turns to the focus point
    private int turnRange = 36;

    // Hook horizontal reach
    private int reachX = 20;

    // Hook vertical reach
    private int reachY = 12;

    // Runner charge lower limit
    private int nearMin = 40;

    // Runner charge upper limit
    private int nearMax = 150;

    // Chaser dive range
    private int sightRange = 150;

    // Chaser step used for the solid check
    private int pushStep = 15;

    // Chaser body half width
    private int bodyHalfW = 20;

    // Chaser body half height
    private int bodyHalfH = 20;

    // Vertical inset of the focus box for kind 18
    private int vertInset = 160;

    // Horizontal inset of the focus box for kind 18
    private int horzInset = 40;

    // Focus box half width for kind 18
    private int smallWidth = 33;

    // Focus box height for kind 18
    private int smallHeight = 50;

    // Focus box half width for kind 18 in formation 63
    private int bigWidth = 45;

    // Focus box height for kind 18 in formation 63
    private int bigHeight = 65;

    // Current formation of the focus object
    private int formation = 10;

    // Facing direction of the focus object
    private int side = 1;

    // Focus point X
    private int focusX = 100;

    // Focus point Y
    private int focusY = 194;

    // Total score
    public int score = 0;

    // Object kind selector
    public int kind = -1;

    /////////////////////////////////
    // Object behavior
    /////////////////////////////////
    /**
     * Walker movement handler
     *
     * @param ref Index of the object's record
     */
    private void updateWalker(int ref) {
        // New horizontal position
        int edgeValue;

        // Gap to the focus point
        int differential, gapY;

        // Whether the object faces the focus point
        boolean improved;

        // Vertical position read once at entry. The walking branch below never writes slot 6, so
        // both ground probes use this value.
        int posY = objData[ref + 6];

        // Facing direction
        int directionX = objData[ref + 15];

        // Current state
        int gate = objData[ref + 1];

        // Time spent in the current state
        int temporaryMovement = Game.instance.time - objData[ref + 2];

        // Time since the last update
        int elapsed = Game.instance.time - objData[ref + 7];

        // A gap of more than 500 since the last stamp requests the current state again and skips
        // all movement. Slot 7 is not restamped on this path.
        if (elapsed > 500) {
            changeState(ref, gate);
        } else {
            if (gate == 1) {
                // Probe offset beyond the leading side: +15 when facing 1 and -15 when facing 0,
                // so the ground and wall checks look one step past the walker's new position.
                int horizontalTolerance = stepSize;

                if (directionX == 0) {
                    // The position is not built up step by step. It is recomputed from the X held
                    // in slot 3 plus speed times time in state, using long arithmetic so the
                    // product cannot overflow int. Example: 3500 * 2000 / 100000 = 70, so after
                    // 2000 time units the walker is 70 left of slot 3.
                    edgeValue = objData[ref + 3]
                            - (int) (steerFactor * temporaryMovement / 100000L);
                    horizontalTolerance = -stepSize;
                } else {
                    edgeValue = objData[ref + 3]
                            + (int) (steerFactor * temporaryMovement / 100000L);
                }

                // A positive value means the focus point has a smaller X than the object, so it
                // lies on the side that facing 0 moves toward.
                differential = objData[ref + 5] - focusX;
                gapY = Math.abs(objData[ref + 6] - focusY);

                improved = false;
                // This is true only when the object faces the focus point. With differential
                // exactly 0 it stays false.
                if ((differential > 0 && directionX == 0)
                        || ((differential < 0 && directionX == 1))) {
                    improved = true;
                }

                // This requests state 2 when the focus point is faced, less than 135 away
                // horizontally and less than turnRange (36) away vertically. The walking step
                // below still runs in the same call.
                if (Math.abs(differential) < 135 && improved
                        && Math.abs(gapY) < turnRange) {
                    changeState(ref, 2);
                }

                // Walk on only while there is ground ahead and nothing in the way
                if (countSolids(edgeValue + horizontalTolerance, posY + 1,
                        solids, false, true, false) != 0
                        && countSolids(edgeValue + horizontalTolerance,
                                posY, solids, false, true, false) == 0) {
                    // The step is taken only if the probe one unit below posY hits a solid (ground
                    // ahead) and the probe at posY does not (no wall). Example: facing 1 with the
                    // new X at 105 probes X 120.
                    objData[ref + 5] = edgeValue;
                } else {
                    // Turn around
                    if (directionX == 0) {
                        // Slot 5 keeps the old X. Only the facing flips before state 1 is
                        // requested again.
                        directionX = 1;
                    } else {
                        directionX = 0;
                    }

                    objData[ref + 15] = directionX;

                    changeState(ref, 1);
                }

                // Runs after every walking call, whether the walker moved or turned.
                refreshBounds(ref);
            }
            else if (gate == 7) {
                // The animation is chosen by the object's kind and state. Its length sets how long
                // state 7 lasts.
                String tableName = nameFor(objData[ref]);

                Animation charsets = Animation.findItem(tableName,
                        keyFor(objData[ref], gate));

                // Length of the animation
                edgeValue = charsets.getLength();

                // Once the animation is over, the walker turns toward the focus point if needed.
                // It then goes to state 2 if the focus point is within 180 horizontally, otherwise
                // to state 1.
                if (temporaryMovement > edgeValue) {
                    differential = objData[ref + 5] - focusX;

                    improved = false;
                    if ((differential > 0 && directionX == 0)
                            || (differential < 0 && directionX == 1)) {
                        improved = true;
                    }

                    if (improved == false) {
                        // This flips slot 15 only. The local directionX keeps the entry value, so
                        // the firing block below in this call uses the old facing.
                        objData[ref + 15] = objData[ref + 15] == 0 ? 1 : 0;
                    }

                    if (Math.abs(differential) < 180) {
                        changeState(ref, 2);
                    } else {
                        changeState(ref, 1);
                    }
                }

                // Fire once per state
                if (objData[ref + 13] == 0
                        && ((temporaryMovement > fleeDistance))) {
                    // Shot offset from the object
                    int shotFactorX = Animation.getOffsetX(charsets, "FAER");
                    // The muzzle offset comes from the animation's "FAER" marker. Facing 0 mirrors
                    // the X offset and gives angle 180; otherwise the angle stays 0.
                    int shotFactorY = Animation.getOffsetY(charsets, "FAER");

                    // Shot angle
                    int realignment = 0;

                    if (directionX == 0) {
                        realignment = 180;
                        shotFactorX = -shotFactorX;
                    }

                    // Only kinds 1000 and 1011 spawn a shot, as types 2 and 2004. Any other kind
                    // in state 7 just sets the flag.
                    if (objData[ref] == 1000) {
                        spawnObject(2, (objData[ref + 5] + shotFactorX),
                                (objData[ref + 6] + shotFactorY), realignment,
                                spawnTable);
                    }

                    if (objData[ref] == 1011) {
                        spawnObject(2004,
                                (objData[ref + 5] + shotFactorX),
                                (objData[ref + 6] + shotFactorY),
                                realignment, spawnTable);
                    }

                    // This handler never clears the flag, so at most one shot is fired from it per
                    // visit to state 7, after fleeDistance (850) has passed.
                    objData[ref + 13] = 1;
                }
            }
            else if (gate == 38) {
                // State 38 waits until the focus point is faced, within 270 horizontally and
                // within 128 (2 * 64) vertically, then goes to walking state 1.
                differential = objData[ref + 5] - focusX;
                gapY = Math.abs(objData[ref + 6] - focusY);

                improved = false;
                if ((differential > 0 && directionX == 0)
                        || ((differential < 0 && directionX == 1))) {
                    improved = true;
                }

                if (Math.abs(differential) < 270 && improved
                        && Math.abs(gapY) < 2 * 64) {
                    changeState(ref, 1);
                }
            }
            else if (gate == 2) {
                // State 2 goes back to walking in three cases: the focus point is faced but more
                // than 135 away; it is behind, which also flips the facing (this includes a
                // horizontal gap of 0); or the vertical gap exceeds turnRange * 3 = 108.
                differential = objData[ref + 5] - focusX;
                gapY = Math.abs(objData[ref + 6] - focusY);

                improved = false;
                if ((differential > 0 && directionX == 0)
                        || ((differential < 0 && directionX == 1))) {
                    improved = true;
                }

                if (Math.abs(differential) > 135 && improved) {
                    changeState(ref, 1);
                } else if (improved == false) {
                    changeState(ref, 1);

                    // The flip happens after changeState is called. The new facing is in slot 15
                    // when the next call reads it.
                    objData[ref + 15] = objData[ref + 15] == 0 ? 1 : 0;
                }
                else if (gapY > turnRange * 3) {
                    changeState(ref, 1);
                }

                refreshBounds(ref);
            }
            else if (gate == 3) {
                // States 3 and 18 only play their animation and then go to state 2.
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.findItem(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    changeState(ref, 2);
                }
            }
            else if (gate == 18) {
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.findItem(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    changeState(ref, 2);
                }
            }
            else if (gate == 5) {
                // State 5 compares the squared distance with 2025, which is 45 squared. Example:
                // the focus point 30 across and 30 down gives 900 + 900 = 1800, so it is
                // collected.
                edgeValue = focusX - objData[ref + 5];
                int edgeY = focusY - objData[ref + 6];

                // Collected when the focus point is within 45 units
                if ((edgeValue * edgeValue + edgeY * edgeY) < 2025) {
                    changeState(ref, 6);

                    // For any level outside 0 to 2, type 15 is dropped and no score is added.
                    // Level 0 gives 15 and +10, level 1 gives 16 and +50, and level 2 gives 4 and
                    // +100. The item spawns at the focus point, not at the object.
                    int itemDrop = 15;

                    if (level == 0) {
                        itemDrop = 15;
                        score += 10;
                    }

                    if (level == 1) {
                        itemDrop = 16;
                        score += 50;
                    }

                    if (level == 2) {
                        itemDrop = 4;
                        score += 100;
                    }

                    spawnAt(itemDrop, focusX, focusY);
                }
            }
            else if (gate == 6) {
                // State 6 loads its animation through the alternate name and key lookups, unlike
                // the other states.
                String tableName = altNameFor(objData[ref]);

                edgeValue = Animation.findItem(tableName,
                        altKeyFor(objData[ref], gate)).getLength();

                // Remove the object once the animation is over
                if (temporaryMovement > edgeValue) {
                    // The record is marked free, but the rest of this call still runs. The contact
                    // checks below skip state 6, and slot 7 is still stamped.
                    objData[ref] = 0;
                }
            }
            else if (gate == 4) {
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.findItem(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    // State 4 plays its animation and then turns the object into the collectible
                    // state 5.
                    changeState(ref, 5);
                }
            }
            else if (gate == 17) {
                // The walker box is 15 wide and 50 tall, with its bottom at the object's Y.
                // Example: X 200, Y 300 gives x 193 (15 / 2 = 7), y 250. The walker stays in state
                // 17 while hitsFocus reports a hit.
                Rect obstacle = new Rect(objData[ref + 5] - (hitWidth / 2),
                        objData[ref + 6] - hitHeight, hitWidth, hitHeight);

                if (!hitsFocus(obstacle)) {
                    changeState(ref, 2);
                }
            }
            else if (gate == 29) {
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.findItem(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    // The chain runs 29, then 31 (held for lingerLimit, 10000), then 30, then back
                    // to 2. Each animated step waits for its animation's length.
                    changeState(ref, 31);
                }
            }
            else if (gate == 31) {
                if (temporaryMovement > lingerLimit) {
                    changeState(ref, 30);
                }
            }
            else if (gate == 30) {
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.findItem(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    changeState(ref, 2);
                }
            }

            // gate is the state read at entry, so an object that changed state earlier in this
            // call is still checked as its old state.
            if (gate == 7 || gate == 2 || gate == 1) {
                Rect obstacle = new Rect(objData[ref + 5] - (hitWidth / 2),
                        objData[ref + 6] - hitHeight, hitWidth, hitHeight);

                if (hitsFocus(obstacle)) {
                    // Switching to 17 happens before the overlap test below, and that test still
                    // uses the entry gate.
                    changeState(ref, 17);
                }
            }

            // The focus box is rebuilt on every call, because focusX, focusY, formation and kind
            // can change between calls.
            Rect collision = buildFocusBox();

            if (gate == 7 || gate == 2 || gate == 1) {
                Rect obstacle = new Rect(objData[ref + 5] - (hitWidth / 2),
                        objData[ref + 6] - hitHeight, hitWidth, hitHeight);

                // Touching the focus box
                if (!isPaused() && obstacle.intersects(collision)) {
                    // No state change follows, so event 1000 is queued on every call while the
                    // boxes overlap and the game is not paused.
                    queueEvent(1000);
                }
            }

            // This stamp is what the 500 gap check on the next call measures against.
            objData[ref + 7] = Game.instance.time;
        }
    }

    /**
     * Builds the hit box of the focus object
     * @return Rectangle for collision checks
     */
    private Rect buildFocusBox() {
        // The default box is 14 wide (halfWidth doubled) and 34 tall, and ends at the focus Y.
        // Example: focus (100, 194) gives x 93, y 160, 14 by 34.
        Rect collision = new Rect(focusX - halfWidth, focusY + yOffset,
                halfWidth << 1, -yOffset);

        // Formation 36 keeps x and width but shrinks the box to a 20-high strip ending at the
        // focus Y.
        if (formation == 36) {
            collision.y = focusY - pivotSize;
            collision.height = pivotSize;
        }

        // Formation 20 puts the box's top at the focus Y. Its left edge sits 10 right of focusX,
        // or 10 left when side is 1. Width and height stay 14 by 34.
        if (formation == 20) {
            collision.x = focusX + sideOffset;

            if (side == 1) {
                collision.x = focusX - sideOffset;
            }

            collision.y = focusY;
        }

        // Kind 18 ignores the focus point and the formation offsets. The box is centred on
        // scaleX(40) and ends at scaleY(640 - 160 = 480). It is 90 by 65 in formation 63,
        // otherwise 66 by 50.
        if (kind == 18) {
            if (formation == 63) {
                collision.width = (bigWidth << 1);
                collision.height = bigHeight;
                collision.x = scaleX(horzInset)
                        - bigWidth;
                collision.y = scaleY((640 - vertInset))
                        - bigHeight;
            }
            else {
                collision.width = (smallWidth << 1);
                collision.height = smallHeight;
                collision.x = scaleX(horzInset)
                        - smallWidth;
                collision.y = scaleY((640 - vertInset))
                        - smallHeight;
            }
        }

        return collision;
    }

    /**
     * Spawner that drops objects of type 4 while the focus point is in its area
     *
     * @param ref Index of the object's record
     */
    private void updateSpawnerA(int ref) {
        // Time since the last spawn
        int differential = Game.instance.time - objData[ref + 8];

        // Slot 23 is the spawn interval and slot 8 the last check. The timer restarts whenever the
        // interval passes, even when the focus point is outside, so the area is checked at most
        // once per interval.
        if (differential > objData[ref + 23]) {
            objData[ref + 8] = Game.instance.time;

            // Spawner area
            Rect option = new Rect(objData[ref + 5], objData[ref + 6],
                    objData[ref + 21]
                            - objData[ref + 5], objData[ref + 22]
                            - objData[ref + 6]);

            // The area runs from the corner in slots 5 and 6 to the opposite corner in slots 21
            // and 22.
            if (option.contains(focusX, focusY)) {
                // The spawn X defaults to a value around focusX. When randomRange(0, 100) returns
                // more than 60, it is replaced by a value drawn from the area's slot 5 and slot 21
                // figures.
                differential = focusX + randomRange(-27, -27);

                if (randomRange(0, 100) > 60) {
                    differential = randomRange(
                            objData[ref + 5], objData[ref + 21]
                                    - objData[ref + 5]);
                }

                // Type 4 appears 768 above the focus Y with angle 270.
                spawnObject(4, differential,
                        (focusY - 768), 270, spawnTable);
            }
        }
    }

    /**
     * Spawner that drops objects of type 2008 while the focus point is in its area
     *
     * @param ref Index of the object's record
     */
    private void updateSpawnerB(int ref) {
        // Time since the last spawn
        int differential = Game.instance.time - objData[ref + 8];

        // The timer works as in updateSpawnerA: slot 23 is the interval, and slot 8 restarts on
        // every elapsed interval.
        if (differential > objData[ref + 23]) {
            objData[ref + 8] = Game.instance.time;

            // Spawner area
            Rect option = new Rect(objData[ref + 5], objData[ref + 6],
                    objData[ref + 21]
                            - objData[ref + 5], objData[ref + 22]
                            - objData[ref + 6]);

            if (option.contains(focusX, focusY)) {
                // Type 2008 spawns at a random X between the area's left and right edges. Its Y is
                // fixed at scaleY(-42), not tied to the focus point, and its angle is 270.
                spawnObject(2008,
                        randomRange(objData[ref + 5], objData[ref + 21]),
                        (scaleY(-42)), 270, spawnTable);
            }
        }
    }

    /**
     * Chaser movement handler
     *
     * @param ref Index of the object's record
     */
    private void updateChaser(int ref) {
        int edgeValue, limitX;

        // Position along the orbit, 0 to 10000
        int seperator;

        // Current state
        int state = objData[ref + 1];

        // state and format hold the same value: the state read at entry. Later checks use it even
        // after changeState is called.
        int format = objData[ref + 1];

        // Time spent in the current state
        int temporaryMovement = Game.instance.time - objData[ref + 2];

        // Time since the last update
        int differential = Game.instance.time - objData[ref + 7];

        if (differential > 500) {
            // A gap of more than 500 since the last update re-enters the current state and skips
            // movement and collision for this call.
            changeState(ref, format);
        } else {
            // States 8 and 9 patrol back and forth along an orbit. Every other state is handled on
            // its own below.
            if (state != 8 && state != 9) {
                // Diving down
                if (state == 32) {
                    // During the dive, Y is recomputed from slot 4 at turnFactor (4500). Example:
                    // 1000 time units gives 4500 * 1000 / 100000 = 45 below slot 4. Once past the
                    // target in slot 21, Y is clamped to it and state 33 starts.
                    temporaryMovement = objData[ref + 4]
                            + (int) (turnFactor * temporaryMovement / 100000L);

                    if (temporaryMovement > objData[ref + 21]) {
                        objData[ref + 6] = objData[ref + 21];

                        changeState(ref, 33);
                    } else {
                        objData[ref + 6] = temporaryMovement;
                    }

                    // Face the focus point
                    if (focusX < objData[ref + 5]) {
                        // The facing is refreshed on every dive step, so the sideways move in
                        // state 33 heads toward the focus point's last side.
                        objData[ref + 15] = 0;
                    } else {
                        objData[ref + 15] = 1;
                    }
                }
                // Moving sideways
                else if (state == 33) {
                    if (objData[ref + 15] == 0) {
                        // State 33 moves only horizontally, from the X in slot 3 at the dive
                        // speed. Within this handler it ends only through the contact or solid
                        // checks below.
                        temporaryMovement = objData[ref + 3]
                                - (int) (turnFactor * temporaryMovement / 100000L);
                    } else {
                        temporaryMovement = objData[ref + 3]
                                + (int) (turnFactor * temporaryMovement / 100000L);
                    }

                    objData[ref + 5] = temporaryMovement;
                }
                else if (format == 6) {
                    String tableName = nameFor(objData[ref]);

                    edgeValue = Animation.findItem(tableName,
                            keyFor(objData[ref], format)).getLength();

                    // Remove the object once the animation is over
                    if (temporaryMovement > edgeValue) {
                        // Returning here skips the contact, solid and stamp steps for the removed
                        // record.
                        objData[ref] = 0;
                        return;
                    }
                }
                else if (format == 39) {
                    String tableName = nameFor(objData[ref]);

                    edgeValue = Animation.findItem(tableName,
                            keyFor(objData[ref], format)).getLength();

                    if (temporaryMovement > edgeValue) {
                        // State 39 plays its animation and then starts the orbit patrol in state
                        // 8.
                        changeState(ref, 8);
                    }
                }
            } else {
                // Move back and forth along the orbit
                limitX = (differential * 10000) / objData[ref + 17];

                // The step is the elapsed time as a share of slot 17 in parts of 10000, and slot
                // 17 must be nonzero. Example: slot 17 at 2000 and 40 elapsed gives 200. Slot 18
                // holds the current progress.
                seperator = objData[ref + 18];

                if (state == 8) {
                    seperator += limitX;
                }

                if (state == 9) {
                    seperator -= limitX;
                }

                // Passing 10000 clamps the progress and reverses into state 9. Dropping below 0
                // clamps it to 0 and switches to state 8.
                if (seperator > 10000) {
                    changeState(ref, 9);
                    seperator = 10000;
                }

                if (seperator < 0) {
                    changeState(ref, 8);
                    seperator = 0;
                }

                // The stamp and the progress are saved before position and dive checks, so both
                // persist even if a dive starts below.
                objData[ref + 7] = Game.instance.time;
                objData[ref + 18] = seperator;

                // Progress is turned back into a distance along the orbit. Example: length 2000 at
                // progress 5000 gives 1000.
                limitX = (objData[ref + 17] * seperator) / 10000;

                // Position on the orbit
                int xOutput[] = new int[2];

                // Angle on the orbit
                int zOutput[] = new int[1];

                // computeOrbit fills xOutput with the X and Y for that distance on orbit slot 16,
                // and zOutput with the orbit angle at that point.
                computeOrbit(objData[ref + 16], limitX, xOutput, zOutput);

                // Angles strictly between 90 and 270 give facing 1 when moving forward (state 8)
                // and 0 when moving back. Other angles give the reverse.
                if (zOutput[0] > 90 && zOutput[0] < 270) {
                    objData[ref + 15] = state == 8 ? 1 : 0;
                } else {
                    objData[ref + 15] = state == 8 ? 0 : 1;
                }

                objData[ref + 5] = xOutput[0];
                objData[ref + 6] = xOutput[1];

                // Gap to the focus point
                differential = focusX - objData[ref + 5];
                // limitX now holds the vertical gap. It is positive when the focus Y is larger
                // than the object's Y.
                limitX = focusY - objData[ref + 6];

                // Dive when the focus point is close and below
                if ((differential * differential + limitX
                        * limitX) < sightRange * sightRange
                        && limitX > 0) {
                    // The dive target is 34 above the focus point (yOffset is -34). Example: focus
                    // Y 194 gives 160. A dive starts only within sightRange (150) and when the gap
                    // is positive.
                    objData[ref + 21] = focusY + yOffset;

                    if (focusX < objData[ref + 5]) {
                        objData[ref + 15] = 0;
                    } else {
                        objData[ref + 15] = 1;
                    }

                    changeState(ref, 32);
                }
            }

            Rect collision = buildFocusBox();

            // The body box is 40 by 40, centred on the object. Overlap while not paused queues
            // 2006 and starts state 6.
            if (format != 6) {
                Rect obstacle = new Rect(objData[ref + 5] - bodyHalfW,
                        objData[ref + 6] - bodyHalfH, bodyHalfW << 1,
                        bodyHalfH << 1);

                if (!isPaused() && obstacle.intersects(collision)) {
                    queueEvent(2006);
                    changeState(ref, 6);
                }

                // In formation 59 or 60, overlap also starts state 6 without an event, even while
                // paused.
                if ((formation == 60
                        || formation == 59)
                        && obstacle.intersects(collision)) {
                    changeState(ref, 6);
                }
            }

            // Ends when it runs into a solid object
            if (format != 6) {
                // The probe sits 15 ahead in the facing direction at the current Y. Any solid
                // there ends the chaser in state 6.
                temporaryMovement = pushStep;

                if (objData[ref + 15]
                        == 0) {
                    temporaryMovement = -pushStep;
                }

                if (countSolids(objData[ref + 5]
                        + temporaryMovement, objData[ref + 6], solids,
                        false, true, false) != 0) {
                    changeState(ref, 6);
                }
            }

            // Stamps the update time. Only the state 6 removal above returns before this.
            objData[ref + 7] = Game.instance.time;
        }
    }

    /**
     * Runner movement handler
     *
     * @param ref Index of the object's record
     */
    private void updateRunner(int ref) {
        int edgeValue, limitX;

        // Whether a charge may start
        boolean improved;

        // Position along the orbit, 0 to 10000
        int seperator;

        // Current state
        int state = objData[ref + 1];

        int format = objData[ref + 1];

        // Time spent in the current state
        int temporaryMovement = Game.instance.time - objData[ref + 2];

        // Time since the last update
        int differential = Game.instance.time - objData[ref + 7];

        // As with the chaser, a gap of more than 500 since the last update only re-enters the
        // current state.
        if (differential > 500) {
            changeState(ref, format);
        } else {
            if (state != 8 && state != 9) {
                // Charging and firing
                if (state == 7) {
                    // In state 7 the fire time is whichever comes first of shootDelay (200) and
                    // the animation length. Slot 13 limits this to one shot per visit.
                    String tableName = nameFor(objData[ref]);

                    Animation charsets = Animation.findItem(tableName,
                            keyFor(objData[ref], format));

                    edgeValue = charsets.getLength();

                    // Fire once per state
                    if (objData[ref + 13] == 0
                            && (temporaryMovement > shootDelay
                            || temporaryMovement > edgeValue)) {
                        int shotFactorX = Animation.getOffsetX(charsets,
                                "FAER");
                        int shotFactorY = Animation.getOffsetY(charsets,
                                "FAER");

                        int shotX = objData[ref + 5];

                        // Facing 0 mirrors the marker's X offset and aims at 225; facing 1 aims at
                        // 315.
                        if (objData[ref + 15] == 0) {
                            shotFactorX = -shotFactorX;
                        }

                        int shotY = objData[ref + 6];

                        // Shot angle
                        int angle = 315;

                        if (objData[ref + 15] == 0) {
                            angle = 225;
                        }

                        spawnObject(2005,
                                (shotFactorX + shotX),
                                (shotFactorY + shotY), angle,
                                spawnTable);

                        objData[ref + 13] = 1;
                    }

                    if (temporaryMovement > edgeValue) {
                        // When the animation ends, the runner returns to the state stored in slot
                        // 14, not a fixed one.
                        changeState(ref, objData[ref + 14]);
                    }
                }
                else if (format == 6) {
                    String tableName = nameFor(objData[ref]);

                    edgeValue = Animation.findItem(tableName,
                            keyFor(objData[ref], format)).getLength();

                    // Remove the object once the animation is over
                    if (temporaryMovement > edgeValue) {
                        // Unlike the chaser, there is no early return here. Slot 7 is still
                        // stamped, and the contact check skips state 6.
                        objData[ref] = 0;
                    }
                }
                else if (format == 39) {
                    String tableName = nameFor(objData[ref]);

                    edgeValue = Animation.findItem(tableName,
                            keyFor(objData[ref], format)).getLength();

                    if (temporaryMovement > edgeValue) {
                        // State 39 plays its animation and then begins the orbit patrol in state
                        // 8.
                        changeState(ref, 8);
                    }
                }
            } else {
                // Move back and forth along the orbit
                limitX = (differential * 10000) / objData[ref + 17];

                // Orbit progress works as in updateChaser. Slot 17 must be nonzero, and slot 18
                // holds progress from 0 to 10000.
                seperator = objData[ref + 18];

                if (state == 8) {
                    seperator += limitX;
                }

                if (state == 9) {
                    seperator -= limitX;
                }

                if (seperator > 10000) {
                    changeState(ref, 9);
                    seperator = 10000;
                }

                if (seperator < 0) {
                    changeState(ref, 8);
                    seperator = 0;
                }

                objData[ref + 7] = Game.instance.time;
                objData[ref + 18] = seperator;

                limitX = (objData[ref + 17] * seperator) / 10000;

                // Position on the orbit
                int xOutput[] = new int[2];

                // Angle on the orbit
                int zOutput[] = new int[1];

                computeOrbit(objData[ref + 16], limitX, xOutput, zOutput);

                if (zOutput[0] > 90 && zOutput[0] < 270) {
                    objData[ref + 15] = state == 8 ? 1 : 0;
                } else {
                    objData[ref + 15] = state == 8 ? 0 : 1;
                }

                objData[ref + 5] = xOutput[0];
                objData[ref + 6] = xOutput[1];

                // Gap to the focus point
                differential = focusX - objData[ref + 5];
                limitX = focusY - objData[ref + 6];

                // A charge needs the focus point on the side the runner faces, strictly between 40
                // and 150 away horizontally, and less than 640 below (any height above qualifies).
                // Example: runner X 300 facing 1, focus X 400 gives a gap of 100, which qualifies.
                improved = false;

                // Focus point ahead to the right within charge range
                if (differential > 0 && objData[ref + 15] == 1
                        && Math.abs(differential) > nearMin
                        && Math.abs(differential)
                        < nearMax && limitX < 640) {
                    improved = true;
                }

                // Focus point ahead to the left within charge range
                if (differential < 0 && objData[ref + 15] == 0
                        && Math.abs(differential)
                        > nearMin && Math.abs(differential) < nearMax
                        && limitX < 640) {
                    improved = true;
                }

                // Time since the last charge
                differential = Game.instance.time
                        - objData[ref + 8];

                // Slot 8 records when each charge starts, so charges come at least chargeDelay
                // (2000) apart.
                if (differential > chargeDelay && improved) {
                    objData[ref + 8] = Game.instance.time;

                    changeState(ref, 7);
                }
            }

            Rect collision = buildFocusBox();

            if (format != 6) {
                // On overlap while not paused the runner queues 2006 and starts state 6. The
                // runner has no solid check.
                Rect obstacle = new Rect(objData[ref + 5] - bodyHalfW,
                        objData[ref + 6] - bodyHalfH, bodyHalfW << 1, bodyHalfH
                        << 1);

                if (!isPaused() && obstacle.intersects(collision)) {
                    queueEvent(2006);
                    changeState(ref, 6);
                }
            }

            // Stamps the update time on every path except the stale re-entry above.
            objData[ref + 7] = Game.instance.time;
        }
    }

    /**
     * Hook movement handler
     *
     * @param ref Index of the object's record
     */
    private void updatePickup(int ref) {
        // The hook has no stale check and no state changes. It follows its animation until
        // removal.
        int differential;

        int format = objData[ref + 1];

        // Time spent in the current state
        int duration = Game.instance.time - objData[ref + 2];

        Rect collision = buildFocusBox();

        // trackOffset reads the "D" track of the current state's animation at the elapsed time,
        // giving the hook's X offset (true) and Y offset (false).
        Animation charsets = Animation.findItem(nameFor(objData[ref]),
                keyFor(objData[ref], format));

        // Offset of the hook at the current time
        int limitX = Animation.lookupValue(charsets, true,
                duration, "D", true);
        int limitY = Animation.lookupValue(charsets, false,
                duration, "D", true);

        // Facing 1 subtracts the X offset and any other facing adds it. Example: X 200 with offset
        // 30 gives 170 or 230.
        differential = objData[ref + 5] + limitX;

        if (objData[ref + 15] == 1) {
            differential = objData[ref + 5] - limitX;
        }

        int edgeValue = objData[ref + 6] + limitY;

        // The hook box is 40 by 24, centred on the hook point.
        Rect obstacle = new Rect(differential
                - reachX, edgeValue - reachY, reachX << 1,
                reachY << 1);

        // There is no state change, so event 2 is queued on every call while the boxes overlap and
        // the game is not paused.
        if (collision.intersects(obstacle)
                && !isPaused()) {
            queueEvent(2);
        }

        // Remove the object once the animation is over
        if (duration > charsets.getLength()) {
            // The record is freed once the elapsed time passes the animation length.
            objData[ref] = 0;
        }

        // The stamp is written even after removal in the same call.
        objData[ref + 7] = Game.instance.time;
    }
}
