// Stand-in for the Facebook Audience Network SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.facebook.ads;

import android.content.Context;

/**
 * show returns true and fires the dismissal even with nothing loaded, where the Audience Network
 * SDK returns false.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        loaded = false;
        listener.onInterstitialDismissed(this);
        return true;
    }
}
