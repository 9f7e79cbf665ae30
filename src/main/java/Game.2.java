/*
 * Runs one level's moving objects (enemies, bonuses, shots, effects, particles and several kinds
 * of bullet), each kept as fixed-stride records in a flat int array whose first element is the
 * record's type, where zero marks a free slot. The add methods fill the first free slot and
 * silently drop the request when every slot is taken, except the bullet adders, which print a
 * message. Each update pass derives a bullet's current position from its spawn time and
 * Engine.instance.time, removes it by zeroing its type, and spawns bonuses or particles where it
 * lands. The draw passes then map world coordinates through toScreenX and toScreenY and pick an
 * animation by type. Enemy records change state only through setState, which also drives the
 * shared phase and drop timers.
 */
import javax.microedition.lcdui.Graphics;

public final class Game {
    private static int[] spawnXs;
    private static int[] spawnYs;
    private static int maskX;
    private static int maskY;
    private static int[] trackXs;
    private static int[] trackYs;
    private int[] shots;
    private int[] fxSlots;
    private int[] effects;
    private int[] bullets;
    private int[] isoBullets;
    private Object[] gameObjects;
    private int[] enemies;
    private int[] particles;
    private int[] bonuses;
    /**
     * Minimum gap, in the same units as Engine.instance.time, between two triggers of one enemy in
     * checkTrigger.
     */
    private long idleTime = 4000;
    private int ammoCost = 17;
    /**
     * Divisors that turn a stored direction component times elapsed time into a distance for the
     * straight-line bullet types; a larger divisor gives a slower bullet.
     */
    private long divShot = 10000;
    private long divEnemy4 = 9000;
    private long divDefault = 9000;
    private long divFlyer = 16000;
    /**
     * Tuning for the type 6 arc in updateBullets: the x and y rates are divided by 30000 and the
     * squared term by 90000.
     */
    private long sideSpeed = 2000;
    private long dropSpeed = 3000;
    private long accelFactor = 18;
    private long dropBoost = 4000;
    /**
     * Elapsed time after which the type 6 arc stops using its curve and falls at the straight
     * dropBoost rate.
     */
    private int farLimit = 1200;
    /**
     * checkTrigger compares hitRangeX with the vertical distance and hitRangeY with the horizontal
     * one.
     */
    private int hitRangeX = 36;
    private int hitRangeY = 35;
    private int ammoRange = 10;
    private int originX = 100;
    private int originY = 194;
    private int ammoLeft = 20;
    private int currentState = -1;
    private boolean stateFlag = false;
    public int weapon = -1;
    private long startTime = 0;
    private int duration = 1000;
    private boolean soundLoaded = false;
    private int kindPlate = 1;
    private int kindMine = 2;
    private int kindBomb = 3;
    private int kindCoin = 4;
    private int kindBlock = 5;
    private int dropTime = 0;
    private boolean boostFlag = false;
    private int phase = 2;
    private int phaseTime = 0;
    private long bossHitTime = 0;
    private int mode = -1;

    /* ---- enemy state management ---- */
    private void setState(int i, int newState) {
        // Slot 14 keeps the last different state, so re-entering the same state keeps it, while
        // slot 19 always takes the previous value.
        if (this.enemies[i + 1] != newState)
            this.enemies[i + 14] = this.enemies[i + 1];
        this.enemies[i + 19] = this.enemies[i + 1];
        this.enemies[i + 1] = newState;
        this.enemies[i + 2] = Engine.instance.time;
        // Snapshots the current position (slots 5 and 6) into slots 3 and 4 and stamps slots 2 and
        // 7 with the time, so the new state's motion can be measured from this moment.
        this.enemies[i + 3] = this.enemies[i + 5];
        this.enemies[i + 4] = this.enemies[i + 6];
        this.enemies[i + 7] = Engine.instance.time;
        if (newState == 7 || newState == 10 || newState == 11)
            this.enemies[i + 13] = 0;
        // State 25 starts the drop phase (phase 4) and state 27 returns to phase 2; both restart
        // phaseTime.
        if (newState == 25) {
            Engine target = Engine.instance;
            boolean bool = false;
            this.boostFlag = bool;
            this.dropTime = target.time;
            this.phase = 4;
            this.phaseTime = Engine.instance.time;
        }
        if (newState == 27) {
            this.phase = 2;
            this.phaseTime = Engine.instance.time;
        }
    }

    /* ---- bonus drawing ---- */
    private void drawBonuses(Graphics g) {
        String sprite = null;
        String action = null;
        // Bonus records have a stride of 7: type, spawn x and y, start time, a second timestamp,
        // and the draw position in slots 5 and 6.
        for (int i = 0; i != this.bonuses.length / 7; i++) {
            int base = i * 7;
            int elapsed = Engine.instance.time - this.bonuses[base + 3];
            int type = this.bonuses[base];
            if (type != 0) {
                int drawX = toScreenX(this.bonuses[base + 5], this.bonuses[base + 6]);
                int drawY = toScreenY(this.bonuses[base + 5], this.bonuses[base + 6]);
                if (type == 1) { sprite = "shot.anm3"; action = "14"; }
                if (type == 2) { sprite = "interface.anm3"; action = "20"; }
                if (type == 3) { sprite = "interface.anm3"; action = "21"; }
                if (type == 17) { sprite = "interface.anm3"; action = "31"; }
                if (type == 4) { sprite = "interface.anm3"; action = "22"; }
                if (type == 15) { sprite = "interface.anm3"; action = "27"; }
                if (type == 16) { sprite = "interface.anm3"; action = "28"; }
                if (type == 5) { sprite = "enemy_1.anm3"; action = "17"; }
                if (type == 6) { sprite = "enemy_4.anm3"; action = "25"; }
                if (type == 7) { sprite = "hero.anm3"; action = "87"; }
                if (type == 8) { sprite = "shot.anm3"; action = "15"; }
                if (type == 13) { sprite = "objects.anm3"; action = "39"; }
                if (type == 9) { sprite = "shot.anm3"; action = "10"; }
                if (type == 10) { sprite = "shot.anm3"; action = "23"; }
                if (type == 14) { sprite = "shot.anm3"; action = "27"; }
                if (type == 11) { sprite = "shot.anm3"; action = "21"; }
                if (type == 12) { sprite = "shot.anm3"; action = "22"; }
                // Once the animation has run longer than its own length the record is freed, so
                // every bonus plays its animation once and then disappears.
                if (action != null) {
                    Animation.drawItem
                        (g, action, sprite, false, drawX, drawY, elapsed, 0, true, false);
                    Animation figure = Animation.findItem(sprite, action);
                    int figLength = figure.getLength();
                    if (elapsed > figLength)
                        this.bonuses[base] = 0;
                }
            }
        }
    }

    /* ---- track interpolation ---- */
    private void updateTrack(int[] pos) {
        // Picks the track sample in proportion to elapsed time. With duration 1000, a 20-entry
        // track and 500 elapsed, the index is 20 * 500 / 1000 = 10. It is clamped to the last
        // entry, and once the duration has passed pos is left untouched.
        if (Engine.instance.time - this.startTime < this.duration) {
            int idx = Engine.instance.time - (int) this.startTime;
            idx = this.trackXs.length * idx / this.duration;
            idx = Helper.clamp(idx, 0, this.trackXs.length - 1);
            pos[0] = this.trackXs[idx];
            pos[1] = this.trackYs[idx];
        }
        // In mode 3 the y value is replaced every call by a sine of the time taken modulo 360,
        // scaled by 3/1024 and shifted by -3, so it overrides the track value.
        if (this.mode == 3) {
            pos[1] = Helper.sin(Engine.instance.time % 360) * 3 / 1024 - 3;
        }
    }

    /**
     * Restarts the track playback used by updateTrack; updateBullets calls it when a type 4 bullet
     * hits inside the screen rectangle.
     */
    private void resetStartTime() {
        this.startTime = Engine.instance.time;
    }

    /* ---- bonus spawning ---- */
    private void addBonus(int type, int x, int y) {
        int i = 0;
        // A type of 0 would leave the slot looking free, so callers pass a nonzero type.
        while (i != this.bonuses.length / 7) {
            int base = i * 7;
            if (this.bonuses[base] != 0)
                i++;
            else {
                this.bonuses[base] = type;
                this.bonuses[base + 1] = x;
                this.bonuses[base + 2] = y;
                this.bonuses[base + 5] = x;
                this.bonuses[base + 6] = y;
                this.bonuses[base + 4] = Engine.instance.time;
                // Slot 3 is the start time that drawBonuses measures animation age from.
                this.bonuses[base + 3] = Engine.instance.time;
                break;
            }
        }
    }

    /* ---- state machine ---- */
    private void setCurrentState(int stateId) {
        this.currentState = stateId;
        // Any state other than -1 places the mask 45 right of and 72 above the origin (145, 122
        // with the defaults) and spawns at the first spawn point; -1 instead calls setFlag(true).
        if (stateId != -1) {
            this.stateFlag = false;
            maskX = this.originX + 45;
            maskY = this.originY - 72;
            spawnPoint(spawnXs[0], spawnYs[0], true);
        } else
            setFlag(true);
    }

    /* ---- shot spawning ---- */
    private void addShot(int srcX, int srcY, int velX, int velY,
            int destX, int destY, int targetX, int targetY,
            int spread, int delay, int weaponType) {
        int i = 0;
        // Shot records have a stride of 13. Slots 10 and 11 start at zero, and slot 12 holds the
        // delay. A weaponType of 0 would leave the slot free.
        while (i != this.shots.length / 13) {
            int base = i * 13;
            if (this.shots[base] != 0)
                i++;
            else {
                this.shots[base] = weaponType;
                this.shots[base + 1] = srcX;
                this.shots[base + 2] = srcY;
                this.shots[base + 3] = velX;
                this.shots[base + 4] = velY;
                this.shots[base + 5] = destX;
                this.shots[base + 6] = destY;
                this.shots[base + 7] = targetX;
                this.shots[base + 8] = targetY;
                this.shots[base + 9] = spread;
                this.shots[base + 10] = 0;
                this.shots[base + 11] = 0;
                this.shots[base + 12] = delay;
                break;
            }
        }
    }

    /* ---- enemy spawning ---- */
    private void addEnemy(int spawnX, int spawnDelay, int spawnY,
            int amplitude, int direction, int type) {
        int i = 0;
        while (i != this.enemies.length / 25) {
            int base = i * 25;
            if (this.enemies[base] != 0)
                i++;
            else {
                this.enemies[base] = type;
                // New enemies start in state 0 with slots 2 and 7 set to the spawn time. Slot 8,
                // the last trigger time, is 0, so checkTrigger's idle gap counts from time zero.
                this.enemies[base + 1] = 0;
                this.enemies[base + 2] = Engine.instance.time;
                this.enemies[base + 5] = spawnX;
                this.enemies[base + 6] = spawnY;
                this.enemies[base + 7] = Engine.instance.time;
                this.enemies[base + 8] = 0;
                this.enemies[base + 21] = spawnDelay;
                this.enemies[base + 22] = amplitude;
                this.enemies[base + 23] = direction;
                break;
            }
        }
    }

    /* ---- effect spawning ---- */
    private void addEffect(int x, int y, int vx, int vy,
            int spriteId, int spread, int lifetime) {
        // Only the first call ever loads a file, named after that call's spriteId; later sprite
        // ids are not loaded here.
        if (!this.soundLoaded) {
            this.soundLoaded = true;
            String sound = spriteId + ".mov3";
            Animation.loadGroup(sound);
        }
        int i = 0;
        // Effect records have a stride of 9. Slot 0 is just an in-use flag of 1, and slot 5 starts
        // at zero.
        while (i != this.fxSlots.length / 9) {
            int base = i * 9;
            if (this.fxSlots[base] != 0)
                i++;
            else {
                this.fxSlots[base] = 1;
                this.fxSlots[base + 1] = x;
                this.fxSlots[base + 2] = y;
                this.fxSlots[base + 3] = vx;
                this.fxSlots[base + 4] = vy;
                this.fxSlots[base + 5] = 0;
                this.fxSlots[base + 6] = spriteId;
                this.fxSlots[base + 7] = spread;
                this.fxSlots[base + 8] = lifetime;
                break;
            }
        }
    }

    /* ---- particle spawning ---- */
    private void addParticle(int x, int y, int vx, int vy, int typeId) {
        int i = 0;
        while (i != this.effects.length / 7) {
            int base = i * 7;
            if (this.effects[base] != 0)
                i++;
            else {
                // Marks the record as in use with 1; the kind of particle goes in slot 6.
                this.effects[base] = 1;
                this.effects[base + 1] = x;
                this.effects[base + 2] = y;
                this.effects[base + 3] = vx;
                this.effects[base + 4] = vy;
                this.effects[base + 5] = 0;
                this.effects[base + 6] = typeId;
                break;
            }
        }
    }

    /* ---- bullet spawning (static) ---- */
    private static void addBullet(int type, int originX, int originY, int angleX, int[] bulletArr) {
        int i = 0;
        while (i != bulletArr.length / 9) {
            int base = i * 9;
            if (bulletArr[base] != 0)
                i++;
            else {
                bulletArr[base] = type;
                // Stores the direction as cos and negated sin of the angle. updateBullets
                // multiplies these by elapsed time for the straight-line types and reads only the
                // sign of slot 1 for type 6 and for sprite flipping.
                bulletArr[base + 1] = Helper.cos(angleX);
                bulletArr[base + 2] = -Helper.sin(angleX);
                bulletArr[base + 3] = originX;
                bulletArr[base + 4] = originY;
                // Slots 7 and 8 hold the current position and start at the origin in slots 3 and
                // 4. Slot 5 is the spawn time that all motion is measured from.
                bulletArr[base + 7] = originX;
                bulletArr[base + 8] = originY;
                bulletArr[base + 5] = Engine.instance.time;
                bulletArr[base + 6] = Engine.instance.time;
                return;
            }
        }
        System.out.println("dedected no room for new bullet: ");
    }

    /* ---- isometric bullet spawning ---- */
    private void addIsoBullet(int originX, int originY, int delay, int type) {
        int i = 0;
        while (i != this.isoBullets.length / 8) {
            int base = i * 8;
            if (this.isoBullets[base] != 0)
                i++;
            else {
                this.isoBullets[base] = type;
                this.isoBullets[base + 1] = originX;
                this.isoBullets[base + 2] = originY;
                // Types other than these five kinds leave slots 3 and 4 with whatever an earlier
                // record in the slot held.
                if (type == this.kindPlate || type == this.kindBlock) {
                    this.isoBullets[base + 3] = 960;
                    this.isoBullets[base + 4] = 960;
                }
                if (type == this.kindMine || type == this.kindBomb || type == this.kindCoin) {
                    this.isoBullets[base + 3] = 0;
                    this.isoBullets[base + 4] = 0;
                }
                // Both timestamps lie delay in the future, so the bullet's clock starts only after
                // the delay.
                this.isoBullets[base + 6] = Engine.instance.time + delay;
                this.isoBullets[base + 7] = Engine.instance.time + delay;
                return;
            }
        }
        System.out.println("dedected no room for new iso bullet: ");
    }

    /* ---- bullet collision and update ---- */
    private void updateBullets(int[] bulletArr) {
        // Two rectangles in screen coordinates: a wide margin around the screen used to cull
        // bullets and gate hit effects, and the 360 by 640 area that gates resetStartTime.
        Rect hitArea = new Rect(0 - 720 / 4, 0 - 1280 / 4, 720, 1280);
        Rect safeArea = new Rect(0, 0, 360, 640);
        for (int i = 0; i != bulletArr.length / 9; i++) {
            int base = i * 9;
            int elapsed = Engine.instance.time - bulletArr[base + 5];
            bulletArr[base + 6] = Engine.instance.time;
            int bulletType = bulletArr[base];
            // Straight-line types other than those listed below keep divShot as their divisor.
            int divisor = (int) this.divShot;
            if (bulletType == 1)
                divisor = (int) this.divShot;
            if (bulletType == 4)
                divisor = (int) this.divEnemy4;
            if (bulletType == 2008)
                divisor = (int) this.divDefault;
            if (bulletType == 2009)
                divisor = (int) this.divDefault;
            if (bulletType == 2010)
                divisor = (int) this.divFlyer;
            if (bulletType == 2011)
                divisor = (int) this.divDefault;
            // Type 0 (free) and type 6 skip straight-line motion; free slots keep their stale
            // position.
            if (bulletType == 0 || bulletType == 6) {
                if (bulletType == 6) {
                    // ballistic arc: rises, then falls faster once farLimit is passed
                    long l = elapsed;
                    // Before farLimit, y = start - 3000*t/30000 + 18*t*t/90000. At t = 600 that is
                    // -60 + 72 = +12 and x moves 40. At t = 1500, t is capped at 1200, giving -120
                    // + 288, plus 4000*300/30000 = 40, so y is 208 past the start.
                    if (l > this.farLimit) l = this.farLimit;
                    long y = bulletArr[base + 4]
                            - this.dropSpeed * l / 30000L
                            + this.accelFactor * l * l / 90000L;
                    if (elapsed > this.farLimit) {
                        long extra = elapsed - this.farLimit;
                        y += this.dropBoost * extra / 30000L;
                    }
                    long x;
                    // Only the sign of the stored cos decides which way the arc drifts; its size
                    // is ignored.
                    if (bulletArr[base + 1] < 0)
                        x = bulletArr[base + 3] - this.sideSpeed * l / 30000L;
                    else
                        x = bulletArr[base + 3] + this.sideSpeed * l / 30000L;
                    bulletArr[base + 7] = (int) x;
                    bulletArr[base + 8] = (int) y;
                }
            } else {
                // Straight-line position is start + direction * elapsed / divisor. With a
                // component of 1000, 2000 elapsed and divisor 10000, that moves 200.
                bulletArr[base + 7] = bulletArr[base + 3] + bulletArr[base + 1] * elapsed / divisor;
                bulletArr[base + 8] = bulletArr[base + 4] + bulletArr[base 
                 + 2] * elapsed / divisor;
            }
            int screenX = toScreenX(bulletArr[base + 7], bulletArr[base + 8]);
            int screenY = toScreenY(bulletArr[base + 7], bulletArr[base + 8]);
            // These types are removed once they leave the culling rectangle; types 4 and 2008 are
            // removed instead when they fall below the ground.
            if ((bulletType == 2 || bulletType == 5 || bulletType == 2004 || bulletType == 2005 || bulletType == 2009 || bulletType == 2010) && !hitArea.contains(screenX, screenY))
                bulletArr[base] = 0;
            if (bulletType == 4 || bulletType == 2008) {
                int groundY = MapLayer.groundLevel();
                if (bulletArr[base + 8] > groundY)
                    bulletArr[base] = 0;
            }
            // When a listed type touches a game object it is always removed. The impact bonus
            // appears only inside the culling rectangle, which avoids spawning effects far off
            // screen.
            if ((bulletType == 2 || bulletType == 5 || bulletType == 4 || bulletType == 6 || bulletType == 2004 || bulletType == 2005 || bulletType == 2008 || bulletType == 2011) && checkCollision(bulletArr[base + 7], bulletArr[base + 8], this.gameObjects, false, true, false) != 0) {
                bulletArr[base] = 0;
                if (hitArea.contains(screenX, screenY)) {
                    if (bulletType == 2)
                        addBonus(1, bulletArr[base + 7], bulletArr[base + 8]);
                    if (bulletType == 5)
                        addBonus(6, bulletArr[base + 7], bulletArr[base + 8]);
                    if (bulletType == 2008 || bulletType == 2005 || bulletType == 2011)
                        addBonus(13, bulletArr[base + 7], bulletArr[base + 8]);
                    if (bulletType == 4) {
                        addBonus(5, bulletArr[base + 7], bulletArr[base + 8]);
                        addBonus(7, bulletArr[base + 7], bulletArr[base + 8]);
                        if (safeArea.contains(screenX, screenY))
                            resetStartTime();
                    }
                    if (bulletType == 6) {
                        addBonus(1, bulletArr[base + 7], bulletArr[base + 8]);
                        // From here screenX and screenY hold world coordinates, so the particle
                        // stores world coordinates. The particle stride is 6.
                        screenX = bulletArr[base + 7];
                        screenY = bulletArr[base + 8];
                        for (int j = 0; j != this.particles.length / 6; j++) {
                            int pb = j * 6;
                            if (this.particles[pb] == 0) {
                                this.particles[pb] = 1;
                                this.particles[pb + 1] = 2;
                                this.particles[pb + 2] = Engine.instance.time;
                                this.particles[pb + 3] = screenX;
                                this.particles[pb + 4] = screenY;
                                break;
                            }
                        }
                    }
                }
            }
            // Only records in the player-side bullets array can hit the play area, and only while
            // isBlocked() is false; a bullet removed above is skipped.
            if (bulletArr == this.bullets && bulletArr[base] != 0) {
                Rect playArea = getPlayArea();
                if (playArea.contains(bulletArr[base + 7], bulletArr[base + 8]) && !isBlocked()) {
                    if (this.weapon != 18) {
                        hitEnemy(bulletArr[base]);
                        addBonus(1, bulletArr[base + 7], bulletArr[base + 8]);
                    } else if (this.ammoRange != 63) {
                        this.ammoLeft -= this.ammoCost;
                        this.ammoLeft = Helper.clamp(this.ammoLeft, 0, 100);
                        addBonus(9, bulletArr[base + 7], bulletArr[base + 8]);
                    } else {
                        addBonus(13, bulletArr[base + 7], bulletArr[base + 8]);
                        this.bossHitTime = Engine.instance.time;
                    }
                    bulletArr[base] = 0;
                }
            }
        }
    }

    /* ---- bullet drawing ---- */
    private void drawBullets(Graphics g, int[] bulletArr) {
        for (int i = 0; i != bulletArr.length / 9; i++) {
            int base = i * 9;
            int elapsed = Engine.instance.time - bulletArr[base + 5];
            int bulletType = bulletArr[base];
            int drawX = toScreenX(bulletArr[base + 7], bulletArr[base + 8]);
            int drawY = toScreenY(bulletArr[base + 7], bulletArr[base + 8]);
            if (bulletType == 2) {
                boolean bool = true;
                // Sprites are drawn flipped unless the direction component in slot 1 is positive.
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawItem(g, "17", "enemy_2.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 2005)
                Animation.drawItem(g, "18", "hero_bots.anm3", true, drawX, drawY, elapsed, 0, true, false);
            if (bulletType == 2004) {
                boolean bool = true;
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawItem(g, "17", "enemy_5.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 2008) {
                boolean bool = true;
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawItem(g, "35", "objects.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 4) {
                // off-screen marker while the bullet is above the top edge
                if (drawY < -42)
                    Animation.drawItem(g, "23", "interface.anm3", false, drawX, 42, elapsed, 0, true, false);
                Animation.drawItem(g, "12", "enemy_1.anm3", false, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 5) {
                boolean bool = true;
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawItem(g, "16", "enemy_4.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            // These types always draw the first frame, since elapsed is passed as 0; type 2011
            // instead animates on the global time.
            if (bulletType == 6)
                Animation.drawItem(g, "14", "shot.anm3", true, drawX, drawY, 0, 0, true, false);
            if (bulletType == 2009)
                Animation.drawItem(g, "35", "objects.anm3", true, drawX, drawY, 0, 0, true, false);
            if (bulletType == 2010)
                Animation.drawItem(g, "43", "train.anm3", true, drawX, drawY, 0, 0, true, false);
            if (bulletType == 2011)
                Animation.drawItem(g, "35", "boss_4.anm3", false, drawX, drawY, Engine.instance.time, 0, true, false);
        }
    }

    /* ---- enemy trigger check ---- */
    private void checkTrigger(int i) {
        // Slot 15 is the facing: 0 triggers only on an enemy to the right of the origin and 1 only
        // on one to the left. Slot 12 must be below 100.
        int facing = this.enemies[i + 15];
        int distY = Math.abs(this.enemies[i + 6] - this.originY);
        int distX = this.enemies[i + 5] - this.originX;
        int idle = Engine.instance.time - this.enemies[i + 8];
        boolean bool = false;
        if (distX > 0 && facing == 0
         || distX < 0 && facing == 1)
            bool = true;
        // With origin x 100, an enemy at x 120 facing 0 passes the horizontal test: 20 is positive
        // and under hitRangeY, 35.
        if (this.enemies[i + 12] < 100 && distY < this.hitRangeX && idle > this.idleTime && Math.abs(distX) < this.hitRangeY && bool) {
            // Reuses facing to hold the enemy's screen x, its world x minus the scroll. A trigger
            // is accepted only strictly inside 0..360.
            facing = this.enemies[i + 5];
            facing -= MapLayer.cameraX();
            if (facing > 0 && facing < 360) {
                // Recording the trigger time restarts the idleTime gap. State 7 also clears slot
                // 13 in setState.
                this.enemies[i + 8] = Engine.instance.time;
                setState(i, 7);
            }
        }
    }
}
