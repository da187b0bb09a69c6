/*
 * Stand-in for AndroidPicker's ModalDialog (the library is not served): a plain dialog with a
 * header of cancel, title and OK over the body that the subclass builds. OK calls onOk(), cancel
 * calls onCancel(); either closes the dialog. Only the members the app calls.
 */
package com.github.gzuliyujiang.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

abstract class ModalDialog @JvmOverloads constructor(val activity: Activity, themeResId: Int = 0) : Dialog(activity, themeResId) {
    val cancelView = TextView(activity)
    val titleView = TextView(activity)
    val okView = TextView(activity)
    /** The subclass's body, made once when the dialog is made, as its callers set it up before show(). */
    val bodyView: View

    init {
        val pad = dp(12)
        val header = LinearLayout(activity)
        header.gravity = Gravity.CENTER_VERTICAL
        cancelView.text = "Cancel"
        okView.text = "OK"
        titleView.gravity = Gravity.CENTER
        okView.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9))
        for (v in listOf(cancelView, titleView, okView)) {
            v.setPadding(pad, pad, pad, pad)
            header.addView(v, LinearLayout.LayoutParams(if (v === titleView) 0 else -2, -2, if (v === titleView) 1f else 0f))
        }
        cancelView.setOnClickListener { onCancel(); dismiss() }
        okView.setOnClickListener { onOk(); dismiss() }
        bodyView = createBodyView()
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.addView(header, -1, -2)
        root.addView(bodyView, LinearLayout.LayoutParams(-2, -2).apply { gravity = Gravity.CENTER_HORIZONTAL })
        setContentView(root)
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /** The body's width in dp. */
    fun setBodyWidth(width: Int) {
        bodyView.layoutParams = bodyView.layoutParams.apply { this.width = dp(width) }
    }

    protected fun dp(value: Int) = (value * activity.resources.displayMetrics.density).toInt()

    protected abstract fun createBodyView(): View

    protected abstract fun onOk()

    protected abstract fun onCancel()
}
