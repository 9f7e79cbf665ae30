import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.game.megamind.Host;
import com.game.megamind.Main;
import com.game.megamind.R;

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
	public void beginRunsTheGameUpToItsLoadingScreen() throws Exception {
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.Button01).performClick();
		ActivityController<Microedition> game = Robolectric.buildActivity(Microedition.class,
				shadowOf(main).getNextStartedActivity()).setup();
		boolean shown = false;
		for (int i = 0; i < 200 && !shown; i++) {
			Host.run(game.get(), 20);
			shown = GameCanvas.smallFont != null && showsLoadingText(Host.screen(game.get()));
		}
		game.pause().stop().destroy();
		assertTrue(shown);
	}

	/** The loading screen is black with text 19 and "..." centred on y = 320. */
	private static boolean showsLoadingText(Bitmap screen) {
		int width = GameCanvas.smallFont.stringWidth(Obj_s.getString(19) + "...");
		int left = (360 - width) / 2, y = 320 + 4;
		return screen.getPixel(5, 5) == Color.BLACK && screen.getPixel(left - 2, y) == Color.BLACK
				&& screen.getPixel(left + 1, y) != Color.BLACK && screen.getPixel(left + width - 2, y) != Color.BLACK
				&& screen.getPixel(left + width + 2, y) == Color.BLACK;
	}
}
