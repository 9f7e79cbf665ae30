/*
 * Callback the app implements to act when a command on a displayable is chosen.
 */
package javax.microedition.lcdui;

public interface CommandListener {
	public void commandAction(Command command, Displayable displayable);
}
