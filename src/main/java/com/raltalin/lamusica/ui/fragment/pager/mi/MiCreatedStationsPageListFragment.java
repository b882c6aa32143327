/*
 * Loads the signed-in user's created stations from a remote service and shows them as a pager
 * list. onCreate builds the two station helpers first, because the asynchronous callback started
 * by getUserStations uses the algorithmic one. That callback parses each station and calls
 * getGenres synchronously on the OkHttp worker thread to fetch its genres. It pairs those genres
 * with mix values and builds an AlgorithmicStation. Updates to the app's created-stations store
 * and the onLoadFinished call are posted to the main thread through mainHandler. The adapter is
 * built over the store's station list, and onUndoHide deletes a station through the helper
 * matching its type.
 */
package com.raltalin.lamusica.ui.fragment.pager.mi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.mi.MiStationsCreatedListAdapter;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MiStationCreatedItem;
import com.raltalin.lamusica.model.MiStationRecentItem;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.network.stations.AlgorithmicStationHelper;
import com.raltalin.lamusica.network.stations.CreatedStations;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.network.stations.StationCallback;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiCreatedStationsPageListFragment extends LaMusicaBaseExploreMiPagerListFragment<MiStationCreatedItem> {

    private MusicGraphHelper mMusicGraphHelper;
    private AlgorithmicStationHelper mAlgorithmicStationHelper;
    private MiStationsCreatedListAdapter mAdapter;

    /**
     * These fields are overwritten for each station while the response callback loops, so
     * afterwards they hold only the last station parsed.
     */
    private String mStationName;
    private String mAlgorithmicStationId ;
    final List<MixStationItem> mixStationItems = new ArrayList<MixStationItem>();
    private boolean isFollowed;
    OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so work posted from the OkHttp callback thread runs on the thread
     * that touches the UI and the shared station store.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Collects every station built by getUserStations and is not cleared here, so each completed
     * call appends its whole batch.
     */
    final List <MiStationCreatedItem> stations = new ArrayList<>();

    /**
     * Blocks the calling thread until the whole body is read, so it must run off the main thread,
     * as getGenres does inside the OkHttp callback; network failures surface as IOException.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Delegates to the base class factory, passing the list position on to it.
     */
    public static MiCreatedStationsPageListFragment newInstance(int listPosition) {
        return (MiCreatedStationsPageListFragment) newInstance(new MiCreatedStationsPageListFragment(), listPosition);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before getUserStations runs because its response callback calls
        // mAlgorithmicStationHelper.getAlgorithmicStation.
        this.mAlgorithmicStationHelper = new AlgorithmicStationHelper(this);
        this.mMusicGraphHelper = new MusicGraphHelper(this);

        try {
            getUserStations();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored user id from the "user_account" preferences, builds the stations request
     * from it and enqueues it. This returns at once and the work continues in onResponse on an
     * OkHttp thread; a failed request does nothing.
     */
    public void getUserStations() throws IOException, JSONException {
        String rc_user_id;
        Context ctx = LaMusicaApplication.get().getApplicationContext();
        SharedPreferences userPref = ctx.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        rc_user_id = userPref.getString("user_id", null);
        String url = "https://rec-engine.radio-app.example/api/v2/user/APP_ID:" + rc_user_id + "/stations";
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                ArrayList<AlgorithmicStation> mAlgorithmicStations = new ArrayList<>();


                try {
                    // getJSONArray throws JSONException when "data" is missing or not an array,
                    // which the catch below handles.
                    JSONArray userStations = new JSONObject(data).getJSONArray("data");
                    for (int i = 0; i < userStations.length(); i++) {
                        String genres_ids = "";
                        ArrayList<String> mixValues = new ArrayList<>();
                        mStationName = userStations.getJSONObject(i).getString("name");
                        mAlgorithmicStationId = userStations.getJSONObject(i).getString("id");
                        isFollowed = userStations.getJSONObject(i).getBoolean("is_followed");
                        // Example: "12:40,15:60" splits into "12:40" and "15:60", giving
                        // genres_ids "12,15" and mixValues ["40","60"].
                        String[] editorial_ids = userStations.getJSONObject(i).getString("editorial_ids").split(",");
                        for (int u = 0 ; u < editorial_ids.length ;u++) {
                            String[] items_ids = editorial_ids[u].split(":");
                            // An entry without a colon, as an empty list gives, has no mix value
                            // and is skipped.
                            if (items_ids.length < 2) continue;
                            // A comma is added only between ids, so the first id starts the string
                            // without one.
                            genres_ids += (!genres_ids.isEmpty() ? ","+ items_ids[0]:items_ids[0]) ;
                            mixValues.add(items_ids[1]) ;
                        }

                        // Runs a blocking network request on this callback thread and returns an
                        // empty or partial list when that request or its parsing fails.
                        List<Genre> items = getGenres(genres_ids);
                        for (int k = 0 ; k < items.size() ; k++ ) {
                            Genre genre = items.get(k);
                            // Genres and mix values are paired by position: with the example
                            // above, the first genre returned gets mix 40 and the second gets 60,
                            // so the genre response must list them in the order requested.
                            genre.setMixValue(Integer.parseInt(mixValues.get(k) ));
                        }
                        // Build the station from its genres
                        AlgorithmicStation algorithmicStation = mAlgorithmicStationHelper.getAlgorithmicStation(mStationName, new ArrayList<MixStationItem>(items), true, isFollowed);
                        CreatedStations createdStations = app.getCreatedStationsData();
                        // The server id is set on the built station before it reaches the store or
                        // the local batch.
                        algorithmicStation.setId(mAlgorithmicStationId);
                        if (createdStations != null) {
                            // Remove then add so an existing entry is replaced by the freshly
                            // built one instead of being duplicated, on the main thread, which
                            // reads the list.
                            mainHandler.post(() -> {
                                createdStations.remove(algorithmicStation);
                                createdStations.add(algorithmicStation);
                            });
                        }
                        mAlgorithmicStations.add(algorithmicStation);
                    }
                    // The batch is added only after every station has parsed; a JSON error midway
                    // leaves it out of both stations and the shown list, though store updates
                    // already posted still run.
                    stations.addAll(mAlgorithmicStations);
                    // The shown list gets the new stations on the main thread, while the page is
                    // shown.
                    mainHandler.post(() -> {
                        if (isAdded()) onLoadFinished(null, new ArrayList<MiStationCreatedItem>(mAlgorithmicStations));
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });
    }
    /**
     * Requests all comma-joined ids in one call and maps each returned object to a Genre with
     * Gson. Before mapping, the nested "_id"."$oid" value is copied into a top-level "$id" key, so
     * the id sits at the top level of the JSON that Gson reads. A network or parse error is
     * printed, and whatever was mapped before it is returned, which can be an empty list.
     */
    private ArrayList<Genre> getGenres(String ids){
        ArrayList<Genre> genres = new ArrayList<>();
        try {
            String response = run("https://api.radio-app.example/audio/content/" + ids);
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                for(int i = 0 ; i < data.length() ; i++){
                    data.getJSONObject(i).put("$id", data.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    Genre item = new Gson().fromJson(data.getJSONObject(i).toString() , Genre.class) ;
                    genres.add(item);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return genres;
    }

    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        // The adapter is built only once and only while attached to an activity; before that this
        // returns null.
        if (getActivity() != null && mAdapter == null) {
            // items is replaced with the station list from the app's created-stations store, and
            // the adapter is built over items.
            items = (ArrayList) app.getCreatedStationsData().getStations();
            mAdapter = new MiStationsCreatedListAdapter(
                    getActivity(),
                    items,
                    this,
                    new MiStationsCreatedListAdapter.ShareCreatedStationListener() {
                        @Override
                        public void onShareClick(Shareable shareable) {
                            share(shareable);
                        }
                    }
            );
        }
        return mAdapter;
    }

    @Override
    protected int getItemType() {
        // 8 is the same type that the favorites and recent pages assign to AlgorithmicStation and
        // MusicGraphStation items.
        return 8;
    }

    @Override
    protected String getAnalyticsName() {
        return "Mi Stations-Created";
    }

    @Override
    public void onUndoHide(final MiStationCreatedItem laMusicaItem) {

        // Each station type is deleted through its own helper; any other item type is ignored.
        if (laMusicaItem instanceof MusicGraphStation) {
            final MusicGraphStation station = (MusicGraphStation) laMusicaItem;
            mMusicGraphHelper.deleteStation(station.getId(), new StationCallback() {
                @Override
                public void onSuccess(Object value) {
                    // For music graph stations, the store and the recent list are updated and a
                    // FollowEvent is posted only after the delete succeeds, and the empty message
                    // is refreshed at that point.
                    app.getCreatedStationsData().remove(station);
                    app.getRecentManager().removeItem(new MiStationRecentItem(station));
                    EventBus.getDefault().post(new FollowEvent(station));
                    showNoContentMessage();
                }

                @Override
                public void onFail(String reason) {
                    // do nothing
                }
            });
        } else if (laMusicaItem instanceof AlgorithmicStation) {

            final AlgorithmicStation station = (AlgorithmicStation) laMusicaItem;
            mAlgorithmicStationHelper.deleteStation(station, new StationCallback() {
                @Override
                public void onSuccess(Object value) {
                    app.getCreatedStationsData().remove(station);
                    app.getRecentManager().removeItem(new MiStationRecentItem(station));
                }

                @Override
                public void onFail(String reason) {
                    // do nothing
                }
            });

            // Unlike the music graph branch, the empty message is refreshed right after the delete
            // is started, before the store changes.
            showNoContentMessage();
        }
    }

    @Override
    public int getLoaderID() {
        // Returns -1, the value the favorites page also returns once it has nothing more to load;
        // this page gets its data from getUserStations instead.
        return -1;
    }
}
