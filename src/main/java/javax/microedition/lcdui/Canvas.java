package javax.microedition.lcdui;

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

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			return UP;
		case -2:
		case 56:
			return DOWN;
		case -3:
		case 52:
			return LEFT;
		case -4:
		case 54:
			return RIGHT;
		case -5:
		case 53:
			return FIRE;
		}
		return 0;
	}

	public final void repaint() {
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
		sizeChanged(getWidth(), getHeight());
	}

	public void paint_System(android.graphics.Canvas canvas) {
		paint(new Graphics(canvas));
	}

	public void onResume() {
		Device.getInstance().getUI().canvasImpl.setCanvas(this);
		showNotify();
		repaint();
	}
}
