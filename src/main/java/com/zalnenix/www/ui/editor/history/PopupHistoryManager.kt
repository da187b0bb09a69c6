/*
 * Shows a single history popup at a time, as a window pinned near the bottom of the host window.
 * Popup sets a guard flag, dims the host window, builds a PopupHistoryWindow from the inflated
 * layout, sizes and configures it, and posts the show call to the anchor view. Dismissing it
 * unregisters the popup, restores full alpha and clears the guard. If the popup set
 * needUpgradeVip, dismissing also starts UpgradeVipActivity.
 */
package com.zalnenix.www.ui.editor.history

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.ui.editor.PopupEditorManager
import com.zalnenix.www.ui.user.UpgradeVipActivity

import org.litepal.LitePalApplication

object PopupHistoryManager{
    /**
     * Set when Popup starts and cleared only in the dismiss listener, so further calls return at
     * once until the open popup is dismissed.
     */
    var historyOpened = false
    /**
     * Both margins are 0 dp, so the popup spans the whole visible frame width. The height is a
     * fixed 600 dp converted to pixels.
     */
    val leftMargin = DimenUtils.dp2px(LitePalApplication.getContext(),0f)
    var rightMargin = DimenUtils.dp2px(LitePalApplication.getContext(),0f)
    val popupWindowHeight = DimenUtils.dp2px(LitePalApplication.getContext(),600f)

    fun Popup(activity: Activity, context: Context, win: Window, anchorView: View, uniqueId: String) {
        // Checking and setting the flag before any other work stops a second tap from stacking
        // another popup.
        if (PopupHistoryManager.historyOpened) return
        PopupHistoryManager.historyOpened = true

        PopupEditorManager.setBackgroundAlpha(win,0.4f)
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.popupwindow_history, null, false)
        val mPopupHistoryWindow = PopupHistoryWindow(activity,uniqueId,contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mPopupHistoryWindow.inputMethodMode= PopupWindow.INPUT_METHOD_NEEDED
        mPopupHistoryWindow.softInputMode= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        val screenWidth: Int = AppInfo.frameVisibleWidth
        val screenHeight: Int = AppInfo.frameVisibleHeight

        // 计算PopupWindow的宽度
        mPopupHistoryWindow.width = screenWidth - (leftMargin.toInt() + rightMargin.toInt())

        // 计算PopupWindow的高度
        mPopupHistoryWindow.height = popupWindowHeight.toInt()

        // 设置PopupWindow的动画效果
        mPopupHistoryWindow.animationStyle = R.style.PopupEditorAnimate

        // 设置PopupWindow可触摸(非model)
        mPopupHistoryWindow.isTouchable = true

        // 设置PopupWindow可以与外界交互
        mPopupHistoryWindow.isOutsideTouchable = true

        // 设置PopupWindow透明背景
        mPopupHistoryWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val horizontalOffset = 0

        // 将mPopupHistoryWindow显示在屏幕底部
        anchorView.post {
            mPopupHistoryWindow.showAtLocation(
                anchorView,
                Gravity.BOTTOM,
                horizontalOffset,
                -(screenHeight-popupWindowHeight.toInt()) // 将mPopupHistoryWindow向上移动
            )
        }

        // Order matters: the listener unregisters and restores alpha before clearing
        // historyOpened, and only then may it start the upgrade screen.
        mPopupHistoryWindow.setOnDismissListener {
            mPopupHistoryWindow.UnRegister()
            PopupEditorManager.setBackgroundAlpha(win,1f)
            PopupHistoryManager.historyOpened = false
            if(mPopupHistoryWindow.needUpgradeVip){
                // Starts the activity with the context passed to Popup and an Intent built from
                // the activity's application context.
                ContextCompat.startActivity(
                    context,
                    Intent(
                        activity.applicationContext,
                        UpgradeVipActivity::class.java
                    ),
                    null
                )
            }
        }
    }
}
