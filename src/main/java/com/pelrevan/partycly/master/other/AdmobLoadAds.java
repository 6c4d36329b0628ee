/*
 * Holds one loaded ad of each kind in a singleton created on first use. Each load method requests
 * an ad and keeps it when it arrives, and each display method shows the kept ad and runs the
 * caller's callback when it closes. Each AdMob full-screen ad is shown once, so its display method
 * clears the slot and reloads after dismissal; the Facebook interstitial object is reused and
 * reloaded. A load call must come before the matching display call. When nothing is ready, the
 * callback runs at once, so the code that follows an ad never waits for one.
 */
package com.pelrevan.partycly.master.other;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads and shows the app's ads: the AdMob banner, native, interstitial and rewarded video, and
 * the Facebook banner and interstitial. A display call runs its callback once the ad closes, or at
 * once when none is loaded.
 */
public class AdmobLoadAds {
    /** While true, MainActivity skips the whole ad setup. */
    public static boolean ads = false;
    /** Set to 2 when the rewarded video grants its reward. */
    public static int reward = 0;
    private static final String BANNER_ID = "banner", NATIVE_ID = "native", INTERSTITIAL_ID = "interstitial",
            REWARDED_ID = "rewarded", FB_BANNER_ID = "fb_banner", FB_INTERSTITIAL_ID = "fb_interstitial";
    /**
     * getInstance creates it on first call, without locking.
     */
    private static AdmobLoadAds instance;
    private AdView adView;
    private com.facebook.ads.AdView fbAdView;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private RewardedAd rewardedAd;

    public interface MyCallback {
        void callbackCall();
    }

    public static AdmobLoadAds getInstance() {
        if (instance == null) {
            instance = new AdmobLoadAds();
        }
        return instance;
    }

    public void initbanner(Context context) {
        // Each call builds a new banner view and requests an ad for it, dropping the previous
        // view.
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_ID);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void initfbbanner(Context context) {
        fbAdView = new com.facebook.ads.AdView(context, FB_BANNER_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        fbAdView.loadAd();
    }

    /** Puts the AdMob banner, or else the Facebook one, into the slot. */
    public void loadBanner(Activity activity, LinearLayout layout) {
        // The AdMob view wins whenever it exists, loaded or not; the Facebook banner is used only
        // when initbanner has never run.
        View banner = adView != null ? adView : fbAdView;
        if (banner == null) {
            return;
        }
        // A view can have only one parent, so it is detached from its previous slot before being
        // added here.
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        layout.removeAllViews();
        layout.addView(banner);
    }

    public void refreshAd(final FrameLayout frameLayout, final Context context) {
        // Each call requests a new native ad; when it arrives, the frame's content is replaced by
        // a new NativeAdView bound to that ad.
        new AdLoader.Builder(context, NATIVE_ID).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                NativeAdView adView = new NativeAdView(context);
                adView.setNativeAd(nativeAd);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public void loadintertialads(Context context) {
        InterstitialAd.load(context, INTERSTITIAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    public void displayInterstitial(final Activity activity, final MyCallback callback) {
        // The ad is taken into a local and the field cleared before showing, so a second display
        // call while this ad is open runs its callback at once instead of showing the same ad
        // again.
        InterstitialAd ad = interstitialAd;
        if (ad == null) {
            callback.callbackCall();
            return;
        }
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The reload starts as soon as the ad closes so the next display can find an ad;
                // the caller's callback runs after it.
                loadintertialads(activity);
                callback.callbackCall();
            }
        });
        ad.show(activity);
    }

    public void loadfbintertialads(Context context) {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, FB_INTERSTITIAL_ID);
        fbInterstitialAd.loadAd();
    }

    public void displayfbInterstitial(Context context, final MyCallback callback) {
        // If the ad object was never created or has not finished loading, there is nothing to show
        // and the callback runs at once.
        if (fbInterstitialAd == null || !fbInterstitialAd.isAdLoaded()) {
            callback.callbackCall();
            return;
        }
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The same object is loaded again for the next display.
                fbInterstitialAd.loadAd();
                callback.callbackCall();
            }
        });
        fbInterstitialAd.show();
    }

    public void loadRewardVideoAd(Context context) {
        RewardedAd.load(context, REWARDED_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }
        });
    }

    public void showRewardVideoAd(final Activity activity, final MyCallback callback) {
        RewardedAd ad = rewardedAd;
        if (ad == null) {
            callback.callbackCall();
            return;
        }
        // Cleared before showing for the same reason as the interstitial: this ad is never shown
        // twice.
        rewardedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadRewardVideoAd(activity);
                callback.callbackCall();
            }
        });
        // The reward listener and the dismiss callback are separate: reward becomes 2 when it is
        // earned, and the callback runs on close either way; nothing in this class resets reward.
        ad.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem item) {
                reward = 2;
            }
        });
    }
}
