/*
 * Models a followed video keyed by videoID and parcelled after its BaseItem fields. The id
 * constructor stamps updatedAt with the current time in the pattern UserData.sortFollowedVideos
 * parses, so videos can be ordered newest first.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raltalin.lamusica.model.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FollowedVideo extends BaseItem {
    public String videoID;

    @Override
    public boolean equals(Object object) {
        if (object instanceof FollowedVideo) {
            FollowedVideo video = (FollowedVideo) object;
            // Both ids must be non-empty and equal, so a video with a null or empty videoID
            // matches no FollowedVideo.
            return !TextUtils.isEmpty(videoID) && !TextUtils.isEmpty(video.videoID) && videoID.equals(video.videoID);
        }

        return super.equals(object);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.videoID);
    }

    public FollowedVideo() {
    }

    public FollowedVideo(String id) {
        videoID = id;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        updatedAt = sdf.format(new Date());
    }

    /**
     * Reads videoID after BaseItem's fields, mirroring the write order in writeToParcel.
     */
    protected FollowedVideo(Parcel in) {
        super(in);
        this.videoID = in.readString();
    }

    public static final Parcelable.Creator<FollowedVideo> CREATOR = new Parcelable.Creator<FollowedVideo>() {
        @Override
        public FollowedVideo createFromParcel(Parcel source) {
            return new FollowedVideo(source);
        }

        @Override
        public FollowedVideo[] newArray(int size) {
            return new FollowedVideo[size];
        }
    };
}
