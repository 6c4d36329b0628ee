// Stand-in for the Google Mobile Ads SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    /**
     * Fetches nothing and leaves the view empty, unlike the SDK's AdView.
     */
    public void loadAd(AdRequest request) {
    }
}
