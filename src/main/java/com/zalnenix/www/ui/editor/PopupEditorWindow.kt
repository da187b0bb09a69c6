/*
 * Edits the note of one calendar day in a popup and turns the stored MarkDown lines into coloured
 * and struck-through spans in the edit box. init finds the views, wires the buttons and loads the
 * day's events and note. The buttons restyle the paragraph or layout line under the cursor, or
 * change the box background; close, repeat, history and event items set a field before dismiss.
 * The getters report why the popup closed, and SaveContent turns the spans back into MarkDown,
 * saves only on change, posts a sticky editorChanged event and asks for a sync for vip accounts.
 */
package com.zalnenix.www.ui.editor

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.DKColor
import com.zalnenix.www.base.ext.dateToDkcalUniqueId
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.ui.calendar.richtext.RichTextLineData

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePalApplication

/**
 * contentView must not be null and must hold the frame, content, container, event container and
 * splitter ids, since init dereferences them with !!; the other buttons are wired only when found.
 */
class PopupEditorWindow(
    anchorView: View,
    activity: Activity,
    win: Window,
    date: CalendarSolarDate,
    contentView: View?,
    width: Int,
    height: Int,
    focusable: Boolean
) : PopupWindow(contentView, width, height, focusable) {
    private var anchorView: View
    private var parentActivity: Activity
    private var parentWin: Window
    private var currentDate: CalendarSolarDate
    /**
     * Stays null unless a request is made; onRepeatTask stores an empty string and an event item
     * stores its own unique id.
     */
    private var eventUniqueId: String? = null
    /**
     * Filled only by onHistory with the id derived from currentDate.
     */
    private var viewHistoryUniqueId: String? = null
    /**
     * Starts true and only the close button clears it, so every other way of dismissing reports
     * that saving is needed.
     */
    private var needSave: Boolean
    /**
     * Null means the default bordered drawable; getContentBkgndColor turns this value back into
     * the stored string.
     */
    private var currentBkgndColor: Int? = null

    private var editorFrameLayout: LinearLayout  //编辑器(所有控件父容器)
    private var editorContent: AppCompatEditText  //编辑文本框
    private var editorContentContainer: LinearLayoutCompat  //编辑文本框直接父控件(设置背景颜色)
    private var editorEventContainer: LinearLayoutCompat  //事件容器
    private var editorEventSpliter: View  //事件容器分割线
    private var editorTitletextView: TextView? = null  //编辑标题
    private var editorCloseButton: ImageButton? = null  //关闭按钮
    private var editorTaskComplete: ImageButton? = null //任务完成按钮
    private var editorTextColor: ImageButton? = null //文本颜色设置
    private var editorBkgndColor: ImageButton? = null //背景颜色设置
    private var editorRepeatTask: ImageButton? = null //重复任务
    private var editorHistory: ImageButton? = null //历史事件
    private var editorHideKeyboard: ImageButton? = null //隐藏键盘
    private var editorOk: Button? = null //保存按钮

    //创建
    init {
        this.anchorView = anchorView
        parentActivity = activity
        parentWin = win
        currentDate = date
        eventUniqueId = null
        viewHistoryUniqueId = null
        needSave = true

        //读取控件
        editorFrameLayout = contentView?.findViewById(R.id.mFrameLayout)!!
        editorContent = contentView!!.findViewById(R.id.mEditorContent)!!
        editorContentContainer = contentView.findViewById(R.id.mEditorContentContainer)!!
        editorEventContainer = contentView.findViewById(R.id.mEditorEventContainer)!!
        editorEventSpliter = contentView.findViewById(R.id.mEditorEventSpliter)!!
        editorTitletextView = contentView.findViewById(R.id.mEditorTitleText)
        editorCloseButton = contentView.findViewById(R.id.mEditorClose)
        editorTaskComplete = contentView.findViewById(R.id.mTaskComplete)
        editorTextColor = contentView.findViewById(R.id.mTextColor)
        editorBkgndColor = contentView.findViewById(R.id.mBkgndColor)
        editorRepeatTask = contentView.findViewById(R.id.mRepeatTask)
        editorHistory = contentView.findViewById(R.id.mHistory)
        editorHideKeyboard = contentView.findViewById(R.id.mHideKeyboard)
        editorOk = contentView.findViewById(R.id.mEditorOk)

        //设置编辑控件显示日期标题
        val strTitle = CalendarLogicService.oString.GetFormatedLocalTime(currentDate)
        editorTitletextView?.setText(strTitle)

        //关闭按钮
        editorCloseButton?.setOnClickListener(View.OnClickListener {
            // Cleared before dismiss so that any dismiss listener already sees the close as a
            // discard.
            needSave = false
            dismiss()
        })

        //隐藏键盘
        editorHideKeyboard?.setOnClickListener(View.OnClickListener {
            // toggleSoftInput flips the keyboard state, so the same button can hide it and show it
            // again.
            val kbd = LitePalApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            kbd?.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        })

        //菜单选择
        editorContent.customSelectionActionModeCallback

        //设置功能按钮事件
        editorTaskComplete?.setOnClickListener(View.OnClickListener {onTaskComplete()})
        editorTextColor?.setOnClickListener(View.OnClickListener {onTextColor()})
        editorBkgndColor?.setOnClickListener(View.OnClickListener {onBkgndColor()})

        editorRepeatTask?.setOnClickListener(View.OnClickListener {onRepeatTask()})
        editorHistory?.setOnClickListener(View.OnClickListener {onHistory()})
        editorOk?.setOnClickListener(View.OnClickListener {onOk()})

        //初始化数据
        editorContent.textSize = CalendarLogicService.oConfig.cellEditorFontSize.toFloat()
        // The font size is set before the text is appended so that the layout used by the line
        // lookups matches the shown text.
        initEditorData()

        //键盘自动弹出
        editorContent.isFocusable = true
    }

    //编辑器请求显示另一个事件
    fun GetShowEvent() : Pair<Boolean, String> {
        // After onRepeatTask this returns (true, ""), so the Boolean and not the string tells
        // whether a request was made.
        if(eventUniqueId == null) {
            return Pair(false, "")
        }
        return Pair(true, eventUniqueId!!)
    }

    //编辑器请求显示历史
    fun GetShowHistory() : Pair<Boolean, String> {
        if(viewHistoryUniqueId == null) {
            return Pair(false, "")
        }
        return Pair(true, viewHistoryUniqueId!!)
    }

    //编辑器是否需要保存
    fun IsNeedSave() : Boolean {
        return needSave
    }

    //设置editor高度
    fun SetPopupWindowHeight(height: Int) {
        // The changed params are assigned back so that the frame is laid out again with the new
        // height.
        val layoutParams = editorFrameLayout.layoutParams
        layoutParams.height = height
        editorFrameLayout.layoutParams = layoutParams
        editorFrameLayout.invalidate()
    }

    //获取文本第一行的开始文字位置
    private fun getParagraphStart(line: Int) : Int {
        var tryLine = line
        var i = 0
        while (true) {
            i = editorContent.layout.getLineStart(tryLine)
            if(i-1 >= 0 && editorContent.text?.get(i-1) == '\n') {
                break
            }
            tryLine--
            if(tryLine < 0) {
                break
            }
        }
        return i
    }

    //获取文本下一行开始文字位置
    private fun getParagraphEnd(line: Int) : Int {
        // Walks down until a line ends right after a '\n' or the last line is reached, so the
        // result includes the paragraph's newline when there is one.
        var tryLine = line
        val linecount = editorContent.lineCount
        val numChars = editorContent.text?.length  ?: 0
        var i = 0
        while(true) {
            i = editorContent.layout.getLineEnd(tryLine)
            // i-1 is checked against numChars before get, so the text is never read past its end.
            if(i > 0 && i-1 < numChars && editorContent.text?.get(i-1) == '\n') {
                break
            }
            tryLine++
            if(tryLine >= linecount)
                break
        }
        return i
    }

    //长事件
    private fun onLongClick() {
        val line = getSelectionLine()
        if(line == -1)
            return
        val startPos = getParagraphStart(line)
        var endPos = getParagraphEnd(line)
        if(editorContent.text?.get(endPos-1) == '\n') {
            endPos--
        }
        editorContent.setSelection(startPos, endPos)
    }

    //任务完成
    private fun onTaskComplete() {
        //获取line当前位置
        val line = getSelectionLine()
        if(line == -1)
            return
        //获取首尾位置
        val startPos = getParagraphStart(line)
        // endPos includes the trailing newline, so the spans below cover it as well.
        val endPos = getParagraphEnd(line)
        if(endPos <= startPos) {
            return
        }
        //获取所有样式
        val existSpanList = mutableListOf<StrikethroughSpan>()
        editorContent.text?.getSpans(startPos, endPos, StrikethroughSpan::class.java)?.forEach {
            existSpanList.add(it)
        }
        //存在
        var delstrik = false
        // Toggles: any strikethrough in the paragraph removes them all, otherwise one span is
        // added over the whole paragraph.
        if(existSpanList.size > 0) {
            existSpanList.forEach {
                editorContent.text?.removeSpan(it)
            }
            delstrik = false
        }
        else {
            editorContent.text?.setSpan(StrikethroughSpan(), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            delstrik = true
        }
        //获取原字体颜色
        var color = Color.BLACK
        val colorSpanList = mutableListOf<ForegroundColorSpan>()
        editorContent.text?.getSpans(startPos, endPos, ForegroundColorSpan::class.java)?.forEach {
            // When several colour spans overlap the range, the colour of the last one returned
            // wins; with none it stays Color.BLACK.
            color = it.foregroundColor
            colorSpanList.add(it)
        }
        colorSpanList.forEach {
            editorContent.text?.removeSpan(it)
        }
        if(delstrik == true) {
            // Struck text is dimmed by setting alpha to 128 and restored with 255. Example:
            // 0xFF336699 becomes 0x80336699 when struck and goes back to 0xFF336699 when the
            // strike is removed.
            color = Color.argb(128, (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF)
        }
        else {
            color = Color.argb(255, (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF)
        }
        editorContent.text?.setSpan(ForegroundColorSpan(color), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    //设置文本颜色
    private fun setTextColor(color: Int) {
        //获取line当前位置
        val line = getSelectionLine()
        if(line == -1)
            return
        //获取一行的首尾
        val startPos = editorContent.layout.getLineStart(line)
        // Uses the single layout line, not the paragraph, so other wrapped lines of the same
        // paragraph keep their colour.
        val endPos = editorContent.layout.getLineEnd(line)
        //获取所有样式
        var orgColor = Color.WHITE
        val existSpanList = mutableListOf<ForegroundColorSpan>()
        editorContent.text?.getSpans(startPos, endPos, ForegroundColorSpan::class.java)?.forEach {
            orgColor = it.foregroundColor
            existSpanList.add(it)
        }
        //存在
        existSpanList.forEach {
            editorContent.text?.removeSpan(it)
        }
        //保留原透明度设置新颜色
        val newColor = Color.argb((orgColor shr 24) and 0xFF, (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF)
        // The alpha of the old span is kept so a struck line stays dimmed. Example: old 0x80000000
        // with new 0xFFFF0000 gives 0x80FF0000; with no span the old colour is opaque WHITE and
        // the new one stays opaque.
        editorContent.text?.setSpan(ForegroundColorSpan(newColor), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    //设置文本栏背景颜色
    private fun setBkgndColor(color: Int?) {
        // A null colour brings back the bordered drawable; any other colour is drawn at alpha 128
        // with 10dp rounded corners.
        val radius = DimenUtils.dp2px(LitePalApplication.getContext(), 10f)
        val backgroundDrawable = if(color == null) {
            ContextCompat.getDrawable(LitePalApplication.getContext(), R.drawable.calendar_editor_content_border)
        } else {
            //构建新的图形
            val bkGnd = GradientDrawable()
            bkGnd.setColor(Color.argb(128, (color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF))
            bkGnd.cornerRadius = radius
            bkGnd
        }
        editorContentContainer.background = backgroundDrawable
        // The colour is kept without the 128 alpha, so saving stores the picked colour.
        currentBkgndColor = color
    }

    //文本颜色设置
    private fun onTextColor() {
        val strTitle = LanguageService.GetLanguageById("IDS_EDIT_SELECT_TEXTCOLOR_COLOR")
        // Picking no colour applies the default cell text colour from resources instead of
        // removing the span.
        ColorSelectPanel.Popup(anchorView, strTitle,  {color:Int? ->
            if(color == null) {
                val defaultColor = ContextCompat.getColor(LitePalApplication.getContext(), R.color.calendar_cell_default_text)
                setTextColor(defaultColor)
            } else {
                setTextColor(color)
            }
        })
    }

    //Open background color selection dialog.
    private fun onBkgndColor() {
        val strTitle = LanguageService.GetLanguageById("IDS_EDIT_SELECT_BKGND_COLOR")
        ColorSelectPanel.Popup(anchorView, strTitle, {color:Int? ->
            setBkgndColor(color)
        })
    }

    //重复任务
    private fun onRepeatTask() {
        // The empty string marks the request; GetShowEvent then returns true with no id.
        eventUniqueId =""
        dismiss()
    }

    //历史事件
    private fun onHistory() {
        // The history id is built from the formatted date, not from any event.
        viewHistoryUniqueId = currentDate.make().dateToDkcalUniqueId()
        dismiss()
    }

    private fun onOk() {
        dismiss()
    }

    //初始化数据
    private fun initEditorData() {
        //format date
        val strDate = currentDate.make()

        //获取当前print的列表
        val spanColor = CalendarLogicService.oConfig.cellTextColor
        // The event views are added only when the date has events; the container and splitter
        // become visible otherwise untouched.
        val currentEvents = CalendarLogicService.oEvent.GetCalendarEventByDate(currentDate)
        //如果事件不为空则初始化
        if(currentEvents.size > 0) {
            editorEventContainer.visibility = View.VISIBLE
            editorEventSpliter.visibility = View.VISIBLE
            currentEvents.forEach {
                // Events without a unique id are skipped.
                val uniqueid = it.ev_unique_id ?: return@forEach
                val eventView = EventItemView(parentActivity.getBaseContext(), { args: String ->
                    eventUniqueId = args
                    dismiss()
                })
                eventView.uniqueId = uniqueid
                eventView.dateId = strDate
                eventView.defaultTextColor = spanColor
                editorEventContainer.addView(eventView)
            }
        }
        //获取项目
        val item = CalendarLogicService.oData.GetCalendarItemByDate(strDate)
        //设置背景色
        item.it_bgcolor?.let {
            // The stored colour is read as opaque and also paints the splitter line.
            DKColor.from(it, 255)?.let {
                setBkgndColor(it)
                editorEventSpliter.setBackgroundColor(it)
            }
        }
        //设置文本
        item.it_content?.let {
            // Blank lines are dropped and linePos moves on only for kept lines. Example: "a\n\n
            // b" gives "a\nb" with spans [0,1) and [2,3).
            val allLines = it.lines()
            val richtextList = mutableListOf<RichTextLineData>()
            var strNoteContent = ""
            var linePos = 0
            //遍历所有行包括缩进行
            allLines.forEachIndexed {index, uvalue->
                val line = MarkDown(uvalue)
                //注意！原始项目内容是没有trim一致性是trim之后存入数据库
                val trimLine = line.mkText.trim().toString()
                //如果这一行字符长度大于0
                if(trimLine.length > 0) {
                    //获取这一行开始和结束
                    val startPos = linePos
                    // endPos is exclusive and excludes the newline added after the line.
                    val endPos = linePos + trimLine.length
                    //存入RichText数据
                    val lineTextColor = line.mkTextColor
                    // The line background is always -1 here and is not used by the span loop
                    // below.
                    val lineBkgroundColor = -1
                    val lineData = if(lineTextColor == null) {
                        RichTextLineData(trimLine, startPos, endPos, spanColor, lineBkgroundColor, line.mkStrike)
                    } else {
                        RichTextLineData(trimLine, startPos, endPos, lineTextColor, lineBkgroundColor, line.mkStrike)
                    }
                    //新起始行 + 换行符号
                    if(index < allLines.size-1) {
                        // A newline is added for each kept line except the file's last line, so a
                        // blank last line leaves the text ending with '\n'.
                        strNoteContent += trimLine + "\n"
                        linePos = endPos + 1
                    }
                    else {
                        strNoteContent += trimLine
                    }
                    //存入列表
                    richtextList.add(lineData)
                }
            }
            //生成文本
            val spanText = SpannableString(strNoteContent)
            richtextList.forEachIndexed {index, uvalue->
                var lineColor = uvalue.mTextColor
                if(uvalue.mStrike == true) {
                    // Struck lines get the same 128 alpha as onTaskComplete, so toggling later
                    // restores full opacity.
                    lineColor = Color.argb(128, (lineColor shr 16) and 0xFF, (lineColor shr 8) and 0xFF, lineColor and 0xFF)
                    spanText.setSpan(StrikethroughSpan(), uvalue.mStartPos, uvalue.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                spanText.setSpan(ForegroundColorSpan(lineColor), uvalue.mStartPos, uvalue.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // append keeps the spans; it adds to any text already in the box rather than replacing
            // it.
            this.editorContent.append(spanText)
        }
    }

    //保存内容
    public fun SaveContent(markCompleteBack: Boolean) {
        //format date
        val strDate = currentDate.make()

        //获取noteContent和backgroundColor
        val prevItem = CalendarLogicService.oData.GetCalendarItemByDate(strDate)
        // A missing content or colour is treated as "", so a new untouched empty note is not
        // saved.
        val prevNoteContent = prevItem.it_content ?: ""
        // The result is trimmed to match the trimmed text stored before.
        val curNoteContent = getContentText(markCompleteBack).trim()
        val prevNoteBkgndColor = prevItem.it_bgcolor ?: ""
        val curNoteBkgndColor = getContentBkgndColor()

        //如果数据发生了修改则更新数据
        var syncBit = ESyncType.empty
        // Either a changed note or a changed background saves the item and marks the data for
        // sync.
        if(curNoteContent != prevNoteContent || curNoteBkgndColor != prevNoteBkgndColor) {
            //保存
            prevItem.it_content = curNoteContent
            prevItem.it_bgcolor = curNoteBkgndColor
            // Marks the item as modified before SaveCalendarData writes it.
            prevItem.it_mtime = true
            CalendarLogicService.oData.SaveCalendarData(prevItem)
            //同步
            syncBit =  syncBit.add(ESyncType.data)
        }

        //发送消息
        if(syncBit.isEmpty() == false) {
            //更新数据单元格
            EventBus.getDefault().postSticky(MessageEvent(EMessageType.editorChanged).put(strDate))
            //同步数据
            if(LoginService.vip) {
                // Sync is requested only for vip accounts; the sticky event above is posted for
                // everyone.
                SyncService.NeedSync(syncBit, false, true)
            }
        }
    }

    //获取内容
    private fun getContentText(markCompleteBack: Boolean) : String {
        //储存所有内容
        var strNoteContent = ""

        //获取现所有编辑控件字符
        val mediterSpanText = editorContent.text ?: return ""
        //所有返回的数据
        val rebackSpanList = mutableListOf<String>()
        //遍历所有行包括缩进行
        var linePos = 0
        mediterSpanText.lines().forEachIndexed {index, uvalue->
            //注意！原始项目内容是没有trim一致性是trim之后存入数据库
            val trimValue = uvalue.trim()

            //如果这一行字符长度大于0
            if(trimValue.length > 0) {
                //获取这一行字符的开始和结束
                val startPos = linePos
                // The range runs one past the line to include its newline, so spans set over the
                // whole paragraph are found.
                val endPos = linePos + uvalue.length + 1

                //判断这一行文本是否需要搞颜色
                var lineColor:Int? = null
                editorContent.text?.getSpans(startPos, endPos, ForegroundColorSpan::class.java)?.forEach {
                    val colorSource = it.foregroundColor
                    // Alpha is forced to 255, so a dimmed struck colour is saved as its full
                    // colour.
                    val colorFinal = Color.argb(255, (colorSource shr 16) and 0xFF, (colorSource shr 8) and 0xFF, colorSource and 0xFF)
                    val hexColorSource = "#%06X".format(0xFFFFFF and colorFinal)
                    // Pure black and pure white count as no colour, so MarkDown gets null.
                    // Example: a span 0x80FF0000 gives "#FF0000" and is kept as 0xFFFF0000.
                    if(hexColorSource != "#000000" && hexColorSource != "#FFFFFF") {
                        lineColor = colorFinal
                    }
                }
                //判断当前行是否有删除线
                val strikeList = editorContent.text?.getSpans(startPos, endPos, StrikethroughSpan::class.java)
                val lineStrike = (strikeList != null && strikeList.size > 0)
                //生成行
                val markDown = MarkDown(trimValue, lineStrike, lineColor).make()
                //如果任务完成返回，删除线的行添加到rebackSpanList中，其他行直接添加
                if(markCompleteBack == true && lineStrike == true) {
                    // When markCompleteBack is true, struck lines are held back and added after
                    // all other lines.
                    rebackSpanList.add(markDown)
                }
                else {
                    //新起始行 + 换行符号
                    if(index < mediterSpanText.lines().size-1) {
                        // Lines are joined with "\r\n"; lines() splits on that too when the note
                        // is loaded again.
                        strNoteContent += markDown + "\r\n"
                    }
                    else {
                        strNoteContent += markDown
                    }
                }
            }
            //每行结束都需要补一个回车长度
            linePos += uvalue.length + 1
        }
        // The line break a line took for a struck line moved to the end goes, as in the dialog.
        strNoteContent = strNoteContent.trimEnd()
        //如果当前已经包含了一些信息
        val noteNotEmpty = strNoteContent.length > 0
        // Example: "x" struck then "y", with markCompleteBack true, gives "y" followed by "\r\n"
        // and the MarkDown of "x"; with no other text the first held line is added without the
        // leading break.
        rebackSpanList.forEachIndexed { index, rbString ->
            //直接新增行
            if(index == 0 && noteNotEmpty == false)
                strNoteContent += rbString
            //在返回前添加换行符号
            else
                strNoteContent += "\r\n" + rbString
        }
        return strNoteContent
    }

    //获取背景颜色
    private fun getContentBkgndColor() : String {
        // A null colour, or one DKColor cannot turn into a string, is saved as "".
        val strBkgndColor = DKColor.toDKString(currentBkgndColor)
        if(strBkgndColor == null) {
            return ""
        }
        return strBkgndColor
    }

    //获取当前列
    private fun getSelectionLine() : Int {
        //根据光标位置获取列索引
        var retLine = -1
        // Returns the first layout line whose end is past selectionEnd. Example: line ends 3 and 6
        // with the cursor at 6 find nothing and fall back to the last line, 1; with no lines the
        // result is -1.
        val i = editorContent.selectionEnd
        for (j in 0 until editorContent.lineCount) {
            val line = editorContent.layout.getLineEnd(j)
            if (i < line) {
                retLine = j
                break
            }
        }
        //未找到更新为指向最后一行
        if(retLine == -1) {
            retLine = if(editorContent.lineCount > 0) editorContent.lineCount - 1 else -1
        }
        return retLine
    }
}
