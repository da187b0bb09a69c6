/*
 * Drags the button by setting its x and y so they follow the finger, always inside the parent's
 * bounds. It consumes every touch, so a click comes only from the performClick on a short tap.
 */
package com.zalnenix.www.ui.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.math.abs

/**
 * A FloatingActionButton the user can drag within its parent. A touch that moves less than the
 * touch slop stays a tap and clicks the button.
 */
class MovableFloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FloatingActionButton(context, attrs) {
    private var downRawX = 0f
    private var downRawY = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private val slop = android.view.ViewConfiguration.get(context).scaledTouchSlop

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val parent = parent as? View ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                // The offset is the button's position minus the finger's screen position at the
                // down event; adding it to later raw positions keeps the grab point under the
                // finger. Example: x 100 and rawX 300 give offset -200, so rawX 350 moves x to
                // 150.
                offsetX = x - downRawX
                offsetY = y - downRawY
            }
            MotionEvent.ACTION_MOVE -> {
                // The upper bound is floored at 0, because coerceIn throws when max is below min,
                // as it would be for a button wider than its parent.
                x = (event.rawX + offsetX).coerceIn(0f, (parent.width - width).toFloat().coerceAtLeast(0f))
                y = (event.rawY + offsetY).coerceIn(0f, (parent.height - height).toFloat().coerceAtLeast(0f))
            }
            MotionEvent.ACTION_UP -> if (abs(event.rawX - downRawX) < slop && abs(event.rawY - downRawY) < slop) performClick()
        }
        return true
    }
}
