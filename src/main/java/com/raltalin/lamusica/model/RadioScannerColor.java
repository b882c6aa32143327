/*
 * Holds the radios that share one color, with a cursor that steps through them in insertion order
 * and wraps back to the first. Both the list and the cursor position are parcelled, in that order.
 */
package com.raltalin.lamusica.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltalin.lamusica.model.player.Radio;

import java.util.ArrayList;

/**
 * Containing all the Radio for The Radio Scanner : Radio Station with the same color
 */


public class RadioScannerColor implements Parcelable {

    public static final Parcelable.Creator<RadioScannerColor> CREATOR = new Parcelable.Creator<RadioScannerColor>() {
        @Override
        public RadioScannerColor createFromParcel(Parcel source) {
            return new RadioScannerColor(source);
        }

        @Override
        public RadioScannerColor[] newArray(int size) {
            return new RadioScannerColor[size];
        }
    };

    /**
     * Public and mutable, so code outside this class can change it; stations keep the order in
     * which they were added.
     */
    public ArrayList<Radio> mRadioStations = new ArrayList<>();
    /**
     * Position of the current station in mRadioStations, starting at 0.
     */
    private int mStationIndex = 0;

    public RadioScannerColor() {
    }

    protected RadioScannerColor(Parcel data) {
        // Reads the list and then the index, in the order writeToParcel wrote them.
        mRadioStations = data.createTypedArrayList(Radio.CREATOR);
        mStationIndex = data.readInt();
    }

    public void addRadioStation(Radio radioStation) {
        mRadioStations.add(radioStation);
    }

    public void nextRadioStation() {
        // Wraps to the start: with 3 stations, index 2 becomes 0. With an empty list the modulo by
        // zero throws ArithmeticException.
        mStationIndex = (mStationIndex + 1) % mRadioStations.size();
    }

    public Radio getRadioStation() {
        // The index must be inside the list; for example, with an empty list this throws.
        return mRadioStations.get(mStationIndex);
    }

    public void setIndex(Radio radioStation) {
        // The radio should be in the list: indexOf uses equals and stores -1 when nothing matches.
        mStationIndex = mRadioStations.indexOf(radioStation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mRadioStations);
        dest.writeInt(mStationIndex);
    }
}
