/*
 * Declares the Facebook and Twitter share links and the Facebook image link that an item supplies.
 */
package com.raltalin.lamusica.model;

import android.content.Context;

public interface Shareable {

    String getFacebookShareLink(Context context);

    String getFacebookImageLink();

    String getTwitterShareLink(Context context);

}
