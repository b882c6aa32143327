/*
 * Changes the host activity's action bar on behalf of a fragment. Each helper does nothing when
 * the fragment is not added; otherwise it casts the fragment's activity to MainActivityV2 and
 * changes one setting.
 */
package com.raltalin.lamusica.util20

import android.graphics.drawable.ColorDrawable

import androidx.fragment.app.Fragment

import com.raltalin.lamusica.ui20.activity.MainActivityV2

object ActionBarUtil {
    fun setActionBarHomeIcon(fragment: Fragment, resourceId: Int) {
        if (fragment.isAdded) {
            // The cast throws ClassCastException when the fragment is hosted by another activity.
            // The !! throws when there is no support action bar, as it also does in
            // showHideActionBarCustomView and displayHomeAsUpEnabled.
            val mainActivityV2 = fragment.activity as MainActivityV2
            mainActivityV2.supportActionBar!!.setHomeAsUpIndicator(resourceId)
        }
    }

    fun showHideActionBarCustomView(fragment: Fragment, show: Boolean) {
        if (fragment.isAdded) {
            val mainActivityV2 = fragment.activity as MainActivityV2
            mainActivityV2.supportActionBar!!.setDisplayShowCustomEnabled(show)
        }
    }

    fun setActionBarTitle(fragment: Fragment, title: String) {
        if (fragment.isAdded) {
            val mainActivityV2 = fragment.activity as MainActivityV2
            // Delegates to the activity's own title method instead of going through
            // supportActionBar.
            mainActivityV2.setActionBarCustomTitle(title)
        }
    }

    fun displayHomeAsUpEnabled(fragment: Fragment, display: Boolean) {
        if (fragment.isAdded) {
            val mainActivityV2 = fragment.activity as MainActivityV2
            mainActivityV2.supportActionBar!!.setDisplayHomeAsUpEnabled(display)
        }
    }

    fun setActionBarColor(fragment: Fragment, color: Int) {
        if (fragment.isAdded) {
            val mainActivityV2 = fragment.activity as MainActivityV2
            val actonBar = mainActivityV2.supportActionBar
            // Unlike the other helpers, this one skips a missing action bar instead of throwing.
            if (actonBar != null) {
                actonBar.setBackgroundDrawable(ColorDrawable(color))
            }
        }
    }
}
