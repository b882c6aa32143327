/*
 * Holds one mood/activity station's English and Spanish titles, descriptions, images, ad unit ids
 * and location lists. It answers the Featured, Followable, ads, sharing and search calls from
 * those fields. Every language-dependent getter asks LocaleUtil.getDeviceLanguage() on each call:
 * code 1 picks the Spanish field, and 0 or any other code picks the English one, with no fallback
 * when the chosen field is null. Parcelling writes the ExploreBase part first and then this
 * class's fields in a fixed order, and the Parcel constructor must read them back in exactly that
 * order. The inclusion and exclusion location lists are not parcelled.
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

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the object wrapper of mood/activity stations
 */
@SuppressWarnings({"unused"})
public class MoodActivityStation extends ExploreBase implements Featured, Followable, AdsManager.AdsItem, Shareable, Searchable {

    // Android calls this to rebuild stations from a Parcel, delegating to the protected Parcel
    // constructor.
    public static final Parcelable.Creator<MoodActivityStation> CREATOR = new Parcelable.Creator<MoodActivityStation>() {
        public MoodActivityStation createFromParcel(Parcel source) {
            return new MoodActivityStation(source);
        }

        public MoodActivityStation[] newArray(int size) {
            return new MoodActivityStation[size];
        }
    };

    // Has no setter here, so it is only set by field population or by unparcelling; both
    // isFeatured and isStationFeatured return it.
    private boolean isFeatured;
    private boolean isSponsored;
    // Marked transient, yet writeToParcel still writes it, so the followed flag survives
    // parcelling.
    private transient boolean mFollowed;

    private String titleEnglish;
    private int order;
    // Kept apart from the inherited id field: getSponsoredCampaignId and equals use id, not this
    // value.
    private String $id;
    private String playlistID;
    private String primaryGenre;
    private String stationDescriptionEnglish;
    private String titleSpanish;
    private String stationDescriptionSpanish;
    private boolean hideTitle;
    private BaseImage exploreImagery;
    private BaseImage detailViewImagery;
    private String secondaryTitleEnglish;
    private String secondaryTitleSpanish;
    private String androidBannerAdUnitId;
    private String androidVideoInterstitialAdUnitId;
    private String androidImageInterstitialAdUnitId;
    private String companionAdStationId;
    // Neither list is written to the parcel, so both are null after unparcelling until a setter or
    // getter fills them.
    private List<MoodActivityLocation> mInclusionLocations;
    private List<MoodActivityLocation> mExclusionLocations;
    private String facebookShareImageLink;

    public String getFacebookShareImageLink() {
        return facebookShareImageLink;
    }

    public MoodActivityStation() {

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

    public int getOrder() { return order; }

    @Override
    public boolean isSponsored() {
        return isSponsored;
    }

    // Returns the inherited id, not $id, so the campaign id is the same value equals falls back
    // to.
    public String getSponsoredCampaignId() {
        return id;
    }

    @Override
    public String getVideoAdUnitId() {
        return androidVideoInterstitialAdUnitId;
    }

    @Override
    public String getImageAdUnitId() {
        return androidImageInterstitialAdUnitId;
    }

    @Override
    public boolean isHideTitle() {
        return hideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    // Reads the same order field as getOrder, which compareTo uses.
    public int getOrderNumber() {return order;}

    public void setOrderNumber(int orderNumber) {this.order = orderNumber;}

    public String getPlaylistID() { return playlistID; }

    public void setPlaylistID(String playlistID) { this.playlistID = playlistID; }

    public String getPrimaryGenre() { return primaryGenre; }

    public void setPrimaryGenre(String primaryGenre) {this.primaryGenre = primaryGenre;}

    public String getStationDescriptionEnglish() { return stationDescriptionEnglish; }

    public void setStationDescriptionEnglish(String stationDescriptionEnglish) { this.stationDescriptionEnglish = stationDescriptionEnglish;}

    public String getCompanionAdStationId() { return companionAdStationId; }

    public String getStationDescriptionSpanish() { return stationDescriptionSpanish; }

    public void setStationDescriptionSpanish(String stationDescriptionSpanish) { this.stationDescriptionSpanish = stationDescriptionSpanish;}

    public String getTitleEnglish() { return titleEnglish; }

    public void setTitleEnglish(String titleEnglish) { this.titleEnglish = titleEnglish;}

    public String getTitleSpanish() { return titleSpanish; }

    public void setTitleSpanish(String titleSpanish) { this.titleSpanish = titleSpanish;}

    public void setInclusionLocations(List<MoodActivityLocation> inclusionLocations) {
        mInclusionLocations = inclusionLocations;
    }

    public void setExclusionLocations(List<MoodActivityLocation> exclusionLocations) {
        mExclusionLocations = exclusionLocations;
    }

    // Language code 1 gives the Spanish description; 0 and any other code give the English one,
    // even when that field is null.
    public String getStationDescription() {
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return getStationDescriptionEnglish();
            case 1:
                return getStationDescriptionSpanish();
            default:
                return getStationDescriptionEnglish();
        }    }

    // Returns false whatever the lists hold, so callers get no signal from the lists' contents
    // here.
    public boolean haveInclusionLocation() {
        return false;
    }

    public boolean haveExclusionLocation() {
        return false;
    }

    // Creates the list on first access, so callers never get null, and returns the stored list
    // itself, so an element a caller adds stays in the station.
    public List<MoodActivityLocation> getInclusionLocations() {
        if (mInclusionLocations == null) {
            mInclusionLocations = new ArrayList<>();
        }
        return mInclusionLocations;
    }

    // Same lazy creation as getInclusionLocations: never null, and edits to the returned list are
    // kept.
    public List<MoodActivityLocation> getExclusionLocations() {
        if (mExclusionLocations == null) {
            mExclusionLocations = new ArrayList<>();
        }
        return mExclusionLocations;
    }

    public String get$id() {
        return $id;
    }

    public String getSecondaryTitleEnglish() {
        return secondaryTitleEnglish;
    }

    public String getSecondaryTitleSpanish() {
        return secondaryTitleSpanish;
    }

    public String getBannerAdUnitId() { return androidBannerAdUnitId; }

    // Two stations are equal if both have the same non-empty playlistID, or else the same
    // non-empty id; for example, playlistIDs "a" and "b" with equal ids still match on the id
    // test. When both tests fail, ExploreBase's equals decides.
    @Override
    public boolean equals(Object object) {
        if (object instanceof MoodActivityStation) {
            MoodActivityStation moodActivityStation = (MoodActivityStation) object;
            if (!TextUtils.isEmpty(moodActivityStation.playlistID) && !TextUtils.isEmpty(playlistID)
                    && moodActivityStation.playlistID.equals(playlistID)) {
                return true;
            } else if (!TextUtils.isEmpty(moodActivityStation.id) && !TextUtils.isEmpty(id)
                    && moodActivityStation.id.equals(id)) {
                return true;
            }
        }

        return super.equals(object);
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        mFollowed = isFollowed;
    }

    @Override
    public boolean isFollowed() {
        return mFollowed;
    }

    // Followed state is keyed by playlistID, the same key equals checks first.
    @Override
    public String getFollowItemId() {
        return getPlaylistID();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // super.writeToParcel must run first, and every write below must line up type for type with
    // the reads in the Parcel constructor; a change to one side only shifts every later field.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(titleEnglish);
        dest.writeInt(order);
        dest.writeString($id);
        dest.writeString(playlistID);
        dest.writeString(primaryGenre);
        dest.writeString(stationDescriptionEnglish);
        dest.writeString(titleSpanish);
        dest.writeString(stationDescriptionSpanish);
        dest.writeByte(hideTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(isFeatured ? (byte) 1 : (byte) 0);
        dest.writeByte(mFollowed ? (byte) 1 : (byte) 0);
        dest.writeByte(isSponsored ? (byte) 1 : (byte) 0);
        // Writes BaseImage values with flag 0; the constructor reads them back with BaseImage's
        // class loader.
        dest.writeParcelable(this.exploreImagery, 0);
        dest.writeParcelable(this.detailViewImagery, 0);
        dest.writeString(this.secondaryTitleEnglish);
        dest.writeString(this.secondaryTitleSpanish);
        dest.writeString(this.androidBannerAdUnitId);
        dest.writeString(this.androidVideoInterstitialAdUnitId);
        dest.writeString(this.androidImageInterstitialAdUnitId);
        dest.writeString(this.companionAdStationId);
        dest.writeString(this.facebookShareImageLink);
    }

    // Reads fields in the exact order writeToParcel wrote them, after super(in) has consumed the
    // ExploreBase part.
    protected MoodActivityStation(Parcel in) {
        super(in);
        this.titleEnglish = in.readString();
        this.order = in.readInt();
        this.$id = in.readString();
        this.playlistID = in.readString();
        this.primaryGenre = in.readString();
        this.stationDescriptionEnglish = in.readString();
        this.titleSpanish = in.readString();
        this.stationDescriptionSpanish = in.readString();
        this.hideTitle = in.readByte() != 0;
        this.isFeatured = in.readByte() != 0;
        this.mFollowed = in.readByte() != 0;
        this.isSponsored = in.readByte() != 0;
        this.exploreImagery = in.readParcelable(BaseImage.class.getClassLoader());
        this.detailViewImagery = in.readParcelable(BaseImage.class.getClassLoader());
        this.secondaryTitleEnglish = in.readString();
        this.secondaryTitleSpanish = in.readString();
        this.androidBannerAdUnitId = in.readString();
        this.androidVideoInterstitialAdUnitId = in.readString();
        this.androidImageInterstitialAdUnitId = in.readString();
        this.companionAdStationId = in.readString();
        this.facebookShareImageLink = in.readString();
    }

    /* Searchable Methods */

    @Override
    public boolean matchSearch(String searchedText) {
        // Both titles are lowercased but searchedText is used as given, so only a lowercase query
        // matches: "rock" finds "Rock Mix" but "Rock" does not. A null searchedText throws as soon
        // as a non-null title is checked.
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
    public boolean isFeatured() {
        return isFeatured;
    }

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
        // Delegates to isHideTitle, so both names report the same hideTitle flag.
        return isHideTitle();
    }

    @Override
    public boolean isStationFeatured() {
        // Returns the same isFeatured flag as isFeatured().
        return isFeatured;
    }

    @Override
    public String getExploreImage() {
        // Gives null when no explore image is set, otherwise that image's URL.
        return exploreImagery != null ? exploreImagery.getImageUrl() : null;
    }

    @Override
    public String getType(Resources resources) {
        return resources.getString(R.string.mood_activity);
    }

    @Override
    public String getSearchListImage() {
        // Returns null when detailViewImagery is not set, as getExploreImage does.
        return detailViewImagery != null ? detailViewImagery.getImageUrl() : null;
    }

    // Orders stations by ascending order value: order 2 against order 5 gives a negative result.
    // The ints are widened to double before comparing.
    public int compareTo(MoodActivityStation another) {
        return Double.compare(this.getOrder(), another.getOrder());
    }

    @Override
    public String getFacebookImageLink() {
        // Turns a missing share image link into an empty string, so callers never get null.
        return getFacebookShareImageLink() != null ? getFacebookShareImageLink() : "";
    }

    @Override
    public String getFacebookShareLink(Context context) {
        // Fills the share_other_facebook resource format with the localized title from getTitle.
        return context.getString(R.string.share_other_facebook, getTitle());
    }

    @Override
    public String getTwitterShareLink(Context context) {
        // Same as the Facebook link, but uses the share_other_twitter format.
        return context.getString(R.string.share_other_twitter, getTitle());
    }
}
