/*
 * Launches the app from the launcher's Begin button, sets Game.levelIndex and starts play through
 * GameCanvas.startGame. It then advances the clock with Host.run in 20 ms frames until
 * Game.instance.state reaches the state each check needs. Private Game fields are read and written
 * by reflection to compare subtitle and message texts and to move the hero. Each test builds its
 * own activity in start, and close destroys it afterwards, so start must run before anything
 * touches app.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.game.megamind.Host;
import com.game.megamind.Main;
import com.game.megamind.R;

import java.lang.reflect.Field;

import javax.microedition.Microedition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Comics, start and end movies, message and movie zones, and rows that advance by themselves, as the
 * app plays them (level table rows 0..3, 1.mov3, the geo table "1").
 */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicTest {
	/**
	 * Set only by start. close uses it without a null check, so every test must call start first.
	 */
	private ActivityController<Microedition> app;

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	@Test
	public void aComicPlaysItsMovieAndMessageAndThenTheNextRowStarts() throws Exception {
		start(0);
		// This is state 5, in which the comic's movie shows. The two pixel samples are compared
		// with the movie's colours, allowing 8 per channel.
		waitFor(5);
		Host.run(app.get(), 200);
		int movieBackground = Host.screen(app.get()).getPixel(20, 100);
		int hero = Host.screen(app.get()).getPixel(180, 380);
		assertTrue(near(movieBackground, Color.rgb(0x1a, 0x1a, 0x40)));
		assertTrue(near(hero, Color.rgb(0x2e, 0x86, 0xde)));
		// State 6 carries the message. Its text and value must match what Obj_s.findString and
		// Obj_s.findByte return for 171.
		waitFor(6);
		assertEquals(Obj_s.findString(171), text("messageText"));
		assertEquals(Obj_s.findByte(171), get("messageValue"));
		press(53);
		assertEquals(5, Game.instance.state);
		// Allows up to 400 frames of 20 ms, about 8 s, for the game to move on from row 0 by
		// itself.
		for (int i = 0; i < 400 && Game.levelIndex == 0; i++) {
			Host.run(app.get(), 20);
		}
		waitFor(5);
		assertEquals(1, Game.levelIndex);
		assertEquals("11", text("subtitleText"));
	}

	@Test
	public void aLevelShowsItsStartMovieBeforePlayAndItsEndMovieAfterTheWin() throws Exception {
		start(3);
		waitFor(5);
		assertEquals("12", text("subtitleText"));
		// Key -6 ends the start movie. Play then resumes in state 0 with the hero at x 80.
		press(-6);
		assertEquals(0, Game.instance.state);
		assertEquals(80, get("posX"));
		// Putting the hero at x 1380 brings on the end movie. Its subtitle is checked next, and
		// ending it leaves state 28.
		place(1380);
		waitFor(5);
		assertEquals("14", text("subtitleText"));
		press(-6);
		assertEquals(28, Game.instance.state);
	}

	@Test
	public void zonesShowTheirMessageUntilAKeyAndPlayTheirMovie() throws Exception {
		start(1);
		waitFor(5);
		press(-6);
		place(150);
		// Key 54, which moves the hero right in these tests, is held for up to 100 frames until a
		// zone opens its message in state 14.
		GameCanvas.instance.keyPressed(54);
		for (int i = 0; i < 100 && Game.instance.state != 14; i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(54);
		assertEquals(14, Game.instance.state);
		assertEquals(171, get("textIndex"));
		// Half a second later the message is still open, because only a key closes it.
		Host.run(app.get(), 500);
		assertEquals(14, Game.instance.state);
		press(53);
		assertEquals(0, Game.instance.state);
		place(1090);
		waitFor(5);
		assertEquals("21", text("subtitleText"));
		press(-6);
		assertEquals(0, Game.instance.state);
		// After this zone's movie the hero stands at 1100, not at the 1090 where he was placed.
		assertEquals(1100, get("posX"));
	}

	@Test
	public void anAutoAdvanceRowStartsTheNextRowAndRaisesTheLevelReached() throws Exception {
		start(2);
		// Set below the row, so that the auto-advance can be seen raising it to 3.
		Game.maxLevelIndex = 2;
		waitFor(5);
		assertEquals(3, Game.levelIndex);
		assertEquals(3, Game.maxLevelIndex);
		assertEquals("12", text("subtitleText"));
	}

	/** Launches the app, lets it boot to the menu and starts a row as the menu does. */
	private void start(int row) throws Exception {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		app = Robolectric.buildActivity(Microedition.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.run(app.get(), 9000);
		Game.levelIndex = row;
		GameCanvas.instance.startGame();
	}

	private void waitFor(int state) throws Exception {
		// Polls for up to 400 frames of 20 ms, and then asserts, so a timeout fails showing the
		// state that was reached.
		for (int i = 0; i < 400 && Game.instance.state != state; i++) {
			Host.run(app.get(), 20);
		}
		assertEquals(state, Game.instance.state);
	}

	/** Puts the hero down at x on the ground, where he stands after a movie. */
	private void place(int x) throws Exception {
		set("posX", x);
		set("baseX", x);
		// 200 ms of frames let the game react to the new position, for example a zone or the end
		// of the level at that x.
		Host.run(app.get(), 200);
	}

	/**
	 * The key is held across 100 ms of frames so that at least one frame sees it down. The 200 ms
	 * after release give the result time to show.
	 */
	private void press(int key) throws Exception {
		GameCanvas.instance.keyPressed(key);
		Host.run(app.get(), 100);
		GameCanvas.instance.keyReleased(key);
		Host.run(app.get(), 200);
	}

	private static Field field(String name) throws Exception {
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static int get(String name) throws Exception {
		return field(name).getInt(Game.instance);
	}

	private static void set(String name, int value) throws Exception {
		field(name).setInt(Game.instance, value);
	}

	private static String text(String name) throws Exception {
		return (String) field(name).get(Game.instance);
	}

	/**
	 * Colours match within 8 per channel, which allows for the screen bitmap's reduced precision.
	 */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}
}
