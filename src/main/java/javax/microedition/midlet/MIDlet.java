/*
 * Base of the app. The host calls the *AppDevice methods to reach the protected lifecycle hooks,
 * and Display reads and writes the current displayable in a public field.
 */
package javax.microedition.midlet;

import android.content.pm.PackageManager;

import javax.microedition.Microedition;
import javax.microedition.lcdui.Displayable;

public abstract class MIDlet {

	public Displayable displayable;

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public void startAppDevice() {
		startApp();
	}

	public void pauseAppDevice() {
		pauseApp();
	}

	public void destroyAppDevice(boolean unconditional) {
		destroyApp(unconditional);
	}

	public final void notifyDestroyed() {
		// Ends the app by finishing the host activity.
		Microedition.instance.finish();
	}

	public final String getAppProperty(String key) {
		// Only "MIDlet-Version" gets an answer, the installed package's version name. Any other
		// key, or a lookup failure, gives null.
		if (!key.equals("MIDlet-Version")) {
			return null;
		}
		try {
			return Microedition.instance.getPackageManager().getPackageInfo(
					Microedition.instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
