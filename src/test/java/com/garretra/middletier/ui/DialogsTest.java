/*
 * Tests the shared dialog helpers on a bare AppCompatActivity under Robolectric. Each test shows a
 * dialog, finds it through ShadowDialog, drives its buttons or views, and then checks the text
 * shown, the callbacks and the persisted preferences. Button clicks are followed by an idle of the
 * main looper so dismissals and posted callbacks have run before assertions. The loading dialog
 * polls from a Timer thread, so its test mixes real sleeps with looper idles and shifts the
 * dialog's private start time to reach a timeout quickly.
 */
package com.garretra.middletier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretra.middletier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private android.support.v7.app.AppCompatActivity activity;
	private int clicks;
	/**
	 * One listener is shared by many dialogs, so clicks sums across them within a test; JUnit
	 * builds a new instance per test, so it starts at 0 each time.
	 */
	private final DialogInterface.OnClickListener count = (d, which) -> clicks++;

	@Before
	public void setUp() {
		// A plain AppCompatActivity is enough, since the dialogs only need a themed context to
		// attach to.
		activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so a dialog whose show was posted to the main looper is on screen before it is
	 * looked up.
	 */
	private static AlertDialog latest() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	@Test
	public void confirmAndMessageDialogsShowTextAndCallBack() {
		// A null title gives a message-only dialog; the listener is bound to the positive button,
		// and the negative button gets the label "Cancel".
		new ConfirmDialog(activity).show(null, "Exit without saving?", count);
		AlertDialog d = latest();
		assertEquals("Exit without saving?", message(d));
		assertEquals("Cancel", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, clicks);
		assertFalse(d.isShowing());

		new MessageDialog(activity).show(null, "5 photos signed", "OK");
		d = latest();
		assertEquals("5 photos signed", message(d));
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());

		// BasicSettingsActivity's form, with its platform dialog theme
		new MessageDialog(activity).show("Error", "Folder missing", "OK", count, android.R.style.Theme_Material_Dialog);
		// This form also takes a listener and a platform theme, and it calls the listener on the
		// positive button, raising clicks from 1 to 2.
		d = latest();
		assertEquals("Folder missing", message(d));
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, clicks);
	}

	@Test
	public void inputDialogHandsTheTypedTextToItsButtonWithoutTrailingSymbols() {
		InputDialog input = new InputDialog(activity);
		ArrayList<String> got = new ArrayList<>();
		// The positive listener reads getText() while the dialog is still up; the watcher filters
		// the field as the user types.
		input.show("New folder", "Folder name", "OK", "Cancel", "Trip", (d, w) -> got.add(input.getText()), count,
				new TrailingCharWatcher(), null);
		AlertDialog d = latest();
		input.input.append("_2021!");
		// Appending "_2021!" to "Trip" yields "Trip_2021": the underscore and digits stay, and the
		// trailing "!" is removed.
		assertEquals("Trip_2021", input.getText());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Trip_2021]", got.toString());

		// With no positive listener, no watcher and an empty prefill, the negative button still
		// reaches its listener.
		input.show("New folder", null, "OK", "Cancel", "", null, count, null, null);
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, clicks);
	}

	@Test
	public void progressDialogShowsProgressAndItsButtonCallsBack() {
		ProgressDialog progress = new ProgressDialog(activity);
		// The last argument sets the bar's maximum to 200, as the assertion below shows.
		progress.show("Saving", "Saving GIF", "Cancel", count, 200);
		AlertDialog d = latest();
		assertEquals("Saving GIF", message(d));
		// Progress and message can be changed while the dialog is showing; both are read back from
		// the dialog's own views.
		progress.setProgress(50);
		progress.setMessage("3 / 10");
		ProgressBar bar = d.findViewById(R.id.progressBar);
		assertEquals(200, bar.getMax());
		assertEquals(50, bar.getProgress());
		assertEquals("3 / 10", ((TextView) d.findViewById(R.id.textViewProgress)).getText().toString());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, clicks);
	}

	private int completed, timeouts;
	private boolean done;

	private LoadingDialog showLoading() {
		LoadingDialog loading = new LoadingDialog(activity);
		// The dialog asks this supplier on each poll whether the wait is over; the test flips done
		// to end it.
		loading.setCompletionCheck(() -> done);
		loading.setCallback(new LoadingCallback() {
			public void onTimeout() { timeouts++; }
			public void onComplete() { completed++; }
		});
		// The click handler is attached to the dialog's cancel button, and it is counted in clicks
		// like the other callbacks.
		loading.show("Waiting for GPS", v -> clicks++);
		idle();
		return loading;
	}

	/** The dialog polls on a Timer thread: let its ticks reach the main looper. */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Retries up to 50 times at 100 ms, about 5 s in all, idling the main looper between tries
		// so posted ticks run.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void loadingDialogEndsOnCompletionAndReportsTimeout() throws Exception {
		LoadingDialog loading = showLoading();
		assertEquals("Waiting for GPS", ((TextView) loading.dialog.findViewById(R.id.textViewStatus)).getText().toString());
		loading.dialog.findViewById(R.id.buttonCancel).performClick();
		assertEquals(1, clicks);
		// Cancel does not end the wait on its own: after 200 ms neither completion nor timeout has
		// been reported.
		Thread.sleep(200);
		idle();
		assertEquals(0, completed + timeouts);
		done = true;
		// Sleeping without idling lets several timer ticks queue on the main looper; completed
		// must still reach exactly 1.
		Thread.sleep(300); // polls queue up while the main thread is busy
		waitFor(() -> completed > 0);
		assertEquals(1, completed);
		assertFalse(loading.dialog.isShowing());

		done = false;
		loading = showLoading();
		// Moves the private start time 61.5 s into the past, so the next poll sees the wait as
		// expired without waiting in real time.
		ReflectionHelpers.setField(loading, "startTime", System.currentTimeMillis() - 61_500);
		Thread.sleep(300);
		waitFor(() -> timeouts > 0);
		assertEquals(1, timeouts);
		// A timeout leaves the dialog open but hides imageView1; the test dismisses it by hand.
		assertTrue(loading.dialog.isShowing());
		assertEquals(View.GONE, loading.dialog.findViewById(R.id.imageView1).getVisibility());
		loading.dismiss();
	}

	@Test
	public void gpsHelpShowsTheHelpWithTheGivenButton() {
		new GpsHelpDialog(activity).showHelp("Got it");
		AlertDialog d = latest();
		ArrayList<View> found = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.mt_gps_help), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertEquals("Got it", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
	}

	@Test
	public void ratingDialogThanksLowStarsAndOpensTheStoreForHighOnes() {
		// Two stars show a thanks toast, open no store page, and still record the "rated" flag in
		// the default preferences.
		new RatingDialog(activity, "com.example.app", "rated").showDefault();
		latest().findViewById(R.id.imageButton2Star).performClick();
		assertEquals(activity.getString(R.string.thanks_for_rating), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rated", false));

		// Clearing the preferences removes the "rated" flag, so the dialog can be shown again for
		// the high-rating case.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		new RatingDialog(activity, "com.example.app", "rated").showDefault();
		AlertDialog d = latest();
		assertEquals(activity.getString(R.string.your_rating), message(d));
		d.findViewById(R.id.imageButton4Star).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		// Four stars open the store page for the package name passed to the constructor, then mark
		// it rated and dismiss the dialog.
		assertEquals("market://details?id=com.example.app", store.getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rated", false));
		assertFalse(d.isShowing());
	}

	@Test
	public void whatsNewShowsOncePerVersionCodeAfterMarkShown() {
		WhatsNewDialog whatsNew = new WhatsNewDialog(activity);
		// Before markShown the dialog appears on every call; the raw resource argument is used
		// only as the content to show.
		whatsNew.showDefault("What's new", "OK", android.R.raw.loaderror, null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		whatsNew.showDefault("What's new", "OK", android.R.raw.loaderror, null);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		whatsNew.markShown();
		whatsNew.showDefault("What's new", "OK", android.R.raw.loaderror, null);
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// Raising the installed versionCode makes the earlier markShown stale, so the dialog shows
		// once more.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode++;
		whatsNew.showDefault("What's new", "OK", android.R.raw.loaderror, null);
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}
}
