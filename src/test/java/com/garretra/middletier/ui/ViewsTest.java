/*
 * Exercises the small custom views directly, without any layout of their own: MovieView, TitleBar,
 * OnOffSwitch and AdvancedSeekBar. Movie has a shadow that accepts any stream starting with
 * "GIF8". It counts draws and records the last setTime, so the playback test can check which frame
 * time MovieView asks for as the shadow clock advances. The other tests feed the views clicks and
 * attribute sets and check the text, drawables and listener calls that result.
 */
package com.garretra.middletier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretra.middletier.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewsTest.ShadowGifMovie.class)
public class ViewsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One plain activity, built once per test instance, is the Context for every view these tests
	 * create.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Robolectric has no GIF decoder behind Movie: this one takes a GIF stream as a movie of duration ms. */
	@Implements(Movie.class)
	public static class ShadowGifMovie {
		/**
		 * Static counters shared between the shadow and the test. Within the playback test they
		 * are running totals, and duration is the value that duration() reports for every decoded
		 * movie.
		 */
		static int time = -1, draws, duration = 1000;

		@Implementation
		protected static Movie decodeStream(InputStream is) throws IOException {
			byte[] head = new byte[4];
			// Any stream that is shorter than four bytes or does not start with the GIF signature
			// yields no movie, which is how the jpg case gets null.
			if (is.read(head) < 4 || !new String(head).equals("GIF8")) return null;
			// Movie has no public constructor, so one is made reflectively. The long argument only
			// satisfies that constructor's signature.
			return ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
		}
		@Implementation protected int duration() { return duration; }
		@Implementation protected boolean setTime(int t) { time = t; return true; }
		@Implementation protected void draw(Canvas c, float x, float y) { draws++; }
	}

	@Test
	public void movieViewPlaysAGifFileInALoopUntilClosed() throws Exception {
		File gif = tmp.newFile("burst.gif");
		Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs="));
		MovieView view = new MovieView(activity, null);
		// Laying out at 200x200 gives the view a size, so draw reaches its drawing code.
		view.layout(0, 0, 200, 200);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Before open there is no movie, so drawing makes no draw call.
		assertEquals(0, ShadowGifMovie.draws);
		view.open(gif.getPath());
		view.draw(canvas);
		assertEquals(0, ShadowGifMovie.time);
		// 2500 ms after open the view asks for time 500, which is 2500 modulo the 1000 ms
		// duration, so playback wraps around to loop.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		view.draw(canvas);
		assertEquals(500, ShadowGifMovie.time);
		assertEquals(2, ShadowGifMovie.draws);
		// After close, drawing leaves the count at 2, so the closed movie is no longer drawn.
		view.close();
		view.draw(canvas);
		assertEquals(2, ShadowGifMovie.draws);

		// With a zero duration, the test expects the view still to draw, at time 0.
		ShadowGifMovie.duration = 0; // a single frame
		view.open(gif.getPath());
		view.draw(canvas);
		assertEquals(0, ShadowGifMovie.time);
		assertEquals(3, ShadowGifMovie.draws);

		// This empty file fails the GIF signature check, decodeStream gives null, and the draw
		// count stays at 3.
		view.open(tmp.newFile("photo.jpg").getPath()); // no movie in it
		view.draw(canvas);
		assertEquals(3, ShadowGifMovie.draws);
	}

	@Test
	public void titleBarTakesTitleAndIconFromXml() {
		TitleBar bar = new TitleBar(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.title, "Burst shots")
				.addAttribute(R.attr.iconSrc, "res/drawable/loading_animation.xml").build());
		assertEquals("Burst shots", ((TextView) bar.findViewById(R.id.textViewTitle)).getText().toString());
		assertNotNull(((ImageView) bar.findViewById(R.id.imageViewIcon)).getDrawable());
		// The title comes from the title attribute and the icon drawable from iconSrc, both
		// resolved while the view is constructed.
		assertNotNull(bar.getMenuButton());
	}

	@Test
	public void onOffSwitchReportsOnlyTapsAndIgnoresThemWhileDisabled() {
		OnOffSwitch sw = new OnOffSwitch(activity, null);
		ArrayList<Boolean> calls = new ArrayList<>();
		sw.setListener(calls::add);
		// setOn changes the state without calling the listener; only a tap reports.
		sw.setOn(true);
		assertTrue(calls.isEmpty());
		assertEquals("ON", sw.getText().toString());
		// A tap flips ON to OFF and reports the new value, false.
		sw.performClick();
		assertEquals("[false]", calls.toString());
		assertEquals("OFF", sw.getText().toString());
		sw.setEnabled(false);
		// While disabled, a tap neither reports nor changes the text.
		sw.performClick();
		assertEquals("[false]", calls.toString());
		assertEquals("OFF", sw.getText().toString());
	}

	@Test
	public void advancedSeekBarButtonsStepAndReportTheInnerSeekBar() {
		AdvancedSeekBar bar = new AdvancedSeekBar(activity, null);
		bar.setMax(10);
		bar.setProgress(4);
		ArrayList<Integer> reported = new ArrayList<>();
		bar.setSeekBarButtonListener((seekBar, progress) -> {
			assertTrue(seekBar == bar.getSeekBar());
			reported.add(progress);
		});
		// Child 2 steps up and child 0 steps down: from 4 they report 5, then 4, then 3, each time
		// passing the inner SeekBar.
		bar.getChildAt(2).performClick();
		bar.getChildAt(0).performClick();
		bar.getChildAt(0).performClick();
		assertEquals("[5, 4, 3]", reported.toString());
		// Disabling the composite also disables the inner SeekBar and the step button.
		bar.setEnabled(false);
		assertFalse(bar.getSeekBar().isEnabled());
		assertFalse(bar.getChildAt(2).isEnabled());
	}
}
