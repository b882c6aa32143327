/*
 * Base fragment for a single-video page. It reads a VideoData object and an auto-play flag from
 * its arguments and sets up a JW Player view with no built-in controls. It shows the first-frame
 * image until playback starts and wires its own play/pause icon, follow and share buttons, and
 * bottom bar. Subclasses decide what a video click does and whether the page is a preview; a
 * preview page skips icon changes and sends taps to that click handler. It also listens on
 * EventBus for mini-player visibility and forwards resume, pause and destroy to the player view.
 */
package com.raltalin.lamusica.ui.fragment.video;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.videodata.VideoPageFragmentListener;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.activity.RelatedContentActivity;
import com.raltalin.lamusica.ui.fragment.PlayerFragment;
import com.raltalin.lamusica.ui.view.GestureDetectorFrameLayout;
import com.raltalin.lamusica.util.ShareUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseVideoFragment extends Fragment implements GestureDetectorFrameLayout.GestureListener, VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnPlayListener, View.OnClickListener, MiniPlayerStateListener {

    protected JWPlayerView jwPlayerView;
    protected ImageView mPlayPauseIcon;

    private FrameLayout mBottomBarLayout;
    private ImageView mLikeButton;
    private ImageView mPreviewImage;

    /**
     * Argument keys that subclasses use when building the arguments bundle read in onCreateView.
     */
    protected static final String ARG_VIDEO_DATA = "arg.video_data";
    protected static final String ARG_AUTO_PLAY = "arg.auto_play";

    /**
     * onCreateView reads this from its images and file, so the arguments must contain it under
     * ARG_VIDEO_DATA.
     */
    protected VideoData videoData;
    /**
     * A one-shot flag: onViewCreated starts playback once and then clears it.
     */
    private boolean mShouldAutoPlay;
    protected VideoPageFragmentListener mListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_page, container, false);

        videoData = getArguments().getParcelable(ARG_VIDEO_DATA);
        // Defaults to true when the caller sets no value.
        mShouldAutoPlay = getArguments().getBoolean(ARG_AUTO_PLAY, true);
        GestureDetectorFrameLayout playerLayout = (GestureDetectorFrameLayout) root.findViewById(R.id.player_layout);
        jwPlayerView = (JWPlayerView) root.findViewById(R.id.jwplayer_video_detail);

        mPlayPauseIcon = (ImageView) root.findViewById(R.id.ic_play);
        mPreviewImage = (ImageView) root.findViewById(R.id.jwplayer_preview);
        mBottomBarLayout = (FrameLayout) root.findViewById(R.id.bottom_bar_controls);
        mLikeButton = (ImageView) root.findViewById(R.id.ic_follow);

        // Autostart means a loaded playlist item begins playing without a separate play call, and
        // repeat restarts it at the end.
        PlayerConfig config = new PlayerConfig.Builder()
                .autostart(true)
                .controls(false)
                .repeat(true)
                .build();
        jwPlayerView.setup(config);
        jwPlayerView.addOnCompleteListener(this);
        jwPlayerView.addOnPlayListener(this);

        initViews(root);

        Glide.with(getActivity())
                .load(videoData.images.getFirstFrame())
                .dontAnimate()
                .centerCrop()
                .into(mPreviewImage);

        playerLayout.addGestureListener(this);

        mLikeButton.setOnClickListener(this);
        mPlayPauseIcon.setOnClickListener(this);
        root.findViewById(R.id.ic_share).setOnClickListener(this);

        // onCreateView can run again on the same instance while unregistering happens only in
        // onDestroy, and registering twice would throw in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return root;
    }

    /**
     * The listener is told about the change after the player call.
     */
    protected void playPauseVideo() {
        if (jwPlayerView.getState() == PlayerState.PLAYING) {
            jwPlayerView.pause();
            if (mListener != null) {
                mListener.onVideoPagePause();
            }
        } else {
            playVideo();
            if (mListener != null) {
                mListener.onVideoPagePlay();
            }
        }
    }

    /**
     * Changes icon depending on player state.
     */
    protected void togglePlayPauseIcons() {
        // PLAYING and IDLE show the play drawable; every other state, such as PAUSED or BUFFERING,
        // shows the pause drawable.
        if (jwPlayerView.getState() == PlayerState.PLAYING || jwPlayerView.getState() == PlayerState.IDLE) {
            mPlayPauseIcon.setImageResource(R.drawable.ic_play);
        } else {
            mPlayPauseIcon.setImageResource(R.drawable.ic_pause);
        }
    }

    protected void toggleControlsVisibility() {
        if (mBottomBarLayout.getVisibility() == View.VISIBLE) {
            mBottomBarLayout.setVisibility(View.GONE);
        } else {
            mBottomBarLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showHideControls(boolean show) {
        mBottomBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_follow:
                // A local flag only: it starts false for each fragment instance and is not read
                // from videoData.
                mTempFollowToggle = !mTempFollowToggle;
                FollowHelper.toggleFollowIconState((ImageView) view, mTempFollowToggle);
                break;
            case R.id.ic_play:
                onHandleVideoClick();
                break;
            case R.id.ic_share:
                ShareUtil.with(this).bottomSheetShare(videoData);
                break;
        }
    }

    protected abstract void onHandleVideoClick();

    protected abstract boolean isPreviewVideo();

    protected abstract void initViews(View rootView);

    @Override
    public void onPlay(PlayerState playerState) {
        // Hides the still image once playback actually begins; pauseVideo shows it again.
        mPreviewImage.setVisibility(View.GONE);
        if (!isPreviewVideo()) {
            mPlayPauseIcon.setImageResource(R.drawable.ic_pause);
        }
    }

    public void pauseVideo() {
        mPreviewImage.setVisibility(View.VISIBLE);
        jwPlayerView.pause();
        if (!isPreviewVideo()) {
            togglePlayPauseIcons();
        }
    }

    public void playVideo() {
        // In the IDLE state nothing is playing, so the portrait HLS URL is loaded and the
        // autostart config plays it; otherwise playback resumes.
        if (getPlayerState() == PlayerState.IDLE) {
            loadVideo(videoData.file.getPortrait().getM3u8());
        } else {
            jwPlayerView.play();
        }
        if (!isPreviewVideo()) {
            togglePlayPauseIcons();
        }
    }

    public void showHidePreviewImage(boolean show) {
        mPreviewImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected PlayerState getPlayerState() {
        return jwPlayerView.getState();
    }

    protected void loadVideo(String m3u) {
        PlaylistItem playlistItem = new PlaylistItem(m3u);
        jwPlayerView.load(playlistItem);
    }

    @Override
    public void onSwipeUpListener() {
        RelatedContentActivity.launch(getActivity(), videoData, true);
    }

    private boolean mTempFollowToggle = false;

    @Override
    public void onSingleTapUp() {
        // In preview mode a tap acts as a click on the video instead of showing or hiding the
        // controls.
        if (!isPreviewVideo()) {
            toggleControlsVisibility();
        } else {
            onHandleVideoClick();
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the starting offset from the current mini-player state; later changes arrive
        // through onEvent.
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));
        if (mShouldAutoPlay) {
            jwPlayerView.play();
            mShouldAutoPlay = false;
        }
    }

    /**
     * EventBus delivers MiniPlayerEvent posts to this method by its onEvent name.
     */
    @Override
    public void onEvent(MiniPlayerEvent event) {
        updateListBottomPadding(event.isVisible());
    }

    /**
     * Moves the bottom controls above the mini player while it is visible.
     */
    @Override
    public void updateListBottomPadding(boolean isMiniPlayerVisible) {
        // getDimension returns pixels, truncated here to an int; for a 150 px mini player the bar
        // slides to translationY -150 and back to 0 when the player hides.
        int miniPlayerHeight = (int) getResources().getDimension(R.dimen.mini_player_height);
        if (isMiniPlayerVisible) {
            mBottomBarLayout.animate().translationY(-miniPlayerHeight);
        } else {
            mBottomBarLayout.animate().translationY(0f);
        }
    }

    @Override
    public void onResume() {
        // Forwards each lifecycle step to the player view, which needs them to manage its
        // playback.
        jwPlayerView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        jwPlayerView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        jwPlayerView.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * @return layout id for root layout.
     */
    @LayoutRes
    protected abstract int getLayoutId();
}
