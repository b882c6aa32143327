/*
 * Creates, updates and deletes a user's stations on a recommendation service through OkHttp. Each
 * URL is built from the user_id stored in the "user_account" preferences. Creation turns mix items
 * into station genres and then into an editorial_ids string of whole percentages. Results reach a
 * StationCallback on OkHttp's background thread. The current station id and callback live in
 * fields that each call overwrites, so one helper tracks one operation at a time.
 */
package com.raltalin.lamusica.network.stations;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.api.FavoritingApi;
import com.raltalin.lamusica.model.FavResponse;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStationGenre;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.util.FavApiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlgorithmicStationHelper {

    private FavoritingApi mApi;

    /**
     * Set by setAlgorithmicStationId and by each request method, and replaced by the server's id
     * after a successful create.
     */
    private String mAlgorithmicStationId;

    /**
     * Set by createAlgorithmicStation and deleteStation; the Retrofit callbacks below report
     * through it, so it must be set before they run.
     */
    private StationCallback mStationCallback;

    OkHttpClient client = new OkHttpClient();

    final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public AlgorithmicStationHelper(Context context) {
        mApi = ((LaMusicaApplication) context.getApplicationContext()).getFavoritingApi();
    }

    public AlgorithmicStationHelper(Fragment fragment) {
        // For a detached fragment mApi stays null.
        if (fragment.getActivity() != null) {
            mApi = ((LaMusicaApplication) fragment.getActivity().getApplication()).getFavoritingApi();
        }
    }

    public AlgorithmicStationHelper(FavoritingApi api) {
        mApi = api;
    }

    public void setAlgorithmicStationId(String id) {
        mAlgorithmicStationId = id;
    }

    /**
     * Treats the response message as the new station id; a non-success response and a transport
     * error give the same failure text.
     */
    private final Callback<FavResponse<FavResponse.Id>> mCreateStationCallback = new Callback<FavResponse<FavResponse.Id>>() {

        @Override
        public void success(FavResponse<FavResponse.Id> response, Response retroResponse) {
            if (response.isSuccess()) {
                mAlgorithmicStationId = String.valueOf(response.getMessage());
                mStationCallback.onSuccess(mAlgorithmicStationId);
            } else {
                mStationCallback.onFail("Error while trying to create an station");
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mStationCallback.onFail("Error while trying to create an station");
        }
    };

    public void createAlgorithmicStation(String stationId, String stationName, List<MixStationItem> items, @NonNull final StationCallback stationCallback) {
        mStationCallback = stationCallback;
        mAlgorithmicStationId = stationId;

        // The update flag is true only for a non-null, non-empty stationId, which is then copied
        // into the station; followed is always false here.
        AlgorithmicStation algorithmicStation = getAlgorithmicStation(stationName, items, mAlgorithmicStationId != null && !mAlgorithmicStationId.isEmpty() , false);
        String editorial_ids = getMixEditorialValues(algorithmicStation.genres);

        SharedPreferences sharedPreferences = LaMusicaApplication.get().getApplicationContext().getSharedPreferences("user_account", 0);
        // If no user_id is stored, concatenation puts the text null into the URL path.
        String rc_user_id = sharedPreferences.getString("user_id", null);

        String url = "https://rec-engine.example/api/v2/user/YOUR_APP_ID:" + rc_user_id + "/stations";

        JSONObject data = new JSONObject();

        // A JSONException is only printed; the request is still sent with whatever fields were
        // added.
        try  {
            data.put("editorial_ids", editorial_ids);
            data.put("name", stationName);
            data.put("is_followed", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Build RequestBody
        RequestBody body = RequestBody.create(JSON, data.toString());

        //Build the request
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // Both callbacks run on OkHttp's background thread, so stationCallback must not touch
        // views directly.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                stationCallback.onFail("Error while trying to create an station");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The status code is not checked; only the presence of a data object decides the
                // result, and a non-JSON body ends in the JSONException branch.
                String data = response.body().string();

                try {
                    JSONObject jsonData = new JSONObject(data);
                    JSONObject station = jsonData.optJSONObject("data");
                    if (station == null) {
                        stationCallback.onFail("Error while trying to create an station");
                        return;
                    }
                    // On success the server id replaces the id passed in. A JSON error is logged
                    // and reported as a failure.
                    mAlgorithmicStationId = station.getString("station_id");
                    stationCallback.onSuccess(mAlgorithmicStationId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    stationCallback.onFail("Error while trying to create an station");
                }
            }
        });
    }

    /**
     * Sends a PUT that flips the follow flag: callers pass the current state, and the body carries
     * its negation. Transport failures are dropped, the response is only logged, and no callback
     * is told.
     */
    public void updateAlgorithmicStation(AlgorithmicStation station, boolean isFollowed) {

        final SharedPreferences sharedPreferences = LaMusicaApplication.get().getApplicationContext().getSharedPreferences("user_account", 0);
        final String rc_user_id = sharedPreferences.getString("user_id", null);
        String url = "https://rec-engine.example/api/v2/user/YOUR_APP_ID:" + rc_user_id + "/stations/" + station.getId();
        mAlgorithmicStationId = station.getId();

        JSONObject data = new JSONObject();

        try {
            // For example, isFollowed true sends is_followed false.
            data.put("is_followed", !isFollowed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Build RequestBody
        RequestBody body = RequestBody.create(JSON, data.toString());

        //Build the request
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                String data = response.body().string();
                Log.d("AlgorithmicStation", "update response: " + data);
            }
        });
    }

    /**
     * Deletes the station by id with an HTTP DELETE and reports its id on success.
     */
    public void deleteStation(AlgorithmicStation station, @NonNull final StationCallback stationCallback) {
        mStationCallback = stationCallback;
        mAlgorithmicStationId = station.getId();

        SharedPreferences sharedPreferences = LaMusicaApplication.get().getApplicationContext().getSharedPreferences("user_account", 0);
        String rc_user_id = sharedPreferences.getString("user_id", null);
        String url = "https://rec-engine.example/api/v2/user/YOUR_APP_ID:" + rc_user_id + "/stations/" + station.getId();

        Request request = new Request.Builder()
                .url(url)
                .delete()
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure is reported with this logged-out message.
                stationCallback.onFail("User isn't logged in");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                String data = response.body().string();
                Log.d("AlgorithmicStation", "update response: " + data);
                // An error status is reported as a failure.
                if (!response.isSuccessful()) {
                    stationCallback.onFail("Error while trying to delete an station");
                    return;
                }
                // Reports the field, which holds the deleted station's id unless another call on
                // this helper has changed it since.
                stationCallback.onSuccess(mAlgorithmicStationId);
            }
        });
    }

    /**
     * Reports the current field id on success; any other outcome gives the update failure text.
     */
    private final Callback<FavResponse<FavResponse.Id>> mUpdateStationCallback = new Callback<FavResponse<FavResponse.Id>>() {

        @Override
        public void success(FavResponse<FavResponse.Id> response, Response retroResponse) {
            if (response.isSuccess()) {
                mStationCallback.onSuccess(mAlgorithmicStationId);
            } else {
                mStationCallback.onFail("Error while trying to update an station");
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mStationCallback.onFail("Error while trying to update an station");
        }
    };

    /**
     * Maps each mix item to a genre of editorial id, title and value, keeping list order. The
     * station id is filled only when update is true, using the field's current value.
     */
    public AlgorithmicStation getAlgorithmicStation(String stationName, List<MixStationItem> items, boolean update, boolean isFollowed) {
        AlgorithmicStation algorithmicStation = new AlgorithmicStation();

        List<AlgorithmicStationGenre> genres = new ArrayList<>();
        for (MixStationItem value : items) {
            AlgorithmicStationGenre genre = new AlgorithmicStationGenre(value.getEditorialId(), value.getMixTitle(), value.getMixValue());
            genres.add(genre);
        }

        algorithmicStation.genres = genres;
        algorithmicStation.stationName = stationName;

        algorithmicStation.setFollowed(isFollowed);

        algorithmicStation.userId = UserHelper.getUserId();
        algorithmicStation.apiKey = FavApiUtil.API_KEY;

        if (update) {
            algorithmicStation.stationId = mAlgorithmicStationId;
        }

        return algorithmicStation;
    }

    /**
     * Turns raw genre weights into "id:percent" pairs joined by commas. Each percent is truncated,
     * and the last genre gets the summed fractions, so the total stays 100. Example: values 1, 3,
     * 4 sum to 8 and give 12.5, 37.5 and 50. That yields 12 and 37, with a carried 1.0, so the
     * last is 51: "x:12,y:37,z:51". An empty list gives "". All-zero values give NaN, which casts
     * to 0.
     */
    public static String getMixEditorialValues(List<AlgorithmicStationGenre> genres) {
        int sumTotal = 0;
        double remainder = 0;
        int mixItemValue = 0;
        String editorialValues = "";

        for (AlgorithmicStationGenre genre : genres) {
            sumTotal = sumTotal + genre.value;
        }

        int genreSize = genres.size();

        for (int position = 0; position < genreSize; position++) {
            AlgorithmicStationGenre genre = genres.get(position);
            double value = (genre.value * 100) / (double) sumTotal;
            mixItemValue = (int) value;
            remainder = remainder + (value - mixItemValue);

            // The last genre absorbs the accumulated fractional parts
            if ((position + 1) == genreSize) {
                editorialValues += genre.editorialId + ":" + (int) Math.abs(mixItemValue + remainder);
            } else {
                editorialValues += genre.editorialId + ":" + mixItemValue + ",";
            }
        }

        return editorialValues;
    }
}
