// Stand-in for the Google Mobile Ads SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Builds an empty request; the SDK's builder also takes keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
