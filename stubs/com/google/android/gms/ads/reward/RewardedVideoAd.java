/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service that is not
 * served here. Only the members this app calls, under their public names; it shows no ad and never
 * grants a reward by itself.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

	void setRewardedVideoAdListener(RewardedVideoAdListener listener);

	void loadAd(String adUnitId, AdRequest request);

	boolean isLoaded();

	void show();

	void pause();

	void resume();

	void destroy();
}
