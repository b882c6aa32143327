/*
 * Contract for a created station entry: follow state, image, title and MixStationItem type, plus
 * sharing and loading its image into an ImageView.
 */
package com.raltalin.lamusica.model;

import android.content.Context;
import android.widget.ImageView;

public interface MiStationCreatedItem<T> extends Shareable {

    boolean isCreatedStationFollowed();

    String getCreatedStationImage();

    MixStationItem.Type getCreatedStationType();

    String getCreatedStationTitle();

    void setImage(Context context, ImageView target);
}
