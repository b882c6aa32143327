/*
 * Adapter for picking items to add to a station mix. Each row shows a title, with a Genre's
 * secondary title added in brackets. Genre mixes show a checkbox whose state comes from a private
 * selection list; other mixes show a round image. Checkbox clicks go through selectMixItem, which
 * limits the selection to five and tells the listener how many slots remain. Every row root also
 * receives one shared click listener given by the caller.
 */
package com.raltalin.lamusica.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.util.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class MixStationSelectItemsAdapter extends RecyclerView.Adapter<MixStationSelectItemsAdapter.ViewHolder> {

    private final Context mContext;
    private final List<MixStationItem> mItems;
    /**
     * Own copy of the selection, kept at five entries or fewer by selectMixItem.
     */
    private List<MixStationItem> mSelectedItems;

    //Listeners
    private OnItemSelectedListener mListener;
    /**
     * One listener shared by every row root view; it receives the view, not the position.
     */
    private View.OnClickListener mClickListner;
    private final MixStationItem.Type mMixType;

    /**
     * Constructor
     *
     * @param context  Activity context
     * @param items    Mix station items
     */
    public MixStationSelectItemsAdapter(Context context, List<MixStationItem> items, List<MixStationItem> selectedItems, MixStationItem.Type typeMix, View.OnClickListener clickListener) {
        mItems = items;
        mContext = context;
        mMixType = typeMix;
        // The passed selection is copied, so checking and unchecking here leaves the caller's list
        // unchanged.
        mSelectedItems = new ArrayList<MixStationItem>();
        mSelectedItems.addAll(selectedItems);
        mClickListner = clickListener;
    }

    /**
     * Gets the adapter item id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gets the total numbers of rows
     *
     * @return the total numbers of rows
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Gets new view holder for given view type
     *
     * @param parent   parent
     * @param viewType view type
     *
     * @return the new view holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_details_select_mix_list, parent, false);
        v.setOnClickListener(mClickListner);

        return new ViewHolder(v);
    }

    /**
     * Binds data on view holder
     *
     * @param holder   view holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MixStationItem mixStationItem = mItems.get(position);

        String title = mixStationItem.getMixTitle();
        // Example: a Genre titled "Rock" with secondary title "Classic" shows "Rock (Classic)"; an
        // empty secondary title leaves "Rock".
        if (mixStationItem instanceof Genre && !TextUtils.isEmpty(((Genre) mixStationItem).getSecondaryTitle()) ) {
            //TODO create a new property for Genre or similar so we don't need this cast
            title = title + " (" + ((Genre) mixStationItem).getSecondaryTitle() + ")";
        }

        holder.title.setText(title);

        // Genre mixes use the checkbox and hide the picture; other types load the picture and do
        // not touch the checkbox here.
        if (mMixType == MixStationItem.Type.Genre) {
            holder.picture.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.VISIBLE);
            // contains relies on MixStationItem equality, so checked state follows equals rather
            // than identity.
            holder.checkbox.setChecked(mSelectedItems.contains(mixStationItem));
            holder.checkbox.setTag(mixStationItem);
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectMixItem(mixStationItem, view);
                }
            });
        } else {
            Glide.with(mContext)
                    .load(mixStationItem.getMixImage())
                    .centerCrop()
                    .transform(new GlideCircleTransform(mContext))
                    .placeholder(R.drawable.ic_placeholder)
                    .dontAnimate()
                    .into(holder.picture);
        }
    }

    /**
     * Select mix item
     *
     * @param mixStationItem MixStationItem
     */
    public void selectMixItem(MixStationItem mixStationItem, View view)
    {
        // The view must be the row's CheckBox; a CheckBox has already toggled when its click
        // listener runs, so isChecked is the new state.
        CheckBox cb = (CheckBox) view;

        // A sixth check is undone at once and a toast is shown, so the selection never grows past
        // five.
        if(cb.isChecked() && mSelectedItems.size() == 5)
        {
            cb.setChecked(false);
            Toast.makeText(mContext, mContext.getString(R.string.toast_cant_more_than_five), Toast.LENGTH_SHORT).show();
        }
        else if(cb.isChecked())
        {
            mSelectedItems.add(mixStationItem);
            // Remaining slots are 5 minus the selection size; for example a third selection
            // reports 2.
            mListener.onItemSelected(mixStationItem, (5 - mSelectedItems.size()));
        }
        else
        {
            // Removal uses equals; if the item is not in the list nothing is removed and the count
            // reported is unchanged.
            mSelectedItems.remove(mixStationItem);
            mListener.onItemSelected(mixStationItem, (5 - mSelectedItems.size()));
        }
    }

    /**
     * getSelectedItems
     *
     * @return mSelectedItems
     */
    public List<MixStationItem> getSelectedItems() {
        // Returns the internal list itself, not a copy.
        return mSelectedItems;
    }

    /**
     * setListener
     *
     * @param listener
     */
    public void setListener(OnItemSelectedListener listener) {
        // Must be set before any checkbox is clicked, since selectMixItem calls it directly.
        mListener = listener;
    }

    /**
     * Holds the set of views which are bound to content items
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView picture;
        public CheckBox checkbox;

        /**
         * Constructor
         *
         * @param v view
         */
        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            picture = (ImageView) v.findViewById(R.id.picture);
            // The checkbox uses the framework id android.R.id.checkbox rather than an app id.
            checkbox = (CheckBox) v.findViewById(android.R.id.checkbox);
        }
    }

    /**
     * OnItemSelectedListener
     */
    public interface OnItemSelectedListener
    {
        /**
         * positionsRemaining is how many more items can still be selected out of five.
         */
        void onItemSelected(MixStationItem item, int positionsRemaining);
    }
}
