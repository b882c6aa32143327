package com.raltalin.lamusica.model20

/**
 * Month is one-based. Nullable because EditProfileDialogFragment treats the parts as possibly
 * null; 0, 0, 0 is what is sent for a user under 18.
 */
data class DateOfBirth(
    val day: Int? = 0,
    val month: Int? = 0,
    val year: Int? = 0
)
