/*
 * Drives the game inside Robolectric through Host with J2ME digit key codes 52 to 56, which are
 * keys 4 to 8, with 53 as fire. Private Game fields are read and overwritten by reflection to skip
 * whole stages. message() waits for state 14, and the tests expect 18 while playing, 19 on a win
 * and 26 on a loss. Each test must call play() first, because close() uses the controller it sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Plays level row 18 (mode 7, the train shooting level) as the app runs it. */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainTest {
	private ActivityController<Microedition> app;

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	@Test
	public void theCrosshairMovesWithTheKeysAndItsShotHitsATarget() throws Exception {
		play();
		int x = get("heroX");
		hold(54, 500);
		assertTrue(get("heroX") > x + 30);
		hold(52, 500);
		// 8 (down) until the crosshair stands on target D_7 of train 1
		GameCanvas.instance.keyPressed(56);
		// The loop is capped at 300 steps of 20 ms, so a crosshair that never reaches y 605 fails
		// the range check below instead of hanging.
		for (int i = 0; i < 300 && get("heroY") < 605; i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(56);
		Host.run(app.get(), 100);
		// Index 6 of targetHits is the counter that must read 1 after the shot.
		int target = 6;
		int y = get("heroY");
		assertTrue(y >= 605 && y < 620);
		// Fire is held for 1500 ms, and heroState must be 63 while it is held. The further 1500 ms
		// lets the shot land before the count is read.
		hold(53, 1500, 63);
		Host.run(app.get(), 1500);
		assertEquals(1, ((int[]) field("targetHits"))[target]);
	}

	@Test
	public void theStagesFollowInOrderEachWithItsMessage() throws Exception {
		play();
		// Marking every train 1 target hit at once moves trainPhase to 1 within 500 ms and to 2
		// after 3000 ms more. Trains 2 and 3 are then cleared the same way, by setting 2 in each
		// entry of their enemy state arrays.
		fill("targetHits", 1);
		Host.run(app.get(), 500);
		assertEquals(1, get("trainPhase"));
		Host.run(app.get(), 3000);
		assertEquals(2, get("trainPhase"));
		message(509);
		message(202);
		fill("train2EnemyStates", 2);
		Host.run(app.get(), 500);
		assertEquals(3, get("trainPhase"));
		Host.run(app.get(), 3000);
		assertEquals(4, get("trainPhase"));
		message(510);
		fill("train3EnemyStates", 2);
		Host.run(app.get(), 300);
		assertEquals(5, get("trainPhase"));
		message(511);
	}

	@Test
	public void destroyingTheCentralTargetWins() throws Exception {
		play();
		fill("targetHits", 1);
		Host.run(app.get(), 3500);
		message(509);
		message(202);
		fill("train2EnemyStates", 2);
		Host.run(app.get(), 3500);
		message(510);
		fill("train3EnemyStates", 2);
		Host.run(app.get(), 300);
		message(511);
		set("percent", 5);
		// 7 (down-left), then 8 (down) onto the central target at train 3's point D_2
		GameCanvas.instance.keyPressed(55);
		// With percent set to 5, the down-left key is held until heroX is no longer right of
		// carMainX. Key 56 then moves down until heroY reaches carMainY, and the win must bring
		// percent to 0.
		for (int i = 0; i < 300 && get("heroX") > get("carMainX"); i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(55);
		Host.run(app.get(), 100);
		GameCanvas.instance.keyPressed(56);
		for (int i = 0; i < 300 && get("heroY") < get("carMainY"); i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(56);
		for (int i = 0; i < 300 && Game.instance.state != 19; i++) {
			Host.run(app.get(), 20);
		}
		assertEquals(0, get("percent"));
		assertEquals(19, Game.instance.state);
	}

	@Test
	public void theTimerRunningOutLosesAndYesPlaysAgain() throws Exception {
		play();
		fill("targetHits", 1);
		Host.run(app.get(), 3500);
		message(509);
		message(202);
		// one hit left: the enemies of train 2 fire at the radiator
		set("spawnDelay", 17);
		// spawnDelay, cut to 17, must count down to 0, and the loss state 26 must follow within
		// 1000 steps of 20 ms.
		for (int i = 0; i < 1000 && Game.instance.state != 26; i++) {
			Host.run(app.get(), 20);
		}
		assertEquals(0, get("spawnDelay"));
		assertEquals(26, Game.instance.state);
		// Fire closes the loss screen, and the level restarts with message 518, trainPhase 0 and
		// spawnDelay back at 100.
		hold(53, 100);
		message(518);
		assertEquals(0, get("trainPhase"));
		assertEquals(100, get("spawnDelay"));
	}

	/** Boots, starts row 18 and closes its first two messages (518, 203). */
	private void play() throws Exception {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		// Begin starts the Microedition activity by an intent. The activity is built from that
		// intent and given 9000 ms to boot.
		app = Robolectric.buildActivity(Microedition.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.run(app.get(), 9000);
		// levelIndex is static and is set before startGame, so the new game begins at row 18.
		Game.levelIndex = 18;
		GameCanvas.instance.startGame();
		Host.run(app.get(), 2500);
		message(518);
		message(203);
		assertEquals(18, Game.instance.state);
	}

	/** Waits for the message with the key and closes it. */
	private void message(int key) throws Exception {
		// Waits up to 100 steps of 20 ms, which is two seconds, for a message to show.
		for (int i = 0; i < 100 && Game.instance.state != 14; i++) {
			Host.run(app.get(), 20);
		}
		assertEquals(14, Game.instance.state);
		assertEquals(key, get("textIndex"));
		hold(53, 100);
		Host.run(app.get(), 100);
	}

	private void hold(int key, int ms) throws Exception {
		GameCanvas.instance.keyPressed(key);
		Host.run(app.get(), ms);
		GameCanvas.instance.keyReleased(key);
		// The 40 ms after the release lets the game see the key go up before the next step.
		Host.run(app.get(), 40);
	}

	private void hold(int key, int ms, int heroState) throws Exception {
		GameCanvas.instance.keyPressed(key);
		Host.run(app.get(), ms);
		assertEquals(heroState, get("heroState"));
		GameCanvas.instance.keyReleased(key);
		Host.run(app.get(), 40);
	}

	private static void fill(String name, int value) throws Exception {
		java.util.Arrays.fill((int[]) field(name), value);
	}

	private static Object field(String name) throws Exception {
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Game.instance);
	}

	private static void set(String name, int value) throws Exception {
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(Game.instance, value);
	}

	private static int get(String name) throws Exception {
		return ((Integer) field(name)).intValue();
	}
}
