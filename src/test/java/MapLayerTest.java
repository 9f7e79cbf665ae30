/*
 * Loads the map 1.dmp2 into MapLayer's static state and checks its size, its ground level and the
 * camera after a scroll. It then draws the map into 360x640 bitmaps to check where the ground
 * lands, and that drawing while disabled or after unload leaves the bitmap empty.
 */
import static org.junit.Assert.assertEquals;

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
public class MapLayerTest {
	@Test
	public void mapLoadsDrawsAtItsScrollAndReportsSizeAndGround() throws Exception {
		Device.init(Robolectric.buildActivity(Activity.class).setup().get());
		MapLayer.load("/1.dmp2");
		assertEquals(1440, MapLayer.getWidth());
		assertEquals(640, MapLayer.getHeight());
		assertEquals(544, MapLayer.groundLevel());
		MapLayer.setViewSize(360, 640);
		MapLayer.setTime(0L);
		MapLayer.setScroll(100, 20);
		assertEquals(100, MapLayer.cameraX());
		assertEquals(20, MapLayer.cameraY());

		MapLayer.setEnabled(false);
		assertEquals(0, draw().getPixel(0, 600));
		MapLayer.setEnabled(true);
		Bitmap screen = draw();
		// Scrolled down by 20, ground level 544 appears at screen row 524, so row 523 stays empty.
		// The filled band ends at row 619.
		assertEquals(0, screen.getPixel(0, 523));
		assertEquals(0xff8b5a2b, screen.getPixel(0, 524));
		assertEquals(0xff8b5a2b, screen.getPixel(359, 619));
		assertEquals(0, screen.getPixel(359, 620));
		// Once unloaded, draw must paint nothing, even with the layer enabled.
		MapLayer.unload();
		assertEquals(0, draw().getPixel(0, 600));
	}

	private static Bitmap draw() {
		Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		MapLayer.draw(new Graphics(new Canvas(screen)), 0, 0, 1000L);
		return screen;
	}
}
