package com.raltalin.lamusica.ui20.fragment.player.audio

import androidx.lifecycle.Observer

/**
 * Wraps a lambda as an Observer; the value is passed through unchanged, null included.
 */
class ObserverAdapter<T>
/**
 * Creates an Observer from the given function.
 */
(
    private val function: (T?) -> Unit
) : Observer<T> {
    override fun onChanged(t: T?) {
        function(t)
    }

}
