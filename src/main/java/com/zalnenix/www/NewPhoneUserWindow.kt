/*
 * Shows a popup inflated from popupwindow_newphone_user near the top of the screen while dimming
 * the host window. Popup dims the window to alpha 0.4, builds the window and keeps it in
 * popWindow; either button dismisses it, and the dismiss listener restores alpha 1 and clears
 * popWindow.
 */
package com.zalnenix.www

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.PopupWindow
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.ui.editor.PopupEditorManager
import org.litepal.LitePalApplication

class NewPhoneUserWindow(contentView: View, width: Int, height: Int, focusable: Boolean) :
    PopupWindow(contentView, width, height, focusable) {

    private var newPhoneUserOk: ImageButton?
    private var newPhoneUserClose: ImageButton?

    init {
        // The !! throws if the inflated layout lacks either button id.
        newPhoneUserOk = contentView.findViewById<ImageButton>(R.id.mNewPhoneUserOk)!!
        newPhoneUserClose = contentView.findViewById<ImageButton>(R.id.mNewPhoneUserClose)!!
        newPhoneUserOk?.setOnClickListener { dismiss() }
        newPhoneUserClose?.setOnClickListener { dismiss() }
    }

    companion object {
        var popWindow: PopupWindow? = null
        /**
         * Computed once when the companion is first used: 150 dp converted to pixels with the
         * application context.
         */
        var marginTop = DimenUtils.dp2px(LitePalApplication.getContext(), 150f)

        fun Popup(win: Window, dockView: View) {
            PopupEditorManager.setBackgroundAlpha(win, 0.4f)
            val view = LayoutInflater.from(LitePalApplication.getContext())
                .inflate(R.layout.popupwindow_newphone_user, null, false)
            popWindow = NewPhoneUserWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popWindow?.showAtLocation(dockView, Gravity.TOP, 0, marginTop.toInt())
            popWindow?.setOnDismissListener {
                PopupEditorManager.setBackgroundAlpha(win, 1f)
                popWindow = null
            }
        }
    }
}
