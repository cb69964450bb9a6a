/*
 * Logs at error level; String.valueOf turns a null message, such as a missing exception message,
 * into the text "null".
 */
package com.garretra.middletier.utility;

import android.util.Log;

public class AppLog {

	public static void logError(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
