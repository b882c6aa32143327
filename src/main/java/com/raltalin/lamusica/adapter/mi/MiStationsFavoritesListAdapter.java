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
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;

import java.util.List;

/**
 * Shows the user's followed items, of any Followable kind, as cards. AlgorithmicStation and
 * MusicGraphStation items are handled as created stations: they set their own image over a
 * placeholder and get a type label as subtitle. All other items use their secondary title and
 * explore image. The follow icon is set to followed once per holder, and binding does not change
 * it.
 */
public class MiStationsFavoritesListAdapter extends LMPagerListBaseAdapter<Followable> {

    public MiStationsFavoritesListAdapter(Context context, List<Followable> objects, LaMusicaPagerListAdapterListener<Followable> listener) {
        super(context, objects, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Followable followItem = getItem(position);
        ((FavoriteViewHolder) holder).title.setText(followItem.getTitle());
        // INVISIBLE keeps the box's space, so a hidden title leaves the card size unchanged.
        if (followItem.shouldHideTitle()) {
            ((FavoriteViewHolder) holder).box.setVisibility(View.INVISIBLE);
        } else {
            ((FavoriteViewHolder) holder).box.setVisibility(View.VISIBLE);
        }

        // Items of these two types are cast to MiStationCreatedItem below. They must implement it,
        // or the bind throws ClassCastException.
        if (followItem instanceof AlgorithmicStation || followItem instanceof MusicGraphStation) {
            // The placeholder goes into the view first, then the item's setImage works on the same
            // view.
            Glide.with(mContext)
                    .load(R.drawable.card_placeholder)
                    .into(holder.image);
            ((MiStationCreatedItem) followItem).setImage(mContext, holder.image);
            ((FavoriteViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
            // Labels the subtitle Artist, Track or Genre by matching the created station type
            // against those three values.
            if (((MiStationCreatedItem) followItem).getCreatedStationType() == MixStationItem.Type.Artist) {
                ((FavoriteViewHolder) holder).subTitle.setText("Artist");
            } else if (((MiStationCreatedItem) followItem).getCreatedStationType() == MixStationItem.Type.Track) {
                ((FavoriteViewHolder) holder).subTitle.setText("Track");
            } else if (((MiStationCreatedItem) followItem).getCreatedStationType() == MixStationItem.Type.Genre) {
                ((FavoriteViewHolder) holder).subTitle.setText("Genre");
            }
        } else {
            // Only a null secondary title hides the subtitle. The else clears the text too, so a
            // recycled holder keeps no old subtitle.
            if (followItem.getSecondaryTitle() != null) {
                ((FavoriteViewHolder) holder).subTitle.setVisibility(View.VISIBLE);
                ((FavoriteViewHolder) holder).subTitle.setText(followItem.getSecondaryTitle());
            } else {
                ((FavoriteViewHolder) holder).subTitle.setVisibility(View.GONE);
                ((FavoriteViewHolder) holder).subTitle.setText("");
            }

            // error shows the placeholder if the load fails, in addition to showing it while
            // loading. A null explore image loads the placeholder directly.
            Glide.with(mContext)
                    .load(followItem.getExploreImage() == null ? R.drawable.card_placeholder : followItem.getExploreImage())
                    .placeholder(R.drawable.card_placeholder)
                    .error(R.drawable.card_placeholder)
                    .into(holder.image);
        }
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        return new FavoriteViewHolder(v);
    }

    public static class FavoriteViewHolder extends ViewHolder {

        /**
         * Every holder starts with the icon in its followed state. onBindViewHolder here does not
         * reset it, so all rows show as followed.
         */
        public FavoriteViewHolder(View itemView) {
            super(itemView);
            changeFollowIconState(like, true);
        }

    }
}
