/*
 * Binds Brand items into explore station cards on the typed pager-list base adapter. After the
 * base binding it shows or hides the title box and sets the title. A subtitle is shown only for a
 * non-empty secondary title. It then loads the explore image with a placeholder fallback and sets
 * the inherited follow icon from FollowHelper's state for the brand.
 */
package com.raltalin.lamusica.adapter.explore;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class ExploreListStationAdapter extends
        LMPagerListBaseAdapter<Brand> {

    public ExploreListStationAdapter(Context context,
                                     List<Brand> objects,
                                     LaMusicaPagerListAdapterListener<Brand> listener) {
        super(context, objects, listener);
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        return new StationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Brand station = mLaMusicaItemList.get(position);
        // INVISIBLE keeps the box's layout space when the title is hidden, so cards keep equal
        // size.
        if (station.isHideTitle()) {
            ((StationViewHolder) holder).box.setVisibility(View.INVISIBLE);
        } else {
            ((StationViewHolder) holder).box.setVisibility(View.VISIBLE);
        }

        ((StationViewHolder) holder).title.setText(station.getTitle());
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the subtitle. For
        // example, "" gives GONE with the text cleared, while "FM" gives a visible subtitle
        // reading FM.
        if (!TextUtils.isEmpty(station.getSecondaryTitle())) {
            ((StationViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
            ((StationViewHolder) holder).subTitle.setText(station.getSecondaryTitle());
        } else {
            ((StationViewHolder) holder).subTitle.setVisibility(View.GONE);
            ((StationViewHolder) holder).subTitle.setText("");
        }

        // getExploreImage's value goes to Glide directly, not through getImageUrl. When it is
        // null, the placeholder drawable is loaded instead.
        Glide.with(mContext)
                .load(station.getExploreImage() == null ? R.drawable.card_placeholder : station.getExploreImage())
                .placeholder(R.drawable.card_placeholder)
                .into(holder.image);

        // Uses the inherited changeFollowIconState, with the state recomputed from FollowHelper on
        // each bind.
        changeFollowIconState(((StationViewHolder) holder).like,
                FollowHelper.isFollowed(mContext, station));
    }

    public static class StationViewHolder extends ViewHolder {
        public StationViewHolder(View itemView) {
            super(itemView);
        }
    }

}
