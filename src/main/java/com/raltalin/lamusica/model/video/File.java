/*
 * Models a video's full file as a nested portrait Stream whose m3u8 field holds the HLS playlist
 * address. Both levels are Parcelable, and the outer one writes the inner as a nested parcelable,
 * so the whole tree travels in one Parcel. Preview reuses Stream for its own video. Because the
 * name matches java.io.File, code that uses both must qualify one of them.
 */
package com.raltalin.lamusica.model.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A video's full file: its portrait stream.
 */
public class File implements Parcelable {

    /**
     * Null when the JSON has no portrait key, so callers must check it before reading the stream.
     */
    @SerializedName("portrait")
    public Stream portrait;

    public File() {
    }

    public Stream getPortrait() {
        return portrait;
    }

    /**
     * One stream of a video: its HLS playlist.
     */
    public static class Stream implements Parcelable {
        @SerializedName("m3u8")
        public String m3u8;

        public Stream() {
        }

        public String getM3u8() {
            // Null when the JSON has no m3u8 key.
            return m3u8;
        }

        protected Stream(Parcel in) {
            m3u8 = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(m3u8);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
            public Stream createFromParcel(Parcel in) {
                return new Stream(in);
            }

            public Stream[] newArray(int size) {
                return new Stream[size];
            }
        };
    }

    protected File(Parcel in) {
        // The Stream class loader lets the nested object be rebuilt, and a null written by
        // writeToParcel reads back as null.
        portrait = in.readParcelable(Stream.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on, so the nested Stream is written under the same conditions as
        // this object.
        dest.writeParcelable(portrait, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        public File[] newArray(int size) {
            return new File[size];
        }
    };
}
