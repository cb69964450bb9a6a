/*
 * Runs the gallery against a fake MediaStore provider. register inserts an image row, asks the
 * provider for its DATA path and writes a real JPEG there, so both the query and the file reads
 * succeed. open starts the activity for one folder and idles the main looper, so queued work is
 * done before the asserts. The AsyncTask executor runs tasks inline, so thumbnail loads finish
 * during getView and only their posted results wait for the next idle.
 */
package com.garretra.middletier2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretra.middletier2.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    private ContentResolver resolver;
    private Uri registered;

    @Before
    public void setUp() {
        // Runs every AsyncTask on the calling thread at once, so background loads need no separate
        // thread to finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installs the fake provider under the MediaStore authority, so the activity's queries and
        // the test's inserts see the same rows.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Registers a photo in MediaStore and writes it where MediaStore puts it. */
    private String register(String folder, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        // registered keeps the URI of the latest insert, so a test can read a photo's URI right
        // after registering it.
        Uri uri = registered = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // The provider decides the file path, so it is read back from the DATA column rather than
        // built here.
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The folder under the provider's path may not exist yet, so it is created before the JPEG
        // is written.
        new File(path).getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff996633);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    private GalleryActivity open(String directory, boolean showAds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("directory", directory).putExtra("showAds", showAds).putExtra("adsID", "unit");
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Idling runs whatever the activity posted during setup, such as delivering the loaded
        // image list.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void gridShowsTheFolderImagesAndATapOpensTheViewer() throws IOException {
        String first = register("Shots", "one.jpg");
        String second = register("Shots", "two.jpg");
        Uri secondUri = registered;
        register("Other", "three.jpg");
        // Only the "Shots" folder is opened, so three.jpg in "Other" must not appear.
        GalleryActivity a = open(new File(first).getParent(), false);

        GridView grid = a.findViewById(R.id.PhoneImageGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // The later-registered photo, two.jpg, is item 0 and one.jpg is item 1, and each item is
        // the file path.
        assertEquals(second + first, "" + grid.getAdapter().getItem(0) + grid.getAdapter().getItem(1));
        ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
        // getView starts the thumbnail load. Idling delivers it, and the result is also kept as a
        // file of the same name in cacheDir.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(a.cacheDir, new File(second).getName()).exists());
        // Once the thumbnail arrives, the cell no longer shows the shared gray placeholder.
        assertNotSame(GalleryActivity.grayBitmap, ((BitmapDrawable) cell.getDrawable()).getBitmap());

        // Tapping the cell sends an ACTION_VIEW intent for that photo's MediaStore URI, not its
        // file path.
        cell.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(secondUri, view.getData());
    }

    @Test
    public void showsABannerOnlyWhenAsked() throws IOException {
        String dir = new File(register("Shots", "one.jpg")).getParent();
        // Without showAds the ads container stays empty; with it, exactly one AdView is added.
        assertEquals(0, ((LinearLayout) open(dir, false).findViewById(R.id.layoutAds)).getChildCount());
        LinearLayout ads = open(dir, true).findViewById(R.id.layoutAds);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
