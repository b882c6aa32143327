/*
 * Binds DJPage items into explore cards on the shared pager-list base adapter. The base creates
 * holders through getViewHolder and does the common binding in super.onBindViewHolder. After that,
 * this class hides the box and subtitle, loads the card image and sets the follow icon. The base
 * is used without a type argument, so list items come back as Object and must be cast.
 */
package com.raltalin.lamusica.adapter.explore;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class ExploreListDjPageAdapter extends LMPagerListBaseAdapter {
    /**
     * Context from the constructor, used for the Glide request and the follow lookup in
     * onBindViewHolder.
     */
    private Context mContext;
    public ExploreListDjPageAdapter(Context context , List<DJPage> objects , LaMusicaPagerListAdapterListener<DJPage> listener){
        super(context,objects,listener);
        this.mContext = context;
    }
    @Override
    protected ViewHolder getViewHolder(View v) {
        return new DjPageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The cast needs the list passed to the constructor to hold only DJPage objects. Every row
        // then hides both box and subtitle.
        DJPage djPage = (DJPage) mLaMusicaItemList.get(position);
        ((DjPageViewHolder) holder).box.setVisibility(View.GONE);
        ((DjPageViewHolder) holder).subTitle.setVisibility(View.GONE);

        // With no explore imagery, the placeholder drawable is loaded as the image itself.
        // Otherwise the imagery URL is loaded, with the placeholder shown until it arrives.
        Glide.with(mContext)
            .load(djPage.getExploreImagery() == null ? R.drawable.card_placeholder : djPage.getExploreImagery().getImageUrl())
            .placeholder(R.drawable.card_placeholder)
            .into(holder.image);

        // The icon state is read from FollowHelper.isFollowed for this page on every bind, so a
        // recycled holder shows the current row's state.
        FollowHelper.toggleFollowIconState(((DjPageViewHolder) holder).like,
            FollowHelper.isFollowed(mContext, djPage));

    }

    public static class DjPageViewHolder extends ViewHolder {
        public DjPageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
