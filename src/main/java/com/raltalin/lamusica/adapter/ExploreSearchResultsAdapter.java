/*
 * ArrayAdapter for a list of search results that mixes several Searchable types. Each row shows
 * the item's title and its getSearchListImage URL cropped to a circle. Brand and StationExplore
 * items then get a bundled logo drawable, found by call sign plus "_logo", and their city as a
 * subtitle. TrackData items get their title field as the subtitle. Row views are reused through a
 * ViewHolder stored in the view's tag.
 */
package com.raltalin.lamusica.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.Searchable;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.util.GlideCircleTransform;
import com.raltalin.lamusica.util.ImageUtils;

import java.util.List;

public class ExploreSearchResultsAdapter extends ArrayAdapter<Searchable> {

    private Context mContext;
    /**
     * Holds the three row views, stored as the row's tag so a recycled row skips the findViewById
     * calls.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView image;
    }

    public ExploreSearchResultsAdapter(Context context, int viewResourceId, List<Searchable> objects) {
        super(context, viewResourceId, objects);
        mContext = context;
    }

    @Override
    /* Get the View for the search result list items */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is available to recycle, so a row is inflated and its
        // lookups are cached in the tag; otherwise the cached holder is taken back.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_explore_search_result_list, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.explore_search_result_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.explore_search_result_item_title);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.explore_search_result_item_subtitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Searchable searchItem = getItem(position);

        //Load search element image
        if (searchItem != null) {

            String image = ((Searchable) searchItem).getSearchListImage();
            // Every item first gets its remote image cropped to a circle, with ic_placeholder
            // shown until it loads.
            Glide.with(getContext())
                    .load(image)
                    .transform(new GlideCircleTransform(mContext))
                    .placeholder(R.drawable.ic_placeholder)
                    .into(viewHolder.image);
            viewHolder.title.setText(searchItem.getTitle());

            // The subtitle is cleared and hidden first, then shown only when a value exists.
            viewHolder.subtitle.setText("");
            viewHolder.subtitle.setVisibility(View.GONE);
            // Resetting the subtitle above matters because a recycled row may still show a
            // subtitle from a different item.
            if (searchItem instanceof Brand) {
                Brand radioStation = (Brand) searchItem;
                // This second Glide load into the same ImageView replaces the remote request, so
                // stations show the bundled logo, e.g. call sign "ABC" looks up "ABC_logo".
                Glide.with(getContext())
                        .load(ImageUtils.getResourceId(radioStation.getCallSign() + "_logo", getContext()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .into(viewHolder.image);
                if (radioStation != null && radioStation.getCity() != null) {
                    viewHolder.subtitle.setText(radioStation.getCity());
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                }
            }
            else if (searchItem instanceof TrackData) {
                TrackData trackData = (TrackData) searchItem;
                if (trackData.title != null) {
                    viewHolder.subtitle.setText(trackData.title);
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                }
            }

            // This is a separate if rather than an else-if, so the StationExplore check runs for
            // every item after the Brand and TrackData branches.
            if (searchItem instanceof StationExplore) {
                StationExplore radioStation = (StationExplore) searchItem;
                Glide.with(getContext())
                        .load(ImageUtils.getResourceId(radioStation.radioStation.getCallSign() + "_logo", getContext()))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .into(viewHolder.image);
                if (radioStation != null && radioStation.radioStation.getCity() != null) {
                    viewHolder.subtitle.setText(radioStation.radioStation.getCity());
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                }
            }

        }


        // The background is set to opaque white on every call, whether the row was just inflated
        // or recycled.
        convertView.setBackgroundColor(0xFFFFFFFF);
        return convertView;
    }
}
