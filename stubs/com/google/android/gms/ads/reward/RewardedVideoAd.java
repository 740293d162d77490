/*
 * Stand-in for Google Mobile Ads' rewarded video ad, which no registry here serves and whose ad network can't be
 * reached. A loaded ad is ready (O()); playing it (w()) ends at once as watched: the listener hears k() on the
 * main thread after w() returns, and the ad is used up until it is loaded again.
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

    public boolean O() {
        return loaded;
    }

    public void w() {
        if (loaded) {
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> listener.k());
        }
    }
}
