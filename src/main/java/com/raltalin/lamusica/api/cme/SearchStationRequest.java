/*
 * Looks up playlists, DJ pages, mood/activity stations, genres and brands by id. Each lookup tries
 * a local store first (DjPlaylistData, LocalStationSearch or BrandData) and goes online only when
 * that store returns null. Online fallbacks call getData, which uses run to fetch the body
 * synchronously and returns its "data" array. Each search method converts every element of that
 * array with Gson and keeps the first. Fetch and parse errors are printed rather than thrown, so a
 * single-item lookup yields null when nothing is found. Only getDjPlaylistPaging and
 * searchBrandFetchAll write fetched results back into a shared store.
 */
package com.raltalin.lamusica.api.cme;

import android.content.Context;

import com.google.gson.Gson;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.DjPlaylistData;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.util.LocalStationSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStationRequest<T extends ExploreBase> {

    /**
     * One client instance is reused by every call to run.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Built from the constructor's Context and used only to fetch DJ playlist lists.
     */
    private final ExploreRequest mExploreRequest;

    public SearchStationRequest(Context context){
        mExploreRequest = new ExploreRequest(context);
    }

    /**
     * execute() blocks until the response arrives, and string() reads the whole body into memory.
     * On Android this must run off the main thread. IOException is passed to the caller, which
     * here is getData.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
            .url(url)
            .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * The id is appended to the base URL with no separator, so id "abc" requests
     * ".../content/abc". Returns null if the request fails, the body is not a JSON object, or
     * "data" is missing or not an array; optJSONArray returns null in the last two cases.
     */
    public JSONArray getData(String id) {
        JSONArray json = null;
        String url = "https://api.music-content.example/audio/content/";
        try {
            String response = run(url + id);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                 json = jsonResponse.optJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return json;
    }

    /**
     * Serves from DjPlaylistData once it reports this webId as full. Otherwise it fetches through
     * ExploreRequest and adds that result to the store before returning it.
     */
    public List<Playlist> getDjPlaylistPaging(String webId){
        ArrayList<Playlist> playlistList;
        if (DjPlaylistData.get().isFull(webId)){
            playlistList = DjPlaylistData.get().getPlaylist(webId);
        }
        else {
             playlistList = mExploreRequest.getPlaylists(webId);
             DjPlaylistData.get().addData(webId, playlistList);
        }
        return playlistList;
    }


    /**
     * Always fetches, and neither reads nor fills DjPlaylistData. A null result becomes an empty
     * list so callers can iterate without a null check.
     */
    public List<Playlist> getDjPlaylists(String webId){
        List<Playlist> playlistList = mExploreRequest.getPlaylists(webId);
        if (playlistList == null){
            playlistList = new ArrayList<>();
        }
        return playlistList;
    }

    /**
     * On a cache miss the playlist id is sent to the content endpoint, and the fetched playlist is
     * returned without being stored.
     */
    public Playlist getDjPlaylistById(String playlistId){
        //search for playlistById
        DjPlaylistData mDjPlaylistData = DjPlaylistData.get();
        Playlist mPlaylist = mDjPlaylistData.searchPlaylistById(playlistId);
        //if there is none, fetch it online
        if (mPlaylist == null){
            JSONArray jsonArray = getData(playlistId);
            List<Playlist> mList = new ArrayList<>();
            try {
                // The null check in the loop condition turns a failed fetch into zero iterations
                // and an empty list. A JSONException stops the loop but keeps the elements already
                // parsed.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                 Playlist gDJPage = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Playlist.class);
                  mList.add(gDJPage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only element 0 is used; a "data" array of three playlists returns the first.
            if (mList != null && !mList.isEmpty()){
                mPlaylist = mList.get(0);
            }
        }
        //return null if none or the item is there
        return mPlaylist;
    }

    /**
     * Same cache-then-fetch path as getDjPlaylistById, with the same first-element result.
     */
    public Playlist searchDjPlaylistByPlaylistId(String playlistId){
        Playlist playlist = DjPlaylistData.get().searchPlaylistById(playlistId);
        if (playlist == null){
            JSONArray jsonArray = getData(playlistId);
            List<Playlist> mList = new ArrayList<>();
            try {
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    Playlist gDJPage = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Playlist.class);
                    mList.add(gDJPage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mList != null && !mList.isEmpty()){
                playlist = mList.get(0);
            }
        }
        return playlist;
    }

    /**
     * Local DJ pages are searched by this id, and the same id is then used for the online request.
     */
    public DJPage searchDjPage(String id){
        //search all local djpages
        DJPage djPage = LocalStationSearch.searchDjPage(id);
        //if nothing there, get online
        if (djPage == null){
            JSONArray jsonArray = getData(id);
            List<DJPage> mList = new ArrayList<>();
            try {
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    DJPage gDJPage = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), DJPage.class);
                    mList.add(gDJPage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mList != null && !mList.isEmpty()){
                djPage = mList.get(0);
            }
        }
        //return whatever exists
        return djPage;
    }

    /**
     * Differs from searchMoodActivityById only in which LocalStationSearch method is consulted
     * first; the online fallback is identical.
     */
    public MoodActivityStation searchMoodActivity(String id){
        MoodActivityStation mMoodActivityStation = LocalStationSearch.searchMoodActivity(id);
        if (mMoodActivityStation == null){
            JSONArray jsonArray = getData(id);
            List<MoodActivityStation> mList = new ArrayList<>();
            try {
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    MoodActivityStation gmoodActivityStation = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), MoodActivityStation.class);
                    mList.add(gmoodActivityStation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mList != null && !mList.isEmpty()){
                mMoodActivityStation = mList.get(0);
            }
        }
        return mMoodActivityStation;
    }

    public MoodActivityStation searchMoodActivityById(String id){
        MoodActivityStation mMoodActivityStation = LocalStationSearch.searchMoodActivityById(id);
        if (mMoodActivityStation == null){
            JSONArray jsonArray = getData(id);
            List<MoodActivityStation> mList = new ArrayList<>();
            try {
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    MoodActivityStation gmoodActivityStation = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), MoodActivityStation.class);
                    mList.add(gmoodActivityStation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mList != null && !mList.isEmpty()){
                mMoodActivityStation = mList.get(0);
            }
        }
        return mMoodActivityStation;
    }

    /**
     * On a miss with a non-null context, all brand pages are fetched through CmeContainerRequest
     * and handed to BrandData.setBrandHash, then the callsign is looked up again. With a null
     * context nothing is fetched and a miss returns null.
     */
    public Brand searchBrandFetchAll(Context context, String callsign){
        BrandData mBrandData = BrandData.getInstance();
        Brand mBrand = mBrandData.getBrand(callsign);
        if (mBrand == null && context != null){
            CmeContainerRequest mCmeContainerRequest = new CmeContainerRequest();
            BrandData.getInstance().setBrandHash(mCmeContainerRequest.getBrandPages(context));
            mBrand = BrandData.getInstance().getBrand(callsign);
        }
        return mBrand;
    }

    /**
     * Falls back to the content endpoint when LocalStationSearch.searchGenre finds nothing;
     * differs from searchGenreById only in that local method.
     */
    public Genre searchGenre(String id){
        Genre mGenre = LocalStationSearch.searchGenre(id);
        if (mGenre == null){
            JSONArray jsonArray = getData(id);
            List<Genre> mList = new ArrayList<>();
            try {
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    Genre gGenre = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Genre.class);
                    mList.add(gGenre);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mList != null && !mList.isEmpty()){
                mGenre = mList.get(0);
            }
        }
        return mGenre;
    }

    public Genre searchGenreById(String id){
        Genre mGenre = LocalStationSearch.searchGenreById(id);
        if (mGenre == null){
            JSONArray jsonArray = getData(id);
            List<Genre> mList = new ArrayList<>();
            try {
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    Genre gGenre = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Genre.class);
                    mList.add(gGenre);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mList != null && !mList.isEmpty()){
                mGenre = mList.get(0);
            }
        }
        return mGenre;
    }

}
