/*
 * Pairs an Android canvas with the one paint Graphics draws with; the colour setters change that
 * shared paint.
 */
package device.impl;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GraphicsImpl {
	public Canvas canvas;
	public Paint paint = new Paint();

	public GraphicsImpl(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setARGB(int a, int r, int g, int b) {
		paint.setARGB(a, r, g, b);
	}

	/**
	 * Takes a full ARGB int, alpha in the top byte.
	 */
	public void setARGB(int color) {
		paint.setColor(color);
	}
}
