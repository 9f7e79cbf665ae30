/*
 * Turns each frame's touch input into action codes, then advances the play screen according to
 * `kind`. `handleTouch` first reads any press and picks a code. The code comes from which pad cell
 * was hit, the round fire button, `defaultBounds`, or where the touch lies relative to a reference
 * point. It stores that code in `lastTouch` and mirrors it into `Game.instance.pressedKey`; a
 * release then acts on the released cell and resets both to -1. After input, `updateState` runs,
 * and `kind` picks which per-frame updates follow: hero and riding boxes, boss movement, timed
 * camera pans, or scripted steps. Except for the idle and dead kinds, every frame ends by deriving
 * a view origin from `cameraXs[0]`/`cameraYs[0]`, adding `offsets`, and passing it to
 * `MapLayer.setScroll`.
 */
import java.util.Hashtable;

public final class PlayScreen {
    /**
     * Only index 0 is read here, as the camera centre; the view origin is this minus 180, and
     * `cameraYs[0]` minus 320, half of a 360 by 640 view.
     */
    private static int[] cameraXs;
    private static int[] cameraYs;
    /**
     * Target that kind 0 passes to `moveTo` every frame, together with `homeY`.
     */
    private static int homeX;
    private static int homeY;
    /**
     * Start time for the timed phases: kinds 7, 10, 1, 3 and 2 all measure elapsed milliseconds
     * from it.
     */
    private int baseTime;
    private int[] upperBoxes;
    private int[] lowerBoxes;
    private Object[] sceneObjects;
    private int[] scriptWords;
    private int[] scriptFlags;
    /**
     * Boss travel is speed * dt / 100000, so 18500 over 1000 ms moves 185 pixels; `verticalSpeed`
     * gives 180 for the same time.
     */
    private long horizontalSpeed = 18500L;
    private long verticalSpeed = 18000L;
    /**
     * `distance` grows by `accelFactor` * dt / 100 per update, so 20 with dt 50 adds 10, and it is
     * held between 0 and 10000.
     */
    private int accelFactor = 20;
    /**
     * Horizontal offset of the two extra ground probes on either side of the hero's foot point.
     */
    private int sideProbe = 7;
    private int aimOffset = -35;
    /**
     * In kind 0 in the air, touches at least this far above the reference point fall in the upper
     * band, split by `touchBandHalfWidth` either side of it.
     */
    private int touchBandHeight = 80;
    private int touchBandHalfWidth = 40;
    /**
     * The fire button is a circle centred at (195, 640 - 50) = (195, 590) with radius 45, measured
     * from the bottom of a 640-high screen.
     */
    private int fireButtonX = 195;
    private int fireButtonBottom = 50;
    private int fireButtonRadius = 45;
    private Rect defaultBounds = new Rect();
    /**
     * Added to a box's field 4 to get the foot height the hero is pushed back to when he sinks
     * into that box.
     */
    private int footOffset = 13;
    private int mode = 10;
    private int facing = 1;
    private long lastSpeedTime = 0L;
    private int heroX = 100;
    private int heroY = 194;
    private int anchorX = heroX;
    private int anchorY = heroY;
    private int scrollX = 0;
    private int scrollY = 0;
    private int distance = 10000;
    /**
     * Index of the box the hero rides, or -1 for none; it scales by 16 into `boxData`.
     */
    private int currentBox = -1;
    private int weaponType = 1;
    private int slot = -1;
    private int sideAX = -1;
    private int sideAY = -1;
    private int sideBX = -1;
    private int sideBY = -1;
    /**
     * When not -1, the kind 1 step copies `TextTable.get` of this index into `message` and stamps
     * `messageTime`.
     */
    private int pendingIndex = -1;
    private String message = "";
    private int messageTime = -5000;
    private int phase = 0;
    /**
     * Holds 3 or 4 after a release on the left or right cell starts a sequence, so the next
     * release on the same cell can undo it; 0 otherwise.
     */
    private int pressState = 0;
    private int sequenceStep = 0;
    private int pressedButton = 0;
    /**
     * Selects both how touches map to codes and which update branch runs each frame.
     */
    public int kind = -1;
    private String textA = "";
    private String textB = "";
    private int bossX = 0;
    private int bossY = 0;
    private int bossState = 0;
    private int bossBaseX = 0;
    private int bossBaseY = 0;
    private int aimTargetX = 0;
    private int aimTargetY = 0;
    private int lastMoveTime = 0;
    /**
     * Rectangles that limit the aim target and the boss position; both are dereferenced whenever
     * kind is 15.
     */
    private Rect hitRegion = null;
    private Rect fullRegion = null;
    /**
     * Sixteen ints per box; the difference of fields 3 and 10, and of 4 and 11, is added to the
     * scroll while riding.
     */
    private int[] boxData = null;
    private int walkStartX = -1;
    private int walkStartY = -1;
    private int walkEndX = -1;
    private int walkEndY = -1;
    private int walkStopX = -1;
    private int panEndX = -1;
    private int panEndY = -1;
    private int panStartX = -1;
    private int panStartY = -1;
    private int altX = 0;
    private int altY = 0;
    /**
     * Maps names to int arrays; the "end" entry is read as centre x at [1], centre y at [2], half
     * width at [3] and half height at [4].
     */
    private Hashtable namedRegions = null;
    private int regionKind = -1;
    private String textBaseline = "";
    private int lastTouch = -1;
    /**
     * Filled by `fillOffsets` every frame and added to the view origin after clamping.
     */
    private int[] offsets = new int[2];

    /**
     * Called once per frame; input handling must come first because the later updates read the
     * action and mode it sets.
     */
    public final void handleTouch() {
        // A press x of -1 means no press this frame, so press mapping is skipped entirely.
        if (TouchGrid.getPressX() != -1) {
            int x = TouchGrid.getPressX();
            int y = TouchGrid.getPressY();
            int dx = x - this.fireButtonX;
            int dy = y - (640 - this.fireButtonBottom);
            // The up and home cells only record `pressedButton` on press; left and right cells do
            // nothing here and act only on release.
            if (TouchGrid.getPressedCell() == TouchPad.instance.upCell) {
                this.pressedButton = 0;
            } else if (TouchGrid.getPressedCell() != TouchPad.instance.leftCell && TouchGrid.getPressedCell() != TouchPad.instance.rightCell) {
                if (TouchGrid.getPressedCell() == TouchPad.instance.homeCell) {
                    this.pressedButton = 1;
                } else if (dx * dx + dy * dy < this.fireButtonRadius * this.fireButtonRadius) {
                    // touch inside the round fire button
                    this.lastTouch = 53;
                    setAction(53);
                    Game.instance.pressedKey = this.lastTouch;
                } else if (this.defaultBounds.contains(x, y)) {
                    this.lastTouch = 42;
                    Game.instance.pressedKey = this.lastTouch;
                } else if (TouchGrid.getPressedCell() == TouchPad.instance.downCell && this.kind != 5) {
                    setAction(-7);
                } else if (TouchGrid.getPressedCell() == TouchPad.instance.wideCell) {
                    setAction(-6);
                } else {
                    int touchX = TouchGrid.getPressX();
                    int touchY = TouchGrid.getPressY();
                    // the locals are reused below: y and dx take the reference point on screen, dy the angle to the touch
                    if (this.kind == 0) {
                        // On the ground only left or right matters: a touch at or right of the
                        // reference x gives 54, otherwise 52.
                        y = centerX(this.heroX, this.heroY);
                        dx = centerY(this.heroX, this.heroY);
                        if (isOnGround()) {
                            if (touchX >= y) {
                                this.lastTouch = 54;
                                setAction(54);
                            } else {
                                this.lastTouch = 52;
                                setAction(52);
                            }
                        } else {
                            // The three tests below use disjoint vertical ranges: below the
                            // reference gives 56, the upper band 49/50/51, and the band in between
                            // 52/54.
                            if (touchY > dx) {
                                this.lastTouch = 56;
                                setAction(56);
                            }
                            if (touchY <= dx - this.touchBandHeight) {
                                // With reference x 180 and half width 40, a touch at x 230 gives
                                // 51, at 130 gives 49, and at 200 gives 50.
                                if (touchX > this.touchBandHalfWidth + y) {
                                    this.lastTouch = 51;
                                    setAction(51);
                                }
                                if (touchX < y - this.touchBandHalfWidth) {
                                    this.lastTouch = 49;
                                    setAction(49);
                                }
                                if (touchX >= y - this.touchBandHalfWidth && touchX <= this.touchBandHalfWidth + y) {
                                    this.lastTouch = 50;
                                    setAction(50);
                                }
                            }
                            if (touchY <= dx && touchY > dx - this.touchBandHeight) {
                                // Unlike the ground case, a touch exactly at the reference x
                                // counts as left here and gives 52.
                                if (touchX > y) {
                                    this.lastTouch = 54;
                                    setAction(54);
                                } else {
                                    this.lastTouch = 52;
                                    setAction(52);
                                }
                            }
                        }
                        Game.instance.pressedKey = this.lastTouch;
                    }
                    if (this.kind == 18 || this.kind == 15) {
                        y = centerX(this.heroX, this.heroY + this.aimOffset);
                        dx = centerY(this.heroX, this.heroY + this.aimOffset);
                        if (this.kind == 18) {
                            y = centerX(this.altX, this.altY);
                            dx = centerY(this.altX, this.altY);
                        }
                        if (this.kind == 15) {
                            y = centerX(this.bossX, this.bossY);
                            dx = centerY(this.bossX, this.bossY);
                        }
                        // Angle from the touch to the reference point, in degrees; each range
                        // below maps to one code.
                        dy = Helper.angle(y - touchX, dx - touchY);
                        if (dy >= 0 && dy < 40 || dy >= 330 && dy < 360) {
                            this.lastTouch = 54;
                            setAction(54);
                        }
                        // Ranges 0-40 and 30-60 share 30 to 39; both blocks then run and
                        // `lastTouch` ends as 51 because it is assigned later.
                        if (dy >= 30 && dy < 60) {
                            this.lastTouch = 51;
                            setAction(51);
                        }
                        if (dy >= 60 && dy < 120) {
                            this.lastTouch = 50;
                            setAction(50);
                        }
                        if (dy >= 120 && dy < 140) {
                            this.lastTouch = 49;
                            setAction(49);
                        }
                        if (dy >= 140 && dy < 210) {
                            this.lastTouch = 52;
                            setAction(52);
                        }
                        if (dy >= 210 && dy < 240) {
                            this.lastTouch = 55;
                            setAction(55);
                        }
                        if (dy >= 240 && dy < 300) {
                            this.lastTouch = 56;
                            setAction(56);
                        }
                        if (dy >= 300 && dy < 330) {
                            this.lastTouch = 57;
                            setAction(57);
                        }
                        Game.instance.pressedKey = this.lastTouch;
                    }
                    if (this.kind == 14 || this.kind == 6) {
                        // Kinds 14 and 6 ignore position: the low cell gives 50, the high cell 56,
                        // and any other touch 53.
                        if (TouchGrid.getPressedCell() == TouchPad.instance.lowCell) {
                            this.lastTouch = 50;
                            setAction(50);
                        } else if (TouchGrid.getPressedCell() == TouchPad.instance.highCell) {
                            this.lastTouch = 56;
                            setAction(56);
                        } else {
                            this.lastTouch = 53;
                            setAction(53);
                        }
                        Game.instance.pressedKey = this.lastTouch;
                    }
                    // Kinds 8, 27 and 28 treat any remaining touch as 53.
                    if (this.kind == 8 || this.kind == 27 || this.kind == 28) {
                        this.lastTouch = 53;
                        setAction(53);
                        Game.instance.pressedKey = this.lastTouch;
                    }
                    if (this.kind == 11 || this.kind == 12 || this.kind == 13 || this.kind == 20 || this.kind == 21 || this.kind == 22) {
                        y = centerX(this.heroX, this.heroY);
                        dx = centerY(this.heroX, this.heroY);
                        // Four 90-degree quadrants around the hero, each mapped to a single code.
                        dy = Helper.angle(y - touchX, dx - touchY);
                        if (dy >= 0 && dy < 90) {
                            this.lastTouch = 50;
                            setAction(50);
                        }
                        if (dy >= 90 && dy < 180) {
                            this.lastTouch = 52;
                            setAction(52);
                        }
                        if (dy >= 180 && dy < 270) {
                            this.lastTouch = 56;
                            setAction(56);
                        }
                        if (dy >= 270 && dy < 360) {
                            this.lastTouch = 54;
                            setAction(54);
                        }
                        Game.instance.pressedKey = this.lastTouch;
                    }
                }
            }
        }
        if (TouchGrid.isReleased()) {
            // The `defaultBounds` test on release uses where the touch began, not where it ended.
            int downX = TouchGrid.getStartX();
            int downY = TouchGrid.getStartY();
            TouchGrid.stop();
            if (this.defaultBounds.contains(downX, downY)) {
                setAction(42);
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (TouchGrid.getReleasedCell() == TouchPad.instance.leftCell) {
                // Left cell: from kind 15 with `pressState` 3 it returns to mode 10 and sequence
                // 0; from kind 0 idle (mode 10, no box) it starts sequence 15.
                if (this.pressState == 3 && this.kind == 15) {
                    this.pressState = 0;
                    this.sequenceStep = 0;
                    setMode(10);
                    setSequence(0);
                } else if (this.mode == 10 && this.currentBox == -1 && this.kind == 0) {
                    this.pressState = 3;
                    setSequence(15);
                }
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (TouchGrid.getReleasedCell() == TouchPad.instance.rightCell) {
                // Right cell: `pressState` 4 is cancelled in any kind; otherwise kind 0 or 15 idle
                // enters mode 59.
                if (this.pressState == 4) {
                    this.pressState = 0;
                    this.sequenceStep = 0;
                    setMode(10);
                    setSequence(0);
                } else if (this.mode == 10 && this.currentBox == -1 && (this.kind == 0 || this.kind == 15)) {
                    this.pressState = 4;
                    setMode(59);
                    setSequence(0);
                }
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (TouchGrid.getReleasedCell() == TouchPad.instance.upCell) {
                setAction(53);
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (TouchGrid.getReleasedCell() == TouchPad.instance.homeCell) {
                setAction(53);
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (this.kind == 17) {
                if (TouchPad.instance.cellList != null) {
                    // `setAction(53)` runs once per matching entry, so a cell listed twice fires
                    // twice.
                    for (int index = 0; index != TouchPad.instance.cellList.length; index++) {
                        if (TouchPad.instance.cellList[index] == TouchGrid.getReleasedCell()) {
                            setAction(53);
                        }
                    }
                }
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else {
                // `pressedKey` is cleared before printing, so the logged value is always -1;
                // `setAlert` receives the code recorded on press.
                Game.instance.pressedKey = -1;
                System.out.println("getReleasedX() != -1 , m_lastTouchPressedKey:" + this.lastTouch + " Game.m_ptr.m_pressingKey :" + Game.instance.pressedKey);
                setAlert(this.lastTouch);
                this.lastTouch = -1;
            }
        }
        // Kind 17 resets the board every frame, whether or not a touch happened.
        if (this.kind == 17) {
            TouchPad.instance.resetBoard();
        }
        updateState();
        // Idle and dead kinds run only their handlers and never reach the view update at the end.
        if (this.kind == 11 || this.kind == 12 || this.kind == 13) {
            handleIdle();
        } else if (this.kind == 20 || this.kind == 21 || this.kind == 22) {
            handleDead();
            updateTimers();
        } else {
            //主要真的遊戲畫面
            if (this.kind == 18 || this.kind == 19 || this.kind == 26) {
                // Kinds 18, 19 and 26 rebuild the boxes, then keep only `upperBoxes` in range.
                refreshBoxes();
                clampBoxes(this.upperBoxes);
            }
            int value;
            if (this.kind == 0 || this.kind == 7 || this.kind == 8 || this.kind == 10 || this.kind == 15 || this.kind == 1 || this.kind == 3 || this.kind == 2 || this.kind == 4 || this.kind == 24 || this.kind == 25) {
                updateCamera();
                updateBoxes();
                updateHero();
                // While riding, the scroll moves with the box, the anchor follows the hero except
                // in mode 14, and hero, scroll and animation are updated a second time from the
                // moved position.
                if (this.currentBox != -1) {
                    int base = this.currentBox * 16;
                    int moveX = this.boxData[base + 3] - this.boxData[base + 10];
                    int moveY = this.boxData[base + 4] - this.boxData[base + 11];
                    this.scrollX += moveX;
                    this.scrollY += moveY;
                    setScrolling(true);
                    if (this.mode != 14) {
                        this.anchorX = this.heroX;
                        this.anchorY = this.heroY;
                    }
                    updateHero();
                    updateScroll();
                    updateAnimation();
                }
                clampBoxes(this.upperBoxes);
                clampBoxes(this.lowerBoxes);
                setScrolling(true);
                updateWalk();
                updateScroll();
                updateAnimation();
                long dt = Game.instance.timeMillis - this.lastSpeedTime;
                // Distance only grows after at least 40 ms, using the whole gap as dt.
                if (dt > 40L) {
                    this.lastSpeedTime = Game.instance.timeMillis;
                    this.distance = (int) (this.distance + this.accelFactor * dt / 100L);
                    this.distance = Helper.clamp(this.distance, 0, 10000);
                }
                updateTimers();
                updateEffects();
                updateAim();
                updateSpawn();
                updateBullets();
                updatePickups();
                updateExplosions();
                // Three probes one pixel below the foot: centre and `sideProbe` to each side, both
                // for boxes and for scene-object collisions.
                value = findBoxAt(this.heroX, this.heroY + 1);
                int leftBoxId = findBoxAt(this.heroX - this.sideProbe, this.heroY + 1);
                int rightBoxId = findBoxAt(this.heroX + this.sideProbe, this.heroY + 1);
                int bottomHits = countCollisions(this.heroX, this.heroY + 1, this.sceneObjects, true, false, true);
                int leftHits = countCollisions(this.heroX - this.sideProbe, this.heroY + 1, this.sceneObjects, true, false, true);
                int rightHits = countCollisions(this.heroX + this.sideProbe, this.heroY + 1, this.sceneObjects, true, false, true);
                // Touching any scene object, or being in mode 20, always detaches the hero from a
                // box.
                if (bottomHits != 0 || leftHits != 0 || rightHits != 0 || this.mode == 20) {
                    if (this.currentBox != -1) {
                        setCurrentBox(-1);
                        System.out.println("Detect lost collision with moving object. m_heroPosY:" + this.heroY);
                    }
                } else {
                    // Detach only when all three box probes miss; attaching then prefers the
                    // centre, then left, then right, since each test needs `currentBox` still -1.
                    if (value == -1 && leftBoxId == -1 && rightBoxId == -1 && this.currentBox != -1) {
                        setCurrentBox(-1);
                        System.out.println("Detect lost collision with moving object. m_heroPosY:" + this.heroY);
                    }
                    if (value != -1 && this.currentBox == -1) {
                        setCurrentBox(value);
                    }
                    if (leftBoxId != -1 && this.currentBox == -1) {
                        setCurrentBox(leftBoxId);
                    }
                    if (rightBoxId != -1 && this.currentBox == -1) {
                        setCurrentBox(rightBoxId);
                    }
                    // Probing at the foot itself, not one pixel below, detects that the hero has
                    // sunk into the box.
                    value = findBoxAt(this.heroX, this.heroY);
                    leftBoxId = findBoxAt(this.heroX - this.sideProbe, this.heroY);
                    rightBoxId = findBoxAt(this.heroX + this.sideProbe, this.heroY);
                    if ((value != -1 || leftBoxId != -1 || rightBoxId != -1) && this.currentBox != -1) {
                        // When the centre misses, right overrides left because it is tested later.
                        if (value == -1) {
                            if (leftBoxId != -1) {
                                value = leftBoxId;
                            }
                            if (rightBoxId != -1) {
                                value = rightBoxId;
                            }
                        }
                        // push the hero back up onto the box he sank into
                        rightBoxId = value * 16;
                        // With field 4 at 200, `footOffset` 13, field 9 at 10 and hero y 206, the
                        // depth is 206 - (213 - 10) = 3, and `scrollY` drops by 4.
                        int top = this.boxData[rightBoxId + 4] + this.footOffset;
                        rightBoxId = this.boxData[rightBoxId + 9];
                        rightBoxId = this.heroY - (top - rightBoxId);
                        this.scrollY -= rightBoxId;
                        this.scrollY--;
                    }
                }
            }
            if (this.kind == 15) {
                // Boss position is recomputed from its base each frame from time since
                // `lastMoveTime`; states 7 to 10 combine one x and one y direction.
                long dt = Game.instance.timeMillis - this.lastMoveTime;
                if (this.bossState == 2 || this.bossState == 7 || this.bossState == 8) {
                    this.bossX = this.bossBaseX - (int) (this.horizontalSpeed * dt / 100000L);
                }
                if (this.bossState == 3 || this.bossState == 9 || this.bossState == 10) {
                    this.bossX = this.bossBaseX + (int) (this.horizontalSpeed * dt / 100000L);
                }
                if (this.bossState == 4 || this.bossState == 9 || this.bossState == 7) {
                    this.bossY = this.bossBaseY - (int) (this.verticalSpeed * dt / 100000L);
                }
                if (this.bossState == 5 || this.bossState == 8 || this.bossState == 10) {
                    this.bossY = this.bossBaseY + (int) (this.verticalSpeed * dt / 100000L);
                }
                // Boss is kept inside `fullRegion`, edges included.
                this.bossX = Helper.clamp(this.bossX, this.fullRegion.x, this.fullRegion.x + this.fullRegion.width);
                this.bossY = Helper.clamp(this.bossY, this.fullRegion.y, this.fullRegion.y + this.fullRegion.height);
                // The aim target trails the boss by at most 30 pixels horizontally.
                if (this.bossX - this.aimTargetX < -30) {
                    this.aimTargetX = this.bossX + 30;
                }
                if (this.bossX - this.aimTargetX > 30) {
                    this.aimTargetX = this.bossX - 30;
                }
                // Together these two tests always leave `aimTargetY` at `bossY` - 32, whichever
                // side it was on.
                if (this.bossY - this.aimTargetY < 32) {
                    this.aimTargetY = this.bossY - 32;
                }
                if (this.bossY - this.aimTargetY > 32) {
                    this.aimTargetY = this.bossY - 32;
                }
                this.aimTargetX = Helper.clamp(this.aimTargetX, this.hitRegion.x, this.hitRegion.x + this.hitRegion.width);
                this.aimTargetY = Helper.clamp(this.aimTargetY, this.hitRegion.y, this.hitRegion.y + this.hitRegion.height);
                int[] bounds = new int[4];
                fillAimBounds(bounds);
                // Margins of 180 and 320, half the view size, keep the view centred on the target
                // inside the bounds.
                this.aimTargetX = Helper.clamp(this.aimTargetX, bounds[0] + 180, bounds[1] - 180);
                this.aimTargetY = Helper.clamp(this.aimTargetY, bounds[2] + 320, bounds[3] - 320);
                this.bossX = Helper.clamp(this.bossX, bounds[0], bounds[1]);
                this.bossY = Helper.clamp(this.bossY, bounds[2], bounds[3]);
                moveTo(this.aimTargetX, this.aimTargetY, true);
                // In state 6, once dt passes the length of animation "57" from objects.anm3,
                // `startFlight` runs and the step moves to 1.
                if (this.bossState == 6) {
                    Animation anim = Animation.findItem("objects.anm3", "57");
                    int frameCount = anim.getLength();
                    if (dt > frameCount) {
                        startFlight();
                        setSequenceStep(1);
                    }
                }
            }
            if (this.kind == 5) {
                updateMenu();
            }
            if (this.kind == 0) {
                moveTo(homeX, homeY, false);
                // The end check runs only for region kinds 0, 3 and 9, and only if an "end" entry
                // exists.
                if ((this.regionKind == 0 || this.regionKind == 3 || this.regionKind == 9) && this.namedRegions.containsKey("end")) {
                    int[] bounds = (int[]) this.namedRegions.get("end");
                    int endX = bounds[1];
                    int endY = bounds[2];
                    int halfHeight = bounds[4];
                    int halfWidth = bounds[3];
                    // A centre (500, 300) with half sizes 40 and 20 gives Rect(460, 280, 80, 40).
                    Rect region = new Rect(endX - halfWidth, endY - halfHeight, halfWidth << 1, halfHeight << 1);
                    // Reaching the end starts sequence 8 and mode 49 only from modes 10, 11 or 60.
                    if (region.contains(this.heroX, this.heroY) && (this.mode == 10 || this.mode == 11 || this.mode == 60)) {
                        setSequence(8);
                        setMode(49);
                    }
                }
            }
            if (this.kind == 7) {
                int elapsed = Game.instance.timeMillis - this.baseTime;
                // The camera pans from `panStart` to `panEnd` over 1000 ms counted from
                // `baseTime`.
                int viewX = Helper.easedPosition(this.panStartX, this.panEndX, 1000L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.panStartY, this.panEndY, 1000L, elapsed, 10L);
                moveTo(viewX, viewY, true);
            }
            if (this.kind == 10) {
                int elapsed = Game.instance.timeMillis - this.baseTime;
                int viewX = Helper.easedPosition(this.walkStartX, this.walkEndX, 500L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.walkStartY, this.walkEndY, 500L, elapsed, 10L);
                moveTo(viewX, viewY, true);
                // Facing 0 stops the walk once x drops below `walkStopX`, facing 1 once it passes
                // it; either snaps x to the stop and sets mode 10.
                if (this.heroX < this.walkStopX && this.facing == 0) {
                    this.heroX = this.walkStopX;
                    setMode(10);
                }
                if (this.heroX > this.walkStopX && this.facing == 1) {
                    this.heroX = this.walkStopX;
                    setMode(10);
                }
                if (this.mode == 10 && elapsed > 500) {
                    // The last argument is 15 when `textB` equals `textBaseline`, otherwise 14.
                    if (this.textB.equals(this.textBaseline)) {
                        showText(this.textA, this.textB, false, 15);
                    } else {
                        showText(this.textA, this.textB, false, 14);
                    }
                }
            }
            if (this.kind == 1) {
                int elapsed = Game.instance.timeMillis - this.baseTime;
                // Pans from side B to side A over 1000 ms; after that the sequence switches to 3
                // and the weapon type picks the follow-up.
                int viewX = Helper.easedPosition(this.sideBX, this.sideAX, 1000L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.sideBY, this.sideAY, 1000L, elapsed, 10L);
                moveTo(viewX, viewY, true);
                if (elapsed > 1000) {
                    setSequence(3);
                    if (this.weaponType == 1) {
                        fireWeapon(this.slot);
                    }
                    if (this.weaponType == 2) {
                        int index = this.slot;
                        // `weaponType` 2 reads `scriptFlags` at `slot` and `slot` + 1, so `slot`
                        // must be a valid index with room for the next entry.
                        if (this.scriptFlags[index] != 0) {
                            viewX = this.scriptFlags[index + 1];
                            if (viewX == 100) {
                                advanceCell(index, 3);
                            }
                        }
                    }
                    if (this.weaponType == 3) {
                        int index = this.slot;
                        int word = this.scriptWords[index];
                        // `weaponType` 3 advances the script to 15 only when the word at `slot` is
                        // 1003 and the next word is 14.
                        if (word == 1003) {
                            viewX = this.scriptWords[index + 1];
                            if (viewX == 14) {
                                advanceScript(index, 15);
                            }
                        }
                    }
                    if (this.pendingIndex != -1) {
                        this.message = Obj_s.getString(this.pendingIndex);
                        this.messageTime = Game.instance.timeMillis;
                    }
                }
            }
            if (this.kind == 3) {
                int elapsed = Game.instance.timeMillis - this.baseTime;
                // Kind 3 waits 1350 ms, or 1500 ms for `weaponType` 2, before switching to
                // sequence 2.
                int threshold = 1350;
                if (this.weaponType == 2) {
                    threshold = 1500;
                }
                if (elapsed > threshold) {
                    setSequence(2);
                }
            }
            if (this.kind == 2) {
                int elapsed = Game.instance.timeMillis - this.baseTime;
                // Reverse of the kind 1 pan, from side A back to side B; afterwards `phase` 0 or
                // 15 picks the sequence, and other phases leave it.
                int viewX = Helper.easedPosition(this.sideAX, this.sideBX, 1000L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.sideAY, this.sideBY, 1000L, elapsed, 10L);
                moveTo(viewX, viewY, true);
                if (elapsed > 1000) {
                    if (this.phase == 0) {
                        setSequence(0);
                    }
                    if (this.phase == 15) {
                        setSequence(15);
                    }
                }
            }
            // Without clamping, camera x 100 gives origin -80; with clamping on a 1000-wide scene
            // it becomes 0, and camera x 950 gives 770, clamped to 640.
            value = cameraXs[0] - 180;
            int viewY = cameraYs[0] - 320;
            if (this.regionKind != 7) {
                int[] bounds = new int[4];
                fillAimBounds(bounds);
                value = Helper.clamp(cameraXs[0] - 180, 0, MapLayer.getWidth() - 360);
                viewY = Helper.clamp(cameraYs[0] - 320, 0, MapLayer.getHeight() - 640);
            }
            // Offsets are added after clamping, so they can shift the view past the scene edge.
            fillOffsets(this.offsets);
            value += this.offsets[0];
            viewY += this.offsets[1];
            MapLayer.setScroll(value, viewY);
            // Kind 9 clears touch state and finishes the frame only after the view has been set.
            if (this.kind == 9) {
                resetTouch();
                finishFrame();
            }
        }
    }
}
