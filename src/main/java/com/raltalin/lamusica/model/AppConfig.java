/*
 * Holds app-wide settings: setValues pulls them from the Firebase Remote Config instance kept
 * statically on MainActivity, converting numeric keys with Integer.parseInt, and the getters
 * expose them. The object also travels between components as a Parcelable. writeToParcel and the
 * Parcel constructor walk the same field sequence: this class's own fields first, then the
 * inherited BaseItem fields written directly rather than through the superclass methods, then the
 * two public zone ids. Any new field must be placed at the same spot in both methods.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raltalin.lamusica.ui.activity.MainActivity;

public class AppConfig extends BaseItem implements Parcelable{
    private String termsAndConditionsURL;
    private String baseURL;
    private int heavyUser;
    private int lightUser;
    private int exploreInteractions;
    private int newUserInteractions;
    private int lightUserInteractions;
    private int heavyUserInteractions;
    private String listViewAndroidImageAdUnitId;
    private String fallbackAndroidImageAdUnitId;
    private String listViewAndroidVideoAdUnitId;
    private String fallbackAndroidVideoAdUnitId;
    private String facebookShareImageLink;
    private String shareLink;
    private int companionAdCount;
    private int companionAdFrequency;
    private String companionAdStationId;
    private String companionsAdsBaseURL;
    private String videoBaseURL;

    /**
     * Public and only carried through the parcel, where they are written last, after the inherited
     * fields.
     */
    @SuppressWarnings("unused")
    public String listViewAndroidVideoZoneID;
    @SuppressWarnings("unused")
    public String fallbackVideoAndroidZoneID;


    /**
     * Static accessor that returns the same CREATOR instance declared below.
     */
    public static Creator<AppConfig> getCREATOR() {
        return CREATOR;
    }

    public String getFacebookShareImageLink() {
        return facebookShareImageLink;
    }

    /**
     * Only null triggers the built-in default link; an empty string is returned as is.
     */
    public String getShareLink() {
        return shareLink != null ? shareLink : "http://app.stations.example";
    }

    public String getFallbackAndroidImageAdUnitId() {
        return fallbackAndroidImageAdUnitId;
    }

    public String getFallbackAndroidVideoAdUnitId() {
        return fallbackAndroidVideoAdUnitId;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsURL;
    }

    public int getHeavyUser() {
        return heavyUser;
    }

    public int getLightUser() {
        return lightUser;
    }

    public int getExploreInteractions() {
        return exploreInteractions;
    }

    public int getNewInteractions() {
        return newUserInteractions;
    }

    public int getLightInteractions() {
        return lightUserInteractions;
    }

    public int getHeavyInteractions() {
        return heavyUserInteractions;
    }

    public String getListViewAndroidImageAdUnitId() {
        return listViewAndroidImageAdUnitId;
    }

    public String getListViewAndroidVideoAdUnitId() {
        return listViewAndroidVideoAdUnitId;
    }

    public String getCompanionsAdsBaseURL() {
        return companionsAdsBaseURL;
    }

    public String getCompanionAdStationId() {
        return companionAdStationId;
    }

    public int getCompanionAdFrequency() {
        return companionAdFrequency;
    }


    public int getCompanionAdCount() {
        return companionAdCount;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getVideoBaseURL() {
        return videoBaseURL;
    }

    /**
     * Overwrites the remote-config-backed fields in order. MainActivity.mFirebaseRemoteConfig must
     * be non-null before this runs, or the first getString throws NullPointerException. Each
     * numeric key goes through Integer.parseInt, so "12" becomes 12, while an empty or non-numeric
     * string throws NumberFormatException. When that happens, fields set before the failing key
     * keep their new values and the rest keep their old ones. Example: if heavyUser fails,
     * termsAndConditionsURL and baseURL are already updated.
     */
    public void setValues(){
        FirebaseRemoteConfig mFirebaseRemoteConfig = MainActivity.mFirebaseRemoteConfig;
        termsAndConditionsURL = mFirebaseRemoteConfig.getString("termsAndConditionsURL");
        baseURL = mFirebaseRemoteConfig.getString("baseURL");
        heavyUser = Integer.parseInt(mFirebaseRemoteConfig.getString("heavyUser"));
        lightUser = Integer.parseInt(mFirebaseRemoteConfig.getString("lightUser"));
        newUserInteractions = Integer.parseInt(mFirebaseRemoteConfig.getString("newUserInteractions"));
        lightUserInteractions = Integer.parseInt(mFirebaseRemoteConfig.getString("lightUserInteractions"));
        heavyUserInteractions = Integer.parseInt(mFirebaseRemoteConfig.getString("heavyUserInteractions"));
        facebookShareImageLink = mFirebaseRemoteConfig.getString("facebookShareImageLink");
        shareLink = mFirebaseRemoteConfig.getString("shareLink");
        companionAdCount = Integer.parseInt(mFirebaseRemoteConfig.getString("companionAdCount"));
        companionAdFrequency = Integer.parseInt(mFirebaseRemoteConfig.getString("companionAdFrequency"));
        companionAdStationId = mFirebaseRemoteConfig.getString("companionAdStationId");
        companionsAdsBaseURL = mFirebaseRemoteConfig.getString("companionsAdsBaseURL");
        videoBaseURL = mFirebaseRemoteConfig.getString("videoBaseURL");
    }

    @Override
    public String toString() {
        // Lists this class's own fields only; the inherited BaseItem fields and the two zone ids
        // are left out.
        return "AppConfig{" +
                "baseURL='" + baseURL + '\'' +
                ", termsAndConditionsURL='" + termsAndConditionsURL + '\'' +
                ", heavyUser=" + heavyUser +
                ", lightUser=" + lightUser +
                ", exploreInteractions=" + exploreInteractions +
                ", newUserInteractions=" + newUserInteractions +
                ", lightUserInteractions=" + lightUserInteractions +
                ", heavyUserInteractions=" + heavyUserInteractions +
                ", listViewAndroidImageAdUnitId='" + listViewAndroidImageAdUnitId + '\'' +
                ", fallbackAndroidImageAdUnitId='" + fallbackAndroidImageAdUnitId + '\'' +
                ", listViewAndroidVideoAdUnitId='" + listViewAndroidVideoAdUnitId + '\'' +
                ", fallbackAndroidVideoAdUnitId='" + fallbackAndroidVideoAdUnitId + '\'' +
                ", facebookShareImageLink='" + facebookShareImageLink + '\'' +
                ", shareLink='" + shareLink + '\'' +
                ", companionAdCount=" + companionAdCount +
                ", companionAdFrequency=" + companionAdFrequency +
                ", companionAdStationId='" + companionAdStationId + '\'' +
                ", companionsAdsBaseURL='" + companionsAdsBaseURL + '\'' +
                ", videoBaseURL='" + videoBaseURL + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor must read the same types
        // in the same order, or every later value lands in the wrong field. Example: swapping
        // heavyUser and lightUser here but not there silently exchanges their values.
        dest.writeString(this.termsAndConditionsURL);
        dest.writeString(this.baseURL);
        dest.writeInt(this.heavyUser);
        dest.writeInt(this.lightUser);
        dest.writeInt(this.exploreInteractions);
        dest.writeInt(this.newUserInteractions);
        dest.writeInt(this.lightUserInteractions);
        dest.writeInt(this.heavyUserInteractions);
        dest.writeString(this.listViewAndroidImageAdUnitId);
        dest.writeString(this.fallbackAndroidImageAdUnitId);
        dest.writeString(this.listViewAndroidVideoAdUnitId);
        dest.writeString(this.fallbackAndroidVideoAdUnitId);
        dest.writeString(this.facebookShareImageLink);
        dest.writeString(this.shareLink);
        dest.writeInt(this.companionAdCount);
        dest.writeInt(this.companionAdFrequency);
        dest.writeString(this.companionAdStationId);
        dest.writeString(this.companionsAdsBaseURL);
        dest.writeString(this.videoBaseURL);

        // Inherited fields are written inline instead of through super.writeToParcel, so their
        // order must follow BaseItem's writeToParcel and Parcel constructor by hand.
        dest.writeStringArray(this.ancestors);
        dest.writeString(this.createdAt);
        dest.writeString(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.schemaId);
        dest.writeInt(this.structureId);
        dest.writeString(this.updatedAt);
        // The zone ids are read back in this same order: fallback first, then list view.
        dest.writeString(this.fallbackVideoAndroidZoneID);
        dest.writeString(this.listViewAndroidVideoZoneID);

    }

    /**
     * Leaves every field at its default; setValues or the parcel path fills it.
     */
    public AppConfig() {
    }

    /**
     * Implicitly calls the no-arg BaseItem constructor and then restores the inherited fields
     * itself, mirroring writeToParcel step by step.
     */
    private AppConfig(Parcel in) {
        this.termsAndConditionsURL = in.readString();
        this.baseURL = in.readString();
        this.heavyUser = in.readInt();
        this.lightUser = in.readInt();
        this.exploreInteractions = in.readInt();
        this.newUserInteractions = in.readInt();
        this.lightUserInteractions = in.readInt();
        this.heavyUserInteractions = in.readInt();
        this.listViewAndroidImageAdUnitId = in.readString();
        this.fallbackAndroidImageAdUnitId = in.readString();
        this.listViewAndroidVideoAdUnitId = in.readString();
        this.fallbackAndroidVideoAdUnitId = in.readString();
        this.facebookShareImageLink = in.readString();
        this.shareLink = in.readString();
        this.companionAdCount = in.readInt();
        this.companionAdFrequency = in.readInt();
        this.companionAdStationId = in.readString();
        this.companionsAdsBaseURL = in.readString();
        this.videoBaseURL = in.readString();

        // createStringArray pairs with writeStringArray and gives back null when a null array was
        // written.
        this.ancestors = in.createStringArray();
        this.createdAt = in.readString();
        this.id = in.readString();
        this.index = in.readInt();
        this.schemaId = in.readString();
        this.structureId = in.readInt();
        this.updatedAt = in.readString();
        this.fallbackVideoAndroidZoneID = in.readString();
        this.listViewAndroidVideoZoneID = in.readString();

    }

    /**
     * Static factory that Android requires to rebuild AppConfig objects. It hides
     * BaseItem.CREATOR, so unparceling as AppConfig reads the full layout above.
     */
    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };
}
