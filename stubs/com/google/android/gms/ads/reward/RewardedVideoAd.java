/*
 * Stand-in for Google Mobile Ads' rewarded video ad, whose ad network can't be reached here. Showing a loaded ad
 * ends at once as watched: the listener hears onRewardedVideoCompleted() on the main thread after show() returns,
 * and the ad is used up until it is loaded again.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            // onRewarded never fires here, unlike the real ad.
            new Handler(Looper.getMainLooper()).post(() -> listener.onRewardedVideoCompleted());
        }
    }
}
