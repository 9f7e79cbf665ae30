/*
 * MIDP drawing on an Android canvas. Colours go to the shared paint and shapes draw with it.
 * drawRegion builds one matrix for mirroring, rotation and anchoring, so an image region lands
 * where MIDP places it. Clips use the canvas save stack, which the constructor and setClip reset
 * to its base level.
 */
package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import device.impl.GraphicsImpl;

import javax.microedition.lcdui.game.Sprite;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private GraphicsImpl impl;

	/** A Graphics over an Android canvas, with the full clip. */
	public Graphics(android.graphics.Canvas canvas) {
		impl = new GraphicsImpl(canvas);
		// Drops any saves an earlier Graphics left on this canvas, so an old clip does not carry
		// over.
		canvas.restoreToCount(1);
		setColor(0);
	}

	public GraphicsImpl getImpl() {
		return impl;
	}

	public void setColor(int rgb) {
		// Forces full opacity for MIDP's 0xRRGGBB colours; for example 0x00FF00 becomes
		// 0xFF00FF00.
		impl.setARGB(0xFF000000 | rgb);
	}

	public void setColor(int r, int g, int b) {
		impl.setARGB(0xFF, r, g, b);
	}

	/** Replaces the clip, as MIDP does, where Android's clipRect only narrows it. */
	public void setClip(int x, int y, int width, int height) {
		// Undoes the previous clip, then saves, so the next setClip can undo this one in turn.
		impl.canvas.restoreToCount(1);
		impl.canvas.save();
		impl.canvas.clipRect(x, y, x + width, y + height);
	}

	public void fillRect(int x, int y, int width, int height) {
		impl.paint.setStyle(Paint.Style.FILL);
		impl.canvas.drawRect(x, y, x + width, y + height, impl.paint);
	}

	public void drawRect(int x, int y, int width, int height) {
		impl.paint.setStyle(Paint.Style.STROKE);
		// The half-pixel offset puts a 1-pixel stroke on pixel centres. The outline then covers
		// columns x to x+width, width+1 pixels as in MIDP.
		impl.canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, impl.paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		impl.paint.setStyle(Paint.Style.STROKE);
		// The same half-pixel shift makes a horizontal line fill one whole row of pixels instead
		// of blending across two.
		impl.canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, impl.paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		impl.paint.setStyle(Paint.Style.FILL);
		impl.canvas.drawPath(path, impl.paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
	}

	public void drawRegion(Image src, int x_src, int y_src, int width, int height,
			int transform, int x_dest, int y_dest, int anchor) {
		// The transform is split into a mirror flag and a clockwise angle, applied in that order.
		boolean mirror = transform == Sprite.TRANS_MIRROR || transform == Sprite.TRANS_MIRROR_ROT90
				|| transform == Sprite.TRANS_MIRROR_ROT180 || transform == Sprite.TRANS_MIRROR_ROT270;
		int angle = 0;
		if (transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_MIRROR_ROT90) {
			angle = 90;
		} else if (transform == Sprite.TRANS_ROT180 || transform == Sprite.TRANS_MIRROR_ROT180) {
			angle = 180;
		} else if (transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_MIRROR_ROT270) {
			angle = 270;
		}
		Matrix matrix = new Matrix();
		if (mirror) {
			// The mirror flips x, then shifts right by width so the region stays within 0..width.
			matrix.setScale(-1, 1);
			matrix.postTranslate(width, 0);
		}
		// postRotate turns clockwise around the origin and pushes the region into negative
		// coordinates, which the shifts below undo. For example, at 90 degrees a width x height
		// region spans x from -height to 0, so adding height brings it back to 0..height.
		matrix.postRotate(angle);
		if (angle == 90) {
			matrix.postTranslate(height, 0);
		} else if (angle == 180) {
			matrix.postTranslate(width, height);
		} else if (angle == 270) {
			matrix.postTranslate(0, width);
		}
		// A quarter turn swaps the sides of the drawn box, and the anchor uses that turned box.
		int w = angle == 90 || angle == 270 ? height : width;
		int h = angle == 90 || angle == 270 ? width : height;
		// Anchors shift the box's top left, and LEFT and TOP need no shift. For example,
		// HCENTER|BOTTOM with w 20 and h 10 at (100, 50) draws from (90, 40).
		if ((anchor & HCENTER) != 0) {
			x_dest -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			x_dest -= w;
		}
		if ((anchor & VCENTER) != 0) {
			y_dest -= h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y_dest -= h;
		}
		matrix.postTranslate(x_dest, y_dest);
		// save and restore keep the matrix off later draws. The source rect picks the region, and
		// the destination is the unturned box at the origin.
		impl.canvas.save();
		impl.canvas.concat(matrix);
		impl.canvas.drawBitmap(src.getImpl().getBitmap(), new Rect(x_src, y_src, x_src + width, y_src + height),
				new Rect(0, 0, width, height), null);
		impl.canvas.restore();
	}
}
