/*
 * Plays the race rows through the whole app under Robolectric. The race helper launches the app,
 * answers the sound prompt with key 5, starts the row and plays on until the race state (11 for
 * row 21, 20 for row 9) and its trigger flag are set. Tests then steer with MIDP key codes and
 * touches, read private Game fields and the entities and enemyData arrays by reflection, and
 * sample screen pixels against the road, car and HUD colours. A ShadowMediaPlayer listener keeps
 * every player made so the lose tune can be checked, and close destroys the app after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.game.megamind.Host;
import com.game.megamind.Main;
import com.game.megamind.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.Microedition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Plays the races as the app runs them: row 21 against boss 3 (mode 2), row 9 against enemy cars (mode 8). */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaceTest {
	private static final int CAR = Color.rgb(0, 206, 201), HUD = Color.rgb(243, 156, 18);
	/**
	 * Set by race; close tears it down, so every test must call race first.
	 */
	private ActivityController<Microedition> app;

	/** The app's media players in the order they were made: 1 is the win tune, 2 the lose tune. */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void sound() {
		// Tunes that outlast every test: a looping theme that ends and restarts while the game
		// thread pauses it could leave Robolectric's looper restarting it for good.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	@Test
	public void theRaceStartsWithTheScrollingRoadTheCarAndTheHud() throws Exception {
		race(21, 11);
		Bitmap before = Host.screen(app.get());
		Host.run(app.get(), 300);
		Bitmap after = Host.screen(app.get());
		// Counts sampled points, every second pixel from y 60 down, that are road-coloured in both
		// frames yet changed; more than 100 show the road scrolled.
		int moved = 0;
		for (int x = 0; x < 360; x += 2) {
			for (int y = 60; y < 640; y += 2) {
				if (road(before.getPixel(x, y)) && road(after.getPixel(x, y)) && !near(before.getPixel(x, y), after.getPixel(x, y))) {
					moved++;
				}
			}
		}
		assertTrue("moved " + moved, moved > 100);
		assertTrue(carShows());
		// Three HUD points, (40, 20), (40, 40) and (300, 10), must carry the HUD colour.
		assertTrue(near(HUD, after.getPixel(40, 20)));
		assertTrue(near(HUD, after.getPixel(40, 40)));
		assertTrue(near(HUD, after.getPixel(300, 10)));
	}

	@Test
	public void keysAndTouchQuadrantsSteerAndFiringDrainsTheEnergyBarAndHitsTheBoss() throws Exception {
		race(21, 11);
		// 300 ms of 54 takes the car right past x 210, then 52 brings it back left.
		hold(54, 300);
		int x = get("posX");
		assertTrue(x > 210);
		hold(52, 300);
		assertTrue(get("posX") < x);
		int y = get("posY");
		// A tap 40 pixels right of and 40 above the car's screen point must move the car up.
		tapFromCar(40, -40);
		assertTrue(get("posY") < y);
		// After 400 ms of 50, one press of 53 makes jumpCount 1; a second later stageEnergy is
		// below 1000 and the HUD colour is gone from (118, 40).
		hold(50, 400);
		press(53);
		assertEquals(1, get("jumpCount"));
		Host.run(app.get(), 1000);
		assertTrue(get("stageEnergy") < 1000);
		assertTrue(!near(HUD, Host.screen(app.get()).getPixel(118, 40)));
		Host.run(app.get(), 1200);
		// jumpCount reaches 2 after another 1.2 s with no further key.
		assertEquals(2, get("jumpCount"));
	}

	@Test
	public void theBossAttacksHitTheStandingCar() throws Exception {
		race(21, 11);
		standUntilHit();
	}

	@Test
	public void theEnemyCarsShotsHitTheStandingCar() throws Exception {
		race(9, 20);
		standUntilHit();
	}

	@Test
	public void anEnemyCarRammedByTheCarFallsAway() throws Exception {
		race(9, 20);
		Field f = Game.class.getDeclaredField("entities");
		f.setAccessible(true);
		int[] e = (int[]) f.get(Game.instance);
		boolean fell = false;
		// Up to 200 rounds, each aiming at the enemy car (type 2022) whose y at offset 6 is
		// nearest the car's: first x is lined up within 10 pixels with 54 or 52, then the gap
		// closed with 50 or 56; state 49 in any 2022 record means one fell.
		for (int i = 0; i < 200 && !fell; i++) {
			int target = -1;
			for (int r = 0; r < e.length; r += 25) {
				fell |= e[r] == 2022 && e[r + 1] == 49;
				if (e[r] == 2022 && e[r + 1] != 49 && (target < 0 || Math.abs(e[r + 6] - get("posY")) < Math.abs(e[target + 6] - get("posY")))) {
					target = r;
				}
			}
			// With no enemy car on the road, waits 200 ms for one to come.
			if (target < 0) {
				Host.run(app.get(), 200);
			} else if (Math.abs(e[target + 5] - get("posX")) > 10) {
				hold(e[target + 5] > get("posX") ? 54 : 52, 100);
			} else {
				hold(e[target + 6] < get("posY") ? 50 : 56, 100);
			}
			if (Game.instance.state == 14) {
				press(53);
			}
		}
		assertTrue(fell);
	}

	/** Clears the road ten times, each time letting a new wave of four cars come, one per quarter of the road (x 72 to 432). */
	@Test
	public void theEnemyCarsOfTheLastQuarterComeInAcrossItToTheRoadsRightEdge() throws Exception {
		race(9, 20);
		Field f = Game.class.getDeclaredField("entities");
		f.setAccessible(true);
		int[] e = (int[]) f.get(Game.instance);
		int right = 0;
		// Each wave zeroes the type of every 2022 record so new ones come, and 100 ms later keeps
		// the largest value at offset 3; above 360 means a car came in across the last quarter,
		// 342 to 432.
		for (int wave = 0; wave < 10; wave++) {
			for (int r = 0; r < e.length; r += 25) {
				if (e[r] == 2022) {
					e[r] = 0;
				}
			}
			Host.run(app.get(), 100);
			for (int r = 0; r < e.length; r += 25) {
				if (e[r] == 2022) {
					right = Math.max(right, e[r + 3]);
				}
			}
			if (Game.instance.state == 14) {
				press(53);
			}
		}
		assertTrue("right " + right, right > 360);
	}

	@Test
	public void theRaceIsLostWithTheCarAndRetried() throws Exception {
		race(21, 11);
		set("stageHealth", 0);
		// With stageHealth set to 0 the race is lost within 3.5 s: state 13, with the third player
		// made, the lose tune, playing.
		Host.run(app.get(), 3500);
		assertEquals(13, Game.instance.state);
		assertTrue(players.get(2).isPlaying());
		// Key 53 retries, leaving state 13 with stageHealth back at 100.
		press(53);
		assertNotEquals(13, Game.instance.state);
		assertEquals(100, get("stageHealth"));
	}

	@Test
	public void theBossIsBeatenThroughItsCycleByDrivingUnderItAndFiringAndTheNextRowFollows() throws Exception {
		race(21, 11);
		set("stageEnergy", 495);
		// With stageEnergy cut to 495, each round first dodges a boss shot within 50 pixels of the
		// car's x, then drives to (180, 220) within 15 pixels, and fires with 53 only while bossY
		// is 160; up to 1000 rounds until state 12.
		for (int i = 0; i < 1000 && Game.instance.state != 12; i++) {
			int shot = shotAbove();
			if (Game.instance.state == 14) {
				press(53);
			} else if (Math.abs(shot - get("posX")) < 50) {
				hold(shot > get("posX") ? 52 : 54, 100);
			} else if (Math.abs(get("posX") - 180) > 15) {
				hold(get("posX") < 180 ? 54 : 52, 100);
			} else if (Math.abs(get("posY") - 220) > 15) {
				hold(get("posY") < 220 ? 56 : 50, 100);
			} else if (get("bossY") == 160) {
				press(53);
			} else {
				Host.run(app.get(), 100);
			}
		}
		assertEquals(12, Game.instance.state);
		assertEquals(0, get("stageEnergy"));
		// Music.current is static, so it is read with a null target; 1 is the win tune.
		Field current = Music.class.getDeclaredField("current");
		current.setAccessible(true);
		assertEquals(1, current.getInt(null));
		// 6 s later row 22 follows.
		Host.run(app.get(), 6000);
		assertEquals(22, Game.levelIndex);
	}

	@Test
	public void theEnemyRaceIsWonWhenTheCarLeavesTheTopAfterTheLastWaveAndTheBannerLeadsToTheNextRow() throws Exception {
		race(9, 20);
		set("tickTotal", 99000);
		// With tickTotal pushed to 99000, up to 300 steps of 200 ms (60 s) until state 21, by when
		// the car is more than 320 above the top.
		for (int i = 0; i < 300 && Game.instance.state != 21; i++) {
			Host.run(app.get(), 200);
			if (Game.instance.state == 14) {
				press(53);
			}
		}
		assertEquals(21, Game.instance.state);
		assertTrue(get("posY") < -320);
		Field current = Music.class.getDeclaredField("current");
		current.setAccessible(true);
		assertEquals(1, current.getInt(null));
		boolean banner = false;
		for (int t = 0; t < 3000 && !banner; t += 20) {
			// Host.run returns the frame, so (10, 300) is checked every 20 ms for up to 3 s for
			// the banner's colour.
			banner = near(Color.rgb(230, 126, 34), Host.run(app.get(), 20).getPixel(10, 300));
		}
		assertTrue(banner);
		Host.run(app.get(), 4000);
		// 4 s after the banner row 10 follows.
		assertEquals(10, Game.levelIndex);
	}

	/** Lets the car stand (closing the stage messages) until something hits it, for at most a minute. */
	private void standUntilHit() throws Exception {
		// Checks every 500 ms, up to 120 times, for stageHealth to drop below 100.
		for (int i = 0; i < 120 && get("stageHealth") == 100; i++) {
			Host.run(app.get(), 500);
			if (Game.instance.state == 14) {
				press(53);
			}
		}
		assertTrue(get("stageHealth") < 100);
	}

	/**
	 * The x of the boss's shot nearest the car's x among those coming down on its row: the shells
	 * (type 1) land where they were aimed, the falling shots (type 2) come down from the boss.
	 */
	private int shotAbove() throws Exception {
		// enemyData holds 8-int records: offset 0 the kind, 1 the x; a shell's y is at offset 2, a
		// falling shot's at offset 5.
		Field f = Game.class.getDeclaredField("enemyData");
		f.setAccessible(true);
		int[] e = (int[]) f.get(Game.instance);
		int x = get("posX"), y = get("posY"), near = -1000;
		for (int r = 0; r < e.length; r += 8) {
			int shotY = e[r] == 1 ? e[r + 2] : e[r + 5];
			// Only shots from 300 above to 50 below the car count; near starts at -1000, which
			// also comes back when none is found, and then the caller's 50-pixel check fails for
			// any car on the road.
			if ((e[r] == 1 || e[r] == 2) && shotY > y - 300 && shotY < y + 50 && Math.abs(e[r + 1] - x) < Math.abs(near - x)) {
				near = e[r + 1];
			}
		}
		return near;
	}

	/** Launches the app, starts the row as the menu does and closes the race's opening messages. */
	private void race(int row, int state) throws Exception {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		app = Robolectric.buildActivity(Microedition.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.run(app.get(), 9000);
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5)); // the sound prompt: yes
		Host.run(app.get(), 60);
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
		Host.run(app.get(), 100);
		Game.levelIndex = row;
		GameCanvas.instance.startGame();
		// State 11 waits for triggerD, any other state for triggerM.
		playOn(state, state == 11 ? "triggerD" : "triggerM");
	}

	/** Plays on until the race runs in the state with its opening messages (to the flag) closed. */
	private void playOn(int state, String last) throws Exception {
		// Up to 600 steps of 20 ms (12 s), closing each state 14 message with 53.
		for (int i = 0; i < 600 && (Game.instance.state != state || !flag(last)); i++) {
			Host.run(app.get(), 20);
			if (Game.instance.state == 14) {
				press(53);
			}
		}
		assertEquals(state, Game.instance.state);
	}

	/** The road's colours (the grey road, the green verge, the white marker, the red kerb) and the black beside it. */
	private static boolean road(int c) {
		return near(c, Color.BLACK) || near(c, Color.rgb(0x56, 0x65, 0x73)) || near(c, Color.rgb(0x1e, 0x84, 0x49))
				|| near(c, Color.rgb(0xec, 0xf0, 0xf1)) || near(c, Color.rgb(0xc0, 0x39, 0x2b));
	}

	private static boolean near(int a, int b) {
		// Colours match when red, green and blue each differ by less than 8; alpha is ignored.
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}

	/** Whether the car's colour is on the screen. */
	private boolean carShows() throws Exception {
		Host.run(app.get(), 100);
		Bitmap screen = Host.screen(app.get());
		// Samples every fourth pixel each way of the 360 by 640 frame, 100 ms after the call.
		for (int x = 0; x < 360; x += 4) {
			for (int y = 0; y < 640; y += 4) {
				if (near(CAR, screen.getPixel(x, y))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Touches the screen at dx, dy from the car's place and lets go. */
	private void tapFromCar(int dx, int dy) throws Exception {
		// toScreenX and toScreenY give the car's screen point; the offset is added to it and the
		// points go to the view unscaled.
		Method screenX = Game.class.getDeclaredMethod("toScreenX", int.class, int.class);
		Method screenY = Game.class.getDeclaredMethod("toScreenY", int.class, int.class);
		screenX.setAccessible(true);
		screenY.setAccessible(true);
		float x = (Integer) screenX.invoke(Game.instance, get("posX"), get("posY")) + dx;
		float y = (Integer) screenY.invoke(Game.instance, get("posX"), get("posY")) + dy;
		View root = app.get().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.run(app.get(), 400);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(app.get(), 60);
	}

	/**
	 * A 100 ms hold then 200 ms more, so the key's effect has played out before the caller reads
	 * the state.
	 */
	private void press(int key) throws Exception {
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

	private static boolean flag(String name) throws Exception {
		// Reads a private boolean field of the current Game, as playOn does for the trigger flags.
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getBoolean(Game.instance);
	}

	private static void set(String name, int value) throws Exception {
		// Overwrites a private int field of the current Game, used to cut health or energy or push
		// tickTotal ahead.
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(Game.instance, value);
	}
}
