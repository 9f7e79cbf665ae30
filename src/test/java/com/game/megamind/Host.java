package com.game.megamind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the JVM's own loader, so the app's J2ME layer
 * (javax.microedition.*, which extends Android classes) would meet another android.jar than the app.
 * This runner loads javax.microedition.* inside the sandbox with the rest of the app.
 * Robolectric has no display either: run() lets the main looper and the app's threads go on
 * and draws the window every 20 ms, as a screen would.
 */
public class Host extends RobolectricTestRunner {
	public Host(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration c = super.createClassLoaderConfig(method);
		return new InstrumentationConfiguration((Map<String, String>) get(c, "classNameTranslations"),
				get(c, "interceptedMethods"), get(c, "instrumentedPackages"), get(c, "instrumentedClasses"),
				get(c, "classesToNotAcquire"), get(c, "packagesToNotAcquire"), get(c, "classesToNotInstrument"),
				get(c, "packagesToNotInstrument"), (String) get(c, "classesToNotInstrumentRegex")) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(InstrumentationConfiguration c, String name) {
		try {
			Field f = InstrumentationConfiguration.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(c);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns the last screen drawn, each drawing being one frame of the game's loop. */
	public static Bitmap run(Activity activity, int ms) throws InterruptedException {
		Bitmap last = null;
		for (int t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			last = screen(activity);
		}
		return last;
	}

	public static Bitmap screen(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}
}
