/*
 * MIDP transform codes read by Graphics.drawRegion, which splits each into a mirror flag and a
 * turn of 0, 90, 180 or 270 degrees.
 */
package javax.microedition.lcdui.game;

public class Sprite {
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;
}
