/*
 * Lists stations the user created as cards that add delete and share buttons to the base card
 * views. Binding first loads the placeholder, then sets the title. Delete removes the item through
 * the base, and share goes to the ShareCreatedStationListener supplied at construction. The
 * subtitle is labelled by station type, then the item sets its own image and the follow icon is
 * set from FollowHelper.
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
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class MiStationsCreatedListAdapter extends LMPagerListBaseAdapter<MiStationCreatedItem> {
	
	/**
	 * Receives share clicks. Stored from the constructor and called from each row's share button.
	 */
	private ShareCreatedStationListener mShareListener;
	
	public MiStationsCreatedListAdapter(Context context , List<MiStationCreatedItem> objects , LaMusicaPagerListAdapterListener<MiStationCreatedItem> listener , ShareCreatedStationListener shareListener){
		super(context,objects,listener);
		this.mShareListener = shareListener;
	}
	
	@Override
	protected ViewHolder getViewHolder(View v) {
		return new CreatedViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		final MiStationCreatedItem stationCreated = (MiStationCreatedItem) getItem(position);
		final CreatedViewHolder cvh = (CreatedViewHolder) holder;
		// The placeholder is loaded first so the view has an image before the item's own setImage
		// call below works on the same view.
		Glide.with(mContext).load(R.drawable.card_placeholder).into(cvh.image);
		cvh.title.setText(stationCreated.getCreatedStationTitle());
		// Listeners are set on every bind and capture this row's item. A recycled holder's buttons
		// therefore act on the station now shown, not the one it was first bound to.
		cvh.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the captured item, not the position, to the base remove method.
				remove(stationCreated, true);
			}
		});
		cvh.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShareListener.onShareClick(stationCreated);
			}
		});
		((CreatedViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
		// The subtitle is made visible and labelled Artist, Track or Genre by comparing the
		// station type to those three MixStationItem.Type values.
		if (stationCreated.getCreatedStationType() == MixStationItem.Type.Artist){
			((CreatedViewHolder) holder).subTitle.setText("Artist");
		} else if (stationCreated.getCreatedStationType() == MixStationItem.Type.Track){
			((CreatedViewHolder) holder).subTitle.setText("Track");
		} else if (stationCreated.getCreatedStationType() == MixStationItem.Type.Genre){
			((CreatedViewHolder) holder).subTitle.setText("Genre");
		}
		
		stationCreated.setImage(mContext, cvh.image);
		// The cast needs the created item to also implement Followable, otherwise the bind throws
		// ClassCastException.
		changeFollowIconState(cvh.like, FollowHelper.isFollowed(mContext, (Followable) stationCreated));
	}

	/**
	 * Delete and share are made visible once, when the holder is created. Binding never hides
	 * them, so they stay visible through recycling.
	 */
	public static class CreatedViewHolder extends ViewHolder {
		
		public CreatedViewHolder(View itemView) {
			super(itemView);
			delete.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Callback for the share button, given the created station as a Shareable.
	 */
	public interface ShareCreatedStationListener{
		public void onShareClick(Shareable item);
	}
}
