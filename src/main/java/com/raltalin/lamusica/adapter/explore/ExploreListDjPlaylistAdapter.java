/*
 * Binds Playlist items into explore cards on the shared pager-list base adapter. After the base
 * binding it sets the title, hides the box and subtitle, loads the explore image and sets the
 * follow icon from the playlist's follow state. The base is used as a raw type, so list items and
 * the inherited context are cast where they are used.
 */
package com.raltalin.lamusica.adapter.explore;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.ArrayList;

public class ExploreListDjPlaylistAdapter extends LMPagerListBaseAdapter {

    public ExploreListDjPlaylistAdapter(Context context , ArrayList<Playlist> objects , LaMusicaPagerListAdapterListener<Playlist> listener){
        super(context,objects,listener);
    }
    @Override
    protected ViewHolder getViewHolder(View v) {
        return new DjPlaylistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Items come back untyped from the raw base list. The cast needs the list given to the
        // constructor to hold only Playlist objects.
        Playlist djPlaylist = (Playlist) mLaMusicaItemList.get(position);
        ((DjPlaylistViewHolder) holder).title.setText(djPlaylist.getTitle());
        ((DjPlaylistViewHolder) holder).box.setVisibility(View.GONE);
        ((DjPlaylistViewHolder) holder).subTitle.setVisibility(View.GONE);

        // A null explore imagery loads the placeholder drawable itself instead of a URL, so the
        // card still gets an image.
        Glide.with((Context) mContext).load(djPlaylist.getExploreImagery() == null ? R.drawable.card_placeholder : djPlaylist.getExploreImagery().getImageUrl())
                .placeholder(R.drawable.card_placeholder).into(holder.image);

        // Uses the inherited changeFollowIconState, with the state read from FollowHelper for this
        // playlist on every bind.
        changeFollowIconState(((DjPlaylistViewHolder) holder).like,
                FollowHelper.isFollowed((Context) mContext, (Followable) djPlaylist));

    }

    public static class DjPlaylistViewHolder extends ViewHolder {
        public DjPlaylistViewHolder(View itemView) {
            super(itemView);
        }
    }
}
