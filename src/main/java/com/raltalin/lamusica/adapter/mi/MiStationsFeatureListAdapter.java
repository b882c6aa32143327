/*
 * Binds Featured items into cards on the typed pager-list base adapter. After the base binding it
 * shows or hides the title box, sets the title, and shows a subtitle only when a secondary title
 * exists. It then loads the explore image with a placeholder fallback and sets the inherited
 * follow icon from FollowHelper, which needs each Featured item to be Followable.
 */
package com.raltalin.lamusica.adapter.mi;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.Featured;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class MiStationsFeatureListAdapter extends LMPagerListBaseAdapter<Featured>{

	public MiStationsFeatureListAdapter(Context context,
                                        List<Featured> objects,
                                        LaMusicaPagerListAdapterListener<Featured> listener) {
		super(context, objects, listener);
	}

	@Override
	protected ViewHolder getViewHolder(View v) {
		return new FeatureViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		FeatureViewHolder fh = (FeatureViewHolder) holder;
		final Featured featured = getItem(position);

        // INVISIBLE rather than GONE keeps the box's layout space when the title is hidden.
        if (featured.shouldHideTitle()) {
            ((FeatureViewHolder) holder).box.setVisibility(View.INVISIBLE);
        } else {
            ((FeatureViewHolder) holder).box.setVisibility(View.VISIBLE);
        }

        fh.title.setText(featured.getTitle());

		// A null secondary title hides the subtitle and clears its text, so a recycled holder
		// shows nothing stale. An empty string stays visible.
		if (featured.getSecondaryTitle() != null) {
			((FeatureViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
			((FeatureViewHolder) holder).subTitle.setText(featured.getSecondaryTitle());
		} else {
			((FeatureViewHolder) holder).subTitle.setVisibility(View.GONE);
			((FeatureViewHolder) holder).subTitle.setText("");
		}

		// A null explore image loads the placeholder drawable as the image itself.
		Glide.with(mContext)
			.load(featured.getExploreImage() == null ? R.drawable.card_placeholder : featured.getExploreImage())
			.placeholder(R.drawable.card_placeholder)
			.into(fh.image);

		// The cast needs every Featured item to implement Followable, otherwise it throws
		// ClassCastException.
		changeFollowIconState(fh.like, FollowHelper.isFollowed(mContext, (Followable) featured));
	}

	public static class FeatureViewHolder extends ViewHolder {
		public FeatureViewHolder(View itemView) {
			super(itemView);
		}
	}
}
