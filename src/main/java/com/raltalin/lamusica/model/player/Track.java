/*
 * Represents a playable track: ids, names, cover and stream URLs, plus a flag other code sets to
 * skip the track. Cover URLs are expanded to three fixed sizes through ImageUtils, and a missing
 * cover can be fetched from getTrackDetails, with the result reported through
 * PlayListCoverDownloader. As a LikeItem it exposes MusicBrainz ids and can build a fallback id
 * from the artist and track names. Eight string fields are parceled; shouldSkipTrack is not, so it
 * is false after unparceling.
 */
package com.raltalin.lamusica.model.player;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.model.LikeItem;
import com.raltalin.lamusica.util.ImageUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Track implements Parcelable, LikeItem {
    /**
     * Stays null until setStreamUrl or unparceling provides one; getStream depends on it.
     */
    private String mStreamUrl = null;
    private String mCoverUrl;

    private String mId, mMusicbrainzID, mArtistName, mAlbumName, mTrackName;
    public String musicGraphTrackId;
    /**
     * Set by Playlist when the cover lookup reports the track as unknown.
     */
    public boolean shouldSkipTrack;

    public Track(){}

    public Track(String id, String artistName, String albumName, String trackName, String musicbrainzID, String coverUrl) {
        mId = id;
        mArtistName = artistName;
        mAlbumName = albumName;
        mTrackName = trackName;
        mMusicbrainzID = musicbrainzID;
        mCoverUrl = coverUrl;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        mStreamUrl = streamUrl;
    }

    /**
     * Uri.parse throws NullPointerException when no stream URL has been set, which the signature
     * declares.
     */
    public Uri getStream() throws NullPointerException {
        return Uri.parse(mStreamUrl);
    }

    public String getAlbumName() {
        mAlbumName = "La Musica";
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mArtistName = artistName;
    }

    /**
     * The three cover getters pass the stored URL with a width of 350, 500 or 800 to ImageUtils.
     */
    public String getCoverUrlSmall(){
        return ImageUtils.getBraraTraImageSizing(mCoverUrl, 350);
    }

    public String getCoverUrlNormal(){
        return ImageUtils.getBraraTraImageSizing(mCoverUrl, 500);
    }

    public String getCoverUrlLarge(){
        return ImageUtils.getBraraTraImageSizing(mCoverUrl, 800);
    }

    /**
     * Null and empty both count as missing, and either one triggers a lookup in
     * fetchCurrentTrackCover.
     */
    public boolean hasCoverUrl(){
        return mCoverUrl != null && !mCoverUrl.isEmpty();
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    @Override
    public void setMusicBrainzId(String musicBrainzId) {
        this.mMusicbrainzID = musicBrainzId;
    }

    @Override
    public String getMusicBrainzId() {
        return mMusicbrainzID;
    }

    /**
     * Writes the same field as setMusicBrainzId.
     */
    public void setMusicbrainzID(String musicbrainzID) {
        mMusicbrainzID = musicbrainzID;
    }

    public String getTrackName() {
        return mTrackName;
    }

    public void setTrackName(String trackName) {
        mTrackName = trackName;
    }

    /**
     * Returns null when the artist or track name is null. For artist A and track B the result is
     * {A}-{B}. Empty names are not rejected here, unlike in hasArtist and hasTrack.
     */
    @Override
    public String genNewMusicBrainzId() {
        if(getArtistName() == null || getTrackName() == null)
            return null;

        return "{"+getArtistName() + "}-{" + getTrackName()+"}";
    }

    @Override
    public boolean hasArtist() {
        return !TextUtils.isEmpty(mArtistName);
    }

    @Override
    public boolean hasTrack() {
        return !TextUtils.isEmpty(mTrackName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mMusicbrainzID);
        dest.writeString(mStreamUrl);
        dest.writeString(mArtistName);
        dest.writeString(mAlbumName);
        dest.writeString(mTrackName);
        dest.writeString(mCoverUrl);
        dest.writeString(musicGraphTrackId);
    }

    /**
     * Reads the eight strings in writeToParcel's order.
     */
    protected Track(Parcel in) {
        mId = in.readString();
        mMusicbrainzID = in.readString();
        mStreamUrl = in.readString();
        mArtistName = in.readString();
        mAlbumName = in.readString();
        mTrackName = in.readString();
        mCoverUrl = in.readString();
        musicGraphTrackId = in.readString();
    }

    /**
     * Requires a non-null listener. With no api, or with a cover already set, the listener is
     * called at once with this track, so onTrackCoverDownloaded does not guarantee that a cover
     * exists. Otherwise the lookup sends getId and reports later from the Retrofit callback.
     */
    public void fetchCurrentTrackCover(final PlayListCoverDownloader listener, final LaMusicaApi api) {
        if(!hasCoverUrl() && api != null){
            api.getTrackDetails(getId(), new Callback<TrackDetail>() {
                @Override
                public void success(TrackDetail trackDetail, Response response) {
                    // A release sets the cover from its image even if that image is null. The
                    // response is checked for a not-found message only when there is no release,
                    // and every other case, including a null body, counts as an error.
                    if (trackDetail != null && trackDetail.release != null) {
                        Track.this.setCoverUrl(trackDetail.release.image);
                        listener.onTrackCoverDownloaded(Track.this);
                    } else if(trackDetail != null && trackDetail.response != null && trackDetail.response.isTrackNotFound()){
                        Log.d(Track.class.getSimpleName(), "Err: " + trackDetail.response.errorMessage);
                        listener.onTrackNotFound();
                    } else {
                        listener.onTrackCoverDownloadedError();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    listener.onTrackCoverDownloadedError();
                }
            });
        }else{
            listener.onTrackCoverDownloaded(this);
        }
    }

    public String getBraraTraTrackingId() {
        String id = "-1";
        try {
            id = mId;
        } catch (NumberFormatException E) {
            Log.e("BraraTra", "Invalid track ID: " + mId, E);
        }
        return id;
    }

    /**
     * Callback for cover lookups; exactly one of its methods is called per fetchCurrentTrackCover
     * call.
     */
    public interface PlayListCoverDownloader {
        void onTrackCoverDownloaded(Track track);
        void onTrackCoverDownloadedError();
        void onTrackNotFound();
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
