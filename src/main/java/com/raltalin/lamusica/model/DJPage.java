/*
 * Models a DJ page shown in explore and featured lists: localized titles, two images, a list of
 * playlist IDs and the loaded Playlist objects. Ad unit IDs, sponsorship and share text all come
 * from mSelectedPlaylist, a static field, so selecting a playlist on any DJPage changes these
 * results for every instance. Titles pick Spanish or English from the device language. Parceling
 * writes the superclass data first and then its own fields, and the Parcel constructor reads them
 * back in that order.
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

public class DJPage extends ExploreBase implements Featured, Followable,
        AdsManager.AdsItem, Shareable, Searchable {

    public static final Parcelable.Creator<DJPage> CREATOR = new Parcelable.Creator<DJPage>() {
        public DJPage createFromParcel(Parcel source) {
            return new DJPage(source);
        }

        public DJPage[] newArray(int size) {
            return new DJPage[size];
        }
    };
    /**
     * Loaded Playlist objects, kept apart from the playlists list that holds only IDs.
     */
    private ArrayList<Playlist> mPlaylists = new ArrayList<>();
    // JSON Data
    private String $id;
    private String city;
    private ArrayList<String> playlists = new ArrayList<>();
    private boolean isFeatured;
    private String titleEnglish;
    private String titleSpanish;
    private String secondaryTitleEnglish;
    private String secondaryTitleSpanish;
    private BaseImage exploreImagery;
    private BaseImage detailViewImagery;
    private int order;

    // Local Data
    private transient boolean mFollowed;

    /**
     * Shared by every DJPage; setmSelectedPlaylist on any one page replaces it for all pages.
     */
    public static Playlist mSelectedPlaylist;

    /**
     * Reads in the order writeToParcel writes; isFeatured travels as a byte where any nonzero
     * value means true.
     */
    protected DJPage(Parcel in) {
        super(in);
        $id = in.readString();
        city = in.readString();
        playlists = in.createStringArrayList();
        isFeatured = in.readByte() != 0;
        titleEnglish = in.readString();
        titleSpanish = in.readString();
        exploreImagery = in.readParcelable(BaseImage.class.getClassLoader());
        detailViewImagery = in.readParcelable(BaseImage.class.getClassLoader());
        secondaryTitleEnglish = in.readString();
        secondaryTitleSpanish = in.readString();
        order = in.readInt();
        mPlaylists = in.createTypedArrayList(Playlist.CREATOR);
    }

    public DJPage() {
        super();
    }

    public String getCity() {
        return city;
    }

    public int getOrder() {
        return order;
    }

    public void setCity(String city) {
        this.city = city;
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

    /**
     * Each ad getter gives null, or false for isSponsored, until a playlist has been selected.
     */
    @Override
    public String getVideoAdUnitId() {
        return mSelectedPlaylist == null ? null : mSelectedPlaylist.getVideoAdUnitId();
    }

    @Override
    public String getImageAdUnitId() {
        return mSelectedPlaylist == null ? null : mSelectedPlaylist.getImageAdUnitId();
    }

    @Override
    public boolean isSponsored() {
        return mSelectedPlaylist == null ? false : mSelectedPlaylist.isSponsored();
    }

    /**
     * Returns the inherited id field, not $id.
     */
    public String getSponsoredCampaignId() {
        return id;
    }

    public String getTitleEnglish() {
        return titleEnglish;
    }

    public String getTitleSpanish() {
        return titleSpanish;
    }

    public String getSecondaryTitleEnglish() {
        return secondaryTitleEnglish;
    }

    public String getSecondaryTitleSpanish() {
        return secondaryTitleSpanish;
    }

    /**
     * Replaces a null list with an empty one, e.g. after a parcel carried a null list, so callers
     * always get a list back.
     */
    public ArrayList<Playlist> getmPlaylists() {
        if (mPlaylists == null)
            mPlaylists = new ArrayList<>();
        return mPlaylists;
    }

    /**
     * Stores the list as given; a null here becomes an empty list on the next getmPlaylists call.
     */
    public void setPlaylists(ArrayList<Playlist> mPlaylists) {
        this.mPlaylists = mPlaylists;
    }

    /**
     * Counts playlist IDs, not loaded Playlist objects; three IDs with none loaded still gives 3.
     */
    public int getPlaylists() {
        return playlists.size();
    }

    public Playlist getSelectedPlaylist() {
        return mSelectedPlaylist;
    }

    public void setmSelectedPlaylist(Playlist mSelectedPlaylist) {
        DJPage.mSelectedPlaylist = mSelectedPlaylist;
    }

    /**
     * Uses the JSON $id, while equals and getSponsoredCampaignId use the inherited id field.
     */
    @Override
    public String getId() {
        return $id;
    }

    @Override
    public boolean isHideTitle() {
        return false;
    }

    @Override
    public boolean isFollowed() {
        return mFollowed;
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        this.mFollowed = isFollowed;
    }

    @Override
    public String getFollowItemId() {
        return getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        String title;

        // device language: 1 is Spanish, anything else falls back to English
        switch (LocaleUtil.getDeviceLanguage()) {
            case 1:
                title = getTitleSpanish();
                break;
            case 0:
            default:
                title = getTitleEnglish();
        }
        return title;
    }

    /**
     * Same language rule as getTitle: code 1 gives Spanish, any other code English.
     */
    @Override
    public String getSecondaryTitle() {
        String title;
        switch (LocaleUtil.getDeviceLanguage()) {
            case 1:
                title = getSecondaryTitleSpanish();
                break;
            case 0:
            default:
                title = getSecondaryTitleEnglish();
        }
        return title;
    }

    /**
     * Two pages match when both inherited ids are non-empty and equal; otherwise the superclass
     * equality decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DJPage) {
            DJPage djPage = (DJPage) o;
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(djPage.id) && djPage.id.equals(id)) {
                return true;
            }
        }
        return super.equals(o);
    }

    /*Explore Item*/
    @Override
    public boolean shouldHideTitle() {
        return false;
    }

    @Override
    public boolean isStationFeatured() {
        return isFeatured;
    }

    @Override
    public boolean isFeatured() {
        return isFeatured;
    }

    @Override
    public String getExploreImage() {
        return getExploreImagery() != null ? getExploreImagery().getImageUrl() : null;
    }

    @Override
    public String getType(Resources resources) {
        return resources.getString(R.string.mood_activity);
    }

    @Override
    public String getSearchListImage() {
        return null;
    }

    /**
     * Write order fixes the parcel layout and must match the Parcel constructor; isFeatured is
     * stored as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.$id);
        dest.writeString(this.city);
        dest.writeStringList(this.playlists);
        dest.writeByte(isFeatured ? (byte) 1 : 0);
        dest.writeString(this.titleEnglish);
        dest.writeString(this.titleSpanish);
        dest.writeParcelable(this.exploreImagery, 0);
        dest.writeParcelable(this.detailViewImagery, 0);
        dest.writeString(this.secondaryTitleEnglish);
        dest.writeString(this.secondaryTitleSpanish);
        dest.writeInt(this.order);
        dest.writeTypedList(this.mPlaylists);
    }

    @Override
    public boolean matchSearch(String searchedText) {
        return false;
    }

    public String getBannerAdUnitId() {
        return mSelectedPlaylist == null ? null : mSelectedPlaylist.getBannerAdUnitId();
    }

    /**
     * Orders pages ascending by order; comparing the ints as doubles gives the same result.
     */
    public int compareTo(DJPage another) {
        return Double.compare(this.getOrder(), another.getOrder());
    }

    /**
     * Expects a selected playlist; when it has no share image link, an empty string is returned
     * instead of null.
     */
    @Override
    public String getFacebookImageLink() {
        return getSelectedPlaylist().getFacebookShareImageLink() != null ? getSelectedPlaylist().getFacebookShareImageLink() : "";
    }

    @Override
    public String getFacebookShareLink(final Context context) {
        // Fills the share string with the selected playlist's title first and this page's
        // localized title second.
        return context.getString(R.string.share_dj_station_facebook, getSelectedPlaylist().getTitle(), getTitle());
    }

    @Override
    public String getTwitterShareLink(final Context context) {
        // Same arguments, in the same order, as the Facebook text.
        return context.getString(R.string.share_dj_station_twitter, getSelectedPlaylist().getTitle(), getTitle());
    }
}
