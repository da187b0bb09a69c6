/*
 * Stand-in for AndroidPicker's WheelView (the library is not served): the framework's wheel
 * (android.widget.NumberPicker) showing the items' texts (TextProvider's text, else toString()).
 * A change of the selected row, by the user or by select(), reaches onSelected.
 */
package com.github.gzuliyujiang.wheelview.widget

import android.content.Context
import android.view.View
import com.github.gzuliyujiang.wheelview.contract.TextProvider

class WheelView(context: Context) : android.widget.NumberPicker(context) {
    var data: List<*> = emptyList<Any>()
        private set
    var onSelected: ((Int) -> Unit)? = null

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
        setOnValueChangedListener { _, _, position -> onSelected?.invoke(position) }
    }

    /** Shows [items] (hidden when empty), keeping the row at [position] when it is in range. */
    fun setData(items: List<*>, position: Int = 0) {
        data = items
        displayedValues = null
        minValue = 0
        maxValue = maxOf(items.size - 1, 0)
        if (items.isNotEmpty()) displayedValues = items.map { (it as? TextProvider)?.provideText() ?: it.toString() }.toTypedArray()
        value = position.coerceIn(0, maxValue)
        visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    val currentItem: Any? get() = data.getOrNull(value)

    fun select(position: Int) {
        value = position
        onSelected?.invoke(value)
    }
}
