package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video category: its id, title, colour (#rrggbb) and whether the user filters by it.
 */
public class Category implements Parcelable {

    /**
     * The response gives the id as an object, {"$oid": ...}, not as a plain string.
     */
    @SerializedName("_id")
    public Id id;
    @SerializedName("title")
    public String title;
    @SerializedName("color")
    public String color;
    /**
     * false when the response has no "selected".
     */
    @SerializedName("selected")
    public boolean selected;

    public Category() {
    }

    /**
     * The category's id, as the video API takes it in a list of categories.
     */
    @Override
    public String toString() {
        // A category without an id gives "" rather than "null". An Id with no $oid still gives
        // null.
        return id != null ? id.get() : "";
    }

    protected Category(Parcel in) {
        // Id's class loader is passed because Id is this app's own Parcelable.
        this.id = in.readParcelable(Id.class.getClassLoader());
        this.title = in.readString();
        this.color = in.readString();
        // The boolean is parcelled as one byte: 1 is true, 0 is false.
        this.selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        dest.writeString(this.title);
        dest.writeString(this.color);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
