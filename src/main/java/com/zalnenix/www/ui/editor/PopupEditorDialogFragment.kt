/*
 * Dialog that edits the free-text note for one date and lists that date's events. onViewCreated
 * wires the toolbar and calls initEditorData. Loaded text and events arrive through the overridden
 * view methods such as addContent and addEvents. On dismissal, onDismiss calls SaveContent when
 * needSave is set. Toolbar actions restyle the paragraph or line under the cursor with
 * strikethrough and colour spans. Buttons that lead to another screen record a target in
 * eventUniqueId or viewHistoryUniqueId and dismiss, and onDestroy then posts a sticky EventBus
 * message for it.
 */
package com.zalnenix.www.ui.editor

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.DKColor
import com.zalnenix.www.base.ext.dateToDkcalUniqueId
import com.zalnenix.www.base.presenter.dialogfragment.BaseMvpDialogFragment
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.model.event_table
import com.zalnenix.www.ui.editor.base.IPopupEditorDialogFragmentView

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePalApplication

// fragment 参数键：日期
private const val ARG_PARAM_DATE = "date"

class PopupEditorDialogFragment : BaseMvpDialogFragment<PopupEditorDialogFragment, PopupEditorDialogFragmentPresenter>(),
        IPopupEditorDialogFragmentView{

    /**
     * Together with rightMargin, this is subtracted from the visible frame width in onStart; for
     * example, 1080 px minus 2 × 60 px (20dp at density 3) gives 960 px.
     */
    private val leftMargin = DimenUtils.dp2px(LitePalApplication.getContext(), 20f)
    private var rightMargin = DimenUtils.dp2px(LitePalApplication.getContext(), 20f)
    /**
     * The window height set in onStart and restored when the keyboard hides. keyBoardShow shrinks
     * from this value.
     */
    private var editorHeight = DimenUtils.dp2px(LitePalApplication.getContext(), 500f)

    /**
     * Defaults to today. onCreate replaces it when the arguments carry a date string.
     */
    private var currentDate : CalendarSolarDate = CalendarLogicService.GetToday()
    /**
     * The last colour given to setBkgndColor, or null for the default border. getContentBkgndColor
     * converts it with DKColor.
     */
    private var currentBkgndColor : Int? = null
    /**
     * Set by typing, the background button, task completion and text colour changes. onDismiss
     * saves only when it is true.
     */
    private var needSave = false
    /**
     * Null means no event screen follows closing. The repeat button stores an empty string and an
     * event row stores its id, and onDestroy posts openEvent for either.
     */
    private var eventUniqueId : String? = null
    /**
     * When non-null, onDestroy posts openHistory with this id.
     */
    private var viewHistoryUniqueId : String? = null

    companion object {
        /**
         * Reset to false in onDestroy.
         */
        var opened = false
        fun newInstance(date: CalendarSolarDate?): PopupEditorDialogFragment {
            val fragment = PopupEditorDialogFragment()
            val bundle = Bundle()
            // A null date stores a null string, which onCreate ignores, so the date stays today.
            bundle.putString(ARG_PARAM_DATE, date?.make())
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createFragmentPresenter(): PopupEditorDialogFragmentPresenter {
        return PopupEditorDialogFragmentPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            val date = it.getString(ARG_PARAM_DATE)
            if(date != null){
                currentDate = CalendarSolarDate(date)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Drops everything written above, including super's state, so the saved bundle holds
        // nothing from this fragment.
        outState.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.popupwindow_calendar_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = CalendarLogicService.oString.GetFormatedLocalTime(currentDate)
        requireView().findViewById<TextView>(R.id.mEditorTitleText).text = title
        requireView().findViewById<ImageButton>(R.id.mEditorClose).setOnClickListener { dismiss() }
        requireView().findViewById<ImageButton>(R.id.mTaskComplete).setOnClickListener {onTaskComplete()}
        requireView().findViewById<ImageButton>(R.id.mTextColor).setOnClickListener {mPresenter.onTextColor(view)}
        // needSave is set before the picker opens, so the note is saved on close whether or not a
        // colour is applied.
        requireView().findViewById<ImageButton>(R.id.mBkgndColor).setOnClickListener {needSave = true;mPresenter.onBkgndColor(view)}
        requireView().findViewById<ImageButton>(R.id.mRepeatTask).setOnClickListener {eventUniqueId = ""; dismiss()}
        // The history target is derived from the date string, not from an event.
        requireView().findViewById<ImageButton>(R.id.mHistory).setOnClickListener {viewHistoryUniqueId = currentDate.make().dateToDkcalUniqueId(); dismiss()}
        // No save happens here; onDismiss saves when needSave is set.
        requireView().findViewById<Button>(R.id.mEditorOk).setOnClickListener { dismiss() }
        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).setTextSize(CalendarLogicService.oConfig.cellEditorFontSize.toFloat())
        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).addTextChangedListener(object  :TextWatcher{
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) { }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                // This also fires for text appended in code, which is why addContent clears the
                // flag afterwards.
                needSave = true
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).setCustomSelectionActionModeCallback(object : ActionMode.Callback {
            // Starting a selection first widens it to the whole paragraph under the cursor.
            // Returning true lets the mode start.
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                onLongClick()
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
            }
        })
        // Runs after the watcher is attached. Loaded text goes through addContent, which resets
        // needSave.
        mPresenter.initEditorData(currentDate)
        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).setFocusable(true)

    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.attributes?.apply {
            height = editorHeight.toInt()
            width = (AppInfo.frameVisibleWidth - leftMargin - rightMargin).toInt()
            window.attributes = this
        }
        window?.setWindowAnimations(R.style.PopupEditorAnimate)
        // Registered on every start and removed in onDestroy.
        softInputListener()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if(needSave){
            mPresenter.SaveContent(currentDate)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sticky posts stay available to a subscriber that registers after this fragment is gone.
        getShowEvent().let { (Show, eventUniqueID) ->
            if(Show) {
                val param = Pair(currentDate, eventUniqueID)
                EventBus.getDefault().postSticky(
                    MessageEvent(EMessageType.openEvent).put(
                        param
                    )
                )
            }
        }
        getShowHistory().let { (Show, uniqueID) ->
            if(Show) {
                EventBus.getDefault().postSticky(
                    MessageEvent(EMessageType.openHistory).put(
                        uniqueID
                    )
                )
            }
        }
        SoftKeyBoardListener.setUnListener()
        opened = false
    }

    private fun onLongClick(){
        val selectLine = getSelectionLine()
        if(selectLine != -1) {
            val paragraphStart = getParagraphStart(selectLine)
            val paragraphEnd = getParagraphEnd(selectLine)
            // The selection stops before a trailing newline, so the line break itself is not
            // selected.
            if((requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.get(paragraphEnd -1) == '\n')){
                requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).setSelection(paragraphStart, paragraphEnd -1)
            }else{
                requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).setSelection(paragraphStart, paragraphEnd)
            }
        }
    }

    private fun softInputListener(){

        SoftKeyBoardListener.setListener(requireActivity(), object :SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow(height: Int) {
                Log.v("SoftKeyBoardListener","keyBoardShow height=$height")
                // The space below the editor is rootViewVisibleHeight - editorHeight. When the
                // keyboard is taller than that space, the editor shrinks by the overlap; for
                // example, 2000 - 1500 = 500 against an 800 px keyboard gives 1500 - 300 = 1200.
                if((SoftKeyBoardListener.rootViewVisibleHeight - editorHeight) < height ){
                    val newHeight = editorHeight - (height - (SoftKeyBoardListener.rootViewVisibleHeight - editorHeight))
                    setPopupWindowHeight(newHeight.toInt())
                }
            }

            override fun keyBoardHide(height: Int) {
                Log.v("SoftKeyBoardListener","keyBoardHide height=$height")
                setPopupWindowHeight(editorHeight.toInt())
            }
        })
    }

    private fun setPopupWindowHeight(height:Int){
        requireView().findViewById<LinearLayout>(R.id.mFrameLayout).layoutParams.let{
            it.height = height
            // Reassigning the params requests a new layout pass, so the height change takes
            // effect.
            requireView().findViewById<LinearLayout>(R.id.mFrameLayout).layoutParams = it
            requireView().findViewById<LinearLayout>(R.id.mFrameLayout).invalidate()
        }
    }

    private fun getParagraphStart(line:Int):Int{
        var cur = line
        while(cur >=0){
            val lineStart = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).layout.getLineStart(cur)
            val prepoint = lineStart -1
            if(prepoint >= 0){
                if(requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.get(prepoint) == '\n'){
                    return lineStart
                }else{
                    cur--
                }
            }else{
                cur--
            }
            if(cur < 0){
                return lineStart
            }
        }
        return 0
    }

    private fun getParagraphEnd(line:Int):Int{
        var cur = line
        val count = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).lineCount
        var conent_length = 0
        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.let{
            conent_length = it.length
        }
        while(cur < count){
            val lineEnd = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).layout.getLineEnd(cur)
            if((lineEnd >0) && (lineEnd- 1 < conent_length)){
                if((requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.get(lineEnd-1) != '\n')){
                    cur++
                }else{
                    return lineEnd
                }
            }else{
                cur++
            }
            if(cur >=  count){
                return lineEnd
            }
        }
        return 0
    }


    private fun onTaskComplete(){
        /**
         * 处理逻辑：取光标所在行所属的段
         * 如果当前段没有删除线，则追加删除线并将字体颜色半透明；若已有删除线则擦除删除线，并且恢复字体颜色不透明。
         */
        val oCursorLine = getSelectionLine()
        // Works on the whole paragraph around the cursor, not only the wrapped line.
        if(oCursorLine != -1){
            val paragraphStart = getParagraphStart(oCursorLine)
            val paragraphEnd = getParagraphEnd(oCursorLine)
            if(paragraphEnd > paragraphStart){
                var needaddStrikethrough = true
                val oldStrikeStylelist = ArrayList<StrikethroughSpan>()
                requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.getSpans(paragraphStart,paragraphEnd,
                    StrikethroughSpan::class.java)?.forEach {
                    oldStrikeStylelist.add(it)
                }
                // Any strike span that overlaps the paragraph counts. Each one found is removed
                // over its full extent, which may reach past the paragraph.
                if(oldStrikeStylelist.size >0){
                    needaddStrikethrough = false
                    oldStrikeStylelist.forEach {
                        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.removeSpan(it)
                    }
                }else{
                    requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.setSpan(StrikethroughSpan(),paragraphStart,paragraphEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // The base colour is the last ForegroundColorSpan returned for the range, or black
                // if there is none. For example, 0xFFFF0000 becomes 0x80FF0000 when striking and
                // 0xFFFF0000 when clearing.
                var needaddColor = Color.BLACK
                val orignStylelist = ArrayList<ForegroundColorSpan>()
                requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.getSpans(paragraphStart,paragraphEnd, ForegroundColorSpan::class.java)?.forEach {
                    needaddColor = it.foregroundColor
                    orignStylelist.add(it)
                }
                orignStylelist.forEach {
                    requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.removeSpan(it)
                }
                val addColor = if(needaddStrikethrough){Color.argb(128,(needaddColor shr 16) and 0xFF, (needaddColor shr 8) and 0xFF, needaddColor and 0xFF) }else{
                    Color.argb(255,(needaddColor shr 16) and 0xFF, (needaddColor shr 8) and 0xFF, needaddColor and 0xFF)
                }
                requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.setSpan(ForegroundColorSpan(addColor),paragraphStart,paragraphEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                needSave = true
            }
        }
    }

    override fun setTextColor(color:Int) {
        // Unlike onTaskComplete, this recolours only the visual line holding the cursor.
        val oCursorLine = getSelectionLine()
        if(oCursorLine != -1){
            val selectstart = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).layout.getLineStart(oCursorLine)
            val selectEnd = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).layout.getLineEnd(oCursorLine)

            if(selectEnd > selectstart){
                // Keeps the alpha of the last existing colour span, or 255 if there is none, so
                // struck text stays faded at 128 after a colour change.
                var needaddColor = 0xFF
                val orignStylelist = ArrayList<ForegroundColorSpan>()
                requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.getSpans(selectstart,selectEnd, ForegroundColorSpan::class.java)?.forEach {
                    needaddColor = (it.foregroundColor shr 24) and 0xFF
                    orignStylelist.add(it)
                }
                orignStylelist.forEach {
                    requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.removeSpan(it)
                }
                val addColor = Color.argb(needaddColor,(color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF)
                requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.setSpan(ForegroundColorSpan(addColor),selectstart,selectEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                needSave = true
            }
        }
    }

    override fun setBkgndColor(color:Int?) {
        val editor_content_bkgnd_drawable = ContextCompat.getDrawable(requireContext(),R.drawable.calendar_editor_content_border)
        var content_bkgnd_drawable :Drawable? = editor_content_bkgnd_drawable
        // A chosen colour fills a rounded 10dp background at half alpha and the splitter at full
        // alpha. Null restores the border drawable and the default splitter colour.
        if(color != null){
            content_bkgnd_drawable = GradientDrawable().apply {
                setColor(Color.argb(128,(color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF))
                cornerRadius = DimenUtils.dp2px(LitePalApplication.getContext(), 10f)
            }
            requireView().findViewById<View>(R.id.mEditorEventSpliter).setBackgroundColor(color)
        }else{
            requireView().findViewById<View>(R.id.mEditorEventSpliter).setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.calendar_editor_content_border))
        }
        requireView().findViewById<LinearLayoutCompat>(R.id.mEditorContentContainer).background = content_bkgnd_drawable
        currentBkgndColor = color
    }

    override fun addEvents(events: List<event_table>, dateId: String, defaultTextColor:Int) {
        requireView().findViewById<LinearLayoutCompat>(R.id.mEditorEventContainer).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.mEditorEventSpliter).visibility = View.VISIBLE
        events.forEach{
            val uniqueId = it.ev_unique_id
            // Events without a unique id get no row.
            if(uniqueId != null){
                val item = EventItemView(requireContext(), {
                    // The row passes its own id here. Recording it and dismissing leads onDestroy
                    // to post openEvent.
                    this.eventUniqueId = it
                    dismiss()
                })
                item.uniqueId = uniqueId
                item.dateId = dateId
                item.defaultTextColor = defaultTextColor
                requireView().findViewById<LinearLayoutCompat>(R.id.mEditorEventContainer).addView(item)
            }
        }
    }

    override fun addContent(string: SpannableString) {
        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).append(string)
        // append fires the text watcher, so the flag is cleared afterwards; loaded text alone does
        // not count as an edit.
        needSave = false
    }

    /**
     * Rebuilds the note as MarkDown lines. The text is split on line breaks, each line is trimmed,
     * blank lines are dropped, and each kept line carries its strike flag and colour. Lines are
     * joined with "\r\n". With markCompleteBack, struck lines are held back and added after the
     * rest, so a struck "A" followed by "B" gives B's line first and then A's.
     */
    override fun getContentText(markCompleteBack:Boolean) : String{
        val content = StringBuilder()
        val orignStylelist = ArrayList<String>()

        var editorLineStart = 0
        var editorLineEnd = 0

        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?: return ""

        requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.lines()?.forEach {
            // Offsets assume a one-character separator per line; the +1 steps over the '\n'.
            editorLineEnd = editorLineStart + it.length + 1
            it.trim().apply {
                if(this.isNotEmpty()){
                    var fontcolor : Int? = null
                    requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.getSpans(editorLineStart, editorLineEnd, ForegroundColorSpan::class.java)?.forEach {
                        val color =  it.foregroundColor
                        // Alpha is forced to 255 so faded text reports its base colour. Black and
                        // white spans leave fontcolor unchanged, so the last other colour wins, or
                        // null remains.
                        val  Argbcolor = Color.argb(255,(color shr 16) and 0xFF, (color shr 8) and 0xFF, color and 0xFF)
                        val colorHex = String.format("#%06X", 0xFFFFFF and Argbcolor)
                        if((colorHex != "#000000") &&  (colorHex != "#FFFFFF")){
                            fontcolor =  Argbcolor
                        }
                    }
                    var delete_line = false
                    val textStrikeStyleList = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).text?.getSpans(editorLineStart, editorLineEnd, StrikethroughSpan::class.java)
                    if(!textStrikeStyleList.isNullOrEmpty()){
                        delete_line = true
                    }
                    val subcontent = MarkDown(this, delete_line, fontcolor).make()
                    if(delete_line && markCompleteBack){
                        orignStylelist.add(subcontent)
                    }else{
                        content.append(subcontent).append("\r\n")
                    }
                }
            }
            editorLineStart = editorLineEnd
        }
        var content_text = content.toString().trim()

        val hasoriginContent = content_text.isNotEmpty()
        for(i in 0 until orignStylelist.size){
            // When every kept line was struck, the first one is added without a leading separator.
            if(i == 0 && !hasoriginContent){
                content_text +=  orignStylelist[i]
            }else{
                content_text += "\r\n${orignStylelist[i]}"
            }
        }
        return content_text

    }

    override fun getContentBkgndColor(): String {
        return DKColor.toDKString(this.currentBkgndColor)?:""
    }

    private fun getSelectionLine():Int{
        var line = -1
        val selectEnd = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).selectionEnd  //判断选段所在行时使用selectionEnd
        val lineCount  = requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).lineCount
        for (i in 0 until lineCount){
            if(  selectEnd < requireView().findViewById<AppCompatEditText>(R.id.mEditorContent).layout.getLineEnd(i)){
                line = i
                return line
            }
        }
        if(lineCount >0){
            line = lineCount -1
        }
        return line
    }



    /**
     * A null target gives (false, ""), so onDestroy posts nothing.
     */
    private fun getShowEvent(): Pair<Boolean, String> {
        return eventUniqueId?.let{
            Pair(true, it)
        }?: Pair(false, "")
    }

    private fun getShowHistory(): Pair<Boolean, String> {
        return viewHistoryUniqueId?.let{
            Pair(true, it)
        }?: Pair(false, "")
    }


}
