/*
 * Base for video list pages. Every item click is cast to VideoData and passed to the listener's
 * video handler, so T must be VideoData or clicks throw ClassCastException.
 */
package com.raltalin.lamusica.ui.fragment.pager;

import android.support.v4.app.LoaderManager;

import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.model.video.VideoData;

import java.util.List;

public abstract class LaMusicaBaseVideoPagerListFragment<T> extends LaMusicaBasePagerListFragment<T>
        implements LaMusicaPagerListAdapterListener<T>, LoaderManager.LoaderCallbacks<List<T>> {



    @Override
    public void onPagerListItemClick(T laMusicaItem) {
        VideoData video = (VideoData) laMusicaItem;
        mPagerListListener.onPagerListVideoClick(video);
    }
}
