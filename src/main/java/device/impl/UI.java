/*
 * Builds the Android view that hosts the game canvas and works out how a 360x640 logical screen is
 * scaled to the device. The constructor inflates the main layout and picks scale factors from the
 * "scalingMode" preference, or a full stretch when T.bolPaid is set. It passes these to
 * CanvasImpl.init and adds the canvas to the layout. parseUI and parseConf walk an Element tree to
 * fill screen geometry, skin bitmaps, key rectangles and a lookup table. turn swaps width and
 * height and initialises the canvas again.
 */
package device.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.game.megamind.R;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.Microedition;
import javax.microedition.T;

public class UI {

	public static final int UI_GAMEBOY = 0;
	public static final int UI_ANDROID = 1;

	public FrameLayout layout;
	public CanvasImpl canvasImpl;
	/**
	 * Starts as UI_GAMEBOY; the constructor always switches it to UI_ANDROID.
	 */
	public int type = UI_GAMEBOY;
	public int x = 0;
	public int y = 0;
	/**
	 * Logical canvas size in game pixels. On-screen size is scale times this, so 360 wide at scale
	 * 2.0 covers 720 pixels.
	 */
	public float width = 0;
	public float height = 0;
	public float scale_x = 1;
	public float scale_y = 1;
	public boolean isScale = false;
	public Bitmap def_Bitmap;
	public Bitmap key_press_Bitmap;
	public Bitmap key_release_Bitmap;
	public Bitmap logo_Bitmap;
	/**
	 * Maps "screen_width_height" to a ui name; filled by parseConf.
	 */
	private Hashtable<String, String> conf_Hash;
	/**
	 * Keys by id from the key section. keys then lists them in the order of the position section.
	 */
	private Hashtable<String, Key> key_Hash;
	public Vector<Key> keys;

	public UI(Activity activity) {
		layout = (FrameLayout) activity.getLayoutInflater().inflate(
				R.layout.main, null);
		canvasImpl = new CanvasImpl(activity);
		x = 0;
		y = 0;
		width = 360;
		height = 640;

		// In "original" mode the scale stays 1:1 and the canvas is centred horizontally; on a
		// 1080-wide device x = (1080 - 360) / 2 = 360. "proportional" fits the height less 60
		// pixels and uses that factor on both axes. Any other value stretches each axis on its
		// own.
		String screen = PreferenceManager.getDefaultSharedPreferences(activity).getString("scalingMode", "original");

		if(screen.equals("original")){
			scale_x = 1.0f;
			scale_y = 1.0f;
			x = (int) ((Util.getDeviceWidth( activity ) - width) / 2);
		} else if(screen.equals("proportional")){
			// On a 1920-high device: (1920 - 60) / 640 = 2.90625 for both axes.
			scale_y = (Util.getDeviceHeight( activity ) - 60) / (float) height; 
			scale_x = scale_y; 
		} else {
			scale_x = Util.getDeviceWidth(activity) / (float) width; 
			scale_y = Util.getDeviceHeight(activity) / (float) height; 
		}

		// Overrides whichever mode was chosen with a full stretch on both axes.
		if (T.bolPaid) {
			/** Ignore scale screen paid **/
			scale_x = Util.getDeviceWidth(activity) / (float) width; 
			scale_y = Util.getDeviceHeight(activity) / (float) height; 
		}
		
		Util.debug("scale_x y="+scale_x+"  "+scale_y);
		type = UI_ANDROID;
		// Exact float comparison. In proportional mode a 700-high device gives (700 - 60) / 640 =
		// 1.0 on both axes, so isScale stays false.
		if (scale_x != 1.0f || scale_y != 1.0f) {
			isScale = true;
		}

		// The canvas gets its scale and logical size before it is given layout parameters and
		// added to the layout.
		canvasImpl.init(isScale, scale_x, scale_y, width, height);

		// sw and sh are only logged here.
		int sw = (int) (scale_x * width);
		int sh = (int) (scale_y * height);
		
		Util.debug("sw:"+sw);
		Util.debug("sh:"+sh);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// WRAP_CONTENT leaves the size to the canvas, and BOTTOM pins it to the lower edge of the
		// frame.
		layoutParams.gravity = Gravity.BOTTOM;
		canvasImpl.setLayoutParams(layoutParams);		

		layout.addView(canvasImpl);
	}

	private static String STR_CONF = "conf";
	private static String STR_ITEM = "item";
	private static String STR_WIDTH = "width";
	private static String STR_HEIGHT = "height";
	private static String STR_SCREEN = "screen";
	private static String STR_UI = "ui";
	private static String STR_KEY = "key";
	private static String STR_X = "x";
	private static String STR_Y = "y";
	private static String STR_POSITION = "position";
	private static String STR_ID = "id";

	private static String STR_SCALE_X = "scale_x";
	private static String STR_SCALE_Y = "scale_y";
	private static String STR_IMG = "img";
	private static String STR_BG = "bg";
	private static String STR_KEYPRESS = "keypress";
	private static String STR_KEYRELEASE = "keyrelease";

	// Maps a key name to its key code; digits, star and pound use their ASCII codes
	private int getKeyByName(String name) {
		int id = 0;
		// Arrow and fire keys get negative codes, and unknown names give 0. soft_left and
		// soft_right read the instance fields, so changing those fields before parsing changes the
		// mapping.
		if (name.equals("left"))
			id = -3;
		else if (name.equals("right"))
			id = -4;
		else if (name.equals("up"))
			id = -1;
		else if (name.equals("down"))
			id = -2;
		else if (name.equals("fire"))
			id = -5;
		else if (name.equals("key_0"))
			id = 48;
		else if (name.equals("key_1"))
			id = 49;
		else if (name.equals("key_2"))
			id = 50;
		else if (name.equals("key_3"))
			id = 51;
		else if (name.equals("key_4"))
			id = 52;
		else if (name.equals("key_5"))
			id = 53;
		else if (name.equals("key_6"))
			id = 54;
		else if (name.equals("key_7"))
			id = 55;
		else if (name.equals("key_8"))
			id = 56;
		else if (name.equals("key_9"))
			id = 57;
		else if (name.equals("key_star"))
			id = 42;
		else if (name.equals("key_pound"))
			id = 35;
		else if (name.equals("soft_left"))
			id = soft_LeftKey;
		else if (name.equals("soft_right"))
			id = soft_RightKey;
		return id;
	}

	/**
	 * Crops the key's rectangle out of a skin bitmap. If the rectangle does not fit, createBitmap
	 * throws, and the method prints the error and returns null.
	 */
	private Bitmap getKeyImage(Bitmap bitmap, Key key) {
		Bitmap img = null;
		try {
			img = Bitmap.createBitmap(bitmap, key.x, key.y, key.width,
					key.height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Walks the tree recursively. The ui tag and unknown tags only recurse. screen and img set
	 * their fields, then recurse into their children. key and position read their own item
	 * children and return without recursing.
	 */
	private void parseUI(Element element) {
		String name = element.getTag();
		if (!name.equals(STR_UI)) {
			if (name.equals(STR_SCREEN)) {
				x = Util.getInt(element.getAttr(STR_X));
				y = Util.getInt(element.getAttr(STR_Y));
				width = Util.getFloat(element.getAttr(STR_WIDTH));
				height = Util.getFloat(element.getAttr(STR_HEIGHT));
				// These values replace the preference-based ones but reach the canvas only through
				// a later CanvasImpl.init call, such as the one in turn.
				scale_x = Util.getFloat(element.getAttr(STR_SCALE_X));
				scale_y = Util.getFloat(element.getAttr(STR_SCALE_Y));
			} else if (name.equals(STR_IMG)) {
				try {
					// If one load throws, the loads after it in this block are skipped, and
					// bitmaps already loaded are kept.
					def_Bitmap = getImage(Const.ui_Path
							+ element.getAttr(STR_BG));
					key_press_Bitmap = getImage(Const.ui_Path
							+ element.getAttr(STR_KEYPRESS));
					key_release_Bitmap = getImage(Const.ui_Path
							+ element.getAttr(STR_KEYRELEASE));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (name.equals(STR_KEY)) {
				Element[] child = Element.getElements(element.getChildren());
				int i, size = child.length;
				for (i = 0; i < size; i++) {
					name = child[i].getTag();
					if (name.equals(STR_ITEM)) {
						Key key = new Key();
						key.id = child[i].getAttr(STR_ID);
						// The key code comes from the id, so "key_5" gives 53.
						key.type = getKeyByName(key.id);
						key.x = Util.getInt(child[i].getAttr(STR_X));
						key.y = Util.getInt(child[i].getAttr(STR_Y));
						key.width = Util.getInt(child[i].getAttr(STR_WIDTH));
						key.height = Util.getInt(child[i].getAttr(STR_HEIGHT));
						key_Hash.put(key.id, key);
					}
				}
				// The children are already handled, so the generic recursion below is skipped.
				return;
			} else if (name.equals(STR_POSITION)) {
				Element[] child = Element.getElements(element.getChildren());
				int i, size = child.length;
				for (i = 0; i < size; i++) {
					name = child[i].getTag();
					if (name.equals(STR_ITEM)) {
						// Ids are looked up in key_Hash, so the key section must come before
						// position in document order.
						Key key = key_Hash.get(child[i].getAttr(STR_ID));
						key.pos_x = Util.getInt(child[i].getAttr(STR_X));
						key.pos_y = Util.getInt(child[i].getAttr(STR_Y));
						// keys follows the order of the position items; an id listed twice is
						// added twice.
						keys.addElement(key);
					}
				}
				return;
			}
		}
		Element[] child = Element.getElements(element.getChildren());
		if (child != null) {
			int i, size = child.length;
			for (i = 0; i < size; i++) {
				parseUI(child[i]);
			}
		}
	}

	/**
	 * Reads the asset's bytes and decodes them. BitmapFactory returns null for data it cannot
	 * decode.
	 */
	public Bitmap getImage(String path) throws IOException {
		Bitmap bitmap;
		byte[] data = Microedition.getAssetsResourceAsBytes(path);
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;
	}

	/**
	 * Each item tag at any depth adds an entry. For example, screen "main" at 240x320 gives the
	 * key "main_240_320", and a later duplicate replaces the earlier value. Children are visited
	 * for every tag, including item.
	 */
	private void parseConf(Element element) {
		String name = element.getTag();
		if (!name.equals(STR_CONF)) {
			if (name.equals(STR_ITEM)) {
				String width = element.getAttr(STR_WIDTH);
				String height = element.getAttr(STR_HEIGHT);
				String screen = element.getAttr(STR_SCREEN);
				String ui = element.getAttr(STR_UI);
				conf_Hash.put(screen + "_" + width + "_" + height, ui);
			}
		}
		Element[] child = Element.getElements(element.getChildren());
		if (child != null) {
			int i, size = child.length;
			for (i = 0; i < size; i++) {
				parseConf(child[i]);
			}
		}
	}
	
	/** A turned device gives the canvas its long side across, so the game reads the new width. */
	public void turn(boolean landscape) {
		// Swaps only when the requested orientation differs from the current shape. 360x640 with
		// landscape true becomes 640x360, and a second call with true changes nothing.
		if (landscape != (width > height)) {
			float side = width;
			width = height;
			height = side;
			canvasImpl.init(isScale, scale_x, scale_y, width, height);
		}
	}

	/**
	 * Default soft-key codes, read by getKeyByName when it resolves soft_left and soft_right.
	 */
	public int soft_LeftKey = -6;
	public int soft_RightKey = -7;
}
