/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
 * served here. Only the members this app calls, under their public names; it shows no ad and never
 * grants a reward by itself.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
