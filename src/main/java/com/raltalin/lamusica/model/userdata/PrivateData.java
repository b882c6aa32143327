/*
 * Holds the user's private account fields, braintreeID and userId, as a Parcelable.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;

public class PrivateData extends BaseItem {
    public String braintreeID;
    public int userId;

    public PrivateData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is BaseItem's fields, then braintreeID, then userId; the parcel constructor must
        // read in this same order or values shift into the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.braintreeID);
        dest.writeInt(this.userId);
    }

    protected PrivateData(Parcel in) {
        super(in);
        this.braintreeID = in.readString();
        this.userId = in.readInt();
    }

    public static final Parcelable.Creator<PrivateData> CREATOR = new Parcelable.Creator<PrivateData>() {
        @Override
        public PrivateData createFromParcel(Parcel source) {
            return new PrivateData(source);
        }

        @Override
        public PrivateData[] newArray(int size) {
            return new PrivateData[size];
        }
    };
}
