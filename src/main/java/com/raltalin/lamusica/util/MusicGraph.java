/*
 * Starts playback for browsable items and manages the stored remote music-graph user id through a
 * Retrofit API. playStation dispatches on the item's runtime type. Editorial items go through
 * createStation to obtain a station id, then through playPlaylist, which opens a session via
 * createPlaylist and createSession, fetches tracks and starts PlayerService. Radio brands start
 * the service directly, while tracks and artists request a ready-made playlist. Requests tied to
 * an account first check for a user id stored under the "music_graph.user" preference; createUser
 * or createUserSync fill that preference and logOut clears it.
 */
package com.raltalin.lamusica.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.api.MusicGraphApi;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.RadioScannerColor;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.musicgraph.MusicGraphData;
import com.raltalin.lamusica.model.musicgraph.MusicGraphFeedback;
import com.raltalin.lamusica.model.musicgraph.MusicGraphResponse;
import com.raltalin.lamusica.model.musicgraph.MusicGraphSession;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.musicgraph.MusicGraphTrack;
import com.raltalin.lamusica.model.musicgraph.MusicGraphUser;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.model.player.Track;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.network.stations.AlgorithmicStationHelper;
import com.raltalin.lamusica.network.stations.MusicGraphHelper;
import com.raltalin.lamusica.service.PlayerService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class MusicGraph {
    /**
     * Track count requested per playlist call; it is sent together with PAGING_OFFSET on every
     * playlist request.
     */
    private static final int PAGING_LIMIT = 100;
    private static final int PAGING_OFFSET = 1;
    /**
     * Sent with every request made by this class.
     */
    private static final String API_KEY = "YOUR_MUSIC_GRAPH_API_KEY";
    private static final String TAG = MusicGraph.class.getSimpleName();

    /**
     * Catalog name passed to every playlist request and to station creation.
     */
    public static final String SEVEN_DIGITAL = "7digital";
    public static final int PLAY_SONG = 1001;
    public static final int SKIP_TRACK = 1002;
    public static final int UNLIKE_SONG = 1003;
    public static final int LIKE_SONG = 1004;

    /**
     * Used to start PlayerService and to build MusicGraphHelper instances.
     */
    private Context mContext;
    private MusicGraphApi mApi;

    /**
     * Marker for int parameters that take one of the action constants above. SOURCE retention
     * drops it after compilation, and it defines no values, so it checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Feedback {
    }

    /**
     * On success this also hands over the session the result came from; playPlaylist stores that
     * session in a MusicGraphHelper.
     */
    public interface SessionCallback<T> {
        void onSuccess(MusicGraphSession session, T object);

        void onFail();
    }

    public interface Callback<T> {
        void onSuccess(T object);

        void onFail();
    }

    MusicGraph(Context context) {
        mContext = context;
        // The API client is taken from the application object, not built per instance.
        mApi = LaMusicaApplication.get().getMusicGraphApi();
    }

    /**
     * Creates a new instance on each call; nothing is cached between calls.
     */
    public static MusicGraph with(Context context) {
        return new MusicGraph(context);
    }

    /**
     * Fails at once, without a request, when no user id is stored. A response that arrives but
     * reports a non-success status is handled like a network failure.
     */
    private void createSession(String stationId, @NonNull final Callback<MusicGraphSession> callback) {
        if (isLoggedIn()) {
            TypedInput json = FavUtil.build("country", "us");
            mApi.createSession(stationId, json, API_KEY, new retrofit.Callback<MusicGraphResponse<MusicGraphSession>>() {
                @Override
                public void success(MusicGraphResponse<MusicGraphSession> musicGraphSessionMusicGraphResponse, Response response) {
                    if (musicGraphSessionMusicGraphResponse.getStatus().isSuccess()) {
                        callback.onSuccess(musicGraphSessionMusicGraphResponse.getData());
                    } else {
                        callback.onFail();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFail();
                }
            });
        } else {
            callback.onFail();
        }
    }

    /**
     * The first matching branch wins. A type not listed reports onFail synchronously; the network
     * branches report later through Retrofit's callbacks. Each branch reports to the caller once,
     * through onSuccess or onFail.
     */
    public void playStation(@NonNull final BaseItem baseItem, @NonNull final Callback callback) {
        if (baseItem instanceof MoodActivityStation || baseItem instanceof Genre || baseItem instanceof DJPage || baseItem instanceof Playlist) {
            playExplorePlaylist(baseItem, callback);
        } else if (baseItem instanceof MusicGraphStation) {
            // A music-graph station already carries a station id, so no createStation step is
            // needed.
            playPlaylist("player.detail.artist", baseItem.getId(), baseItem, callback);
        } else if (baseItem instanceof AlgorithmicStation) {
            AlgorithmicStation algorithmicStation = (AlgorithmicStation) baseItem;
            // The station's genres are turned into editorial values and a new station is created
            // from them; an empty returned station id counts as failure.
            createStation(AlgorithmicStationHelper.getMixEditorialValues(algorithmicStation.genres), new Callback<String>() {
                @Override
                public void onSuccess(String object) {
                    if (!TextUtils.isEmpty(object)) {
                        playPlaylist("player.detail.genre", object, baseItem, callback);
                    } else {
                        callback.onFail();
                    }
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } else if (baseItem instanceof Brand || baseItem instanceof StationExplore) {
            // A StationExplore plays its wrapped radioStation, which is then cast to Brand along
            // with a plain Brand.
            BaseItem toPlay = baseItem instanceof StationExplore ? ((StationExplore) baseItem).radioStation : baseItem;
            Radio radio = new Radio((Brand) toPlay);
            // When the radio scanner container is null, onFail is called.
            if (BrandData.getInstance().getRadioScannerContainer() != null) {
                // A null result from setIndex is reported as failure; otherwise the returned
                // scanner object and its station build the player intent.
                RadioScannerColor rsc = BrandData.getInstance().getRadioScannerContainer().setIndex(radio);
                if (rsc != null) {
                    Intent playerIntent = PlayerService.getServiceIntent(mContext, rsc.getRadioStation(), rsc);
                    mContext.startService(playerIntent);
                    // Reports the item that was actually played, so a StationExplore caller
                    // receives its inner station.
                    callback.onSuccess(toPlay);
                } else {
                    callback.onFail();
                }
            } else {
                callback.onFail();
            }
        } else if (baseItem instanceof TrackData) {
            // Requests a playlist seeded by the track id. The player is started only when at least
            // one track came back; a null or empty list reports onFail.
            mApi.createPlaylistWithTrackId(((TrackData) baseItem).id, PAGING_LIMIT, PAGING_OFFSET, SEVEN_DIGITAL, API_KEY, new retrofit.Callback<MusicGraphData>() {
                @Override
                public void success(MusicGraphData data, Response response) {
                    if (data != null && data.getTracks() != null && !data.getTracks().isEmpty()) {
                        com.raltalin.lamusica.model.player.Playlist playlist =
                                new com.raltalin.lamusica.model.player.Playlist(baseItem.id, data.getTracks());
                        Intent playerIntent = PlayerService.getServiceIntent(mContext, playlist, "player.detail.track", (ExploreBase) baseItem);
                        mContext.startService(playerIntent);
                        callback.onSuccess(data);
                    } else {
                        callback.onFail();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFail();
                }
            });
        } else if (baseItem instanceof ArtistData) {
            // Same flow as the track branch, seeded by the artist id and played with the artist
            // detail type.
            mApi.createPlaylistWithArtistId(((ArtistData) baseItem).id, PAGING_LIMIT, PAGING_OFFSET, SEVEN_DIGITAL, API_KEY, new retrofit.Callback<MusicGraphData>() {
                @Override
                public void success(MusicGraphData data, Response response) {
                    // An empty or missing track list counts as a failure, as in the track branch
                    // above.
                    if (data != null && data.getTracks() != null && !data.getTracks().isEmpty()) {
                        com.raltalin.lamusica.model.player.Playlist playlist =
                                new com.raltalin.lamusica.model.player.Playlist(baseItem.id, data.getTracks());
                        Intent playerIntent = PlayerService.getServiceIntent(mContext, playlist, "player.detail.artist", (ExploreBase) baseItem);
                        mContext.startService(playerIntent);
                        callback.onSuccess(data);
                    } else {
                        callback.onFail();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFail();
                }
            });
        } else {
            callback.onFail();
        }
    }

    /**
     * Runs once a station id is known. On success it stores the session and station in a
     * MusicGraphHelper handed to the player, and marks the playlist as a music-graph one. It then
     * reports a MusicGraphStation carrying only the id, not the original item.
     */
    private void playPlaylist(final String playerType, final String musicGraphStationId,
                              final BaseItem baseItem, final Callback callback) {
        createPlaylist(musicGraphStationId, new SessionCallback<ArrayList<Track>>() {
            @Override
            public void onSuccess(MusicGraphSession musicGraphSession, ArrayList<Track> tracks) {
                MusicGraphHelper helper = new MusicGraphHelper(mContext);
                // feedback() later skips any session whose stationId or sessionId is empty, so the
                // station id is set on the session here.
                musicGraphSession.stationId = musicGraphStationId;
                helper.setSession(musicGraphSession);

                com.raltalin.lamusica.model.player.Playlist playlist =
                        new com.raltalin.lamusica.model.player.Playlist(musicGraphStationId, tracks);
                playlist.setIsMusicGraphPlaylist(true);

                MusicGraphStation station = new MusicGraphStation();
                station.id = musicGraphStationId;

                Intent playerIntent;
                // Three intent variants. A MusicGraphStation item becomes the helper's station. An
                // algorithmic station goes in the last slot. Any other item is cast to ExploreBase
                // and passed in the explore slot.
                if (baseItem instanceof MusicGraphStation) {
                    helper.setMusicGraphStation((MusicGraphStation) baseItem);
                    playerIntent = PlayerService.getServiceIntent(mContext, helper, playlist, playerType, null, null);
                } else if (baseItem instanceof AlgorithmicStation) {
                    helper.setMusicGraphStation(station);
                    playerIntent = PlayerService.getServiceIntent(mContext, helper, playlist, playerType, null, (AlgorithmicStation) baseItem);
                } else {
                    helper.setMusicGraphStation(station);
                    playerIntent = PlayerService.getServiceIntent(mContext, helper, playlist, playerType, (ExploreBase) baseItem, null);
                }
                // onSuccess below is still reported when no intent was built.
                if (playerIntent != null) mContext.startService(playerIntent);
                callback.onSuccess(station);
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Picks a market name and a player type for each item class. Example: a Genre whose playlistID
     * is set gets type "player.genre"; createStation turns that value into a station id, and
     * playPlaylist plays it. A DJPage uses its selected playlist's ID, and both DJPage and
     * Playlist use "player.dj". An empty value fails without any request.
     */
    private void playExplorePlaylist(@NonNull final BaseItem baseItem, @NonNull final Callback callback) {
        String musicGraphMarketName = "";
        String playerType = "player.mood";
        if (baseItem instanceof MoodActivityStation) {
            musicGraphMarketName = ((MoodActivityStation) baseItem).getPlaylistID();
            playerType = "player.mood";
        } else if (baseItem instanceof DJPage) {
            musicGraphMarketName = ((DJPage) baseItem).getSelectedPlaylist().getPlaylistID();
            playerType = "player.dj";
        } else if (baseItem instanceof Playlist) {
            musicGraphMarketName = ((Playlist) baseItem).getPlaylistID();
            playerType = "player.dj";
        } else if (baseItem instanceof Genre) {
            musicGraphMarketName = ((Genre) baseItem).playlistID;
            playerType = "player.genre";
        }

        // Copied into a final local so the anonymous callback below can read it.
        final String finalPlayerType = playerType;
        if (!TextUtils.isEmpty(musicGraphMarketName)) {
            createStation(musicGraphMarketName, new Callback<String>() {
                @Override
                public void onSuccess(String stationName) {
                    if (!TextUtils.isEmpty(stationName)) {
                        playPlaylist(finalPlayerType, stationName, baseItem, callback);
                    } else {
                        callback.onFail();
                    }
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        } else {
            callback.onFail();
        }
    }

    /**
     * Chains two requests: a session for the station, then up to PAGING_LIMIT tracks from that
     * session. Tracks with an empty trackBraraTraId are dropped, so 100 returned tracks with 3
     * such entries yield 97. A null data list yields an empty list, which is still reported as
     * success.
     */
    private void createPlaylist(@NonNull final String stationId, @NonNull final SessionCallback<ArrayList<Track>> callback) {
        createSession(stationId, new Callback<MusicGraphSession>() {
            @Override
            public void onSuccess(final MusicGraphSession stationSession) {
                mApi.createPlaylist(stationSession.sessionId, PAGING_LIMIT, PAGING_OFFSET,
                        SEVEN_DIGITAL, API_KEY, new retrofit.Callback<MusicGraphData>() {
                            @Override
                            public void success(MusicGraphData musicGraphData, Response response) {
                                ArrayList<Track> tracks = new ArrayList<>();
                                if (musicGraphData.data != null) {
                                    for (MusicGraphTrack track : musicGraphData.data) {
                                        if (!TextUtils.isEmpty(track.trackBraraTraId)) {
                                            tracks.add(track.toTrack());
                                        }
                                    }
                                }
                                callback.onSuccess(stationSession, tracks);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                callback.onFail();
                            }
                        });
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }

    /**
     * Builds a body with the market name under editorial_ids plus catalog and country, then
     * delegates to the TypedInput overload.
     */
    public void createStation(@NonNull String marketName, @NonNull final Callback<String> callback) {
        TypedInput json = FavUtil.add("editorial_ids", marketName, false).
                append("catalog", SEVEN_DIGITAL).
                append("country", "us").build();
        createStation(json, callback);
    }

    /**
     * Creates the station under the stored user id and passes on only the new stationId from the
     * response data. It fails without a request when no user id is stored.
     */
    public void createStation(TypedInput typedInput, @NonNull final Callback<String> callback) {
        if (isLoggedIn()) {
            mApi.createStation(getUserId(), typedInput, API_KEY, new retrofit.Callback<MusicGraphResponse<MusicGraphSession>>() {
                @Override
                public void success(MusicGraphResponse<MusicGraphSession> musicGraphSessionMusicGraphResponse, Response response) {
                    if (musicGraphSessionMusicGraphResponse.getStatus().isSuccess()) {
                        callback.onSuccess(musicGraphSessionMusicGraphResponse.getData().stationId);
                    } else {
                        callback.onFail();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFail();
                }
            });
        } else {
            callback.onFail();
        }
    }

    /**
     * Results are only logged, and nothing is reported to the caller. Nothing is sent when the
     * session is null or lacks a station id or session id.
     */
    public void feedback(final String musicGraphTrackId, MusicGraphSession session, @Feedback int action) {
        if (session != null && !TextUtils.isEmpty(session.stationId) && !TextUtils.isEmpty(session.sessionId)) {
            mApi.postFeedback(session.stationId, session.sessionId,
                    new MusicGraphFeedback(musicGraphTrackId, action),
                    API_KEY, new retrofit.Callback<MusicGraphResponse>() {
                        @Override
                        public void success(MusicGraphResponse musicGraphResponse, Response response) {
                            Log.d(TAG, "Music Graph Feedback: " + musicGraphTrackId + "; " + musicGraphResponse.toString());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e(TAG, "Music Graph Feedback: " + musicGraphTrackId + "; " + error.getMessage());
                        }
                    });
        }
    }

    /**
     * Keeps the stored id in step with the app's login state. When the app user is logged in but
     * no id is stored, it looks the user up by the app user id and stores the returned id. If the
     * lookup reports failure or no id, it creates the user and stores that id. Network failures
     * are ignored and leave nothing stored, so a later call tries again.
     */
    public void createUser() {
        if (UserHelper.isLoggedIn()) {
            if (!MusicGraph.isLoggedIn()) {
                mApi.getUser(String.valueOf(UserHelper.getUserId()), API_KEY, new retrofit.Callback<MusicGraphResponse<MusicGraphUser.Data>>() {
                    @Override
                    public void success(MusicGraphResponse<MusicGraphUser.Data> data, Response response) {
                        if (data != null && data.getStatus() != null) {
                            // A successful status with a non-empty id means the remote user
                            // already exists, so no create request is needed.
                            if (data.getStatus().isSuccess() && data.getData() != null && !TextUtils.isEmpty(data.getData().getUserId())) {
                                PreferencesUtil.setStringPreference("music_graph.user", data.getData().getUserId());
                            } else {
                                MusicGraphUser user = new MusicGraphUser(String.valueOf(UserHelper.getUserId()));
                                mApi.createUser(user, API_KEY, new retrofit.Callback<MusicGraphResponse<MusicGraphUser.Data>>() {
                                    @Override
                                    public void success(MusicGraphResponse<MusicGraphUser.Data> dataMusicGraphResponse, Response response) {
                                        // getData() may be null, in which case no id is stored.
                                        String userId = dataMusicGraphResponse.getData() != null
                                                ? dataMusicGraphResponse.getData().getUserId() : null;
                                        if (dataMusicGraphResponse.getStatus().isSuccess() && userId != null) {
                                            PreferencesUtil.setStringPreference("music_graph.user",
                                                    userId);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        } else {
            // The app user is logged out, so the stored id is cleared, as logOut does.
            PreferencesUtil.setStringPreference("music_graph.user", "");
        }
    }

    /**
     * Same flow as createUser, but both requests run synchronously on the calling thread.
     */
    public static void createUserSync() {
        MusicGraphApi api = LaMusicaApplication.get().getMusicGraphApi();
        String userId;
        if (UserHelper.isLoggedIn()) {
            if (!MusicGraph.isLoggedIn()) {
                MusicGraphResponse<MusicGraphUser.Data> response = null;
                String musicGraphUserId = null;
                try {
                    // Any exception thrown here, including one from reading getData() when it is
                    // absent, is logged and leaves musicGraphUserId null. That null leads to the
                    // create path below.
                    response = api.getUserSync(String.valueOf(UserHelper.getUserId()), API_KEY);
                    musicGraphUserId = response.getData().getUserId();
                } catch (Exception e) {
                    Log.e(MusicGraph.class.getSimpleName(), "Error: " + e.getMessage());
                }

                // Any of the three conditions means no usable existing user was found, so a new
                // one is created under the app user id.
                if (response == null || !response.getStatus().isSuccess() || musicGraphUserId == null) {
                    userId = String.valueOf(UserHelper.getUserId());
                    MusicGraphUser user = new MusicGraphUser(userId);
                    MusicGraphResponse<MusicGraphUser.Data> dataMusicGraphResponse = api.createUserSync(user, API_KEY);
                    // Unlike the lookup above, this call sits outside the try block, so its
                    // exceptions reach the caller.
                    userId = dataMusicGraphResponse.getData().getUserId();

                    if (dataMusicGraphResponse.getStatus().isSuccess() && userId != null) {
                        PreferencesUtil.setStringPreference("music_graph.user",
                                userId);
                    }
                } else {
                    PreferencesUtil.setStringPreference("music_graph.user",
                            musicGraphUserId);
                }
            }
        } else {
            PreferencesUtil.setStringPreference("music_graph.user", "");
        }
    }

    /**
     * An empty stored value counts as no account; every request tied to an account checks this
     * first.
     */
    private static final boolean isLoggedIn() {
        String user = PreferencesUtil.getStringPreference("music_graph.user", "");
        return !TextUtils.isEmpty(user);
    }

    /**
     * Returns the stored id, or an empty string when none is stored.
     */
    private static final String getUserId() {
        return PreferencesUtil.getStringPreference("music_graph.user", "");
    }

    /**
     * Clears the stored id, so isLoggedIn returns false until createUser or createUserSync stores
     * a new one.
     */
    public static final void logOut() {
        PreferencesUtil.setStringPreference("music_graph.user", "");
    }
}
