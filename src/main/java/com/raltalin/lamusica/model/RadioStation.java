/*
 * Models a radio station that takes its display data either from its own fields or from an
 * attached Brand. setBrand copies brand values into the inherited Radio fields, and
 * getDescription, isHideTitle, compareTo and getUpdatedAt use the brand when one is set. Instances
 * travel as a Parcel, with this class writing its fields after Radio's, and they act as Followable
 * items whose id depends on the followed flag.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.util.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RadioStation extends Radio implements Parcelable, Comparable<RadioStation>, Followable {

    private static final String TAG = RadioStation.class.getSimpleName();

    public String type;
    public int enabled;
    public String commentsUrl;
    public int radioLikes;
    public String radioDescription;
    private int streamId;
    public boolean followed;
    public String stationId;
    public Brand brand;


    public RadioStation() {
    }

    /**
     * Copies another station's fields one by one, including the inherited Radio fields listed
     * here; brand is not copied, so this object keeps its own.
     */
    public void setRadioStation(RadioStation radioStation) {
        this.type = radioStation.type;
        this.enabled = radioStation.enabled;
        this.commentsUrl = radioStation.commentsUrl;
        this.radioLikes = radioStation.radioLikes;
        this.radioDescription = radioStation.radioDescription;
        this.streamId = radioStation.streamId;
        this.followed = radioStation.followed;
        this.stationId = radioStation.stationId;
        this.callsign = radioStation.callsign;
        this.streamUrl = radioStation.streamUrl;
        this.m3u = radioStation.m3u;
        this.city = radioStation.city;
        this.title = radioStation.title;
        this.description = radioStation.description;
        this.color = radioStation.color;
    }

    /**
     * A null brand is ignored. Otherwise the current brand's defaultBrandImages are carried onto
     * the new one before it replaces the old. The station fields are then overwritten from it,
     * with enabled forced to 1 and description always taken from the English text.
     */
    public void setBrand(Brand brand) {
        if (brand == null) return;
        brand.defaultBrandImages = this.brand.defaultBrandImages;
        this.brand = brand;
        this.title = brand.getTitle();
        this.callsign = brand.getCallSign();
        this.enabled = 1;
        this.color = brand.getScanGenresColorCode();
        this.city = brand.getCity();
        this.description = brand.getStationDescriptionEnglish();
    }

    /**
     * With a brand, the language code picks the text: 1 gives Spanish, while 0 and any other value
     * give English. Without a brand, radioDescription is returned rather than the inherited
     * description field.
     */
    public String getDescription() {
        String description;
        if (brand != null) {
            switch (LocaleUtil.getDeviceLanguage()) {
                case 0:
                    description = brand.getStationDescriptionEnglish();
                    break;
                case 1:
                    description = brand.getStationDescriptionSpanish();
                    break;
                default:
                    description = brand.getStationDescriptionEnglish();
            }
        } else {
            description = this.radioDescription;
        }
        return description;
    }

    /**
     * True only when a brand, a city and a stream URL are all present.
     */
    public boolean haveValues() {
        return brand != null && city != null && streamUrl != null;
    }

    public boolean isHideTitle() {
        return brand == null ? false : brand.isHideTitle();
    }

    /**
     * Branded stations sort before unbranded ones, and by ascending brand order among themselves.
     * For example, orders 2 and 5 give -1 and orders 5 and 2 give 1. An unbranded station compared
     * with a branded one falls to the last branch and gives 1.
     */
    @Override public int compareTo(RadioStation another) {
        int compare;
        // Two unbranded stations compare as 0.
        if (another.brand == null) {
            compare = this.brand == null ? 0 : -1;
        } else if (this.brand != null && this.brand.getOrder() <= another.brand.getOrder()) {
            // Don't change the order if they are equal.
            compare = this.brand.getOrder() < another.brand.getOrder() ? -1 : 0;
        } else {
            compare = 1;
        }
        return compare;
    }

    /**
     * A station with a non-null callsign equals any RadioStation that has the same callsign; every
     * other case, including a null callsign here, goes to Radio's equals.
     */
    @Override public boolean equals(Object o) {
        return o instanceof RadioStation && callsign != null && callsign.equals(((RadioStation) o).callsign)
                ? true : super.equals(o);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The writes here must match the Parcel constructor read for read, after Radio's own fields; a
     * new field has to go in at the same position in both.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.type);
        dest.writeInt(this.enabled);
        dest.writeString(this.title);
        dest.writeString(this.commentsUrl);
        dest.writeString(this.radioDescription);
        dest.writeInt(this.radioLikes);
        dest.writeParcelable(this.brand, 0);
        dest.writeInt(this.streamId);
        dest.writeByte(followed ? (byte) 1 : (byte) 0);
        dest.writeString(this.stationId);
    }

    protected RadioStation(Parcel in) {
        super(in);
        this.type = in.readString();
        this.enabled = in.readInt();
        this.title = in.readString();
        this.commentsUrl = in.readString();
        this.radioDescription = in.readString();
        this.radioLikes = in.readInt();
        this.brand = in.readParcelable(Brand.class.getClassLoader());
        this.streamId = in.readInt();
        this.followed = in.readByte() != 0;
        this.stationId = in.readString();
    }

    public static final Creator<RadioStation> CREATOR = new Creator<RadioStation>() {
        @Override public RadioStation createFromParcel(Parcel source) {
            return new RadioStation(source);
        }

        @Override public RadioStation[] newArray(int size) {
            return new RadioStation[size];
        }
    };

    /**
     * A followed station is identified by its callsign, an unfollowed one by its stationId.
     */
    @Override public String getFollowItemId() {
        return followed ? callsign : stationId;
    }

    @Override public boolean isFollowed() {
        return followed;
    }

    @Override public void setFollowed(boolean isFollowed) {
        this.followed = isFollowed;
    }

    /**
     * Without a brand this returns the current time, formatted in the default time zone with a
     * literal Z and no milliseconds.
     */
    @Override public String getUpdatedAt() {
        return brand != null ? brand.getUpdatedAt()
                : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
    }

    /**
     * These Followable accessors return fixed null or false values and do not consult the brand.
     */
    @Override public String getTitle() {
        return null;
    }

    @Override public String getSecondaryTitle() {
        return null;
    }

    @Override public boolean shouldHideTitle() {
        return false;
    }

    @Override public boolean isStationFeatured() {
        return false;
    }

    @Override public String getExploreImage() {
        return null;
    }

}
