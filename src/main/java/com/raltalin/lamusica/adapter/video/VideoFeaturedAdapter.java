/*
 * Gives the shared video list base adapter the featured row layout and a full-screen flag of true;
 * all data handling and binding stay in the base class.
 */
package com.raltalin.lamusica.adapter.video;

import android.content.Context;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMVideoListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.video.VideoData;

import java.util.List;

public class VideoFeaturedAdapter extends LMVideoListBaseAdapter {


    public VideoFeaturedAdapter(Context context, List<VideoData> objects, LaMusicaPagerListAdapterListener<VideoData> listener) {
        super(context, objects, listener);
    }

    @Override
    protected int getView() {
        return R.layout.item_featured_video_list;
    }

    @Override
    protected boolean fullScreen() {
        // Of the four video adapters shown, only this one answers true here.
        return true;
    }


}
