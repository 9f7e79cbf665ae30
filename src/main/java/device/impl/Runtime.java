/*
 * Keeps one MIDlet in static state and forwards Android lifecycle and options-menu events to it
 * and to the Device singleton. init builds the MIDlet by reflection, and start, pause and exit
 * skip their MIDlet and Device calls when none exists. showMenu and onMenuSelected share one index
 * scheme: a menu item's id is its command's position in the current displayable's command vector.
 */
package device.impl;

import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Runtime {

	private static MIDlet midlet = null;
	private static boolean bolStarted = false;

	/**
	 * Needs a public no-argument constructor. Any failure is printed and leaves midlet null, and
	 * the call is ignored while a MIDlet already exists.
	 */
	public static void init(String midlet_Class) {
		if (midlet == null) {
			try {
				midlet = (MIDlet) Class.forName(midlet_Class).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean hasStarted() {
		return bolStarted;
	}

	public static void pause() {
		if (midlet != null) {
			midlet.pauseAppDevice();
			Device.getInstance().pause();
		}
	}

	public static void start() {
		// Set before the null check, so hasStarted reports true even when init failed.
		bolStarted = true;
		if (midlet != null) {
			midlet.startAppDevice();
			Device.getInstance().start();
		}
	}

	public static void exit() {
		if (midlet != null) {
			midlet.destroyAppDevice(false);
			Device.getInstance().destroy();
		}
		// Clearing the field lets a later init create a fresh MIDlet.
		midlet =  null;
		bolStarted = false;
	}

	public static void showMenu(Menu menu) {
		menu.clear();
		if (midlet != null) {
			int i, size = midlet.displayable.commands.size();
			for (i = 0; i < size; i++) {
				Command command = (Command) midlet.displayable.commands
						.elementAt(i);
				// Item id equals index i, which onMenuSelected uses to look the command up again.
				MenuItem item = menu.add(0, i, 0, command.getLabel());
				if (command.getImage() != null) {
					item.setIcon(new BitmapDrawable(command.getImage()
							.getImpl().getBitmap()));
				}
			}
		}
	}

	public static void onMenuSelected(MenuItem item) {
		if (midlet != null) {
			if (midlet.displayable.commandListener != null) {
				int id = item.getItemId();
				midlet.displayable.commandListener.commandAction(
						(Command) midlet.displayable.commands.elementAt(id),
						midlet.displayable);
			}
		}
	}

	public static void resume() {
		Displayable displayable = Display.getDisplay(midlet).getCurrent();
		if (displayable instanceof Canvas) {
			((Canvas) displayable).onResume();
		}
		if (midlet != null) {
			Device.getInstance().start();
		}
	}
}
