/*
 * Robolectric tests that drive the older basic settings screen through its own views and
 * callbacks. They check the StampPrefs values that result and what a reopened screen shows. Each
 * test opens screens through open(), which records them, and idles the main looper so posted
 * spinner callbacks and delayed tasks run. The @After method leaves every recorded screen so its
 * clock thread stops. UsageCounter.addCount unlocks the premium controls before the screen is
 * built.
 */
package com.garretra.camera.basicsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretra.camera.BasicSettingsActivity;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.core.UsageCounter;
import com.garretra.camera.settings.AppConfig;
import com.garretra.camera.settings.LabeledIndex;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.camera.settingsscreen.SettingsActivityTest;
import com.garretra.middletier.ui.SelectFolderActivity;
import com.garretra.timestampcamera.R;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The older basic settings screen, driven through its own controls. */
@RunWith(RobolectricTestRunner.class)
public class BasicSettingsActivityTest {
	/**
	 * Every screen a test opened, so stopClocks can leave each one, including screens that are no
	 * longer in use.
	 */
	private final List<BasicSettingsActivity> started = new ArrayList<BasicSettingsActivity>();
	private Application app;

	/**
	 * Runs before each test and writes a fixed android_id into the secure settings, so every run
	 * starts from the same device id.
	 */
	@Before
	public void deviceId() {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), "android_id", "5f3a9c1e77d04b21");
	}

	/**
	 * A screen that is not finishing is left with back. tryItStartsTheTrial shows that leaving a
	 * screen stops its clock thread.
	 */
	@After
	public void stopClocks() {
		for (BasicSettingsActivity a : started) {
			if (!a.isFinishing()) a.onBackPressed();
		}
	}

	/**
	 * setup() takes the activity through create, start and resume. The idle then runs whatever the
	 * screen posted while starting.
	 */
	private BasicSettingsActivity open() {
		BasicSettingsActivity a = Robolectric.buildActivity(BasicSettingsActivity.class).setup().get();
		started.add(a);
		idle();
		return a;
	}

	private static void idle() {
		// Runs posted messages, and delayed ones that fall due within 50 ms of the paused looper
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Spinner selection reaches its listener through a posted message, so the looper must idle
	 * before any asserts.
	 */
	private static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	private static int selected(Activity a, int spinnerId) {
		return ((Spinner) a.findViewById(spinnerId)).getSelectedItemPosition();
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void eachControlStoresItsValueAndTheReopenedScreenShowsIt() {
		UsageCounter.addCount(app, 1); // coins earned: premium settings open
		BasicSettingsActivity a = open();
		// One click toggles each switch from its default. The asserts below show that background
		// processing and shrink-to-fit start on, and the other three start off.
		for (int id : new int[] {R.id.switchBackgroundProcessing, R.id.switchRotatePhoto, R.id.switchShrinkTextToFit,
				R.id.switchViewPhotoWithDefaultApp, R.id.switchExtraText}) {
			a.findViewById(id).performClick();
		}
		a.findViewById(R.id.radioButtonTextPositionUpperRight).performClick();
		a.findViewById(R.id.radioButtonMyTextMargin).performClick();
		select(a, R.id.spinnerTextSize, 3);
		SeekBar size = (SeekBar) a.findViewById(R.id.seekBarTextSize);
		// setProgress alone stores nothing. The listener callback a drag would end with is called
		// directly. Progress 35 is stored as text size 40, and the reopened bar shows 35 again.
		size.setProgress(35);
		a.onStopTrackingTouch(size);
		select(a, R.id.spinnerIncludeLocation, 2);
		select(a, R.id.spinnerVolumeKeyUsage, 1);
		a.findViewById(R.id.checkboxLocationSeparateLine).performClick();
		EditText extra = (EditText) a.findViewById(R.id.editTextExtraText);
		extra.setText("Site 7");
		// The tap must open the colour picker. onColorChanged is then called on the activity, as
		// the picker would call it.
		a.findViewById(R.id.relativeLayoutTextColor).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		a.onColorChanged(Color.GREEN);

		assertFalse(StampPrefs.isBackgroundProcessing());
		assertTrue(StampPrefs.isRotatePhoto());
		assertFalse(StampPrefs.isReduceTextSizeToFit());
		assertTrue(StampPrefs.isViewPhotoWithDefaultApp());
		assertTrue(StampPrefs.isIncludeExtraText());
		assertEquals(3, StampPrefs.getStampPosition());
		assertFalse(StampPrefs.isAutoTextMargin());
		assertEquals(3, StampPrefs.getTextSizeType());
		assertEquals(40, StampPrefs.getTextSize());
		assertTrue(StampPrefs.isIncludeLocation());
		assertEquals(0, StampPrefs.getGpsOption()); // position 2 = cached fix = source 0
		// Volume-key position 1 turns on the volume-key shutter.
		assertTrue(StampPrefs.isVolumeKeyShutter());
		assertTrue(StampPrefs.isSeparateLine());
		assertEquals("Site 7", StampPrefs.getExtraText());
		assertEquals(Color.GREEN, StampPrefs.getTextColor());

		StampPrefs.load(app); // values come back from the stored prefs
		BasicSettingsActivity b = open();
		// Each switch shows its on or off label as its text, so the labels are compared instead of
		// the checked state.
		String on = b.getString(R.string.mt_switch_on);
		assertEquals(b.getString(R.string.mt_switch_off), text(b, R.id.switchBackgroundProcessing));
		assertEquals(on, text(b, R.id.switchRotatePhoto));
		assertEquals(on, text(b, R.id.switchViewPhotoWithDefaultApp));
		assertEquals(on, text(b, R.id.switchExtraText));
		assertTrue(checked(b, R.id.radioButtonTextPositionUpperRight));
		assertTrue(checked(b, R.id.radioButtonMyTextMargin));
		assertEquals(3, selected(b, R.id.spinnerTextSize));
		assertEquals(35, ((SeekBar) b.findViewById(R.id.seekBarTextSize)).getProgress());
		assertEquals(2, selected(b, R.id.spinnerIncludeLocation));
		assertEquals(1, selected(b, R.id.spinnerVolumeKeyUsage));
		assertTrue(checked(b, R.id.checkboxLocationSeparateLine));
		assertEquals("Site 7", text(b, R.id.editTextExtraText));
	}

	@Test
	public void photoFolderAndLogoChoicesAreStored() throws Exception {
		UsageCounter.addCount(app, 1);
		BasicSettingsActivity a = open();
		a.findViewById(R.id.relativeLayoutPhotoFolder).performClick();
		// The folder tap starts SelectFolderActivity for a result. Its intent is taken so the
		// result can be delivered back.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectFolderActivity.class.getName(), pick.getComponent().getClassName());
		File dir = Files.createTempDirectory("stamps").toFile();
		// The chosen path arrives in the "selectedDirectory" extra. Storing it also clears the
		// directory-URI flag, and the screen shows the path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedDirectory", dir.getPath()));
		assertEquals(dir.getPath(), StampPrefs.getDirectory());
		assertFalse(StampPrefs.isUseDirectoryUri());
		assertEquals(dir.getPath(), text(a, R.id.textViewPhotoDirectory));

		a.findViewById(R.id.switchAddLogo).performClick(); // no logo yet: the image picker opens
		Intent logo = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, logo.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// Three bytes are registered for the picked URI, so a logo file of length 3 shows the
		// content was copied.
		shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(a).receiveResult(logo, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(StampPrefs.isAddLogo());
		// The copy lands at logoDirectory/logo, whatever the picked URI is.
		assertEquals(new File(AppConfig.logoDirectory, "logo").getAbsolutePath(), StampPrefs.getLogoFilePath());
		assertEquals(3, new File(StampPrefs.getLogoFilePath()).length());
	}

	@Test
	public void clockPickersMoveTheOffsetResetClearsItAndBackReturnsOk() {
		BasicSettingsActivity a = open();
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // days of 24 hours
		try {
			Calendar now = Calendar.getInstance();
			// Setting the clock an hour earlier than now stores an offset of +3600000 ms, with 1 s
			// of tolerance for the time the test takes.
			a.onTimeSet(now.get(Calendar.HOUR_OF_DAY) - 1, now.get(Calendar.MINUTE));
			assertEquals(3600000, StampPrefs.getTimeOffSet(), 1000);
			// The camera clock: the current time minus the offset.
			now.setTimeInMillis(StampPrefs.getElapsedTime()); // the camera clock, an hour behind
			now.add(Calendar.DATE, -2);
			// Going two more days back adds 2 × 86400000 ms, for a total of 176400000 ms, with 2 s
			// of tolerance.
			a.onDateSet(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
			assertEquals(3600000 + 2 * 86400000L, StampPrefs.getTimeOffSet(), 2000);
		} finally {
			// The default zone is restored even if an assert fails, so later tests see the real
			// zone.
			TimeZone.setDefault(zone);
		}
		// Reset clears the offset from both pickers at once.
		a.resetTime(null);
		assertEquals(0, StampPrefs.getTimeOffSet());
		a.onBackPressed();
		// Leaving with back sets RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void locationChoiceReachesTheOptionListTheStamperReads() {
		UsageCounter.addCount(app, 1);
		BasicSettingsActivity a = open();
		// Position 1 turns on location and shows the group that chooses its form.
		select(a, R.id.spinnerIncludeLocation, 1);
		RadioGroup group = (RadioGroup) a.findViewById(R.id.radioGroupLocationOption);
		assertEquals(View.VISIBLE, group.getVisibility());
		// City-and-country is stored as options 1 and 5, without option 0.
		group.check(R.id.radioButtonLocationCityAndCountry);
		assertTrue(StampPrefs.isLocationOption(1) && StampPrefs.isLocationOption(5));
		assertFalse(StampPrefs.isLocationOption(0));

		StampPrefs.load(app); // a restart's migration keeps the choice
		// The joined form "1|5" survives a reload from the stored prefs.
		assertEquals("1|5", StampPrefs.getLocationOptions());
		BasicSettingsActivity b = open();
		assertTrue(checked(b, R.id.radioButtonLocationCityAndCountry));

		((RadioGroup) b.findViewById(R.id.radioGroupLocationOption)).check(R.id.radioButtonLocationDMS);
		// Choosing DMS replaces the whole list with "3" instead of adding to it.
		assertEquals("3", StampPrefs.getLocationOptions());
	}

	@Test
	public void addingACustomDateFormatStoresAndSelectsIt() {
		BasicSettingsActivity a = open();
		Spinner formats = (Spinner) a.findViewById(R.id.spinnerDateFormat);
		assertEquals(16, formats.getCount()); // none, 14 built-in, add

		// Position 15 is the last item, the add entry, which opens the format dialog.
		select(a, R.id.spinnerDateFormat, 15);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextDateFormat)).setText("yyyy-bb");
		dialog.findViewById(R.id.buttonOK).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, new TimestampDbHelper(a).getDateFormats().size());

		// A valid pattern, with its quoted literal, is accepted.
		select(a, R.id.spinnerDateFormat, 15);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextDateFormat)).setText("yyyy 'day' D");
		dialog.findViewById(R.id.buttonOK).performClick();
		idle();

		List<LabeledIndex> rows = new TimestampDbHelper(a).getDateFormats();
		assertEquals(1, rows.size());
		assertEquals("yyyy 'day' D", rows.get(0).getPattern());
		// The new row's id becomes the selected date-time format.
		assertEquals(rows.get(0).getId(), StampPrefs.getDateTimeFormat());
		assertEquals(17, formats.getCount());
		// The list grows to 17. The new format takes position 15, ahead of the add entry, and is
		// selected.
		assertEquals(15, formats.getSelectedItemPosition());
		// Each entry shows its pattern applied to the camera clock.
		String shown = new SimpleDateFormat("yyyy 'day' D", Locale.getDefault()).format(new Date(StampPrefs.getElapsedTime()));
		assertEquals(shown, formats.getSelectedItem());
	}

	@Test
	public void premiumSettingsWaitForCoins() {
		// Without coins, the premium controls are disabled. Clicks and selections on them change
		// nothing, and the spinner returns to 0.
		BasicSettingsActivity a = open();
		assertFalse(a.findViewById(R.id.switchExtraText).isEnabled());
		assertFalse(a.findViewById(R.id.relativeLayoutPhotoFolder).isEnabled());
		assertFalse(a.findViewById(R.id.spinnerFont).isEnabled());
		a.findViewById(R.id.switchExtraText).performClick();
		select(a, R.id.spinnerIncludeLocation, 1);
		assertFalse(StampPrefs.isIncludeExtraText());
		assertFalse(StampPrefs.isIncludeLocation());
		assertEquals(0, selected(a, R.id.spinnerIncludeLocation));
		// upgrade starts a store-listing intent for the app's package.
		a.upgrade(null);
		assertEquals("market://details?id=com.garretra.timestampcamera", shadowOf(a).getNextStartedActivity().getDataString());

		UsageCounter.addCount(app, 1); // coins earned: the same screen opens up
		// Coins are read when a screen is built, so only a freshly opened screen is enabled.
		assertTrue(open().findViewById(R.id.spinnerFont).isEnabled());
	}

	@Test
	public void tryItStartsTheTrial() throws Exception {
		// The threads alive before the screen opens. newClocks is given this snapshot, and its
		// first entry is the clock the test expects to stop.
		List<Thread> clocks = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		BasicSettingsActivity a = open();
		clocks = SettingsActivityTest.newClocks(clocks);
		a.tryIt(null);
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button accepts the trial. The idle lets the resulting work run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(StampPrefs.isTrialFlag());
		// recreate() left the screen: its clock stops
		clocks.get(0).join(2000);
		// join waits at most 2 s. If the thread is still alive after that, the test fails.
		assertFalse(clocks.get(0).isAlive());
	}
}
