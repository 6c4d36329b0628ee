// Stand-in for the Facebook Audience Network SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    /**
     * Does nothing here, and the constructor ignores placementId and size; the SDK's loadAd
     * requests a banner.
     */
    public void loadAd() {
    }
}
