package com.raltalin.lamusica.util20

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * Horizontal list whose items grow toward the centre: the centred item is drawn at full size and
 * an item one half-width away from the centre or farther at SHRINK_AMOUNT smaller.
 */
class CustomCenterZoomLayoutManager(context: Context) :
    LinearLayoutManager(context, HORIZONTAL, false) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        // Scaling follows both layout and scrolling, since both move children.
        scaleChildren()
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        scaleChildren()
        // The scrolled distance is returned unchanged; only the scale is added.
        return scrolled
    }

    private fun scaleChildren() {
        val midpoint = width / 2f
        // Example: width 1000 gives midpoint 500 and distanceToShrink 450. A child 225 px off
        // centre scales to 0.85; at 450 px or farther it scales to 0.7.
        val distanceToShrink = SHRINK_DISTANCE * midpoint
        // Not laid out yet: nothing to scale against.
        if (distanceToShrink <= 0f) return
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childMidpoint = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            val distance = min(distanceToShrink, abs(midpoint - childMidpoint))
            val scale = 1f - SHRINK_AMOUNT * distance / distanceToShrink
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    companion object {
        private const val SHRINK_AMOUNT = 0.3f
        private const val SHRINK_DISTANCE = 0.9f
    }
}
