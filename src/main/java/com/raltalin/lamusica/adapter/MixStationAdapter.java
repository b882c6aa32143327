/*
 * Adapter for the rows of a station mix, where each row shows either a slider row or a delete row.
 * In normal mode a row shows the title and, depending on the list size and mix type, a round image
 * or a value slider. Slider moves write the new value into the item and report it to the listener.
 * enableEditMode switches every row to a delete row whose icon reports the item and its position
 * to the listener. Data changes are signalled only through notifyDataSetChanged.
 */
package com.raltalin.lamusica.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.ui.view.Slider;
import com.raltalin.lamusica.util.GlideCircleTransform;

import java.util.List;

public class MixStationAdapter extends RecyclerView.Adapter<MixStationAdapter.ViewHolder> {

    /**
     * Acts as a threshold. With exactly one item the row shows the image, and only with more than
     * one item of a Genre mix is the slider shown.
     */
    private static final int MIN_SEEK_BAR_COUNT = 1;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<MixStationItem> mItems;
    /**
     * When true, every row is bound as a delete row; toggled through enableEditMode.
     */
    private boolean mEditMode;

    private final MixStationItem.Type mMixType;
    private OnMixUpItemClickListener mMixUpItemListener;

    /**
     * Constructor
     *
     * @param context  Activity context
     * @param items    Mix station items
     */
    public MixStationAdapter(Context context, OnMixUpItemClickListener listener, List<MixStationItem> items, MixStationItem.Type typeMix) {
        mItems = items;
        mContext = context;
        mMixType = typeMix;
        mMixUpItemListener = listener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_station_details_mix_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binds data on view holder
     *
     * @param holder   view holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MixStationItem item = mItems.get(position);
        holder.title.setText(item.getMixTitle());
        holder.deleteTitle.setText(item.getMixTitle());

        // Edit mode returns early, so the image, slider value and slider listener are not bound
        // for delete rows.
        if (mEditMode) {
            holder.sliderRow.setVisibility(View.GONE);
            holder.deleteRow.setVisibility(View.VISIBLE);

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position this row was bound at, together with the item.
                    mMixUpItemListener.onMixUpItemRemoveClick(position, item);
                }
            });

            return;
        }

        // Example: a one-item list shows the image and, since size > 1 fails, hides the slider; a
        // three-item Genre list hides the image and shows the slider.
        if (mItems.size() == MIN_SEEK_BAR_COUNT) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(item.getMixImage()  == null ? R.drawable.placeholder : item.getMixImage())
                    .transform(new GlideCircleTransform(mContext))
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.placeholder)
                    .dontAnimate()
                    .into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.sliderRow.setVisibility(View.VISIBLE);
        holder.deleteRow.setVisibility(View.GONE);

        // The new listener is attached after setValue, so this bind's own setValue cannot reach
        // it.
        holder.slider.setValue(item.getMixValue());
        holder.slider.setVisibility(mItems.size() > MIN_SEEK_BAR_COUNT && mMixType == MixStationItem.Type.Genre ? View.VISIBLE : View.GONE);

        holder.slider.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // The item is changed in place before the listener hears of it, so the listener
                // sees the new value.
                item.setMixValue(value);
                mMixUpItemListener.onValueChange(item);
            }
        });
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
     * Gets the adapter item id
     */
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items are inserted or removed.
        return position;
    }


    /**
     * Edit mode enabled
     *
     * @param enable
     */
    public void enableEditMode(boolean enable)
    {
        // A full rebind makes every visible row switch between its slider row and its delete row.
        mEditMode = enable;
        notifyDataSetChanged();
    }

    /**
     * Holder to view
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public Slider slider;

        public ImageView deleteIcon;
        public TextView deleteTitle;
        public View sliderRow;
        public View deleteRow;

        /**
         * All views of both row variants are looked up once; visibility decides which row shows.
         */
        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.picture);
            title = (TextView) v.findViewById(R.id.title);
            slider = (Slider) v.findViewById(R.id.slider);

            deleteIcon = (ImageView) v.findViewById(R.id.delete_mix_up_item);
            deleteTitle = (TextView) v.findViewById(R.id.delete_title);
            sliderRow = v.findViewById(R.id.mix_slider_row);
            deleteRow = v.findViewById(R.id.mix_delete_item);
        }
    }

    /**
     * OnMixUpItemClickListener
     */
    public interface OnMixUpItemClickListener
    {
        /**
         * Position is the adapter position at bind time.
         */
        void onMixUpItemRemoveClick(int position, MixStationItem item);
        /**
         * Called after the item's value has already been updated.
         */
        void onValueChange(MixStationItem item);
    }

}
