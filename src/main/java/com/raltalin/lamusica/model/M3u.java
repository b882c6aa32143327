package com.raltalin.lamusica.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream URLs of a station's M3U playlist, and which one plays: the next one takes over when
 * a stream fails, and after the last comes the first again.
 */
public class M3u implements Parcelable {

    private final List<String> mStreamUrls = new ArrayList<>();
    /**
     * Index of the playing URL: 0 when the list is empty, otherwise always below its size.
     */
    private int mCurrent;

    public M3u() {
    }

    /**
     * Adds one line of the playlist; blank lines and comments (#EXTM3U, #EXTINF) are no streams.
     */
    public void addStreamUrls(String path) {
        // Example: " a.mp3 " is added as "a.mp3", while "#EXTINF:-1,News" and a null line are
        // skipped.
        String url = path == null ? "" : path.trim();
        if (!TextUtils.isEmpty(url) && !url.startsWith("#"))
            mStreamUrls.add(url);
    }

    public Uri getCurrentStream() {
        // null when no stream line was added.
        return mStreamUrls.isEmpty() ? null : Uri.parse(mStreamUrls.get(mCurrent));
    }

    public void setNextStream() {
        if (!mStreamUrls.isEmpty())
            mCurrent = (mCurrent + 1) % mStreamUrls.size();
    }

    protected M3u(Parcel in) {
        // Read in the order writeToParcel writes them: the list first, then the index.
        in.readStringList(mStreamUrls);
        mCurrent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mStreamUrls);
        dest.writeInt(mCurrent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<M3u> CREATOR = new Parcelable.Creator<M3u>() {
        public M3u createFromParcel(Parcel in) {
            return new M3u(in);
        }

        public M3u[] newArray(int size) {
            return new M3u[size];
        }
    };
}
