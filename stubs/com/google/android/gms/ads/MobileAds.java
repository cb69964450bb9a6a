/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
 * served here. Only the members this app calls, under their public names; it shows no ad and never
 * grants a reward by itself.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

	/**
	 * Returns a new ad on each call, whereas the SDK returns one shared singleton instance.
	 */
	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new NoRewardedVideoAd();
	}

	/** Never loads an ad, so it is never shown and never calls its listener: no reward. */
	private static class NoRewardedVideoAd implements RewardedVideoAd {

		public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		}

		public void loadAd(String adUnitId, AdRequest request) {
		}

		public boolean isLoaded() {
			return false;
		}

		public void show() {
		}

		public void pause() {
		}

		public void resume() {
		}

		public void destroy() {
		}
	}
}
