/*
 * Holds one playlist's English and Spanish titles, descriptions, images, ad unit ids and parent DJ
 * profile id. It answers Featured, Followable, ads and search calls from them. Titles follow the
 * device language code (1 is Spanish, 0 or any other code is English), but getStationDescription
 * always returns the English text. Parcelling writes the ExploreBase part first and then this
 * class's fields in an order that differs from MoodActivityStation's, and the Parcel constructor
 * must mirror it. Followed state is not parcelled, and all three share methods return empty
 * strings.
 */
package com.raltalin.lamusica.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.ads.AdsManager;
import com.raltalin.lamusica.util.LocaleUtil;

public class Playlist extends ExploreBase implements Parcelable, Featured, Followable, AdsManager.AdsItem, Searchable {

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        public Playlist createFromParcel(Parcel source) {
            return new Playlist(source);
        }

        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
    /**
     * Has no setter here; set only by field population or unparcelling, and returned by both
     * isFeatured and isStationFeatured.
     */
    private boolean isFeatured;

    private BaseImage exploreImagery;
    private BaseImage detailViewImagery;
    private transient boolean mFollowed;

    private String titleEnglish;
    private String titleSpanish;
    private int order;
    private String $id;
    private String playlistID;
    /**
     * Public field read through getParentId and carried through parcelling.
     */
    public String parent_dj_profile_id;
    private String primaryGenre;
    private String stationDescriptionEnglish;
    private String stationDescriptionSpanish;
    private boolean hideTitle;
    private String secondaryTitleEnglish;
    private String secondaryTitleSpanish;
    private String androidBannerAdUnitId;
    private String androidVideoInterstitialAdUnitId;
    private String androidImageInterstitialAdUnitId;
    private boolean isSponsored;
    private String companionAdStationId;
    private String facebookShareImageLink;

    public String getFacebookShareImageLink() {
        return facebookShareImageLink;
    }

    @Override
    public boolean isHideTitle() {
        return hideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    /**
     * Reads and writes the order field; no compareTo is defined in this class.
     */
    public int getOrderNumber() {return order;}

    public void setOrderNumber(int orderNumber) {this.order = orderNumber;}

    public String getPlaylistID() { return playlistID; }

    public void setPlaylistID(String playlistID) { this.playlistID = playlistID; }

    public String getPrimaryGenre() { return primaryGenre; }

    public void setPrimaryGenre(String primaryGenre) { this.primaryGenre = primaryGenre; }

    /**
     * Always returns the English description, whatever the device language; the Spanish text is
     * reachable only through getStationDescriptionSpanish.
     */
    public String getStationDescription() { return stationDescriptionEnglish; }

    /**
     * Writes the English description, the same field getStationDescriptionEnglish reads.
     */
    public void setStationDescription(String stationDescription) { this.stationDescriptionEnglish = stationDescription;}

    public String getCompanionAdStationId() { return companionAdStationId; }

    public String getStationDescriptionSpanish() { return stationDescriptionSpanish; }

    public void setStationDescriptionSpanish(String stationDescriptionSpanish) { this.stationDescriptionSpanish = stationDescriptionSpanish;}

    public String get$id() {
        return $id;
    }

    public String getParentId() {return parent_dj_profile_id;}

    public String getStationDescriptionEnglish() {
        return stationDescriptionEnglish;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public void setTitleEnglish(String titleEnglish) { this.titleEnglish = titleEnglish; }

    public String getTitleSpanish() {
        return titleSpanish;
    }

    public void setTitleSpanish(String titleSpanish) { this.titleSpanish = titleSpanish; }

    @Override
    public boolean isFeatured() {
        return isFeatured;
    }

    public String getSecondaryTitleEnglish() {
        return secondaryTitleEnglish;
    }

    public String getSecondaryTitleSpanish() {
        return secondaryTitleSpanish;
    }

    public String getBannerAdUnitId() { return androidBannerAdUnitId; }

    @Override
    public String getVideoAdUnitId() {
        return androidVideoInterstitialAdUnitId;
    }

    @Override
    public String getImageAdUnitId() {
        return androidImageInterstitialAdUnitId;
    }

    @Override
    public boolean isSponsored() {
        return isSponsored;
    }

    public BaseImage getDetailViewImagery() {
        return detailViewImagery;
    }

    public void setDetailViewImagery(BaseImage detailViewImagery) {
        this.detailViewImagery = detailViewImagery;
    }

    public BaseImage getExploreImagery() {
        return exploreImagery;
    }

    public void setExploreImagery(BaseImage exploreImagery) {
        this.exploreImagery = exploreImagery;
    }

    public Playlist() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads these in this exact order. mFollowed
     * is not written, so it is false after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(titleEnglish);
        dest.writeString(titleSpanish);
        dest.writeParcelable(exploreImagery, 0);
        dest.writeParcelable(detailViewImagery, 0);
        dest.writeString($id);
        dest.writeInt(order);
        dest.writeString(playlistID);
        dest.writeString(parent_dj_profile_id);
        dest.writeString(primaryGenre);
        dest.writeString(stationDescriptionSpanish);
        dest.writeByte(hideTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(isFeatured ? (byte) 1 : (byte) 0);
        dest.writeString(secondaryTitleEnglish);
        dest.writeString(secondaryTitleSpanish);
        dest.writeString(androidBannerAdUnitId);
        dest.writeString(androidVideoInterstitialAdUnitId);
        dest.writeString(androidImageInterstitialAdUnitId);
        dest.writeByte(isSponsored ? (byte) 1 : (byte) 0);
        dest.writeString(companionAdStationId);
        dest.writeString(stationDescriptionEnglish);
        dest.writeString(facebookShareImageLink);
    }

    protected Playlist(Parcel in) {
        // super(in) must run first so the ExploreBase fields are consumed before this class's own.
        super(in);
        // Read in the same order as writeToParcel
        this.titleEnglish = in.readString();
        this.titleSpanish = in.readString();
        this.exploreImagery = in.readParcelable(BaseImage.class.getClassLoader());
        this.detailViewImagery = in.readParcelable(BaseImage.class.getClassLoader());
        this.$id = in.readString();
        this.order = in.readInt();
        this.playlistID = in.readString();
        this.parent_dj_profile_id = in.readString();
        this.primaryGenre = in.readString();
        this.stationDescriptionSpanish = in.readString();
        this.hideTitle = in.readByte() != 0;
        this.isFeatured = in.readByte() != 0;
        this.secondaryTitleEnglish = in.readString();
        this.secondaryTitleSpanish = in.readString();
        this.androidBannerAdUnitId = in.readString();
        this.androidVideoInterstitialAdUnitId = in.readString();
        this.androidImageInterstitialAdUnitId = in.readString();
        this.isSponsored = in.readByte() != 0;
        this.companionAdStationId = in.readString();
        this.stationDescriptionEnglish = in.readString();
        this.facebookShareImageLink = in.readString();
    }

    /* Searchable Methods */

    @Override
    public boolean matchSearch(String searchedText) {
        // Only lowercase queries can match, because the titles are lowercased and searchedText is
        // not; "mix" finds "Party Mix" but "Mix" does not.
        String title = titleEnglish;
        String titleSpanish = this.titleSpanish;

        return (title != null && title.toLowerCase().contains(searchedText))
                || (titleSpanish != null && titleSpanish.toLowerCase().contains(searchedText));
    }

    /* Featured Methods */

    @Override
    public String getTitle() {
        // Picks the title by language code: 1 gives titleSpanish; 0 and any other code give
        // titleEnglish.
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return getTitleEnglish();
            case 1:
                return getTitleSpanish();
            default:
                return getTitleEnglish();
        }    }

    @Override
    public String getSecondaryTitle() {
        // Same language choice as getTitle, applied to the secondary titles.
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return getSecondaryTitleEnglish();
            case 1:
                return getSecondaryTitleSpanish();
            default:
                return getSecondaryTitleEnglish();
        }    }

    @Override
    public boolean shouldHideTitle() {
        return isHideTitle();
    }

    @Override
    public boolean isStationFeatured() {
        return isFeatured;
    }

    @Override
    public boolean equals(Object object) {
        // Two playlists are equal if both have the same non-empty playlistID, or else the same
        // non-empty id; if neither test matches, ExploreBase's equals decides.
        if (object instanceof Playlist) {
            Playlist playlist = (Playlist) object;
            if (!TextUtils.isEmpty(playlist.playlistID) && !TextUtils.isEmpty(playlistID)
                    && playlist.playlistID.equals(playlistID)) {
                return true;
            } else if (!TextUtils.isEmpty(playlist.id) && !TextUtils.isEmpty(id)
                    && playlist.id.equals(id)) {
                return true;
            }
        }

        return super.equals(object);
    }

    @Override
    public String getExploreImage() {
        // Gives null when no explore image is set, otherwise that image's URL.
        return exploreImagery != null ? exploreImagery.getImageUrl() : null;
    }

    @Override
    public String getType(Resources resources) {
        return resources.getString(R.string.dj_playlist);
    }

    @Override
    public String getSearchListImage() {
        // Returns null if detailViewImagery is null.
        return detailViewImagery == null ? null : detailViewImagery.getImageUrl();
    }

    @Override
    public String getFollowItemId() {
        // Follow state is keyed by playlistID, the same key equals checks first.
        return playlistID;
    }

    @Override
    public boolean isFollowed() {
        return mFollowed;
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        mFollowed = isFollowed;
    }

    /**
     * All three share methods return an empty string rather than null, so callers can use the
     * result without a null check.
     */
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
