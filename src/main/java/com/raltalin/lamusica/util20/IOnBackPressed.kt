package com.raltalin.lamusica.util20

/**
 * Lets a screen claim the back press before the activity handles it.
 */
interface IOnBackPressed {
    /**
     * If you return true the back press will not be taken into account, otherwise the activity will act naturally
     * @return true if your processing has priority if not false
     */
    fun onBackPressed(): Boolean
}
