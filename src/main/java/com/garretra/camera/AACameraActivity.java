/*
 * Runs a landscape Camera1 preview and turns each shutter press into a saved JPEG. The JPEG is
 * either stamped with date, text, logo and location through DateUtility or, in silent mode,
 * written as taken or as a burst of frames. The preview starts only once both the camera (opened
 * in onResume) and the surface exist, and onPause releases the camera and cancels any burst.
 * onPictureTaken routes each capture by state: a set burstDir means a burst frame, silentMode a
 * plain save, otherwise the stamp path. Every saved file goes through scan, which notifies the
 * media scanner and, on completion, may open the photo in a viewer.
 */
package com.garretra.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garretra.camera.core.AddressLookupTask;
import com.garretra.camera.core.DateUtility;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.settings.AppConfig;
import com.garretra.camera.settings.CameraSettings2;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.camera.settings.TextStyle;
import com.garretra.middletier.ui.MediaScanNotifier;
import com.garretra.middletier.ui.ScanListener;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.middletier.utility.FontLoader;
import com.garretra.middletier2.ui.GalleryActivity;
import com.garretra.silentcamera.BurstGalleryActivity;
import com.garretra.silentcamera.BurstShotsSelectActivity;
import com.garretra.timestampcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The camera every program starts with: a Camera1 preview with shutter, settings and gallery
 * buttons. In timestamp mode each photo is stamped as StampPrefs says; in silent mode (set by the
 * silentcamera launchers before onCreate) photos and bursts are saved unstamped as CameraSettings2
 * says.
 */
public class AACameraActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PictureCallback, LocationListener, ScanListener {
    private static final String ADS_ID = "YOUR_CAMERA_AD_UNIT_ID";
    /** EXIF orientation of a photo taken at 0, 90, 180 and 270 degrees. */
    private static final int[] EXIF_ORIENTATION = {ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270};

    /**
     * Decides the save path, which preferences drive the volume keys, and whether the location
     * line and settings button appear; onCreate reads it, so it must already be true by then.
     */
    protected boolean silentMode = false;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; together with a non-null camera it decides
     * which callback starts the preview.
     */
    private boolean surfaceReady = false;
    /**
     * Set while a capture is outstanding; takePicture and startBurst return early while it is
     * true, and onPictureTaken or onPause clears it.
     */
    private boolean takingPicture = false;
    /**
     * Device rotation rounded to a quarter turn in the camera's frame (0, 90, 180 or 270); used
     * for the EXIF orientation, the pixel rotation and the burst select screen.
     */
    private int angle = 0;
    private OrientationEventListener orientationListener;
    private Location location;
    private ProgressBar progressBar;
    private TextView cityView;
    private ImageButton locationButton;
    private Typeface typeface;
    private Bitmap logo;
    /** A burst runs while burstDir is set, and takes frames while the shutter is held. */
    private File burstDir;
    /**
     * Cleared when the shutter is released or a frame fails to save; the next burstFrame then ends
     * the burst.
     */
    private boolean bursting = false;
    private String burstPrefix;
    private long burstId;
    /**
     * Absolute paths of the frames saved so far in the current burst, in shot order; its size
     * numbers the next frame.
     */
    private ArrayList<String> burstPaths = new ArrayList<String>();
    private Handler handler = new Handler();
    /**
     * Posted by burstFrame with a delay to take the next frame; onPause removes it so no frame is
     * requested after the camera is released.
     */
    private Runnable burstFrame = new Runnable() {
        @Override
        public void run() {
            takePicture();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        holder = ((SurfaceView) findViewById(R.id.surfaceViewPreview)).getHolder();
        // Registers for surfaceCreated and surfaceDestroyed so the preview can start whichever of
        // camera and surface becomes ready last.
        holder.addCallback(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLocation);
        cityView = (TextView) findViewById(R.id.textViewCity);
        locationButton = (ImageButton) findViewById(R.id.imageButtonLocation);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The screen stays in landscape, the back camera's own orientation, which is 90
                // degrees from the device's upright position (orientation 0).
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Rounds to the nearest quarter turn and adds 90: orientation 10 gives 0*90+90
                    // = 90, 100 gives 180, and 280 gives 3*90+90 = 360, which wraps to 0. Both
                    // 0–44 and 315–359 give 90.
                    angle = ((orientation + 45) / 90 * 90 + 90) % 360;
                }
            }
        };
        if (silentMode) {
            // Silent mode has no stamp settings; a long press on the shutter starts a burst.
            findViewById(R.id.buttonSettings).setVisibility(View.GONE);
            View shutter = findViewById(R.id.buttonShutter);
            shutter.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startBurst();
                    return true;
                }
            });
            shutter.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        bursting = false;
                    }
                    // Returning false leaves the touch to the view, so the long-click listener
                    // still fires; only the release is observed here.
                    return false;
                }
            });
        }
        if (AppConfig.trialVersion) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(ADS_ID);
            ((LinearLayout) findViewById(R.id.layoutAds)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        loadSettings();
    }

    /** What the stamp takes from settings beyond StampPrefs' plain values; refreshed when settings return. */
    private void loadSettings() {
        // customFormats is static, so the formats loaded here serve every later stamp until
        // settings return.
        DateUtility.customFormats = new TimestampDbHelper(this).getDateFormats();
        typeface = FontLoader.loadTypeface(getAssets(), StampPrefs.getFontFile(), Typeface.DEFAULT);
        // The logo is decoded once here rather than per photo; it is null when the logo option is
        // off.
        logo = StampPrefs.isAddLogo() ? BitmapFactory.decodeFile(StampPrefs.getLogoFilePath()) : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws RuntimeException when the camera can't be opened, which the catch
            // below turns into a toast.
            camera = Camera.open();
            if (silentMode) {
                camera.enableShutterSound(!CameraSettings2.isMute());
            }
            // If the surface came first the preview starts here; otherwise surfaceCreated starts
            // it.
            if (surfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            // Another app holds the camera: the screen stays, without a camera.
            Toast.makeText(this, R.string.cam_unavailable, Toast.LENGTH_LONG).show();
        }
        orientationListener.enable();
        boolean withLocation = !silentMode && StampPrefs.isIncludeLocation();
        findViewById(R.id.layoutLocation).setVisibility(withLocation ? View.VISIBLE : View.GONE);
        // Cleared on every resume so the next fix passed to onLocationChanged counts as the first
        // one and starts a city lookup.
        location = null;
        if (withLocation) {
            // gpsOption 0 takes the last known fix, 1 waits for a current one.
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With option 1 null is passed, so the city line shows the not-available text until
            // the first update arrives; with option 0 the last known fix may also be null.
            onLocationChanged(StampPrefs.getGpsOption() == 0 ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null);
            if (StampPrefs.getGpsOption() == 1) {
                // Asks for updates at most every 1000 ms with no minimum distance; onPause removes
                // them.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending frame is cancelled before the burst state is cleared, so a burst never
        // resumes after the camera is reopened.
        handler.removeCallbacks(burstFrame);
        bursting = false;
        burstDir = null;
        // A capture cut short by release never calls back, so the flag is reset here or the
        // shutter would stay locked after resume.
        takingPicture = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        orientationListener.disable();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code and result, so anything changed in SettingsActivity takes
        // effect on return.
        loadSettings();
    }

    private void startPreview() {
        try {
            // Both calls need an open camera and a created surface; every caller checks one and
            // has the other. A failure is only logged.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is kept; only the flag drops, so onResume won't attach a preview to a surface
        // that is gone.
        surfaceReady = false;
    }

    public void shutter(View view) {
        takePicture();
    }

    private void takePicture() {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        // No shutter or raw callbacks are passed; only the JPEG comes back, to onPictureTaken.
        camera.takePicture(null, null, this);
    }

    private void startBurst() {
        if (camera == null || takingPicture) {
            return;
        }
        // All frames of one burst share this prefix and burstId, so they group under one name.
        burstPrefix = newName();
        burstId = System.currentTimeMillis();
        // Frames wait in a folder of their own for the select screen, or go straight to the
        // silent folder when burstAutoSave is on.
        burstDir = CameraSettings2.isBurstAutoSave() ? new File(CameraSettings2.getDirectory()) : new File(getCacheDir(), "burst");
        burstDir.mkdirs();
        burstPaths.clear();
        bursting = true;
        takePicture();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        takingPicture = false;
        if (camera != null) {
            // Camera1 stops the preview after each capture, so it is restarted here; camera is
            // null if the activity paused in the meantime.
            camera.startPreview();
        }
        // burstDir is checked before silentMode because only a running burst sets it.
        if (burstDir != null) {
            burstFrame(data);
        } else if (silentMode) {
            File file = new File(CameraSettings2.getDirectory(), newName() + ".jpg");
            // A failed write passes null to scan, which shows the not-saved toast.
            scan(save(file, data) ? file.getAbsolutePath() : null);
            if (CameraSettings2.isVibrate()) {
                vibrate();
            }
        } else {
            if (StampPrefs.isVibrateOnPictureTaken()) {
                vibrate();
            }
            stamp(data);
        }
    }

    /** Frames are named <prefix>_BS_<burstId>_<n>.jpg, as BurstGalleryActivity groups them. */
    private void burstFrame(byte[] data) {
        // For frame n (1-based) the name ends in _BS_, the burstId, then n padded to three digits:
        // frame 1 of burst 42 ends in _BS_42_001.jpg.
        File file = new File(burstDir, String.format(Locale.US, "%s_BS_%d_%03d.jpg", burstPrefix, burstId, burstPaths.size() + 1));
        if (save(file, data)) {
            burstPaths.add(file.getAbsolutePath());
        } else {
            // A failed write ends the burst but keeps the frames already saved.
            bursting = false;
        }
        // With getBurstMaxFrames 5, the next frame is posted 1000 / 5 = 200 ms later; the loop
        // stops on release, on a failed save or once the shot limit is reached.
        if (bursting && burstPaths.size() < CameraSettings2.getBurstMaxShots()) {
            handler.postDelayed(burstFrame, 1000 / CameraSettings2.getBurstMaxFrames());
            return;
        }
        burstDir = null;
        bursting = false;
        // Auto-saved frames already sit in the silent folder, so they are only scanned; otherwise
        // the select screen decides which cached frames to keep, and nothing opens if no frame was
        // saved.
        if (CameraSettings2.isBurstAutoSave()) {
            for (String path : burstPaths) {
                new MediaScanNotifier(this, new File(path), this);
            }
        } else if (!burstPaths.isEmpty()) {
            // The list is copied because burstPaths is cleared and refilled by the next burst.
            startActivity(new Intent(this, BurstShotsSelectActivity.class)
                    .putStringArrayListExtra("PhotoPaths", new ArrayList<String>(burstPaths))
                    .putExtra("CurrentAngle", angle)
                    .putExtra("PictureDirectory", CameraSettings2.getDirectory()));
        }
    }

    private static String newName() {
        // Millisecond resolution keeps photos taken within one second apart; the same name serves
        // as a file name and as a burst prefix.
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
    }

    private static boolean save(File file, byte[] data) {
        // Parent folders are created on every save, since the chosen directory may not exist yet;
        // only an IOException makes this return false.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void vibrate() {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    private void stamp(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable bitmap lets the stamp be drawn straight onto the decoded photo.
        options.inMutable = true;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Rotate photo turns the pixels upright, so the stamp goes on an unturned (EXIF 1) photo.
        final Bitmap bitmap = StampPrefs.isRotatePhoto() ? BitmapUtils.rotateBitmap(decoded, angle, true) : decoded;
        String name = newName() + ".jpg";
        final TextStyle style = new TextStyle();
        // The stamp time comes from StampPrefs.getElapsedTime, the camera's own clock, not from
        // the moment of capture; it is formatted in EXIF date style.
        style.setDateTime(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(StampPrefs.getElapsedTime())));
        style.setDateFormat(StampPrefs.getDateTimeFormat());
        style.setPosition(StampPrefs.getStampPosition());
        style.setTextSizeMode(StampPrefs.getTextSizeType());
        style.setTextSize(StampPrefs.getTextSize());
        style.setAutoFitText(StampPrefs.isReduceTextSizeToFit());
        style.setAutoPadding(StampPrefs.isAutoTextMargin());
        style.setMargin(StampPrefs.getTextMargin());
        style.setTextColor(StampPrefs.getTextColor());
        style.setShadow(StampPrefs.isUseTextBorder());
        style.setShadowSize(StampPrefs.getTextBorderWidth());
        style.setShadowColor(StampPrefs.getTextBorderColor());
        style.setTypeface(typeface);
        // Extra text is stamped only when enabled and non-empty.
        if (StampPrefs.isIncludeExtraText() && StampPrefs.getExtraText().length() > 0) {
            style.setHasCustomText(true);
            style.setCustomText(StampPrefs.getExtraText());
        }
        style.setOverlayEnabled(StampPrefs.isAddLogo());
        style.setBitmap(logo);
        style.setLocationEnabled(StampPrefs.isIncludeLocation());
        style.setLocationTypes(StampPrefs.getLocationOptions());
        style.setLocation(location);
        // Stamps whatever the city line shows at this moment, which may be empty or the
        // not-available text.
        style.setCityName(cityView.getText().toString());
        // Unrotated pixels get the EXIF orientation of the capture angle: angle 90 gives index 1,
        // ORIENTATION_ROTATE_90. Rotated pixels are already upright, hence normal.
        style.setExifOrientation(StampPrefs.isRotatePhoto() ? ExifInterface.ORIENTATION_NORMAL : EXIF_ORIENTATION[angle / 90]);
        if (StampPrefs.isUseDirectoryUri()) {
            // The stamped file is made here, copied into the chosen document tree, then removed.
            style.setSaveToDocumentFile(true);
            style.setResolver(getContentResolver());
            style.setDocumentFile(DocumentFile.fromTreeUri(this, Uri.parse(StampPrefs.getDirectoryUri())).createFile("image/jpeg", name));
            style.setFilePath(new File(getCacheDir(), name).getAbsolutePath());
        } else {
            new File(StampPrefs.getDirectory()).mkdirs();
            style.setFilePath(new File(StampPrefs.getDirectory(), name).getAbsolutePath());
        }
        // With background processing the stamping runs off the UI thread and the scan follows in
        // onPostExecute; otherwise the UI thread waits for it.
        if (StampPrefs.isBackgroundProcessing()) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return stampPhoto(bitmap, style);
                }

                @Override
                protected void onPostExecute(String path) {
                    scan(path);
                }
            }.execute();
        } else {
            scan(stampPhoto(bitmap, style));
        }
    }

    /**
     * Any IOException becomes null, which scan reports as not saved.
     */
    private static String stampPhoto(Bitmap bitmap, TextStyle style) {
        try {
            return DateUtility.stampPhoto(bitmap, style);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void scan(String path) {
        if (path != null) {
            // The notifier reports back through onScanCompleted2.
            new MediaScanNotifier(this, new File(path), this);
        } else {
            Toast.makeText(this, R.string.cam_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onScanCompleted2(String path, Uri uri) {
        // Only stamped photos are opened; silent photos and burst frames are scanned without being
        // shown.
        if (!silentMode && StampPrefs.isViewPhotoWithDefaultApp()) {
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only volume keys with an open camera are handled here; any other key goes to super.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && camera != null) {
            int step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1;
            Camera.Parameters params = camera.getParameters();
            // The settings come from the silent or the stamp preferences by mode; shutter wins
            // over exposure, and exposure wins over zoom.
            if (silentMode ? CameraSettings2.isVolumeKeyShutter() : StampPrefs.isVolumeKeyShutter()) {
                takePicture();
                return true;
            } else if (silentMode ? CameraSettings2.isVolumeKeyAdjustExposure() : StampPrefs.isVolumeKeyAdjustExposure()) {
                // Clamped to the camera's range: with a maximum of 2 and a current value of 2, up
                // gives min(2, 3) = 2, so nothing changes.
                params.setExposureCompensation(Math.max(params.getMinExposureCompensation(),
                        Math.min(params.getMaxExposureCompensation(), params.getExposureCompensation() + step)));
            } else if ((silentMode ? CameraSettings2.isVolumeKeyAdjustZoom() : StampPrefs.isVolumeKeyAdjustZoom()) && params.isZoomSupported()) {
                // Zoom is an index from 0 to getMaxZoom, clamped the same way; at 0, down stays at
                // 0.
                params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), params.getZoom() + step)));
            } else {
                // No volume action is enabled, so the key keeps its normal volume behaviour.
                return super.onKeyDown(keyCode, event);
            }
            camera.setParameters(params);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openSettings(View view) {
        // Settings need the camera's parameters to know what to offer, so the button does nothing
        // without a camera.
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        startActivityForResult(new Intent(this, SettingsActivity.class)
                .putExtra("supportExposure", params.getMinExposureCompensation() != 0 || params.getMaxExposureCompensation() != 0)
                .putExtra("supportZoom", params.isZoomSupported()), 1);
    }

    public void openGallery(View view) {
        if (silentMode) {
            startActivity(new Intent(this, BurstGalleryActivity.class).putExtra("directory", CameraSettings2.getDirectory()));
        } else {
            startActivity(new Intent(this, GalleryActivity.class).putExtra("directory", StampPrefs.getDirectory())
                    .putExtra("showAds", AppConfig.trialVersion).putExtra("adsID", ADS_ID));
        }
    }

    /** Looks the city up for the current fix; the button beside the city name runs it again. */
    public void lookupCity(View view) {
        // Without a fix there is nothing to look up.
        if (location == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        locationButton.setVisibility(View.GONE);
        new AddressLookupTask(this, progressBar, cityView, locationButton).execute(location);
    }

    @Override
    public void onLocationChanged(Location fix) {
        // Computed before the assignment, so only the first non-null fix after a null one, or
        // after a resume, clears the city line and starts a lookup; later fixes just replace
        // location.
        boolean first = location == null;
        location = fix;
        if (fix == null) {
            cityView.setText(R.string.gps_not_available);
        } else if (first) {
            cityView.setText("");
            if (StampPrefs.hasAnyLocationOption()) {
                lookupCity(null);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
