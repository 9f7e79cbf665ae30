/*
 * Holds the tuning values and the flat int-array record tables for a stage-based game, and sets
 * them up in a fixed order. The constructor publishes the object through the static instance field
 * and then overwrites every field default with its run-time value. initState seeds the random
 * source, allocates each table as capacity times a fixed stride, zeroes the first int of every
 * record, clears the tally, counter and level-flag arrays, loads the level and applies the saved
 * start position. loadStage reads one stage's resource data and hands control to the main
 * controller, and clearCounters resets the same tables between stages without allocating new ones.
 */
import java.util.Random;

public final class GameLogic {
	/**
	 * The static instance is assigned before applyDefaults runs, so it always refers to the most
	 * recently constructed GameLogic; building a second object replaces the first for every caller
	 * of instance.
	 */
	public GameLogic() {
		instance = this;
		applyDefaults();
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
		// The sharedMetric fields are static, so each constructed GameLogic overwrites them for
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
		rows = new int[rowCapacity * 25];
		rowsBuffer = new int[rowCapacity * 25];
		int i0 = 0;
		// The loop compares with != rather than <, so it stops exactly at rowCapacity; a negative
		// capacity would already have thrown at the allocation above.
		while (i0 != rowCapacity) {
			int i1 = i0 * 25;
			rows[i1] = 0;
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
		items = new int[itemCapacity * 13];
		itemsBuffer = new int[itemCapacity * 13];
		i0 = 0;
		while (i0 != itemCapacity) {
			int i1 = i0 * 13;
			items[i1] = 0;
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
		primaryTallies = new int[5];
		secondaryTallies = new int[5];
		i0 = 0;
		while (i0 != 5) {
			primaryTallies[i0] = 0;
			secondaryTallies[i0] = 0;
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
		levelFlagsPrimary = new boolean[levelTable.length];
		levelFlagsSecondary = new boolean[levelTable.length];
		levelFlagsTertiary = new boolean[levelTable.length];
		levelFlagsQuaternary = new boolean[levelTable.length];
		i0 = 0;
		while (i0 < levelFlagsPrimary.length) {
			levelFlagsPrimary[i0] = false;
			levelFlagsSecondary[i0] = false;
			levelFlagsTertiary[i0] = false;
			levelFlagsQuaternary[i0] = false;
			i0++;
		}
		// savedX and savedY are read only after loadLevel returns, so the start position reflects
		// whatever that call leaves in them.
		loadLevel();
		startX = savedX;
		startY = savedY;
		applyFlag(true);
		// applyFlag runs before applyCoords, and both receive true; the coordinates come from the
		// start position copied just above.
		applyCoords(startX, startY, true);
	}

	/**
	 * The number, name and key are stored in fields before any loading, because the LevelData
	 * calls below read resourceName and resourceKey from those fields rather than from the
	 * parameters.
	 */
	private void loadStage(String name, String key, boolean preload, int number) {
		stageNumber = number;
		resourceName = name;
		resourceKey = key;
		if (preload) {
			Animation.loadPackage(resourceName);
		}
		// When preload is false, load is called directly without the preceding preload step.
		Animation levelData = Animation.findItem(resourceName, resourceKey);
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
		stageCursor = 0;
		stageProgress = 0;
		// Depends on Viewport.instance already existing; if it is null this line throws and the
		// state change and controller switch below never happen.
		stageExtent = Viewport.instance.extent;
		// The logic state is set to 5 before the controller switches, so the controller finds the
		// new state already in place.
		setState(5);
		MainController.instance.switchTo(1);
	}

	/**
	 * Reuses the arrays built in initState, so it must only be called after initState; before
	 * that, every table is null and the first loop throws.
	 */
	private void clearCounters() {
		// activeIndex returns to -1, the same value pendingIndex is declared with.
		activeIndex = -1;
		int i0 = 0;
		// As in initState, only the first int of each record is zeroed; the other fields of a
		// record keep their old values, and rowsBuffer and itemsBuffer are not touched at all.
		while (i0 != rowCapacity) {
			int i1 = i0 * 25;
			rows[i1] = 0;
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
			items[i1] = 0;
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
	private static int startX;
	private static int startY;
	/**
	 * Set by the constructor; it stays null until the first GameLogic is built.
	 */
	public static GameLogic instance = null;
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
	private int pendingIndex = -1;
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

}
