/*
 * Holds a station session's id, its station id and three flags, which Gson reads from
 * station_session keys, and makes the session Parcelable. Two strings are written first and then
 * the three booleans as single bytes, and the Parcel constructor reads them back in that same
 * order.
 */
package com.raltalin.lamusica.model.musicgraph;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MusicGraphSession implements Parcelable {

    @SerializedName("station_session_id")
    public String sessionId;

    @SerializedName("station_id")
    public String stationId;

    @SerializedName("new_session")
    public boolean newSession;

    @SerializedName("station_session_dmca")
    public boolean stationSessionDmca;

    @SerializedName("station_session_country")
    public boolean stationSessionCountry;

    public MusicGraphSession() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeString(this.stationId);
        // Each flag is written as a byte: 1 for true and 0 for false.
        dest.writeByte(this.newSession ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stationSessionDmca ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stationSessionCountry ? (byte) 1 : (byte) 0);
    }

    protected MusicGraphSession(Parcel in) {
        this.sessionId = in.readString();
        this.stationId = in.readString();
        // Any non-zero byte reads as true, so the 1 and 0 written above map back exactly.
        this.newSession = in.readByte() != 0;
        this.stationSessionDmca = in.readByte() != 0;
        this.stationSessionCountry = in.readByte() != 0;
    }

    /**
     * Rebuilds sessions from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<MusicGraphSession> CREATOR = new Parcelable.Creator<MusicGraphSession>() {
        @Override
        public MusicGraphSession createFromParcel(Parcel source) {
            return new MusicGraphSession(source);
        }

        @Override
        public MusicGraphSession[] newArray(int size) {
            return new MusicGraphSession[size];
        }
    };
}
