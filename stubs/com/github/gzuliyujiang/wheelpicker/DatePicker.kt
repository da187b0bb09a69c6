/*
 * Stand-in for AndroidPicker's DatePicker (the library is not served): a dialog with year, month
 * and day wheels within a range, their texts from a DateFormatter; OK hands the picked date to the
 * listener. Only the members the app calls.
 */
package com.github.gzuliyujiang.wheelpicker

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.github.gzuliyujiang.wheelview.widget.WheelView
import java.util.Calendar

fun interface OnDatePickedListener {
    fun onDatePicked(year: Int, month: Int, day: Int)
}

class DateWheelLayout(context: Context) : LinearLayout(context) {
    val wheels = List(3) { WheelView(context) }
    private var dateMode = 0
    private var formatter: DateFormatter? = null
    private var start = DateEntity.today()
    private var end = DateEntity.monthOnFuture(120)
    private var resetWhenLinkage = true

    private inner class Part(val value: Int, val kind: Int) : TextProvider {
        override fun provideText() = formatter?.let { listOf(it::formatYear, it::formatMonth, it::formatDay)[kind](value) } ?: value.toString()
        override fun equals(other: Any?) = other is Part && other.value == value
        override fun hashCode() = value
    }

    init {
        wheels.forEachIndexed { kind, wheel ->
            addView(wheel)
            wheel.onSelected = { refill(kind + 1) }
        }
        setRange(start, end)
    }

    /**
     * The mode is stored but never read, so this stub always shows the year, month and day wheels,
     * unlike AndroidPicker, where the other date modes hide a wheel.
     */
    fun setDateMode(dateMode: Int) {
        this.dateMode = dateMode
    }

    fun setDateFormatter(formatter: DateFormatter) {
        this.formatter = formatter
        refill(0)
    }

    /** Dates from [start] to [end]; the wheels start on [start]. */
    fun setRange(start: DateEntity, end: DateEntity) {
        this.start = start
        this.end = end
        wheels.forEach { it.setData(emptyList<Any>()) }
        refill(0)
    }

    fun setCurtainEnabled(enabled: Boolean) = wheels.forEach { it.setBackgroundColor(if (enabled) Color.argb(0x20, 0x1E, 0x6F, 0xD9) else Color.TRANSPARENT) }

    fun setIndicatorEnabled(enabled: Boolean) = wheels.forEach { it.selectionDividerHeight = if (enabled) 2 else 0 }

    fun setResetWhenLinkage(reset: Boolean) {
        resetWhenLinkage = reset
    }

    val selectedYear get() = (wheels[0].currentItem as Part).value
    val selectedMonth get() = (wheels[1].currentItem as Part).value
    val selectedDay get() = (wheels[2].currentItem as Part).value

    /** Refills the wheels from [kind] on, each keeping its value unless resetWhenLinkage. */
    private fun refill(kind: Int) {
        if (kind <= 0) fill(0, start.year..end.year)
        if (kind <= 1) {
            val y = selectedYear
            fill(1, (if (y == start.year) start.month else 1)..(if (y == end.year) end.month else 12))
        }
        if (kind <= 2) {
            val y = selectedYear
            val m = selectedMonth
            val last = Calendar.getInstance().apply { clear(); set(y, m - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
            fill(2, (if (y == start.year && m == start.month) start.day else 1)..(if (y == end.year && m == end.month) end.day else last))
        }
    }

    private fun fill(kind: Int, range: IntRange) {
        val wheel = wheels[kind]
        val old = (wheel.currentItem as Part?)?.value
        val parts = range.map { Part(it, kind) }
        val keep = if (old == null || resetWhenLinkage) 0 else parts.indexOf(Part(old.coerceIn(range), kind))
        wheel.setData(parts, keep)
    }
}

class DatePicker(activity: Activity) : ModalDialog(activity) {
    private var listener: OnDatePickedListener? = null
    val wheelLayout get() = bodyView as DateWheelLayout

    override fun createBodyView(): View = DateWheelLayout(activity)

    fun setOnDatePickedListener(listener: OnDatePickedListener) {
        this.listener = listener
    }

    override fun onOk() {
        listener?.onDatePicked(wheelLayout.selectedYear, wheelLayout.selectedMonth, wheelLayout.selectedDay)
    }

    override fun onCancel() {
    }
}
