/*
 * MIDP player contract. realize, prefetch and start move a player up through the rising state
 * constants, and close takes it to CLOSED, 0. Listeners receive named events, and controls are
 * looked up by type name.
 */
package javax.microedition.media;

public interface Player {
	public static final int CLOSED = 0;
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	public void addPlayerListener(PlayerListener listener);

	public void close();

	public void deallocate();

	public String getContentType();

	public long getDuration();

	public long getMediaTime();

	public int getState();

	public void prefetch() throws MediaException;

	public void realize() throws MediaException;

	public void removePlayerListener(PlayerListener listener);

	/**
	 * In MIDP, a count of -1 loops without end.
	 */
	public void setLoopCount(int count);

	public long setMediaTime(long now) throws MediaException;

	public void start() throws MediaException;

	public void stop() throws MediaException;

	public Control getControl(String controlType);

	public Control[] getControls();
}
