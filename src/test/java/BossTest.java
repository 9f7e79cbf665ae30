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

/** Plays the boss rows as the app runs them: row 7 (boss 1, mode 1) and row 28 (boss 4, mode 6). */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossTest {
	private ActivityController<Microedition> app;

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	@Test
	public void boss1HoldingFireAtTheBombFillsTheGaugeAndWins() throws Exception {
		play(7);
		GameCanvas.instance.keyPressed(53);
		// timed by the game's clock: the charge fills in 20 s of game time from the press
		int start = Game.instance.time;
		for (int i = 0; i < 3000 && Game.instance.time - start < 6000; i++) {
			Host.run(app.get(), 20);
		}
		assertEquals(48, get("heroState"));
		// the gauge over bomb_indicator (180, 100) fills from its left edge
		int pixel = Host.screen(app.get()).getPixel(146, 108);
		assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 40 && Color.blue(pixel) < 40);
		for (int i = 0; i < 10000 && Game.instance.state == 0 && Game.instance.time - start < 30000; i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(53);
		assertEquals(24, Game.instance.state);
		assertEquals(49, get("heroState"));
	}

	@Test
	public void boss1HurtsTheHeroUntilTheRetryQuestionAndYesStartsAgain() throws Exception {
		play(7);
		GameCanvas.instance.keyPressed(54);
		for (int i = 0; i < 1000 && get("energy") == 100; i++) {
			Host.run(app.get(), 20);
		}
		GameCanvas.instance.keyReleased(54);
		assertTrue(get("energy") < 100);
		for (int i = 0; i < 1000 && Game.instance.state != 4; i++) {
			Host.run(app.get(), 20);
		}
		assertEquals(4, Game.instance.state);
		press(53);
		assertEquals(0, Game.instance.state);
		assertEquals(100, get("energy"));
	}

	@Test
	public void boss4TheSphereHoldsTheChainsUntilTheyBreakAndTheFightIsWon() throws Exception {
		play(28);
		// the sphere's upgrade bought in full: its charge drains at 75 in place of 100 and lasts
		// the two holds
		Game.setSkillLevel(4, 4);
		walkTo(704);
		holdChains(704, 0, 1);
		walkTo(736);
		holdChains(736, 2, 3);
		// away from the wreckage that falls where the chains were
		GameCanvas.instance.keyPressed(52);
		for (int i = 0; i < 400 && Game.instance.state == 0; i++) {
			Host.run(app.get(), 20);
			if (get("posX") < 560) {
				GameCanvas.instance.keyReleased(52);
			}
		}
		GameCanvas.instance.keyReleased(52);
		assertEquals(25, Game.instance.state);
	}

	/**
	 * Once the chains have risen (controller state 43), walks right, lets go 30 pixels early (the
	 * hero's rush on release covers about 19) and takes short steps to x. The bots and the rain
	 * hit the hero on the way as they do while the chains are down, so here too a dodging player's
	 * energy stays full. A message that opens on the way is closed only after a frame has taken the
	 * release, as the canvas ignores a press while another key is held.
	 */
	private void walkTo(int x) throws Exception {
		for (int i = 0; i < 1000 && entity(1020)[1] != 43; i++) {
			closeMessage();
			Host.run(app.get(), 20);
			field("energy", 100);
		}
		GameCanvas.instance.keyPressed(54);
		for (int i = 0; i < 500 && get("posX") < x - 30; i++) {
			Host.run(app.get(), 20);
			field("energy", 100);
			if (Game.instance.state == 14) {
				GameCanvas.instance.keyReleased(54);
				Host.run(app.get(), 40);
				closeMessage();
				GameCanvas.instance.keyPressed(54);
			}
		}
		GameCanvas.instance.keyReleased(54);
		Host.run(app.get(), 600);
		stepTo(x);
		assertEquals(x, get("posX"), 5);
	}

	/** Short presses (each stops at once) to either side until the hero stands within 3 pixels of x. */
	private void stepTo(int x) throws Exception {
		for (int step = 0; step < 20 && Math.abs(get("posX") - x) > 3; step++) {
			int key = get("posX") < x ? 54 : 52;
			GameCanvas.instance.keyPressed(key);
			Host.run(app.get(), 20);
			GameCanvas.instance.keyReleased(key);
			Host.run(app.get(), 100);
		}
	}

	/**
	 * As the chains come down (controller state 40) steps back to x if a hit has pushed the hero
	 * away, turns into the sphere with the right key button at the end of state 40 and holds the
	 * two chains above the hero while they are down (42), until both break (5); turns back in
	 * between and at the end.
	 */
	private void holdChains(int x, int a, int b) throws Exception {
		int[] groups = (int[]) field("groupState");
		for (int i = 0; i < 1500 && (groups[a] != 5 || groups[b] != 5); i++) {
			closeMessage();
			Host.run(app.get(), 20);
			int[] controller = entity(1020);
			int age = Game.instance.time - controller[2];
			boolean ready = get("heroState") == 10 && Game.instance.state == 0;
			if (controller[1] == 40 && age < 1500 && ready) {
				// the bots and the rain that a player would dodge between the holds
				field("energy", 100);
				stepTo(x);
			}
			if ((controller[1] == 40 && age > 1850 || controller[1] == 42) && ready) {
				PlatformLevelTest.tap(app.get(), 195, 21);
			}
			if (controller[1] != 40 && controller[1] != 42 && get("variant") == 4 && Game.instance.state == 0) {
				PlatformLevelTest.tap(app.get(), 195, 21);
			}
		}
		assertEquals(5, groups[a]);
		assertEquals(5, groups[b]);
		PlatformLevelTest.tap(app.get(), 195, 21);
		assertEquals(0, get("variant"));
	}

	private void closeMessage() throws Exception {
		if (Game.instance.state == 14) {
			press(53);
		}
	}

	/** Launches the app, starts the row as the menu does and closes its opening messages. */
	private void play(int row) throws Exception {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		app = Robolectric.buildActivity(Microedition.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.run(app.get(), 9000);
		Game.levelIndex = row;
		GameCanvas.instance.startGame();
		Host.run(app.get(), 2500);
		for (int i = 0; i < 400 && Game.instance.state != 0; i++) {
			Host.run(app.get(), 20);
			if (Game.instance.state == 6 || Game.instance.state == 14) {
				press(53);
			}
		}
		assertEquals(0, Game.instance.state);
	}

	private void press(int key) throws Exception {
		GameCanvas.instance.keyPressed(key);
		Host.run(app.get(), 100);
		GameCanvas.instance.keyReleased(key);
		Host.run(app.get(), 200);
	}

	/** The first live entity record of the type (at the x, when given). */
	private static int[] entity(int type, int... x) throws Exception {
		int[] e = (int[]) field("entities");
		for (int i = 0; i < e.length / 25; i++) {
			if (e[i * 25] == type && (x.length == 0 || e[i * 25 + 5] == x[0])) {
				int[] r = new int[25];
				System.arraycopy(e, i * 25, r, 0, 25);
				return r;
			}
		}
		return null;
	}

	private static void field(String name, int value) throws Exception {
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(Game.instance, value);
	}

	private static Object field(String name) throws Exception {
		Field f = Game.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Game.instance);
	}

	private static int get(String name) throws Exception {
		return (Integer) field(name);
	}
}
