/*
 * Drives the video SettingsActivity through Robolectric. Each test builds the activity, clicks
 * views by id and checks both the screen and the static VideoSettings values. Premium controls
 * depend on a usage counter that a reward raises. No ad ever loads in these tests, so the tests
 * call onRewarded themselves. Saved values must survive destroy, VideoSettings.load and a fresh
 * activity. Dialogs are reached through ShadowDialog.getLatestDialog, so each lookup must come
 * right after the click that opens that dialog.
 */
package com.garretra.videocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.camera.core.UsageCounter;
import com.garretra.timestampcamera.R;
import com.garretra.videocamera.settings.VideoSettings;
import com.garretra.videocamera.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {

	@Before
	public void deviceId() {
		// Gives the device the same secure android_id before every test, so any code that reads it
		// sees a fixed value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
	}

	private static SettingsActivity open() {
		// setup runs create, start, postCreate, resume and visible, so views exist and their
		// listeners are set before any click.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Depth-first walk that adds every Button in layout order; in the colour picker OK is added
	 * last, so it ends the list.
	 */
	private static ArrayList<Button> buttons(android.view.View view, ArrayList<Button> found) {
		if (view instanceof Button) found.add((Button) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	@Test
	public void premiumSettingsStayLockedUntilARewardDeliveredByTheTest() {
		SettingsActivity activity = open();
		// A fresh counter leaves extra text and large size disabled, while the better bit rate
		// stays free.
		assertFalse(activity.findViewById(R.id.switchExtraText).isEnabled());
		assertFalse(activity.findViewById(R.id.radioButtonLargeSize).isEnabled());
		assertTrue(activity.findViewById(R.id.radioButtonBitRateBetter).isEnabled());

		// An empty reward is enough; the check below depends only on the amount the activity adds.
		activity.onRewarded(new com.google.android.gms.ads.reward.RewardItem() { });
		// The counter must equal exactly rewardCoinAmount from the camera SettingsActivity, so one
		// reward adds that amount once.
		assertEquals(com.garretra.camera.SettingsActivity.rewardCoinAmount, UsageCounter.readCount(activity));
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work after the dialog is confirmed, before a new activity reads
		// the counter while it is built.
		ShadowLooper.idleMainLooper();
		SettingsActivity reopened = open();
		assertTrue(reopened.findViewById(R.id.switchExtraText).isEnabled());
	}

	@Test
	public void eachControlWritesItsSettingAndAReopenedScreenShowsIt() {
		// Raising the counter by 5 before the screen is built unlocks the premium controls, so the
		// clicks on large size and extra text below take effect.
		UsageCounter.addCount(RuntimeEnvironment.getApplication(), 5);
		// Keeps the controller so the activity can later be taken through pause, stop and destroy.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity activity = controller.get();
		click(activity, R.id.radioButtonLargeSize);
		click(activity, R.id.radioButtonBitRateBetter);
		click(activity, R.id.radioButtonLocationDecimal);
		click(activity, R.id.radioButtonTextPositionLowerRight);
		click(activity, R.id.switchExtraText);
		click(activity, R.id.switchIncludeLocation);
		((EditText) activity.findViewById(R.id.editTextExtraText)).setText("site 7");

		click(activity, R.id.relativeLayoutTextColor);
		Dialog picker = ShadowDialog.getLatestDialog();
		ArrayList<SeekBar> bars = new ArrayList<>();
		// The hidden alpha bar is still in the view tree and comes first, so the bars are alpha,
		// red, green, blue; index 1 is red and 2 is green.
		collect(picker.getWindow().getDecorView(), bars);
		bars.get(1).setProgress(0);   // red
		bars.get(2).setProgress(0);   // green
		ArrayList<Button> pickerButtons = buttons(picker.getWindow().getDecorView(), new ArrayList<Button>());
		pickerButtons.get(pickerButtons.size() - 1).performClick();   // OK

		// The numbers show how choices are stored: large size is 0, better bit rate is 1 and the
		// lower-right position is 1.
		assertEquals(0, VideoSettings.getTextSize());
		assertEquals(1, VideoSettings.getBitRate());
		assertTrue(VideoSettings.isLocationOption(0));
		assertFalse(VideoSettings.isLocationOption(3));
		assertEquals(1, VideoSettings.getStampPosition());
		assertTrue(VideoSettings.isIncludeExtraText());
		assertTrue(VideoSettings.isIncludeLocation());
		assertEquals("site 7", VideoSettings.getExtraText());
		// With red and green set to 0, the result equals Color.BLUE only if the initial colour
		// already had blue and alpha at 255.
		assertEquals(Color.BLUE, VideoSettings.getTextColor());

		// Destroying the activity and reloading VideoSettings from storage shows the choices were
		// saved, not only held in static fields.
		controller.pause().stop().destroy();
		VideoSettings.load(RuntimeEnvironment.getApplication());
		SettingsActivity reopened = open();
		assertTrue(((RadioButton) reopened.findViewById(R.id.radioButtonLargeSize)).isChecked());
		assertTrue(((RadioButton) reopened.findViewById(R.id.radioButtonBitRateBetter)).isChecked());
		assertTrue(((RadioButton) reopened.findViewById(R.id.radioButtonLocationDecimal)).isChecked());
		assertTrue(((RadioButton) reopened.findViewById(R.id.radioButtonTextPositionLowerRight)).isChecked());
		assertEquals("site 7", ((EditText) reopened.findViewById(R.id.editTextExtraText)).getText().toString());
		// The two switch labels are compared with each other rather than with a fixed string, so
		// the check holds in any locale.
		assertEquals(((TextView) reopened.findViewById(R.id.switchExtraText)).getText(),
				((TextView) reopened.findViewById(R.id.switchIncludeLocation)).getText());
	}

	/**
	 * The same depth-first walk as buttons, collecting SeekBars in layout order.
	 */
	private static void collect(android.view.View view, ArrayList<SeekBar> found) {
		if (view instanceof SeekBar) found.add((SeekBar) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
		}
	}

	@Test
	public void sdCardChoiceUsesTheRemovableFolderOrWarnsAndKeepsTheInternalOne() {
		SettingsActivity activity = open();
		// With no external media directory registered, the SD-card choice is refused: the internal
		// button stays checked and the path stays the default.
		click(activity, R.id.radioButtonDataStorageExternal);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.sdcard_not_accessible), message.getText().toString());
		assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonDataStorageInternal)).isChecked());
		assertFalse(VideoSettings.isStorageSDCard());
		assertTrue(((TextView) activity.findViewById(R.id.textViewVideoDirectory)).getText().toString()
				.endsWith(StorageUtil.getDefaultPath()));

		// Adds an external directory and marks the first media directory removable; only after
		// that is the SD-card choice accepted, with a warning.
		org.robolectric.shadows.ShadowEnvironment.addExternalDir("card");
		java.io.File card = activity.getExternalMediaDirs()[0];
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageRemovable(card, true);
		click(activity, R.id.radioButtonDataStorageExternal);
		message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(R.string.sdcard_warning), message.getText().toString());
		assertTrue(VideoSettings.isStorageSDCard());
		assertTrue(((TextView) activity.findViewById(R.id.textViewVideoDirectory)).getText().toString()
				.endsWith(card.getAbsolutePath()));
	}

	@Test
	public void backReturnsOk() {
		SettingsActivity activity = open();
		activity.onBackPressed();
		// Back must finish with RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
	}
}
