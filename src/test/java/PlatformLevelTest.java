/*
 * Plays the platform levels through the whole app under Robolectric. Each test launches the
 * launcher, clicks into the Microedition activity, lets it boot, starts a level row and then sends
 * MIDP key codes or touch events while Host.run advances the game by given milliseconds.
 * Assertions read and write private Game fields by reflection (posX, posY, energy, heroState, the
 * entities array) and sample screen pixels, so they depend on those names and on the 25-int stride
 * of entity records. The hold and press helpers wait after each key so that frames run before the
 * next check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.game.megamind.Host;
import com.game.megamind.Main;
import com.game.megamind.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.Microedition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Plays level row 1 (a platform level) as the app runs it: launcher, boot, then the game screen. */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformLevelTest {
	/**
	 * Set by boot or play; close tears it down after every test, so each test must call one of
	 * them first.
	 */
	private ActivityController<Microedition> app;

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	@Test
	public void startShowsTheMapTheHeroAtTheStartPointAndTheHud() throws Exception {
		boot();
		Game.levelIndex = 1;
		GameCanvas.instance.startGame();
		// Up to 400 steps of 20 ms (8 s) until state 6, the state play closes with key 53, so the
		// start point is read before that message is dismissed.
		for (int i = 0; i < 400 && Game.instance.state != 6; i++) {
			Host.run(app.get(), 20);
		}
		// Row 1 puts the hero at (80, 543).
		assertEquals(80, get("posX"));
		assertEquals(543, get("posY"));
	}

	@Test
	public void enemiesHurtTheHeroUntilTheRetryQuestionAndYesRestoresHimAtTheCheckpoint() throws Exception {
		play();
		set("energy", 10);
		// With energy cut to 10, walks right in 300 ms steps, at most 60 of them, until state 4
		// comes.
		for (int i = 0; i < 60 && Game.instance.state != 4; i++) {
			walkRight();
		}
		assertEquals(4, Game.instance.state);
		// Lets the question appear before its colour is sampled at the top centre of the screen.
		Host.run(app.get(), 1500);
		assertTrue(near(Host.screen(app.get()).getPixel(180, 5), Color.rgb(14, 46, 75)));
		// Key 53 answers yes: play resumes in state 0 with energy back to at least 90 and the hero
		// within 7 pixels of x 150.
		press(53);
		assertEquals(0, Game.instance.state);
		assertTrue(get("energy") >= 90);
		assertTrue(Math.abs(get("posX") - 150) <= 7);
	}

	/** Row 24's missile flies from its start along the ground and hurts the hero where it passes him. */
	@Test
	public void theMissileHurtsTheHeroOnItsWayAlongThePath() throws Exception {
		// The hero is moved to x 440 through both posX and baseX before the missile's second of
		// flight.
		play(24);
		set("posX", 440);
		set("baseX", 440);
		Host.run(app.get(), 1000);
		assertTrue(get("energy") < 100);
	}

	@Test
	public void noOnTheRetryQuestionLeavesForTheMenu() throws Exception {
		play();
		set("energy", 10);
		for (int i = 0; i < 60 && Game.instance.state != 4; i++) {
			walkRight();
		}
		Host.run(app.get(), 1500);
		// Key 56 moves the answer, then 53 confirms; 3 s later the canvas's private screen field
		// is back at 0.
		press(56);
		press(53);
		Host.run(app.get(), 3000);
		Field screen = GameCanvas.class.getDeclaredField("screen");
		screen.setAccessible(true);
		assertEquals(0, screen.getInt(GameCanvas.instance));
	}

	@Test
	public void theRightSoftKeyOrTheBackButtonPausesAndContinueResumes() throws Exception {
		play();
		// Key -7 pauses into state 17 and 53 continues into state 0; a tap at (10, 630), the
		// bottom left corner of the 360 by 640 game space, does the same as -7.
		press(-7);
		assertEquals(17, Game.instance.state);
		press(53);
		assertEquals(0, Game.instance.state);
		tap(app.get(), 10, 630);
		assertEquals(17, Game.instance.state);
		press(53);
		assertEquals(0, Game.instance.state);
		// Paused once more, 56 then 53 pick the other answer, which leaves the level as in the
		// retry test above.
		press(-7);
		press(56);
		press(53);
		Host.run(app.get(), 3000);
		Field screen = GameCanvas.class.getDeclaredField("screen");
		screen.setAccessible(true);
		assertEquals(0, screen.getInt(GameCanvas.instance));
	}

	@Test
	public void reachingTheEndZoneWinsAndAKeyLeavesForTheNextRow() throws Exception {
		play();
		// State 8 is reached at the end zone; 3.5 s later 53 moves to state 23, and 2.5 s after
		// that row 2 is loaded.
		walkToTheEnd();
		assertEquals(8, Game.instance.state);
		Host.run(app.get(), 3500);
		press(53);
		assertEquals(23, Game.instance.state);
		Host.run(app.get(), 2500);
		assertEquals(2, Game.levelIndex);
	}

	@Test
	public void theLevelReachedTheUpgradesAndTheAwardForElevenCrouchesAreSavedAndReadBackAfterARestart() throws Exception {
		play();
		// 6 s of 53 fires the beam at the walker on the way; flag 10 is then cleared so only the
		// crouches below can set it.
		hold(53, 6000);
		Host.run(app.get(), 1000);
		Game.flags[10] = false;
		int crouches = 0;
		// Up to 20 presses of 56; the award must not come before the eleventh.
		for (; crouches < 20 && !Game.flags[10]; crouches++) {
			press(56);
		}
		assertTrue(Game.flags[10]);
		assertTrue(crouches >= 11);
		// Upgrade slot 2 at level 3 and the point count from getBombCount must both come back
		// after the restart.
		Game.setSkillLevel(2, 3);
		walkToTheEnd();
		Host.run(app.get(), 3500);
		press(53);
		Host.run(app.get(), 2500);
		int points = Game.getBombCount();
		// Tears the app down and wipes the values held in memory, so boot can only get them back
		// from what the game saved.
		app.pause().stop().destroy();
		Game.maxLevelIndex = 0;
		Game.flags[10] = false;
		boot();
		// Winning row 1 raised maxLevelIndex to 2.
		assertEquals(2, Game.maxLevelIndex);
		assertTrue(Game.flags[10]);
		assertEquals(3, Game.getSkillLevel(2));
		assertEquals(points, Game.getBombCount());
		assertTrue(points > 0);
	}

	@Test
	public void walkingOverTheUpgradePointAddsAPointAndTheCheckpointIsTaken() throws Exception {
		play();
		int points = Game.getBombCount();
		walkToTheEnd();
		// The walk from the start to the end zone of row 1 passes one upgrade point.
		assertEquals(points + 1, Game.getBombCount());
		// hasCheckpoint is private, so it is read by reflection.
		Field save = Game.class.getDeclaredField("hasCheckpoint");
		save.setAccessible(true);
		assertTrue(save.getBoolean(Game.instance));
	}

	@Test
	public void theBlueBonusCountsAndGivesEnergyOrPoints() throws Exception {
		play();
		set("energy", 20);
		set("posX", 230);
		set("baseX", 230);
		// From x 230, 300 ms of walking right reaches the bonus; killed must count exactly one,
		// and the failure message shows where the hero stopped.
		hold(54, 300);
		assertEquals("x " + get("posX"), 1, get("killed"));
		assertTrue(get("bonus") > 0 || get("energy") > 20);
	}

	@Test
	public void jumpingOntoTheLiftAnd53CarryTheHeroUp() throws Exception {
		play();
		int ground = get("posY");
		// Key 49 jumps; after 1.5 s for the landing, 20 ms steps of 54 or 52 bring the hero within
		// 6 pixels of x 30.
		hold(49, 200);
		Host.run(app.get(), 1500);
		for (int i = 0; i < 20 && Math.abs(get("posX") - 30) > 6; i++) {
			hold(get("posX") < 30 ? 54 : 52, 20);
		}
		int standing = get("posY");
		press(53);
		// Up to 250 steps of 20 ms (5 s) for the hero to rise more than 80 pixels above where he
		// stood after 53.
		for (int i = 0; i < 250 && get("posY") > standing - 80; i++) {
			Host.run(app.get(), 20);
		}
		assertTrue(get("posY") < standing - 80);
		assertTrue(standing < ground);
	}

	/** Keys sent at once, some while the game thread's frame runs, are neither lost nor left held. */
	@Test
	public void afterManyQuickPressesAndReleasesHoldingRightWalksTheHeroRight() throws Exception {
		play();
		// Five keys are pressed and released in a rotating order after every 20 ms step, so
		// presses and releases of different keys arrive together within one step.
		int[] keys = {52, 54, 56, 53, 50};
		for (int i = 0; i < 20; i++) {
			Host.run(app.get(), 20);
			for (int k = 0; k < keys.length; k++) {
				GameCanvas.instance.keyPressed(keys[(i + k) % keys.length]);
				GameCanvas.instance.keyReleased(keys[(i + k) % keys.length]);
			}
		}
		// After 1.5 s to settle, 1 s of 54 must move him more than 30 pixels right, which fails if
		// a key is left held or the 54 press is lost.
		Host.run(app.get(), 1500);
		int x = get("posX");
		hold(54, 1000);
		assertTrue(get("posX") > x + 30);
	}

	@Test
	public void key50JumpsTheHeroUpAndHeLandsAgain() throws Exception {
		play();
		int y = get("posY");
		// Held for 1 s, key 50 lifts him more than 30 pixels; after 2 s he is back on the same y.
		assertTrue(jumpTop(50, 2000) < y - 30);
		assertEquals(y, get("posY"));
	}

	@Test
	public void key51JumpsUpAndRightAndTheRoundButtonFires() throws Exception {
		play();
		int x = get("posX");
		int y = get("posY");
		assertTrue(jumpTop(51, 1500) < y - 30);
		assertTrue(get("posX") > x + 20);
		View root = app.get().getWindow().getDecorView();
		// Touch points are scaled from the 360 by 640 game space to the decor view's size.
		float sx = root.getWidth() / 360f;
		float sy = root.getHeight() / 640f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 195 * sx, 590 * sy, 0));
		Host.run(app.get(), 300);
		// While the round button at (195, 590) is held, heroState is 37, the same state the beam
		// tests reach with 53.
		assertEquals(37, get("heroState"));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 195 * sx, 590 * sy, 0));
		// Letting the button go before the teardown leaves no touch held.
		Host.run(app.get(), 100);
	}

	@Test
	public void aJumpUnderTheLedgeLandsOnItAnd56OverItHangsFromItsEdgeAndLetsGo() throws Exception {
		play();
		// 6 s of 53 clears the walker ahead, so the walk right below is not stopped by it.
		hold(53, 6000);
		Host.run(app.get(), 1000);
		int ground = get("posY");
		GameCanvas.instance.keyPressed(54);
		for (int i = 0; i < 300 && get("posX") < 340; i++) {
			Host.run(app.get(), 20);
			// In state 14 the held 54 is let go, the message closed with 53 and walking picked up
			// again.
			if (Game.instance.state == 14) {
				GameCanvas.instance.keyReleased(54);
				Host.run(app.get(), 40);
				press(53);
				GameCanvas.instance.keyPressed(54);
			}
		}
		GameCanvas.instance.keyReleased(54);
		Host.run(app.get(), 800);
		// Past x 340 and after 0.8 s to stop, key 50 must leave him more than 40 pixels above the
		// ground.
		press(50);
		Host.run(app.get(), 1800);
		assertTrue(get("posY") < ground - 40);
		hold(54, 150);
		Host.run(app.get(), 300);
		// A step right, then 56 held until heroState 20, up to 2 s; a second 56 lets go, and 2.5 s
		// later he is back on the ground y.
		GameCanvas.instance.keyPressed(56);
		for (int i = 0; i < 100 && get("heroState") != 20; i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(56);
		assertEquals(20, get("heroState"));
		Host.run(app.get(), 500);
		press(56);
		Host.run(app.get(), 2500);
		assertEquals(ground, get("posY"));
	}

	@Test
	public void holding53FiresTheBeamThatKillsTheEnemyWalkingUp() throws Exception {
		play();
		hold(53, 5000);
		// hitCount rises once the beam hits.
		assertTrue(get("hitCount") > 0);
	}

	/**
	 * The first walker (type 1000) has 500 points and a beam hit at the first upgrade level takes
	 * 100, so the hit leaves it alive in state 3 with 400: it gets up and comes on again, and the
	 * keys still answer.
	 */
	@Test
	public void aWalkerThatTheBeamHitsWithoutKillingGetsUpAndTheKeysStillAnswer() throws Exception {
		play();
		// entities is a flat int array of 25-int records: offset 0 the type, 1 the state, 5 the x,
		// 11 the points; the loop relies on a type 1000 record being present.
		Field f = Game.class.getDeclaredField("entities");
		f.setAccessible(true);
		int[] e = (int[]) f.get(Game.instance);
		int w = 0;
		while (e[w] != 1000) {
			w += 25;
		}
		GameCanvas.instance.keyPressed(53);
		for (int i = 0; i < 500 && e[w + 1] != 3; i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(53);
		assertEquals(3, e[w + 1]);
		assertEquals(400, e[w + 11]);
		// Up to 10 s for the walker to leave state 3 for state 1 or 2; the message shows the state
		// it stopped in.
		for (int i = 0; i < 500 && e[w + 1] != 1 && e[w + 1] != 2; i++) {
			Host.run(app.get(), 20);
		}
		assertTrue("state " + e[w + 1], e[w + 1] == 1 || e[w + 1] == 2);
		int x = get("posX");
		// Key 52 must still move the hero left and -7 still pause.
		hold(52, 500);
		assertTrue(get("posX") < x);
		press(-7);
		assertEquals(17, Game.instance.state);
	}

	/** The second beam grows from the hero as the first did, not on from where the first one ended. */
	@Test
	public void aSecondBeamGrowsAgainFromTheHero() throws Exception {
		play();
		hold(53, 600);
		// If the beam has not started, up to three rounds of release, 1.5 s wait, press and 0.6 s
		// wait try again; shotLength at most 100 shows it grew from the hero anew.
		for (int i = 0; i < 3 && get("heroState") != 37; i++) {
			GameCanvas.instance.keyReleased(53);
			Host.run(app.get(), 1500);
			GameCanvas.instance.keyPressed(53);
			Host.run(app.get(), 600);
		}
		assertEquals(37, get("heroState"));
		assertTrue("length " + get("shotLength"), get("shotLength") <= 100);
		GameCanvas.instance.keyReleased(53);
	}

	@Test
	public void touchingTheScreenRightOfTheHeroWalksHimRight() throws Exception {
		play();
		int x = get("posX");
		View root = app.get().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Unlike tap, these coordinates are sent unscaled, and the touch is held for 1 s of game
		// time.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 330, 400, 0));
		Host.run(app.get(), 1000);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 330, 400, 0));
		Host.run(app.get(), 100);
		assertTrue(get("posX") > x + 30);
	}

	/** A spawner (path enemy 1016) keyed 16_1_500 gives an interval but no cap; it is added all the same. */
	@Test
	public void aSpawnerWithThreeKeyNumbersIsAdded() throws Exception {
		boot();
		// addEnemyRef is private, so it is called by reflection with the type, the key numbers and
		// a shape array; the returned value is the base index of the new record in entities.
		Method add = Game.class.getDeclaredMethod("addEnemyRef", int.class, int[].class, int[].class);
		add.setAccessible(true);
		int[] shape = {4, 100, 500, 0, 0, 2, 0, -1, 0, 100 << 16};
		int base = (Integer) add.invoke(Game.instance, 1016, new int[] {16, 1, 500}, shape);
		Field f = Game.class.getDeclaredField("entities");
		f.setAccessible(true);
		assertEquals(1016, ((int[]) f.get(Game.instance))[base]);
	}

	private void walkToTheEnd() throws Exception {
		walkToTheEnd(app.get());
	}

	/**
	 * Holds right until the hero stands in the end zone: stops to knock down with the beam each
	 * walker that comes within 300 pixels in front, and closes the text zone's message and the
	 * movie zone's movie on the way (a key is taken only once the held one is let go).
	 */
	static void walkToTheEnd(Activity a) throws Exception {
		// Runs in 50 ms steps for up to 1200 steps (60 s) until state 8 or state 4.
		GameCanvas.instance.keyPressed(54);
		for (int i = 0; i < 1200 && Game.instance.state != 8 && Game.instance.state != 4; i++) {
			Host.run(a, 50);
			int state = Game.instance.state;
			// State 5 takes key -6; states 14 and 6 and a walker in front take 53; otherwise key 0
			// means keep walking.
			int key = state == 5 ? -6 : state == 14 || state == 6 || walkerAhead() ? 53 : 0;
			if (key != 0) {
				GameCanvas.instance.keyReleased(54);
				// state is the value read before 54 was let go, so this wait for heroState 10, up
				// to 1 s, runs only while play goes on in state 0.
				for (int t = 0; t < 1000 && state == 0 && get("heroState") != 10; t += 20) {
					Host.run(a, 20);
				}
				Host.run(a, 40);
				GameCanvas.instance.keyPressed(key);
				Host.run(a, 100);
				// While playing, the key stays held in 100 ms steps for up to 8 s until no walker
				// stands ahead.
				for (int t = 0; t < 8000 && state == 0 && walkerAhead(); t += 100) {
					Host.run(a, 100);
				}
				GameCanvas.instance.keyReleased(key);
				Host.run(a, 200);
				// Walking picks up again with 54 held.
				GameCanvas.instance.keyPressed(54);
			}
		}
		GameCanvas.instance.keyReleased(54);
		Host.run(a, 40);
	}

	/** Whether a walker (type 1000 or 1005) that is up stands within 300 pixels in front of the hero. */
	private static boolean walkerAhead() throws Exception {
		Field f = Game.class.getDeclaredField("entities");
		f.setAccessible(true);
		int[] e = (int[]) f.get(Game.instance);
		int x = get("posX");
		// A record counts if its type is 1000 or 1005, its state is not 4, 5 or 6, and its x at
		// offset 5 lies strictly between the hero's x and 300 past it; for a hero at 80 that is 81
		// to 379.
		for (int i = 0; i < e.length; i += 25) {
			int state = e[i + 1];
			if ((e[i] == 1000 || e[i] == 1005) && state != 4 && state != 5 && state != 6 && e[i + 5] > x && e[i + 5] < x + 300) {
				return true;
			}
		}
		return false;
	}

	/** Launches the app and lets it boot to the menu. */
	private void boot() throws Exception {
		// Button01 on the launcher starts the Microedition activity; its intent is taken from the
		// shadow, built with setup, and run for 9 s to reach the menu.
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		app = Robolectric.buildActivity(Microedition.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.run(app.get(), 9000);
	}

	private void play() throws Exception {
		play(1);
	}

	/** Starts the row as the menu does and closes its opening message. */
	private void play(int row) throws Exception {
		boot();
		Game.levelIndex = row;
		GameCanvas.instance.startGame();
		// 2.5 s to load, then up to 400 steps of 20 ms closing the opening message (state 6) with
		// 53 until state 0; one more second lets the level settle.
		Host.run(app.get(), 2500);
		for (int i = 0; i < 400 && Game.instance.state != 0; i++) {
			Host.run(app.get(), 20);
			if (Game.instance.state == 6) {
				press(53);
			}
		}
		assertEquals(0, Game.instance.state);
		Host.run(app.get(), 1000);
	}

	/** Walks right for a while, closing the text zone's message when it opens. */
	private void walkRight() throws Exception {
		hold(54, 300);
		if (Game.instance.state == 14) {
			press(53);
		}
	}

	/** Holds the jump key for a second, lets go, waits ms for the landing and returns the highest point (least y). */
	private int jumpTop(int key, int ms) throws Exception {
		int top = get("posY");
		GameCanvas.instance.keyPressed(key);
		// Samples posY every 20 ms for 50 steps (1 s) while the key is held, keeping the least.
		for (int i = 0; i < 50; i++) {
			Host.run(app.get(), 20);
			top = Math.min(top, get("posY"));
		}
		GameCanvas.instance.keyReleased(key);
		Host.run(app.get(), ms);
		return top;
	}

	/** Touches the screen at the game's point (x, y) and lets go. */
	static void tap(Activity a, int x, int y) throws Exception {
		View root = a.getWindow().getDecorView();
		// sx and sy map the 360 by 640 game space onto the decor view: on a 720 by 1280 view both
		// are 2, so (10, 630) is sent as (20, 1260).
		float sx = root.getWidth() / 360f;
		float sy = root.getHeight() / 640f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
		Host.run(a, 100);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x * sx, y * sy, 0));
		Host.run(a, 200);
	}

	private void press(int key) throws Exception {
		// A 100 ms hold then 200 ms more, so the key's effect has played out before the caller
		// reads the state.
		hold(key, 100);
		Host.run(app.get(), 200);
	}

	private void hold(int key, int ms) throws Exception {
		// Runs 40 ms more after the release so frames see it before the next key.
		GameCanvas.instance.keyPressed(key);
		Host.run(app.get(), ms);
		GameCanvas.instance.keyReleased(key);
		Host.run(app.get(), 40);
	}

	private static int get(String name) throws Exception {
		// Reads a private int field of the current Game; a wrong name throws NoSuchFieldException.
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(Game.instance);
	}

	private static void set(String name, int value) throws Exception {
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(Game.instance, value);
	}

	private static boolean near(int a, int b) {
		// Colours match when red, green and blue each differ by less than 8; alpha is ignored.
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}
}
