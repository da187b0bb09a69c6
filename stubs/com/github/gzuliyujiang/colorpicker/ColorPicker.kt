/*
 * Stand-in for AndroidPicker's ColorPicker (the library is not served): a dialog with red, green
 * and blue sliders over a swatch of the colour they make; OK hands that colour to the listener.
 * Only the members the app calls.
 */
package com.github.gzuliyujiang.colorpicker

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import com.github.gzuliyujiang.dialog.ModalDialog

fun interface OnColorPickedListener {
    fun onColorPicked(pickedColor: Int)
}

class ColorPicker(activity: Activity) : ModalDialog(activity) {
    private var listener: OnColorPickedListener? = null
    val sliders get() = (bodyView as LinearLayout).let { body -> List(3) { body.getChildAt(it + 1) as SeekBar } }
    val color get() = sliders.map { it.progress }.let { Color.rgb(it[0], it[1], it[2]) }

    override fun createBodyView(): View {
        val body = LinearLayout(activity)
        body.orientation = LinearLayout.VERTICAL
        val swatch = View(activity)
        body.addView(swatch, dp(240), dp(48))
        repeat(3) {
            val slider = SeekBar(activity)
            slider.max = 255
            slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = swatch.setBackgroundColor(color)
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            body.addView(slider, -1, -2)
        }
        return body
    }

    fun setInitColor(color: Int) {
        sliders.zip(listOf(Color.red(color), Color.green(color), Color.blue(color))).forEach { (s, v) -> s.progress = v }
    }

    fun setOnColorPickListener(listener: OnColorPickedListener) {
        this.listener = listener
    }

    override fun onOk() {
        listener?.onColorPicked(color)
    }

    override fun onCancel() {
    }
}
