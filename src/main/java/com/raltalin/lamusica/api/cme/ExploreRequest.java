package com.raltalin.lamusica.api.cme;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The content API's explore requests: pages of DJ pages, genres and moods or activities (near a
 * place), and a DJ's playlists. Blocking: they run off the main thread, and give null when the
 * request fails.
 */
public class ExploreRequest extends CmeRequest<Playlist> {

    /**
     * Every explore page asks for this many items.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * One client serves every request this object makes.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public ExploreRequest(Context context) {
    }

    private static String url(String path) {
        // The system property "lamusica.content_host" replaces the host. The default ends in a
        // slash, so a path like "genres?..." is simply appended after "audio/content/".
        return System.getProperty("lamusica.content_host", "https://api.audio-content.example/")
                + "audio/content/" + path;
    }

    /**
     * The items of the response's "data"; each item's "_id"."$oid" is also given as "$id", as the
     * content API's other requests do.
     */
    private <T> ArrayList<T> list(String url, Class<T> type) {
        try {
            Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
            // A body without a "data" array gives null, the same as a failed request.
            JSONArray data = new JSONObject(response.body().string()).optJSONArray(DATA);
            if (data == null) return null;
            ArrayList<T> items = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                JSONObject id = item.optJSONObject("_id");
                // An item {"_id": {"$oid": "a1"}} gets "$id": "a1" as well. Items without an "_id"
                // object are parsed unchanged.
                if (id != null) item.put("$id", id.optString("$oid"));
                items.add(gson.fromJson(item.toString(), type));
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<DJPage> getExploreDJPage(int offset) {
        return list(url("djs?page_size=" + PAGE_SIZE + "&offset=" + offset), DJPage.class);
    }

    public ArrayList<Genre> getExploreGenre(int offset) {
        return list(url("genres?page_size=" + PAGE_SIZE + "&offset=" + offset), Genre.class);
    }

    /**
     * Moods and activities; with a known place, those near it.
     */
    public ArrayList<MoodActivityStation> getExploreMoodActivity(int offset, Location location) {
        String path = "moods?page_size=" + PAGE_SIZE + "&offset=" + offset;
        // Coordinates are sent only when a place is known. Without one, the list is not narrowed
        // by place.
        if (location != null)
            path += "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
        return list(url(path), MoodActivityStation.class);
    }

    /**
     * The playlists of the DJ page with that web id.
     */
    public ArrayList<Playlist> getPlaylists(String webId) {
        // A DJ's playlists come in one page of up to 100, with no offset. The webId goes into the
        // path as given.
        return list(url(webId + "/playlists?page_size=100"), Playlist.class);
    }
}
