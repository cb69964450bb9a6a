/*
 * Holds the camera settings in static fields backed by the default SharedPreferences. load must
 * run first, because it stores the Context that every getPreferences call needs and copies each
 * stored value, or its default, into memory. Getters return the cached field without reading
 * storage. Each setter writes its key with a synchronous commit and then updates the field.
 */
package com.garretra.camera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;

public class CameraSettings2 {
	/**
	 * Read once when the class loads. load replaces directory with
	 * AppConfig.silentDirectory when no value is stored.
	 */
	private static String storageRoot = Environment.getExternalStorageDirectory().toString();	
	private static String directory = storageRoot + "/AASilentCamera";
	private static boolean includeLocation = false;
	private static int photoQuality = 95;
	private static boolean volumeKeyShutter = false;
	private static boolean volumeKeyAdjustExposure = false;
	private static boolean volumeKeyAdjustZoom = false;
	private static boolean silentFrontPicturesizeSelected = false;
	private static boolean silentBackPicturesizeSelected = false;
	private static boolean mute = true;
	private static boolean vibrate = false;
	/**
	 * This field has no initializer, so it is 0 until load runs; load then defaults it to 5 when
	 * nothing is stored.
	 */
	private static int burstMaxFrames;
	/**
	 * Likewise 0 until load, then 30 by default.
	 */
	private static int burstMaxShots;
	private static boolean burstAutoSave = false;
	private static boolean rotatePhoto = false;
	private static boolean gpsTagging = false;	
	
	/**
	 * load sets this Context and every preference access uses it, so setters must not be called
	 * before load.
	 */
	private static Context context;

	/**
	 * Can be called again to re-read every stored value into the cache.
	 */
	public static void load(Context theContext) {
		context = theContext;

		SharedPreferences prefs = getPreferences();
		directory = prefs.getString("directory", AppConfig.silentDirectory);		
		includeLocation = prefs.getBoolean("includeLocation", false);
		photoQuality = prefs.getInt("photoQuality", 95);
		volumeKeyShutter = prefs.getBoolean("volumeKeyShutter", false);
		silentFrontPicturesizeSelected = prefs.getBoolean("silentFrontPicturesizeSelected", false);
		silentBackPicturesizeSelected = prefs.getBoolean("silentBackPicturesizeSelected", false);
		// Mute defaults to true when the key is absent, unlike the other flags, which default to
		// false.
		mute = prefs.getBoolean("mute", true);
		vibrate = prefs.getBoolean("vibrate", false);
		burstMaxFrames = prefs.getInt("burstMaxFrames", 5);
		burstMaxShots = prefs.getInt("burstMaxShots", 30);
		burstAutoSave = prefs.getBoolean("burstAutoSave", false);
		rotatePhoto = prefs.getBoolean("rotatePhoto", false);
		// The stored key is "GPSTagging", spelled differently from the field. gpsTagging and
		// includeLocation have no setters here, so only load changes them.
		gpsTagging = prefs.getBoolean("GPSTagging", false);
		volumeKeyAdjustExposure = prefs.getBoolean("volumeKeyAdjustExposure", false);
		volumeKeyAdjustZoom = prefs.getBoolean("volumeKeyAdjustZoom", false);
	}

	private static SharedPreferences getPreferences() {
		// Looks up the preferences again on each call, using the Context saved by load.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}	

	public static String getDirectory() {
		return directory;
	}

	public static void setDirectory(String f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("directory", f);
		// getDirectory sees the new value at once, and a later load keeps it because it is
		// committed under the same "directory" key.
		editor.commit();
		directory = f;
	}

	public static boolean isIncludeLocation() {
		return includeLocation;
	}

	public static boolean isVolumeKeyShutter() {
		return volumeKeyShutter;
	}

	public static void setVolumeKeyShutter(boolean f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("volumeKeyShutter", f);
		editor.commit();
		volumeKeyShutter = f;
	}
	
	public static boolean isSilentFrontPicturesizeSelected() {
		return silentFrontPicturesizeSelected;
	}

	public static void setSilentFrontPicturesizeSelected(boolean b) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("silentFrontPicturesizeSelected", b);
		editor.commit();
		silentFrontPicturesizeSelected = b;
	}
	
	public static boolean isSilentBackPicturesizeSelected() {
		return silentBackPicturesizeSelected;
	}

	public static void setSilentBackPicturesizeSelected(boolean b) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("silentBackPicturesizeSelected", b);
		editor.commit();
		silentBackPicturesizeSelected = b;
	}	
	
	/**
	 * Only CAMERA_FACING_BACK selects the back flag; every other id, whether front or unknown,
	 * reads the front flag.
	 */
	public static boolean isSilentPicturesizeSelected(int cameraId) {
		if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			return isSilentBackPicturesizeSelected();
		}
		
		return isSilentFrontPicturesizeSelected();
	}

	/**
	 * Mirrors isSilentPicturesizeSelected: any id other than CAMERA_FACING_BACK writes the front
	 * flag.
	 */
	public static void setSilentPicturesizeSelected(int cameraId, boolean b) {
		if(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			setSilentBackPicturesizeSelected(b);
		} else {
			setSilentFrontPicturesizeSelected(b);
		}
	}	
	
	public static boolean isMute() {
		return mute;
	}

	public static void setMute(boolean f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("mute", f);
		editor.commit();
		mute = f;
	}
	
	public static boolean isVibrate() {
		return vibrate;
	}

	public static void setVibrate(boolean f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("vibrate", f);
		editor.commit();
		vibrate = f;
	}
	
	public static int getBurstMaxFrames() {
		return burstMaxFrames;
	}

	/**
	 * There is no range check: any int, including 0 or a negative number, is stored and cached as
	 * given.
	 */
	public static void setBurstMaxFrames(int f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("burstMaxFrames", f);
		editor.commit();
		burstMaxFrames = f;
	}
	
	public static int getBurstMaxShots() {
		return burstMaxShots;
	}

	/**
	 * As with setBurstMaxFrames, the value is stored without any check.
	 */
	public static void setBurstMaxShots(int f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("burstMaxShots", f);
		editor.commit();
		burstMaxShots = f;
	}
	
	public static boolean isBurstAutoSave() {
		return burstAutoSave;
	}

	public static void setBurstAutoSave(boolean f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("burstAutoSave", f);
		editor.commit();
		burstAutoSave = f;
	}	
	
	public static boolean isRotatePhoto() {
		return rotatePhoto;
	}

	public static void setRotatePhoto(boolean f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("rotatePhoto", f);
		editor.commit();
		rotatePhoto = f;
	}
	
	public static boolean isGpsTagging() {
		return gpsTagging;
	}
	
	public static boolean isVolumeKeyAdjustZoom() {
		return volumeKeyAdjustZoom;
	}

	public static void setVolumeKeyAdjustZoom(boolean f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("volumeKeyAdjustZoom", f);
		editor.commit();
		volumeKeyAdjustZoom = f;
	}
	
	public static boolean isVolumeKeyAdjustExposure() {
		return volumeKeyAdjustExposure;
	}

	/**
	 * Exposure, zoom and shutter each have their own flag, and nothing here stops more than one of
	 * them from being set at once.
	 */
	public static void setVolumeKeyAdjustExposure(boolean f) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("volumeKeyAdjustExposure", f);
		editor.commit();
		volumeKeyAdjustExposure = f;
	}
}
