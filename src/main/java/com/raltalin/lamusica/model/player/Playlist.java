/*
 * Keeps an ordered list of player tracks with a cursor to the current one, which nextTrack moves
 * forward and getCurrentTrack reads. When fetch-again is enabled, reaching the end calls the
 * listener instead of wrapping; otherwise the cursor loops back to the start. fetchTrackCovers
 * asks each track without a cover to look one up, and marks tracks the API reports as unknown so
 * they can be skipped. Parceling keeps the tracks, cursor, MusicGraph flag and id, but not the
 * listener or the fetch-again flag.
 */
package com.raltalin.lamusica.model.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.util.BraraTraHelper;

import java.util.ArrayList;

public class Playlist implements android.os.Parcelable {
    private static final String TAG = Playlist.class.getSimpleName();
    /**
     * Sentinel id meaning no id was given; hasId compares against it.
     */
    private static final String EMPTY_ID = "empty";

    private String mId;

    private ArrayList<Track> mTracks = new ArrayList<>();
    private int mCurrentTrackIndex = 0;
    private boolean mIsMusicGraphPlaylist;
    private PlaylistListener mListener;
    private boolean mFetchDataAgain;

    public interface PlaylistListener {
        public void onPlaylistFinish();
    }

    public Playlist(String id, ArrayList<Track> tracks) {
        this(tracks);
        mId = id;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect this playlist,
     * then passes the copy to BraraTraHelper.genStreamingUrlForTracks. A null argument throws in
     * addAll.
     */
    public Playlist(ArrayList<Track> tracks) {
        mId = EMPTY_ID;

        mTracks.addAll(tracks);
        BraraTraHelper.genStreamingUrlForTracks(mTracks);
        mCurrentTrackIndex = 0;
    }

    public boolean hasId() {
        return !EMPTY_ID.equals(mId);
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns null when the cursor is out of range, for example on an empty playlist.
     */
    public Track getCurrentTrack() {
        if(mCurrentTrackIndex >= 0 && mCurrentTrackIndex < mTracks.size()){
            return mTracks.get(mCurrentTrackIndex);
        }else{
            return null;
        }
    }

    public void setListener(PlaylistListener listener){
        this.mListener = listener;
    }

    public void enableFetchAgain(boolean fetchAgain){
        this.mFetchDataAgain = fetchAgain;
    }

    /**
     * Each lookup runs per track and reports through its callback, so shouldSkipTrack may be set
     * after this method returns. Success and error results are ignored here.
     */
    public void fetchTrackCovers(final LaMusicaApi api){
        for (final Track track : mTracks) {
            if(!track.hasCoverUrl() && api != null){
                track.fetchCurrentTrackCover(new Track.PlayListCoverDownloader() {
                    @Override
                    public void onTrackCoverDownloaded(Track track) {

                    }

                    @Override
                    public void onTrackCoverDownloadedError() {

                    }

                    @Override
                    public void onTrackNotFound() {
                        track.shouldSkipTrack = true;
                    }
                }, api);
            }
        }
    }

    /**
     * Needs a non-empty list, because the modulo divides by its size, and a listener whenever
     * fetch-again is on. With three tracks at index 2, (2+1)%3 is 0: with fetch-again the listener
     * is told and the index stays at 2; without it the index wraps to 0.
     */
    public void nextTrack() {
        if((mCurrentTrackIndex+1)%mTracks.size() == 0 && mFetchDataAgain){
            mListener.onPlaylistFinish();
        }else{
            mCurrentTrackIndex = (mCurrentTrackIndex+1)%mTracks.size();
        }
    }

    public ArrayList<Track> getTracks() {
        return mTracks;
    }

    /**
     * Replaces the list by reference. It does not copy it, generate streaming URLs or reset the
     * cursor.
     */
    public void setTracks(ArrayList<Track> tracks) {
        mTracks = tracks;
    }

    public boolean isMusicGraphPlaylist() {
        return mIsMusicGraphPlaylist;
    }

    public void setIsMusicGraphPlaylist(boolean musicGraphPlaylist) {
        mIsMusicGraphPlaylist = musicGraphPlaylist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mTracks);
        dest.writeInt(this.mCurrentTrackIndex);
        dest.writeByte(mIsMusicGraphPlaylist ? (byte) 1 : (byte) 0);
        dest.writeString(this.mId);
    }

    /**
     * Reads in writeToParcel's order; the listener and fetch-again flag come back as null and
     * false.
     */
    private Playlist(Parcel in) {
        this.mTracks = in.createTypedArrayList(Track.CREATOR);
        this.mCurrentTrackIndex = in.readInt();
        this.mIsMusicGraphPlaylist = in.readByte() != 0;
        this.mId = in.readString();
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
