/*
 * Wraps the MusicGraph station calls around three pieces of state: the session that createStation
 * stores, the station that callers set, and an optional user id that overrides the stored
 * preference. Each network call goes through api() and answers through a StationCallback. It
 * reports success only when the response's status says so. updateStationName and createPlaylist
 * read the session, so createStation or setSession must run before them. Parceling carries the
 * station, the session and the user id, but not the application.
 */
package com.raltalin.lamusica.network.stations;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.api.MusicGraphApi;
import com.raltalin.lamusica.model.musicgraph.MusicGraphData;
import com.raltalin.lamusica.model.musicgraph.MusicGraphResponse;
import com.raltalin.lamusica.model.musicgraph.MusicGraphSession;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.musicgraph.MusicGraphTrack;
import com.raltalin.lamusica.model.player.Track;
import com.raltalin.lamusica.util.PreferencesUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * A user's MusicGraph station: the station, its listening session and the MusicGraph user. It
 * creates, renames and deletes the station, follows it and takes the session's next playlist. It
 * travels in intents (Parcelable); after that, setApplication gives it the API again.
 */
public class MusicGraphHelper implements Parcelable {

    /**
     * Passed as the key argument of every MusicGraph call here and of
     * UserHelper.fetchMusicGraphStations.
     */
    public static final String API_KEY = "YOUR_MUSIC_GRAPH_API_KEY";
    /**
     * At most 100 tracks are asked for in one createPlaylist call.
     */
    private static final int PAGING_LIMIT = 100;
    private static final int PAGING_OFFSET = 1;

    /**
     * Not written to the parcel, so it is null after unparceling until setApplication is called;
     * api() still works then through its fallback.
     */
    private Application mApplication;
    private MusicGraphStation mStation;
    private MusicGraphSession mSession;
    /**
     * Null unless setMusicGraphUserId is called, in which case userId() uses the stored preference
     * instead.
     */
    private String mMusicGraphUserId;

    public MusicGraphHelper(Context context) {
        // A null context leaves mApplication null, and api() then uses the global application.
        if (context != null)
            mApplication = (Application) context.getApplicationContext();
    }

    public MusicGraphHelper(Fragment fragment) {
        // getActivity() returns null for a detached fragment, which the Context constructor
        // accepts.
        this(fragment.getActivity());
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    private MusicGraphApi api() {
        // For example, after unparceling mApplication is null, the instanceof check is false, and
        // LaMusicaApplication.get() supplies the API.
        LaMusicaApplication app = mApplication instanceof LaMusicaApplication
                ? (LaMusicaApplication) mApplication : LaMusicaApplication.get();
        return app.getMusicGraphApi();
    }

    private String userId() {
        // When neither value is set, the empty default is sent as the user id.
        return mMusicGraphUserId != null ? mMusicGraphUserId
                : PreferencesUtil.getStringPreference(PreferencesUtil.PREF_MUSIC_GRAPH_USER, "");
    }

    public void setMusicGraphUserId(int userId) {
        // Stored as decimal text; for example, 42 becomes "42".
        mMusicGraphUserId = String.valueOf(userId);
    }

    public MusicGraphStation getStation() {
        return mStation;
    }

    public void setMusicGraphStation(MusicGraphStation station) {
        mStation = station;
    }

    public MusicGraphSession getSession() {
        return mSession;
    }

    public void setSession(MusicGraphSession session) {
        mSession = session;
    }

    private static TypedInput body(Map<String, String> data) {
        // Turns the map into a JSON object; for example, a map of name to Rock becomes the bytes
        // of {"name":"Rock"}.
        return new TypedByteArray("application/json; charset=UTF-8", new JSONObject(data).toString().getBytes());
    }

    /**
     * Creates the station from the seeds in data; tells the new station's id.
     */
    public void createStation(Map<String, String> data, final StationCallback callback) {
        api().createStation(userId(), body(data), API_KEY, new Callback<MusicGraphResponse<MusicGraphSession>>() {
            @Override
            public void success(MusicGraphResponse<MusicGraphSession> result, Response response) {
                // Every link in the chain must be present and successful; any other reply,
                // including a null body, goes to onFail with a fixed message.
                if (result != null && result.getStatus() != null && result.getStatus().isSuccess() && result.getData() != null) {
                    // Kept so that updateStationName and createPlaylist can use this station's
                    // ids.
                    mSession = result.getData();
                    callback.onSuccess(result.getData().stationId);
                } else {
                    callback.onFail("The station was not created");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error.getMessage());
            }
        });
    }

    /**
     * Renames the station that createStation made; tells its id.
     */
    public void updateStationName(final Map<String, String> data, final StationCallback callback) {
        // Needs a session from createStation or setSession. The id is captured before the request,
        // so onSuccess reports the renamed station even if the session is replaced in the
        // meantime.
        final String stationId = mSession.stationId;
        api().updateStation(userId(), stationId, body(data), API_KEY, new Callback<MusicGraphResponse>() {
            @Override
            public void success(MusicGraphResponse result, Response response) {
                if (result != null && result.getStatus() != null && result.getStatus().isSuccess()) {
                    callback.onSuccess(stationId);
                } else {
                    callback.onFail("The station was not renamed");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error.getMessage());
            }
        });
    }

    /**
     * Deletes the user's station; tells its id.
     */
    public void deleteStation(final String stationId, final StationCallback callback) {
        // Uses the given id rather than the session's, so no session is needed.
        api().deleteStation(userId(), stationId, API_KEY, new Callback<MusicGraphResponse>() {
            @Override
            public void success(MusicGraphResponse result, Response response) {
                if (result != null && result.getStatus() != null && result.getStatus().isSuccess())
                    callback.onSuccess(stationId);
                else
                    callback.onFail("The station was not deleted");
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error.getMessage());
            }
        });
    }

    /**
     * The follow state of a created station is the app's own: it tells the new state.
     */
    public void followStation(MusicGraphStation station, boolean isFollowed, StationCallback callback) {
        // No request is made: the callback gets the flipped flag at once on the caller's thread,
        // for example true when isFollowed was false.
        callback.onSuccess(!isFollowed);
    }

    /**
     * The next tracks of the station's session (its player asks for no new session).
     */
    public void createPlaylist(final StationCallback<List<MusicGraphTrack>> callback, boolean newSession) {
        // Without a session there is no session id to ask with, so the call fails at once without
        // a request.
        if (mSession == null) {
            callback.onFail("No session");
            return;
        }
        api().createPlaylist(mSession.sessionId, PAGING_LIMIT, PAGING_OFFSET, "7digital", API_KEY, new Callback<MusicGraphData>() {
            @Override
            public void success(MusicGraphData data, Response response) {
                // An empty track list still counts as success; only a missing body or missing data
                // fails.
                if (data != null && data.data != null)
                    callback.onSuccess(data.data);
                else
                    callback.onFail("No tracks");
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error.getMessage());
            }
        });
    }

    /**
     * Converts the tracks in order, one Track for each input; an empty list gives an empty list.
     */
    public ArrayList<Track> musicGraphTracksToTracks(List<MusicGraphTrack> tracks) {
        ArrayList<Track> result = new ArrayList<>();
        for (MusicGraphTrack track : tracks)
            result.add(track.toTrack());
        return result;
    }

    /**
     * Reads must follow writeToParcel's order (station, then session, then user id), and each
     * parcelable is read with its own class's loader.
     */
    protected MusicGraphHelper(Parcel in) {
        mStation = in.readParcelable(MusicGraphStation.class.getClassLoader());
        mSession = in.readParcelable(MusicGraphSession.class.getClassLoader());
        mMusicGraphUserId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mStation, flags);
        dest.writeParcelable(mSession, flags);
        dest.writeString(mMusicGraphUserId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MusicGraphHelper> CREATOR = new Parcelable.Creator<MusicGraphHelper>() {
        public MusicGraphHelper createFromParcel(Parcel in) {
            return new MusicGraphHelper(in);
        }

        public MusicGraphHelper[] newArray(int size) {
            return new MusicGraphHelper[size];
        }
    };
}
