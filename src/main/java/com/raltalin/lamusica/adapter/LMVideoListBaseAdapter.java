/*
 * Base adapter that binds a list of videos into RecyclerView cards, with subclasses choosing the
 * row layout and whether each card fills the screen. The constructor works out a full-screen card
 * height once from the display height and the theme's action bar size. onBindViewHolder looks up
 * each video's primary category to get a label and a colour. It then takes one of two paths: a
 * tall card with a tinted background and the featured image, or a compact card with thumbnail,
 * date, flat colour and a one-time fade-in. Card taps and follow-icon taps go to the shared
 * listener.
 */
package com.raltalin.lamusica.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.video.Category;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.videodata.CategoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the layout through getView and the card style through fullScreen.
 */
public abstract class LMVideoListBaseAdapter extends RecyclerView.Adapter<LMVideoListBaseAdapter.VideoViewHolder> {

    //RecyclerView item
    protected List<VideoData> mLaMusicaItemList = new ArrayList<>();

    protected Context mContext;

    /**
     * Receives both the card tap and the follow-icon tap for the bound item.
     */
    private LaMusicaPagerListAdapterListener<VideoData> mListener;

    //Animation Helper
    private int mLastPosition = -1;
    /**
     * Card height in pixels for full-screen mode, computed once in the constructor and reused for
     * every row.
     */
    private int mItemSize;

    public LMVideoListBaseAdapter(Context context,
                                  List<VideoData> objects,
                                  LaMusicaPagerListAdapterListener<VideoData> listener) {
        assert context != null;
        mContext = context;
        // The caller's list reference is kept, so later changes to that list show through, but
        // only after the adapter is notified.
        mLaMusicaItemList = objects;
        mListener = listener;

        //Get screen height
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme does not resolve actionBarSize, actionBarHeight stays 0 and cards take the
        // whole display height.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,mContext.getResources().getDisplayMetrics());
        // Two action bar heights are taken off the display height; for example a 1920 px display
        // with a 168 px action bar gives 1920 - 336 = 1584 px.
        mItemSize = display.getHeight() - (actionBarHeight * 2);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        VideoViewHolder listViewHolder = null;
        if (mContext != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View view = layoutInflater.inflate(getView(), viewGroup, false);
            listViewHolder = new VideoViewHolder(view);
        }
        return listViewHolder;
    }

    /**
     * Layout resource inflated for every row; it must contain the ids VideoViewHolder looks up.
     */
    protected abstract int getView();
    /**
     * Chooses between the two binding branches in onBindViewHolder.
     */
    protected abstract boolean fullScreen();

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        final VideoData laMusicaItem = mLaMusicaItemList.get(position);

        // The listener captures the item for this bind, so a recycled holder gets a new listener
        // each time it is rebound.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onPagerListItemClick(laMusicaItem);
            }
        });

        holder.title.setText(laMusicaItem.getTitle());

        //Add category and category color
        Category category = CategoryData.getInstance().getCategory(laMusicaItem.categories.getPrimary());
        // White is the fallback used for the container background or tint when there is no
        // category or the category has no colour.
        int color = Color.WHITE;
        if(category != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            if(category.color != null) color = Color.parseColor(category.color);
            holder.category.setBackgroundColor(color);
            holder.category.setText(category.title);
        }

        // Full-screen cards get the fixed mItemSize height and the featured image; other cards get
        // the thumbnail, a date line and the fade-in animation.
        if(fullScreen()) {
            //Set full screen
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mItemSize);
            holder.item.setLayoutParams(layoutParams);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.video_square_background);
            // MULTIPLY scales each channel of the drawable by the category colour, so the white
            // fallback leaves the drawable unchanged.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            holder.container.setBackground(drawable);
            Glide.with(mContext).load(laMusicaItem.images.getFeatured()).into(holder.image);
        } else {
            Glide.with(mContext).load(laMusicaItem.images.getThumbnail()).into(holder.image);
            holder.date.setText(laMusicaItem.getTimestamp(mContext.getResources()));
            holder.container.setBackgroundColor(color);
            setAnimation(holder.item, position);
        }

        // findViewById returns null when the layout has no follow icon, so the follow listener is
        // only wired for layouts that include it.
        if(holder.follow != null) {
            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPagerListLikeClick(laMusicaItem, v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mLaMusicaItemList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public VideoData getItem(int position) {
        return mLaMusicaItemList.get(position);
    }

    /**
     * RecyclerView Item
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView category;
        public TextView date;
        public RelativeLayout item;
        public RelativeLayout container;
        public ImageView image;
        public ImageView follow;

        /**
         * Each view is looked up once per holder; an id missing from the subclass layout leaves
         * that field null.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_video_title);
            category = (TextView) itemView.findViewById(R.id.item_video_category);
            date = (TextView) itemView.findViewById(R.id.item_video_date);
            item = (RelativeLayout) itemView.findViewById(R.id.item_card);
            container = (RelativeLayout) itemView.findViewById(R.id.list_item_video_background);
            image = (ImageView) itemView.findViewById(R.id.item_card_image);
            follow = (ImageView) itemView.findViewById(R.id.follow_icon);
        }
    }

    /**
     * Only positions beyond the highest one animated so far fade in, so scrolling back does not
     * replay the animation. For example, after rows 0 to 5 have appeared, mLastPosition is 5:
     * rebinding row 3 does nothing, and binding row 6 fades it in over 500 ms and raises
     * mLastPosition to 6.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > mLastPosition) {
            viewToAnimate.setAlpha(0.0f);
            viewToAnimate.animate().alpha(1.0f)
                    .setDuration(500)
                    .start();

                mLastPosition = position;
        }
    }
}
