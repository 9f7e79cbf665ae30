/*
 * One shared Display stores the current displayable on the MIDlet and hands canvases to the view.
 */
package javax.microedition.lcdui;

import device.impl.Device;

import javax.microedition.midlet.MIDlet;

public class Display {
	private static Display display = new Display();
	private MIDlet midlet;

	public static Display getDisplay(MIDlet midlet) {
		// A null midlet keeps the one set earlier, so later lookups may pass null.
		if (midlet != null) {
			display.midlet = midlet;
		}
		return display;
	}

	/**
	 * Needs a getDisplay call with a MIDlet first, or midlet is null. Hide and show are sent only
	 * when the displayable changes; setting the same canvas again just repaints it.
	 */
	public synchronized void setCurrent(Displayable next) {
		Displayable old = midlet.displayable;
		midlet.displayable = next;
		if (old != next && old instanceof Canvas) {
			((Canvas) old).hideNotify();
		}
		if (next instanceof Canvas) {
			Canvas canvas = (Canvas) next;
			Device.getInstance().getUI().canvasImpl.setCanvas(canvas);
			if (old != next) {
				canvas.showNotify();
			}
			canvas.repaint();
		}
	}

	public Displayable getCurrent() {
		return midlet == null ? null : midlet.displayable;
	}
}
