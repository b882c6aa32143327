/*
 * Wraps a Brand as an explore and search item, forwarding the title, hide flags, featured state
 * and imagery to that brand. It keeps a stationId and a $id copied from the brand at construction,
 * plus a followed flag that switches which id getFollowItemId returns. Parceling writes the brand,
 * the flag and stationId after ExploreBase's fields, and all share links are empty strings.
 */
package com.raltalin.lamusica.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.player.Radio;

public class StationExplore extends ExploreBase implements Followable, Searchable {
    public Brand radioStation;
    private String stationId;
    private String $id;
    private boolean mFollowedStation;

    public StationExplore() {
    }

    /**
     * The brand must be non-null; stationId and $id are copied once, so later changes on the brand
     * are not seen here.
     */
    public StationExplore(Brand radioStation) {
        this.radioStation = radioStation;
        this.stationId = radioStation.stationId;
        this.$id = radioStation.get$id();
    }

    /**
     * Equality is by callsign against a Brand, another StationExplore or a Radio. It is false if
     * the other's callsign is null, except for a Radio with a null callsign, which falls through to
     * super.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Brand ? ((Brand) o).getCallSign() != null
                && ((Brand) o).getCallSign().equals(this.radioStation.getCallSign())
                : o instanceof StationExplore
                ? ((StationExplore) o).getCallSing() != null
                && ((StationExplore) o).getCallSing().equals(this.radioStation.getCallSign())
                : o instanceof Radio && ((Radio) o).callsign != null
                ? ((Radio) o).callsign.equals(this.radioStation.getCallSign())
                : super.equals(o);
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * Null-safe, unlike most accessors here, which expect radioStation to be set.
     */
    public String getCallSing() {
        return radioStation == null ? null : this.radioStation.getCallSign();
    }

    public String get$id() {
        return $id;
    }

    /**
     * A followed item is identified by stationId, an unfollowed one by the brand's callsign.
     */
    @Override public String getFollowItemId() {
        return mFollowedStation ? stationId : radioStation.getCallSign();
    }

    @Override public boolean isFollowed() {
        return mFollowedStation;
    }

    @Override public void setFollowed(boolean isFollowed) {
        this.mFollowedStation = isFollowed;
    }

    @Override public String getTitle() {
        return radioStation.getTitle();
    }

    @Override public String getSecondaryTitle() {
        return radioStation.getSecondaryTitle();
    }

    @Override public boolean shouldHideTitle() {
        return radioStation.shouldHideTitle();
    }

    @Override
    public boolean isStationFeatured() {
        return this.radioStation.isFeatured();
    }

    /**
     * Null-safe on both the brand and its imagery, giving null if either is missing.
     */
    @Override
    public String getExploreImage() {
        return radioStation != null && radioStation.getExploreImagery() != null
                ? radioStation.getExploreImagery().getImageUrl() : null;
    }

    @Override
    public String getType(Resources resources) {
        return resources.getString(R.string.stations);
    }

    @Override
    public String getSearchListImage() {
        return null;
    }

    @Override
    public boolean isHideTitle() {
        return radioStation.isHideTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes must stay in the same order the Parcel constructor reads them: ExploreBase fields,
     * then the brand, the followed byte and stationId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.radioStation, 0);
        dest.writeByte(mFollowedStation ? (byte) 1 : (byte) 0);
        dest.writeString(this.stationId);
    }

    protected StationExplore(Parcel in) {
        super(in);
        this.radioStation = in.readParcelable(Brand.class.getClassLoader());
        this.mFollowedStation = in.readByte() != 0;
        this.stationId = in.readString();
    }

    public static final Creator<StationExplore> CREATOR = new Creator<StationExplore>() {
        @Override
        public StationExplore createFromParcel(Parcel source) {
            return new StationExplore(source);
        }

        @Override
        public StationExplore[] newArray(int size) {
            return new StationExplore[size];
        }
    };

    /**
     * Only the title is lowercased, so searchedText must already be lowercase to match without
     * regard to case. For example, the title Radio Uno matches uno but not Uno. A missing brand or
     * title gives false, and a null searchedText throws from String.contains.
     */
    @Override
    public boolean matchSearch(String searchedText) {
        return radioStation != null && radioStation.getTitle() != null
                ? (radioStation.getTitle().toLowerCase().contains(searchedText)) : false;
    }

    @Override
    public String getFacebookImageLink() {
        return "";
    }

    @Override
    public String getFacebookShareLink(Context context) {
        return "";
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return "";
    }
}
