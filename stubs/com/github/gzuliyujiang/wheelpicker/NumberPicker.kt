/*
 * Stand-in for AndroidPicker's NumberPicker (the library is not served): a dialog with one wheel of
 * the numbers from min to max by step; OK hands the picked position and number to the listener.
 * Only the members the app calls.
 */
package com.github.gzuliyujiang.wheelpicker

import android.app.Activity
import android.view.View
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelview.widget.WheelView

fun interface OnNumberPickedListener {
    fun onNumberPicked(position: Int, number: Number)
}

class NumberPicker(activity: Activity) : ModalDialog(activity) {
    private var listener: OnNumberPickedListener? = null
    private val wheelView get() = bodyView as WheelView

    override fun createBodyView(): View = WheelView(activity)

    fun setRange(min: Int, max: Int, step: Int) = wheelView.setData((min..max step step).toList())

    fun setDefaultValue(value: Any) = wheelView.setData(wheelView.data, wheelView.data.indexOf(value))

    fun setOnNumberPickedListener(listener: OnNumberPickedListener) {
        this.listener = listener
    }

    override fun onOk() {
        (wheelView.currentItem as? Number)?.let { listener?.onNumberPicked(wheelView.value, it) }
    }

    override fun onCancel() {
    }
}
