/**
 * Runs per-frame gameplay for two stage variants. updateStage1 and updateStage2 each move the
 * player and camera through clampPosition, run their own spawning and chains of scripted events,
 * then call updateEnemies to resolve hits from the flat enemyData array and take health. All
 * timers are measured against Engine.instance.time, and both stages share state 56 as the death
 * sequence. Later events in each chain wait while nextState is 14, and every event queues 14
 * again, so at most one event fires per frame. updateBullets separately walks the 13-int zone
 * records in bulletData, activates one zone at a time and fires from its two edges.
 */
public final class GameLogic {
	/**
	 * Compared with the current time in updateStage2; the first scripted event there needs more
	 * than 1000 units since this value.
	 */
	private int stageStartTime;
	// Zones of 13 ints each; see updateBullets for the layout
	private int[] bulletData;
	// Entries of 8 ints each: type, x, y, ..., delay, current y
	private int[] enemyData;
	private int[] enemyTimers;
	/**
	 * Scroll speeds are scaled by 1/100000 per time unit in clampPosition, so 12500 moves 125
	 * pixels per 1000 units of elapsed time.
	 */
	private long scrollSpeedX = 12500L;
	private long scrollSpeedY = 13000L;
	/**
	 * Each spawned entry's timer is set to spawnRate plus a random amount up to spawnRate, roughly
	 * 4000 to 8000.
	 */
	private long spawnRate = 4000L;
	private boolean shotHit = false;
	private int spriteSize = 40;
	/**
	 * 51 to 54 slide the player left, right, up or down, 64 slides up without the vertical clamp,
	 * and 56 is the death sequence.
	 */
	private int state = 10;
	private long stateStartTime = 0L;
	private int posX = 100;
	private int posY= 194;
	private int baseX = 0;
	private int baseY = 0;
	private int health = 20;
	public int nextState = -1;
	/**
	 * Base index into bulletData of the zone currently firing, or -1 when no zone is active.
	 */
	private int activeBullet = -1;
	private int activeSum = -1;
	private int eventId = -1;
	private int bulletType = 1;
	private int enemyA = 2;
	private int enemyB = 3;
	private int enemyC = 4;
	private int enemyD = 5;
	private int cameraX = 0;
	private int cameraY = 0;
	private int lastPhaseTick = 0;
	private boolean phaseSpawned = false;
	private int phaseStart = 0;
	private int phase = 0;
	/**
	 * Drained by 5 per boss hit, so 200 hits empty it; the 700 and 500 thresholds clear
	 * phaseBReady and phaseAReady.
	 */
	private int energy = 1000;
	private  int lastShotTime = 0;
	private int bossX = 0;
	private int bossY = 0;
	private boolean phaseBReady = true;
	private boolean phaseAReady = true;
	/**
	 * Shared by the death-effect pacing and the hit grace period, so updating it also extends the
	 * 2000-unit invulnerability window.
	 */
	private int lastDropTime = 0;
	private int weaponType = 2;
	private Rect cameraBounds2 = new Rect(0, 224, 360, 560);
	private Rect playArea = new Rect(72, 192, 360, 320);
	private Rect bossSpawnArea = new Rect(72, 192, 360, 480);
	private Rect fullBounds = new Rect(72, 0, 360, 640);
	/**
	 * The player hit box is centred on posX and posY, 54 wide and 90 tall.
	 */
	private int hitHalfW = 27;
	private int hitHalfH = 45;
	/**
	 * The weapon aims this far above the player, so range checks use posY - 130.
	 */
	private int lockOffsetY = 130;
	private int rangeHalfW = 45;
	private int rangeHalfH = 90;
	private int lastTickTime = 0;
	private int tickTotal = 0;
	private boolean triggerA = false;
	private boolean triggerB = false;
	private boolean triggerC = false;
	private boolean triggerD = false;
	private boolean triggerE = false;
	private boolean triggerF = false;
	private boolean triggerG = false;
	private boolean triggerH = false;
	private boolean triggerI = false;
	private boolean triggerJ = false;
	private boolean triggerK = false;
	private boolean triggerL = false;
	private boolean triggerM = false;

	// Moves the player for scripted states, keeps it in the play area and lets the camera follow
	private void clampPosition() {
		// Movement is recomputed from baseX/baseY plus elapsed time, not added each frame, so
		// changing state must also reset stateStartTime and the base.
		long elapsed = Engine.instance.time - this.stateStartTime;
		if(this.state == 51) {
			this.posX = this.baseX - (int)(this.scrollSpeedX * elapsed / 100000L);
		}
		if(this.state == 52) {
			this.posX = this.baseX + (int)(this.scrollSpeedX * elapsed / 100000L);
		}
		if(this.state == 53) {
			this.posY = this.baseY - (int)(this.scrollSpeedY * elapsed / 100000L);
		}
		if(this.state == 54) {
			this.posY = this.baseY + (int)(this.scrollSpeedY * elapsed / 100000L);
		}
		if(this.state == 64) {
			this.posY = this.baseY - (int)(this.scrollSpeedY * elapsed / 100000L);
		}
		// Y is left unclamped in state 64 so the player can leave the top of the area, which
		// updateStage1 tests with posY < -320.
		this.posX = Helper.clamp(this.posX, this.playArea.x, this.playArea.x + this.playArea.width);
		if(this.state != 64) {
			this.posY = Helper.clamp(this.posY, this.playArea.y, this.playArea.y + this.playArea.height);
		}
		// Keeps posX within 30 of cameraX on either side, as a horizontal dead zone.
		if(this.posX - this.cameraX < -30) {
			this.cameraX = this.posX + 30;
		}
		if(this.posX - this.cameraX > 30) {
			this.cameraX = this.posX - 30;
		}
		// Keeps posY between 32 and 128 below cameraY; for example posY 300 with cameraY 150 gives
		// a difference of 150, so cameraY becomes 172.
		if(this.posY - this.cameraY < 32) {
			this.cameraY = this.posY - 32;
		}
		if(this.posY - this.cameraY > 128) {
			this.cameraY = this.posY - 128;
		}
		// Camera limits are applied after following, so near the edges the player can leave the
		// dead zone.
		this.cameraX = Helper.clamp(this.cameraX, this.cameraBounds2.x, this.cameraBounds2.x + this.cameraBounds2.width);
		this.cameraY = Helper.clamp(this.cameraY, this.cameraBounds2.y, this.cameraBounds2.y + this.cameraBounds2.height);
	}

	private void updateStage1() {
		// tickTotal only grows when more than 50 units have passed, by the whole gap at once, so
		// it counts time in steps.
		int delta = Engine.instance.time - this.lastTickTime;
		if(delta > 50) {
			this.lastTickTime = Engine.instance.time;
			this.tickTotal += delta;
		}
		long elapsed = Engine.instance.time - this.stateStartTime;
		clampPosition();
		// delta is reused here. A zero result from clampValue gates both the spawn wave and the
		// closing event chain below.
		delta = clampValue(-10000, 10000, -100000, 100000, 2022);
		if(state == 64 && posY < -320 && nextState != 21) {
			setNextState(21);
		}
		if(delta == 0 && tickTotal < 100000 ) {
			// Spawns one entry per quarter of fullBounds, but replaces the x with the player's
			// posX when the random roll is above 7.
			for(int slot = 0; slot != 4; slot++) {
				int spawnX = randomInt(fullBounds.x + fullBounds.width * slot / 4,(slot + 1) * fullBounds.width / 4);
				if(randomInt(0, 10) > 7) {
					spawnX = posX;
				}
				// A positive value passed to spawnBullet pairs with entry type 46 and a negative
				// one with type 45.
				if(randomInt(0, 10) > 5) {
					int speed = randomInt(960, 1024);
					spawnX = spawnBullet(2022, spawnX, speed, 1, null);
					addEnemy(spawnX, 46);
				} else {
					int speedNeg = -randomInt(320, 384);
					spawnX = spawnBullet(2022, spawnX, speedNeg, 1, null);
					addEnemy(spawnX, 45);
				}
				// The timer slot is indexed from spawnBullet's return value plus 21, not from the
				// loop slot.
				this.enemyTimers[spawnX + 21] = (int)this.spawnRate + randomInt(0, (int)this.spawnRate);
			}
		}
		updateEnemies();
		this.health = Helper.clamp(this.health, 0, 100);
		// Health reaching zero enters state 56 once; the state check stops the state from being
		// re-entered every frame.
		if(this.health == 0&& this.state != 56) {
			changeState(56);
		}
		if(this.state == 56) {
			int sinceDrop = Engine.instance.time - this.lastDropTime;
			if(sinceDrop > 150) {
				this.lastDropTime = Engine.instance.time;
				sinceDrop = randomInt(this.posX - 25, this.posX + 25);
				int dropY = randomInt(this.posY - 25, this.posY + 25);
				spawnEffect(9, sinceDrop, dropY);
			}
			// The death sequence only hands over to state 22 if nextState is still 20 after 3000
			// units.
			if(elapsed > 3000L && nextState == 20) {
				setNextState(22);
			}
		}
		boolean changed = false;
		// else-if chain: the first event waits for tickTotal over 700, and each later one needs
		// all earlier triggers set and nextState no longer 14.
		if( !this.triggerG && this.tickTotal > 700) {
			changed = true;
			this.triggerG = true;
			this.eventId = 171;
			changeState(50);
		} else if( !this.triggerH && this.triggerG && this.nextState != 14) {
			changed = true;
			this.triggerH = true;
			this.eventId = 172;
			changeState(50);
		} else if( !this.triggerI && this.triggerH && this.triggerG && this.nextState != 14) {
			changed = true;
			this.triggerI = true;
			this.eventId = 173;
			changeState(50);
		} else if( !this.triggerM && this.triggerI && this.triggerH && this.triggerG &&  this.nextState != 14) {
			changed = true;
			this.triggerM = true;
			this.eventId = 174;
			changeState(50);
		}
		// Closing chain: once spawning has stopped past tickTotal 100000, it shows three events in
		// turn, then enters state 64 so the player slides off the top.
		if(delta == 0 && tickTotal > 100000 && state != 64) {
			if( !this.triggerJ) {
				changed = true;
				this.triggerJ = true;
				this.eventId = 175;
			} else if( !this.triggerK && this.triggerJ && this.nextState != 14) {
				changed = true;
				this.triggerK = true;
				this.eventId = 176;
			} else if( !this.triggerL && this.triggerK && this.nextState != 14) {
				changed = true;
				this.triggerL = true;
				this.eventId = 177;
			}
			if(this.triggerL && this.nextState != 14) {
				changeState(64);
			}
		}
		// Any event queues state 14 and calls the feedback and refresh hooks once, even if several
		// conditions changed.
		if(changed) {
			setNextState(14);
			Feedback.instance.trigger(1);
			Engine.instance.refresh();
		}
	}

	// Checks enemy entries against the player's hit box; recent hits grant a short grace period
	private void updateEnemies() {
		boolean blocked = false;
		// A hit within the last 2000 units blocks further damage for this whole pass.
		if(Engine.instance.time - this.lastDropTime < 2000) {
			blocked = true;
		}
		for(int i = 0; i != this.enemyData.length / 8; i++) {
			int base = i * 8;
			if(this.enemyData[base] != 0) {
				// These types act only once field 4 is zero: they burst at their stored x and y,
				// are removed, and hurt the player if that point is inside the hit box.
				if((this.enemyData[base] == this.bulletType || this.enemyData[base] == this.enemyD) && this.enemyData[base + 4] == 0) {
					spawnEffect(11, this.enemyData[base + 1], this.enemyData[base + 2]);
					this.enemyData[base] = 0;
					resetPlayer();
					Rect box = new Rect(this.posX - this.hitHalfW, this.posY - this.hitHalfH, this.hitHalfW << 1, this.hitHalfH << 1);
					if(box.contains(this.enemyData[base + 1], this.enemyData[base + 2]) && !blocked) {
						spawnEffect(10, this.enemyData[base + 1], this.enemyData[base + 2]);
						if(this.health > 0) {
							this.lastDropTime = Engine.instance.time;
							spawnEffect(2, this.posX, this.posY);
							this.health -= 10;
							this.shotHit = true;
						}
					}
				}
				// Types A and B are checked at their current y (field 5) and removed once it
				// passes 1920.
				if(this.enemyData[base] == this.enemyA || this.enemyData[base] == this.enemyB) {
					if(this.enemyData[base + 5] > 1920) {
						this.enemyData[base] = 0;
					}
					Rect box = new Rect(this.posX - this.hitHalfW, this.posY - this.hitHalfH, this.hitHalfW << 1, this.hitHalfH << 1);
					if(box.contains(this.enemyData[base + 1], this.enemyData[base + 5]) && !blocked) {
						spawnEffect(12, this.enemyData[base + 1], this.enemyData[base + 5]);
						if(this.health > 0) {
							this.lastDropTime = Engine.instance.time;
							spawnEffect(2, this.posX, this.posY);
							this.enemyData[base] = 0;
							this.health -= 10;
							this.shotHit = true;
						}
					}
				}
				// Type C moves the other way and is removed once its current y drops below -213.
				if(this.enemyData[base] == this.enemyC) {
					if(this.enemyData[base + 5] < -213) {
						this.enemyData[base] = 0;
					}
					Rect box = new Rect(this.posX - this.hitHalfW, this.posY - this.hitHalfH, this.hitHalfW << 1, this.hitHalfH << 1);
					if(box.contains(this.enemyData[base + 1], this.enemyData[base + 5]) && !blocked) {
						spawnEffect(12, this.enemyData[base + 1], this.enemyData[base + 5]);
						if(this.health > 0) {
							this.lastDropTime = Engine.instance.time;
							spawnEffect(2, this.posX, this.posY);
							this.enemyData[base] = 0;
							this.health -= 10;
							this.shotHit = true;
						}
					}
				}
			}
		}
	}

	// Boss stage: runs the boss attack phases and the scripted events
	private void updateStage2() {
		long elapsed = Engine.instance.time - this.stateStartTime;
		long sinceStart = Engine.instance.time - this.stageStartTime;
		clampPosition();
		boolean changed = false;
		// Chain with the same nextState gate as stage 1; the first event here queues state 14
		// without changeState(50).
		if( !this.triggerA && sinceStart > 1000L) {
			changed = true;
			this.triggerA = true;
			this.eventId = 212;
		} else if( !this.triggerB && this.triggerA && this.nextState != 14) {
			changed = true;
			this.triggerB = true;
			this.eventId = 213;
			changeState(50);
		} else if( !this.triggerC && this.triggerB && this.triggerA && this.nextState != 14) {
			changed = true;
			this.triggerC = true;
			this.eventId = 241;
			changeState(50);
		} else if( !this.triggerD && this.triggerC && this.triggerB && this.triggerA &&  this.nextState != 14) {
			changed = true;
			this.triggerD = true;
			this.eventId = 519;
			changeState(50);
		}
		// Runs outside the else-if chain, so entering phase 2 shows its event no matter how far
		// the chain has got.
		if(this.phase == 2 && !this.triggerE && this.nextState != 14) {
			changed = true;
			this.triggerE = true;
			this.eventId = 520;
			changeState(50);
		}
		if(this.phase == 7) {
			int sincePhase = Engine.instance.time - this.phaseStart;
			if(sincePhase > 1000 && !this.triggerF && this.nextState != 14) {
				changed = true;
				this.triggerF = true;
				this.eventId = 214;
				changeState(50);
			}
		}
		if(changed) {
			setNextState(14);
			Feedback.instance.trigger(1);
			Engine.instance.refresh();
		}
		// Phase 0 waits 5000 units after lastPhaseTick, which is set when phase 1 starts, so
		// attack waves begin at most every 5000 units.
		if(Engine.instance.time - this.lastPhaseTick > 5000 && this.phase == 0) {
			this.phase = 1;
			this.phaseStart = Engine.instance.time;
			this.lastPhaseTick = Engine.instance.time;
			this.phaseSpawned = false;
		}
		if(this.phase == 1) {
			int sincePhase = Engine.instance.time - this.phaseStart;
			// Phase 1 lasts as long as this animation; the wave is spawned once, 250 units in.
			Animation anim = Animation.findItem("boss_3.anm3", "12");
			int animLength = anim.getLength();
			if(sincePhase > 250 && !this.phaseSpawned) {
				this.phaseSpawned = true;
				// Wave size drops from 7 to 4 below energy 700 and to 0 below 500.
				int count = 7;
				if(!this.phaseBReady) {
					count = 4;
				}
				if(!this.phaseAReady) {
					count = 0;
				}
				// Patterns scatter, row, diagonal, anti-diagonal and column; each member's delay
				// grows by 200 so the wave appears in sequence.
				int pattern = randomInt(0, 4);
				if(pattern == 0) {
					for(int k = 0; k != count; k++) {
						int x = this.randomInt(this.bossSpawnArea.x, this.bossSpawnArea.x + this.bossSpawnArea.width);
						int y = this.randomInt(this.bossSpawnArea.y, this.bossSpawnArea.y + this.bossSpawnArea.height);
						spawnEnemy(x, y, k * 200, this.bulletType);
					}
				}
				if(pattern == 1) {
					int y = this.randomInt(this.bossSpawnArea.y, this.bossSpawnArea.y + this.bossSpawnArea.height);
					for(int k = 0; k != count; k++) {
						// Division sits inside the loop, so count 0 never divides; with width 360
						// and count 7 the step is 51, giving x 72, 123 and on up to 378.
						int x = this.bossSpawnArea.x + this.bossSpawnArea.width / count * k;
						spawnEnemy(x, y, k * 200, this.bulletType);
					}
				}
				if(pattern == 2) {
					for(int k = 0; k != count; k++) {
						int x = this.bossSpawnArea.x + this.bossSpawnArea.width / count * k;
						int y = this.bossSpawnArea.y + this.bossSpawnArea.height / count * k;
						spawnEnemy(x, y, k * 200, this.bulletType);
					}
				}
				if(pattern == 3) {
					for(int k = 0; k != count; k++) {
						int x = this.bossSpawnArea.x + this.bossSpawnArea.width - this.bossSpawnArea.width / count * k;
						int y = this.bossSpawnArea.y + this.bossSpawnArea.height / count * k;
						spawnEnemy(x, y, k * 200, this.bulletType);
					}
				}
				if(pattern == 4) {
					int x = this.randomInt(this.bossSpawnArea.x, this.bossSpawnArea.x + this.bossSpawnArea.width);
					for(int k = 0; k != count; k++) {
						int y = this.bossSpawnArea.y + this.bossSpawnArea.height / count * k;
						spawnEnemy(x, y, k * 200, this.bulletType);
					}
				}
			}
			if(sincePhase > animLength) {
				this.phase = 0;
			}
		}
		updateEnemies();
		this.health = Helper.clamp(this.health, 0, 100);
		// While the aim point sits within bossX ±45 and from bossY - 90 to bossY, every shot over
		// 100 units apart drains 5 energy and spawns an effect near it.
		if(this.weaponType == 1) {
			int sinceShot = Engine.instance.time - this.lastShotTime;
			if(sinceShot > 100) {
				Rect box = new Rect(this.bossX - this.rangeHalfW, this.bossY - this.rangeHalfH, this.rangeHalfW << 1, this.rangeHalfH);
				if(box.contains(this.posX, this.posY - this.lockOffsetY)) {
					this.lastShotTime = Engine.instance.time;
					this.energy -= 5;
					this.energy = Helper.clamp(this.energy, 0, 1000);
					int aimX = this.randomInt(this.posX - 25, this.posX + 25);
					int aimY = this.randomInt(this.posY - this.lockOffsetY - 25, this.posY - this.lockOffsetY + 25);
					spawnEffect(9, aimX, aimY);
				}
			}
		}
		if(this.health == 0 && this.state != 56) {
			changeState(56);
		}
		if(this.state == 56) {
			int sinceDrop = Engine.instance.time - this.lastDropTime;
			if(sinceDrop > 150) {
				this.lastDropTime = Engine.instance.time;
				int dropX = this.randomInt(this.posX - 25, this.posX + 25);
				int dropY = this.randomInt(this.posY - 25, this.posY + 25);
				spawnEffect(9, dropX, dropY);
			}
			if(elapsed > 3000L && nextState == 11) {
				setNextState(13);
			}
		}
		if(this.phaseBReady && this.energy < 700) {
			this.phaseBReady = false;
		}
		if(this.phaseAReady && this.energy < 500) {
			this.phaseAReady = false;
		}
		// Both thresholds crossed while idle starts the repeating boss cycle, which replaces phase
		// 1 waves.
		if( !this.phaseBReady && !this.phaseAReady && this.phase == 0) {
			this.phase = 2;
			this.phaseStart = Engine.instance.time;
			this.phaseSpawned = false;
		}
		if(this.phase == 2) {
			int sincePhase = Engine.instance.time - this.phaseStart;
			int phaseLength = Animation.findItem("boss_3.anm3", "18").getLength();
			if(sincePhase > 800 && !this.phaseSpawned) {
				this.phaseSpawned = true;
				// Drops a single type A entry 72 below the boss, 800 units into phase 2.
				spawnEnemy(this.bossX, this.bossY + 72, 0, this.enemyA);
			}
			if(sincePhase > phaseLength) {
				this.phase = 3;
				this.phaseStart = Engine.instance.time;
			}
		}
		// Phases 3 to 6 loop: the boss moves between y 0 and -320 over 2000, rains type A entries
		// for 5000, returns, then waits 8000 before repeating.
		if(this.phase == 3) {
			sinceStart = Engine.instance.time - this.phaseStart;
			this.bossY = Helper.easedPosition(0L, -320L, 2000L, sinceStart, 10L);
			if(sinceStart > 2000) {
				this.phase = 4;
				this.phaseStart = Engine.instance.time;
			}
		}
		if(this.phase == 4) {
			sinceStart = Engine.instance.time - this.phaseStart;
			int sinceSpawn = Engine.instance.time - this.lastPhaseTick;
			if(sinceSpawn > 500) {
				// Spawns at bossSpawnArea.y - 480, which is -288, at most every 500 units.
				spawnEnemy(this.randomInt(this.bossSpawnArea.x, this.bossSpawnArea.x + this.bossSpawnArea.width),this.bossSpawnArea.y - 480, 0, this.enemyA);
				this.lastPhaseTick = Engine.instance.time;
			}
			if(sinceStart > 5000) {
				this.phase = 5;
				this.phaseStart = Engine.instance.time;
			}
		}
		if(this.phase == 5) {
			sinceStart = Engine.instance.time - this.phaseStart;
			this.bossY = Helper.easedPosition(-320L, 0L, 2000L, sinceStart, 10L);
			if(sinceStart > 2000) {
				this.phase = 6;
				this.phaseStart = Engine.instance.time;
			}
		}
		if(this.phase == 6) {
			sinceStart = Engine.instance.time - this.phaseStart;
			if(sinceStart > 8000) {
				this.phase = 3;
				this.phaseStart = Engine.instance.time;
			}
		}
		// Empty energy ends the fight from any phase; after 5000 units state 12 is queued if
		// nextState is still 11.
		if(this.energy == 0 && this.phase != 7) {
			this.phase = 7;
			this.phaseStart = Engine.instance.time;
			resetPlayer();
		}
		if(this.phase == 7) {
			int sincePhase = Engine.instance.time - this.phaseStart;
			if(sincePhase > 5000 && this.nextState == 11) {
				setNextState(12);
			}
		}
	}

	// Fires from the active zone's left and right sides, or activates a zone the player stands in
	private void updateBullets() {
		if(this.activeBullet != -1) {
			// Zone layout: 0 type, 1 and 2 left and right x, 3 base y, 4 and 5 left and right
			// shots remaining, 6 and 7 left and right distance limits, 8 and 9 intervals, 10 and
			// 11 last-fire times, 12 height.
			int type = this.bulletData[this.activeBullet];
			int speed = 1000;
			if(type == 1) {
				speed = 1000;
			}
			// Type 2 picks 1000 for about three rolls in four and 1005 otherwise; the other types
			// use fixed values.
			if(type == 2) {
				speed = 100;
				if(randomInt(0, speed) < 75) {
					speed = 1000;
				} else {
					speed = 1005;
				}
			}
			if(type == 3) {
				speed = 1005;
			}
			if(type == 4) {
				speed = 1011;
			}
			if(type == 5) {
				speed = 1017;
			}
			int sinceLeft = Engine.instance.time - this.bulletData[this.activeBullet + 10];
			// type is reused as the time since the right side last fired.
			type = Engine.instance.time - this.bulletData[this.activeBullet + 11];
			// Each firing point sits 30 pixels outside the zone edge, three quarters of
			// spriteSize.
			int leftX = this.bulletData[this.activeBullet + 1] - this.spriteSize * 3 / 4;
			int rightX = this.bulletData[this.activeBullet + 2] + this.spriteSize * 3 / 4;
			int distSum = this.distOutsideLeft(leftX) + this.distOutsideRight(rightX);
			int limit = this.bulletData[this.activeBullet + 6] + this.bulletData[this.activeBullet + 7];
			this.activeSum = this.bulletData[this.activeBullet + 4] + distSum + this.bulletData[this.activeBullet + 5];
			// A side fires when its interval has passed, it has shots left, the player is within
			// its limit and the combined distance is below the summed limits.
			if(sinceLeft > this.bulletData[this.activeBullet + 8] && this.bulletData[this.activeBullet + 4] > 0
					&& this.distOutsideLeft(leftX) < this.bulletData[this.activeBullet + 6] && distSum < limit) {
				spawnBullet(speed, leftX, stepToward(this.bulletData[this.activeBullet + 3], leftX, false),
						1, null);
				this.bulletData[this.activeBullet + 10] = Engine.instance.time;
				this.bulletData[this.activeBullet + 4]--;
			}
			if(type > this.bulletData[this.activeBullet + 9] && this.bulletData[this.activeBullet + 5] > 0
					&& this.distOutsideRight(rightX) < this.bulletData[this.activeBullet + 7] && distSum < limit) {
				spawnBullet(speed, rightX, stepToward(this.bulletData[this.activeBullet + 3], rightX, false),
						0, null);
				int[] dints = this.bulletData;
				speed = this.activeBullet;
				dints[speed + 11] = Engine.instance.time;
				this.bulletData[this.activeBullet + 5]--;
			}
			// The zone ends when both sides are out of shots and the player is inside both edges;
			// setting its type to 0 stops it ever being picked again.
			if(this.bulletData[this.activeBullet + 4] == 0 && this.bulletData[this.activeBullet + 5] == 0 && this.distOutsideLeft(leftX) == 0
					&& this.distOutsideRight(rightX) == 0) {
				int[] dints = this.bulletData;
				int index = this.activeBullet;
				leftX = 0;
				dints[index] = leftX;
				this.activeBullet = -1;
			}
		}
		if(this.activeBullet == -1) {
			for(int i = 0; i != this.bulletData.length / 13; i++) {
				int base = i * 13;
				if(this.bulletData[base] != 0) {
					// The zone box spans x from field 1 to field 2 and rises field 12 above base
					// y.
					Rect box = new Rect(this.bulletData[base + 1],
							this.bulletData[base + 3] - this.bulletData[base + 12],
							this.bulletData[base + 2] - this.bulletData[base + 1], this.bulletData[base + 12]);
					// The scan does not stop, so when zones overlap the last match wins. Both
					// timestamps are reset, so the first shots wait a full interval.
					if(box.contains(this.posX, this.posY) && canActivate()) {
						this.activeBullet = base;
						this.bulletData[this.activeBullet + 10] = Engine.instance.time;
						this.bulletData[this.activeBullet + 11] = Engine.instance.time;
					}
				}
			}
		}
	}

}
