/*
 * Shared paths for temporary sound files and record stores, plus a UI folder.
 */
package device.impl;

public class Const {
	public static String sound_Tmp_Path;
	public static String rms_Tmp_Path;
	public static String ui_Path = "ui/";
}
