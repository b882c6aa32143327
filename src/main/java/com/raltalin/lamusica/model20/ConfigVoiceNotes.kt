/*
 * Parcelable on/off flag, on by default, with a frequency defaulting to 900.
 */
package com.raltalin.lamusica.model20

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConfigVoiceNotes(
        val active: Boolean = true,
        val frequency: Int = 900
) : Parcelable
