/*
 * Drives the whole app through Robolectric. Each test boots from the launcher, advances the host
 * clock in steps, presses keys on the game canvas, and reads private states through reflection.
 * After each test the activity is paused, stopped and destroyed.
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

/** What follows a won level, as the app runs it: the summary, the between-levels menu, the next row. */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BetweenLevelsTest {
	private ActivityController<Microedition> app;

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	@Test
	public void aWonLevelShowsTheSummaryThenTheBetweenLevelsMenuWhoseFirstEntryPlaysTheNextRow() throws Exception {
		winRowOne();
		// 3.5 s lets the summary appear; its panel pixel at (10, 300) must be strongly red with
		// little blue.
		Host.run(app.get(), 3500);
		int panel = Host.screen(app.get()).getPixel(10, 300);
		assertTrue(Color.red(panel) > 200 && Color.blue(panel) < 80);
		// 53 is the keypad code that Canvas maps to FIRE.
		press(53);
		Host.run(app.get(), 2500);
		// Screen 0 together with menu state 4 is where the between-levels menu is expected.
		assertEquals(0, screen());
		Field menu = Menu.class.getDeclaredField("screenState");
		menu.setAccessible(true);
		assertEquals(4, menu.getInt(Menu.instance));
		press(53);
		Host.run(app.get(), 3000);
		// The first entry leads to screen 4, level index 3 and game state 6.
		assertEquals(4, screen());
		assertEquals(3, Game.levelIndex);
		assertEquals(6, Game.instance.state);
	}

	@Test
	public void theUpgradePointPaysForAnUpgradeInTheShopAndBackAppliesIt() throws Exception {
		winRowOne();
		// The bomb count is read here as the upgrade points.
		int points = Game.getBombCount();
		int level = Game.getSkillLevel(0);
		Host.run(app.get(), 3500);
		press(53);
		Host.run(app.get(), 2500);
		// Down and fire open the shop, state 6. Right spends a point and left refunds it. Right
		// and fire then reach state 16. Fire and -6 go back to state 4 with the skill one level
		// higher and the point spent.
		press(56);
		press(53);
		assertEquals(6, menuState());
		press(54);
		assertEquals(points - 1, Game.getBombCount());
		press(52);
		assertEquals(points, Game.getBombCount());
		press(54);
		press(53);
		assertEquals(16, menuState());
		press(53);
		press(-6);
		assertEquals(4, menuState());
		assertEquals(level + 1, Game.getSkillLevel(0));
		assertEquals(points - 1, Game.getBombCount());
	}

	@Test
	public void pastTheLastRowTheGameCompleteBannerShowsAndAKeyReturnsToTheMenu() throws Exception {
		boot();
		// Index 30 stands past the last row. Up to 80 steps of 250 ms run, pressing 53 every
		// fourth step, until state 27.
		Game.levelIndex = 30;
		GameCanvas.instance.startGame();
		for (int i = 0; i < 80 && Game.instance.state != 27; i++) {
			Host.run(app.get(), 250);
			if (i % 4 == 3) {
				press(53);
			}
		}
		assertEquals(27, Game.instance.state);
		press(53);
		Host.run(app.get(), 2000);
		// A key then returns to screen 0.
		assertEquals(0, screen());
	}

	/** Boots, starts row 1 as the menu does and walks right into its end zone. */
	private void winRowOne() throws Exception {
		boot();
		Game.levelIndex = 1;
		GameCanvas.instance.startGame();
		Host.run(app.get(), 2500);
		// Up to 400 steps of 20 ms run until state 0, pressing 53 whenever state 6 shows.
		for (int i = 0; i < 400 && Game.instance.state != 0; i++) {
			Host.run(app.get(), 20);
			if (Game.instance.state == 6) {
				press(53);
			}
		}
		PlatformLevelTest.walkToTheEnd(app.get());
		// State 8 marks the won level.
		assertEquals(8, Game.instance.state);
	}

	/** Launches the app and lets it boot to the menu. */
	private void boot() throws Exception {
		// Starts the launcher, clicks its button, and builds the Microedition activity from the
		// intent the click started.
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		app = Robolectric.buildActivity(Microedition.class, shadowOf(main).getNextStartedActivity()).setup();
		// 9 s of host time lets the app reach the menu.
		Host.run(app.get(), 9000);
	}

	private void press(int key) throws Exception {
		// Holds the key for 100 ms, then runs 240 ms after release before the next step.
		GameCanvas.instance.keyPressed(key);
		Host.run(app.get(), 100);
		GameCanvas.instance.keyReleased(key);
		Host.run(app.get(), 240);
	}

	private static int menuState() throws Exception {
		// screenState is private, hence the reflection.
		Field f = Menu.class.getDeclaredField("screenState");
		f.setAccessible(true);
		return f.getInt(Menu.instance);
	}

	private static int screen() throws Exception {
		Field f = GameCanvas.class.getDeclaredField("screen");
		f.setAccessible(true);
		return f.getInt(GameCanvas.instance);
	}
}
