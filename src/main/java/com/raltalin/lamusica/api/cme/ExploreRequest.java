package com.raltalin.lamusica.api.cme;

import android.content.Context;

import com.google.gson.Gson;
import com.raltalin.lamusica.model.Playlist;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The content API's explore requests: a DJ's playlists. Blocking: it runs off the main thread.
 */
public class ExploreRequest extends CmeRequest<Playlist> {

    private final OkHttpClient mClient = new OkHttpClient();

    public ExploreRequest(Context context) {
    }

    /**
     * The playlists of the DJ page with that web id; null when the request fails.
     */
    public ArrayList<Playlist> getPlaylists(String webId) {
        String url = System.getProperty("lamusica.content_host", "https://api.audio-content.example/")
                + "audio/content/" + webId + "/playlists?page_size=100";
        try {
            Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
            JSONArray data = new JSONObject(response.body().string()).optJSONArray(DATA);
            if (data == null) return null;
            ArrayList<Playlist> playlists = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++)
                playlists.add(gson.fromJson(data.getJSONObject(i).toString(), Playlist.class));
            return playlists;
        } catch (Exception e) {
            return null;
        }
    }
}
