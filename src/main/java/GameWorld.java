/*
 * Prepares a level. initLevel saves currentState into savedState, copies five default stats and
 * resets the timers and counters. It then walks every geometry entry: the key is parsed into ints
 * whose first value picks the kind of object, and the int[] value gives its position and size.
 * Each kind is passed to an add or set helper. Once the loop ends, extra state is reset only when
 * mode is 1 or 6. stats, defaultStats and geometry start out null and must be assigned before
 * initLevel runs, or it throws NullPointerException.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class GameWorld {
	/**
	 * Evaluates to 4500, which mode 6 copies into every slotLimit entry.
	 */
	private int defaultLimit = 100 * 45;
	private static int anchorX;
	private static int anchorY;
	/**
	 * Static fields are shared by every GameWorld, so initLevel on any instance overwrites the one
	 * stats array.
	 */
	private static int[] defaultStats = null;
	private static int[] stats = null;
	private static int savedState = 0;
	private static int currentState = 0;
	/**
	 * Bonus kind 42 is placed only while playerMode equals targetMode; with the defaults 0 and 1
	 * it is skipped.
	 */
	public static int playerMode = 0;
	public static int targetMode = 1;
	private int originX = 100;
	private int mappedY = 194;
	private int storedX = 0;
	private int storedY = 0;
	private int timeLeft = 20;
	private boolean active = false;
	private int timeout = 100 * 100;
	private int timerValue = 0;
	private boolean flagA = false;
	private int phase = 2;
	private int phaseCounter = 0;
	private boolean flagB = false;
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
	private Hashtable geometry = null;
	public int counterA = 0;
	public int counterB = 0;
	public int counterC = 0;
	/**
	 * The starting value -1 matches neither the mode 1 nor the mode 6 branch at the end of
	 * initLevel.
	 */
	private int mode = -1;
	private void initLevel(){
		active = false;
		savedState = currentState;
		// Always copies exactly five entries, so either array shorter than five throws before any
		// geometry is read.
		for (int i = 0; i != 5; ++i){
			stats[i] = defaultStats[i];
		}

		// The reset value is 100, not the field's starting value of 20.
		timeLeft = 100;
		timeout = 10000;
		counterA = 0;
		counterB = 0;
		counterC = 0;
		Enumeration keys = geometry.keys();
		while (keys.hasMoreElements()){
			String key = (String) keys.nextElement();
			// quadrant[0] chooses the case below; later indices hold parameters whose meaning
			// depends on the case.
			int[] quadrant = Helper.parseInts(key);
			// left[1] and left[2] are used as the centre x and y, and left[3] and left[4] as the
			// half width and half height.
			int[] left = (int[]) geometry.get(key);

			// The try sits inside the loop, so a short array or a failing helper skips only this
			// entry and the loop goes on to the next key.
			try{
				int x, y, x2, y2;
				switch (quadrant[0]){
					default:
						break;
					case 100:
						// player start position
						originX = left[1];
						// mappedY is taken from mapCoord over the span from left[2] to left[2] +
						// 400 at column originX.
						mappedY = mapCoord(left[2], left[2] + 400, originX, true);
						storedY = mappedY;
						storedX = originX;
						// The start position is copied into the static anchors, so every instance
						// sees it.
						anchorX = storedX;
						anchorY = mappedY;
						setFlag(true);
						setZone(anchorX, anchorY, true);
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
			flagA = false;
			phase = 2;
			phaseCounter = 0;
		}

		if (mode == 6){
			flagB = false;
			flagC = false;
			// Mode 6 gives each of the four slots 4 hp, the 4500 limit and zero hits.
			for (int i = 0; i != slotHp.length; ++i){
				slotHp[i] = 4;
				slotLimit[i] = defaultLimit;
				slotHits[i] = 0;
			}
		}

	}

}
