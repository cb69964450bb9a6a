/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
 * served here. Only the members this app calls, under their public names; it shows no ad and never
 * grants a reward by itself.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * Ignores the id; the SDK registers test devices.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
