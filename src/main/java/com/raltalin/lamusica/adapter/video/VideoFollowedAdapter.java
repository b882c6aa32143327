/*
 * Video list adapter using the standard video row layout, not full screen, which after the base
 * binding passes true to FollowHelper for every row's follow icon.
 */
package com.raltalin.lamusica.adapter.video;

import android.content.Context;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMVideoListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class VideoFollowedAdapter extends LMVideoListBaseAdapter {

    public VideoFollowedAdapter(Context context, List<VideoData> objects, LaMusicaPagerListAdapterListener<VideoData> listener) {
        super(context, objects, listener);
    }

    @Override
    protected int getView() {
        return R.layout.item_video_list;
    }

    @Override
    protected boolean fullScreen() {
        return false;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The icon call comes after the base binding, so its state is the last one applied to the
        // row, whatever the base set.
        super.onBindViewHolder(holder, position);
        FollowHelper.toggleFollowIconState(holder.follow, true);
    }

}
