/*
 * ListView adapter that shows radio stations as cards with an image, a city name and a follow
 * icon. Row views are reused through a ViewHolder stored as the view's tag. The follow icon
 * reflects FollowHelper's followed state and follows the station on tap, but only while a user is
 * logged in; otherwise it is hidden.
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
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.util.List;

public class RadioStationAdapter extends ArrayAdapter<Brand> {

    private Context mContext;

    public RadioStationAdapter(Context context, int resource, List<Brand> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its views are looked up only when there is no recycled view; a
        // reused row gets its holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_radio_station_list, parent, false);

            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_radio_station_image);
            viewHolder.like = (ImageView) convertView.findViewById(R.id.item_radio_station_like);
            viewHolder.name = (TextView) convertView.findViewById(R.id.box_container_title);
            viewHolder.box = convertView.findViewById(R.id.card_box);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Brand radioStation = getItem(position);
        if (radioStation != null) {
            // Stations without explore imagery load the card placeholder resource instead of an
            // image URL.
            Glide.with(getContext())
                    .load(radioStation.getExploreImagery() == null
                            ? R.drawable.card_placeholder
                            : radioStation.getExploreImagery().getImageUrl())
                    .placeholder(R.drawable.card_placeholder)
                    .error(R.drawable.card_placeholder)
                    .into(viewHolder.image);

            // The label shows the station's city.
            viewHolder.name.setText(radioStation.getCity());
        }

        // The title box is hidden for stations that ask for it.
        viewHolder.box.setVisibility(radioStation.isHideTitle() ? View.GONE : View.VISIBLE);

        // Login is checked at bind time to set up the icon, and again on tap in case the user
        // logged out since.
        if (UserHelper.isLoggedIn()) {
            // The icon state comes from whether FollowHelper reports this station as followed.
            LMPagerListBaseAdapter.changeFollowIconState(viewHolder.like, FollowHelper.init(mContext).isFollowed(radioStation));

            viewHolder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserHelper.isLoggedIn()) {
                        //TODO add station follow context
                        FollowHelper.init(mContext).follow(radioStation, (ImageView) view, null);
                    }
                }
            });
        } else {
            viewHolder.like.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a row's views so reused rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView image;
        public ImageView like;
        public TextView name;
        public View box;
    }
}
