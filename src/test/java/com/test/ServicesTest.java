/*
 * Tests services behind the J2ME layer, with LayerTest's Recorder as the MIDlet so that no game
 * runs. It covers record stores that outlive the activity, a MIDI player that pauses and resumes
 * with the activity, and orientation tilts turned into arrow key presses and releases on the
 * current canvas.
 */
package com.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;

import com.game.megamind.R;

import device.impl.AudioPlayerImpl;

import java.io.ByteArrayInputStream;

import javax.microedition.Microedition;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import com.game.megamind.Host;

@RunWith(Host.class)
public class ServicesTest {
	private ActivityController<Microedition> start() {
		Microedition.setMidletClass(LayerTest.Recorder.class.getName());
		return Robolectric.buildActivity(Microedition.class).setup();
	}

	@Test
	public void recordsOutliveTheActivity() throws Exception {
		ActivityController<Microedition> controller = start();
		RecordStore store = RecordStore.openRecordStore("SAVE", true);
		// Record ids start at 1. setRecord copies 2 bytes from offset 1, so the record becomes {8,
		// 7}.
		store.addRecord(new byte[] { 1 }, 0, 1);
		store.setRecord(1, new byte[] { 9, 8, 7, 6 }, 1, 2);
		store.closeRecordStore();
		assertArrayEquals(new byte[] { 8, 7 }, RecordStore.openRecordStore("SAVE", false).getRecord(1));
		controller.pause().stop().destroy();
		// A fresh activity built after destroy must still find the store with its single record.
		controller = start();
		store = RecordStore.openRecordStore("SAVE", false);
		assertEquals(1, store.getNumRecords());
		assertArrayEquals(new byte[] { 8, 7 }, store.getRecord(1));
		controller.pause().stop().destroy();
	}

	@Test
	public void aMidiPlayerPlaysAndFollowsTheActivity() throws Exception {
		// ShadowMediaPlayer needs media info for a data source. This provider gives every source a
		// 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		ActivityController<Microedition> controller = start();
		// A short buffer beginning with the MThd tag is enough to create the player under
		// audio/midi.
		byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96 };
		Player player = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
		player.realize();
		player.setLoopCount(-1);
		player.prefetch();
		player.start();
		assertEquals(Player.STARTED, player.getState());
		// The cast reaches the Android MediaPlayer behind the player. Pause stops it, resume
		// starts it again, and Player.stop returns the state to PREFETCHED.
		MediaPlayer mediaPlayer = ((AudioPlayerImpl) player).getMediaPlayer();
		assertTrue(mediaPlayer.isPlaying());
		controller.pause();
		assertFalse(mediaPlayer.isPlaying());
		controller.stop().restart().resume();
		assertTrue(mediaPlayer.isPlaying());
		player.stop();
		assertFalse(mediaPlayer.isPlaying());
		assertEquals(Player.PREFETCHED, player.getState());
		controller.pause().stop().destroy();
	}

	@Test
	public void tiltPressesAndReleasesArrowsOnTheCurrentCanvas() throws Exception {
		// The sensor preference is set to true and the orientation sensor is registered before
		// start, so the activity can find the sensor and listen to it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("sensor", true).commit();
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(manager);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadow.addSensor(sensor);
		LayerTest.Recorder.events.clear();
		ActivityController<Microedition> controller = start();
		// An unreliable reading leaves the view R.id.empty shown, and the first high-accuracy
		// reading hides it.
		tilt(shadow, sensor, SensorManager.SENSOR_STATUS_UNRELIABLE, 0, 0);
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty).getVisibility());
		tilt(shadow, sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, -8, 20);
		assertEquals(View.GONE, controller.get().findViewById(R.id.empty).getVisibility());
		tilt(shadow, sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, 0);
		// Tilting to x -8, y 20 presses -4 and -2. Back at 0, 0, every one of -3, -4, -1 and -2 is
		// released, even the codes never pressed.
		assertEquals("[showNotify, key -4, key -2, released -3, released -4, released -1, released -2]",
				LayerTest.Recorder.events.toString());
		controller.pause().stop();
		controller.restart().resume();
		LayerTest.Recorder.events.clear();
		// After the activity is resumed, tilts still arrive: x 12 with y 0 presses -3 and releases
		// -1 and -2.
		tilt(shadow, sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 12, 0);
		assertEquals("[key -3, released -1, released -2]", LayerTest.Recorder.events.toString());
		controller.pause().stop().destroy();
	}

	private static void tilt(ShadowSensorManager shadow, Sensor sensor, int accuracy, float x, float y) {
		// The values go into slots 1 and 2 of the event, with slot 0 left at 0, and the shadow
		// hands the event to each registered listener.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setAccuracy(accuracy).setTimestamp(1).setValues(new float[] { 0, x, y }).build());
	}
}
