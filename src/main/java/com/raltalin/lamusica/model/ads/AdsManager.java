/*
 * Chooses and loads Google Publisher interstitial ads, image or video, and shows each one as soon
 * as it loads. Callers pass an AdsItem, or rely on fallback and list-view ad unit ids copied from
 * AppConfig by setConfig, and a shared mShowVideo toggle alternates between image and video across
 * calls. Every load goes through loadImageAdWithAdUnitId or loadVideoAdWithAdUnitId, which record
 * the pending ad unit id and set loading flags that the ad listeners clear on failure or close.
 * The public entry points check those flags before starting a load, and video ads start
 * PlayerService with one code when shown and another when closed. A static helper decides from
 * stored play and show counters whether companion ads are due.
 */
package com.raltalin.lamusica.model.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.AppConfig;
import com.raltalin.lamusica.service.PlayerService;
import com.raltalin.lamusica.util.PreferencesUtil;

public class AdsManager {
    /**
     * Each of these four is replaced by a new instance on every load of its kind, and its listener
     * refers back to the field to call show().
     */
    PublisherInterstitialAd imageInterstitialAd;
    PublisherInterstitialAd videoInterstitialAd;
    PublisherInterstitialAd sponsoredImageInterstitialAd;
    PublisherInterstitialAd sponsoredVideoInterstitialAd;

    /**
     * Set just before a video interstitial is shown and cleared when it fails or closes; read
     * through isPlayingAdVideo.
     */
    private boolean mPlayingVideo;
    /**
     * Alternation toggle shared by all load paths: after a load is started it is flipped, so an
     * item that offers both formats gets image, then video, then image.
     */
    private boolean mShowVideo = false;
    /**
     * Non-null from the start of any load until the listener reports a failure or a close; the
     * interaction entry points refuse to start while it is set.
     */
    private String mPendingToLoadAdUnitId;
    private String mFallbackImageAdUnitId;
    private String mFallbackVideoAdUnitId;
    private String mListViewImageAdUnitId;
    private String mListViewVideoAdUnitId;
    /**
     * Marks a non-sponsored load in flight; its onAdLoaded shows the ad only while this is true.
     * It is not part of isLoadingAnAd.
     */
    private boolean isLoadingInteractionBasedAds;
    private boolean isLoadingImageSponsoredAds;
    private boolean isPlayingCompanionAds;
    private boolean isLoadingVideoSponsoredAds;
    private boolean isImageInterstitialPresented;
    private boolean isVideoInterstitialPresented;

    /**
     * A null config keeps the previously stored ids.
     */
    public void setConfig(AppConfig config) {
        if (config != null) {
            mFallbackVideoAdUnitId = config.getFallbackAndroidVideoAdUnitId();
            mFallbackImageAdUnitId = config.getFallbackAndroidImageAdUnitId();
            mListViewImageAdUnitId = config.getListViewAndroidImageAdUnitId();
            mListViewVideoAdUnitId = config.getListViewAndroidVideoAdUnitId();
        }
    }

    public boolean isPlayingAdVideo() {
        return mPlayingVideo;
    }

    public boolean isPlayingCompanionAds() {
        return isPlayingCompanionAds;
    }

    public void setIsPlayingCompanionAds(boolean isPlayingCompanionAds) {
        this.isPlayingCompanionAds = isPlayingCompanionAds;
    }

    /**
     * True while a sponsored load is running or any interstitial is on screen; a non-sponsored
     * load that has not yet loaded does not count here.
     */
    public boolean isLoadingAnAd() {
        return isLoadingImageSponsoredAds ||
                isLoadingVideoSponsoredAds ||
                isImageInterstitialPresented ||
                isVideoInterstitialPresented;
    }

    /**
     * Null and empty ids are treated alike by the callers, since each test goes through
     * TextUtils.isEmpty.
     */
    public interface AdsItem {
        @Nullable
        String getVideoAdUnitId();
        @Nullable
        String getImageAdUnitId();
        boolean isSponsored();
    }

    /**
     * Picks one ad unit id and format and starts the load. With only a video id, for example,
     * mShowVideo is forced to true, the video is loaded, and the toggle ends at false; with both
     * ids the current toggle decides.
     */
    public void loadInterstitialAd(Context context, AdsItem item, boolean sponsored) {
        String adUnitId = null;
        if (item != null) {
            if (!TextUtils.isEmpty(item.getVideoAdUnitId()) || !TextUtils.isEmpty(item.getImageAdUnitId())) {
                if (TextUtils.isEmpty(item.getVideoAdUnitId())) {
                    adUnitId = item.getImageAdUnitId();
                    mShowVideo = false;
                } else if (TextUtils.isEmpty(item.getImageAdUnitId())) {
                    adUnitId = item.getVideoAdUnitId();
                    mShowVideo = true;
                } else {
                    if (mShowVideo) {
                        adUnitId = item.getVideoAdUnitId();
                    } else {
                        adUnitId = item.getImageAdUnitId();
                    }
                }
            } else {
                // Example: toggle false and an empty image fallback id means the video fallback id
                // is chosen even though the toggle asked for an image.
                if ((mShowVideo && !TextUtils.isEmpty(mFallbackVideoAdUnitId)) || TextUtils.isEmpty(mFallbackImageAdUnitId)) {
                    adUnitId = mFallbackVideoAdUnitId;
                    mShowVideo = true;
                } else {
                    adUnitId = mFallbackImageAdUnitId;
                    mShowVideo = false;
                }
            }
        }
        // A null item leaves adUnitId null, so nothing loads and the toggle is not flipped.
        if (adUnitId != null) {
            if (mShowVideo) {
                loadVideoAdWithAdUnitId(context, adUnitId, sponsored);
            } else {
                loadImageAdWithAdUnitId(context, adUnitId, sponsored);
            }
            mShowVideo = !mShowVideo;
        }
    }

    public void loadInteractionInterstitialAd(Context context, AdsItem item) {
        // Starts only when no load is pending, the item is present and isLoadingAnAd is false;
        // sponsored items are left to showSponsoredAds.
        if (mPendingToLoadAdUnitId == null && item != null && !isLoadingAnAd()) {
            if (!item.isSponsored() && !item.isSponsored()) {
                loadInterstitialAd(context, item, false);
            }
        }
    }

    public void loadListViewInteractionAd(Context context) {
        // Runs only when nothing is pending and no ad is presented or sponsored ad is loading.
        if (mPendingToLoadAdUnitId == null && !isLoadingAnAd()) {
            String adUnitId;
            if (mShowVideo) {
                adUnitId = mListViewVideoAdUnitId;
            } else {
                adUnitId = mListViewImageAdUnitId;
            }
            // Only a null list-view id falls back; an empty string is passed on as it is.
            if (adUnitId == null) {
                if (mShowVideo) {
                    adUnitId = mFallbackVideoAdUnitId;
                } else {
                    adUnitId = mFallbackImageAdUnitId;
                }
            }
            if (adUnitId != null) {
                if (mShowVideo) {
                    loadVideoAdWithAdUnitId(context, adUnitId, false);
                } else {
                    loadImageAdWithAdUnitId(context, adUnitId, false);
                }
                mShowVideo = !mShowVideo;
            }
        }
    }

    /**
     * Uses the video fallback id when the toggle asks for video and one is set, otherwise the
     * list-view image id. The toggle is flipped even when neither id was available and no load
     * started.
     */
    public void loadInteractionInterstitialAd(Context context) {
        if (mPendingToLoadAdUnitId == null && !isLoadingAnAd()) {
            if (mShowVideo && !TextUtils.isEmpty(mFallbackVideoAdUnitId)) {
                loadVideoAdWithAdUnitId(context, mFallbackVideoAdUnitId, false);
            } else if (!TextUtils.isEmpty(mListViewImageAdUnitId)) {
                loadImageAdWithAdUnitId(context, mListViewImageAdUnitId, false);
            }
            mShowVideo = !mShowVideo;
        }
    }

    /**
     * Returns quietly for a null item or context, a non-sponsored item, or while isLoadingAnAd is
     * true. Unlike the interaction paths, it does not check mPendingToLoadAdUnitId.
     */
    public void showSponsoredAds(Context context, @NonNull AdsItem item) {
        if (item == null || !item.isSponsored() || isLoadingAnAd() || context == null)
            return;
        loadInterstitialAd(context, item, true);
    }

    /**
     * Reads the companion ad limits from the application's AppConfig and the two stored counters.
     * Example: frequency 3, played count 4 and shown count 1 with an available count of 2 gives
     * true; with a shown count of 2 both counters are reset to 0 and false is returned. This
     * method only reads and resets the counters, never increments them.
     */
    public static final boolean shouldShowNonSimulcastCompanionAds() {
        final AppConfig config = LaMusicaApplication.get().getAppConfig();
        if (config != null) {
            final int availableCount = config.getCompanionAdCount();
            final int adsFrequency = config.getCompanionAdFrequency();
            final int countPlayedTracks = PreferencesUtil.getIntPreference("non_simulcast_companion_ads_played_songs_count", 0);
            final int countShowedAds = PreferencesUtil.getIntPreference("non_simulcast_companion_ads_showed_count", 0);
            if (countPlayedTracks > adsFrequency) {
                if (countShowedAds < availableCount) {
                    return true;
                } else {
                    PreferencesUtil.setIntPreference("non_simulcast_companion_ads_played_songs_count", 0);
                    PreferencesUtil.setIntPreference("non_simulcast_companion_ads_showed_count", 0);
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a fresh interstitial for the id, attaches a listener that shows it once loaded, and
     * sends an empty ad request.
     */
    private void loadImageAdWithAdUnitId(Context context, String adUnitId, boolean sponsored) {
        // Recorded before the request so that entry points called in the meantime see a load as
        // pending.
        mPendingToLoadAdUnitId = adUnitId;
        if (sponsored) {
            sponsoredImageInterstitialAd = new PublisherInterstitialAd(context);
            sponsoredImageInterstitialAd.setAdUnitId(adUnitId);
            isLoadingImageSponsoredAds = true;
            sponsoredImageInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(AdsManager.class.getSimpleName(), "Image Ad Loaded");
                    // Shows only if the sponsored flag is still set; a failure in between clears
                    // it, so a late load is not shown.
                    if (isLoadingImageSponsoredAds) {
                        sponsoredImageInterstitialAd.show();
                        isLoadingImageSponsoredAds = false;
                        isImageInterstitialPresented = true;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(AdsManager.class.getSimpleName(), "Interstitial Did Fail: " + errorCode);
                    // The failure resets every flag, including the video ones, so any entry point
                    // can start again.
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingImageSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // Closing clears the same state as a failure, which is what lets the next
                    // interstitial load.
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingImageSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                }
            });

            // Create Ad Request.
            PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
            if (sponsoredImageInterstitialAd != null) {
                sponsoredImageInterstitialAd.loadAd(publisherAdRequestBuilder.build());
            }
        } else {
            imageInterstitialAd = new PublisherInterstitialAd(context);
            imageInterstitialAd.setAdUnitId(adUnitId);
            isLoadingInteractionBasedAds = true;
            imageInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(AdsManager.class.getSimpleName(), "Image Ad Loaded");
                    // A sponsored image load in progress takes priority: this ad is then not
                    // shown, and its loading flag and pending id stay set.
                    if (isLoadingInteractionBasedAds && !isLoadingImageSponsoredAds) {
                        imageInterstitialAd.show();
                        isLoadingInteractionBasedAds = false;
                        isImageInterstitialPresented = true;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(AdsManager.class.getSimpleName(), "Interstitial Did Fail: " + errorCode);
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingImageSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingImageSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                }
            });

            // Create Ad Request.
            PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
            imageInterstitialAd.loadAd(publisherAdRequestBuilder.build());
        }
    }

    /**
     * Same flow as the image loader, but showing a video also sets mPlayingVideo and starts
     * PlayerService.
     */
    private void loadVideoAdWithAdUnitId(Context context, String adUnitId, boolean sponsored) {
        mPendingToLoadAdUnitId = adUnitId;
        if (sponsored) {
            sponsoredVideoInterstitialAd = new PublisherInterstitialAd(context);
            sponsoredVideoInterstitialAd.setAdUnitId(adUnitId);
            sponsoredVideoInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (isLoadingVideoSponsoredAds) {
                        // Set before show() so isPlayingAdVideo already reports true while the
                        // video plays.
                        mPlayingVideo = true;
                        sponsoredVideoInterstitialAd.show();
                        isLoadingVideoSponsoredAds = false;
                        isVideoInterstitialPresented = true;
                        Context context = LaMusicaApplication.get();
                        // Sends code 20 to PlayerService when the ad is shown; the close handler
                        // sends 19.
                        context.startService(PlayerService.getServiceIntent(context, 20));
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(AdsManager.class.getSimpleName(), "Video Interstitial Did Fail: " + errorCode);
                    mPlayingVideo  = false;
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingVideoSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // Clears the playing state before PlayerService is started with the close
                    // code.
                    mPlayingVideo = false;
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingVideoSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                    Context context = LaMusicaApplication.get();
                    context.startService(PlayerService.getServiceIntent(context, 19));
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

            // Must be set before loadAd, because onAdLoaded shows the ad only while this flag is
            // true.
            isLoadingVideoSponsoredAds = true;

            // Create Ad Request.
            PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
            sponsoredVideoInterstitialAd.loadAd(publisherAdRequestBuilder.build());
        } else {
            videoInterstitialAd = new PublisherInterstitialAd(context);
            videoInterstitialAd.setAdUnitId(adUnitId);
            isLoadingInteractionBasedAds = true;
            videoInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shown only if no sponsored load of either format is running.
                    if (isLoadingInteractionBasedAds && !isLoadingVideoSponsoredAds && !isLoadingImageSponsoredAds) {
                        mPlayingVideo = true;
                        videoInterstitialAd.show();
                        isLoadingInteractionBasedAds = false;
                        isVideoInterstitialPresented = true;
                        Context context = LaMusicaApplication.get();
                        context.startService(PlayerService.getServiceIntent(context, 20));
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(AdsManager.class.getSimpleName(), "Video Interstitial Did Fail: " + errorCode);
                    mPlayingVideo  = false;
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingVideoSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    mPlayingVideo = false;
                    mPendingToLoadAdUnitId = null;
                    isImageInterstitialPresented = false;
                    isVideoInterstitialPresented = false;
                    isLoadingVideoSponsoredAds = false;
                    isLoadingInteractionBasedAds = false;
                    Context context = LaMusicaApplication.get();
                    context.startService(PlayerService.getServiceIntent(context, 19));
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

            // Create Ad Request.
            PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
            videoInterstitialAd.loadAd(publisherAdRequestBuilder.build());
        }
    }
}
