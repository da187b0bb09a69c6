/*
 * Loads one day's calendar entry into the editor view and writes edits back. initEditorData
 * fetches the date's events, background color and content, parses each content line with MarkDown,
 * and builds one string with a color span and an optional strikethrough span per kept line.
 * SaveContent compares the view's text and background with the stored item, saves only on a
 * change, then posts a sticky editorChanged event and asks for a sync when LoginService.vip is
 * set. The two color handlers open ColorSelectPanel and pass the picked color to the view.
 */
package com.zalnenix.www.ui.editor

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.DKColor
import com.zalnenix.www.base.presenter.BaseDialogFragmentPresenter
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.ui.calendar.richtext.RichTextLineData
import com.zalnenix.www.ui.editor.base.IPopupEditorDialogFragmentView

import org.greenrobot.eventbus.EventBus

class PopupEditorDialogFragmentPresenter : BaseDialogFragmentPresenter<IPopupEditorDialogFragmentView>() {
	fun initEditorData(currentDate: CalendarSolarDate) {
		// phDate is the key for the data lookup and is also handed to the view together with the
		// events.
		val phDate = currentDate.make()

		val textColor = CalendarLogicService.oConfig.cellTextColor

		//事件
		val famousEvents = CalendarLogicService.oEvent.GetCalendarEventByDate(currentDate)
		if (famousEvents.size > 0) {
			mView?.addEvents(famousEvents, phDate, textColor)
		}

		//内容
		val item = CalendarLogicService.oData.GetCalendarItemByDate(phDate)
		// The stored background is applied only if DKColor.from can parse it with full alpha 255.
		if (item.it_bgcolor != null) {
			val dkcolor = DKColor.from(item.it_bgcolor!!, 255)
			if (dkcolor != null) {
				mView?.setBkgndColor(dkcolor)
			}
		}
		if (item.it_content != null) {
			val itlines = item.it_content!!.lines()
			val spanlist = ArrayList<RichTextLineData>()
			// count always equals content.length, so each startPos/endPos pair indexes into the
			// final joined string.
			var content = ""
			var count = 0
			itlines.forEachIndexed { index, s ->
				val markDown = MarkDown(s)
				val line = markDown.mkText.trim()
				if (line.isNotEmpty()) {
					val startPos = count
					val endPos = count + line.length
					val color = markDown.mkTextColor ?: textColor
					val itdata = RichTextLineData(line, startPos, endPos, color, -1, markDown.mkStrike)
					// Blank lines are dropped and only non-last lines get a newline; for "a", "",
					// "bc" the spans are 0..1 and 2..4 over "a\nbc". If the last raw line is
					// blank, the previous kept line keeps its newline.
					if (index < itlines.size - 1) {
						content += line + "\n"
						count += line.length + 1
					} else {
						content += line
						count += line.length
					}
					spanlist.add(itdata)
				}
			}

			val spannableString = SpannableString(content)
			spanlist.forEach {
				var color = it.mTextColor
				if (it.mStrike) {
					// Struck lines keep their RGB but use alpha 0x80, so 0xFF336699 becomes
					// 0x80336699; the strike span covers the same range as the color span.
					color = Color.argb(0x80, color shr 16 and 0xff, color shr 8 and 0xff, color and 0xff)
					val strikeSpan = StrikethroughSpan()
					spannableString.setSpan(strikeSpan, it.mStartPos, it.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				}
				val colorSpan = ForegroundColorSpan(color)
				spannableString.setSpan(colorSpan, it.mStartPos, it.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
			mView?.addContent(spannableString)
		}
	}

	fun SaveContent(currentDate: CalendarSolarDate) {
		val paintColor = CalendarLogicService.oConfig.cellTaskCompleteBack
		val phDate = currentDate.make()
		val item = CalendarLogicService.oData.GetCalendarItemByDate(phDate)
		// A missing view gives "", so an existing entry would compare as changed.
		val newContent = mView?.getContentText(paintColor) ?: ""
		val oldContent = item.it_content ?: ""
		val trimline = newContent.trim()

		val oldBkgndColor = item.it_bgcolor ?: ""
		val newBkgndColor = mView?.getContentBkgndColor() ?: ""
		var synctype = ESyncType.empty
		// The trimmed new text is compared with the stored text, with null stored values treated
		// as "", and backgrounds are compared as strings.
		if (trimline != oldContent || newBkgndColor != oldBkgndColor) {
			item.it_content = trimline
			item.it_bgcolor = newBkgndColor
			item.it_mtime = true
			CalendarLogicService.oData.SaveCalendarData(item)
			synctype = synctype.add(ESyncType.data)
		}

		// synctype is non-empty only when the block above saved, so unchanged content posts no
		// event and asks for no sync.
		if (!synctype.isEmpty()) {
			EventBus.getDefault().postSticky(MessageEvent(EMessageType.editorChanged).put(phDate))
			if (LoginService.vip) {
				SyncService.NeedSync(synctype, false, true)
			}
		}
	}

	fun onTextColor(anchorView: View) {
		val popupTitle = LanguageService.GetLanguageById("IDS_EDIT_SELECT_TEXTCOLOR_COLOR")
		ColorSelectPanel.Popup(anchorView, popupTitle) { color ->
			if (color == null) {
				// A null pick resets to the default cell text color; context!! throws if the
				// presenter has no context.
				mView?.setTextColor(ContextCompat.getColor(context!!, R.color.calendar_cell_default_text))
			} else {
				mView?.setTextColor(color)
			}
		}
	}

	fun onBkgndColor(anchorView: View) {
		val popupTitle = LanguageService.GetLanguageById("IDS_EDIT_SELECT_BKGND_COLOR")
		// A null pick is passed straight to the view.
		ColorSelectPanel.Popup(anchorView, popupTitle) { color ->
			mView?.setBkgndColor(color)
		}
	}
}
