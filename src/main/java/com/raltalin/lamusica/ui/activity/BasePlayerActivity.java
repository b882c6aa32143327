package com.raltalin.lamusica.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.RadioScannerColor;
import com.raltalin.lamusica.model.ads.SingletonAdsManager;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.videodata.VideoEventsListener;
import com.raltalin.lamusica.model.videodata.VideoPageFragmentListener;
import com.raltalin.lamusica.service.PlayerService;
import com.raltalin.lamusica.ui.fragment.BrandPagerFragment;
import com.raltalin.lamusica.ui.fragment.NoVideoPageFragment;
import com.raltalin.lamusica.ui.fragment.PlayerFragment;
import com.raltalin.lamusica.ui.fragment.PlayerServiceListenerFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.raltalin.lamusica.util.Navigator;

/**
 * Coordinates an audio player, driven by numbered commands sent to PlayerService and read through
 * PlayerFragment, with a JWPlayerView video player inside a sliding panel. Starting audio pauses
 * the video, and loading a non-preview video pauses the audio. pausePlayerForVideo and
 * playPlayerForVideo share a flag so audio resumes only if the video interrupted it. onPause
 * records whether the video was active so that onResume can restart it. Subclasses must assign
 * jwPlayerView, mPlayerFragment and mSlidingLayout before the lifecycle and panel callbacks run,
 * because most methods use them without null checks.
 */
public abstract class BasePlayerActivity extends LaMusicaBaseActivity implements PlayerServiceListenerFragment.PlayerListener, VideoPageFragmentListener, VideoEventsListener, VideoPlayerEvents.OnTimeListener {

    private static final String TAG = BasePlayerActivity.class.getSimpleName();
    protected JWPlayerView jwPlayerView;

    public SlidingUpPanelLayout mSlidingLayout;
    protected PlayerFragment mPlayerFragment;
    protected NoVideoPageFragment noVideoPageFragment;

    protected ProgressBar mLoadingIndicator;

    protected String mPlayingVideoUrl;
    protected VideoData mCurrentVideo;
    /**
     * Set only by pausePlayerForVideo when audio was playing, and cleared by playPlayerForVideo.
     */
    protected boolean mWasPlayingBeforeVideo = false;
    protected boolean mWasMiniPlayerVisible = false;
    /**
     * Captured in onPause from the video state; read in onResume.
     */
    protected boolean mLastPlayerStateShouldBeResumable = false;
    /**
     * One-shot: onResume skips a single video resume and then resets this to false.
     */
    protected boolean avoidResumeLastPlayedVideo = false;

    /**
     * Set true by playPlayer, set false by pausePlayerForVideo and loadVideo.
     */
    protected boolean playPlayerRequest = false;

    protected long mCurrentVideoPosition = 0;
    /**
     * Reset to false on every loadVideo and onStop.
     */
    protected boolean mSeekedToPosition = false;

    /**
     * True from seekPlayer until the seeked listener fires; while it is true getPosition returns
     * -1.
     */
    protected boolean isSeekStart = false;

    /**
     * Armed in onResume when a video resume is attempted; the error listener reloads at most once
     * and then disarms it.
     */
    private boolean mErrorListenerEnabled = false;

    @Override
    public void onPlayerServiceConnected(boolean isPlayingContent) {
    }

    /**
     * On a simulcast player shows the sponsored ad of the currently playing brand,
     * if there is one; otherwise shows the sponsored ad of the currently playing
     * ads item.
     */
    @Override
    public void onMiniPlayerPlayButtonClicked() {
        // Simulcast players look up the ad by the playing brand's call sign, and no ad is shown
        // when no brand matches.
        if (mPlayerFragment.isSimulcastPlayer()) {
            String callSign = mPlayerFragment.getCurrentPLayingBrandCallSign();
            Brand brand = BrandData.getInstance().getBrand(callSign);
            if (brand != null) {
                SingletonAdsManager.getInstance().showSponsoredAds(this, brand);
            }
        } else {
            SingletonAdsManager.getInstance()
                    .showSponsoredAds(this, mPlayerFragment.getCurrentPLayingAdsItem());
        }
    }


    @Override
    public void onMediaPlayerPlay() {
        Log.i("BasePlayerActivity", "From onMediaPlayerPlay");
        playPlayer();
    }

    @Override
    public void onPlayContentStart() {
        // Audio content has started, so an active or buffering video is paused to keep both from
        // playing.
        if (getVideoPlayerState() == PlayerState.PLAYING
                || getVideoPlayerState() == PlayerState.BUFFERING) {
            pauseJwPlayer();
        }
    }

    @Override
    public void onMediaPlayerPause(boolean manualPause) {
        if (manualPause) {
            // Only a manual pause sends the service pause command; otherwise nothing is sent.
            startService(PlayerService.getServiceIntent(this, 2));
        }
    }

    @Override
    public void onMediaPlayerNext() {
        onMediaPlayerNext(false);
    }


    @Override
    public void onMediaPlayerNext(boolean skipToADS) {
        // The skipToADS flag chooses between the two service command numbers.
        startService(PlayerService.getServiceIntent(this, skipToADS ? 14 : 5));
    }

    /**
     * To be implemented on concrete  BasePlayerActivities in order to set
     * their player state when the player is opened.
     */
    @Override
    public void onPlayerOpen() {
    }

    /**
     * Collapses the player panel.
     * To hide the player panel please check {@link #onPlayerHide()}
     */
    @Override
    public void onPlayerClose() {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Hides the player panel.
     * To collapse it instead check {@link #onPlayerClose()}
     */
    @Override
    public void onPlayerHide() {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public void onRadioStop() {
    }

    @Override
    public boolean isFullPlayer() {
        return mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    public void setAvoidResumePlayedVideo(boolean avoidPlayVideo) {
        this.avoidResumeLastPlayedVideo = avoidPlayVideo;
    }

    @Override
    public void onMediaPlayerScan(Radio currentSelectedRadioStation) {
        RadioScannerColor radioScannerColor = BrandData.getInstance().getRadioScannerContainer().setIndex(currentSelectedRadioStation);
        // When a scanner entry is found, advance to the next station and, if the brand pager is
        // showing, move it to that station's index in the brand list.
        if (radioScannerColor != null) {
            radioScannerColor.nextRadioStation();
            Navigator navigator = Navigator.with(this);
            if (navigator.isShowingFragment(BrandPagerFragment.TAG)) {
                BrandPagerFragment brandPagerFragment = (BrandPagerFragment) getSupportFragmentManager().findFragmentByTag(BrandPagerFragment.TAG);
                if (brandPagerFragment != null) {
                    brandPagerFragment.setPage(BrandData.getInstance().getBrands().indexOf(radioScannerColor.getRadioStation()));
                }
            }
        }
        // The scan command goes to the service whether or not a scanner entry matched.
        Intent scanIntent = PlayerService.getServiceIntent(this, 10);
        startService(scanIntent);
    }

    public void playPlayer() {
        Log.i(TAG, "play_player");
        playPlayerRequest = true;
        // The video is paused first so audio does not start over it.
        if (getVideoPlayerState() == PlayerState.PLAYING || getVideoPlayerState() == PlayerState.BUFFERING) {
            pauseJwPlayer();
        }

        // Audio is not started while an ad video plays; otherwise the service's static paused flag
        // is cleared before the play command is sent.
        if (!SingletonAdsManager.getInstance().isPlayingAdVideo()) {
            PlayerService.paused = false;
            startService(PlayerService.getServiceIntent(this, 1));
        }
    }

    @Override
    public void onResume() {
        Log.d("jwPlayer", "BasePlayerActivity - onResume");
        super.onResume();

        // The view's onResume runs on every resume, and low-memory devices get a second call
        // below.
        jwPlayerView.onResume();
        if (!mPlayerFragment.isPlayingContent()) {
            if (isLowMemoryDevice()) {
                jwPlayerView.onResume();
            }

            // The video restarts only if it was playing or buffering at the last onPause and no
            // skip was requested; arming the error flag lets one IllegalStateException error
            // reload the video.
            if (!avoidResumeLastPlayedVideo && mLastPlayerStateShouldBeResumable) {
                mErrorListenerEnabled = true;
                if (jwPlayerView.getState() != PlayerState.PLAYING) {
                    jwPlayerView.play();
                }
            } else {
                // the resume is skipped only once
                avoidResumeLastPlayedVideo = false;
            }
        }
    }

    @Override
    public void onPause() {
        Log.d("jwPlayer", "BasePlayerActivity - onPause");
        // Read before pausing, because pausing changes the state this records.
        mLastPlayerStateShouldBeResumable = getVideoPlayerState() == PlayerState.PLAYING
                || getVideoPlayerState() == PlayerState.BUFFERING;

        jwPlayerView.onPause();
        // Low-memory devices get only the view's onPause calls; other devices also pause playback
        // explicitly.
        if (isLowMemoryDevice()) {
            jwPlayerView.onPause();
        } else {
            pauseJwPlayer();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSeekedToPosition = false;
    }

    public void pausePlayer() {
        startService(PlayerService.getServiceIntent(this, 2));
    }


    public void pausePlayerForVideo() {
        // Clears any pending audio play request; the flag below records that audio was playing so
        // playPlayerForVideo can restart it.
        playPlayerRequest = false;
        if (mPlayerFragment.isPlayingContent()) {
            mWasPlayingBeforeVideo = true;
            pausePlayer();
        }
    }

    /**
     * This is to be paired with {@link #pausePlayerForVideo()}
     *
     */
    public boolean playPlayerForVideo() {
        // Returns true only when a matching pausePlayerForVideo had paused audio; the flag is
        // cleared, so a second call returns false and does nothing.
        boolean wasPlayingBeforeVideo = false;
        if (mWasPlayingBeforeVideo) {
            mWasPlayingBeforeVideo = false;
            playPlayer();
            wasPlayingBeforeVideo = true;
        }
        return wasPlayingBeforeVideo;
    }

    public void pauseJwPlayer() {
        PlayerState playerState = getVideoPlayerState();
        // Pauses only when the video is neither paused nor idle.
        if (playerState != PlayerState.PAUSED
                && playerState != PlayerState.IDLE) {
            jwPlayerView.pause();
        }
    }

    public void stopJwPlayer() {
        keepScreenOn(false);
        // A NullPointerException from stop is swallowed; the screen-on flag is already cleared.
        try {
            jwPlayerView.stop();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDestroy() {
        Log.d("jwPlayer", "BasePlayerActivity - onDestroy");
        jwPlayerView.onDestroy();
        super.onDestroy();
    }

    /**
     * Synchronized so that concurrent video loads don't collide.
     */
    @Override
    public synchronized void loadVideo(VideoData videoData, final boolean isPreview) {
        playPlayerRequest = false;
        // A repeat value of null marks a player that was never set up; after setup the config has
        // repeat true, so the listeners below are added only once.
        if (jwPlayerView.getConfig().getRepeat() == null) {
            PlayerConfig config = new PlayerConfig.Builder().autostart(true).controls(false).repeat(true).build();
            jwPlayerView.setup(config);
            jwPlayerView.addOnMetaListener(new VideoPlayerEvents.OnMetaListener() {
                @Override
                public void onMeta(Metadata metadata) {}
            });
            jwPlayerView.addOnErrorListener(new VideoPlayerEvents.OnErrorListener() {
                @Override
                public void onError(String message) {
                    // On an IllegalStateException error while armed, reloads the current video; an
                    // empty stored URL means the last load was a preview.
                    if ("java.lang.IllegalStateException".equals(message) && mErrorListenerEnabled) {
                        loadVideo(mCurrentVideo, TextUtils.isEmpty(mPlayingVideoUrl));
                        mErrorListenerEnabled = false;
                    }
                }
            });
            jwPlayerView.addOnSeekedListener(new VideoPlayerEvents.OnSeekedListener() {
                @Override
                public void onSeeked() {
                    isSeekStart = false;
                }
            });
        }

        mSeekedToPosition = false;
        // Same URL, paused or buffering, and no audio playing: resume instead of reloading.
        if (videoData.isEqualToVideoUrl(mPlayingVideoUrl)
                && (getVideoPlayerState() == PlayerState.BUFFERING || getVideoPlayerState() == PlayerState.PAUSED)
                && !mPlayerFragment.isPlayingContent()) {
            jwPlayerView.play();
        } else {
            // Low RAM devices use a reduced video quality
            if (LaMusicaApplication.isLowRamDevice(this)) {
                jwPlayerView.setCurrentQuality(524288);
            } else {
                jwPlayerView.setCurrentQuality(0);
            }

            // Only full videos keep the screen on; previews do not.
            if (!isPreview) {
                keepScreenOn(true);
            }

            String videoUrl = videoData.getPortraitM3u8(isPreview);
            PlaylistItem videoToLoad = new PlaylistItem(videoUrl);
            // Clearing the existing playlist leaves the new item as the only one.
            if (jwPlayerView.getPlaylist() != null) {
                jwPlayerView.getPlaylist().clear();
            }
            jwPlayerView.load(videoToLoad);
            jwPlayerView.play();

            // Previews record an empty URL, so later URL comparisons refer to the last full video
            // loaded.
            if (isPreview) {
                videoUrl = "";
            }
            mPlayingVideoUrl = videoUrl;
            mCurrentVideo = videoData;
        }
        // Any non-preview load pauses audio, including the resume path above.
        if (!isPreview) {
            pausePlayer();
        }
    }

    @Override
    public void onTime(long position, long duration) {
    }


    /**
     * Synchronized together with {@link #loadVideo(VideoData, boolean)}.
     */
    @Override
    public synchronized boolean isVideoEqualToPlayingVideo(VideoData videoData) {
        boolean equalToPlayingVideo = false;
        // Matches loadVideo's resume test but ignores whether audio is playing; a null video gives
        // false.
        if (videoData != null
                && videoData.isEqualToVideoUrl(mPlayingVideoUrl)
                && (getVideoPlayerState() == PlayerState.BUFFERING || getVideoPlayerState() == PlayerState.PAUSED)) {
            equalToPlayingVideo = true;
        }
        return equalToPlayingVideo;
    }

    public boolean isPlayingContent() {
        return mPlayerFragment.isPlayingContent();
    }

    @Override
    public void pauseVideo() {
        pauseJwPlayer();
    }

    @Override
    public PlayerState getVideoPlayerState() {
        // Returns null before the view exists, so comparisons with a PlayerState are false.
        PlayerState playerState = (jwPlayerView != null) ? jwPlayerView.getState() : null;
        return playerState;
    }

    public void setWasMiniPlayerVisible(boolean isVisible) {
        mWasMiniPlayerVisible = isVisible;
    }

    public boolean wasMiniPlayerVisible() {
        return mWasMiniPlayerVisible;
    }

    /**
     * Keeps the screen on while a video is playing.
     *
     * @param keepOn whether the screen should be kept on
     */
    protected void keepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void seekPlayer(int rewindNumber) {
        isSeekStart = true;
        // rewindNumber is a percentage of the duration; dividing by 100 first truncates, e.g.
        // duration 250050 at 40 gives 2500 × 40 = 100000.
        long duration = (jwPlayerView.getDuration() / 100) * rewindNumber;

        jwPlayerView.seek((int) duration);

    }

    public int getPosition() {
        int result;
        if (!isSeekStart) {
            long length = jwPlayerView.getDuration();
            // Position as a truncated percentage of the duration, e.g. position 30 of 120 gives
            // 25.
            double a = jwPlayerView.getPosition() / (double) length;
            Double percentage = a * 100.0;
            result = percentage.intValue();
        } else {
            // A seek is still in progress, so -1 is returned instead of a stale position.
            result = -1;
        }
        return result;

    }

    public void changePosition(boolean usar, int valor) {
        long currentPosition = jwPlayerView.getPosition();
        long value;
        // usar true steps back by valor, clamped at 0 (position 5000 minus 10000 gives 0); false
        // steps forward, clamped at the duration.
        if (usar) {
            if ((currentPosition - valor) >= 0) {
                value = currentPosition - valor;
            } else {
                value = 0;
            }
        } else {

            if ((currentPosition + valor) <= jwPlayerView.getDuration()) {
                value = currentPosition + valor;
            } else {
                value = jwPlayerView.getDuration();
            }

        }

        jwPlayerView.seek((int) value);
    }

    public void videoPager(NoVideoPageFragment noVideoPageFragment) {
        Log.d("NoVideoPageFragment", "NoVideoPageFragment Call");
        // Keeps a reference to the page fragment supplied by the caller.
        this.noVideoPageFragment = noVideoPageFragment;


    }

}
