/*
 * Static settings of the autograph program shared by its screens.
 */
package com.garretra.cameraautograph.common;

import android.os.Environment;

public class AppConfig {
	/** Set by AutographActivityTrial: five signed photos, then Save refuses. */
	public static boolean trial = false;

	/** Where signed copies are written. */
	public static String outputDir = Environment.getExternalStorageDirectory().toString()
			+ "/AACameraAutograph";
}
