/*
 * Tracks which stations, DJs, moods, genres, playlists, videos and radio tracks the signed-in user
 * has favorited, and sends follow or unfollow requests for them. The id lists are static and
 * shared by every instance. updateFollows rebuilds them from the user's remote profile, and
 * isFollowed answers from them for most item types. A public follow call reads the current state
 * through isFollowed, maps the item's type to a FollowAction and updates the icon at once. It then
 * posts an add or remove to the profile through registerFollow, whose response triggers
 * updateFollows, while algorithmic and music-graph stations go to their own helpers, the latter
 * answering through mStationCallback.
 */
package com.raltalin.lamusica.network.follow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.api.FavoritingApi;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MiStationCreatedItem;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.network.stations.AlgorithmicStationHelper;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.network.stations.StationCallback;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from the init factories, since the constructors are package-private. setActionTag
 * returns this, so it can be chained before follow. Each request stores its item, icon, callback
 * and state in instance fields, and a later request on the same instance overwrites what
 * mStationCallback will read.
 */
public class FollowHelper {

    private static final String TAG = FollowHelper.class.getSimpleName();
    /**
     * Favorited station ids, shared by Brand and StationExplore items. Each list here holds the
     * ids from one favorites array of the last profile read, and stays empty until updateFollows
     * has succeeded once.
     */
    public static ArrayList<String> stations = new ArrayList<>();
    public static ArrayList<String> artists = new ArrayList<>();
    public static ArrayList<String> videos = new ArrayList<>();
    public static ArrayList<String> moods = new ArrayList<>();
    public static ArrayList<String> genres = new ArrayList<>();
    public static ArrayList<String> shows = new ArrayList<>();
    public static ArrayList<String> djs = new ArrayList<>();
    public static ArrayList<String> dj_playlists = new ArrayList<>();
    public static ArrayList<String> radio_tracks = new ArrayList<>();
    /**
     * likes and dislikes split radio_tracks by each entry's action; an entry with any other action
     * is only in radio_tracks.
     */
    public static ArrayList<String> likes = new ArrayList<>();
    public static ArrayList<String> dislikes = new ArrayList<>();

    /**
     * Content type of the JSON body that registerFollow posts.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every instance and the static updateFollows, so all these requests share
     * its connection pool and dispatcher.
     */
    static OkHttpClient client = new OkHttpClient();

    /**
     * Icon opacity: fully opaque when followed, half transparent when not.
     */
    private static final float ALPHA_FOLLOW_VALUE = 1.0f;
    private static final float ALPHA_UNFOLLOW_VALUE = 0.5f;

    private LaMusicaApplication mApp;
    private FollowCallback mFollowCallback;
    private FavoritingApi mApi;
    /**
     * Carried into the FollowEvent posted from mStationCallback; it stays null unless setActionTag
     * was called before follow.
     */
    private String mActionTag;
    private ImageView mFollowImageIcon;
    /**
     * The boolean most recently passed to the private follow, used by mStationCallback only for
     * logging.
     */
    private boolean mFollowState;
    private AlgorithmicStationHelper mAlgorithmicStationHelper;
    private MusicGraphHelper mMusicGraphHelper;
    /**
     * Item of the most recent request. mStationCallback casts it according to the result type it
     * receives, so it must still hold that request's item when the helper answers.
     */
    private Followable mFollowItem;

    /**
     * Receives results for created stations, and the network failures of the other follow
     * requests. A Boolean result sets the follow state of a
     * MiStationCreatedItem. A String result is taken as an id and applied only when it equals the
     * current item's id. It then flips that AlgorithmicStation's follow flag. Any other result
     * type is ignored: no callback is made and no event is posted.
     */
    private StationCallback mStationCallback = new StationCallback() {

        // Reports code 1003, the same code the profile-based cases report once their request is
        // queued.
        @Override
        public void onSuccess(Object obj) {
            Log.d(TAG, "Action: " + mFollowState + " [CreatedStation]");
            if (obj instanceof Boolean || obj instanceof String) {
                if (obj instanceof Boolean) {
                    mApp.getCreatedStationsData().follow((MiStationCreatedItem) mFollowItem, (Boolean) obj);
                } else if (obj instanceof String) {
                    // A String that differs from the current item's id, such as one for an item
                    // replaced by a later follow call, changes no data, yet the callback and event
                    // below still run.
                    if (obj.equals(mFollowItem.getFollowItemId())) {
                        mApp.getCreatedStationsData().follow((AlgorithmicStation) mFollowItem, !((AlgorithmicStation) mFollowItem).isFollowed);
                    }
                }

                if (mFollowCallback != null) { //Notify fragment that action was done successfully
                    mFollowCallback.onActionDone(obj, 1003);
                }

                // Posted for any subscriber with the item and mActionTag, after the
                // created-station data has been updated.
                EventBus.getDefault().post(new FollowEvent(mFollowItem, mActionTag));
            }
        }

        @Override
        public void onFail(String response) {
            Log.d(TAG, "Error");
            toggleFollowIconState(mFollowImageIcon, isFollowed(mFollowItem));
            if (mFollowCallback != null) { //Notify fragment that action *failed*
                mFollowCallback.onActionDone(null, 1002);
            }
        }

    };

    /**
     * Uses the application context, so the helper holds the application rather than the caller's
     * context.
     */
    FollowHelper(Context context) {
        mApp = (LaMusicaApplication) context.getApplicationContext();
        mApi = mApp.getFavoritingApi();
        mAlgorithmicStationHelper = new AlgorithmicStationHelper(context);
        mMusicGraphHelper = new MusicGraphHelper(context);
    }

    /**
     * Without an attached activity every field stays null, so build from a fragment only while it
     * is added.
     */
    FollowHelper(Fragment fragment) {
        if (fragment.getActivity() != null) {
            mApp = (LaMusicaApplication) fragment.getActivity().getApplication();
            mApi = mApp.getFavoritingApi();
            mAlgorithmicStationHelper = new AlgorithmicStationHelper(fragment);
            mMusicGraphHelper = new MusicGraphHelper(fragment);
        }
    }

    FollowHelper(LaMusicaApplication app) {
        mApp = app;
        mApi = mApp.getFavoritingApi();
        mAlgorithmicStationHelper = new AlgorithmicStationHelper(app);
        mMusicGraphHelper = new MusicGraphHelper(app);
    }

    /**
     * Posts one change to the user's profile as a JSON body with collection, action and id.
     * collection is a favorites key such as genres or djs, and action is add or remove. The call
     * is asynchronous, so this returns before the server replies; the JSONException it declares
     * can only come from building the body.
     */
    private void registerFollow(String collection, String action, String id) throws IOException, JSONException {

        // The profile path is built from the user_id saved in the user_account preferences.
        // updateFollows builds the same path, so both methods read and write one profile.
        String rc_user_id = LaMusicaApplication.get().getApplicationContext().getSharedPreferences("user_account", 0).getString("user_id", null);
        String url = "https://rec-engine.music-service.example/api/v2/user/YOUR_APP_ID:"+rc_user_id+"/profile";

        JSONObject data = new JSONObject();

        data.put("collection", collection);
        data.put("action", action);
        data.put("id", id);

        RequestBody body = RequestBody.create(JSON, data.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // On a network failure the local lists keep their previous contents, and the failure is
        // reported on the main thread as a failed station request is.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs callbacks on its own threads, so the failure is handed to the main
                // looper before onFail updates the icon.
                new Handler(Looper.getMainLooper()).post(() -> mStationCallback.onFail(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    // Any response, whatever its status code, triggers a fresh GET of the whole
                    // profile instead of editing the local lists. The lists therefore change only
                    // when that second request succeeds. An IOException from it is left to OkHttp.
                    try {
                        updateFollows();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });

    }
    /**
     * Fetches the profile and replaces each static id list with the ids in the matching favorites
     * array. It returns before the data arrives, so a caller cannot rely on fresh lists right
     * after calling it. It runs after every registerFollow response as well as wherever callers
     * invoke it directly.
     */
    public static void updateFollows() throws IOException, JSONException {

        String rc_user_id = LaMusicaApplication.get().getApplicationContext().getSharedPreferences("user_account", 0).getString("user_id", null);
        String url = "https://rec-engine.music-service.example/api/v2/user/YOUR_APP_ID:"+rc_user_id+"/profile";

        Request request = new Request.Builder()
                .url(url)
                .build();

        // A failed fetch leaves every list as it was.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // error
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Reads the whole body as text on OkHttp's callback thread, which is also where
                // the lists below are rebuilt.
                String data = response.body().string();

                try {
                    // optJSONObject gives null when data is absent or not an object; that case
                    // skips parsing and creates the user instead.
                    JSONObject jsonObject = new JSONObject(data).optJSONObject("data");
                    if (jsonObject != null) {
                        // All nine arrays are fetched before any list is cleared, and getJSONArray
                        // throws on a missing key. A profile lacking, say, moods therefore leaves
                        // every list unchanged.
                        JSONObject userFavorites = jsonObject.getJSONObject("favorites");
                        JSONArray favoritesStations = userFavorites.getJSONArray("stations");
                        JSONArray favoritesArtists = userFavorites.getJSONArray("artists");
                        JSONArray favoritesVideos = userFavorites.getJSONArray("videos");
                        JSONArray favoritesGenres = userFavorites.getJSONArray("genres");
                        JSONArray favoritesShows = userFavorites.getJSONArray("shows");
                        JSONArray favoritesDjs = userFavorites.getJSONArray("djs");
                        JSONArray favoritesDj_playlists = userFavorites.getJSONArray("dj_playlists");
                        JSONArray favoritesRadio_tracks = userFavorites.getJSONArray("radio_tracks");
                        JSONArray favoritesMoods = userFavorites.getJSONArray("moods");

                        // getJSONArray never returns null, so each of these blocks runs whenever
                        // parsing reaches this point.
                        if (favoritesStations != null) {
                            stations.clear();
                            // Each entry must be an object with a string id. Example: three
                            // station entries whose second lacks id leave stations cleared and
                            // holding only the first id, and every list after it keeps its old
                            // contents.
                            for (int i=0; i < favoritesStations.length(); i++){
                                stations.add(favoritesStations.getJSONObject(i).getString("id"));
                            }
                            Log.d(TAG, stations.toString());
                        }
                        if (favoritesArtists != null) {
                            artists.clear();
                            for (int i=0; i < favoritesArtists.length(); i++){
                                artists.add(favoritesArtists.getJSONObject(i).getString("id"));
                            }
                            Log.d(TAG, artists.toString());
                        }
                        if (favoritesVideos != null) {
                            videos.clear();
                            for (int i=0; i < favoritesVideos.length(); i++){
                                videos.add(favoritesVideos.getJSONObject(i).getString("id"));
                            }
                            Log.d(TAG, videos.toString());
                        }
                        if (favoritesGenres != null) {
                            genres.clear();
                            for (int i=0; i < favoritesGenres.length(); i++){
                                genres.add(favoritesGenres.getJSONObject(i).getString("id"));
                            }

                            Log.d(TAG, genres.toString());
                        }
                        if (favoritesShows != null) {
                            shows.clear();
                            for (int i=0; i < favoritesShows.length(); i++){
                                shows.add(favoritesShows.getJSONObject(i).getString("id"));
                            }
                            Log.d(TAG, shows.toString());
                        }
                        if (favoritesDj_playlists != null) {
                            dj_playlists.clear();
                            for (int i=0; i < favoritesDj_playlists.length(); i++){
                                dj_playlists.add(favoritesDj_playlists.getJSONObject(i).getString("id"));
                            }
                            Log.d(TAG, dj_playlists.toString());
                        }
                        if (favoritesRadio_tracks != null) {
                            radio_tracks.clear();
                            likes.clear();
                            dislikes.clear();
                            // Example: entries (id a, action like), (id b, action dislike), (id c,
                            // action skip) give radio_tracks [a, b, c], likes [a] and dislikes
                            // [b]. An entry without action throws at the get call.
                            for (int i=0; i < favoritesRadio_tracks.length(); i++){
                                radio_tracks.add(favoritesRadio_tracks.getJSONObject(i).getString("id"));
                                if (favoritesRadio_tracks.getJSONObject(i).get("action").equals("like")) {
                                    likes.add(favoritesRadio_tracks.getJSONObject(i).getString("id"));
                                } else if (favoritesRadio_tracks.getJSONObject(i).get("action").equals("dislike")) {
                                    dislikes.add(favoritesRadio_tracks.getJSONObject(i).getString("id"));
                                }
                            }
                            Log.d(TAG, radio_tracks.toString());
                        }
                        // Refills djs from the djs array here and, in the next block, moods from
                        // the moods array; both arrays were fetched above, so both blocks run.
                        if (favoritesMoods != null) {
                            djs.clear();
                            for (int i=0; i < favoritesDjs.length(); i++){
                                djs.add(favoritesDjs.getJSONObject(i).getString("id"));
                            }
                            Log.d(TAG, djs.toString());
                        }
                        if (favoritesDjs != null) {
                            moods.clear();
                            for (int i=0; i < favoritesMoods.length(); i++){
                                moods.add(favoritesMoods.getJSONObject(i).getString("id"));
                            }
                            Log.d(TAG, moods.toString());
                        }
                    } else {
                        // No data object: the user is created and every list keeps its previous
                        // contents.
                        UserHelper.createUser();
                    }
                } catch (JSONException err){
                    // Parse errors are only printed; lists already rebuilt stay rebuilt, and the
                    // rest keep their old contents.
                    err.printStackTrace();
                }

            }
        });

    }
    
    /**
     * Each init call returns a new helper. Nothing is cached, but the id lists every helper reads
     * are static.
     */
    public static FollowHelper init(Fragment fragment) {
        return new FollowHelper(fragment);
    }

    public static FollowHelper init(Context context) {
        return new FollowHelper(context);
    }

    public static FollowHelper init(LaMusicaApplication app) {
        return new FollowHelper(app);
    }

    /**
     * Set before follow so a music-graph result can tag its FollowEvent.
     */
    public FollowHelper setActionTag(String tag) {
        mActionTag = tag;
        return this;
    }

    /**
     * Records the request in the instance fields, then dispatches on type. The follow argument is
     * the item's current followed state as the public overload passes it. The icon is therefore
     * set to its opposite before any network work, and mStationCallback.onFail can later restore
     * it.
     */
    private void follow(
            FollowAction type,
            Followable followItem,
            boolean follow,
            @Nullable ImageView followImageIcon,
            @Nullable FollowCallback callback) {

        toggleFollowIconState(followImageIcon, !follow);
        mFollowCallback = callback;
        mFollowImageIcon = followImageIcon;
        mFollowItem = followItem;
        mFollowState = follow;

        // Station, DJ and mood cases report 1003 with the follow value once registerFollow has
        // queued the request, before the server answers. Playlist, genre and video cases make no
        // callback at all.
        switch (type) {
            case FOLLOW_STATION:
                try {
                    if (followItem instanceof Brand) {
                        Brand brand = (Brand) followItem;
                        registerFollow("stations", "add", brand.get$id() );

                        if (callback != null) {
                            callback.onActionDone(follow, 1003);
                        }
                    } else if (followItem instanceof StationExplore) {
                        StationExplore stationExplore = (StationExplore) followItem;
                        registerFollow("stations", "add", stationExplore.get$id() );

                        if (callback != null) {
                            callback.onActionDone(follow, 1003);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UNFOLLOW_STATION:
                try {
                    if (followItem instanceof Brand) {
                        Brand brand = (Brand) followItem;
                        registerFollow("stations", "remove", brand.get$id() );
                        if (callback != null) {
                            callback.onActionDone(follow, 1003);
                        }
                    } else if (followItem instanceof StationExplore) {
                        StationExplore stationExplore = (StationExplore) followItem;
                        registerFollow("stations", "remove", stationExplore.get$id() );
                        if (callback != null) {
                            callback.onActionDone(follow, 1003);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOW_DJ:
                try {
                    // The cast relies on the public follow having matched the item's type to this
                    // action.
                    DJPage djPage = (DJPage) followItem;
                    registerFollow("djs", "add", djPage.getId() );
                    if (callback != null) {
                        callback.onActionDone(follow, 1003);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UNFOLLOW_DJ:
                try {
                    DJPage djPage = (DJPage) followItem;
                    registerFollow("djs", "remove", djPage.getId() );
                    if (callback != null) {
                        callback.onActionDone(follow, 1003);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOW_MOODS:
                try {
                    MoodActivityStation moodActivityStation = (MoodActivityStation) followItem;
                    registerFollow("moods", "add", moodActivityStation.get$id() );
                    if (callback != null) {
                        callback.onActionDone(follow, 1003);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UNFOLLOW_MOODS:
                try {
                    MoodActivityStation moodActivityStation = (MoodActivityStation) followItem;
                    registerFollow("moods", "remove", moodActivityStation.get$id() );
                    if (callback != null) {
                        callback.onActionDone(follow, 1003);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOW_PLAYLIST:
                try {
                    // Playlists are stored in the dj_playlists collection, the same list
                    // isFollowed checks for a Playlist.
                    Playlist playlist = (Playlist) followItem;
                    registerFollow("dj_playlists", "add", playlist.get$id() );
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UNFOLLOW_PLAYLIST:
                try {
                    Playlist playlist = (Playlist) followItem;
                    registerFollow("dj_playlists", "remove", playlist.get$id() );
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOW_GENRE:
                try {
                    Genre genre = (Genre) followItem;
                    registerFollow("genres", "add", genre.get$id() );
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UNFOLLOW_GENRE:
                try {
                    Genre genre = (Genre) followItem;
                    registerFollow("genres", "remove", genre.get$id() );
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOW_VIDEO:
                try {
                    VideoData videoData = (VideoData) followItem;
                    // Videos are keyed by getFollowItemId rather than get$id, the same key
                    // isFollowed looks up in videos.
                    registerFollow("videos", "add", videoData.getFollowItemId() );
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UNFOLLOW_VIDEO:
                try {
                    VideoData videoData = (VideoData) followItem;
                    registerFollow("videos", "remove", videoData.getFollowItemId() );
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FOLLOW_ALGORITHMIC_STATION:
            case UNFOLLOW_ALGORITHMIC_STATION:
                // Algorithmic stations skip the profile. The helper gets the item and the follow
                // value; nothing here waits for its result, calls the callback or posts an event.
                mAlgorithmicStationHelper.updateAlgorithmicStation((AlgorithmicStation)mFollowItem, follow);
                break;
            case FOLLOW_ARTIST_TRACK_STATION:
            case UNFOLLOW_ARTIST_TRACK_STATION:
                // Passes the state isFollowed reports now. The helper's answer comes back through
                // mStationCallback, which updates the created-station data, notifies the callback
                // and posts a FollowEvent.
                mMusicGraphHelper.followStation((MusicGraphStation) followItem, isFollowed(followItem), mStationCallback);
                break;
        }

    }

    /**
     * Shorthand for follow with no icon and no callback.
     */
    public void follow(Followable followItem) {
        follow(followItem, null, null);
    }

    /**
     * Shorthand that updates an icon but reports to no callback.
     */
    public void follow(Followable followItem, @Nullable ImageView followImageIcon) {
        follow(followItem, followImageIcon, null);
    }

    /**
     * Does nothing unless UserHelper.isLoggedIn(); then the icon and callback are left untouched.
     * Example: a Genre whose id is in genres gives isFollowed true, so UNFOLLOW_GENRE is chosen
     * and registerFollow sends collection genres with action remove. Item types outside these
     * branches are ignored.
     */
    public void follow(Followable followItem, @Nullable ImageView followImageIcon, @Nullable FollowCallback callback) {
        if (UserHelper.isLoggedIn()) {

            // The current state decides both the action and the follow argument passed below.
            boolean isFollowed = isFollowed(mApp, followItem);

            // Brand shares the station branch because both types are looked up in the stations
            // list.
            if (followItem instanceof StationExplore || followItem instanceof Brand) {
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_STATION : FollowAction.FOLLOW_STATION,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            } else if (followItem instanceof DJPage) {
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_DJ : FollowAction.FOLLOW_DJ,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            }
            else if (followItem instanceof Genre) {
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_GENRE : FollowAction.FOLLOW_GENRE,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            }
            else if (followItem instanceof MoodActivityStation) {
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_MOODS : FollowAction.FOLLOW_MOODS,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            }
            else if (followItem instanceof Playlist) {
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_PLAYLIST : FollowAction.FOLLOW_PLAYLIST,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            } else if (followItem instanceof AlgorithmicStation){
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_ALGORITHMIC_STATION : FollowAction.FOLLOW_ALGORITHMIC_STATION,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            } else if (followItem instanceof MusicGraphStation) {
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_ARTIST_TRACK_STATION : FollowAction.FOLLOW_ARTIST_TRACK_STATION,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            }  else if (followItem instanceof VideoData) {
                follow(
                        isFollowed ? FollowAction.UNFOLLOW_VIDEO : FollowAction.FOLLOW_VIDEO,
                        followItem,
                        isFollowed,
                        followImageIcon,
                        callback);
            }

        }
    }

    /**
     * Uses the application captured when this helper was built.
     */
    public boolean isFollowed(Followable followItem) {
        return isFollowed(mApp, followItem);
    }

    /**
     * Returns false for a null fragment or one that is not added, since only an added fragment is
     * guaranteed an activity here.
     */
    public static boolean isFollowed(Fragment fragment, Followable followItem) {
        if (fragment != null && fragment.isAdded()) {
            return isFollowed((LaMusicaApplication) fragment.getActivity().getApplication(), followItem);
        }
        return false;
    }

    /**
     * Returns false when either the context or the item is null.
     */
    public static boolean isFollowed(Context context, Followable followItem) {
        if (context != null && followItem != null) {
            return isFollowed((LaMusicaApplication) context.getApplicationContext(), followItem);
        }
        return false;
    }

    /**
     * Most types look up their id in the matching static list, so the answer reflects the last
     * successful updateFollows, not requests still in flight. AlgorithmicStation uses its own
     * flag, and MusicGraphStation asks the application's created-stations data. A null app or
     * item, or any other type, gives false.
     */
    public static boolean isFollowed(@NonNull LaMusicaApplication app, Followable followItem) {
        boolean isFollowed = false;
        if (app != null && followItem != null) {
            if (followItem instanceof StationExplore) {
                StationExplore stationExplore = (StationExplore) followItem;
                isFollowed = stations.contains(stationExplore.get$id());
            }
            else if (followItem instanceof Brand) {
                Brand brand = (Brand) followItem;
                isFollowed = stations.contains(brand.get$id());
            }
            else if (followItem instanceof DJPage) {
                DJPage djPage = (DJPage) followItem;
                isFollowed = djs.contains(djPage.getId());
            }
            else if (followItem instanceof MoodActivityStation) {
                MoodActivityStation moodActivityStation = (MoodActivityStation) followItem;
                isFollowed = moods.contains(moodActivityStation.get$id());
            }
            else if (followItem instanceof Playlist) {
                Playlist playlist = (Playlist) followItem;
                isFollowed = dj_playlists.contains(playlist.get$id());
            }
            else if (followItem instanceof Genre) {
                Genre genre = (Genre) followItem;
                isFollowed = genres.contains(genre.get$id());
            }
            else if (followItem instanceof AlgorithmicStation) {
                AlgorithmicStation algorithmicStation = (AlgorithmicStation) followItem;
                isFollowed = algorithmicStation.isFollowed();
            } else if (followItem instanceof MusicGraphStation) {
                isFollowed = app.getCreatedStationsData().isFollow((MusicGraphStation) followItem);
            } else if (followItem instanceof VideoData) {
                VideoData videoData = (VideoData) followItem;
                isFollowed = videos.contains(videoData.getFollowItemId());
            }

        }
        return isFollowed;
    }

    /**
     * A null icon is ignored. Followed shows ic_followed at full opacity; otherwise ic_mi appears
     * at half opacity.
     */
    public static void toggleFollowIconState(ImageView followIcon, boolean isFollow) {
        if(followIcon != null) {
            if(isFollow) {
                followIcon.setImageResource(R.drawable.ic_followed);
                followIcon.setAlpha(ALPHA_FOLLOW_VALUE);
            } else {
                followIcon.setImageResource(R.drawable.ic_mi);
                followIcon.setAlpha(ALPHA_UNFOLLOW_VALUE);
            }
        }
    }
}
