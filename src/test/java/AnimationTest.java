/*
 * Tests Animation against real pixels: items are drawn into a fresh 360 x 640 bitmap, and their
 * first coloured column is found. One test checks an item's length, its points, and its position
 * in a looping run and a held run. The other writes a small package into a zip, serves the zip as
 * the activity's assets and loads it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.megamind.Host;

import device.impl.Device;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Graphics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Bitmap screen;
	private boolean complete;

	@Test
	public void itemDrawsAtTheTrackPositionForATimeLoopsOrHoldsAndReadsItsPoints() {
		Device.init(Robolectric.buildActivity(Activity.class).setup().get());
		Animation.load("interface.anm3");
		// Item "10" is read from the file loaded just before, and that file is unloaded at the
		// end.
		Animation item = Animation.load("interface.anm3", "10");
		assertEquals(500, item.getLength());
		assertEquals(8, Animation.getOffsetX(item, "D"));
		assertEquals(8, Animation.getOffsetY(item, "D"));

		// At 250 ms, within the 500 ms length, the left edge is at 105. At 600 ms a looping run
		// gives 101 and is not complete. A held run sits at 110 and reports completion.
		assertEquals(105, leftEdge(250, true));
		assertFalse(complete);
		assertEquals(101, leftEdge(600, true));
		assertFalse(complete);
		assertEquals(110, leftEdge(600, false));
		assertTrue(complete);
		Animation.unload("interface.anm3");
	}

	/** An activity whose assets are those the test packs. */
	public static class PackActivity extends Activity {
		/**
		 * Static, and set before the activity is built, since getAssets reads it.
		 */
		static AssetManager assets;

		@Override
		public AssetManager getAssets() {
			return assets;
		}
	}

	@Test
	public void packageWithMoreThan127SubAnimationsLoadsAndItsItemsCanBeShown() throws Exception {
		File apk = folder.newFile("pack.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/many.mov3"));
		DataOutputStream out = new DataOutputStream(zip);
		// version 41, no pack or sheet, one item "10": one frame, no anchor, no elements
		out.writeInt(Integer.reverseBytes(41));
		out.writeLong(0);
		out.writeByte(1);
		// A string is written as its length, 2, followed by its bytes.
		out.writeInt(Integer.reverseBytes(2));
		out.writeBytes("10");
		out.write(new byte[] {0, 0, -1, 0});
		out.write(new byte[16]);
		// no background images, then 128 sub-animation names, all empty
		out.writeInt(0);
		// 128 does not fit a signed byte: written as 0x80, it reads as -128 unless the reader
		// masks it.
		out.writeByte(128);
		// Each empty name takes 4 bytes, its zero length.
		out.write(new byte[128 * 4]);
		zip.close();
		// Reflection builds an AssetManager over the zip, so the zip's assets folder serves as the
		// app's assets.
		PackActivity.assets = AssetManager.class.getDeclaredConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(PackActivity.assets, apk.getPath());
		Device.init(Robolectric.buildActivity(PackActivity.class).setup().get());
		Animation.loadPackage("many.mov3");
		// Showing item "10" at a 360 x 640 view and then unloading passes as long as nothing
		// throws.
		Animation.setCurrent("10", 360, 640);
		Animation.unloadCurrent();
	}

	/** Draws item "10" at (100, 100) and returns the first column its sprite covers. */
	private int leftEdge(long time, boolean loop) {
		// A fresh bitmap starts fully transparent, so pixels from an earlier draw never count.
		screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		complete = Animation.drawFrame(new Graphics(new Canvas(screen)), "10", "interface.anm3", false, 100, 100, time,
				0, loop, false);
		// The sprite's top row is y 100: the pixel above it is empty and the one on row 100 has
		// the expected colour.
		assertEquals(0, screen.getPixel(120, 99));
		assertEquals(0xffe67e22, screen.getPixel(120, 100));
		int x = 0;
		// Scans row 100 from x 0 to the first non-transparent pixel. A row with none would run
		// past the width and throw.
		while (screen.getPixel(x, 100) == 0) {
			x++;
		}
		return x;
	}
}
