/*
 * Shows one event-editor popup for a date and an event id, with the same guard-and-dim pattern as
 * PopupEditorManager but with no keyboard listener and no follow-up popups. It dims the host
 * window through PopupEditorManager.setBackgroundAlpha, sizes the window to the full visible frame
 * width, since both margins are 0 dp, at a fixed 460 dp height, and shows it anchored to the
 * bottom. The dismiss listener restores the alpha and clears editorOpened, which otherwise blocks
 * every later call.
 */
package com.zalnenix.www.ui.editor

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow

import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.logic.CalendarSolarDate

import org.litepal.LitePalApplication

object PopupEventManager {
	/**
	 * This flag is separate from PopupEditorManager's, which is already cleared before the
	 * editor's dismiss listener calls Popup here.
	 */
	var editorOpened: Boolean = false
	val leftMargin: Float = DimenUtils.dp2px(LitePalApplication.getContext(), 0f)
	var rightMargin: Float = DimenUtils.dp2px(LitePalApplication.getContext(), 0f)
	val popupWindowHeight: Float = DimenUtils.dp2px(LitePalApplication.getContext(), 460f)

	fun Popup(
		activity: Activity, context: Context, win: Window, anchorView: View,
		solarDate: CalendarSolarDate, uniqueId: String
	) {
		if (editorOpened) {
			return
		}
		editorOpened = true
		PopupEditorManager.setBackgroundAlpha(win, 0.4f)

		val contentView =
			LayoutInflater.from(context).inflate(R.layout.popupwindow_event_editor, null, false)

		val editorWindow = PopupEventWindow(
			anchorView,
			activity,
			solarDate,
			uniqueId,
			contentView,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			true
		)

		editorWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
		editorWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		val frameWidth = AppInfo.frameVisibleWidth
		val frameHeight = AppInfo.frameVisibleHeight
		editorWindow.width = frameWidth - leftMargin.toInt() - rightMargin.toInt()
		editorWindow.height = popupWindowHeight.toInt()
		editorWindow.animationStyle = R.style.PopupEditorAnimate
		editorWindow.isTouchable = true
		editorWindow.isOutsideTouchable = true
		editorWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		editorWindow.let {
			anchorView.post {
				// The y offset is the negated gap between the frame height and the popup height;
				// for a frame of 2000 px and a popup of 1380 px it is -620.
				it.showAtLocation(anchorView, Gravity.BOTTOM, 0, -((frameHeight - popupWindowHeight.toInt())))
			}
		}
		editorWindow.setOnDismissListener {
			PopupEditorManager.setBackgroundAlpha(win, 1.0f)
			editorOpened = false
		}
	}
}
