/*
 * Runs the camera activities as a launcher would start them and checks the files they write. The
 * PhotoCamera shadow makes Camera1's takePicture hand over a grey 480x320 JPEG built in setUp, can
 * make open() fail, and records the shutter-sound choice. Provider serves the "media" and "docs"
 * authorities, recording scan requests and keeping document-tree files in a local folder. setUp
 * runs AsyncTasks inline, points the stamping camera at "photos" and the silent camera at
 * "silent", and resets the shared static state. Each shot is then checked through pixel counts
 * against the grey, EXIF tags or the intents started.
 */
package com.garretra.camera.shooting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garretra.camera.AACameraActivity;
import com.garretra.camera.SettingsActivity;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.settings.AppConfig;
import com.garretra.camera.settings.CameraSettings2;
import com.garretra.camera.settings.LabeledIndex;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.middletier2.ui.GalleryActivity;
import com.garretra.silentcamera.BurstGalleryActivity;
import com.garretra.silentcamera.BurstShotsSelectActivity;
import com.garretra.silentcamera.SilentCameraActivity;
import com.garretra.timestampcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The camera programs as their launchers start them, with the host's Camera1 handing over a grey JPEG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.PhotoCamera.class)
public class CameraTest {
    /** Robolectric's camera hands the jpeg callback no bytes; this one hands it the test's JPEG. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The JPEG bytes every takePicture delivers, set in setUp.
         */
        static byte[] jpeg;
        /**
         * The last value passed to enableShutterSound, or null if it was never called.
         */
        static Boolean sound;
        /**
         * When true, open throws the way a camera held elsewhere would.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback cb) {
            // The jpeg callback runs synchronously inside takePicture, so saving starts before the
            // click returns; the shutter and raw callbacks are never called.
            cb.onPictureTaken(jpeg, null);
        }

        @Implementation
        protected boolean enableShutterSound(boolean on) {
            sound = on;
            return true;
        }
    }

    /** The media scanner ("media") and a document tree ("docs", files in docs). */
    public static class Provider extends ContentProvider {
        static final List<String> scanned = new CopyOnWriteArrayList<String>();
        static File docs;

        @Override public boolean onCreate() { return true; }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Requests to the "media" authority named scan_file only record the path they were
            // given.
            if ("scan_file".equals(method)) {
                scanned.add(arg);
                return null;
            }
            Bundle out = new Bundle();
            // Any other call is answered with a document uri under the given tree whose id is the
            // display name, so openFile later maps it to that name inside docs.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(
                    (Uri) extras.getParcelable("uri"), extras.getString("_display_name")));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            // The row holds only the document id, so it answers queries that ask for one column.
            c.addRow(new Object[] {DocumentsContract.getDocumentId(uri)});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Documents are plain files in docs named by their id, opened with the flags that the
            // mode string parses to.
            return ParcelFileDescriptor.open(new File(docs, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private File dir, silentDir;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so background save work finishes within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Provider.class, "media");
        Robolectric.setupContentProvider(Provider.class, "docs");
        // Static state is reset here so scans, flags and folders from one test do not carry into
        // the next.
        Provider.scanned.clear();
        Provider.docs = new File(app.getFilesDir(), "docs");
        Provider.docs.mkdirs();
        dir = new File(app.getFilesDir(), "photos");
        silentDir = new File(app.getFilesDir(), "silent");
        // Both cameras save into folders under the app files, which listFiles then inspects after
        // each shot.
        StampPrefs.setDirectory(dir.getPath());
        CameraSettings2.setDirectory(silentDir.getPath());
        AppConfig.trialVersion = false;
        Bitmap grey = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A uniform grey JPEG: Color.GRAY is 136 in each channel, the value count measures
        // distance from.
        grey.compress(Bitmap.CompressFormat.JPEG, 95, out);
        PhotoCamera.jpeg = out.toByteArray();
        PhotoCamera.sound = null;
        PhotoCamera.busy = false;
    }

    private <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // A launcher-style MAIN intent, so the activity takes its normal start path.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, type);
        return Robolectric.buildActivity(type, intent).create();
    }

    private <T extends Activity> T start(Class<T> type) {
        // Runs the full lifecycle up to visible; launch alone stops after create so a test can
        // prepare system services first.
        return launch(type).start().postCreate(null).resume().visible().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs posted UI work after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File onlyFile(File folder) {
        File[] files = folder.listFiles();
        // Exactly one file, so each shot also checks that nothing extra was written.
        assertEquals(1, files.length);
        return files[0];
    }

    /** Pixels farther than minDistance from the grey photo, or the pure green ones. */
    private static int count(File photo, int minDistance, boolean green) {
        Bitmap b = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(480, b.getWidth());
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y), r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
                // Distance is the summed channel difference from 136; for example a black stamp
                // pixel scores 408, far above 150. Green mode instead counts pixels with green
                // above 200 and red and blue below 80.
                if (green ? g > 200 && r < 80 && bl < 80 : Math.abs(r - 136) + Math.abs(g - 136) + Math.abs(bl - 136) > minDistance) n++;
            }
        }
        return n;
    }

    private static void assertStamped(File photo) throws Exception {
        // More than 20 pixels far from grey means text was drawn, and the original-date EXIF tag
        // must have the "yyyy:MM:dd HH:mm:ss" shape.
        assertTrue("date stamped", count(photo, 150, false) > 20);
        String taken = new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        assertTrue(taken, taken.matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void shutterStampsPhotoIntoFolderOrDocumentTree() throws Exception {
        AACameraActivity a = start(AACameraActivity.class);
        click(a, R.id.buttonShutter);
        File photo = onlyFile(dir);
        assertStamped(photo);
        // The scan is not certain to have arrived when the click returns, so the test polls for up
        // to five seconds.
        for (int i = 0; i < 50 && !Provider.scanned.contains(photo.getPath()); i++) Thread.sleep(100);
        assertTrue(Provider.scanned.contains(photo.getPath()));

        StampPrefs.setUseDirectoryUri(true);
        // With the tree uri set, the photo goes through Provider into docs, and no new file lands
        // in dir.
        StampPrefs.setDirectoryUri("content://docs/tree/root");
        click(a, R.id.buttonShutter);
        assertStamped(onlyFile(Provider.docs));
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void rotatePhotoTurnsUprightPhotoPixelsInsteadOfExif() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AACameraActivity a = start(AACameraActivity.class);
        // held upright: gravity along the device's y axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.81f, 0f}).build());
        click(a, R.id.buttonShutter);
        File photo = onlyFile(dir);
        // Without rotatePhoto the pixels stay 480 wide, and EXIF orientation 6 (rotate 90°
        // clockwise) tells viewers to turn the image.
        assertEquals(480, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        assertEquals(6, new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        photo.delete();

        StampPrefs.setRotatePhoto(true);
        click(a, R.id.buttonShutter);
        photo = onlyFile(dir);
        Bitmap upright = BitmapFactory.decodeFile(photo.getPath());
        // With rotatePhoto the pixels are turned to 320x480, and the EXIF orientation is set to 1,
        // normal.
        assertEquals(320, upright.getWidth());
        assertEquals(480, upright.getHeight());
        int stamp = 0;
        // Dark pixels in the bottom 40 rows show the stamp was drawn after turning, at the foot of
        // the upright image.
        for (int y = 440; y < 480; y++) {
            for (int x = 0; x < 320; x++) stamp += Color.red(upright.getPixel(x, y)) < 80 ? 1 : 0;
        }
        assertTrue("stamp along the upright photo's foot", stamp > 20);
        assertEquals(1, new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void customFormatStoredAfterStartIsStampedByNextCamera() throws Exception {
        TimestampDbHelper store = new TimestampDbHelper(app);
        LabeledIndex format = new LabeledIndex();
        // The format is stored before the camera starts, so the camera must read the custom
        // formats itself to stamp with the new id.
        format.setId(store.getLastId());
        format.setPattern("'week' w, yyyy");
        store.insertDateFormat(format);
        StampPrefs.setDateTimeFormat(format.getId());
        AACameraActivity a = start(AACameraActivity.class);
        click(a, R.id.buttonShutter);
        assertStamped(onlyFile(dir));
    }

    @Test
    public void volumeKeyShootsOrStepsExposureAndZoom() throws Exception {
        // The test relies on the shadow camera sharing this Parameters object with the activity,
        // so zoom support set here reaches the activity and its changes show up in p.
        Camera.Parameters p = Camera.open().getParameters();
        p.set("zoom-supported", "true");
        p.set("max-zoom", "4");
        StampPrefs.setVolumeKeyShutter(true);
        AACameraActivity a = start(AACameraActivity.class);
        // In shutter mode, volume down takes a stamped photo.
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertStamped(onlyFile(dir));

        StampPrefs.setVolumeKeyShutter(false);
        StampPrefs.setVolumeKeyAdjustExposure(true);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Two steps up and one down leave exposure compensation at +1.
        assertEquals(1, p.getExposureCompensation());
        StampPrefs.setVolumeKeyAdjustExposure(false);
        StampPrefs.setVolumeKeyAdjustZoom(true);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // With max-zoom 4 set above, one step raises zoom from 0 to 1.
        assertEquals(1, p.getZoom());
        // Neither adjustment mode took a photo.
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void settingsReturnReachesNextPhotoAndGalleryOpensOnFolder() throws Exception {
        AACameraActivity a = start(AACameraActivity.class);
        click(a, R.id.buttonSettings);
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The shadow camera reports exposure support but not zoom, since zoom-supported is not set
        // in this test.
        assertTrue(settings.getBooleanExtra("supportExposure", false));
        assertFalse(settings.getBooleanExtra("supportZoom", true));

        // a logo chosen in settings is on the next photo
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GREEN);
        File logoFile = new File(app.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logoFile)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StampPrefs.setAddLogo(true);
        StampPrefs.setLogoFilePath(logoFile.getPath());
        // Prefs are written directly, and the RESULT_OK return makes the camera pick them up
        // before the next shot.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, new Intent());
        click(a, R.id.buttonShutter);
        // More than 400 pure green pixels of the 40x40 logo must appear in the photo.
        assertTrue("logo drawn", count(onlyFile(dir), 0, true) > 400);

        click(a, R.id.buttonGallery);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(dir.getPath(), gallery.getStringExtra("directory"));
        assertFalse(gallery.getBooleanExtra("showAds", true));
    }

    @Test
    public void aBusyCameraAndAPhotoThatCannotBeSavedAreReported() throws Exception {
        PhotoCamera.busy = true;
        AACameraActivity a = start(AACameraActivity.class);
        // A failing open is reported by a toast, after which the shutter and settings buttons
        // start nothing.
        assertEquals(app.getString(R.string.cam_unavailable), ShadowToast.getTextOfLatestToast());
        click(a, R.id.buttonShutter);
        click(a, R.id.buttonSettings);
        assertNull(shadowOf(a).getNextStartedActivity());

        PhotoCamera.busy = false;
        File full = new File(app.getFilesDir(), "full");
        // A plain file named "full" makes any folder beneath it impossible to create, so the save
        // fails and cam_not_saved is toasted.
        full.createNewFile();
        StampPrefs.setDirectory(new File(full, "photos").getPath());
        click(start(AACameraActivity.class), R.id.buttonShutter);
        assertEquals(app.getString(R.string.cam_not_saved), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        CameraSettings2.setDirectory(new File(full, "silent").getPath());
        // The silent camera reports the same failure for its own folder.
        click(start(SilentCameraActivity.class), R.id.buttonShutter);
        assertEquals(app.getString(R.string.cam_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentCameraSavesUnstampedWithoutShutterSound() throws Exception {
        SilentCameraActivity a = start(SilentCameraActivity.class);
        click(a, R.id.buttonShutter);
        // Silent photos are the camera's JPEG bytes unchanged, with the shutter sound turned off.
        assertArrayEquals(PhotoCamera.jpeg, Files.readAllBytes(onlyFile(silentDir).toPath()));
        assertEquals(Boolean.FALSE, PhotoCamera.sound);

        click(a, R.id.buttonGallery);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        // The silent camera's gallery button opens the burst gallery on the silent folder.
        assertEquals(BurstGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(silentDir.getPath(), gallery.getStringExtra("directory"));
    }

    @Test
    public void burstReachesSelectScreenWithItsFrames() {
        CameraSettings2.setBurstMaxShots(3);
        SilentCameraActivity a = start(SilentCameraActivity.class);
        // A long press starts a burst, and two seconds of looper time let the three shots allowed
        // by setBurstMaxShots(3) complete.
        a.findViewById(R.id.buttonShutter).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent select = shadowOf(a).getNextStartedActivity();
        assertEquals(BurstShotsSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(silentDir.getPath(), select.getStringExtra("PictureDirectory"));
        ArrayList<String> frames = select.getStringArrayListExtra("PhotoPaths");
        assertEquals(3, frames.size());
        String burst = null;
        for (int i = 0; i < 3; i++) {
            File f = new File(frames.get(i));
            // Frames are named prefix_BS_<burst id>_00n.jpg with n counting from 1, and all three
            // must share the burst id, the third part of the name.
            assertTrue(f.getName(), f.getName().matches("[^_]+_BS_\\d+_00" + (i + 1) + "\\.jpg") && f.length() > 0);
            String id = f.getName().split("_")[2];
            assertTrue(burst == null || burst.equals(id));
            burst = id;
        }
        BurstShotsSelectActivity s = Robolectric.buildActivity(BurstShotsSelectActivity.class, select).setup().get();
        // The select screen opens with none of the three frames chosen.
        assertEquals("0/3", ((TextView) s.findViewById(R.id.textViewSelection)).getText().toString());
    }

    @Test
    public void locationFixIsStampedWithItsCoordinates() throws Exception {
        StampPrefs.setIncludeLocation(true);
        StampPrefs.setLocationOptions("0");
        StampPrefs.setGpsOption(0);
        // launch stops after create so the last known fix can be placed before start, where the
        // camera reads it with gps option 0.
        ActivityController<AACameraActivity> launched = launch(AACameraActivity.class);
        Location cached = new Location(LocationManager.GPS_PROVIDER);
        cached.setLatitude(48.8584);
        cached.setLongitude(2.2945);
        shadowOf(launched.get().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, cached);
        AACameraActivity a = launched.start().postCreate(null).resume().visible().get();
        click(a, R.id.buttonShutter);
        File photo = onlyFile(dir);
        float[] latLong = new float[2];
        // The fix is written into the EXIF GPS tags, and the 1e-3 degree allowance absorbs the
        // rounding of stored rationals.
        assertTrue(new ExifInterface(photo.getPath()).getLatLong(latLong));
        assertEquals(48.8584, latLong[0], 1e-3);
        assertEquals(2.2945, latLong[1], 1e-3);
        photo.delete();

        // gpsOption 1 waits for a current fix
        StampPrefs.setGpsOption(1);
        a = start(AACameraActivity.class);
        // The cached fix is not used here: the city line shows gps_not_available until an update
        // arrives.
        assertEquals(a.getString(R.string.gps_not_available), ((TextView) a.findViewById(R.id.textViewCity)).getText().toString());
        Location current = new Location(LocationManager.GPS_PROVIDER);
        current.setLatitude(-33.8568);
        current.setLongitude(151.2153);
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(current);
        // Idling delivers the simulated fix to the activity's listener before the shot.
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.buttonShutter);
        assertTrue(new ExifInterface(onlyFile(dir).getPath()).getLatLong(latLong));
        assertEquals(-33.8568, latLong[0], 1e-3);
    }
}
