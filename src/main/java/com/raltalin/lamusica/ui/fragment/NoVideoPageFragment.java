/*
 * Shows one video page (a preview frame, a play/pause button, a seek slider and like, share, back
 * and forward controls) and leaves actual playback to the host activity through
 * VideoPageFragmentListener and BasePlayerActivity. The arguments set by newInstance choose DETAIL
 * or PAGER mode and can ask for the video record to be fetched again. handleVideoData then either
 * downloads it or loads its first-frame image, and in DETAIL mode starts playback at once.
 * mEditorialContent records whether the page has left preview state; taps, clicks and player
 * callbacks flip it along with the icons. While playing, a Timer copies the activity's position
 * into the slider every 500 ms, and EventBus keeps the like icon and the bottom-bar offset
 * current.
 */
package com.raltalin.lamusica.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;

import com.bumptech.glide.Glide;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.model.PagerPlayerEventListener;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoListResponse;
import com.raltalin.lamusica.model.videodata.VideoPageFragmentListener;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.activity.BasePlayerActivity;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;
import com.raltalin.lamusica.ui.activity.RelatedContentActivity;
import com.raltalin.lamusica.ui.view.GestureDetectorFrameLayout;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ShareUtil;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NoVideoPageFragment extends Fragment implements View.OnClickListener,
        MiniPlayerStateListener,
        GestureDetectorFrameLayout.GestureListener,
        Navigator.NavListener,
        PagerPlayerEventListener {

    /**
     * With SOURCE retention this only checks DETAIL or PAGER at compile time; runtime strings are
     * not checked, and onCreateView falls back to DETAIL when the argument is absent.
     */
    @StringDef({DETAIL, PAGER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoType {}
    public static final String DETAIL = "video_type.detail";
    public static final String PAGER = "video_type.pager";

    public static final String TAG = NoVideoPageFragment.class.getSimpleName();
    private static final String ARG_VIDEO_DATA = "arg.video_data";
    private static final String ARG_VIDEO_TYPE = "arg.video_type";
    private static final String ARG_REQUIRED_DOWNLOAD = "arg.required_download";

    /**
     * The video shown on this page; a successful download replaces it with the first returned
     * item.
     */
    private VideoData mVideoData;

    private
    @VideoType
    String mVideoType;

    private ImageView mPlayPauseIcon;
    private FrameLayout mBottomBarLayout;
    private ImageView mLikeButton;
    private ImageView mBackButton;
    private ImageView mForwardButton;

    /**
     * True once the page has asked the listener to play; false means preview state, and in that
     * state UpdateSlider resets and hides the slider.
     */
    private boolean mEditorialContent;
    private ImageView mPreviewImage;

    /**
     * Set in onAttach by casting the context, so a host that does not implement
     * VideoPageFragmentListener fails there with ClassCastException.
     */
    private VideoPageFragmentListener mListener;

    /**
     * Snapshot, taken only in DETAIL mode, of whether the host activity was already playing
     * content when the page's data was handled.
     */
    private boolean mWasPlayingAStation;

    /**
     * Passes requiredDownload as false, so the given VideoData is displayed as is with no API
     * request.
     */
    public static NoVideoPageFragment newInstance(@VideoType String videoType, VideoData videoData) {
        return newInstance(videoType, videoData, false);
    }

    /**
     * The values go into the argument Bundle so they survive fragment re-creation; onCreateView
     * reads them back.
     */
    public static NoVideoPageFragment newInstance(@VideoType String videoType, VideoData videoData,
            boolean requiredDownload) {
        NoVideoPageFragment fragment = new NoVideoPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_TYPE, videoType);
        args.putParcelable(ARG_VIDEO_DATA, videoData);
        args.putBoolean(ARG_REQUIRED_DOWNLOAD, requiredDownload);
        fragment.setArguments(args);
        return fragment;
    }
    private TableLayout mSliderVideoContainer;
    /**
     * At most one live Timer: updateVideoSeekBar cancels the old one before scheduling a new one,
     * and onDestroyView cancels it.
     */
    private Timer timer;
    private SeekBar mSlider;
    public NoVideoPageFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_no_video_page, container, false);

        // Must be read before handleVideoData, which branches on the mode.
        mVideoType = getArguments().getString(ARG_VIDEO_TYPE, DETAIL);
        GestureDetectorFrameLayout playerLayout = (GestureDetectorFrameLayout) root.findViewById(R.id.player_layout);
        mPlayPauseIcon = (ImageView) root.findViewById(R.id.ic_play);
        mPreviewImage = (ImageView) root.findViewById(R.id.jwplayer_preview);
        mBottomBarLayout = (FrameLayout) root.findViewById(R.id.bottom_bar_controls);
        mLikeButton = (ImageView) root.findViewById(R.id.ic_follow);
        mBackButton = (ImageView) root.findViewById(R.id.ic_back);
        mForwardButton = (ImageView) root.findViewById(R.id.ic_forward);
        mSliderVideoContainer = (TableLayout) root.findViewById(R.id.ic_slider_container);
        mSlider = (SeekBar) root.findViewById(R.id.ic_slider);

        // Runs only after every view lookup, because handleVideoData loads into mPreviewImage and
        // hides the bottom bar.
        handleVideoData((VideoData) getArguments().getParcelable(ARG_VIDEO_DATA),
                getArguments().getBoolean(ARG_REQUIRED_DOWNLOAD, false));

        playerLayout.addGestureListener(this);
        // Sets the bottom bar's starting offset from the current mini-player state; later changes
        // arrive through MiniPlayerEvent.
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));

        mLikeButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mPlayPauseIcon.setOnClickListener(this);
        root.findViewById(R.id.ic_share).setOnClickListener(this);

        mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress calls from UpdateSlider also fire this callback with fromUser
                    // false, so only user drags seek the player and polling never feeds back into
                    // a seek.
                    if (fromUser) {
                        ((BasePlayerActivity) getActivity()).seekPlayer(progress);
                    }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        ((BasePlayerActivity) getActivity()).videoPager(this);

        return root;
    }

    /**
     * Takes one of two paths. In DETAIL mode, with requiredDownload set and a video API available,
     * it requests the video by Id ("portrait", device DPI) and starts playback only when the
     * response succeeds. Otherwise it loads the first-frame image and, in DETAIL mode only, starts
     * playback at once. A PAGER page shows just the image and waits for a tap.
     */
    public void handleVideoData(VideoData videoData, boolean requiredDownload) {
        mVideoData = videoData;

        if (mVideoType.equals(DETAIL) && getActivity() instanceof BasePlayerActivity) {
            mWasPlayingAStation = ((BasePlayerActivity) getActivity()).isPlayingContent();
        }

        if (mVideoType.equals(DETAIL) && requiredDownload && LaMusicaApplication.get().getVideoApi() != null) {
            LaMusicaApplication.get().getVideoApi().getVideo(mVideoData.Id.get(),
                    "portrait", BaseImage.getDpi(), new Callback<VideoListResponse>() {
                        @Override
                        public void success(VideoListResponse videoListResponse, Response response) {
                            // The response can arrive after the fragment has detached; returning
                            // here avoids working against a null activity.
                            if (getActivity() == null) {
                                return;
                            }
                            // A failed, null or empty response leaves the page untouched, and so
                            // does a network failure.
                            if (videoListResponse.isSuccess() && videoListResponse.data != null && !videoListResponse.data.isEmpty()) {
                                setHasOptionsMenu(true);
                                setPreviewImageVisibility(true);
                                mVideoData = videoListResponse.data.get(0);
                                mEditorialContent = true;
                                mListener.onVideoPageClick(mVideoData);
                                togglePlayPauseIcons(true);
                                toggleBottomControlsVisibility(false);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        } else {
            // The image stays visible until onPlayerPlay hides it.
            Glide.with(getActivity())
                    .load(mVideoData.images.getFirstFrame())
                    .dontAnimate()
                    .centerCrop()
                    .into(mPreviewImage);

            if (mVideoType.equals(DETAIL)) {
                setHasOptionsMenu(true);

                // Marked as editorial before playback is requested, so the next tap goes to the
                // pause/play branch of onHandleVideoClick instead of starting again.
                mEditorialContent = true;
                mListener.onVideoPageClick(mVideoData);

                togglePlayPauseIcons(true);
                toggleBottomControlsVisibility(false);
            }
        }
    }

    /**
     * Up navigation is offered only in DETAIL mode.
     */
    @Override public boolean isNavUpEnable() {
        return mVideoType.equals(DETAIL);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.addNavBarPadding(getActivity(), mBottomBarLayout);

        // greenrobot EventBus throws when the same subscriber registers twice, so the check guards
        // against a repeated onViewCreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Refreshes the like icon each time the page resumes, because the follow state can
            // change while the page is not showing.
            updateFollowIconState(FollowHelper.isFollowed(getActivity(), mVideoData));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
        // Pairs with the registration in onViewCreated; cancelling the timer first stops polling
        // into views that are being torn down.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A page that moves off screen gets its preview frame back. Becoming visible does not hide
        // it; onPlayerPlay does that.
        if (!isVisibleToUser) {
            setPreviewImageVisibility(true);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // A DETAIL page gets a transparent toolbar with an empty title and a back arrow.
        if (mVideoType.equals(DETAIL)) {
            ToolbarUtil.changeActionBarColor(this, android.R.color.transparent);
            ToolbarUtil.setActionBarTitle(this, "");
            ToolbarUtil.setActionBarHomeIcon(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        }
    }

    public boolean isPreviewVideo() {
        return !mEditorialContent;
    }

    public void setIsPreviewVideo(boolean isPreviewVideo) {
        mEditorialContent = !isPreviewVideo;
    }

    public VideoData getVideoData() {
        return mVideoData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoPageFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // When the activity had hidden the mini player for this page, it is shown again and the
        // flag is cleared, so the restore happens once.
        if (getActivity() instanceof BasePlayerActivity) {
            if (((BasePlayerActivity) getActivity()).wasMiniPlayerVisible()) {
                ((BasePlayerActivity) getActivity()).setWasMiniPlayerVisible(false);
                PlayerFragment.showHideMiniPlayer(this, true);
            }
        }
    }

    /**
     * The first tap on a preview moves the page to editorial, shows the pause icon, hides the
     * controls, starts slider polling and asks the listener to play. Later taps follow the player
     * state: PLAYING pauses and stops polling, PAUSED resumes, hides the controls and restarts
     * polling, and any other state is ignored.
     */
    protected void onHandleVideoClick() {

        if (! mEditorialContent) {

            mEditorialContent = true;
            togglePlayPauseIcons(true);
            toggleBottomControlsVisibility(false);

            if (mListener != null) {

                updateVideoSeekBar(true);
                mListener.onVideoPageClick(mVideoData);

            }
        } else {
            if (mListener.getVideoPlayerState() == PlayerState.PLAYING) {
                mListener.onVideoPagePause();
                togglePlayPauseIcons(false);


                updateVideoSeekBar(false);

            } else if (mListener.getVideoPlayerState() == PlayerState.PAUSED) {
                mListener.onVideoPagePlay();
                togglePlayPauseIcons(true);
                toggleBottomControlsVisibility(false);

                updateVideoSeekBar(true);

            }
        }
    }

    /**
     * Each start cancels any previous timer and schedules a new 500 ms timer, so only one timer
     * runs at a time.
     */
    public void updateVideoSeekBar(boolean isStart){
        // The slider is made visible on both start and stop, so a paused video still shows where
        // it stopped.
        setSliderVideoVisibility(true);

        if(isStart){
            if(timer!=null){
                timer.cancel();
            }
            timer = new Timer();
            // A zero delay makes the first update immediate; after that it repeats every 500 ms.
            timer.schedule(new UpdateSlider(), 0, 500);
        } else {
            if(timer!=null){
                timer.cancel();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_follow:
                // Follows only when no login snackbar is shown.
                if (!WindowUtil.shouldShowLoginSnackBar(this, getView(), R.string.sign_up_like_dislike_videos_msg)) {
                    handleFollowClick();
                }
                break;
            case R.id.ic_play:
                onHandleVideoClick();
                break;
            case R.id.ic_share:
                // Playback is paused and the play icon shown before the share sheet opens.
                mListener.onVideoPagePause();
                togglePlayPauseIcons(false);

                ShareUtil.with(this).bottomSheetShare(mVideoData);
                break;
            // Back and forward both pass 5000 to changePosition and differ only in the flag, true
            // for back.
            case R.id.ic_back:
                ((BasePlayerActivity) getActivity()).changePosition(true, 5000);
                break;
            case R.id.ic_forward:
                ((BasePlayerActivity) getActivity()).changePosition(false, 5000);
                break;
        }
    }

    /**
     * Flips the icon to the new state at once, then sends the follow request; the callback puts
     * back the captured isFollowed unless the result code is 1003. Example: on an unfollowed video
     * the icon shows ic_followed immediately, and any other code returns it to ic_fav.
     */
    private void handleFollowClick() {
        final boolean isFollowed = FollowHelper.isFollowed(LaMusicaApplication.get(), mVideoData);
        updateFollowIconState(! isFollowed);

        FollowHelper.init(this).follow(mVideoData, null, new FollowCallback() {
            @Override
            public void onActionDone(Object object, int resultCode) {

                // Revert the optimistic icon change unless the action succeeded
                if (resultCode != 1003) {
                    updateFollowIconState(isFollowed);
                }
            }
        });
    }

    private void updateFollowIconState(boolean isFollowed) {
        mLikeButton.setImageResource(isFollowed ? R.drawable.ic_followed : R.drawable.ic_fav);
    }


    @Override
    public void onSingleTapUp() {
        // During real playback a tap toggles the controls and restarts polling; in preview it
        // starts playback just like the play button.
        if (!isPreviewVideo()) {
            toggleBottomControlsVisibility();
            updateVideoSeekBar(true);
        } else {
            onHandleVideoClick();
        }
    }

    @Override
    public void onSwipeUpListener() {
        RelatedContentActivity.launch(getActivity(), mVideoData, true);
    }

    public void onEvent(FollowEvent followEvent) {
        // Compares by reference, so only an event carrying this exact VideoData instance refreshes
        // the icon; an equal copy is ignored.
        if (followEvent.getObject() == mVideoData) {
            updateFollowIconState(FollowHelper.isFollowed(this, mVideoData));
        }
    }

    @Override
    public void onEvent(MiniPlayerEvent miniPlayerEvent) {
        updateListBottomPadding(miniPlayerEvent.isVisible());
    }

    @Override
    public void updateListBottomPadding(boolean show) {
        // While the mini player is visible, the bar is translated up by mini_player_height
        // (animated, not padded) so it is not covered.
        int bottomPadding = (int) getResources().getDimension(R.dimen.mini_player_height);

        if (show) {
            mBottomBarLayout.animate().translationY(-bottomPadding);
        } else {
            mBottomBarLayout.animate().translationY(0);
        }
    }

    public void togglePlayPauseIcons(boolean isPlaying) {
        // Guards against updates that arrive after the fragment has detached.
        if (getActivity() != null) {
            mPlayPauseIcon.setImageResource(isPlaying ? R.drawable.ic_home_pause : R.drawable.ic_playhead);
        }
    }

    public void setPreviewImageVisibility(boolean visible) {
        if (mPreviewImage != null) {
            mPreviewImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSliderVideoVisibility(boolean visible) {
        if (mSliderVideoContainer != null) {
            mSliderVideoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void toggleBottomControlsVisibility(boolean visible) {
        mBottomBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding the controls also hides the system UI, which requires the host to be a
        // LaMusicaBaseActivity.
        if (visible) {
            ((LaMusicaBaseActivity) getActivity()).showSystemUI();
        } else {
            ((LaMusicaBaseActivity) getActivity()).hideSystemUI();
        }
    }

    public void toggleBottomControlsVisibility() {
        // Picks the opposite of the bar's current visibility, so each call flips it.
        boolean isVisible = mBottomBarLayout.getVisibility() == View.VISIBLE;
        toggleBottomControlsVisibility(! isVisible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the follow attempt when request 803 comes back with RESULT_OK.
        if (requestCode == 803 && resultCode == Activity.RESULT_OK) {
            handleFollowClick();
        }
    }

    @Override
    public void onPlayerComplete() {
        // On completion the page returns to preview state, so the next tap starts playback again
        // through onVideoPageClick.
        setIsPreviewVideo(true);
        togglePlayPauseIcons(false);
    }

    @Override
    public void onPlayerPause() {
        togglePlayPauseIcons(false);
    }

    @Override
    public void onPlayerPlay(boolean isPreviewVideo) {

        // Playback hides the preview frame; the pause icon appears only when the playback is not a
        // preview.
        setPreviewImageVisibility(false);
        togglePlayPauseIcons(!isPreviewVideo);
    }

    /**
     * Runs on the Timer's own thread on every tick. When the page is not editorial, the host is
     * not a BasePlayerActivity or the activity is finishing, it resets and hides the slider.
     * Otherwise it copies the activity's position into the slider.
     */
    class UpdateSlider extends TimerTask {
        private int position;
        @Override
        public void run() {



            if(!mEditorialContent || !(getActivity() instanceof BasePlayerActivity)
                 || getActivity().isFinishing()){
                try{
                    mSlider.setProgress(0);
                    setSliderVideoVisibility(false);
                } catch (Exception e){

                }


            } else {
                position = ((BasePlayerActivity) getActivity()).getPosition();

                // A position of -1 is skipped, so the slider keeps its last value.
                if(position!=-1){
                    mSlider.setProgress(position);
                }
            }

        }
    }


}
