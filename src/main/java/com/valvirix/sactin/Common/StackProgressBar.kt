/*
 * The bar is painted in onDraw: grey for the whole view first, then three coloured parts from left
 * to right.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * One bar split into absent, late and present parts, each as wide as its share of total_Progress.
 */
class StackProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Each setter calls invalidate, so a change redraws the bar.
     */
    var total_Progress = 0
        set(value) { field = value; invalidate() }
    var absent_progress = 0
        set(value) { field = value; invalidate() }
    var late_progress = 0
        set(value) { field = value; invalidate() }
    var present_progress = 0
        set(value) { field = value; invalidate() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = Color.LTGRAY
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // A total of zero or less leaves the bar grey, and the division below never divides by
        // zero.
        if (total_Progress <= 0) return
        var start = 0f
        for ((count, colour) in listOf(absent_progress to Color.RED, late_progress to Color.rgb(255, 179, 0), present_progress to Color.rgb(46, 125, 50))) {
            // Width 300, total 10, counts 2, 1, 7: red covers 0–60, amber 60–90, green 90–300;
            // counts that sum below the total leave the right end grey.
            val end = start + width * count.toFloat() / total_Progress
            paint.color = colour
            canvas.drawRect(start, 0f, end, height.toFloat(), paint)
            start = end
        }
    }
}
