package com.game.megamind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * How a person runs the app here, with Robolectric as its host. Not a test: it asserts nothing.
 * mvn test -Dtest=Start [-Dactivity=com.test.Main] [-Dsteps="tap:Button01 wait:2000 tap:180,320 key:DPAD_LEFT"]
 * Each step is a tap on a view id, a tap at x,y of the screen, an Android key by name, or a wait in ms;
 * a PNG of the whole window is written to target/start/ after the start and after each step.
 */
@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private Activity activity;

	@Test
	public void run() throws Exception {
		String name = System.getProperty("activity", Main.class.getName());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.game.megamind", name);
		activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		new File("target/start").mkdirs();
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		for (int i = 0; i <= steps.length; i++) {
			if (i > 0 && !steps[i - 1].isEmpty()) {
				step(steps[i - 1]);
			}
			run(300);
			screenshot("target/start/" + i + ".png");
		}
	}

	private void step(String step) throws Exception {
		System.out.println("step " + step);
		String value = step.substring(step.indexOf(':') + 1);
		View root = activity.getWindow().getDecorView();
		if (step.startsWith("wait:")) {
			run(Integer.parseInt(value));
		} else if (step.startsWith("key:")) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + value);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			run(100);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (value.contains(",")) {
			float x = Float.parseFloat(value.split(",")[0]);
			float y = Float.parseFloat(value.split(",")[1]);
			long t = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			run(100);
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		} else {
			root.findViewById(activity.getResources().getIdentifier(value, "id", "com.game.megamind")).performClick();
		}
	}

	/** Lets the app run for ms, following the activities that it starts. */
	private void run(int ms) throws Exception {
		for (int t = 0; t < ms; t += 20) {
			Host.run(activity, 20);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			} else if (next != null) {
				System.out.println("intent " + next);
			}
		}
	}

	private void screenshot(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		Host.screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + path + " (" + activity.getClass().getName() + ")");
	}
}
