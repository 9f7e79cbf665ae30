/*
 * Plain holder for a key's id, type, size and two coordinate pairs.
 */
package device.impl;

public class Key {
	public String id;
	public int type;
	public int x;
	public int y;
	public int width;
	public int height;
	public int pos_x;
	public int pos_y;
}
