/*
 * Static holder of one Context used to look up strings. setContext must run before any getString
 * call, because getString uses the stored Context directly.
 */
package com.garretra.middletier.util;

import android.content.Context;

/**
 * Resolves string resources (the app's and android.R's) without a Context at the call site. The
 * application Context is set once at start-up.
 */
public class StringResources {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}
}
