/* Stand-in for Google Mobile Ads' reward (see RewardedVideoAd). */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
