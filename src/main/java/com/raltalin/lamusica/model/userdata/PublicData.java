/*
 * Holds the user's public profile fields (birthdate, zipcode, gender, email, userId and
 * emailUpdates) as a Parcelable whose write and read sequences must stay in step.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;

public class PublicData extends BaseItem {
    public String birthdate;
    public String zipcode;
    public String gender;
    public String email;
    public int userId;
    public boolean emailUpdates;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.birthdate);
        dest.writeString(this.zipcode);
        dest.writeString(this.gender);
        dest.writeString(this.email);
        dest.writeInt(this.userId);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.emailUpdates ? (byte) 1 : (byte) 0);
    }

    public PublicData() {
    }

    /**
     * Reads the strings, the int and the byte in the same order writeToParcel writes them.
     */
    protected PublicData(Parcel in) {
        super(in);
        this.birthdate = in.readString();
        this.zipcode = in.readString();
        this.gender = in.readString();
        this.email = in.readString();
        this.userId = in.readInt();
        // Any non-zero byte reads back as true, so the 1 written above restores true and 0
        // restores false.
        this.emailUpdates = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PublicData> CREATOR = new Parcelable.Creator<PublicData>() {
        @Override
        public PublicData createFromParcel(Parcel source) {
            return new PublicData(source);
        }

        @Override
        public PublicData[] newArray(int size) {
            return new PublicData[size];
        }
    };
}
