/**
 * Tracks one touch gesture and maps it to up to 30 rectangular cells registered by the screen. All
 * state is static: init allocates the cells, addCell registers regions, press, setRelease and
 * setMoveX record input, and computeCells turns the press and release points into cell indexes for
 * getPressedCell and getReleasedCell. reset clears the points to -1, and stop ends the gesture so
 * that a new press is accepted.
 */
public final class TouchGrid {

	private static int[][] cells = null;
	private static int cellCounter = 0;
	private static int releasedCell = 0;
	private static int pressedCell = 0;
	private static int downX = 0;
	private static int downY = 0;
	private static int releaseX = 0;
	private static int releaseY = 0;
	private static int moveX = 0;
	private static int startX = 0;
	private static int startY = 0;
	private static boolean isPressed = false;
	
	public static void init() {
        // init must run before addCell, which writes into this array.
        cells = new int[30][];
        for (int i = 0; i < cells.length; i++) {
        	cells[i] = new int[4];
        }
	}
	
	public static int addCell(int x, int y, int width, int height) {
		// 100 is returned when all 30 slots are used, and the cell is not stored.
		int curCell = 100;

		if (cellCounter >= cells.length) {
			return curCell;
		}
		
		cells[cellCounter][0] = x;
		cells[cellCounter][1] = y;
		cells[cellCounter][2] = width;
		cells[cellCounter][3] = height;
		curCell = cellCounter++;

		return curCell;
	}

	public static int getPressedCell() {
		return pressedCell;
	}
	
	public static int getReleasedCell() {
		return releasedCell;
	}
	
	public static void clearCells() {
		// Only the counter resets; old entries are overwritten by later addCell calls.
		cellCounter = 0;
	}
	
	public static void reset() {
		// -1 marks each point as absent, while startX and startY are kept.
		pressedCell = -1;
		releasedCell = -1;
		downX = -1;
		downY = -1;
		releaseX = -1;
		releaseY = -1;		
		moveX = -1;
	}
	
	public static int getPressX() {
		return downX;
	}
	
	public static int getPressY() {
		return downY;
	}

	public static boolean isReleased() {
		return releaseX != -1;
	}

	public static int getStartX() {
		return startX;
	}

	public static int getStartY() {
		return startY;
	}
	
	public static void press(int x, int y) {
		// Only the first press of a gesture is recorded; later presses are ignored until stop.
		if (!isPressed) {
			isPressed = true;
			downX = x;
			downY = y;
			startX = x;
			startY = y; 
		}
	}

	public static void stop() {
		isPressed = false;
	}
	
	public static final void setRelease(int releaseX, int releaseY) {
		// A release counts only while a press is active.
		if (isPressed) {
			TouchGrid.releaseX = releaseX;
			TouchGrid.releaseY = releaseY;
		}
	}
	
	public static final void setMoveX(int moveX, int moveY) {
		TouchGrid.moveX = moveX;
	}

	public static final void computeCells() {
		pressedCell = -1;
		releasedCell = -1;

		// Nothing is matched unless some input was recorded. Bounds are inclusive, so a 10 by 10
		// cell at 0,0 matches x = 10, and where cells overlap the one added last wins.
		if (downX != -1 || releaseX != -1 || moveX != -1) {
			for (int i = 0; i < cellCounter; i++) {
					int[] cell = cells[i];
	
					if (downX >= cell[0] && downX <= cell[0] + cell[2] && downY >= cell[1] && downY <= cell[1] + cell[3]) {
						pressedCell = i;
					}
					
					if (releaseX >= cell[0] && releaseX <= cell[0] + cell[2] && releaseY >= cell[1] && releaseY <= cell[1] + cell[3]) {
						releasedCell = i;
					}
			}
		}
	}
}
