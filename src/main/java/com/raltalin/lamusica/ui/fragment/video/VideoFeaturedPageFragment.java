/*
 * Fragment for one featured-video list item: newInstance stores the VideoData in its arguments,
 * and onCreateView inflates the featured item layout and sets the category label to a fixed text.
 */
package com.raltalin.lamusica.ui.fragment.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.video.VideoData;

public class VideoFeaturedPageFragment extends Fragment {

    private static final String ARG_VIDEO_DATA = "arg.video_data";

    private VideoData mVideoData;

    /**
     * Passing data through setArguments lets the framework recreate the fragment with the same
     * bundle.
     */
    public static VideoFeaturedPageFragment newInstance(VideoData data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_VIDEO_DATA, data);
        VideoFeaturedPageFragment fragment = new VideoFeaturedPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.item_featured_video_list, container, false);
        ((TextView)root.findViewById(R.id.item_video_category)).setText("Simple");
        return root;
    }
}
