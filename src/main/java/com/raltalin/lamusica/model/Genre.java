/*
 * Holds one music genre for the explore model: English and Spanish titles, explore and detail
 * images, ordering, featured and sponsored flags, and ad unit ids. Each interface it implements
 * gets its getters mapped onto these same fields, so one object serves as a mix station item,
 * featured tile, followable, ad source, shareable, search result and video-related playlist. The
 * title getters choose between the English and Spanish fields by calling
 * LocaleUtil.getDeviceLanguage each time, so the result follows the device language at the moment
 * of the call. The parcel constructor and writeToParcel must handle fields in the same order,
 * after the superclass part.
 */
package com.raltalin.lamusica.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.ads.AdsManager;
import com.raltalin.lamusica.model.video.VideoRelatedPlaylist;
import com.raltalin.lamusica.util.LocaleUtil;

public class Genre extends ExploreBase implements MixStationItem, Featured, Followable, AdsManager.AdsItem,
        Shareable, Searchable, VideoRelatedPlaylist {

    /**
     * Rebuilds a Genre through the protected Parcel constructor, which reads fields back in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        public Genre createFromParcel(Parcel source) {
            return new Genre(source);
        }

        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
    /**
     * Read by getFacebookImageLink, which turns a null value into an empty string.
     */
    private String facebookShareImageLink;

    public String getFacebookShareImageLink() {
        return facebookShareImageLink;
    }

    public String titleEnglish;
    public String titleSpanish;
    /**
     * Kept apart from the inherited id; only get$id, set$Id and the parcel code touch it.
     */
    private String $id;
    private int order;
    private boolean hideTitle;
    private BaseImage exploreImagery;
    private BaseImage detailViewImagery;
    private boolean isFeatured;

    /**
     * Local follow state set through setFollowed; it is marked transient, so field-based
     * serializers that honor the keyword leave it out, but the parcel still carries it.
     */
    private transient boolean mFollowed;
    /**
     * Starts at DEFAULT_MIX_VALUE, which is 50, until setMixValue changes it.
     */
    private int mMixValue = DEFAULT_MIX_VALUE;

    private String companionAdStationId;
    private boolean isSponsored;

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public String getTitleSpanish() {
        return titleSpanish;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public boolean isHideTitle() {
        return hideTitle;
    }

    public BaseImage getExploreImagery() {
        return exploreImagery;
    }

    public BaseImage getDetailViewImagery() {
        return detailViewImagery;
    }

    public String getVideoAdUnitId() {
        return androidVideoInterstitialAdUnitId;
    }

    public String getImageAdUnitId() {
        return androidImageInterstitialAdUnitId;
    }

    @Override
    public boolean isSponsored() {
        return isSponsored;
    }

    public String getCompanionAdStationId() {
        return companionAdStationId;
    }

    /**
     * The campaign id is the inherited id field, not a separate value.
     */
    public String getSponsoredCampaignId() {
        return id;
    }

    @Override
    public String getMixTitle() {
        // A result of 0 picks titleEnglish, 1 picks titleSpanish, and any other value falls back
        // to titleEnglish; getTitle makes the same choice.
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return getTitleEnglish();
            case 1:
                return getTitleSpanish();
            default:
                return getTitleEnglish();
        }
    }

    @Override
    public String getMixImage() {
        // Mix stations use the detail image, while getImage uses the explore image; a missing
        // detail image gives null.
        return detailViewImagery == null ? null : detailViewImagery.getImageUrl();
    }

    @Override
    public void setMixValue(int mixValue) {
        mMixValue = mixValue;
    }

    @Override
    public int getMixValue() {
        return mMixValue;
    }

    @Override
    public String getEditorialId() {
        // Returns playlistID, not the editorialID field; the parcel stores the two separately.
        return playlistID;
    }

    @Override
    public void setFollowed(boolean followed) {
        mFollowed = followed;
    }

    @Override
    public boolean isFollowed() {
        return mFollowed;
    }

    public String getSecondaryTitleEnglish() {
        return secondaryTitleEnglish;
    }

    public String getSecondaryTitleSpanish() {
        return secondaryTitleSpanish;
    }

    private String secondaryTitleEnglish;
    private String secondaryTitleSpanish;
    private String androidVideoInterstitialAdUnitId;
    private String androidImageInterstitialAdUnitId;
    public String editorialID;
    private String androidBannerAdUnitId;

    public String getBannerAdUnitId() {
        return androidBannerAdUnitId;
    }


    public String get$id() {
        return $id;
    }

    public void set$Id(String $id) {
        this.$id = $id;
    }

    public String playlistID;

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }
    @Override
    public String getFollowItemId() {
        // Follow lookups use the inherited id rather than playlistID or $id.
        return getId();
    }

    @Override
    public String getTitle() {
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return getTitleEnglish();
            case 1:
                return getTitleSpanish();
            default:
                return getTitleEnglish();
        }
    }

    @Override
    public String getImage() {
        return getExploreImage();
    }

    @Override
    public String getSecondaryTitle() {
        // Same language choice as getTitle, applied to the secondary titles, and either of those
        // may be null.
        switch (LocaleUtil.getDeviceLanguage()) {
            case 0:
                return getSecondaryTitleEnglish();
            case 1:
                return getSecondaryTitleSpanish();
            default:
                return getSecondaryTitleEnglish();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Both playlistIDs must be non-empty and match, or else both ids must be non-empty and
        // match. For example, playlistIDs "p1" and "p2" with ids "x" and "x" fail the first test
        // and pass the second. In every other case the superclass decides.
        if (o instanceof Genre) {
            Genre genre = (Genre) o;
            if (!(TextUtils.isEmpty(genre.playlistID) || TextUtils.isEmpty(playlistID)) && genre
                    .playlistID.equals(
                    playlistID)) {
                return true;
            } else if (!(TextUtils.isEmpty(genre.id) || TextUtils.isEmpty(id)) && genre.id
                    .equals(id)) {
                return true;
            }
        }
        return super.equals(o);
    }


    @Override
    public String getType(Resources resources) {
        // The label comes from the genre string resource of the given Resources, so it follows
        // that resource's locale.
        return resources.getString(R.string.genre);
    }

    @Override
    public String getSearchListImage() {
        // Like getMixImage, this returns null when there is no detail imagery.
        return detailViewImagery == null ? null : detailViewImagery.getImageUrl();
    }

    public Genre() {
    }

    protected Genre(Parcel in) {
        // The superclass reads its own fields first. The reads below must mirror writeToParcel
        // exactly, or every later field shifts.
        super(in);
        this.titleEnglish = in.readString();
        this.titleSpanish = in.readString();
        this.$id = in.readString();
        this.order = in.readInt();
        // Each boolean travels as one byte, and any nonzero byte means true.
        this.hideTitle = in.readByte() != 0;
        this.exploreImagery = in.readParcelable(BaseImage.class.getClassLoader());
        this.detailViewImagery = in.readParcelable(BaseImage.class.getClassLoader());
        this.isFeatured = in.readByte() != 0;
        this.mMixValue = in.readInt();
        this.mFollowed = in.readByte() != 0;
        this.isSponsored = in.readByte() != 0;
        this.editorialID = in.readString();
        this.playlistID = in.readString();
        this.secondaryTitleEnglish = in.readString();
        this.secondaryTitleSpanish = in.readString();
        this.androidVideoInterstitialAdUnitId = in.readString();
        this.androidImageInterstitialAdUnitId = in.readString();
        this.androidBannerAdUnitId = in.readString();
        this.companionAdStationId = in.readString();
        this.facebookShareImageLink = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first, then fields in the constructor's read order; a new
        // field must go at the same spot in both methods.
        super.writeToParcel(dest, flags);
        dest.writeString(this.titleEnglish);
        dest.writeString(this.titleSpanish);
        dest.writeString(this.$id);
        dest.writeInt(this.order);
        dest.writeByte(this.hideTitle ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.exploreImagery, 0);
        dest.writeParcelable(this.detailViewImagery, 0);
        dest.writeByte(this.isFeatured ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mMixValue);
        dest.writeByte(this.mFollowed ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (isSponsored ? 1 : 0));
        dest.writeString(this.editorialID);
        dest.writeString(this.playlistID);
        dest.writeString(this.secondaryTitleEnglish);
        dest.writeString(this.secondaryTitleSpanish);
        dest.writeString(this.androidVideoInterstitialAdUnitId);
        dest.writeString(this.androidImageInterstitialAdUnitId);
        dest.writeString(this.androidBannerAdUnitId);
        dest.writeString(this.companionAdStationId);
        dest.writeString(this.facebookShareImageLink);
    }

    @Override
    public boolean matchSearch(String pattern) {
        // A null title does not match. Only the titles are lowercased, so the pattern must
        // already be lowercase to match.
        return (titleEnglish != null && titleEnglish.toLowerCase().contains(pattern))
                || (titleSpanish != null && titleSpanish.toLowerCase().contains(pattern));
    }

    public int compareTo(Genre another) {
        // Sorts ascending by order. For orders 2 and 5 this returns a negative value, so the first
        // genre sorts first; Double.compare on the int values gives the same sign as an int
        // comparison.
        return Double.compare(getOrder(), another.getOrder());
    }

    @Override
    public boolean shouldHideTitle() {
        return hideTitle;
    }

    @Override
    public boolean isStationFeatured() {
        // isStationFeatured and isFeatured both read the one isFeatured field.
        return isFeatured;
    }

    @Override
    public boolean isFeatured() {
        return isFeatured;
    }

    @Override
    public String getExploreImage() {
        return exploreImagery != null ? exploreImagery.getImageUrl() : null;
    }

    @Override
    public String getFacebookImageLink() {
        // A null share image link becomes an empty string, so this never returns null.
        return getFacebookShareImageLink() != null ? getFacebookShareImageLink() : "";
    }

    @Override
    public String getFacebookShareLink(Context context) {
        // Formats the localized share text with the title that getTitle picks for the current
        // language.
        return context.getString(R.string.share_other_facebook, getTitle());
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return context.getString(R.string.share_other_twitter, getTitle());
    }
}
