/*
 * Checks the text table and the picture packs of Obj_s under Robolectric with native graphics. One
 * test reads strings and byte values by index and by key. The other takes a pack, holds it twice,
 * draws one frame of it onto a bitmap and releases it twice to see when the picture is freed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.megamind.Host;

import device.impl.Device;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Obj_sTest {
	@Before
	public void setUp() {
		// Device.init is given a fresh started Activity before each test, ahead of any string or
		// pack loading.
		Device.init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void textTableAnswersByIndexAndByKey() {
		Obj_s.loadStrings();
		assertEquals("Loading", Obj_s.getString(19));
		assertEquals("Message 177", Obj_s.findString(177));
		assertEquals(1, Obj_s.findByte(177));
		assertEquals(0, Obj_s.findByte(19));
		// A key that is not in the table gives the empty string and byte zero instead of failing.
		assertEquals("", Obj_s.findString(9999));
		assertEquals(0, Obj_s.findByte(9999));
	}

	@Test
	public void packLoadsOnFirstUseDrawsAFrameAndReleaseFreesThePicture() {
		// the race road's pack: nothing else holds it while no race runs
		Group portraits = Obj_s.getResource("set4.obj", "set_4.png");
		// the holds of a race that an earlier test ended with its app go, as a new process has none
		while (portraits.image != null) {
			// Each release drops one hold, so the loop ends with the picture freed however many
			// holds were left.
			Obj_s.release(portraits);
		}
		assertEquals(9, portraits.items.length);
		// Two holds, one through the Group and one through the file names, so the first release
		// below must keep the picture and only the second frees it.
		Obj_s.acquire(portraits);
		Obj_s.acquire("set4.obj", "set_4.png");
		Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		TextRenderer.drawGlyph(new Graphics(new Canvas(screen)), portraits, 1, false, 10, 20);
		// Frame 1 drawn at (10, 20) fills through (73, 83), a 64 by 64 square: 73 - 10 + 1 = 64
		// and 83 - 20 + 1 = 64, and the pixel one step right stays transparent.
		assertEquals(0xff566573, screen.getPixel(10, 20));
		assertEquals(0xff566573, screen.getPixel(73, 83));
		assertEquals(0, screen.getPixel(74, 83));
		Obj_s.release(portraits);
		assertNotNull(portraits.image);
		Obj_s.release("set4.obj", "set_4.png");
		assertNull(portraits.image);
	}
}
