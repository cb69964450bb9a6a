/*
 * Holds app-wide flags as mutable statics and builds the storage paths once, when the class loads,
 * from the external storage root.
 */
package com.garretra.camera.settings;

import android.os.Environment;

import com.garretra.middletier.util.StringResources;
import com.garretra.timestampcamera.R;

public class AppConfig {
	public static boolean trialVersion=false;

	/**
	 * Purchase state: nothing in the app sets it.
	 */
	public static boolean fullVersion=false;

	/**
	 * Premium settings stay locked until coins exist.
	 */
	public static boolean premiumEnabled=true;

	public static boolean debugMode=false;

	public static boolean showHints=true;
	
	public static int retryCount=5;
	
	public static boolean enableSound=true;
	
	public static boolean useBetaFeatures=false;

	public static final String externalStorage=Environment.getExternalStorageDirectory().toString();
	
	/**
	 * replace collapses a doubled slash when the root ends in "/": a root of "/" gives
	 * "//AATimestampCamera", which becomes "/AATimestampCamera". The data and logo paths nest
	 * under the result.
	 */
	public static final String timestampDirectory=(externalStorage+"/AATimestampCamera").replace("//", "/");
	public static final String silentDirectory=(externalStorage+"/AASilentCamera").replace("//", "/");
	public static final String dataDirectory=timestampDirectory+"/data";
	public static final String logoDirectory=dataDirectory+"/logo";
	public static String getAppName(boolean showTrial){
		String appName=trialVersion?StringResources.getString(R.string.app_name_timestamp_camera_trial):StringResources.getString(R.string.app_name_timestamp_camera);
		return appName;
	}
	public static String getPackageName(boolean isTrial){
		// Picks the trial or the full package id from the argument alone, without reading
		// trialVersion.
		return isTrial?"com.garretra.timestampcamera.trial":"com.garretra.timestampcamera";
	}
}
