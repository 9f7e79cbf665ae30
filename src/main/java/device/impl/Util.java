/*
 * Small helpers: screen size in pixels, debug output, trimmed number parsing, reading a stream
 * fully into bytes, and deleting a folder tree.
 */
package device.impl;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.T;

public class Util {

	public static int getDeviceWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static void debug(String message) {
		T.DEBUG(message);
	}

	public static int getInt(String value) {
		// Trims first, so a padded value such as " 12 " parses; text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(value.trim());
	}

	public static float getFloat(String value) {
		return Float.parseFloat(value.trim());
	}

	/**
	 * Returns null for a null stream.
	 */
	public static byte[] inputStreamToBytes(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			// Reads 4 KB at a time until read gives no bytes, then closes the stream. On an I/O
			// error it prints the trace and returns the bytes read so far.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static void delFolder(String path) {
		// Deletes the children depth-first before the folder itself, since only an empty folder
		// can be deleted. A plain file lists as null and is deleted directly; the result of delete
		// is not checked.
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delFolder(child.getPath());
			}
		}
		file.delete();
	}
}
