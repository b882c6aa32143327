/*
 * A station brand model that carries bilingual display, sharing and ad-unit text, image buckets
 * and transition timings, and plugs into explore, search, follow, feature, share and ad lists
 * through the interfaces it implements. Language-dependent getters pick English or Spanish from
 * the device language code, with English for any code other than 1. Image getters read from the
 * current bucket, which stays null until a setCurrentBucket overload finds a match, so they return
 * null or zero before that. The class is Parcelable, and its parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.raltalin.lamusica.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.ads.AdsManager;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.storage.BucketManager;
import com.raltalin.lamusica.util.LocaleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Brand extends ExploreBase implements AdsManager.AdsItem, Followable, Featured, Shareable, Searchable {

    /**
     * Fallback in seconds used when a stored transition duration is exactly zero; 0.5 becomes 500
     * ms after DURATION_FACTOR is applied.
     */
    private static final float DEFAULT_TRANSITION_DURATION = 0.5f;

    /**
     * Multiplier that turns durations kept in seconds into whole milliseconds.
     */
    public static final int DURATION_FACTOR = 1000;

    /**
     * Rebuilds a Brand through the protected parcel constructor, which reads the superclass fields
     * first and then this class's fields.
     */
    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    private String callSign;
    private float artistTransitionDuration = DEFAULT_TRANSITION_DURATION;
    private float backgroundTransitionDuration = DEFAULT_TRANSITION_DURATION;
    /**
     * mDefaultImages and defaultBrandImages are separate lists with separate setters; BrandData
     * reads and copies only defaultBrandImages, and only that one is parcelled.
     */
    private ArrayList<DefaultBrandImage> mDefaultImages;
    private boolean isFeatured;
    private String title;
    private int order;
    private String primaryGenreEnglish;
    private String city;
    private String stationDescriptionEnglish;
    private String stationDescriptionSpanish;
    private String primaryGenreSpanish;
    private String scanGenresColorCode;
    private boolean hideTitle;
    private String secondaryTitleEnglish;
    private String secondaryTitleSpanish;
    private String androidVideoInterstitialAdUnitId;
    private String androidImageInterstitialAdUnitId;
    private String androidBannerAdUnitId;
    private String twitterEnglishText;
    private String twitterSpanishText;
    private String facebookEnglishText;
    private String facebookSpanishText;
    private boolean isSponsored;
    /**
     * Bucket count as delivered with the data and returned by getBucketCount; nothing here checks
     * it against the size of mBuckets.
     */
    private int imageBuckets;
    private String facebookShareImageLink;

    public String streamURL;
    public String latitude;
    public String longitude;
    public String stationId;
    public ArrayList<DefaultBrandImage> defaultBrandImages;
    public boolean followed;
    public int loaderId;
    public int loaderIdForgroundImgs;

    /**
     * Bucket whose images feed the foreground and background getters; chosen from mBuckets by one
     * of the setCurrentBucket overloads.
     */
    private Bucket mCurrentBucket;
    private ArrayList<Bucket> mBuckets;
    private BaseImage exploreImagery;
    private BaseImage detailViewImagery;

    public Brand() {
    }

    public String getFacebookShareImageLink() {
        return facebookShareImageLink;
    }

    private String $id;
    private String callSignId;

    public String getStreamURL() {
        return streamURL;
    }

    public String getCallSign() {
        return callSign;
    }

    /**
     * Shared generator for random bucket assignment and random image sampling.
     */
    private final Random mRand = new Random();

    /**
     * Reads mirror writeToParcel field for field; moving or adding a read without the matching
     * write shifts every later value. isFeatured, facebookShareImageLink, mDefaultImages, both
     * imagery objects, followed and the current bucket are not in the parcel, so a rebuilt copy
     * has their defaults and needs setCurrentBucket again before image getters return anything.
     */
    protected Brand(Parcel in) {
        super(in);
        callSign = in.readString();
        artistTransitionDuration = in.readFloat();
        backgroundTransitionDuration = in.readFloat();
        title = in.readString();
        order = in.readInt();
        primaryGenreEnglish = in.readString();
        city = in.readString();
        $id = in.readString();
        stationDescriptionEnglish = in.readString();
        stationDescriptionSpanish = in.readString();
        primaryGenreSpanish = in.readString();
        scanGenresColorCode = in.readString();
        hideTitle = in.readByte() != 0;
        callSignId = in.readString();
        secondaryTitleEnglish = in.readString();
        secondaryTitleSpanish = in.readString();
        androidVideoInterstitialAdUnitId = in.readString();
        androidBannerAdUnitId = in.readString();
        twitterEnglishText = in.readString();
        twitterSpanishText = in.readString();
        facebookEnglishText = in.readString();
        facebookSpanishText = in.readString();
        imageBuckets = in.readInt();
        mBuckets = in.createTypedArrayList(Bucket.CREATOR);
        isSponsored = in.readByte() != 0;
        androidImageInterstitialAdUnitId = in.readString();
        streamURL = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        stationId = in.readString();
        defaultBrandImages = in.createTypedArrayList(DefaultBrandImage.CREATOR);
        loaderId = in.readInt();
        loaderIdForgroundImgs = in.readInt();
    }

    @Override
    public boolean isFeatured() {
        return isFeatured;
    }

    public int getArtistTransitionDuration() {
        // Converts seconds to milliseconds with truncation, e.g. 1.25 gives 1250 and an unset 0
        // gives 500.
        return (int) (getTransitionDuration(artistTransitionDuration) * DURATION_FACTOR);
    }

    public int getBackgroundTransitionDuration() {
        return (int) (getTransitionDuration(backgroundTransitionDuration) * DURATION_FACTOR);
    }

    /**
     * Only an exact zero is replaced; negative values pass through unchanged.
     */
    private float getTransitionDuration(float transitionDuration) {
        return transitionDuration == 0.0f ? DEFAULT_TRANSITION_DURATION : transitionDuration;
    }

    @Override
    public String getTitle() {
        return title;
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
    public String getSecondaryTitle() {
        // Language code 1 selects Spanish; 0 and every other code fall back to English.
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
    public boolean shouldHideTitle() {
        return hideTitle;
    }

    @Override
    public boolean isStationFeatured() {
        return isFeatured;
    }

    @Override
    public String getExploreImage() {
        // Null when no explore imagery has been set, so callers must handle a null URL.
        return exploreImagery != null ? exploreImagery.getImageUrl() : null;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public String getDescription() {
        // Same language rule as getSecondaryTitle: code 1 gives the Spanish description, any other
        // code the English one.
        switch (LocaleUtil.getDeviceLanguage()) {
        case 0:
            return getStationDescriptionEnglish();
        case 1:
            return getStationDescriptionSpanish();
        default:
            return getStationDescriptionEnglish();
        }
    }

    public String get$id() {
        return $id;
    }

    public int getOrder() {
        return order;
    }

    public String getPrimaryGenreEnglish() {
        return primaryGenreEnglish;
    }

    public String getCity() {
        return city;
    }

    public String getStationDescriptionEnglish() {
        return stationDescriptionEnglish;
    }

    public String getStationDescriptionSpanish() {
        return stationDescriptionSpanish;
    }

    public String getPrimaryGenreSpanish() {
        return primaryGenreSpanish;
    }

    @Override
    public boolean isHideTitle() {
        return hideTitle;
    }

    @Override
    public boolean isSponsored() {
        return isSponsored;
    }

    /**
     * Returns the inherited id field rather than a separate campaign field.
     */
    public String getSponsoredCampaignId() {
        return id;
    }

    /**
     * Both counts are 0 until a current bucket is chosen.
     */
    public int getForegroundImageCount() {
        return mCurrentBucket == null ? 0 : mCurrentBucket.getForegroundImageCount();
    }

    public int getBackgroundImageCount() {
        return mCurrentBucket == null ? 0 : mCurrentBucket.getBackgroundImageCount();
    }

    public List<BrandImage> getForegroundImages() {
        return mCurrentBucket == null ? null : mCurrentBucket.getForegroundImages();
    }

    public void setBuckets(ArrayList<Bucket> buckets) {
        this.mBuckets = buckets;
    }

    public ArrayList<Bucket> getBuckets() {
        return mBuckets;
    }

    public String getScanGenresColorCode() {
        return scanGenresColorCode;
    }

    public void setScanGenresColorCode(String scanGenresColorCode) {
        this.scanGenresColorCode = scanGenresColorCode;
    }

    public String getCallSignId() {
        return callSignId;
    }

    public String getSecondaryTitleEnglish() {
        return secondaryTitleEnglish;
    }

    public String getSecondaryTitleSpanish() {
        return secondaryTitleSpanish;
    }

    @Override
    public String getVideoAdUnitId() {
        return androidVideoInterstitialAdUnitId;
    }

    @Override
    public String getImageAdUnitId() {
        return androidImageInterstitialAdUnitId;
    }

    public String getBannerAdUnitId() {
        return androidBannerAdUnitId;
    }

    public String getTwitterEnglishText() {
        return twitterEnglishText;
    }

    public String getTwitterSpanishText() {
        return twitterSpanishText;
    }

    public String getFacebookEnglishText() {
        return facebookEnglishText;
    }

    public String getFacebookSpanishText() {
        return facebookSpanishText;
    }

    public List<BrandImage> getBackgroundImages() {
        return mCurrentBucket == null ? null : mCurrentBucket.getBackgroundImages();
    }

    public BaseImage getExploreImagery() {
        return exploreImagery;
    }

    public BaseImage getDetailViewImagery() {
        return detailViewImagery;
    }

    /**
     * Lists longer than 10 are cut down to exactly 10 entries drawn at random with replacement, so
     * an image can repeat and the order is random; lists of 10 or fewer, and null, are returned as
     * given. For example, 25 background images yield 10 picks from indices 0 to 24.
     */
    public List<BrandImage> getBrandImageSublist(boolean isForeground) {
        List<BrandImage> brandImages = (isForeground) ? getForegroundImages() : getBackgroundImages();
        if (brandImages != null && brandImages.size() > 10) {
            List<BrandImage> smallerImages = new ArrayList<BrandImage>();
            while (smallerImages.size() < 10) {
                smallerImages.add(brandImages.get(mRand.nextInt(brandImages.size())));
            }
            return smallerImages;
        }
        return brandImages;
    }

    public ArrayList<DefaultBrandImage> getDefaultImages() {
        return mDefaultImages;
    }

    /**
     * Equality rests on the call sign: a non-empty call sign is compared with another Brand's call
     * sign or a Radio's callsign, and against a StationExplore the call sign only needs to be
     * non-null to be compared with getCallSing. An empty or null call sign against a Brand or
     * Radio falls through to the superclass equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Brand && !TextUtils.isEmpty(this.callSign)) {
            return this.callSign.equals(((Brand) o).callSign);
        } else if (o instanceof Radio && !TextUtils.isEmpty(this.callSign)) {
            return this.callSign.equals(((Radio) o).callsign);
        } else if (o instanceof Brand && !TextUtils.isEmpty(this.callSign)) {
            return !TextUtils.isEmpty(((Brand) o).getCallSign()) && this.callSign.equals(((Brand) o).getCallSign());
        } else if (o instanceof StationExplore) {
            return this.callSign != null && this.callSign.equals(((StationExplore) o).getCallSing());
        }

        return super.equals(o);
    }

    public void setDefaultImages(ArrayList<DefaultBrandImage> defaultImages) {
        this.mDefaultImages = defaultImages;
    }

    public void setDefaultBrandImages(ArrayList<DefaultBrandImage> defaultImages) {
        this.defaultBrandImages = defaultImages;
    }

    public int getBucketCount() {
        return imageBuckets;
    }

    /**
     * Searches by bucket number, not list index; when no bucket matches or mBuckets is null, the
     * previous current bucket is kept.
     */
    public void setCurrentBucket(int bucketNumber) {
        if (mBuckets != null) {
            for (Bucket bucket : mBuckets) {
                if (bucketNumber == bucket.getBucketNumber()) {
                    mCurrentBucket = bucket;
                    break;
                }
            }
        }
    }

    /**
     * Reads the bucket index that BucketManager stored for this call sign; a value outside 0 to
     * size-1 is replaced by a random index that is saved back, so the station keeps the same
     * bucket on later calls. With three buckets and a stored 5, a new index from 0 to 2 is drawn
     * and saved. An empty list draws nextInt(1), saves 0, but sets no bucket.
     */
    public void setCurrentBucket(Context context) {
        if (mBuckets != null) {
            BucketManager bm = new BucketManager(context);
            int bucketNum = bm.getBucket(callSign);
            if (bucketNum < 0 || bucketNum >= mBuckets.size()) {
                bucketNum = mRand.nextInt((mBuckets.size() == 0 ? 1 : mBuckets.size()));
                bm.setBucket(callSign, bucketNum);
            }
            if (!mBuckets.isEmpty()) {
                mCurrentBucket = mBuckets.get(bucketNum);
            }
        }
    }

    public Bucket getCurrentBucket() {
        return mCurrentBucket;
    }

    /**
     * True while mBuckets is null, meaning no bucket list has been set or read yet.
     */
    public boolean loadBuckets() {
        return mBuckets == null;
    }

    public String getAndroidImageInterstitialAdUnitId() {
        return androidImageInterstitialAdUnitId;
    }

    /**
     * Shows only call sign and bucket state, for logging.
     */
    @Override
    public String toString() {
        return "Brand{" +
                "callsign='" + callSign + '\'' +
                ", mBuckets=" + mBuckets +
                ", imageBuckets=" + imageBuckets +
                ", mCurrentBucket=" + mCurrentBucket +
                "} ";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.callSign);
        dest.writeFloat(this.artistTransitionDuration);
        dest.writeFloat(this.backgroundTransitionDuration);
        dest.writeString(this.title);
        dest.writeInt(this.order);
        dest.writeString(this.primaryGenreEnglish);
        dest.writeString(this.city);
        dest.writeString(this.$id);
        dest.writeString(this.stationDescriptionEnglish);
        dest.writeString(this.stationDescriptionSpanish);
        dest.writeString(this.primaryGenreSpanish);
        dest.writeString(this.scanGenresColorCode);
        dest.writeByte(this.hideTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.callSignId);
        dest.writeString(this.secondaryTitleEnglish);
        dest.writeString(this.secondaryTitleSpanish);
        dest.writeString(this.androidVideoInterstitialAdUnitId);
        dest.writeString(this.androidBannerAdUnitId);
        dest.writeString(this.twitterEnglishText);
        dest.writeString(this.twitterSpanishText);
        dest.writeString(this.facebookEnglishText);
        dest.writeString(this.facebookSpanishText);
        dest.writeInt(this.imageBuckets);
        dest.writeTypedList(this.mBuckets);
        dest.writeByte(this.isSponsored ? (byte) 1 : (byte) 0);
        dest.writeString(this.androidImageInterstitialAdUnitId);
        dest.writeString(this.streamURL);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.stationId);
        dest.writeTypedList(this.defaultBrandImages);
        dest.writeInt(this.loaderId);
        dest.writeInt(this.loaderIdForgroundImgs);
    }

    @Override
    public boolean matchSearch(String textInput) {
        return !TextUtils.isEmpty(getTitle()) ? getTitle().toLowerCase().contains(textInput) : false;
    }

    @Override
    public String getFacebookImageLink() {
        return "";
    }

    @Override
    public String getFacebookShareLink(Context context) {
        return getFacebookText();
    }

    public String getFacebookText() {
        String text;

        switch (LocaleUtil.getDeviceLanguage()) {
        case 0:
            text = getFacebookEnglishText();
            break;
        case 1:
            text = getFacebookSpanishText();
            break;
        default:
            text = getFacebookEnglishText();
        }

        return text;
    }

    @Override
    public String getTwitterShareLink(Context context) {
        return getTwitterText();
    }

    public String getTwitterText() {
        String text;

        switch (LocaleUtil.getDeviceLanguage()) {
        case 0:
            text = getTwitterEnglishText();
            break;
        case 1:
            text = getTwitterSpanishText();
            break;
        default:
            text = getTwitterEnglishText();
        }

        return text;
    }

    public boolean haveValues() {
        // A brand counts as usable only when title, city and stream URL are all non-null; empty
        // strings still pass.
        return title != null && city != null && streamURL != null;
    }

    public int compareTo(Brand another) {
        // Compares the integer order fields, giving ascending order in a sort; Collections.sort in
        // BrandData is stable, so equal orders keep their input order.
        return Double.compare(getOrder(), another.getOrder());
    }

    @Override
    public String getFollowItemId() {
        return followed ? stationId : callSign;
    }

    @Override
    public boolean isFollowed() {
        return followed;
    }

    @Override
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
