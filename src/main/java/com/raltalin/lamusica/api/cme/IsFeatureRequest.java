/*
 * Fetches the featured list from the content service in one blocking request and turns each JSON
 * entry into the model class named by its "type" field, collecting them all as Featured items.
 * fetchFeaturedStations guards the fetch with a FeaturedData flag. Once a non-empty list has been
 * loaded, later calls return an empty list without touching the network.
 */
package com.raltalin.lamusica.api.cme;

import android.content.Context;

import com.google.gson.Gson;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Featured;
import com.raltalin.lamusica.model.FeaturedData;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsFeatureRequest {
    OkHttpClient client = new OkHttpClient();

    public IsFeatureRequest(Context context) {
    }

    /**
     * Blocking GET that returns the whole body, so it has to be called off the main thread.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    private List<Featured> getFeatured() {
        List<Featured> featuredList = new ArrayList<>();
        try {
            String response = run("https://api.audio-content.example/audio/content/featured?page_size=100");
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String objectType = jsonArray.getJSONObject(i).get("type").toString();
                    // Adds a top-level "$id" copied from _id.$oid before any model parsing; an
                    // entry without _id throws JSONException, which ends the loop and keeps the
                    // items already added.
                    jsonArray.getJSONObject(i).put("$id", jsonArray.getJSONObject(i).getJSONObject("_id").get("$oid").toString());
                    // Types other than the five matched here are skipped without error; e.g. a
                    // "dj" entry becomes a Playlist, while "djProfile" becomes a DJPage.
                    if (objectType.equals("mood")) {
                        MoodActivityStation moodActivityStation = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), MoodActivityStation.class);
                        featuredList.add(moodActivityStation);
                    } else if (objectType.equals("genre")) {
                        Genre genre = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Genre.class);
                        featuredList.add(genre);
                    } else if (objectType.equals("djProfile")) {
                        DJPage djPage = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), DJPage.class);
                        featuredList.add(djPage);
                    } else if (objectType.equals("dj")) {
                        Playlist playlist = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Playlist.class);
                        featuredList.add(playlist);
                    } else if (objectType.equals("station")) {
                        Brand brand = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Brand.class);
                        featuredList.add(brand);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return featuredList;
    }

    public List<Featured> fetchFeaturedStations() {
        List<Featured> data = new ArrayList<>();
        // When the FeaturedData flag is already set, no request is made and an empty list is
        // returned, not the earlier results.
        FeaturedData mFeaturedData = FeaturedData.get();
        if (!mFeaturedData.isFeaturedArrayFull()) {
            data = getFeatured();
            // Only a non-empty result sets the flag, so a failed or empty fetch is attempted again
            // on the next call.
            mFeaturedData.setIsFeaturedArrayFull(!data.isEmpty());
        }
        return data;
    }
}
