/*
 * Shows the user's favorite videos. The loader's background work joins the ids in
 * FollowHelper.videos with commas, fetches those videos through the blocking getVideos and stores
 * them in the videosArray field. onLoadFinished does not use its data argument; it copies
 * videosArray into items when that list is non-empty, then refreshes the adapter and the empty
 * message. Tapping a video opens the player, and the like button removes the row locally before
 * calling FollowHelper.follow for it.
 */
package com.raltalin.lamusica.ui.fragment.pager.mi;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.video.VideoFollowedAdapter;
import com.raltalin.lamusica.model.BaseImage;
import com.raltalin.lamusica.model.userdata.FollowedVideo;
import com.raltalin.lamusica.model.userdata.UserData;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoListResponse;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseVideoPagerListFragment;
import com.raltalin.lamusica.util.Navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class MiFavoriteVideosPageListFragment extends LaMusicaBaseVideoPagerListFragment<VideoData> {

    private VideoFollowedAdapter mAdapter;
    private OkHttpClient client = new OkHttpClient();
    /**
     * Written on the loader's background thread and read in onLoadFinished; it carries the fetched
     * videos between the two.
     */
    private ArrayList<VideoData> videosArray = new ArrayList<>();
    /**
     * A blocking request that returns the body as a string; here it is called only from the
     * loader's background thread.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    public static MiFavoriteVideosPageListFragment newInstance() {
        return (MiFavoriteVideosPageListFragment) newInstance(new MiFavoriteVideosPageListFragment(), 0);
    }

    @Override
    public void showNoContentMessage() {

        // A null or empty list shows the no-videos title; any item hides the empty container.
        String title = (items == null || items.isEmpty()) ?
                getString(R.string.mi_stations_pager_videos_no_content) :
                null;

        if (title == null) {
            mEmptyContainer.setVisibility(View.GONE);
        } else {
            mPagerListNoContentTitleMsg.setText(title);
            mEmptyContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected RecyclerView.Adapter getListAdapter() {
        if (mAdapter == null) {
            // Built once over items, so later edits to items appear after a notify call.
            mAdapter = new VideoFollowedAdapter(getContext(), items, this);
        }
        return mAdapter;
    }

    @Override
    protected int getItemType() {
        return 12;
    }

    @Override
    protected String getAnalyticsName() {
        return "Mi Stations-FavoriteVideo";
    }

    @Override
    public void onPagerListItemClick(VideoData laMusicaItem) {
        Navigator.with(this)
                .showVideoPlayerFragment(R.id.root_fragment, laMusicaItem, false);
    }

    @Override
    public void onPagerListLikeClick(VideoData laMusicaItem, View view) {

        // A missing item or a null list gives -1, and nothing happens. Otherwise the row is
        // removed and the adapter notified before the follow call, so the list updates without
        // waiting for the network.
        int i = (items == null) ? -1 : items.indexOf(laMusicaItem);
        if (i != -1) {
            items.remove(i);
            mAdapter.notifyItemRemoved(i);
            showNoContentMessage();
            FollowHelper.init(this).follow(laMusicaItem, null, new FollowCallback() {
                @Override
                public void onActionDone(Object value, int response) {
                }
            });
        }
    }

    @Override
    public Loader<List<VideoData>> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<List<VideoData>>(getActivity()) {
            @Override
            public List<VideoData> loadInBackground() {
                List<VideoData> videos = new ArrayList<>();
                UserData userData = LaMusicaApplication.get().getUserData();
                // Without user data the loader returns an empty list.
                if (userData != null) {
                    List<FollowedVideo> followedIds = userData.getFollowedVideos();
                    String videoIdsToRequest = "";
                    ArrayList<String> videosList = FollowHelper.videos;
                            if(videosList != null) {
                                // Example: ids ["a1","b2"] become "a1,b2" and are sent in one
                                // request.
                                String videosIds = TextUtils.join(",", videosList);
                                MiFavoriteVideosPageListFragment.this.videosArray = getVideos(videosIds);
                            }
                    // Only request existing ids
                    if (!followedIds.isEmpty() && !TextUtils.isEmpty(videoIdsToRequest)) {
                        try {
                            final VideoListResponse response = LaMusicaApplication.get().getVideoApi().getVideo(videoIdsToRequest, "portrait", BaseImage.getDpi());
                            if (response.isSuccess() && response.data != null) {
                                videos.addAll(response.data);
                            }
                        } catch (RetrofitError e) {
                            // nothing to do
                        }
                    }
                }
                return videos;
            }
        };
    }
    /**
     * Requests all ids in one call and maps each object under "data" to a VideoData with Gson. A
     * network or JSON error is printed, and whatever was mapped before it is returned, which can
     * be an empty list.
     */
    private ArrayList<VideoData> getVideos(String ids){
        ArrayList<VideoData> videos = new ArrayList<>();
        try {
            String response = run("https://api.radio-app.example/api/videos/" + ids);
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                for(int i = 0 ; i < data.length() ; i++){
                    VideoData item = new Gson().fromJson(data.getJSONObject(i).toString() , VideoData.class) ;
                    videos.add(item);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return videos;
    }

    @Override
    public void onLoadFinished(Loader<List<VideoData>> loader, List<VideoData> data) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        // When videosArray is empty the current items are left as they were; otherwise they are
        // replaced entirely.
        if(!(videosArray.isEmpty()) && videosArray != null){
            items.clear();
            items.addAll(videosArray);
        }

        // getListAdapter builds the adapter if it does not exist yet, so a notify target is there
        // even before the list was shown.
        getListAdapter().notifyDataSetChanged();
        showNoContentMessage();
    }

    @Override
    public int getLoaderID() {
        return -1;
    }
}
