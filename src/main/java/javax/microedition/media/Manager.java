/*
 * Turns a sound stream into a player. It copies the stream to a numbered temporary file and
 * prepares an Android MediaPlayer on that file. It then registers the wrapping player with the
 * device's sound control, so device pauses and restarts reach it.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import device.impl.AudioPlayerImpl;
import device.impl.Const;
import device.impl.Device;
import device.impl.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Manager {
	private static int count;

	/** Writes the stream to a file under Const.sound_Tmp_Path and hands a prepared MediaPlayer to the player. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		File folder = new File(Const.sound_Tmp_Path);
		folder.mkdirs();
		// The counter gives each player its own file, such as sound0.mid, then sound1.wav. Any
		// type not ending in "wav" is saved as .mid.
		File file = new File(folder, "sound" + (count++) + (type.endsWith("wav") ? ".wav" : ".mid"));
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(Util.inputStreamToBytes(stream));
		} finally {
			out.close();
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(file.getPath());
			// prepare runs synchronously, so the returned player is ready to use. On failure the
			// MediaPlayer is released and the error becomes a MediaException.
			mediaPlayer.prepare();
		} catch (Exception e) {
			mediaPlayer.release();
			throw new MediaException(type + ": " + e.getMessage());
		}
		AudioPlayerImpl player = new AudioPlayerImpl(mediaPlayer);
		Device.getInstance().getSoundControl().add(player);
		return player;
	}
}
