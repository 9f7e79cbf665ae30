/*
 * Builds a bitmap font from its assets on a Robolectric-initialised device and checks its glyph
 * index, string widths and word wrap. It then draws text onto an ARGB bitmap and looks for ink
 * column by column, to confirm that a character the font lacks leaves an empty gap as wide as a
 * glyph.
 */
import static org.junit.Assert.assertArrayEquals;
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
public class BitmapFontTest {
	@Test
	public void fontMeasuresWrapsAndDrawsWithUnmappedCharactersAsSpace() {
		Device.init(Robolectric.buildActivity(Activity.class).setup().get());
		BitmapFont font = new BitmapFont("font.obj", "font_1.png", '!', 0, 0, false, true);
		assertEquals(14, font.getGlyphIndex());
		// With an offset of 0, the three characters measure 24. The next font's offset of 3 adds 3
		// to each of the two gaps, which gives 30.
		assertEquals(24, font.stringWidth("Ab1"));
		// a font's base offset widens each gap between characters
		assertEquals(30, new BitmapFont("font.obj", "font_1.png", '!', 3, 0, false, true).stringWidth("Ab1"));
		// The unmapped character still takes the 8 pixels that a space would.
		assertEquals(8, font.stringWidth("\u4e2d"));
		// At 8 pixels a character, the whole string is 40 wide, past the limit of 20. It therefore
		// breaks at the space, and the space itself is dropped.
		assertArrayEquals(new String[] {"AB", "CD"}, font.wrapText("AB CD", 20));

		Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		TextRenderer.drawString(new Graphics(new Canvas(screen)), 0, 0, "A\u4e2dA", font);
		// With glyphs 8 wide, "A", the unmapped character and "A" take columns 0..7, 8..15 and
		// 16..23. The middle band must stay blank, and nothing may follow the last glyph.
		assertEquals(true, ink(screen, 0, 8));
		assertEquals(false, ink(screen, 8, 16));
		assertEquals(true, ink(screen, 16, 24));
		assertEquals(false, ink(screen, 24, 40));

		// the capital Yo has its own glyph, after the capital Ye
		screen.eraseColor(0);
		TextRenderer.drawString(new Graphics(new Canvas(screen)), 0, 0, "\u0401", font);
		assertEquals(true, ink(screen, 0, 8));
	}

	/** Whether any pixel of the columns x0..x1-1 of the first text line is drawn. */
	private static boolean ink(Bitmap screen, int x0, int x1) {
		for (int x = x0; x < x1; x++) {
			// Only rows 0..13 are scanned, which is the band of the first text line.
			for (int y = 0; y < 14; y++) {
				if (screen.getPixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
