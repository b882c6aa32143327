/*
 * Groups a list of radios into RadioScannerColor buckets keyed by lowercased color. A caller can
 * then point a bucket's cursor at a chosen radio and get that bucket back.
 */
package com.raltalin.lamusica.model;

import com.raltalin.lamusica.model.player.Radio;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioScannerContainer {


    public ArrayList<Radio> radioStations = new ArrayList<>();
    public HashMap<String, RadioScannerColor> sortedRadioStation = new HashMap<>();


    /**
     * Stores the given list itself and groups each radio by lowercased color, keeping input order
     * within a group. For example, colors "Red", "red" and "Blue" give two keys, with "red"
     * holding two radios. A radio with a null color throws.
     */
    public RadioScannerContainer(ArrayList<Radio> radios) {
        //sort radiostation color
        radioStations = radios;

        for(Radio radio : radios) {
            if (sortedRadioStation.get(radio.color.toLowerCase()) == null) {
                RadioScannerColor radioScannerColor = new RadioScannerColor();
                sortedRadioStation.put(radio.color.toLowerCase(), radioScannerColor);
            }
            sortedRadioStation.get(radio.color.toLowerCase()).addRadioStation(radio);
        }

    }

    /**
     * Looks up the radio's color group, moves its cursor to that radio and returns the group. An
     * unknown color returns null and changes nothing.
     */
    public RadioScannerColor setIndex(Radio radioStation) {
        if (sortedRadioStation.get(radioStation.color.toLowerCase()) != null ) {
            sortedRadioStation.get(radioStation.color.toLowerCase()).setIndex(radioStation);
        }
        return sortedRadioStation.get(radioStation.color.toLowerCase());
    }


}
