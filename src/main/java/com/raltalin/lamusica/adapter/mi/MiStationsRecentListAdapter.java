/*
 * Shows recently played items as cards. Each MiStationRecentItem wraps the real item, which is
 * cast to Followable and drives every view. AlgorithmicStation and MusicGraphStation items load
 * their own image over a placeholder and get a type label. Other kinds show their secondary title
 * and explore image. Unlike the favorites list, the follow icon here is recomputed from
 * FollowHelper on each bind.
 */
package com.raltalin.lamusica.adapter.mi;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.MiStationCreatedItem;
import com.raltalin.lamusica.model.MiStationRecentItem;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class MiStationsRecentListAdapter extends LMPagerListBaseAdapter<MiStationRecentItem> {
	
	public MiStationsRecentListAdapter(Context context ,List<MiStationRecentItem> objects , LaMusicaPagerListAdapterListener<MiStationRecentItem> listener){
		super(context,objects,listener);
	}

	@Override
	protected ViewHolder getViewHolder(View v) {
		return new RecentViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		final RecentViewHolder rvh = (RecentViewHolder) holder;
		final MiStationRecentItem recent = getItem(position);
		// The wrapped item must be Followable, otherwise this cast throws ClassCastException.
		final Followable followItem = (Followable) recent.getItem();
		((RecentViewHolder) holder).title.setText(followItem.getTitle());
        // INVISIBLE keeps the box's layout space when the title is hidden.
        if (followItem.shouldHideTitle()) {
            ((RecentViewHolder) holder).box.setVisibility(View.INVISIBLE);
        } else {
            ((RecentViewHolder) holder).box.setVisibility(View.VISIBLE);
        }

        // Items of these two types are cast to MiStationCreatedItem below, so they must implement
        // it.
        if (followItem instanceof AlgorithmicStation || followItem instanceof MusicGraphStation) {
            // The placeholder is loaded before the item's setImage call on the same view, so the
            // card has an image at once.
            Glide.with(mContext)
                    .load(R.drawable.card_placeholder)
                    .into(holder.image);

            ((MiStationCreatedItem) followItem).setImage(mContext, holder.image);
            ((RecentViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
            // Labels the subtitle by created station type, for Artist, Track and Genre only.
            if (((MiStationCreatedItem) followItem).getCreatedStationType() == MixStationItem.Type.Artist) {
                ((RecentViewHolder) holder).subTitle.setText("Artist");
            } else if (((MiStationCreatedItem) followItem).getCreatedStationType() == MixStationItem.Type.Track) {
                ((RecentViewHolder) holder).subTitle.setText("Track");
            } else if (((MiStationCreatedItem) followItem).getCreatedStationType() == MixStationItem.Type.Genre) {
                ((RecentViewHolder) holder).subTitle.setText("Genre");
            }
        } else {
            // Only a null secondary title hides the subtitle. The text is cleared too so a
            // recycled holder shows no old subtitle.
            if (followItem.getSecondaryTitle() != null) {
                ((RecentViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
                ((RecentViewHolder) holder).subTitle
                        .setText(followItem.getSecondaryTitle());
            } else {
                ((RecentViewHolder) holder).subTitle.setVisibility(View.GONE);
                ((RecentViewHolder) holder).subTitle.setText("");
            }

            // A null explore image loads the placeholder drawable itself. Otherwise the
            // placeholder shows until the image loads.
            Glide.with(mContext)
                    .load(followItem.getExploreImage() == null ? R.drawable.card_placeholder : followItem.getExploreImage())
                    .placeholder(R.drawable.card_placeholder)
                    .into(holder.image);
        }

		// Runs after both branches, so every row of either kind gets its icon from the wrapped
		// item's follow state.
		changeFollowIconState(rvh.like, FollowHelper.isFollowed(mContext, followItem));
	}
	
	public static class RecentViewHolder extends ViewHolder {
		public RecentViewHolder(View itemView) {
			super(itemView);
		}
	}
}
