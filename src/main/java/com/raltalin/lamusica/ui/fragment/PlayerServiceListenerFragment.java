/*
 * Base for player fragments that receive PlayerService callbacks and pass some of them on to the
 * host activity through PlayerListener. onAttach requires the host to implement PlayerListener.
 * Connecting to the service registers the fragment as its listener, and onStop removes it. Most
 * callbacks are empty hooks for subclasses; only onPlayContentStart and onCloseNotification act.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.Context;

import com.raltalin.lamusica.model.Metadata;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.model.player.Track;
import com.raltalin.lamusica.service.PlayerService;

public abstract class PlayerServiceListenerFragment extends BasePlayerFragment
        implements PlayerService.PlayerServiceActionsListener {
    private Context context;
    private PlayerListener mPlayerListener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Fails at attach with a clear message instead of a ClassCastException later on.
        if (!(activity instanceof PlayerListener)) {
            throw new RuntimeException("Expecting activity to implement PlayerListener interface");
        }

        // context is kept after onDetach clears mPlayerListener, so getPlayerListener can still
        // reach the host through a cast.
        context = activity;
        mPlayerListener = (PlayerListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mPlayerListener = null;
    }

    @Override
    protected void onServiceConnected(PlayerService playerService) {
        // mService comes from BasePlayerFragment; setListener routes the service's callbacks to
        // this fragment.
        mService = playerService;
        mService.setListener(this);
    }

    @Override
    protected void onServiceDisconnected() {
        mService = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The service may never have connected or may already be gone, so a null mService is
        // skipped.
        if (mService != null) {
            mService.removeListener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBuffering() {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onLikeDislikeTrack(String content, int status) {
    }

    @Override
    public void onPlayingNextTrack() {
    }

    @Override
    public void onShowNonSimulcastCompanionAds() {
    }

    @Override
    public void onHideNonSimulcastCompanionAds() {
    }

    @Override
    public void onAddNewTrackToPlaylist(Track track) {
    }

    @Override
    public void onSetRadio(Radio radio) {
    }

    @Override
    public void onShowCompanionAd(String url) {
    }

    @Override
    public void onHideCompanionAd() {
    }

    @Override
    public void onPopulateStationMetadata(Metadata metadata) {
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public void onPlayContentStart() {
        if (getPlayerListener() != null) {
            getPlayerListener().onPlayContentStart();
        }
    }

    @Override
    public void onCloseNotification() {
        // Puts the player state to 1, then tells the host to pause with isFromBuffering false.
        setPlayerState(1);

        if (getPlayerListener() != null) {
            getPlayerListener().onMediaPlayerPause(false);
        }
    }


    protected PlayerListener getPlayerListener() {
        // Falls back to casting the saved context once detached; the result is null only if no
        // attach has happened.
        return mPlayerListener != null ? mPlayerListener : (PlayerListener) context;
    }

    @Override
    public void onSkipTrackListener(boolean error) {

    }

    /**
     * The callbacks the host activity must implement to receive player control and lifecycle
     * events from these fragments.
     */
    public interface PlayerListener {
        void onMediaPlayerPause(boolean isFromBuffering);

        void onMediaPlayerScan(Radio radio);

        void onMediaPlayerPlay();

        void onMediaPlayerNext();

        void onMediaPlayerNext(boolean isSkippingTrack);

        void onRadioStop();

        void onPlayerServiceConnected(boolean isBound);

        void onPlayerOpen();

        void onPlayerClose();

        void onPlayerHide();

        boolean isFullPlayer();

        void onPlayContentStart();

        void onMiniPlayerPlayButtonClicked();
    }
}
