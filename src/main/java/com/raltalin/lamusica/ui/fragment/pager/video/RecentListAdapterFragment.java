/*
 * Shows the recent video list as a pager tab, loads it page by page through a loader, and opens
 * the full pager at the tapped item. The shared VideoDataContainer singleton holds the page state,
 * the total reported by the server and the category filter. The loader reads that state and
 * updates it after each successful fetch. A RecentRefreshEvent resets the container's recent data
 * and restarts the loader. The adapter, the click handler and the loader all use the inherited
 * items list.
 */
package com.raltalin.lamusica.ui.fragment.pager.video;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.video.VideoRecentAdapter;
import com.raltalin.lamusica.loader.LoaderUtil;
import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoListResponse;
import com.raltalin.lamusica.model.videodata.RecentRefreshEvent;
import com.raltalin.lamusica.model.videodata.VideoDataContainer;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.ui.activity.BasePlayerActivity;
import com.raltalin.lamusica.ui.fragment.PlayerFragment;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseVideoPagerListFragment;
import com.raltalin.lamusica.util.Navigator;

import java.util.List;

public class RecentListAdapterFragment extends LaMusicaBaseVideoPagerListFragment<VideoData> {

    public static final String TAG = RecentListAdapterFragment.class.getSimpleName();

    private static final int LOADER_ID = 4001;

    private VideoRecentAdapter mAdapter;

    @Override
    protected RecyclerView.Adapter getListAdapter() {
        if (mAdapter == null) {
            // The adapter is created once, on first request, and kept. It wraps the inherited
            // items list and gets this fragment as its click listener.
            mAdapter = new VideoRecentAdapter(getContext(), items, this);
        }
        return mAdapter;
    }

    @Override
    protected int getItemType() {
        return 11;
    }

    @Override
    protected String getAnalyticsName() {
        return "";
    }

    @Override
    public int getLoaderID() {
        return LOADER_ID;
    }

    @Override
    public void onPagerListItemClick(VideoData laMusicaItem) {
        // indexOf matches with the item's equals; an item that is not in items gives -1 and the
        // click does nothing.
        final int pos = items.indexOf(laMusicaItem);
        if (pos != -1) {
            // If the activity is a BasePlayerActivity and the mini player is showing, the activity
            // records that it was visible and the mini player is hidden before the newest pager
            // opens at pos.
            if (getActivity() instanceof BasePlayerActivity && PlayerFragment.isMiniPlayerVisible(this)) {
                ((BasePlayerActivity) getActivity()).setWasMiniPlayerVisible(true);
                PlayerFragment.showHideMiniPlayer(this, false);
            }
            Navigator.with(this).showNewestPager(R.id.root_fragment, pos);
        }
    }

    @Override
    public Loader<List<VideoData>> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<List<VideoData>>(getContext()) {
            @Override
            public List<VideoData> loadInBackground() {
                List<VideoData> data = null;

                // A request is made only when the list is empty or the last reported total is
                // greater than the number of items held. For example, a total of 45 with 40 items
                // fetches again, while a total of 40 with 40 items returns null without a request.
                if ((items.size() == 0 ||
                        VideoDataContainer.getInstance().getNewestTotal() > items.size())) {

                    VideoListResponse videoListResponse = LaMusicaApplication.get().getVideoApi()
                            .getRecentVideo(
                                    VideoDataContainer.getInstance().getNewestPage(),
                                    BaseImage.getDpi(),
                                    VideoDataContainer.getInstance().getFilteredCategories());

                    // Only a successful response changes the container: the total is parsed from
                    // the pagination string and the stored page is updated. A failed response
                    // leaves both as they were.
                    if (videoListResponse.isSuccess()) {
                        data = videoListResponse.data;
                        String total = videoListResponse.pagination.getTotal();
                        VideoDataContainer.getInstance().setNewestTotal(Integer.valueOf(total));
                        VideoDataContainer.getInstance().setNewestPage();
                    }
                }

                // Null means nothing was fetched, either because every item is already held or
                // because the response was not successful.
                return data;
            }
        };
    }

    @Override
    public void showNoContentMessage() {
        // do nothing
    }

    public void onEvent(RecentRefreshEvent event) {
        // The reset and the loader restart run on the UI thread, where LoaderManager calls belong.
        // Resetting first means the restarted loader reads the container's state after the reset.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoDataContainer.getInstance().resetRecentData();
                LoaderUtil.restart(RecentListAdapterFragment.this, getLoaderID(), null, RecentListAdapterFragment.this);
            }
        });
    }
}
