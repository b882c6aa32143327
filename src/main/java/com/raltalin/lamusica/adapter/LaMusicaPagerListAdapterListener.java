/*
 * Callbacks an adapter raises for item taps, undo actions and like taps on items of type T.
 */
package com.raltalin.lamusica.adapter;

import android.view.View;

public interface LaMusicaPagerListAdapterListener<T> {
    void onPagerListItemClick(T item);

    void onUndoPressed(T item);

    void onUndoHide(T item);

    void onPagerListLikeClick(T item, View view);
}
