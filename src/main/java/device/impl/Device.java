/*
 * Keeps one Device for the current activity. It builds the UI, makes the UI's layout the
 * activity's content view, and owns the sound control. The pause, start and destroy calls pass
 * their lifecycle step on to that sound control.
 */
package device.impl;

import android.app.Activity;

public class Device {
	private static Device instance;

	private Activity activity;
	private UI ui;
	private SoundControl soundControl;

	private Device(Activity activity) {
		this.activity = activity;
		ui = new UI(activity);
		soundControl = new SoundControl();
		activity.setContentView(ui.layout);
		// Focus goes to the drawing view so that it receives key events.
		ui.canvasImpl.requestFocus();
	}

	/** Builds the screen once for an activity; a later onStart keeps it. */
	public static void init(Activity activity) {
		// A different activity gets a new Device and UI. The same activity keeps its own, so a
		// repeated init does nothing.
		if (instance == null || instance.activity != activity) {
			instance = new Device(activity);
		}
	}

	public static Device getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public UI getUI() {
		return ui;
	}

	public SoundControl getSoundControl() {
		return soundControl;
	}

	public void pause() {
		soundControl.pause();
	}

	public void start() {
		soundControl.restart();
	}

	public void destroy() {
		soundControl.close();
	}
}
