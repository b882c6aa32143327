/*
 * Binds MoodActivityStation items into explore cards on the typed pager-list base adapter. After
 * the base binding it shows or hides the title box, sets the title, and shows a subtitle only when
 * a secondary title exists. It then loads the explore image, or the placeholder when none is set,
 * and sets the follow icon from FollowHelper. getViewHolder supplies the holder type that
 * onBindViewHolder casts to.
 */
package com.raltalin.lamusica.adapter.explore;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class ExploreListMoodActivityAdapter extends LMPagerListBaseAdapter<MoodActivityStation> {
	
	public ExploreListMoodActivityAdapter(Context context , List<MoodActivityStation> objects , LaMusicaPagerListAdapterListener<MoodActivityStation> listener){
		super(context,objects,listener);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		final MoodActivityStation moodActivityStation = mLaMusicaItemList.get(position);
		// A hidden title makes the box INVISIBLE, not GONE, so the card layout keeps its space.
		if (moodActivityStation.isHideTitle()) {
			((MoodActivityViewHolder) holder).box.setVisibility(View.INVISIBLE);
		} else {
			((MoodActivityViewHolder) holder).box.setVisibility(View.VISIBLE);
		}
		((MoodActivityViewHolder) holder).title.setText(moodActivityStation.getTitle());
		// Only null hides the subtitle. An empty string leaves it visible with no text. The else
		// clears the text so a recycled holder does not keep an old subtitle.
		if (moodActivityStation.getSecondaryTitle() != null) {
			((MoodActivityViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
			((MoodActivityViewHolder) holder).subTitle
					.setText(moodActivityStation.getSecondaryTitle());
		} else {
			((MoodActivityViewHolder) holder).subTitle.setVisibility(View.GONE);
			((MoodActivityViewHolder) holder).subTitle.setText("");
		}

		// A null explore imagery loads the placeholder drawable as the image. Otherwise its URL is
		// loaded, with the placeholder shown meanwhile.
		Glide.with(mContext)
				.load(moodActivityStation.getExploreImagery() == null ? R.drawable.card_placeholder : moodActivityStation.getExploreImagery().getImageUrl())
				.placeholder(R.drawable.card_placeholder)
				.into(holder.image);

		// Recomputed on every bind from this station's follow state.
		FollowHelper.toggleFollowIconState(((MoodActivityViewHolder) holder).like,
				FollowHelper.isFollowed(mContext, moodActivityStation));
	}
	
	/**
	 * Must return MoodActivityViewHolder, since onBindViewHolder casts every holder to that type.
	 */
	@Override
	protected ViewHolder getViewHolder(View v) {
		return new MoodActivityViewHolder(v);
	}

	public static class MoodActivityViewHolder extends ViewHolder {
		public MoodActivityViewHolder(View itemView) {
			super(itemView);
		}
	}
}
