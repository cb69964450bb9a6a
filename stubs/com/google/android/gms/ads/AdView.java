/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
 * served here. Only the members this app calls, under their public names; it shows no ad and never
 * grants a reward by itself.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner slot: a plain, empty View. */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignored here; the SDK's AdView keeps the size and unit id.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Loads nothing: no ad is ever shown. */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
