/*
 * One weighted genre inside an AlgorithmicStation, also usable as a mix station item. Its value
 * decides which genre supplies the station image. The title and ID are kept under two field
 * spellings each, and the object is carried through Parcel.
 */
package com.raltalin.lamusica.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.MixStationItem;

public class AlgorithmicStationGenre extends BaseItem implements MixStationItem {

    public String title;
    public String editorialID;
    public String editorialId;
    /**
     * Compared across a station's genres to choose the image genre, where the highest value wins.
     */
    public int value;
    /**
     * The constructor that takes arguments sets this equal to value; the no-argument path leaves
     * it 0.
     */
    public int weight;
    public String name;
    public static final Parcelable.Creator<AlgorithmicStationGenre> CREATOR = new Parcelable.Creator<AlgorithmicStationGenre>() {
        @Override
        public AlgorithmicStationGenre createFromParcel(Parcel source) {
            return new AlgorithmicStationGenre(source);
        }

        @Override
        public AlgorithmicStationGenre[] newArray(int size) {
            return new AlgorithmicStationGenre[size];
        }
    };

    /**
     * Fills both spellings of the ID and both title fields, and copies value into weight, so
     * either spelling reads the same data.
     */
    public AlgorithmicStationGenre(String editorialID, String title, int value) {
        this.editorialID = editorialID;
        this.editorialId = editorialID;
        this.title = title;
        this.name = title;
        this.value = value;
        this.weight = value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields, then title, both ID spellings, value and weight;
     * AlgorithmicStationGenre(Parcel) reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.editorialID);
        dest.writeString(this.editorialId);
        dest.writeInt(this.value);
        dest.writeInt(this.weight);
    }

    public AlgorithmicStationGenre() {

    }


    protected AlgorithmicStationGenre(Parcel in) {
        super(in);
        this.title = in.readString();
        this.editorialID = in.readString();
        this.editorialId = in.readString();
        this.value = in.readInt();
        this.weight = in.readInt();
    }


    /**
     * AlgorithmicStation matches this title against catalogue mix titles, ignoring case.
     */
    @Override
    public String getMixTitle() {
        return title;
    }

    @Override
    public String getMixImage() {
        return null;
    }

    @Override
    public void setMixValue(int value) {

    }

    @Override
    public int getMixValue() {
        return value;
    }

    @Override
    public String getEditorialId() {
        return null;
    }
}
