/*
 * Contract for recording key presses, releases and state on a GameCanvas, and for querying whether
 * key events are suppressed.
 */
package javax.microedition.lcdui.game;

public interface GameCanvasKeyAccess {
	public void initBuffer();

	public void recordKeyPressed(GameCanvas canvas, int keyMask);

	public void recordKeyReleased(GameCanvas canvas, int keyMask);

	public void setActualKeyState(GameCanvas canvas, int state);

	public boolean suppressedKeyEvents(GameCanvas canvas);

}
