/*
 * Drives the stamp settings screen through its own widgets and checks that each change lands in
 * StampPrefs at once and is shown again by a newly started screen. Each test starts the activity
 * with the camera's exposure and zoom support as intent extras and pumps the paused main looper
 * after every click or selection, so listeners and posted work have run. Controls are found by id
 * or by walking dialog view trees. Started screens are recorded so the @After step can back out of
 * any left open, since each screen starts a clock Timer thread. Premium controls stay disabled
 * until onRewarded adds coins through UsageCounter.
 */
package com.garretra.camera.settingsscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretra.camera.AboutUsActivity;
import com.garretra.camera.SettingsActivity;
import com.garretra.camera.core.DateUtility;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.core.UsageCounter;
import com.garretra.camera.settings.AppConfig;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.middletier.ui.AdvancedSeekBar;
import com.garretra.middletier.ui.SelectFolderActivity;
import com.garretra.middletier.utility.FileUtility;
import com.garretra.timestampcamera.R;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The stamp settings screen, driven through its own controls. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Every screen a test started, so stopClocks can close those still running.
	 */
	private final List<SettingsActivity> started = new ArrayList<SettingsActivity>();

	@Before
	public void deviceId() {
		// Fixes android_id before each test, because UsageCounter reads a coin total back only
		// under the id it was written with.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "5f3a9c1e77d04b21");
	}

	@After
	public void stopClocks() {
		for (SettingsActivity a : started) {
			// Backing out of each open screen ends it; the premium test shows a screen's Timer
			// thread ending once the screen is gone.
			if (!a.isFinishing()) a.onBackPressed();
		}
	}

	private SettingsActivity start(boolean exposure, boolean zoom) {
		// Builds the screen through create, start, resume and visible with the two support flags,
		// then idles so posted setup work has run before any widget is read.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
				.putExtra("supportExposure", exposure).putExtra("supportZoom", zoom);
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		started.add(a);
		idle();
		return a;
	}

	/** The clock timer threads started since the snapshot was taken. */
	public static List<Thread> newClocks(List<Thread> before) {
		List<Thread> clocks = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads with the "Timer-" prefix, so prefixed threads
			// missing from the snapshot are the ones started since.
			if (t.getName().startsWith("Timer-") && !before.contains(t)) clocks.add(t);
		}
		// Exactly one new timer is expected, so this fails if a screen starts none or more than
		// one.
		assertEquals(1, clocks.size());
		return clocks;
	}

	private static void idle() {
		// The paused looper runs nothing until idled; without this, handlers posted by clicks
		// would not run and prefs would not yet be written.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View v) {
		v.performClick();
		idle();
	}

	private static void select(Spinner s, int position) {
		s.setSelection(position);
		idle();
	}

	private static void clickPositive(Dialog d) {
		// The confirmation dialogs are support AlertDialogs, and the cast gives access to their
		// positive button.
		click(((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
		// Depth-first, parent before children, so the list follows layout order; pickColor relies
		// on this order to index the sliders.
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	/** Sets the picker's R, G, B sliders and presses its OK button. */
	private static void pickColor(int r, int g, int b) {
		// The picker is taken as the latest dialog, so this must run straight after the click that
		// opens it.
		Dialog picker = ShadowDialog.getLatestDialog();
		View root = picker.getWindow().getDecorView();
		List<SeekBar> bars = all(root, SeekBar.class, new ArrayList<SeekBar>());
		// The first slider found is left alone; sliders 1 to 3 in layout order are R, G and B.
		bars.get(1).setProgress(r);
		bars.get(2).setProgress(g);
		bars.get(3).setProgress(b);
		for (Button button : all(root, Button.class, new ArrayList<Button>())) {
			// OK is found by the platform's own label rather than by id.
			if (button.getText().toString().equals(picker.getContext().getString(android.R.string.ok))) click(button);
		}
	}

	private static boolean isOn(Activity a, int id) {
		// A switch row's state is read from its text, compared with the library's "on" label.
		return ((TextView) a.findViewById(id)).getText().toString()
				.equals(a.getString(com.garretra.middletier.R.string.mt_switch_on));
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	@Test
	public void basicControlsAreStoredAndShownAgain() {
		SettingsActivity a = start(false, false);
		// Position 3 is stored as format 2, so spinner positions are not the stored ids.
		select(spinner(a, R.id.spinnerDateFormat), 3);
		assertEquals(2, StampPrefs.getDateTimeFormat());

		select(spinner(a, R.id.spinnerTextSize), 3);
		AdvancedSeekBar size = (AdvancedSeekBar) a.findViewById(R.id.seekBarTextSize);
		assertEquals(View.VISIBLE, size.getVisibility());
		// Text-size entry 3 shows the size slider, and clicking its child 2 sets size 26; the
		// reopened screen shows this as progress 21, so the slider is offset from the stored size.
		click(size.getChildAt(2));
		assertEquals(3, StampPrefs.getTextSizeType());
		assertEquals(26, StampPrefs.getTextSize());

		// Choosing the custom margin enables the margin slider, and clicking its child 0 stores 24
		// and turns auto margin off.
		click(a.findViewById(R.id.radioButtonMyTextMargin));
		AdvancedSeekBar margin = (AdvancedSeekBar) a.findViewById(R.id.seekBarTextMargin);
		assertTrue(margin.getSeekBar().isEnabled());
		click(margin.getChildAt(0));
		assertFalse(StampPrefs.isAutoTextMargin());
		assertEquals(24, StampPrefs.getTextMargin());

		int[] radios = { R.id.radioButtonTextPositionLowerLeft, R.id.radioButtonTextPositionLowerRight,
				R.id.radioButtonTextPositionUpperLeft, R.id.radioButtonTextPositionUpperRight,
				R.id.radioButtonTextPositionLowerCenter, R.id.radioButtonTextPositionUpperCenter };
		// The array index is the stored position code, 0 to 5, so the last click leaves upper
		// center, which the reopened screen must show.
		for (int code = 0; code < radios.length; code++) {
			click(a.findViewById(radios[code]));
			assertEquals(code, StampPrefs.getStampPosition());
		}

		// Each switch is clicked once, so the asserts below show every default inverted:
		// shrink-to-fit and background processing were on, the rest off.
		for (int id : new int[] { R.id.switchShrinkTextToFit, R.id.switchVibrateOnPictureTaken,
				R.id.switchViewPhotoWithDefaultApp, R.id.switchRotatePhoto, R.id.switchBackgroundProcessing }) {
			click(a.findViewById(id));
		}
		assertFalse(StampPrefs.isReduceTextSizeToFit());
		assertTrue(StampPrefs.isVibrateOnPictureTaken());
		assertTrue(StampPrefs.isViewPhotoWithDefaultApp());
		assertTrue(StampPrefs.isRotatePhoto());
		assertFalse(StampPrefs.isBackgroundProcessing());

		a.onBackPressed();
		// Back finishes the screen with RESULT_OK, not a cancel.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		// A second screen reads everything back from StampPrefs, which checks each control's
		// display as well as its storage.
		SettingsActivity b = start(false, false);
		assertEquals(3, spinner(b, R.id.spinnerDateFormat).getSelectedItemPosition());
		assertEquals(3, spinner(b, R.id.spinnerTextSize).getSelectedItemPosition());
		assertEquals(21, ((AdvancedSeekBar) b.findViewById(R.id.seekBarTextSize)).getSeekBar().getProgress());
		assertTrue(((CompoundButton) b.findViewById(R.id.radioButtonMyTextMargin)).isChecked());
		// The custom margin radio shows its value after the custom label.
		assertEquals(b.getString(R.string.custom) + ": 24",
				((TextView) b.findViewById(R.id.radioButtonMyTextMargin)).getText().toString());
		assertTrue(((CompoundButton) b.findViewById(R.id.radioButtonTextPositionUpperCenter)).isChecked());
		assertFalse(isOn(b, R.id.switchShrinkTextToFit));
		assertTrue(isOn(b, R.id.switchVibrateOnPictureTaken));
		assertTrue(isOn(b, R.id.switchViewPhotoWithDefaultApp));
		assertTrue(isOn(b, R.id.switchRotatePhoto));
		assertFalse(isOn(b, R.id.switchBackgroundProcessing));
	}

	@Test
	public void customDateFormatIsAddedStampedAndDeleted() {
		SettingsActivity a = start(false, false);
		Spinner formats = spinner(a, R.id.spinnerDateFormat);
		// 16 entries: the built-ins plus a last row at position 15 that opens the new-format
		// dialog instead of being a format.
		assertEquals(16, formats.getCount());

		select(formats, 15);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextDateFormat)).setText("yyyy-qq");
		// "yyyy-qq" is rejected, as 'q' is not a SimpleDateFormat letter, so nothing is stored,
		// the selection falls back to format 0 and the count stays 16.
		click(dialog.findViewById(R.id.buttonOK));
		assertEquals(0, StampPrefs.getDateTimeFormat());
		assertEquals(16, formats.getCount());

		select(formats, 15);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextDateFormat)).setText("yyyy.MM.dd 'at' HH");
		click(dialog.findViewById(R.id.buttonOK));
		// A valid pattern gets the first custom id, 1000, takes position 15 and pushes the add row
		// to 16, which makes 17 entries.
		assertEquals(1000, StampPrefs.getDateTimeFormat());
		assertEquals(17, formats.getCount());
		assertEquals(15, formats.getSelectedItemPosition());

		// the camera refills the custom formats when settings return; the stamp then uses the pattern
		DateUtility.customFormats = new TimestampDbHelper(a).getDateFormats();
		Date when = new Date(1500000000000L);
		// Both sides use the default locale and time zone, so the expected text matches wherever
		// the test runs.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd 'at' HH", Locale.getDefault()).format(when),
				DateUtility.formatDate(when, StampPrefs.getDateTimeFormat()));

		// Building the row straight from the adapter lets its delete button be clicked without
		// opening the dropdown.
		View row = formats.getAdapter().getView(15, null, formats);
		click(row.findViewById(R.id.imageButtonDelete));
		// Confirming the delete removes the format from the store and the adapter, and resets the
		// selection to 0 because the stored id no longer exists.
		clickPositive(ShadowDialog.getLatestDialog());
		assertEquals(0, StampPrefs.getDateTimeFormat());
		assertTrue(new TimestampDbHelper(a).getDateFormats().isEmpty());
		assertEquals(16, formats.getAdapter().getCount());
	}

	@Test
	public void premiumGroupIsLockedUntilARewardArrives() throws Exception {
		// Snapshot of the live threads taken before the start, so newClocks can single out this
		// screen's timer.
		List<Thread> clocks = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		SettingsActivity a = start(false, false);
		clocks = newClocks(clocks);
		assertEquals(0, UsageCounter.readCount(a));
		// With no coins, the font and city-name controls are disabled while the basic date format
		// stays usable.
		assertFalse(a.findViewById(R.id.spinnerFont).isEnabled());
		assertFalse(a.findViewById(R.id.checkBoxLocationCityName).isEnabled());
		assertTrue(a.findViewById(R.id.spinnerDateFormat).isEnabled());
		// Clicking the locked extra-text switch stores nothing.
		click(a.findViewById(R.id.switchExtraText));
		assertFalse(StampPrefs.isIncludeExtraText());

		// the ad stand-in has no video to show, so watching earns nothing
		a.earnRewards(null);
		// The dialog that follows is closed with its positive button, and the count stays 0.
		clickPositive(ShadowDialog.getLatestDialog());
		assertEquals(0, UsageCounter.readCount(a));

		// upgrade starts a view intent for the app's own store listing.
		a.upgrade(null);
		assertEquals("market://details?id=com.garretra.timestampcamera",
				shadowOf(a).getNextStartedActivity().getDataString());

		// An empty RewardItem is enough: the total rises by exactly rewardCoinAmount whatever the
		// item holds.
		a.onRewarded(new RewardItem() {
		});
		assertEquals(SettingsActivity.rewardCoinAmount, UsageCounter.readCount(a));
		clickPositive(ShadowDialog.getLatestDialog()); // the restart prompt recreates the screen
		idle();
		// Recreating the screen must end the old screen's timer; each timer gets two seconds to
		// finish.
		for (Thread clock : clocks) {
			clock.join(2000);
			assertFalse(clock.isAlive());
		}
		// A fresh screen now finds coins and enables the premium font spinner.
		assertTrue(start(false, false).findViewById(R.id.spinnerFont).isEnabled());
	}

	@Test
	public void premiumControlsAreStoredAndShownAgain() throws Exception {
		// Rewards a throwaway screen so that the next one starts unlocked.
		start(false, false).onRewarded(new RewardItem() {
		});
		SettingsActivity a = start(false, false);
		select(spinner(a, R.id.spinnerFont), 1);
		assertEquals(spinner(a, R.id.spinnerFont).getItemAtPosition(1), StampPrefs.getFontFile());

		click(a.findViewById(R.id.relativeLayoutTextColor));
		pickColor(0x12, 0x34, 0x56);
		// Slider values 0x12, 0x34 and 0x56 give 0xFF123456, with alpha left at full.
		assertEquals(0xFF123456, StampPrefs.getTextColor());

		click(a.findViewById(R.id.relativeLayoutUseTextBorder));
		Dialog border = ShadowDialog.getLatestDialog();
		// The border starts on, so one click turns it off.
		click(border.findViewById(R.id.checkBoxUseTextBorder));
		assertFalse(StampPrefs.isUseTextBorder());
		SeekBar width = (SeekBar) border.findViewById(R.id.seekBarTextBorderWidth);
		// setProgress alone stores nothing; the stop-tracking callback saves the value, and
		// progress 4 is stored as width 5.
		width.setProgress(4);
		shadowOf(width).getOnSeekBarChangeListener().onStopTrackingTouch(width);
		assertEquals(5, StampPrefs.getTextBorderWidth());
		click(border.findViewById(R.id.relativeLayoutTextBorderColor));
		pickColor(0, 0, 0xFF);
		assertEquals(0xFF0000FF, StampPrefs.getTextBorderColor());

		click(a.findViewById(R.id.switchExtraText));
		((EditText) a.findViewById(R.id.editTextExtraText)).setText("Site 7");
		// Extra text is saved as it is typed, with no idle or confirm step needed.
		assertTrue(StampPrefs.isIncludeExtraText());
		assertEquals("Site 7", StampPrefs.getExtraText());

		// A 4x4 PNG written to the cache is returned as the picked image.
		File picked = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(a.findViewById(R.id.switchAddLogo));
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result is delivered by hand, and the screen copies the image byte for byte into
		// AppConfig.logoDirectory under the name "logo".
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		File logo = new File(AppConfig.logoDirectory, "logo");
		assertTrue(StampPrefs.isAddLogo());
		assertEquals(logo.getAbsolutePath(), StampPrefs.getLogoFilePath());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(logo.toPath())));

		// Location entry 1 turns location on with gps option 1; entry 2 keeps it on with gps
		// option 0 and reveals the option checkboxes.
		select(spinner(a, R.id.spinnerIncludeLocation), 1);
		assertTrue(StampPrefs.isIncludeLocation());
		assertEquals(1, StampPrefs.getGpsOption());
		select(spinner(a, R.id.spinnerIncludeLocation), 2);
		assertEquals(0, StampPrefs.getGpsOption());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutLocationOptions).getVisibility());
		click(a.findViewById(R.id.checkBoxLocationCityName));
		assertTrue(StampPrefs.isLocationOption(1));
		CheckBox embed = (CheckBox) a.findViewById(R.id.checkBoxLocationLatLonEmbed);
		// Embed is exclusive: ticking it replaces the list with "2" and unticks city name.
		click(embed);
		assertEquals("2", StampPrefs.getLocationOptions());
		assertFalse(((CheckBox) a.findViewById(R.id.checkBoxLocationCityName)).isChecked());
		// Unticking embed removes 2, so ticking DMS afterwards leaves exactly "3".
		click(embed);
		assertFalse(StampPrefs.isLocationOption(2));
		click(a.findViewById(R.id.checkBoxLocationDMS));
		assertEquals("3", StampPrefs.getLocationOptions());

		SettingsActivity b = start(false, false);
		assertEquals(1, spinner(b, R.id.spinnerFont).getSelectedItemPosition());
		// The border row states its question followed by the "no" answer, matching the border
		// turned off above.
		assertEquals(b.getString(R.string.add_text_border) + "? " + b.getString(R.string.no),
				((TextView) b.findViewById(R.id.textViewUseTextBorder)).getText().toString());
		assertTrue(isOn(b, R.id.switchExtraText));
		assertEquals("Site 7", ((EditText) b.findViewById(R.id.editTextExtraText)).getText().toString());
		assertTrue(isOn(b, R.id.switchAddLogo));
		assertEquals(View.VISIBLE, b.findViewById(R.id.imageButtonLogo).getVisibility());
		assertEquals(2, spinner(b, R.id.spinnerIncludeLocation).getSelectedItemPosition());
		assertTrue(((CheckBox) b.findViewById(R.id.checkBoxLocationDMS)).isChecked());
		assertFalse(((CheckBox) b.findViewById(R.id.checkBoxLocationLatLonEmbed)).isChecked());
	}

	@Test
	public void volumeKeyChoicesFollowWhatTheCameraSupports() {
		// With neither exposure nor zoom supported, only two choices are offered.
		assertEquals(2, spinner(start(false, false), R.id.spinnerVolumeKeyUsage).getCount());

		SettingsActivity both = start(true, true);
		Spinner keys = spinner(both, R.id.spinnerVolumeKeyUsage);
		// With both supported there are four: position 2 is exposure and 3 is zoom, and choosing
		// one clears the other.
		assertEquals(4, keys.getCount());
		select(keys, 2);
		assertTrue(StampPrefs.isVolumeKeyAdjustExposure());
		select(keys, 3);
		assertTrue(StampPrefs.isVolumeKeyAdjustZoom());
		assertFalse(StampPrefs.isVolumeKeyAdjustExposure());
		assertEquals(3, spinner(start(true, true), R.id.spinnerVolumeKeyUsage).getSelectedItemPosition());

		SettingsActivity zoomOnly = start(false, true);
		keys = spinner(zoomOnly, R.id.spinnerVolumeKeyUsage);
		// With zoom only there are three entries, and the saved zoom choice moves to position 2
		// because the exposure entry is gone.
		assertEquals(3, keys.getCount());
		assertEquals(2, keys.getSelectedItemPosition());
		// Position 1 is the volume-key shutter, and choosing it clears zoom.
		select(keys, 1);
		assertTrue(StampPrefs.isVolumeKeyShutter());
		assertFalse(StampPrefs.isVolumeKeyAdjustZoom());
	}

	@Test
	public void cameraClockIsOffsetByThePickersAndReset() {
		TimeZone zone = TimeZone.getDefault();
		// UTC keeps the one-day and minute arithmetic free of daylight-saving shifts; the old zone
		// is restored even if an assert fails.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			clockOffsets(start(false, false));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void clockOffsets(SettingsActivity a) {
		Calendar shown = Calendar.getInstance();
		// getElapsedTime is the camera clock in milliseconds, and the date picker is set one day
		// before it.
		shown.setTimeInMillis(StampPrefs.getElapsedTime());
		shown.add(Calendar.DAY_OF_MONTH, -1);
		a.showDatePickerDialog(null);
		idle();
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) a.getFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		date.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
		click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		// Moving the shown date back a day stores +86400000 ms, so the offset is real time minus
		// shown time; the 1000 ms allowance covers time passing during the test.
		assertEquals(86400000L, StampPrefs.getTimeOffSet(), 1000);

		shown.setTimeInMillis(StampPrefs.getElapsedTime());
		int minute = shown.get(Calendar.MINUTE);
		// The picked minute is 30 ahead modulo 60, so the hour stays put and the change is (minute
		// - picked) minutes; for example minute 50 picks 20, adding 30 minutes to the offset.
		int picked = (minute + 30) % 60;
		a.showTimePickerDialog(null);
		idle();
		TimePickerDialog time = (TimePickerDialog) ((DialogFragment) a.getFragmentManager()
				.findFragmentByTag("timePicker")).getDialog();
		time.updateTime(shown.get(Calendar.HOUR_OF_DAY), picked);
		click(time.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(86400000L + (minute - picked) * 60000L, StampPrefs.getTimeOffSet(), 2000);

		// resetTime sets the offset to exactly 0.
		a.resetTime(null);
		assertEquals(0L, StampPrefs.getTimeOffSet());
	}

	@Test
	public void photoFolderComesFromTheFolderPickerAndAboutOpens() {
		SettingsActivity a = start(false, false);
		File folder = new File(a.getFilesDir(), "Stamped");
		folder.mkdirs();
		click(a.findViewById(R.id.relativeLayoutPhotoFolder));
		// When FileUtility.isAvailable() is true, a storage choice dialog comes first, and
		// internal storage is chosen to reach the folder picker.
		if (FileUtility.isAvailable()) {
			Dialog choice = ShadowDialog.getLatestDialog();
			((CompoundButton) choice.findViewById(R.id.radioInternalStorage)).setChecked(true);
			click(choice.findViewById(R.id.buttonOK));
		}
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SelectFolderActivity.class.getName(), pick.intent.getComponent().getClassName());
		String before = StampPrefs.getDirectory();
		// A selected folder that does not exist is ignored, and the directory stays as it was.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("selectedDirectory", new File(folder, "missing").getAbsolutePath()));
		assertEquals(before, StampPrefs.getDirectory());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("selectedDirectory", folder.getAbsolutePath()));
		assertEquals(folder.getAbsolutePath(), StampPrefs.getDirectory());
		// Choosing a plain path turns the document-tree uri setting off, and a new screen shows
		// the path.
		assertFalse(StampPrefs.isUseDirectoryUri());
		assertEquals(folder.getAbsolutePath(), ((TextView) start(false, false)
				.findViewById(R.id.textViewPhotoDirectory)).getText().toString());

		click(a.findViewById(R.id.imageButtonAbout));
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals(AppConfig.getAppName(false), ((TextView) screen.findViewById(R.id.textViewAppName)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.textViewVersion)).getText().toString().endsWith(" 1.0"));
	}
}
