/*
 * Caches Typeface objects by file name in a static map, so each font under assets/fonts is created
 * at most once per process. The lock covers both lookup and load, so two threads cannot load the
 * same font at once.
 */
package com.garretra.middletier.utility;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets' fonts folder, each loaded once.
 */
public class FontLoader {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	/** The font file's typeface, or fallback when the file cannot be loaded. */
	public static Typeface loadTypeface(AssetManager assets, String fileName, Typeface fallback) {
		synchronized (cache) {
			Typeface typeface = cache.get(fileName);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(assets, "fonts/" + fileName);
				} catch (Exception e) {
					// A failed load is not cached, so the next call tries the asset again; the
					// fallback is returned as given.
					return fallback;
				}
				cache.put(fileName, typeface);
			}
			return typeface;
		}
	}
}
