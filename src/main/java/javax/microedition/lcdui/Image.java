/*
 * MIDP images backed by Android bitmaps, created from a resource name, from encoded bytes, or
 * blank and mutable. Both decoding paths end in one check that turns a failed decode into
 * IllegalArgumentException.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import device.impl.ImageImpl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.Microedition;

public class Image {
	private ImageImpl impl;

	private Image(Bitmap bitmap) {
		impl = new ImageImpl(bitmap);
	}

	public static Image createImage(String name) throws IOException {
		InputStream in = Microedition.getResourceAsStream(name);
		// A missing resource becomes an IOException.
		if (in == null) {
			throw new IOException(name + " not found");
		}
		// The stream is closed even when decoding throws.
		try {
			return createImage(BitmapFactory.decodeStream(in), name);
		} finally {
			in.close();
		}
	}

	public static Image createImage(byte[] data, int offset, int length) {
		// A failed decode is reported under the name "data".
		return createImage(BitmapFactory.decodeByteArray(data, offset, length), "data");
	}

	private static Image createImage(Bitmap bitmap, String name) {
		// BitmapFactory returns null for data it cannot decode.
		if (bitmap == null) {
			throw new IllegalArgumentException(name + " is not an image");
		}
		return new Image(bitmap);
	}

	/** A mutable image, white as MIDP gives it. */
	public static Image createImage(int width, int height) {
		// ARGB_8888 keeps alpha at 4 bytes a pixel, so a 100 x 100 image holds 40000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return new Image(bitmap);
	}

	public ImageImpl getImpl() {
		return impl;
	}

	public int getWidth() {
		return impl.getBitmap().getWidth();
	}

	public int getHeight() {
		return impl.getBitmap().getHeight();
	}
}
