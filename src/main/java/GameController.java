/*
 * Declares the whole state of a controller as fields only: timing constants, score tables, layout
 * offsets, coordinate arrays for paths, areas, holes and markers, and input, selection, scroll,
 * camera and shot values. Instance field initializers run top to bottom each time an object is
 * built. The static fields are set once when the class loads and are shared by every instance,
 * including the public `instance` reference. Many arrays start null and many indices start at -1,
 * so any code reading them must first check that they have been filled or set.
 */
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Declared final, so no subclass can add fields to this state or change how it is initialized.
 */
public final class GameController
{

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
	private Random random;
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
	private long period18 = 18L;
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
	private static int scaleBase = 1000;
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
	private int offset4 = 4;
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
	private int stepSize = 1;
	private long startTime = 0L;
	private long pauseTime = 0L;
	private long elapsedTime = 0L;
	/**
	 * Initializers run in textual order: `posX` and `posY` copy `startX`/`startY` (100, 194) only
	 * because those fields are declared above. If they were moved below, the copies would read the
	 * defaults 0 and 0.
	 */
	private int startX = 100;
	private int startY = 194;
	private int posX = this.startX;
	private int posY = this.startY;
	private int targetStartX = 100;
	private int targetStartY = 194;
	/**
	 * `targetX`/`targetY` copy `startX`/`startY`, not `targetStartX`/`targetStartY`. Both pairs
	 * hold 100 and 194 today, but editing only `targetStartX` would not change the initial
	 * `targetX`.
	 */
	private int targetX = this.startX;
	private int targetY = this.startY;
	private int deltaX = 0;
	private int deltaY = 0;
	private int moveSpeed = 20;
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
	/**
	 * `pendingIndex` starts at -1, which is not a valid array index, alongside a false `pending`
	 * flag, so using it as an index before it is set throws ArrayIndexOutOfBoundsException.
	 */
	private int pendingIndex = -1;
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
	/**
	 * Null at construction, so any access must be guarded until a SceneObject is assigned.
	 */
	private Group backgroundSprite = null;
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
	public int selectedIndex = -1;
	private int highlightIndex = -1;
	private String titleText = "";
	private String subtitleText = "";
	private int textX = 0;
	private int textY = 0;
	private int textWidth = 0;
	private String messageText = "";
	private int fontHeight = 14;
	private int scrollX = 0;
	private int scrollY = 0;
	private int scrollMinX = 0;
	private int scrollMinY = 0;
	private int scrollMaxX = 0;
	private int scrollMaxY = 0;
	private int scrollSpeedX = 0;
	private int scrollSpeedY = 0;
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
	private Rect cameraBounds = null;
	private Rect endBounds = null;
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
	/**
	 * Starts null while `holeReached` starts false, so hole data must be assigned before it is
	 * read.
	 */
	private Group currentHole = null;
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
	/**
	 * `playArea` and `bossSpawnArea` share their first three arguments (72, 192, 360) and differ
	 * only in the last (320 against 480).
	 */
	private Rect cameraBounds2 = new Rect(0, 224, 360, 560);
	private Rect playArea = new Rect(72, 192, 360, 320);
	private Rect bossSpawnArea = new Rect(72, 192, 360, 480);
	private Rect fullBounds = new Rect(72, 0, 360, 640);
	private int iconX = 27;
	private int iconY = 45;
	private int labelX = 34;
	private int labelY = 45;
	private int buttonX = 130;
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
	 * A static reference, null until assigned, so one object can be reached from anywhere through
	 * the class.
	 */
	public static GameController instance = null;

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

}
