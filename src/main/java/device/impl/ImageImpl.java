/*
 * Wraps the Android bitmap behind an Image for Graphics to draw.
 */
package device.impl;

import android.graphics.Bitmap;

public class ImageImpl {
	private Bitmap bitmap;

	public ImageImpl(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
