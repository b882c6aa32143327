// Stand-in for play-services-ads' ad listener (the Mobile Ads SDK is not served): the callbacks the
// app overrides, each doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
