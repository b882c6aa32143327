/*
 * Parses a raw metadata string into artist, track and MusicBrainz ids, or for ads into ad detail
 * and URL, and carries the result as a Parcelable. The String constructor splits on " - " and
 * fills fields by position; a first piece of "ad|main" routes the remaining pieces to the ad
 * fields. As a LikeItem, its id accessors read and write the track MusicBrainz id. Every
 * constructor starts all string fields as empty strings, so they hold null only when a setter or
 * the parcel supplies null.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.raltalin.lamusica.ui.fragment.PlayerFragment;

public class Metadata implements Parcelable, LikeItem {

    /**
     * Artist value that marks an ad entry; it is compared after trimming.
     */
    private static final String AD_MAIN = "ad|main";
    private String mAdDetail;
	private String mArtist;
	private String mTrack;
	private String mAdUrl;
	private String mArtistMusicBrainzId;
	private String mTrackMusicBrainzId;
	private boolean mHasArtistId;
	private boolean mHasTrackId;
	private boolean mIsAd;
	private boolean mHasAdUrl;

	public Metadata() {
        mArtist = "";
        mTrack = "";
        mAdDetail = "";
        mAdUrl = "";
        mArtistMusicBrainzId = "";
        mTrackMusicBrainzId = "";
    }

	/**
	 * The empty defaults are overwritten by the reads below, which follow writeToParcel's order:
	 * six strings, then four flag bytes.
	 */
	private Metadata(Parcel in) {
        mArtist = "";
        mTrack = "";
        mAdDetail = "";
        mAdUrl = "";
        mArtistMusicBrainzId = "";
        mTrackMusicBrainzId = "";
        mArtist = in.readString();
        mTrack = in.readString();
        mAdDetail = in.readString();
        mAdUrl = in.readString();
        mArtistMusicBrainzId = in.readString();
        mTrackMusicBrainzId = in.readString();
        mHasArtistId = in.readByte() != 0;
        mHasTrackId = in.readByte() != 0;
        mIsAd = in.readByte() != 0;
        mHasAdUrl = in.readByte() != 0;
    }

    /**
     * rawMetadata must not be null, since split is called on it. Example: "Band - Song - A1 - T1"
     * gives artist Band, track Song, artist id A1 with mHasArtistId set, and track id T1 with
     * mHasTrackId set. With fewer than two pieces, every field keeps its empty default.
     */
    public Metadata(String rawMetadata) {
        mArtist = "";
        mTrack = "";
        mAdDetail = "";
        mAdUrl = "";
        mArtistMusicBrainzId = "";
        mTrackMusicBrainzId = "";
        Log.d(PlayerFragment.class.getSimpleName().toString(), rawMetadata);
        String[] values = rawMetadata.split(" - ");
        if (values.length > 0 && values.length >= 2) {
            mArtist = values[0].trim();
            // The check is exact, so "AD|MAIN" or "ad|main x" parse as a normal track.
            if (mArtist.equals(AD_MAIN)) {
                mIsAd = true;
            }
            if (!mIsAd) {
                mTrack = values[1].trim();
                // When the third piece is exactly " -", it is skipped and both ids stay empty.
                if (values.length >= 3 && !values[2].equals(" -")) {
                    mArtistMusicBrainzId = values[2].trim();
                    // An empty third piece leaves mHasArtistId false, but the track id below can
                    // still be read.
                    if (mArtistMusicBrainzId != null && !mArtistMusicBrainzId.isEmpty()) {
                        mHasArtistId = true;
                    }
                    // The track id is read only when there are exactly four pieces; with five or
                    // more it stays empty and mHasTrackId stays false.
                    if (values.length == 4) {
                        mTrackMusicBrainzId = values[3].trim();
                        mHasTrackId = true;
                    }
                }
            } else {
                // For ads, the second piece is the detail text and an optional third piece is the
                // ad URL; no track or id is set.
                mAdDetail = values[1].trim();
                if (values.length > 2) {
                    mAdUrl = values[2].trim();
                    // Both http and https URLs set the flag.
                    if (mAdUrl.contains("http://") || mAdUrl.contains("https://")) {
                        mHasAdUrl = true;
                    }
                }
            }
        }
    }

    public boolean isAd() {
        return mIsAd;
    }

    public void setIsAd(boolean isAd) {
        mIsAd = isAd;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getArtistId() {
        return mArtistMusicBrainzId;
    }

    public void setArtistId(String artistMusicBrainzId) {
        mArtistMusicBrainzId = artistMusicBrainzId;
    }

    public boolean isHasArtistId() {
        return mHasArtistId;
    }

    public void setHasArtistId(boolean hasArtistId) {
        mHasArtistId = hasArtistId;
    }

    public boolean isHasTrackId() {
        return mHasTrackId;
    }

    public void setHasTrackId(boolean hasTrackId) {
        mHasTrackId = hasTrackId;
    }

    public String getTrack() {
        return mTrack;
    }

    public void setTrack(String track) {
        mTrack = track;
    }

    public String getTrackMusicBrainzId() {
        return mTrackMusicBrainzId;
    }

    public void setTrackId(String trackMusicBrainzId) {
        mTrackMusicBrainzId = trackMusicBrainzId;
    }

    @Override
    public String toString() {
        return "Metadata{" + "mAdDetail='" + mAdDetail + '\'' + ", mArtist='" + mArtist + '\''
                + ", mTrack='" + mTrack + '\'' + ", mAdUrl='" + mAdUrl + '\''
                + ", mArtistMusicBrainzId='" + mArtistMusicBrainzId + '\''
                + ", mTrackMusicBrainzId='" + mTrackMusicBrainzId + '\'' + ", mHasArtistId="
                + mHasArtistId + ", mHasTrackId=" + mHasTrackId + ", mIsAd=" + mIsAd
                + ", mHasAdUrl=" + mHasAdUrl + '}';
    }

    public String getAdDetail() {
        return mAdDetail;
    }

    public void setAdDetail(String adDetail) {
        mAdDetail = adDetail;
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public void setAdUrl(String adUrl) {
        mAdUrl = adUrl;
    }

    public boolean isHasAdUrl() {
        return mHasAdUrl;
    }

    public void setHasAdUrl(boolean hasAdUrl) {
        mHasAdUrl = hasAdUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six strings, then four flag bytes; the Parcel constructor reads them back in this
        // order.
        dest.writeString(this.mArtist);
        dest.writeString(this.mTrack);
        dest.writeString(this.mAdDetail);
        dest.writeString(this.mAdUrl);
        dest.writeString(this.mArtistMusicBrainzId);
        dest.writeString(this.mTrackMusicBrainzId);
        dest.writeByte(this.mHasArtistId ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasTrackId ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsAd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHasAdUrl ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel source) {
            return new Metadata(source);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    @Override
    public void setMusicBrainzId(String id) {
        // The LikeItem id maps to the track MusicBrainz id and leaves the artist id untouched.
        mTrackMusicBrainzId = id;
    }

    @Override
    public String getMusicBrainzId() {
        return mTrackMusicBrainzId;
    }

    @Override
    public String genNewMusicBrainzId() {
        // Builds a fallback id from the names, track first: track Song and artist Band give
        // "{Song}-{Band}". Returns null only if either name was set to null.
        return mArtist != null && mTrack != null ? "{" + mTrack + "}-{" + mArtist + "}" : null;
    }

    @Override
    public boolean hasArtist() {
        // True for any non-null, non-empty artist; ad entries hold "ad|main" here, so they also
        // count as having an artist.
        return !TextUtils.isEmpty(mArtist);
    }

    @Override
    public boolean hasTrack() {
        return !TextUtils.isEmpty(mTrack);
    }
}
