/*
 * Shows a popup grid of colour cells near the bottom of the screen and reports the tapped cell's
 * colour through a callback. Popup stores the callback in the shared selectCallback, inflates a
 * fresh layout, routes every cell to this object's onClick, and shows the window. onClick reports
 * the colour, or null, then dismisses the window and clears popWindow. Because this is a
 * singleton, only the latest caller's callback and window are live, and Popup must run before any
 * click reaches onClick.
 */
package com.zalnenix.www.ui.editor

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.zalnenix.www.R
import com.zalnenix.www.base.utils.DimenUtils

import org.litepal.LitePalApplication

object ColorSelectPanel: View.OnClickListener {

    /**
     * 60dp converted to pixels once, when the object is first used. Popup passes it as the y
     * offset, which raises the window that far from the bottom edge.
     */
    var marginBottom = DimenUtils.dp2px(LitePalApplication.getContext(), 60F)

    /**
     * Kept so onClick can dismiss the window. It is null between a selection and the next Popup
     * call.
     */
    var popWindow: PopupWindow? = null

    // 颜色选择回调
    lateinit var selectCallback: (color: Int?) -> Unit

    /**
     * Each call inflates new content and builds a new window, and the callback passed here
     * replaces any earlier one.
     */
    fun Popup(anchorView: View, title: String, callback: (color: Int?) -> Unit) {
        selectCallback = callback

        val inflater = LayoutInflater.from(LitePalApplication.getContext())
        val contentView =
            inflater.inflate(R.layout.popup_color_select_panel, null, false)

        // 初始化PopupWindow
        popWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            .apply {
                isTouchable = true
            }

        popWindow?.isOutsideTouchable = true
        // This overrides the focusable flag given to the constructor, so the window ends up
        // non-focusable.
        popWindow?.isFocusable = false

        // 显示标题
        val tvTitle: TextView = contentView.findViewById(R.id.mColorSelectTitle)
        tvTitle.text = title

        // 设置各颜色选择响应事件
        val v1 = contentView.findViewById<View>(R.id.mColorSelect_1_1)
            // All cells, three rows of six ids, share this object's listener. An id that is
            // missing from the layout is skipped by the safe call.
            v1?.setOnClickListener(this)
        val v2 = contentView.findViewById<View>(R.id.mColorSelect_1_2)
            v2?.setOnClickListener(this)
        val v3 = contentView.findViewById<View>(R.id.mColorSelect_1_3)
            v3?.setOnClickListener(this)
        val v4 = contentView.findViewById<View>(R.id.mColorSelect_1_4)
            v4?.setOnClickListener(this)
        val v5 = contentView.findViewById<View>(R.id.mColorSelect_1_5)
            v5?.setOnClickListener(this)
        val v6 = contentView.findViewById<View>(R.id.mColorSelect_1_6)
            v6?.setOnClickListener(this)

        val v7 = contentView.findViewById<View>(R.id.mColorSelect_2_1)
            v7?.setOnClickListener(this)
        val v8 = contentView.findViewById<View>(R.id.mColorSelect_2_2)
            v8?.setOnClickListener(this)
        val v9 = contentView.findViewById<View>(R.id.mColorSelect_2_3)
            v9?.setOnClickListener(this)
        val v10 = contentView.findViewById<View>(R.id.mColorSelect_2_4)
            v10?.setOnClickListener(this)
        val v11 = contentView.findViewById<View>(R.id.mColorSelect_2_5)
            v11?.setOnClickListener(this)
        val v12 = contentView.findViewById<View>(R.id.mColorSelect_2_6)
            v12?.setOnClickListener(this)

        val v13 = contentView.findViewById<View>(R.id.mColorSelect_3_1)
            v13?.setOnClickListener(this)
        val v14 = contentView.findViewById<View>(R.id.mColorSelect_3_2)
            v14?.setOnClickListener(this)
        val v15 = contentView.findViewById<View>(R.id.mColorSelect_3_3)
            v15?.setOnClickListener(this)
        val v16 = contentView.findViewById<View>(R.id.mColorSelect_3_4)
            v16?.setOnClickListener(this)
        val v17 = contentView.findViewById<View>(R.id.mColorSelect_3_5)
            v17?.setOnClickListener(this)
        val v18 = contentView.findViewById<View>(R.id.mColorSelect_3_6)
            v18?.setOnClickListener(this)

        // 在底部弹出选择界面，同时设置Y坐标的偏移量
        popWindow?.showAtLocation(anchorView, Gravity.BOTTOM, 0, marginBottom.toInt())
    }

    /**
     * The callback is invoked only here. No dismiss listener is set, so a window that closes
     * without a tap on a cell reports nothing.
     */
    override fun onClick(v: View?) {
        // 点击以后拿到当前颜色并通过回调返给父视图
        if ( v is ColorSelectItemView) {
            val colorSelectItemView = v as ColorSelectItemView
            selectCallback.invoke(colorSelectItemView.curColor)
        } else {
            // A click on any view that is not a ColorSelectItemView yields null.
            selectCallback.invoke(null)
        }

        popWindow?.dismiss()
        // Cleared so the next Popup call starts without a stale window.
        popWindow = null
    }
}
