/*
 * Robolectric tests for DateUtility.stampPhoto. Each one stamps a black 900x600 photo using
 * settings built by style() and reads back the saved JPEG. box() finds the bounding box of pixels
 * where one colour channel dominates. This shows where the red text, the blue shadow and a green
 * logo landed, and how large they are. Other tests check which text lines are added and which EXIF
 * tags are written.
 */
package com.garretra.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import com.garretra.camera.settings.StampPrefs;
import com.garretra.camera.settings.TextStyle;
import com.garretra.middletier.util.StringResources;
import com.garretra.timestampcamera.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * NATIVE mode renders and decodes real pixels, which the box measurements need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateUtilityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fixed date, format 5, size mode 3 at size 40, red text, a blue shadow of size 1, upright
     * orientation, and a new temp file for the output.
     */
    private TextStyle style(int position) throws IOException {
        TextStyle s = new TextStyle();
        s.setDateTime("2021:03:04 05:06:07");
        s.setDateFormat(5);
        s.setPosition(position);
        s.setExifOrientation(1);
        s.setTextSizeMode(3);
        s.setTextSize(40);
        s.setAutoPadding(true);
        s.setTextColor(Color.RED);
        s.setShadowColor(Color.BLUE);
        s.setShadowSize(1);
        s.setFilePath(tmp.newFile().getPath());
        return s;
    }

    /** Stamps a black 900x600 photo and decodes the saved JPEG. */
    private Bitmap stamp(TextStyle s) throws IOException {
        // A black photo means every coloured pixel comes from the stamp.
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        // stampPhoto returns the path it saved to, which must be the style's path.
        assertEquals(s.getFilePath(), DateUtility.stampPhoto(photo, s));
        byte[] jpeg = Files.readAllBytes(Paths.get(s.getFilePath()));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Indexes into the {red, green, blue} array in box.
     */
    private static final int RED = 0, GREEN = 1, BLUE = 2;

    /** {minX, minY, maxX, maxY} of the pixels where channel k stands out; maxX -1 when none. */
    private static int[] box(Bitmap b, int k) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // The minimums start at the image size and the maximums at -1, so no hits leaves maxX at
        // -1.
        int[] r = {w, h, -1, -1};
        for (int i = 0; i < px.length; i++) {
            int[] c = {Color.red(px[i]), Color.green(px[i]), Color.blue(px[i])};
            // A pixel counts when its channel is above 120 and beats both other channels by more
            // than 60. Red (255,0,0) counts. A JPEG fringe pixel (150,120,120) does not, because
            // 150 - 120 = 30.
            if (c[k] > 120 && c[k] - Math.max(c[(k + 1) % 3], c[(k + 2) % 3]) > 60) {
                int x = i % w, y = i / w;
                r[0] = Math.min(r[0], x); r[1] = Math.min(r[1], y);
                r[2] = Math.max(r[2], x); r[3] = Math.max(r[3], y);
            }
        }
        return r;
    }

    /** col 0 left, 1 right, 2 centre; row 0 top, 1 bottom */
    private static void assertPlaced(Bitmap b, int col, int row, String what) {
        int[] r = box(b, RED);
        assertTrue(what + " drawn in red", r[2] >= 0);
        assertTrue(what + " has a blue border", box(b, BLUE)[2] >= 0);
        // Box centre as a fraction of the size. For example, x from 20 to 220 on width 900 gives
        // 120/900 ≈ 0.13, which is below 0.4 and so counts as left.
        float cx = (r[0] + r[2]) / 2f / b.getWidth(), cy = (r[1] + r[3]) / 2f / b.getHeight();
        assertTrue(what + " x " + cx, col == 0 ? cx < 0.4f : col == 1 ? cx > 0.6f : Math.abs(cx - 0.5f) < 0.1f);
        assertTrue(what + " y " + cy, row == 0 ? cy < 0.3f : cy > 0.7f);
    }

    @Test
    public void stampLandsAtEachPositionInColourWithBorderAlsoOnRotatedPhoto() throws IOException {
        // Positions 0 to 5 are expected at lower left, lower right, upper left, upper right, lower
        // centre and upper centre.
        int[][] place = {{0, 1}, {1, 1}, {0, 0}, {1, 0}, {2, 1}, {2, 0}};
        for (int p = 0; p < 6; p++) {
            assertPlaced(stamp(style(p)), place[p][0], place[p][1], "position " + p);
        }
        TextStyle s = style(0);
        // With a 90° EXIF rotation, the stamp must sit lower left only after the saved pixels are
        // turned upright.
        s.setExifOrientation(ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap saved = stamp(s);
        Matrix m = new Matrix();
        m.postRotate(90);
        Bitmap upright = Bitmap.createBitmap(saved, 0, 0, saved.getWidth(), saved.getHeight(), m, true);
        assertPlaced(upright, 0, 1, "rotated lower left");
    }

    @Test
    public void sizeModesAndShrinkToFitChangeTheDrawnSize() throws IOException {
        int[] widths = new int[3];
        for (int mode = 0; mode < 3; mode++) {
            TextStyle s = style(0);
            // The shadow is turned off, so only the red text is drawn.
            s.setShadow(false);
            s.setTextSizeMode(mode); // large, medium, small
            int[] r = box(stamp(s), RED);
            widths[mode] = r[2] - r[0];
        }
        assertTrue(widths[0] > widths[1] && widths[1] > widths[2]);
        TextStyle s = style(0);
        s.setTextSize(300); // too wide for the photo
        int[] cut = box(stamp(s), RED);
        s = style(0);
        s.setTextSize(300);
        s.setAutoFitText(true);
        int[] fit = box(stamp(s), RED);
        // Uncut text is taller than 200 px. Fitted text is under 150 px tall and ends before the
        // right edge at 899.
        assertTrue(cut[3] - cut[1] > 200 && fit[3] - fit[1] < 150 && fit[2] < 899);
    }

    @Test
    public void noDateFormatStampsOnlyTheCustomLines() throws IOException {
        TextStyle s = style(0);
        // Format -1 stamps no date, so no red pixel is found.
        s.setDateFormat(-1);
        assertEquals(-1, box(stamp(s), RED)[2]);
        s = style(0);
        s.setDateFormat(-1);
        s.setHasCustomText(true);
        s.setCustomText("Note");
        int[] r = box(stamp(s), RED);
        // Custom text alone still lands lower left: its bottom is below y 500 of 600.
        assertTrue(r[2] > 0 && r[3] > 500);
    }

    @Test
    public void locationLinesAndCityAreStampedButUnavailableTextsAreNot() throws IOException {
        Location loc = new Location("gps");
        loc.setLatitude(52.5);
        loc.setLongitude(-13.25);
        TextStyle s = style(0);
        s.setLocationEnabled(true);
        s.setLocation(loc);
        // The lines follow the list order: "0" is decimal, "3" is degrees-minutes-seconds, "1" is
        // the city.
        s.setLocationTypes("0|3|1");
        s.setCityName("Berlin");
        s.setHasCustomText(true);
        s.setCustomText("Note");
        stamp(s);
        // The location lines are appended to the custom text. Decimals use five places, 52.5
        // becomes 52°30'0.0"N, and -13.25 becomes 13°15'0.0"W.
        assertEquals("Note\n52.50000  -13.25000\n52°30'0.0\"N  13°15'0.0\"W\nBerlin", s.getCustomText());
        for (int text : new int[] {R.string.city_name_unavailable, R.string.gps_not_available}) {
            s = style(0);
            s.setLocationEnabled(true);
            s.setLocation(loc);
            s.setLocationTypes("1");
            // A city name equal to either unavailable text adds no line, so the custom text stays
            // null.
            s.setCityName(StringResources.getString(text));
            stamp(s);
            assertNull(s.getCustomText());
        }
    }

    @Test
    public void logoIsDrawnAboveTheText() throws IOException {
        // Position 0 is lower left and position 3 is upper right. The logo must sit above the text
        // in both.
        for (int p : new int[] {0, 3}) {
            TextStyle s = style(p);
            Bitmap logo = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.GREEN);
            s.setBitmap(logo);
            s.setOverlayEnabled(true);
            Bitmap saved = stamp(s);
            int[] text = box(saved, RED), green = box(saved, GREEN);
            // The logo is 30 px tall, must not be cropped below 28 px, and must end above the
            // text's top.
            assertTrue("logo at " + p, green[1] > 0 && green[3] < text[1] && green[3] - green[1] >= 28);
            // The logo aligns with the text's left edge at position 0 and its right edge at
            // position 3, within 10 px.
            assertTrue("logo beside text at " + p, Math.abs(p == 0 ? green[0] - text[0] : green[2] - text[2]) < 10);
        }
    }

    @Test
    public void savedJpegCarriesDateOrientationGpsAndComment() throws IOException {
        // The EXIF comment is read from the default prefs by StampPrefs.load, so it is written
        // first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("exifComment", "by test").commit();
        StampPrefs.load(RuntimeEnvironment.getApplication());
        Location loc = new Location("gps");
        loc.setLatitude(52.5);
        loc.setLongitude(-13.25);
        TextStyle s = style(1);
        s.setExifOrientation(ExifInterface.ORIENTATION_ROTATE_90);
        s.setLocationEnabled(true);
        s.setLocation(loc);
        s.setLocationTypes("0");
        stamp(s);
        ExifInterface exif = new ExifInterface(s.getFilePath());
        assertEquals("2021:03:04 05:06:07", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        // 6 is the EXIF orientation value for a 90° rotation.
        assertEquals(6, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(52.5, latLong[0], 1e-4);
        assertEquals(-13.25, latLong[1], 1e-4);
        assertTrue(exif.getAttribute(ExifInterface.TAG_USER_COMMENT).contains("by test"));
    }
}
