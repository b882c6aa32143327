/*
 * Artist search result that Gson fills from JSON and that Android passes around as a Parcelable,
 * usable as a mix, ad, shareable and searchable item. The title, mix title and share texts all
 * come from name, and img supplies both mix and search images. The ad, editorial and mix-value
 * members return fixed values, so the item is never sponsored and has no ad unit ids. Parceling
 * writes the base-class state first, then this class's fields in one fixed order.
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

public class ArtistData extends ExploreBase implements MixStationItem, AdsManager.AdsItem, Shareable, Searchable {

    public String spotify_id;
    public String gender;
    public String slug;
    public String country_of_origin;
    public String decade;
    public int artist_ref_id;
    public String musicbrainz_id;
    public String name;
    /**
     * The JSON key starts with a digit and cannot be a Java field name, so the annotation maps it
     * onto this int.
     */
    @SerializedName("7digital_id")
    public int braraTraId;
    public String main_genre;
    public String entity_type;
    public String img;

    @Override
    public String getMixTitle() {
        return name;
    }

    @Override
    public String getMixImage() {
        return img;
    }

    /**
     * Ignores its argument; getMixValue returns 0 whatever is passed here.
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
     * Equal when the other object is an ArtistData whose inherited id equals this one's; otherwise
     * the superclass rule decides. The other object's id is dereferenced, so it must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ArtistData && ((ArtistData) obj).id.equals(id)) {
            return true;
        }
        return super.equals(obj);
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

    public ArtistData() {
    }

    /**
     * Accepts every search text, so this item always matches.
     */
    @Override
    public boolean matchSearch(String searchedText) {
        return true;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getType(Resources resources) {
        return resources.getString(R.string.artists);
    }

    @Override
    public String getFacebookImageLink() {
        return "";
    }

    /**
     * Fills the share_other_facebook string resource with getTitle, which here is name.
     */
    @Override
    public String getFacebookShareLink(Context context) {
        return context.getString(R.string.share_other_facebook, getTitle());
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return context.getString(R.string.share_other_twitter, getTitle());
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
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads these fields in exactly this sequence after super has read its
     * part, so any field added or moved here must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.spotify_id);
        dest.writeString(this.gender);
        dest.writeString(this.slug);
        dest.writeString(this.country_of_origin);
        dest.writeString(this.decade);
        dest.writeInt(this.artist_ref_id);
        dest.writeString(this.musicbrainz_id);
        dest.writeString(this.name);
        dest.writeInt(this.braraTraId);
        dest.writeString(this.main_genre);
        dest.writeString(this.entity_type);
        dest.writeString(this.img);
    }

    /**
     * CREATOR calls this; super(in) must run first to consume what super.writeToParcel wrote.
     */
    protected ArtistData(Parcel in) {
        super(in);
        this.spotify_id = in.readString();
        this.gender = in.readString();
        this.slug = in.readString();
        this.country_of_origin = in.readString();
        this.decade = in.readString();
        this.artist_ref_id = in.readInt();
        this.musicbrainz_id = in.readString();
        this.name = in.readString();
        this.braraTraId = in.readInt();
        this.main_genre = in.readString();
        this.entity_type = in.readString();
        this.img = in.readString();
    }

    /**
     * Android uses this to rebuild ArtistData objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ArtistData> CREATOR = new Parcelable.Creator<ArtistData>() {
        @Override
        public ArtistData createFromParcel(Parcel source) {
            return new ArtistData(source);
        }

        @Override
        public ArtistData[] newArray(int size) {
            return new ArtistData[size];
        }
    };
}
