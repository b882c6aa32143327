/*
 * Watches global layouts of the activity's content view only while the LiveData has active
 * observers, comparing the root view's height with the bottom of the visible window frame.
 */
package com.raltalin.lamusica.util20.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LiveData

/**
 * Emits OPEN while the soft keyboard covers more than a quarter of the activity's content view,
 * CLOSED otherwise; a value is emitted only when the state changes.
 */
class KeyboardTriggerBehavior(private val activity: Activity) : LiveData<Status>() {

    private val contentView: View = activity.findViewById(android.R.id.content)

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visibleFrame = Rect()
        contentView.getWindowVisibleDisplayFrame(visibleFrame)
        // The keyboard covers what lies below the visible frame: a root of 2000 px with a frame
        // ending at 1200 gives 800, over 500, so OPEN.
        val hiddenHeight = contentView.rootView.height - visibleFrame.bottom
        val status = if (hiddenHeight > contentView.rootView.height / 4) Status.OPEN else Status.CLOSED
        // The value starts unset, so the first layout always emits.
        if (status != value) value = status
    }

    override fun onActive() {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onInactive() {
        contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    fun hideKeyboard() {
        val inputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(contentView.windowToken, 0)
    }
}
