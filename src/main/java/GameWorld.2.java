/**
 * Holds a level's objects in flat int arrays, where each fixed-size slot is one object, and
 * advances them as time passes. The add methods scan for the first slot whose first int is zero,
 * claim it by writing a nonzero value there, and stamp it with GameCanvas.instance.currentTime.
 * Enemies and platforms also turn a shape's packed points into a path through createPath and read
 * positions with getPathPosition. The update methods compare the current time with stored
 * timestamps to expire hazards, move platforms back and forth along their paths and switch trap
 * states, while damageHero lowers health and picks a hit or death state. Every slot array, and
 * powerLevels for updateHazards, must be allocated before any add or update method runs.
 */
public final class GameWorld
{

    // power level settings; the first entry lengthens how long hazards last
    private static int[] powerLevels = null;
    // enemy slots, 25 ints each
    private int[] enemies;
    // item slots, 7 ints each
    private int[] items;
    // hazard slots, 6 ints each
    private int[] hazards;
    // decoration slots, 5 ints each
    private int[] decorations;
    // trap slots, 9 ints each
    private int[] traps;
    /**
     * Least time, in currentTime units, between two effects spawned by the same hazard in
     * updateHazards.
     */
    private int hazardEffectInterval = 100;
    /**
     * Base hazard lifetime; updateHazards adds 2000 for each level in powerLevels[0] from 1 to 4.
     */
    private int hazardDuration = 7000;
    /**
     * Speeds passed to createPath: platformSpeed serves platform types 1 to 6, and the rest are
     * picked per enemy type in addEnemy.
     */
    private int platformSpeed = 20000;
    private int patrolSpeed = 20000;
    private int fastSpeed = 40000;
    private int chaseSpeed = 22000;
    private int slowSpeed = 12000;
    /**
     * How long a platform rests at either end of its path (states 4 and 5) before updatePlatforms
     * sends it back.
     */
    private int platformWaitTime = 2000;
    /**
     * getEnemyInterval only tests for 1 and 2; any other value keeps the base intervals.
     */
    public int difficulty = 0;
    /**
     * hitsHazard builds a box twice this wide and hazardHeight tall, standing on the hazard's
     * point, so the box is 40 by 60 by default.
     */
    private int hazardHalfWidth = 20;
    private int hazardHeight = 60;
    private int platformWidth = 30;
    private int platformHeight = 20;
    private int widePlatformWidth = 70;
    private int widePlatformHeight = 20;
    /**
     * Copied into each trap slot when it is added, so later changes reach only traps added
     * afterwards.
     */
    private int trapWidth = 25;
    private int trapHeight = 80;
    private int trapDepth = 20;
    /**
     * Tested against the state lists in isHeroOnGround and isHeroInAir; the starting value 10
     * counts as on the ground.
     */
    private int heroState = 10;
    /**
     * A value of 0 mirrors the marker offset used in damageHero.
     */
    private int heroFacing = 1;
    private int heroX = 100;
    private int heroY = 194;
    /**
     * Each hit removes 10, so starting at 20 the hero survives one hit (20 to 10) and the second
     * (10 to 0) leads to a death state.
     */
    private int heroHealth = 20;
    /**
     * Starts well before any hit and is restamped by damageHero for some airborne or special hits.
     */
    private int lastHitTime = -10000;
    // platform slots, 16 ints each
    private int[] platforms = null;

    /**
     * Item slot layout: [0] set to 1 to mark the slot used, [1] 1, [2] spawn time, [3] and [4]
     * position, [5] params[2], [6] params[3] or -1.
     */
    private void addItem(int type, int[] params, int[] position)
    {
        int slot = 0;
        // When every slot is taken the loop ends without writing, so the item is dropped with no
        // signal.
        while (slot != items.length / 7)
        {
            int base = slot * 7;
            if (items[base] != 0)
            {
                slot++;
                continue;
            }
            items[base] = 1;
            items[base + 1] = 1;
            items[base + 2] = GameCanvas.instance.currentTime;
            // [5] is written only when params has a third entry.
            if (params.length > 2)
            {
                items[base + 5] = params[2];
            }
            // Coordinates come from position[1] and position[2]; position[0] is not read here.
            int x = position[1];
            int y = position[2];
            items[base + 3] = x;
            items[base + 4] = y;
            items[base + 6] = -1;
            if (params.length > 3)
            {
                items[base + 6] = params[3];
            }
            break;
        }
    }

    /**
     * Unlike items, the slot's first int holds the given type, so the slot only counts as used
     * when type is nonzero.
     */
    private void addDecoration(int type, int[] position)
    {
        int slot = 0;
        while (slot != decorations.length / 5)
        {
            int base = slot * 5;
            if (decorations[base] != 0)
            {
                slot++;
                continue;
            }
            decorations[base] = type;
            decorations[base + 1] = 1;
            decorations[base + 2] = GameCanvas.instance.currentTime;
            int x = position[1];
            int y = position[2];
            decorations[base + 3] = x;
            decorations[base + 4] = y;
            break;
        }
    }

    /**
     * A new trap starts in state 100 with its size copied from trapWidth, trapHeight and trapDepth
     * into [6] to [8].
     */
    private void addTrap(int type, int[] params, int[] position)
    {
        int slot = 0;
        while (slot != traps.length / 9)
        {
            int base = slot * 9;
            if (traps[base] != 0)
            {
                slot++;
                continue;
            }
            traps[base] = 1;
            traps[base + 1] = 100;
            traps[base + 2] = GameCanvas.instance.currentTime;
            if (params.length > 2)
            {
                traps[base + 5] = params[2];
            }
            int x = position[1];
            int y = position[2];
            traps[base + 3] = x;
            traps[base + 4] = y;
            traps[base + 6] = trapWidth;
            traps[base + 7] = trapHeight;
            traps[base + 8] = trapDepth;
            break;
        }
    }

    // time interval for an enemy type, longer on higher difficulty
    private int getEnemyInterval(int type)
    {
        // Types other than the four listed keep 1000 on every difficulty; for example type 1005
        // starts at 700 and becomes 850 when difficulty is 2.
        int interval = 1000;
        if (type == 1000)
        {
            interval = 500;
        }
        if (type == 1005)
        {
            interval = 700;
        }
        if (type == 1011)
        {
            interval = 600;
        }
        if (type == 1017)
        {
            interval = 1200;
        }
        if (difficulty == 1)
        {
            if (type == 1000)
            {
                interval = 600;
            }
            if (type == 1005)
            {
                interval = 800;
            }
            if (type == 1011)
            {
                interval = 700;
            }
            if (type == 1017)
            {
                interval = 1300;
            }
        }
        if (difficulty == 2)
        {
            if (type == 1000)
            {
                interval = 700;
            }
            if (type == 1005)
            {
                interval = 850;
            }
            if (type == 1011)
            {
                interval = 760;
            }
            if (type == 1017)
            {
                interval = 1350;
            }
        }
        return interval;
    }

    /**
     * Only shapes whose first int is 4 are accepted; any other shape prints a message and returns
     * -1.
     */
    private int addEnemy(int type, int[] params, int[] shape)
    {
        int path = -1;
        if (shape[0] == 4)
        {
            int originX = shape[1];
            int originY = shape[2];
            // shape[5] is the point count and the packed points start at shape[8]; each is
            // unpacked, offset by the origin and stored as an interleaved x,y pair, so 3 points
            // fill 6 ints.
            int pointCount = shape[5];
            int[] points = new int[pointCount << 1];
            for (int k = 0; k != pointCount; k++)
            {
                points[k << 1] = Obj_s.getIntegerPart(shape[k + 8]) + originX;
                points[(k << 1) + 1] = Obj_s.decodeFixed(shape[k + 8]) + originY;
            }
            // The path speed depends on the enemy type.
            if (type == 1001)
            {
                path = createPath(points, patrolSpeed);
            }
            if (type == 1003)
            {
                path = createPath(points, fastSpeed);
            }
            if (type == 1008)
            {
                // Type 1008 moves at 5000 unless params[2] gives its own speed.
                int speed = 5000;
                if (params.length > 2)
                {
                    speed = params[2];
                }
                path = createPath(points, speed);
            }
            if (type == 1010)
            {
                path = createPath(points, chaseSpeed);
            }
            if (type == 1012)
            {
                path = createPath(points, slowSpeed);
            }
            if (type == 1015 || type == 1016)
            {
                path = createPath(points, slowSpeed);
            }
            if (type == 1019)
            {
                path = createPath(points, chaseSpeed);
            }
            // Enemy slot layout: [0] type, [1] and [19] state, [2] and [7] spawn time, [3] to [6]
            // start position twice, [16] path handle, [17] path length, [11] interval.
            for (int slot = 0; slot != enemies.length / 25; slot++)
            {
                int base = slot * 25;
                if (enemies[base] == 0)
                {
                    enemies[base] = type;
                    enemies[base + 1] = 8;
                    if (type == 1003)
                    {
                        enemies[base + 1] = 14;
                    }
                    enemies[base + 19] = 8;
                    enemies[base + 2] = GameCanvas.instance.currentTime;
                    int[] pos = new int[2];
                    int[] segment = new int[1];
                    // Distance 0 puts the enemy at the first point of its path.
                    getPathPosition(path, 0, pos, segment);
                    enemies[base + 3] = pos[0];
                    enemies[base + 4] = pos[1];
                    enemies[base + 5] = pos[0];
                    enemies[base + 6] = pos[1];
                    enemies[base + 7] = GameCanvas.instance.currentTime;
                    enemies[base + 9] = 3;
                    enemies[base + 8] = 0;
                    enemies[base + 10] = Math.abs(randomRange(0, 100));
                    enemies[base + 12] = Math.abs(randomRange(0, 100));
                    enemies[base + 13] = 0;
                    enemies[base + 15] = 0;
                    enemies[base + 16] = path;
                    enemies[base + 17] = getPathLength(path);
                    enemies[base + 18] = 0;
                    // The interval is set before the per-type overrides below, so type 1016 can
                    // replace it.
                    enemies[base + 11] = getEnemyInterval(type);
                    if (type == 1010 && params.length > 2)
                    {
                        // Scales a percentage to the 0..10000 range, so 25 becomes 2500, the same
                        // scale updatePlatforms uses for progress.
                        enemies[base + 18] = params[2] * 10000 / 100;
                    }
                    if (type == 1019)
                    {
                        // Reads the position at distance 10000000 and stores in [21] its
                        // horizontal distance from the start.
                        getPathPosition(path, 10000000, pos, segment);
                        enemies[base + 21] = Math.abs(pos[0] - enemies[base + 3]);
                        // params[2] is multiplied by 1000 into [22] and params[3] is kept as is in
                        // [23].
                        enemies[base + 22] = params[2] * 1000;
                        enemies[base + 23] = params[3];
                    }
                    if (type == 1003 && params.length > 2)
                    {
                        enemies[base + 20] = params[2];
                    }
                    if (type == 1016)
                    {
                        if (params.length > 2)
                        {
                            enemies[base + 21] = params[2];
                            enemies[base + 22] = params[3];
                            enemies[base + 23] = 0;
                            // When type 1016 has parameters, the interval becomes 100000 unless
                            // params[4] supplies one.
                            enemies[base + 11] = 100000;
                        }
                        if (params.length > 4)
                        {
                            enemies[base + 11] = params[4];
                        }
                    }
                    // Returns the slot's base index, not its slot number, so callers can index
                    // enemies directly.
                    return base;
                }
            }
            // Reached only when every enemy slot is in use.
            System.out.println("dedected no room for new enemy ");
            return -1;
        }
        System.out.println("Add moving object type error.  ");
        return -1;
    }

    /**
     * Platform slot layout: [0] type, [1] state, [15] previous state, [2] and [5] timestamps, [3]
     * and [4] position, [10] and [11] previous position, [6] path, [7] path length, [8] and [9]
     * size, [12] id, [13] progress, [14] loop flag.
     */
    private void addPlatform(int type, int[] params, int[] shape)
    {
        if (shape[0] == 4)
        {
            int originX = shape[1];
            int originY = shape[2];
            int pointCount = shape[5];
            int[] points = new int[pointCount << 1];
            for (int k = 0; k != pointCount; k++)
            {
                points[k << 1] = Obj_s.getIntegerPart(shape[k + 8]) + originX;
                points[(k << 1) + 1] = Obj_s.decodeFixed(shape[k + 8]) + originY;
            }
            // Types 1 to 6 move at platformSpeed; any other type gets speed 100.
            int path = createPath(points,
                    type != 1 && type != 2 && type != 3 && type != 4 && type != 5 && type != 6 ? 100
                    : platformSpeed);
            for (int slot = 0; slot != platforms.length / 16; slot++)
            {
                int base = slot * 16;
                if (platforms[base] == 0)
                {
                    platforms[base] = type;
                    // Most types start in state 3, which updatePlatforms leaves still; types 3 and
                    // 5 start in state 1 and begin moving forward at once.
                    platforms[base + 1] = 3;
                    platforms[base + 15] = 3;
                    if (type == 3 || type == 5)
                    {
                        platforms[base + 1] = 1;
                        platforms[base + 15] = 1;
                    }
                    platforms[base + 2] = GameCanvas.instance.currentTime;
                    int[] pos = new int[2];
                    int[] segment = new int[1];
                    getPathPosition(path, 0, pos, segment);
                    platforms[base + 3] = pos[0];
                    platforms[base + 4] = pos[1];
                    platforms[base + 10] = pos[0];
                    platforms[base + 11] = pos[1];
                    platforms[base + 2] = GameCanvas.instance.currentTime;
                    platforms[base + 5] = GameCanvas.instance.currentTime;
                    platforms[base + 6] = path;
                    platforms[base + 7] = getPathLength(path);
                    // Default size 20 by 40, replaced for types 1 to 6.
                    platforms[base + 8] = 20;
                    platforms[base + 9] = 40;
                    if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5)
                    {
                        platforms[base + 8] = platformWidth;
                        platforms[base + 9] = platformHeight;
                    }
                    if (type == 6)
                    {
                        platforms[base + 8] = widePlatformWidth;
                        platforms[base + 9] = widePlatformHeight;
                    }
                    // [12] is the id findPlatformById searches for; -1 means no id.
                    platforms[base + 12] = -1;
                    if (type == 1 || type == 2 || type == 4 || type == 6)
                    {
                        platforms[base + 12] = -1;
                        if (params.length > 2)
                        {
                            platforms[base + 12] = params[2];
                        }
                        // Loop flag: 0 stops at the end of the path in state 5, 1 jumps back to
                        // the start and keeps going.
                        platforms[base + 14] = 0;
                        if (params.length > 3)
                        {
                            platforms[base + 14] = params[3];
                        }
                        if (params.length > 4)
                        {
                            // Start progress given as a percentage and scaled to 0..10000, so 50
                            // becomes 5000.
                            platforms[base + 13] = params[4] * 10000 / 100;
                        }
                    }
                    // Types 3 and 5 read their parameters one place earlier, with no id: params[2]
                    // is the loop flag and params[3] the start progress.
                    if (type != 3 && type != 5)
                    {
                        return;
                    }
                    platforms[base + 14] = 0;
                    if (params.length > 2)
                    {
                        platforms[base + 14] = params[2];
                    }
                    if (params.length > 3)
                    {
                        platforms[base + 13] = params[3] * 10000 / 100;
                    }
                    return;
                }
            }
            // A full array drops the platform without a message.
            return;
        }
        System.out.println("Add moving object type error.  ");
    }

    // keeps the previous state and restarts the state timers
    private void setPlatformState(int base, int state)
    {
        // Resetting [5] makes the next movement step measure time from the change, and [2] is what
        // the rest timer in updatePlatforms compares with platformWaitTime.
        platforms[base + 15] = platforms[base + 1];
        platforms[base + 1] = state;
        platforms[base + 2] = GameCanvas.instance.currentTime;
        platforms[base + 5] = GameCanvas.instance.currentTime;
    }

    /**
     * Unlike setPlatformState, the previous state is not kept.
     */
    private void setTrapState(int base, int state)
    {
        traps[base + 1] = state;
        traps[base + 2] = GameCanvas.instance.currentTime;
    }

    private boolean hitsHazard(Rect rect)
    {
        // One rectangle is reused for every hazard; only its position changes inside the loop.
        Rect hazardRect = new Rect();
        hazardRect.width = hazardHalfWidth << 1;
        hazardRect.height = hazardHeight;
        for (int slot = 0; slot != hazards.length / 6; slot++)
        {
            int base = slot * 6;
            if (hazards[base] == 1)
            {
                // The hazard's point is the bottom centre of its box: with the defaults it spans
                // x-20 to x+20 and y-60 to y.
                hazardRect.x = hazards[base + 3] - hazardHalfWidth;
                hazardRect.y = hazards[base + 4] - hazardHeight;
                if (hazardRect.intersects(rect))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateHazards()
    {
        for (int slot = 0; slot != hazards.length / 6; slot++)
        {
            int base = slot * 6;
            if (hazards[base] == 1)
            {
                // [5] is the time of the last spawned effect and [2] the hazard's spawn time.
                int sinceEffect = GameCanvas.instance.currentTime - hazards[base + 5];
                int age = GameCanvas.instance.currentTime - hazards[base + 2];
                if (sinceEffect > hazardEffectInterval)
                {
                    hazards[base + 5] = GameCanvas.instance.currentTime;
                    // The effect lands at a random spot inside the hazard's box.
                    int effectX = hazards[base + 3] + randomRange(0, hazardHalfWidth << 1) - hazardHalfWidth;
                    int effectY = hazards[base + 4] - randomRange(0, hazardHeight);
                    addEffect(8, effectX, effectY);
                }
                int lifetime = hazardDuration;
                // Each power level adds 2000, so level 3 gives 7000 + 6000 = 13000; values outside
                // 0..4 keep the base lifetime.
                switch (powerLevels[0])
                {
                    case 0:
                        lifetime = hazardDuration;
                        break;
                    case 1:
                        lifetime = hazardDuration + 2000;
                        break;
                    case 2:
                        lifetime = hazardDuration + 4000;
                        break;
                    case 3:
                        lifetime = hazardDuration + 6000;
                        break;
                    case 4:
                        lifetime = hazardDuration + 8000;
                        break;
                    default:
                        break;
                }
                if (age > lifetime)
                {
                    // Zeroing the first int frees the slot for reuse by the add methods.
                    hazards[base] = 0;
                }
            }
        }
    }

    private void updatePlatforms()
    {
        for (int slot = 0; slot != platforms.length / 16; slot++)
        {
            int base = slot * 16;
            // Only platform types 1 to 6 move; other nonzero types and empty slots skip straight
            // to the timestamp update.
            if (platforms[base] == 1 || platforms[base] == 2 || platforms[base] == 3 || platforms[base] == 4
                    || platforms[base] == 5 || platforms[base] == 6)
            {
                int state = platforms[base + 1];
                // States 1 (forward) and 2 (backward) move along the path; 4 and 5 rest at the
                // start and end; 3 does nothing.
                if (platforms[base + 1] != 2 && platforms[base + 1] != 1)
                {
                    if (state == 4 || state == 5)
                    {
                        // While resting, the previous position equals the current one, so the
                        // platform reports no motion.
                        platforms[base + 10] = platforms[base + 3];
                        platforms[base + 11] = platforms[base + 4];
                        int waited = GameCanvas.instance.currentTime - platforms[base + 2];
                        // Types 1 and 6 are never restarted by this timer and stay at rest.
                        if (waited > platformWaitTime && platforms[base] != 1 && platforms[base] != 6)
                        {
                            if (platforms[base + 1] == 4)
                            {
                                // Resting at the start sends the platform forward from progress 0;
                                // resting at the end sends it back from 10000.
                                setPlatformState(base, 1);
                                platforms[base + 13] = 0;
                            }
                            else
                            {
                                setPlatformState(base, 2);
                                platforms[base + 13] = 10000;
                            }
                        }
                    }
                }
                else
                {
                    // progress along the path, scaled to 0..10000
                    int step = (GameCanvas.instance.currentTime - platforms[base + 5]) * 10000 / platforms[base + 7];
                    // For example 50 time units on a path of length 2000 give 50 * 10000 / 2000 =
                    // 250, a quarter of one percent per unit of 10.
                    int progress = platforms[base + 13];
                    if (platforms[base + 1] == 1)
                    {
                        progress += step;
                    }
                    if (platforms[base + 1] == 2)
                    {
                        progress -= step;
                    }
                    // Overshooting the end either stops the platform at the end (flag 0) or
                    // restarts it from the start still moving forward (flag 1).
                    if (progress > 10000)
                    {
                        if (platforms[base + 14] == 0)
                        {
                            setPlatformState(base, 5);
                            progress = 10000;
                        }
                        if (platforms[base + 14] == 1)
                        {
                            setPlatformState(base, 1);
                            progress = 0;
                        }
                    }
                    // Going back past the start always stops the platform there; there is no
                    // looping in that direction.
                    if (progress < 0)
                    {
                        setPlatformState(base, 4);
                        progress = 0;
                    }
                    platforms[base + 13] = progress;
                    // Converts progress back to a path distance, so length 2000 at progress 2500
                    // gives 500.
                    int distance = platforms[base + 7] * progress / 10000;
                    int[] pos = new int[2];
                    int[] segment = new int[1];
                    getPathPosition(platforms[base + 6], distance, pos, segment);
                    // The old position is saved first, so [10],[11] to [3],[4] is the movement
                    // made in this update.
                    platforms[base + 10] = platforms[base + 3];
                    platforms[base + 11] = platforms[base + 4];
                    platforms[base + 3] = pos[0];
                    platforms[base + 4] = pos[1];
                }
            }
            // Runs for every slot, so the next step always measures only the time since this
            // update.
            platforms[base + 5] = GameCanvas.instance.currentTime;
        }
    }

    private void updateTraps()
    {
        for (int slot = 0; slot != traps.length / 9; slot++)
        {
            int base = slot * 9;
            // [2] is restamped by addTrap and setTrapState, so elapsed is the time spent in the
            // current state.
            int elapsed = GameCanvas.instance.currentTime - traps[base + 2];
            int kind = traps[base];
            if (kind != 0)
            {
                int state = traps[base + 1];
                // Only a kind-1 trap in state 3 changes here: it moves to state 102 once the
                // duration of animation "43" in objects.anm3 has passed.
                if (kind == 1 && state == 3)
                {
                    Animation animation = Animation.findItem("objects.anm3", "43");
                    state = animation.getLength();
                    if (elapsed > state)
                    {
                        setTrapState(base, 102);
                    }
                }
            }
        }
    }

    private boolean isHeroOnGround()
    {
        // The ground and air lists share no state, and a state in neither list, such as 20, makes
        // both checks false, which changes which branch damageHero takes.
        return heroState == 11 || heroState == 34 || heroState == 37 || heroState == 39 || heroState == 38
                || heroState == 10 || heroState == 60 || heroState == 59;
    }

    private boolean isHeroInAir()
    {
        return heroState == 18 || heroState == 15 || heroState == 26 || heroState == 28 || heroState == 27
                || heroState == 25 || heroState == 30 || heroState == 16;
    }

    private void damageHero(int cause)
    {
        // The clamp keeps health between 0 and 100.
        heroHealth -= 10;
        heroHealth = Helper.clamp(heroHealth, 0, 100);
        if (heroHealth == 0)
        {
            // A hero already in death state 45, 46, 47 or 57 gets no second death state or effect.
            if (heroState != 45 && heroState != 47 && heroState != 46 && heroState != 57)
            {
                boolean onGround = isHeroOnGround();
                boolean inAir = isHeroInAir();
                // If the hero is neither grounded nor airborne, the state is left unchanged but
                // the effect still plays.
                if (cause == 2)
                {
                    if (onGround)
                    {
                        setHeroState(45);
                    }
                    else if (inAir)
                    {
                        setHeroState(46);
                    }
                    addEffect(2, heroX, heroY);
                }
                else if (cause != 7 && cause != 2008 && cause != 102 && cause != 2003 && cause != 2011)
                {
                    if (onGround)
                    {
                        setHeroState(47);
                    }
                    else
                    {
                        setHeroState(46);
                    }
                    addEffect(2, heroX, heroY);
                }
                else
                {
                    if (onGround)
                    {
                        setHeroState(57);
                    }
                    else if (inAir)
                    {
                        setHeroState(46);
                    }
                    addEffect(2, heroX, heroY);
                }
            }
        }
        else
        {
            // A cause that matches none of the groups below, such as 3, lowers health with no
            // state change, effect or timestamp.
            boolean onGround = isHeroOnGround();
            boolean inAir = isHeroInAir();
            // Grounded hits give 41 and airborne hits 42; lastHitTime is stamped only off the
            // ground, but always for causes 2001 and 2002.
            if (cause == 2 || cause == 4 || cause == 5 || cause == 1000 || cause == 2001 || cause == 2002
                    || cause == 2004 || cause == 2005 || cause == 2006 || cause == 2007)
            {
                if (onGround)
                {
                    setHeroState(41);
                }
                else
                {
                    if (inAir)
                    {
                        setHeroState(42);
                    }
                    lastHitTime = GameCanvas.instance.currentTime;
                }
                if (cause == 2001 || cause == 2002)
                {
                    lastHitTime = GameCanvas.instance.currentTime;
                }
                addEffect(2, heroX, heroY);
            }
            if (cause == 7 || cause == 2008 || cause == 2011)
            {
                if (onGround)
                {
                    setHeroState(43);
                }
                else
                {
                    if (inAir)
                    {
                        setHeroState(42);
                    }
                    lastHitTime = GameCanvas.instance.currentTime;
                }
                addEffect(2, heroX, heroY);
            }
            if (cause == 102)
            {
                // Cause 102 always gives state 43 and stamps the hit time, wherever the hero is.
                setHeroState(43);
                addEffect(2, heroX, heroY);
                lastHitTime = GameCanvas.instance.currentTime;
            }
            if (cause == 2003)
            {
                // State 20 is in neither list, so it reaches this branch only when the hero is not
                // grounded.
                if (onGround)
                {
                    setHeroState(43);
                }
                else if (heroState == 20)
                {
                    // move the hero by the animation's "D" marker offset
                    Animation animation = Animation.findItem("hero.anm3", heroAnimName(heroState));
                    int offsetX = Animation.getOffsetX(animation, "D");
                    int offsetY = Animation.getOffsetY(animation, "D");
                    if (heroFacing == 0)
                    {
                        offsetX = -offsetX;
                    }
                    heroX += offsetX;
                    heroY += offsetY;
                    setHeroState(18);
                }
                addEffect(2, heroX, heroY);
                lastHitTime = GameCanvas.instance.currentTime;
            }
        }
    }

    /**
     * Returns the base index of the first used slot whose id matches, or -1; asking for -1 matches
     * the first platform that has no id.
     */
    private int findPlatformById(int id)
    {
        int base;
        for (int slot = 0; slot != platforms.length / 16; slot++)
        {
            base = slot * 16;
            int kind = platforms[base];
            if (kind != 0 && platforms[base + 12] == id)
            {
                return base;
            }
        }
        base = -1;
        return base;
    }
}
