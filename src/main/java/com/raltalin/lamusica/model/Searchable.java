/*
 * Declares what a search result item supplies: a title, a list image, a text match and a type
 * label; implementers must also be Parcelable.
 */
package com.raltalin.lamusica.model;

import android.content.res.Resources;
import android.os.Parcelable;

public interface Searchable extends Parcelable {

    String getTitle();

    String getSearchListImage();

    boolean matchSearch(String searchedText);

    String getType(Resources resources);
}
