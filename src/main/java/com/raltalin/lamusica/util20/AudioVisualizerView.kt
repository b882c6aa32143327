/*
 * Draws a row of gray bars that rise from the view's bottom edge and animates them with random
 * heights. startVisualization starts a loop on a background dispatcher that refills barHeights
 * about every 100 ms and then calls invalidate on the main thread, where onDraw reads the same
 * array. stopVisualization ends the loop, zeroes the heights and redraws once, so the view is left
 * empty.
 */
package com.raltalin.lamusica.util20

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs
import kotlin.random.Random

class AudioVisualizerView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val barCount = 250
    private val barWidth = 1.0f
    private val barSpacing = 2.0f
    private val maxBarHeight = 70F
    private val barPaint = Paint().apply {
        color = Color.LTGRAY
        style = Paint.Style.FILL
    }

    private val random = Random(System.currentTimeMillis())
    private val barHeights = FloatArray(barCount)

    private var visualizerJob: Job? = null
    private var isVisualizing = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With 250 bars at a 3 px stride, the row spans 250 * 3 - 2 = 748 px and startX centers
        // it. On a view narrower than that, startX is negative and the outer bars fall outside the
        // view.
        val totalWidth = (barCount * (barWidth + barSpacing)) - barSpacing
        val startX = (width - totalWidth) / 2

        for (i in 0 until barCount) {
            val barHeight = barHeights[i]
            val left = startX + (barWidth + barSpacing) * i
            val top = height.toFloat()
            val right = left + barWidth
            val bottom = top - barHeight

            canvas.drawRect(left, top, right, bottom, barPaint)
        }
    }

    fun startVisualization() {
        // The flag stops a second call from launching a second loop. It is also the loop
        // condition, so clearing it in stopVisualization ends the loop, and a later start can
        // launch a new one.
        if (!isVisualizing) {
            isVisualizing = true
            visualizerJob = CoroutineScope(Dispatchers.Default).launch {
                while (isVisualizing) {
                    generateRandomData()
                    delay(100)
                    withContext(Dispatchers.Main) {
                        invalidate()
                    }
                }
            }
        }
    }

    fun stopVisualization() {
        isVisualizing = false
        visualizerJob?.cancel()
        resetBarHeights()
        invalidate() // Redraw to clear the visualizer
    }

    private fun generateRandomData() {
        for (i in 0 until barCount) {
            barHeights[i] = generateHeightBasedOnDistanceFromCenter(i) * random.nextFloat() * 0.8f // Reducir la altura máxima de las barras
        }
    }

    private fun resetBarHeights() {
        for (i in barHeights.indices) {
            barHeights[i] = 0f
        }
    }

    private fun generateHeightBasedOnDistanceFromCenter(index: Int): Float {
        // barCount / 2 is the integer 125. Index 0 gives 1 and a height of 0, index 125 gives 0
        // and the full 70, and index 249 gives 124/125, or about 0.56. After the random factor and
        // 0.8, the center bar stays below 56.
        val distanceFromCenter = abs(index - barCount / 2).toFloat() / (barCount / 2)
        return maxBarHeight * (1 - distanceFromCenter)
    }
}
