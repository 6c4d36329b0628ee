// Stand-in for the Google Mobile Ads SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Has no dimensions here; in the SDK, BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
