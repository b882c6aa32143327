/*
 * Track search result that Gson fills from JSON and that Android passes around as a Parcelable,
 * usable as a mix, ad, shareable and searchable item. The mix title uses title, but getTitle, and
 * through it both share texts, use artist_name; img supplies the mix and search images. The item
 * never matches a search, is never sponsored, and has no ad unit or editorial ids. Parceling
 * writes the base state, then its own fields, then the nested TrackDataArtist, and reads them back
 * in that same order.
 */
package com.raltalin.lamusica.model.senzari;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.Searchable;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.model.ads.AdsManager;

public class TrackData extends ExploreBase implements MixStationItem, AdsManager.AdsItem, Shareable, Searchable {

    public String slug;
    public String track_artist_id;
    public int release_year;
    public String track_spotify_id;
    public String entity_type;
    public String track_musicbrainz_id;
    public String track_ref_id;
    public String artist_name;
    public String main_genre;
    /**
     * The JSON key starts with a digit, so the annotation maps it here as an int, while
     * TrackDataArtist keeps its own such id as a string.
     */
    @SerializedName("track_7digital_id")
    public int braraTraId;
    public String performer_name;
    public String album_title;
    public String name;
    public String title;
    public String img;
    /**
     * The nested artist goes through writeParcelable and readParcelable, so a null artist comes
     * back as null.
     */
    public TrackDataArtist artist;

    @Override
    public String getMixTitle() {
        return title;
    }

    @Override
    public String getMixImage() {
        return img;
    }

    /**
     * Ignores its argument; getMixValue returns 0 regardless.
     */
    @Override
    public void setMixValue(int value) {

    }

    @Override
    public int getMixValue() {
        return 0;
    }

    @Override
    public String getEditorialId() {
        return null;
    }

    /**
     * Equal when the other object is a TrackData with an equal inherited id; otherwise the
     * superclass decides. The other object's id must be non-null for this comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TrackData && ((TrackData) obj).id.equals(id)) {
            return true;
        }
        return super.equals(obj);
    }

    public TrackData() {
    }

    /**
     * Rejects every search text, so this item never matches.
     */
    @Override
    public boolean matchSearch(String searchedText) {
        return false;
    }

    /**
     * Returns the artist name rather than the title field, so the share links built from getTitle
     * name the artist.
     */
    @Override
    public String getTitle() {
        return artist_name;
    }

    @Override
    public String getType(Resources resources) {
        return resources.getString(R.string.tracks);
    }

    @Override
    public String getSearchListImage() {
        return img;
    }

    @Override
    public boolean isHideTitle() {
        return false;
    }

    @Override
    public String getVideoAdUnitId() {
        return null;
    }

    @Override
    public String getImageAdUnitId() {
        return null;
    }

    @Override
    public boolean isSponsored() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly: base-class data first, then
     * these fields, and the nested artist last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.slug);
        dest.writeString(this.track_artist_id);
        dest.writeInt(this.release_year);
        dest.writeString(this.track_spotify_id);
        dest.writeString(this.entity_type);
        dest.writeString(this.track_musicbrainz_id);
        dest.writeString(this.track_ref_id);
        dest.writeString(this.artist_name);
        dest.writeString(this.main_genre);
        dest.writeInt(this.braraTraId);
        dest.writeString(this.performer_name);
        dest.writeString(this.album_title);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.img);
        // The nested artist's writeToParcel ignores flags, so passing 0 changes nothing.
        dest.writeParcelable(this.artist, 0);
    }

    /**
     * super(in) must come first; readParcelable needs TrackDataArtist's class loader to locate its
     * CREATOR.
     */
    protected TrackData(Parcel in) {
        super(in);
        this.slug = in.readString();
        this.track_artist_id = in.readString();
        this.release_year = in.readInt();
        this.track_spotify_id = in.readString();
        this.entity_type = in.readString();
        this.track_musicbrainz_id = in.readString();
        this.track_ref_id = in.readString();
        this.artist_name = in.readString();
        this.main_genre = in.readString();
        this.braraTraId = in.readInt();
        this.performer_name = in.readString();
        this.album_title = in.readString();
        this.name = in.readString();
        this.title = in.readString();
        this.img = in.readString();
        this.artist = in.readParcelable(TrackDataArtist.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild TrackData objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TrackData> CREATOR = new Parcelable.Creator<TrackData>() {
        @Override
        public TrackData createFromParcel(Parcel source) {
            return new TrackData(source);
        }

        @Override
        public TrackData[] newArray(int size) {
            return new TrackData[size];
        }
    };

    /**
     * No Facebook image is supplied; the empty string stands for none.
     */
    @Override
    public String getFacebookImageLink() {
        return "";
    }

    /**
     * Fills the share_other_facebook resource with getTitle, which is artist_name here.
     */
    @Override
    public String getFacebookShareLink(Context context) {
        return context.getString(R.string.share_other_facebook, getTitle());
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return context.getString(R.string.share_other_twitter, getTitle());
    }
}
