/*
 * Related describes a video linked from another video, with a localized title and description,
 * categories and images. getAsVideo turns it into a minimal VideoData, so it can be passed where a
 * video is expected. It is parceled as id, title, description, categories and images, and the
 * Parcel constructor reads them back in that same order.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Related implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Expose
    @SerializedName("title")
    public Title title;

    /**
     * Leaves the choice of text to Title.get(), so the title field has to be set before this is
     * called.
     */
    public String getTitle() {
        return title.get();
    }

    @Expose
    @SerializedName("description")
    public Description description;

    @Expose
    @SerializedName("categories")
    public Categories categories;

    @Expose
    @SerializedName("images")
    public Images images;

    public Related() {
    }

    /**
     * Wraps the plain string id in a new Id through set$oid, the same way VideoData(String) builds
     * one. Only id, images and title are carried over. description and categories stay null in the
     * returned VideoData, and its lists start empty.
     */
    public VideoData getAsVideo() {
        VideoData v = new VideoData();
        Id i = new Id();
        i.set$oid(id);
        v.Id = i;
        v.images = images;
        v.title = title;
        return v;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested objects are written with flags 0 whatever flags the caller passes. Each is
        // read back below with its own class loader.
        dest.writeString(this.id);
        dest.writeParcelable(this.title, 0);
        dest.writeParcelable(this.description, 0);
        dest.writeParcelable(this.categories, 0);
        dest.writeParcelable(this.images, 0);
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    protected Related(Parcel in) {
        this.id = in.readString();
        this.title = in.readParcelable(Title.class.getClassLoader());
        this.description = in.readParcelable(Description.class.getClassLoader());
        this.categories = in.readParcelable(Categories.class.getClassLoader());
        this.images = in.readParcelable(Images.class.getClassLoader());
    }

    public static final Parcelable.Creator<Related> CREATOR = new Parcelable.Creator<Related>() {
        @Override
        public Related createFromParcel(Parcel source) {
            return new Related(source);
        }

        @Override
        public Related[] newArray(int size) {
            return new Related[size];
        }
    };
}
