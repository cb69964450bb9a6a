/*
 * Exercises the video drawing and pixel helpers. Robolectric's native graphics mode makes Canvas
 * calls produce real pixels. DrawView is laid out and drawn into a 300 by 200 bitmap, and chosen
 * pixels are probed for the grid and the red timestamp. YuvUtil and ColorUtil are checked on a
 * 12-byte frame and fixed colours.
 */
package com.garretra.videocamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.garretra.videocamera.settings.VideoSettings;
import com.garretra.videocamera.ui.DrawView;
import com.garretra.videocamera.util.ColorUtil;
import com.garretra.videocamera.util.YuvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoHelpersTest {

	/**
	 * The layout must come before drawing; an unlaid view has zero size and draws nothing.
	 */
	private static Bitmap draw(DrawView view) {
		view.layout(0, 0, 300, 200);
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Scans rows 100 to 199, from left up to but not including right, for a clearly red pixel: red
	 * above 150 and green below 60. White grid lines and grey edges do not count.
	 */
	private static boolean hasRed(Bitmap bitmap, int left, int right) {
		for (int x = left; x < right; x++)
			for (int y = 100; y < 200; y++)
				if (Color.red(bitmap.getPixel(x, y)) > 150 && Color.green(bitmap.getPixel(x, y)) < 60) return true;
		return false;
	}

	@Test
	public void drawViewDrawsGridAndTheStampWhereVideoSettingsSay() {
		DrawView view = new DrawView(RuntimeEnvironment.getApplication(), null);
		view.setDrawGrid(true);
		Bitmap grid = draw(view);
		assertEquals(0xFFFFFF, grid.getPixel(150, 200 / 3) & 0xFFFFFF);   // a white grid line
		// Alpha 0 in the middle, which lies on no third line, shows that the view paints no
		// background of its own.
		assertEquals(0, grid.getPixel(150, 100));

		VideoSettings.setTextColor(Color.RED);
		VideoSettings.setStampPosition(0);
		view.setDrawGrid(false);
		view.setTimeStamp("2026/12/15 10:00");
		assertEquals(false, hasRed(draw(view), 0, 150));   // only while recording
		view.setRecording(true);
		Bitmap left = draw(view);
		assertEquals(true, hasRed(left, 0, 150));
		assertEquals(false, hasRed(left, 150, 300));
		// Only the static setting changes, with no call on the view, so the view must read
		// VideoSettings each time it draws.
		VideoSettings.setStampPosition(1);
		assertEquals(true, hasRed(draw(view), 150, 300));
	}

	@Test
	public void nv21ChromaIsDeinterleavedAndSwappedAndColoursConverted() {
		byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 30, 40};
		// A 4 by 2 frame has 8 luma bytes, then V,U pairs (10,20) and (30,40). Deinterleaving
		// copies the luma and then writes all U bytes (20,40) followed by all V bytes (10,30).
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 20, 40, 10, 30},
				YuvUtil.deinterleaveChroma(nv21, new byte[12], 4, 2));
		// The swap works in place, so it gets a clone; each pair is reversed, V,U becoming U,V.
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 40, 30}, YuvUtil.swapChroma(nv21.clone(), 4, 2));

		assertEquals(Color.rgb(160, 160, 160), ColorUtil.darken(Color.rgb(200, 200, 200)));
		assertEquals(Color.rgb(255, 255, 255), ColorUtil.lighten(Color.rgb(255, 255, 255)));
		// Only requires that white gets some colour other than white back.
		assertNotEquals(Color.WHITE, ColorUtil.contrastingShade(Color.WHITE));
		assertEquals(Color.rgb(105, 255, 0), ColorUtil.mixColors(Color.rgb(10, 100, 200), Color.rgb(200, 120, 200)));
	}
}
