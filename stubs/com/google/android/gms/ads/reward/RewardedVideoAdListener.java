/*
 * Stand-in for Google Mobile Ads' rewarded video listener, which no registry here serves, under the names the
 * app calls; RewardedVideoAd calls k() when a video was watched to its end and closed.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void j();

    void k();

    void o();

    void q();

    void r();

    void t();
}
