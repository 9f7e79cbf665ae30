/*
 * Base class of MIDP canvases on Android. The app overrides paint and the input hooks, and the
 * view calls the *_System methods, which forward to those hooks. repaint asks the shared view to
 * redraw. onResume makes this canvas the one the view draws and then notifies it.
 */
package javax.microedition.lcdui;

import device.impl.CanvasImpl;
import device.impl.Device;

public abstract class Canvas extends Displayable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void sizeChanged(int w, int h) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	public void setFullScreenMode(boolean mode) {
	}

	/**
	 * Maps the view's arrow keys and the keypad codes 50, 52, 53, 54 and 56 to game actions; for
	 * example 54 gives RIGHT. Any other code yields 0.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case CanvasImpl.KEY_UP:
		case 50:
			return UP;
		case CanvasImpl.KEY_DOWN:
		case 56:
			return DOWN;
		case CanvasImpl.KEY_LEFT:
		case 52:
			return LEFT;
		case CanvasImpl.KEY_RIGHT:
		case 54:
			return RIGHT;
		case CanvasImpl.KEY_FIRE:
		case 53:
			return FIRE;
		}
		return 0;
	}

	public final void repaint() {
		// postInvalidate may be called from any thread; the view redraws later on the UI thread.
		Device.getInstance().getUI().canvasImpl.postInvalidate();
	}

	public void keyPressed_System(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyReleased_System(int keyCode) {
		keyReleased(keyCode);
	}

	public void keyRepeated_System(int keyCode) {
		keyRepeated(keyCode);
	}

	public void pointerPressed_System(int x, int y) {
		pointerPressed(x, y);
	}

	public void pointerReleased_System(int x, int y) {
		pointerReleased(x, y);
	}

	public void pointerDragged_System(int x, int y) {
		pointerDragged(x, y);
	}

	/** The view's pixel size is not the canvas size: the canvas keeps its virtual size. */
	public void sizeChanged_System(int w, int h) {
		// w and h are ignored in favour of the virtual width and height.
		sizeChanged(getWidth(), getHeight());
	}

	public void paint_System(android.graphics.Canvas canvas) {
		// Builds a new Graphics for each paint, which resets this canvas' saved clip and sets the
		// colour to black.
		paint(new Graphics(canvas));
	}

	public void onResume() {
		// The canvas registers before showNotify and repaint, so the repaint draws this canvas.
		Device.getInstance().getUI().canvasImpl.setCanvas(this);
		showNotify();
		repaint();
	}
}
