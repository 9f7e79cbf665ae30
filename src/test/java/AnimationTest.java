import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.megamind.Host;

import device.impl.Device;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {
	private Bitmap screen;
	private boolean complete;

	@Test
	public void itemDrawsAtTheTrackPositionForATimeLoopsOrHoldsAndReadsItsPoints() {
		Device.init(Robolectric.buildActivity(Activity.class).setup().get());
		Animation.load("interface.anm3");
		Animation item = Animation.load("interface.anm3", "10");
		assertEquals(500, item.getLength());
		assertEquals(8, Animation.getOffsetX(item, "D"));
		assertEquals(8, Animation.getOffsetY(item, "D"));

		assertEquals(105, leftEdge(250, true));
		assertFalse(complete);
		assertEquals(101, leftEdge(600, true));
		assertFalse(complete);
		assertEquals(110, leftEdge(600, false));
		assertTrue(complete);
		Animation.unload("interface.anm3");
	}

	/** Draws item "10" at (100, 100) and returns the first column its sprite covers. */
	private int leftEdge(long time, boolean loop) {
		screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		complete = Animation.drawFrame(new Graphics(new Canvas(screen)), "10", "interface.anm3", false, 100, 100, time,
				0, loop, false);
		assertEquals(0, screen.getPixel(120, 99));
		assertEquals(0xffe67e22, screen.getPixel(120, 100));
		int x = 0;
		while (screen.getPixel(x, 100) == 0) {
			x++;
		}
		return x;
	}
}
