/*
 * Covers the burst gallery and burst viewer using a fake MediaStore provider. register writes real
 * JPEGs where the provider says they live, and records their paths and row ids newest first. The
 * gallery groups files by their burst-style names into rows and passes a burst's paths and ids to
 * BurstShotsActivity. showBurst rebuilds that hand-off directly. AsyncTasks normally run inline.
 * Two tests swap in a holding executor to control when thumbnails and loads finish. Dialog
 * confirmations and the trial flag are driven through shared statics.
 */
package com.garretra.silentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garretra.camera.settings.AppConfig;
import com.garretra.timestampcamera.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The burst gallery and the burst viewer it opens, on photos registered in MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BurstGalleryActivityTest {
    /**
     * The resolver reaches the fake provider installed in setUp, and rows() counts that provider's
     * image rows.
     */
    private ContentResolver resolver;
    /**
     * paths and ids stay in step at the same index. New entries go to the front, so index 0 is the
     * latest registered photo.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> ids = new ArrayList<>();

    @Before
    public void setUp() {
        // Background tasks run at once on the calling thread unless a test replaces the executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        // trialVersion is a static flag, so resetting it here keeps a banner test from changing
        // later tests.
        AppConfig.trialVersion = false;
    }

    /** Registers a photo in MediaStore under Pictures/Burst and writes it where MediaStore puts it. */
    private String register(String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Burst");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Inserting at the front makes both lists newest first, the order the gallery is expected
        // to pass on.
        paths.add(0, path);
        ids.add(0, uri.getLastPathSegment());
        return path;
    }

    private int rows() {
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks OK on the latest support AlertDialog, then idles so the work done after confirmation
     * completes.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsTwoBurstsNewestFirstWithTheirCountsAndOpensOne() throws IOException {
        // The three A1 frames are registered before the two B2 frames, which makes B2 the newer
        // burst.
        for (int i = 0; i < 3; i++) register("A1_BS_1_" + i + ".jpg");
        register("plain.jpg");
        // Only B2's paths and ids are kept, for comparison with what opening the first row passes
        // on.
        paths.clear();
        ids.clear();
        for (int i = 0; i < 2; i++) register("B2_BS_2_" + i + ".jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BurstGalleryActivity.class)
                .putExtra("directory", new File(paths.get(0)).getParent());
        BurstGalleryActivity a = Robolectric.buildActivity(BurstGalleryActivity.class, intent).setup().get();
        idle();

        ListView list = a.findViewById(R.id.listViewBurstShots);
        ListAdapter adapter = list.getAdapter();
        // plain.jpg forms no row, so the five burst files give exactly two rows.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // The newer burst, B2, is row 0, with its photo count as text.
        assertEquals("B2", ((TextView) row.findViewById(R.id.textViewTimestamp)).getText().toString());
        assertEquals("2 photos", ((TextView) row.findViewById(R.id.textViewBurstShotsNum)).getText().toString());
        View older = adapter.getView(1, null, list);
        assertEquals("A1 3 photos", ((TextView) older.findViewById(R.id.textViewTimestamp)).getText() + " "
                + ((TextView) older.findViewById(R.id.textViewBurstShotsNum)).getText());

        row.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(BurstShotsActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer receives B2's paths and ids newest first, the same order register keeps.
        assertEquals(paths, opened.getStringArrayListExtra("photoPaths"));
        assertEquals(ids, opened.getStringArrayListExtra("photoIDs"));
    }

    @Test
    public void aLateThumbnailTaskLeavesARowNowBoundToAnotherBurst() throws IOException {
        register("A1_BS_1_0.jpg");
        register("B2_BS_2_0.jpg");
        BurstGalleryActivity a = Robolectric.buildActivity(BurstGalleryActivity.class, new Intent()
                .putExtra("directory", new File(paths.get(0)).getParent())).setup().get();
        idle();
        ListView list = a.findViewById(R.id.listViewBurstShots);
        List<Runnable> held = new ArrayList<>();
        // From here on tasks are collected instead of run, so each thumbnail load waits until the
        // test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        View row = list.getAdapter().getView(0, null, list);
        // Rebinding the same row to position 1 queues a second load. held[0] is now stale for this
        // row, and held[1] matches its current binding.
        list.getAdapter().getView(1, row, list); // the row is recycled before its thumbnail loads
        ImageView thumbnail = ((BurstGalleryActivity.ViewHolder) row.getTag()).thumbnail;
        // The current task runs first, then the stale one. The shown bitmap must stay the same, so
        // a late load may not overwrite a row that has been rebound.
        held.get(1).run();
        idle();
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        held.get(0).run();
        idle();
        assertSame(shown, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    private BurstShotsActivity showBurst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BurstShotsActivity.class)
                .putStringArrayListExtra("photoPaths", new ArrayList<>(paths))
                .putStringArrayListExtra("photoIDs", new ArrayList<>(ids));
        return Robolectric.buildActivity(BurstShotsActivity.class, intent).setup().get();
    }

    @Test
    public void sharesThenDeletesOnePhotoThenAllWithFileAndMediaStoreRow() throws IOException {
        for (int i = 0; i < 3; i++) register("C3_BS_3_" + i + ".jpg");
        BurstShotsActivity a = showBurst();
        // paths.get(2) is the oldest of the three. The share and delete asserts treat it as the
        // photo on show.
        String shown = paths.get(2);

        // share wraps an ACTION_SEND in a chooser, with the photo as a file URI in EXTRA_STREAM.
        a.share(null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + shown), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting one photo after confirmation removes both its file and its MediaStore row (3
        // rows become 2). The others stay and the viewer stays open.
        a.deletePhoto(null);
        confirm();
        assertFalse(new File(shown).exists());
        assertEquals(2, rows());
        assertTrue(new File(paths.get(0)).exists());
        assertFalse(a.isFinishing());

        // Deleting all clears every row and file, and the viewer finishes because nothing is left
        // to show.
        a.deleteAllPhotos(null);
        confirm();
        assertEquals(0, rows());
        assertFalse(new File(paths.get(0)).exists() || new File(paths.get(1)).exists());
        assertTrue(a.isFinishing());
    }

    private static void touch(View v, int action, float x) {
        // Builds a one-pointer event at height 200 with downTime 0 and no meta state, sent
        // straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 200, 0));
    }

    @Test
    public void pagesFitTheScreenATapTogglesTheTaskBarAndASwipeTurnsThePage() throws IOException {
        register("F6_BS_6_0.jpg");
        Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // The second photo is overwritten with a 1600x1200 JPEG, so page decoding must scale it
        // down.
        try (FileOutputStream out = new FileOutputStream(register("F6_BS_6_1.jpg"))) {
            big.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BurstShotsActivity a = showBurst();
        idle();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Taking the larger display side means each page must fit whichever way the screen is
        // turned.
        int screen = Math.max(a.getResources().getDisplayMetrics().widthPixels, a.getResources().getDisplayMetrics().heightPixels);
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(i).findViewById(R.id.imageView)).getDrawable()).getBitmap();
            assertTrue(page.getWidth() + "x" + page.getHeight(), page.getWidth() <= screen && page.getHeight() <= screen);
        }

        View bar = a.findViewById(R.id.layoutTaskBar);
        int shown = bar.getVisibility();
        // A down and up at the same x is a tap, which toggles the task bar's visibility.
        touch(pager, MotionEvent.ACTION_DOWN, 150);
        touch(pager, MotionEvent.ACTION_UP, 150);
        assertTrue(shown != bar.getVisibility());
        // A drag from x 280 to 20 in 40-pixel steps turns to page 1. The bar keeps the state the
        // tap gave it, so a swipe does not count as a tap.
        touch(pager, MotionEvent.ACTION_DOWN, 280);
        for (int x = 240; x > 0; x -= 40) touch(pager, MotionEvent.ACTION_MOVE, x);
        touch(pager, MotionEvent.ACTION_UP, 20);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown != bar.getVisibility());
    }

    @Test
    public void showsBannersOnlyInTheTrialVersion() throws IOException {
        register("D4_BS_4_0.jpg");
        LinearLayout ads = showBurst().findViewById(R.id.layoutAds);
        assertEquals(0, ads.getChildCount());
        // With the trial flag set, both the viewer and the gallery add one AdView to their ads
        // container.
        AppConfig.trialVersion = true;
        for (LinearLayout layout : Arrays.asList((LinearLayout) showBurst().findViewById(R.id.layoutAds),
                Robolectric.buildActivity(BurstGalleryActivity.class, new Intent().putExtra("directory",
                        new File(paths.get(0)).getParent())).setup().get().findViewById(R.id.layoutAds))) {
            assertEquals(1, layout.getChildCount());
            assertTrue(layout.getChildAt(0) instanceof AdView);
        }
    }
}
