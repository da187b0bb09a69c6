package com.zalnenix.www.ui.editor

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.net.NetService
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** What the older main screen was to the editors: a plain FragmentActivity whose frame size the popups read. */
object EditorHost {
    /** "milk\r\nbread" after editNote: the struck line last, the red one with its colour, the others plain. */
    const val EDITED = "<font color=\"#E53935\">bread</font>\r\neggs\r\n[+]milk"
    /** What colourIndentedLine saves: only bread is red. */
    const val INDENTED = "milk\r\n<font color=\"#E53935\">bread</font>\r\neggs"

    fun start(): FragmentActivity {
        LoginService.userLogout()
        NetService.inited = true
        CalendarLogicService.InitDatabase(RuntimeEnvironment.getApplication())
        CalendarLogicService.oData.Initload()
        CalendarLogicService.oEvent.Initload()
        EventBus.getDefault().removeAllStickyEvents()
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        AppInfo.frameVisibleWidth = metrics.widthPixels
        AppInfo.frameVisibleHeight = metrics.heightPixels
        return Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /** Saves a day note as the editors do. */
    fun note(date: String, text: String) {
        val item = CalendarLogicService.oData.GetCalendarItemByDate(date)
        item.it_content = text
        item.it_mtime = true
        CalendarLogicService.oData.SaveCalendarData(item)
    }

    /** Adds a line, strikes "milk" and colours "bread" red from the colour panel. */
    fun editNote(editor: View) {
        val text = editor.findViewById<EditText>(R.id.mEditorContent)
        text.text.append("\neggs")
        text.setSelection(1)
        editor.findViewById<View>(R.id.mTaskComplete).performClick()
        text.setSelection(7)
        editor.findViewById<View>(R.id.mTextColor).performClick()
        ColorSelectPanel.popWindow!!.contentView.findViewById<View>(R.id.mColorSelect_1_2).performClick()
    }

    /** Types three lines, the middle one indented, and colours only that one red. */
    fun colourIndentedLine(editor: View) {
        val text = editor.findViewById<EditText>(R.id.mEditorContent)
        text.setText("milk\n   bread\neggs")
        text.setSelection(8)
        editor.findViewById<View>(R.id.mTextColor).performClick()
        ColorSelectPanel.popWindow!!.contentView.findViewById<View>(R.id.mColorSelect_1_2).performClick()
    }
}
