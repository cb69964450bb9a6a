/*
 * Tests the burst-frame picker on three small JPEGs written to a cache folder. start passes their
 * paths, the angle and the output folder. tick clicks each frame's checkbox, and the tests then
 * save the picked frames as JPEGs or as a GIF and check the files written. AsyncTasks run inline
 * unless a test holds them, so saves finish at the next idle. gifFrames walks the saved GIF's
 * block structure to count frames and read the first delay.
 */
package com.garretra.silentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretra.timestampcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BurstShotsSelectActivityTest {
    /**
     * frames holds the source frames and is the folder cancel deletes; pictures is where saves are
     * written.
     */
    private File frames, pictures;
    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        frames = new File(RuntimeEnvironment.getApplication().getCacheDir(), "burst");
        pictures = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Saved");
        frames.mkdirs();
        for (int i = 0; i < 3; i++) {
            File f = new File(frames, "T_BS_7_" + i + ".jpg");
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // Each frame gets a different shade, so the three frames are distinct images.
            b.eraseColor(0xff000000 | (0x50 * (i + 1)) << 8);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getPath());
        }
    }

    private BurstShotsSelectActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BurstShotsSelectActivity.class)
                .putStringArrayListExtra("PhotoPaths", paths).putExtra("CurrentAngle", 0)
                .putExtra("PictureDirectory", pictures.getPath());
        return Robolectric.buildActivity(BurstShotsSelectActivity.class, intent).setup().get();
    }

    private static void tick(BurstShotsSelectActivity a, int... positions) {
        Gallery gallery = a.findViewById(R.id.galleryBurstShots);
        for (int p : positions) {
            View item = gallery.getAdapter().getView(p, null, gallery);
            ((ViewGroup) item).getChildAt(1).performClick();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTheTickedFramesAndRecoversAfterAFailedSave() throws IOException {
        BurstShotsSelectActivity a = start();
        TextView selection = a.findViewById(R.id.textViewSelection);
        // Saving with nothing ticked only shows the no-selection toast.
        a.savePhotos(null);
        assertEquals(a.getString(R.string.no_photo_selected), ShadowToast.getTextOfLatestToast());
        a.selectAllPhotos(null);
        assertEquals("3/3", selection.getText().toString());
        a.unselectAllPhotos(null);
        tick(a, 0, 2);
        assertEquals("2/3", selection.getText().toString());

        // Frame 2's file is removed, so the next save of frames 0 and 2 fails and an error dialog
        // shows; the bytes are kept to restore it.
        File third = new File(paths.get(2));
        byte[] jpeg = Files.readAllBytes(third.toPath());
        third.delete();
        a.savePhotos(null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the file restored, the same selection saves. Only the ticked frames 0 and 2 are
        // copied, and each saved file is passed to the media scanner.
        Files.write(third.toPath(), jpeg);
        a.savePhotos(null);
        idle();
        assertEquals(a.getString(R.string.photos_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(pictures, "T_BS_7_0.jpg").exists());
        assertFalse(new File(pictures, "T_BS_7_1.jpg").exists());
        File saved = new File(pictures, "T_BS_7_2.jpg");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    @Test
    public void savesAGifOfTheTickedFramesAtTheChosenSizeAndRate() throws IOException {
        BurstShotsSelectActivity a = start();
        tick(a, 1, 2);
        a.saveGIF(null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) options.findViewById(R.id.radioGroupResolution)).check(R.id.radioResolutionHalf);
        ((SeekBar) options.findViewById(R.id.seekBarFRS)).setProgress(8);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        File[] gifs = new File(pictures, "GIF").listFiles();
        assertEquals(1, gifs.length);
        byte[] gif = Files.readAllBytes(gifs[0].toPath());
        // Bytes 6 and 7 are the GIF's logical screen width, little-endian: 32 is half of the
        // 64-pixel frames.
        assertEquals(32, (gif[6] & 0xff) | (gif[7] & 0xff) << 8);
        int[] framesAndDelay = gifFrames(gif);
        assertEquals(2, framesAndDelay[0]);
        // The first frame's delay is 10 hundredths of a second, so each frame lasts 0.1 s at
        // setting 8.
        assertEquals(10, framesAndDelay[1]);
        assertNotNull(BitmapFactory.decodeFile(gifs[0].getPath()));
    }

    @Test
    public void aGifSavedOverARotationFinishesAndFullSizeFramesArePreviewedToFitTheScreen() throws IOException {
        try (FileOutputStream out = new FileOutputStream(paths.get(0))) {
            // A full-size first frame checks that both the first preview and a gallery click scale
            // the bitmap to fit the screen.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BurstShotsSelectActivity a = start();
        ImageView preview = a.findViewById(R.id.imageViewPhoto);
        int screen = Math.max(a.getResources().getDisplayMetrics().widthPixels, a.getResources().getDisplayMetrics().heightPixels);
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() <= screen);
        preview.setImageBitmap(null);
        Gallery gallery = a.findViewById(R.id.galleryBurstShots);
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() <= screen);

        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tick(a, 1, 2);
        a.saveGIF(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is recreated while the GIF task is still held, so the task finishes after
        // its first activity is gone; exactly one GIF must still be written.
        a.recreate();
        idle();
        held.get(0).run();
        idle();
        assertEquals(1, new File(pictures, "GIF").listFiles().length);
    }

    /** Counts a GIF's image blocks; also gives the first frame's delay in 1/100 s. */
    private static int[] gifFrames(byte[] g) {
        // Skips the 6-byte header and 7-byte screen descriptor. If bit 0x80 of byte 10 is set, it
        // also skips the global colour table of 3 * 2^(n+1) bytes, where n is the low three bits.
        int i = 13 + ((g[10] & 0x80) != 0 ? 3 << ((g[10] & 7) + 1) : 0);
        int count = 0, delay = -1;
        // 0x3B is the GIF trailer; every block before it is either an extension (0x21) or an image
        // descriptor.
        while (g[i] != 0x3B) {
            if (g[i] == 0x21) {
                // 0xF9 marks a graphic control extension, whose delay is the little-endian pair
                // after its size and flags bytes; only the first one is kept.
                if ((g[i + 1] & 0xff) == 0xF9 && delay < 0) delay = (g[i + 4] & 0xff) | (g[i + 5] & 0xff) << 8;
                i += 2;
            } else {
                count++;
                int packed = g[i + 9];
                // Skips the 10-byte image descriptor, any local colour table given by its packed
                // byte, and the one-byte LZW code size.
                i += 10 + ((packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0) + 1;
            }
            while (g[i] != 0) i += (g[i] & 0xff) + 1;
            i++;
        }
        return new int[] {count, delay};
    }

    @Test
    public void cancelDeletesTheFramesFolder() {
        BurstShotsSelectActivity a = start();
        // Confirming cancel deletes the whole frames folder and finishes the activity.
        a.cancelSave(null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(frames.exists());
        assertTrue(a.isFinishing());
    }
}
