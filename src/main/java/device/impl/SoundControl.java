package device.impl;

import android.media.MediaPlayer;

import java.util.Vector;

/**
 * Tracks each audio player registered through add, so app-wide pause, restart and close reach all
 * of them. pause only halts MediaPlayers that are playing. restart only resumes players that
 * report the started state and are not already playing, so players the game had stopped stay
 * silent. Each helper catches and prints its own exception, so one failing player does not stop
 * the loop.
 */
public class SoundControl {
	/**
	 * Grows only through add and is emptied only by close.
	 */
	private Vector<AudioPlayerImpl> pool = new Vector<AudioPlayerImpl>();

	public void pause() {
		int i, size = pool.size();
		for (i = 0; i < size; i++) {
			AudioPlayerImpl impl = pool.elementAt(i);
			pauseAudioPlayer(impl);
		}
	}

	private void pauseAudioPlayer(AudioPlayerImpl audioPlayerImpl) {
		try {
			MediaPlayer mediaPlayer = audioPlayerImpl.getMediaPlayer();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restart() {
		int i, size = pool.size();
		for (i = 0; i < size; i++) {
			AudioPlayerImpl impl = pool.elementAt(i);
			restartAudioPlayer(impl);
		}
	}

	private void restartAudioPlayer(AudioPlayerImpl audioPlayerImpl) {
		try {
			// 400: player state "started"
			if (audioPlayerImpl.getState() == 400) {
				MediaPlayer mediaPlayer = audioPlayerImpl.getMediaPlayer();
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		int i, size = pool.size();
		for (i = 0; i < size; i++) {
			AudioPlayerImpl impl = pool.elementAt(i);
			closeAudioPlayer(impl);
		}
		// Emptied after every player is released, so a later pause or restart cannot touch
		// released MediaPlayers.
		pool.removeAllElements();
		// Also deletes the temporary sound folder, so close is the final step for sound.
		Util.delFolder(Const.sound_Tmp_Path);
	}

	private void closeAudioPlayer(AudioPlayerImpl audioPlayerImpl) {
		try {
			MediaPlayer mediaPlayer = audioPlayerImpl.getMediaPlayer();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void add(AudioPlayerImpl audioPlayerImpl) {
		pool.addElement(audioPlayerImpl);
	}
}
