/*
 * Keeps the station options sheet in step with a favorite toggle: the heart turns red or grey to
 * match the new state, and a failure closes the sheet.
 */
package com.raltalin.lamusica.ui20.activity

import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.raltalin.lamusica.R
import com.raltalin.lamusica.util20.favorites.FavoriteCallback

class StationFavoriteCallback(
    private val favoriteIcon: ImageView,
    private val dialog: BottomSheetDialog
) : FavoriteCallback {
    override fun onComplete(isFavorite: Boolean) {
        favoriteIcon.setImageResource(
            if (isFavorite) R.drawable.ic_heart_red else R.drawable.ic_heart_grey
        )
    }

    override fun onFailure() {
        dialog.dismiss()
    }
}
