/*
 * Models a video's short preview as three nested levels: Preview holds Portrait, which holds a
 * File.Stream. The preview's HLS address is therefore reached through getPortrait(), then
 * getVideo(), then getM3u8(), and any link can be null when its JSON key is missing. Each level is
 * Parcelable and writes the next one as a nested parcelable.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video's short preview: its portrait video stream.
 */
public class Preview implements Parcelable {

    @SerializedName("portrait")
    public Portrait portrait;

    public Preview() {
    }

    public Portrait getPortrait() {
        return portrait;
    }

    /**
     * The portrait preview: its video stream.
     */
    public static class Portrait implements Parcelable {
        /**
         * Reusing File.Stream means the JSON under portrait is shaped {"video": {"m3u8": ...}}.
         */
        @SerializedName("video")
        public File.Stream video;

        public Portrait() {
        }

        public File.Stream getVideo() {
            return video;
        }

        protected Portrait(Parcel in) {
            // Uses the File.Stream class loader, since the nested type lives in File. A null
            // written by writeToParcel comes back as null.
            video = in.readParcelable(File.Stream.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(video, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Portrait> CREATOR = new Parcelable.Creator<Portrait>() {
            public Portrait createFromParcel(Parcel in) {
                return new Portrait(in);
            }

            public Portrait[] newArray(int size) {
                return new Portrait[size];
            }
        };
    }

    protected Preview(Parcel in) {
        // Rebuilds the Portrait, which in turn rebuilds its Stream, so one call restores the whole
        // chain.
        portrait = in.readParcelable(Portrait.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed down, so both nested levels are written under the same conditions.
        dest.writeParcelable(portrait, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Preview> CREATOR = new Parcelable.Creator<Preview>() {
        public Preview createFromParcel(Parcel in) {
            return new Preview(in);
        }

        public Preview[] newArray(int size) {
            return new Preview[size];
        }
    };
}
