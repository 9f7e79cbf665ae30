// Declared elsewhere in this class and used here:
//   private void setAction(int actionId)
//   private void setNextState(int nextState)
//   private String actionAnim(int actionId)
//   private void clampPosition()
//   private void applyGravity()
//   private int fireCost(int mode)
//   private void refreshHitbox()
//   private int clamp(int x, int y, int side)
//   private int sideOf(int x, int y)
//   private boolean isDirectional(int actionId)
//   private int stepTowardWithLimit(int value, int limit, int target, boolean forward)
//   private int stepToward(int value, int target, boolean forward)
//   private void resetAction()
//   private void finishFrame(boolean forward)
//   private static void spawnBullet(int type, int x, int y, int angle, int[] bulletData)
//   private void setTileState(int index, int state)
//   private int findSlot(int id)
//   private boolean lookupRange(int index, int offset, int[] out, int[] outCount)
//   private int probeBlockers(int x, int y, Object[] blockers, boolean a, boolean b, boolean c)
//   private int findTriggerSlot(int x, int y)
//   private void changeMode(int mode)
public final class Hero {

	/**
	 * Only element 0 is ever read here; it is copied into sprA when a trigger finds its target.
	 */
	private static int[] sharedIntsA;
	/**
	 * Only element 0 is ever read here; it is copied into sprB alongside sharedIntsA[0].
	 */
	private static int[] sharedIntsB;

	/**
	* Movement speeds (scaled by 1/100000 per time unit) and state durations:
	*/
	private long gravityFall = 12500L;
	/**
	 * Vertical speed for jumps and falls. Actions 14 and 26 subtract it from baseY to rise; 16,
	 * 18, 42, 28, 30, 44 and 46 add it to descend. Over pushLimit (200) it gives 13500 * 200 /
	 * 100000 = 27 pixels.
	 */
	private long jumpRise = 13500L;
	/**
	 * Horizontal speed in actions 14 and 16; over 200 time units it moves 12000 * 200 / 100000 =
	 * 24 pixels.
	 */
	private long pushSpeed = 12000L;
	/**
	 * Length of the rise in action 14 and of the descent in actions 16 and 28 before each hands
	 * over to its next action.
	 */
	private long pushLimit = 200;
	/**
	 * Length of the rise in action 26, at most 13500 * 300 / 100000 = 40 pixels before action 27
	 * starts.
	 */
	private long landLimit = 300;
	private long slideSpeed = 12000L;
	private long dropSpeed = 9000L;
	private long dropLimit = 700L;
	/**
	 * Horizontal speed of action 34; within rushLimit (350) it covers at most 5500 * 350 / 100000
	 * = 19 pixels, because integer division truncates 19.25.
	 */
	private long rushSpeed = 5500L;
	private long rushLimit = 350;
	/**
	 * Time into action 37 after which the single bullet is spawned; the animation keeps playing
	 * until its full length.
	 */
	private int fireDelay = 150;
	/**
	 * Amount added to healAccum per elapsed time unit in action 48; filling 0 to 100000 takes
	 * 20000 time units.
	 */
	private long healRate = 5L;

	/**
	 * Horizontal distance of the two side probes at the hero's feet in checkMoverPush.
	 */
	private int probeX = 7;
	/**
	 * Subtracted from the clamped x when action 24 turns the hero to face left.
	 */
	private int bounceOffset = 9;
	/**
	 * Added to an object's y (field 4) when checkMoverPush computes the surface the hero is lifted
	 * onto.
	 */
	private int hitOffsetY = 13;
	/**
	 * Passed unchanged to setNextState when actions 26 and 27 hand over; nothing here assigns it.
	 */
	private int nextState = 0;

	/**
	* The current action and the facing direction:
	*
	* Facing Left = 0
	* Facing Right = 1
	*/
	private int actionId = 10;
	/**
	 * Every moving action subtracts its horizontal offset from baseX when this is 0 and adds it
	 * otherwise.
	 */
	private int facing = 1;
	/**
	 * updateAction measures every action's elapsed time from this value.
	 */
	private long actionStart = 0;

	/**
	* The hero position integers:
	*/
	private int posX = 100;
	private int posY = 194;
	/**
	 * Overwritten with posX at the start of updateAction and reset after anchor jumps, so it holds
	 * the position before the current frame's movement.
	 */
	private int prevPosX = posX;
	private int prevPosY = posY;
	/**
	 * Probe point that action 24 tests against blockers when its animation ends.
	 */
	private int targetX = posX;
	private int targetY = posY;
	/**
	 * Anchor of the current action: the timed actions add speed * elapsed / 100000 to these
	 * values, and the pinned poses copy them straight into posX and posY.
	 */
	private int baseX = 0;
	private int baseY = 0;
	/**
	 * Set to 1 when the hero lands on a type-3 blocker or drops below MapLayer.getHeight().
	 */
	private int endFlag = 20;
	/**
	 * Stamped with the current time when actions 41 and 43 finish; it starts 10000 units before
	 * time zero.
	 */
	private int lastHitTime = -10000;
	/**
	 * Reduced by fireCost on every shot and clamped to 0..10000.
	 */
	private int fireEnergy = 10000;
	/**
	 * Object-table slot number, or -1 for none. It is multiplied by 16 to get the record base, and
	 * checkMoverPush ignores hits on this slot.
	 */
	private int grabbedSlot = -1;
	/**
	 * Set by triggerTile to show which table held the target: 1 for the object table, 2 for the
	 * slot table, 3 for the item table.
	 */
	private int pathMode = 1;
	/**
	 * Base index into triggerTable passed to triggerTile when action 39 ends.
	 */
	private int hitSlot = -1;
	/**
	 * Base index of the target record that triggerTile found, in whichever table pathMode names.
	 */
	private int foundIndex = -1;
	private int dataA = -1;
	private int dataB = -1;
	private int sprA = -1;
	private int sprB = -1;
	private int lockId = -1;
	private Object[] blockers = null;
	private int[] itemTable = null;
	private int[] triggerTable = null;
	private int[] slotTable = null;
	/**
	 * Copied from mode by triggerTile, but only when mode is 0 or 15; other modes leave it
	 * unchanged.
	 */
	private int hintState = 0;
	private int[] bulletData = null;
	private int fireMode = 0;
	private boolean fired = false;
	public int mode = -1;
	private int[] objectTable = null;
	private int healAccum = 0;
	private int healTime = 0;

	/**
	* This method updates the hero according to the current action:
	*/
	private void updateAction(boolean updatePrevious) {

		// Computed once per call from the start time of the action on entry. A branch that calls
		// setAction still reads this value for the rest of the frame.
		long waitedTime = Game.instance.currentTime - actionStart;

		/**
		* Remember the current position as the previous one:
		*/
		if (updatePrevious) {
			prevPosX = posX;
			prevPosY = posY;
		}

		// Horizontal walk at gravityFall speed: after 200 time units posX = baseX ± 12500 * 200 /
		// 100000 = 25, with y held at baseY.
		if (actionId == 11) {
			if (this.facing == 0) {
				this.posX = this.baseX - (int) (this.gravityFall * waitedTime / 100000L);
			} else {
				this.posX = this.baseX + (int) (this.gravityFall * waitedTime / 100000L);
			}
			this.posY = this.baseY;
		}
		/**
		* This is the default pose:
		*/
		else if (actionId == 10) {
			this.posX = this.baseX;
			this.posY = this.baseY;
		}
		else if (actionId == 34) {
			this.posY = this.baseY;

			// After rushLimit the hero returns to the default pose; until then he moves at
			// rushSpeed along the facing direction.
			if (waitedTime > this.rushLimit) {
				setAction(10);
			} else if (this.facing == 0) {
				this.posX = this.baseX - (int) (this.rushSpeed * waitedTime / 100000L);
			} else {
				this.posX = this.baseX + (int) (this.rushSpeed * waitedTime / 100000L);
			}
		}
		else if (actionId == 60) {
			if (this.facing == 0) {
				this.posX = this.baseX - (int) (this.gravityFall * waitedTime / 100000L);
			} else {
				this.posX = this.baseX + (int) (this.gravityFall * waitedTime / 100000L);
			}
			this.posY = this.baseY;
		}
		else if (actionId == 59) {
			this.posX = this.baseX;
			this.posY = this.baseY;
		}
		else if (actionId == 39) {
			/**
			* Wait until the animation has played:
			*/
			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			// The animation length doubles as the duration of action 39; the trigger fires only
			// once it has fully played.
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {

				setAction(10);

				// Fire the trigger that was hit:
				triggerTile(hitSlot);

			}
		}
		else if (actionId == 48) {
			// The gain uses the time since the previous frame rather than since the action began,
			// because healTime is moved forward every call.
			long deltaTime = (Game.instance.currentTime - this.healTime);
			this.healAccum += ((int) deltaTime) * this.healRate;

			/**
			* Clamp value range:
			*/
			this.healAccum = Helper.clamp(this.healAccum, 0, 100000);

			/**
			* Set time to catch the 
			* time difference the next time:
			*/
			this.healTime = Game.instance.currentTime;

			/**
			* When full, change action and mode:
			*/
			if (this.healAccum == 100000) {
				// The clamp makes exactly 100000 reachable, so this test catches a full charge
				// even when the last step overshoots.
				setAction(49);
				changeMode(24);
			}
		}
		/**
		* Nothing to update here:
		*/
		else if (actionId == 49) {
		}
		else if (actionId == 40) {
			this.posX = this.baseX;
			this.posY = this.baseY;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int f = anim.getLength();

			/**
			* Go to default pose:
			*/
			if (waitedTime > f) {
				setAction(10);

				// grabbedSlot is a slot number; multiplying by 16 gives the object-table record
				// base that applyObjectTile expects.
				if (grabbedSlot != -1) {
					applyObjectTile(grabbedSlot * 16);
				}
			}
		} else if (actionId == 41) {
			this.posX = this.baseX;
			this.posY = this.baseY;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int f = anim.getLength();

			if (waitedTime > f) {
				/**
				* Go to default pose:
				*/
				setAction(10);
				// The end of action 41 is recorded in lastHitTime, just as the end of action 43
				// is.
				lastHitTime = Game.instance.currentTime;
			}
		}
		/**
		* The shooting state:
		*/
		else if (actionId == 37 && fireMode == 1) {
			// When fireMode is not 1, action 37 does not match this branch and reaches the final
			// else, which only pins the hero to base.
			this.posX = this.baseX;
			this.posY = this.baseY;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int f = anim.getLength();

			if (waitedTime > f) {
				/**
				* Go to default pose:
				*/
				setAction(10);
			}

			// The fired flag limits this to one bullet per shot, spawned once the elapsed time
			// passes fireDelay (150).
			if (fireMode == 1 && waitedTime > fireDelay && !fired) {
				fired = true;

				/**
				* Position of the shoot:
				*/
				int x = Animation.getOffsetX(anim, "FIRE");
				int y = Animation.getOffsetY(anim, "FIRE");

				/**
				* The angle of the shot:
				*/
				int a = 0;

				/**
				* Facing left offset:
				*/
				if (this.facing == 0) {
					// Facing left mirrors the FIRE anchor horizontally and turns the shot to 180
					// degrees.
					a = 180;
					x = -x;
				}

				/**
				* Spawn bullet:
				*/
				spawnBullet(6, this.posX + x, this.posY + y, a, bulletData);

				/**
				* Reduce energy:
				*/
				int m = fireCost(fireMode);
				// The cost is subtracted first and then clamped, so energy never goes below 0 even
				// when the cost exceeds what is left.
				fireEnergy -= m;

				/**
				* Clamp fire energy:
				*/
				fireEnergy = Helper.clamp(fireEnergy, 0, 10000);
			}
		}
		else if (actionId == 12) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {

				// At the end of the animation the hero jumps by the offset of anchor "1", mirrored
				// when facing left, and the new posY is then passed through stepToward. For a
				// non-directional action the limited variant with 2500 is used instead.
				int diffX = Animation.getOffsetX(anim, "1");
				int diffY = Animation.getOffsetY(anim, "1");

				if (this.facing == 0) {
					diffX = -diffX;
				}

				this.posX += diffX;
				this.posY += diffY;

				if (isDirectional(12)) {
					this.posY = stepToward(this.posY, this.posX, true);
				} else {
					this.posY = stepTowardWithLimit(this.posY, 2500, this.posX, true);
				}

				setAction(10);
			}
		}
		else if (actionId == 13) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			// The previous position is reset every frame, so no movement is recorded while the
			// animation plays.
			this.prevPosX = this.posX;
			this.prevPosY = this.posY;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {

				int diffX = Animation.getOffsetX(anim, "D");
				int diffY = Animation.getOffsetY(anim, "D");

				if (this.facing == 0) {
					diffX = -diffX;
				}

				this.posX += diffX;
				this.posY += diffY;

				// Starts the chain 14 (rise), 15 (animation), 16 (descent), 18 (falling with
				// gravity).
				setAction(14);
			}
		} else if (actionId == 14) {
			// The hero rises for pushLimit: at 200 units he is 24 pixels forward and 27 pixels up
			// from base.
			if (waitedTime > pushLimit) {
				setAction(15);
			} else {
				if (this.facing == 0) {
					this.posX = this.baseX - (int) (this.pushSpeed * waitedTime / 100000L);
				} else {
					this.posX = this.baseX + (int) (this.pushSpeed * waitedTime / 100000L);
				}

				this.posY = this.baseY - (int) (this.jumpRise * waitedTime / 100000L);
			}
		} else if (actionId == 35) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();

			if (waitedTime > actionLength) {
				setAction(10);
			}
		} else if (actionId == 15) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				setAction(16);
			}
		} else if (actionId == 16) {
			if (this.facing == 0) {
				this.posX = this.baseX - (int) (this.pushSpeed * waitedTime / 100000L);
			} else {
				this.posX = this.baseX + (int) (this.pushSpeed * waitedTime / 100000L);
			}

			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			// (pushLimit << 2) / 4 equals pushLimit, so the descent also lasts 200 units before
			// action 18.
			if (waitedTime > (this.pushLimit << 2) / 4L) {
				setAction(18);
			}

			// Clamped every frame of the descent, after posX and posY are computed.
			clampPosition();
		} else if (actionId == 18) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			applyGravity();
			clampPosition();
		} else if (actionId == 42) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			applyGravity();
			clampPosition();
		} else if (actionId == 17) {

			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				setAction(10);
			}
		} else if (actionId == 58) {

			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				setAction(47);
			}
		} else if (actionId == 43) {

			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				setAction(10);
				lastHitTime = Game.instance.currentTime;
			}
		} else if (actionId == 31) {
			// A slide lasting dropLimit (700), which by its end covers 9000 * 700 / 100000 = 63
			// pixels sideways and 84 pixels up, then hands over to action 15.
			if (waitedTime > this.dropLimit) {
				setAction(15);
			} else {
				if (this.facing == 0) {
					this.posX = this.baseX - (int) (this.dropSpeed * waitedTime / 100000L);
				} else {
					this.posX = this.baseX + (int) (this.dropSpeed * waitedTime / 100000L);
				}

				this.posY = this.baseY - (int) (this.slideSpeed * waitedTime / 100000L);
			}
		} else if (actionId == 19 || actionId == 32 || actionId == 33) {

			// Actions 19, 32 and 33 all wait for their animations and then move on to action 20.
			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				setAction(20);
			}
		} else if (actionId == 24) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				// Probes the stored target point; a result of 2 puts the hero at the clamped edge
				// on the far side of the target and turns him away from his original side.
				int i = probeBlockers(this.targetX, this.targetY, this.blockers, false, false, true);
				if (i == 2) {
					if (sideOf(this.targetX, this.targetY) == 0) {
						this.facing = 1;
						this.posX = clamp(this.targetX, this.targetY, 1);
					} else {
						this.facing = 0;
						// Facing left, the hero is also shifted bounceOffset (9) pixels left of
						// the clamped edge.
						this.posX = clamp(this.targetX, this.targetY, 0) - this.bounceOffset;
					}
				}
				setAction(20);
			}
		} else if (actionId == 21) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				// Only the x offset of anchor "D" is applied; the y value is read and discarded.
				int diffX = Animation.getOffsetX(anim, "D");
				Animation.getOffsetY(anim, "D");

				if (this.facing == 0) {
					diffX = -diffX;
				}

				this.posX += diffX;

				setAction(10);
			}
		} else if (actionId == 22) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				int diffX = Animation.getOffsetX(anim, "D");
				int diffY = Animation.getOffsetY(anim, "D");

				if (this.facing == 0) {
					diffX = -diffX;
				}

				this.posX += diffX;
				this.posY += diffY;
				// The previous position is reset after the jump so the anchor offset does not
				// count as frame movement; the hero then turns around and falls in action 18.
				this.prevPosX = this.posX;
				this.prevPosY = this.posY;

				if (this.facing == 0) {
					this.facing = 1;
				} else {
					this.facing = 0;
				}

				setAction(18);
			}
		} else if (actionId == 23) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {

				int diffX = Animation.getOffsetX(anim, "D");
				int diffY = Animation.getOffsetY(anim, "D");

				if (this.facing == 0) {
					diffX = -diffX;
				}

				this.posX += diffX;
				this.posY += diffY;
				// The same jump, reset and turn as action 22, but the hero continues into the
				// slide of action 31.
				this.prevPosX = this.posX;
				this.prevPosY = this.posY;

				if (this.facing == 0) {
					this.facing = 1;
				} else {
					this.facing = 0;
				}

				setAction(31);
			}
		} else if (actionId == 25) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();

			// The hero stays pinned to base while the animation plays and jumps by anchor "D" only
			// at its end.
			this.posY = this.baseY;
			this.posX = this.baseX;

			if (waitedTime > actionLength) {
				int diffX = Animation.getOffsetX(anim, "D");
				int diffY = Animation.getOffsetY(anim, "D");

				if (this.facing == 0) {
					diffX = -diffX;
				}

				this.posX += diffX;
				this.posY += diffY;

				setAction(26);
			}

			clampPosition();
		} else if (actionId == 26) {

			this.posX = this.baseX;

			// The hero rises for landLimit (300), then action 27 starts and nextState is passed
			// on.
			if (waitedTime > this.landLimit) {

				applyGravity();
				setAction(27);

				setNextState(nextState);

			} else {
				this.posY = this.baseY - (int) (this.jumpRise * waitedTime / 100000L);

				applyGravity();
			}

			clampPosition();
		} else if (actionId == 27) {

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {

				applyGravity();
				setAction(28);

				setNextState(nextState);

			} else {
				applyGravity();
			}
		} else if (actionId == 28) {
			// The hero descends for pushLimit and then changes to action 30, where he keeps
			// falling.
			if (waitedTime > pushLimit) {
				setAction(30);
			} else {
				this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);
			}

			applyGravity();
			clampPosition();
		} else if (actionId == 30) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			applyGravity();
			clampPosition();
		} else if (actionId == 44 || actionId == 46) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			// After 200 time units the hero switches to mode 4, unless he is already in mode 4 or
			// 7.
			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 200L) {
					changeMode(4);
				}

			clampPosition();
		} else if (actionId == 45) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			clampPosition();

			// Actions 45, 57 and 47 hold the hero at base and switch to mode 4 after 1000 units,
			// unless the mode is already 4 or 7.
			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 1000L) {
					changeMode(4);
				}
		} else if (actionId == 57) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			clampPosition();

			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 1000L) {
					changeMode(4);
				}
		} else if (actionId == 47) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			clampPosition();

			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 1000L) {
					changeMode(4);
				}
		} else if (actionId == 44) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 500L) {
					changeMode(4);
				}

			clampPosition();
		} else if (actionId == 29) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.findItem("hero.anm3", actionAnim(actionId));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				setAction(10);
			}
		} else {
			// Any action not listed above simply holds the hero at his base.
			this.posY = this.baseY;
			this.posX = this.baseX;
		}

		/**
		* If hero hits a blocker of type 3 below him or falls
		* past the bottom, he goes into action 44 and mode 4:
		*/
		if (actionId != 44) {
			// Probes 5 pixels below the feet after the position has been updated. Skipping action
			// 44 keeps a hero who is already falling from being reset to 44 every frame.
			if (probeBlockers(this.posX, this.posY + 5, this.blockers, false, false, true) == 3
					|| this.posY > MapLayer.getHeight()) {

				this.endFlag = 1;

				setAction(44);
				changeMode(4);
				resetAction();
			}
		}

		// Runs after every branch and the fall check, including frames where an action changed.
		finishFrame(false);
	}

	/**
	* This method changes the state of an object tile
	* according to its type:
	*/
	private void applyObjectTile(int slot) {
		/**
		* Unused slots are skipped:
		*/
		if (objectTable[slot + 0] == 0) {
			// Field 0 of a 16-int record is zero for an unused slot.
			return;
		}
		int v = objectTable[slot + 1];
		// Field 1 picks the new state: type 5 sets 2 and type 4 sets 1.
		if (v == 5 || v == 4) {
			if (v == 5) {
				setTileState(slot, 2);
			}
			if (v == 4) {
				setTileState(slot, 1);
			}
		}
		/**
		* If the destination type is 3, its state
		* is changed too:
		*/
		if (objectTable[slot + 15] == 3) {
			setTileState(slot, 1);
		}
	}

	/**
	* Fires the trigger at the given index of the trigger table
	* and starts moving towards the object it targets:
	*/
	private void triggerTile(int slot) {

		// slot is a base index: field 0 marks an entry in use, field 1 holds its state, field 5
		// the target id and field 6 the lock id.
		int triggerMode = triggerTable[slot];

		if (triggerMode != 0) {

			triggerMode = triggerTable[slot + 1];

			/**
			* Only a ready trigger (state 1) fires;
			* it is marked with state 2:
			*/
			if (triggerMode == 1) {
				triggerTable[slot + 1] = 2;

				// From here triggerMode holds the target id rather than a state.
				triggerMode = triggerTable[slot + 5];

				this.lockId = triggerTable[slot + 6];

				/**
				* First search for the target in the object table:
				*/
				int objectSlot = findSlot(triggerMode);

				if (objectSlot == -1) {
					int itemSlot = -1;

					/**
					* Scan the slot table:
					*/
					for (int i = 0; i < slotTable.length / 9; i++) {

						/**
						* Base index:
						*/
						int b = i * 9;

						/**
						* Check if the slot is set and has the trigger id:
						*/
						if (slotTable[b + 0] != 0 && slotTable[b + 5] == triggerMode) {
							itemSlot = b;
							break;
						}
					}

					if (itemSlot != -1) {
						this.foundIndex = itemSlot;

						this.dataA = slotTable[itemSlot + 3];
						this.dataB = slotTable[itemSlot + 4];

						this.sprA = sharedIntsA[0];
						this.sprB = sharedIntsB[0];

						/**
						* Set path code:
						*/
						this.pathMode = 2;

						/**
						* Make a decision according to the hero mode:
						*/
						if (this.mode == 0) {
							// Only modes 0 and 15 are copied into hintState before the switch to
							// mode 1.
							this.hintState = 0;
						}
						if (this.mode == 15) {
							this.hintState = 15;
						}

						/**
						* Change mode:
						*/
						changeMode(1);
						return;
					}

					/**
					* Then search the item table for type 1003 with the trigger id:
					*/
					int objectIndex = -1;

					// Item records are 25 ints; only type 1003 whose field 20 matches the id
					// counts.
					for (int i = 0; i < itemTable.length / 25; i++) {
						/**
						* Get base index:
						*/
						int b = i * 25;

						if (itemTable[b] == 1003 && itemTable[b + 20] == triggerMode) {
							objectIndex = b;
							break;
						}
					}

					if (objectIndex != -1) {
						this.foundIndex = objectIndex;

						int[] o = new int[2];
						int[] o2 = new int[1];
						// Field 16 selects a range whose two values become dataA and dataB; the
						// boolean result is not checked.
						lookupRange(itemTable[objectIndex + 16], 0, o, o2);

						this.dataA = o[0];
						this.dataB = o[1];

						this.sprA = sharedIntsA[0];
						this.sprB = sharedIntsB[0];

						/**
						* Set path code:
						*/
						this.pathMode = 3;

						/**
						* Make a decision according to the hero mode:
						*/
						if (this.mode == 0) {
							this.hintState = 0;
						}
						if (this.mode == 15) {
							this.hintState = 15;
						}

						/**
						* Change mode:
						*/
						changeMode(1);
					}
					// When no table holds the target, the trigger stays in state 2 and the mode is
					// unchanged.
					return;
				}

				/**
				* Found in the object table; the trigger stays ready:
				*/
				triggerTable[slot + 1] = 1;
				this.foundIndex = objectSlot;

				this.dataA = objectTable[objectSlot + 3];
				this.dataB = objectTable[objectSlot + 4];

				this.sprA = sharedIntsA[0];
				this.sprB = sharedIntsB[0];

				/**
				* Set path code:
				*/
				this.pathMode = 1;

				/**
				* Make a decision according to the hero mode:
				*/
				if (this.mode == 0) {
					this.hintState = 0;
				}
				if (this.mode == 15) {
					this.hintState = 15;
				}

				/**
				* Change mode:
				*/
				changeMode(1);
			}
		}
	}

	/**
	 * Lifts the hero onto a moving object found under his feet by probing at posX and posX ±
	 * probeX. Hits on grabbedSlot are ignored unless another probe finds a different slot. The
	 * center probe wins even when it matches grabbedSlot; otherwise the right probe is preferred
	 * over the left.
	 */
	private void checkMoverPush() {
		/**
		* The points at the hero's feet:
		*/
		int x1 = posX;
		int y1 = posY;

		int x2 = posX - probeX;
		int y2 = posY;

		int x3 = posX + probeX;
		int y3 = posY;

		int slot1 = findTriggerSlot(x1, y1);
		int slot2 = findTriggerSlot(x2, y2);
		int slot3 = findTriggerSlot(x3, y3);

		if (((slot1 != -1 && grabbedSlot != slot1)
				|| ((slot2 != -1 && grabbedSlot != slot2)
						|| (slot3 != -1 && grabbedSlot != slot3)))) {

			if (slot1 == -1) {
				if (slot2 != -1) {
					slot1 = slot2;
				}
				if (slot3 != -1) {
					slot1 = slot3;
				}
			}

			/**
			* Get object table buffer index:
			*/
			slot1 *= 16;

			// The surface is the object's y (field 4) plus hitOffsetY minus field 9; slot2 and
			// slot3 are reused as scratch.
			slot2 = objectTable[slot1 + 4] + hitOffsetY;
			slot3 = objectTable[slot1 + 9];

			/**
			* Distance between the hero and the surface of the object:
			*/
			slot2 = posY - (slot2 - slot3);

			/**
			* Move hero onto the surface:
			*/
			this.baseY -= slot2;
			this.baseY -= 1;

			/**
			* Update animation state:
			*/
			updateAction(false);

			/**
			* Update previous position if we are not in
			* action 14:
			*/
			if (actionId != 14) {
				this.prevPosX = this.posX;
				this.prevPosY = this.posY;
			}

			// The position is clamped before the hitbox is rebuilt, so the hitbox uses the final
			// position.
			clampPosition();

			/**
			* Update hero hitbox:
			*/
			refreshHitbox();

			System.out.println("Detect pushing from moving object. m_heroPosY:" + posY);
		}
	}

}
