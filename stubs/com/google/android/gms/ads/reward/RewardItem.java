/* Stand-in for Google Mobile Ads' reward, which no registry here serves. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
