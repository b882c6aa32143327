/*
 * Gson model of one page of videos: the VideoData list, pagination and a status string. isSuccess
 * treats only a non-empty status equal to "OK", ignoring case, as success. This response type is
 * not Parcelable.
 */
package com.raltalin.lamusica.model.video;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VideoListResponse {

    private static final String STATUS_OK = "OK";

    @Expose
    @SerializedName("data")
    public List<VideoData> data = new ArrayList<VideoData>();

    @Expose
    @SerializedName("pagination")
    public Pagination pagination;

    @Expose
    @SerializedName("status")
    public String status;

    public boolean isSuccess() {
        return !TextUtils.isEmpty(status) && STATUS_OK.equalsIgnoreCase(status);
    }
}
