/*
 * Drives the menu end to end. Each test clicks Begin on the launcher, then runs the app in
 * simulated time until GameCanvas reports screen 0 and the menu shows its sound prompt. From there
 * it sends Android key and touch events through the activity and reads Menu.screenState by
 * reflection. Shadow media players are recorded as they are made, so the theme's playback can be
 * checked, and some tests save progress, quit and boot again to see what persists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.ArrayList;
import java.util.List;

import device.impl.Device;

import javax.microedition.Microedition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menu's jobs, driven from the launcher's Begin by keys and taps as a player would. */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	/**
	 * These are Android key codes sent through dispatchKeyEvent, and the menu key serves as back.
	 */
	static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, FIRE = KeyEvent.KEYCODE_5, BACK = KeyEvent.KEYCODE_MENU;

	ActivityController<Microedition> game;
	/** The app's media players in the order they were made: 0 is the theme. */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * Runs before each test. It gives every media source a 1000 ms duration with no preparation
	 * delay, and records each player as the app creates it.
	 */
	@Before
	public void sound() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void quit() throws Exception {
		game.pause().stop().destroy();
	}

	/** Begin on the launcher; the splash and loading run until the sound prompt (menu state 10) shows. */
	void boot() throws Exception {
		// Cleared so that, after a restart, index 0 is the new run's theme player.
		players.clear();
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		game = Robolectric.buildActivity(Microedition.class, shadowOf(main).getNextStartedActivity()).setup();
		// Waits up to 600 frames of 20 ms until the canvas exists and its screen field is 0. The
		// extra 200 ms after the loop let the prompt show.
		for (int i = 0; i < 600 && (GameCanvas.instance == null || field(GameCanvas.instance, "screen") != 0); i++) {
			Host.run(game.get(), 20);
		}
		Host.run(game.get(), 200);
		assertEquals(10, state());
	}

	/** Boots, answers the sound prompt, and leaves the menu's carousel showing. */
	void bootToMenu() throws Exception {
		boot();
		key(FIRE);
		assertEquals(0, state());
	}

	/** A player who reached the given level row: saved, then the app started again. */
	void bootWithProgress(int reached) throws Exception {
		bootToMenu();
		// Written to the static field and saved, so that the restart reloads it. FIRE on the fresh
		// prompt then leaves the carousel showing.
		Game.maxLevelIndex = reached;
		Game.instance.save();
		restart();
		key(FIRE);
	}

	void restart() throws Exception {
		quit();
		Host.run(game.get(), 200);
		boot();
	}

	void key(int code) throws Exception {
		// Each key is held for 60 ms so that a frame sees it. Left and right get 500 ms after
		// release so the carousel's slide can finish.
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Host.run(game.get(), 60);
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.run(game.get(), code == LEFT || code == RIGHT ? 500 : 100);
	}

	void tap(int x, int y) throws Exception {
		View root = game.get().getWindow().getDecorView();
		// Down and up share the same down time and are 60 ms apart, as a real tap would be.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.run(game.get(), 60);
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(game.get(), 100);
	}

	int state() throws Exception {
		return field(Menu.instance, "screenState");
	}

	/**
	 * Only fields declared on the object's own class are found, not those of a superclass.
	 */
	static int field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	Bitmap screen() {
		return Host.screen(game.get());
	}

	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}

	/** The game left the menu for the loading screen or the level. */
	void assertLevelStarts(int row) throws Exception {
		Host.run(game.get(), 300);
		// A non-zero canvas screen shows that the menu has been left.
		assertNotEquals(0, field(GameCanvas.instance, "screen"));
		assertEquals(row, Game.levelIndex);
	}

	@Test
	public void soundPromptNoLeavesTheMusicOffAndYesStartsTheTheme() throws Exception {
		boot();
		key(DOWN);
		key(FIRE);
		assertEquals(0, state());
		assertFalse(players.get(0).isPlaying());
		restart();
		key(FIRE);
		assertEquals(0, state());
		assertTrue(players.get(0).isPlaying());
	}

	/** The x of the carousel's left arrow (interface_3 frame 38, light grey) on the bottom bar. */
	int leftArrow(Bitmap s) {
		// Scans the left half of row 610 and returns the first column in the arrow's colour, or -1
		// when the arrow is not showing.
		for (int x = 0; x < 180; x++) {
			if (near(s.getPixel(x, 610), Color.rgb(0xbd, 0xc3, 0xc7))) {
				return x;
			}
		}
		return -1;
	}

	@Test
	public void carouselSlidesBetweenTheEntriesAndTheBottomButtonsSendBackAndSelect() throws Exception {
		bootToMenu();
		// no progress: New game comes first, Select level next
		int from = leftArrow(screen());
		// The key stays down for 600 ms while the arrow's column is sampled every frame, so the
		// positions between start and end are caught.
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, RIGHT));
		List<Integer> seen = new ArrayList<Integer>();
		for (int t = 0; t < 600; t += 20) {
			Host.run(game.get(), 20);
			seen.add(leftArrow(screen()));
		}
		game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, RIGHT));
		Host.run(game.get(), 100);
		int to = leftArrow(screen());
		assertTrue(to < from);
		// A column strictly between the start and the end shows that the bar moved through frames
		// rather than jumping.
		assertTrue("the bar slides: " + seen, seen.stream().anyMatch(x -> x < from && x > to));
		key(FIRE);
		assertEquals(7, state());
		tap(30, 610); // bottom-left: back
		assertEquals(0, state());
		tap(330, 610); // bottom-right: select
		assertEquals(7, state());
		// Back returns to the carousel at Select level. Two lefts pass New game and wrap round to
		// Exit.
		key(BACK);
		key(LEFT);
		key(LEFT);
		key(FIRE);
		assertEquals(15, state()); // Exit, the last entry
	}

	@Test
	public void newGameWithProgressAsksFirstThenResetsSavesAndStartsRowZero() throws Exception {
		bootWithProgress(5);
		key(RIGHT); // Continue comes first, then New game
		key(FIRE);
		// State 14 asks before the progress is dropped, and FIRE agrees.
		assertEquals(14, state());
		key(FIRE);
		assertLevelStarts(0);
		assertEquals(0, Game.maxLevelIndex);
		// Set back to 5 without saving. It reads 0 after the restart, so the reset had been saved.
		Game.maxLevelIndex = 5;
		restart();
		assertEquals(0, Game.maxLevelIndex);
	}

	@Test
	public void continueStartsTheLevelReached() throws Exception {
		bootWithProgress(5);
		key(FIRE);
		assertLevelStarts(5);
	}

	@Test
	public void levelSelectListsTheLevelsReachedAndStartsTheChosenRow() throws Exception {
		bootWithProgress(9); // rows 0, 3, 5, 7 and 9 begin the levels 127..131
		key(RIGHT);
		key(RIGHT);
		key(FIRE);
		assertEquals(7, state());
		int listed = 0;
		// Ids of -100 are left out, so the count covers the level entries only.
		for (int id : Menu.instance.listItemIds) {
			listed += id == -100 ? 0 : 1;
		}
		assertEquals(5, listed);
		for (int i = 0; i < 6; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertLevelStarts(9);
	}

	@Test
	public void galleryShowsLockedCardsAsLockedAndOpensACard() throws Exception {
		bootToMenu();
		// Only card 1 is unlocked, so card 0 must show as locked.
		Game.flags[1] = true;
		key(RIGHT);
		key(RIGHT);
		key(FIRE);
		assertEquals(8, state());
		// the cards' column: card 0 locked (grey frame 24), card 1 its own picture (teal)
		List<Integer> cards = new ArrayList<Integer>();
		Bitmap s = screen();
		// Walks down column 60 and records a card each time one of the two colours starts, by
		// comparing each pixel with the one above it.
		for (int y = 0; y < 640; y++) {
			int c = s.getPixel(60, y);
			int kind = near(c, Color.rgb(0x7f, 0x8c, 0x8d)) ? 0 : near(c, Color.rgb(0x16, 0xa0, 0x85)) ? 1 : -1;
			if (kind >= 0 && (cards.isEmpty() || y > 0 && !near(s.getPixel(60, y - 1), c))) {
				cards.add(kind);
			}
		}
		assertEquals(0, (int) cards.get(0));
		assertEquals(1, (int) cards.get(1));
		key(DOWN);
		key(FIRE);
		assertEquals(9, state());
		// savedMenuIndex keeps the opened card, 1, so Back returns to the gallery.
		assertEquals(1, field(Menu.instance, "savedMenuIndex"));
		key(BACK);
		assertEquals(8, state());
	}

	@Test
	public void optionsSwitchTheSoundAndKeepTheDifficultyAfterARestart() throws Exception {
		bootToMenu();
		for (int i = 0; i < 3; i++) {
			key(RIGHT);
		}
		key(FIRE);
		assertEquals(11, state());
		key(DOWN);
		key(FIRE); // Sound
		assertEquals(13, state());
		key(FIRE); // No, the entry that comes selected
		assertEquals(11, state());
		assertFalse(players.get(0).isPlaying());
		key(DOWN);
		key(FIRE);
		key(UP);
		key(FIRE); // Sound, Yes
		assertTrue(players.get(0).isPlaying());
		key(FIRE); // Difficulty
		assertEquals(12, state());
		key(DOWN);
		key(DOWN);
		// Back keeps index 2. After the restart the game loads it, and the difficulty screen opens
		// on it.
		key(BACK); // keeps Hard
		assertEquals(11, state());
		restart();
		assertEquals(2, Game.instance.difficulty);
		key(FIRE);
		for (int i = 0; i < 3; i++) {
			key(RIGHT);
		}
		key(FIRE);
		key(FIRE);
		assertEquals(2, Menu.instance.selectedIndex);
	}

	/** Rows of the text box (x 40..320) that hold white ink. */
	static List<Integer> inkRows(Bitmap s) {
		List<Integer> rows = new ArrayList<Integer>();
		// Scans rows 60..559 across x 40..319. Each row is listed once, at its first white pixel.
		for (int y = 60; y < 560; y++) {
			for (int x = 40; x < 320; x++) {
				if (near(s.getPixel(x, y), Color.WHITE)) {
					rows.add(y);
					break;
				}
			}
		}
		return rows;
	}

	@Test
	public void helpScrollsAndAboutShowsText41AndTheVersion() throws Exception {
		bootToMenu();
		key(LEFT);
		key(LEFT);
		key(FIRE);
		assertEquals(2, state());
		Bitmap top = screen();
		key(DOWN);
		assertFalse(top.sameAs(screen()));
		key(UP);
		assertTrue(top.sameAs(screen()));
		key(BACK);
		key(LEFT);
		key(FIRE);
		assertEquals(3, state());
		// the last line of the wrapped text 41 ends with the app's version, as drawTextBox lays it out
		Bitmap s = screen();
		List<Integer> rows = inkRows(s);
		BitmapFont font = GameCanvas.largeFont;
		int bottom = rows.get(rows.size() - 1), right = 0;
		// Scans from getGlyphIndex less 6 rows above the last inked row down to that row, keeping
		// to the last text line, and keeps the rightmost white pixel.
		for (int y = bottom - font.getGlyphIndex() + 6; y <= bottom; y++) {
			for (int x = 0; x < 360; x++) {
				right = near(s.getPixel(x, y), Color.WHITE) ? Math.max(x, right) : right;
			}
		}
		// The margin is the width of sprite 59 plus half of getGlyphIndex, and it applies on both
		// sides. For example, a sprite 20 wide and an index of 14 give a margin of 27 and a wrap
		// width of 306.
		int left = Menu.instance.sprites.items[59].width + font.getGlyphIndex() / 2;
		String[] lines = font.wrapText(Obj_s.getString(41) + "1.0", 360 - 2 * left);
		int end = left + font.stringWidth(lines[lines.length - 1]);
		// The ink must end within 10 pixels of where the last wrapped line is computed to end.
		assertTrue("ink ends at " + right + ", text at " + end, Math.abs(right - end) < 10);
	}

	@Test
	public void exitAsksFirstAndYesClosesTheActivity() throws Exception {
		bootToMenu();
		key(LEFT);
		key(FIRE);
		assertEquals(15, state());
		assertFalse(game.get().isFinishing());
		key(FIRE);
		// 500 ms give the answer time to reach the activity and finish it.
		Host.run(game.get(), 500);
		assertTrue(game.get().isFinishing());
	}

	/** Lets the game run and tells whether its clock moved meanwhile. */
	boolean clockRuns() throws Exception {
		// playTime stays put while the game is paused, so an unchanged value means the clock
		// stopped.
		int time = GameCanvas.instance.playTime;
		Host.run(game.get(), 300);
		return GameCanvas.instance.playTime != time;
	}

	@Test
	public void landscapePausesAndShowsText40AndPortraitResumes() throws Exception {
		bootToMenu();
		// Landscape is expected to make the canvas 640 wide and to show text 40.
		RuntimeEnvironment.setQualifiers("+land");
		game.configurationChange();
		Host.run(game.get(), 200);
		assertFalse(clockRuns());
		Bitmap canvas = Device.getInstance().getUI().canvasImpl.getBitmap();
		assertEquals(640, canvas.getWidth());
		assertTrue(near(canvas.getPixel(5, 5), 0xFF0E2E4B));
		int width = GameCanvas.largeFont.stringWidth(Obj_s.getString(40)), ink = 0;
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 360; y++) {
				if (near(canvas.getPixel(x, y), Color.WHITE)) {
					// Tracks the rightmost white pixel measured from where a centred text 40 would
					// start. For example, a text 300 wide starts at 170, so its ink should end
					// about 300 past that.
					ink = Math.max(ink, x - (640 - width) / 2);
				}
			}
		}
		assertTrue("text 40 is " + width + " wide, ink " + ink, Math.abs(ink - width) < 10);
		RuntimeEnvironment.setQualifiers("+port");
		game.configurationChange();
		Host.run(game.get(), 200);
		assertTrue(clockRuns());
		assertEquals(360, Device.getInstance().getUI().canvasImpl.getBitmap().getWidth());
	}

	@Test
	public void leavingPausesAndStopsTheMusicAndComingBackResumesUnlessThePauseMenuIsOpen() throws Exception {
		bootToMenu();
		assertTrue(players.get(0).isPlaying());
		game.pause().stop();
		assertFalse(clockRuns());
		assertFalse(players.get(0).isPlaying());
		game.restart().resume();
		assertTrue(clockRuns());
		// State 17, set directly, stands for the pause menu being open. Coming back must then
		// leave the clock stopped.
		Game.instance.state = 17;
		game.pause().stop();
		game.restart().resume();
		assertFalse(clockRuns());
	}
}
