package com.zalnenix.www.ui.calendar.richtext

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan

/**
 * Draws one rounded background for the text between lineStart and lineEnd, even when that text
 * wraps over several visual lines.
 */
class RoundedBackgroundSpan(
        private val backgroundColor: Int,
        private val lineStart: Int,
        private val lineEnd: Int,
        private val textPaint: String) : LineBackgroundSpan {
    private val RADIUS_X = 5
    private val RADIUS_Y = 5

    // Top of the first visual line when the span wraps over several lines
    private var needStartTop: Int? = null


    /**
     * Called once per visual line. A line may end one past lineEnd when it also holds the trailing
     * newline. Lines in the middle of a wrapped span draw nothing.
     */
    override fun drawBackground(canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, lineNumber: Int) {

        // The whole span fits on this single line
        if (start == lineStart && end == lineEnd ||
                start == lineStart && end - 1 == lineEnd &&
                text[lineEnd] == '\n') {
            val bgPaint = Paint()
            val rect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            bgPaint.color = backgroundColor
            canvas.drawRoundRect(rect, RADIUS_X.toFloat(), RADIUS_Y.toFloat(), bgPaint)
            return
        }
        // First line of a wrapped span: only its top is kept, and the rect is drawn when the last
        // line arrives.
        if (start == lineStart) {
            needStartTop = top
            return
        }
        // Last line of a wrapped span: draw from the remembered top down to here
        if (end == lineEnd || end - 1 == lineEnd) {
            // Nothing is drawn unless this instance has already seen the span's first line.
            if (needStartTop != null) {
                val bgPaint = Paint()
                val rect = RectF(left.toFloat(), needStartTop!!.toFloat(), right.toFloat(), bottom.toFloat())
                bgPaint.color = backgroundColor
                canvas.drawRoundRect(rect, RADIUS_X.toFloat(), RADIUS_X.toFloat(), bgPaint)
            }
            return
        }
    }

}
