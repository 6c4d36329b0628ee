// Stand-in for the Google Mobile Ads SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
