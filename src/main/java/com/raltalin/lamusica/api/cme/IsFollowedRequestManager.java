/*
 * Builds the user's followed items by reading id lists held in FollowHelper's static fields and
 * fetching each kind from the content service, one blocking request per kind. The results are
 * merged into one Followable list. The five fetch helpers share one shape: append the comma-joined
 * ids to the content path, copy _id.$oid into a top-level "$id", map each entry with Gson and log
 * any failure. The merged list is sorted newest first by each item's updatedAt text.
 */
package com.raltalin.lamusica.api.cme;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.network.follow.FollowHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsFollowedRequestManager {

    private static final String TAG = IsFollowedRequestManager.class.getSimpleName();
    private static final int PAGE_SIZE = 100;

    private boolean mIsFull;
    private int mOffset = 0;
    private OkHttpClient client = new OkHttpClient();

    public IsFollowedRequestManager(Context context) {
    }

    /**
     * Blocking GET returning the whole body; callers catch and log its IOException.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    private ArrayList<Genre> getGenres(String ids) {
        ArrayList<Genre> genresArray = new ArrayList<>();
        try {
            // The ids string becomes the last path segment as-is; e.g. ids "a,b" gives
            // .../audio/content/a,b.
            String response = run("https://api.audio-content.example/audio/content/" + ids);
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry lacking _id throws JSONException, which ends the loop and returns
                    // the genres parsed so far.
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    Genre genre = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Genre.class);
                    genresArray.add(genre);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return genresArray;
    }

    private ArrayList<MoodActivityStation> getMoods(String ids) {
        ArrayList<MoodActivityStation> moodsArray = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/" + ids);
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    MoodActivityStation mood = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), MoodActivityStation.class);
                    moodsArray.add(mood);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return moodsArray;
    }

    /**
     * Returns an empty list, never null, when the network or JSON step fails before the first
     * entry.
     */
    public ArrayList<DJPage> getDJPage(String ids) {
        ArrayList<DJPage> djsArray = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/" + ids);
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    DJPage djs = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), DJPage.class);
                    djsArray.add(djs);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return djsArray;
    }

    public ArrayList<Playlist> getPlaylists(String ids) {
        ArrayList<Playlist> playlistsArray = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/" + ids);
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    Playlist mood = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Playlist.class);
                    playlistsArray.add(mood);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return playlistsArray;
    }

    /**
     * Parses stations without the bundled default images that the container request attaches.
     */
    private ArrayList<Brand> getBrands(String ids) {
        ArrayList<Brand> brandsArray = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/" + ids);
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    Brand brand = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Brand.class);
                    brandsArray.add(brand);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return brandsArray;
    }

    public List<Followable> getFollowedStations() {
        List<Followable> data = new ArrayList<>();
        ArrayList<MoodActivityStation> moodActivityStations = new ArrayList<MoodActivityStation>();
        // A null id list skips this kind entirely; TextUtils.join turns an empty list into an
        // empty path segment, and the request is still sent.
        if (FollowHelper.moods != null) {
            String moodIds = TextUtils.join(",", FollowHelper.moods);
            moodActivityStations = getMoods(moodIds);
        }
        // Kinds are appended in a fixed order (moods, genres, DJs, playlists, stations); the sort
        // below decides the final order, and ties keep this one because Collections.sort is
        // stable.
        if (!moodActivityStations.isEmpty()) {
            data.addAll(moodActivityStations);
        }

        ArrayList<Genre> genres = new ArrayList<Genre>();
        if (FollowHelper.genres != null) {
            String genresIds = TextUtils.join(",", FollowHelper.genres);
            genres = getGenres(genresIds);
        }
        if (!genres.isEmpty()) {
            data.addAll(genres);
        }

        ArrayList<DJPage> djsPage = new ArrayList<DJPage>();
        if (FollowHelper.djs != null) {
            String djsIds = TextUtils.join(",", FollowHelper.djs);
            djsPage = getDJPage(djsIds);
        }
        if (!djsPage.isEmpty()) {
            data.addAll(djsPage);
        }

        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        // Playlist ids come from dj_playlists, and those items are parsed as Playlist objects.
        if (FollowHelper.dj_playlists != null) {
            String playlistsIds = TextUtils.join(",", FollowHelper.dj_playlists);
            playlists = getPlaylists(playlistsIds);
        }
        if (!playlists.isEmpty()) {
            data.addAll(playlists);
        }

        ArrayList<Brand> brands = new ArrayList<Brand>();
        if (FollowHelper.stations != null) {
            String brandsIds = TextUtils.join(",", FollowHelper.stations);
            brands = getBrands(brandsIds);
        }
        if (!brands.isEmpty()) {
            data.addAll(brands);
        }

        Collections.sort(data, new Comparator<Followable>() {
            // The 'Z' is quoted, so it is matched as a literal letter and the timestamp is read in
            // the device's default time zone; both sides use the same zone, so the order is
            // unaffected.
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            @Override
            public int compare(Followable t0, Followable t1) {
                try {
                    // The arguments are swapped (t1 before t0) so later timestamps sort first;
                    // e.g. an item updated in May sorts ahead of one updated in January of the
                    // same year.
                    return f.parse(t1.getUpdatedAt()).compareTo(f.parse(t0.getUpdatedAt()));
                } catch (ParseException | NullPointerException e) {
                    // An unparsable or null updatedAt, or a null item, makes the pair compare as
                    // equal instead of throwing.
                    return 0;
                }
            }
        });

        // The returned list is new on each call and is not cached, so every call repeats all five
        // requests.
        return data;
    }

    public void nextPage() {
        // Only advances the counter and fetches nothing.
        ++mOffset;
    }

    public boolean isFull() {
        return mIsFull;
    }

}
