/*
 * Detects the soft keyboard from changes in the window's visible height. On each global layout
 * pass the visible display frame is measured and compared with the last stored height, and a
 * shrink or growth of more than 200 pixels is reported as keyboard show or hide with the
 * difference. The last height lives in the companion and is shared by every instance. Only one
 * listener is kept: setListener removes the previous one from its view tree before creating and
 * registering a new one, and setUnListener detaches it.
 */
package com.zalnenix.www.ui.editor

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class SoftKeyBoardListener(activity : Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private var visibleHeight: Int
    private val rootView: View
    private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

    init {
        rootView = activity.window.decorView
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        visibleHeight = r.height()
        // Writes the shared baseline, so a new listener starts from the current height rather than
        // the previous instance's value.
        rootViewVisibleHeight = visibleHeight
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
    }

    fun uninit() {
        //不要忘记取消监听
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        println("" + visibleHeight)
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val visibleHeightNow = r.height()
        // A zero baseline is only recorded, with nothing reported.
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeightNow
            return
        }
        //rootView的显示高度没有变化，不处理
        if (rootViewVisibleHeight == visibleHeightNow) {
            return
        }
        //rootview显示高度变小超过200，看作软键盘显示了
        if (rootViewVisibleHeight - visibleHeightNow > 200) {
            if (onSoftKeyBoardChangeListener != null) {
                onSoftKeyBoardChangeListener!!.keyBoardShow(rootViewVisibleHeight - visibleHeightNow)
            }
            rootViewVisibleHeight = visibleHeightNow
            return
        }
        //rootview显示高度变大超过200,看作软键盘隐藏了
        if (visibleHeightNow - rootViewVisibleHeight > 200) {
            if (onSoftKeyBoardChangeListener != null) {
                onSoftKeyBoardChangeListener!!.keyBoardHide(visibleHeightNow - rootViewVisibleHeight)
            }
            rootViewVisibleHeight = visibleHeightNow
            return
        }
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    companion object {
        var rootViewVisibleHeight = 0
        var softKeyBoardListener: SoftKeyBoardListener? = null

        fun setListener(
            activity: Activity,
            onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener
        ) {
            softKeyBoardListener?.uninit()
            softKeyBoardListener = SoftKeyBoardListener(activity)
            softKeyBoardListener?.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener)
        }

        fun setUnListener() {
            softKeyBoardListener?.uninit()
            softKeyBoardListener = null
        }
    }
}
