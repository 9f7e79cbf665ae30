/*
 * Clicks the launcher's Begin button, builds the game activity from the intent that click starts,
 * and steps the clock 5 ms at a time, sampling the screen after each step. stage names what is
 * showing from a few pixels: a splash picture by its centre colour on a white corner, the loading
 * line by where its ink falls, or the menu by the colour at its top. Repeated frames are merged,
 * so the list records the order of the stages: four splashes, then loading, then the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.game.megamind.Host;
import com.game.megamind.Main;
import com.game.megamind.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.Microedition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBootTest {
	@Test
	public void bootShowsTheSplashPicturesThenLoadingThenTheMenu() throws Exception {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		ActivityController<Microedition> game = Robolectric.buildActivity(Microedition.class,
				shadowOf(main).getNextStartedActivity()).setup();
		List<String> seen = new ArrayList<String>();
		// The short steps keep brief screens from being skipped. The loop ends once the menu has
		// been seen, or after 3200 steps.
		for (int i = 0; i < 3200 && !seen.contains("menu"); i++) {
			String stage = stage(Host.run(game.get(), 5));
			// A frame that matches nothing (null) is dropped, and a stage is added only when it
			// differs from the last one recorded.
			if (stage != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(stage))) {
				seen.add(stage);
			}
		}
		game.pause().stop().destroy();
		assertEquals(Arrays.asList("thq", "play_thq", "dreamworks", "logo_shamrock0", "loading", "menu"), seen);
	}

	/** Which boot screen shows: a splash picture (by its colour), the loading text or the menu's frame. */
	private static String stage(Bitmap screen) {
		int centre = screen.getPixel(180, 320);
		String[] names = { "thq", "play_thq", "dreamworks", "logo_shamrock0" };
		int[] colours = { Color.rgb(192, 57, 43), Color.rgb(46, 134, 193), Color.rgb(30, 132, 73), Color.rgb(125, 60, 152) };
		for (int i = 0; i < names.length; i++) {
			if (near(centre, colours[i]) && near(screen.getPixel(5, 5), Color.WHITE)) {
				return names[i];
			}
		}
		// smallFont is still null before the game has loaded it. Until then, loading is not tested
		// for.
		if (GameCanvas.smallFont != null && showsLoadingText(screen)) {
			return "loading";
		}
		return near(screen.getPixel(180, 2), Color.rgb(52, 73, 94)) ? "menu" : null;
	}

	/** The screen bitmap is RGB 565: colours match within its precision. */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}

	/** The loading screen is black with text 19 and "..." centred on y = 320. */
	private static boolean showsLoadingText(Bitmap screen) {
		int width = GameCanvas.smallFont.stringWidth(Obj_s.getString(19) + "...");
		// Centred on the 360-wide screen, a text 200 wide would start at (360 - 200) / 2 = 80.
		int left = (360 - width) / 2;
		// The text's first and last 8 columns must hold ink, and nothing may lie to their left or
		// right. A centred text of a different width therefore fails the check.
		return screen.getPixel(5, 5) == Color.BLACK && !ink(screen, 0, left) && ink(screen, left, left + 8)
				&& ink(screen, left + width - 8, left + width) && !ink(screen, left + width, 360);
	}

	private static boolean ink(Bitmap screen, int x0, int x1) {
		for (int x = x0; x < x1; x++) {
			// Rows 300..339 make up the band around y 320.
			for (int y = 300; y < 340; y++) {
				if (screen.getPixel(x, y) != Color.BLACK) {
					return true;
				}
			}
		}
		return false;
	}
}
