/*
 * Shows a modal dialog for picking a repeat count, whose body holds a number field flanked by
 * minus and plus buttons that step the value within 1..1000. On OK the field is parsed and handed
 * to the listener set through setOnPickedListener, while cancel does nothing. SetNumber has no
 * effect until createBodyView has found the field, so it must be called after the body is built.
 * The companion formats a count into a localized string.
 */
package com.zalnenix.www.ui.editor

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.github.gzuliyujiang.dialog.ModalDialog
import com.zalnenix.www.R
import com.zalnenix.www.lang.LanguageService

class SelectRepeatCountPicker : ModalDialog {
    private var mDecrease: ImageButton? = null
    private var mIncrease: ImageButton? = null
    private var mNunmberEditor: EditText? = null
    private var onPickedListener: ((Int)->Unit)? = null
    private var minNumber = 1
    private var maxNumber = 1000

    constructor(activity: Activity) : super(activity)

    constructor(activity: Activity, themeResId: Int) : super(activity, themeResId)

    fun SetNumber(number:Int){
        mNunmberEditor?.setText("$number")
    }

    override fun createBodyView(): View {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.picker_repeat_count, null, false)
        mDecrease = view.findViewById<ImageButton>(R.id.mDecrease)!!
        mIncrease = view.findViewById<ImageButton>(R.id.mIncrease)!!
        mNunmberEditor = view.findViewById<EditText>(R.id.mNunmberEditor)!!

        this.mIncrease?.setOnClickListener{
            if (mNunmberEditor != null){
                // Empty or non-numeric text makes the button do nothing.
                var nowNumber = mNunmberEditor?.text.toString().toIntOrNull() ?: return@setOnClickListener
                // Only the buttons honour the bounds, so a typed 5000 is left alone and simply
                // cannot be increased; at 1000 the plus button keeps 1000.
                if (nowNumber < maxNumber){
                    nowNumber += 1
                    mNunmberEditor?.setText("$nowNumber")
                }
            }
        }

        this.mDecrease?.setOnClickListener {
            if (mNunmberEditor != null){
                var nowNumber = mNunmberEditor?.text.toString().toIntOrNull() ?: return@setOnClickListener
                if (nowNumber > minNumber){
                    nowNumber -= 1
                    mNunmberEditor?.setText("$nowNumber")
                }
            }
        }

        return view
    }

    override fun onOk() {
        if (mNunmberEditor?.text.toString().isNotEmpty()){
            // Empty text skips the listener. Non-empty text that is not a valid Int also skips
            // the listener.
            val picked = mNunmberEditor?.text.toString().toIntOrNull() ?: return
            onPickedListener?.let { it(picked) }
        }
    }

    override fun onCancel() {
    }

    fun setOnPickedListener(onPickedListener: (Int)->Unit) {
        this.onPickedListener = onPickedListener
    }

    companion object {
        fun GetStringByRepeatCount(count:Int) : String {
            // The localized pattern must hold a format specifier that accepts the Int count.
            var temp = LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_TIMES_VALUE")
            temp = String.format(temp, count);
            return temp
        }

    }
}
