/*
 * Game canvas whose graphics draw straight into the view's bitmap. flushGraphics only asks for a
 * redraw, and paint draws nothing of its own.
 */
package javax.microedition.lcdui.game;

import device.impl.Device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas {

	/**
	 * suppressKeyEvents is ignored, so key events still reach the hooks.
	 */
	protected GameCanvas(boolean suppressKeyEvents) {
	}

	/** Draws straight into the view's bitmap; flushGraphics shows it. */
	protected Graphics getGraphics() {
		return new Graphics(Device.getInstance().getUI().canvasImpl.bitmapCanvas);
	}

	public void flushGraphics() {
		repaint();
	}

	public void paint(Graphics g) {
	}
}
