package com.raltalin.lamusica.anim;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * List animation where a new item slides in from the left.
 */
public class SlideInLeftAnimation extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        // Starts one root-view width to the left, off screen.
        holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth());
        holder.itemView.animate().translationX(0).setDuration(getAddDuration()).start();
        // The add is reported finished at once. false tells the animator that no pending run is
        // needed, since the slide runs on the view's own animator.
        dispatchAddFinished(holder);
        return false;
    }
}
