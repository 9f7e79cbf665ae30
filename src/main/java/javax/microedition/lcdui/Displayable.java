/*
 * Base of all screens. It keeps the added commands and the listener, and reports the UI's virtual
 * size, truncated to int.
 */
package javax.microedition.lcdui;

import device.impl.Device;

import java.util.Vector;

public abstract class Displayable {
	public Vector commands = new Vector();
	public CommandListener commandListener;

	public void addCommand(Command command) {
		commands.addElement(command);
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}

	public int getWidth() {
		return (int) Device.getInstance().getUI().width;
	}

	public int getHeight() {
		return (int) Device.getInstance().getUI().height;
	}
}
