/*
 * Shows one calendar-day editor popup at a time and opens follow-up popups after it closes. Popup
 * dims the host window, inflates the editor layout into a PopupEditorWindow that spans the visible
 * frame width minus both margins at a fixed height, and shows it centered. Dismissal restores the
 * alpha, clears editorOpened, saves if the window asks for it, then may open the event popup and
 * the history popup. A keyboard listener shrinks the window when the soft keyboard would cover it
 * and restores the height when the keyboard hides.
 */
package com.zalnenix.www.ui.editor

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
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
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.ui.editor.history.PopupHistoryManager

import org.litepal.LitePalApplication

object PopupEditorManager {
	/**
	 * Set in Popup and cleared only by the dismiss listener; while true, further Popup calls
	 * return at once.
	 */
	var editorOpened: Boolean = false
	/**
	 * The dp values are converted to pixels once, when the object is first used, through the
	 * application context.
	 */
	val leftMargin: Float = DimenUtils.dp2px(LitePalApplication.getContext(), 20f)
	var rightMargin: Float = DimenUtils.dp2px(LitePalApplication.getContext(), 20f)
	var editorHeight: Float = DimenUtils.dp2px(LitePalApplication.getContext(), 480f)

	fun Popup(
		activity: Activity, context: Context, win: Window, anchorView: View,
		solarDate: CalendarSolarDate? = null
	) {
		if (editorOpened) {
			return
		}
		editorOpened = true
		// Alpha 0.4 dims the whole host window behind the popup; the dismiss listener sets it back
		// to 1.0.
		setBackgroundAlpha(win, 0.4f)

		val currentDate = solarDate ?: CalendarLogicService.GetToday()

		val contentView =
			LayoutInflater.from(context).inflate(R.layout.popupwindow_calendar_editor, null, false)
		val editorWindow = PopupEditorWindow(
			anchorView,
			activity,
			win,
			currentDate,
			contentView,
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			true
		)

		editorWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
		editorWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		// For example, frame width 1080 px and 60 px per margin give a width of 960 px.
		editorWindow.width = AppInfo.frameVisibleWidth - leftMargin.toInt() - rightMargin.toInt()
		editorWindow.height = editorHeight.toInt()
		editorWindow.animationStyle = R.style.PopupEditorAnimate
		editorWindow.isTouchable = true
		editorWindow.isOutsideTouchable = true
		editorWindow.isFocusable = true
		editorWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		editorWindow.let {
			// Posting defers showing the popup until the anchor view's message queue runs.
			anchorView.post {
				it.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
			}
		}
		editorWindow.setOnDismissListener {
			setBackgroundAlpha(win, 1.0f)
			editorOpened = false
			// Saving runs before any follow-up popup opens; if both are requested, the event popup
			// is opened first, then the history popup.
			if (editorWindow.IsNeedSave()) {
				editorWindow.SaveContent(CalendarLogicService.oConfig.cellTaskCompleteBack)
			}
			val (isPopEvent, pickedEvent) = editorWindow.GetShowEvent()
			if (isPopEvent) {
				PopupEventManager.Popup(
					activity, context, win, anchorView, currentDate, pickedEvent
				)
			}

			val (isPopHistory, pickedHistory) = editorWindow.GetShowHistory()
			if (isPopHistory) {
				PopupHistoryManager.Popup(activity, context, win, anchorView, pickedHistory)
			}
		}

		softInputListener(activity, editorWindow)
	}

	private fun softInputListener(activity: Activity, pupupWindow: PopupEditorWindow) {
		SoftKeyBoardListener.setListener(
			activity,
			object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
				override fun keyBoardShow(height: Int) {
					Log.v("SoftKeyBoardListener", "keyBoardShow height=$height")
					//0.根据当前值，判断视图高度
					val spareHeight = SoftKeyBoardListener.rootViewVisibleHeight - editorHeight
					//1.如果弹出键盘超过剩余高度，则减少编辑视图高度
					if (spareHeight < height.toFloat()) {
						// Example: visible height 2000, editor 1440 and keyboard 800 give spare
						// 560, so the height drops by 240 to 1200.
						val reduceHeight = editorHeight - (height.toFloat() - spareHeight)
						pupupWindow.SetPopupWindowHeight(reduceHeight.toInt())
					}
				}

				override fun keyBoardHide(height: Int) {
					Log.v("SoftKeyBoardListener", "keyBoardHide height=$height")
					// The full height is restored whether or not the show handler had shrunk it.
					pupupWindow.SetPopupWindowHeight(editorHeight.toInt())
				}
			})
	}

	fun setBackgroundAlpha(win: Window, alpha: Float) {
		// The window's LayoutParams are changed and assigned back so the new alpha takes effect;
		// PopupEventManager also calls this.
		val lp = win.attributes
		lp.alpha = alpha
		win.attributes = lp
	}
}
