// Stand-in for ExoPlayer's IMA extension (it and the IMA SDK are not served): an ads loader that
// serves no ads. Asked for ads, it reports the error "no ads served" to the ad error listener.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;

/**
 * The builder keeps only the error listener; the ad event listener and the VAST timeout are
 * ignored.
 */
public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {
        private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {}

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) { return this; }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) { return this; }

        public ImaAdsLoader build() { return new ImaAdsLoader(adErrorListener); }
    }

    private final AdErrorEvent.AdErrorListener adErrorListener;

    private ImaAdsLoader(AdErrorEvent.AdErrorListener adErrorListener) {
        this.adErrorListener = adErrorListener;
    }

    @Override
    public void setPlayer(Player player) {}

    @Override
    public void release() {}

    @Override
    public void setSupportedContentTypes(int... contentTypes) {}

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        if (adErrorListener == null) return;
        AdError error = new AdError("no ads served");
        // Unlike the IMA extension, the ads media source's event listener is never called, and
        // with no error listener set, start does nothing.
        new Handler(Looper.getMainLooper()).post(() -> adErrorListener.onAdError(() -> error));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {}

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {}

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {}
}
