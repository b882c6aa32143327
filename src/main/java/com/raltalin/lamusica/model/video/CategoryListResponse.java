/*
 * Holds one page of categories as Gson parses it: a status string, the Category list and
 * pagination details. isSuccess is the check for whether the rest can be used. The object is
 * Parcelable, and its Parcel constructor reads status, list and pagination in the order
 * writeToParcel writes them.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryListResponse implements Parcelable {

    private static final String STATUS_OK = "OK";

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("data")
    public List<Category> data = new ArrayList<Category>();

    @Expose
    @SerializedName("pagination")
    public Pagination pagination;

    public CategoryListResponse() {
    }

    /**
     * isEmpty rules out null and "" before comparing. The comparison ignores case, so "OK", "ok"
     * and "Ok" all count as success.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(status) && status.equalsIgnoreCase(STATUS_OK);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        // The list is written as typed Category entries. The constructor reads it back with
        // Category.CREATOR into a new list.
        dest.writeTypedList(this.data);
        dest.writeParcelable(this.pagination, flags);
    }

    protected CategoryListResponse(Parcel in) {
        this.status = in.readString();
        this.data = in.createTypedArrayList(Category.CREATOR);
        // Pagination is read with its own class loader, matching the writeParcelable call above.
        this.pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Parcelable.Creator<CategoryListResponse> CREATOR = new Parcelable.Creator<CategoryListResponse>() {
        @Override
        public CategoryListResponse createFromParcel(Parcel source) {
            return new CategoryListResponse(source);
        }

        @Override
        public CategoryListResponse[] newArray(int size) {
            return new CategoryListResponse[size];
        }
    };
}
