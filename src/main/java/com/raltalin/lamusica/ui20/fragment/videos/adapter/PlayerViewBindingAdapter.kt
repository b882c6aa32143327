/*
 * Shows a short toast from a string resource id on any Context.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.content.Context
import android.widget.Toast

fun Context.toast(text: Int) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
