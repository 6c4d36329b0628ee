// Stand-in for the Google Mobile Ads SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    /**
     * Has no onAdFailedToLoad hook, unlike the SDK's callback.
     */
    public void onAdLoaded(InterstitialAd ad) {
    }
}
