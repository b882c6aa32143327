/*
 * Video list adapter using the standard video row layout, not full screen, which hides the follow
 * control on every row after the base binding.
 */
package com.raltalin.lamusica.adapter.video;

import android.content.Context;
import android.view.View;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMVideoListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.video.VideoData;

import java.util.List;

public class VideoRecentAdapter extends LMVideoListBaseAdapter {


    public VideoRecentAdapter(Context context, List<VideoData> objects, LaMusicaPagerListAdapterListener<VideoData> listener) {
        super(context, objects, listener);
    }

    @Override
    protected int getView() {
        return R.layout.item_video_list;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Applied after the base bind so it wins over whatever the base set; GONE also frees the
        // control's layout space.
        holder.follow.setVisibility(View.GONE);
    }

    @Override
    protected boolean fullScreen() {
        return false;
    }
}
