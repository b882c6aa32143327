// Stand-in for play-services-ads' publisher (DFP) interstitial (the Mobile Ads SDK is not served):
// it keeps its listener and serves no ads; a load reports onAdFailedToLoad(3, no fill)
// on the main thread, so show() never has an ad to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    /**
     * Ignored in this stub; the SDK keeps it for getAdUnitId.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    public void show() {
    }
}
