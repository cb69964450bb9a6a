/*
 * Exercises the autograph screen under Robolectric with native graphics. Each test writes a real
 * JPEG that has a known blue dot and EXIF orientation, starts the activity on it through the
 * "photoPath" extra, and draws strokes with synthetic touch events. It then checks the saved file,
 * the dialogs and the button visibility. setUp makes AsyncTask work run inline, registers an
 * in-process "media" provider whose row count the trial test sets through signedInMediaStore,
 * clears the activity's static savedStrokes and points AppConfig's output folder at a fresh
 * temporary directory, so no test sees files or strokes left by another.
 */
package com.garretra.cameraautograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.cameraautograph.common.AppConfig;
import com.garretra.middletier.utility.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutographActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Number of rows Media.query returns; it is static so a test can change it after the provider
	 * is registered, and setUp puts it back to 0.
	 */
	static int signedInMediaStore;
	/**
	 * Fresh, empty folder for each test; every save is expected to land here.
	 */
	File outDir;

	/** The device's MediaStore: counts signed images, answers scans. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every query with one "_id" column and signedInMediaStore rows numbered from 0,
		 * whatever the URI, projection or selection, so the cursor's count always equals that
		 * field.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			for (int i = 0; i < signedInMediaStore; i++) c.addRow(new Object[] { i });
			return c;
		}
		public Bundle call(String m, String arg, Bundle extras) { return new Bundle(); }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// Runs AsyncTask work synchronously on the calling thread, so a save completes inside
		// performClick; the rotation test later swaps this for a list that holds the work back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Media media = new Media();
		// The provider is attached to the application context before it is registered, so it has a
		// context when the resolver routes "media" queries to it.
		media.attachInfo(RuntimeEnvironment.getApplication(), null);
		ShadowContentResolver.registerProviderInternal("media", media);
		signedInMediaStore = 0;
		// These are static settings that outlive a test, so they are reset here: trial off and no
		// strokes carried over from a previous activity.
		AppConfig.trial = false;
		AutographActivity.savedStrokes = null;
		outDir = tmp.newFolder("signed");
		AppConfig.outputDir = outDir.getPath();
		// The stroke colour is stored as the decimal string of the ARGB int; the EXIF test looks
		// for this green in the saved file.
		SharedPrefs.putString(RuntimeEnvironment.getApplication(), "AUTO_GRAPH_COLOR", "" + Color.GREEN);
	}

	/** An 800x600 white photo with a blue dot at (600, 150), EXIF orientation as given. */
	File photo(String name, int orientation) throws Exception {
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		// A radius-30 dot at (600, 150) gives the only blue pixels in the photo; signOnDot finds
		// it on screen, and the saved file is checked at these same coordinates.
		c.drawCircle(600, 150, 30, p);
		File f = new File(tmp.getRoot(), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			// The JPEG is written first and the orientation tag is then written into the file in
			// place, so the pixel data stays 800x600 landscape whatever the tag says.
			b.compress(Bitmap.CompressFormat.JPEG, 95, o);
		}
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
		exif.saveAttributes();
		return f;
	}

	<T extends AutographActivity> T start(Class<T> type, File photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("photoPath", photo.getPath());
		// setup() drives the activity to resumed; idle() then runs whatever it posted to the main
		// looper, so the photo is shown before the test touches the view.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void stroke(View v, float x, float y) {
		// The stroke is 8 px wide and centred on (x, y): down at x-4 at 0 ms, move at x at 10 ms,
		// up at x+4 at 20 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 4, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 4, y, 0));
	}

	/** Draws a stroke over the blue dot where the screen shows it. */
	static void signOnDot(AutographActivity a) {
		View v = a.signatureView;
		// Renders the view as the user would see it, scaling and rotation included, so the dot's
		// screen position is measured rather than computed.
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		long sx = 0, sy = 0, n = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++) {
				int c = shot.getPixel(x, y);
				// Sums the coordinates of strongly blue pixels, for example (10, 20) and (12, 22)
				// give a centroid of (11, 21); if no pixel qualifies, the assertion fails before a
				// stroke is drawn.
				if (Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60) { sx += x; sy += y; n++; }
			}
		assertTrue(n > 0);
		stroke(v, sx / (float) n, sy / (float) n);
	}

	/**
	 * Walks depth-first, root included, and appends matches in tree order; the colour test relies
	 * on this order to take the first four SeekBars as the ARGB channels.
	 */
	static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	static List<TextView> dialogTexts() {
		// Searches only the most recently shown dialog, so a dialog opened earlier in the same
		// test is ignored.
		return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, new ArrayList<TextView>());
	}

	static String dialogText() {
		StringBuilder sb = new StringBuilder();
		// Joins every TextView in the dialog, title, message and buttons alike, so contains()
		// matches text wherever it appears.
		for (TextView t : dialogTexts()) sb.append(t.getText()).append('\n');
		return sb.toString();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	File save(AutographActivity a) {
		a.saveButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null only when the activity never set outputPath; after a failed write the path
		// is still returned even though no file exists.
		return a.outputPath == null ? null : new File(a.outputPath);
	}

	@Test
	public void strokesLandOnTheSamePlaceOfTheFullSizeCopyWithExif() throws Exception {
		// With ORIENTATION_ROTATE_90 the screen shows the photo turned, so the stroke falls on
		// different screen coordinates, yet it must still cover file pixel (600, 150).
		for (int orientation : new int[] { ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90 }) {
			AutographActivity a = start(AutographActivity.class, photo("p" + orientation + ".jpg", orientation));
			signOnDot(a);
			File out = save(a);
			assertTrue(a.isFinishing());
			// The output keeps the photo's base name, gains the "_AAAGC" suffix and goes into
			// AppConfig.outputDir.
			assertEquals(new File(outDir, "p" + orientation + "_AAAGC.jpg"), out);
			Bitmap saved = BitmapFactory.decodeFile(out.getPath());
			assertEquals(800, saved.getWidth());
			assertEquals(600, saved.getHeight());
			// The dot pixel must now be the green set in setUp rather than blue, while (100, 500),
			// far from the stroke, must stay near white.
			int dot = saved.getPixel(600, 150), far = saved.getPixel(100, 500);
			assertTrue(Integer.toHexString(dot), Color.green(dot) > 200 && Color.blue(dot) < 100);
			assertTrue(Integer.toHexString(far), Color.red(far) > 230 && Color.blue(far) > 230);
			// The saved copy keeps the source orientation tag, so viewers turn it the same way as
			// the original.
			assertEquals(orientation, new ExifInterface(out.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
		}
	}

	@Test
	public void aFailedWriteIsReportedAndASaveRunningOverARotationStillWrites() throws Exception {
		File photo = photo("e.jpg", 1);
		// "full" is created as a regular file, so the output folder would sit beneath a file and
		// cannot be created; the write must fail.
		AppConfig.outputDir = new File(tmp.newFile("full"), "signed").getPath();
		AutographActivity a = start(AutographActivity.class, photo);
		stroke(a.signatureView, 100, 200);
		save(a);
		// A failed write leaves the activity open and shows a dialog that names the path it tried.
		assertFalse(a.isFinishing());
		assertTrue(dialogText().contains(a.outputPath));

		AppConfig.outputDir = outDir.getPath();
		List<Runnable> held = new ArrayList<>();
		// From here the executor only collects tasks, so save() queues the write without running
		// it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		AutographActivity b = start(AutographActivity.class, photo);
		stroke(b.signatureView, 100, 200);
		save(b);
		// The activity is destroyed and rebuilt while its write is still pending; running the held
		// task afterwards must still produce a decodable file.
		b.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		held.get(0).run();
		assertNotNull(BitmapFactory.decodeFile(new File(outDir, "e_AAAGC.jpg").getPath()));
	}

	@Test
	public void colourAndWidthChoicesPersist() throws Exception {
		File photo = photo("c.jpg", 1);
		AutographActivity a = start(AutographActivity.class, photo);
		a.findViewById(R.id.imageButtonColor).performClick();
		List<SeekBar> argb = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>());
		// Sets the four channel bars to 0xff, 0x12, 0x34, 0x56, which the later assertion expects
		// back as the colour 0xff123456.
		for (int i = 0; i < 4; i++) argb.get(i).setProgress(new int[] { 0xff, 0x12, 0x34, 0x56 }[i]);
		// Finds the confirm button by the platform OK label, because the colour dialog's buttons
		// are located by their text.
		for (TextView t : dialogTexts()) if (t.getText().toString().equals(text(android.R.string.ok))) t.performClick();
		a.findViewById(R.id.imageButtonStrokeWidth).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.seekBarStrokeWidth)).setProgress(20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A new activity instance reads the choices, so they must come from persistent storage,
		// not from the first instance.
		AutographActivity b = start(AutographActivity.class, photo);
		stroke(b.signatureView, 100, 200);
		assertEquals(0xff123456, b.signatureView.strokes.get(0).getColor());
		// Width progress 20 must produce a stroke width of 22f.
		assertEquals(22f, b.signatureView.strokes.get(0).getWidth(), 0);
	}

	@Test
	public void undoRemovesTheLastStrokeAndClearRemovesAll() throws Exception {
		AutographActivity a = start(AutographActivity.class, photo("u.jpg", 1));
		// With no strokes the save button is hidden; the first stroke makes it visible.
		assertEquals(View.GONE, a.saveButton.getVisibility());
		stroke(a.signatureView, 100, 200);
		stroke(a.signatureView, 150, 200);
		assertEquals(View.VISIBLE, a.saveButton.getVisibility());
		a.undoButton.performClick();
		assertEquals(1, a.signatureView.strokes.size());
		// One stroke remains after undo, so undo stays available.
		assertEquals(View.VISIBLE, a.undoButton.getVisibility());
		stroke(a.signatureView, 150, 200);
		a.clearButton.performClick();
		assertEquals(0, a.signatureView.strokes.size());
		assertEquals(View.GONE, a.saveButton.getVisibility());
		assertEquals(View.GONE, a.undoButton.getVisibility());
	}

	@Test
	public void backLeavesAtOnceWithoutStrokesAndAsksFirstWithStrokes() throws Exception {
		File photo = photo("b.jpg", 1);
		AutographActivity a = start(AutographActivity.class, photo);
		// With nothing drawn, back finishes the activity with no confirmation.
		a.onBackPressed();
		assertTrue(a.isFinishing());

		AutographActivity b = start(AutographActivity.class, photo);
		stroke(b.signatureView, 100, 200);
		b.onBackPressed();
		assertFalse(b.isFinishing());
		assertTrue(dialogText().contains(text(R.string.exit_without_saving)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the exit finishes the activity, and nothing is written to the output folder.
		assertTrue(b.isFinishing());
		assertEquals(0, outDir.list().length);
	}

	@Test
	public void trialRefusesTheSixthSaveCountedInPrefsOrMediaStore() throws Exception {
		File photo = photo("t.jpg", 1);
		// The counter is a decimal string; at "4", one more save is allowed and it becomes "5".
		SharedPrefs.putString(RuntimeEnvironment.getApplication(), "NUM_PICS_SIGNED", "4");
		AutographActivity a = start(AutographActivityTrial.class, photo);
		stroke(a.signatureView, 100, 200);
		assertNotNull(save(a));
		assertEquals("5", SharedPrefs.getString(RuntimeEnvironment.getApplication(), "NUM_PICS_SIGNED"));

		AutographActivity b = start(AutographActivityTrial.class, photo);
		stroke(b.signatureView, 100, 200);
		// The sixth save is refused: nothing is written, save() gets null, the activity stays open
		// and the trial-over dialog shows.
		assertNull(save(b));
		assertFalse(b.isFinishing());
		assertTrue(dialogText().contains(text(R.string.autograph_trial_over)));

		// Prefs reset, but five signed images stand in MediaStore.
		SharedPrefs.putString(RuntimeEnvironment.getApplication(), "NUM_PICS_SIGNED", "0");
		// The prefs count is back at 0, but the provider reports five rows, and that alone must
		// still refuse the save.
		signedInMediaStore = 5;
		AutographActivity c = start(AutographActivityTrial.class, photo);
		stroke(c.signatureView, 100, 200);
		assertNull(save(c));
		// Only the file from the first, allowed save exists.
		assertEquals(1, outDir.list().length);
	}

	@Test
	public void opensASharedPhotoAndReportsOneThatCannotBeDecoded() throws Exception {
		File photo = photo("s.jpg", 1);
		// A share intent carries the photo as a file URI instead of the "photoPath" extra; the
		// activity must resolve it to the plain path.
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		AutographActivity a = Robolectric.buildActivity(AutographActivity.class, share).setup().get();
		assertEquals(photo.getPath(), a.photoPath);
		assertNotNull(a.originalBitmap);

		// An empty file cannot be decoded as an image.
		File bad = tmp.newFile("bad.jpg");
		AutographActivity b = start(AutographActivity.class, bad);
		// The decode_fail string holds the placeholder "xxxxx", which is replaced with the path
		// that failed.
		assertTrue(dialogText().contains(text(R.string.decode_fail).replace("xxxxx", bad.getPath())));
		stroke(b.signatureView, 100, 200);
		// With no decoded photo, touches add no strokes.
		assertEquals(0, b.signatureView.strokes.size());

		// No provider is registered for this content authority, so the stream cannot be opened,
		// and the error names the URI string.
		Uri noFile = Uri.parse("content://com.example.files/shared/p.jpg");
		Robolectric.buildActivity(AutographActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, noFile)).setup();
		assertTrue(dialogText().contains(text(R.string.decode_fail).replace("xxxxx", noFile.toString())));
	}
}
