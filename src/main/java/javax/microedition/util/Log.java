/*
 * Static logging helpers that send debug messages to Android logcat.
 */
package javax.microedition.util;

public class Log {

	public static void alert(String message) {
	}

	public static void debug(String message) {
		// The tag is the current time in milliseconds plus a colon.
		android.util.Log.d("" + System.currentTimeMillis() + ":", message);
	}
}
