/*
 * Runs a MIDlet-style game runtime inside an Android activity. onCreate makes the window full
 * screen and publishes the activity through the static instance. onStart initialises Device and
 * then Runtime with the class name stored by setMidletClass, so that name must be set before the
 * activity starts. The first onResume starts the runtime and later ones resume it, while onPause
 * and onStop pause it and onDestroy exits it and ends the process. The static helpers give game
 * code resource bytes from the app assets or from the packed data held by T.
 */
package javax.microedition;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.game.megamind.R;
import com.game.megamind.SensorInput;

import device.impl.Const;
import device.impl.Device;
import device.impl.Runtime;
import device.impl.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Microedition extends Activity {

	/**
	 * Set in onCreate; T opens assets through it when joining asset parts.
	 */
	public static Microedition instance;
	public static boolean isDebug = true;
	public static boolean isFree = true;
	SensorInput sensor;

	/**
	 * Read in onStart to choose the class that Runtime launches.
	 */
	static private String midlet_Class;

	static public String getMidletClass() {
		return midlet_Class;
	}

	static public void setMidletClass(String midletClass) {
		midlet_Class = midletClass;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		instance = this;

	}

	@Override
	protected void onStart() {
		super.onStart();
		Device.init(this);
		Runtime.init(getMidletClass());

	}

	@Override
	protected void onPause() {
		T.DEBUG("onPause");
		super.onPause();
		Runtime.pause();
	}

	@Override
	protected void onResume() {
		T.DEBUG("onresume");
		super.onResume();

		// Runtime.hasStarted separates a return from the background from the first resume. A
		// return only resumes the runtime and re-registers the sensor, while the first resume does
		// all the setup below.
		if (Runtime.hasStarted()) {
			Runtime.resume();
			if (sensor != null) {
				sensor.registerSensor();
			}
		} else {
			// The record store temp path is the parent of the app files directory, and the sound
			// temp path is its sound subfolder.
			Const.rms_Tmp_Path = getFilesDir().getParent() + "/";
			Const.sound_Tmp_Path = Const.rms_Tmp_Path + "sound/";

			T.loadTRes();
			
			Runtime.start();
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			if(settings.getBoolean("sensor", false)){
				if(sensor == null) {
					// Created only once and bound to the canvas of the device UI.
					sensor = new SensorInput(this, Device.getInstance().getUI().canvasImpl.getCanvas());
				}
				sensor.registerSensor();
			}
			String screen = settings.getString("scalingMode", "original");

			// Centres a 360-unit-wide game area horizontally. With a device width of 1080 and
			// scale_x of 2, 1080 - 720 = 360, which halves to an offset of 180. The top offset
			// stays at 60 unless fullscreen scaling or the paid flag sets both offsets to zero.
			T.offsetX  = (int) (Util.getDeviceWidth(instance) - 360 * Device.getInstance().getUI().scale_x) / 2;
			T.offsetY = 60;
			
			if(screen.equals("fullscreen")){
				T.offsetX = 0;
				T.offsetY = 0;
			}
			
			if (T.bolPaid) {
				findViewById(R.id.ad).setVisibility(View.GONE);
				T.offsetX = 0;
				T.offsetY = 0;
			}
			
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tells the UI whether the new orientation is landscape.
		Device.getInstance().getUI().turn(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		T.DEBUG("onStop");
		super.onStop();
		Runtime.pause();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if(sensor != null && settings.getBoolean("sensor",true)){
			sensor.unregisterSensor();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Runtime.exit();
		// Ending the process means static state, such as instance and the tables in T, does not
		// carry over into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Runtime.showMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Runtime.onMenuSelected(item);
		return super.onOptionsItemSelected(item);
	}

	public static InputStream getDataFileAsStream(String resourceName) {
		byte[] data = T.getDataFile(resourceName);
		InputStream is = new ByteArrayInputStream(data);
		return is;
	}

	/**
	 * The leading slash is dropped because asset paths are relative. If opening fails, the stack
	 * trace is printed and null is returned.
	 */
	public static InputStream getResourceAsStream(String resourceName) {
		InputStream is = null;
		if (resourceName.startsWith("/")) {
			try {
				is = Device.getInstance().getActivity().getAssets()
						.open(resourceName.substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				is = Device.getInstance().getActivity().getAssets()
						.open(resourceName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	public static byte[] getDataFileAsBytes(String resourceName) {
		return T.getDataFile(resourceName);
	}

	public static byte[] getAssetsResourceAsBytes(String resourceName) {
		InputStream is = null;
		if (resourceName.startsWith("/")) {
			try {
				is = Device.getInstance().getActivity().getAssets()
						.open(resourceName.substring(1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				is = Device.getInstance().getActivity().getAssets()
						.open(resourceName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] bytes = Util.inputStreamToBytes(is);
		return bytes;
	}

	/**
	 * Changes the empty view only when its visibility differs, so repeated calls with the same
	 * value neither log nor touch the view.
	 */
	public void showEmpty(int visibility) {
		View view = findViewById(R.id.empty);
		if (view != null && view.getVisibility() != visibility) {
			T.DEBUG("empty " + visibility);
			findViewById(R.id.empty).setVisibility(visibility);
		}
	}
}
