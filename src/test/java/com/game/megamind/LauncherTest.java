/*
 * Tests the launcher activity Main. Its sensor checkbox and scaling radio buttons show and save
 * the default SharedPreferences keys sensor and scalingMode. Its buttons open help, a web page and
 * the offers page, quit, or start the game. Each test builds Main anew, and the saved values carry
 * over to the next launch within the same test.
 */
package com.game.megamind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.io.File;

import javax.microedition.Microedition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(Host.class)
public class LauncherTest {
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private Main launch() {
		return Robolectric.setupActivity(Main.class);
	}

	@Test
	public void showsTheSettingsFromThePreferences() {
		Main main = launch();
		// With no saved values, the checkbox is clear and RadioButton03 is the chosen scaling.
		assertFalse(((CheckBox) main.findViewById(R.id.CheckBox01)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.RadioButton03)).isChecked());
		for (int id : new int[] { R.id.Button01, R.id.Button03, R.id.Help, R.id.Button04, R.id.Button05, R.id.OffersButton }) {
			assertTrue(main.findViewById(id).isShown());
		}
		// commit() writes synchronously, so the relaunched Main reads the new values, and
		// proportional maps to RadioButton02.
		prefs().edit().putBoolean("sensor", true).putString("scalingMode", "proportional").commit();
		main = launch();
		assertTrue(((CheckBox) main.findViewById(R.id.CheckBox01)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.RadioButton02)).isChecked());
	}

	@Test
	public void savesTheSettings() {
		Main main = launch();
		// The preferences are read right after the clicks, so Main must save on each click.
		// RadioButton01 stands for original.
		main.findViewById(R.id.CheckBox01).performClick();
		main.findViewById(R.id.RadioButton01).performClick();
		assertTrue(prefs().getBoolean("sensor", false));
		assertEquals("original", prefs().getString("scalingMode", null));
	}

	@Test
	public void helpOpensTheDialog() {
		launch().findViewById(R.id.Help).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void moreGamesOpensItsPage() {
		Main main = launch();
		main.findViewById(R.id.Button05).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The page opened is the string resource moregamesadd, viewed with ACTION_VIEW.
		assertEquals(main.getString(R.string.moregamesadd), intent.getDataString());
	}

	@Test
	public void offersOpenPapayaWhoseButtonDownloadsOrAsks() throws Exception {
		Main main = launch();
		main.findViewById(R.id.OffersButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Papaya.class.getName(), intent.getComponent().getClassName());
		Papaya papaya = Robolectric.buildActivity(Papaya.class, intent).setup().get();
		papaya.findViewById(R.id.downfarm).performClick();
		Intent view = shadowOf(papaya).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(papaya.getString(R.string.farmurl), view.getDataString());

		// Once a file named by farmfile exists under download on external storage, the same button
		// must show a dialog instead of opening the URL. mkdirs comes first because createNewFile
		// fails when the directory is missing.
		File file = new File(Environment.getExternalStorageDirectory() + "/download/" + papaya.getString(R.string.farmfile));
		file.getParentFile().mkdirs();
		file.createNewFile();
		papaya.findViewById(R.id.downfarm).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The first click's intent was already taken, so null here means the second click started
		// nothing.
		assertEquals(null, shadowOf(papaya).getNextStartedActivity());
	}

	@Test
	public void quitClosesTheLauncher() {
		Main main = launch();
		main.findViewById(R.id.Button03).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void beginStartsTheGame() {
		Main main = launch();
		main.findViewById(R.id.Button01).performClick();
		// Begin records Midlet as the class for Microedition to load, starts that activity and
		// finishes the launcher.
		assertEquals("Midlet", Microedition.getMidletClass());
		assertEquals(Microedition.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
