package com.raltalin.lamusica.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.mi.MiStationsCreatedListAdapter;
import com.raltalin.lamusica.adapter.mi.MiStationsFavoritesListAdapter;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.MiStationBase;
import com.raltalin.lamusica.ui.view.UndoBarController;
import com.raltalin.lamusica.util.UndoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base RecyclerView Adapter for the PagerList that show trackable items grouped by sections.
 *
 * @param <T> Class type that should be a LaMusicaItem.
 */
public abstract class LMPagerListBaseAdapter<T>
        extends RecyclerView.Adapter<LMPagerListBaseAdapter.ViewHolder>
        implements UndoBarController.AdvancedUndoListener {

    /**
     * Alpha values for the follow icon: fully opaque when followed, half transparent when not.
     */
    private static final float ALPHA_FOLLOW_VALUE = 1f;
    private static final float ALPHA_UNFOLLOW_VALUE = 0.5f;
    protected Context mContext;
    protected List<T> mLaMusicaItemList = new ArrayList<>();
    private LaMusicaPagerListAdapterListener<T> mListener;
    /**
     * Starts at -1 so the first bound position, 0, is animated.
     */
    private int mLastPosition = -1;

    /**
     * Manages the Undo Bar and the last removed item
     */
    private UndoManager<T> mUndoManager;

    protected abstract ViewHolder getViewHolder(View view);

    public LMPagerListBaseAdapter(Context context, List<T> list, LaMusicaPagerListAdapterListener<T> listener) {
        assert context != null;
        mContext = context;
        mLaMusicaItemList = list;
        mListener = listener;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mUndoManager = new UndoManager<>((Activity) mContext);
        // The undo message depends on the concrete subclass. Other subclasses keep the
        // UndoManager's default message.
        if (this instanceof MiStationsFavoritesListAdapter) {
            mUndoManager.setMessage(R.string.undo_station_unfollowed);
        } else if (this instanceof MiStationsCreatedListAdapter) {
            mUndoManager.setMessage(R.string.undo_station_deleted);
        }
    }

    @Override
    /* Get the View for RecyclerView's list items */
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = null;
        if (mContext != null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_lamusica_pager_list, viewGroup, false);
            viewHolder = getViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final T laMusicaItem = mLaMusicaItemList.get(i);

        //Attach the item click listener only if the Item is not a type of MiStationBase
        if (!(laMusicaItem instanceof MiStationBase))
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onPagerListItemClick(laMusicaItem);
                }
            });

        //Check if the Item is a type of ExploreBase hide or show the box container regarding the hide or show title
        if ((laMusicaItem instanceof ExploreBase) && viewHolder.box != null) {
            ExploreBase exploreItem = (ExploreBase) laMusicaItem;
            viewHolder.box.setVisibility(exploreItem.isHideTitle() ? View.GONE : View.VISIBLE);
        }
        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPagerListLikeClick(laMusicaItem, v);
            }
        });
        setAnimation(viewHolder.item, i);
    }

    @Override
    public int getItemCount() {
        return mLaMusicaItemList.size();
    }

    public T getItem(int position) {
        return mLaMusicaItemList.get(position);
    }

    public void remove(T withRemoveObject, boolean animate) {
        if (mLaMusicaItemList == null || mLaMusicaItemList.isEmpty())
            return;
        // A pending undo is committed through onHide before a new removal replaces the stored undo
        // object.
        if (mUndoManager.isVisible()){
            onHide(null);
            mUndoManager.clean();
        }
        int positionToRemove = mLaMusicaItemList.indexOf(withRemoveObject);
        if (positionToRemove != -1) {
            // The object and its index are recorded before removal so that onUndo can reinsert it
            // at the same place.
            mUndoManager.setUndoObject(mLaMusicaItemList.get(positionToRemove), positionToRemove);
            mLaMusicaItemList.remove(positionToRemove);

            // Without animate, no change is notified, so the caller must refresh the list itself.
            if (animate)
                notifyItemRemoved(positionToRemove);
            //Show the Undo Bar
            mUndoManager.show(this);
        }

    }

    /*
    * Implementation of the Undo click on the Undo Bar
    * check if the object is not present at his parent holder depending if is the last
    * or the first element of the list.
    * */
    @Override
    public void onUndo(@Nullable Parcelable token) {

        // When the list is empty the object is appended instead of inserted at its old index, and
        // the whole list is refreshed.
        if (mLaMusicaItemList != null && mLaMusicaItemList.isEmpty()) {
            Log.d(UndoManager.TAG, "onUndoFirst");
            T obj = mUndoManager.getUndoObject();
            int itPosition = mLaMusicaItemList.indexOf(obj);
            // Reinserts only if the object is not already present, so pressing undo twice does not
            // duplicate it.
            if (itPosition == -1) {
                mLaMusicaItemList.add(mUndoManager.getUndoObject());
                notifyDataSetChanged();

                mListener.onUndoPressed(mUndoManager.getUndoObject());
            }
        } else if (mLaMusicaItemList != null && mUndoManager.getUndoObjectPosition() != -1) {
            Log.d(UndoManager.TAG, "onUndoLast");
            T obj = mUndoManager.getUndoObject();
            int itPosition = mLaMusicaItemList.indexOf(obj);
            if (itPosition == -1) {
                // Inserts at the recorded index, which throws IndexOutOfBoundsException if the
                // list has shrunk below that index since the removal.
                mLaMusicaItemList.add(mUndoManager.getUndoObjectPosition(), mUndoManager.getUndoObject());

                notifyItemInserted(mUndoManager.getUndoObjectPosition());

                mListener.onUndoPressed(mUndoManager.getUndoObject());
            }
        }
    }

    /*
    * Called when the Undo Bar is hidden,
    * calls the listener to apply the remaining changes onUndoHide of the object
    * */
    @Override
    public void onHide(@Nullable Parcelable token) {
        // Passes the last removed object to the listener so it can apply the removal permanently.
        mListener.onUndoHide(mUndoManager.getUndoObject());
    }

    @Override
    public void onClear(@NonNull Parcelable[] token) {
    }

    public static void changeFollowIconState(ImageView followIcon, boolean isUserFollow) {
        if (isUserFollow) {
            followIcon.setImageResource(R.drawable.ic_followed);
            followIcon.setAlpha(ALPHA_FOLLOW_VALUE);
        } else {
            followIcon.setImageResource(R.drawable.ic_mi);
            followIcon.setAlpha(ALPHA_UNFOLLOW_VALUE);
        }
    }

    /*
    * Set Animation on the element of the list
    * */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > mLastPosition) {
            viewToAnimate.setAlpha(0);
            // Fades the row in from transparent over 500 ms.
            viewToAnimate.animate().alpha(1).setDuration(500).start();
            mLastPosition = position;
        }
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public View item;
        public ImageView like;
        public ImageView delete;
        public ImageView share;

        public TextView title;
        public ImageView image;

        public View box;
        public TextView subTitle;

        /**
         * Lookups that fail leave their field null. onBindViewHolder checks only box for null, so
         * item and like must exist in the layout.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.box_container_title);
            subTitle = (TextView) itemView.findViewById(R.id.box_container_subtitle);
            item = itemView.findViewById(R.id.item_card);
            box = itemView.findViewById(R.id.card_box);
            image = (ImageView) itemView.findViewById(R.id.item_card_image);
            like = (ImageView) itemView.findViewById(R.id.item_card_like);
            delete = (ImageView) itemView.findViewById(R.id.item_delete);
            share = (ImageView) itemView.findViewById(R.id.item_share);
        }
    }

}
