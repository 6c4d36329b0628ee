// Stand-in for the Google Mobile Ads SDK (not served): every ad loads at once, shows nothing and closes at once.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
