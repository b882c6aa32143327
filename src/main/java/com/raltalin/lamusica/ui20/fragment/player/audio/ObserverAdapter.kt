package com.raltalin.lamusica.ui20.fragment.player.audio

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a lambda as a LiveData Observer; the value is passed through unchanged, null included.
 *
 * @constructor Creates an Observer from the given function.
 */
internal class ObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) = function(value)

    // Two adapters are equal when they wrap the same function.
    override fun equals(other: Any?): Boolean {

        // Also equals any other FunctionAdapter Observer holding the same lambda, so
        // removeObserver can match a fresh wrapper.
        return other is Observer<*> &&
                other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }


    override fun getFunctionDelegate(): Function<*> {

        return function
    }


    /**
     * Matches equals, so equal adapters hash alike.
     */
    override fun hashCode() = getFunctionDelegate().hashCode()
}
