/*
 * Keeps video-recording and stamp settings in static fields backed by the private
 * SharedPreferences file "VideoPreference". load must run first: it stores the Context that
 * getPreferences needs and copies each stored value, or its default, into the fields. Getters read
 * only the in-memory field, while each setter commits the new value under its key and then updates
 * the field. Location options live in one string of integers joined by "|", which the location
 * helpers parse and rebuild. Camera id, file-size limit and the enabled flags come from StampPrefs
 * and are not stored here.
 */
package com.garretra.videocamera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;

import com.garretra.camera.settings.StampPrefs;

public class VideoSettings {
    /**
     * Set only by load. Every setter goes through getPreferences, which dereferences it, so
     * calling a setter before load throws NullPointerException.
     */
    private static Context appContext;

    /**
     * Read by getTextSizeRatio: 0 and 1 each select their own ratio, and any other value selects
     * the smallest.
     */
    private static int textSize = 1; // medium
    private static int textColor = Color.WHITE;
    private static boolean includeLocation = false;

    private static boolean silent;
    /**
     * A list of integer option codes separated by "|", for example "0|2". When no key is stored,
     * load falls back to "0", not to this empty initializer.
     */
    private static String locationOptions = "";

    private static int textBorderWidth = 1;
    private static int textBorderColor = 0xFF322000;
    private static boolean useTextBorder = false;

    /**
     * DrawView treats any value other than 0 as lower right.
     */
    private static int stampPosition; //0: lower left, 1: lower right
    private static boolean includeExtraText = false;
    private static String extraText = "";

    /**
     * Record, per camera, whether a video size has been chosen. See isVideoSizeSelected for how
     * camera ids map onto these flags.
     */
    private static boolean backCameraVideoSizeSelected = false;
    private static boolean frontCameraVideoSizeSelected = false;

    private static int keyFrameDuration = 1;
    /**
     * This initializer applies only until load runs; load uses 0 when no "bitRate" key exists.
     */
    private static int bitRate = 500000;
    private static boolean storageSDCard = false;

    /**
     * These five accessors forward to StampPrefs and keep no state in this class.
     */
    public static int getCameraId() { return StampPrefs.getCameraId();}

    public static long getMaxFileSize() {return StampPrefs.getMaxFileSize();}

    public static boolean isCameraSettingEnabled() { return StampPrefs.isCameraSettingEnabled();}

    public static boolean isCameraFeatureEnabled(){ return StampPrefs.isCameraFeatureEnabled(); }
    public static boolean isCameraModeEnabled(){ return StampPrefs.isCameraModeEnabled(); }

    public static boolean isStorageSDCard () {
        return storageSDCard;
    }

    /**
     * Every setter below follows this pattern: write the key, commit synchronously on the calling
     * thread, then update the cached field. The boolean result of commit is ignored, so the field
     * changes even if the write fails.
     */
    public static void setStorageSDCard (boolean storageSDCard) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("storageSDCard", storageSDCard);
        editor.commit();				// apply changes

        VideoSettings.storageSDCard = storageSDCard;
    }

    public static int getBitRate() {
        return bitRate;
    }
    public static void setBitRate(int bitRate) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("bitRate", bitRate);
        editor.commit();				// apply changes

        VideoSettings.bitRate = bitRate;
    }

    /**
     * Only CAMERA_FACING_BACK selects the back flag. Every other id, including unknown ones, reads
     * and writes the front flag.
     */
    public static boolean isVideoSizeSelected(int cameraId) {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
            return backCameraVideoSizeSelected;
        else
            return frontCameraVideoSizeSelected;
    }
    public static void setVideoSizeSelected(int cameraId, boolean videoSizeSelected) {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
            setBackCameraVideoSizeSelected(videoSizeSelected);
        else
            setFrontCameraVideoSizeSelected(videoSizeSelected);
    }

    public static void setBackCameraVideoSizeSelected(boolean backCameraVideoSizeSelected) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("backCameraVideoSizeSelected", backCameraVideoSizeSelected);
        editor.commit();				// apply changes

        VideoSettings.backCameraVideoSizeSelected = backCameraVideoSizeSelected;
    }

    public static void setFrontCameraVideoSizeSelected(boolean frontCameraVideoSizeSelected) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("frontCameraVideoSizeSelected", frontCameraVideoSizeSelected);
        editor.commit();				// apply changes

        VideoSettings.frontCameraVideoSizeSelected = frontCameraVideoSizeSelected;
    }

    /**
     * Must be called before any setter or getPreferences. Each key read here must match the key
     * its setter writes, including the lowercase "usetextBorder"; a mismatch silently yields the
     * default on the next load.
     */
    public static void load(Context context) {
        appContext = context;

        SharedPreferences preferences = getPreferences();

        textSize = preferences.getInt("textSize", 1); // default value: 1=medium
        textColor = preferences.getInt("textColor", Color.WHITE);
        includeLocation = preferences.getBoolean("includeLocation", false);

        textBorderWidth = preferences.getInt("textBorderWidth", 1);
        textBorderColor = preferences.getInt("textBorderColor", 0xFF322000);
        useTextBorder = preferences.getBoolean("usetextBorder", false);

        stampPosition = preferences.getInt("stampPosition", 0); //0: lower left, 1: lower right
        includeExtraText = preferences.getBoolean("includeExtraText", false);
        extraText = preferences.getString("extraText", "");
        silent = preferences.getBoolean("silent", false);

        backCameraVideoSizeSelected = preferences.getBoolean("backCameraVideoSizeSelected", false);
        frontCameraVideoSizeSelected = preferences.getBoolean("frontCameraVideoSizeSelected", false);

        // The default here is 0, not the field initializer 500000, so getBitRate reports 0 until
        // setBitRate has stored a value.
        bitRate = preferences.getInt("bitRate", 0);

        storageSDCard = preferences.getBoolean("storageSDCard", false);

        // With the default "0", option 0 counts as selected, and isLocationOption(0) returns true
        // until options are saved.
        locationOptions = preferences.getString("locationOptions", "0");
        keyFrameDuration = preferences.getInt("keyFrameDuration", 1);
    }

    /**
     * Clears only the extra text and the extra-text and location flags. Each setter commits on its
     * own, so three writes occur; location options and all styling stay as they are.
     */
    public static void reset() {
        setExtraText("");
        setIncludeExtraText(false);
        setIncludeLocation(false);
    }

    /**
     * MODE_PRIVATE keeps the file private to this app. The same file name must be used wherever
     * these keys are read.
     */
    private static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences("VideoPreference", Context.MODE_PRIVATE);
    }

    public static int getTextSize() {
        return textSize;
    }
    public static void setTextSize(int textSize) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("textSize", textSize);
        editor.commit();				// apply changes

        VideoSettings.textSize = textSize;
    }

    public static int getTextColor() {
        return textColor;
    }
    public static void setTextColor(int textColor) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("textColor", textColor);
        editor.commit();				// apply changes

        VideoSettings.textColor = textColor;
    }

    public static boolean isIncludeLocation() {
        return includeLocation;
    }
    public static void setIncludeLocation(boolean includeLocation) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("includeLocation", includeLocation);
        editor.commit();				// apply changes

        VideoSettings.includeLocation = includeLocation;
    }

    public static int getTextBorderWidth() {
        return textBorderWidth;
    }
    public static void setTextBorderWidth(int textBorderWidth) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("textBorderWidth", textBorderWidth);
        editor.commit();				// apply changes

        VideoSettings.textBorderWidth = textBorderWidth;
    }

    public static int getTextBorderColor() {
        return textBorderColor;
    }
    public static void setTextBorderColor(int textBorderColor) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("textBorderColor", textBorderColor);
        editor.commit();				// apply changes

        VideoSettings.textBorderColor = textBorderColor;
    }

    public static boolean isUseTextBorder() {
        return useTextBorder;
    }
    public static void setUseTextBorder(boolean useTextBorder) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("usetextBorder", useTextBorder);
        editor.commit();				// apply changes

        VideoSettings.useTextBorder = useTextBorder;
    }

    public static int getStampPosition() {
        return stampPosition;
    }

    public static void setStampPosition(int stampPosition) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("stampPosition", stampPosition);
        editor.commit();				// apply changes

        VideoSettings.stampPosition = stampPosition;
    }

    public static boolean isIncludeExtraText() {
        return includeExtraText;
    }

    public static void setIncludeExtraText(boolean includeExtraText) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("includeExtraText", includeExtraText);
        editor.commit();				// apply changes

        VideoSettings.includeExtraText = includeExtraText;
    }

    public static String getExtraText() {
        return extraText;
    }

    public static void setExtraText(String extraText) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("extraText", extraText);
        editor.commit();				// apply changes

        VideoSettings.extraText = extraText;
    }

    /**
     * Gives the fraction of the shorter canvas side that DrawView uses as the stamp text size. For
     * example, medium on a 1080x1920 canvas gives 1080 * 0.05 = 54 px. Value 0 gives the largest
     * ratio and any value above 1 the smallest.
     */
    public static float getTextSizeRatio() {
        if (textSize == 0)
            return 0.05882353f;
        else if (textSize == 1) // medium
            return 0.05f;
        else
            return 0.04f;
    }

    public static boolean isSilent() {
        return silent;
    }

    public static void setSilent(boolean silent) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("silent", silent);
        editor.commit();				// apply changes

        VideoSettings.silent = silent;
    }

    public static void setLocationOptions(String locationOptions) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("locationOptions", locationOptions);
        editor.commit();				// apply changes

        VideoSettings.locationOptions = locationOptions;
    }

    public static String getLocationOptions() {
        return locationOptions;
    }

    /**
     * Splits the stored string on "|", escaped because split takes a regex, and compares each
     * piece as an int. For example, "0|3" with option 3 returns true. A non-numeric piece makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static boolean isLocationOption (int option) {
        if (locationOptions.equals(""))
            return false;

        String [] values = locationOptions.split("\\|");
        for (int i = 0; i < values.length; i ++) {
            if (Integer.parseInt(values[i]) == option)
                return true;
        }

        return false;
    }

    /**
     * Runs the same test as isLocationOption, but against a string the caller supplies, so
     * setLocationOption can check the list it is editing.
     */
    public static boolean containsLocationOption (int option, String locationValues) {
        if (locationValues.equals(""))
            return false;

        String [] values = locationValues.split("\\|");
        for (int i = 0; i < values.length; i ++) {
            if (Integer.parseInt(values[i]) == option)
                return true;
        }

        return false;
    }

    /**
     * Adding appends the code only when it is absent, for example "0|2" plus 3 gives "0|2|3", and
     * then persists the list even if nothing changed. Removing rebuilds the list without any piece
     * equal to the code, for example "0|2|3" minus 2 gives "0|3", and writes only when the code
     * was present.
     */
    public static void setLocationOption (int option, boolean value) {
        if (value) {
            if (locationOptions.equals("")) {
                locationOptions = "" + option;
            } else {
                if (!containsLocationOption (option, locationOptions))
                    locationOptions += "|" + option;
            }
            setLocationOptions(locationOptions);
        } else {
            if (containsLocationOption (option, locationOptions)) { // remove it
                String [] values = locationOptions.split("\\|");
                String locationValues = "";
                for (int i = 0; i < values.length; i ++) {
                    if (Integer.parseInt(values[i]) != option) {
                        // Avoids a leading "|" before the first kept value. Removing the only
                        // entry leaves an empty string, which isLocationOption treats as no
                        // options.
                        if (locationValues.equals("")) {
                            locationValues = values[i];
                        } else {
                            locationValues += "|" + values[i];
                        }
                    }
                }
                setLocationOptions(locationValues);
            }
        }
    }

}
