// Stand-in for the Facebook Audience Network SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.facebook.ads;

public class AdSize {
    /**
     * Carries no dimensions here, unlike the SDK's 50-high banner size.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
