/*
 * Stand-in for AndroidPicker's OptionPicker (the library is not served): a dialog with one wheel of
 * options; OK hands the picked position and item to the listener. Only the members the app calls.
 */
package com.github.gzuliyujiang.wheelpicker

import android.app.Activity
import android.view.View
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelview.widget.WheelView

fun interface OnOptionPickedListener {
    fun onOptionPicked(position: Int, item: Any?)
}

open class OptionPicker(activity: Activity) : ModalDialog(activity) {
    private var listener: OnOptionPickedListener? = null
    val wheelView get() = bodyView as WheelView

    override fun createBodyView(): View = WheelView(activity)

    fun setData(data: List<*>) = wheelView.setData(data, wheelView.value)

    fun setDefaultPosition(position: Int) = wheelView.setData(wheelView.data, position)

    fun setOnOptionPickedListener(listener: OnOptionPickedListener) {
        this.listener = listener
    }

    override fun onOk() {
        listener?.onOptionPicked(wheelView.value, wheelView.currentItem)
    }

    override fun onCancel() {
    }
}
