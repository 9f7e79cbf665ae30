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
import javax.microedition.lcdui.Graphics;
import java.util.Enumeration;
import java.lang.reflect.Array;
import java.util.Random;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
	/**
	 * Bound arrays hold two entries per name: index i<<1 gets getBound(..., true, ...) and
	 * (i<<1)+1 gets getBound(..., false, ...), so the name at position 2 fills slots 4 and 5.
	 */
	private int[] train2EnemyBases;
	private int[] train3EnemyBases;
	/**
	 * Per-name arrays stay null until initTrainMiniGame sizes them from pickupNames, lineNames,
	 * spriteNames, boxNames and enemyNames.
	 */
	private int[] itemKinds;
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
	private int posX = 100;
	private int posY = 194;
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
	private int miniPhase;
	private int spawnDelay = 20;

	/**
	 * endBounds limits the crosshair. cameraBounds is the same area inset by 180 on each side
	 * horizontally and 320 vertically.
	 */
	private Rect cameraBounds;
	private Rect endBounds;
	private Group currentHole;
	private Group backgroundSprite;
	private boolean isPanning;
	private boolean isZooming;
	private boolean isScrolling;
	private Hashtable levelData;

	private Object[] objects;
	/**
	 * The lengths of these lists fix the train array sizes: boxNames has 3 entries, so the enemy
	 * arrays get 3 slots and train2EnemyOffsets gets 6; spriteNames has 13, so targetOffsets gets 26.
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
	 * Modes 2, 4 and 8 skip the main block and get only interface and shot. For the others, boxLoaded,
	 * enemy5Loaded and enemy6Loaded record what has been loaded, so box.anm3 and enemy_5 or enemy_6 load at most
	 * once when several modes or options need them.
	 */
	private void loadModeAssets() { // load interface, shot and mode-specific animations
		Animation.load("interface.anm3");
		Animation.load("shot.anm3");
		if(gameMode != 2 && gameMode != 4 && gameMode != 8){ // standalone race modes load their own set
			Animation.load("hero.anm3");
			Animation.load("hero_sphere.anm3");
			Animation.load("enemy_1.anm3");
			Animation.load("shot.anm3");
			boolean boxLoaded = false; // * track if box.anm3 was preloaded
			boolean enemy5Loaded = false; // * track if enemy_5.anm3 was preloaded
			boolean enemy6Loaded = false; // * track if enemy_6.anm3 was preloaded
			// Mode 0 or 6 loads box.anm3 first, so every later branch sees boxLoaded set and skips its
			// own box load.
			if(hasMode(0) || hasMode(6)){
				Animation.load("enemy_2.anm3");
				boxLoaded = true;
				Animation.load("box.anm3");
				Animation.load("enemy_3.anm3");
			}
			if(hasMode(2)){
				if(!boxLoaded){
					boxLoaded = true;
					Animation.load("box.anm3"); // * box (once)
				}
				Animation.load("enemy_4.anm3");
			}
			if(hasMode(12)){
				if(!boxLoaded){
					boxLoaded = true;
					Animation.load("box.anm3"); // * box (once)
				}
				enemy5Loaded = true;
				Animation.load("enemy_5.anm3");
			}
			if(hasOption(4)){ // needs box + enemy_5
				if(!boxLoaded){
					boxLoaded = true;
					Animation.load("box.anm3");
				}
				if(!enemy5Loaded){
					boxLoaded = true;
					Animation.load("enemy_5.anm3");
				}
			}
			if(hasMode(8)){
				Animation.load("boss_1.anm3");
			}
			if(hasMode(20)){
				Animation.load("boss_4.anm3");
			}
			if(hasMode(8)){
				Animation.load("set_boss_1.anm3");
			}
			if(hasMode(17)){
				enemy6Loaded = true;
				Animation.load("enemy_6.anm3");
				if(!boxLoaded){
					boxLoaded = true;
					Animation.load("box.anm3");
				}
			}
			// This is the last branch that needs box or enemy_6, so the flags are read here but
			// not updated.
			if(hasOption(5)){ // needs box + enemy_6
				if(!boxLoaded){
					Animation.load("box.anm3");
				}
				if(!enemy6Loaded){
					Animation.load("enemy_6.anm3");
				}
			}
			if(hasMode(13) || hasMode(15) || hasMode(16)){
				Animation.load("hero_bots.anm3");
			}
			// Every mode that does not skip the main block gets objects.anm3 after its
			// mode-specific sets.
			Animation.load("objects.anm3");
		}
		// This test is outside the standalone guard, but mode 7 is not 2, 4 or 8, so its train
		// assets come on top of the main set.
		if(gameMode == 7){ // train mode
			Animation.load("train.anm3");
			Animation.load("hero_radiator.anm3");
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
		Animation.unload("hero.anm3");
		Animation.unload("hero_sphere.anm3");
		Animation.unload("shot.anm3");
		Animation.unload("enemy_2.anm3");
		Animation.unload("box.anm3");
		Animation.unload("interface.anm3");
		Animation.unload("enemy_1.anm3");
		Animation.unload("enemy_4.anm3");
		Animation.unload("enemy_3.anm3");
		Animation.unload("boss_1.anm3");
		Animation.unload("boss_4.anm3");
		Animation.unload("set_boss_1.anm3");
		Animation.unload("enemy_5.anm3");
		Animation.unload("enemy_6.anm3");
		Animation.unload("hero_bots.anm3");
		Animation.unload("objects.anm3");
		Animation.unload("hero_car.anm3");
		Animation.unload("enemy_car.anm3");
		Animation.unload("boss_3.anm3");
		Animation.unload("interface_2.anm3");
		Animation.unload("train.anm3");
		Animation.unload("hero_radiator.anm3");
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
		clearState();
		resetScore();
	}

	/**
	 * Requires levelIndex to be a valid row of levelEntries, with column 3 holding an Integer and
	 * the other columns Strings. The mode is read before teardown, which does not depend on it.
	 */
	final void startLevel() {
		gameMode = ((Integer) levelTable[levelIndex][m_modeIndex]).intValue(); // active mode from the level row
		mode = gameMode;
		// the frame update checks the level's end zone by the same mode
		regionKind = gameMode;
		// the draw and the controller read the row's mode under their own names
		subMode = gameMode;
		mapType = gameMode;
		levelSpec = gameMode;
		miniPhase = 0;
		subPhase = 0;
		// a checkpoint belongs to the level that took it
		hasCheckpoint = false;
		// one camera centre, placed by setCamera and updateCamera
		cameraXs = new int[1];
		cameraYs = new int[1];
		targetXs = cameraXs;
		targetYs = cameraYs;
		// free everything the previous level loaded (same as unload())
		MapLayer.unload();
		Animation.unload("hero.anm3");
		Animation.unload("hero_sphere.anm3");
		Animation.unload("shot.anm3");
		Animation.unload("enemy_2.anm3");
		Animation.unload("box.anm3");
		Animation.unload("interface.anm3");
		Animation.unload("enemy_1.anm3");
		Animation.unload("enemy_4.anm3");
		Animation.unload("enemy_3.anm3");
		Animation.unload("boss_1.anm3");
		Animation.unload("boss_4.anm3");
		Animation.unload("set_boss_1.anm3");
		Animation.unload("enemy_5.anm3");
		Animation.unload("enemy_6.anm3");
		Animation.unload("hero_bots.anm3");
		Animation.unload("objects.anm3");
		Animation.unload("hero_car.anm3");
		Animation.unload("enemy_car.anm3");
		Animation.unload("boss_3.anm3");
		Animation.unload("interface_2.anm3");
		Animation.unload("train.anm3");
		Animation.unload("hero_radiator.anm3");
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
		clearState();
		resetScore();
		// Example: with levelIndex 3 and maxLevelIndex 3, both become 4 and nothing is loaded for
		// the row.
		if(gameMode == 5){ // mode 5 has no gameplay: advance to the next level
			++levelIndex;
			if(maxLevelIndex < levelIndex){ // * update max level index if newly cleared
				maxLevelIndex = levelIndex;
			}
			refresh();
			Game.instance.refresh();
			// the row it advanced to is the one that plays
			startLevel();
		}else{
			// An empty string in the objects, background or message columns means that step is
			// skipped.
			String modelName = (String) levelTable[levelIndex][0];
			String objectsName = (String) levelTable[levelIndex][m_objectsIndex];
			String levelDataName = (String) levelTable[levelIndex][m_levelDataIndex];
			String titleName = (String) levelTable[levelIndex][m_titleIndex];
			String startMessageName = (String) levelTable[levelIndex][m_startMessageIndex];
			String endMessageName = (String) levelTable[levelIndex][m_endMessageIndex];
			startMessage = startMessageName;
			endMessage = endMessageName;
			backgroundName = (String) levelTable[levelIndex][m_backgroundIndex];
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
					objects = Obj_s.getObjects(objectsName);
					// header entries are read as integers
					((Integer) objects[3]).intValue();
					((Integer) objects[0]).intValue();
					((Integer) objects[1]).intValue();
				}else{
					// A row without a pass (the train level) stands on an empty collision map.
					objects = new Object[] {new Integer(0), new Integer(0), new Integer(1), new Integer(1), new byte[0]};
				}
				Obj_s.loadTables("/geo.geo", 0, 0);
				// initTrainMiniGame later reads its keys "100", "CAM1", "CAM1_2" and "TRAIN1" from
				// this table.
				levelData = Obj_s.getStringTable(levelDataName);
				shareLevelData();
				loadModeAssets();
				Game.instance.resetTime();
				changeState(10);
				isFinished = false;
				// prepareLevel runs before the start point is saved, so a change it makes to
				// posX or posY is the one the camera uses.
				initLevel();
				savedStartX = posX;
				savedStartY = posY;
				setTimer(true);
				moveTo(savedStartX, savedStartY, true);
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
					setState(0); // gameplay miniPhase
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

		Game.instance.resetTime();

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
		itemOffsets = new int[lineNames.length << 1];
		Animation trainAnm = Animation.load("train.anm3", "10");

		for(int i = 0; i != lineNames.length; ++i){
			itemOffsets[i << 1] = Animation.lookupValue(trainAnm, true, 0, lineNames[i], true);
			itemOffsets[(i << 1) + 1] = Animation.lookupValue(trainAnm, false, 0, lineNames[i], true);
		}

		targetHits = new int[spriteNames.length];
		targetTypes = new int[spriteNames.length];
		targetOffsets = new int[(spriteNames.length << 1)];

		Animation boxAnm = Animation.load("train.anm3", "12");
		// Each slot gets a kind from randomInt(0, 2) and two bound values.
		for(int i = 0; i != targetTypes.length; ++i){
			targetHits[i] = 0;
			int lane = randomInt(0, 2); // * random lane
			targetTypes[i] = lane;
			targetOffsets[i << 1] = Animation.lookupValue(boxAnm, true, 0, spriteNames[i], true);
			targetOffsets[(i << 1) + 1] = Animation.lookupValue(boxAnm, false, 0, spriteNames[i], true);
		}

		itemHits = new int[lineNames.length];
		itemKinds = new int[lineNames.length];

		for(int i = 0; i != itemHits.length; ++i){
			itemHits[i] = 0;
			int lane = randomInt(0, 2); // random lane
			itemKinds[i] = lane;
		}
		train2EnemyStates = new int[(boxNames.length)];
		train2EnemyAmmo = new int[(boxNames.length)];
		train2EnemyX = new int[(boxNames.length)];
		train2EnemyY = new int[(boxNames.length)];
		train2EnemyTimes = new int[(boxNames.length)];
		train2EnemyOffsets = new int[(boxNames.length << 1)];
		for(int i = 0; i != boxNames.length; ++i){
			train2EnemyStates[i] = 0;
			// Every boss timer starts at the current Effects time, with its miniPhase at 6.
			train2EnemyTimes[i] = Game.instance.time;
			train2EnemyAmmo[i] = 6;
			train2EnemyOffsets[i << 1] = Animation.lookupValue(trainAnm, true, 0, boxNames[i], true);
			train2EnemyOffsets[(i << 1) + 1] = Animation.lookupValue(trainAnm, false, 0, boxNames[i], true);
		}

		train2EnemyBases = new int[enemyNames.length << 1];
		for(int i = 0; i != enemyNames.length; ++i){
			train2EnemyBases[i << 1] = Animation.lookupValue(trainAnm, true, 0, enemyNames[i], true);
			train2EnemyBases[(i << 1) + 1] = Animation.lookupValue(trainAnm, false, 0, enemyNames[i], true);
		}
		// item tracking
		train3EnemyStates = new int[pickupNames.length];
		train3EnemyAmmo = new int[pickupNames.length];
		train3EnemyX = new int[pickupNames.length];
		train3EnemyY = new int[pickupNames.length];
		train3EnemyTimes = new int[pickupNames.length];
		train3EnemyOffsets = new int[pickupNames.length << 1];
		train3EnemyBases = new int[spawnNames.length << 1];
		Animation itemAnm = Animation.load("train.anm3", "11");
		for(int i = 0; i != pickupNames.length; ++i){
			train3EnemyStates[i] = 0;
			train3EnemyTimes[i] = Game.instance.time;
			train3EnemyAmmo[i] = 6;
			train3EnemyOffsets[i << 1] = Animation.lookupValue(itemAnm, true, 0, pickupNames[i], true);
			train3EnemyOffsets[(i << 1) + 1] = Animation.lookupValue(itemAnm, false, 0, pickupNames[i], true);
		}
		for(int i = 0; i != spawnNames.length; ++i){
			train3EnemyBases[i << 1] = Animation.lookupValue(itemAnm, true, 0, spawnNames[i], true);
			train3EnemyBases[(i << 1) + 1] = Animation.lookupValue(itemAnm, false, 0, spawnNames[i], true);
		}
		// phase is set directly here, but the setPhase(18) call at the end runs last, after every
		// array exists.
		miniPhase = 5;
		trainPhase = 0; // * active event index
		eventCount = 0;
		percent = 100;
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
		changeState(61);
		spawnDelay = 100;
		scoreGoal = 10000;
		shareTrainTables();
		setMenu2(1);
		setState(18);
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
		Animation.load("hero_car.anm3");
		Animation.load("boss_3.anm3");
		Animation.load("interface_2.anm3");
		// Race state
		raceTick = 0;
		bossX = 180;
		bossY = 160;
		// These replace the defaults of 100 and 194 for the rest of the instance's life unless
		// other code resets them.
		posX = 210; // initial camera X
		posY = 355; // initial camera Y
		changeState(50);
		finishLine = 216;
		stagePhase = 0; // * reset lap counter
		triggerA = false;
		triggerB = false; // * reset shield flag
		triggerC = false; // * reset magnet flag
		triggerD = false; // * reset double score flag
		triggerE = false; // * reset slow motion flag
		triggerF = false; // * reset extra life flag
		stageHealth = 100;
		stageEnergy = 1000;
		phaseBReady = true;
		phaseAReady = true;
		jumpCount = 2;
		Game.instance.resetTime();
		setState(11);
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
		Animation.load("hero_car.anm3");
		Animation.load("enemy_car.anm3");
		Animation.load("interface_2.anm3");
		// Race state
		cameraX = 180;
		cameraY = 160;
		posX = 210; // initial camera X
		posY = 355; // initial camera Y
		changeState(50);
		stageHealth = 100;
		jumpCount = 2;
		Game.instance.resetTime();
		setState(20);
		// enemy race counters, reset per race
		lastTickTime = Game.instance.time;
		tickTotal = 0;
		triggerG = false;
		triggerH = false;
		triggerI = false;
		triggerJ = false;
		triggerK = false;
		triggerL = false;
		triggerM = false;
	}


	/**
	 * Locators of the train 2 slots in "train.anm3" item "10"; their number sizes itemOffsets,
	 * itemHits and itemKinds.
	 */
	private String[] lineNames = {new String("D_7"), new String("D_8"), new String("D_9")};

	/**
	 * Takes the game time afresh from the canvas clock. Loading can take a while after the frame
	 * copied the clock, so the start times set right after this call are current ones.
	 */
	private void resetTime() {
		GameCanvas.instance.updateTimers();
		time = GameCanvas.instance.playTime;
	}

	/**
	 * Releases the held key, so that a key held when a dialog opens or a level changes does not
	 * carry on into it.
	 */
	final void refresh() {
		pressedKey = -1;
		GameCanvas.instance.heldKey = 2147483642;
	}

	/**
	 * Clears the score before a level starts.
	 */
	private void resetScore() {
		score = 0;
	}

	/**
	 * The train tables under the names the train draw reads: train 1's targets, train 2's fixed
	 * items and enemies, train 3's enemies.
	 */
	private void shareTrainTables() {
		states = targetHits;
		kinds = targetTypes;
		screenOffsets = targetOffsets;
		states2 = itemHits;
		kinds2 = itemKinds;
		pairsA = itemOffsets;
		kinds3 = train2EnemyStates;
		lengths3 = train2EnemyTimes;
		offs4 = train2EnemyOffsets;
		offs5 = train2EnemyBases;
		xs3 = train2EnemyX;
		ys3 = train2EnemyY;
		kinds4 = train3EnemyStates;
		carLengths = train3EnemyTimes;
		pairs = train3EnemyOffsets;
		pairs2 = train3EnemyBases;
		carX = train3EnemyX;
		carY = train3EnemyY;
	}

/*
 * Runs one level's moving objects (enemies, bonuses, shots, effects, particles and several kinds
 * of bullet), each kept as fixed-stride records in a flat int array whose first element is the
 * record's type, where zero marks a free slot. The add methods fill the first free slot and
 * silently drop the request when every slot is taken, except the bullet adders, which print a
 * message. Each update pass derives a bullet's current position from its spawn time and
 * Game.instance.time, removes it by zeroing its type, and spawns bonuses or particles where it
 * lands. The draw passes then map world coordinates through toScreenX and toScreenY and pick an
 * animation by type. Enemy records change state only through setState, which also drives the
 * shared phase and drop timers.
 */
    private static int[] spawnXs;
    private static int[] spawnYs;
    private static int maskX;
    private static int maskY;
    private static int[] trackXs;
    private static int[] trackYs;
    private int[] shots;
    private int[] bullets;
    private int[] isoBullets;
    private int[] enemies;
    private int[] particles;
    private int[] bonuses;
    /**
     * Minimum gap, in the same units as Game.instance.time, between two triggers of one enemy in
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
    private int ammoLeft = 20;
    private int currentState = -1;
    private boolean stateFlag = false;
    public int weapon = -1;
    private long trackStartTime = 0;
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

    /* ---- enemy state management ---- */
    private void setState(int i, int newState) {
        // Slot 14 keeps the last different state, so re-entering the same state keeps it, while
        // slot 19 always takes the previous value.
        if (this.enemies[i + 1] != newState)
            this.enemies[i + 14] = this.enemies[i + 1];
        this.enemies[i + 19] = this.enemies[i + 1];
        this.enemies[i + 1] = newState;
        this.enemies[i + 2] = Game.instance.time;
        // Snapshots the current position (slots 5 and 6) into slots 3 and 4 and stamps slots 2 and
        // 7 with the time, so the new state's motion can be measured from this moment.
        this.enemies[i + 3] = this.enemies[i + 5];
        this.enemies[i + 4] = this.enemies[i + 6];
        this.enemies[i + 7] = Game.instance.time;
        if (newState == 7 || newState == 10 || newState == 11)
            this.enemies[i + 13] = 0;
        // State 25 starts the drop phase (phase 4) and state 27 returns to phase 2; both restart
        // phaseTime.
        if (newState == 25) {
            Game target = Game.instance;
            boolean bool = false;
            this.boostFlag = bool;
            this.dropTime = target.time;
            this.phase = 4;
            this.phaseTime = Game.instance.time;
        }
        if (newState == 27) {
            this.phase = 2;
            this.phaseTime = Game.instance.time;
        }
    }

    /* ---- bonus drawing ---- */
    private void drawEffects(Graphics g) {
        String sprite = null;
        String action = null;
        // Bonus records have a stride of 7: type, spawn x and y, start time, a second timestamp,
        // and the draw position in slots 5 and 6.
        for (int i = 0; i != this.bonuses.length / 7; i++) {
            int base = i * 7;
            int elapsed = Game.instance.time - this.bonuses[base + 3];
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
                    Animation.drawFrame
                        (g, action, sprite, false, drawX, drawY, elapsed, 0, true, false);
                    Animation figure = Animation.load(sprite, action);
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
        if (Game.instance.time - this.trackStartTime < this.duration) {
            int idx = Game.instance.time - (int) this.trackStartTime;
            idx = this.trackXs.length * idx / this.duration;
            idx = Helper.clamp(idx, 0, this.trackXs.length - 1);
            pos[0] = this.trackXs[idx];
            pos[1] = this.trackYs[idx];
        }
        // In mode 3 the y value is replaced every call by a sine of the time taken modulo 360,
        // scaled by 3/1024 and shifted by -3, so it overrides the track value.
        if (this.mode == 3) {
            pos[1] = Helper.sin(Game.instance.time % 360) * 3 / 1024 - 3;
        }
    }

    /**
     * Restarts the track playback used by updateTrack; updateBullets calls it when a type 4 bullet
     * hits inside the screen rectangle.
     */
    private void resetStartTime() {
        this.trackStartTime = Game.instance.time;
    }

    /* ---- bonus spawning ---- */
    private void spawnEffect(int type, int x, int y) {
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
                this.bonuses[base + 4] = Game.instance.time;
                // Slot 3 is the start time that drawBonuses measures animation age from.
                this.bonuses[base + 3] = Game.instance.time;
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
            maskX = this.posX + 45;
            maskY = this.posY - 72;
            moveTo(spawnXs[0], spawnYs[0], true);
        } else
            setTimer(true);
    }

    /* ---- shot spawning ---- */
    private void addBlock(int srcX, int srcY, int velX, int velY,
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
    private void addZone(int spawnX, int spawnDelay, int spawnY,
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
                this.enemies[base + 2] = Game.instance.time;
                this.enemies[base + 5] = spawnX;
                this.enemies[base + 6] = spawnY;
                this.enemies[base + 7] = Game.instance.time;
                this.enemies[base + 8] = 0;
                this.enemies[base + 21] = spawnDelay;
                this.enemies[base + 22] = amplitude;
                this.enemies[base + 23] = direction;
                break;
            }
        }
    }

    /* ---- effect spawning ---- */
    private void addMovieZone(int x, int y, int vx, int vy,
            int spriteId, int spread, int lifetime) {
        // Only the first call ever loads a file, named after that call's spriteId; later sprite
        // ids are not loaded here.
        if (!this.soundLoaded) {
            this.soundLoaded = true;
            String sound = spriteId + ".mov3";
            Animation.load(sound);
        }
        int i = 0;
        // Effect records have a stride of 9. Slot 0 is just an in-use flag of 1, and slot 5 starts
        // at zero.
        while (i != this.triggerDataA.length / 9) {
            int base = i * 9;
            if (this.triggerDataA[base] != 0)
                i++;
            else {
                this.triggerDataA[base] = 1;
                this.triggerDataA[base + 1] = x;
                this.triggerDataA[base + 2] = y;
                this.triggerDataA[base + 3] = vx;
                this.triggerDataA[base + 4] = vy;
                this.triggerDataA[base + 5] = 0;
                this.triggerDataA[base + 6] = spriteId;
                this.triggerDataA[base + 7] = spread;
                this.triggerDataA[base + 8] = lifetime;
                break;
            }
        }
    }

    /* ---- particle spawning ---- */
    private void addTextZone(int x, int y, int vx, int vy, int typeId) {
        int i = 0;
        while (i != this.triggerDataB.length / 7) {
            int base = i * 7;
            if (this.triggerDataB[base] != 0)
                i++;
            else {
                // Marks the record as in use with 1; the kind of particle goes in slot 6.
                this.triggerDataB[base] = 1;
                this.triggerDataB[base + 1] = x;
                this.triggerDataB[base + 2] = y;
                this.triggerDataB[base + 3] = vx;
                this.triggerDataB[base + 4] = vy;
                this.triggerDataB[base + 5] = 0;
                this.triggerDataB[base + 6] = typeId;
                break;
            }
        }
    }

    /* ---- bullet spawning (static) ---- */
    private static void spawnBullet(int type, int originX, int originY, int angleX, int[] bulletArr) {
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
                bulletArr[base + 5] = Game.instance.time;
                bulletArr[base + 6] = Game.instance.time;
                return;
            }
        }
        System.out.println("dedected no room for new bullet: ");
    }

    /* ---- isometric bullet spawning ---- */
    private void spawnEnemy(int originX, int originY, int delay, int type) {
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
                this.isoBullets[base + 6] = Game.instance.time + delay;
                this.isoBullets[base + 7] = Game.instance.time + delay;
                return;
            }
        }
        System.out.println("dedected no room for new iso bullet: ");
    }

    /* ---- bullet collision and update ---- */
    private void clampBoxes(int[] bulletArr) {
        // Two rectangles in screen coordinates: a wide margin around the screen used to cull
        // bullets and gate hit effects, and the 360 by 640 area that gates resetStartTime.
        Rect hitArea = new Rect(0 - 720 / 4, 0 - 1280 / 4, 720, 1280);
        Rect safeArea = new Rect(0, 0, 360, 640);
        for (int i = 0; i != bulletArr.length / 9; i++) {
            int base = i * 9;
            int elapsed = Game.instance.time - bulletArr[base + 5];
            bulletArr[base + 6] = Game.instance.time;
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
                    long cappedElapsed = elapsed;
                    // Before farLimit, y = start - 3000*t/30000 + 18*t*t/90000. At t = 600 that is
                    // -60 + 72 = +12 and x moves 40. At t = 1500, t is capped at 1200, giving -120
                    // + 288, plus 4000*300/30000 = 40, so y is 208 past the start.
                    if (cappedElapsed > this.farLimit) cappedElapsed = this.farLimit;
                    long y = bulletArr[base + 4]
                            - this.dropSpeed * cappedElapsed / 30000L
                            + this.accelFactor * cappedElapsed * cappedElapsed / 90000L;
                    if (elapsed > this.farLimit) {
                        long extra = elapsed - this.farLimit;
                        y += this.dropBoost * extra / 30000L;
                    }
                    long x;
                    // Only the sign of the stored cos decides which way the arc drifts; its size
                    // is ignored.
                    if (bulletArr[base + 1] < 0)
                        x = bulletArr[base + 3] - this.sideSpeed * cappedElapsed / 30000L;
                    else
                        x = bulletArr[base + 3] + this.sideSpeed * cappedElapsed / 30000L;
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
            if ((bulletType == 2 || bulletType == 5 || bulletType == 4 || bulletType == 6 || bulletType == 2004 || bulletType == 2005 || bulletType == 2008 || bulletType == 2011) && collisionAt(bulletArr[base + 7], bulletArr[base + 8], this.objects, false, true, false) != 0) {
                bulletArr[base] = 0;
                if (hitArea.contains(screenX, screenY)) {
                    if (bulletType == 2)
                        spawnEffect(1, bulletArr[base + 7], bulletArr[base + 8]);
                    if (bulletType == 5)
                        spawnEffect(6, bulletArr[base + 7], bulletArr[base + 8]);
                    if (bulletType == 2008 || bulletType == 2005 || bulletType == 2011)
                        spawnEffect(13, bulletArr[base + 7], bulletArr[base + 8]);
                    if (bulletType == 4) {
                        spawnEffect(5, bulletArr[base + 7], bulletArr[base + 8]);
                        spawnEffect(7, bulletArr[base + 7], bulletArr[base + 8]);
                        if (safeArea.contains(screenX, screenY))
                            resetStartTime();
                    }
                    if (bulletType == 6) {
                        spawnEffect(1, bulletArr[base + 7], bulletArr[base + 8]);
                        // From here screenX and screenY hold world coordinates, so the particle
                        // stores world coordinates. The particle stride is 6.
                        screenX = bulletArr[base + 7];
                        screenY = bulletArr[base + 8];
                        for (int j = 0; j != this.particles.length / 6; j++) {
                            int particleBase = j * 6;
                            if (this.particles[particleBase] == 0) {
                                this.particles[particleBase] = 1;
                                this.particles[particleBase + 1] = 2;
                                this.particles[particleBase + 2] = Game.instance.time;
                                this.particles[particleBase + 3] = screenX;
                                this.particles[particleBase + 4] = screenY;
                                break;
                            }
                        }
                    }
                }
            }
            // Only records in the player-side bullets array can hit the play area, and only while
            // isBlocked() is false; a bullet removed above is skipped.
            if (bulletArr == this.bullets && bulletArr[base] != 0) {
                Rect playArea = heroRect();
                if (playArea.contains(bulletArr[base + 7], bulletArr[base + 8]) && !isHeroImmune()) {
                    if (this.kind != 18) {
                        hurtHero(bulletArr[base]);
                        spawnEffect(1, bulletArr[base + 7], bulletArr[base + 8]);
                    } else if (this.heroState != 63) {
                        this.spawnDelay -= this.ammoCost;
                        this.spawnDelay = Helper.clamp(this.spawnDelay, 0, 100);
                        spawnEffect(9, bulletArr[base + 7], bulletArr[base + 8]);
                    } else {
                        spawnEffect(13, bulletArr[base + 7], bulletArr[base + 8]);
                        this.bossHitTime = Game.instance.time;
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
            int elapsed = Game.instance.time - bulletArr[base + 5];
            int bulletType = bulletArr[base];
            int drawX = toScreenX(bulletArr[base + 7], bulletArr[base + 8]);
            int drawY = toScreenY(bulletArr[base + 7], bulletArr[base + 8]);
            if (bulletType == 2) {
                boolean bool = true;
                // Sprites are drawn flipped unless the direction component in slot 1 is positive.
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawFrame(g, "17", "enemy_2.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 2005)
                Animation.drawFrame(g, "18", "hero_bots.anm3", true, drawX, drawY, elapsed, 0, true, false);
            if (bulletType == 2004) {
                boolean bool = true;
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawFrame(g, "17", "enemy_5.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 2008) {
                boolean bool = true;
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawFrame(g, "35", "objects.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 4) {
                // off-screen marker while the bullet is above the top edge
                if (drawY < -42)
                    Animation.drawFrame(g, "23", "interface.anm3", false, drawX, 42, elapsed, 0, true, false);
                Animation.drawFrame(g, "12", "enemy_1.anm3", false, drawX, drawY, elapsed, 0, true, false);
            }
            if (bulletType == 5) {
                boolean bool = true;
                if (bulletArr[base + 1] > 0)
                    bool = false;
                Animation.drawFrame(g, "16", "enemy_4.anm3", bool, drawX, drawY, elapsed, 0, true, false);
            }
            // These types always draw the first frame, since elapsed is passed as 0; type 2011
            // instead animates on the global time.
            if (bulletType == 6)
                Animation.drawFrame(g, "14", "shot.anm3", true, drawX, drawY, 0, 0, true, false);
            if (bulletType == 2009)
                Animation.drawFrame(g, "35", "objects.anm3", true, drawX, drawY, 0, 0, true, false);
            if (bulletType == 2010)
                Animation.drawFrame(g, "43", "train.anm3", true, drawX, drawY, 0, 0, true, false);
            if (bulletType == 2011)
                Animation.drawFrame(g, "35", "boss_4.anm3", false, drawX, drawY, Game.instance.time, 0, true, false);
        }
    }

    /* ---- enemy trigger check ---- */
    private void checkTrigger(int i) {
        // Slot 15 is the facing: 0 triggers only on an enemy to the right of the origin and 1 only
        // on one to the left. Slot 12 must be below 100.
        int facing = this.enemies[i + 15];
        int distY = Math.abs(this.enemies[i + 6] - this.posY);
        int distX = this.enemies[i + 5] - this.posX;
        int idle = Game.instance.time - this.enemies[i + 8];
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
                this.enemies[i + 8] = Game.instance.time;
                setState(i, 7);
            }
        }
    }


    /**
     * Where the camera centre goes in updateCamera: the hero while isScrolling is set, otherwise
     * the point moveTo gave.
     */
    private int cameraTargetX;
    private int cameraTargetY;

    /* ---- camera ---- */
    private void setTimer(boolean follow) {
        this.isScrolling = follow;
    }

    /**
     * Aims the camera at a world point; with immediate set the centre is placed there at once,
     * otherwise updateCamera moves it there.
     */
    private void moveTo(int x, int y, boolean immediate) {
        this.cameraTargetX = x;
        this.cameraTargetY = y;
        if (immediate) {
            cameraXs[0] = x;
            cameraYs[0] = y;
        }
    }

    private void updateCamera() {
        if (this.isScrolling) {
            this.cameraTargetX = this.posX;
            this.cameraTargetY = this.posY;
        }
        cameraXs[0] = this.cameraTargetX;
        cameraYs[0] = this.cameraTargetY;
    }

/*
 * Runs one timed shooting level across three trains and a final central target, advanced one frame
 * per call to updateTrainLevel. The stage field sequences the level: it clears the TRAIN1 targets,
 * pans to CAM2, clears the train 2 enemies, pans to CAM3, clears the train 3 enemies, then wears
 * down the central target, with stage 6 for its destruction and stage 7 for the timer running out.
 * Shots run as a cycle in which subPhase 61 waits and subPhase 62 is a shot phase, resolved
 * against the crosshair (targetX, targetY). Every int[] in anchors is read with [1] as x and [2]
 * as y. anchors, the per-train arrays, objects and both bounds rectangles must be non-null before
 * the first call, because nothing here checks them.
 */


    /**
     * fillLevel stays within 0..10000 and rises with elapsed time below. Nothing in this method
     * lowers timerLeft, but reaching 0 forces stage 7.
     */
    private int subPhase=10;      private long fillTick=0;	private int timerLeft=20;	private int fillLevel=10000;
    private long subPhaseStart=0;
    //-----------------------#STAGEs
    private int trainStage=0;	 //0-targets on TRAIN1 	1-camera to CAM2  	2-train 2    3-camera to CAM3   4-train 3   5-center target 	6-center target destroyed	7-timerLeft at 0
    /**
     * lastTargetShot and lastCue throttle the effects in stages 6 and 7. startTick is the base for
     * the 700 ms delay before the first dialog cue.
     */
    private int stageStart=0;	private int lastTargetShot=0;	private int lastCue=0;	private int startTick;
    /**
     * One-shot flags, so that each dialog cue fires at most once per level.
     */
    private boolean openedA=false; private boolean openedB=false; private boolean firstCue2=false; private boolean secondCue2=false; private boolean cue3=false; private boolean cue4=false;
    /**
     * State 14 marks an open dialog, and no new cue is chosen while it holds.
     */
    private int nextCue=-1;	public int state=-1;	private int cueInterval=1000;
    //-----------------------

    private Hashtable anchors=null ;      public int mode =0;

    /**
     * viewX/viewY is the camera and targetX/targetY is the crosshair. anchorX stores viewX at the
     * moment a pan starts.
     */
    private int viewX=0;	private int viewY=0;	private int trainAnchorX=0;	private int targetX=0;	private int targetY=0;
    /**
     * moveType selects a direction: 2 left, 3 right, 4 up, 5 down, 7 up-left, 8 down-left, 9
     * up-right, 10 down-right. The position is recomputed from baseX/baseY and moveStart on every
     * frame rather than accumulated.
     */
    private int moveType=0;	private int trainBaseX=0;	private int trainBaseY=0;	private int moveStart=0;

    /**
     * Speeds are divided by 100000 per ms of elapsed time, so 10500 moves the crosshair 105 units
     * per second. Using long keeps speed times elapsed time from overflowing.
     */
    private long cameraSpeedX = 10500 ;      private long cameraSpeedY = 10000 ;

    private int offsetX = 160 ;
    private int offsetY = 40 ;
    private int fillRate = 20 ;
    /**
     * A shot is resolved after 450 ms, which is three quarters of 600, and the phase ends after
     * 600 ms.
     */
    private int phaseDuration = 600 ;
    private  int idleLong = 2600 ;
    private int idleShort = 350 ;
    private int walkLimit = 350 ;
    /**
     * triggerDelay is how long an exposed enemy (state 5) stays hittable. pulseDelayOn and
     * pulseDelayOff set the stage 5 volley cycle.
     */
    private int triggerDelay = 5000 ;
    private int pulseDelayOn = 7000 ;
    private int pulseDelayOff = 1750 ;
    private long shotInterval = 100 ;


    /**
     * The train 1 targets use targetOffsets as x,y pairs. Each box type has a half width and a full
     * height above the anchor point, so type 0 gives an 18x40 box.
     */
    private int[] targetHits ;	private int[] targetTypes ;	private int[] targetOffsets ;	private int boxWidth0 = 9 ;	private int boxHeight0 = 40 ;	private int boxWidth1 = 10 ;	private int boxHeight1 = 25 ;
    /**
     * Train 2 data. itemOffsets and itemHits hold the fixed items, and train2EnemyOffsets holds
     * each enemy box's top-left corner. train2EnemyStates/train2EnemyTimes drive the enemy state
     * machine, train2EnemyAmmo counts the hits an enemy still absorbs, and train2EnemyX/train2EnemyY
     * place its effects.
     */
    private int[] itemOffsets ;	private int[] itemHits ;	private int[] train2EnemyStates ;	private int[] train2EnemyTimes ;    private int[] train2EnemyAmmo ;	private int[] train2EnemyX ;    private int[] train2EnemyY ;    private int[] train2EnemyOffsets ;	private int boxWidth2 = 12 ;	private int boxHeight2 = 41 ;
    /**
     * The train 3 counterparts. boxWidth3/boxHeight3 size the train 2 fixed items as a 28x28 box
     * centred on the offset.
     */
    private int[] train3EnemyOffsets ;	private int[] train3EnemyStates ;	private int[] train3EnemyTimes ;	private int[] train3EnemyAmmo ;	private int[] train3EnemyX ;	private int[] train3EnemyY ;	private int boxWidth3 = 14 ;	private int boxHeight3 = 14 ;
    /**
     * Time at which the last shot phase started, used for the 700 ms gap between shots.
     */
    private int lastSpawn = 0 ;
    private int smallW = 30;
    private int smallH = 30;

    /**
     * objects is a flat array of 9-int records: [0] is the kind (2009, 2010, or 0 once shot down),
     * and [7],[8] are the position. The central target box is 66x66 around centerX/centerY.
     */
        private int centerX = 0 ;    private int centerY = 0 ;    private int halfW = 33 ;    private int halfH = 33 ;
    private int radiusA = 15 ;
    private int radiusB = 15 ;
    /**
     * remaining is the central target's health, clamped to 0..100. Each hit takes 5, so 20 hits
     * finish it from full. It must start above zero, or stage 6 begins on the first frame.
     */
    private int remaining ;	private int pulseOn ;	private int pulseStart ;


    /**
     * Set once the current shot phase has been resolved, so later frames of the same phase skip
     * the hit tests.
     */
    private boolean subPhaseTriggered = false ;

    /**
     * Only the array's length is used: three enemies on train 2, so train2EnemyStates,
     * train2EnemyOffsets, train2EnemyAmmo and train2EnemyX need at least three entries.
     */
    private String[] enemyNamesA = {
            new String("D"),
            new String("D_2"),
            new String("D_3")
    } ;

    /**
     * Two enemies on train 3, so train3EnemyStates, train3EnemyOffsets, train3EnemyAmmo and
     * train3EnemyX need at least two entries.
     */
    private String[] enemyNamesB = {
            new String("D"),
            new String("D_3")
    } ;


    /**
     * Advances the whole level by one frame: dialog cues, crosshair and camera, stage changes,
     * shot resolution, enemy timers, the final target, fill level and the timeout.
     */
    private void refreshBoxes()
    {

        // sinceStart is the time since startTick and delays the first cue by 700 ms.
        boolean cueSet = false;        	int sinceStart = Game.instance.time - startTick;
        int scratch;
        // Cues within a stage run in order. The else-if, together with state 14, makes the second
        // cue wait until a later frame after the first dialog has closed.
        if (!isLeftBlocked && sinceStart > 700 && trainPhase==0 && state!=14) {cueSet=true;          isLeftBlocked=true; textIndex = 518;}
        else if (!isRightBlocked && isLeftBlocked && trainPhase==0 && state!=14) {cueSet=true;           isRightBlocked=true; textIndex = 203;}
        if (!isJumping && trainPhase==2 && state!=14) {cueSet=true;						isJumping=true;		 textIndex = 509;}
        else if (isJumping && !isSliding && trainPhase==2 && state!=14) {cueSet=true;						isSliding=true;	 textIndex = 202;}
        if (!isHit && trainPhase==4 && state!=14) {cueSet=true;						isHit=true;			 textIndex = 510;}
        if (!isFalling && trainPhase==5 && state!=14) {cueSet=true;						isFalling=true;		 	 textIndex = 511;}
        // Any chosen cue opens dialog 1 and releases held keys, so input does not carry on into
        // the dialog.
        if (cueSet)  {setState(14);       Menu.instance.setScreen(1);       Game.instance.refresh();}

        if ( trainPhase==0 || trainPhase==2 || trainPhase==4 || trainPhase==5 )
        {
            // Example: moveType 7 with d = 2000 ms moves the crosshair 210 left and 200 up from
            // its base.
            long d = Game.instance.time - mapStateTime;
            if (mapState==2 || mapState==7 || mapState==8) heroX = prevX - (int)(cameraSpeedX * d / 100000);                   // Move Left
            if (mapState==3 || mapState==9 || mapState==10)  heroX = prevX + (int)(cameraSpeedX * d / 100000);                   // Move Right
            if (mapState==4 || mapState==7 || mapState==9) heroY = prevY - (int)(cameraSpeedY * d / 100000);                     // Move Up
            if (mapState==5 || mapState==8 || mapState==10)  heroY = prevY + (int)(cameraSpeedY * d / 100000);                   // Move Down
            // Clamping after the move keeps the crosshair inside endBounds however long the key is
            // held.
            heroX = Helper.clamp(heroX,endBounds.x,endBounds.x+endBounds.width);
            heroY = Helper.clamp(heroY,endBounds.y,endBounds.y+endBounds.height);
            // Dead zone: the camera moves only when the crosshair is more than 90 units away
            // horizontally or 128 vertically. With targetX = viewX + 100, viewX moves by 10.
            if (heroX - posX < -90) posX = heroX + 90;
            if (heroX - posX > 90) posX = heroX - 90;
            if (heroY - posY < -128) posY = heroY + 128;
            if (heroY - posY > 128) posY = heroY - 128;
            posX = Helper.clamp(posX,cameraBounds.x,cameraBounds.x+cameraBounds.width);
            posY = Helper.clamp(posY,cameraBounds.y,cameraBounds.y+cameraBounds.height);
        }
        // While idle (61), a new shot phase (62) starts every 700 ms.
        if (heroState==61 && (trainPhase==0 || trainPhase==2 || trainPhase==4 || trainPhase==5) )
        {
            int sinceLastSpawn = Game.instance.time - lastSpawn;
            if (sinceLastSpawn > 700)
            {
                lastSpawn = Game.instance.time;
                changeState(62);
                subPhaseTriggered = false;
            }
        }
        if (trainPhase==1)
        {
            long r=Game.instance.time - stageStart;
            // ccx is the midpoint between the x of CAM2 and CAM2_2.
            int[] CAM2=(int[])anchors.get("CAM2");	int[] CAM2_2=(int[])anchors.get("CAM2_2");	int ccx=(CAM2_2[1]-CAM2[1])/2+CAM2[1];
            // Pans from the stored trainAnchorX to ccx over 3000 ms.
            posX=Helper.easedPosition(trainAnchorX,ccx,3000L,r,10L);
            if (r > 3000)
            {
                int[] TRAIN2=(int[])anchors.get("TRAIN2");
                // With CAM2 x 1000 and CAM2_2 x 2000, endBounds is 1000 wide and cameraBounds
                // starts at 1180 and is 640 wide.
                this.cameraBounds=new Rect(CAM2[1]+180,CAM2[2]+320,CAM2_2[1]-CAM2[1]-360,TRAIN2[2]-CAM2[2]-640);	this.endBounds=new Rect(CAM2[1],CAM2[2],CAM2_2[1]-CAM2[1],TRAIN2[2]-CAM2[2]);
                int[] heroA=(int[])anchors.get("100");
                // The crosshair restarts at ccx, 320 above anchor "100".
                this.heroX=ccx;	this.heroY=heroA[2]-320;	this.trainPhase=2;this.stageStart=Game.instance.time;

            }
        }
        if (trainPhase==3)
        {
            long r=Game.instance.time - stageStart;
            int[] CAM3=(int[])anchors.get("CAM3");	int[] CAM3_2=(int[])anchors.get("CAM3_2");	int ccx=(CAM3_2[1]-CAM3[1])/2+CAM3[1];
            posX=Helper.easedPosition(trainAnchorX,ccx,3000L,r,10L);
            if (r > 3000)
            {
                int[] TRAIN3=(int[])anchors.get("TRAIN3");
                this.cameraBounds=new Rect(CAM3[1]+180,CAM3[2]+320,CAM3_2[1]-CAM3[1]-360,TRAIN3[2]-CAM3[2]-640);	this.endBounds=new Rect(CAM3[1],CAM3[2],CAM3_2[1]-CAM3[1],TRAIN3[2]-CAM3[2]);
                int[] heroA=(int[])anchors.get("100");
                this.heroX=ccx;	this.heroY=heroA[2]-320;	this.trainPhase=4;this.stageStart=Game.instance.time;
            }
        }
        // Every stage change stores stageStart and anchorX, which the pan stages and the ending
        // timers read.
        if (trainPhase==0)  //Stage 0 - ends when every target is hit
        {
            int d = 0;
            for (int x = 0;x != targetTypes.length;x++)
            {
                if (targetHits[x]==0 ) d++;
            }
            if (d == 0 )
            {
                trainPhase=1;
                stageStart=Game.instance.time;
                trainAnchorX=posX;
            }
        }

        // State 2 is the only state with no outgoing transition, so it means the enemy is down.
        if (trainPhase==2)  //Stage 2 - ends when every enemy of train 2 is down
        {
            int d = 0;
            for (int x = 0;x != train2EnemyStates.length;x++)
            {
                int enemyState = train2EnemyStates[x];
                if (enemyState!=2) d++;
            }
            if (d == 0 )
            {
                trainPhase=3;
                stageStart=Game.instance.time;
                trainAnchorX=posX;
            }
        }
        if (trainPhase==4)  //Stage 4 - ends when every enemy of train 3 is down
        {
            int d = 0;
            for (int x = 0;x != train3EnemyStates.length;x++)
            {
                int enemyState=train3EnemyStates[x];
                if (enemyState!=2) d++;
            }
            if (d == 0 )
            {
                trainPhase=5;
                stageStart=Game.instance.time;
                trainAnchorX=posX;
            }
        }

        int index;
        if (heroState == 62)
        {
            long r= Game.instance.time - actionStartTime;
            // This runs before the trigger check, so a long frame that passes 600 ms still
            // resolves the shot with the same r.
            if (r > phaseDuration) changeState(61);
            // The shot is resolved once, at three quarters of the phase
            if (r > (phaseDuration * 3) / 4 && !subPhaseTriggered) {
                subPhaseTriggered=true;
                if (trainPhase==0) {
                    int[] TRAIN1=(int[])anchors.get("TRAIN1");	int xx=TRAIN1[1];	int yy=TRAIN1[2];
                    Animation.load("train.anm3","12");
                    for (scratch = 0;scratch != targetTypes.length;scratch++) {
                        int tx=targetOffsets[scratch*2];	int ty=targetOffsets[scratch*2+1];	int hit=targetHits[scratch];	int type=targetTypes[scratch];					// Shots against the targets
                        // Type 0 is the default box. Types 1 and 2 replace it.
                        Rect hitBox=new Rect(xx+tx-boxWidth0,yy+ty-boxHeight0,boxWidth0*2,boxHeight0);      if (type==1) hitBox=new Rect(xx+tx-boxWidth1,yy+ty-boxHeight1,boxWidth1*2,boxHeight1);      if (type==2) hitBox=new Rect(xx+tx-boxWidth2,yy+ty-boxHeight2,boxWidth2*2,boxHeight2);
                        // type is reused as the effect id, and mode picks both the effect and the
                        // points.
                        if (hit==0 && hitBox.contains(heroX,heroY)) {targetHits[scratch]=1;									spawnEffect(10,xx+tx,yy+ty-boxHeight1/2);   onHit();				type=15;
                            if (mode==0) {											type=15;   score+=10;}
                            if (mode==1) {											type=16;   score+=50;}
                            if (mode==2) {											type=4;   score+=100;}
                            spawnEffect(type,xx+tx,yy+ty-boxHeight1/2);
                        }
                    }
                }
                if (trainPhase==2){																																											// Shots against train 2
                    int[] TRAIN2=(int[])anchors.get("TRAIN2");	int xx=TRAIN2[1];	int yy=TRAIN2[2];
                    Animation.load("train.anm3","10");
                    for (scratch = 0;scratch != itemHits.length;scratch++) {
                        int tx=itemOffsets[scratch*2];	int ty=itemOffsets[scratch*2+1];		int hit=itemHits[scratch];
                        Rect hitBox=new Rect(xx+tx-boxWidth3,yy+ty-boxHeight3,boxWidth3*2,boxHeight3*2);
                        if (hit==0 && hitBox.contains(heroX,heroY)) {itemHits[scratch]=1;									spawnEffect(9,xx+tx,yy+ty);   			onHit();}
                    }
                    for (scratch = 0;scratch != enemyNamesA.length;scratch++) {												// Enemies
                        int tx=train2EnemyOffsets[scratch*2];	int ty=train2EnemyOffsets[scratch*2+1];	int t=  train2EnemyStates[scratch];
                        // Only exposed enemies (state 5) can be hit.
                        if (t == 5 ){
                            Rect hitBox=new Rect(tx+xx,yy+ty,smallW,smallH);
                            if (hitBox.contains(heroX,heroY)) {
                                // An enemy goes down once ammo drops below zero, so ammo n takes
                                // n+1 hits.
                                train2EnemyAmmo[scratch]-=1;
                                if (train2EnemyAmmo[scratch]<0) {
                                    train2EnemyStates[scratch]=2;
                                    spawnEffect(9,heroX,heroY);			onHit();
                                    spawnEffect(10,train2EnemyX[scratch],train2EnemyY[scratch]);
                                    spawnEffect(4,train2EnemyX[scratch],train2EnemyY[scratch]);
                                }
                                else{
                                    spawnEffect(9,heroX,heroY);			onHit();}
                            }
                        }
                    }
                }
                if (trainPhase==4){
                    int[] TRAIN3=(int[])anchors.get("TRAIN3");	int xx=TRAIN3[1];	int yy=TRAIN3[2];
                    Animation.load("train.anm3","11");
                    for (scratch = 0;scratch != enemyNamesB.length;scratch++) {													// Enemies
                        int tx=train3EnemyOffsets[scratch*2];	int ty=train3EnemyOffsets[scratch*2+1];	int t=  train3EnemyStates[scratch];
                        if (t == 5 ){
                            Rect hitBox=new Rect(tx+xx,yy+ty,smallW,smallH);
                            if (hitBox.contains(heroX,heroY)) {
                                train3EnemyAmmo[scratch]-=1;
                                if (train3EnemyAmmo[scratch]<0) {
                                    train3EnemyStates[scratch]=2;
                                    spawnEffect(9,heroX,heroY);			onHit();
                                    spawnEffect(10,train3EnemyX[scratch],train3EnemyY[scratch]);
                                }
                                else{
                                    spawnEffect(9,heroX,heroY);			onHit();}
                            }
                        }
                    }
                }

                if (trainPhase==5)
                {
                    // Only 2010 records can be shot down. The box uses radiusA for the offsets and
                    // width, and radiusB for the height.
                    for (scratch = 0;scratch != bullets.length/9;scratch++)
                    {
                        index=scratch*9;
                        if (bullets[index]==2010 ) {
                            Rect hitBox=new Rect(bullets[index+7]-radiusA,bullets[index+8]-radiusA,radiusA*2,radiusB*2);
                            if (hitBox.contains( heroX , heroY ))
                            {
                                bullets[index]=0;
                                spawnEffect(9,heroX,heroY);	}
                        }
                    }
                    // Hits on the central box cost 5 health each, and the 0..100 clamp stops it
                    // going negative.
                    Rect hitBox=new Rect(carMainX-halfW,carMainY-halfH,halfW*2,halfH*2);
                    if (hitBox.contains( heroX , heroY ))
                    {
                        percent-=5;
                        percent=Helper.clamp(percent,0,100);
                        spawnEffect(9,heroX,heroY);  onHit();
                    }
                }
            }
        }
        // Enemy cycle: 0 idle goes to 3 after idleLong; 3 goes after walkLimit to 1 or 0 by random
        // draw and fires a 2009 object; 1 goes to 5 after idleShort; 5 goes to 4 after
        // triggerDelay; 4 goes to 0 after idleShort.
        if (trainPhase==2)
        {
            for (index=0;index!=enemyNamesA.length;index++)
            {
                int enemyState=train2EnemyStates[index];	int stateStart=train2EnemyTimes[index];	scratch=Game.instance.time-stateStart;
                if (enemyState==0)
                {
                    if (scratch > idleLong ) { train2EnemyStates[index]=3;	train2EnemyTimes[index]=Game.instance.time;}
                }
                else if (enemyState==1)
                {
                    if (scratch > idleShort ) {	train2EnemyStates[index]=5;	train2EnemyTimes[index]=Game.instance.time;}
                }
                else if (enemyState==3)
                {
                    // The 2009 object's heading is Helper.heading of the negated offset between
                    // the point (offsetY, 640 - offsetX) and the enemy's screen position.
                    if (scratch > walkLimit ) {									if (randomInt(0,100) > 60) train2EnemyStates[index]=1; else train2EnemyStates[index]=0;	train2EnemyTimes[index]=Game.instance.time;     							int aimX=offsetY-toScreenX(train2EnemyX[index],train2EnemyY[index]);	int aimY=640-offsetX-toScreenY(train2EnemyX[index],train2EnemyY[index]);	int aimAngle=Helper.heading(-aimX,-aimY);	spawnBullet(2009,train2EnemyX[index],train2EnemyY[index],aimAngle,bullets);
                    }
                }
                else if (enemyState==4)
                {
                    if (scratch > idleShort ) {	train2EnemyStates[index]=0;	train2EnemyTimes[index]=Game.instance.time;}
                }
                else if (enemyState==5)
                {
                    if (scratch > triggerDelay ) {	train2EnemyStates[index]=4;	train2EnemyTimes[index]=Game.instance.time;}
                }
            }
        }
        if (trainPhase==4)
        {
            for (index=0;index!=enemyNamesB.length;index++)
            {
                int enemyState=train3EnemyStates[index];	int stateStart=train3EnemyTimes[index];	scratch=Game.instance.time-stateStart;
                if (enemyState==0)
                {
                    if (scratch > idleLong ) { train3EnemyStates[index]=3;	train3EnemyTimes[index]=Game.instance.time;}
                }
                else if (enemyState==1)
                {
                    if (scratch > idleShort ) {	train3EnemyStates[index]=5;	train3EnemyTimes[index]=Game.instance.time;}
                }
                else if (enemyState==3)
                {
                    if (scratch > walkLimit ) {									if (randomInt(0,100) > 60) train3EnemyStates[index]=1; else train3EnemyStates[index]=0;	train3EnemyTimes[index]=Game.instance.time;     							int aimX=offsetY-toScreenX(train3EnemyX[index],train3EnemyY[index]);	int aimY=640-offsetX-toScreenY(train3EnemyX[index],train3EnemyY[index]);	int aimAngle=Helper.heading(-aimX,-aimY);	spawnBullet(2009,train3EnemyX[index],train3EnemyY[index],aimAngle,bullets);
                    }
                }
                else if (enemyState==4)
                {
                    if (scratch > idleShort ) {	train3EnemyStates[index]=0;	train3EnemyTimes[index]=Game.instance.time;}
                }
                else if (enemyState==5)
                {
                    if (scratch > triggerDelay ) {	train3EnemyStates[index]=4;	train3EnemyTimes[index]=Game.instance.time;}
                }
            }
        }
        if (trainPhase==5)
        {
            // A 7000 ms off phase is followed by a 1750 ms on phase. Only the switch back to off
            // launches a volley of four 2010 bullets.
            index= Game.instance.time - pulseStart;		if (index > pulseDelayOn && pulseOn==0) {pulseOn=1;	pulseStart=Game.instance.time;}
            else if (pulseOn==1 && index > pulseDelayOff) {pulseOn=0;	pulseStart=Game.instance.time;
                for (int t=0;t!=4;t++)
                {
                    // Spawn points are random, with ax in 10..360 and ay in -80..-16, before
                    // conversion by toSpawnX/toSpawnY.
                    int ax= randomInt(10,360);		int ay=-randomInt(16,80);
                    int aimX=offsetY-ax;	int aimY=640-offsetX-ay;	int aimAngle=Helper.heading(-aimX,-aimY);			spawnBullet(2010,scaleX(ax),scaleY(ay),aimAngle,bullets);
                }
            }
        }
        // The stage != 6 guard enters stage 6 only once, so stageStart is not reset on every
        // frame.
        if (percent==0 && trainPhase!=6) {trainPhase=6;stageStart=Game.instance.time;pulseOn=0; pulseStart=Game.instance.time;}
        if (trainPhase == 6 )
        {
            // Effects appear in the central box every shotInterval ms and onHit runs every
            // cueInterval ms. After 4000 ms, state 19 is set once.
            int stageElapsed= Game.instance.time - stageStart ; 	 int r= Game.instance.time - lastTargetShot;
            if (r > shotInterval)
            {
                lastTargetShot=Game.instance.time;		int xx=randomInt(carMainX-halfW,carMainX+halfW);		scratch=randomInt(carMainY-halfH,carMainY+halfH);
                spawnEffect(9,xx,scratch);
            }
            r= Game.instance.time - lastCue;
            if (r > cueInterval)
            {
                lastCue=Game.instance.time;

                onHit();
            }
            if (stageElapsed > 4000 && state!=19) {setState(19);}
        }
        // Runs after this frame's crosshair, pan and stage updates, so it sees their final values.
        moveTo(posX, posY, true);
        // The train scene is drawn round baseX/baseY (toScreenX), which a change of heroState sets
        // from posX/posY.
        baseX = posX;
        baseY = posY;
        // Example: t1 = 50 adds 20 * 50 / 100 = 10, capped at 10000. Waiting for more than 40 ms
        // keeps the integer steps from rounding to zero.
        long t1 = Game.instance.time - fillTick ;
        if (t1 > 40)
        {
            fillTick = Game.instance.time ;
            fillLevel += (fillRate * t1) / 100;
            fillLevel = Helper.clamp(fillLevel ,0,10000) ;
        }
        // The timeout overrides whatever stage is current. After 3000 ms with random effects
        // across randomArea, state 26 is set once.
        if (spawnDelay==0 && trainPhase!=7) {trainPhase=7;stageStart=Game.instance.time;}
        if (trainPhase == 7 )
        {
            int stageElapsed= Game.instance.time - stageStart ; 	 int r= Game.instance.time - lastTargetShot;
            if (r> shotInterval )
            {
                lastTargetShot = Game.instance.time;
                Rect o = randomArea();
                int xx = randomInt(o.x,o.x+o.width);		int yy = randomInt(o.y,o.y+o.height);
                spawnEffect(9,xx,yy);
            }
            if (stageElapsed > 3000 && state!=26) {setState(26);}
        }
    }





    /**
     * Time of the last hit; computeShake shakes the view for shakeDuration ms after it, by up to
     * shakeRange pixels.
     */
    private int shakeStartTime = -10000;
    private int shakeDuration = 300;
    private int shakeRange = 4;

    private void onHit()
    {
        shakeStartTime = Game.instance.time;
    }

    /**
     * A square the size of the central target, placed at random inside the crosshair's range.
     */
    private Rect randomArea()
    {
        int x = randomInt(endBounds.x, endBounds.x + endBounds.width - halfW * 2);
        int y = randomInt(endBounds.y, endBounds.y + endBounds.height - halfH * 2);
        return new Rect(x, y, halfW * 2, halfH * 2);
    }

/*
 * Renders one frame of the game screen, choosing what to draw from `kind` and the state fields
 * below. The frame-time clock is Game.instance.time, the camera comes from MapLayer, and
 * `entities` maps names to int arrays that hold world x at index 1 and y at index 2. The screen
 * blocks are independent `if`s, so one call can run several of them: a scene block first, such as
 * the boss fight, the train, the title, a message or the tile-map level, then a transition overlay
 * drawn over it. The overlays close a curtain, show a loading text and may call leaveLevel and
 * setKind(9). Draw order inside each block sets the stacking, since later calls paint on top.
 */
  /**
   * Reference time for the transition overlays: each of those subtracts it from
   * Game.instance.time, so thresholds such as 2000, 3000 or 4500 ms count from it.
   */
  private int screenStartTime;
  /**
   * Passed to drawParticles in both the train scene and the level scene; the level scene also
   * draws overlayOffsetsB right after it.
   */
  private int[] overlayOffsets;
  private int[] overlayOffsetsB;
  /**
   * Flat object table, 7 ints per record: [0] type (0 marks an empty slot and is skipped), [1]
   * state, [2] second time argument for drawFrame, [3] and [4] world x and y. The draw loop runs
   * length / 7 times, so a partial trailing record is never read.
   */
  private int[] objectRecords;
  /**
   * Flat effect table, 5 ints per record: type (0 = empty), state, start time, world x, world y.
   * The level draw loop writes 0 into the type of a finished state-2 effect.
   */
  private int[] effectRecords;
  /**
   * Start times of the train3 cars: elapsed = time - carLengths[car] drives each car's animation
   * and its progress bar.
   */
  private int[] carLengths;
  /**
   * carX and carY receive, during the train draw, the world position of each train3 car base; this
   * method only writes them.
   */
  private int[] carX;
  private int[] carY;
  /**
   * Health band selector for the main car, read in steps of 20 between 0 and 100; any value
   * outside 0..100 leaves the default animation "30".
   */
  private int percent;
  /**
   * 0 or 1: picks between the two animation series of the main car, and 1 also draws the "42"
   * layer beneath it.
   */
  private int levelVariant;
  /**
   * Subtracted from the clock for the main car animations, so they restart when shift is set to
   * the current time.
   */
  private int shift;
  /**
   * kinds, states and offsets describe the train1 slots. The loop is bounded by states.length and
   * reads offsets as x,y pairs, so offsets needs twice that many entries and kinds at least as
   * many.
   */
  private int[] kinds;
  private int[] states;
  private int[] screenOffsets;
  /**
   * pairsA (x,y pairs), kinds2 and states2 describe the train2 slots; that loop is bounded by
   * kinds2.length.
   */
  private int[] pairsA;
  private int[] kinds2;
  private int[] states2;
  /**
   * kinds3, lengths3 (start times), xs3, ys3 (written world positions), offs4 (part offsets) and
   * offs5 (base offsets) hold one entry or pair per itemTags element, that is 3 train2 items.
   */
  private int[] kinds3;
  private int[] lengths3;
  private int[] xs3;
  private int[] ys3;
  private int[] offs4;
  private int[] offs5;
  /**
   * pairs (part offsets), pairs2 (base offsets) and kinds4 hold one pair or entry per carTags
   * element, that is 2 train3 cars.
   */
  private int[] pairs;
  private int[] pairs2;
  private int[] kinds4;
  /**
   * Time in ms a kind-0 part needs for its bar to reach barWidth: the width is barWidth * elapsed
   * / scaleBase, so elapsed 1300 gives 30 * 1300 / 2600 = 15 px. Nothing here caps that width.
   */
  private int scaleBase = 2600;
  /**
   * bombSize, bombOffsetY, bombBaseX and bombBaseY build the bomb area (x = bombBaseX - bombSize,
   * width 2 * bombSize, y = bombBaseY + bombOffsetY, height -bombOffsetY). With the defaults that
   * is x 93, width 14, y 160..194, so the area ends at bombBaseY.
   */
  private int bombSize = 7;
  private int bombOffsetY = -34;
  /**
   * Added to the train1 screen y to find where the black ground fill and the horizon begin.
   */
  private int horizonOffset = 30;
  /**
   * The hero icon is drawn at y = 640 - bottomOffset, which is 480 with the defaults.
   */
  private int bottomOffset = 160;
  /**
   * Beam origins are iconX - iconSpread and iconX + iconSpread (15 and 65) at y = 640 -
   * bottomOffset - iconHeight (448 with the defaults).
   */
  private int iconX = 40;
  private int iconSpread = 25;
  private int iconHeight = 32;
  private int barWidth = 30;
  private int markerWidth = 30;
  private int markerHeight = 30;
  /**
   * Half sizes of the frame drawn round the main car in phase 5, giving a 66 x 66 square whose
   * top-left lies these amounts above and left of the car point.
   */
  private int hitHalfW = 33;
  private int hitHalfH = 33;
  /**
   * Vertical distance between an object or the bomb and the marker drawn above it.
   */
  private int infoOffset = 45;
  /**
   * Object hit box: 2 * hitBoxHalfW = 20 wide and hitHeight = 45 tall, with its bottom edge at the
   * object's y.
   */
  private int hitBoxHalfW = 10;
  private int screenHitHeight = 45;
  /**
   * Full pixel width of the boss HP bar; scalePer1000 scales it, so 500 gives 180 px.
   */
  private int scaleWidth = 360;
  /**
   * Selects the hero icon in the train scene: 61 draws "10", 62 draws "11" plus flashing beams, 63
   * draws "10" plus a blinking "13".
   */
  private int modeId = 10;
  /**
   * 0 or 1: which option of the two-option prompt gets the cursor.
   */
  private int pickMode = 0;
  /**
   * Lets kind 14 still draw the kind-20 scene beneath its message when lastKind is 20.
   */
  private int lastKind = -1;
  /**
   * Main selector for the blocks of draw; several kinds appear in more than one block (for example
   * 4, 24, 25 and 28).
   */
  public int kind = -1;
  private int titleY = 0;
  /**
   * Value and text handed to Menu.drawMessage for kind 6.
   */
  private int messageValue = 0;
  private String messageText = "";
  private int screenTargetMode = 0;
  private int screenTargetOffset = 0;
  /**
   * Flat item table, 16 ints per record; draw reads only [0] type, [1] variant, [2] time argument,
   * [3] x and [4] y.
   */
  private int[] itemRecords = null;
  /**
   * Index into Texts for the kind-14 message and its style.
   */
  private int textIndex = -1;
  /**
   * Bomb gauge on a 0..100000 scale mapped onto the 72 px bar: 50000 * 72 / 100000 = 36 px.
   */
  private int gauge = 0;
  /**
   * Only 2 and 4 draw the obj1 and obj2 animations; any other value draws nothing for them.
   */
  private int bombMode = 2;
  private int bombStartTime = 0;
  /**
   * Train-scene offsets that get the shake added for one frame and are then restored.
   */
  private int trainOffsetX = 0;
  private int trainOffsetY = 0;
  /**
   * The modeId 63 icon blinks for 600 ms after this time.
   */
  private long lastShotTime = 0L;
  /**
   * Train-scene phase: 0, 2, 4 and 5 draw the hero, 5 adds the main car frame, 7 redraws shots on
   * top.
   */
  private int trainPhase = 0;
  /**
   * Only the lengths of itemTags and carTags are used here: they bound the loops over the 3 train2
   * items and the 2 train3 cars.
   */
  private String[] itemTags = { new String("D"), new String("D_2"), new String("D_3")};
  private String[] carTags = { new String("D"), new String("D_3")};
  /**
   * Main car world position, rewritten on every train frame from train3's position plus its D_2
   * point.
   */
  private int carMainX = 0;
  private int carMainY = 0;
  private int shakeX = 0;
  private int shakeY = 0;
  /**
   * Subtracted from the clock for the boss parts from stage 1 on, so those parts play from when
   * timeOffset was set.
   */
  private int timeOffset = 0;
  /**
   * Boss stage 0..7; each stage chooses which boss parts are drawn and how they are timed.
   */
  private int bossStage = 0;
  private int scalePer1000 = 1000;
  private int lastSpawnTime = 0;
  /**
   * Boss world position; stage 7 spawns effects within 25 units of it.
   */
  private int focusX = 0;
  private int focusY = 0;
  /**
   * When false, flagA and flagB replace the boss parts "11" and "12" with "23" and "24", frozen at
   * time 0.
   */
  private boolean flagA = true;
  private boolean flagB = true;
  /**
   * Level variant: 3 adds a horizon, 6 and 9 fill the screen over the background image, 1 enables
   * the bomb gauge; in the prompt, 0, 1 and 6 show the hero.
   */
  private int subMode = -1;
  /**
   * Set to true once a kind-5 or kind-28 frame has been drawn.
   */
  private boolean drawn = false;


  public final void draw(Graphics graphics)
  {
      // Touch zones are rebuilt every frame. Clearing them and setting every Menu zone id to -100
      // keeps ids from an earlier frame from lingering; in this method only the two prompt options
      // register new zones.
      TouchGrid.clearCells();
      Menu.instance.backZone = -100;
      Menu.instance.pauseZone = -100;
      Menu.instance.firstOptionZone = -100;
      Menu.instance.secondOptionZone = -100;
      Menu.instance.leftZone = -100;
      Menu.instance.rightZone = -100;
      Menu.instance.upZone = -100;
      Menu.instance.downZone = -100;
      Menu.instance.fireZone = -100;

      // All coordinates in this method assume a 360 x 640 screen, centred at 180,320.
      graphics.setClip(0, 0, 360, 640);

      // Boss fight: the view is shaken for this frame only and restored afterwards.
      if (this.kind == 11 || this.kind == 12 || this.kind == 13)
      {
          // computeShake fills both elements, which are added to shakeX and shakeY. The old values
          // are saved first and restored only after the HUD, so every draw call in this block sees
          // the offset.
          int[] shake = new int[2];
          computeShake(shake);
          int oldShakeX = this.shakeX, oldShakeY = this.shakeY;
          this.shakeX += shake[0];
          this.shakeY += shake[1];
          drawBackground(graphics);
          // The boss anchor is the screen position of the world point focusX, focusY; every part
          // below is drawn at that anchor.
          int bossX = toScreenX(this.focusX, this.focusY);
          int bossY = toScreenY(this.focusX, this.focusY);
          String bodyAnim = "10";
          String bossFile = "boss_3.anm3";
          String anim;
          // In stage 0 the parts "11"/"23" and "12"/"24" are drawn with time 0 (a still pose),
          // while the body and "16" run on the global clock.
          if (this.bossStage == 0)
          {
              if (this.flagA)
              {
                  anim = "11";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              } else
              {
                  anim = "23";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
              Animation.drawFrame(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Game.instance.time, 0L, true, false);
              Animation.drawFrame(graphics, "16", bossFile, false, bossX, bossY,
                      Game.instance.time, 0L, true, false);
              if (this.flagB)
              {
                  anim = "12";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              } else
              {
                  anim = "24";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
          }
          // Stage 1 is drawn like stage 0, but the enabled parts and "16" animate from timeOffset.
          if (this.bossStage == 1)
          {
              if (this.flagA)
              {
                  anim = "11";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY,
                          Game.instance.time - this.timeOffset, 0L, true, false);
              } else
              {
                  anim = "23";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
              Animation.drawFrame(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Game.instance.time, 0L, true, false);
              Animation.drawFrame(graphics, "16", bossFile, false, bossX, bossY,
                      Game.instance.time - this.timeOffset, 0L, true, false);
              if (this.flagB)
              {
                  anim = "12";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY,
                          Game.instance.time - this.timeOffset, 0L, true, false);
              } else
              {
                  anim = "24";
                  Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                          0L, true, false);
              }
          }
          // From stage 2 on the parts are always drawn as "23"/"24" at time 0; only the middle
          // part, "18" here or "26" in stages 3..6, plays from timeOffset.
          if (this.bossStage == 2)
          {
              anim = "23";
              Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
              Animation.drawFrame(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Game.instance.time, 0L, true, false);
              anim = "18";
              Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY,
                      Game.instance.time - this.timeOffset, 0L, true, false);
              anim = "24";
              Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
          }
          if (this.bossStage == 3 || this.bossStage == 4 || this.bossStage == 5 || this.bossStage == 6)
          {
              anim = "23";
              Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
              Animation.drawFrame(graphics, bodyAnim, bossFile, false, bossX, bossY,
                      Game.instance.time, 0L, true, false);
              anim = "26";
              Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY,
                      Game.instance.time - this.timeOffset, 0L, true, false);
              anim = "24";
              Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY, 0L,
                      0L, true, false);
          }
          // Stage 7 draws only "17" on the global clock and adds periodic effects.
          if (this.bossStage == 7)
          {
              anim = "17";
              Animation.drawFrame(graphics, anim, bossFile, false, bossX, bossY,
                      Game.instance.time, 0L, true, false);
              // Spawn an effect near the boss every 100 ms.
              if (Game.instance.time - this.lastSpawnTime > 100)
              {
                  this.lastSpawnTime = Game.instance.time;
                  // With focusX 200 the x is drawn from about 175..225, and the y likewise around
                  // focusY.
                  int spawnX = randomInt(this.focusX - 25, this.focusX + 25);
                  int spawnY = randomInt(this.focusY - 25, this.focusY + 25);
                  spawnEffect(9, spawnX, spawnY);
              }
          }
          // Enemies, boss and effects are drawn after the boss parts, so they cover them.
          drawEnemies(graphics);
          drawBoss(graphics);
          drawEffects(graphics);
          anim = "15";
          String hudFile = "interface_2.anm3";
          // The HUD is anchored at x 360, the right screen edge; its HP point is relative to that
          // anchor.
          Animation.drawFrame(graphics, anim, hudFile, false, 360, 0,
                  Game.instance.time, 0L, true, false);
          Animation hud = Animation.load(hudFile, anim);
          int hpX = Animation.getOffsetX(hud, "HP");
          int hpY = Animation.getOffsetY(hud, "HP");
          // Multiplying before dividing keeps precision: scalePer1000 750 gives 750 * 360 / 1000 =
          // 270 px.
          int width = this.scalePer1000 * this.scaleWidth / 1000;
          // The clip shows only the left `width` pixels of the full bar animation "16", so the bar
          // shrinks from the right. Each pushClip is paired with the popClip below.
          TextRenderer.restoreClip(new Rect(hpX + 360, 0, width, 640));
          anim = "16";
          Animation.drawFrame(graphics, anim, hudFile, false, hpX + 360, hpY, 0L,
                  0L, false, false);
          TextRenderer.resetClip();
          this.shakeX = oldShakeX;
          this.shakeY = oldShakeY;
      }

      // Kind 14 reaches this block only right after kind 20, so its message is drawn over the
      // kind-20 scene.
      if (this.kind == 20 || this.kind == 21 || this.kind == 22 || (this.lastKind == 20 && this.kind == 14))
      {
          int[] shake = new int[2];
          computeShake(shake);
          int oldShakeX = this.shakeX, oldShakeY = this.shakeY;
          this.shakeX += shake[0];
          this.shakeY += shake[1];
          // The black fill clears the whole frame before the background is drawn.
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, 360, 640);
          graphics.setClip(0, 0, 360, 640);
          drawBackground(graphics);
          drawEnemies(graphics);
          drawPlayer(graphics);
          drawEffects(graphics);
          this.shakeX = oldShakeX;
          this.shakeY = oldShakeY;
      }

      // Train level: the three train parts are placed relative to their entity positions.
      if (this.kind == 18 || this.kind == 19 || this.kind == 26)
      {
          int[] shake = new int[2];
          computeShake(shake);
          // Here the shake goes into trainOffsetX and trainOffsetY instead of shakeX and shakeY,
          // and it is undone at the end of the block.
          int oldTrainX = this.trainOffsetX, oldTrainY = this.trainOffsetY;
          this.trainOffsetX += shake[0];
          this.trainOffsetY += shake[1];
          // The three train entities give world anchors; every car, slot and item below is an
          // offset from one of them.
          int[] train1 = ((int[])levelData.get("TRAIN1"));
          int train1X = train1[1];
          int train1Y = train1[2];
          int[] train2 = ((int[])levelData.get("TRAIN2"));
          int train2X = train2[1];
          int train2Y = train2[2];
          int[] train3 = ((int[])levelData.get("TRAIN3"));
          int train3X = train3[1];
          int train3Y = train3[2];
          int train1ScreenX = toScreenX(train1X, train1Y);
          int train1ScreenY = toScreenY(train1X, train1Y);
          int train2ScreenX = toScreenX(train2X, train2Y);
          int train2ScreenY = toScreenY(train2X, train2Y);
          int train3ScreenX = toScreenX(train3X, train3Y);
          int train3ScreenY = toScreenY(train3X, train3Y);
          // Black ground from horizonOffset below train1's screen y to the bottom; if that start
          // is beyond 640 the height is negative and fillRect draws nothing.
          graphics.setColor(0);
          graphics.fillRect(0, horizonOffset + train1ScreenY, 360, 640 - train1ScreenY - horizonOffset);
          drawHorizon(graphics, true, horizonOffset + train1ScreenY);
          String trainFile = "train.anm3";
          // Back-to-front order: train3 and its cars and main car, then train2 with its slots and
          // items, then train1 with its slots, then shots, particles and the hero.
          Animation.drawFrame(graphics, "11", trainFile, false, train3ScreenX, train3ScreenY,
                  Game.instance.time, 0L, true, false);
          Animation train3Anim = Animation.load(trainFile, "11");
          String anim;
          for (int car = 0; car != carTags.length; car++ )
          {
              // Car `car` reads its part offset from pairs[2*car] and pairs[2*car+1] and its base
              // offset from pairs2 at the same indices.
              int partX = pairs[car << 1];
              int partY = pairs[(car << 1) + 1];
              int baseX = pairs2[car << 1];
              int baseY = pairs2[(car << 1) + 1];
              int carKind = kinds4[car];
              int carStart = carLengths[car];
              // carKind selects the base and part animations; any kind outside 0..5 falls back to
              // "14" for both.
              anim = "14";
              if (carKind == 2)
                  anim = "20";
              if (carKind == 3)
                  anim = "40";
              String partAnim = "14";
              if (carKind == 0)
                  partAnim = "15";
              if (carKind == 1)
                  partAnim = "19";
              if (carKind == 2)
                  partAnim = "18";
              if (carKind == 3)
                  partAnim = "15";
              if (carKind == 4)
                  partAnim = "17";
              if (carKind == 5)
                  partAnim = "16";
              // World position of the car base, kept for other code to read.
              this.carX[car] = baseX + train3X;
              this.carY[car] = baseY + train3Y;
              int elapsed = Game.instance.time - carStart;
              int partScreenX = toScreenX(partX + train3X, train3Y + partY);
              int partScreenY = toScreenY(partX + train3X, train3Y + partY);
              // Only kind 2 loops; the other kinds play once from the car's start time and then
              // hold.
              boolean loop = false;
              if (carKind == 2)
                  loop = true;
              Animation.drawFrame(graphics, anim, trainFile, false,
                 toScreenX(baseX + train3X, train3Y + baseY), toScreenY(baseX + train3X, train3Y + baseY), elapsed, 0L, loop, false);
              Animation.drawFrame(graphics, partAnim, trainFile, false, partScreenX, partScreenY,
                      elapsed, 0L, loop, false);
              if (carKind == 5)
              {
                  // Kind-5 parts get a markerWidth x markerHeight target frame at the part's
                  // screen position.
                  drawTargetFrame(graphics, partScreenX, partScreenY, markerWidth, markerHeight);
              }
              if (carKind == 0)
              {
                  // Kind-0 parts get a bar revealed from the part's x; for example elapsed 2600
                  // gives the full 30 px.
                  int barLength = barWidth * elapsed / scaleBase;
                  TextRenderer.restoreClip(new Rect(partScreenX, 0, barLength, 640));
                  Animation.drawFrame(graphics, "13", trainFile, false, partScreenX, partScreenY,
                          0L, 0L, false, false);
                  TextRenderer.resetClip();
              }
          }

          // The D_2 point of train3's animation is the main car's offset from train3's position.
          int markerX = Animation.lookupValue(train3Anim, true, 0, "D_2", true);
          int markerY = Animation.lookupValue(train3Anim, false, 0, "D_2", true);
          anim = "30";
          // percent picks the band: 55 falls in 40..59 and gives "32" for variant 0 or "37" for
          // variant 1; 100 gives "30" or "35".
          if (percent <= 100 && percent >= 80)
          {
              if (levelVariant == 0)
              {
                  anim = "30";
              } else
              {
                  anim = "35";
              }
          }
          if (percent < 80 && percent >= 60)
          {
              if (levelVariant == 0)
              {
                  anim = "31";
              } else
              {
                  anim = "36";
              }
          }
          if (percent < 60 && percent >= 40)
          {
              if (levelVariant == 0)
              {
                  anim = "32";
              } else
              {
                  anim = "37";
              }
          }
          if (percent < 40 && percent >= 20)
          {
              if (levelVariant == 0)
              {
                  anim = "33";
              } else
              {
                  anim = "38";
              }
          }
          if (percent < 20 && percent >= 0)
          {
              if (levelVariant == 0)
              {
                  anim = "34";
              } else
              {
                  anim = "39";
              }
          }
          int mainTime = Game.instance.time - shift;
          if (levelVariant == 1)
              Animation.drawFrame(graphics, "42", trainFile, false,
                      toScreenX(markerX + train3X, train3Y + markerY), toScreenY(markerX + train3X, train3Y + markerY), mainTime, 0L, true, false);
          // Stored so other code can read the main car's world position from this frame.
          carMainX = markerX + train3X;
          carMainY = markerY + train3Y;
          Animation.drawFrame(graphics, anim, trainFile, false,
                  toScreenX(carMainX, carMainY), toScreenY(carMainX, carMainY), mainTime, 0L, true, false);
          if (trainPhase == 5)
          {
              // The frame's top-left is converted at carMain minus the half sizes, so the
              // 2*hitHalfW x 2*hitHalfH frame surrounds the car point.
              int frameX = toScreenX(carMainX - hitHalfW, carMainY - hitHalfH);
              int frameY = toScreenY(carMainX - hitHalfW, carMainY - hitHalfH);
              drawTargetFrame(graphics, frameX, frameY, hitHalfW << 1, hitHalfH << 1);
          }
          Animation.drawFrame(graphics, "10", trainFile, false, train2ScreenX, train2ScreenY,
                  Game.instance.time, 0L, true, false);
          Animation.load(trainFile, "10");
          // Only train2 slots of kind 1 are drawn; state 1 or 2 switch the animation from "21" to
          // "22" or "23", and adding slot * 200 to the time staggers the slots.
          for (int slot = 0; slot != kinds2.length; slot++ )
          {
              int slotX = pairsA[slot << 1];
              int slotY = pairsA[(slot << 1) + 1];
              int slotKind = kinds2[slot];
              String slotAnim = "21";
              if (states2[slot] == 1)
                  slotAnim = "22";
              if (states2[slot] == 2)
                  slotAnim = "23";
              if (slotKind == 1)
              {
                  Animation.drawFrame(graphics, slotAnim, trainFile, false,
                          toScreenX(slotX + train2X, train2Y + slotY), toScreenY(slotX + train2X, train2Y + slotY),
                          Game.instance.time + slot * 200, 0L, true, false);
              }
          }

          // Train2 items use the same kind-to-animation rules, bar and target frame as the train3
          // cars, but read offs4, offs5, kinds3 and lengths3 and are offset from train2.
          for (int item = 0; item != itemTags.length; item++ )
          {
              int partX = offs4[item << 1];
              int partY = offs4[(item << 1) + 1];
              int baseX = offs5[item << 1];
              int baseY = offs5[(item << 1) + 1];
              int itemKind = kinds3[item];
              int itemStart = lengths3[item];
              anim = "14";
              if (itemKind == 2)
                  anim = "20";
              if (itemKind == 3)
                  anim = "40";
              String partAnim = "14";
              if (itemKind == 0)
                  partAnim = "15";
              if (itemKind == 1)
                  partAnim = "19";
              if (itemKind == 2)
                  partAnim = "18";
              if (itemKind == 3)
                  partAnim = "15";
              if (itemKind == 4)
                  partAnim = "17";
              if (itemKind == 5)
                  partAnim = "16";
              this.xs3[item] = baseX + train2X;
              this.ys3[item] = baseY + train2Y;
              int elapsed = Game.instance.time - itemStart;
              int partScreenX = toScreenX(partX + train2X, train2Y + partY);
              int partScreenY = toScreenY(partX + train2X, train2Y + partY);
              boolean loop = false;
              if (itemKind == 2)
                  loop = true;
              Animation.drawFrame(graphics, anim, trainFile, false,
                      toScreenX(baseX + train2X, train2Y + baseY), toScreenY(baseX + train2X, train2Y + baseY), elapsed, 0L, loop, false);
              Animation.drawFrame(graphics, partAnim, trainFile, false, partScreenX, partScreenY,
                      elapsed, 0L, loop, false);
              if (itemKind == 5)
              {
                  drawTargetFrame(graphics, partScreenX, partScreenY, markerWidth, markerHeight);
              }
              if (itemKind == 0)
              {
                  int barLength = barWidth * elapsed / scaleBase;
                  TextRenderer.restoreClip(new Rect(partScreenX, 0, barLength, 640));
                  Animation.drawFrame(graphics, "13", trainFile, false, partScreenX, partScreenY,
                          0L, 0L, false, false);
                  TextRenderer.resetClip();
              }
          }

          Animation.drawFrame(graphics, "12", trainFile, false, train1ScreenX, train1ScreenY,
                  Game.instance.time, 0L, true, false);
          Animation.load(trainFile, "12");
          // Train1 slots: kind 0 maps states 0..2 to "24".."26", kind 1 maps them to "27".."29";
          // any other combination keeps "24".
          for (int slot = 0; slot != states.length; slot++ )
          {
              int slotX = screenOffsets[slot << 1];
              int slotY = screenOffsets[(slot << 1) + 1];
              int slotKind = kinds[slot];
              int slotState = states[slot];
              anim = "24";
              if (slotKind == 0)
              {
                  if (slotState == 0)
                      anim = "24";
                  if (slotState == 1)
                      anim = "25";
                  if (slotState == 2)
                      anim = "26";
              }
              if (slotKind == 1)
              {
                  if (slotState == 0)
                      anim = "27";
                  if (slotState == 1)
                      anim = "28";
                  if (slotState == 2)
                      anim = "29";
              }
              Animation.drawFrame(graphics, anim, trainFile, false,
                      toScreenX(slotX + train1X, train1Y + slotY), toScreenY(slotX + train1X, train1Y + slotY), Game.instance.time + slot
                              * 200, 0L, true, false);
          }
          drawShots(graphics);
          drawParticles(graphics, overlayOffsets);
          String heroFile = "hero_radiator.anm3";
          // The hero appears only in phases 0, 2, 4 and 5.
          if (trainPhase == 0 || trainPhase == 2 || trainPhase == 4 || trainPhase == 5)
          {
              Animation.drawFrame(graphics, "14", heroFile, false, toScreenX(heroX, heroY), toScreenY(heroX, heroY),
                      Game.instance.time, 0L, true, false);
              if (heroState == 62)
              {
                  int leftX = iconX - iconSpread;
                  int rightX = iconX + iconSpread;
                  int beamY = 640 - bottomOffset - iconHeight;
                  int heroScreenX = toScreenX(heroX, heroY);
                  int heroScreenY = toScreenY(heroX, heroY);
                  // The beams show only when time % 100 is 71..99, so they flash for 29 ms of
                  // every 100; time 1275 gives 75 and draws them.
                  if (Game.instance.time % 100 > 70)
                  {
                      drawBeam(graphics, leftX, beamY, heroScreenX, heroScreenY);
                      drawBeam(graphics, rightX, beamY, heroScreenX, heroScreenY);
                  }
              }
          }
          if (heroState == 61)
              Animation.drawFrame(graphics, "10", heroFile, false, iconX,
                      640 - bottomOffset, Game.instance.time, 0L, true, false);
          if (heroState == 62)
              Animation.drawFrame(graphics, "11", heroFile, false, iconX,
                      640 - bottomOffset, Game.instance.time, 0L, true, false);
          if (heroState == 63)
          {
              Animation.drawFrame(graphics, "10", heroFile, false, iconX,
                      640 - bottomOffset, Game.instance.time, 0L, true, false);
              // Blink for 600 ms after a shot.
              boolean visible = true;
              // During the 600 ms after a shot the icon is hidden whenever time % 100 is above 50,
              // so it blinks about every 50 ms. "13" is drawn with a fixed time of 40000 and no
              // loop.
              if (Game.instance.time - lastShotTime < 600L && Game.instance.time % 100 > 50)
                  visible = false;
              if (visible)
                  Animation.drawFrame(graphics, "13", heroFile, false,
                          iconX, 640 - bottomOffset, 40000L, 0L, false, false);
          }
          // In phase 7 shots are drawn a second time, after the hero, so they appear over it.
          if (trainPhase == 7)
              drawShots(graphics);
          drawHud(graphics);
          this.trainOffsetX = oldTrainX;
          this.trainOffsetY = oldTrainY;
      }

      // Title screen: fill, optional horizon, background image, then the title animation centred
      // at 180,320, then the controls.
      if (this.kind == 5 || this.kind == 28)
      {
          graphics.setClip(0, 0, 360, 640);
          graphics.setColor(929355);
          graphics.fillRect(0, 0, 360, 640);
          if (subMode == 3)
              drawHorizon(graphics, true, MapLayer.groundLevel() - MapLayer.cameraY());
          TextRenderer.resetClip();
          graphics.setClip(0, 0, 360, 640);
          if (backgroundImage != null)
              graphics.drawImage(backgroundImage, 0, 0, 0);
          Animation.drawFrame(graphics, subtitleText, titleText,
                  false, 180, 320, titleY, 0L, false, true);
          drawControls(graphics);
          drawn = true;
      }

      if (kind == 17) {
          // The panel is six large lines high and centred: a 20 px line height gives 120 px at y =
          // 260.
          int lineHeight = GameCanvas.largeFont.getGlyphIndex();
          int totalHeight = lineHeight * 6;
          Rect drawRect = new Rect(0, (640 - totalHeight) / 2, 360, totalHeight);
          Menu.instance.drawRibbon(graphics, drawRect.height, drawRect.y);
          int[] sizes = new int[2];
          sizes[0] = 3;
          sizes[1] = 22;
          Menu.instance.drawListBox(graphics, drawRect, sizes, sizes.length);
      }

      if (kind == 6) {
          Menu.instance.drawTopBanner(graphics, messageText, messageValue);
          drawControls(graphics);
      }
      // Tile-map level scene; the bottom-to-top order is background, lower layers, items, objects,
      // actors, player, effects, pickups, particles, shots, top layer, horizon, target and HUD.
      if (kind == 0 || kind == 4 || kind == 2 || kind == 1 || kind == 3 || kind == 7 || kind == 8 || kind == 10 ||
              kind == 15 || kind == 24 || kind == 25)
      {
          if (backgroundImage != null)
              graphics.drawImage(backgroundImage, 0, 0, 0);
          // subMode 6 and 9 paint the fill over any background image just drawn.
          if (subMode == 9 || subMode == 6)
          {
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              graphics.fillRect(0, 0, 360, 640);
          }
          if (subMode == 3)
              drawHorizon(graphics, true, MapLayer.groundLevel() - MapLayer.cameraY());
          // Draw every layer but the last one, which goes on top of the objects.
          MapLayer.layerVisible[MapLayer.layerVisible.length - 1] = false;
          // With the last layer hidden this draws all the others; the last one is drawn at the end
          // so it covers the sprites.
          MapLayer.draw(graphics, 0, 0, Game.instance.time);
          // The bomb gauge needs subMode 1 and a bomb entity, and then also expects
          // bomb_indicator, obj1 and obj2.
          if (subMode == 1 && levelData.containsKey("bomb"))
          {
              // the gauge is the hero's charge of the bomb; the obj1/obj2 show follows the drop phase
              gauge = healAccum;
              bombMode = phase;
              bombStartTime = phaseTime;
              int[] indicator = ((int[])levelData.get("bomb_indicator"));
              int indicatorX = indicator[1];
              int indicatorY = indicator[2];
              int gaugeWidth = gauge * 72 / 100000;
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(0, 250, 0);
              // Entity positions are world coordinates; subtracting the camera gives screen
              // coordinates.
              indicatorX -= MapLayer.cameraX();
              indicatorY -= MapLayer.cameraY();
              // A 72 x 18 outline centred on indicatorX with the gauge filled from its left edge.
              graphics.drawRect(indicatorX - 36, indicatorY, 72, 18);
              graphics.fillRect(indicatorX - 36, indicatorY, gaugeWidth, 18);
              if (bombMode == 4 || bombMode == 2)
              {
                  int elapsed = Game.instance.time - bombStartTime;
                  int[] first = (int[])levelData.get("obj1");
                  int firstX = first[1];
                  int firstY = first[2];
                  firstX -= MapLayer.cameraX();
                  firstY -= MapLayer.cameraY();
                  int[] second = (int[])levelData.get("obj2");
                  int secondX = second[1];
                  int secondY = second[2];
                  secondX -= MapLayer.cameraX();
                  secondY -= MapLayer.cameraY();
                  if (bombMode == 4)
                  {
                      Animation.drawFrame(graphics, "19",
                          "set_boss_1.anm3", false, firstX, firstY, elapsed, 0L, false, false);
                      Animation.drawFrame(graphics, "19",
                          "set_boss_1.anm3", false, secondX, secondY, elapsed, 0L, false, false);
                  }
                  if (bombMode == 2)
                  {
                      // bombMode 2 plays "20" once for the first 2500 ms and then loops "10"; both
                      // use the time since bombStartTime.
                      if (elapsed < 2500)
                      {
                          Animation.drawFrame(graphics, "20",
                              "set_boss_1.anm3", false, firstX, firstY, elapsed, 0L, false, false);
                          Animation.drawFrame(graphics, "20",
                              "set_boss_1.anm3", false, secondX, secondY, elapsed, 0L, false, false);
                      } else
                      {
                          Animation.drawFrame(graphics, "10",
                              "set_boss_1.anm3", false, firstX, firstY, elapsed, 0L, true, false);
                          Animation.drawFrame(graphics, "10",
                              "set_boss_1.anm3", false, secondX, secondY, elapsed, 0L, true, false);
                      }

                  }
              }
              if (levelData.containsKey("bomb"))
              {
                  // The test uses the bomb's world coordinates before the camera is subtracted, so
                  // bombArea is in world space. The marker shows only while the bomb is inside it.
                  Rect bombArea = new Rect(posX - bombSize, posY + bombOffsetY, bombSize << 1, - bombOffsetY);
                  int[] bomb = (int[])levelData.get("bomb");
                  int bombX = bomb[1];
                  int bombY = bomb[2];
                  if (bombArea.contains(bombX, bombY))
                  {
                      bombX -= MapLayer.cameraX();
                      bombY -= MapLayer.cameraY();
                      Animation.drawFrame(graphics, "10", "interface.anm3", false, bombX,
                              bombY - infoOffset, Game.instance.time, Game.instance.time, true, false);
                  }
              }
          }
          // Items: 16 ints per record.
          for (int index = 0; index != itemRecords.length / 16; index++)
          {
              int base = index * 16;
              int type = itemRecords[base];
              if (type == 0)
                  continue;
              int itemVariant = itemRecords[base + 1];
              int screenX = itemRecords[base + 3] - MapLayer.cameraX();
              int screenY = itemRecords[base + 4] - MapLayer.cameraY();
              // Items are culled only on screen x (-60..746); y is not tested.
              if (screenX < -60 || screenX > 746)
                  continue;
              String anim;
              // Type 1 gives "28", types 2 and 3 give "26" or "27", type 6 gives "59" or "63"
              // (variant 3 chooses the first of each pair), types 4 and 5 give "48"; any other
              // type is skipped.
              if (type == 1)
                  anim = "28";
              else
              if (type == 2 || type == 3)
              {
                  if (itemVariant == 3)
                      anim = "26";
                  else
                      anim = "27";
              } else
              if (type == 6)
              {
                  if (itemVariant == 3)
                      anim = "59";
                  else
                      anim = "63";
              } else
              if (type == 4 || type == 5)
                  anim = "48";
              else
                  anim = "no";
              if (!anim.equals("no"))
              {
                  String file = "objects.anm3";
                  Animation.drawFrame(graphics, anim, file, false, screenX, screenY, Game.instance.time, itemRecords[base + 2], true, false);
              }
          }

          // Objects: 7 ints per record.
          for (int index = 0; index != objectRecords.length / 7; index++)
          {
              int base = index * 7;
              int type = objectRecords[base];
              if (type == 0)
                  continue;
              int state = objectRecords[base + 1];
              int screenX = objectRecords[base + 3] - MapLayer.cameraX();
              int screenY = objectRecords[base + 4] - MapLayer.cameraY();
              if (screenX < -60 || screenX > 746)
                  continue;
              String anim = "no";
              // Only type-1 objects are drawn. Its state 1 shows "12" when its box overlaps the
              // bomb area or, in kind 15, the 72 x 72 target square, and "13" otherwise; state 2
              // shows "14" and state 3 shows "13".
              if (type == 1)
              {
                 if (state == 1)
                 {
                     Rect bombArea = new Rect(posX - bombSize, posY + bombOffsetY, bombSize << 1, - bombOffsetY);
                     // An object at 300,200 gets the box x 290..310, y 155..200.
                     Rect objectArea = new Rect(objectRecords[base + 3] - hitBoxHalfW, objectRecords[base + 4]
                                     - screenHitHeight, hitBoxHalfW << 1, screenHitHeight);
                     if (objectArea.intersects(bombArea))
                        anim = "12";
                     else
                     if (kind == 15)
                     {
                        Rect targetArea = new Rect(targetX - 36, targetY - 36, 72, 72);
                        if (targetArea.intersects(objectArea))
                           anim = "12";
                        else
                           anim = "13";
                     } else
                     anim = "13";
                 }  else
                 if (state == 2)
                     anim = "14";
                 else
                 if (state == 3)
                    anim = "13";
              }
              if (!anim.equals("no"))
              {
                  String file = "objects.anm3";
                  Animation.drawFrame(graphics, anim, file, false, screenX, screenY, Game.instance.time, objectRecords[base + 2], true, false);
                  // Type-1 objects in state 1 also get the interface marker infoOffset pixels
                  // above them.
                  if (type == 1 && state == 1)
                      Animation.drawFrame(graphics, "10", "interface.anm3", false, screenX, screenY - infoOffset, Game.instance.time, objectRecords[base + 2], true, false);
              }
          }
          // Actors are drawn in two passes: with true before the player, and with false after the
          // shots near the end.
          drawActors(graphics, true);

          drawPlayer(graphics);
          // Effects: 5 ints per record; finished one-shot effects are cleared.
          for (int index = 0; index != effectRecords.length / 5; index++)
          {
              int base = index * 5;
              // The age is taken from the record's start time before the type is checked; it is
              // used only by the clean-up test below.
              int age = Game.instance.time - effectRecords[base + 2];
              int type = effectRecords[base];
              if (type == 0)
                  continue;
              int state = effectRecords[base + 1];
              int screenX = effectRecords[base + 3] - MapLayer.cameraX();
              int screenY = effectRecords[base + 4] - MapLayer.cameraY();
              if (screenX < -60 || screenX > 746)
                  continue;
              String anim = "no";
              boolean loop = true;
              String file = "objects.anm3";
              // State 1 loops; state 2 plays once and is then cleared. Types 3 and 4 use
              // interface.anm3, and type 4 has no state-2 animation, so this loop never clears it.
              if (type == 1)
              {
                  if (state == 1)
                      anim = "16";
                  if (state == 2)
                  {
                      loop = false;
                      anim = "17";
                  }
              }
              if (type == 2)
              {
                  if (state == 1)
                      anim = "32";
                  if (state == 2)
                  {
                      loop = false;
                      anim = "33";
                  }
              }
              if (type == 3)
              {
                  if (state == 1)
                      anim = "24";
                  file = "interface.anm3";
                  if (state == 2)
                  {
                      loop = false;
                      anim = "24";
                  }
              }
              if (type == 4)
              {
                  if (state == 1)
                      anim = "10";
                  file = "interface.anm3";
              }
              if (!anim.equals("no"))
              {
                  Animation.drawFrame(graphics, anim, file, false, screenX, screenY, Game.instance.time, effectRecords[base + 2], loop, false);
                  // A state-2 effect that started at 1000 with a 500 ms animation is cleared on
                  // the first frame with time above 1500; it is still drawn on that frame.
                  int duration = Animation.load(file, anim).getLength();
                  if (age > duration && state == 2)
                      effectRecords[base] = 0;
              }
          }
          drawPickups(graphics);
          drawParticles(graphics, overlayOffsets);
          drawParticles(graphics, overlayOffsetsB);
          drawShots(graphics);
          drawActors(graphics, false);
          // Now draw only the last layer.
          MapLayer.layerVisible[MapLayer.layerVisible.length - 1] = true;
          // Hide every layer but the last, draw only that one, then show them all again.
          // layerVisible is shared state, so after this block every layer, the last one included,
          // is visible.
          for (int layer = 0; layer != MapLayer.layerVisible.length - 1; layer++)
              MapLayer.layerVisible[layer] = false;
          MapLayer.draw(graphics, 0, 0, Game.instance.time);
          for (int layer = 0; layer != MapLayer.layerVisible.length - 1; layer++)
              MapLayer.layerVisible[layer] = true;
          // The horizon is drawn again with false after the top layer so that part covers the
          // tiles.
          if (subMode == 3)
              drawHorizon(graphics, false, MapLayer.groundLevel() - MapLayer.cameraY());
          if (kind == 15)
          {
              int targetScreenX = targetX - MapLayer.cameraX();
              int targetScreenY = targetY - MapLayer.cameraY();
              String file = "objects.anm3";
              // The target loops "56" unless screenTargetMode is 6, in which case "57" plays once,
              // counted from screenTargetOffset.
              if (screenTargetMode != 6)
                  Animation.drawFrame(graphics,
                          "56", file, false, targetScreenX, targetScreenY, Game.instance.time, 0L, true, false);
              else
                  Animation.drawFrame(graphics,
                          "57", file, false, targetScreenX, targetScreenY, Game.instance.time - screenTargetOffset, 0L, false, false);
          }
          // The HUD goes last so nothing in the level covers it.
          drawHud(graphics);
      }

      if (kind == 14) {
          String text = Obj_s.findString(textIndex);
          byte style = Obj_s.findByte(textIndex);
          Menu.instance.drawTopBanner(graphics, text, style);
      }

      // Level-end overlay: banner after 2000 ms, closing curtain after 3000 ms, loading text after
      // 3200 ms, and at 4500 ms the level is left and kind 9 is set. These kinds drew their scene
      // above, so the overlay lies on top.
      if (this.kind == 12 || this.kind == 19 || this.kind == 21 || this.kind == 24 || this.kind == 25)
      {
          int elapsed = Game.instance.time - this.screenStartTime;
          if (elapsed > 2000)
              Menu.instance.drawTitleBanner(graphics, elapsed - 2000, Obj_s.getString(45));
          if (elapsed > 3000)
          {
              // The curtain height eases from 0 to 320; the top and bottom fills each use it, so
              // at 320 they meet in the middle and cover the screen.
              int curtain = Helper.steppedValue(elapsed - 3000, 0L, 0, 320, 200);
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              TextRenderer.resetClip();
              graphics.fillRect(0, 0, 360, curtain);
              graphics.fillRect(0, 640 - curtain, 360, curtain);
          }
          if (elapsed > 3200)
          {
              // The text is centred horizontally: a 100 px string starts at (360 - 100) / 2 = 130.
              int textWidth = GameCanvas.smallFont.stringWidth(new StringBuilder(String.valueOf(Obj_s.getString(19)))
                      .append("...").toString());
              TextRenderer.drawString(graphics, (360 - textWidth) / 2, 320, new StringBuilder(String.valueOf(Obj_s
                      .getString(19))).append("...").toString(), GameCanvas.smallFont);
              if (elapsed > 4500)
              {
                  leaveLevel();
                  setState(9);
              }
          }
      }
      // A shorter version: the curtain starts at 500 ms, and at 1500 ms the text is drawn and the
      // level is left in the same frame.
      if (this.kind == 23)
      {
          int elapsed = Game.instance.time - this.screenStartTime;
          if (elapsed > 500)
          {
              int curtain = Helper.steppedValue(elapsed - 500, 500L, 0, 320, 200);
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              graphics.fillRect(0, 0, 360, curtain);
              graphics.fillRect(0, 640 - curtain, 360, curtain);
          }
          if (elapsed > 1500)
          {
              int textWidth = GameCanvas.smallFont.stringWidth(new StringBuilder(String.valueOf(Obj_s.getString(19)))
                      .append("...").toString());
              TextRenderer.drawString(graphics, (360 - textWidth) / 2, 320, new StringBuilder(String.valueOf(Obj_s
                      .getString(19))).append("...").toString(), GameCanvas.smallFont);
              leaveLevel();
              setState(9);
          }
      }
      // Banner from 1000 to 2500 ms and summary after 3000 ms, so between 2500 and 3000 ms neither
      // is drawn.
      if (this.kind == 8 || this.kind == 28)
      {
          int elapsed = Game.instance.time - this.screenStartTime;
          if(elapsed < 2500 )
          {
           if(elapsed > 1000 )
            Menu.instance.drawTitleBanner(graphics, elapsed - 1000, Obj_s.getString(45));
          }
          if(elapsed > 3000)
           Menu.instance.drawBanner(graphics);
      }
      if (this.kind == 27)
          Menu.instance.drawTitleBanner(graphics, 2000, Obj_s.getString(46));
      // The curtain closes from the start, and after 1500 ms the loading text is drawn and kind 9
      // is set without leaveLevel.
      if (this.kind == 16)
      {
          int elapsed = Game.instance.time - this.screenStartTime;
          int curtain = Helper.steppedValue(elapsed, 1000L, 0, 320, 200);
          graphics.setClip(0, 0, 360, 640);
          graphics.setColor(929355);
          graphics.fillRect(0, 0, 360, curtain);
          graphics.fillRect(0, 640 - curtain, 360, curtain);
          if (elapsed > 1500)
          {
              // The curtain variable is reused here to hold the text width.
              curtain = GameCanvas.smallFont.stringWidth(new StringBuilder(String.valueOf(Obj_s.getString(19)))
                      .append("...").toString());
              TextRenderer.drawString(graphics, (360 - curtain) / 2, 320, new StringBuilder(String.valueOf(Obj_s
                      .getString(19))).append("...").toString(), GameCanvas.smallFont);
              setState(9);
          }
      }

      // Two-option prompt: after 1000 ms a curtain closes, and after 1150 ms the wrapped text, an
      // optional hero animation and the two options with cursor and touch zones are drawn.
      if (this.kind == 4 || this.kind == 13 || this.kind == 22 || kind == 26)
      {
          int elapsed = Game.instance.time - this.screenStartTime;
          if (elapsed > 1000)
          {
              int curtain = Helper.steppedValue(elapsed, 1000L, 0, 320, 200);
              graphics.setClip(0, 0, 360, 640);
              graphics.setColor(929355);
              graphics.fillRect(0, 0, 360, curtain);
              graphics.fillRect(0, 640 - curtain, 360, curtain);
              if (elapsed > 1150)
              {
                  String[] strings = GameCanvas.largeFont.wrapText(Obj_s.getString(39), 270);
                  // The block height is the text lines plus five small lines when the hero is
                  // shown, or three otherwise, and it is then centred: 2 lines of 20 plus 5 * 14
                  // gives 110, so y = 265.
                  int y = strings.length * GameCanvas.largeFont.getGlyphIndex() + GameCanvas.smallFont.getGlyphIndex() * 5;
                  if (subMode != 0 && subMode != 1 && subMode != 6)
                  {
                      y = strings.length * GameCanvas.largeFont.getGlyphIndex() + GameCanvas.smallFont.getGlyphIndex() * 3;
                  }
                  y = (640 - y) / 2;
                  for (int line = 0; line != strings.length; line++)
                  {
                      // Drawing at y minus half a large line centres each line on y.
                      Menu.drawCenteredText(graphics, y - GameCanvas.largeFont.getGlyphIndex() / 2, strings[line], GameCanvas.largeFont);
                      y += GameCanvas.largeFont.getGlyphIndex();
                  }
                  if (subMode == 0 || subMode == 1 || subMode == 6)
                  {
                      y += GameCanvas.smallFont.getGlyphIndex() * 5 / 2;
                      Animation.drawFrame(graphics, "22", "hero.anm3", false, 180, y,
                          Game.instance.time, 0L, true, false);
                  }
                  y += GameCanvas.smallFont.getGlyphIndex() << 1;
                  if (pickMode == 0)
                      Menu.instance.drawSelector(graphics, y, 180);
                  Menu.drawCenteredText(graphics, y - GameCanvas.largeFont.getGlyphIndex() / 2, Obj_s.getString(12), GameCanvas.largeFont);
                  // The option's touch zone spans the full width and one large line around its y;
                  // the returned id is stored on Menu for input handling.
                  Menu.instance.firstOptionZone = TouchGrid.addCell(0, y - GameCanvas.largeFont.getGlyphIndex() / 2, 360, GameCanvas.largeFont.getGlyphIndex());
                  y += GameCanvas.smallFont.getGlyphIndex() + 20;
                  if (pickMode == 1)
                      Menu.instance.drawSelector(graphics, y, 180);
                  Menu.drawCenteredText(graphics, y - GameCanvas.largeFont.getGlyphIndex() / 2, Obj_s.getString(13), GameCanvas.largeFont);
                  Menu.instance.secondOptionZone = TouchGrid.addCell(0, y - GameCanvas.largeFont.getGlyphIndex() / 2, 360, GameCanvas.largeFont.getGlyphIndex());
                  Menu.instance.drawFooter(graphics);
                  return;
              }
          }
      }
  }


  /**
   * Fills shake with this frame's view offset: up to shakeRange pixels each way at random for
   * shakeDuration ms after the last hit, and none otherwise.
   */
  private void computeShake(int[] shake)
  {
      shake[0] = 0;
      shake[1] = 0;
      if (Game.instance.time - shakeStartTime < shakeDuration)
      {
          shake[0] = randomInt(-shakeRange, shakeRange);
          shake[1] = randomInt(-shakeRange, shakeRange);
      }
  }

  /**
   * The road, under everything else of a race. The road scrolls by the clock alone: while it is
   * drawn, the projection's y reference is the road's own, the value drawScrolling keeps in
   * scrollOffset, and the camera's is put back afterwards.
   */
  private void drawBackground(Graphics graphics)
  {
      shareRaceState();
      int cameraRefY = refY;
      refY = scrollBase + Game.instance.time / 3 - 1280;
      drawScrolling(graphics);
      refY = cameraRefY;
  }

  /**
   * The race entries (8 ints each in the iso table that spawnEnemy fills and updateEnemies
   * resolves): the boss's shots and the enemy cars' shots. drawEntries reads them as entries.
   */
  private void drawEnemies(Graphics graphics)
  {
      int[] saved = entries;
      entries = enemyData;
      drawEntries(graphics);
      entries = saved;
  }

  /**
   * In the enemy race the player's layer is the level's objects, the enemy cars, with the hero's
   * car put among them at its depth (drawOverlay); under the race's message (kind 14) the car goes
   * on top. In every other scene the hero is drawn on foot.
   */
  private void drawPlayer(Graphics graphics)
  {
      if (kind == 20 || kind == 21 || kind == 22)
          drawObjects(graphics);
      else if (kind == 14 && lastKind == 20)
      {
          drawObjects(graphics);
          drawHero(graphics);
      }
      else
          drawActor(graphics);
  }

  /**
   * The race runs under the stage's names (camera, boss, its energy, the car's health and hit
   * time) and the fire key's (jumpCount, lastTime), and is drawn under the screen's: copies them
   * onto the names the race's draw reads, once a frame before the road.
   */
  private void shareRaceState()
  {
      refX = cameraX;
      refY = cameraY;
      focusX = bossX;
      focusY = bossY;
      bossStage = stagePhase;
      timeOffset = phaseStart;
      flagA = phaseBReady;
      flagB = phaseAReady;
      scalePer1000 = stageEnergy;
      hpBarScale = stageHealth;
      raceStartTime = lastDropTime;
      fireKey = heroState;
      lastKey = Game.instance.pressedKey;
      energyMode = jumpCount;
      energyStart = lastTime;
  }

  // The boss race draws the hero's car where the enemy race calls drawPlayer.
  private void drawBoss(Graphics graphics)
  {
      drawHero(graphics);
  }

  // The bullets of the bullets table (the train's 2009 and 2010 shots among them).
  private void drawShots(Graphics graphics)
  {
      drawBullets(graphics, bullets);
  }

  // The level's objects: enemies, boss parts, chains and the boss health bar.
  private void drawPickups(Graphics graphics)
  {
      drawObjects(graphics);
  }

  /**
   * Draws a table of effect records laid out like bonuses (7 ints) through drawEffects, which
   * reads the bonuses field; the field is restored afterwards.
   */
  private void drawParticles(Graphics graphics, int[] records)
  {
      int[] saved = bonuses;
      bonuses = records;
      drawEffects(graphics);
      bonuses = saved;
  }

/*
 * Draws the in-game screen for a 360x640 display and keeps per-level progress counters. tick
 * advances levelIndex and score, and hands off to level-end handling once the index runs past
 * data. The draw methods compare Game.instance.time against stored timestamps to decide what is
 * visible, and register touch areas on Menu.instance for the buttons they draw. The count and has
 * methods scan two stores: levels, whose keys parse into int lists with the type first, and
 * objects, a flat array of five-int records.
 */

	// Pulsing green corner brackets around the given rectangle
	private void drawTargetFrame(Graphics g, int px, int py, int w, int h) {
		// Resets the clip to the whole screen so the brackets are not cut off by an earlier clip.
		g.setClip(0, 0, 360, 640);
		
		int tick = Game.instance.time % 1000;
		
		// Scales the 0..999 phase to 0..13, then folds values above 7 back down (9 becomes 5),
		// giving a triangle wave 0..7..0.
		tick = 14 * tick/1000;
		if(tick > 7)
			tick = 14 - tick;
		// Reduces to tick/2 + 3, so the outset swings between 3 and 6 px; at phase 500,
		// 14*500/1000 = 7 and 7/2 + 3 = 6.
		tick = (tick - 7 + 7) / 2 + 3;

		g.setColor(0, 240, 0);
		Rect r = new Rect(px - tick, py - tick, w + 2 * tick, h + 2 * tick);

		// Each corner is two 12 px strokes drawn outward from the expanded rectangle's corner
		// point.
		int len = 12;
		g.drawLine(r.x + 0, r.y + 0, r.x + 0 + len, r.y + 0);
		g.drawLine(r.x + r.width - len, r.y + 0, r.x + r.width, r.y + 0);

		g.drawLine(r.x + r.width, r.y + 0, r.x + r.width, r.y + len);
		g.drawLine(r.x + r.width, r.y + r.height - len, r.x + r.width, r.y + r.height);

		g.drawLine(r.x + r.width, r.y + r.height, r.x + r.width - len, r.y + r.height);
		g.drawLine(r.x + 0, r.y + r.height, r.x + len, r.y + r.height);

		g.drawLine(r.x + 0, r.y + r.height - len, r.x + 0, r.y + r.height);
		g.drawLine(r.x + 0, r.y, r.x + 0, r.y + len);
		
	}
	
	private static void drawBeam(Graphics g, int ax, int ay, int bx, int by) {
		// Angle of the vector from b back to a; adding 90 turns it into the perpendicular used to
		// widen the line.
		int angle = Helper.angle(-(bx - ax), -(by - ay));
		angle += 90;
		
		// Offsets of 2 px (fixed point, 1024 = 1.0) to both sides of the line
		int ax1 = ax + (Helper.cos(angle + 180) << 1) / 1024,
			ay1 = ay - (Helper.sin(angle + 180) << 1) / 1024,
			bx1 = bx + (Helper.cos(angle + 180) << 1) / 1024,
			by1 = by - (Helper.sin(angle + 180) << 1) / 1024,
			ax2 = bx + (Helper.cos(angle) << 1) / 1024,
			ay2 = by - (Helper.sin(angle) << 1) / 1024,
			bx2 = ax + (Helper.cos(angle) << 1) / 1024,
			by2 = ay - (Helper.sin(angle) << 1) / 1024;
		
		g.setColor(0, 255, 0);
		// The two triangles together fill a band about 4 px wide; ax2/ay2 lie at the b end and
		// bx2/by2 at the a end.
		g.fillTriangle(ax1, ay1, bx1, by1, ax2, ay2);
		g.fillTriangle(ax1, ay1, ax2, ay2, bx2, by2);
		
		g.setColor(255, 255, 255);
		g.drawLine(ax, ay, bx, by);

		// Both points sit at the a end, so this draws a white crossbar across the band there.
		g.drawLine(ax1, ay1, bx2, by2);
	}
	
	private void leaveLevel() {
		// Cached level data is dropped before the index moves, so nothing from the previous index
		// is reused.
		Animation.unloadCurrent();

		++levelIndex;
		
		// maxLevelIndex is raised before clamping, so it can reach levelTable.length.
		if(maxLevelIndex < levelIndex)
			maxLevelIndex = levelIndex;
		
		score += scorePerTick;
		
		updateState();

		// handleLevelEnd sees the unclamped index, and the clamp below then holds levelIndex to
		// 0..levelTable.length-1.
		if(levelIndex == levelTable.length) {
			handleLevelEnd(27);
		}
		
		levelIndex = Helper.clamp(levelIndex, 0, levelTable.length - 1);
	}

	private void drawHorizon(Graphics g, boolean enableHighLevels, int row) {
		if(!enableHighLevels)
			return;

		int pat0[] = new int[] { 3, 3, 3, 3, 4, 5, 5, 5, 5, 4, 5, 3, 3, 3, 3, 3 };
		int pat1[] = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
		
		int l0 = 0, off0 = 0;
		
		// Only the first 16 - reservedCount = 12 pattern entries set the scroll period l0; if
		// their widths sum to 0 the modulo below throws.
		for(int i = 0; i != pat0.length - reservedCount; ++i)
			l0 += backgroundSprite.items[pat0[i]].width;

		int l1 = 0, off1 = 0;
		
		for(int i = 0; i != pat1.length - reservedCount; ++i)
			l1 += backgroundSprite.items[pat1[i]].width;
			
		// Scrolls one pixel every 5 time units and wraps at the period; at time 1000 the shift is
		// 200 % l0.
		off0 = (Game.instance.time / 5) % l0;
		off1 = (Game.instance.time / 5) % l1;
		
		int off = -off0;
		// Both patterns have 16 entries; each frame's bottom edge is aligned to row.
		for(int i = 0; i != pat1.length; ++i){
			TextRenderer.drawGlyph(g, backgroundSprite, pat0[i], false, off + offsets[1], row - backgroundSprite.items[pat0[i]].height);
			off += backgroundSprite.items[pat0[i]].width;
		}
			
		off = -off1;

		for(int i = 0; i != pat1.length; ++i){
			// j is the top of a frame-3 column; frame-1 tiles are stacked upward from it.
			int j = row - backgroundSprite.items[3].height;
			if(j > 0){
				// Enough tiles to reach the top: j = 100 with tile height 30 gives 4 tiles, at y
				// 70, 40, 10 and -20.
				int count = j / backgroundSprite.items[1].height + 1;

				for(int k = 0; k != count; ++k) {
					TextRenderer.drawGlyph(g, backgroundSprite, 1, false, off, j - backgroundSprite.items[1].height * (1 + k));
				}
			}
			off += backgroundSprite.items[pat1[i]].width;
		}
	}

	private void drawControls(Graphics g) {
		g.setClip(0, 0, 360, 640);
		g.setColor(0, 0, 0);
		// Black letterbox bars barHeight (18) px tall at top and bottom.
		g.fillRect(0, 0, 360, barHeight);
		g.fillRect(0, 640 - barHeight, 360, barHeight);
		
		if(mode != 6) {
			// Outside mode 6 the menu icon is drawn near the bottom left, and its touch area is a
			// box twice the sprite's size in that corner.
			TextRenderer.drawGlyph(g, Menu.instance.sprites, 2, false, Menu.instance.sprites.items[2].width / 2, 640 - (Menu.instance.sprites.items[2].height << 2) / 3);
			Menu.instance.menuButtonArea = TouchGrid.addCell(0, 640 - (Menu.instance.sprites.items[2].height << 1), Menu.instance.sprites.items[2].width << 1, Menu.instance.sprites.items[2].height << 1);
		}
		
		if(mode == 6)
			TextRenderer.drawGlyph(g, Menu.instance.sprites, 3, false, 360 - (Menu.instance.sprites.items[3].width << 2) / 3, 640 - (Menu.instance.sprites.items[3].height << 2) / 3);
	}
	
	private void drawHud(Graphics g) {
		if(pendingIndex != -1)
			Menu.instance.drawFrameCounter(g, pendingValue);

		// Frame 83 shows the button pressed while the last key was '5'; otherwise frame 84 is
		// drawn.
		if(lastKey != -1 && lastKey == '5'){
			TextRenderer.drawGlyph(g, Menu.instance.sprites, 83, false, buttonX - buttonSize / 2, 640 - buttonYOffset - buttonSize / 2);
		} else {				
			TextRenderer.drawGlyph(g, Menu.instance.sprites, 84, false, buttonX - buttonSize / 2, 640 - buttonYOffset - buttonSize / 2);
		}
		
		Menu.instance.drawFooter(g);
		
		if(mode == 0 || mode == 1 || mode == 6 || mode == 3 || mode == 9) {
			int ind = Menu.instance.findThresholdIndex(levelIndex);
			
			// Defaults to 1 star when starIndexOf gives an index outside levelStars; 4+ stars add
			// the key button and 5+ add the second one.
			int stars = 1;
			if(ind >= 0 && ind < levelStars.length)
				stars = levelStars[ind];
				
			if(stars > 3){
				TextRenderer.drawGlyph(g, Menu.instance.sprites, 88, false, keyX - keySize / 2, keyY - keySize / 2);
				Menu.instance.keyButtonArea = TouchGrid.addCell(keyX - keySize / 2, keyY - keySize / 2, keySize, keySize);
			}
			
			if(stars > 4){
				TextRenderer.drawGlyph(g, Menu.instance.sprites, 90, false, keyX2 - keySize / 2, keyY2 - keySize / 2);
				Menu.instance.secondKeyButtonArea = TouchGrid.addCell(keyX2 - keySize / 2, keyY2 - keySize / 2, keySize, keySize);
			}
		}
		
		Animation.drawFrame(g, "11", "interface.anm3", false, 0, 0, 0, 0, false, false);
		Animation an = Animation.load("interface.anm3", "11");
	
		int x;
		int y;
		
		x = Animation.getOffsetX(an, "L2");
		y = Animation.getOffsetY(an, "L2");
		
		// States 4 and 5 both use animation "16".
		if(hudState == 0)
			Animation.drawFrame(g, "12", "interface.anm3", false, x + 0, y + 0, 0, 0, false, false);
			
		if(hudState == 1)
			Animation.drawFrame(g, "13", "interface.anm3", false, x, y + 0, 0, 0, false, false);

		if(hudState == 2)
			Animation.drawFrame(g, "14", "interface.anm3", false, x, y + 0, 0, 0, false, false);
		
		if(hudState == 3)
			Animation.drawFrame(g, "15", "interface.anm3", false, x, y + 0, 0, 0, false, false);
		
		if(hudState == 4)
			Animation.drawFrame(g, "16", "interface.anm3", false, x, y + 0, 0, 0, false, false);
			
		if(hudState == 5)
			Animation.drawFrame(g, "16", "interface.anm3", false, x, y + 0, 0, 0, false, false);
		
		{
			x = Animation.getOffsetX(an, "L1");
			y = Animation.getOffsetY(an, "L1");
			
			int maxpix = barScale;
			// Clip width is barScale * barPercent / 100; with 20 and 59 that is 1180/100 = 11 px.
			maxpix = (maxpix * energy) / 100;
		
			TextRenderer.restoreClip(new Rect(x, 0, maxpix, 640));
			{
				Animation.drawFrame(g, "18", "interface.anm3", false, x, y + 0, 0, 0, false, false);
			}
			TextRenderer.resetClip();
		}

		{
			x = Animation.getOffsetX(an, "L4");
			y = Animation.getOffsetY(an, "L4");
			
			// With health 10000 and barOffset 100 the visible width is 100 px, starting barOffset
			// px left of the layer.
			int maxpix = health * barOffset / 10000;
			
			TextRenderer.restoreClip(new Rect(x - barOffset, 0, maxpix, 640));
			{
				Animation.drawFrame(g, "25", "interface.anm3", false, x, y + 0, 0, 0, false, false);
			}
			TextRenderer.resetClip();
		}
		
		// x and y still hold the L4 layer position, so "26" plays there, driven by the current
		// time.
		if(health < 1000)
			Animation.drawFrame(g, "26", "interface.anm3", false, x, y + 0, Game.instance.time, 0, true, false);
			
		// Each message stays up for 2500 time units; the -5000 start values keep them hidden until
		// set, as long as time is not negative.
		if(Game.instance.time - messageTime < 2500) {
			Menu.instance.drawScrollingText(g, Game.instance.time - messageTime, 2500, message);
		}

		if(Game.instance.time - lastHitTimeB < 2500) {
			String str = Obj_s.getString(324);
			Menu.instance.drawScrollingText(g, Game.instance.time - lastHitTimeB, 2500, str);
		}
		
		if(Game.instance.time - lastHitTimeA < 2500) {
			String str = Obj_s.getString(325);
			Menu.instance.drawScrollingText(g, Game.instance.time - lastHitTimeA, 2500, str);

			an = Animation.load("interface.anm3", "24");
			int frameH = an.getResource().items[68].height;
			int frameW = an.getResource().items[68].width;
			
			int c = countUpgradePoints();
			int s = countSpecialObjects();
			
			int border = frameW / 10;
			
			// c slots plus one spare frame width plus gaps; frameW 20 and c 3 give border 2 and
			// width 60 + 20 + 4 = 84.
			int width = (frameW * c) + frameW + (border * (c - 1));
			
			Menu.instance.drawCard(g, frameH, (640 - frameH) / 2, width, (360 - width) / 2, true);

			for(int i = 0; i != c; ++i) {
				// Slot centre: panel left edge, plus i frames and i gaps, plus half a frame.
				int tx = ((360 - width) / 2) + (i * frameW) + (frameW / 2) + (i > 0 ? (border * i) : 0);
				int ty = 320 - frameH / 2;
				
				// The first c - s slots use frame 68 and the remaining s use frame 81.
				if(i < c - s) {
					// The last collected point blinks for a while
					if(i == c - s - 1) {
						// Visible in the upper half of each 80-unit cycle, and steady once more
						// than 833 units have passed since the hit.
						if(Game.instance.time % 80 > 40 || (Game.instance.time - lastHitTimeA) > 833)
							TextRenderer.drawGlyph(g, an.getResource(), 68, false, tx, ty);
					} else
						TextRenderer.drawGlyph(g, an.getResource(), 68, false, tx, ty);
				} else {
					TextRenderer.drawGlyph(g, an.getResource(), 81, false, tx, ty);
				}
			}
		}
		
		if(Game.instance.time - rewardTime < 1000)
			Menu.instance.drawSlidingPanel(g, (int)(Game.instance.time - rewardTime), rewardValue);
		}
	
	public final int countUpgradePoints() {
		int n = 0;

		// Each key is parsed into ints and only the first value is checked; the value stored under
		// the key is not used.
		for(Enumeration e = levels.keys(); e.hasMoreElements();) {
			String str = (String)e.nextElement();
			int params[] = Helper.parseInts(str);
			levels.get(str);
			
			try {
				switch(params[0]) {
				case 42:
					++n;
					break;
				}
			} catch(Exception ex) {
				System.out.println("GetTotalUpgradePointsOnLevel: " + str);
			}
		}

		return n;
	}
	
	private boolean hasMode(int type) {
		boolean ok = false;

		// Returns as soon as one key's first value equals type, else false after all keys.
		for(Enumeration e = levels.keys(); e.hasMoreElements();) {
			String str = (String)e.nextElement();
			int params[] = Helper.parseInts(str);
			levels.get(str);
			
			try {
				if(params[0] == type) {
					ok = true;
				}
			} catch(Exception ex) {
				System.out.println("IfGeometryObjectOnLevel: " + str);
			}

			if(ok)
				break;
		}

		return ok;
	}

	private boolean hasOption(int value) {
		boolean ok = false;

		for(Enumeration e = levels.keys(); e.hasMoreElements();) {
			String str = (String)e.nextElement();
			int params[] = Helper.parseInts(str);
			levels.get(str);
			
			try {
				switch(params[0]) {
				case 50:
					// Type-50 entries need at least nine values; shorter ones skip to the next key
					// through continue.
					if(params.length <= 8)
						continue;
					if(value == params[8])
						ok = true;
					break;
				}
			} catch(Exception ex) {
				System.out.println("IfGeometryObjectOnLevel: " + str);
			}

			if(ok)
				break;
		}

		return ok;
	}
	
	// objects holds records of 5 ints; the first one is the kind
	public final int countSpecialObjects() {
		int count = 0;
		
		// Integers past the last full five-int record are ignored.
		for(int i = 0; i != decorations.length / 5; ++i) {
			int b = i * 5;
			if(decorations[b] == 3)
				++count;
		}

		return count;
	}
	
	private int countTypeOneOrTwo() {
		int count = 0;
		
		for(int i = 0; i != decorations.length / 5; ++i) {
			int b = i * 5;
			// Counts records whose kind is 1 or 2.
			if(decorations[b] == 2 || decorations[b] == 1)
				++count;
		}

		return count;
	}
	

	public static int levelStars[];

	private int decorations[];
	
	/**
	 * Start far in the past so the hit messages and the points panel are hidden at first.
	 */
	private int lastHitTimeA = -5000;
	private int lastHitTimeB = -5000;
	
	private int rewardValue = 0;
	private long rewardTime = 0;
	
	private int buttonX = 360 - 165;
	private int buttonYOffset = 50;
	
	private int keyX = 360 - 165;
	private int keyY = 21;

	private int keyX2 = 360 - 220;
	private int keyY2 = 21;
	
	private int buttonSize = 45;
	/**
	 * 43 px square, used for both key buttons and their touch areas.
	 */
	private int keySize = 44 - 1;
	
	/**
	 * Trailing pattern entries left out of the background scroll period.
	 */
	private int reservedCount = 4;
	
	private int barPercent = 59;
	private int barOffset = 100;
	private int barHeight = 18;
	private int barScale = 20;
	
	public int score = 0;
	public int scorePerTick = 0;
	
	private String message = "";
	private int messageTime = -5000;
	
	
	private int hudState = 0;
	
	
	private int pendingIndex = -1;
	private int pendingValue = -1;
	
	private Hashtable levels = null;
	
	
	private int lastKey = -1;
	
	/**
	 * Element 1 is added to the x of every frame in the first background pattern.
	 */
	private int offsets[] = new int[2];


/*
 * Routes key presses and releases for the game screen by switching on two integers: `state`, which
 * selects the screen mode, and `phase`, which selects the hero's current action. keyPressed does
 * most of the work: state 0 moves the hero and checks what the action key touches, menu states 15
 * and 18 pick a selection, and confirmation and dialog states either forward keys to Dialog or
 * restart and leave the level. keyReleased undoes the temporary selections and phases that
 * keyPressed entered. Both methods share the hero position, the object tables and the checkpoint
 * copies. labelFor maps a phase, together with `choice` or `facing`, to a string code.
 */
    public static int currentMap = 0;
    /**
     * Indexed by Menu.instance.findThresholdIndex(currentMap); a value above 3 is needed before key 35
     * opens menu state 15.
     */
    public static int[] tileCosts;
    /**
     * Copied back from savedFlags element by element on a checkpoint restart, so savedFlags must
     * be at least as long.
     */
    private int[] objectFlags;
    private int[] savedFlags;
    private int[] keyLevelData;
    private int levelLength;
    /**
     * Restored from savedItemStates on a checkpoint restart; the copy runs to itemStates.length,
     * so savedItemStates must be at least that long.
     */
    private int[] itemStates;
    private int[] savedItemStates;
    /**
     * Seven ints per entry: [0] nonzero marks the entry in use, [1] is its state, [3] and [4] its
     * position, and [5] an id that findTableIndex looks up in objTable.
     */
    private int[] heroObjects;
    /**
     * Compared with the difference of two GameCanvas.instance.currentTime readings, so it is in
     * the same units as that clock.
     */
    private long pressThreshold = 300L;
    /**
     * Two points, [0],[1] and [2],[3]; key 49 probes one unit left of the first point and key 51
     * one unit right of the second.
     */
    private int[] keyPos = null;
    private boolean timerArmed = false;
    private boolean pendingFlag = false;
    private boolean modeFlag = false;
    /**
     * Together with heroOffsetY, sets the hero's hit box: for the start position 100,194 the box
     * is built from 93, 160, 14 and 34.
     */
    private int heroHalfW = 7;
    private int heroOffsetY = -34;
    /**
     * Horizontal offsets applied to the hero on a key 56 move. The target then sits one unit back
     * toward the adjusted edge.
     */
    private int upStep = 15;
    private int downStep = 24;
    /**
     * Box for objTable entries of types 1 and 6: built from x - 9, y - 50, 18 and 50, with type 6
     * moved right by targetOffset.
     */
    private int targetHalfW = 9;
    private int targetH = 50;
    private int targetOffset = 40;
    /**
     * Box for heroObjects entries, built from x - 10, y - 45, 20 and 45.
     */
    private int heroHalfW2 = 10;
    private int heroH = 45;
    private int helpState = 0;
    /**
    * The current action and the facing direction:
    *
    * Facing Left = 0
    * Facing Right = 1
    * Facing 0 mirrors the sprite, the FIRE anchor and the beam direction.
    */
    private int heroState = 10;
    private int facing = 1;
    private long lastPressTime = 0L;
    private int savedHeroX = 100;
    private int savedHeroY = 194;
    /**
     * Starts at 20 and is set to 100 by either restart path.
     */
    private int energy = 20;
    private boolean hasCheckpoint = false;
    public int gold = 0;
    public int silver = 0;
    public int bronze = 0;
    private int selectedTarget = -1;
    private int selectedIndex = -1;
    private int choice = 0;
    private int choice2 = 0;
    private int cursor = 0;
    /**
     * Passed straight to setState when dialog state 14 is confirmed, so it holds a state value
     * even though it is named as a phase.
     */
    private int returnPhase = -1;
    private int timerTarget = 0;
    private int menuSel = 0;
    /**
     * Sixteen ints per entry: [0] type, where zero marks an unused slot, [1] state, and [3] and
     * [4] position.
     */
    private int[] objTable = null;
    private int targetIdx = -1;
    private int menuSel2 = 0;
    private int lastTime = 0;
    /**
     * Key 53 in states 11, 12 and 20 only counts while this is 2; the accepted press sets it to 1.
     */
    private int jumpCount = 2;
    /**
     * Looked up by string key; the "bomb" entry is an int array with x at [1] and y at [2].
     */
    private Hashtable specials = null;

    /**
     * Handles one key press by testing the current state in a fixed order. Some branches return
     * early, and later tests read `phase` again after earlier ones have changed it.
     */
    public final void setAction(int keyCode)
    {
        // In states 8 and 28, a confirming key jumps straight to state 23 and skips all other
        // handling.
        if ((this.state == 8 || this.state == 28) && (keyCode == -7|| keyCode == -7|| keyCode == 53))  {
            setState(23);
            return;
        }
        else if (this.state == 27 && (keyCode == -6 || keyCode == -7|| keyCode == 53)) {
            GameCanvas.instance.returnToMenu();
            return;
        }
        // in the listed states the key -7 pauses the game instead
        if ((this.state != 0 && this.state != 7 && this.state != 11 && this.state != 15 && this.state != 20 && state != 18
                && this.state != 19 && this.state != 26) || keyCode != -7) {
            // State 5 with key -6 arms the timer one million clock units ahead and records the
            // current level data length.
            if ((this.state == 5) && (keyCode == -6))
            {
                this.timerArmed = true;
                this.timerTarget = (Game.instance.time + 1000000);
                this.levelLength = this.keyLevelData.length;
                skipStages();
            }
            // Pause dialog: the key goes to Dialog first, and only a confirming key (53 or -7)
            // acts on the resulting selection. Any other key does nothing more, because no later
            // branch tests state 17.
            if (this.state == 17) {
                Menu.instance.handleAction(keyCode);
                if ((keyCode == 53 || keyCode == -7) && 0 == Menu.instance.selectedIndex) {
                    GameCanvas.instance.resumeGame();
                    // Resuming puts the hero back to phase 10, unless the hero was in phase 20 or
                    // the mode is 2, 7 or 8, which keep their phase.
                    if ((this.heroState != 20) && (this.mode != 8) && (this.mode != 2)
                            && (this.mode != 7)) {
                        changeState(10);
                    }
                    setState(this.nextState);
                    return;
                }
                // Selection 1 quits: progress is reset and nextState is applied before leaving to
                // the menu.
                if (((keyCode == 53 || keyCode == -7)) && (1 == Menu.instance.selectedIndex)) {
                    GameCanvas.instance.resumeGame();
                    resetProgress();
                    setState(this.nextState);
                    GameCanvas.instance.returnToMenu();
                    return;
                }
            }
            // In-game handling. Each test below reads `phase` again, so a phase set by an earlier
            // test decides which later block runs.
            if (this.state == 0) {
                int i = keyCode;
                if (i == 42) {
                    toggleMenu();
                }
                if (i == 35) {
                    // An out-of-range index keeps the default cost of 1, which never passes the
                    // test below. For example, j = -1 leaves k = 1 and the menu stays closed.
                    int j = Menu.instance.findThresholdIndex(currentMap);
                    int k = 1;
                    if ((j >= 0) && (j < tileCosts.length)) {
                        k = tileCosts[j];
                    }
                    if ((k > 3) && (this.heroState == 10) && (this.selectedTarget == -1) && (this.state == 0)) {
                        this.choice2 = 3;
                        this.choice = 3;
                        setState(15);
                    }
                }
                // In the listed action phases, the facing chosen by setFacing is replaced by a
                // direct value: 0 for key 52 and 1 for key 54.
                if (i == 52) {
                    setFacing(1);
                    if ((this.heroState == 18) || (this.heroState == 15) || (this.heroState == 26) || (this.heroState == 28) || (this.heroState == 27) || (this.heroState == 25) || (this.heroState == 30) || (this.heroState == 14)) {
                        this.facing = 0;
                    }
                } else if (i == 54) {
                    setFacing(2);
                    if ((this.heroState == 18) || (this.heroState == 15) || (this.heroState == 26) || (this.heroState == 28) || (this.heroState == 27) || (this.heroState == 25) || (this.heroState == 30) || (this.heroState == 14)) {
                        this.facing = 1;
                    }
                }

                // Phase 59 turns to face left or right, enters phase 60 and starts the timer;
                // releasing the key returns to 59.
                if ((this.heroState == 59) && (this.state == 0)) {
                    if (i == 52) {
                        this.facing = 0;
                        changeState(60);
                        setTimer(true);
                    }
                    if (i == 54) {
                        this.facing = 1;
                        changeState(60);
                        setTimer(true);
                    }
                }
                if (this.heroState == 10) {
                    // Action key: checks heroObjects first, then objTable entries, then the bomb
                    // in mode 1. The first match sets the phase; if nothing matches, the phase
                    // becomes 37.
                    if (i == 53) {
                        Rect heroRect = new Rect(posX - this.heroHalfW, posY + heroOffsetY, heroHalfW << 1, -heroOffsetY);

                        // heroObjects holds 7 ints per entry, objTable 16 ints per entry
                        int j = 0;
                        // Set on every exit from the search loops and read afterwards to decide
                        // whether phase 37 is needed.
                        boolean bool;
                        while (true) {
                            // Once every heroObjects entry has been checked without a decision,
                            // the search moves on to objTable.
                            if (j == this.heroObjects.length / 7) {
                                int k = 0;
                                while (true) {
                                    if (k == this.objTable.length / 16) {
                                        // The bomb is hit when its point lies inside the hero box;
                                        // that gives phase 48, which key release turns back to 10.
                                        if ((this.mode == 1) && (this.specials.containsKey("bomb"))) {
                                            int[] bomb = (int[]) this.specials.get("bomb");
                                            int bombX = bomb[1];
                                            int bombY = bomb[2];
                                            if (heroRect.contains(bombX, bombY)) {
                                                // the charge counts from the press
                                                healTime = Game.instance.time;
                                                changeState(48);
                                                bool = true;
                                                break;
                                            }
                                        }
                                        bool = false;
                                        break;
                                    }

                                    int base = k * 16;
                                    int type = this.objTable[base];
                                    if (type != 0) {
                                        int objState = this.objTable[(base + 1)];
                                        // Only entries of types 1 and 6 in states 3, 4 or 5 can be
                                        // targeted.
                                        if (((type == 1) || (type == 6)) && ((objState == 4) || (objState == 5) || (objState == 3))) {
                                            Rect targetRect = null;
                                            if (type == 1) {
                                                targetRect = new Rect(this.objTable[(base + 3)] - this.targetHalfW, this.objTable[(base + 4)] - this.targetH, this.targetHalfW << 1, this.targetH);
                                            }
                                            if (type == 6) {
                                                targetRect = new Rect(this.objTable[(base + 3)] + this.targetOffset - this.targetHalfW, this.objTable[(base + 4)] - this.targetH, this.targetHalfW << 1, this.targetH);
                                            }
                                            if (targetRect.intersects(heroRect)) {
                                                changeState(40);
                                                bool = true;
                                                break;
                                            }
                                        }
                                    }

                                    k++;
                                }
                                // Leaves the outer loop after the objTable scan, which has set
                                // bool on both of its exits.
                                break;
                            }
                            int base = j * 7;
                            if (this.heroObjects[base] != 0) {
                                int objState = this.heroObjects[(base + 1)];
                                // Entries in state 2 are skipped.
                                if (objState != 2) {
                                    Rect objRect = new Rect(this.heroObjects[(base + 3)] - this.heroHalfW2, this.heroObjects[(base + 4)] - this.heroH, this.heroHalfW2 << 1, this.heroH);

                                    if (objRect.intersects(heroRect)) {
                                        // The entry's linked id is looked up in objTable, and the
                                        // returned value is used directly as the entry's base
                                        // offset. If the linked entry is not in state 3, 4 or 5,
                                        // the search stops with no hit: later entries are not
                                        // checked and phase 37 follows.
                                        objState = this.heroObjects[(base + 5)];
                                        int tableIndex = findSlot(objState);
                                        if (tableIndex != -1) {
                                            objState = this.objTable[(tableIndex + 1)];
                                            if ((objState == 5) || (objState == 4) || (objState == 3)) {
                                                // Stores the base offset (entry number times 7), not
                                                // the entry number.
                                                this.selectedIndex = base;
                                                changeState(39);
                                                bool = true;
                                                break;
                                            }
                                            bool = false;
                                            break;
                                        }
                                        // An entry whose id is not found in objTable is selected
                                        // unconditionally.
                                        this.selectedIndex = base;
                                        changeState(39);
                                        bool = true;
                                        break;
                                    }
                                }
                            }

                            j++;
                        }
                        if (!bool) {
                            changeState(37);
                        }
                    }
                    if (i == 52) {
                        this.facing = 0;
                        tryStep(this.facing);
                    } else if (i == 54) {
                        this.facing = 1;
                        tryStep(this.facing);
                        System.out.println("UpdateHeroPressKey( int keyCode )" + i);
                    } else if (i == 51) {
                        this.facing = 1;
                        if (collisionAt(this.keyPos[2] + 1, this.keyPos[3], this.objects, false, true, true) == 0)
                            changeState(13);
                        else
                            changeState(25);
                    } else if (i == 49) {
                        this.facing = 0;
                        if (collisionAt(this.keyPos[0] - 1, this.keyPos[1], this.objects, false, true, true) == 0)
                             changeState(13);
                        else
                            changeState(25);
                    } else if (i == 50) {
                        changeState(25);
                    } else if (i == 56) {
                        // A count of 2 directly below the hero allows the move of phase 24; any
                        // other count gives phase 36, which key release turns back to 10.
                        int j = collisionAt(this.posX, this.posY + 1, this.objects, true, true, true);
                        if (2 == j) {
                            this.heroTargetY = (this.posY + 1);
                            // Example: if adjustPos returns 80, the probe value 0 sets posX to 95
                            // and heroTargetX to 81. Otherwise posX becomes 56 and heroTargetX
                            // 79.
                            if (probeLeft(this.posX, this.posY + 1 )== 0) {
                                this.facing = 1;
                                this.posX = (searchFreeX(this.posX, this.posY + 1, 1) + upStep);
                                this.heroTargetX = (this.posX - upStep + 1);
                            } else {
                                this.facing = 0;
                                this.posX = (searchFreeX(this.posX, this.posY + 1, 0) - this.downStep);
                                this.heroTargetX = (this.posX + this.downStep - 1);
                            }
                            changeState(24);
                        } else {
                            changeState(36);
                        }
                    }
                }

                // In phase 20, key 50 or a key toward the facing side gives 21, the side key away
                // from it gives 22, the corner key away from it gives 23, and 56 gives 22. These
                // conditions never overlap.
                if (this.heroState == 20) {
                    if ((i == 50) || ((i == 54) && (this.facing == 1)) || ((i == 51) && (this.facing == 1)) || ((i == 52) && (this.facing == 0)) || ((i == 49) && (this.facing == 0))) {
                        changeState(21);
                    }
                    if (((i == 52) && (this.facing == 1)) || ((i == 54) && (this.facing == 0))) {
                        changeState(22);
                    }
                    if (((i == 49) && (this.facing == 1)) || ((i == 51) && (this.facing == 0))) {
                        changeState(23);
                    }
                    if (i == 56) {
                        changeState(22);
                    }
                }
            } else {
                // Menu state 15: while menuSel is 1, each direction key chooses a selection from 2
                // to 10, and releasing the same key sets it back to 1.
                if (this.state == 15) {
                    if (this.menuSel == 1) {
                        if (keyCode == 50) {
                            setMenu(4);
                        }
                        if (keyCode == 56) {
                            setMenu(5);
                        }
                        if (keyCode == 52) {
                            setMenu(2);
                        }
                        if (keyCode == 54) {
                            setMenu(3);
                        }
                        if (keyCode == 49) {
                            setMenu(7);
                        }
                        if (keyCode == 55) {
                            setMenu(8);
                        }
                        if (keyCode == 51) {
                            setMenu(9);
                        }
                        if (keyCode == 57) {
                            setMenu(10);
                        }
                    }
                    if (keyCode == 42) {
                        toggleMenu();
                    }
                    // Key 35 closes the menu and clears both choice values that key 35 in state 0
                    // had set to 3.
                    if (keyCode == 35) {
                        setState(0);
                        this.choice = 0;
                        this.choice2 = 0;
                    }
                    if (((keyCode == 53) || (keyCode == -7)) && (this.menuSel == 1)) {
                        setMenu(6);
                    }
                }

                if (this.state == 18) {
                    if (this.menuSel2 == 1) {
                        if (keyCode == 50) {
                            setMenu2(4);
                        }
                        if (keyCode == 56) {
                            setMenu2(5);
                        }
                        if (keyCode == 52) {
                            setMenu2(2);
                        }
                        if (keyCode == 54) {
                            setMenu2(3);
                        }
                        if (keyCode == 49) {
                            setMenu2(7);
                        }
                        if (keyCode == 51) {
                            setMenu2(9);
                        }
                        if (keyCode == 55) {
                            setMenu2(8);
                        }
                        if (keyCode == 57) {
                            setMenu2(10);
                        }
                    }
                    // Key 53 in phase 61 or 62 enters phase 63; releasing 53 goes to phase 61.
                    if ((keyCode == 53) && (this.menuSel2 == 1) && ((this.heroState == 61) || (this.heroState == 62))) {
                        changeState(63);
                    }
                }

                // Two-entry prompt. Keys 50 and 56 move the cursor, which is clamped to 0 or 1;
                // for example, 50 at cursor 0 gives -1, clamped back to 0.
                if ((this.state == 4) || (this.state == 13) || (this.state == 22) || (this.state == 26)) {
                    if (keyCode == 50)
                        cursor -= 1;
                    if (keyCode == 56)
                        cursor += 1;
                    cursor = Helper.clamp(this.cursor, 0, 1);
                    refresh();
                    if ((keyCode == 53) || (keyCode == -7))
                    {
                        // Entry 0 restarts. Modes 2, 7 and 8 skip the general restart and only
                        // clear and reset their own objects below.
                        if (cursor == 0) {
                            this.targetIdx = -1;
                            this.selectedTarget = -1;
                            if (mode != 2 && mode != 7 && mode != 8)
                            {
                                // A checkpoint restores the saved item states, flags and hero
                                // position, marks every used heroObjects entry with state 1, and
                                // refills energy to 100.
                                if (hasCheckpoint) {
                                    // restore the state saved at the checkpoint
                                    for (int j = 0; j != this.entities.length; j++) {
                                        entities[j] = savedObjects[j];
                                    }
                                    for (int i = 0; i != this.objectFlags.length; i++) {
                                        objectFlags[i] = savedFlags[i];
                                    }
                                    posX = savedHeroX;
                                    posY = savedHeroY;
                                    for (int k = 0; ; k++) {
                                        if (k == this.heroObjects.length / 7) {
                                            this.energy = 100;
                                            break;
                                        }
                                        int m = k * 7;
                                        if (this.heroObjects[m] != 0)
                                            this.heroObjects[(m + 1)] = 1;
                                    }
                                } else {
                                    // Without a checkpoint the level restarts from scratch:
                                    // progress is reset, the three medal counts are zeroed and
                                    // energy is set to 100.
                                    resetProgress();
                                    gold = 0;
                                    silver = 0;
                                    bronze = 0;
                                    this.energy = 100;
                                    clearState();
                                    initLevel();
                                }

                                // Both restart paths end here: the timer is disarmed, both choices
                                // are cleared, the hero returns to phase 10 in state 0, and the
                                // restored position is saved as the new start.
                                pendingFlag = true;
                                this.timerArmed = false;
                                this.choice = 0;
                                this.choice2 = 0;
                                changeState(10);
                                this.setState(0);
                                savedStartX = posX;
                                savedStartY = posY;
                                setTimer(true);
                                moveTo(savedStartX, savedStartY, true);
                            }
                            if (mode == 2) {
                                clearState();
                                initRaceMiniGame();
                                modeFlag = false;
                            }
                            if (mode == 8) {
                                clearState();
                                initEnemyRaceMiniGame();
                                modeFlag = false;
                            }

                            if (mode==7)
                            {
                                clearState();
                                initTrainMiniGame();
                            }
                        }

                        // Entry 1 resets progress and leaves to the menu.
                        if (cursor == 1) {
                            resetProgress();
                            GameCanvas.instance.returnToMenu();
                        }

                        // Any confirm returns here, so no later state test sees this key.
                        return;
                    }

                }

                // The confirming key changes to state 5, and the same key is still forwarded to
                // Dialog afterwards.
                if (this.state == 6)
                {
                    if ((keyCode == 53) || (keyCode == -7)){
                        setState(5);
                        resumeStages();
                    }
                   Menu.instance.handleAction(keyCode);
                }

                // Confirming resumes the canvas and restores the state stored in returnPhase; any
                // other key goes to Dialog.
                if (this.state == 14) {
                    if ((keyCode == 53) || (keyCode == -7)) {
                        GameCanvas.instance.resumeGame();
                        setState(this.returnPhase);

                        return;
                    }
                  Menu.instance.handleAction(keyCode);
                }

                if ((this.state == 11) || (this.state == 12) || (this.state == 20)) {
                    // From phase 50, each direction key selects phase 51 to 54; releasing that
                    // same key returns to 50.
                    if (this.heroState == 50) {
                        if (keyCode == 50) {
                            changeState(53);
                        }
                        if (keyCode == 56) {
                            changeState(54);
                        }
                        if (keyCode == 52) {
                            changeState(51);
                        }
                        if (keyCode == 54) {
                            changeState(52);
                        }
                    }
                    // Key 53 is accepted only while jumpCount is 2 and more than 5000 clock units
                    // have passed since the last accepted press. For example, with lastTime at 0,
                    // a press at 6000 is accepted and stores 6000.
                    if ((this.jumpCount == 2) && (keyCode == 53) && (Game.instance.time - this.lastTime > 5000)) {
                        this.lastTime = Game.instance.time;
                        this.jumpCount = 1;
                    }
                }
            }
        }
        else
        {
            // Key -7 in states 0, 7, 11, 15, 18, 19, 20 or 26 pauses and opens the dialog state 17
            // handled above.
            GameCanvas.instance.pauseGame();
            setState(17);
        }
    }

    /**
     * Handles a key release, mostly returning temporary phases and menu selections entered by
     * keyPressed to their resting values.
     */
    public final void keyReleased(int keyCode) {
        long elapsed;
        int heldKey;
        int below;
        int belowRight;
        int belowLeft;
        if (this.state == 0)
        {
            int i = keyCode;
            System.out.println("UpdateHeroReleaseKey:" + i);
            // Releasing a key in phase 11 decides the next phase from how long the key was held
            // and what lies below the hero's center and both edges.
            if (this.heroState == 11) {
                elapsed = Game.instance.time - this.moveStartTime;
                below = collisionAt(this.posX, this.posY + 1, this.objects, true, true, true);
                belowRight = collisionAt(this.posX + this.heroHalfW, this.posY + 1, this.objects, true, true, true);
                belowLeft = collisionAt(this.posX - this.heroHalfW, this.posY + 1, this.objects, true, true, true);
                // Example: pressed at 1000 and released at 1400 gives 400, which is over the 300
                // threshold. If any of the three probes returns 2, the phase is 35.
                if ((elapsed > this.pressThreshold) && ((below == 2) || (belowRight == 2) || (belowLeft == 2))) {
                    changeState(35);
                } else {
                    heldKey = GameCanvas.instance.heldKey;
                    // A long press gives phase 34 unless key 50 or 56 is still held; a short press
                    // returns to phase 10.
                    if ((elapsed > this.pressThreshold) && (heldKey != 50) && (heldKey != 56))
                        changeState(34);
                    else
                        changeState(10);
                }
            }
            else if (this.heroState == 37) {
                // After a failed action search, choice 0 leads to phase 38 and choice 2 back to
                // 10. Any other choice keeps phase 37.
                if (this.choice == 0)
                    changeState(38);
                if (this.choice == 2)
                    changeState(10);
            } else {
                if (this.heroState == 60) {
                    changeState(59);
                }
                if (this.helpState == 1)
                    setFacing(0);
                if (this.helpState == 2)
                    setFacing(0);
                if (this.heroState == 36)
                    changeState(10);
                if (this.heroState == 48) {
                    changeState(10);
                }
            }
        }
        // A release only ends phases 51 to 54 when it is the key that entered them, so releasing
        // some other key keeps the phase.
        if ((this.state == 11) || (this.state == 12) || (this.state == 20)) {
            if ((keyCode == 50) && (this.heroState == 53)) {
                changeState(50);
            }
            if ((keyCode == 56) && (this.heroState == 54)) {
                changeState(50);
            }
            if ((keyCode == 52) && (this.heroState == 51)) {
                changeState(50);
            }
            if ((keyCode == 54) && (this.heroState == 52)) {
                changeState(50);
            }
        }
        // A selection returns to 1 only when the released key matches the one that chose it.
        if (this.state == 15) {
            if ((keyCode == 50) && (this.menuSel == 4)) {
                setMenu(1);
            }
            if ((keyCode == 56) && (this.menuSel == 5)) {
                setMenu(1);
            }
            if ((keyCode == 52) && (this.menuSel == 2)) {
                setMenu(1);
            }
            if (keyCode == 54 && (this.menuSel == 3)) {
                setMenu(1);
            }
            if (keyCode == 51 && (this.menuSel == 9)) {
                setMenu(1);
            }
            if (keyCode == 57 && (this.menuSel == 10)) {
                setMenu(1);
            }
            if (keyCode == 49 && (this.menuSel == 7)) {
                setMenu(1);
            }
            if (keyCode == 55 && (this.menuSel == 8)) {
                setMenu(1);
            }
        }

        if (this.state == 18) {
            if (keyCode == 50 && (this.menuSel2 == 4)) {
                setMenu2(1);
            }
            if (keyCode == 56 && (this.menuSel2 == 5)) {
                setMenu2(1);
            }
            if (keyCode == 52 && (this.menuSel2 == 2)) {
                setMenu2(1);
            }
            if (keyCode == 54 && (this.menuSel2 == 3)) {
                setMenu2(1);
            }
            if (keyCode == 49 && (this.menuSel2 == 7)) {
                setMenu2(1);
            }
            if (keyCode == 51 && (this.menuSel2 == 9)) {
                setMenu2(1);
            }
            if (keyCode == 55 && (this.menuSel2 == 8)) {
                setMenu2(1);
            }
            if (keyCode == 57 && (this.menuSel2 == 10)) {
                setMenu2(1);
            }
            // Ends the phase 63 entered by pressing 53 in phase 61 or 62.
            if ((keyCode == 53) && (this.heroState == 63)) {
                changeState(61);
            }
        }
    }

    /**
     * Returns a string code for a phase id, or "none" for ids not listed. Phases 10 and 37 also
     * depend on `choice`, and phases 19, 20, 32 and 33 on `facing`. Several phases share a code,
     * such as 18, 30, 44 and 46.
     */
    private String actionAnim(int phaseId){
        String str = "none";

        if (phaseId == 10) {
            // Choices above 3 fall back to "30"; choice 3 has its own code, unlike in phase 37.
            if (this.choice == 0) {
                str = "62";
            } else if (this.choice == 1) {
                str = "78";
            } else if (this.choice == 2) {
                str = "71";
            } else if (this.choice == 3) {
                str = "74";
            } else {
                str = "30";
            }

        } else if (phaseId == 11) {
            str = "31";
        } else if ((phaseId == 60) ||
                (phaseId == 59)) {
            str = "13";
        } else if (phaseId == 12) {
            str = "73";
        } else if (phaseId == 13) {
            str = "43";
        } else if (phaseId == 14) {
            str = "44";
        } else if (phaseId == 15) {
            str = "45";
        } else if (phaseId == 16) {
            str = "35";
        }else if (phaseId == 18) {
            str = "48";
        }else if (phaseId == 42) {
            str = "26";
        }else if (phaseId == 43) {
            str = "29";
        }else if (phaseId ==45) {
            str = "17";
        }else if (phaseId == 57) {
            str = "18";
        }else if (phaseId == 47) {
            str = "22";
        }else if (phaseId == 46) {
            str = "48";
        }else if (phaseId == 44) {
            str = "48";
        }else if (phaseId == 17) {
            str = "47";
        }else if (phaseId == 58) {
            str = "20";
        }else if (phaseId == 19) {
            // Phases 19 and 32 share "67" when facing left and differ only when facing right.
            str = this.facing == 0 ? "67" : "37";
        }else if (phaseId == 32) {
            str = this.facing == 0 ? "67" : "38";
        }else if (phaseId == 33) {
            str = this.facing == 0 ? "69" : "42";
        }else if (phaseId == 20) {
            str = this.facing == 0 ? "51" : "52";
        }else if (phaseId == 21) {
            str = "39";
        }else if ((phaseId == 22) ||
                (phaseId == 23)) {
            str = "40";
        }else if (phaseId == 24) {
            str = "55";
        }else if (phaseId ==25) {
            str = "32";
        }else if (phaseId ==26) {
            str = "33";
        }else if (phaseId ==27) {
            str = "34";
        }else if (phaseId ==28) {
            str = "35";
        }else if (phaseId ==30) {
            str = "48";
        }else if (phaseId ==29) {
            str = "36";
        }else if (phaseId ==31) {
            str = "41";
        }else if (phaseId ==34) {
            str = "49";
        }else if (phaseId ==35) {
            str = "54";
        }else if (phaseId ==36) {
            str = "83";
        }else if (phaseId ==37) {
            // Phase 37 lists only choices 0 to 2, so choice 3 returns "none".
            if (this.choice == 0) {
                str = "65";
            } else if (this.choice == 1) {
                str = "79";
            } else if (this.choice == 2) {
                str = "72";
            }
        }else if (phaseId == 38) {
            str = "62";
        }else if ((phaseId == 39) ||
                (phaseId == 40)) {
            str = "59";
        }else if (phaseId == 48) {
            str = "24";
        }else if (phaseId ==41) {
            str = "19";
        }else if (phaseId ==49) {
            str = "90";
        }

        return str;
    }

    /**
     * Walks the hero: direction 1 to the left, 2 to the right, 0 stops. updateMove measures the walk
     * from the x and time stored here; facing follows the direction.
     */
    private void setFacing(int direction) {
        this.helpState = direction;
        this.moveDir = direction;
        this.moveOrigin = this.posX;
        this.moveStartTime = Game.instance.time;
        if (direction == 1) {
            this.facing = 0;
        }
        if (direction == 2) {
            this.facing = 1;
        }
    }

    /**
     * Key 42 switches to the next of the choices 0, 1 and 2 that phases 10 and 37 read.
     */
    private void toggleMenu() {
        this.choice = (this.choice + 1) % 3;
    }

    /**
     * Selection of state 15 (1 rest, 2 to 10 the directions, 6 the shot) through setMove, which
     * refuses 6 when the budget is short; the aim in handleTouch moves from here.
     */
    private void setMenu(int selection) {
        setMove(selection);
        this.menuSel = this.moveState;
        this.bossState = this.moveState;
        this.lastMoveTime = Game.instance.time;
        this.bossBaseX = this.bossX;
        this.bossBaseY = this.bossY;
    }

    /**
     * Selection of state 18 (1 rest, 2 to 10 the directions).
     */
    private void setMenu2(int selection) {
        setMapState(selection);
        this.menuSel2 = selection;
    }

/*
 * Prepares a level. initLevel saves currentState into savedState, copies five default stats and
 * resets the timers and counters. It then walks every geometry entry: the key is parsed into ints
 * whose first value picks the kind of object, and the int[] value gives its position and size.
 * Each kind is passed to an add or set helper. Once the loop ends, extra state is reset only when
 * mode is 1 or 6. stats, defaultStats and geometry start out null and must be assigned before
 * initLevel runs, or it throws NullPointerException.
 */
	/**
	 * Evaluates to 4500, which mode 6 copies into every slotLimit entry.
	 */
	private int defaultLimit = 100 * 45;
	/**
	 * Static fields are shared by every Game, so initLevel on any instance overwrites the one
	 * stats array.
	 */
	private static int[] defaultStats = null;
	private static int[] stats = null;
	private static int savedState = 0;
	private static int geoCurrentState = 0;
	/**
	 * Bonus kind 42 is placed only while playerMode equals targetMode; this build sells upgrades
	 * (the shop of Menu state 6), so both start at 1.
	 */
	public static int playerMode = 1;
	public static int targetMode = 1;
	private int storedX = 0;
	private int storedY = 0;
	private int timeLeft = 20;
	private boolean active = false;
	private int timerValue = 0;
	private boolean geoFlagA = false;
	private int phaseCounter = 0;
	private boolean geoFlagB = false;
	private boolean flagC = false;
	/**
	 * The three slot arrays are indexed together by slot (0..3) and reset only in mode 6.
	 */
	private int[] slotHp = new int[4];
	private int[] slotLimit = new int[4];
	private int[] slotHits = new int[4];
	/**
	 * A Hashtable enumerates its keys in no fixed order, so the add calls for a level run in no
	 * guaranteed sequence.
	 */
	public int counterA = 0;
	public int counterB = 0;
	public int counterC = 0;
	private void initLevel(){
		active = false;
		savedState = geoCurrentState;
		savedBombCount = bombCount;
		// Always copies exactly five entries, so either array shorter than five throws before any
		// geometry is read.
		for (int i = 0; i != 5; ++i){
			stats[i] = defaultStats[i];
		}

		// The reset value is 100, not the field's starting value of 20.
		energy = 100;
		health = 10000;
		counterA = 0;
		counterB = 0;
		counterC = 0;
		Enumeration keys = levelData.keys();
		while (keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			// quadrant[0] chooses the case below; later indices hold parameters whose meaning
			// depends on the case.
			int[] quadrant = Helper.parseInts(key);
			// left[1] and left[2] are used as the centre x and y, and left[3] and left[4] as the
			// half width and half height.
			int[] left = (int[]) levelData.get(key);

			// The try sits inside the loop, so a short array or a failing helper skips only this
			// entry and the loop goes on to the next key.
			try{
				int x, y, x2, y2;
				switch (quadrant[0]){
					default:
						break;
					case 100:
						// player start position
						posX = left[1];
						// posY is taken from mapCoord over the span from left[2] to left[2] +
						// 400 at column posX.
						posY = lerpClamped(left[2], left[2] + 400, posX, true);
						baseY = posY;
						baseX = posX;
						// The start position is copied into the static anchors, so every instance
						// sees it.
						savedStartX = baseX;
						savedStartY = posY;
						setTimer(true);
						moveTo(savedStartX, savedStartY, true);
						break;
					case 0:
						x = left[1];
						y = left[2];
						System.out.println("dedected enemy1: " + key);
						addPositionedEnemy(1000, x, y, 0, quadrant);
						break;
					case 17:
						x = left[1];
						y = left[2];
						System.out.println("dedected enemy17: " + key);
						addPositionedEnemy(1017, x, y, 0, quadrant);
						break;
					case 16:
						System.out.println("dedected enemy16: " + key);
						addEnemyRef(1016, quadrant, left);
						break;
					case 15:
						System.out.println("dedected enemy15: " + key);
						addEnemyRef(1015, quadrant, left);
						break;
					case 13:
						System.out.println("dedected enemy13: " + key);
						addEnemyRef(1012, quadrant, left);
						break;
					case 50:
						x = left[1];
						y = left[2];
						// The block's y is moved down by the half height, its x span is centre
						// plus or minus left[3], and left[4] << 1 passes the full height; for
						// example left {_, 50, 200, 30, 10} gives x 20..80, y 210 and height 20.
						y += left[4];
						x2 = quadrant[2];
						y2 = quadrant[3];
						int i2 = quadrant[4];
						int type = quadrant[5];
						int rnd = quadrant[6];
						int param = quadrant[7];
						int t = 1;
						// The ninth value is optional and defaults to 1.
						if (quadrant.length > 8){
							t = quadrant[8];
						}
						addBlock(x - left[3], x + left[3], y, x2, y2, i2, type, rnd, param, left[4] << 1, t);
						break;
					case 12:
						x = left[1];
						y = left[2];
						System.out.println("dedected enemy12( guitar ): " + key);
						addPositionedEnemy(1011, x, y, 0, quadrant);
						break;
					case 11:
						//plazma_pong
						System.out.println("dedected enemy11( plazma pong  ): " + key);
						addEnemyRef(1010, quadrant, left);
						break;
					case 10:
						x = left[1];
						y = left[2];
						System.out.println("dedected enemy10( plazma ): " + key);
						addPositionedEnemy(1009, x, y, 0, quadrant);
						break;
					case 8:
						System.out.println("dedected enemy8( boss ): " + key);
						x = left[1];
						y = left[2];
						addPositionedEnemy(1007, x, y, 0, quadrant);
						break;
					case 9:
						System.out.println("dedected enemy9( saw ): " + key);
						addEnemyRef(1008, quadrant, left);
						break;
					case 6:
						x = left[1];
						y = left[2];
						System.out.println("dedected enemy1: " + key);
						addPositionedEnemy(1005, x, y, 0, quadrant);
						break;
					case 5:
						System.out.println("dedected enemy5( mine ): " + key);
						x = left[1];
						y = left[2];
						addPositionedEnemy(1004, x, y, 0, quadrant);
						break;
					case 7:
						System.out.println("dedected enemy7( laser ): " + key);
						x = left[1];
						y = left[2];
						addPositionedEnemy(1006, x, y, 0, quadrant);
						break;
					case 4:
						System.out.println("dedected ENEMY_TYPE4_ELECTRO: " + key);
						addEnemyRef(1003, quadrant, left);
						break;
					case 22:
						System.out.println("dedected door: " + key);
						addDoor(1, quadrant, left);
						break;
					case 2:
						// manhole:
						System.out.println("dedected enemy3 manhole: " + key);
						x = left[1];
						y = left[2];
						addPositionedEnemy(1002, x, y, 0, quadrant);
						break;
					case 1:
						//barrel:
						System.out.println("dedected enemy2( barrel ): " + key);
						addEnemyRef(1001, quadrant, left);
						break;
					case 18:
						// rain zone
						x = left[1];
						y = left[2];
						// The half extents become a box: centre (100, 60) with half sizes 20 and
						// 10 gives x 80..120 and y 50..70.
						x2 = x - left[3];
						y2 = y - left[4];
						x += left[3];
						y += left[4];
						type = quadrant[2];
						addZone(x2, x, y2, y, type, 1018);
						System.out.println("dedected rain zone: " + key);
						break;
					case 19:
						// rotator
						System.out.println("dedected enemy19( rotator ): " + key);
						addEnemyRef(1019, quadrant, left);
						break;
					case 20:
						// b4
						System.out.println("dedected  boss4: " + key);
						x = left[1];
						y = left[2];
						addPositionedEnemy(1020, x, y, 0, quadrant);
						break;
					case 14:
						x = left[1];
						y = left[2];
						x2 = x - left[3];
						y2 = y - left[4];
						x += left[3];
						y += left[4];
						type = quadrant[2];
						addZone(x2, x, y2, y, type, 1014);
						System.out.println("dedected barrel zone: " + key);
						break;
					case 21:
						System.out.println("dedected switcher: " + key);
						addSwitch(1, quadrant, left);
						break;
					case 40:
						System.out.println("dedected GEOMETRY_TYPE_BONUS_BLUE: " + key);
						addBonus(1, left);
						break;
					case 41:
						System.out.println("dedected GEOMETRY_TYPE_BONUS_MEGAPOWER: " + key);
						addBonus(2, left);
						break;
					case 42:
						if (playerMode == targetMode){
							System.out.println("dedected GEOMETRY_TYPE_BONUS_UPGRADE_POINT: " + key);
							addBonus(3, left);
						}
						break;
					case 43:
						System.out.println("dedected GEOMETRY_TYPE_BONUS_CHECK_POINT: " + key);
						addBonus(4, left);
						break;
					case 36:
						System.out.println("dedected lift(big): " + key);
						addLift(6, quadrant, left);
						break;
					case 35:
						System.out.println("dedected lift: " + key);
						addLift(4, quadrant, left);
						break;
					case 34:
						System.out.println("dedected lift: " + key);
						addLift(5, quadrant, left);
						break;
					case 33:
						System.out.println("dedected lift: " + key);
						addLift(2, quadrant, left);
						break;
					case 30:
						System.out.println("dedected lift: " + key);
						addLift(1, quadrant, left);
						break;
					case 32:
						System.out.println("dedected lift: " + key);
						addLift(3, quadrant, left);
						break;
					case 200:
						x = left[1];
						y = left[2];
						x2 = x - left[3];
						y2 = y - left[4];
						x += left[3];
						y += left[4];
						// Movie and text zones read their type from quadrant[1], while rain and
						// barrel zones read it from quadrant[2].
						type = quadrant[1];
						int iwquadrant = quadrant[2];
						int endframe = quadrant[3];
						addMovieZone(x2, x, y2, y, type, iwquadrant, endframe);
						System.out.println("dedected GEOMETRY_TYPE_MOVIEZONE: " + key);
						break;
					case 202:
						x = left[1];
						y = left[2];
						x2 = x - left[3];
						y2 = y - left[4];
						x += left[3];
						y += left[4];
						type = quadrant[1];
						addTextZone(x2, x, y2, y, type);
						System.out.println("dedected GEOMETRY_TYPE_TEXTZONES: " + key);
						break;
				}
			}catch (Exception e){
				// Only the key is logged; whatever the helpers added for this entry before the
				// failure stays in place.
				System.out.println("Geom logic bug: " + key);
			}
		}

		if (mode == 1){
			// Mode 1 sets its timer to 30000 and starts phase again at 2 with its counter at 0.
			timerValue = 100 * 300;
			geoFlagA = false;
			phase = 2;
			phaseCounter = 0;
		}

		if (mode == 6){
			geoFlagB = false;
			flagC = false;
			// Mode 6 gives each of the four slots 4 hp, the 4500 limit and zero hits.
			for (int i = 0; i != slotHp.length; ++i){
				slotHp[i] = 4;
				slotLimit[i] = defaultLimit;
				slotHits[i] = 0;
			}
		}

	}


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

    // power level settings; the first entry lengthens how long hazards last
    private static int[] powerLevels = null;
    // enemy slots, 25 ints each
    // item slots, 7 ints each
    private int[] items;
    // hazard slots, 6 ints each
    private int[] hazards;
    // decoration slots, 5 ints each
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
    private void addSwitch(int type, int[] params, int[] position)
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
            items[base + 2] = Game.instance.time;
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
    private void addBonus(int type, int[] position)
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
            decorations[base + 2] = Game.instance.time;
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
    private void addDoor(int type, int[] params, int[] position)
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
            traps[base + 2] = Game.instance.time;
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
    private int addEnemyRef(int type, int[] params, int[] shape)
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
                    enemies[base + 2] = Game.instance.time;
                    int[] pos = new int[2];
                    int[] segment = new int[1];
                    // Distance 0 puts the enemy at the first point of its path.
                    pointOnPath(path, 0, pos, segment);
                    enemies[base + 3] = pos[0];
                    enemies[base + 4] = pos[1];
                    enemies[base + 5] = pos[0];
                    enemies[base + 6] = pos[1];
                    enemies[base + 7] = Game.instance.time;
                    enemies[base + 9] = 3;
                    enemies[base + 8] = 0;
                    enemies[base + 10] = Math.abs(randomInt(0, 100));
                    enemies[base + 12] = Math.abs(randomInt(0, 100));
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
                        pointOnPath(path, 10000000, pos, segment);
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
                        if (params.length > 3)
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
    private void addLift(int type, int[] params, int[] shape)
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
                    platforms[base + 2] = Game.instance.time;
                    int[] pos = new int[2];
                    int[] segment = new int[1];
                    pointOnPath(path, 0, pos, segment);
                    platforms[base + 3] = pos[0];
                    platforms[base + 4] = pos[1];
                    platforms[base + 10] = pos[0];
                    platforms[base + 11] = pos[1];
                    platforms[base + 2] = Game.instance.time;
                    platforms[base + 5] = Game.instance.time;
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
        platforms[base + 2] = Game.instance.time;
        platforms[base + 5] = Game.instance.time;
    }

    /**
     * Unlike setPlatformState, the previous state is not kept.
     */
    private void setTrapState(int base, int state)
    {
        traps[base + 1] = state;
        traps[base + 2] = Game.instance.time;
    }

    private boolean hitsLevel(Rect rect)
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
                int sinceEffect = Game.instance.time - hazards[base + 5];
                int age = Game.instance.time - hazards[base + 2];
                if (sinceEffect > hazardEffectInterval)
                {
                    hazards[base + 5] = Game.instance.time;
                    // The effect lands at a random spot inside the hazard's box.
                    int effectX = hazards[base + 3] + randomInt(0, hazardHalfWidth << 1) - hazardHalfWidth;
                    int effectY = hazards[base + 4] - randomInt(0, hazardHeight);
                    spawnEffect(8, effectX, effectY);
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
                        int waited = Game.instance.time - platforms[base + 2];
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
                    int step = (Game.instance.time - platforms[base + 5]) * 10000 / platforms[base + 7];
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
                    pointOnPath(platforms[base + 6], distance, pos, segment);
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
            platforms[base + 5] = Game.instance.time;
        }
    }

    private void updateTraps()
    {
        for (int slot = 0; slot != traps.length / 9; slot++)
        {
            int base = slot * 9;
            // [2] is restamped by addTrap and setTrapState, so elapsed is the time spent in the
            // current state.
            int elapsed = Game.instance.time - traps[base + 2];
            int kind = traps[base];
            if (kind != 0)
            {
                int state = traps[base + 1];
                // Only a kind-1 trap in state 3 changes here: it moves to state 102 once the
                // duration of animation "43" in objects.anm3 has passed.
                if (kind == 1 && state == 3)
                {
                    Animation animation = Animation.load("objects.anm3", "43");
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

    private void hurtHero(int cause)
    {
        // The clamp keeps health between 0 and 100.
        energy -= 10;
        energy = Helper.clamp(energy, 0, 100);
        if (energy == 0)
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
                        changeState(45);
                    }
                    else if (inAir)
                    {
                        changeState(46);
                    }
                    spawnEffect(2, posX, posY);
                }
                else if (cause != 7 && cause != 2008 && cause != 102 && cause != 2003 && cause != 2011)
                {
                    if (onGround)
                    {
                        changeState(47);
                    }
                    else
                    {
                        changeState(46);
                    }
                    spawnEffect(2, posX, posY);
                }
                else
                {
                    if (onGround)
                    {
                        changeState(57);
                    }
                    else if (inAir)
                    {
                        changeState(46);
                    }
                    spawnEffect(2, posX, posY);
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
                    changeState(41);
                }
                else
                {
                    if (inAir)
                    {
                        changeState(42);
                    }
                    lastHitTime = Game.instance.time;
                }
                if (cause == 2001 || cause == 2002)
                {
                    lastHitTime = Game.instance.time;
                }
                spawnEffect(2, posX, posY);
            }
            if (cause == 7 || cause == 2008 || cause == 2011)
            {
                if (onGround)
                {
                    changeState(43);
                }
                else
                {
                    if (inAir)
                    {
                        changeState(42);
                    }
                    lastHitTime = Game.instance.time;
                }
                spawnEffect(2, posX, posY);
            }
            if (cause == 102)
            {
                // Cause 102 always gives state 43 and stamps the hit time, wherever the hero is.
                changeState(43);
                spawnEffect(2, posX, posY);
                lastHitTime = Game.instance.time;
            }
            if (cause == 2003)
            {
                // State 20 is in neither list, so it reaches this branch only when the hero is not
                // grounded.
                if (onGround)
                {
                    changeState(43);
                }
                else if (heroState == 20)
                {
                    // move the hero by the animation's "D" marker offset
                    Animation animation = Animation.load("hero.anm3", actionAnim(heroState));
                    int offsetX = Animation.getOffsetX(animation, "D");
                    int offsetY = Animation.getOffsetY(animation, "D");
                    if (facing == 0)
                    {
                        offsetX = -offsetX;
                    }
                    posX += offsetX;
                    posY += offsetY;
                    changeState(18);
                }
                spawnEffect(2, posX, posY);
                lastHitTime = Game.instance.time;
            }
        }
    }

    /**
     * Returns the base index of the first used slot whose id matches, or -1; asking for -1 matches
     * the first platform that has no id.
     */
    private int findSlot(int id)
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

/*
 * Keeps level state in flat int arrays with fixed record sizes (props 9 ints, items 7, actors 25,
 * walls 16) and works on them directly: drawing props, reacting to player contact, and testing
 * whether a point is blocked. Movement paths are built once by addPath into a 60-slot table and
 * then sampled by getPathPosition with a position in the same time units that getPathLength
 * totals. Slots whose first int is 0 are treated as empty throughout.
 */
	/**
	 * Read through currentZone as a base offset: +1 and +2 are left and right x, +3 is the bottom
	 * y, +12 is the height.
	 */
	private int[] zones;
	/**
	 * 25 ints per actor, where slot 0 is the type, 1 the state, and 5 and 6 the x and bottom y.
	 */
	private int[] actors;
	/**
	 * 9 ints per prop: kind, subtype, depth, x, y, then half width at 6, height at 7 and y offset
	 * at 8.
	 */
	private int[] props;
	private Random random;
	private int knockCount = 0;
	/**
	 * Actor hitboxes are anchored bottom-centre at the actor's x and y.
	 */
	private int thinActorWidth = 15;
	private int thinActorHeight = 50;
	private int wideActorWidth = 45;
	private int wideActorHeight = 40;
	private int largeActorWidth = 60;
	private int largeActorHeight = 60;
	/**
	 * Added to every wall centre y before a point test, in both checkBlocked and findWallAt.
	 */
	private int wallOffsetY = 13;
	private int itemHalfWidth = 10;
	private int itemHeight = 45;
	/**
	 * Splits the actors counted by countCandidatesLeft from those counted by countCandidatesRight.
	 */
	private int dividerX = 100;
	private int mapPlayerX = 0;
	private int mapPlayerY = 0;
	/**
	 * 16 ints per wall, where a nonzero slot 0 marks it active, 3 and 4 are the centre, and 8 and
	 * 9 the half extents.
	 */
	private int[] walls = null;
	/**
	 * -1 turns off the zone containment test in checkBlocked.
	 */
	private int currentZone = -1;
	private int[][][] paths = new int[60][][];
	private int levelStage = 2;
	/**
	 * Door entries read here are int arrays of x at 1, y at 2, half width at 3 and half height at
	 * 4.
	 */
	private Hashtable namedObjects = null;
	private int mapLevelIndex = -1;

	private void drawActors(Graphics graphics, boolean active) {
		for (int i = 0; i != this.props.length / 9; i++) {
			int base = i * 9;
			// Draw layer is depthBase minus the prop's depth field.
			int layer = Game.instance.time - this.props[base + 2];
			int kind = this.props[base];
			if (kind != 0) {
				int subtype = this.props[base + 1];
				int screenX = this.props[base + 3] - MapLayer.cameraX();
				int screenY = this.props[base + 4];
				screenY -= MapLayer.cameraY();
				// Only horizontal culling is applied, with a 60-pixel margin on the left.
				if (screenX >= -60 && screenX <= 746) {
					// "no" means no animation was chosen; only kind 1 props with the listed
					// subtype and active combinations are drawn.
					String animName = "no";
					if (kind == 1) {
						if (subtype == 100 && active) {
							animName = "40";
						}

						if (subtype == 102 && active) {
							animName = "41";
						}

						if (subtype == 102 && !active) {
							animName = "42";
						}

						if (subtype == 3 && active) {
							animName = "43";
						}
					}

					if (!animName.equals("no")) {
						String fileName = "no";
						if (kind == 1) {
							fileName = "objects.anm3";
						}

						Animation.drawFrame(graphics, animName,
								fileName, false, screenX, screenY, layer, 0L, true, false);
					}
				}
			}
		}

	}

	private void checkPlayerCollisions() {
		// The player box is 72x72 centred on the player; at most one contact is handled per call,
		// because every hit returns.
		Rect playerBounds = new Rect(mapPlayerX - 36, mapPlayerY - 36, 72, 72);
		int i = 0;

		// Items are tested before actors, so touching an item skips all actor checks this call.
		for (i = 0; i != items.length / 7; i++) {
			int objIndex = i * 7;
			int itemType = items[objIndex];
			if (itemType != 0 && items[objIndex + 1] != 2) {
				Rect itemBounds = new Rect(items[objIndex + 3] - itemHalfWidth, items[objIndex + 4] - itemHeight,
						itemHalfWidth << 1, itemHeight);
				if (itemBounds.intersects(playerBounds)) {
					touchItem(objIndex);
					return;
				}
			}
		}

		Rect actorBounds = null;

		for (i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			int state = actors[base + 1];
			// Example: a 1011 actor at (200,300) gets a box from x 193 (200 - 15/2 with integer
			// division), 15 wide, spanning y 250 to 300.
			if (actors[base] == 1011) {
				actorBounds = new Rect(actors[base + 5] - thinActorWidth / 2, actors[base + 6] - thinActorHeight,
						thinActorWidth, thinActorHeight);
			}

			if (actors[base] == 1012 || actors[base] == 1015) {
				actorBounds = new Rect(actors[base + 5] - wideActorWidth / 2, actors[base + 6] - wideActorHeight,
						wideActorWidth, wideActorHeight);
			}

			if (actors[base] == 1017) {
				actorBounds = new Rect(actors[base + 5] - largeActorWidth / 2, actors[base + 6] - largeActorHeight,
						largeActorWidth, largeActorHeight);
			}

			if (actorBounds != null && actorBounds.intersects(playerBounds)) {
				// Types 1011 and 1017 are knocked into state 29 unless already in 29, 30, 31, 4, 5
				// or 6; types 1012 and 1015 go to state 6 unless in 5 or 6.
				if (actors[base] == 1011 && actorBounds != null && state != 29 && state != 30 && state != 31
						&& state != 29 && state != 4 && state != 6 && state != 5) {
					knockCount++;
					setState(base, 29);
					return;
				}

				if (actors[base] == 1017 && actorBounds != null && state != 29 && state != 30 && state != 31
						&& state != 29 && state != 4 && state != 6 && state != 5) {
					knockCount++;
					setState(base, 29);
					return;
				}

				if (actors[base] == 1012 && actorBounds != null && state != 6 && state != 5) {
					knockCount++;
					setState(base, 6);
					return;
				}

				if (actors[base] == 1015 && actorBounds != null && state != 6 && state != 5) {
					knockCount++;
					setState(base, 6);
					return;
				}
			}
		}

	}

	// Each path segment holds: x1, y1, x2, y2, length, duration (length * 10000 / speed), stepX, stepY, angle.
	private int createPath(int[] pathPoints, int speed) {
		// When every slot is taken, a message is printed and 0 is returned.
		int result = 0;
		int slot = -1;

		for (int i = 0; i != paths.length; i++) {
			if (paths[i] == null) {
				slot = i;
				result = i;
				break;
			}
		}

		if (slot != -1) {
			// pathPoints holds x,y pairs, so n points make n-1 segments; for example, 6 ints give
			// 3 points and 2 segments.
			paths[slot] = (int[][]) Array.newInstance(int.class, new int[] { pathPoints.length / 2 - 1, 9 });

			for (int segment = 0; segment != paths[slot].length; segment++) {
				paths[slot][segment][0] = pathPoints[segment << 1];
				paths[slot][segment][1] = pathPoints[(segment << 1) + 1];
				paths[slot][segment][2] = pathPoints[segment + 1 << 1];
				paths[slot][segment][3] = pathPoints[(segment + 1 << 1) + 1];
				int x1 = pathPoints[segment << 1];
				int y1 = pathPoints[(segment << 1) + 1];
				int x2 = pathPoints[segment + 1 << 1];
				int y2 = pathPoints[(segment + 1 << 1) + 1];
				int dx = x2 - x1;
				int dy = y2 - y1;
				// Example: (0,0) to (30,40) at speed 5 gives length 50, duration 100000, step 3
				// and 4. A zero-length segment or a zero speed throws ArithmeticException here.
				int distSquared = dx * dx + dy * dy;
				int length = (int) Helper.sqrt(distSquared);
				int duration = length * 10000 / speed;
				int stepX = dx * speed / length;
				int stepY = dy * speed / length;
				paths[slot][segment][4] = length;
				paths[slot][segment][5] = duration;
				paths[slot][segment][6] = stepX;
				paths[slot][segment][7] = stepY;
				paths[slot][segment][8] = Helper.angle(dx, dy);
			}
		} else {
			System.out.println("dedected max limit in path_AddPath ");
		}

		return result;
	}

	private void clearPaths() {
		for (int i = 0; i != paths.length; i++) {
			paths[i] = null;
		}

	}

	// Returns true when the path is missing or the position lies past its end.
	private boolean pointOnPath(int pathIndex, int position, int[] resultPos, int[] resultData) {
		// An out-of-range or empty path leaves the position at (0,0) and resultData untouched.
		resultPos[0] = 0;
		resultPos[1] = 0;

		if (pathIndex < 0 || pathIndex > paths.length - 1) {
			return true;
		}

		if (paths[pathIndex] != null) {
			int segmentStart = 0;

			// Negative positions clamp to the path start.
			if (position < 0) {
				position = 0;
			}

			for (int segment = 0; segment != paths[pathIndex].length; segment++) {
				int segmentLength = paths[pathIndex][segment][5];

				// Bounds are inclusive, so a position exactly at a segment end is placed on the
				// earlier segment. Example: with the segment above, position 50000 gives (0 +
				// 3*50000/10000, 0 + 4*50000/10000) = (15,20).
				if (position >= segmentStart && position <= segmentStart + segmentLength) {
					int offset = position - segmentStart;

					resultPos[0] = paths[pathIndex][segment][0]
							+ paths[pathIndex][segment][6] * offset / 10000;
					resultPos[1] = paths[pathIndex][segment][1]
							+ paths[pathIndex][segment][7] * offset / 10000;
					resultData[0] = paths[pathIndex][segment][8];

					return false;
				}

				segmentStart += segmentLength;
			}

			// Past the end, the last endpoint is returned and true signals that the path is
			// finished.
			int lastSegment = paths[pathIndex].length - 1;

			resultPos[0] = paths[pathIndex][lastSegment][2];
			resultPos[1] = paths[pathIndex][lastSegment][3];
			resultData[0] = paths[pathIndex][lastSegment][8];

			return true;
		}

		return true;
	}

	/**
	 * Sums the durations (field 5), not the lengths, so the total matches the position scale used
	 * by getPathPosition.
	 */
	private int getPathLength(int pathIndex) {
		if (pathIndex < 0 || pathIndex > paths.length - 1) {
			return 0;
		}

		if (paths[pathIndex] != null) {
			int totalLength = 0;

			for (int segment = 0; segment != paths[pathIndex].length; segment++) {
				int duration = paths[pathIndex][segment][5];
				totalLength += duration;
			}

			return totalLength;
		}

		return 0;
	}

	/**
	 * Inclusive range; for example, 3 and 5 give abs % 3 + 3, which is 3, 4 or 5. If max is below
	 * min, the result is Integer.MIN_VALUE.
	 */
	private int randomInt(int min, int max) {
		return max == min ? min
				: max < min ? Integer.MIN_VALUE
						: Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	// Returns 1 when the point is blocked by the current zone, walls, props or doors.
	private int collisionAt(int x, int y, Object[] list, boolean ignoreWalls, boolean checkProps,
			boolean keepInZone) {
		Rect bounds = new Rect();
		// Zone, wall and prop hits return 1 at once, while door hits only overwrite this starting
		// value from CollisionMap.
		int blocked = Obj_s.readPixel(x, y, list, 0, 0);

		if (currentZone != -1 && keepInZone) {
			// The zone box runs from the left x across to the right x, and from the bottom y up by
			// the zone height.
			Rect zoneBounds = new Rect(zones[currentZone + 1], zones[currentZone + 3] - zones[currentZone + 12],
					zones[currentZone + 2] - zones[currentZone + 1], zones[currentZone + 12]);
			if (!zoneBounds.contains(x, y)) {
				return 1;
			}
		}

		if (!ignoreWalls) {
			for (int i = 0; i != walls.length / 16; i++) {
				int base = i * 16;
				if (walls[base] != 0) {
					int wallX = walls[base + 3];
					int wallY = walls[base + 4] + wallOffsetY;
					int halfWidth = walls[base + 8];
					int halfHeight = walls[base + 9];
					bounds.set(wallX - halfWidth, wallY - halfHeight, halfWidth << 1, halfHeight << 1);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}

		if (checkProps) {
			for (int i = 0; i != props.length / 9; i++) {
				int base = i * 9;
				int kind = props[base];
				int subtype = props[base + 1];
				// Kind 1 props of subtype 102 never block.
				if (kind != 0 && (kind != 1 || subtype != 102)) {
					int propX = props[base + 3];
					int propY = props[base + 4];
					int halfWidth = props[base + 6];
					int height = props[base + 7];
					int offsetY = props[base + 8];
					// The prop box bottom sits at y plus the offset and extends height pixels
					// upward.
					bounds.set(propX - halfWidth, propY - height + offsetY, halfWidth << 1, height);
					if (bounds.contains(x, y)) {
						return 1;
					}
				}
			}
		}

		// Doors block only at levelIndex 1 and stage 4; door2 is fetched without a key check, so
		// it must exist whenever door1 does.
		if (mapLevelIndex == 1 && namedObjects.containsKey("door1") && levelStage == 4) {
			int[] door = (int[]) namedObjects.get("door1");
			int doorX = door[1];
			int doorY = door[2];
			int halfHeight = door[4];
			int halfWidth = door[3];
			Rect doorBounds = new Rect(doorX - halfWidth, doorY - halfHeight, halfWidth << 1, halfHeight << 1);
			if (doorBounds.contains(x, y)) {
				blocked = 1;
			} else {
				int[] secondDoor = (int[]) namedObjects.get("door2");
				int secondX = secondDoor[1];
				int secondY = secondDoor[2];
				int secondHalfHeight = secondDoor[4];
				int secondHalfWidth = secondDoor[3];
				Rect secondBounds = new Rect(secondX - secondHalfWidth, secondY - secondHalfHeight,
						secondHalfWidth << 1, secondHalfHeight << 1);
				if (secondBounds.contains(x, y)) {
					blocked = 1;
				}
			}
		}

		return blocked;
	}

	/**
	 * Returns the record number (not the array offset) of the first active wall whose shifted box
	 * holds the point, or -1.
	 */
	private int findBoxAt(int x, int y) {
		int wallIndex = -1;
		Rect bounds = new Rect();
		int wallCount = walls.length / 16;

		for (int i = 0; i != wallCount; i++) {
			int base = i * 16;
			if (walls[base] != 0) {
				int wallX = walls[base + 3];
				int wallY = walls[base + 4];
				int halfWidth = walls[base + 8];
				int halfHeight = walls[base + 9];
				wallY += wallOffsetY;
				bounds.set(wallX - halfWidth, wallY - halfHeight, halfWidth << 1, halfHeight << 1);
				if (bounds.contains(x, y)) {
					wallIndex = i;
					return wallIndex;
				}
			}
		}

		return -1;
	}

	/**
	 * Counts actors whose type matches exactly and whose x and bottom y fall in the box spanned by
	 * the four edges.
	 */
	private int countObjectsInRect(int left, int right, int top, int bottom, int type) {
		int count = 0;
		Rect area = new Rect(left, top, right - left, bottom - top);

		for (int i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			if (actors[base] == type
					&& area.contains(actors[base + 5], actors[base + 6])) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Counts actors of types 1000, 1011, 1017 or 1005 with threshold <= x < dividerX, y strictly
	 * between boundY(160) and boundY(640), and state not 5 or 6.
	 */
	private int countCandidatesLeft(int threshold) {
		int count = 0;
		int topBound = boundY(160);
		int bottomBound = boundY(640);

		for (int i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			int type = actors[base];
			int x = actors[base + 5];
			int y = actors[base + 6];
			int state = actors[base + 1];
			if ((type == 1000 || type == 1011 || type == 1017 || type == 1005)
					&& dividerX > x && threshold <= x && topBound < y
					&& bottomBound > y && state != 5 && state != 6) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Mirror of countCandidatesLeft: here dividerX < x <= threshold, with the same type, y and
	 * state filters.
	 */
	private int countCandidatesRight(int threshold) {
		int topBound = boundY(160);
		int bottomBound = boundY(640);
		int count = 0;

		for (int i = 0; i != actors.length / 25; i++) {
			int base = i * 25;
			int state = actors[base + 1];
			if (actors[base] == 1000 || actors[base] == 1011
					|| actors[base] == 1017
					|| actors[base] == 1005) {
				int x = actors[base + 5];
				if (dividerX < x && threshold >= x
						&& topBound < actors[base + 6]
						&& bottomBound > actors[base + 6]
						&& state != 5 && state != 6) {
					count++;
				}
			}
		}

		return count;
	}



	/**
	 * A touched switch goes to state 2, so it is not touched again, and sets off the platform
	 * whose id it holds in slot 6: forward from rest at the start, back from rest at the end.
	 */
	private void touchItem(int objIndex) {
		items[objIndex + 1] = 2;
		items[objIndex + 2] = Game.instance.time;
		int platform = findSlot(items[objIndex + 6]);
		if (platform != -1) {
			if (platforms[platform + 1] == 4) {
				setPlatformState(platform, 1);
			} else if (platforms[platform + 1] == 5) {
				setPlatformState(platform, 2);
			}
		}
	}

	// World y of a screen y.
	private int boundY(int y) {
		return scaleY(y);
	}

/*
 * Holds the tuning values and the flat int-array record tables for a stage-based game, and sets
 * them up in a fixed order. The constructor publishes the object through the static instance field
 * and then overwrites every field default with its run-time value. initState seeds the random
 * source, allocates each table as capacity times a fixed stride, zeroes the first int of every
 * record, clears the tally, counter and level-flag arrays, loads the level and applies the saved
 * start position. loadStage reads one stage's resource data and hands control to the main
 * controller, and clearCounters resets the same tables between stages without allocating new ones.
 */
	/**
	 * The static instance is assigned before applyDefaults runs, so it always refers to the most
	 * recently constructed Game; building a second object replaces the first for every caller
	 * of instance.
	 */
	public Game() {
		instance = this;
		applyDefaults();
	}

	/**
	 * Called once when the game thread starts: allocates the record tables and reads the saved
	 * progress; with none, load writes the reset values as a fresh record.
	 */
	public final void init() {
		initState();
		shareTables();
		reset();
		load();
	}

	// overwrites the field defaults with the values used at run time
	private void applyDefaults() {
		// Field initializers run before the constructor body, so each assignment here wins over
		// the declared value; metric13, for example, is declared 100 and ends up as 201.
		metric60 = 80;
		metric102 = 80;
		metric101 = 130;
		metric103 = 130;
		// A new Rect replaces the one created at declaration, so any reference to the earlier
		// bounds object no longer matches this field.
		bounds = new Rect(0, 0, 228, 82);
		geometry12 = 280;
		geometry13 = 90;
		geometry14 = 160;
		metric18 = 260;
		metric19 = 100;
		metric20 = 280;
		metric21 = 42;
		metric22 = 190;
		metric23 = 42;
		metric24 = 90;
		metric25 = 70;
		metric22 = 280;
		metric23 = 140;
		period1 = 22500L;
		period10 = 10000L;
		metric13 = 201;
		metric14 = 16;
		metric15 = 201;
		metric16 = 40;
		metric17 = 122;
		// The sharedMetric fields are static, so each constructed Game overwrites them for
		// every instance; code that reads them before any construction sees the declared values
		// instead, such as 50 for sharedMetric1.
		sharedMetric1 = 136;
		sharedMetric2 = 313;
		sharedMetric3 = 545;
		sharedMetric4 = 225;
		sharedMetric5 = 354;
		sharedMetric6 = 400;
		period2 = 25909L;
		period3 = 26454L;
		period4 = 36818L;
		period5 = 36818L;
		period6 = 25090L;
		period7 = 25090L;
		period8 = 7090L;
		period9 = 7909L;
		period11 = 7090L;
		period12 = 9000L;
		period13 = 7909L;
		period14 = 7909L;
		period17 = 27272L;
		period18 = 24272L;
		period19 = 270L;
		period20 = 270L;
		period21 = 24272L;
		period22 = 18272L;
		period23 = 700L;
		period24 = 10090L;
		period25 = 10909L;
		period26 = 300L;
		amount1 = 40363;
		amount2 = 40363;
		amount3 = 81000;
		amount4 = 43636;
		amount5 = 24000;
		delay1 = 4090L;
		delay2 = 6272L;
		delay3 = 18L;
		delay4 = 8181L;
		threshold = 3000;
		metric1 = 51;
		metric2 = 16;
		metric3 = 0;
		metric4 = 27;
		metric5 = -70;
		metric6 = 16;
		metric7 = -70;
		metric8 = 19;
		metric9 = 70;
		metric10 = 81;
		metric11 = 30;
		metric12 = 49;
		metric26 = 11;
		geometry1 = 2432;
		geometry2 = 229;
		geometry3 = -270;
		geometry4 = 270;
		geometry5 = 492;
		geometry6 = 9;
		geometry7 = 3;
		geometry8 = 60;
		geometry9 = 109;
		geometry10 = 68;
		geometry11 = 100;
		period14 = 7909L;
		period15 = 7909L;
		period16 = 43636L;
		metric27 = 73;
		metric28 = 70;
		metric29 = 70;
		metric30 = 81;
		metric31 = 24;
		metric32 = 40;
		metric33 = 24;
		metric34 = 139;
		metric35 = 103;
		metric36 = 19;
		metric37 = 81;
		metric38 = 103;
		metric39 = 163;
		metric40 = 32;
		metric41 = 32;
		metric42 = 24;
		metric43 = 24;
		metric44 = 245;
		metric45 = 19;
		metric46 = 19;
		metric47 = 81;
		metric48 = 305;
		metric49 = 92;
		metric50 = 81;
		metric51 = 218;
		metric52 = 100;
		metric53 = 122;
		metric54 = 122;
		metric55 = 19;
		metric56 = 302;
		metric57 = 81;
		metric58 = 4;
		metric59 = 81;
		metric60 = 160;
		metric61 = 40;
		metric64 = 12;
		metric65 = 15;
		metric62 = 90;
		metric63 = 136;
		metric66 = 90;
		metric67 = 122;
		metric68 = 62;
		metric69 = 62;
		metric70 = 62;
		metric71 = 32;
		metric72 = 32;
		metric73 = 68;
		metric74 = 68;
		metric75 = 19;
		metric76 = -62;
		metric77 = 0;
		metric78 = -40;
		metric79 = 19;
		metric80 = 81;
		metric81 = 21;
		metric82 = 51;
		metric83 = 24;
		metric84 = 84;
		metric85 = 27;
		metric86 = 30;
		metric87 = 62;
		metric88 = 49;
		metric89 = 141;
		metric90 = 38;
		metric91 = 24;
		metric92 = 136;
		metric93 = 30;
		metric94 = 81;
		metric95 = 90;
		metric96 = 27;
		metric97 = 122;
		metric98 = 51;
		metric99 = 218;
		metric100 = 54;
		metric101 = 117;
		metric102 = 201;
		metric104 = 43;
		interval1 = 4950L;
		interval2 = 4473L;
		interval3 = 4473L;
		interval4 = 8066L;
	}

	public final void initState() {
		// setSeed replaces the seed that new Random() already chose, using the current time, so
		// two runs started at different milliseconds draw different sequences.
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		mode = 0;
		// Each table is one flat int array holding rowCapacity records of 25 ints; record i starts
		// at i * 25, so record 3 begins at index 75. rowsBuffer has the same size but no clearing
		// loop, so it keeps Java's default zeros.
		entities = new int[rowCapacity * 25];
		savedObjects = new int[rowCapacity * 25];
		int i0 = 0;
		// The loop compares with != rather than <, so it stops exactly at rowCapacity; a negative
		// capacity would already have thrown at the allocation above.
		while (i0 != rowCapacity) {
			int i1 = i0 * 25;
			entities[i1] = 0;
			i0++;
		}
		// Shifting left by 4 multiplies by 16, so entry records are 16 ints wide and entry 2
		// begins at index 32.
		entries = new int[entryCapacity << 4];
		i0 = 0;
		while (i0 != entryCapacity) {
			int i1 = i0 << 4;
			entries[i1] = 0;
			i0++;
		}
		slots = new int[slotCapacity * 9];
		i0 = 0;
		while (i0 != slotCapacity) {
			int i1 = i0 * 9;
			slots[i1] = 0;
			i0++;
		}
		slotsBuffer = new int[slotCapacity * 9];
		i0 = 0;
		while (i0 != slotCapacity) {
			int i1 = i0 * 9;
			slotsBuffer[i1] = 0;
			i0++;
		}
		// Cell records are 8 ints wide through the shift by 3, so cell 5 begins at index 40.
		cells = new int[cellCapacity << 3];
		i0 = 0;
		while (i0 != cellCapacity) {
			int i1 = i0 << 3;
			cells[i1] = 0;
			i0++;
		}
		units = new int[unitCapacity * 7];
		i0 = 0;
		while (i0 != unitCapacity) {
			int i1 = i0 * 7;
			units[i1] = 0;
			i0++;
		}
		resetExtras();
		elements = new int[elementCapacity * 7];
		i0 = 0;
		while (i0 != elementCapacity) {
			int i1 = i0 * 7;
			elements[i1] = 0;
			i0++;
		}
		nodes = new int[nodeCapacity * 6];
		i0 = 0;
		while (i0 != nodeCapacity) {
			int i1 = i0 * 6;
			nodes[i1] = 0;
			i0++;
		}
		pieces = new int[pieceCapacity * 9];
		i0 = 0;
		while (i0 != pieceCapacity) {
			int i1 = i0 * 9;
			pieces[i1] = 0;
			i0++;
		}
		blocks = new int[blockCapacity * 5];
		i0 = 0;
		while (i0 != blockCapacity) {
			int i1 = i0 * 5;
			blocks[i1] = 0;
			i0++;
		}
		// Item records are 13 ints wide; itemsBuffer is allocated with the same size but only
		// items gets its first ints cleared.
		bulletData = new int[itemCapacity * 13];
		itemsBuffer = new int[itemCapacity * 13];
		i0 = 0;
		while (i0 != itemCapacity) {
			int i1 = i0 * 13;
			bulletData[i1] = 0;
			i0++;
		}
		tokens = new int[tokenCapacity * 9];
		i0 = 0;
		while (i0 != tokenCapacity) {
			int i1 = i0 * 9;
			tokens[i1] = 0;
			i0++;
		}
		markers = new int[markerCapacity * 7];
		i0 = 0;
		while (i0 != markerCapacity) {
			int i1 = i0 * 7;
			markers[i1] = 0;
			i0++;
		}
		// stageValues has 14 entries, the same length as the static stageGroups table.
		stageValues = new int[14];
		defaultStats = new int[5];
		stats = new int[5];
		i0 = 0;
		while (i0 != 5) {
			defaultStats[i0] = 0;
			stats[i0] = 0;
			i0++;
		}
		firstCounters = new int[9];
		secondCounters = new int[9];
		i0 = 0;
		// One index walks both counter arrays, which works because both are allocated with length
		// 9 just above.
		while (i0 < firstCounters.length) {
			firstCounters[i0] = 0;
			secondCounters[i0] = 0;
			i0++;
		}
		// The four flag arrays take their length from levelTable, so there is one flag of each
		// kind per level row, 31 with the current table, and adding or removing a row resizes them
		// automatically.
		hitFlagsA = new boolean[levelTable.length];
		hitFlagsB = new boolean[levelTable.length];
		hitFlagsC = new boolean[levelTable.length];
		hitFlagsD = new boolean[levelTable.length];
		i0 = 0;
		while (i0 < hitFlagsA.length) {
			hitFlagsA[i0] = false;
			hitFlagsB[i0] = false;
			hitFlagsC[i0] = false;
			hitFlagsD[i0] = false;
			i0++;
		}
	}

	/**
	 * The number, name and key are stored in fields before any loading, because the LevelData
	 * calls below read resourceName and resourceKey from those fields rather than from the
	 * parameters.
	 */
	private void showMessages(String name, String key, boolean preload, int number) {
		stageNumber = number;
		resourceName = name;
		resourceKey = key;
		if (preload) {
			Animation.loadPackage(resourceName);
		}
		// When preload is false, load is called directly without the preceding preload step.
		Animation levelData = Animation.load(resourceName, resourceKey);
		Animation.setCurrent(resourceKey, 360, 640);
		// The ticker is enabled and set to 0 before stage data is read, so its value starts fresh
		// for every stage.
		MapLayer.setEnabled(true);
		MapLayer.setTime(0L);
		stageFlag = false;
		// Both value arrays come from the same loaded object; stageCursor and stageProgress
		// restart at 0 so nothing carries over from the previous stage.
		stageInts = Animation.readInts(levelData);
		stageStrings = Animation.readStrings(levelData);
		mapFile = resourceName;
		mapKey = resourceKey;
		stageTimes = stageInts;
		keyLevelData = stageTimes;
		titleText = resourceName;
		subtitleText = resourceKey;
		stageNames = stageStrings;
		controlPhase = stageNumber;
		stageIndex = 0;
		timeAccumulator = 0;
		controlLastTime = Game.instance.time;
		active = true;
		stageCursor = 0;
		stageProgress = 0;
		// Depends on Game.instance already existing; if it is null this line throws and the
		// state change and controller switch below never happen.
		stageExtent = Game.instance.extentX;
		// The logic state is set to 5 before the controller switches, so the controller finds the
		// new state already in place.
		setState(5);
		Menu.instance.setScreen(1);
	}

	/**
	 * Reuses the arrays built in initState, so it must only be called after initState; before
	 * that, every table is null and the first loop throws.
	 */
	private void clearState() {
		// activeIndex returns to -1, the same value pendingIndex is declared with.
		activeIndex = -1;
		int i0 = 0;
		// As in initState, only the first int of each record is zeroed; the other fields of a
		// record keep their old values, and rowsBuffer and itemsBuffer are not touched at all.
		while (i0 != rowCapacity) {
			int i1 = i0 * 25;
			entities[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != entryCapacity) {
			int i1 = i0 << 4;
			entries[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != elementCapacity) {
			int i1 = i0 * 7;
			elements[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != pieceCapacity) {
			int i1 = i0 * 9;
			pieces[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != slotCapacity) {
			int i1 = i0 * 9;
			slots[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != cellCapacity) {
			int i1 = i0 << 3;
			cells[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != slotCapacity) {
			int i1 = i0 * 9;
			slotsBuffer[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != nodeCapacity) {
			int i1 = i0 * 6;
			nodes[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != unitCapacity) {
			int i1 = i0 * 7;
			units[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != blockCapacity) {
			int i1 = i0 * 5;
			blocks[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != itemCapacity) {
			int i1 = i0 * 13;
			bulletData[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != tokenCapacity) {
			int i1 = i0 * 9;
			tokens[i1] = 0;
			i0++;
		}
		i0 = 0;
		while (i0 != markerCapacity) {
			int i1 = i0 * 7;
			markers[i1] = 0;
			i0++;
		}
		// resetExtras runs last here, after every table is cleared, whereas initState calls it
		// between allocating units and elements.
		resetExtras();
	}

	/**
	 * Both counter arrays are allocated with length 9 in initState and stay null until then.
	 */
	private static int[] firstCounters;
	private static int[] secondCounters;
	/**
	 * A static reference, null until assigned, so one object can be reached from anywhere through
	 * the class.
	 */
	public static Game instance = null;
	/**
	 * The game time, copied from GameCanvas.playTime once a frame.
	 */
	public int time = 0;
	/**
	 * The key the player holds (m_pressingKey), -1 when none.
	 */
	public int pressedKey = -1;
	private static int[] primaryTallies = null;
	private static int sharedMetric1 = 50;
	private static int sharedMetric2 = 115;
	private static int sharedMetric3 = 200;
	private static int sharedMetric4 = 130;
	private static int sharedMetric5 = 130;
	private static int sharedMetric6 = 400;
	/**
	 * Filled once by the static block when the class loads, before any instance exists.
	 */
	private static int[] offsetsPrimary;
	private static int[] offsetsSecondary;
	private static int[] indexSteps;
	public static int[] stageGroups;
	/**
	 * Every initial value from here through geometry14 is overwritten by applyDefaults during
	 * construction, so these values only hold between field initialization and that call.
	 */
	private long period1 = 12500L;
	private long period2 = 12500L;
	private long period3 = 13000L;
	private long period4 = 18500L;
	private long period5 = 18000L;
	private long period6 = 10500L;
	private long period7 = 10000L;
	private long period8 = 3500L;
	private long period9 = 4000L;
	private long period10 = 5000L;
	private long period11 = 3500L;
	private long period12 = 4500L;
	private long period13 = 4000L;
	private long period14 = 4000L;
	private long period15 = 4000L;
	private long period16 = 22000L;
	private long period17 = 13500L;
	private long period18 = 12000L;
	private long period19 = 200L;
	private long period20 = 300L;
	private long period21 = 12000L;
	private long period22 = 9000L;
	private long period23 = 700L;
	private long period24 = 5000L;
	private long period25 = 5500L;
	private long period26 = 350L;
	private int amount1 = 20000;
	private int amount2 = 20000;
	private int amount3 = 40000;
	private int amount4 = 22000;
	private int amount5 = 12000;
	private long interval1 = 10000L;
	private long interval2 = 9000L;
	private long interval3 = 9000L;
	private long interval4 = 16000L;
	private long delay1 = 2000L;
	private long delay2 = 3000L;
	private long delay3 = 18L;
	private long delay4 = 4000L;
	private int threshold = 1200;
	private int metric1 = 25;
	private int metric2 = 7;
	private int metric3 = 0;
	private int metric4 = 11;
	private int metric5 = -35;
	private int metric6 = 7;
	private int metric7 = -34;
	private int metric8 = 9;
	private int metric9 = 35;
	private int metric10 = 40;
	private int metric11 = 15;
	private int metric12 = 24;
	private int metric13 = 100;
	private int metric14 = 6;
	private int metric15 = 100;
	private int metric16 = 20;
	private int metric17 = 60;
	private int metric18 = 195;
	private int metric19 = 50;
	private int metric20 = 195;
	private int metric21 = 21;
	private int metric22 = 140;
	private int metric23 = 21;
	private int metric24 = 45;
	private int metric25 = 43;
	private Rect bounds = new Rect();
	private int metric26 = 20;
	private int metric27 = 36;
	private int metric28 = 35;
	private int metric29 = 35;
	private int metric30 = 40;
	private int metric31 = 12;
	private int metric32 = 20;
	private int metric33 = 12;
	private int metric34 = 70;
	private int metric35 = 50;
	private int metric36 = 10;
	private int metric37 = 40;
	private int metric38 = 50;
	private int metric39 = 80;
	private int metric40 = 17;
	private int metric41 = 17;
	private int metric42 = 13;
	private int metric43 = 13;
	private int metric44 = 120;
	private int metric45 = 7;
	private int metric46 = 7;
	private int metric47 = 40;
	private int metric48 = 150;
	private int metric49 = 45;
	private int metric50 = 40;
	private int metric51 = 120;
	private int metric52 = 50;
	private int metric53 = 60;
	private int metric54 = 60;
	private int metric55 = 7;
	private int metric56 = 150;
	private int metric57 = 40;
	private int metric58 = 4;
	private int metric59 = 30;
	private int metric60 = 160;
	private int metric61 = 40;
	private int metric62 = 33;
	private int metric63 = 50;
	private int metric64 = 25;
	private int metric65 = 32;
	private int metric66 = 45;
	private int metric67 = 65;
	private int metric68 = 30;
	private int metric69 = 30;
	private int metric70 = 30;
	private int metric71 = 15;
	private int metric72 = 15;
	private int metric73 = 33;
	private int metric74 = 33;
	private int metric75 = 10;
	private int metric76 = -30;
	private int metric77 = 0;
	private int metric78 = -20;
	private int metric79 = 9;
	private int metric80 = 40;
	private int metric81 = 10;
	private int metric82 = 25;
	private int metric83 = 12;
	private int metric84 = 41;
	private int metric85 = 14;
	private int metric86 = 14;
	private int metric87 = 30;
	private int metric88 = 20;
	private int metric89 = 70;
	private int metric90 = 20;
	private int metric91 = 9;
	private int metric92 = 50;
	private int metric93 = 13;
	private int metric94 = 40;
	private int metric95 = 45;
	private int metric96 = 10;
	private int metric97 = 45;
	private int metric98 = 25;
	private int metric99 = 80;
	private int metric100 = 20;
	private int metric101 = 59;
	private int metric102 = 100;
	private int metric103 = 360;
	private int metric104 = 18;
	private int geometry1 = 2432;
	private int geometry2 = 115;
	private int geometry3 = -270;
	private int geometry4 = 270;
	private int geometry5 = 246;
	private int geometry6 = 9;
	private int geometry7 = 3;
	private int geometry8 = 27;
	private int geometry9 = 45;
	private int geometry10 = 34;
	private int geometry11 = 45;
	private int geometry12 = 130;
	private int geometry13 = 45;
	private int geometry14 = 90;
	// one row per level, eight columns each
	private Object[][] levelTable = {{new String(""), new String(""), new String(""), new Integer(4),
			new String("fon_1.png"), new String("1.mov3"), new String("10"), new String("")},
			{new String("1.dmp2"), new String("1"), new String("1"), new Integer(0), new String("fon_1.png"),
			new String("1.mov3"), new String("11"), new String("")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("2.dmp2"), new String("2"), new String("2"), new Integer(0), new String("fon_1.png"),
			new String("1.mov3"), new String("12"), new String("14")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("3.dmp2"), new String("3"), new String("3"), new Integer(0), new String("fon_1.png"),
			new String("1.mov3"), new String("15"), new String("16")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("boss_1.dmp2"), new String("boss1"), new String("boss1"), new Integer(1),
			new String("fon_1.png"), new String("1.mov3"), new String("17"), new String("")},
			{new String(""), new String(""), new String(""), new Integer(4), new String("fon_1.png"),
			new String("1.mov3"), new String("18"), new String("")},
			{new String(""), new String(""), new String(""), new Integer(8), new String(""), new String(""),
			new String(""), new String("")},
			{new String(""), new String(""), new String(""), new Integer(4), new String("fon_1.png"),
			new String("1.mov3"), new String("19"), new String("")},
			{new String("4.dmp2"), new String("4"), new String("4"), new Integer(0), new String(""),
			new String("2.mov3"), new String("10"), new String("12")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("5.dmp2"), new String("5"), new String("5"), new Integer(0), new String(""),
			new String("2.mov3"), new String("13"), new String("14")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("6.dmp2"), new String("6"), new String("6"), new Integer(3), new String(""),
			new String("2.mov3"), new String("15"), new String("16")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String(""), new String(""), new String(""), new Integer(4), new String(""), new String("2.mov3"),
			new String("17"), new String("")},
			{new String("boss_2.dmp2"), new String(""), new String("boss3"), new Integer(7), new String(""),
			new String(""), new String(""), new String("")},
			{new String(""), new String(""), new String(""), new Integer(4), new String(""), new String("2.mov3"),
			new String("18"), new String("")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String(""), new String(""), new String(""), new Integer(2), new String(""), new String(""),
			new String(""), new String("")},
			{new String("7.dmp2"), new String("7"), new String("7"), new Integer(9), new String(""),
			new String("3.mov3"), new String("10"), new String("11")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("8.dmp2"), new String("8"), new String("8"), new Integer(9), new String(""),
			new String("3.mov3"), new String("12"), new String("13")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("9.dmp2"), new String("9"), new String("9"), new Integer(9), new String(""),
			new String("3.mov3"), new String("14"), new String("15")},
			{new String(""), new String(""), new String(""), new Integer(5), new String(""), new String(""),
			new String(""), new String("")},
			{new String("boss_4.dmp2"), new String("boss4"), new String("boss4"), new Integer(6), new String(""),
			new String("3.mov3"), new String("18"), new String("")},
			{new String(""), new String(""), new String(""), new Integer(4), new String(""), new String("3.mov3"),
			new String("19"), new String("")},
			{new String(""), new String(""), new String(""), new Integer(4), new String("fon_1.png"),
			new String("1.mov3"), new String("20"), new String("")}};
	/**
	 * Each kind field holds the number in its name; as instance fields rather than constants, they
	 * could be reassigned later.
	 */
	private int kindZero = 0;
	private int kindOne = 1;
	private int kindTwo = 2;
	private int kindThree = 3;
	private int kindFour = 4;
	private int kindFive = 5;
	private int kindSix = 6;
	private int kindSeven = 7;
	/**
	 * loadStage sets this back to false each time a stage is loaded.
	 */
	private boolean stageFlag = false;
	/**
	 * Allocated once per instance with two ints.
	 */
	private int[] valuePair = new int[2];

	static {
		// Only indices 0 to 10 are written, so index 11 keeps Java's default 0; the twelve values
		// sum to 0.
		int[] is = new int[12];
		is[0] = -3;
		is[1] = 5;
		is[2] = -5;
		is[3] = 6;
		is[4] = -5;
		is[5] = 4;
		is[6] = -4;
		is[7] = 3;
		is[8] = -2;
		is[9] = 2;
		is[10] = -1;
		offsetsPrimary = is;
		// Filled the same way as the first table with a different pattern; index 11 again stays 0,
		// and these twelve values sum to 4.
		int[] is1 = new int[12];
		is1[0] = 4;
		is1[1] = 4;
		is1[2] = -5;
		is1[3] = -6;
		is1[4] = 3;
		is1[5] = 4;
		is1[6] = -2;
		is1[7] = 3;
		is1[8] = -2;
		is1[9] = 2;
		is1[10] = -1;
		offsetsSecondary = is1;
		// Index 0 is never written and stays 0, so indexSteps holds 0, 1, 2, 3, 4.
		int[] is2 = new int[5];
		is2[1] = 1;
		is2[2] = 2;
		is2[3] = 3;
		is2[4] = 4;
		indexSteps = is2;
		// Fourteen entries that never decrease and run from 1 to 5, the same length as
		// stageValues; being public and static, any class can read them without an instance.
		stageGroups = new int[]{1, 2, 2, 2, 2, 3, 4, 4, 4, 4, 5, 5, 5, 5};
	}

	/**
	 * Record counts of the tables initState allocates; each table holds its count times its
	 * stride ints.
	 */
	private int rowCapacity = 64;
	private int entryCapacity = 32;
	private int slotCapacity = 32;
	private int cellCapacity = 32;
	private int unitCapacity = 32;
	private int elementCapacity = 64;
	private int nodeCapacity = 32;
	private int pieceCapacity = 32;
	private int blockCapacity = 64;
	private int itemCapacity = 16;
	private int tokenCapacity = 64;
	private int markerCapacity = 32;
	private int[] slotsBuffer;
	private int[] cells;
	private int[] units;
	private int[] elements;
	private int[] nodes;
	private int[] pieces;
	private int[] blocks;
	private int[] itemsBuffer;
	private int[] tokens;
	private int[] markers;
	/**
	 * One flag of each kind per levelTable row, allocated in initState.
	 */
	/**
	 * The stage loadStage last read: its number and key, the ints and strings of its data with a
	 * read cursor, the progress through them and the stage extent.
	 */
	private int stageNumber = 0;
	private String resourceKey = "";
	private int[] stageInts = null;
	private String[] stageStrings = null;
	private int stageCursor = 0;
	private int stageProgress = 0;
	private int stageExtent = 0;
	private int activeIndex = -1;

	// frees every path slot, so the next level's paths are built from slot 0 again
	private void resetExtras() {
		for (int i = 0; i != paths.length; i++) {
			paths[i] = null;
		}
	}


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

    // Facing direction of the focus object

    // Focus point X

    // Focus point Y

    // Total score

    // Object kind selector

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
            setState(ref, gate);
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
                differential = objData[ref + 5] - posX;
                gapY = Math.abs(objData[ref + 6] - this.posY);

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
                    setState(ref, 2);
                }

                // Walk on only while there is ground ahead and nothing in the way
                if (collisionAt(edgeValue + horizontalTolerance, posY + 1,
                        objects, false, true, false) != 0
                        && collisionAt(edgeValue + horizontalTolerance,
                                posY, objects, false, true, false) == 0) {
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

                    setState(ref, 1);
                }

                // Runs after every walking call, whether the walker moved or turned.
                refreshBounds(ref);
            }
            else if (gate == 7) {
                // The animation is chosen by the object's kind and state. Its length sets how long
                // state 7 lasts.
                String tableName = nameFor(objData[ref]);

                Animation charsets = Animation.load(tableName,
                        keyFor(objData[ref], gate));

                // Length of the animation
                edgeValue = charsets.getLength();

                // Once the animation is over, the walker turns toward the focus point if needed.
                // It then goes to state 2 if the focus point is within 180 horizontally, otherwise
                // to state 1.
                if (temporaryMovement > edgeValue) {
                    differential = objData[ref + 5] - posX;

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
                        setState(ref, 2);
                    } else {
                        setState(ref, 1);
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
                        spawnBullet(2, (objData[ref + 5] + shotFactorX),
                                (objData[ref + 6] + shotFactorY), realignment,
                                spawnTable);
                    }

                    if (objData[ref] == 1011) {
                        spawnBullet(2004,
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
                differential = objData[ref + 5] - posX;
                gapY = Math.abs(objData[ref + 6] - this.posY);

                improved = false;
                if ((differential > 0 && directionX == 0)
                        || ((differential < 0 && directionX == 1))) {
                    improved = true;
                }

                if (Math.abs(differential) < 270 && improved
                        && Math.abs(gapY) < 2 * 64) {
                    setState(ref, 1);
                }
            }
            else if (gate == 2) {
                // State 2 goes back to walking in three cases: the focus point is faced but more
                // than 135 away; it is behind, which also flips the facing (this includes a
                // horizontal gap of 0); or the vertical gap exceeds turnRange * 3 = 108.
                differential = objData[ref + 5] - posX;
                gapY = Math.abs(objData[ref + 6] - this.posY);

                improved = false;
                if ((differential > 0 && directionX == 0)
                        || ((differential < 0 && directionX == 1))) {
                    improved = true;
                }

                if (Math.abs(differential) > 135 && improved) {
                    setState(ref, 1);
                } else if (improved == false) {
                    setState(ref, 1);

                    // The flip happens after changeState is called. The new facing is in slot 15
                    // when the next call reads it.
                    objData[ref + 15] = objData[ref + 15] == 0 ? 1 : 0;
                }
                else if (gapY > turnRange * 3) {
                    setState(ref, 1);
                }

                refreshBounds(ref);
            }
            else if (gate == 3) {
                // States 3 and 18 only play their animation and then go to state 2.
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.load(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    setState(ref, 2);
                }
            }
            else if (gate == 18) {
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.load(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    setState(ref, 2);
                }
            }
            else if (gate == 5) {
                // State 5 compares the squared distance with 2025, which is 45 squared. Example:
                // the focus point 30 across and 30 down gives 900 + 900 = 1800, so it is
                // collected.
                edgeValue = posX - objData[ref + 5];
                int edgeY = this.posY - objData[ref + 6];

                // Collected when the focus point is within 45 units
                if ((edgeValue * edgeValue + edgeY * edgeY) < 2025) {
                    setState(ref, 6);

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

                    spawnEffect(itemDrop, posX, this.posY);
                }
            }
            else if (gate == 6) {
                // State 6 loads its animation through the alternate name and key lookups, unlike
                // the other states.
                String tableName = altNameFor(objData[ref]);

                edgeValue = Animation.load(tableName,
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

                edgeValue = Animation.load(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    // State 4 plays its animation and then turns the object into the collectible
                    // state 5.
                    setState(ref, 5);
                }
            }
            else if (gate == 17) {
                // The walker box is 15 wide and 50 tall, with its bottom at the object's Y.
                // Example: X 200, Y 300 gives x 193 (15 / 2 = 7), y 250. The walker stays in state
                // 17 while hitsFocus reports a hit.
                Rect obstacle = new Rect(objData[ref + 5] - (hitWidth / 2),
                        objData[ref + 6] - hitHeight, hitWidth, hitHeight);

                if (!hitsLevel(obstacle)) {
                    setState(ref, 2);
                }
            }
            else if (gate == 29) {
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.load(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    // The chain runs 29, then 31 (held for lingerLimit, 10000), then 30, then back
                    // to 2. Each animated step waits for its animation's length.
                    setState(ref, 31);
                }
            }
            else if (gate == 31) {
                if (temporaryMovement > lingerLimit) {
                    setState(ref, 30);
                }
            }
            else if (gate == 30) {
                String tableName = nameFor(objData[ref]);

                edgeValue = Animation.load(tableName,
                        keyFor(objData[ref], gate)).getLength();

                if (temporaryMovement > edgeValue) {
                    setState(ref, 2);
                }
            }

            // gate is the state read at entry, so an object that changed state earlier in this
            // call is still checked as its old state.
            if (gate == 7 || gate == 2 || gate == 1) {
                Rect obstacle = new Rect(objData[ref + 5] - (hitWidth / 2),
                        objData[ref + 6] - hitHeight, hitWidth, hitHeight);

                if (hitsLevel(obstacle)) {
                    // Switching to 17 happens before the overlap test below, and that test still
                    // uses the entry gate.
                    setState(ref, 17);
                }
            }

            // The focus box is rebuilt on every call, because focusX, focusY, formation and kind
            // can change between calls.
            Rect collision = heroRect();

            if (gate == 7 || gate == 2 || gate == 1) {
                Rect obstacle = new Rect(objData[ref + 5] - (hitWidth / 2),
                        objData[ref + 6] - hitHeight, hitWidth, hitHeight);

                // Touching the focus box
                if (!isHeroImmune() && obstacle.intersects(collision)) {
                    // No state change follows, so event 1000 is queued on every call while the
                    // boxes overlap and the game is not paused.
                    hurtHero(1000);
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
    private Rect heroRect() {
        // The default box is 14 wide (halfWidth doubled) and 34 tall, and ends at the focus Y.
        // Example: focus (100, 194) gives x 93, y 160, 14 by 34.
        Rect collision = new Rect(posX - halfWidth, posY + yOffset,
                halfWidth << 1, -yOffset);

        // Formation 36 keeps x and width but shrinks the box to a 20-high strip ending at the
        // focus Y.
        if (heroState == 36) {
            collision.y = posY - pivotSize;
            collision.height = pivotSize;
        }

        // Formation 20 puts the box's top at the focus Y. Its left edge sits 10 right of posX,
        // or 10 left when side is 1. Width and height stay 14 by 34.
        if (heroState == 20) {
            collision.x = posX + sideOffset;

            if (facing == 1) {
                collision.x = posX - sideOffset;
            }

            collision.y = posY;
        }

        // Kind 18 ignores the focus point and the formation offsets. The box is centred on
        // scaleX(40) and ends at scaleY(640 - 160 = 480). It is 90 by 65 in formation 63,
        // otherwise 66 by 50.
        if (kind == 18) {
            if (heroState == 63) {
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
            if (option.contains(posX, posY)) {
                // The spawn X defaults to a value around posX. When randomRange(0, 100) returns
                // more than 60, it is replaced by a value drawn from the area's slot 5 and slot 21
                // figures.
                differential = posX + randomInt(-27, 27);

                if (randomInt(0, 100) > 60) {
                    differential = objData[ref + 5] + randomInt(
                            0, objData[ref + 21]
                                    - objData[ref + 5]);
                }

                // Type 4 appears 768 above the focus Y with angle 270.
                spawnBullet(4, differential,
                        (posY - 768), 270, spawnTable);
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

            if (option.contains(posX, posY)) {
                // Type 2008 spawns at a random X between the area's left and right edges. Its Y is
                // fixed at scaleY(-42), not tied to the focus point, and its angle is 270.
                spawnBullet(2008,
                        randomInt(objData[ref + 5], objData[ref + 21]),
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
            setState(ref, format);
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

                        setState(ref, 33);
                    } else {
                        objData[ref + 6] = temporaryMovement;
                    }

                    // Face the focus point
                    if (posX < objData[ref + 5]) {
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

                    edgeValue = Animation.load(tableName,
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

                    edgeValue = Animation.load(tableName,
                            keyFor(objData[ref], format)).getLength();

                    if (temporaryMovement > edgeValue) {
                        // State 39 plays its animation and then starts the orbit patrol in state
                        // 8.
                        setState(ref, 8);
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
                    setState(ref, 9);
                    seperator = 10000;
                }

                if (seperator < 0) {
                    setState(ref, 8);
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
                pointOnPath(objData[ref + 16], limitX, xOutput, zOutput);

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
                differential = posX - objData[ref + 5];
                // limitX now holds the vertical gap. It is positive when the focus Y is larger
                // than the object's Y.
                limitX = posY - objData[ref + 6];

                // Dive when the focus point is close and below
                if ((differential * differential + limitX
                        * limitX) < sightRange * sightRange
                        && limitX > 0) {
                    // The dive target is 34 above the focus point (yOffset is -34). Example: focus
                    // Y 194 gives 160. A dive starts only within sightRange (150) and when the gap
                    // is positive.
                    objData[ref + 21] = posY + yOffset;

                    if (posX < objData[ref + 5]) {
                        objData[ref + 15] = 0;
                    } else {
                        objData[ref + 15] = 1;
                    }

                    setState(ref, 32);
                }
            }

            Rect collision = heroRect();

            // The body box is 40 by 40, centred on the object. Overlap while not paused queues
            // 2006 and starts state 6.
            if (format != 6) {
                Rect obstacle = new Rect(objData[ref + 5] - bodyHalfW,
                        objData[ref + 6] - bodyHalfH, bodyHalfW << 1,
                        bodyHalfH << 1);

                if (!isHeroImmune() && obstacle.intersects(collision)) {
                    hurtHero(2006);
                    setState(ref, 6);
                }

                // In formation 59 or 60, overlap also starts state 6 without an event, even while
                // paused.
                if ((heroState == 60
                        || heroState == 59)
                        && obstacle.intersects(collision)) {
                    setState(ref, 6);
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

                if (collisionAt(objData[ref + 5]
                        + temporaryMovement, objData[ref + 6], objects,
                        false, true, false) != 0) {
                    setState(ref, 6);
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
            setState(ref, format);
        } else {
            if (state != 8 && state != 9) {
                // Charging and firing
                if (state == 7) {
                    // In state 7 the fire time is whichever comes first of shootDelay (200) and
                    // the animation length. Slot 13 limits this to one shot per visit.
                    String tableName = nameFor(objData[ref]);

                    Animation charsets = Animation.load(tableName,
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

                        spawnBullet(2005,
                                (shotFactorX + shotX),
                                (shotFactorY + shotY), angle,
                                spawnTable);

                        objData[ref + 13] = 1;
                    }

                    if (temporaryMovement > edgeValue) {
                        // When the animation ends, the runner returns to the state stored in slot
                        // 14, not a fixed one.
                        setState(ref, objData[ref + 14]);
                    }
                }
                else if (format == 6) {
                    String tableName = nameFor(objData[ref]);

                    edgeValue = Animation.load(tableName,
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

                    edgeValue = Animation.load(tableName,
                            keyFor(objData[ref], format)).getLength();

                    if (temporaryMovement > edgeValue) {
                        // State 39 plays its animation and then begins the orbit patrol in state
                        // 8.
                        setState(ref, 8);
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
                    setState(ref, 9);
                    seperator = 10000;
                }

                if (seperator < 0) {
                    setState(ref, 8);
                    seperator = 0;
                }

                objData[ref + 7] = Game.instance.time;
                objData[ref + 18] = seperator;

                limitX = (objData[ref + 17] * seperator) / 10000;

                // Position on the orbit
                int xOutput[] = new int[2];

                // Angle on the orbit
                int zOutput[] = new int[1];

                pointOnPath(objData[ref + 16], limitX, xOutput, zOutput);

                if (zOutput[0] > 90 && zOutput[0] < 270) {
                    objData[ref + 15] = state == 8 ? 1 : 0;
                } else {
                    objData[ref + 15] = state == 8 ? 0 : 1;
                }

                objData[ref + 5] = xOutput[0];
                objData[ref + 6] = xOutput[1];

                // Gap to the focus point
                differential = posX - objData[ref + 5];
                limitX = posY - objData[ref + 6];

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

                    setState(ref, 7);
                }
            }

            Rect collision = heroRect();

            if (format != 6) {
                // On overlap while not paused the runner queues 2006 and starts state 6. The
                // runner has no solid check.
                Rect obstacle = new Rect(objData[ref + 5] - bodyHalfW,
                        objData[ref + 6] - bodyHalfH, bodyHalfW << 1, bodyHalfH
                        << 1);

                if (!isHeroImmune() && obstacle.intersects(collision)) {
                    hurtHero(2006);
                    setState(ref, 6);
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

        Rect collision = heroRect();

        // trackOffset reads the "D" track of the current state's animation at the elapsed time,
        // giving the hook's X offset (true) and Y offset (false).
        Animation charsets = Animation.load(nameFor(objData[ref]),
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
                && !isHeroImmune()) {
            hurtHero(2);
        }

        // Remove the object once the animation is over
        if (duration > charsets.getLength()) {
            // The record is freed once the elapsed time passes the animation length.
            objData[ref] = 0;
        }

        // The stamp is written even after removal in the same call.
        objData[ref + 7] = Game.instance.time;
    }

    /**
     * Keeps the object at ref standing on the floor: slot 6 drops to the row above the first solid
     * within 100 rows below it at x (slot 5), the same scan that places new walkers.
     */
    private void refreshBounds(int ref) {
        objData[ref + 6] = lerpClamped(objData[ref + 6], objData[ref + 6] + 100, objData[ref + 5], false);
    }

/**
 * Runs per-frame gameplay for two stage variants. updateStage1 and updateStage2 each move the
 * player and camera through clampPosition, run their own spawning and chains of scripted events,
 * then call updateEnemies to resolve hits from the flat enemyData array and take health. All
 * timers are measured against Game.instance.time, and both stages share state 56 as the death
 * sequence. Later events in each chain wait while nextState is 14, and every event queues 14
 * again, so at most one event fires per frame. updateBullets separately walks the 13-int zone
 * records in bulletData, activates one zone at a time and fires from its two edges.
 */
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
	/**
	 * Once set, the phase 0 beam stops growing, and phase 2 scans no further than shotLength.
	 */
	private boolean shotHit = false;
	private int spriteSize = 40;
	private long actionStartTime = 0L;
	/**
	 * Anchor of the current action: the timed actions add speed * elapsed / 100000 to these
	 * values, and the pinned poses copy them straight into posX and posY.
	 */
	private int baseX = 0;
	private int baseY = 0;
	private int stageHealth = 20;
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
	private int stagePhase = 0;
	/**
	 * Drained by 5 per boss hit, so 200 hits empty it; the 700 and 500 thresholds clear
	 * phaseBReady and phaseAReady.
	 */
	private int stageEnergy = 1000;
	private  int stageLastShotTime = 0;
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
	/**
	 * `playArea` and `bossSpawnArea` share their first three arguments (72, 192, 360) and differ
	 * only in the last (320 against 480).
	 */
	private Rect cameraBounds2 = new Rect(0, 224, 360, 560);
	private Rect playArea = new Rect(72, 192, 360, 320);
	/**
	 * Rect arguments are x, y, width and height, so random targets fall in x 72 to 432 and y 192
	 * to 672.
	 */
	private Rect bossSpawnArea = new Rect(72, 192, 360, 480);
	private Rect fullBounds = new Rect(72, 0, 360, 640);
	/**
	 * The player hit box is centred on posX and posY, 54 wide and 90 tall.
	 */
	private int stageHitHalfW = 27;
	private int stageHitHalfH = 45;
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
		// The hero's own steps call this as well; outside the race stages (kinds 11 to 13 and 20
		// to 22) it only keeps the hero inside the map.
		if (this.kind < 11 || this.kind > 13 && this.kind < 20 || this.kind > 22) {
			this.posX = Helper.clamp(this.posX, 0, MapLayer.getWidth());
			return;
		}
		// Movement is recomputed from baseX/baseY plus elapsed time, not added each frame, so
		// changing heroState must also reset actionStartTime and the base.
		long elapsed = Game.instance.time - this.actionStartTime;
		if(this.heroState == 51) {
			this.posX = this.baseX - (int)(this.scrollSpeedX * elapsed / 100000L);
		}
		if(this.heroState == 52) {
			this.posX = this.baseX + (int)(this.scrollSpeedX * elapsed / 100000L);
		}
		if(this.heroState == 53) {
			this.posY = this.baseY - (int)(this.scrollSpeedY * elapsed / 100000L);
		}
		if(this.heroState == 54) {
			this.posY = this.baseY + (int)(this.scrollSpeedY * elapsed / 100000L);
		}
		if(this.heroState == 64) {
			this.posY = this.baseY - (int)(this.scrollSpeedY * elapsed / 100000L);
		}
		// Y is left unclamped in state 64 so the player can leave the top of the area, which
		// updateStage1 tests with posY < -320.
		this.posX = Helper.clamp(this.posX, this.playArea.x, this.playArea.x + this.playArea.width);
		if(this.heroState != 64) {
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
		int delta = Game.instance.time - this.lastTickTime;
		if(delta > 50) {
			this.lastTickTime = Game.instance.time;
			this.tickTotal += delta;
		}
		long elapsed = Game.instance.time - this.actionStartTime;
		clampPosition();
		// delta is reused here. A zero result from clampValue gates both the spawn wave and the
		// closing event chain below.
		delta = countObjectsInRect(-10000, 10000, -100000, 100000, 2022);
		if(heroState == 64 && posY < -320 && nextState != 21) {
			setNextState(21);
		}
		if(delta == 0 && tickTotal < 100000 ) {
			// Spawns one entry per quarter of fullBounds, but replaces the x with the player's
			// posX when the random roll is above 7.
			for(int slot = 0; slot != 4; slot++) {
				int spawnX = randomInt(fullBounds.x + fullBounds.width * slot / 4,fullBounds.x + (slot + 1) * fullBounds.width / 4);
				if(randomInt(0, 10) > 7) {
					spawnX = posX;
				}
				// A positive value passed to spawnBullet pairs with entry type 46 and a negative
				// one with type 45.
				if(randomInt(0, 10) > 5) {
					int speed = randomInt(960, 1024);
					spawnX = addPositionedEnemy(2022, spawnX, speed, 1, null);
					setState(spawnX, 46);
				} else {
					int speedNeg = -randomInt(320, 384);
					spawnX = addPositionedEnemy(2022, spawnX, speedNeg, 1, null);
					setState(spawnX, 45);
				}
				// The timer slot is indexed from spawnBullet's return value plus 21, not from the
				// loop slot.
				this.enemyTimers[spawnX + 21] = (int)this.spawnRate + randomInt(0, (int)this.spawnRate);
			}
		}
		updateEnemies();
		this.stageHealth = Helper.clamp(this.stageHealth, 0, 100);
		// Health reaching zero enters state 56 once; the state check stops the state from being
		// re-entered every frame.
		if(this.stageHealth == 0&& this.heroState != 56) {
			changeState(56);
		}
		if(this.heroState == 56) {
			int sinceDrop = Game.instance.time - this.lastDropTime;
			if(sinceDrop > 150) {
				this.lastDropTime = Game.instance.time;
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
		if(delta == 0 && tickTotal > 100000 && heroState != 64) {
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
			Menu.instance.setScreen(1);
			Game.instance.refresh();
		}
	}

	// Checks enemy entries against the player's hit box; recent hits grant a short grace period
	private void updateEnemies() {
		boolean blocked = false;
		// A hit within the last 2000 units blocks further damage for this whole pass.
		if(Game.instance.time - this.lastDropTime < 2000) {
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
					onHit();
					Rect box = new Rect(this.posX - this.stageHitHalfW, this.posY - this.stageHitHalfH, this.stageHitHalfW << 1, this.stageHitHalfH << 1);
					if(box.contains(this.enemyData[base + 1], this.enemyData[base + 2]) && !blocked) {
						spawnEffect(10, this.enemyData[base + 1], this.enemyData[base + 2]);
						if(this.stageHealth > 0) {
							this.lastDropTime = Game.instance.time;
							spawnEffect(2, this.posX, this.posY);
							this.stageHealth -= 10;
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
					Rect box = new Rect(this.posX - this.stageHitHalfW, this.posY - this.stageHitHalfH, this.stageHitHalfW << 1, this.stageHitHalfH << 1);
					if(box.contains(this.enemyData[base + 1], this.enemyData[base + 5]) && !blocked) {
						spawnEffect(12, this.enemyData[base + 1], this.enemyData[base + 5]);
						if(this.stageHealth > 0) {
							this.lastDropTime = Game.instance.time;
							spawnEffect(2, this.posX, this.posY);
							this.enemyData[base] = 0;
							this.stageHealth -= 10;
							this.shotHit = true;
						}
					}
				}
				// Type C moves the other way and is removed once its current y drops below -213.
				if(this.enemyData[base] == this.enemyC) {
					if(this.enemyData[base + 5] < -213) {
						this.enemyData[base] = 0;
					}
					Rect box = new Rect(this.posX - this.stageHitHalfW, this.posY - this.stageHitHalfH, this.stageHitHalfW << 1, this.stageHitHalfH << 1);
					if(box.contains(this.enemyData[base + 1], this.enemyData[base + 5]) && !blocked) {
						spawnEffect(12, this.enemyData[base + 1], this.enemyData[base + 5]);
						if(this.stageHealth > 0) {
							this.lastDropTime = Game.instance.time;
							spawnEffect(2, this.posX, this.posY);
							this.enemyData[base] = 0;
							this.stageHealth -= 10;
							this.shotHit = true;
						}
					}
				}
			}
		}
	}

	// Boss stage: runs the boss attack phases and the scripted events
	private void updateStage2() {
		long elapsed = Game.instance.time - this.actionStartTime;
		long sinceStart = Game.instance.time - this.stageStartTime;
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
		if(this.stagePhase == 2 && !this.triggerE && this.nextState != 14) {
			changed = true;
			this.triggerE = true;
			this.eventId = 520;
			changeState(50);
		}
		if(this.stagePhase == 7) {
			int sincePhase = Game.instance.time - this.phaseStart;
			if(sincePhase > 1000 && !this.triggerF && this.nextState != 14) {
				changed = true;
				this.triggerF = true;
				this.eventId = 214;
				changeState(50);
			}
		}
		if(changed) {
			setNextState(14);
			Menu.instance.setScreen(1);
			Game.instance.refresh();
		}
		// Phase 0 waits 5000 units after lastPhaseTick, which is set when phase 1 starts, so
		// attack waves begin at most every 5000 units.
		if(Game.instance.time - this.lastPhaseTick > 5000 && this.stagePhase == 0) {
			this.stagePhase = 1;
			this.phaseStart = Game.instance.time;
			this.lastPhaseTick = Game.instance.time;
			this.phaseSpawned = false;
		}
		if(this.stagePhase == 1) {
			int sincePhase = Game.instance.time - this.phaseStart;
			// Phase 1 lasts as long as this animation; the wave is spawned once, 250 units in.
			Animation anim = Animation.load("boss_3.anm3", "12");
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
				this.stagePhase = 0;
			}
		}
		updateEnemies();
		this.stageHealth = Helper.clamp(this.stageHealth, 0, 100);
		// While the aim point sits within bossX ±45 and from bossY - 90 to bossY, every shot over
		// 100 units apart drains 5 energy and spawns an effect near it.
		if(this.weaponType == 1) {
			int sinceShot = Game.instance.time - this.stageLastShotTime;
			if(sinceShot > 100) {
				Rect box = new Rect(this.bossX - this.rangeHalfW, this.bossY - this.rangeHalfH, this.rangeHalfW << 1, this.rangeHalfH);
				if(box.contains(this.posX, this.posY - this.lockOffsetY)) {
					this.stageLastShotTime = Game.instance.time;
					this.stageEnergy -= 5;
					this.stageEnergy = Helper.clamp(this.stageEnergy, 0, 1000);
					int aimX = this.randomInt(this.posX - 25, this.posX + 25);
					int aimY = this.randomInt(this.posY - this.lockOffsetY - 25, this.posY - this.lockOffsetY + 25);
					spawnEffect(9, aimX, aimY);
				}
			}
		}
		if(this.stageHealth == 0 && this.heroState != 56) {
			changeState(56);
		}
		if(this.heroState == 56) {
			int sinceDrop = Game.instance.time - this.lastDropTime;
			if(sinceDrop > 150) {
				this.lastDropTime = Game.instance.time;
				int dropX = this.randomInt(this.posX - 25, this.posX + 25);
				int dropY = this.randomInt(this.posY - 25, this.posY + 25);
				spawnEffect(9, dropX, dropY);
			}
			if(elapsed > 3000L && nextState == 11) {
				setNextState(13);
			}
		}
		if(this.phaseBReady && this.stageEnergy < 700) {
			this.phaseBReady = false;
		}
		if(this.phaseAReady && this.stageEnergy < 500) {
			this.phaseAReady = false;
		}
		// Both thresholds crossed while idle starts the repeating boss cycle, which replaces phase
		// 1 waves.
		if( !this.phaseBReady && !this.phaseAReady && this.stagePhase == 0) {
			this.stagePhase = 2;
			this.phaseStart = Game.instance.time;
			this.phaseSpawned = false;
		}
		if(this.stagePhase == 2) {
			int sincePhase = Game.instance.time - this.phaseStart;
			int phaseLength = Animation.load("boss_3.anm3", "18").getLength();
			if(sincePhase > 800 && !this.phaseSpawned) {
				this.phaseSpawned = true;
				// Drops a single type A entry 72 below the boss, 800 units into phase 2.
				spawnEnemy(this.bossX, this.bossY + 72, 0, this.enemyA);
			}
			if(sincePhase > phaseLength) {
				this.stagePhase = 3;
				this.phaseStart = Game.instance.time;
			}
		}
		// Phases 3 to 6 loop: the boss moves between y 160 and -320 over 2000, rains type A entries
		// for 5000, returns, then waits 8000 before repeating.
		if(this.stagePhase == 3) {
			sinceStart = Game.instance.time - this.phaseStart;
			this.bossY = Helper.easedPosition(160L, -320L, 2000L, sinceStart, 10L);
			if(sinceStart > 2000) {
				this.stagePhase = 4;
				this.phaseStart = Game.instance.time;
			}
		}
		if(this.stagePhase == 4) {
			sinceStart = Game.instance.time - this.phaseStart;
			int sinceSpawn = Game.instance.time - this.lastPhaseTick;
			if(sinceSpawn > 500) {
				// Spawns at bossSpawnArea.y - 480, which is -288, at most every 500 units.
				spawnEnemy(this.randomInt(this.bossSpawnArea.x, this.bossSpawnArea.x + this.bossSpawnArea.width),this.bossSpawnArea.y - 480, 0, this.enemyA);
				this.lastPhaseTick = Game.instance.time;
			}
			if(sinceStart > 5000) {
				this.stagePhase = 5;
				this.phaseStart = Game.instance.time;
			}
		}
		if(this.stagePhase == 5) {
			sinceStart = Game.instance.time - this.phaseStart;
			this.bossY = Helper.easedPosition(-320L, 160L, 2000L, sinceStart, 10L);
			if(sinceStart > 2000) {
				this.stagePhase = 6;
				this.phaseStart = Game.instance.time;
			}
		}
		if(this.stagePhase == 6) {
			sinceStart = Game.instance.time - this.phaseStart;
			if(sinceStart > 8000) {
				this.stagePhase = 3;
				this.phaseStart = Game.instance.time;
			}
		}
		// Empty energy ends the fight from any phase; after 5000 units state 12 is queued if
		// nextState is still 11.
		if(this.stageEnergy == 0 && this.stagePhase != 7) {
			this.stagePhase = 7;
			this.phaseStart = Game.instance.time;
			onHit();
		}
		if(this.stagePhase == 7) {
			int sincePhase = Game.instance.time - this.phaseStart;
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
			int sinceLeft = Game.instance.time - this.bulletData[this.activeBullet + 10];
			// type is reused as the time since the right side last fired.
			type = Game.instance.time - this.bulletData[this.activeBullet + 11];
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
				addPositionedEnemy(speed, leftX, scanUp(this.bulletData[this.activeBullet + 3], leftX, false),
						1, null);
				this.bulletData[this.activeBullet + 10] = Game.instance.time;
				this.bulletData[this.activeBullet + 4]--;
			}
			if(type > this.bulletData[this.activeBullet + 9] && this.bulletData[this.activeBullet + 5] > 0
					&& this.distOutsideRight(rightX) < this.bulletData[this.activeBullet + 7] && distSum < limit) {
				addPositionedEnemy(speed, rightX, scanUp(this.bulletData[this.activeBullet + 3], rightX, false),
						0, null);
				int[] dints = this.bulletData;
				speed = this.activeBullet;
				dints[speed + 11] = Game.instance.time;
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
					if(box.contains(this.posX, this.posY) && isHeroOnGround()) {
						this.activeBullet = base;
						this.bulletData[this.activeBullet + 10] = Game.instance.time;
						this.bulletData[this.activeBullet + 11] = Game.instance.time;
					}
				}
			}
		}
	}

	/**
	 * Enters the given state and keeps it in nextState, the state the pause dialog returns to.
	 */
	private void setNextState(int newState) {
		this.nextState = newState;
		// A stage's message (state 14) shows the event the stage chose.
		if (newState == 14) {
			textIndex = eventId;
		}
		setState(newState);
	}

	// How far x lies left of the visible area; 0 when it is on screen or to its right
	private int distOutsideLeft(int x) {
		return Math.max(0, MapLayer.cameraX() - x);
	}

	// How far x lies right of the visible area; 0 when it is on screen or to its left
	private int distOutsideRight(int x) {
		return Math.max(0, x - (MapLayer.cameraX() + 360));
	}


/*
 * Draws the hero and its beam, moves it, drains its health and builds its collision points. The
 * static skill levels and bomb count are shared by every Hero, and getSkillValue reads them to set
 * the drain rate in updateHealth. drawActor also changes state as it draws: it grows or cuts the
 * beam against isBlocked, keeps shotHit and prevShotLength between frames, and ends action 38
 * through changeAction. updateMove and updateHealth measure elapsed time from their own start
 * fields, so those fields must be set when a move or a drain begins.
 */
	/**
	 * Used by updateMove as the distance per 100000 time units; 12000 gives 60 pixels after 500
	 * units.
	 */
	private long			normalSpeed				= 12000L;
	private long			altSpeed				= 5000L;
	private int				shotRange				= 300;
	
	/**
	 * Static, so shared by all instances; restoreSkills copies the first five entries back into
	 * skillLevels.
	 */
	private static int[]	savedSkillLevels		= null;
	private static int		savedBombCount			= 0;
	
	/**
	 * Must be allocated with at least five entries before getSkillLevel, getSkillValue or
	 * restoreSkills runs, since it starts null.
	 */
	private static int[]	skillLevels	= null;
	private static int		bombCount	= 0;
	
	/**
	 * Per-level values for skills 0 to 4, chosen in getSkillValue by the skill's current level
	 * from 0 to 4.
	 */
	private int				skill0Lv0				= 100;
	private int				skill0Lv1				= 90;
	private int				skill0Lv2				= 85;
	private int				skill0Lv3				= 80;
	private int				skill0Lv4				= 75;
	
	private int				skill1Lv0				= 1000;
	private int				skill1Lv1				= 700;
	private int				skill1Lv2				= 600;
	private int				skill1Lv3				= 500;
	private int				skill1Lv4				= 400;
	
	private int				skill2Lv0				= 100;
	private int				skill2Lv1				= 90;
	private int				skill2Lv2				= 85;
	private int				skill2Lv3				= 80;
	private int				skill2Lv4				= 75;
	
	private int				skill3Lv0				= 1000;
	private int				skill3Lv1				= 700;
	private int				skill3Lv2				= 600;
	private int				skill3Lv3				= 500;
	private int				skill3Lv4				= 450;
	
	private int				skill4Lv0				= 100;
	private int				skill4Lv1				= 90;
	private int				skill4Lv2				= 85;
	private int				skill4Lv3				= 80;
	private int				skill4Lv4				= 75;

	/**
	 * Starts null and needs at least 14 ints before updateHitbox fills it as seven x,y pairs.
	 */
	private int[]			hitboxPoints			= new int[14];
	
	private int				hitHalfWidth			= 7;
	private int				hitHalfWideWidth		= 11;
	private int				hitTopOffset			= -35;
	private int				hitHalfNarrowWidth		= 7;
	private int				hitBottomOffset			= -34;
			
	private int				shotStepMax				= 100;
	private int				flameOffset				= 6;
	private int				maxShotLength			= 100;
	/**
	 * Only 1, which lowers posX, and 2, which raises it, move the hero; any other value leaves
	 * posX unchanged.
	 */
	private int				moveDir					= 0;
	
	private long			moveStartTime			= 0;
	
	/**
	 * Value of posX when the move began; updateMove computes the position from it and does not add
	 * to the previous frame's posX.
	 */
	private int				moveOrigin				= 0;
	
	
	/**
	 * Reset only after a drain tick, so elapsed time builds up over frames until it passes 40.
	 */
	private long			healthTickTime			= 0;
	
	/**
	 * Kept between 0 and 10000 by the clamp in updateHealth.
	 * Reduced by fireCost on every shot and clamped to 0..10000.
	 * Scales the L4 bar as health * barOffset / 10000; below 1000 the extra "26" animation is
	 * shown.
	 */
	private int 			health					= 10000;
	private int				shotLength				= 0;

	/**
	 * Beam length reached by the last frame, so the phase 0 scan tests only the new pixels.
	 */
	private int				prevShotLength			= 0;
	
	
	private boolean 		hasSphere 				= false;
	

	private void drawActor(Graphics g)
	{
		int x = posX - MapLayer.cameraX();
		int y = posY - MapLayer.cameraY();
		
		long elapsed = Game.instance.time - actionStartTime;
		
		String animName = actionAnim(heroState);
		
		boolean rev = false;
		
		// rev is true only for the actions listed below and is passed to every hero and sphere
		// draw; the beam draws pass true or false directly.
		if (heroState == 37 && (variant == 0 || variant == 2))
		{
			rev = true;
		}
		else if (heroState == 60 || heroState == 59)
		{
			rev = true;
		}
		else if	(heroState == 11
				|| heroState == 10
				|| heroState == 16
				|| heroState == 14
				|| heroState == 18
				|| heroState == 38
				|| heroState == 28
				|| heroState == 26
				|| heroState == 30
				|| heroState == 36
				|| heroState == 20
				|| heroState == 45
				|| heroState == 46
				|| heroState == 47
				|| heroState == 48
				|| heroState == 49
				)
		{
			rev = true;
		}
		
		String animFile = "hero.anm3";

		boolean flip = false;
		
		if (facing == 0) flip = true;
		
		// Phase 0 draws a beam that grows from the FIRE anchor, tiles segment "12" along it and
		// puts flame "11" just past its tip.
		if (heroState == 37)
		{
			if (variant == 0)
			{
				Animation shotAnim = Animation.load(animFile, animName);
				int shotAnimX = Animation.getOffsetX(shotAnim, "FIRE");
				int shotAnimY = Animation.getOffsetY(shotAnim, "FIRE");
				
				Animation shotLine = Animation.load("shot.anm3", "12");
				int shotLineLen = Animation.getOffsetX(shotLine, "D");
				
				if (facing == 0)
				{
					shotAnimX = -shotAnimX;
					shotLineLen = -shotLineLen;
				}
				
				shotAnimX += posX;
				shotAnimY += posY;
			
				int step = 0;
				
				int px = 0;
				
				// the shot grows with time until it is blocked
				if (!shotHit)
				{
					// The length comes from Helper.steppedValue over the elapsed action time,
					// shotStepMax and shotRange.
					shotLength = Helper.steppedValue(elapsed, 0, 0, shotStepMax, shotRange);
					
					// With prev 40 and new 55, count is 15 and the loop tests anchor+41 through
					// anchor+55, because px moves before each test.
					int count = shotLength - prevShotLength;

					px = shotAnimX + prevShotLength;
					
					if (facing == 0)
					{
						px = shotAnimX - prevShotLength;
					}
		
					for (step = 0; step != count; step++)
					{
						if (facing == 0) px --;
						else px ++;

						if (isBlocked(px, shotAnimY))
						{
							shotHit = true;

							// If the third step (step 2) is blocked at anchor+43, shotLength
							// becomes 42, the last pixel that was clear.
							shotLength = prevShotLength + step;
							
							break;
						}
					}
				}
				
				prevShotLength = shotLength;
				
				shotAnimX -= MapLayer.cameraX();
				shotAnimY -= MapLayer.cameraY();
				
				// The clip's x and width trim the tiled segments to the beam; its y of 0 and
				// height of 640 leave the vertical extent open.
				Rect clip = new Rect(shotAnimX, 0, shotLength, 640);
				
				if (facing == 0)
				{
					clip = new Rect(shotAnimX-shotLength, 0, shotLength, 640);
				}
				
				TextRenderer.restoreClip(clip);

				// The +1 covers a part segment: with length 100 and a 32-pixel segment, four tiles
				// are drawn and the clip trims the rest.
				int shotLineCount = shotLength/Math.abs(shotLineLen) + 1;
				
				for (step= 0; step != shotLineCount; step++)
				{
					Animation.drawFrame(g, "12", "shot.anm3", flip, shotAnimX+shotLineLen*step, shotAnimY, Game.instance.time, actionStartTime, true, false);
				}
				
				TextRenderer.restoreClip(null);
				
				int flameStartX = 0;
				
				// The flame sits flameOffset pixels past the tip, on the side the hero faces.
				if (facing == 0) flameStartX = -shotLength-flameOffset;
				else flameStartX = shotLength+flameOffset;
				
				Animation.drawFrame(g, "11", "shot.anm3", flip, shotAnimX+flameStartX, shotAnimY, Game.instance.time, actionStartTime, true, false);
			}
		}
		
		if (heroState == 37)
		{
			if (variant == 2)
			{
				Animation shotAnim = Animation.load(animFile, animName);
				int shotAnimX = Animation.getOffsetX(shotAnim, "FIRE");
				int shotAnimY = Animation.getOffsetY(shotAnim, "FIRE");
				
				Animation shotLine = Animation.load("shot.anm3", "19");
				int shotLineLen = Animation.getOffsetX(shotLine, "D");
				
				if (facing == 0)
				{
					shotAnimX = -shotAnimX;
					shotLineLen = -shotLineLen;
				}
				
				shotAnimX += posX;
				shotAnimY += posY;
			
				// Phase 2 scans again from the anchor every frame, up to maxShotLength, or to
				// shotLength once shotHit is set, so the beam shortens when the blocking moves.
				int count = maxShotLength;
				
				if (shotHit) count = shotLength;
				
				int px = shotAnimX;
				int py = shotAnimY;
				
				int step = 0;
				
				for (step = 0; step != count; step++)
				{
					if (facing == 0) px --;
					else px ++;

					if (isBlocked(px, py))
					{
						// the shot stops where it is blocked
						count = step;
						break;
					}
				}
				
				// Storing the phase 2 length here lets a later phase 0 scan continue from it.
				prevShotLength = count;
				
				shotAnimX -= MapLayer.cameraX();
				shotAnimY -= MapLayer.cameraY();
				
				Rect clip = new Rect(shotAnimX, 0, count, 640);
				
				if (facing == 0)
				{
					clip = new Rect(shotAnimX-count, 0, count, 640);
				}
				
				TextRenderer.restoreClip(clip);

				int shotLineCount = count/Math.abs(shotLineLen) + 1;
				
				for (step= 0; step != shotLineCount; step++)
				{
					Animation.drawFrame(g, "19", "shot.anm3", flip, shotAnimX+shotLineLen*step, shotAnimY, Game.instance.time, actionStartTime, true, false);
				}
				
				TextRenderer.restoreClip(null);
				
				int flameStartX = 0;
				
				if (facing == 0) flameStartX = -count;
				else flameStartX = count;

				Animation.drawFrame(g, "18", "shot.anm3", flip, shotAnimX+flameStartX, shotAnimY, Game.instance.time, actionStartTime, true, false);
			}
		}
		
		if (heroState == 38)
		{
			// Action 37's animation name gives the same FIRE anchor the beam had while it was
			// firing.
			String prevAnimName = actionAnim(37);
			
			Animation shotAnim = Animation.load(animFile, prevAnimName);
			int shotAnimX = Animation.getOffsetX(shotAnim, "FIRE");
			int shotAnimY = Animation.getOffsetY(shotAnim, "FIRE");
			
			Animation shotLine = Animation.load("shot.anm3", "12");
			int shotLineLen = Animation.getOffsetX(shotLine, "D");
			
			if (facing == 0)
			{
				shotAnimX = -shotAnimX;
				shotLineLen = -shotLineLen;
			}
			
			shotAnimX += posX;
			shotAnimY += posY;
			
			shotAnimX -= MapLayer.cameraX();
			shotAnimY -= MapLayer.cameraY();
			
			Rect clip = new Rect(shotAnimX, 0, shotLength, 640);
			
			if (facing == 0)
			{
				clip = new Rect(shotAnimX-shotLength, 0, shotLength, 640);
			}
			
			TextRenderer.restoreClip(clip);
			
			Animation lineAnim = Animation.load("shot.anm3", "13");
			// The length of segment "13" decides when action 38 ends and the hero returns to
			// heroState 10.
			int duration = lineAnim.getLength();
			
			int shotLineCount = shotLength/Math.abs(shotLineLen) + 1;
			
			for (int step = 0; step != shotLineCount; step++)
			{
				Animation.drawFrame(g, "13", "shot.anm3", flip, shotAnimX+shotLineLen*step, shotAnimY, Game.instance.time, actionStartTime, false, false);
			}

			if (elapsed > duration)
			{
				changeState(10);
			}
			
			TextRenderer.restoreClip(null);
		}

		// Actions 59 and 60 draw from the sphere file; when hasSphere is set, animation "27" from
		// the boss file is drawn on top at the same spot.
		if (heroState == 60 || heroState == 59)
		{
			String sphereAnimFile = "hero_sphere.anm3";
			
			Animation.drawFrame(g, animName, sphereAnimFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
			
			if (hasSphere)
			{
				String swordAnimFile = "boss_4.anm3";
				
				Animation.drawFrame(g, "27", swordAnimFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
			}
		}
		else if (isBlinking())
		{
			// Draws the hero only when time % 200 is above 100: at time 1150 the hero shows, at
			// 1050 it does not.
			if (Game.instance.time%(200) > 100)
			{
				Animation.drawFrame(g, animName, animFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
			}
		}
		else
		{
			Animation.drawFrame(g, animName, animFile, flip, x, y, Game.instance.time, actionStartTime, rev, false);
		}
	}

	/**
	 * With posX 100 and posY 194 the points are (93,194), (107,194), (89,159), (111,159),
	 * (93,160), (107,160) and a centre of (100,194).
	 */
	private void updateHitbox()
	{
		hitboxPoints[0] = posX - hitHalfWidth;
		hitboxPoints[1] = posY;
		hitboxPoints[2] = posX + hitHalfWidth;
		hitboxPoints[3] = posY;
		
		hitboxPoints[4] = posX - hitHalfWideWidth;
		hitboxPoints[5] = posY + hitTopOffset;
		hitboxPoints[6] = posX + hitHalfWideWidth;
		hitboxPoints[7] = posY + hitTopOffset;
		
		hitboxPoints[8] = posX - hitHalfNarrowWidth;
		hitboxPoints[9] = posY + hitBottomOffset;
		hitboxPoints[10] = posX + hitHalfNarrowWidth;
		hitboxPoints[11] = posY + hitBottomOffset;
		
		hitboxPoints[12] = posX;
		hitboxPoints[13] = posY;
	}
	
	private void applyGravity()
	{
		long elapsed = Game.instance.time - moveStartTime;
		
		// Actions 18 and 30 use altSpeed, so 500 units move the hero 25 pixels instead of 60.
		long speed = normalSpeed;
		if (heroState == 18 || heroState == 30)
		{
			speed = altSpeed;
		}
		
		if (moveDir == 1)
		{
			posX = moveOrigin - (int)(speed*elapsed/100000L);
		}

		if (moveDir == 2)
		{
			posX = moveOrigin + (int)(speed*elapsed/100000L);
		}
	}

	/**
	 * Only actions 37, 59, 60 and 63 drain health, and only in phases 0, 2, 4 and 5; phases 1 and
	 * 3 leave it unchanged.
	 */
	private void updateHealth()
	{
		long elapsed = Game.instance.time - healthTickTime;

		boolean active = false;

		if (heroState == 37) active = true;
		if (heroState == 59) active = true;
		if (heroState == 60) active = true;
		if (heroState == 63) active = true;

		if (active)
		{
			// The variant picks the skill table, so variant 2 at level 3 drains 80 per 100 time units.
			int dec = getSkillValue(variant);
			
			if (variant == 0 || variant == 2 || variant == 4 || variant == 5)
			{
				if (elapsed > 40)
				{
					healthTickTime = Game.instance.time;
					
					// The product is worked out as a long: dec 100 over 50 elapsed units takes 50
					// health, so a full 10000 lasts 10000 units.
					health = (int)(health - dec*elapsed/100);

					health = Helper.clamp(health, 0, 10000);
					
					// Each phase that runs out of health ends in its own action; phase 4 also
					// resets phase to 0 before the change.
					if (health == 0)
					{
						if (variant == 0)
						{
							changeState(38);
						}
						if (variant == 2)
						{
							changeState(10);
						}
						if (variant == 4)
						{
							variant = 0;
							changeState(10);
						}
						if (variant == 5)
						{
							changeState(61);
						}
					}
				}
			}
		}
	}

	public static int getSkillLevel(int id)
	{
		return skillLevels[id];
	}
	
	public static void setSkillLevel(int id, int skillLevel)
	{
		skillLevels[id] = skillLevel;
	}

	public static int getBombCount()
	{
		return bombCount;
	}
	
	public static void setBombCount(int cnt)
	{
		bombCount = cnt;
	}
	
	/**
	 * Copies each value into the existing array, so the saved array and skillLevels stay separate.
	 */
	private static void resetProgress()
	{
		bombCount = savedBombCount;
		for (int i = 0; i != 5; i++)
		{
			skillLevels[i] = savedSkillLevels[i];
		}
	}
	
	// value of the given skill at its current level
	private int getSkillValue(int skill)
	{
		// A level outside 0 to 4, or a skill above 5, returns 0.
		int result = 0;
		
		if (skill == 0)
		{
			switch (skillLevels[0])
			{
				case 0:
					result = skill0Lv0;
					break;
				case 1:
					result = skill0Lv1;
					break;
				case 2:
					result = skill0Lv2;
					break;
				case 3:
					result = skill0Lv3;
					break;
				case 4:
					result = skill0Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 1)
		{
			switch (skillLevels[1])
			{
				case 0:
					result = skill1Lv0;
					break;
				case 1:
					result = skill1Lv1;
					break;
				case 2:
					result = skill1Lv2;
					break;
				case 3:
					result = skill1Lv3;
					break;
				case 4:
					result = skill1Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 2)
		{
			switch (skillLevels[2])
			{
				case 0:
					result = skill2Lv0;
					break;
				case 1:
					result = skill2Lv1;
					break;
				case 2:
					result = skill2Lv2;
					break;
				case 3:
					result = skill2Lv3;
					break;
				case 4:
					result = skill2Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 3)
		{
			switch (skillLevels[3])
			{
				case 0:
					result = skill3Lv0;
					break;
				case 1:
					result = skill3Lv1;
					break;
				case 2:
					result = skill3Lv2;
					break;
				case 3:
					result = skill3Lv3;
					break;
				case 4:
					result = skill3Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 4)
		{
			switch (skillLevels[4])
			{
				case 0:
					result = skill4Lv0;
					break;
				case 1:
					result = skill4Lv1;
					break;
				case 2:
					result = skill4Lv2;
					break;
				case 3:
					result = skill4Lv3;
					break;
				case 4:
					result = skill4Lv4;
					break;
				default:
					break;
			}
		}
		else if (skill == 5)
		{
			// Skill 5 does not depend on any level and always returns the level 0 value of skill
			// 4.
			result = skill4Lv0;
		}
		
		return result;
	}

	/**
	 * True while the grace time after the last hit runs, so drawActor makes the hero blink.
	 */
	private boolean isBlinking()
	{
		return Game.instance.time - lastHitTime < graceTime;
	}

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
	private long heroDropSpeed = 9000L;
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
	 * Overwritten with posX at the start of updateAction and reset after anchor jumps, so it holds
	 * the position before the current frame's movement.
	 */
	private int prevPosX = posX;
	private int prevPosY = posY;
	/**
	 * Probe point that action 24 tests against blockers when its animation ends.
	 */
	private int heroTargetX = posX;
	private int heroTargetY = posY;
	/**
	 * Set to 1 when the hero lands on a type-3 blocker or drops below MapLayer.getHeight().
	 */
	private int endFlag = 20;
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
	private boolean fired = false;
	private int[] objectTable = null;
	private int healAccum = 0;
	private int healTime = 0;

	/**
	* This method updates the hero according to the current action:
	*/
	private void requestUpdate(boolean updatePrevious) {
		// The race's car (actions 50 to 56 and 64) is moved by clampPosition in the race's own
		// update, on a road with no map under it to probe.
		if (heroState >= 50 && heroState <= 56 || heroState == 64) {
			return;
		}

		// Computed once per call from the start time of the action on entry. A branch that calls
		// setAction still reads this value for the rest of the frame.
		long waitedTime = Game.instance.time - actionStartTime;

		/**
		* Remember the current position as the previous one:
		*/
		if (updatePrevious) {
			prevPosX = posX;
			prevPosY = posY;
		}

		// Horizontal walk at gravityFall speed: after 200 time units posX = baseX ± 12500 * 200 /
		// 100000 = 25, with y held at baseY.
		if (heroState == 11) {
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
		else if (heroState == 10) {
			this.posX = this.baseX;
			this.posY = this.baseY;
		}
		else if (heroState == 34) {
			this.posY = this.baseY;

			// After rushLimit the hero returns to the default pose; until then he moves at
			// rushSpeed along the facing direction.
			if (waitedTime > this.rushLimit) {
				changeState(10);
			} else if (this.facing == 0) {
				this.posX = this.baseX - (int) (this.rushSpeed * waitedTime / 100000L);
			} else {
				this.posX = this.baseX + (int) (this.rushSpeed * waitedTime / 100000L);
			}
		}
		else if (heroState == 60) {
			if (this.facing == 0) {
				this.posX = this.baseX - (int) (this.gravityFall * waitedTime / 100000L);
			} else {
				this.posX = this.baseX + (int) (this.gravityFall * waitedTime / 100000L);
			}
			this.posY = this.baseY;
		}
		else if (heroState == 59) {
			this.posX = this.baseX;
			this.posY = this.baseY;
		}
		else if (heroState == 39) {
			/**
			* Wait until the animation has played:
			*/
			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			// The animation length doubles as the duration of action 39; the trigger fires only
			// once it has fully played.
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {

				changeState(10);

				// Fire the trigger that was hit:
				triggerTile(hitSlot);

			}
		}
		else if (heroState == 48) {
			// The gain uses the time since the previous frame rather than since the action began,
			// because healTime is moved forward every call.
			long deltaTime = (Game.instance.time - this.healTime);
			this.healAccum += ((int) deltaTime) * this.healRate;

			/**
			* Clamp value range:
			*/
			this.healAccum = Helper.clamp(this.healAccum, 0, 100000);

			/**
			* Set time to catch the 
			* time difference the next time:
			*/
			this.healTime = Game.instance.time;

			/**
			* When full, change action and mode:
			*/
			if (this.healAccum == 100000) {
				// The clamp makes exactly 100000 reachable, so this test catches a full charge
				// even when the last step overshoots.
				changeState(49);
				changeMode(24);
			}
		}
		/**
		* Nothing to update here:
		*/
		else if (heroState == 49) {
		}
		else if (heroState == 40) {
			this.posX = this.baseX;
			this.posY = this.baseY;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int f = anim.getLength();

			/**
			* Go to default pose:
			*/
			if (waitedTime > f) {
				changeState(10);

				// grabbedSlot is a slot number; multiplying by 16 gives the object-table record
				// base that applyObjectTile expects.
				if (grabbedSlot != -1) {
					applyObjectTile(grabbedSlot * 16);
				}
			}
		} else if (heroState == 41) {
			this.posX = this.baseX;
			this.posY = this.baseY;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int f = anim.getLength();

			if (waitedTime > f) {
				/**
				* Go to default pose:
				*/
				changeState(10);
				// The end of action 41 is recorded in lastHitTime, just as the end of action 43
				// is.
				lastHitTime = Game.instance.time;
			}
		}
		/**
		* The shooting state:
		*/
		else if (heroState == 37 && variant == 1) {
			// When variant is not 1, action 37 does not match this branch and reaches the final
			// else, which only pins the hero to base.
			this.posX = this.baseX;
			this.posY = this.baseY;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int f = anim.getLength();

			if (waitedTime > f) {
				/**
				* Go to default pose:
				*/
				changeState(10);
			}

			// The fired flag limits this to one bullet per shot, spawned once the elapsed time
			// passes fireDelay (150).
			if (variant == 1 && waitedTime > fireDelay && !fired) {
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
				spawnBullet(6, this.posX + x, this.posY + y, a, bullets);

				/**
				* Reduce energy:
				*/
				int m = fireCost(variant);
				// The cost is subtracted first and then clamped, so energy never goes below 0 even
				// when the cost exceeds what is left.
				health -= m;

				/**
				* Clamp fire energy:
				*/
				health = Helper.clamp(health, 0, 10000);
			}
		}
		else if (heroState == 12) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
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
					this.posY = scanUp(this.posY, this.posX, true);
				} else {
					this.posY = lerpClamped(this.posY, 2500, this.posX, true);
				}

				changeState(10);
			}
		}
		else if (heroState == 13) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			// The previous position is reset every frame, so no movement is recorded while the
			// animation plays.
			this.prevPosX = this.posX;
			this.prevPosY = this.posY;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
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
				changeState(14);
			}
		} else if (heroState == 14) {
			// The hero rises for pushLimit: at 200 units he is 24 pixels forward and 27 pixels up
			// from base.
			if (waitedTime > pushLimit) {
				changeState(15);
			} else {
				if (this.facing == 0) {
					this.posX = this.baseX - (int) (this.pushSpeed * waitedTime / 100000L);
				} else {
					this.posX = this.baseX + (int) (this.pushSpeed * waitedTime / 100000L);
				}

				this.posY = this.baseY - (int) (this.jumpRise * waitedTime / 100000L);
			}
		} else if (heroState == 35) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();

			if (waitedTime > actionLength) {
				changeState(10);
			}
		} else if (heroState == 15) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				changeState(16);
			}
		} else if (heroState == 16) {
			if (this.facing == 0) {
				this.posX = this.baseX - (int) (this.pushSpeed * waitedTime / 100000L);
			} else {
				this.posX = this.baseX + (int) (this.pushSpeed * waitedTime / 100000L);
			}

			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			// (pushLimit << 2) / 4 equals pushLimit, so the descent also lasts 200 units before
			// action 18.
			if (waitedTime > (this.pushLimit << 2) / 4L) {
				changeState(18);
			}

			// Clamped every frame of the descent, after posX and posY are computed.
			clampPosition();
		} else if (heroState == 18) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			applyGravity();
			clampPosition();
		} else if (heroState == 42) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			applyGravity();
			clampPosition();
		} else if (heroState == 17) {

			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				changeState(10);
			}
		} else if (heroState == 58) {

			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				changeState(47);
			}
		} else if (heroState == 43) {

			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				changeState(10);
				lastHitTime = Game.instance.time;
			}
		} else if (heroState == 31) {
			// A slide lasting dropLimit (700), which by its end covers 9000 * 700 / 100000 = 63
			// pixels sideways and 84 pixels up, then hands over to action 15.
			if (waitedTime > this.dropLimit) {
				changeState(15);
			} else {
				if (this.facing == 0) {
					this.posX = this.baseX - (int) (this.heroDropSpeed * waitedTime / 100000L);
				} else {
					this.posX = this.baseX + (int) (this.heroDropSpeed * waitedTime / 100000L);
				}

				this.posY = this.baseY - (int) (this.slideSpeed * waitedTime / 100000L);
			}
		} else if (heroState == 19 || heroState == 32 || heroState == 33) {

			// Actions 19, 32 and 33 all wait for their animations and then move on to action 20.
			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				changeState(20);
			}
		} else if (heroState == 24) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				// Probes the stored target point; a result of 2 puts the hero at the clamped edge
				// on the far side of the target and turns him away from his original side.
				int i = collisionAt(this.heroTargetX, this.heroTargetY, this.blockers, false, false, true);
				if (i == 2) {
					if (sideOf(this.heroTargetX, this.heroTargetY) == 0) {
						this.facing = 1;
						this.posX = clamp(this.heroTargetX, this.heroTargetY, 1);
					} else {
						this.facing = 0;
						// Facing left, the hero is also shifted bounceOffset (9) pixels left of
						// the clamped edge.
						this.posX = clamp(this.heroTargetX, this.heroTargetY, 0) - this.bounceOffset;
					}
				}
				changeState(20);
			}
		} else if (heroState == 21) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				// Only the x offset of anchor "D" is applied; the y value is read and discarded.
				int diffX = Animation.getOffsetX(anim, "D");
				Animation.getOffsetY(anim, "D");

				if (this.facing == 0) {
					diffX = -diffX;
				}

				this.posX += diffX;

				changeState(10);
			}
		} else if (heroState == 22) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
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

				changeState(18);
			}
		} else if (heroState == 23) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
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

				changeState(31);
			}
		} else if (heroState == 25) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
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

				changeState(26);
			}

			clampPosition();
		} else if (heroState == 26) {

			this.posX = this.baseX;

			// The hero rises for landLimit (300), then action 27 starts and nextState is passed
			// on.
			if (waitedTime > this.landLimit) {

				applyGravity();
				changeState(27);

				setNextState(nextState);

			} else {
				this.posY = this.baseY - (int) (this.jumpRise * waitedTime / 100000L);

				applyGravity();
			}

			clampPosition();
		} else if (heroState == 27) {

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {

				applyGravity();
				changeState(28);

				setNextState(nextState);

			} else {
				applyGravity();
			}
		} else if (heroState == 28) {
			// The hero descends for pushLimit and then changes to action 30, where he keeps
			// falling.
			if (waitedTime > pushLimit) {
				changeState(30);
			} else {
				this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);
			}

			applyGravity();
			clampPosition();
		} else if (heroState == 30) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			applyGravity();
			clampPosition();
		} else if (heroState == 44 || heroState == 46) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			// After 200 time units the hero switches to mode 4, unless he is already in mode 4 or
			// 7.
			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 200L) {
					changeMode(4);
				}

			clampPosition();
		} else if (heroState == 45) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			clampPosition();

			// Actions 45, 57 and 47 hold the hero at base and switch to mode 4 after 1000 units,
			// unless the mode is already 4 or 7.
			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 1000L) {
					changeMode(4);
				}
		} else if (heroState == 57) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			clampPosition();

			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 1000L) {
					changeMode(4);
				}
		} else if (heroState == 47) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			clampPosition();

			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 1000L) {
					changeMode(4);
				}
		} else if (heroState == 44) {
			this.posY = this.baseY + (int) (this.jumpRise * waitedTime / 100000L);

			if (this.mode != 4 && this.mode != 7)
				if (waitedTime > 500L) {
					changeMode(4);
				}

			clampPosition();
		} else if (heroState == 29) {
			this.posY = this.baseY;
			this.posX = this.baseX;

			Animation anim = Animation.load("hero.anm3", actionAnim(heroState));
			int actionLength = anim.getLength();
			if (waitedTime > actionLength) {
				changeState(10);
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
		if (heroState != 44) {
			// Probes 5 pixels below the feet after the position has been updated. Skipping action
			// 44 keeps a hero who is already falling from being reset to 44 every frame.
			if (collisionAt(this.posX, this.posY + 5, this.blockers, false, false, true) == 3
					|| this.posY > MapLayer.getHeight()) {

				this.endFlag = 1;

				changeState(44);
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
						pointOnPath(itemTable[objectIndex + 16], 0, o, o2);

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

		int slot1 = findBoxAt(x1, y1);
		int slot2 = findBoxAt(x2, y2);
		int slot3 = findBoxAt(x3, y3);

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
			requestUpdate(false);

			/**
			* Update previous position if we are not in
			* action 14:
			*/
			if (heroState != 14) {
				this.prevPosX = this.posX;
				this.prevPosY = this.posY;
			}

			// The position is clamped before the hitbox is rebuilt, so the hitbox uses the final
			// position.
			clampPosition();

			/**
			* Update hero hitbox:
			*/
			updateHitbox();

			System.out.println("Detect pushing from moving object. m_heroPosY:" + posY);
		}
	}

	/**
	 * The hero's mode is the game's top-level state: 1 follows a trigger to its target, 4 is lost,
	 * 24 follows a full charge. A state already set is kept.
	 */
	private void changeMode(int mode) {
		if (this.state != mode) {
			setState(mode);
		}
	}

	/**
	 * Energy one shot of the given fire mode costs: that skill's value at its current level, so
	 * the single shot of mode 1 costs 1000 down to 400 of the 10000.
	 */
	private int fireCost(int mode) {
		return getSkillValue(mode);
	}

	/**
	 * The wall edge at (x, y) on the given side, found as the hero's ledge grab finds it.
	 */
	private int clamp(int x, int y, int side) {
		return searchFreeX(x, y, side);
	}

	/**
	 * Which side of the wall at (x, y) is open: 0 when the left side is free, 1 when a solid
	 * block lies there, as the hero's ledge grab tells them apart.
	 */
	private int sideOf(int x, int y) {
		return probeLeft(x, y);
	}

	/**
	 * True when the end point of the action lies inside the map, so the hero steps up out of it;
	 * otherwise he drops onto the floor below.
	 */
	private boolean isDirectional(int actionId) {
		return collisionAt(this.posX, this.posY, this.objects, false, true, true) != 0;
	}

	/**
	 * Drops the camera's move data, so a hero who has fallen out of the level is no longer
	 * followed.
	 */
	private void resetAction() {
		resetMoveData();
	}

	/**
	 * Ends every hero update by moving the camera target after the hero; forward true also aims
	 * it ahead for the new action.
	 */
	private void finishFrame(boolean forward) {
		setMove(forward);
	}

	/**
	 * Object-table records are the 16-int platform records: the previous state is kept in +15.
	 */
	private void setTileState(int index, int state) {
		setPlatformState(index, state);
	}


/**
 * Resolves the hero's contact with the map after a move and picks a shared target point and speed
 * from the hero's state. checkCollisions reads probe points from sensors and tests them with
 * collisionAt against mapObjects. Depending on the result it pushes posX out of a wall with
 * searchFreeX, lifts posY onto a low step with scanUp, or switches state with changeState. For the
 * listed moving states it walks the line from homeX,homeY to posX,posY, stops at the last free
 * point, then tries the current animation's grab points through tryMoveTo. setMove, also called
 * when stepping up, resets the two static arrays and sets the static targetX, targetY and
 * moveSpeed, always clamping the target at its end; sensors, stateInts and stateInts2 must be
 * filled before any of this runs.
 */
  /**
   * Static, so shared by every instance; index 0 is read against targetX in setMove, and
   * resetMoveData rewrites indexes 1, 2, 3, 6 and 7.
   */
  private static int[] stateInts = new int[9];
  /**
   * Same layout as stateInts but paired with the y axis; index 0 is read against targetY.
   */
  private static int[] stateInts2 = new int[9];
  /**
   * Together with targetY, always clamped at the end of setMove to the fillBounds rectangle shrunk
   * by 180 on x and 320 on y.
   */
  private static int moveTargetX;
  private static int moveTargetY;
  /**
   * Set by setMove to slowSpeed, walkSpeed, turnSpeed or, when a retarget lands close, fastSpeed
   * doubled (400 with the defaults).
   */
  private static int moveSpeed;
  /**
   * Written into index 2 of both state arrays by resetMoveData.
   */
  private static int startX = 270;
  private static int heroSlowSpeed = 115;
  private static int heroFastSpeed = 200;
  private static int heroWalkSpeed = 130;
  private static int turnSpeed = 130;
  private int moveTimer;
  /**
   * In checkCollisions, a blocked path in state 18 that has lasted more than waitTime * 10 (2000
   * with this default) since lastTime switches to state 58.
   */
  private long waitTime = 200L;
  /**
   * Minimum gap of Game.instance.currentTime between two retarget checks in setMove.
   */
  private int retargetDelay = 1000;
  /**
   * Read as x,y pairs starting at even indexes, so checkPoint(s) tests sensors[s] and sensors[s +
   * 1]; pair 0 is used when facing is 0, pair 2 when facing is 1, sensors[3] is the foot row and
   * pair 12 is the origin for animation grab points. Null until assigned.
   */
  private int[] sensors = hitboxPoints;
  private int stepX = 25;
  /**
   * Gap kept from a wall after pushing out of it, and the x offset of the side probes in the line
   * walk.
   */
  private int sideStep = 7;
  private int footStep = 7;
  /**
   * Negative, so the two upper probes of the line walk sit 34 rows above the point.
   */
  private int footOffset = -34;
  private int flipOffset = 9;
  /**
   * Only 0, 1 and 2 are acted on by setMove: 1 aims the target at x 0, 2 at the level width, 0
   * nudges it 45 ahead.
   */
  private int moveMode = 0;
  /**
   * Start of the line walk in checkCollisions and the x that state 60 falls back to when there is
   * no floor ahead.
   */
  private int homeX = this.posX;
  private int homeY = this.posY;
  private int pauseCount = 20;
  /**
   * -1 means no target is followed; any other value enables the follow logic in setMove and skips
   * the ground checks in checkCollisions.
   */
  private int targetState = -1;
  /**
   * Once true, the target follows the hero at the stored offsetX,offsetY instead of being
   * rechecked.
   */
  private boolean chasing = false;
  private int followOffsetX = 0;
  private int followOffsetY = 0;
  private int lastRetarget = -1;

  /**
   * Runs three blocks in order (states 10, 11 and 34; state 60; the moving states); state is
   * re-read before each, so a change made by one block can make a later block run in the same
   * call.
   */
  private void checkCollisions()
  {
    int mask = 0;
    if ((this.heroState == 11) || (this.heroState == 34) || (this.heroState == 10))
    {
      // When facing 1 and the front probe hits, mask gets the collision type; a free upper probe
      // (pair 6) means the obstacle may be low enough to climb.
      if (checkPoint(2))
        if (this.facing == 1)
        {
          mask = collisionAt(this.sensors[2], this.sensors[3], this.objects, true, true, true);

          if ((!checkPoint(6)) && (this.facing == 1) && (mask != 0))
          {
            mask = scanUp(this.sensors[3], this.sensors[2], false);
            // Step up only when the free row found by scanUp is under 5 rows above the foot: foot
            // 194 with free row 191 gives 3, so posY and baseY become 191 and setMove re-aims the
            // target. Taller obstacles push the hero back, with state 12 chosen only when no
            // target is followed.
            if (this.sensors[3] - mask < 5)
            {
              this.posY = mask;
              this.baseY = this.posY;
              setMove(true);
            }
            else if (this.targetState == -1)
            {
              // Direction 1 walks x downward out of the wall; subtracting sideStep leaves a margin
              // so the next probe starts free.
              this.posX = searchFreeX(this.sensors[2], this.sensors[3], 1);
              this.posX -= this.sideStep;
              changeState(12);
            }
            else
            {
              this.posX = searchFreeX(this.sensors[2], this.sensors[3], 1);
              this.posX -= this.sideStep;
              changeState(10);
            }
          }
          else if (mask != 0)
          {
            this.posX = searchFreeX(this.sensors[2], this.sensors[3], 1);
            this.posX -= this.sideStep;
            changeState(10);
          }
        }
      
      // A hit at pair 10 while facing 1 always pushes back and stops, with no step-up attempt.
      if ((checkPoint(10)) && (this.facing == 1))
      {
        this.posX = searchFreeX(this.sensors[10], this.sensors[11], 1);
        this.posX -= this.footStep;
        changeState(10);
      }
      // Mirror of the facing 1 case with pairs 0 and 4; searchFreeX walks x upward and sideStep is
      // added.
      if ((checkPoint(0)) && (this.facing == 0))
      {
        mask = collisionAt(this.sensors[0], this.sensors[1], this.objects, true, true, true);
        
        if ((!checkPoint(4)) && (this.facing == 0) && (mask != 0))
        {
          mask = scanUp(this.sensors[1], this.sensors[0], false);
          if (this.sensors[1] - mask < 5)
          {
            this.posY = mask;
            this.baseY = this.posY;
            setMove(true);
          }
          else if (this.targetState == -1)
          {
            this.posX = searchFreeX(this.sensors[0], this.sensors[1], 0);
            this.posX += this.sideStep;
            changeState(12);
          }
          else
          {
            this.posX = searchFreeX(this.sensors[0], this.sensors[1], 0);
            this.posX += this.sideStep;
            changeState(10);
          }
        }
        else if (mask != 0)
        {
          this.posX = searchFreeX(this.sensors[0], this.sensors[1], 0);
          this.posX += this.sideStep;
          changeState(10);
        }
      }
      
      if ((checkPoint(8)) && (this.facing == 0))
      {
        this.posX = searchFreeX(this.sensors[8], this.sensors[9], 0);
        this.posX += this.footStep;
        changeState(10);
      }

      // Probes one row below the foot at the front, back and pair 12 x positions to find out
      // whether any part stands on ground.
      boolean groundRight = collisionAt(this.sensors[2], this.sensors[3] + 1, this.objects, false, true, true) != 0;
      boolean groundLeft = collisionAt(this.sensors[0], this.sensors[3] + 1, this.objects, false, true, true) != 0;
      boolean groundCentre = collisionAt(this.sensors[12], this.sensors[3] + 1, this.objects, false, true, true) != 0;
      // While following a target the rest of the checks are skipped
      if (this.targetState != -1)
      {
        return;
      }
      // No ground under any probe selects 18. With ground under one edge only while facing away
      // from it, the hero moves just past that edge, and 18 is chosen only if a further sideStep
      // beyond it is also unsupported.
      if ((!groundRight) && (!groundLeft) && (!groundCentre))
      {
        changeState(18);
      }
      else if ((!groundLeft) && (groundRight) && (this.facing == 0))
      {
        mask = searchFreeX(this.sensors[2], this.sensors[3] + 1, 1);
        mask -= this.sideStep;
        
        if (collisionAt(mask - this.sideStep, this.sensors[3] + 1, this.objects, false, true, true) == 0)
        {
          this.posX = mask;
          changeState(18);
        }
      }
      else if ((!groundRight) && (groundLeft) && (this.facing == 1))
      {
        mask = searchFreeX(this.sensors[0], this.sensors[3] + 1, 0);
        mask += this.sideStep;
        
        if (collisionAt(mask + this.sideStep, this.sensors[3] + 1, this.objects, false, true, true) == 0)
        {
          this.posX = mask;
          changeState(18);
        }
      }
    }
   
    if (this.heroState == 60)
    {
      // State 60 probes stepX to each side at foot height; a hit in the facing direction pushes
      // out to stepX from the wall and selects 59.
      int right = this.posX + this.stepX;
      int left = this.posX - this.stepX;
      int feet = this.sensors[3];
      int rightHit = collisionAt(right, feet, this.objects, false, true, true);
      int leftHit = collisionAt(left, feet, this.objects, false, true, true);
     
      if ((rightHit != 0) && (this.facing == 1))
      {
        this.posX = searchFreeX(right, this.sensors[3], 1);
        this.posX -= this.stepX;
        changeState(59);
      }
     
      if ((leftHit != 0) && (this.facing == 0))
      {
        this.posX = searchFreeX(left, this.sensors[1], 0);
        this.posX += this.stepX;
        changeState(59);
      }

      // One row lower, a free cell ahead means no floor, so the hero returns to homeX and switches
      // to 59 instead of walking off.
      rightHit = collisionAt(right, feet + 1, this.objects, false, true, true);
      leftHit = collisionAt(left, feet + 1, this.objects, false, true, true);
      if ((leftHit == 0) && (this.facing == 0))
      {
        this.posX = this.homeX;
        changeState(59);
      }
      else if ((rightHit == 0) && (this.facing == 1))
      {
        this.posX = this.homeX;
        changeState(59);
      }
    }
    
    // These states check the whole path travelled since the home point, so a fast move cannot pass
    // through a wall between two calls.
    if ((this.heroState == 14) || (this.heroState == 16) || (this.heroState == 18) || (this.heroState == 26) || (this.heroState == 28) || (this.heroState == 30) || (this.heroState == 31) || (this.heroState == 27) || (this.heroState == 15) || (this.heroState == 42) || (this.heroState == 25))
    {
      int fromX = this.homeX;
      int fromY = this.homeY;
      int toX = this.posX;
      int toY = this.posY;
      int[] points = new int[0];
      // Integer line stepping: the longer axis advances every step and the other only when decInc
      // reaches longest. Home (0,0) to (4,2): longest 4, shortest 2, decInc starts at 2, and the
      // points are (0,0), (1,1), (2,1), (3,2), (4,2).
      int x0 = fromX;
      int y0 = fromY;
      int x1 = toX;
      int y1 = toY;
      int dx = x1 - x0;
      int dy = y1 - y0;
      int xInc = 0;
      int yInc = 0;
      int xChangeInc = 0;
      int yChangeInc = 0;
      if (dx < 0) {
        xChangeInc = -1;
      } else if (dx > 0) {
        xChangeInc = 1;
      }
      if (dy < 0) {
        yChangeInc = -1;
      } else if (dy > 0) {
        yChangeInc = 1;
      }
      if (dx < 0) {
        xInc = -1;
      } else if (dx > 0) {
        xInc = 1;
      }
      
      int longest = Math.abs(dx);
      int shortest = Math.abs(dy);
      // Swaps axes when |dx| <= |dy|; with equal lengths decInc always reaches longest, so every
      // step is diagonal.
      if (longest <= shortest)
      {
        longest = Math.abs(dy);
        shortest = Math.abs(dx);
        if (dy < 0) {
          yInc = -1;
        } else if (dy > 0) {
          yInc = 1;
        }
        xInc = 0;
      }
      // Collect the points of the line from the home position to the current one
      int decInc = longest >> 1;
      int currentPixel = 0;
      // Runs longest + 1 times, so points always holds at least one pair, even when home and
      // current positions match.
      while (currentPixel <= longest)
      {
        int[] aPoint = points;
        points = new int[aPoint.length + 2];
        System.arraycopy(aPoint, 0, points, 0, aPoint.length);
        points[(points.length - 2)] = x0;
        points[(points.length - 1)] = y0;
        decInc += shortest;
        if (decInc >= longest)
        {
          decInc -= longest;
          x0 += xChangeInc;
          y0 += yChangeInc;
        }
        else
        {
          x0 += xInc;
          y0 += yInc;
        }
        currentPixel++;
      }
      int[] aPoint = points;
      int finalX;
      int finalY;
      if (points.length != 0)
      {
        finalX = aPoint[0];
        finalY = aPoint[1];
        
        // Stop at the last free point before the first blocked one
        for (currentPixel = 0; currentPixel != aPoint.length / 2; currentPixel++)
        {
          int pixelX = aPoint[(currentPixel << 1)];
          int pixelY = aPoint[((currentPixel << 1) + 1)];
          
          // Five probes per point: the point itself, sideStep to each side, and footStep to each
          // side raised by footOffset.
          int blockedCentre = collisionAt(pixelX, pixelY, this.objects, false, true, true);
          int blockedLeft = collisionAt(pixelX - this.sideStep, pixelY, this.objects, false, true, true);
          int blockedRight = collisionAt(pixelX + this.sideStep, pixelY, this.objects, false, true, true);
          int blockedRightFoot = collisionAt(pixelX + this.footStep, pixelY + this.footOffset, this.objects, false, true, true);
          int blockedLeftFoot = collisionAt(pixelX - this.footStep, pixelY + this.footOffset, this.objects, false, true, true);
           
          if ((blockedCentre != 0) || (blockedLeft != 0) || (blockedRight != 0) || (blockedRightFoot != 0) || (blockedLeftFoot != 0))
          {
            // Backs up to the previous free point (the first point if that one is already
            // blocked), then checks one row below with the last flag false.
            this.posX = finalX;
            this.posY = finalY;
            blockedCentre = collisionAt(this.posX, this.posY + 1, this.objects, false, true, false);
            blockedLeft = collisionAt(this.posX - this.sideStep, this.posY + 1, this.objects, false, true, false);
            blockedRight = collisionAt(this.posX + this.sideStep, this.posY + 1, this.objects, false, true, false);
          
            // Nothing under any of three probes selects 18 and calls stopAction(0).
            if ((blockedCentre == 0) && (blockedLeft == 0) && (blockedRight == 0))
            {
              changeState(18);
              stopAction(0);
              break;
            }
          
            // Still supported: heroState 18 held for more than waitTime * 10 since actionStartTime gives
            // pauseCount 1 and state 58; otherwise 17.
            long tickCount = Game.instance.time - this.actionStartTime;
            if ((this.heroState == 18) && (tickCount > this.waitTime * 10L))
            {
              this.pauseCount = 1;
              changeState(58);
              break;
            }
            changeState(17);
          
            break;
          }
        
          finalX = pixelX;
          finalY = pixelY;
        }
      
      }
    
      // Grab attempts use the state as it is after the line walk. States 16, 18, 28 and 30 have
      // two points, Z1 then Z2; the others have a single Z.
      if ((this.heroState == 14) || (this.heroState == 16) || (this.heroState == 18) || (this.heroState == 26) || (this.heroState == 28) || (this.heroState == 30) || (this.heroState == 31))
      {
        Animation animation = Animation.load("hero.anm3", actionAnim(this.heroState));
        int secondFrameX = 0;
        int secondFrameY = 0;
        if ((this.heroState == 16) || (this.heroState == 18) || (this.heroState == 28) || (this.heroState == 30))
        {
          finalX = Animation.getOffsetX(animation, "Z1");
          finalY = Animation.getOffsetY(animation, "Z1");
          secondFrameX = Animation.getOffsetX(animation, "Z2");
          secondFrameY = Animation.getOffsetY(animation, "Z2");
        }
        else
        {
          finalX = Animation.getOffsetX(animation, "Z");
          finalY = Animation.getOffsetY(animation, "Z");
        }
       
        // Animation point offsets are used as they are for facing 1 and mirrored by negating x for
        // facing 0.
        if (this.facing == 0)
        {
          finalX = -finalX;
          secondFrameX = -secondFrameX;
        }
        toX = this.sensors[12] + finalX;
        toY = this.sensors[13] + finalY;
        int moved = tryMoveTo(toX, toY);
        // The second point is tried only when the first returned 0.
        if ((moved == 0) && ((this.heroState == 16) || (this.heroState == 18) || (this.heroState == 28) || (this.heroState == 30)))
        {
          toX = this.sensors[12] + secondFrameX;
          toY = this.sensors[13] + secondFrameY;
          tryMoveTo(toX, toY);
        }
      }
    }
  }
 
  // Returns 1 if a ledge was grabbed at the given point, else 0
  private int tryMoveTo(int destX, int destY)
  {
    int moved = 0;
    // Only type 2 counts. The hero moves to destX, rises to the first free row, and probeLeft
    // chooses facing: a free cell to the left gives facing 1 aligned by searchFreeX toward smaller
    // x, a type 1 block gives facing 0 shifted by flipOffset. States 14 and 26 go to 19, 31 to 33,
    // all others to 32.
    int colType = collisionAt(destX, destY, this.objects, true, false, true);
    if (colType == 2)
    {
      this.posX = destX;
      this.posY = scanUp(destY, this.posX, true);
      if (probeLeft(this.posX, this.posY + 1) == 0)
      {
        this.facing = 1;
        this.posX = searchFreeX(this.posX, this.posY + 1, 1);
      }
      else
      {
        this.facing = 0;
        this.posX = (searchFreeX(this.posX, this.posY + 1, 0) - this.flipOffset);
      }
      tryStep(this.facing);
      if ((this.heroState == 14) || (this.heroState == 26))
        changeState(19);
      else if (this.heroState == 31)
        changeState(33);
      else
        changeState(32);
      moved = 1;
    }
    return moved;
  }

  /**
   * Steps one unit toward smaller x for any direction except 0, which steps toward larger x, until
   * a free point. Gives up after 100 steps and returns the x reached, which may still be blocked.
   */
  private int searchFreeX(int startX, int y, int direction)
  {
    int step = -1;
    if (direction == 0) {
      step = 1;
    }
    for (int i = 0; i != 100; i++)
    {
      int colResult = collisionAt(startX, y, this.objects, false, true, true);
      if (colResult == 0) {
        break;
      }
      startX += step;
    }
    return startX;
  }

  /**
   * Walks left up to 100 steps: returns 0 at the first free point and 1 at the first type 1 point,
   * passing over other types such as 2; if neither is found it returns 1.
   */
  private int probeLeft(int x, int y)
  {
    int res = 1;
    for (int i = 0; i != 100; i++)
    {
      int colType = collisionAt(x, y, this.objects, true, true, true);
      if (colType == 0)
      {
        res = 0;
        break;
      }
      if (colType == 1)
      {
        res = 1;
        break;
      }
      x--;
    }
    return res;
  }

  private boolean checkPoint(int s)
  {
    boolean retValue = collisionAt(this.sensors[s], this.sensors[(s + 1)], this.objects, false, true, true) != 0;
    return retValue;
  }

  private boolean isBlocked(int x, int y)
  {
    boolean retOk = collisionAt(x, y, this.objects, false, true, true) != 0;
    return retOk;
  }

  /**
   * dir 0 tests one unit left of pair 0, any other value one unit right of pair 2. Free starts
   * state 11; blocked calls stopAction(0) and returns false.
   */
  private boolean tryStep(int dir)
  {
    boolean retOk = true;
    if (dir == 0)
    {
      if (collisionAt(this.sensors[0] - 1, this.sensors[1], this.objects, false, true, true) == 0) {
        changeState(11);
      } else {
        stopAction(0);
        retOk = false;
      }
    }
    else if (collisionAt(this.sensors[2] + 1, this.sensors[3], this.objects, false, true, true) == 0)
    {
      System.out.println("ChangeHeroState(HERO_STATE_RUN) ");
      changeState(11);
    } else {
      stopAction(0);
      retOk = false;
    }
    return retOk;
  }

  /**
   * Returns the cell before the first blocked one between fromX and toX, excluding toX itself, or
   * fromX when nothing blocks or the distance is zero.
   */
  private int lerpClamped(int fromX, int toX, int y, boolean gravity)
  {
    int res;
    int distance = Math.abs(toX - fromX);
    if (distance != 0)
    {
      int step = 1;
      if (fromX > toX) {
        step = -1;
      }
      res = fromX;
      int scanX = fromX;
      for (int counter = 0; counter != distance; counter++)
      {
        int colType = collisionAt(y, scanX, this.objects, false, true, gravity);
        if (colType != 0)
        {
          res = scanX - step;
          break;
        }
        scanX += step;
      }
    }
    else
    {
      res = fromX;
    }
    return res;
  }

  /**
   * Moves toward smaller y for at most 100 rows; if no free row is found it returns the starting
   * y.
   */
  private int scanUp(int y, int x, boolean gravity)
  {
    int res = y;
    int curY = y;
    for (int counter = 0; counter != 100; counter++)
    {
      int colType = collisionAt(x, curY, this.objects, false, true, gravity);
      if (colType == 0)
      {
        res = curY;
        break;
      }
      curY--;
    }
    return res;
  }

  private void resetMoveData()
  {
    // Both axes get identical values; index 0 is left untouched, so the value setMove compares
    // against survives a reset.
    stateInts[6] = 0;
    stateInts[1] = 0;
    stateInts[2] = startX;
    stateInts[3] = Game.instance.time;
    stateInts[7] = 5;
    stateInts2[6] = 0;
    stateInts2[1] = 0;
    stateInts2[2] = startX;
    stateInts2[3] = Game.instance.time;
    stateInts2[7] = 5;
    this.moveTimer = 0;
  }

  /**
   * Blocks run in order and later ones overwrite earlier ones: state 46 first gets slowSpeed and
   * targetY at the level height, then the block at 612 replaces them with turnSpeed and posY - 72.
   * With set false only the follow logic and the final clamp run.
   */
  private void setMove(boolean set)
  {
    if (((this.heroState == 11) || (this.heroState == 60)) && (this.facing == 0) && (set)) {
      resetMoveData();
      moveSpeed = heroWalkSpeed;
      moveTargetX = 0;
    }
    if (((this.heroState == 11) || (this.heroState == 60)) && (this.facing == 1) && (set)) {
      resetMoveData();
      moveSpeed = heroWalkSpeed;
      moveTargetX = MapLayer.getWidth();
    }
    if (((this.heroState == 16) || (this.heroState == 18) || (this.heroState == 30) || (this.heroState == 28) || (this.heroState == 46)) && (set)) {
      resetMoveData();
      moveSpeed = heroSlowSpeed;
      moveTargetY = MapLayer.getHeight();
    }
    if (((this.heroState == 18) || (this.heroState == 30) || (this.heroState == 28) || (this.heroState == 42) || (this.heroState == 26)) && (this.moveMode == 1) && (set)) {
      resetMoveData();
      moveSpeed = heroSlowSpeed;
      moveTargetX = 0;
    }
    if (((this.heroState == 18) || (this.heroState == 30) || (this.heroState == 28) || (this.heroState == 42) || (this.heroState == 26)) && (this.moveMode == 2) && (set)) {
      resetMoveData();
      moveSpeed = heroSlowSpeed;
      moveTargetX = MapLayer.getWidth();
    }
    if (((this.heroState == 18) || (this.heroState == 30) || (this.heroState == 28) || (this.heroState == 42) || (this.heroState == 26)) && (this.moveMode == 0) && (set)) {
      // moveMode 0 only nudges moveTargetX 45 ahead and keeps the current move data and speed.
      if (this.facing == 0) {
        moveTargetX = (this.posX - 45);
      } else {
        moveTargetX = (this.posX + 45);
      }
    }
    if (((this.heroState == 31) || (this.heroState == 16) || (this.heroState == 14) || (this.heroState == 31)) && (this.facing == 0) && (set)) {
      resetMoveData();
      moveSpeed = heroSlowSpeed;
      moveTargetX = 0;
    }
    if (((this.heroState == 31) || (this.heroState == 16) || (this.heroState == 14) || (this.heroState == 31)) && (this.facing == 1) && (set)) {
      resetMoveData();
      moveSpeed = heroSlowSpeed;
      moveTargetX = MapLayer.getWidth();
    }
    if (((this.heroState == 32) || (this.heroState == 33) || (this.heroState == 19) || (this.heroState == 20) || (this.heroState == 10) || (this.heroState == 35) || (this.heroState == 34) || (this.heroState == 12)) && (this.facing == 0) && (set)) {
      moveTargetX = (this.posX - 45);
      moveTargetY = (this.posY - 72);
    }
    if (((this.heroState == 32) || (this.heroState == 33) || (this.heroState == 19) || (this.heroState == 20) || (this.heroState == 10) || (this.heroState == 35) || (this.heroState == 34) || (this.heroState == 12)) && (this.facing == 1) && (set)) {
      moveTargetX = (this.posX + 45);
      moveTargetY = (this.posY - 72);
    }
    if ((this.heroState == 36) && (set)) {
      moveTargetY = (this.posY + 91);
    }
    if (this.targetState != -1)
    {
      // At most once per retargetDelay and only before chasing locks: a squared distance under 32
      // (closer than about 5.7) between index 0 of both arrays and the target snaps the target to
      // the hero at 400 speed with the defaults.
      if ((Game.instance.time - this.lastRetarget > this.retargetDelay) && (!this.chasing))
      {
        this.lastRetarget = Game.instance.time;
        int offsetTargetX = stateInts[0] - moveTargetX;
        int offsetTargetY = stateInts2[0] - moveTargetY;
        if (offsetTargetX * offsetTargetX + offsetTargetY * offsetTargetY < 32)
        {
          moveSpeed = heroFastSpeed << 1;
          moveTargetX = this.posX;
          moveTargetY = this.posY;
          setTarget(moveTargetX, moveTargetY, false);
        }
      }
      // Within 60 horizontally and 106 vertically, the offset is stored and chasing locks; from
      // then on each call keeps the target at the hero plus that stored offset.
      int followOffsetX = stateInts[0] - this.posX;
      int followOffsetY = stateInts2[0] - this.posY;
      if (!this.chasing)
      {
        if ((Math.abs(followOffsetX) < 60) && (Math.abs(followOffsetY) < 106))
        {
          this.followOffsetX = followOffsetX;
          this.followOffsetY = followOffsetY;
          this.chasing = true;
        }
      }
      else
      {
        moveTargetX = (this.posX + this.followOffsetX);
        moveTargetY = (this.posY + this.followOffsetY);
        setTarget(moveTargetX, moveTargetY, true);
      }
    }
    if (((this.heroState == 10) || (this.heroState == 59) || (this.heroState == 17) || (this.heroState == 58) || (this.heroState == 29) || (this.heroState == 45) || (this.heroState == 46) || (this.heroState == 47) || (this.heroState == 45)) && (set))
    {
      moveTargetY = (this.posY - 72);
      moveSpeed = turnSpeed;
      if (this.facing == 0) {
        moveTargetX = (this.posX - 45);
      } else {
        moveTargetX = (this.posX + 45);
      }
    }
    int[] rect = new int[4];
    fillBounds(rect);
  
    // rect[0] and rect[1] bound x, rect[2] and rect[3] bound y; with rect[0] = 0 and rect[1] =
    // 1000, moveTargetX stays within 180 to 820.
    moveTargetX = Helper.clamp(moveTargetX, rect[0] + 180, rect[1] - 180);
   
    moveTargetY = Helper.clamp(moveTargetY, rect[2] + 320, rect[3] - 320);
  }

  /**
   * Sets the sideways move that applyGravity applies from the current x and time: 0 none, 1
   * toward smaller x, 2 toward larger x; stopAction(0) stops it.
   */
  private void stopAction(int dir)
  {
    this.moveDir = dir;
    this.moveOrigin = this.posX;
    this.moveStartTime = Game.instance.time;
  }

  /**
   * Fills rect with the level's x range (rect[0] to rect[1]) and y range (rect[2] to rect[3]).
   */
  private void fillBounds(int[] rect)
  {
    rect[0] = 0;
    rect[1] = MapLayer.getWidth();
    rect[2] = 0;
    rect[3] = MapLayer.getHeight();
  }

/*
 * Declares the whole state of a controller as fields only: timing constants, score tables, layout
 * offsets, coordinate arrays for paths, areas, holes and markers, and input, selection, scroll,
 * camera and shot values. Instance field initializers run top to bottom each time an object is
 * built. The static fields are set once when the class loads and are shared by every instance,
 * including the public `instance` reference. Many arrays start null and many indices start at -1,
 * so any code reading them must first check that they have been filled or set.
 */

/**
 * Declared final, so no subclass can add fields to this state or change how it is initialized.
 */

	private int frameCount;
	/**
	 * These coordinate and state arrays are left unallocated here, so each one is null until it is
	 * assigned a sized array.
	 */
	private int[] columnX;
	private int[] columnY;
	private int[] rowValues;
	private int[] selectionValues;
	private int[] cellX;
	private int[] cellY;
	private int[] cellStates;
	private int[] textOffsets;
	/**
	 * `lineCount` is a separate field from `textLines.length`, so the two can disagree and need to
	 * be kept in step when lines change.
	 */
	private String[] textLines;
	private int lineCount;
	/**
	 * `resources` is typed as Object[], so each element must be cast to its real type when read,
	 * and a wrong cast throws ClassCastException at that point.
	 */
	private Object[] resources;
	private int[] imageWidths;
	private int[] imageHeights;
	private int[] stageValues;
	private int[] stageOffsets;
	private int[] stageLimits;
	private int[] stageTimes;
	/**
	 * The path arrays and their counters (`pathCount`, `pathStep`, `pathTarget`) are separate
	 * fields, so a count can exceed an array's length if one is changed without the other.
	 */
	private int[] frameIndices;
	private int[] pathX;
	private int[] pathY;
	private int[] pathLengths;
	private int[] pathStates;
	private int pathCount;
	private int pathStep;
	private int pathTarget;
	/**
	 * Areas and holes each have an X array, a Y array and an id array. `firstArea*`/`secondArea*`
	 * and `shortArea*`/`shortSecondArea*` are the coordinate partners of the key subsets declared
	 * further down.
	 */
	private int[] areaX;
	private int[] areaY;
	private int[] areaIds;
	private int[] holeX;
	private int[] holeY;
	private int[] holeIds;
	private int[] firstAreaX;
	private int[] firstAreaY;
	private int[] secondAreaX;
	private int[] secondAreaY;
	private int[] areaStates;
	private int[] shortAreaX;
	private int[] shortAreaY;
	private int[] shortSecondAreaX;
	private int[] shortSecondAreaY;
	private int[] shortAreaStates;
	private int markerIndex;
	/**
	 * The timing constants are mutable long fields and not static finals. Fields with equal
	 * values, such as `duration12500` and `delay12500`, are independent, so changing one leaves
	 * the other as it was.
	 */
	private long duration12500 = 12500L;
	private long delay12500 = 12500L;
	private long duration13000 = 13000L;
	private long duration18500 = 18500L;
	private long duration18000 = 18000L;
	private long duration10500 = 10500L;
	private long duration10000 = 10000L;
	private long duration3500 = 3500L;
	private long duration6000 = 6000L;
	private long duration4000 = 4000L;
	private long delay4000 = 4000L;
	private long duration850 = 850L;
	private long duration500 = 500L;
	private long duration400 = 400L;
	private long interval4000 = 4000L;
	private long timeout4000 = 4000L;
	private long duration1500 = 1500L;
	private long duration5000 = 5000L;
	private long duration2000 = 2000L;
	private long delay6000 = 6000L;
	private long duration700 = 700L;
	private long duration8000 = 8000L;
	private long duration100 = 100L;
	private long delay3500 = 3500L;
	private long delay2000 = 2000L;
	private long duration200 = 200L;
	private long duration4500 = 4500L;
	private long wait4000 = 4000L;
	private long duration1400 = 1400L;
	private long duration5400 = 5400L;
	private long delay10000 = 10000L;
	private long duration350 = 350L;
	private long duration7000 = 7000L;
	private long interval2000 = 2000L;
	private long delay5000 = 5000L;
	private long duration250 = 250L;
	private long duration3000 = 3000L;
	/**
	 * `timeValue4500` is an int among long time values, so it widens to long when combined with
	 * them; an int-only product could overflow first.
	 */
	private int timeValue4500 = 4500;
	private long delay100 = 100L;
	private long cooldown4000 = 4000L;
	private long window4000 = 4000L;
	private long duration22000 = 22000L;
	private long duration13500 = 13500L;
	private long duration12000 = 12000L;
	private long delay200 = 200L;
	private long duration300 = 300L;
	private long delay12000 = 12000L;
	private long duration9000 = 9000L;
	private long delay700 = 700L;
	private long interval5000 = 5000L;
	private long duration5500 = 5500L;
	private long delay350 = 350L;
	private long delay300 = 300L;
	private long timeout2000 = 2000L;
	/**
	 * The amount and limit values are ints, unlike the long durations above, so mixing them in int
	 * arithmetic keeps int range (about 2.1 billion).
	 */
	private int amount300 = 300;
	private int amount150 = 150;
	private int amount100 = 100;
	private int amount7000 = 7000;
	private int amount20 = 20;
	private int amount600 = 600;
	private int amount2600 = 2600;
	private int amount350 = 350;
	private int limit350 = 350;
	private int amount5000 = 5000;
	private int amount17 = 17;
	private int limit7000 = 7000;
	private int amount1750 = 1750;
	private long interval100 = 100L;
	/**
	 * First score table: percents fall 100, 90, 85, 80, 75 and points fall 1000, 700, 600, 500,
	 * 400 in the same rank order.
	 */
	private int percentTop = 100;
	private int percentHigh = 90;
	private int percentMid = 85;
	private int percentLow = 80;
	private int percentBottom = 75;
	private int pointsTop = 1000;
	private int pointsHigh = 700;
	private int pointsMid = 600;
	private int pointsLow = 500;
	private int pointsBottom = 400;
	/**
	 * Second table: the same percents, and the same points except the bottom entry, which is 450
	 * instead of 400.
	 */
	private int secondPercentTop = 100;
	private int secondPercentHigh = 90;
	private int secondPercentMid = 85;
	private int secondPercentLow = 80;
	private int secondPercentBottom = 75;
	private int secondPointsTop = 1000;
	private int secondPointsHigh = 700;
	private int secondPointsMid = 600;
	private int secondPointsLow = 500;
	private int secondPointsBottom = 450;
	/**
	 * Third table has only percent steps and no matching points fields.
	 */
	private int thirdPercentTop = 100;
	private int thirdPercentHigh = 90;
	private int thirdPercentMid = 85;
	private int thirdPercentLow = 80;
	private int thirdPercentBottom = 75;
	/**
	 * The limits rise 15, 20, 30, 40, 50, while the steps are the multiples of 15 from 15 to 75.
	 */
	private int tierLimit15 = 15;
	private int tierLimit20 = 20;
	private int tierLimit30 = 30;
	private int tierLimit40 = 40;
	private int tierLimit50 = 50;
	private int tierStep15 = 15;
	private int tierStep30 = 30;
	private int tierStep45 = 45;
	private int tierStep60 = 60;
	private int tierStep75 = 75;
	/**
	 * `threshold20000` and `cap20000` share a value but are separate fields and can drift apart if
	 * only one is edited.
	 */
	private int threshold20000 = 20000;
	private int cap20000 = 20000;
	private int threshold40000 = 40000;
	private int threshold22000 = 22000;
	private int threshold12000 = 12000;
	private int threshold2000 = 2000;
	/**
	 * These count limits are longs, so comparing them with int counters widens the int side.
	 */
	private long countLimit5 = 5L;
	private long countLimit3 = 3L;
	private int scale1000 = 1000;
	private long period10000 = 10000L;
	private long period9000 = 9000L;
	private long timeout9000 = 9000L;
	private long period16000 = 16000L;
	private int count4 = 4;
	private int count6 = 6;
	private int maxCount6 = 6;
	private int count7 = 7;
	private long period2000 = 2000L;
	private long period3000 = 3000L;
	private long period4000 = 4000L;
	private int amount1200 = 1200;
	/**
	 * The static buffers and their length are shared by all instances, so a write through one
	 * controller is seen by every other. `sharedBufferLength` starts at 0 while both arrays are
	 * null.
	 */
	private int[] valueBuffer = null;
	private static int[] sharedBuffer = null;
	private static int[] sharedBackupBuffer = null;
	private static int sharedBufferLength = 0;
	/**
	 * -5000 lies far outside every Bounds extent declared below, which is at most 640, so an
	 * object placed there falls outside those regions.
	 */
	private int offscreenX = -5000;
	private int offscreenY = -5000;
	/**
	 * Public and starting at 0, so outside code can read or set the state value directly with no
	 * checks.
	 */
	public int mainState = 0;
	private int stateCounter = 0;
	private long stateStartTime = 0L;
	private int stateIndex = 0;
	/**
	 * The type ids run 1 to 21, each in its own field. `typeId3` is declared before `typeId2`, but
	 * the values are unaffected by that order.
	 */
	private int typeId1 = 1;
	private int typeId3 = 3;
	private int typeId2 = 2;
	private int typeId4 = 4;
	private int typeId5 = 5;
	private int typeId6 = 6;
	private int typeId7 = 7;
	private int typeId8 = 8;
	private int typeId9 = 9;
	private int typeId10 = 10;
	private int typeId11 = 11;
	private int typeId12 = 12;
	private int typeId13 = 13;
	private int typeId14 = 14;
	private int typeId15 = 15;
	private int typeId16 = 16;
	private int typeId17 = 17;
	private int typeId18 = 18;
	private int typeId19 = 19;
	private int typeId20 = 20;
	private int typeId21 = 21;
	private int primaryCount = 0;
	private int secondaryCount = 0;
	private int tertiaryCount = 0;
	private int quaternaryCount = 0;
	/**
	 * Static, so every instance shares this 270, which matches the instance `maxAngle` and the
	 * negation of `minAngle`.
	 */
	private static int angleLimit = 270;
	private static byte defaultStep = 1;
	private boolean primaryFlag = false;
	private boolean secondaryFlag = false;
	private boolean tertiaryFlag = false;
	private int offset25 = 25;
	private int offset7 = 7;
	private int offset0 = 0;
	private int offset11 = 11;
	private int offsetMinus35 = -35;
	private int offset80 = 80;
	private int offset40 = 40;
	private int spacing7 = 7;
	private int offsetMinus34 = -34;
	private int offset9 = 9;
	private int offset35 = 35;
	private int spacing40 = 40;
	private int offset15 = 15;
	private int offset24 = 24;
	private int offset100 = 100;
	private int offset6 = 6;
	private int spacing100 = 100;
	private int spacing0 = 0;
	private int offset20 = 20;
	private int offset60 = 60;
	private int offset195 = 195;
	private int offset50 = 50;
	private int spacing195 = 195;
	private int offset21 = 21;
	private int offset140 = 140;
	private int spacing21 = 21;
	private int offset45 = 45;
	private int offset43 = 43;
	private static int scaleMinimum = 50;
	private static int baseLine = 115;
	private static int panelWidth = 200;
	private static int panelHeight = 130;
	private static int panelTop = 130;
	private static int panelBottom = 400;
	/**
	 * The four flag arrays are null until allocated. They are separate from the static `idFlags`
	 * array, which is already sized.
	 */
	private boolean[] primaryFlags;
	private boolean[] secondaryFlags;
	private boolean[] tertiaryFlags;
	private boolean[] quaternaryFlags;
	/**
	 * Built with the no-argument constructor, unlike the other Bounds fields, which either take
	 * four ints or start null.
	 */
	private Rect defaultBounds = new Rect();
	private int spacing15 = 15;
	private int margin15 = 15;
	private int spacing50 = 50;
	private int spacing20 = 20;
	private int spacing45 = 45;
	private int offset10 = 10;
	/**
	 * Static, so this counter keeps its value across every instance created while the class stays
	 * loaded.
	 */
	private static int staticCounter = 0;
	private int margin0 = 0;
	private int offset36 = 36;
	private int spacing35 = 35;
	private int margin35 = 35;
	private int margin40 = 40;
	private int offset12 = 12;
	private int margin20 = 20;
	private int spacing12 = 12;
	private int offset70 = 70;
	private int margin50 = 50;
	private int spacing10 = 10;
	private int gap40 = 40;
	private int gap50 = 50;
	private int spacing80 = 80;
	private int offset17 = 17;
	private int spacing17 = 17;
	private int offset13 = 13;
	private int spacing13 = 13;
	private int offset120 = 120;
	private int margin7 = 7;
	private int gap7 = 7;
	private int padding40 = 40;
	private int offset150 = 150;
	private int margin45 = 45;
	private int size40 = 40;
	private int spacing150 = 150;
	private int gap15 = 15;
	private int gap20 = 20;
	private int padding20 = 20;
	private int spacing120 = 120;
	private int padding50 = 50;
	private int spacing60 = 60;
	private int margin60 = 60;
	private int padding7 = 7;
	private int margin150 = 150;
	private int width40 = 40;
	private int offset30 = 30;
	private int offset160 = 160;
	private int height40 = 40;
	private int offset33 = 33;
	private int size50 = 50;
	private int spacing25 = 25;
	private int offset32 = 32;
	private int gap45 = 45;
	private int offset65 = 65;
	private int spacing30 = 30;
	private int margin30 = 30;
	private int gap30 = 30;
	private int padding15 = 15;
	private int size15 = 15;
	private int spacing33 = 33;
	private int margin33 = 33;
	private int margin10 = 10;
	private int offsetMinus30 = -30;
	private int gap0 = 0;
	private int offsetMinus20 = -20;
	private int spacing9 = 9;
	private int length40 = 40;
	private int gap10 = 10;
	private int margin25 = 25;
	private int margin12 = 12;
	private int offset41 = 41;
	private int offset14 = 14;
	private int spacing14 = 14;
	private int padding30 = 30;
	private int size20 = 20;
	private int spacing70 = 70;
	private int width20 = 20;
	private int margin9 = 9;
	private int width50 = 50;
	private int margin13 = 13;
	private int radius40 = 40;
	private int padding45 = 45;
	private int padding10 = 10;
	private int size45 = 45;
	private int padding25 = 25;
	private int margin80 = 80;
	private int height20 = 20;
	private int offset59 = 59;
	private int margin100 = 100;
	private int width360 = 360;
	private int offset18 = 18;
	/**
	 * Fields from here on hold changing runtime values, not tuning constants.
	 */
	private int counterValue = 0;
	private long lastUpdateTime = 0L;
	private int updateCount = 0;
	private int stepLimit = 10;
	private long startTime = 0L;
	private long pauseTime = 0L;
	private long elapsedTime = 0L;
	private int startY = 194;
	private int targetStartX = 100;
	private int targetStartY = 194;
	private int deltaX = 0;
	private int deltaY = 0;
	private boolean moving = false;
	/**
	 * The bounds are symmetric at -10000 and 10000, wider than the -5000 offscreen coordinates, so
	 * those coordinates stay within this range.
	 */
	private int minBound = -10000;
	private int maxBound = 10000;
	/**
	 * The origin and extent are public and start at zero, so their values come from whatever code
	 * assigns them.
	 */
	public int originX = 0;
	public int originY = 0;
	public int extentX = 0;
	public int extentY = 0;
	private boolean pending = false;
	private int pendingX = 0;
	private int pendingY = 0;
	private int direction = 1;
	/**
	 * All seven slots start at -1, outside any array's index range, until they are assigned.
	 */
	private int leftSlot = -1;
	private int rightSlot = -1;
	private int upSlot = -1;
	private int downSlot = -1;
	private int centerSlot = -1;
	private int backSlot = -1;
	private int nextSlot = -1;
	/**
	 * The text fields start as empty strings and not null, so calling string methods on them is
	 * valid from construction.
	 */
	private String statusText = "";
	private int offscreenPosition = -5000;
	private int hiddenCount = 0;
	private int spriteIndex = -1;
	private int spriteX = 0;
	private int spriteY = 0;
	private int spriteWidth = 0;
	private int spriteHeight = 0;
	private boolean spriteVisible = false;
	private boolean spriteFlipped = false;
	private int spriteFrame = 0;
	/**
	 * `previousIndex`, `selectedIndex` and `highlightIndex` all start at -1. `selectedIndex` is
	 * public, so other classes can change the selection directly.
	 */
	private int previousIndex = -1;
	private int highlightIndex = -1;
	private int textX = 0;
	private int textY = 0;
	private int textWidth = 0;
	private int fontHeight = 14;
	private int scrollX = 0;
	private int scrollY = 0;
	private int scrollMinX = 0;
	private int scrollMinY = 0;
	private int scrollMaxX = 0;
	private int scrollMaxY = 0;
	/**
	 * `hitRegion` and `fullRegion` start null, unlike the four Bounds fields built with
	 * coordinates near the end.
	 */
	private Rect hitRegion = null;
	private Rect fullRegion = null;
	private long lastFrameTime = 0L;
	/**
	 * `frameInterval` is an int while `lastFrameTime` is a long, so a difference between the two
	 * is computed in long.
	 */
	private int frameInterval = 1000;
	private String resourceName = "";
	private Image cachedImage = null;
	private int imageSize = 60;
	/**
	 * `imageOffsets` is per instance, while `cachedOffsets` and `cachedValues` below are static
	 * and shared by all instances.
	 */
	private int[] imageOffsets = null;
	private int imageSpacing = 50;
	private static int[] cachedOffsets;
	private static int[] cachedValues;
	private int columnSpacing = 15;
	private int activeColumn = -1;
	private int activeRow = -1;
	private int rowCount = 6;
	private int selectionStart = -1;
	private int selectionEnd = -1;
	private int selectionRow = -1;
	private int selectionColumn = -1;
	private int hoverRow = -1;
	private int hoverColumn = -1;
	private boolean selectionActive = false;
	private int cellSize = 16;
	private int focusIndex = -1;
	private int cellSpacing = 15;
	private int maxCells = 10;
	private int stage1 = 1;
	private int stage2 = 2;
	private int stage3 = 3;
	private int stage4 = 4;
	private int stage5 = 5;
	private int stageSpacing = 10;
	private int stagePadding = 10;
	private int stageHeight = 40;
	private int stageMargin = 10;
	/**
	 * Only the outer dimension of 60 is allocated. Each `frameData[i]` is null, so reading
	 * `frameData[i][j]` before row i is assigned throws NullPointerException.
	 */
	private int[][][] frameData = new int[60][][];
	private int frameDelay = 15;
	private int frameIndex = 0;
	private int frameTimer = 0;
	private boolean animating = false;
	private int animationSpeed = 2;
	private int animX = 0;
	private int animY = 0;
	private int animTargetX = 0;
	private int animTargetY = 0;
	private int trackedIndex = -1;
	private int trackedRow = -1;
	private int trackedColumn = -1;
	private int trackedValue = -1;
	private boolean tracking = false;
	private boolean trackingDone = false;
	private int trackCount = 0;
	private boolean trackPaused = false;
	private int touchX = 0;
	private int touchY = 0;
	private int touchDuration = 0;
	/**
	 * The six corner arrays are all allocated with length 4 and zero-filled, so one index from 0
	 * to 3 is valid in each of them.
	 */
	private int[] cornerX = new int[4];
	private int[] cornerY = new int[4];
	private int[] cornerWidth = new int[4];
	private int[] cornerHeight = new int[4];
	private int[] cornerStates = new int[4];
	private int[] cornerTimers = new int[4];
	private int swipeStartX = 0;
	private int swipeStartY = 0;
	private int swipeEndX = 0;
	private int swipeEndY = 0;
	private int swipeDeltaX = 0;
	private int swipeDeltaY = 0;
	private int swipeSpeed = 0;
	private int swipeCount = 0;
	private int swipeState = 0;
	/**
	 * A long, unlike the int swipe coordinates, so it can hold millisecond-scale times without
	 * overflow.
	 */
	private long swipeStartTime = 0L;
	/**
	 * Each key is built with new String, so it is a distinct object from the literal with the same
	 * text. Comparing these keys with == against literals is false; equals must be used.
	 */
	private String[] areaKeys = { new String("D"), new String("D_2"), new String("D_3"), new String("D_4"), new String("D_5"), new String("D_6"), new String("D_7"), new String("D_8"), new String("D_9"), new String("D_10"), new String("D_11"), new String("D_12"), new String("D_13") };
	private int areaIndex = 0;
	private int areaCount = 0;
	/**
	 * Thirty literal hole keys, "HOLE" then "HOLE_2" to "HOLE_30". Being literals, equal text here
	 * shares one interned object.
	 */
	private String[] holeKeys = { "HOLE", "HOLE_2", "HOLE_3", "HOLE_4", "HOLE_5", "HOLE_6", "HOLE_7", "HOLE_8", "HOLE_9", "HOLE_10", "HOLE_11", "HOLE_12", "HOLE_13", "HOLE_14", "HOLE_15", "HOLE_16", "HOLE_17", "HOLE_18", "HOLE_19", "HOLE_20", "HOLE_21", "HOLE_22", "HOLE_23", "HOLE_24", "HOLE_25", "HOLE_26", "HOLE_27", "HOLE_28", "HOLE_29", "HOLE_30" };
	private int holeIndex = 0;
	private int holeCount = 0;
	/**
	 * The first subset is the first three area key texts and the second subset the next three. The
	 * short subsets keep only the first and last of each: "D" and "D_3", then "D_4" and "D_6".
	 */
	private String[] firstAreaKeys = { new String("D"), new String("D_2"), new String("D_3") };
	private String[] secondAreaKeys = { new String("D_4"), new String("D_5"), new String("D_6") };
	private String[] shortAreaKeys = { new String("D"), new String("D_3") };
	private String[] shortSecondAreaKeys = { new String("D_4"), new String("D_6") };
	private int pathIndex = 0;
	private int pathProgress = 0;
	private int pathTimer = 0;
	private boolean pathActive = false;
	private boolean pathLooping = false;
	private boolean pathReversed = false;
	private boolean pathFinished = false;
	private boolean pathBlocked = false;
	private boolean pathVisible = false;
	private int holeOffsetX = 0;
	private int holeOffsetY = 0;
	private int holeRadius = 0;
	private boolean holeReached = false;
	private int shotX = 0;
	private int shotY = 0;
	/**
	 * Shot power starts at 1000, the same value as the static `scaleBase`, while angle, spin and
	 * count start at zero.
	 */
	private int shotPower = 1000;
	private int shotAngle = 0;
	private int shotSpin = 0;
	private int shotCount = 0;
	private boolean controlsEnabled = true;
	private boolean displayEnabled = true;
	private int aimX = 0;
	private int aimY = 0;
	private int aimStep = 2;
	/**
	 * `horizonY` repeats the 115 held in the static `baseLine`, but as an independent instance
	 * field.
	 */
	private int worldLength = 2432;
	private int horizonY = 115;
	/**
	 * The angle range is symmetric, from -270 to 270, while `arcLimit` at 246 lies inside it.
	 */
	private int minAngle = -270;
	private int maxAngle = 270;
	private int arcLimit = 246;
	private int arcSteps = 9;
	private int arcWidth = 3;
	private int iconY = 45;
	private int labelX = 34;
	private int labelY = 45;
	private int buttonY = 45;
	private int buttonWidth = 90;
	private int cursorX = 0;
	private int cursorY = 0;
	private boolean showHud = false;
	private boolean showScore = false;
	private boolean showTimer = false;
	private boolean showHint = false;
	private boolean showMenu = false;
	private boolean showPause = false;
	private boolean showResult = false;
	private boolean showLevel = false;
	private boolean showMap = false;
	private boolean showTutorial = false;
	private boolean showDialog = false;
	private boolean showBanner = false;
	private boolean showCredits = false;
	/**
	 * A raw Hashtable, so values come back as Object and must be cast. Hashtable rejects null keys
	 * and values with NullPointerException.
	 */
	private Hashtable lookupTable = null;
	private int lookupIndex = -1;
	private String lookupKey = "";
	private String lookupValue = "";
	/**
	 * These static caches default to 0 and are shared by all instances.
	 */
	private static int cachedCount;
	private static int cachedWidth;
	private static int cachedHeight;
	/**
	 * The three id tables each hold 22 entries, matching the length of `idFlags`, so one index
	 * from 0 to 21 fits all four. `primaryIds` skips 17 and `secondaryIds` skips 94.
	 */
	public static int[] secondaryIds = { 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 95, 96, 97, 98, 99, 100 };
	public static int[] tertiaryIds = { 101, 102, 104, 105, 106, 107, 108, 110, 111, 112, 114, 115, 116, 117, 118, 119, 121, 122, 123, 124, 125, 126 };
	public static int[] primaryIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23 };
	/**
	 * Allocated at class load with all 22 entries false, and shared by every instance.
	 */
	public static boolean[] idFlags = new boolean[22];
	/**
	 * Eight keys: four beginning "ML" and four beginning "MR". The marker coordinate and state
	 * arrays that follow are static and start null.
	 */
	private static String[] markerKeys = { "ML1", "ML2", "ML3", "ML4", "MR1", "MR2", "MR3", "MR4" };
	private static int[] markerX;
	private static int[] markerY;
	private static int[] markerStates;
	/**
	 * Public and static, so any class can replace the table. `globalStep` starts at 1 and
	 * `globalCounter` at 0.
	 */
	public static int[] globalTable;
	public static int globalCounter = 0;
	public static int globalStep = 1;


/*
 * Runs one level's play logic as a state machine. Two trigger tables fire when the player's screen
 * position falls inside a rectangle, and each firing changes the numbered state and starts an
 * action. A cyclic action pattern advances once per call for the current stage, and 22 persistent
 * flags are raised as counters and hit arrays cross thresholds. setState is the single place that
 * records prevState, timestamps the change and fires side effects, so other methods change state
 * only through it. save and load persist the flags, counters, hit arrays, phase and bonus states
 * in one fixed field order, which both must keep in step.
 */
    /**
     * Only element 0 of targetXs and targetYs is read here, as the locator anchor when an A
     * trigger fires and as the bomb base when entering state 7.
     */
    private static int[] targetXs;      
    private static int[] targetYs;      
    /**
     * An entry equal to 4 counts as done in updateFlags. reset makes this five zeros, while load
     * copies the saved levels into it: these are the hero's upgrade levels (skillLevels), so both
     * work in place.
     */
    private static int[] bonusStates = null; 
    /**
     * These flags are one-way: updateFlags only sets them true and never clears them. load swaps
     * in the saved array whole, so its length after loading comes from the save.
     */
    public static boolean[] flags    = new boolean[22];
    private static int bonusCount = 0;   
    public static int stage         = 0;   
    /**
     * updatePattern reads pattern cyclically, using the entry of patternLengths for the current
     * stage's level index as the cycle length.
     */
    private static int[] pattern;        
    public static int[] patternLengths;  
    /**
     * The hit arrays are set at index Game.stage but checked against objectRows indexes,
     * so both must use the same index space and the arrays must be at least as long as objectRows.
     */
    private boolean[] hitFlagsA;      
    private boolean[] hitFlagsB;      
    private boolean[] hitFlagsC;      
    private boolean[] hitFlagsD;      
    private int camData[];            
    private int[] triggerDataA;       
    private int[] triggerDataB;       
    /**
     * isGraceOver compares this against Game.instance.time - startTime.
     */
    private long graceTime          = 2000L; 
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
    private boolean skipHitA = false; 
    private boolean skipHitB = false; 
    private boolean skipHitC = false; 
    /**
     * These are the horizontal and upward offsets from the screen position that give the move
     * target on entering state 15 from state 0.
     */
    private int ctrlSideOffset    = 35;   
    private int farSideOffset = 40;   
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
    /**
     * setState records here the state that was left when entering state 17.
     */
    private int pendingState   = -1;
    private String spriteName  = "";    
    private String levelName   = "";    
    private int stateTime         = 0;     
    private int ctrlTargetX       = 0; 
    private int ctrlTargetY       = 0; 
    private int moveState     = 0;     
    private int moveStartX       = 0; 
    private int moveStartY       = 0; 
    private int lastX       = 0; 
    private int lastY       = 0; 
    private int ctrlMoveStartTime     = 0;     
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
                // A trigger can fire only while heroState is 10, 11 or 60.
                if (region.contains(posX, posY) && (this.heroState == 11 || this.heroState == 10 || this.heroState == 60)) {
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
                        Animation mov = Animation.load(spriteName, levelName);
                        locatorIdA = Animation.lookupValue(mov, true, 0, "LOCATOR", true);
                        locatorIdB = Animation.lookupValue(mov, false, 0, "LOCATOR", true);
                        locatorX = targetXs[0];
                        locatorY = targetYs[0];
                        startZoneMovie();
                        changeState(11);
                        // Position equal to winPoint falls to side 1. Only a position strictly
                        // greater gives side 0.
                        if (posX > winPoint) {
                            facing = 0;
                        } else {
                            facing = 1;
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
                    if (region.contains(posX, posY) && (this.heroState == 11 || this.heroState == 10 || this.heroState == 60)) {
                        if (triggerDataB[off + 5] == 0) {
                            triggerDataB[off + 5] = 1;
                            // Unlike triggerIndexA, this stores field 6's value, not the record
                            // offset.
                            triggerIndexB = triggerDataB[off + 6];
                            textIndex = triggerIndexB;
                            setState(14);
                            // After signal 1, the action depends on the last pattern action: 59 if
                            // it was 4, otherwise 10.
                            Menu.instance.setScreen(1);
                            if (lastAction != 4) {
                                changeState(10);
                            } else {
                                changeState(59);
                            }
                            Game.instance.refresh();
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
    private void fillAimBounds(int[] out) {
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
    private boolean isHeroImmune() {
        if (Game.instance.time - startTime < graceTime || heroState == 41 || heroState == 43 || heroState == 59 || heroState == 60) {
            return true;
        }
        return false;
    }
    final void setState(final int newState) {
        // The old state is kept so that state 17 and state 15 can act on where the change came
        // from.
        final int oldState = this.state;
        this.prevState = oldState;
        this.returnPhase = oldState;
        this.state     = newState;
        this.stateStartTime = Game.instance.time;
        // The screen draws and the play steps go by kind, timed from screenStartTime.
        this.lastKind = oldState;
        this.kind = newState;
        // The race's projection reads the state as heroKind and prevKind, its stages as nextState.
        this.prevKind = oldState;
        this.heroKind = newState;
        this.nextState = newState;
        this.screenStartTime = Game.instance.time;
        this.baseTime = this.screenStartTime;
        // Entering 17 remembers the previous state in pendingState and sends director signal 5.
        if (newState == 17) {
         this.pendingState = oldState;
         this.nextState = oldState;
         Menu.instance.setScreen(5);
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
            if (this.facing == 0) {
                this.ctrlTargetX = this.posX - this.ctrlSideOffset;
            } else {
                this.ctrlTargetX = this.posX + this.ctrlSideOffset;
            }
            this.ctrlTargetY = this.posY - this.farSideOffset;
            this.lastX = this.ctrlTargetX;
            this.lastY = this.ctrlTargetY;
            this.hitRegion  = new Rect(180 + this.posX - 300, 320 + this.posY - 533, 240, 426);
            this.fullRegion = new Rect( 36 + this.posX - 300,  36 + this.posY - 533, 528, 958);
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
            this.stateTime = Game.instance.time;
        }
    }
    /**
     * Move 6 is accepted only when budget covers actionCost(lastAction), and it then debits that
     * cost. Otherwise the call changes nothing, not even the move state. Other moves are always
     * accepted.
     */
    private void setMove(final int moveState) {
        if (moveState != 6 || this.budget >= this.fireCost(this.lastAction)) {
            if (moveState == 6) {
                this.budget -= this.fireCost(this.lastAction);
                this.budget  = Helper.clamp(this.budget, 0, 10000);
            }
            this.moveState     = moveState;
            this.ctrlMoveStartTime = Game.instance.time;
            // The move starts from the current target, not from the screen position.
            this.moveStartX    = this.ctrlTargetX;
            this.moveStartY    = this.ctrlTargetY;
        }
    }
    /**
     * The current map position is saved as prev so that progress can be measured from
     * mapStateTime.
     */
    private void setMapState(final int newState) {
        this.mapState     = newState;
        this.mapStateTime = Game.instance.time;
        this.prevX        = this.heroX;
        this.prevY        = this.heroY;
    }
    /**
     * The index is advanced before reading, and it wraps at the stage's pattern length, falling
     * back to 1 when the level index is out of range. With length 3 the index goes 0, 1, 2, 0.
     * With length 1 it stays 0.
     */
    private void updatePattern() {
        int base = 1;
        final int stageIdx = Menu.instance.findThresholdIndex(Game.stage);
        if (stageIdx >= 0 && stageIdx < Game.patternLengths.length) {
            base = Game.patternLengths[stageIdx];
        }
        final int limit = base;
        ++this.patternIndex;
        if (this.patternIndex >= limit) {
            this.patternIndex = 0;
        }
        int action = Game.pattern[this.patternIndex];
        if (action == 3) {
            if (this.heroState == 10 && this.pendingAction == -1 && this.state == 0) {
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
            this.changeState(10);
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
            if (this.heroState == 10 && this.pendingAction == -1 && (this.state == 0 || this.state == 15)) {
                this.lastAction = action;
                this.changeState(59);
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
        if (!Game.flags[0] && this.deathCount > 100) {
            Game.flags[0] = true;
            this.lastFlagIndex = 0;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx1] && this.fallCount > 1000) {
            Game.flags[this.flagIdx1] = true;
            this.lastFlagIndex = this.flagIdx1;
            this.lastFlagTime = Game.instance.time;
        }
        int count;

        // If bonusStates is empty, count 0 equals length 0, so flag 3 is set.
        if (!Game.flags[this.flagIdx3]) {
            count = 0;
            int i = 0;
            while (i != Game.bonusStates.length) {
                if (Game.bonusStates[i] == 4) {
                    ++count;
                }
                ++i;
            }
            if (count == Game.bonusStates.length) {
                Game.flags[this.flagIdx3] = true;
                this.lastFlagIndex = this.flagIdx3;
                this.lastFlagTime = Game.instance.time;
            }
        }
        if (!Game.flags[this.flagIdx2]) {
            count = 0;
            int i = 0;
            while (i != Game.bonusStates.length) {
                if (Game.bonusStates[i] == 4) {
                    ++count;
                }
                ++i;
            }
            // Flag 2 needs at least three bonus states at 4, while flag 3 needs all of them.
            if (count >= 3) {
                Game.flags[this.flagIdx2] = true;
                this.lastFlagIndex = this.flagIdx2;
                this.lastFlagTime = Game.instance.time;
            }
        }
        if (!Game.flags[this.flagIdx7]) {
            if (!this.skipHitC) {
                if (this.state == 12 || this.state == 21) {
                    Game.flags[this.flagIdx7] = true;
                    this.lastFlagIndex = this.flagIdx7;
                    this.lastFlagTime = Game.instance.time;
                }
            }
        }
        if (!Game.flags[this.flagIdx4]) {
            if (!this.skipHitA) {
                if (this.state == 8) {
                    this.hitFlagsA[Game.stage] = true;
                    if (this.difficulty == 2) {
                        this.hitFlagsB[Game.stage] = true;
                        Game.flags[this.flagIdx4] = true;
                        this.lastFlagIndex = this.flagIdx4;
                        this.lastFlagTime = Game.instance.time;
                    }
                }
            }
        }
        // This per-stage record keeps being set every time state is 8, even after flag 4 is
        // raised.
        if (!this.skipHitA) {
            if (this.state == 8) {
                this.hitFlagsA[Game.stage] = true;
                if (this.difficulty == 2) {
                    this.hitFlagsB[Game.stage] = true;
                }
            }
        }
        if (!Game.flags[this.flagIdx8]) {
            int typeOneOrTwo = this.countTypeOneOrTwo();
            if (typeOneOrTwo == 0) {
                if (this.state == 8) {
                    Game.flags[this.flagIdx8] = true;
                    this.lastFlagIndex = this.flagIdx8;
                    this.lastFlagTime = Game.instance.time;
                }
            }
        }
        // Stages where state 8 is reached with no type-1-or-2 count are recorded in hitFlagsC,
        // which flag 9 checks below.
        final int typeOneOrTwo2 = this.countTypeOneOrTwo();
        if (typeOneOrTwo2 == 0 && this.state == 8) {
            this.hitFlagsC[Game.stage] = true;
        }
        // Flags 10 to 13 are tiers of attackCount, above 10, 25, 100 and 500. Flags 14 and 15 are tiers
        // of hitCount, above 250 and 500.
        if (!Game.flags[this.flagIdx10] && this.attackCount > 10) {
            Game.flags[this.flagIdx10] = true;
            this.lastFlagIndex = this.flagIdx10;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx11] && this.attackCount > 25) {
            Game.flags[this.flagIdx11] = true;
            this.lastFlagIndex = this.flagIdx11;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx12] && this.attackCount > 100) {
            Game.flags[this.flagIdx12] = true;
            this.lastFlagIndex = this.flagIdx12;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx13] && this.attackCount > 500) {
            Game.flags[this.flagIdx13] = true;
            this.lastFlagIndex = this.flagIdx13;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx14] && this.hitCount > 250) {
            Game.flags[this.flagIdx14] = true;
            this.lastFlagIndex = this.flagIdx14;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx15] && this.hitCount > 500) {
            Game.flags[this.flagIdx15] = true;
            this.lastFlagIndex = this.flagIdx15;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx16] && this.heroState == 49 && this.mapType == 1) {
            Game.flags[this.flagIdx16] = true;
            this.lastFlagIndex = this.flagIdx16;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx17] && this.state == 19) {
            Game.flags[this.flagIdx17] = true;
            this.lastFlagIndex = this.flagIdx17;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx18] && this.state == 12) {
            Game.flags[this.flagIdx18] = true;
            this.lastFlagIndex = this.flagIdx18;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx19] && this.heroState == 49 && this.mapType == 6) {
            Game.flags[this.flagIdx19] = true;
            this.lastFlagIndex = this.flagIdx19;
            this.lastFlagTime = Game.instance.time;
        }
        if (!Game.flags[this.flagIdx20] && this.heroState == 49 && this.mapType == 6) {
            Game.flags[this.flagIdx20] = true;
        }
        // Flag 5 is set when every type 0 or 9 row has hitFlagsA set and mode is 2. With no such
        // rows, only the mode condition applies.
        if (!Game.flags[this.flagIdx5]) {
            boolean any = false;
            int i = 0;
            while (i != this.levelTable.length) {
                final int type = (int)this.levelTable[i][this.idColumn];
                if (type == 0 || type == 9) {
                    if (!this.hitFlagsA[i]) {
                        any = true;
                    }
                }
                ++i;
            }
            if (!any && this.difficulty == 2) {
                Game.flags[this.flagIdx5] = true;
            }
        }
        // Flags 6, 9 and 21 use the same all-rows test on hitFlagsB, hitFlagsC and hitFlagsD,
        // without the mode condition.
        if (!Game.flags[this.flagIdx6]) {
            boolean any = false;
            int i = 0;
            while (i != this.levelTable.length) {
                final int type = (int)this.levelTable[i][this.idColumn];
                if (type == 0 || type == 9) {
                    if (!this.hitFlagsB[i]) {
                        any = true;
                    }
                }
                ++i;
            }
            if (!any) {
                Game.flags[this.flagIdx6] = true;
            }
        }
        if (!Game.flags[this.flagIdx9]) {
            boolean any = false;
            int i = 0;
            while (i != this.levelTable.length) {
                final int type = (int)this.levelTable[i][this.idColumn];
                if (type == 0 || type == 9) {
                    if (!this.hitFlagsC[i]) {
                        any = true;
                    }
                }
                ++i;
            }
            if (!any) {
                Game.flags[this.flagIdx9] = true;
            }
        }
        // hitFlagsD is recorded for state 8 unless skipHitB is set, before the early return for
        // flag 21.
        if (this.state == 8) {
            if (!this.skipHitB) {
                this.hitFlagsD[Game.stage] = true;
            }
        }
        if (Game.flags[this.flagIdx21]) {
            return;
        }
        boolean any = false;
        int i = 0;
        while (i != this.levelTable.length) {
            final int type = (int)this.levelTable[i][this.idColumn];
            if (type == 0 || type == 9) {
                if (!this.hitFlagsD[i]) {
                    any = true;
                }
            }
            ++i;
        }
        if (!any) {
            Game.flags[this.flagIdx21] = true;
        }
    }
    /**
     * Each call starts a fresh buffer and writes fields in a fixed order that load reads back. If
     * any write throws IOException, the exception is dropped and writeRecord is skipped, so no
     * record is stored.
     */
    public final void save() {
        Helper.byteOutput = new ByteArrayOutputStream();
        Helper.dataOutput = new DataOutputStream(Helper.byteOutput);
        try {
            Helper.writeBooleans(Game.flags);
            Helper.dataOutput.writeInt(this.fallCount);
            Helper.dataOutput.writeInt(this.attackCount);
            Helper.dataOutput.writeInt(this.hitCount);
            Helper.writeBooleans(this.hitFlagsA);
            Helper.writeBooleans(this.hitFlagsB);
            Helper.writeBooleans(this.hitFlagsC);
            Helper.writeBooleans(this.hitFlagsD);
            Helper.dataOutput.writeInt(Game.maxLevelIndex);
            Helper.writeInts(Game.bonusStates);
            Helper.dataOutput.writeInt(this.difficulty);
            Helper.dataOutput.writeInt(Game.bombCount);
            Helper.dataOutput.writeInt(this.saved);
            // The record name and slot here must match openRecord in load.
            Helper.saveRecord("SAVE", 1);
        }
        catch (final IOException ex) {}
    }
    public final void reset() {
        // bonusStates and bonusCount are rebuilt only while phase is below objectRows.length - 1.
        // With 6 rows, phase 4 rebuilds them but phase 5 keeps them. phase and saved are always
        // zeroed.
        if (Game.maxLevelIndex < this.levelTable.length - 1) {
            Game.bonusStates = skillLevels;
            int i = 0;
            while (i != 5) {
                Game.bonusStates[i] = 0;
                ++i;
            }
            Game.bombCount = 0;
        }
        Game.maxLevelIndex = 0;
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
                Game.flags = Helper.readBooleans();
                this.fallCount = Helper.dataInput.readInt();
                this.attackCount = Helper.dataInput.readInt();
                this.hitCount = Helper.dataInput.readInt();
                this.hitFlagsA = Helper.readBooleans();
                this.hitFlagsB = Helper.readBooleans();
                this.hitFlagsC = Helper.readBooleans();
                this.hitFlagsD = Helper.readBooleans();
                Game.maxLevelIndex = Helper.dataInput.readInt();
                // bonusStates is read as a length followed by that many ints, so this must stay in
                // step with Helper.writeInts in save.
                final int len = Helper.dataInput.readInt();
                final int[] tmp = new int[len];
                int i = 0;
                while (i < len) {
                    tmp[i] = Helper.dataInput.readInt();
                    ++i;
                }
                System.arraycopy(tmp, 0, Game.bonusStates, 0, len);
                this.difficulty = Helper.dataInput.readInt();
                Game.bombCount = Helper.dataInput.readInt();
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


    /**
     * One frame of the level's play logic: the two trigger tables, then the flags.
     */
    private void updateState() {
        updateTriggersA();
        updateTriggersB();
        updateFlags();
    }
    /**
     * Past the last level row: shows the end state (27, the final banner).
     */
    private void handleLevelEnd(final int endState) {
        setState(endState);
    }

/*
 * Drives per-tick behaviour for entities whose records live in the flat worldArray, each starting
 * at an index ptr. updateTracker, updateWalker and updateShooter read an entity's kind, position
 * and timers, move it, compare it with the point (centerX, centerY) and the player bounds, and
 * switch it through setState, usually once an animation length or a delay has passed. updateGroups
 * runs a controller entity through the cycle 43, 40, 42, 41 and back to 43, and drives four
 * parallel group slots toward state 5; when every slot reaches 5 the controller moves to state 44.
 * All timing uses Game.instance.time, and each update stamps the record's last-update slot.
 */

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
    private long  engineTriggerDelay     = 100L;
    private long  lockDelay        = 4000L;
    /**
     * Movement rates are in pixels per 100000 time units: 4000 for walkers, 22000 for falling kind
     * 49. Over 1000 units that is 40 and 220 pixels.
     */
    private long  moveScale        = 22000L;

    private int turnStep      = 15;
    private int pitchLimit    = 45;
    private int nearDistance  = 36;
    private int closeDistance = 35;
    private int grabWidth    = 120;
    private int grabHeight    = 50;
    private int edgeWidth    = 7;
    private int edgeHeight    = 150;
    private int engineOffsetX        = 10;
    private int engineOffsetY        = -30;
    private int offsetYUp      = -20;

    private int stateCode      = 10;
    /**
     * The hero's power: 0 to 3 from the start locator, 3 or 4 (the sphere) after a release on the
     * left or right cell starts a sequence, so the next release on the same cell can undo it.
     */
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
    private int   engineHalfWidth    = 27;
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
        int dy  = Math.abs(worldArray[ptr + 6] - posY);
        int dx  = worldArray[ptr + 5] - posX;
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
    private void updateEngineWalker(int ptr) {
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
            int dx = worldArray[ptr + 5] - posX;
            int dy = Math.abs(worldArray[ptr + 6] - posY);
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
            if (collisionAt(x + step, y + 1, objectList, false, true, false) != 0
                    && collisionAt(x + step, y, objectList, false, true, false) == 0) {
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
            String raw = nameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, keyFor(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                int dx = worldArray[ptr + 5] - posX;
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
                Rect playerBox = heroRect();
                // The grab zone is 120 wide centred on x and spans the 50 pixels above y.
                Rect zone = new Rect(worldArray[ptr + 5] - grabWidth / 2,
                        worldArray[ptr + 6] - grabHeight, grabWidth, grabHeight);
                if (!isHeroImmune() && zone.intersects(playerBox)) {
                    hurtHero(2007);
                }
            }
        } else if (kind == 38) {
            int dx = worldArray[ptr + 5] - posX;
            int dy = Math.abs(worldArray[ptr + 6] - posY);
            boolean facingPlayer = false;
            if (dx > 0 && facing == 0 || dx < 0 && facing == 1) {
                facingPlayer = true;
            }
            // Wakes into state 1 when facing the centre point within 270 on x and 128 on y.
            if (Math.abs(dx) < 270 && facingPlayer && Math.abs(dy) < 128) {
                setState(ptr, 1);
            }
        } else if (kind == 2) {
            int dx = worldArray[ptr + 5] - posX;
            int dy = Math.abs(worldArray[ptr + 6] - posY);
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
            String raw = nameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, keyFor(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 37);
            }
        } else if (kind == 37) {
            String raw = nameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, keyFor(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 2);
            }
        } else if (kind == 18) {
            String raw = nameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, keyFor(worldArray[ptr], kind));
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
            String raw = nameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, keyFor(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 2);
            }
        } else if (kind == 4) {
            String raw = nameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, keyFor(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                setState(ptr, 5);
            }
        } else if (kind == 5) {
            // Squared distance under 2025 means within 45 pixels of the centre point.
            int lx = posX - worldArray[ptr + 5];
            int ly = posY - worldArray[ptr + 6];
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
                spawnEntity(shard, posX, posY);
            }
        } else if (kind == 6) {
            // Uses the alternate record name and key, then clears the record's first slot once the
            // animation ends.
            String raw = altNameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, altKeyFor(worldArray[ptr], kind));
            int duration = rec.getLength();
            if (age > duration) {
                worldArray[ptr] = 0;
            }
        } else if (kind == 29) {
            String raw = nameFor(worldArray[ptr]);
            Animation rec = Animation.load(raw, keyFor(worldArray[ptr], kind));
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
            if (!hitsLevel(hitBox)) {
                setState(ptr, 2);
            }
        }
        // These checks use kind as read at the top of the method, so an entity that changed state
        // earlier this tick is still tested under its old kind.
        if (kind == 7 || kind == 2 || kind == 1 || kind == 35) {
            // The hit box is 15 wide centred on x and covers the 50 pixels above y.
            Rect hitBox = new Rect(worldArray[ptr + 5] - hitWidth / 2,
                    worldArray[ptr + 6] - hitHeight, hitWidth, hitHeight);
            if (hitsLevel(hitBox)) {
                setState(ptr, 17);
            }
        }
        Rect playerBox = heroRect();
        if (kind == 7 || kind == 2 || kind == 1 || kind == 35) {
            Rect hitBox = new Rect(worldArray[ptr + 5] - hitWidth / 2,
                    worldArray[ptr + 6] - hitHeight, hitWidth, hitHeight);
            if (!isHeroImmune() && hitBox.intersects(playerBox)) {
                hurtHero(1000);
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
            y = worldArray[ptr + 6] - posY;
            int sinceShot = Game.instance.time - worldArray[ptr + 8];
            // The wait grows by 10 units per unit in +10. A value of 50 there makes the wait 4500.
            if (sinceShot > lockDelay + worldArray[ptr + 10] * 10) {
                if (kind == 45 || kind == 46) {
                    worldArray[ptr + 8] = Game.instance.time;
                    // Above the centre point the shooter fires at a random spot in bossSpawnArea,
                    // or at the centre point on a draw above 70. Below it, the same draw only
                    // starts shot state 47.
                    if (y < 0) {
                        y = randomInt(bossSpawnArea.x,  bossSpawnArea.x  + bossSpawnArea.width);
                        sinceShot = randomInt(bossSpawnArea.y, bossSpawnArea.y + bossSpawnArea.height);
                        if (randomInt(0, 100) > 70) {
                            y = posX;
                            sinceShot = posY;
                        }
                        spawnProjectile(y, sinceShot, 0, spawnTypeC);
                    } else {
                        if (randomInt(0, 100) > 70) {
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
            String raw = nameFor(worldArray[ptr]);
            Animation score2 = Animation.load(raw, keyFor(worldArray[ptr], kind));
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
            String raw = nameFor(worldArray[ptr]);
            Animation score2 = Animation.load(raw, keyFor(worldArray[ptr], kind));
            y = score2.getLength();
            if (age > y) {
                int bx = worldArray[ptr + 5] + engineOffsetX;
                y = worldArray[ptr + 6] + engineOffsetY;
                spawnProjectile(bx, y, 0, spawnTypeB);
                setState(ptr, worldArray[ptr + 14]);
            }
        }
        worldArray[ptr + 7] = Game.instance.time;
        // The trap box is centred on the centre point, 54 by 90. Layout 1 makes it 225 tall,
        // reaching 135 above and 90 below.
        Rect trapBox = new Rect(posX - engineHalfWidth, posY - halfHeight,
                engineHalfWidth << 1, halfHeight << 1);
        if (layout == 1) {
            trapBox = new Rect(posX - engineHalfWidth, posY - halfHeight * 3,
                    engineHalfWidth << 1, halfHeight * 5);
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
                setState(14);
                if (variant != 4) {
                    changeState(10);
                } else {
                    changeState(59);
                }
                Menu.instance.setScreen(1);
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
                g1 = randomInt(g1, rx);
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
                    setState(14);
                    if (variant != 4) {
                        changeState(10);
                    } else {
                        changeState(59);
                    }
                    Menu.instance.setScreen(1);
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
            if (elapsed > engineTriggerDelay) {
                regroupTimestamp = Game.instance.time;
                // Every 100 units entity 9 is spawned between the x of slots 0 and 3, within 64
                // pixels above or below the controller.
                int enemyX = randomInt(groupX[0], groupX[3]);
                int enemyY = randomInt(worldArray[ptr + 6] - 64, worldArray[ptr + 6] + 64);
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
                changeState(49);
                setState(25);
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
                    Rect playerBox = heroRect();
                    // The slot box is 14 wide centred on groupX and covers the 150 pixels above
                    // groupY.
                    Rect groupBox = new Rect(groupX[g] - edgeWidth, groupY[g] - edgeHeight,
                            edgeWidth << 1, edgeHeight);
                    if (playerBox.intersects(groupBox) && !isHeroImmune()) {
                        hurtHero(2008);
                    }
                    // Touching the box while stateCode is 59 or 60 holds the slot in state 3, and
                    // its time is stamped only on the change.
                    if (playerBox.intersects(groupBox) && (heroState == 60 || heroState == 59)) {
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

    /**
     * The world's footing step for the walker records.
     */
    private void updateFacing(int ptr) {
        updateFooting(ptr);
    }

    /**
     * Plays a one-shot effect of the given type at (x, y): shards, explosions and pickups.
     */
    private void spawnEntity(int type, int x, int y) {
        spawnEffect(type, x, y);
    }

    /**
     * Drops one race entry of the given type at (x, y) after the delay: the enemy cars' shots,
     * moved and drawn by drawEntries and resolved by updateEnemies.
     */
    private void spawnProjectile(int x, int y, int delay, int type) {
        spawnEnemy(x, y, delay, type);
    }

    /**
     * Adds a shot record of the given type from (x, y) at the angle to the given bullet table.
     */
    private void spawnEntityWithArray(int type, int x, int y, int angle, int[] table) {
        spawnBullet(type, x, y, angle, table);
    }

    /**
     * The world y of a screen row: negative rows lie above the top of the screen.
     */
    private int getEntityAge(int screenY) {
        return scaleY(screenY);
    }

    /**
     * Every group not yet finished goes back to idle with its time restamped, so the groups
     * regroup from the start of their cycle; finished groups stay finished.
     */
    private void resetGroups() {
        for (int g = 0; g != groupState.length; g++) {
            if (groupState[g] != 5) {
                groupState[g] = 0;
                groupStateTime[g] = Game.instance.time;
            }
        }
    }

    /**
     * Adds an entity of the given type at a named point, whose x and y are at [1] and [2]; the
     * point also goes to addPositionedEnemy as the entity's parameters.
     */
    private void runScript(int type, Object[] list, int[] point) {
        addPositionedEnemy(type, point[1], point[2], 0, point);
    }

    /**
     * Sends an entity of the given type out from a group's position; the side (0 or 1) becomes
     * its facing.
     */
    private void sendGroupEvent(int type, int x, int y, int side, int[] params) {
        addPositionedEnemy(type, x, y, side, params);
    }

/*
 * Advances every live entity in the world by one tick. Entities live in the flat int array
 * entities, with 25 ints per record and the type code in slot 0. updateEntities walks the records
 * and picks the behaviour by type code. Most types move through numbered states by calling
 * setState and measure their time in a state from slot +2 against Game.instance.time. On each
 * tick they can move, spawn shots or effects, and test rectangles against heroRect() to call
 * hurtHero. The timers, zones, phase and score fields are shared by all entities and change their
 * outcomes.
 */

	private int[] spriteIds;
	/**
	 * Flat records of 25 ints. Slot 0 holds the type, and 0 marks a free slot: destroy writes 0
	 * there and the 1016 spawner reuses such slots. Slot +1 is the state, +2 the state start time,
	 * +5/+6 the current position, +7 the last update time and +15 the facing. Path movers keep the
	 * path id in +16, the path length in +17 and progress in ten-thousandths in +18.
	 */
	private int[] entities;

	/**
	 * Times below are in milliseconds, compared against differences of Game.instance.time. The
	 * speeds are divided by 100000 per millisecond, so walkSpeed 4000 moves 40 units per second.
	 */
	private long slowDelay = 4000;
	private long hitDelay = 4000;
	private long dropDelay = 500;
	private long entityFireDelay = 400;
	private long walkSpeed = 4000;
	private long entityChargeDelay = 1500;
	private long fleeSpeed = 5000;
	private long retreatDelay = 2000;
	private long lurkDelay = 6000;
	private long spinDelay = 700;
	private long sparkDelay = 8000;
	private long entityPulseDelay = 100;
	private long entitySlideSpeed = 3500;
	private long drainRate = 3;
	
	public int entityWeapon = 0;			// 0 bullets, 1 triple shot, 2 missle
	
	/**
	 * Offsets of the hero sensor box used for grabs and zones: x from heroX-7 with width 14, y
	 * from heroY-34 with height 34, so the box ends at heroY.
	 */
	private int sensorX = 7;
	private int sensorY = -34;
	
	private int bodyWidth = 15;			// basic width
	private int bodyHeight = 50;		// basic height
	private int sideReach = 36;
	
	private int sightX = 35;			// charge sight X
	private int sightXFlee = 35;
	private int entityHitHalfWidth = 40;		//half
	private int hitHalfHeight = 12;
	private int touchHalfWidth = 20;
	private int touchHalfHeight = 12;
	private int entityGrabWidth = 70;
	private int dropHalfWidth = 10;		// half
	private int dangerWidth = 40;
	private int dangerHeight = 50;
	private int wideWidth = 80;
	private int crossWidth = 17;		// half
	private int crossHeight = 17;		// full
	private int blockWidth = 13;		// full
	private int blockHeight = 13;
	private int travelRange = 120;
	private int pinWidth = 7;			// half
	private int pinHeight = 7;
	
	
	/**
	 * Boss-fight state shared across ticks: the drain meter, the last drain, pulse, spin and bomb
	 * times, and whether the boss seeks the "bomb" zone.
	 */
	private int bombInterval = 1000;
	private int drainLevel = 0;
	private int drainTime = 0;
	private boolean bombTracking = false;
	
	private int electroState = 2;

	private int spinTime = 0;
	private int pulseTime = 0;
	private int bombTime = 0;
	
	/**
	 * Maps zone names to int arrays. Index 1 and 2 are the centre x and y, and index 3 and 4 are
	 * the horizontal and vertical half extents, so each box spans twice those values.
	 */
	private Hashtable entityZones = null;

	/**
	 * Runs one tick for every record. A record's type can change inside this pass (destroy writes
	 * 0, the spawner writes 1015 into a free slot). A slot freed or filled ahead of the current
	 * index is therefore seen later in the same pass.
	 */
	private void updateEntities(){

		// The record count is the integer quotient of length/25, so any trailing ints that do not
		// fill a whole record are never read.
		for(int i = 0; i != entities.length/25; i++){

			int oI = i*25;

			/**
				bomb
			*/
			if(entities[oI] == 1000){
				updateBomb(oI);
			}

			/**
				bomb drop
			*/
			if(entities[oI] == 1001){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];
				// Time spent in the current state, used to wait for an animation to end and for
				// dropDelay.
				int liveTime = Game.instance.time - entities[oI2+2];

				int lastSpaceTime = Game.instance.time - entities[oI2+7];
				// After more than 500 ms without an update, the entity re-enters its current state
				// instead of stepping. This keeps a long gap from being turned into one large jump
				// along the path.
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{
					if(state == 8 || state == 9){

						// Elapsed time is turned into progress in ten-thousandths of the path. For
						// example, 40 ms on a path of length 2000 gives 400000/2000 = 200, which
						// is 2%.
						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 8){
							angle += tD;
						}

						if(state == 9){
							angle -= tD;
						}

						// Progress ping-pongs along the path. Passing 10000 clamps it and switches
						// to state 9 (backward), and dropping below 0 switches to state 8
						// (forward).
						if(angle > 10000){
							setState(oI2,9);
							angle = 10000;
						}

						if(angle < 0){
							setState(oI2,8);
							angle = 0;
						}

						entities[oI2+7]=Game.instance.time;

						entities[oI2+18]=angle;
						// The stored progress is scaled back to a distance along the path before
						// the path lookup. For example, 5000 on length 2000 gives 1000.
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];


						int dxD = entities[oI2+5] - posX;
						int dyD = entities[oI2+6] - posY;
						int groundStateTime = Game.instance.time - entities[oI2+8];
						
						// Drops only when slot +12 is below 100 and slowDelay has passed since the
						// last drop (slot +8). The hero must be within 360 horizontally and 1280
						// vertically, with the entity's y smaller than the hero's.
						if(entities[oI2+12] < 100 && groundStateTime>slowDelay && (Math.abs(dxD) < 360 && Math.abs(dyD) < 1280) && dyD < 0	){
							entities[oI2+8]=Game.instance.time;

							setState(oI2,7);
						}

					}else if(state == 7){
						String path = nameFor(entities[oI2]);
						Animation anim = Animation.load(path,keyFor(entities[oI2],state));
						int dura = anim.getLength();

					
						if(liveTime>dura){
							// When the drop animation ends, the entity returns to the state saved
							// in slot +14.
							setState(oI2,entities[oI2+14]);
						}

						// Slot +13 is set once the shot is spawned, so the shot fires only once
						// even though this branch runs on every tick of state 7. The shot leaves
						// from the animation's "D" marker, offset by the entity position, at angle
						// 270.
						if(entities[oI2+13]==0 && liveTime>dropDelay){
						
							int x = Animation.getOffsetX(anim,"D");
							int y = Animation.getOffsetY(anim,"D");
							int x2 = entities[oI2+5];
							int y2 = entities[oI2+6];

							spawnBullet(4,x+x2,y+y2,270,spriteIds);
							entities[oI2+13]=1;
						}
					}
					
					entities[oI2+7]=Game.instance.time;
				}
			}

			/**
				gun_spawn
			*/
			if(entities[oI] == 1002){

				int oI2 = oI;

				int state = entities[oI2+1];
				int liveTime = Game.instance.time - entities[oI2+2];

				int lastSpaceTime = Game.instance.time - entities[oI2+7];
				// The timestamp is refreshed before the 500 ms check here, so it stays current
				// even when the state is only re-entered.
				entities[oI2+7] = Game.instance.time;

				if(lastSpaceTime>500){
					setState(oI2,state);		
				}else{

					if(state == 2){
						int xD = entities[oI2+5] - posX;
						int yD = Math.abs(entities[oI2+6] - posY);

						int attackDelay = Game.instance.time - entities[oI2+8];
						// Attacks only when the hero is within 106 vertically and 270
						// horizontally, hitDelay has passed since the last attack, and the body
						// box is clear of level geometry.
						if(Math.abs(yD)<106 && Math.abs(xD)<270 && attackDelay > hitDelay){

							Rect A = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
							if( !hitsLevel(A) ){

								entities[oI2+8] = Game.instance.time;

								// Entity to the right of the hero (xD > 0) goes 12, then 10, and
								// fires at angle 180. Otherwise it goes 13, then 11, and fires at
								// angle 0.
								if(xD > 0){
									setState(oI2,12);
								}else{
									setState(oI2,13);
								}
							}
						}

					}else if(state ==10|| state ==11){
						String path = nameFor(entities[oI2]);
						Animation anim = Animation.load(path,keyFor(entities[oI2],state));
						int dura = anim.getLength();

						if(liveTime > dura){
							setState(oI2,2);
						}

						// After fireDelay, one shot of type 5 leaves from the "FAER" marker. Slot
						// +13 stops a second shot within the same state.
						if(entities[oI2+13]==0 && liveTime>entityFireDelay){
							entities[oI2+13]=1;

							int x = Animation.getOffsetX(anim,"FAER");
							int y = Animation.getOffsetY(anim,"FAER");

							int angle = 0;
							if(state==10){
								angle = 180;
							}

							spawnBullet(5,entities[oI2+5]+x,entities[oI2+6]+y,angle,spriteIds);
						}
					}else if(state ==12 || state ==13){

						String path = nameFor(entities[oI2]);
						int dura = Animation.load(path,keyFor(entities[oI2],state)).getLength();

						if(liveTime > dura){

							if(state == 12){
								setState(oI2,10);
							}else{
								setState(oI2,11);
							}
						}
					}
				}

			}

			/**
				missle
			*/
			if(entities[oI] == 1003){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int lastSpaceTime = Game.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{
					if(state == 14){
						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 14){
							angle += tD;
						}

						// Unlike the ping-pong movers, progress past 10000 wraps to 0, so the
						// missile restarts from the path start.
						if(angle > 10000){
							angle = 0;
						}

						entities[oI2+7]=Game.instance.time;

						entities[oI2+18]=angle;
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];
					}

					Rect A = heroRect();

					if(stateAnim == 14){

						int[] vars = new int[2];
						int[] dir = new int[1];

						// The hit box is built at the missile's current point on its path. It
						// spans 80 by 24.
						pointOnPath(entities[oI2+16],(entities[oI2+17] * entities[oI2+18]) / 10000,vars,dir);

						Rect B = new Rect( vars[0]-entityHitHalfWidth, vars[1]-hitHalfHeight, entityHitHalfWidth<<1,hitHalfHeight<<1);
						if(!isHeroImmune()){
							if(B.intersects(A)){
								hurtHero(2008);
							}
						}


						// In hero stage 20, an overlap moves the hero by the hero animation's "D"
						// marker, mirrored in x when facing is 0, and then sets hero state 18.
						if(heroState ==20){
							if(B.intersects(A)){

								Animation anim = Animation.load("hero.anm3", actionAnim(heroState));

								int x = Animation.getOffsetX(anim,"D");
								int y = Animation.getOffsetY(anim,"D");

								if(facing==0){
									x = 0-x;
								}

								posX += x;
								posY += y;

								changeState(18);
							}
						}
						
					}

					entities[oI2+7]=Game.instance.time;
				}

			}

			/**
				remote mine
			*/
			if(entities[oI] == 1004){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				if(state == 14){

					Rect A = heroRect();

					Rect B = new Rect(entities[oI2+5]-touchHalfWidth, entities[oI2+6]-touchHalfHeight, touchHalfWidth<<1,touchHalfHeight<<1);
					// The mine reacts only while the hero's stage is 10, 11, 36 or 37. It then
					// switches to state 16 and rearms to 14 once that animation's length has
					// passed.
					if(heroState == 11 || heroState == 10 || heroState == 37 || heroState == 36){
						if(A.intersects(B)){

							if(!isHeroImmune()){
								setState(oI2,16);
								hurtHero(102);
							}

						}
					}

				}else if(state == 16){

					int liveTime = Game.instance.time - entities[oI2+2];
					String path = nameFor(entities[oI2]);
					int dura = Animation.load(path,keyFor(entities[oI2],stateAnim)).getLength();
					
					if( liveTime > dura ){
						setState(oI2,14);
					}
				}

				entities[oI2+7] = Game.instance.time;

			}

			/**
				enforcer
			*/
			if(entities[oI] == 1005){		// enforcer

				int oI2 = oI;
				int	tileHeight = entities[oI2+6];
				int 	facingmx = entities[oI2+15];
				int 	state = entities[oI2+1];

				int liveTime = Game.instance.time - entities[oI2+2];

				// Walking: the new x is computed from the origin in slot +3 and the time in the
				// state, not added to the last x. For example, 500 ms at walkSpeed 4000 gives
				// 4000*500/100000 = 20 units.
				if(state == 1){	//step

					int x = stepSize;
					int nX;

					if(facingmx == 0){
						nX = (entities[oI2+3] - (int)((walkSpeed*liveTime)/100000));
						x = 0-stepSize;
					}else{
						nX = (entities[oI2+3] + (int)((walkSpeed*liveTime)/100000));
					}

					int xD = entities[oI2+5] - posX;
					int yD = Math.abs(entities[oI2+6] - posY);

					boolean b = false;
					// True when the entity faces the hero. Facing 0 means x decreases, so it faces
					// a hero on its left (xD > 0), and facing 1 faces a hero on its right.
					if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
						b = true;
					}

					if( Math.abs(xD) < sightX && b && Math.abs(yD) <sideReach){
						setState(oI2,2);
					}

					// Probes one stepSize ahead in the walking direction. It keeps walking only if
					// there is a tile at row tileHeight+1 and none at tileHeight; otherwise it
					// reverses facing and restarts state 1.
					if(collisionAt(nX+x, tileHeight+1, objects, false,true,false) != 0 && collisionAt(nX+x, tileHeight, objects, false,true,false) == 0 ){
						entities[oI2+5] = nX;
					}else{
				
						if(facingmx==0){
							facingmx = 1;
						}else{
							facingmx = 0;
						}

						entities[oI2+15] = facingmx;
						setState(oI2,1);
					}

					updateFooting(oI2);

				}else if(state == 7){	//charge

					String path = nameFor(entities[oI2]);
					int dura = Animation.load(path,keyFor(entities[oI2],state)).getLength();
					if(liveTime > dura){

						int xD = entities[oI2+5] - posX;
						boolean b = false;
						if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
							b = true;
						}
						if(!b){
							if(entities[oI2+15]==0){
								entities[oI2+15]=1;
							}else{
								entities[oI2+15]=0;
							}
						}

						// After the charge animation, the entity turns to face the hero if needed.
						// It then chases if the hero is within 180 horizontally, else walks.
						if( Math.abs(xD) < 180 ){
							setState(oI2,2);
						}else{
							setState(oI2,1);
						}
					}
					
					// One grab test per charge, after chargeDelay. It checks the hero sensor box
					// against a 70 by 50 box standing on the entity's position.
					if(entities[oI2+13]==0 && liveTime>entityChargeDelay){
						entities[oI2+13]=1;
						Rect A = new Rect(posX-sensorX,posY+sensorY,sensorX<<1,-sensorY);
						Rect B = new Rect(entities[oI2+5]-(entityGrabWidth/2),entities[oI2+6]-grabHeight,entityGrabWidth,grabHeight);

						if(!isHeroImmune()){
							if(B.intersects(A)){
								hurtHero(1000);
							}
						}
					}

				}else if(state == 38){	//look around

					int xD = entities[oI2+5] - posX;
					int yD = Math.abs(entities[oI2+6] - posY);

					boolean b = false;
					if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
						b = true;
					}

					if( Math.abs(xD) < 270 && b && Math.abs(yD) <128){
						setState(oI2,1);
					}

				}else if(state == 2){	// chase

					int xD = entities[oI2+5] - posX;
					int yD = Math.abs(entities[oI2+6] - posY);

					boolean b = false;
					if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
						b = true;
					}

					// Chase has no movement of its own. It drops back to walking when the hero is
					// ahead but beyond sightX or more than sideReach*3 (108) away vertically, and
					// it turns around when the hero is behind.
					if( Math.abs(xD) > sightX && b){
						setState(oI2,1);
					}else{
						if(!b){
							setState(oI2,1);
							if(entities[oI2+15]==0){	
								entities[oI2+15]=1;
							}else{
								entities[oI2+15]=0;
							}
						}else if(yD>sideReach*3){
							setState(oI2,1);
						}
					}

					updateFooting(oI2);

				}else if(state == 3){	//taunt

					String path = nameFor(entities[oI2]);
					int dura = Animation.load(path,keyFor(entities[oI2],state)).getLength();
					if(liveTime > dura){
						setState(oI2,2);
					}

				}else if(state == 18){	//angry

					String path = nameFor(entities[oI2]);
					int dura = Animation.load(path,keyFor(entities[oI2],state)).getLength();
					if(liveTime > dura){
						setState(oI2,2);
					}

				}else if(state == 4){	//shot

					String path = nameFor(entities[oI2]);
					int dura = Animation.load(path,keyFor(entities[oI2],state)).getLength();
					
					if(liveTime > dura){
						setState(oI2,5);
					}

				}else if(state == 5){	// dying

					int xD = posX - entities[oI2+5];
					int yD = posY - entities[oI2+6];

					// 2025 is 45 squared, so the pickup fires within a radius of 45. The score and
					// effect id depend on weapon: 10/15, 50/16 or 100/4.
					if ( xD*xD + yD*yD < 2025	){	// collect powerup

						setState(oI2,6);
						int oId = 15;
						if(entityWeapon==0){	
							oId = 15;	// balls
							score += 10;
						}
						if(entityWeapon==1){
							oId = 16;	// stars
							score += 50;
						}
						if(entityWeapon==2){
							oId = 4;	// clouds
							score += 100;
						}
						spawnEffect(oId,posX,posY);
					}

				}else if(state == 6){	// destroy

					String path = altNameFor(entities[oI2]);
					int dura = Animation.load(path,altKeyFor(entities[oI2],state)).getLength();
					if( liveTime > dura	){

						// remove enemy
						entities[oI2] = 0;

					}

				}else if(state == 17){	// is flipped

					Rect A = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
					if(hitsLevel(A)==false){
						setState(oI2,2);
					}

				}


				
				// These checks use the state read at the start of the tick, so they apply even if
				// a branch above already changed the state this tick. A body box 15 by 50 that
				// touches level geometry flips the entity into state 17.
				if(state == 7 || state == 2 || state == 1){	// am I standing up right?

					Rect A = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
					if(hitsLevel(A)){
						setState(oI2,17);	//fliped over
					}

				}

				// am I hitting u?
				Rect A = heroRect();

				if(state == 7 || state == 2 || state == 1){
					Rect B = new Rect( entities[oI2+5]-(bodyWidth/2), entities[oI2+6]-bodyHeight, bodyWidth,bodyHeight );
					if(!isHeroImmune()){
						if(B.intersects(A)){
							hurtHero(1000);
						}
					}
				}

				entities[oI2+7] = Game.instance.time;

			}
			
			/**
				spaceminer
			*/
			if(entities[oI] == 1006){		// spaceminer

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];
				int liveTime = Game.instance.time - entities[oI2+2];

				int lastSpaceTime = Game.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					if(state == 2){

						String path = nameFor(entities[oI2]);
						Animation anim = Animation.load(path,"21");

						int x = Animation.getOffsetX(anim,"FAER");
						int y = Animation.getOffsetY(anim,"FAER");
						int x2 = entities[oI2+5];
						int y2 = entities[oI2+6];
						// Measures the beam length by searching for the floor from the "FAER"
						// marker down to 400 below it. Slot +24 stores the distance from the
						// marker to that floor.
						int r = lerpClamped( y2+y, 400+y2+y, x+x2, false );

						entities[oI2+24] = r - (y+y2);

						setState(oI2,20);

						// Moving the state start in slot +2 back by slot +23 makes liveTime read
						// that much larger. The first wait in state 20 (slot +22 long) therefore
						// ends +23 ms early.
						entities[oI2+2] -= entities[oI2+23];
						entities[oI2+7] -= entities[oI2+23];

					}else if(state ==19){

						int dura = entities[oI2+21];
						if(liveTime > dura){
							setState(oI2,20);
						}

						String path = nameFor(entities[oI2]);
						Animation anim = Animation.load(path,"21");
						int x = Animation.getOffsetX(anim,"FAER");
						int y = Animation.getOffsetY(anim,"FAER");

						Rect A = heroRect();
						// While firing (state 19, for slot +21 ms), the damage box is 20 wide,
						// centred on the marker, and reaches down by the stored beam length.
						Rect B = new Rect( (entities[oI2+5]-dropHalfWidth)+x, entities[oI2+6]+y, (dropHalfWidth)<<1, entities[oI2+24]	);

						if(A.intersects(B)){
							if(!isHeroImmune()){
								hurtHero(7);
							}
						}

					}else if(state ==20){
						if(liveTime > entities[oI2+22]){
							setState(oI2,19);
						}
					}

					entities[oI2+7] = Game.instance.time;
				}
	
			}

			/**
				cross boss
			*/
			if(entities[oI] == 1007){

				int oI2 = oI;

				int	tileHeight = entities[oI2+6];
				int 	facingmx = entities[oI2+15];
				int 	state = entities[oI2+1];
				// Its walk is measured from the state start: after more than 500 ms without an
				// update (the opening movie and its messages) the boss re-enters its state, as the
				// other walkers do, so it does not walk the gap in one step.
				if(Game.instance.time - entities[oI2+7] > 500){
					setState(oI2,state);
				}
				entities[oI2+7] = Game.instance.time;
				int liveTime = Game.instance.time - entities[oI2+2];

				int xD = entities[oI2+5] - posX;
				int yD = Math.abs(entities[oI2+6] - posY);

				boolean b = false;
				if((xD > 0 && facingmx==0)||(xD < 0 && facingmx==1)){
					b = true;
				}

				// Stage 49 forces the hold state. The guard below reads the state captured before
				// that change, so this tick still runs the old state's branch.
				if(heroState==49 && state != 22){
					setState(oI2,22);
				}

				if(heroState != 49 || state != 22){

					if(state == 1){	// flee

						int x = stepSize;
						int nX;

						if(facingmx == 0){
							// Fleeing uses the same origin-based movement as walking, at
							// fleeSpeed, and probes the tile stepSize ahead in the facing direction.
							nX = (entities[oI2+3] - (int)((fleeSpeed*liveTime)/100000));
							x = 0-stepSize;
						}else{
							nX = (entities[oI2+3] + (int)((fleeSpeed*liveTime)/100000));
						}

						if( Math.abs(xD) < sightXFlee && b){
							setState(oI2,2);
						}

						if(collisionAt(nX+x, tileHeight+1, objects, false,true,false) != 0 && collisionAt(nX+x, tileHeight, objects, false,true,false) == 0 ){
							entities[oI2+5] = nX;
						}else{
							if(facingmx==0){
								facingmx = 1;
							}else{
								facingmx = 0;
							}

							entities[oI2+15] = facingmx;
							setState(oI2,1);
						}


					}else if(state ==2 ){	// scan

						if( !b){
							if(facingmx==0){
								facingmx = 1;
							}else{
								facingmx = 0;
							}

						}

						if( Math.abs(xD) > sightXFlee){
							entities[oI2+15] = facingmx;
							setState(oI2,1);
						}else{
							entities[oI2+15] = facingmx;
							setState(oI2,21);
						}

					}else if(state ==21 ){	// watch

						if( Math.abs(xD) > sightXFlee){
							entities[oI2+15] = facingmx;
							setState(oI2,2);
						}else{
							if(liveTime > retreatDelay){
								setState(oI2,22);
							}
						}

					}else if(state ==22 ){	//hold

						if(liveTime > lurkDelay){
							setState(oI2,2);
						}

					}else if(state ==23 ){	//lock

						// Locked while the hero overlaps "zone". Leaving it switches to trapped
						// (25).
						if( entityZones.containsKey("zone") ){
							int[] vars = (int[])entityZones.get("zone");
							int x = vars[1];
							int y = vars[2];
							int h = vars[4];
							int w = vars[3];

							Rect A = heroRect();
							Rect B = new Rect( x-w,y-h,w<<1,h<<1);
							if( !A.intersects(B) ){
								setState(oI2,25);
							}
						}

					}else if(state ==24 ){	//pick

						int nX;

						if(facingmx == 0){
							nX = (entities[oI2+3] - (int)((fleeSpeed*liveTime)/100000));
						}else{
							nX = (entities[oI2+3] + (int)((fleeSpeed*liveTime)/100000));
						}

						if( entityZones.containsKey("bomb") ){
							int[] vars = (int[])entityZones.get("bomb");
							int left = vars[1];

							// Moves toward the x of "bomb". On reaching or passing it, the entity
							// snaps exactly onto it and then locks (23) if the hero is in "zone",
							// else becomes trapped (25).
							if( (facingmx == 0 &&  nX < left) || (facingmx == 1 &&  nX > left) ){
								entities[oI2+5] = left;

								vars = (int[])entityZones.get("zone");
								int x = vars[1];
								int y = vars[2];
								int h = vars[3];
								int w = vars[4];

								Rect A = heroRect();
								Rect B = new Rect( x-h,y-w,h<<1,w<<1);
								if( A.intersects(B) ){
									setState(oI2,23);
								}else{
									setState(oI2,25);
								}

							}else{
								entities[oI2+5] = nX;
							}
						}

					}else if(state ==25 ){	//trapped

						// This state and the zap, tri-bomb and electric-field code read zones
						// without checking for the key. "zone2", "bomb", "electro1" and "electro2"
						// must be present when they run.
						int[] vars = (int[])entityZones.get("zone2");
						int x = vars[1];
						int y = vars[2];
						int h = vars[4];
						int w = vars[3];

						Rect A = new Rect( posX-sensorX,posY+sensorY,sensorX<<1,-sensorY);
						Rect B = new Rect( x-w,y-h,w<<1,h<<1);
						if( A.intersects(B) ){
							setState(oI2,23);
						}

						Rect C = new Rect(entities[oI2+5]-(dangerWidth/2),entities[oI2+6]-dangerHeight,dangerWidth,dangerHeight);
						if(hitsLevel(C)){
							setState(oI2,26);
						}

						// Drains drainRate (3) per elapsed millisecond since drainTime, clamped to
						// 0..100000. For example, 3000 empties in 1000 ms. At 0, if phase is 0,
						// the entity moves to phase 7 and zaps.
						int s = Game.instance.time - drainTime;
						drainLevel -= ((int)s*drainRate);


						drainLevel = Helper.clamp(drainLevel,0,100000);
						drainTime = Game.instance.time;

						if( drainLevel == 0 && phase == 0 ){
							setDropPhase(7);

							setState(oI2,28);

						}

					}else if(state ==28 ){	//zap

						int s = Game.instance.time - pulseTime;
						if( s > entityPulseDelay ){

							pulseTime = Game.instance.time;

							int[] vars = (int[])entityZones.get("bomb");
							int x = vars[1];
							int y = vars[2];

							// Each pulse places effect 9 around the bomb zone's centre, with x
							// offset random(0,360)-180 and y offset random(0,160)-80.
							int r = randomInt(0,360);
							r -= 180;

							x += r;

							int h = randomInt(0,160);
							h -= 80;
							y += h;

							spawnEffect(9,x,y);

						}

						int sX = Game.instance.time - bombTime;
						// dropBomb is called at most once per bombInterval. After 2500 ms in the
						// state, phase 0 or 7 moves to phase 4.
						if( sX > bombInterval ){
							bombTime = Game.instance.time;
							dropBomb();
						}

						if( liveTime> 2500 && ( phase == 0 || phase==7 )					){
							setDropPhase(4);
						}

					}else if(state ==26 ){	//raging

						int s = Game.instance.time - spinTime;
						if( s > spinDelay	){
							// While raging, every spinDelay a type 4 shot spawns above the hero at
							// y 10 with angle 270. After sparkDelay the boss goes to breathing
							// (27), and after another 2500 ms back to scan.
							spawnBullet(4,posX,10,270,spriteIds);
							spinTime = Game.instance.time;
						}

						if(liveTime>sparkDelay){
							setState(oI2,27);
						}

					}else if(state ==27 ){	//breathing

						if(liveTime>2500){
							setState(oI2,2);
						}
					}

					if( state == 2 || state==1 ){

						if(entityZones.containsKey("bomb")){				// check if locked onto a bomb

							// With a bomb zone present and bombTracking set, walking or scanning
							// turns toward the bomb's x and switches to picking (24).
							if(bombTracking == true){

								int[] vars = (int[])entityZones.get("bomb");
								int left = vars[1];

								if(entities[oI2+5] > left){
									facingmx = 0;
								}else{
									facingmx = 1;
								}

								entities[oI2+15] = facingmx;

								setState(oI2,24);

							}

						}

					}

					// power burst
					Rect C = new Rect(posX-sensorX,posY+sensorY,sensorX<<1,-sensorY);

					// An empty Rect is the default, so the contact test below only hits in the
					// states that get a danger box; state 21 uses the 80-wide box. No contact
					// damage is dealt while stage is 36.
					Rect A = new Rect();

					if(state==27 || state==2 || state==1|| state==26	 || state == 22	|| state == 24){
						A = new Rect(entities[oI2+5]-(dangerWidth/2),entities[oI2+6]-dangerHeight,dangerWidth,dangerHeight);
					}
					if(state==21){
						A = new Rect(entities[oI2+5]-(wideWidth/2),entities[oI2+6]-dangerHeight,wideWidth,dangerHeight);
					}


					if(!isHeroImmune()){
						if(A.intersects(C)){
							if(heroState!=36){
								hurtHero(2001);
							}
						}
					}

					if( state == 23 ){	// tri-bomb
						int[] vars = (int[])entityZones.get("zone2");
						int x;
						int y;
						int h;
						int w;

						x = vars[1];
						y = vars[2];
						h = vars[4];
						w = vars[3];

						A = new Rect(x-w,y-h,w<<1,h<<1);
						if(!isHeroImmune()){
							if(A.intersects(C)){
								// Standing in "zone2" during lock costs 35 energy, clamped to
								// 0..100, before hurtHero(2002).
								energy -= 35;
								energy = Helper.clamp(energy,0,100);
								hurtHero(2002);
							}
						}

					}

					// electric field
					if( electroState == 2 ){

						int[] vars = (int[])entityZones.get("electro1");
						int x = vars[1];
						int y = vars[2];
						int h = vars[4];
						int w = vars[3];
						A = new Rect(x-w,y-h,w<<1,h<<1);

						vars = (int[])entityZones.get("electro2");
						x = vars[1];
						y = vars[2];
						h = vars[4];
						w = vars[3];
						Rect B = new Rect(x-w,y-h,w<<1,h<<1);

						if( ( !isHeroImmune() && A.intersects(C) )	|| ( !isHeroImmune() && B.intersects(C) )	){
							hurtHero(2003);
						}
					}
				}
			}

			/**
				cross_bot
			*/
			if(entities[oI] == 1008){		// 1008 is cross_bot

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int lastSpaceTime = Game.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					if(state == 8 || state == 9){

						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 8){
							angle += tD;
						}

						if(state == 9){
							angle -= tD;
						}

						if(angle > 10000){
							setState(oI2,9);
							angle = 10000;
						}

						if(angle < 0){
							setState(oI2,8);
							angle = 0;
						}

						entities[oI2+7]=Game.instance.time;

						entities[oI2+18]=angle;
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];

					}

					Rect A = heroRect();

					// The box is 34 wide and 17 tall, and its bottom edge lies on the entity's y.
					Rect B = new Rect( entities[oI2+5]-crossWidth, entities[oI2+6]-crossHeight, crossWidth<<1,crossHeight);
					if(	A.intersects(B)	){
						if(!isHeroImmune()){
							hurtHero(5);
						}
					}

					entities[oI2+7]=Game.instance.time;
				}

			}

			/**
				1009 : moves up and down between entities[+21]-travelRange and entities[+21]
			*/
			if(entities[oI] == 1009){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int liveTime = Game.instance.time - entities[oI2+2];

				int lastSpaceTime = Game.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					int angle = entities[oI2+4];

					if(state == 8){
						// State 8 lowers y and state 9 raises it, at slideSpeed from the start
						// value in slot +4. For example, 2000 ms gives 3500*2000/100000 = 70. The
						// result is clamped to [slot +21 - 120, slot +21].
						angle = entities[oI2+4] - (int)((entitySlideSpeed*liveTime)/100000);
					}

					if(state == 9){
						angle = entities[oI2+4] + (int)((entitySlideSpeed*liveTime)/100000);
					}

					angle = Helper.clamp(angle,	(entities[oI2+21]-travelRange),		(entities[oI2+21])	);

					// Reaching either clamp bound flips the direction.
					if( angle == (entities[oI2+21]-travelRange) || angle == entities[oI2+21]	){
						setState(oI2,state==8?9:8);
					}

					entities[oI2+6] = angle;

					Rect A = heroRect();

					// Unlike the other boxes, the position here is the box's top-left corner, not
					// its centre.
					Rect B = new Rect( entities[oI2+5], entities[oI2+6], blockWidth,blockHeight);
					if(	A.intersects(B)	){
						if(!isHeroImmune()){
							hurtHero(2008);
						}
					}

					entities[oI2+7]=Game.instance.time;
				}
			}

			/**
				1010
			*/
			if(entities[oI] == 1010){

				int oI2 = oI;

				int state = entities[oI2+1];
				int stateAnim = entities[oI2+1];

				int lastSpaceTime = Game.instance.time - entities[oI2+7];
				if(lastSpaceTime > 500){
					setState(oI2,stateAnim);
				}else{

					if(state == 8 || state == 9){

						int tD = (lastSpaceTime*10000)/entities[oI2+17];

						int angle = entities[oI2+18];

						if(state == 8){
							angle += tD;
						}

						if(state == 9){
							angle -= tD;
						}

						if(angle > 10000){
							setState(oI2,9);
							angle = 10000;
						}

						if(angle < 0){
							setState(oI2,8);
							angle = 0;
						}

						entities[oI2+7]=Game.instance.time;

						entities[oI2+18]=angle;
						angle = (entities[oI2+17] * angle) / 10000;

						int[] vars = new int[2];
						int[] dir = new int[1];

						pointOnPath(entities[oI2+16],angle,vars,dir);

						entities[oI2+5] = vars[0];
						entities[oI2+6] = vars[1];

					}

					Rect A = heroRect();

					// The box is 14 wide and 7 tall, and its bottom edge lies on the entity's y.
					Rect B = new Rect( entities[oI2+5]-pinWidth, entities[oI2+6]-pinHeight, pinWidth<<1,pinHeight);
					if(	A.intersects(B)	){
						if(!isHeroImmune()){
							hurtHero(2008);
						}
					}

					entities[oI2+7]=Game.instance.time;
				}

			}

			/**
				1019 : pin ball
			*/
			if(entities[oI] == 1019){

				int oI2 = oI;

				int groundStateTime = Game.instance.time - entities[oI2+7];
				// Slot +23 is the time for one full turn in ms. The turn is summed in millidegrees
				// in slot +22; for example, 20 ms of a 4000 ms turn adds 20*360000/4000 = 1800,
				// which is 1.8 degrees.
				int angle = groundStateTime*360*1000/entities[oI2+23];
				entities[oI2+22] += angle;

				angle = (entities[oI2+22]/1000)%360;

				// Circles the centre in slots +3/+4 with the radius in slot +21. The Trig values
				// are divided by 1024, so 1024 stands for one.
				entities[oI2+5] = entities[oI2+3] + ((Helper.cos(angle)*entities[oI2+21])/1024);
				entities[oI2+6] = entities[oI2+4] + ((Helper.sin(angle)*entities[oI2+21])/1024);
			
				Rect A = heroRect();

				Rect B = new Rect( entities[oI2+5]-pinWidth, entities[oI2+6]-pinHeight, pinWidth<<1,pinHeight);
				if(	A.intersects(B)	){
					if(!isHeroImmune()){
						hurtHero(2008);
					}
				}

				entities[oI2+7]=Game.instance.time;
			}

			/**
				1011 : bomb headless
			*/
			if(entities[oI] == 1011){
				updateBomb(oI);
			}

			/**
				1012 : pillar of death
			*/
			if(entities[oI] == 1012){		// 1012 is pillar of death
				updatePillar(oI);
			}

			/**
				1015 : crazy of the odd
			*/
			if(entities[oI] == 1015){

				updateCrazy(oI);
			}

			/**
				1016 : spawns 1015 entities along its path
			*/
			if(entities[oI] == 1016){

				int oI2 = oI;

				int liveTime = Game.instance.time - entities[oI2+23];
				// Spawns at most once per slot +21 ms (timed from slot +23) while the remaining
				// count in slot +11 is above 0.
				if( liveTime > entities[oI2+21] && entities[oI2+11] > 0 ){

					int[] vars = new int[2];
					int[] vars2 = new int[2];
					int[] dir = new int[1];

					pointOnPath(entities[oI2+16],0,vars,dir);
					// The two lookups at distance 0 and 10000000 give the x range that is
					// searched. The range is sorted, then searched from 320 above to 640 below the
					// start y.
					pointOnPath(entities[oI2+16],10000000,vars2,dir);

					int x = vars[0];
					int x2 = vars2[0];
					if(x > x2	){
						x = vars2[0];
						x2 = vars[0];
					}
					int y = vars[1];

					int dist = countObjectsInRect(x,x2,y-320,y+640,1015);

					// A new 1015 spawns only while fewer than slot +22 of them are in that area.
					if(dist < entities[oI2+22]){

						// The timer and the remaining count are updated before a free slot is
						// found, so a failed search still uses up one spawn.
						entities[oI2+23] = Game.instance.time;
						entities[oI2+11] = entities[oI2+11]-1;
	
						int step = entities[oI2+16];
						boolean foundP = false;

						for(int i2 = 0 ; i2 != entities.length/25 ; i2++){

							int s = i2*25;

							// The first free record becomes a 1015 on the spawner's path, starting
							// at distance 0 with random values in slots +10 and +12. Its state is
							// written directly and ends as 39, replacing the 8 written first.
							if(entities[s] == 0){
								// bind child

								entities[s] = 1015;

								entities[s+1] = 8;
								entities[s+19] = 8;

								entities[s+2] = Game.instance.time;

								int[] vars3 = new int[2];
								int[] dir2 = new int[1];

								pointOnPath(step,0,vars3,dir2);

								entities[s+3] = vars3[0];
								entities[s+4] = vars3[1];
								entities[s+5] = vars3[0];
								entities[s+6] = vars3[1];
								entities[s+7] = Game.instance.time;

								entities[s+9] = 3;

								entities[s+8] = 0;
								entities[s+10] = Math.abs(randomInt(0,100));
								entities[s+12] = Math.abs(randomInt(0,100));

								entities[s+13] = 0;
								entities[s+15] = 0;
								entities[s+16] = step;
								entities[s+17] = getPathLength(step);
								entities[s+18] = 0;

								entities[s+11] = 1000;

								entities[s+1] = 39;

								foundP = true;

								break;
							}
						}

						if(foundP == false	){
							System.out.println("dedected no room for new enemy ");
						}

					}

				}
			}

			/**
				1014 : peon
			*/
			if(entities[oI] == 1014){		// 1014 is peon

				updatePeon(oI);
			}

			/**
				1018 : steel rod
			*/
			if(entities[oI] == 1018){

				updateSteelRod(oI);
			}

			/**
				1017 : electro zone
			*/
			if(entities[oI] == 1017){

				updateElectroZone(oI);
			}

			/**
				1020 : elevator
			*/
			if(entities[oI] == 1020){

				updateElevator(oI);
			}

			/**
				2021 : electro magnet
			*/
			if(entities[oI] == 2021){

				updateMagnet(oI);
			}

			/**
				2022 : drain
			*/
			if(entities[oI] == 2022){

				updateDrain(oI);
			}

		}
	}

	/**
	 * Starts a drop phase: 0 none, 7 the zap once the drain meter runs dry, 4 the drop itself. As
	 * with the drop phase started by enemy state 25, phaseTime restarts.
	 */
	private void setDropPhase(int newPhase){
		phase = newPhase;
		phaseTime = Game.instance.time;
	}

	/**
	 * Drops one bomb shot (type 4, straight down) from the top of the level, up to 180 to either
	 * side of the "bomb" zone's centre.
	 */
	private void dropBomb(){
		int[] vars = (int[])entityZones.get("bomb");
		int x = vars[1] + randomInt(0,360) - 180;
		spawnBullet(4,x,10,270,spriteIds);
	}

	/**
	 * Keeps a walker on the map: a body sunk into a step is lifted by scanUp, and one over lower
	 * ground settles onto it, at most 8 rows a tick.
	 */
	private void updateFooting(int oI){
		int x = entities[oI+5];
		int y = entities[oI+6];
		if(collisionAt(x,y,objects,false,true,false) != 0){
			y = scanUp(y,x,false);
		}else{
			y = lerpClamped(y,y+8,x,false);
		}
		entities[oI+6] = y;
	}

	/**
	 * 1012, pillar of death: a standing hazard that hurts the hero on contact. Weapon 2 sends it
	 * to state 6, where it plays its destroy animation and frees its slot.
	 */
	private void updatePillar(int oI){
		int state = entities[oI+1];
		int liveTime = Game.instance.time - entities[oI+2];
		if(state == 6){
			String path = altNameFor(entities[oI]);
			int dura = Animation.load(path,altKeyFor(entities[oI],state)).getLength();
			if(liveTime > dura){
				entities[oI] = 0;
			}
		}else{
			Rect A = heroRect();
			Rect B = new Rect(entities[oI+5]-(dangerWidth/2),entities[oI+6]-dangerHeight,dangerWidth,dangerHeight);
			if(A.intersects(B) && !isHeroImmune()){
				hurtHero(2008);
			}
		}
		entities[oI+7] = Game.instance.time;
	}

	/**
	 * 1015, crazy of the odd: appears in state 39, then flies back and forth along its path (+16,
	 * length +17, progress +18) in states 8 and 9 like the cross bot, and hurts the hero on
	 * contact. Weapon 2 sends it to state 6, which frees the slot after the destroy animation.
	 */
	private void updateCrazy(int oI){
		int state = entities[oI+1];
		int liveTime = Game.instance.time - entities[oI+2];
		int lastSpaceTime = Game.instance.time - entities[oI+7];
		if(state == 6){
			String path = altNameFor(entities[oI]);
			int dura = Animation.load(path,altKeyFor(entities[oI],state)).getLength();
			if(liveTime > dura){
				entities[oI] = 0;
			}
			return;
		}
		if(state == 39){
			String path = nameFor(entities[oI]);
			int dura = Animation.load(path,keyFor(entities[oI],state)).getLength();
			if(liveTime > dura){
				setState(oI,8);
			}
		}else if(lastSpaceTime > 500){
			setState(oI,state);
		}else if((state == 8 || state == 9) && entities[oI+17] > 0){
			int tD = (lastSpaceTime*10000)/entities[oI+17];
			int angle = entities[oI+18];
			if(state == 8){
				angle += tD;
			}else{
				angle -= tD;
			}
			if(angle > 10000){
				setState(oI,9);
				angle = 10000;
			}
			if(angle < 0){
				setState(oI,8);
				angle = 0;
			}
			entities[oI+18] = angle;
			angle = (entities[oI+17] * angle) / 10000;
			int[] vars = new int[2];
			int[] dir = new int[1];
			pointOnPath(entities[oI+16],angle,vars,dir);
			entities[oI+5] = vars[0];
			entities[oI+6] = vars[1];
		}
		Rect A = heroRect();
		Rect B = new Rect(entities[oI+5]-(dangerWidth/2),entities[oI+6]-dangerHeight,dangerWidth,dangerHeight);
		if(A.intersects(B) && !isHeroImmune()){
			hurtHero(2008);
		}
		entities[oI+7] = Game.instance.time;
	}

	/**
	 * 1014, peon: walks in state 1 from its start x in slot +3 at walkSpeed and turns at walls and
	 * edges like the enforcer, but never attacks.
	 */
	private void updatePeon(int oI){
		int state = entities[oI+1];
		int facingmx = entities[oI+15];
		int tileHeight = entities[oI+6];
		int liveTime = Game.instance.time - entities[oI+2];
		if(state != 1){
			setState(oI,1);
		}else{
			int x = stepSize;
			int nX;
			if(facingmx == 0){
				nX = (entities[oI+3] - (int)((walkSpeed*liveTime)/100000));
				x = 0-stepSize;
			}else{
				nX = (entities[oI+3] + (int)((walkSpeed*liveTime)/100000));
			}
			if(collisionAt(nX+x, tileHeight+1, objects, false,true,false) != 0 && collisionAt(nX+x, tileHeight, objects, false,true,false) == 0 ){
				entities[oI+5] = nX;
			}else{
				entities[oI+15] = facingmx == 0 ? 1 : 0;
				setState(oI,1);
			}
			updateFooting(oI);
		}
		entities[oI+7] = Game.instance.time;
	}

	/**
	 * 1018, steel rod: a fixed bar with its top left corner at the entity position, as for 1009,
	 * that hurts the hero on contact.
	 */
	private void updateSteelRod(int oI){
		Rect A = heroRect();
		Rect B = new Rect(entities[oI+5], entities[oI+6], blockWidth, blockHeight);
		if(A.intersects(B) && !isHeroImmune()){
			hurtHero(2008);
		}
		entities[oI+7] = Game.instance.time;
	}

	/**
	 * 2021, electro magnet, sent out in pairs by a boss part: moves from its start x in slot +3
	 * toward smaller x for facing 0 and larger x for facing 1 at slideSpeed, shocks the hero on
	 * contact, and frees its slot once it is a screen width away.
	 */
	private void updateMagnet(int oI){
		int liveTime = Game.instance.time - entities[oI+2];
		int d = (int)((entitySlideSpeed*liveTime)/100000);
		if(entities[oI+15] == 0){
			d = 0-d;
		}
		entities[oI+5] = entities[oI+3] + d;
		Rect A = heroRect();
		Rect B = new Rect(entities[oI+5]-pinWidth, entities[oI+6]-pinHeight, pinWidth<<1, pinHeight);
		if(A.intersects(B) && !isHeroImmune()){
			hurtHero(2003);
		}
		if(Math.abs(d) > 360){
			entities[oI] = 0;
		}
		entities[oI+7] = Game.instance.time;
	}

	/**
	 * 2022, the enemy race's car (states 45 to 49): it drives, fires and falls as updateShooter
	 * moves it.
	 */
	private void updateDrain(int oI){
		updateShooter(oI);
	}

	/**
	 * 1000 bomb and 1011 headless bomb: ground walkers that look, charge, chase, take hits and
	 * die through the shared walker states.
	 */
	private void updateBomb(int oI){
		updateEngineWalker(oI);
	}

	/**
	 * 1017, electro zone: a walker whose hits and gates (states 29, 31, 35 to 37) run through the
	 * shared walker states.
	 */
	private void updateElectroZone(int oI){
		updateEngineWalker(oI);
	}

	/**
	 * 1020, elevator: the controller that rides between Y1 and Y2 and drives the four groups.
	 */
	private void updateElevator(int oI){
		updateGroups(oI);
	}

	/**
	 * The slices read one table each under their own names: the 25-int entity records, the
	 * 16-int object records, the 9-int slot records, the enemy bullets and their checkpoint copy,
	 * the map's object list and the elevator's four groups (drawn as the boss parts), and the
	 * fourteen per-stage counts (the upgrades open in the shop, the HUD's stars, the boss pattern
	 * length). Points every name at the table that is set; to be called once the tables and the
	 * level's objects exist.
	 */
	private void shareTables(){
		worldArray = entities;
		enemys = entities;
		itemTable = entities;
		enemies = entities;
		actors = entities;
		objData = entities;
		objectTable = entries;
		platforms = entries;
		walls = entries;
		boxData = entries;
		objTable = entries;
		itemRecords = entries;
		shots = bulletData;
		triggerDataA = slotsBuffer;
		objectFlags = bulletData;
		savedFlags = itemsBuffer;
		slotTable = pieces;
		traps = pieces;
		props = pieces;
		bullets = tokens;
		spawnTable = tokens;
		upperBoxes = tokens;
		lowerBoxes = tokens;
		spriteIds = bullets;
		scratchInts = bullets;
		items = units;
		objectRecords = units;
		heroObjects = units;
		triggerTable = units;
		bonuses = elements;
		overlayOffsets = elements;
		overlayOffsetsB = elements;
		triggerDataB = markers;
		slots = blocks;
		decorations = blocks;
		effectRecords = blocks;
		isoBullets = cells;
		enemyData = cells;
		enemyTimers = entities;
		particles = nodes;
		hazards = nodes;
		skillLevels = defaultStats;
		savedSkillLevels = stats;
		keyPos = hitboxPoints;
		levelIndexes = defaultStats;
		groupState = partTypes;
		groupStateTime = partOffsets;
		groupCountdown = partHp;
		groupX = partX;
		groupY = partY;
		levelStars = stageGroups;
		tileCosts = stageGroups;
		patternLengths = stageGroups;
		// the mode-6 reset of the level's four slots: kinds, countdowns (part health) and times
		slotHp = partTypes;
		slotLimit = partHp;
		slotHits = partOffsets;
	}

	/**
	 * The slices read the level's geo table under their own names; points them all at levelData
	 * and the map's object list at the pass object, once both are loaded.
	 */
	private void shareLevelData(){
		levels = levelData;
		specials = levelData;
		namedObjects = levelData;
		spriteTable = levelData;
		namedValues = levelData;
		entityZones = levelData;
		valueTable = levelData;
		namedRegions = levelData;
		anchors = levelData;
		objectList = objects;
		blockers = objects;
		sceneObjects = objects;
		spawnObjects = objects;
	}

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

    private String[] stageNames;
    private int stageIndex;
    /**
     * Passed to findCollision when the hero is placed at the end of the stage script.
     */
    private Object[] spawnObjects;
    // entity records, 25 ints per entity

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

    private int[] savedStats = hitboxPoints;

    private int deathCount = 0;
    private int fallCount = 0;
    private int attackCount = 0;

    /**
     * Becomes burstLimit for variant 2; probes step by 2, so a limit of 100 tests 51 points.
     */
    private int maxBurst = 100;
    private int fireWidth = 45;
    private int fireHeight = 40;
    private int jumpWidth = 60;
    private int jumpHeight = 60;
    private int anchorX = 0;
    private int anchorY = 0;
    /**
     * changeState refuses state 37 when this is below stateCost(variant).
     */
    private int maxEnergy = 10000;
    public int hitCount = 0;
    private int burstIndex = 0;
    private int burstLimit = 0;
    private boolean firing = false;
    private int prevKind = -1;
    public int heroKind = -1;
    private String mapFile = "";
    private String mapKey = "";
    /**
     * lastTime starts at 0, so the first updateStages call adds the whole current game time to the
     * accumulator.
     */
    private int timeAccumulator = 0;
    private int controlLastTime = 0;
    private int spawnKind = 0;
    private String spawnName = "";
    /**
     * 14 places the hero when the stage script ends; 15 schedules the follow-up states.
     */
    private int controlPhase = 14;
    private int controlPendingState = -1;
    private int hitTime = 0;
    private boolean hitFlag = false;
    private int refX = 0;
    private int refY = 0;
    private int levelSpec = -1;

    /**
     * Acts only in state 37 with variant 0 or 2 and only after more than 100 ms in that state. It
     * takes the FIRE locator, mirrors it for facing 0, offsets it by the origin, then tests points
     * from distance 0 to burstLimit in steps of 2; with burstLimit 0 only the fire point itself is
     * tested. The distance loop does not stop at the first hit, so every probe that lands in a box
     * calls adjustEntities, and burstIndex ends at the last distance that hit.
     */
    private void checkFireHits() {
        long elapsed = Game.instance.time - actionStartTime;
        if (heroState != 37 || (variant != 0 && variant != 2) || elapsed <= 100L) {
            return;
        }
        String str = actionAnim(heroState);
        Animation loader = Animation.load("hero.anm3", str);
        int fireX = Animation.getOffsetX(loader, "FIRE");
        int fireY = Animation.getOffsetY(loader, "FIRE");
        if (facing == 0) {
            fireX = -fireX;
        }
        fireX += posX;
        fireY += posY;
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
        this.updateHitbox();
        if (newState != 37 || health >= fireCost(variant)) {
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
                    posY = valueA;
                    baseY = valueA;
                    return;
                }
            }
            // Timers and anchors reset only on a real change; requestUpdate is skipped when
            // leaving state 24 or 21.
            if (newState != heroState) {
                heroState = newState;
                actionStartTime = Game.instance.time;
                healthTickTime = Game.instance.time;
                baseX = posX;
                baseY = posY;
                if (previousState != 24 && previousState != 21) {
                    requestUpdate(true);
                }
            }
            if (heroState == 18 || heroState == 30 || heroState == 28 || heroState == 25 || heroState == 26) {
                if (moveDir == 1) {
                    this.setHint(1);
                }
                if (moveDir == 2) {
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
                hitTime = Game.instance.time;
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
                // A new beam grows again from the fire point.
                prevShotLength = 0;
                shotHit = false;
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
                    this.tryStep(facing);
                    requestUpdate(true);
                }
                if (key == 54) {
                    facing = 1;
                    this.tryStep(facing);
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
    private int scaleX(int x) {
        if (heroKind == 18 || heroKind == 19) {
            return baseX + x - 180;
        } else {
            return MapLayer.cameraX() + x;
        }
    }

    /**
     * For heroKind 18 or 19 the offset comes from baseX minus 180.
     */
    private int scaleY(int y) {
        if (heroKind == 18 || heroKind == 19) {
            return baseY + y - 320;
        } else {
            return MapLayer.cameraY() + y;
        }
    }

    /**
     * For the isometric kinds the x result is (dx - dy) * 0.8944 + 180 relative to refX and refY;
     * with ref at (0,0), the point (100,50) gives 50 * 8944 / 10000 = 44, then 224. Integer
     * division truncates toward zero.
     */
    private int toScreenX(int screenX, int screenY) {
        int result;
        if (heroKind == 11 || heroKind == 12 || heroKind == 13 || heroKind == 20 || heroKind == 21 || heroKind == 22 || (prevKind == 20 && heroKind == 14)) {
            // isometric projection
            result = (screenX - refX - (screenY - refY)) * 8944 / 10000;
            result += 180;
        } else {
            if (heroKind == 18 || heroKind == 19 || heroKind == 26) {
                return screenX - (baseX - 180);
            }
            result = screenX - MapLayer.cameraX();
        }
        return result;
    }

    /**
     * For the isometric kinds the y result is (dx + dy) * 0.4472 + 320; the point (100,50) gives
     * 150 * 4472 / 10000 = 67, then 387.
     */
    private int toScreenY(int worldX, int worldY) {
        int result;
        if (heroKind == 11 || heroKind == 12 || heroKind == 13 || heroKind == 20 || heroKind == 21 || heroKind == 22 || (prevKind == 20 && heroKind == 14)) {
            // isometric projection
            result = (worldX - refX + (worldY - refY)) * 4472 / 10000;
            result += 320;
        } else {
            if (heroKind == 18 || heroKind == 19 || heroKind == 26) {
                return worldY - (baseY - 320);
            }
            result = worldY - MapLayer.cameraY();
        }
        return result;
    }

    /**
     * Records when and at which x the hint appeared, alongside its kind.
     */
    private void setHint(int kind) {
        moveDir = kind;
        moveStartTime = Game.instance.time;
        moveOrigin = posX;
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
                    if (entities[offset + 5] > posX && entities[offset + 15] == 1) {
                        entities[offset + 15] = 0;
                    }
                    if (entities[offset + 5] < posX && entities[offset + 15] == 0) {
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
                        if (entities[offset + 5] > posX && entities[offset + 15] == 1) {
                            entities[offset + 15] = 0;
                        }
                        if (entities[offset + 5] < posX && entities[offset + 15] == 0) {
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
        int delta = Game.instance.time - controlLastTime;
        timeAccumulator += delta;
        controlLastTime = Game.instance.time;
        titleY = timeAccumulator;
        Animation loader = Animation.load(mapFile, mapKey);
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
                    messageText = spawnName;
                    messageValue = spawnKind;
                    Menu.instance.setScreen(1);
                    this.setNextState(6);
                }
                break;
            }
            // The end branch runs on every call while the accumulator exceeds the duration and all
            // stages are consumed; the phase 14 branch leaves phase unchanged, so it repeats on
            // each such call.
            if (timeAccumulator > duration && this.stageIndex == stageTimes.length) {
                if (controlPhase == 14) {
                    controlPhase = 14;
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
                    posX = startX;
                    posY = startY;
                    baseX = posX;
                    baseY = posY;
                    lockedX = lockX;
                    lockedY = lockY;
                    this.moveTo(lockedX, lockedY, true);
                    // A zero collision result places y with lerpClamped over a 400-pixel span
                    // below the start; any other result uses lerpOrigin.
                    int collision = collisionAt(posX, posY, spawnObjects, false, false, true);
                    if (collision == 0) {
                        posY = lerpClamped(startY, startY + 400, posX, true);
                    } else {
                        posY = scanUp(startY, posX, true);
                    }
                    // Called twice with the anchor reset to the new origin between calls, so the
                    // second call sees the final origin.
                    this.changeState(10);
                    baseX = posX;
                    baseY = posY;
                    this.changeState(10);
                    this.setNextState(0);
                    controlPendingState = -1;
                    triggerIndexA = controlPendingState;
                }
                if (controlPhase == 15) {
                    controlPendingState = -1;
                    // With levelSpec 4 the burst is cleared and state 16 is scheduled unless
                    // heroKind is 27; state 28 is never scheduled on that path.
                    if (levelSpec == 4) {
                        clearBurst();
                        if (heroKind != 27) {
                            this.setNextState(16);
                        }
                        return;
                    }
                    this.setNextState(28);
                }
            }
        }
    }

    /**
     * True when the map holds the hero up: the point one row under his feet is blocked.
     */
    private boolean isGrounded() {
        return collisionAt(posX, posY + 1, objects, false, true, true) != 0;
    }

    /**
     * The end of a comic row (mode 4) leaves the row: the index moves on, and past the last row
     * the game-complete state 27 is set, which updateStages then keeps.
     */
    private void clearBurst() {
        leaveLevel();
    }

    /**
     * Back from a message (state 6) the script goes on where it stopped: the time spent reading
     * is not counted.
     */
    private void resumeStages() {
        controlLastTime = Game.instance.time;
    }

    /**
     * Key -6 in state 5 skips the script: the key handler arms its timer far ahead and counts
     * every stage as read, under its own names, which are the script's time and stage index.
     */
    private void skipStages() {
        timeAccumulator = timerTarget;
        stageIndex = levelLength;
        active = timerArmed;
    }

    /**
     * Entity records change state through the record state setter.
     */
    private void setEntityKind(int offset, int state) {
        setState(offset, state);
    }

/*
 * Draws and updates a level's objects and its collectable slots, and keeps a checkpoint of the
 * level state. Objects live in a flat int array of 25-int records whose fields hold type,
 * animation state, start time, world position, facing and extra data; slots use 5-int records of
 * kind, state, time, x and y. drawObjects turns each record into one or more Animation calls in
 * screen space and draws the boss parts, chains and health bar. updateObjects tests every live
 * slot against a box around the player to award kills, score, bonus and pickups. It also copies
 * objects and flags into the saved arrays when a checkpoint slot is touched.
 */
    /**
     * Static, so the pickup total is shared by every Game instance rather than reset per
     * level.
     */
    private static int pickupCount = 0;
    private int[] savedObjects;
    private int[] slots;
    /**
     * Per-part health reference for the boss bar; four parts at this value fill the bar, since its
     * width divides by maxHp << 2.
     */
    private int maxHp = 4500;
    private int lastEventTime = -5000;
    private int savedTime = -5000;
    /**
     * Half the width of the player's hit box; with hitOffsetY the box is 14 wide and 68 tall,
     * ending at playerY.
     */
    private int hitRadius = 7;
    private int levelHitOffsetY = -34;
    private int savedX = 100;
    private int savedY = 194;
    private int levelScore = 20;
    private boolean hasSave = false;
    public int killed = 0;
    public int bonus = 0;
    /**
     * The five part arrays are parallel, indexed 0 to 3, one entry per boss part drawn by the
     * type-1020 branch.
     */
    private int[] partTypes = new int[4];
    private int[] partOffsets = new int[4];
    private int[] partHp = new int[4];
    private int[] partX = new int[4];
    private int[] partY = new int[4];
    private Hashtable valueTable = null;

    private void drawObjects(Graphics graphics) {
        boolean overlayDrawn = false;
		// Only pass 1 draws; the condition on pass leaves pass 0 with nothing to do.
		for (int pass = 0; pass != 2; pass++) {
			// each object record takes 25 ints
			for (int index = 0;index != this.entities.length / 25;index++) {
				// Field 0 is the object type (0 means an empty record), field 1 its animation
				// state, field 2 its animation start time, and fields 5 and 6 its world position.
				int base = index * 25;
				if (this.entities[base] != 0 && pass == 1) {
					int worldX = this.entities[base + 5];
					int worldY = this.entities[base + 6];
					int x = toScreenX(worldX, worldY);
					int y = toScreenY(worldX, worldY);
					// Objects are culled to a margin around the screen, but types 1010, 1019 and
					// 1020 always draw because they place extra pieces away from their own
					// position.
					if ((x >= -180 && x <= 540 && y >= -320 && y <= 680) || this.entities[base] == 1010 || this.entities[base] == 1019 || this.entities[base] == 1020) {
						String animName = keyFor(this.entities[base], this.entities[base + 1]);
						boolean loop = false;
						// loop decides whether the main animation repeats; each pair of type and
						// state listed here loops, and every other pair plays once.
						if ((this.entities[base] == 1000 || this.entities[base] == 1011 || this.entities[base] == 1017) && (this.entities[base + 1] == 1 || this.entities[base + 1] == 2 || this.entities[base + 1] == 17 || this.entities[base + 1] == 31 || this.entities[base + 1] == 29 || this.entities[base + 1] == 30 || this.entities[base + 1] == 35 || this.entities[base + 1] == 38))
							loop = true;
						else if (this.entities[base] == 1005
								&& (this.entities[base + 1] == 1 || this.entities[base + 1] == 2 || this.entities[base + 1] == 17 || this.entities[base + 1] == 38))
							loop = true;
						else if (this.entities[base] == 2022 && (this.entities[base + 1] == 45 || this.entities[base + 1] == 46))
							loop = true;
						else if (this.entities[base] == 1001 && (this.entities[base + 1] == 8 || this.entities[base + 1] == 9))
							loop = true;
						else if (this.entities[base] == 1002 && (this.entities[base + 1] == 12 || this.entities[base + 1] == 13))
							loop = true;
						else if (this.entities[base] == 1003)
							loop = true;
						else if (this.entities[base] == 1009)
							loop = true;
						else if (this.entities[base] == 1004 && this.entities[base + 1] == 14)
							loop = true;
						else if (this.entities[base] == 1006 && this.entities[base + 1] == 19)
							loop = true;
						else if (this.entities[base] == 1007 || this.entities[base] == 1020)
							loop = true;
						else if (this.entities[base] == 1012 && (this.entities[base + 1] == 8 || this.entities[base + 1] == 9))
							loop = true;
						else if (this.entities[base] == 1015 && (this.entities[base + 1] == 8 || this.entities[base + 1] == 9 || this.entities[base + 1] == 32 || this.entities[base + 1] == 33 || this.entities[base + 1] == 34))
							loop = true;
						else if (this.entities[base] == 1010 || this.entities[base] == 1019)
							loop = true;
						else if (this.entities[base] == 1008)
							loop = true;
						String file = nameFor(this.entities[base]);
						boolean flip = false;
						// Field 15 is the facing; 0 mirrors the sprite, except that types 1002 and
						// 1006 are never mirrored on this main layer.
						if (this.entities[base + 15] == 0)
							flip = true;
						if (this.entities[base] == 1002)
							flip = false;
						if (this.entities[base] == 1006)
							flip = false;
						// On stages 20 to 22 the overlay is drawn once, just before the first
						// object whose world X is past the player, so objects further right appear
						// on top of it.
						if ((this.kind == 20 || this.kind == 21) || this.kind == 22) {
							if (!overlayDrawn) {
								if (this.entities[base + 5] > this.posX) {
									overlayDrawn = true;
									drawOverlay(graphics);
								}
							}
						}
						if (!animName.equals("no"))
							Animation.drawFrame(
								graphics, animName, file, flip, x,
								y, Game.instance.time,
								this.entities[base + 2], loop, false);
						// Second layer: an overlay animation chosen by type and state, with its
						// own looping rule and file; "no" skips it.
						animName = altKeyFor(this.entities[base],
								this.entities[base + 1]);
						loop = false;
						if ((this.entities[base] == 1000 || this.entities[base] == 1011 || this.entities[base] == 1017)
								&& this.entities[base + 1] == 5)
							loop = true;
						else if (this.entities[base] == 1003)
							loop = true;
						else if (this.entities[base] == 1005
								&& this.entities[base + 1] == 5)
							loop = true;
						file = altNameFor(this.entities[base]);
						flip = false;
						// Unlike the main layer, mirroring here applies to every type, including
						// 1002 and 1006.
						if (this.entities[base + 15] == 0)
							flip = true;
						// Type 1003 draws its second layer at the point computeBounds gives for
						// field 16, not at the object's own position.
						if (this.entities[base] == 1003) {
							int[] point = new int[2];
							int[] extra = new int[1];
							pointOnPath(this.entities[base + 16], 0, point,
									extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
						}
						if (!animName.equals("no"))
							Animation.drawFrame(
								graphics, animName, file, flip, x,
								y, Game.instance.time,
								this.entities[base + 2], loop, false);
						// Type 1010 draws animation "34" twice, at the points computeBounds
						// returns for field 16 with 50000000 and with 0.
						if (this.entities[base] == 1010) {
							int[] point = new int[2];
							int[] extra = new int[1];
							pointOnPath(this.entities[base + 16], 50000000,
									point, extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
							Animation.drawFrame(
								graphics, "34", "objects.anm3", false, x,
								y, Game.instance.time,
								this.entities[base + 2], true, false);
							pointOnPath(this.entities[base + 16], 0, point,
									extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
							Animation.drawFrame(
								graphics, "34", "objects.anm3", false, x,
								y, Game.instance.time,
								this.entities[base + 2], true, false);
						}
						if (this.entities[base] == 1019) {
							int[] point = new int[2];
							int[] extra = new int[1];
							pointOnPath(this.entities[base + 16], 0, point,
									extra);
							x = point[0] - MapLayer.cameraX();
							y = point[1] - MapLayer.cameraY();
							Animation.drawFrame(
								graphics, "34", "objects.anm3", false, x,
								y, Game.instance.time,
								this.entities[base + 2], true, false);
						}
						// In state 23, type 1007 draws "22" at the FAERL and FAERR points of
						// boss_1 animation "14", with the right copy mirrored.
						if (this.entities[base] == 1007
								&& this.entities[base + 1] == 23) {
							Animation anim = Animation
									.load("boss_1.anm3", "14");
							int leftX = Animation.getOffsetX(anim, "FAERL");
							int leftY = Animation.getOffsetY(anim, "FAERL");
							int rightX = Animation.getOffsetX(anim, "FAERR");
							int rightY = Animation.getOffsetY(anim, "FAERR");
							Animation.drawFrame(
								graphics, "22", "set_boss_1.anm3", false,
								x + leftX, y + leftY,
								Game.instance.time, 0L, true, false);
							Animation.drawFrame(
								graphics, "22", "set_boss_1.anm3", true,
								x + rightX, y + rightY,
								Game.instance.time, 0L, true, false);
						}
						if (this.entities[base] == 1020) {
							Graphics savedGraphics = graphics;
							int bossX = x;
							x = bossX;
							graphics = savedGraphics;
							int partOffsetX = 0;
							int partOffsetY = 0;
							// Each of the four boss parts picks its animation from partTypes: 0
							// and 1 use "14", 3 and 4 use "12" on the outer parts and "13" on the
							// inner ones, and 5 uses "24", "25" or "26" by position.
							for (int part = 0;
								 part != this.partTypes.length; part++) {
								int partType = this.partTypes[part];
								String partAnim = "12";
								if (partType == 4 || partType == 3) {
									if (part == 0 || part == 3)
										partAnim = "12";
									else
										partAnim = "13";
								}
								if (partType == 0)
									partAnim = "14";
								if (partType == 1)
									partAnim = "14";
								if (partType == 5) {
									if (part == 0)
										partAnim = "24";
									if (part == 1 || part == 2)
										partAnim = "25";
									if (part == 3)
										partAnim = "26";
								}
								// Part anchors D1 to D4 come from boss_4 animation "10" and are
								// added to the boss's screen position.
								Animation anim = Animation.load(
									"boss_4.anm3", "10");
								if (part == 0) {
									partOffsetX = Animation.getOffsetX(anim, "D1");
									partOffsetY = Animation.getOffsetY(anim, "D1");
								}
								if (part == 1) {
									partOffsetX = Animation.getOffsetX(anim, "D2");
									partOffsetY = Animation.getOffsetY(anim, "D2");
								}
								if (part == 2) {
									partOffsetX = Animation.getOffsetX(anim, "D3");
									partOffsetY = Animation.getOffsetY(anim, "D3");
								}
								if (part == 3) {
									partOffsetX = Animation.getOffsetX(anim, "D4");
									partOffsetY = Animation.getOffsetY(anim, "D4");
								}
								// Subtracting partOffsets[part] from the clock starts each part's
								// animation from its own time instead of the shared one.
								int delta = (Game.instance.time
										- this.partOffsets[part]);
								Animation.drawFrame(
									graphics, partAnim, "boss_4.anm3", false,
									x + partOffsetX, y + partOffsetY, delta,
									0L, true, false);
								// Part types 1 and 3 hang a chain from the part down to the floor,
								// ending in piece "18".
								if (partType == 1 || partType == 3) {
									int chainX = x + partOffsetX;
									int chainY = y + partOffsetY;
									// The floor height is the third entry of the "Y3" array in
									// valueTable, a world Y, turned into screen space below.
									int floorY = (((int[])
                                                (this.valueTable.get("Y3")))
											[2]);
									// vertical distance from the part down to the floor on screen
									delta = (floorY - MapLayer.cameraY() - chainY);
									anim = Animation.load(
										"boss_4.anm3", "16");
									int step = Animation.getOffsetY(anim, "D");
									anim = Animation.load(
										"boss_4.anm3", "21");
									int stepUp = Math.abs(Animation
                                            .getOffsetY(anim, "D"));
									int linkCount = 0;
									int upCount = chainY;
									// The clip spans the full 360 width from the part down by
									// delta, so the last link, which may overrun, is cut at the
									// floor.
									TextRenderer.restoreClip(new Rect(linkCount,
										upCount, 360, delta));
									// Counts round up by one, e.g. delta 100 and step 16 give
									// 100/16 + 1 = 7 links covering 112 pixels, clipped back to
									// 100.
									linkCount = delta / step + 1;
									upCount = delta / stepUp + 1;
									if (linkCount > 0) {
										for (int k = 0; (k
                                                != linkCount); k++)
											Animation.drawFrame(
													graphics, "16", "boss_4.anm3",
													false, chainX, chainY
                                                            + k * step,
													Game.instance.time, 0L, true,
												false);
									}
									if (upCount > 0 && partType == 3) {
										for (int k = 0; (k
                                                != upCount); k++)
											Animation.drawFrame(
													graphics, "21", "boss_4.anm3",
													false, chainX, chainY
                                                            + delta
                                                                - k * step,
													Game.instance.time, 0L, true,
												false);
									}
									TextRenderer.restoreClip(null);
									Animation.drawFrame(
										graphics, "18", "boss_4.anm3", false,
										chainX, chainY + delta,
										Game.instance.time, 0L, true, false);
									// The chain end is stored back in world coordinates so that
									// other code can use each part's position.
									this.partX[part] = (scaleX
                                            (chainX));
									this.partY[part] = (scaleY
                                            (chainY + delta));
								}
							}
							// The health bar scales with the sum of all four part health values.
							int totalHp = 0;
							for (int part = 0; (part
                                    != this.partTypes.length); part++)
								totalHp += this.partHp[part];
							Animation.drawFrame(
								graphics, "32", "boss_4.anm3", false, 0, 0,
								Game.instance.time, 0L, true, false);
							Animation anim = Animation.load("boss_4.anm3",
								"32");
							int barX = Animation.getOffsetX(anim, "HP");
							int barY = Animation.getOffsetY(anim, "HP");
							// Example: barX 40, totalHp 9000 and maxHp 4500 give 320 * 9000 /
							// 18000 = 160 pixels, half the space right of the bar's start.
							int barWidth = ((360 - barX) * totalHp
                                    / (this.maxHp << 2));
							// Clipping the full bar image to barWidth shows only the remaining
							// share of health.
							TextRenderer.restoreClip(new Rect(barX, 0, barWidth, 640));
							Animation.drawFrame(
								graphics, "33", "boss_4.anm3", false, barX,
								barY, 0L, 0L, false, false);
							TextRenderer.resetClip();
						}
						// Type 1006 in state 19 draws a rope from the FAER point of its current
						// animation downward, ending in piece "23".
						if (this.entities[base] == 1006
								&& this.entities[base + 1] == 19) {
							animName = keyFor(this.entities[base],
									this.entities[base + 1]);
							file = nameFor(this.entities[base]);
							Animation anim = (Animation.load
									(file,
									(animName)));
							int anchorX = Animation.getOffsetX(anim, "FAER");
							int anchorY = Animation.getOffsetY(anim, "FAER");
							x = this.entities[base + 5];
							y = this.entities[base + 6];
							// base is reused here to hold the rope length from field 24; nothing
							// later in this iteration reads the record, and base is recomputed at
							// the top of the next iteration.
							base = this.entities[base + 24];
							anim = (Animation.load
									(file,
									("22")));
							int step = Animation.getOffsetY(anim, "D");
							int count = 0;
							int clipY = worldY + anchorY - MapLayer.cameraY();
							TextRenderer.restoreClip(new Rect(count,
								clipY, 360, base));
							// Same rounding as the boss chain: length / step + 1 pieces, with the
							// clip trimming the overrun.
							count = base / step + 1;
							if (count > 0) {
								for (int k = 0; (k
                                        != count); k++) {
									x = worldX + anchorX;
									x = x - MapLayer.cameraX();
									y = (worldY + anchorY + k
											* step - MapLayer.cameraY());
									Animation.drawFrame(
										graphics, "22", file, flip,
										x, y, Game.instance.time, 0L,
										true, false);
								}
							}
							TextRenderer.restoreClip(null);
							x = worldX + anchorX;
							x = x - MapLayer.cameraX();
							y = (worldY + anchorY - MapLayer.cameraY()
									+ base);
							Animation.drawFrame(
								graphics, "23", file, flip, x,
								y, Game.instance.time, 0L, true, false);
						}
					}
				}
			}
		}
		// If no object was past the player, the overlay has not been drawn yet, so it goes on top
		// of everything.
		if (((this.kind == 20 || this.kind == 21) || this.kind == 22)
				&& !overlayDrawn)
			drawOverlay(graphics);
	}

    private void updateObjects() {
		Rect hitBox = null;
		// With the defaults the box is x 93 to 107 and y 126 to 194, so it spans 2 * hitOffsetY
		// above the player's feet.
		hitBox = new Rect(this.posX - this.hitRadius, (this.posY
                + this.levelHitOffsetY * 2), this.hitRadius * 2,
				-this.levelHitOffsetY * 2);
		for (int n = 0; n != this.slots.length / 5; n++) {
			int base = n * 5;
			// Slot fields are kind, state, a state time, and x and y; kind 0 marks an empty slot,
			// and state 1 marks a slot that can still be collected.
			if (this.slots[base] != 0) {
				int kind = this.slots[base];
				int state = this.slots[base + 1];
				if (hitBox.contains(this.slots[base + 3],
                        this.slots[base + 4])) {
					// Kinds 1 and 2 count as a kill and move to state 2 with the current time, so
					// they trigger only once.
					if ((kind == 1 || kind == 2) && state == 1) {
						this.killed++;
						this.slots[base + 1] = 2;
						this.slots[base + 2] = Game.instance.time;
						// Values above 70 add difficulty-based bonus and spawn a matching item;
						// the rest give the hero energy instead.
						if (randomInt(0, 100) > 70) {
							int item = 3;
                            if (this.difficulty == 0) {
								item = 15;
                                this.bonus += 10;
                            }
							if (this.difficulty == 1) {
								item = 16;
                                this.bonus += 50;
                            }
							if (this.difficulty == 2) {
								item = 4;
                                this.bonus += 100;
                            }
							spawnBullet(item, this.posX, this.posY);
						} else {
							int item = 3;
							if (this.difficulty == 0) {
								item = 17;
								this.energy += 50;
							}
							if (this.difficulty == 1) {
								item = 3;
								this.energy += 10;
							}
							if (this.difficulty == 2) {
								item = 3;
								this.energy += 10;
							}
							spawnBullet(item, this.posX, this.posY);
							// Only the energy path passes through Helper.clamp with bounds 0 and
							// 100; bonus is never limited here.
							this.energy = (Helper.clamp
                                    (this.energy, 0, 100));
						}
					}
					// Kind 3 is a pickup: it counts into the shared static total and stamps
					// lastEventTime.
					if (kind == 3 && state == 1) {
						this.slots[base + 1] = 2;
						this.slots[base + 2] = Game.instance.time;
						bombCount++;
						this.lastEventTime = Game.instance.time;
					}
					if (kind == 4 && state == 1) {
						// checkpoint: remember the current state
						this.slots[base] = 0;
						this.hasCheckpoint = true;
						// kind is reused as the copy index; the saved arrays must be at least as
						// long as the live ones, or the copy runs past their end.
						for (kind = 0; kind != this.entities.length;
							 kind++)
							this.savedObjects[kind]
									= this.entities[kind];
						for (kind = 0; kind != this.objectFlags.length;
							 kind++)
							this.savedFlags[kind] = this.objectFlags[kind];
						this.savedHeroX = this.posX;
						this.savedHeroY = this.posY;
						this.savedTime = Game.instance.time;
					}
				}
			}
		}
	}

    /**
     * Set while the hero's car is drawn among the enemy race's objects.
     */
    private boolean carDrawing = false;

    /**
     * Among the enemy race's objects (kinds 20 to 22) this is the hero's car at its depth; drawn
     * with the car (drawHero) it is the race HUD. The HUD may end a shot (energy mode 1 back to 2),
     * which the fire key and the stage read under their own names.
     */
    private void drawOverlay(Graphics graphics) {
        if ((kind == 20 || kind == 21 || kind == 22) && !carDrawing) {
            carDrawing = true;
            drawHero(graphics);
            carDrawing = false;
            return;
        }
        drawRaceHud(graphics);
        jumpCount = energyMode;
        lastTime = energyStart;
        weaponType = energyMode;
    }

    /**
     * Drops the pickup of the given type where a slot was collected.
     */
    private void spawnBullet(int type, int x, int y) {
        spawnEffect(type, x, y);
    }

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
    /**
     * Only index 0 is read here, as the camera centre; the view origin is this minus 180, and
     * `cameraYs[0]` minus 320, half of a 360 by 640 view.
     */
    private static int[] cameraXs = new int[1];
    private static int[] cameraYs = new int[1];
    /**
     * Target that kind 0 passes to `moveTo` every frame, together with `homeY`.
     */
    private static int playHomeX;
    private static int playHomeY;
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
    private int playAccelFactor = 20;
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
    /**
     * Added to a box's field 4 to get the foot height the hero is pushed back to when he sinks
     * into that box.
     */
    private int playFootOffset = 13;
    private long lastSpeedTime = 0L;
    private int distance = 10000;
    /**
     * Index of the box the hero rides, or -1 for none; it scales by 16 into `boxData`.
     */
    private int currentBox = -1;
    private int playWeaponType = 1;
    private int slot = -1;
    private int sideAX = -1;
    private int sideAY = -1;
    private int sideBX = -1;
    private int sideBY = -1;
    private int playPhase = 0;
    private int sequenceStep = 0;
    private int pressedButton = 0;
    private String textA = "";
    private String textB = "";
    private int bossState = 0;
    private int bossBaseX = 0;
    private int bossBaseY = 0;
    private int aimTargetX = 0;
    private int aimTargetY = 0;
    private int lastMoveTime = 0;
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
            if (TouchGrid.getPressedCell() == Menu.instance.upCell) {
                this.pressedButton = 0;
            } else if (TouchGrid.getPressedCell() != Menu.instance.secondKeyButtonArea && TouchGrid.getPressedCell() != Menu.instance.keyButtonArea) {
                if (TouchGrid.getPressedCell() == Menu.instance.homeCell) {
                    this.pressedButton = 1;
                } else if (dx * dx + dy * dy < this.fireButtonRadius * this.fireButtonRadius) {
                    // touch inside the round fire button
                    this.lastTouch = 53;
                    setAction(53);
                    Game.instance.pressedKey = this.lastTouch;
                } else if (this.defaultBounds.contains(x, y)) {
                    this.lastTouch = 42;
                    Game.instance.pressedKey = this.lastTouch;
                } else if (TouchGrid.getPressedCell() == Menu.instance.backButtonId && this.kind != 5) {
                    setAction(-7);
                } else if (TouchGrid.getPressedCell() == Menu.instance.menuButtonArea) {
                    setAction(-6);
                } else {
                    int touchX = TouchGrid.getPressX();
                    int touchY = TouchGrid.getPressY();
                    // the locals are reused below: y and dx take the reference point on screen, dy the angle to the touch
                    if (this.kind == 0) {
                        // On the ground only left or right matters: a touch at or right of the
                        // reference x gives 54, otherwise 52.
                        y = toScreenX(this.posX, this.posY);
                        dx = toScreenY(this.posX, this.posY);
                        if (isHeroOnGround()) {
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
                        y = toScreenX(this.posX, this.posY + this.aimOffset);
                        dx = toScreenY(this.posX, this.posY + this.aimOffset);
                        if (this.kind == 18) {
                            y = toScreenX(this.altX, this.altY);
                            dx = toScreenY(this.altX, this.altY);
                        }
                        if (this.kind == 15) {
                            y = toScreenX(this.bossX, this.bossY);
                            dx = toScreenY(this.bossX, this.bossY);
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
                        if (TouchGrid.getPressedCell() == Menu.instance.firstOptionZone) {
                            this.lastTouch = 50;
                            setAction(50);
                        } else if (TouchGrid.getPressedCell() == Menu.instance.secondOptionZone) {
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
                        y = toScreenX(this.posX, this.posY);
                        dx = toScreenY(this.posX, this.posY);
                        // Four 90-degree quadrants around the hero, each mapped to a single code.
                        dy = Helper.angle(touchX - y, touchY - dx);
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
            } else if (TouchGrid.getReleasedCell() == Menu.instance.secondKeyButtonArea) {
                // Left cell: from kind 15 with `variant` 3 it returns to heroState 10 and sequence
                // 0; from kind 0 idle (mode 10, no box) it starts sequence 15.
                if (this.variant == 3 && this.kind == 15) {
                    this.variant = 0;
                    this.sequenceStep = 0;
                    changeState(10);
                    setSequence(0);
                } else if (this.heroState == 10 && this.currentBox == -1 && this.kind == 0) {
                    this.variant = 3;
                    setSequence(15);
                }
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (TouchGrid.getReleasedCell() == Menu.instance.keyButtonArea) {
                // Right cell: `variant` 4 is cancelled in any kind; otherwise kind 0 or 15 idle
                // enters mode 59.
                if (this.variant == 4) {
                    this.variant = 0;
                    this.sequenceStep = 0;
                    changeState(10);
                    setSequence(0);
                } else if (this.heroState == 10 && this.currentBox == -1 && (this.kind == 0 || this.kind == 15)) {
                    this.variant = 4;
                    changeState(59);
                    setSequence(0);
                }
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (TouchGrid.getReleasedCell() == Menu.instance.upCell) {
                setAction(53);
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (TouchGrid.getReleasedCell() == Menu.instance.homeCell) {
                setAction(53);
                Game.instance.pressedKey = -1;
                this.lastTouch = -1;
            } else if (this.kind == 17) {
                if (Menu.instance.listItemIds != null) {
                    // `setAction(53)` runs once per matching entry, so a cell listed twice fires
                    // twice.
                    for (int index = 0; index != Menu.instance.listItemIds.length; index++) {
                        if (Menu.instance.listItemIds[index] == TouchGrid.getReleasedCell()) {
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
                keyReleased(this.lastTouch);
                this.lastTouch = -1;
            }
        }
        // Kind 17 resets the board every frame, whether or not a touch happened.
        if (this.kind == 17) {
            Menu.instance.resetBoard();
        }
        updateState();
        // Idle and dead kinds run only their handlers and never reach the view update at the end.
        if (this.kind == 11 || this.kind == 12 || this.kind == 13) {
            updateStage2();
        } else if (this.kind == 20 || this.kind == 21 || this.kind == 22) {
            updateStage1();
            updateTimers();
            // the enemy cars drive, fire and fall
            updateEntities();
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
                updatePlatforms();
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
                    setTimer(true);
                    if (this.heroState != 14) {
                        this.anchorX = this.posX;
                        this.anchorY = this.posY;
                    }
                    updateHero();
                    updateScroll();
                    updateAnimation();
                }
                clampBoxes(this.upperBoxes);
                clampBoxes(this.lowerBoxes);
                setTimer(true);
                requestUpdate(false);
                updateScroll();
                updateAnimation();
                long dt = Game.instance.time - this.lastSpeedTime;
                // Distance only grows after at least 40 ms, using the whole gap as dt.
                if (dt > 40L) {
                    this.lastSpeedTime = Game.instance.time;
                    this.distance = (int) (this.distance + this.playAccelFactor * dt / 100L);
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
                value = findBoxAt(this.posX, this.posY + 1);
                int leftBoxId = findBoxAt(this.posX - this.sideProbe, this.posY + 1);
                int rightBoxId = findBoxAt(this.posX + this.sideProbe, this.posY + 1);
                int bottomHits = collisionAt(this.posX, this.posY + 1, this.sceneObjects, true, false, true);
                int leftHits = collisionAt(this.posX - this.sideProbe, this.posY + 1, this.sceneObjects, true, false, true);
                int rightHits = collisionAt(this.posX + this.sideProbe, this.posY + 1, this.sceneObjects, true, false, true);
                // Touching any scene object, or being in heroState 20, always detaches the hero from a
                // box.
                if (bottomHits != 0 || leftHits != 0 || rightHits != 0 || this.heroState == 20) {
                    if (this.currentBox != -1) {
                        setCurrentBox(-1);
                        System.out.println("Detect lost collision with moving object. m_heroPosY:" + this.posY);
                    }
                } else {
                    // Detach only when all three box probes miss; attaching then prefers the
                    // centre, then left, then right, since each test needs `currentBox` still -1.
                    if (value == -1 && leftBoxId == -1 && rightBoxId == -1 && this.currentBox != -1) {
                        setCurrentBox(-1);
                        System.out.println("Detect lost collision with moving object. m_heroPosY:" + this.posY);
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
                    value = findBoxAt(this.posX, this.posY);
                    leftBoxId = findBoxAt(this.posX - this.sideProbe, this.posY);
                    rightBoxId = findBoxAt(this.posX + this.sideProbe, this.posY);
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
                        int top = this.boxData[rightBoxId + 4] + this.playFootOffset;
                        rightBoxId = this.boxData[rightBoxId + 9];
                        rightBoxId = this.posY - (top - rightBoxId);
                        this.scrollY -= rightBoxId;
                        this.scrollY--;
                    }
                }
            }
            if (this.kind == 15) {
                // Boss position is recomputed from its base each frame from time since
                // `lastMoveTime`; states 7 to 10 combine one x and one y direction.
                long dt = Game.instance.time - this.lastMoveTime;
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
                    Animation anim = Animation.load("objects.anm3", "57");
                    int frameCount = anim.getLength();
                    if (dt > frameCount) {
                        startFlight();
                        setMenu(1);
                    }
                }
            }
            if (this.kind == 5) {
                updateStages();
            }
            if (this.kind == 0) {
                moveTo(playHomeX, playHomeY, false);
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
                    if (region.contains(this.posX, this.posY) && (this.heroState == 10 || this.heroState == 11 || this.heroState == 60)) {
                        setSequence(8);
                        changeState(49);
                        showEndMessage();
                    }
                }
            }
            if (this.kind == 7) {
                int elapsed = Game.instance.time - this.baseTime;
                // The camera pans from `panStart` to `panEnd` over 1000 ms counted from
                // `baseTime`.
                int viewX = Helper.easedPosition(this.panStartX, this.panEndX, 1000L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.panStartY, this.panEndY, 1000L, elapsed, 10L);
                moveTo(viewX, viewY, true);
            }
            if (this.kind == 10) {
                int elapsed = Game.instance.time - this.baseTime;
                int viewX = Helper.easedPosition(this.walkStartX, this.walkEndX, 500L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.walkStartY, this.walkEndY, 500L, elapsed, 10L);
                moveTo(viewX, viewY, true);
                // Facing 0 stops the walk once x drops below `walkStopX`, facing 1 once it passes
                // it; either snaps x to the stop and sets mode 10.
                if (this.posX < this.walkStopX && this.facing == 0) {
                    this.posX = this.walkStopX;
                    changeState(10);
                }
                if (this.posX > this.walkStopX && this.facing == 1) {
                    this.posX = this.walkStopX;
                    changeState(10);
                }
                if (this.heroState == 10 && elapsed > 500) {
                    // The last argument is 15 when `textB` equals `textBaseline`, otherwise 14.
                    if (this.textB.equals(this.textBaseline)) {
                        showMessages(this.textA, this.textB, false, 15);
                    } else {
                        showMessages(this.textA, this.textB, false, 14);
                    }
                }
            }
            if (this.kind == 1) {
                int elapsed = Game.instance.time - this.baseTime;
                // Pans from side B to side A over 1000 ms; after that the sequence switches to 3
                // and the weapon type picks the follow-up.
                int viewX = Helper.easedPosition(this.sideBX, this.sideAX, 1000L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.sideBY, this.sideAY, 1000L, elapsed, 10L);
                moveTo(viewX, viewY, true);
                if (elapsed > 1000) {
                    setSequence(3);
                    if (this.playWeaponType == 1) {
                        applyObjectTile(this.slot);
                    }
                    if (this.playWeaponType == 2) {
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
                    if (this.playWeaponType == 3) {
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
                        this.messageTime = Game.instance.time;
                    }
                }
            }
            if (this.kind == 3) {
                int elapsed = Game.instance.time - this.baseTime;
                // Kind 3 waits 1350 ms, or 1500 ms for `playWeaponType` 2, before switching to
                // sequence 2.
                int threshold = 1350;
                if (this.playWeaponType == 2) {
                    threshold = 1500;
                }
                if (elapsed > threshold) {
                    setSequence(2);
                }
            }
            if (this.kind == 2) {
                int elapsed = Game.instance.time - this.baseTime;
                // Reverse of the kind 1 pan, from side A back to side B; afterwards `playPhase` 0 or
                // 15 picks the sequence, and other phases leave it.
                int viewX = Helper.easedPosition(this.sideAX, this.sideBX, 1000L, elapsed, 10L);
                int viewY = Helper.easedPosition(this.sideAY, this.sideBY, 1000L, elapsed, 10L);
                moveTo(viewX, viewY, true);
                if (elapsed > 1000) {
                    if (this.playPhase == 0) {
                        setSequence(0);
                    }
                    if (this.playPhase == 15) {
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
            computeShake(this.offsets);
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

    /**
     * Kind 9 comes after the won level was left: the progress is saved, and the between-levels
     * menu (Menu state 4) takes over, or past the last row (leaveLevel set 27 just before) the
     * game-complete banner shows.
     */
    private void finishFrame() {
        save();
        // After a comic (kind 16) the next row starts at once.
        if (this.lastKind == 16) {
            startRow();
            return;
        }
        if (this.lastKind == 27) {
            setState(27);
            return;
        }
        Menu.instance.setScreen(4);
        GameCanvas.instance.returnToMenu();
    }

    /**
     * The screen kinds this class steps through are the game's states, so a new step is a state
     * change.
     */
    private void setSequence(int step) {
        setState(step);
    }

    /**
     * Rides box `box` (its record starts at box * 16), or none for -1. The hero's grabbed slot is
     * the same box.
     */
    private void setCurrentBox(int box) {
        this.currentBox = box;
        this.grabbedSlot = box;
    }

    /**
     * One frame of the hero: the update for the current action, then the contact with the map.
     */
    private void updateHero() {
        requestUpdate(false);
        checkCollisions();
        // The beam reaches as far as the hero's draw has grown it; what it meets takes the hit.
        burstLimit = shotLength;
        checkFireHits();
    }

    /**
     * While scrolling is on, the target that kind 0 passes to moveTo follows the hero.
     */
    private void updateScroll() {
        if (this.isScrolling) {
            playHomeX = this.posX;
            playHomeY = this.posY;
        }
    }

    /**
     * Rebuilds the hero's collision points from the position the updates above left.
     */
    private void updateAnimation() {
        updateHitbox();
    }

    /**
     * The time-driven steps: the hero's health drain and the award counters.
     */
    private void updateTimers() {
        updateHealth();
        updateFlags();
    }

    /**
     * Expires hazards and switches trap states.
     */
    private void updateEffects() {
        updateHazards();
        updateTraps();
    }

    /**
     * The aim in kind 15 is moved above from the selection; nothing else is stepped here.
     */
    private void updateAim() {
    }

    /**
     * Fires the trigger zones the hero stands in, then advances every live entity.
     */
    private void updateSpawn() {
        updateTriggersA();
        updateTriggersB();
        updateEntities();
    }

    /**
     * Collects what the hero touches: level slots (kills, score, bonus, checkpoint) and props.
     */
    private void updatePickups() {
        updateObjects();
        checkPlayerCollisions();
    }

    /**
     * Effect records play once and free themselves when drawn, so nothing is stepped here.
     */
    private void updateExplosions() {
    }

    /**
     * Once the shot of the aim has played, the hero takes off (state 14, an air state).
     */
    private void startFlight() {
        changeState(14);
    }

    /**
     * Sets the state (field 1) of a record in scriptFlags and stamps its time (field 2).
     */
    private void advanceCell(int index, int state) {
        this.scriptFlags[index + 1] = state;
        this.scriptFlags[index + 2] = Game.instance.time;
    }

    /**
     * Sets the state (field 1) of a record in scriptWords and stamps its time (field 2).
     */
    private void advanceScript(int index, int state) {
        this.scriptWords[index + 1] = state;
        this.scriptWords[index + 2] = Game.instance.time;
    }

    private void resetTouch() {
        TouchGrid.reset();
    }

    /**
     * The row at levelIndex starts, as the menu starts one; the comic's end moved the row on.
     */
    private void startRow() {
        GameCanvas.instance.startGame();
    }

    /**
     * A won level with an end movie (column 7 of its row) shows it; the end of that movie (phase
     * 15) then gives the win with its summary, state 28.
     */
    private void showEndMessage() {
        if (!endMessage.equals("")) {
            showMessages(titleText, endMessage, false, 15);
        }
    }

    /**
     * Kind 10 reads the fired movie zone under its own names: the movie and its item, the camera's
     * pan from where it stands to the movie's locator, and the anchor x where the hero stops. The
     * zone's movie counts as the level's end movie when its item is the row's end item.
     */
    private void startZoneMovie() {
        textA = spriteName;
        textB = levelName;
        walkStartX = locatorX;
        walkStartY = locatorY;
        walkEndX = locatorIdA;
        walkEndY = locatorIdB;
        walkStopX = winPoint;
        textBaseline = endMessage;
    }

/*
 * Draws a race screen on a 360 by 640 canvas: a scrolling tiled road, the hero car, timed moving
 * entries and a HUD with HP and energy bars and a fire button. Each method reads the shared
 * Game.instance.time clock, so positions, blinking and bar fills are all derived from elapsed
 * milliseconds rather than per-frame steps. The entries array and the energyMode and energyStart
 * pair are changed while drawing, so call order within a frame decides what state the next frame
 * sees.
 */

    // 8 ints per entry: type, x, y, start height, height, moved y, start time, last drawn time
    private int[] entries;

    /**
     * Each divisor turns elapsed milliseconds into distance: an entry moves one unit per this many
     * milliseconds.
     */
    private int dropDivisor = 4;
    private int ascendDivisor = 6;
    private int driftDivisor = 6;
    private int diveDivisor = 7;

    private int buttonCenterX = 195;
    private int buttonBottom = 50;

    private int fireKey = 10;

    private int hpBarScale = 20;

    /**
     * Entry type codes stored in slot 0 of each entry; a type of 0 marks an empty slot that
     * drawEntries skips.
     */
    private int typeBoss = 1;
    private int typeDrifter = 2;
    private int typeEnemy = 3;
    private int typeRiser = 4;
    private int typeEnemyCar = 5;


    private int scrollOffset = 0;
    private int raceStartTime = 0;
    private int energyStart = 0;
    private int energyMode = 2;

    private int scrollBase = 2432;
    private int leftEdge = -270;
    private int rightEdge = 270;
    private int markerOffset = 246;
    private int columnCount = 9;
    private int markerCount = 3;


    /**
     * The road scrolls at one unit per 3 ms from scrollBase; at time 0 the offset is 2432.
     */
    private void drawScrolling(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 360, 640);
        g.setClip(0, 0, 360, 640);
        // scrollOffset is replaced for the duration of this draw and restored at the end, so the
        // value set here never outlives the call.
        int savedOffset = scrollOffset;
        int offset = scrollBase + Game.instance.time / 3;
        scrollOffset = offset - 1280;
        // Wrapping the offset by a period derived from the tile height makes the pattern repeat
        // seamlessly.
        int o1 = offset % (currentHole.items[1].height * 10000 / 4472);
        int xInt = toScreenX(0, o1 + offset);
        int yInt = toScreenY(0, o1 + offset);
        int o2 = offset % (currentHole.items[2].height * 10000 / 4472);
        int leftStripX = toScreenX(leftEdge + 0, o2 + offset);
        int leftStripY = toScreenY(leftEdge + 0, o2 + offset);
        int rightStripX = toScreenX(rightEdge + 0, o2 + offset);
        int rightStripY = toScreenY(rightEdge + 0, o2 + offset);
        // Enough rows of frame 2 to cover 1280 units; a tile height of 128 gives 10 rows, each
        // shifted one tile right and one tile up.
        int v1 = 1280 / currentHole.items[2].height;
        for (int a = 0; a != v1; a++) {
            for (int b = 0; b != columnCount; b++) {
                int px = a * currentHole.items[2].width + leftStripX + currentHole.items[2].width * b;
                int py = leftStripY - a * currentHole.items[2].height;
                TextRenderer.drawGlyph(g, currentHole, 2, false, px, py - currentHole.items[2].height);
            }
            for (int c = 0; c != columnCount; c++) {
                int px = a * currentHole.items[2].width + rightStripX + currentHole.items[2].width * c;
                int py = rightStripY - a * currentHole.items[2].height;
                TextRenderer.drawGlyph(g, currentHole, 2, false, px, py - currentHole.items[2].height);
            }
        }
        // Each strip draws frame 1, frame 8 just right of it, then markerCount copies of frame 6
        // stacked downward markerOffset beyond frame 8.
        int v2 = 1173 / currentHole.items[1].height;
        for (int d = 0; d != v2; d++) {
            int px = xInt + columnSpacing * d;
            int py = yInt - d * currentHole.items[1].height;
            TextRenderer.drawGlyph(g, currentHole, 1, false, px, py - currentHole.items[1].height);
            TextRenderer.drawGlyph(g, currentHole, 8, false, px + currentHole.items[1].width, py - currentHole.items[1].height);
            px = px + currentHole.items[1].width + markerOffset;
            for (int e = 0; e != markerCount; e++) {
                TextRenderer.drawGlyph(g, currentHole, 6, false, px, py + e * currentHole.items[6].height);
            }
        }
        scrollOffset = savedOffset;
    }

    /**
     * energyMode 1 is checked after fireKey, so animation 13 overrides 12 when both apply.
     */
    private void drawHero(Graphics g) {
        int px = toScreenX(posX, posY);
        int py = toScreenY(posX, posY);
        String anim = "10";
        String fileName = "hero_car.anm3";
        if (fireKey == 53) {
            anim = "12";
        }
        if (energyMode == 1) {
            anim = "13";
        }
        // blink for two seconds after startTime
        boolean show = true;
        // For 2000 ms after startTime the hero is hidden whenever time mod 200 is 101 to 199, a
        // blink of 100 ms per 200 ms.
        if (Game.instance.time - raceStartTime < 2000 && Game.instance.time % 200 > 100) {
            show = false;
        }
        if (show) {
            Animation.drawFrame(g, anim, fileName, false, px, py, Game.instance.time, 0, true, false);
        }
        // The overlay is drawn even on hidden blink frames.
        drawOverlay(g);
    }

    private void drawRaceHud(Graphics g) {
        Animation.drawFrame(g, "10", "interface_2.anm3", false, 0, 0, Game.instance.time, 0, true, false);
        Animation anim = Animation.load("interface_2.anm3", "10");
        int x0 = Animation.getOffsetX(anim, "HP");
        int x1 = Animation.getOffsetX(anim, "HP_END");
        int yBase = Animation.getOffsetY(anim, "HP");
        // Multiplying before dividing keeps integer precision: markers 200 apart with hpBarScale
        // 20 give a 40 pixel wide clip.
        int v = (x1 - x0) * hpBarScale / 100;
        TextRenderer.restoreClip(new Rect(x0 + 0, 0, v, 640));
        Animation.drawFrame(g, "12", "interface_2.anm3", false, x0 + 0, yBase + 0, 0, 0, false, false);
        TextRenderer.resetClip();
        x0 = Animation.getOffsetX(anim, "EN");
        x1 = Animation.getOffsetX(anim, "EN_END");
        yBase = Animation.getOffsetY(anim, "EN");
        int t = Game.instance.time - energyStart;
        // In mode 2 the energy bar refills over 5000 ms and shows animation 11 once full.
        if (energyMode == 2) {
            if (t > 5000) {
                t = 5000;
            }
            v = (x1 - x0) * t / 5000;
            TextRenderer.restoreClip(new Rect(x0 + 0, 0, v, 640));
            Animation.drawFrame(g, "13", "interface_2.anm3", false, x0 + 0, yBase + 0, 0, 0, false, false);
            TextRenderer.resetClip();
            if (t == 5000) {
                Animation.drawFrame(g, "11", "interface_2.anm3", false, x0 + 0, yBase + 0, Game.instance.time, 0, true, false);
            }
        }
        // In mode 1 the bar drains over 2000 ms; on expiry it switches to mode 2 and restarts
        // energyStart, so refilling begins on the next frame while this frame draws an empty bar.
        if (energyMode == 1) {
            if (t > 2000) {
                t = 2000;
                energyStart = Game.instance.time;
                energyMode = 2;
            }
            v = (x1 - x0) - (x1 - x0) * t / 2000;
            if (v < 0) {
                v = 0;
            }
            TextRenderer.restoreClip(new Rect(x0 + 0, 0, v, 640));
            Animation.drawFrame(g, "13", "interface_2.anm3", false, x0 + 0, yBase + 0, 0, 0, false, false);
            TextRenderer.resetClip();
        }
        // The condition reduces to lastKey != 53: frame 83 shows only while key 53 was the last
        // key, frame 84 otherwise.
        if (lastKey == -1 || lastKey != 53) {
            // The button is placed by its centre, with y measured up from the bottom: 195 - 22 =
            // 173 and 640 - 50 - 22 = 568.
            TextRenderer.drawGlyph(g, Menu.instance.sprites, 84, false, buttonCenterX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        } else {
            TextRenderer.drawGlyph(g, Menu.instance.sprites, 83, false, buttonCenterX - buttonSize / 2, 640 - buttonBottom - buttonSize / 2);
        }
        Menu.instance.drawFooter(g);
    }

    private void drawEntries(Graphics g) {
        int count = entries.length / 8;
        for (int i = 0; i != count; i++) {
            int base = i * 8;
            if (entries[base] != 0) {
                int delta = Game.instance.time - entries[base + 6];
                // A negative delta means the entry's start time has not arrived, so it is neither
                // drawn nor stamped with a last drawn time.
                if (delta >= 0) {
                    entries[base + 7] = Game.instance.time;
                    if (entries[base] == typeBoss || entries[base] == typeEnemyCar) {
                        // Height falls one unit per dropDivisor ms and stops at 0: start height
                        // 300 with delta 800 gives 300 - 200 = 100.
                        int y = entries[base + 3] - delta / dropDivisor;
                        if (y < 0) {
                            y = 0;
                        }
                        entries[base + 4] = y;
                        int px = toScreenX(entries[base + 1], entries[base + 2]);
                        int py = toScreenY(entries[base + 1], entries[base + 2]);
                        // Animation 17 is drawn at ground level and the body is raised above it by
                        // the current height.
                        Animation.drawFrame(g, "17", "interface_2.anm3", false, px, py, Game.instance.time, 0, true, false);
                        if (entries[base] == typeBoss) {
                            Animation.drawFrame(g, "15", "boss_3.anm3", false, px, py - entries[base + 4], Game.instance.time, 0, true, false);
                        }
                        if (entries[base] == typeEnemyCar) {
                            Animation.drawFrame(g, "15", "enemy_car.anm3", false, px, py - entries[base + 4], Game.instance.time, 0, true, false);
                        }
                    }
                    if (entries[base] == typeDrifter) {
                        // Drifter and enemy entries move toward larger y and riser entries toward
                        // smaller y, each from their start y, storing the result in slot 5.
                        entries[base + 5] = entries[base + 2] + delta / ascendDivisor;
                        int px = toScreenX(entries[base + 1], entries[base + 5]);
                        int py = toScreenY(entries[base + 1], entries[base + 5]);
                        Animation.drawFrame(g, "20", "boss_3.anm3", false, px, py, Game.instance.time, 0, true, false);
                    }
                    if (entries[base] == typeEnemy) {
                        entries[base + 5] = entries[base + 2] + delta / driftDivisor;
                        int px = toScreenX(entries[base + 1], entries[base + 5]);
                        int py = toScreenY(entries[base + 1], entries[base + 5]);
                        Animation.drawFrame(g, "15", "enemy_car.anm3", false, px, py, Game.instance.time, 0, true, false);
                    }
                    if (entries[base] == typeRiser) {
                        entries[base + 5] = entries[base + 2] - delta / diveDivisor;
                        int px = toScreenX(entries[base + 1], entries[base + 5]);
                        int py = toScreenY(entries[base + 1], entries[base + 5]);
                        Animation.drawFrame(g, "12", "enemy_car.anm3", false, px, py, Game.instance.time, 0, true, false);
                    }
                }
            }
        }
    }

/*
 * Class:  Enemies
 *
 *==========================================================================================================*/
	/**
	 * Per-axis motion record shared by stepState and updateTargets: [0] position, [1] velocity,
	 * [2] acceleration, [3] tick of the last change, [4] position and [6] velocity at that tick,
	 * [5] target, [7] phase, [8] brake position. It is static, so every instance shares one record
	 * per axis.
	 */
	private static int [] xState = stateInts;

	private static int [] yState = stateInts2;
	
	/**
	 * Passed to stepState as curTick, where a nonzero value caps speed; updateTargets also
	 * compares it with lastUpdate to force a retarget.
	 */
	private static int currentTick=0;

	private static int baseSpeed = 270;
	/**
	 * Arrival tolerance: a position within ±1 of the target counts as reached.
	 */
	private static byte screenD = 1;
	
	/**
	 * Fixed-point divisor: velocity is applied as dt*v/scale and acceleration as
	 * a*dt*dt/2/scale/scale.
	 */
	private static int scale = 1000;
	/**
	 * Start speed toward a new target and also the minv threshold under which braking stops.
	 */
	private static int accelSpeed = 50;
	private static int shootSpeed = 400;
	//
//===============================================================================================================	
	private int lastUpdate=0; 
		// vertical spread
	private int spread = 120;
	/**
	 * -1 selects baseSpeed for vertical acceleration; any other value selects shootSpeed.
	 */
	private int enemyMoveState = -1;

	
	/**
	 * Advances one axis from its origin at [3]/[4]/[6] using closed-form kinematics. It then
	 * either snaps to the target (phase 4), starts braking (phase 3), or drops acceleration to
	 * zero (phase 1 at the speed cap, phase 2 once braking has slowed to minv).
	 */
	private static void stepState(int[] result , int curTick , int minv)
{
	int brakePos = result[8];
	int lastdt = Game.instance.time - result[3];// tick delta 

	// Phases 4 (arrived) and 5 (forced) are frozen; no time elapsed means nothing to integrate.
	if( result[7] == 4 || 
			result[7] == 5 ) { 
		return;
	}
	if(lastdt == 0) {
		return;
	}
	
	int lastvelosity = result[1];
	if(result[2]!= 0){ 
		// Velocity is only recomputed while accelerating; with zero acceleration [1] keeps its
		// value. Example: v0=50, a=270, dt=100 gives 50+27000/1000=77.
		result[1] =result[6]+ result[2]*lastdt / scale;  
	}  
	// Same example from [4]: 5000/1000=5 plus 270*10000/2/1000/1000=1, so the position moves 6
	// units. Each term truncates separately.
	result[0] = result[4] +lastdt* result[6] / scale+result[2]*lastdt*lastdt/2/scale/scale;   

		// check for final point
	boolean quit =false;
	
	boolean check1 = (result[7] == 3) ? true : false;
	// Overshoot test: the target lies behind the position relative to the direction of travel.
	// That direction is the acceleration sign, reversed while braking, or, with zero acceleration,
	// the velocity sign with the start on the other side.
	if(result[0] >= result[5] - screenD && result[0] <= result[5]+ screenD )
		quit = true;
	else if ( 
			(result[5]<= result[0]&& (check1? (result[2]!= 0 ? result[2]< 0 :
				// speed vector is forward position
				( result[1]> 0 && result[4] < result[0] )) :
			 ( result[2]!= 0 ? result[2]> 0 : (result[1]> 0 && result[4] < result[0]))))
			||  
			(result[5]>= result[0]&&  (check1? (result[2]!= 0 ? result[2]> 0 : 
				// speed vector is backward position
				( result[1]< 0 &&  result[4] > result[0] )):
			     (	result[2]!= 0 ? result[2]< 0 : (result[1]< 0 &&  result[4] > result[0]))) )
			){
				
		quit =true;
	}else if(check1 && lastvelosity*result[1] < 0) {
		// velocity changed its sign while braking
		quit =true;
	}
	
	// On arrival the axis stops exactly on the target, so later steps return early.
	if( quit ){ 
		result[7] = 4;
		result[1] = lastvelosity;
		result[1] = 0;
		result[0] = result[5];
		
	}else{ // we try to slow  down or stop 
		 boolean changeV = false;

			// braking is starting when trajectory is reached or previous speed is too big
			 boolean  prebrakingAvaliable = false;
			// True once the position has reached or passed the brake point on the way to the
			// target, outside the braking and coasting phases.
			boolean moveForward = (result[7] != 2)&&(result[7] != 3) &&
					((result[0] >= brakePos && result[5] > brakePos) || (result[0] <= brakePos && result[5] < brakePos))?true:false;
			if ( moveForward && 
				 (minv != 0 &&
						 (result[1] <= 0 ? (result[1] >=  -minv ): (result[1] <=  minv)))){
				 prebrakingAvaliable = true;
			}
		 
		if(!prebrakingAvaliable  && moveForward   ){
			
			changeV =true; 
			// Deceleration from v² = 2ad over the remaining distance. Example: v=200, 100 left
			// gives 40000/200=200, negated to -200 because v>0. The arrival check above keeps the
			// distance nonzero here.
			result[2] = result[changeV ? 1 : 0] *result[1] / (Math.abs(result[5] - result[0]) *2);
			if( result[1] > 0)  result[2] = -result[2];
	
			result[7] = 3;
			changeV =true; 
			
		}else  {
						// accelerating is possible .. if we beyond the braking position
			boolean noaccel = false;
			// Phases 1 and 2 already have zero acceleration and are left alone.
			if((result[7] != 2)&&(result[7] != 1)){
				// Reaching the curTick cap in either direction ends acceleration outside braking.
				if(curTick != 0  && result[7] != 3 ){
					if((result[1] >= 0) && result[1] >= curTick) {
						result[7] = 1;
						noaccel = true;
					}else if ((result[1] < 0) && (result[1] <=- curTick)) {
						result[7] = 1;
						noaccel = true;
					}
				}
				// While braking, a speed magnitude of minv or less (for example -30 or 30 with
				// minv 50) ends braking into a coast.
				if(minv != 0 && result[7] == 3){
					if((result[1] < 0) || (result[1] > minv)){
						if(result[1] < 0 && result[1] >=- minv) {
							result[7] = 2;
							noaccel = true;
						}
							
					}else {
						result[7] = 2;noaccel = true;
					}

					}
				}
				
				if(noaccel)  {
				result[2] = 0; changeV = true;
				}
			}
		
		// Rebases the origin at the current tick. Without this, the new acceleration would be
		// applied retroactively across the whole interval since the previous change.
		if(changeV ) {
			result[3] = Game.instance.time ;// tick of change direction
			result[4] = result[0];
			result[6] = result[1];
		}
		
	}
	
}

	/**
	 * Called each update with both targets. It retargets an axis on a new target or when
	 * currentTick differs from lastUpdate, then steps both axes through stepState, x before y.
	 */
	private void setTarget(int xendPos ,int yendPos , boolean force){
		if(force){

			// Forced placement puts both axes on their targets at rest in phase 5, which stepState
			// never advances.
			xState[5] = xState[4] = xState[0] = xendPos;
			xState[6] = xState[1] = 0;
			xState[2] =  baseSpeed;
			xState[3] = Game.instance.time ;// tick of change direction
			xState[7] = 5;
		
			yState[5] =  yState[4] = yState[0] = yendPos;//final point
			yState[6] = yState[1] = 0;
			yState[2] =  baseSpeed;
			yState[3] = Game.instance.time ;// tick of change direction
			yState[7] = 5;
		}
		
			/*
			 * case 1: we have new position of target , then we recalculate speed, acceleration and time
			 * 
			 */
		if(xendPos != xState[5] || lastUpdate != currentTick){
			
			xState[5] = xendPos;//final point
			xState[4] = xState[0];

			// Acceleration points toward the target; its magnitude is baseSpeed for x.
			xState[2] =  (xState[4] < xState[5]) ?
					baseSpeed : -baseSpeed;
			xState[3] = Game.instance.time ;// tick of change direction
			xState[7] = 0;
			// The brake point is measured from the start by Helper.scale of the remaining
			// distance at 75; the division by 1 leaves it unchanged.
			xState[8] = xState[4] +  Helper.scale(xState[5] - xState[4],75) / 1;
			// A velocity already heading toward the target is kept, so retargeting mid-move does
			// not jerk. Otherwise motion restarts at accelSpeed toward the target.
			if( !( (xState[4] < xState[5] && xState[1] > 0) ||
					(xState[4] > xState[5] && xState[1] < 0))){
				xState[1] = xState[6] = (xState[4] < xState[5])? accelSpeed : -accelSpeed;} 
			else
				xState[6] = xState[1] ;
		}	
		stepState(xState , currentTick , accelSpeed);
		if(yendPos != yState[5] || lastUpdate != currentTick){

			yState[5] = yendPos;//final point
			yState[4] = yState[0];
			// Vertical acceleration grows to shootSpeed whenever enemyMoveState is set.
			int max_speed_y = enemyMoveState != -1 ? shootSpeed : baseSpeed;
			yState[2] =  (yState[4] < yState[5]) ?
					max_speed_y : -max_speed_y;
			yState[3] = Game.instance.time ;// tick of change direction
			yState[7] = 0;
			yState[8] = yState[4] +  Helper.scale(yState[5] - yState[4],75) / 1;
			if( !( (yState[4] < yState[5] && yState[1] > 0) ||
					(yState[4] > yState[5] && yState[1] < 0))){
				 yState[1] = yState[6] = (yState[4] < yState[5])? accelSpeed : -accelSpeed;} 
			else
				yState[6] = yState[1] ;
		}	
		stepState(yState , currentTick , accelSpeed);
		// Syncing here makes the tick-driven retarget happen once per currentTick change.
		if(lastUpdate != currentTick){ lastUpdate = currentTick ;
			}
		
	}//
	
//===============================================================================================================
	
		//EnemyGrid
	private int[] enemys;

	
		// groups...0 -boxes  1 - bombers 2 - rockets 3 - mob
		// returns the offset of the new enemy record or -1
	private int addPositionedEnemy(int type,int ebx,int eby,int group, int[] afterparameters){
		// No parameter array counts as no parameters.
		if(afterparameters == null) afterparameters = new int[0];
		// enemys holds fixed 25-int records; a record with 0 in field 0 is free. The scan takes
		// the first free one and returns its offset (index*25), not the index.
		int index=0;
		while(index != enemys.length/25){
			int i = index * 25;
			if((int)enemys[i+0] == 0){
				enemys[i+0]=type; // make active;
				enemys[i+1]=0;
				// Fields 2 and 7 both start at the creation tick; 3/4 and 5/6 both start at the
				// spawn point. Fields 14 and 16–24 keep any prior occupant's values unless a type
				// branch below sets them.
				enemys[i+2]=Game.instance.time;//set creation time
				enemys[i+3]=ebx;
				enemys[i+4]=eby;
				enemys[i+5]=ebx;
				enemys[i+6]=eby;
				enemys[i+7]=Game.instance.time;// last time
				enemys[i+9]=  3;
				enemys[i+ 8] = 0;// 0 - accelerating
				// Both values come from randomRange(0,100) made non-negative.
				enemys[i+ 10] =  Math.abs(randomInt( 0 ,  100 ));
				enemys[i+ 12] =  Math.abs(randomInt( 0 ,  100 ));
				enemys[i+13] = 0;
				enemys[i+15] = group;
				enemys[i + 11] =getEnemyInterval(type);
	// These types get their y from interpolate(eby, eby+100, ebx, false) and subtype 1.
	if(type == 1000  || type == 1005|| type == 1007 || type == 1011 || type == 1017 ) {
				enemys[i+4] =  lerpClamped(eby , eby+100 , ebx , false);
				enemys[i+6] =  lerpClamped(eby , eby+100 , ebx , false);
				enemys[i + 1]=  1;
    }
	// With at least three extra parameters, the subtype becomes 38 and parameter 2 selects group 0
	// (when zero) or 1 (otherwise); type 1007 is excluded.
	if(( type == 1000  || type == 1005 || type == 1011 || type == 1017 ) && afterparameters != null &&  afterparameters.length >2 ){
		enemys[i + 1] = 38;
		if(afterparameters[2] == 0)
			enemys[i + 15] =  0; 
		else
			enemys[i + 15] =  1; 
			
	}
	if(type == 1004 ) { 
		enemys[i + 1] =  14;
	}
	if(type == 1002 ) { 
		enemys[i + 1] =  2;
	}
	if(type == 1020 ) { 
		enemys[i + 1] =  40;
	}
	if(type == 1006 ) { 
		enemys[i + 1] =  2;
		// Fields 21–23 are filled only when at least five parameters are given.
		if(afterparameters.length > 4)
		{
		enemys[i + 21] =  afterparameters[2]; // trajectory id 
		enemys[i + 22] =  afterparameters[3]; // livetime 
		enemys[i + 23] =  afterparameters[4]; // offset  seconds
		}
	}
	if(type == 1009 ) {
		// A missing parameter means timeDisp 0, so offset 0 and subtype 8.
		int timeDisp  =afterparameters.length > 2? afterparameters[2] : 0;
		int sp = 0;
		// Triangular offset peaking at spread when timeDisp is 50. Example: 25 gives 120*25/50=60
		// with subtype 8; 75 gives 120-120*25/50=60 with subtype 9.
		if(timeDisp <= 50) {
			enemys[i + 1] = 8; 
			sp = (int)((spread  * ( timeDisp))/ 50);
		}else{ 			enemys[i + 1] =   9;
			sp = spread-(spread  *   (timeDisp - 50))/ 50; 
		}
		// The record's y is raised by the offset while field 21 keeps the original eby.
		enemys[i + 6]  = eby-(sp );
		enemys[i + 4]  = eby-(sp );
		enemys[i + 21]  = eby ;// ground level
		enemys[i + 15] = 1;

}
				return i; 
			}
			 
			index +=1;
		}
		// Only reached when every record is occupied; -1 tells callers nothing was added.
		System.out.println("dedected no room for new enemy ");
		return -1;
	}
	//===============================================================================================================
	private static String keyFor(int type, int subtype ) {
		// Lookup of an animation code by type and subtype; unmatched pairs give "no". Some types
		// (2021, 1008, 1009, 1010, 1019) ignore the subtype.
		String antype = "no"; 
		if(type == 1000 ) { 
			if(subtype == 1) antype = "22";
			if(subtype == 3) antype = "21"; //lightning
			if(subtype == 37) antype = "21"; //lightning
			if(subtype == 18) antype = "21"; //lightning
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "12";//explosion1
			if(subtype == 2) antype = "13";//explosion2
			if(subtype == 17) antype = "25";//shoot start 
			if(subtype == 38) antype = "13";//explosion3
		}
		if(type == 2021 ) antype = "26";
		if(type == 1017 ) { 
			if(subtype == 1) antype = "11";
			if(subtype == 3) antype = "14";// lightning
			if(subtype == 37) antype = "14";// lightning
			if(subtype == 36) antype = "15";// hurried lightning
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "12";//explosion1
			if(subtype == 2) antype = "10";//explosion2
			if(subtype == 17) antype = "13";//shoot start 
			if(subtype == 29) antype = "16";// anti1 lightning
			if(subtype == 30) antype = "17";// anti3 lightning
			if(subtype == 31) antype = "17";// anti3 lightning
			if(subtype == 35) antype = "19";// anti3 shield 
			
			if(subtype == 38) antype = "10";//explosion3			
			
		}
		if(type == 1011 ) { 
			if(subtype == 1) antype = "22";
			if(subtype == 3) antype = "21";
			if(subtype == 37) antype = "21";
			if(subtype == 18) antype = "29";
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "12";//explosion1
			if(subtype == 2) antype = "13";//explosion2
			if(subtype == 17) antype = "25";//shoot start;
			
			if(subtype == 29) antype = "26";//elight ; next is shot;
			if(subtype == 30) antype = "27";//elight ; next is shot;
			if(subtype == 31) antype = "28";//elight ; next is shot;

			if(subtype == 38) antype = "15";//explosion3
			
			
		}
		if(type == 1005 ) { 
			if(subtype == 1) antype = "11";
			if(subtype == 3) antype = "15";
			if(subtype == 18) antype = "15";//lightning
			if(subtype == 4) antype = "18";//side fire
			if(subtype == 7) antype = "13";//explosion1
			if(subtype == 2) antype = "10";//explosion2
			if(subtype == 17) antype = "17";//shoot start
			if(subtype == 38) antype = "10";//explosion3 
		}
		if(type == 2022 ) {  // all car
			if(subtype == 45) antype = "10";// boom
			if(subtype == 46) antype = "10";//side fire
			if(subtype == 47) antype = "11";//explosion1
			if(subtype == 48) antype = "13";//explosion2
			if(subtype == 49) antype = "14";//explosion2
		}
		if(type == 1020 ) {
			if(subtype == 40 || subtype == 42 || subtype == 41 || subtype == 44) antype =  "10";

		}
		if(type == 1007 ) { 
			if(subtype == 1) antype = "11";
			if(subtype == 2) antype = "10";//explosion2
			if(subtype == 17) antype = "15";//shoot start   
			if(subtype == 21) antype = "18";//side fire
			if(subtype == 22) antype = "13";//side fire
			if(subtype == 23) antype = "14";
			if(subtype == 24) antype = "11";
			if(subtype == 25) antype = "16";
			if(subtype == 26) antype = "15"; 
			if(subtype == 27) antype = "15"; 
			if(subtype == 28) antype = "15"; 
		}
		if(type == 1012 )  //     bot  
		{ 
			if(subtype == 8 ||subtype == 9 ) antype = "10";//explosion nice
			if(subtype == 7 ) antype = "11";//explosion big 
			if(subtype == 6 ) antype = "14";//expand 
			if(subtype == 39 ) antype = "20";// broken
		}
		if(type == 1001 ) //     //land mine
		{ 
			if(subtype == 8 ||subtype == 9 ) antype = "10";//explosion nice
			if(subtype == 7 ) antype = "11";//explosion big 
		}   
		if(type == 1015 ) //     //mine turret
		{ 
			if(subtype == 8 || subtype == 9 || subtype == 32  || subtype == 34 ) antype = "15";//explosion nice
			if(subtype == 7 || subtype == 33 ) antype = "16";//explosion big
			if(subtype == 6 || subtype == 6) antype = "17";//expand 
			if(subtype == 39 ) antype = "21";//broken 
		}
		if(type == 1008 ) antype = "58";// shield box
		if(type == 1010 || type == 1019 ) antype = "35";// rocket box 
		if(type == 1002 ) { 
			if(subtype == 2) antype = "11";
			if(subtype == 10) antype = "14";
			if(subtype == 11) antype = "24";
			if(subtype == 12) antype = "12";
			if(subtype == 13) antype = "22";
		}
		if(type == 1003 ) { 
			if(subtype == 14) antype = "45";// torba
		}
		if(type == 1004 ) { 
			if(subtype == 14) antype = "30";
			if(subtype == 15) antype = "32";
			if(subtype == 16) antype = "31";
		}
		if(type == 1009 ) antype = "54";// balloon
		
		if(type == 1006 )  // anti missile
		{ 
			if(subtype == 19 ) antype = "21";
			if(subtype == 20 ) antype = "20";
		}
		return antype;
	}
	private static String altKeyFor(int type, int subtype ) {
		// Only types 1000, 1005, 1011, 1017 (subtypes 4–6) and 1003 (subtype 14) have a suffix;
		// all else gives "no".
		String antype = "no";
		if(type == 1000 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}
		if(type == 1005 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}
		if(type == 1011 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}

		if(type == 1017 ) { 
			if(subtype == 4) antype = "18";
			if(subtype == 5) antype = "25";
			if(subtype == 6) antype = "10";//side fire
		}
		if(type == 1003 ) { 
			if(subtype == 14) antype = "46";
		}
		return antype;
	}
	//===============================================================================================================
	private static String nameFor(int type ) {
		// Unlisted types fall back to the same file as type 1000.
		String fname  = "enemy_2.anm3";
		if(type == 1000 ) fname  = "enemy_2.anm3";
		if(type == 1011 ) fname  = "enemy_5.anm3";
		if(type == 1017 ) fname  = "enemy_6.anm3";

		if(type == 2021 ) fname  = "shot.anm3";

		if(type == 1001 ) fname  = "enemy_1.anm3"; // land mine
		if(type == 1002 ) fname  = "enemy_4.anm3";
		if(type == 1003 ) fname  = "objects.anm3";
		if(type == 1004 ) fname  = "objects.anm3";
		
		if(type == 1005 ) fname  = "enemy_3.anm3";
		if(type == 2022 ) fname  = "enemy_car.anm3";
		if(type == 1006 ) fname  = "objects.anm3";
		if(type == 1007 ) fname  = "boss_1.anm3";
		if(type == 1020 ) fname  = "boss_4.anm3";
		
		if(type == 1008 ) fname  = "objects.anm3";
		if(type == 1009 || type == 1019) fname  = "objects.anm3";
		if(type == 1010 ) fname  = "objects.anm3";
		if(type == 1012 || type == 1015) fname  = "hero_bots.anm3";// mine bot and turret bot
		
		return fname;
	}
	private static String altNameFor(int type ) {
		// Only five types have a box file; others return "no".
		String fname  = "no";
		if(type == 1000 ) fname  = "box.anm3";
		if(type == 1011 ) fname  = "box.anm3";
		if(type == 1017 ) fname  = "box.anm3";
		if(type == 1005 ) fname  = "box.anm3";
		if(type == 1003 ) fname  = "objects.anm3";
		return fname;
	}
}
