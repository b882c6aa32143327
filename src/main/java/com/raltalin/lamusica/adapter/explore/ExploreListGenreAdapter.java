/*
 * Binds Genre items into explore cards on the typed pager-list base adapter, so items need no
 * cast. After the base binding it shows or hides the title box, sets the title and optional
 * subtitle, loads a center-cropped explore image and sets the follow icon from the genre's follow
 * state.
 */
package com.raltalin.lamusica.adapter.explore;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class ExploreListGenreAdapter extends LMPagerListBaseAdapter<Genre> {
	
	public ExploreListGenreAdapter(Context context , List<Genre> objects , LaMusicaPagerListAdapterListener<Genre> listener){
		super(context,objects,listener);
	}
	
	@Override
	protected ViewHolder getViewHolder(View v) {
		return new GenreViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		final Genre genre = mLaMusicaItemList.get(position);
		// INVISIBLE rather than GONE keeps the box's space in the layout, so a card with a hidden
		// title keeps the same size as the others.
		if (genre.isHideTitle()) {
			((GenreViewHolder) holder).box.setVisibility(View.INVISIBLE);
		} else {
			((GenreViewHolder) holder).box.setVisibility(View.VISIBLE);
		}
		((GenreViewHolder) holder).title.setText(genre.getTitle());
		// Both branches set visibility and text because holders are recycled. Without the else, a
		// genre with no secondary title would show the previous row's subtitle.
		if (genre.getSecondaryTitle() != null) {
			((GenreViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
			((GenreViewHolder) holder).subTitle
					.setText(genre.getSecondaryTitle());
		} else {
			((GenreViewHolder) holder).subTitle.setVisibility(View.GONE);
			((GenreViewHolder) holder).subTitle.setText("");
		}

		// centerCrop scales the image to fill the view and crops the excess. A null imagery loads
		// the placeholder drawable directly.
		Glide.with(mContext)
				.load(genre.getExploreImagery() == null ? R.drawable.card_placeholder : genre.getExploreImagery().getImageUrl())
				.centerCrop().placeholder(R.drawable.card_placeholder)
				.into(holder.image);

		FollowHelper.toggleFollowIconState(((GenreViewHolder) holder).like,
				FollowHelper.isFollowed(mContext, genre));
	}

	public static class GenreViewHolder extends ViewHolder {
		public GenreViewHolder(View itemView) {
			super(itemView);
		}
	}
}
