/*
 * Wraps an Android MediaPlayer as a JSR-135 Player. Only a few calls reach the MediaPlayer: start
 * plays, stop pauses, close stops and setLoopCount toggles looping. realize and prefetch only
 * change the state field. Duration, media time, listeners and the control list are stubs that
 * return 0 or null, or do nothing.
 */
package device.impl;

import android.media.MediaPlayer;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class AudioPlayerImpl implements Player {
	private MediaPlayer mediaPlayer;
	private int state;
	public AudioPlayerImpl(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		state = Player.UNREALIZED;
	}
	public void addPlayerListener(PlayerListener listener) {}
	public void close() {
		// 0 is Player.CLOSED in JSR-135.
		state = 0;
		try{
			// MediaPlayer.stop can throw IllegalStateException in some states; it is printed and
			// swallowed, so close never fails.
			mediaPlayer.stop();}catch (Exception e) {
				e.printStackTrace();
			}
	}
	public void deallocate() {}
	public String getContentType() {
		return "audio/midi";
	}
	public long getDuration() {
		return 0;
	}
	public long getMediaTime() {
		return 0;
	}
	public int getState() {
		return state;
	}
	public void prefetch() throws MediaException {
		state = Player.PREFETCHED;
	}
	public void realize() throws MediaException {
		state = Player.REALIZED;
	}
	public void removePlayerListener(PlayerListener listener) {}
	public void setLoopCount(int count) {
		// Only -1 (loop forever) turns looping on; any other count, 3 for example, plays the clip
		// once.
		if (count == -1) {
			mediaPlayer.setLooping(true);
		} else {
			mediaPlayer.setLooping(false);
		} 
	}
	public long setMediaTime(long now) throws MediaException {
		return 0;
	}
	public void start() throws MediaException {
		// State is set before the call, so it reads STARTED even if the MediaPlayer start throws.
		state = Player.STARTED;
		try{
		mediaPlayer.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stop() throws MediaException {
		// Pauses rather than stops so a later start resumes, and the state returns to PREFETCHED.
		state = Player.PREFETCHED;
		try{
		mediaPlayer.pause();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Control getControl(String controlType) {
		// A suffix match accepts both the short and the fully qualified control name; each call
		// returns a new VolumeControlImpl.
		if (!controlType.endsWith("VolumeControl")) {
			return null;
		}
		return new VolumeControlImpl();
	}
	public Control[] getControls() {
		return null;
	}
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
