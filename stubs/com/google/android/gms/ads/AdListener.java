// Stand-in for play-services-ads' ad listener (the Mobile Ads SDK is not served): the callbacks the
// app overrides, each doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    // The older version's interstitials (doubleclick/PublisherInterstitialAd) call these.
    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}
