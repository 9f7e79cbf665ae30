/*
 * Tests the J2ME layer on Android in two ways. One is through the sample activity Main of this
 * package, whose standard output the tests capture. The other is through Recorder, a MIDlet that
 * logs keys and lifecycle calls. Scaling comes from the scalingMode preference written before the
 * activity is built. The last two tests check Graphics2D anchoring and ControlButton without any
 * activity.
 */
package com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.game.megamind.Host;

import device.impl.ControlButton;
import device.impl.ControlButtonListener;
import device.impl.Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.Microedition;
import javax.microedition.ext.lcdui.Graphics2D;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerTest {
	/** A MIDlet whose canvas writes down what the layer hands it. */
	public static class Recorder extends MIDlet {
		/**
		 * The list is static, so every Recorder shares it, and ServicesTest uses it as well. Tests
		 * that read it clear it first.
		 */
		static List<String> events = new ArrayList<String>();

		protected void startApp() {
			Display.getDisplay(this).setCurrent(new Canvas() {
				protected void paint(Graphics g) {
				}

				protected void keyPressed(int keyCode) {
					events.add("key " + keyCode);
				}

				protected void keyReleased(int keyCode) {
					events.add("released " + keyCode);
				}

				protected void showNotify() {
					events.add("showNotify");
				}
			});
		}

		protected void pauseApp() {
			events.add("pauseApp");
		}

		protected void destroyApp(boolean unconditional) {
			events.add("destroyApp");
		}
	}

	private ActivityController<? extends Microedition> controller;
	private PrintStream out = System.out;

	@After
	public void close() {
		System.setOut(out);
		if (controller != null) {
			// controller stays null in tests that build no activity and is set to null after an
			// explicit destroy, so nothing is destroyed twice.
			controller.pause().stop().destroy();
		}
	}

	private ByteArrayOutputStream sample(String scaling) throws Exception {
		// The preference is committed before the activity is built, so setup already sees the
		// scaling. Output goes to an autoflushing buffer, so printed lines show up at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("scalingMode", scaling).commit();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		controller = Robolectric.buildActivity(Main.class).setup();
		Host.run(controller.get(), 200);
		return printed;
	}

	@Test
	public void sampleDrawsItsSquarePlacedByTheScaling() throws Exception {
		sample("proportional");
		Bitmap screen = Host.screen(controller.get());
		// The expected canvas starts at screen y 60 with scale 580/640 = 0.90625 and is centred in
		// a 360-wide window. That gives left = (int) 33.75 / 2 = 16, so the red square's corners
		// fall near (18, 62) and (195, 239), and x 199 lies past its right side.
		float scale = (640 - 60) / 640f;
		int left = (int) (360 - 360 * scale) / 2;
		assertEquals(Color.RED, screen.getPixel(left + 2, 62));
		assertEquals(Color.RED, screen.getPixel(left + (int) (198 * scale), 60 + (int) (198 * scale)));
		assertNotEquals(Color.RED, screen.getPixel(left - 2, 100));
		assertNotEquals(Color.RED, screen.getPixel(left + 50, 56));
		assertNotEquals(Color.RED, screen.getPixel(left + (int) (202 * scale), 100));
	}

	@Test
	public void commandsShowInTheOptionsMenu() throws Exception {
		ByteArrayOutputStream printed = sample("fullscreen");
		Menu menu = new RoboMenu(controller.get());
		controller.get().onPrepareOptionsMenu(menu);
		// The menu must hold six items, and selecting the fourth must make the sample print fff.
		assertEquals(6, menu.size());
		controller.get().onOptionsItemSelected(menu.getItem(3));
		assertTrue(printed.toString().contains("fff"));
	}

	@Test
	public void touchArrivesInCanvasCoordinates() throws Exception {
		ByteArrayOutputStream printed = sample("proportional");
		float scale = (640 - 60) / 640f;
		// Canvas point (100, 200) is mapped forward to the screen as x = 16 + 90.625 + 0.5 =
		// 107.125 and y = 60 + 181.25 + 0.5 = 241.75. The sample must then print those canvas
		// coordinates back.
		float x = (int) (360 - 360 * scale) / 2 + 100 * scale + 0.5f, y = 60 + 200 * scale + 0.5f;
		View view = Device.getInstance().getUI().canvasImpl;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		assertTrue(printed.toString(), printed.toString().contains("x:100\ny:200"));
	}

	@Test
	public void keysAndTheLifecycleReachTheMidlet() throws Exception {
		Recorder.events.clear();
		// The class is set before building, so Microedition starts Recorder instead of the game.
		Microedition.setMidletClass(Recorder.class.getName());
		controller = Robolectric.buildActivity(Microedition.class).setup();
		View view = Device.getInstance().getUI().canvasImpl;
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		controller.pause().stop();
		controller.restart().resume();
		controller.pause().stop().destroy();
		// DPAD_LEFT reaches the canvas as -3 and KEYCODE_5 as 53. Each pause and each stop gives
		// one pauseApp, resume gives showNotify, and destroy ends with destroyApp.
		assertEquals("[showNotify, key -3, key 53, pauseApp, pauseApp, showNotify, pauseApp, pauseApp, destroyApp]",
				Recorder.events.toString());
		controller = null;
	}

	@Test
	public void aScaledImageGoesWhereItsAnchorPutsIt() throws Exception {
		Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new android.graphics.Canvas(screen));
		g.fillRect(0, 0, 40, 40);
		// The image is right- and bottom-anchored at (20, 30), so its scaled pixels end there.
		// (15, 25) and (19, 29) must be white, while (21, 31) keeps the black of the fill.
		Graphics2D.getGraphics2D(g).drawScaleImage(Image.createImage(2, 2), 20, 30, 3, 3, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(Color.WHITE, screen.getPixel(15, 25));
		assertEquals(Color.WHITE, screen.getPixel(19, 29));
		assertEquals(Color.BLACK, screen.getPixel(1, 1));
		assertEquals(Color.BLACK, screen.getPixel(21, 31));
	}

	@Test
	public void aCancelledTouchReleasesTheHeldButtonAndEndsItsRepeats() throws Exception {
		// The constructor and setListener are reached by reflection with setAccessible, and the
		// listener logs each state it receives.
		Constructor<ControlButton> make = ControlButton.class.getDeclaredConstructor(Context.class);
		make.setAccessible(true);
		ControlButton button = make.newInstance(RuntimeEnvironment.getApplication());
		Method listen = ControlButton.class.getDeclaredMethod("setListener", ControlButtonListener.class);
		listen.setAccessible(true);
		final List<Integer> states = new ArrayList<Integer>();
		listen.invoke(button, (ControlButtonListener) (view, state) -> states.add(state));
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// onLongClick stands in for the long press that starts repeats. After the cancel and 100
		// ms of idle main looper, exactly one press and one release may have been reported.
		button.onLongClick(button);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		assertEquals(Arrays.asList(ControlButtonListener.STATES_PRESS, ControlButtonListener.STATES_RELEASE), states);
	}
}
