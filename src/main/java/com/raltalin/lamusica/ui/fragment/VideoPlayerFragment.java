/*
 * Hosts full, non-preview playback of one video, built on the shared base fragment that supplies
 * the player view, videoData and the load and control helpers. initViews either plays the portrait
 * HLS stream of the video it was given or first fetches fresh video data by id and plays that.
 * Tapping the video starts the player, and when playback completes the related-content screen
 * opens for the same video.
 */
package com.raltalin.lamusica.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoListResponse;
import com.raltalin.lamusica.ui.activity.RelatedContentActivity;
import com.raltalin.lamusica.ui.fragment.video.BaseVideoFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideoPlayerFragment extends BaseVideoFragment {
    public static final String TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * When true, initViews refetches the video by id before playing instead of using the passed-in
     * stream.
     */
    private static final String ARG_REQUIRED_DOWNLOAD = "arg.required_download";

    public static VideoPlayerFragment newInstance(VideoData videoData) {
        return newInstance(videoData, false);
    }

    /**
     * Packs the video and the refetch flag into arguments so they survive fragment recreation; the
     * one-argument overload passes false.
     */
    public static VideoPlayerFragment newInstance(VideoData videoData, boolean requiredDownload) {
        Bundle args = new Bundle();
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        args.putParcelable("arg.video_data", videoData);
        args.putBoolean(ARG_REQUIRED_DOWNLOAD, requiredDownload);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player_video;
    }

    @Override
    protected boolean isPreviewVideo() {
        return false;
    }

    @Override
    protected void initViews(View rootView) {
        // Defaults to false when the key is absent, so fragments built without the flag play
        // immediately.
        boolean requiredDownload = getArguments().getBoolean(ARG_REQUIRED_DOWNLOAD, false);

        if (requiredDownload) {
            // videoData must already hold an Id here even when refetching, since the request is
            // keyed on it and asks for portrait media at the device image density.
            LaMusicaApplication.get().getVideoApi().getVideo(videoData.Id.get(), "portrait", BaseImage.getDpi(), new Callback<VideoListResponse>() {
                @Override
                public void success(VideoListResponse videoList, Response response) {
                    // Playback starts only for a successful, non-empty response; otherwise nothing
                    // loads and the controls stay as they were.
                    if (videoList.isSuccess() && videoList.data != null && !videoList.data.isEmpty()) {
                        // The first returned entry replaces the current videoData, so onComplete
                        // later passes the refreshed object.
                        videoData = videoList.data.get(0);
                        loadVideo(videoData.file.getPortrait().getM3u8());
                        showHideControls(false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            // Plays the portrait .m3u8 stream straight from the passed data, then hides the
            // controls.
            loadVideo(videoData.file.getPortrait().getM3u8());
            showHideControls(false);
        }
    }

    @Override
    protected void onHandleVideoClick() {
        // Any tap on the video resumes or starts playback; there is no pause toggle here.
        jwPlayerView.play();
    }

    @Override
    public void onComplete() {
        RelatedContentActivity.launch(getActivity(), videoData, false);
    }
}
