/*
 * Shows the trending video list as a pager tab, loads it page by page through a loader, and opens
 * the trending pager at a tapped item. The page, the reported total and the category filter live
 * in the shared VideoDataContainer singleton. They are read before each request and updated only
 * after a successful one. The adapter and the click handler both work on the inherited items list.
 */
package com.raltalin.lamusica.ui.fragment.pager.video;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.video.VideoTrendingAdapter;
import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoListResponse;
import com.raltalin.lamusica.model.videodata.VideoDataContainer;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.ui.activity.BasePlayerActivity;
import com.raltalin.lamusica.ui.fragment.PlayerFragment;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseVideoPagerListFragment;
import com.raltalin.lamusica.util.Navigator;

import java.util.List;

public class TrendingListAdapterFragment extends LaMusicaBaseVideoPagerListFragment<VideoData> {

    public static final String TAG = TrendingListAdapterFragment.class.getSimpleName();

    private static final int LOADER_ID = 4002;

    private VideoTrendingAdapter mAdapter;

    @Override
    protected RecyclerView.Adapter getListAdapter() {
        if (mAdapter == null) {
            // The adapter is built on first request and reused after that; it wraps the inherited
            // items list and uses this fragment as its click listener.
            mAdapter = new VideoTrendingAdapter(getContext(), items, this);
        }
        return mAdapter;
    }

    @Override
    protected int getItemType() {
        return 10;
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
        // An item that is absent from items gives -1, and nothing happens.
        final int pos = items.indexOf(laMusicaItem);
        if (pos != -1) {
            // When the activity is a BasePlayerActivity with the mini player showing, the activity
            // records that state and the mini player is hidden before the trending pager opens at
            // pos.
            if (getActivity() instanceof BasePlayerActivity && PlayerFragment.isMiniPlayerVisible(this)) {
                ((BasePlayerActivity) getActivity()).setWasMiniPlayerVisible(true);
                PlayerFragment.showHideMiniPlayer(this, false);
            }
            Navigator.with(this).showTrendingPager(R.id.root_fragment, pos);
        }
    }

    @Override
    public Loader<List<VideoData>> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<List<VideoData>>(getContext()) {
            @Override
            public List<VideoData> loadInBackground() {
                List<VideoData> data = null;

                // Another page is requested only while the list is empty or holds fewer items than
                // the last reported total. Once the counts match, the loader returns null without
                // a request.
                if ((items.size() == 0 ||
                        VideoDataContainer.getInstance().getTrendingTotal() > items.size())) {

                    VideoListResponse videoListResponse = null;

                    // Any exception thrown by the request is logged and leaves videoListResponse
                    // null, so the load returns null instead of throwing.
                    try {
                        videoListResponse = LaMusicaApplication.get().getVideoApi()
                        .getTrendingVideo(
                                VideoDataContainer.getInstance().getTrendingPage(),
                                BaseImage.getDpi(),
                                VideoDataContainer.getInstance().getFilteredCategories());
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage());
                    }

                    // The null check covers a request that threw. On success, the pagination total
                    // string is parsed into the container and the trending page is updated.
                    if (videoListResponse != null && videoListResponse.isSuccess()) {
                        data = videoListResponse.data;
                        String total = videoListResponse.pagination.getTotal();
                        VideoDataContainer.getInstance().setTrendingTotal(Integer.valueOf(total));
                        VideoDataContainer.getInstance().setTrendingPage();
                    }
                }

                return data;
            }
        };
    }

    @Override
    public void showNoContentMessage() {
        //do nothing
    }
}
