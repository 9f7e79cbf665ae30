/*
 * Loads and tears down per-level resources for several game modes and seeds the state of the race,
 * enemy race and train mini-games. startLevel reads the mode id and asset names from the current
 * row of levelEntries. It frees whatever the previous level loaded, then either skips a mode 5
 * level or loads the model, background, objects, level data and animations before handing off to
 * the mode's init method. loadModeAssets chooses animation files from gameMode, hasMode and
 * hasOption. unload and startLevel release one fixed list of files, so every combination that
 * loadModeAssets can produce is covered. levelIndex and maxLevelIndex are static, so level
 * progress is shared by every instance.
 */
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public final class Game {
	/**
	 * Static start point: startLevel copies initialX and initialY here after prepareLevel and
	 * passes them to setCamera.
	 */
	private static int savedStartX;
	private static int savedStartY;


	// level progress
	public static int levelIndex = 0;
	/**
	 * In the code shown it is only raised, in startLevel, when a mode 5 level pushes levelIndex
	 * past it; it is never lowered here.
	 */
	public static int maxLevelIndex = 1; // highest unlocked level
	private Image backgroundImage = null;

	/**
	 * Filled from the title and start-message columns of the level row, then handed to
	 * showMessages.
	 */
	private String titleText = "";
	private String subtitleText = "";

	// train
	private boolean isLeftBlocked;
	private boolean isRightBlocked;
	private boolean isJumping;
	private boolean isSliding;
	private boolean isHit;
	private boolean isFalling;

	// train
	private int[] bossSpawnBounds;
	/**
	 * Bound arrays hold two entries per name: index i<<1 gets getBound(..., true, ...) and
	 * (i<<1)+1 gets getBound(..., false, ...), so the name at position 2 fills slots 4 and 5.
	 */
	private int[] hazardBounds;
	private int[] pickupBounds;
	private int[] pickupSpawnBounds;
	private int[] lineBounds;
	/**
	 * Per-name arrays stay null until initTrainMiniGame sizes them from pickupNames, lineNames,
	 * spriteNames, boxNames and enemyNames.
	 */
	private int[] pickupStates;
	private int[] pickupCounts;
	private int[] pickupSpeeds;
	private int[] enemyStates;
	private int[] enemyKinds;
	private int[] boxStates;
	private int[] boxKinds;
	private int[] boxPoints;
	private int[] itemLanes;
	private int[] bossStates;
	private int[] bossTimers;
	private int[] bossPhases;
	private int[] bossCounts;
	private int[] bossSpeeds;
	private int[] itemSpawnTimes;
	private boolean isCameraActive = true;
	private boolean isRaceActive = true;
	private int trainSpeed;
	private int trainPosition;
	private int trainTimer;
	private int laneCount = 2;

	// enemy race
	private int trainCarX;
	private int trainCarY;
	private boolean hasSpeedBoost;
	private boolean hasShield;
	private boolean hasMagnet;
	private boolean hasDoubleScore;
	private boolean hasSlowMotion;
	private boolean hasExtraLife;
	private boolean isCrashed;
	private boolean isBlocked;

	private boolean isFinished;
	private boolean isDrifting;
	private boolean isBraking;
	private boolean isNitro;
	private boolean isSpinning;
	private boolean isFlipped;

	/**
	 * A non-empty name means an image was loaded under it; teardown deletes it and then resets the
	 * field to "", so a second teardown deletes nothing.
	 */
	private String backgroundName = "";
	private int raceTick;
	private int raceLength = 1000;
	private int finishLine;
	private int raceLap;
	private int playerX;
	private int playerY;
	/**
	 * The race init methods overwrite these with 210 and 355; for other modes startLevel copies
	 * them into savedStartX and savedStartY.
	 */
	private int initialX = 100;
	private int initialY = 194;
	private int heroX;
	private int heroY;
	private int heroStartX;
	private int heroStartY;
	private int scoreGoal = 10000;

	// column indices of a level row
	private int m_objectsIndex = 1;
	private int m_levelDataIndex = 2;
	private int m_modeIndex = 3;
	private int m_backgroundIndex = 4;
	private int m_titleIndex = 5;
	private int m_startMessageIndex = 6;
	private int m_endMessageIndex = 7;
	private int phase;
	private int subPhase;
	private int spawnDelay = 20;

	private Rect cameraBounds;
	private Rect endBounds;
	private Group currentHole;
	private Group backgroundSprite;
	private boolean isPanning;
	private boolean isZooming;
	private boolean isScrolling;
	private Hashtable levelData;

	private Object[] miniGameObjects;
	/**
	 * The lengths of these lists fix the train array sizes: boxNames has 3 entries, so the boss
	 * arrays get 3 slots and bossSpawnBounds gets 6; spriteNames has 13, so boxPoints gets 26.
	 */
	private String[] boxNames = {new String("D"), new String("D_2"), new String("D_3")};
	private String[] enemyNames = {new String("D_4"), new String("D_5"), new String("D_6")};
	private String[] pickupNames = {new String("D"), new String("D_3")};
	private String[] spawnNames = {new String("D_4"), new String("D_6")};
	private String[] spriteNames = {new String("D"), new String("D_2"), new String("D_3"), new String("D_4"),
			new String("D_5"), new String("D_6"), new String("D_7"), new String("D_8"), new String("D_9"),
			new String("D_10"), new String("D_11"), new String("D_12"), new String("D_13")};
	private int eventIndex;
	private int eventCount;
	/**
	 * Stays -1 until startLevel reads column 3 of the current row.
	 */
	private int gameMode = -1; // mini-game mode id

	private String startMessage = "";
	private String endMessage = "";

	/**
	 * Modes 2, 4 and 8 skip the main block and get only interface and shot. For the others, flag,
	 * dat5 and dat6 record what has been loaded, so box.anm3 and enemy_5 or enemy_6 load at most
	 * once when several modes or options need them.
	 */
	private void loadModeAssets() { // load interface, shot and mode-specific animations
		Animation.loadGroup("interface.anm3");
		Animation.loadGroup("shot.anm3");
		if(gameMode != 2 && gameMode != 4 && gameMode != 8){ // standalone race modes load their own set
			Animation.loadGroup("hero.anm3");
			Animation.loadGroup("hero_sphere.anm3");
			Animation.loadGroup("shot.anm3");
			boolean flag = false; // * track if box.anm3 was preloaded
			boolean dat5 = false; // * track if enemy_5.anm3 was preloaded
			boolean dat6 = false; // * track if enemy_6.anm3 was preloaded
			// Mode 0 or 6 loads box.anm3 first, so every later branch sees flag set and skips its
			// own box load.
			if(hasMode(0) || hasMode(6)){
				Animation.loadGroup("enemy_2.anm3");
				flag = true;
				Animation.loadGroup("box.anm3");
				Animation.loadGroup("enemy_3.anm3");
			}
			if(hasMode(2)){
				if(!flag){
					flag = true;
					Animation.loadGroup("box.anm3"); // * box (once)
				}
				Animation.loadGroup("enemy_4.anm3");
			}
			if(hasMode(12)){
				if(!flag){
					flag = true;
					Animation.loadGroup("box.anm3"); // * box (once)
				}
				dat5 = true;
				Animation.loadGroup("enemy_5.anm3");
			}
			if(hasOption(4)){ // needs box + enemy_5
				if(!flag){
					flag = true;
					Animation.loadGroup("box.anm3");
				}
				if(!dat5){
					flag = true;
					Animation.loadGroup("enemy_5.anm3");
				}
			}
			if(hasMode(8)){
				Animation.loadGroup("boss_1.anm3");
			}
			if(hasMode(20)){
				Animation.loadGroup("boss_4.anm3");
			}
			if(hasMode(8)){
				Animation.loadGroup("set_boss_1.anm3");
			}
			if(hasMode(17)){
				dat6 = true;
				Animation.loadGroup("enemy_6.anm3");
				if(!flag){
					flag = true;
					Animation.loadGroup("box.anm3");
				}
			}
			// This is the last branch that needs box or enemy_6, so the flags are read here but
			// not updated.
			if(hasOption(5)){ // needs box + enemy_6
				if(!flag){
					Animation.loadGroup("box.anm3");
				}
				if(!dat6){
					Animation.loadGroup("enemy_6.anm3");
				}
			}
			if(hasMode(13) || hasMode(15) || hasMode(16)){
				Animation.loadGroup("hero_bots.anm3");
			}
			// Every mode that does not skip the main block gets objects.anm3 after its
			// mode-specific sets.
			Animation.loadGroup("objects.anm3");
		}
		// This test is outside the standalone guard, but mode 7 is not 2, 4 or 8, so its train
		// assets come on top of the main set.
		if(gameMode == 7){ // train mode
			Animation.loadGroup("train.anm3");
			Animation.loadGroup("hero_radiator.anm3");
		}
	}

	/**
	 * Resets the engine and unloads every animation any mode can load, whether or not it was
	 * loaded. Each mesh is removed and then nulled, so a repeated call skips it. Caches and
	 * buffers are released before resetState and resetScore clear the game values.
	 */
	public final void unload() {
		MapLayer.unload();
		// unload every animation any mode may have loaded
		Animation.unloadGroup("hero.anm3");
		Animation.unloadGroup("hero_sphere.anm3");
		Animation.unloadGroup("shot.anm3");
		Animation.unloadGroup("enemy_2.anm3");
		Animation.unloadGroup("box.anm3");
		Animation.unloadGroup("interface.anm3");
		Animation.unloadGroup("enemy_1.anm3");
		Animation.unloadGroup("enemy_4.anm3");
		Animation.unloadGroup("enemy_3.anm3");
		Animation.unloadGroup("boss_1.anm3");
		Animation.unloadGroup("boss_4.anm3");
		Animation.unloadGroup("set_boss_1.anm3");
		Animation.unloadGroup("enemy_5.anm3");
		Animation.unloadGroup("enemy_6.anm3");
		Animation.unloadGroup("hero_bots.anm3");
		Animation.unloadGroup("objects.anm3");
		Animation.unloadGroup("hero_car.anm3");
		Animation.unloadGroup("enemy_car.anm3");
		Animation.unloadGroup("boss_3.anm3");
		Animation.unloadGroup("interface_2.anm3");
		Animation.unloadGroup("train.anm3");
		Animation.unloadGroup("hero_radiator.anm3");
		if(currentHole != null){
			Obj_s.release(currentHole);
			currentHole = null;
		}
		if(backgroundSprite != null){
			Obj_s.release(backgroundSprite);
			backgroundSprite = null;
		}
		if(!backgroundName.equals("")){ // * delete background image only if it was loaded by name
			Obj_s.releaseImage(backgroundName);
		}
		backgroundName = "";
		backgroundImage = null;
		Animation.unloadCurrent();
		Animation.releaseCurrent();
		resetState();
		resetScore();
	}

	/**
	 * Requires levelIndex to be a valid row of levelEntries, with column 3 holding an Integer and
	 * the other columns Strings. The mode is read before teardown, which does not depend on it.
	 */
	final void startLevel() {
		gameMode = ((Integer) levelEntries[levelIndex][m_modeIndex]).intValue(); // active mode from the level row
		phase = 0;
		subPhase = 0;
		// free everything the previous level loaded (same as unload())
		MapLayer.unload();
		Animation.unloadGroup("hero.anm3");
		Animation.unloadGroup("hero_sphere.anm3");
		Animation.unloadGroup("shot.anm3");
		Animation.unloadGroup("enemy_2.anm3");
		Animation.unloadGroup("box.anm3");
		Animation.unloadGroup("interface.anm3");
		Animation.unloadGroup("enemy_1.anm3");
		Animation.unloadGroup("enemy_4.anm3");
		Animation.unloadGroup("enemy_3.anm3");
		Animation.unloadGroup("boss_1.anm3");
		Animation.unloadGroup("boss_4.anm3");
		Animation.unloadGroup("set_boss_1.anm3");
		Animation.unloadGroup("enemy_5.anm3");
		Animation.unloadGroup("enemy_6.anm3");
		Animation.unloadGroup("hero_bots.anm3");
		Animation.unloadGroup("objects.anm3");
		Animation.unloadGroup("hero_car.anm3");
		Animation.unloadGroup("enemy_car.anm3");
		Animation.unloadGroup("boss_3.anm3");
		Animation.unloadGroup("interface_2.anm3");
		Animation.unloadGroup("train.anm3");
		Animation.unloadGroup("hero_radiator.anm3");
		if(currentHole != null){
			Obj_s.release(currentHole);
			currentHole = null;
		}
		if(backgroundSprite != null){
			Obj_s.release(backgroundSprite);
			backgroundSprite = null;
		}
		if(!backgroundName.equals("")){ // * delete background image only if it was loaded by name
			Obj_s.releaseImage(backgroundName);
		}
		backgroundName = "";
		backgroundImage = null;
		Animation.unloadCurrent();
		Animation.releaseCurrent();
		resetState();
		resetScore();
		// Example: with levelIndex 3 and maxLevelIndex 3, both become 4 and nothing is loaded for
		// the row.
		if(gameMode == 5){ // mode 5 has no gameplay: advance to the next level
			++levelIndex;
			if(maxLevelIndex < levelIndex){ // * update max level index if newly cleared
				maxLevelIndex = levelIndex;
			}
			refresh();
			Effects.instance.refresh();
		}else{
			// An empty string in the objects, background or message columns means that step is
			// skipped.
			String modelName = (String) levelEntries[levelIndex][0];
			String objectsName = (String) levelEntries[levelIndex][m_objectsIndex];
			String levelDataName = (String) levelEntries[levelIndex][m_levelDataIndex];
			String titleName = (String) levelEntries[levelIndex][m_titleIndex];
			String startMessageName = (String) levelEntries[levelIndex][m_startMessageIndex];
			String endMessageName = (String) levelEntries[levelIndex][m_endMessageIndex];
			startMessage = startMessageName;
			endMessage = endMessageName;
			backgroundName = (String) levelEntries[levelIndex][m_backgroundIndex];
			if(gameMode != 2 && gameMode != 4 && gameMode != 8){ // * skip standalone mini-game modes (2,4,8)
				// Any exception from model loading or engine setup is caught and ignored, so the
				// rest of the level still loads.
				try{
					MapLayer.load(modelName);
					// A 360x640 viewport; the train camera insets its bounds by half of it, 180
					// and 320.
					MapLayer.setViewSize(360, 640);
					MapLayer.setEnabled(true);
					MapLayer.setTime(0L);
				}catch (Exception e){
				}
				if(!backgroundName.equals("")){
					backgroundImage = Obj_s.loadImage(backgroundName);
				}
				Obj_s.loadObjectTables("2.pass"); // before loading objects
				if(!objectsName.equals("")){
					// The casts below discard their results but throw ClassCastException if those
					// header slots are not Integers.
					miniGameObjects = Obj_s.getObjects(objectsName);
					// header entries are read as integers
					((Integer) miniGameObjects[3]).intValue();
					((Integer) miniGameObjects[0]).intValue();
					((Integer) miniGameObjects[1]).intValue();
				}
				Obj_s.loadTables("/geo.geo", 0, 0);
				// initTrainMiniGame later reads its keys "100", "CAM1", "CAM1_2" and "TRAIN1" from
				// this table.
				levelData = Obj_s.getStringTable(levelDataName);
				loadModeAssets();
				Effects.instance.reset();
				setSpeed(10);
				isFinished = false;
				// prepareLevel runs before the start point is saved, so a change it makes to
				// initialX or initialY is the one the camera uses.
				prepareLevel();
				savedStartX = initialX;
				savedStartY = initialY;
				setCameraFollow(true);
				setCamera(savedStartX, savedStartY, true);
				titleText = titleName;
				subtitleText = startMessageName;
				// Title text is prepared whenever either message exists, even if only the end
				// message is set.
				if(!startMessage.equals("") || !endMessage.equals("")){
					Animation.loadPackage(titleText);
				}
				// With a start message the level opens on the message screen; without one it goes
				// straight to phase 0.
				if(!startMessage.equals("")){
					showMessages(titleText, subtitleText, false, 14);
				}else{
					setPhase(0); // gameplay phase
				}
				isPanning = false;
				isZooming = false;
			}
			// Mode 4 loads only its background and messages, and shows them with the true flag and
			// id 15; loadModeAssets is never called for it.
			if(gameMode == 4){
				if(!backgroundName.equals("")){
					backgroundImage = Obj_s.loadImage(backgroundName);
				}
				titleText = titleName;
				subtitleText = startMessageName;
				showMessages(titleText, subtitleText, true, 15);
			}
			// Modes 3 and 7 add the set2 background mesh, which teardown removes through
			// backgroundSprite.
			if(gameMode == 3 || gameMode == 7){
				backgroundSprite = Obj_s.getResource("set2.obj", "fon_2.png");
				Obj_s.acquire(backgroundSprite);
				loadModeAssets();
			}
			// For mode 2 loadModeAssets loads only interface and shot; initRaceMiniGame adds the
			// car assets and mesh.
			if(gameMode == 2){ // race mini-game
				loadModeAssets();
				initRaceMiniGame();
				isScrolling = false;
			}
			if(gameMode == 8){ // enemy race mini-game
				loadModeAssets();
				initEnemyRaceMiniGame();
				isScrolling = false;
			}
			if(gameMode == 7){ // train mini-game
				loadModeAssets();
				initTrainMiniGame();
			}
		}
	}

	/**
	 * Needs levelData and train.anm3 loaded first, as startLevel does for mode 7. It reads bounds
	 * from the train.anm3 entries "10", "11" and "12" into the arrays, resets the train state, and
	 * only then calls setSubPhase(1) and setPhase(18).
	 */
	private void initTrainMiniGame() {
		System.out.println("InitTrainMiniGame");

		Effects.instance.reset();

		// camera area: CAM1/CAM1_2 bound the level horizontally, TRAIN1 gives the far end
		if(levelData.containsKey("100")){ // hero anchor record [?, worldX, worldY]
			int[] heroA = (int[]) levelData.get("100");
			// Example: an anchor at (500,1000) puts the hero at (680,680), offset by +180 and
			// -320.
			heroX = heroA[1] + 180;
			heroY = heroA[2] - 320;
			heroStartX = heroX;
			heroStartY = heroY;
			int[] cam1 = (int[]) levelData.get("CAM1");
			int[] cam1_2 = (int[]) levelData.get("CAM1_2");
			int[] train1 = (int[]) levelData.get("TRAIN1");
			cameraBounds = new Rect(cam1[1] + 180, cam1[2] + 320, (cam1_2[1] - cam1[1]) - 360, (train1[2] - cam1[2]) - 640);
			endBounds = new Rect(cam1[1], cam1[2], cam1_2[1] - cam1[1], (train1[2] - cam1[2]));
		}

		// track line bounds, two entries per name
		lineBounds = new int[lineNames.length << 1];
		Animation trainAnm = Animation.findItem("train.anm3", "10");

		for(int i = 0; i != lineNames.length; ++i){
			lineBounds[i << 1] = Animation.lookupValue(trainAnm, true, 0, lineNames[i], true);
			lineBounds[(i << 1) + 1] = Animation.lookupValue(trainAnm, false, 0, lineNames[i], true);
		}

		boxStates = new int[spriteNames.length];
		boxKinds = new int[spriteNames.length];
		boxPoints = new int[(spriteNames.length << 1)];

		Animation boxAnm = Animation.findItem("train.anm3", "12");
		// Each slot gets a kind from randomInt(0, 2) and two bound values.
		for(int i = 0; i != boxKinds.length; ++i){
			boxStates[i] = 0;
			int lane = randomInt(0, 2); // * random lane
			boxKinds[i] = lane;
			boxPoints[i << 1] = Animation.lookupValue(boxAnm, true, 0, spriteNames[i], true);
			boxPoints[(i << 1) + 1] = Animation.lookupValue(boxAnm, false, 0, spriteNames[i], true);
		}

		enemyStates = new int[lineNames.length];
		enemyKinds = new int[lineNames.length];

		for(int i = 0; i != enemyStates.length; ++i){
			enemyStates[i] = 0;
			int lane = randomInt(0, 2); // random lane
			enemyKinds[i] = lane;
		}
		bossStates = new int[(boxNames.length)];
		bossPhases = new int[(boxNames.length)];
		bossCounts = new int[(boxNames.length)];
		bossSpeeds = new int[(boxNames.length)];
		bossTimers = new int[(boxNames.length)];
		bossSpawnBounds = new int[(boxNames.length << 1)];
		for(int i = 0; i != boxNames.length; ++i){
			bossStates[i] = 0;
			// Every boss timer starts at the current Effects time, with its phase at 6.
			bossTimers[i] = Effects.instance.time;
			bossPhases[i] = 6;
			bossSpawnBounds[i << 1] = Animation.lookupValue(trainAnm, true, 0, boxNames[i], true);
			bossSpawnBounds[(i << 1) + 1] = Animation.lookupValue(trainAnm, false, 0, boxNames[i], true);
		}

		hazardBounds = new int[enemyNames.length << 1];
		for(int i = 0; i != enemyNames.length; ++i){
			hazardBounds[i << 1] = Animation.lookupValue(trainAnm, true, 0, enemyNames[i], true);
			hazardBounds[(i << 1) + 1] = Animation.lookupValue(trainAnm, false, 0, enemyNames[i], true);
		}
		// item tracking
		pickupStates = new int[pickupNames.length];
		itemSpawnTimes = new int[pickupNames.length];
		pickupCounts = new int[pickupNames.length];
		pickupSpeeds = new int[pickupNames.length];
		itemLanes = new int[pickupNames.length];
		pickupBounds = new int[pickupNames.length << 1];
		pickupSpawnBounds = new int[spawnNames.length << 1];
		Animation itemAnm = Animation.findItem("train.anm3", "11");
		for(int i = 0; i != pickupNames.length; ++i){
			pickupStates[i] = 0;
			itemLanes[i] = Effects.instance.time;
			itemSpawnTimes[i] = 6;
			pickupBounds[i << 1] = Animation.lookupValue(itemAnm, true, 0, pickupNames[i], true);
			pickupBounds[(i << 1) + 1] = Animation.lookupValue(itemAnm, false, 0, pickupNames[i], true);
		}
		for(int i = 0; i != spawnNames.length; ++i){
			pickupSpawnBounds[i << 1] = Animation.lookupValue(itemAnm, true, 0, spawnNames[i], true);
			pickupSpawnBounds[(i << 1) + 1] = Animation.lookupValue(itemAnm, false, 0, spawnNames[i], true);
		}
		// phase is set directly here, but the setPhase(18) call at the end runs last, after every
		// array exists.
		phase = 5;
		eventIndex = 0; // * active event index
		eventCount = 0;
		trainPosition = 100;
		trainTimer = 0;
		trainSpeed = 0;
		isLeftBlocked = false;
		isRightBlocked = false;
		isJumping = false;
		isSliding = false;
		isHit = false;
		isFalling = false;
		// Train pacing: speed 61, spawn delay 100 and score goal 10000, all set before the phase
		// change.
		setSpeed(61);
		spawnDelay = 100;
		scoreGoal = 10000;
		setSubPhase(1);
		setPhase(18);
	}

	/**
	 * Adds the set4 mesh into currentHole, so teardown removes it, and loads the car, boss_3 and
	 * second interface animations on top of what loadModeAssets loaded for mode 2. It then resets
	 * the race values and power-up flags and calls setPhase(11) last.
	 */
	private void initRaceMiniGame() {
		System.out.println("InitRaceMiniGame");
		// Load shared polygons (set 4)
		currentHole = Obj_s.getResource("set4.obj", "set_4.png");
		Obj_s.acquire(currentHole);
		// Load race-specific vehicle animations
		Animation.loadGroup("hero_car.anm3");
		Animation.loadGroup("boss_3.anm3");
		Animation.loadGroup("interface_2.anm3");
		// Race state
		raceTick = 0;
		playerX = 180;
		playerY = 160;
		// These replace the defaults of 100 and 194 for the rest of the instance's life unless
		// other code resets them.
		initialX = 210; // initial camera X
		initialY = 355; // initial camera Y
		setSpeed(50);
		finishLine = 216;
		raceLap = 0; // * reset lap counter
		hasSpeedBoost = false;
		hasShield = false; // * reset shield flag
		hasMagnet = false; // * reset magnet flag
		hasDoubleScore = false; // * reset double score flag
		hasSlowMotion = false; // * reset slow motion flag
		hasExtraLife = false; // * reset extra life flag
		spawnDelay = 100;
		raceLength = 1000;
		isCameraActive = true;
		isRaceActive = true;
		laneCount = 2;
		Effects.instance.reset();
		setPhase(11);
	}

	/**
	 * Uses the same set4 mesh and the hero car and interface animations as the race, but loads
	 * enemy_car instead of boss_3. It enters phase 20 and resets the enemy-race counters and
	 * flags.
	 */
	private void initEnemyRaceMiniGame() {
		System.out.println("InitRaceMiniGame");
		// Load shared polygons (set 4)
		currentHole = Obj_s.getResource("set4.obj", "set_4.png");
		Obj_s.acquire(currentHole);
		// Load race-specific vehicle animations
		Animation.loadGroup("hero_car.anm3");
		Animation.loadGroup("enemy_car.anm3");
		Animation.loadGroup("interface_2.anm3");
		// Race state
		playerX = 180;
		playerY = 160;
		initialX = 210; // initial camera X
		initialY = 355; // initial camera Y
		setSpeed(50);
		spawnDelay = 100;
		laneCount = 2;
		Effects.instance.reset();
		setPhase(20);
		// enemy race counters, reset per race
		trainCarX = Effects.instance.time;
		trainCarY = 0;
		isDrifting = false;
		isBraking = false;
		isNitro = false;
		isFlipped = false;
		isCrashed = false;
		isBlocked = false;
		isSpinning = false;
	}
}
