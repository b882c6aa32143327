/*
 * Collects search results by kind, in seven lists from genres to videos, and moves them between
 * Android components as a Parcelable. Results are either added one at a time or replaced as whole
 * lists through setters. writeToParcel and the Parcel constructor must handle the lists in the
 * same order, because each list is read back by position with its matching CREATOR. Most getters
 * return an empty list when a field is null, which a setter or unparceling can cause.
 */
package com.raltalin.lamusica.model.explore;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.model.video.VideoData;

import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Parcelable {

    /**
     * Lists start empty so the add methods work on a fresh instance. Setters store the given
     * reference, so passing null makes later add calls on that list throw.
     */
    private ArrayList<Genre> mGenres = new ArrayList<>();
    private ArrayList<Playlist> mDjPlaylist = new ArrayList<>();
    private ArrayList<Brand> mBrandPages = new ArrayList<>();
    private ArrayList<MoodActivityStation> mMoodActivityStations = new ArrayList<>();
    private ArrayList<TrackData> mSearchedTracks = new ArrayList<>();
    private ArrayList<ArtistData> mSearchedArtists = new ArrayList<>();
    private ArrayList<VideoData> mSearchedVideos = new ArrayList<>();

    public SearchResult() {
    }

    /**
     * Unlike the other getters, this one returns the field as it is, null included.
     */
    public ArrayList<Playlist> getDjPlaylist() {
        return mDjPlaylist;
    }

    public void setDjPlaylist(ArrayList<Playlist> djPlaylist) {
        mDjPlaylist = djPlaylist;
    }

    public ArrayList<Genre> getGenres() {
        // The fresh empty list is not stored in the field, so items added to it are not kept here.
        if (mGenres == null) {
            return new ArrayList<>();
        }
        return mGenres;
    }

    public void setGenres(ArrayList<Genre> genres) {
        mGenres = genres;
    }

    public ArrayList<MoodActivityStation> getMoodActivityStations() {
        if (mMoodActivityStations == null) {
            return new ArrayList<>();
        }
        return mMoodActivityStations;
    }

    public void setMoodActivityStations(ArrayList<MoodActivityStation> moodActivityStations) {
        mMoodActivityStations = moodActivityStations;
    }

    public ArrayList<Brand> getBrandPages() {
        if (mBrandPages == null) return new ArrayList<>();
        return mBrandPages;
    }

    public void addGenre(Genre genre) {
        mGenres.add(genre);
    }

    public void addBrand(Brand brand) {
        mBrandPages.add(brand);
    }

    public void addMoodActivity(MoodActivityStation moodActivityStation) {
        mMoodActivityStations.add(moodActivityStation);
    }

    public void setVideos(ArrayList<VideoData> videos) {
        mSearchedVideos = videos;
    }

    public ArrayList<VideoData> getVideos() {
        if (mSearchedVideos == null) {
            return new ArrayList<>();
        }
        return mSearchedVideos;
    }

    public void addDjPlaylist(Playlist playlist) {
        mDjPlaylist.add(playlist);
    }

    /**
     * Appends the items in the given order; a null argument makes addAll throw.
     */
    public void addDjPlaylists( List<Playlist> playlist) {
        mDjPlaylist.addAll(playlist);
    }

    public ArrayList<ArtistData> getSearchedArtists() {
        if (mSearchedArtists == null) {
            return new ArrayList<>();
        }
        return mSearchedArtists;
    }

    public void setSearchedArtists(ArrayList<ArtistData> searchedArtists) {
        this.mSearchedArtists = searchedArtists;
    }

    public ArrayList<TrackData> getSearchedTracks() {
        if (mSearchedTracks == null) {
            return new ArrayList<>();
        }
        return mSearchedTracks;
    }

    public void setSearchedTracks(ArrayList<TrackData> searchedTracks) {
        this.mSearchedTracks = searchedTracks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mGenres);
        dest.writeTypedList(mDjPlaylist);
        dest.writeTypedList(mBrandPages);
        dest.writeTypedList(mMoodActivityStations);
        dest.writeTypedList(mSearchedTracks);
        dest.writeTypedList(mSearchedArtists);
        dest.writeTypedList(mSearchedVideos);
    }

    /**
     * Reading a list with the wrong CREATOR or out of order would misread every list after it.
     */
    protected SearchResult(Parcel in) {
        mGenres = in.createTypedArrayList(Genre.CREATOR);
        mDjPlaylist = in.createTypedArrayList(Playlist.CREATOR);
        mBrandPages = in.createTypedArrayList(Brand.CREATOR);
        mMoodActivityStations = in.createTypedArrayList(MoodActivityStation.CREATOR);
        mSearchedTracks = in.createTypedArrayList(TrackData.CREATOR);
        mSearchedArtists = in.createTypedArrayList(ArtistData.CREATOR);
        mSearchedVideos = in.createTypedArrayList(VideoData.CREATOR);
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
