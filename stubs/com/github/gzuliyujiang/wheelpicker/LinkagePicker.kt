/*
 * Stand-in for AndroidPicker's LinkagePicker (the library is not served): a dialog with up to three
 * linked wheels fed by a LinkageProvider; a change of a wheel refills the ones after it and reaches
 * the selected listener, OK hands the three picked items to the picked listener. Only the members
 * the app calls.
 */
package com.github.gzuliyujiang.wheelpicker

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.github.gzuliyujiang.dialog.ModalDialog
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider
import com.github.gzuliyujiang.wheelview.widget.WheelView

fun interface OnLinkageSelectedListener {
    fun onLinkageSelected(first: Any?, second: Any?, third: Any?)
}

fun interface OnLinkagePickedListener {
    fun onLinkagePicked(first: Any?, second: Any?, third: Any?)
}

class LinkageWheelLayout(context: Context) : LinearLayout(context) {
    val wheels = List(3) { WheelView(context) }
    private var provider: LinkageProvider? = null
    private var listener: OnLinkageSelectedListener? = null

    init {
        wheels.forEachIndexed { level, wheel ->
            addView(wheel)
            wheel.onSelected = { refill(level + 1); listener?.onLinkageSelected(items[0], items[1], items[2]) }
        }
    }

    val items get() = wheels.map { it.currentItem }

    fun setData(provider: LinkageProvider) {
        this.provider = provider
        wheels[0].setData(provider.provideFirstData())
        wheels[0].visibility = if (provider.firstLevelVisible()) View.VISIBLE else View.GONE
        refill(1)
    }

    /** Selects the rows the provider finds for the three values. */
    fun setDefaultValue(first: Any?, second: Any?, third: Any?) {
        val p = provider ?: return
        wheels[0].value = p.findFirstIndex(first)
        refill(1)
        wheels[1].value = p.findSecondIndex(wheels[0].value, second)
        refill(2)
        wheels[2].value = p.findThirdIndex(wheels[0].value, wheels[1].value, third)
    }

    fun setOnLinkageSelectedListener(listener: OnLinkageSelectedListener) {
        this.listener = listener
    }

    private fun refill(level: Int) {
        val p = provider ?: return
        if (level <= 1) wheels[1].setData(p.linkageSecondData(wheels[0].value), wheels[1].value)
        if (level <= 2) {
            wheels[2].setData(if (p.thirdLevelVisible()) p.linkageThirdData(wheels[0].value, wheels[1].value) else emptyList<Any>(), wheels[2].value)
        }
    }
}

class LinkagePicker(activity: Activity) : ModalDialog(activity) {
    private var listener: OnLinkagePickedListener? = null
    val wheelLayout get() = bodyView as LinkageWheelLayout

    override fun createBodyView(): View = LinkageWheelLayout(activity)

    fun setOnLinkagePickedListener(listener: OnLinkagePickedListener) {
        this.listener = listener
    }

    override fun onOk() {
        val items = wheelLayout.items
        listener?.onLinkagePicked(items[0], items[1], items[2])
    }

    override fun onCancel() {
    }
}
