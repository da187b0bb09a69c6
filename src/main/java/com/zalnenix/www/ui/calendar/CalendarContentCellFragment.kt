/*
 * Shows one day cell of a month grid as a fragment. The cell's place is a month offset, row and
 * column. onCreate reads them from the arguments and Reset can replace them later, and each draw
 * looks the cell up again through CalendarLogicService.GetCalendarCell. setCalendarData paints the
 * date layer at once: background, day number, colours, and lunar and holiday marks. setContentData
 * runs in a main-thread coroutine, fetches the day's event text, renders it as styled lines, and
 * then stores a fingerprint string of content, colour and holiday type. A click posts a sticky
 * editor event carrying the cell's date string.
 */
package com.zalnenix.www.ui.calendar

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.DKColor
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.calendarlogic.ECalendarAlternateType
import com.zalnenix.www.calendarlogic.ECalendarItem
import com.zalnenix.www.calendarlogic.ECellBulletType
import com.zalnenix.www.holiday.HolidayService
import com.zalnenix.www.holiday.modal.EHoildayDataType
import com.zalnenix.www.logic.CalendarCell
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.GetEventDataStringByCell
import com.zalnenix.www.ui.calendar.richtext.RichTextLineData
import com.zalnenix.www.ui.calendar.richtext.RoundedBackgroundSpan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class CalendarContentCellFragment : Fragment(), View.OnClickListener {
    /**
     * Set only when setCalendarData finds a cell, so onClick checks isInitialized before reading
     * it.
     */
    private lateinit var currentDate: String
    private var offsetMonth = 0
    private var row = 0
    private var column = 0
    private var isToday = false
    /**
     * Stays null when the fragment has no arguments, and is then written as the root view's tag as
     * it stands.
     */
    private var tagId: Int? = null
    /**
     * Fingerprint from the last setContentData run, in GetContentTagId's
     * "content-colour-holidayType" form; it stays empty until that run finishes.
     */
    private var tagContentId: String = ""
    /**
     * Pixel width given to Paint.breakText when thumbnail display is on; it stays at 30 until
     * setCellMaxWidth is called.
     */
    private var cellMaxWidth = 30f
    /**
     * Holds the latest coroutine that fills the cell, so Reset can cancel an older fill before it
     * writes stale content.
     */
    private var contentJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys read as 0, so a fragment built without newInstance keeps the defaults or
        // zero positions.
        arguments?.let {
            offsetMonth = it.getInt(ARG_PARAM1)
            row = it.getInt(ARG_PARAM2)
            column = it.getInt(ARG_PARAM3)
            tagId = it.getInt(ARG_PARAM4)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView:View = inflater.inflate(R.layout.fragment_calendar_content_cell, container, false)
        try {
            rootView.tag =tagId
        }
        catch (e:Exception){
            //do nothing
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCalendarData()
        // Content loading suspends, so it runs after the date layer is drawn and keeps view
        // creation from waiting on event data.
        contentJob = CoroutineScope(Dispatchers.Main).launch {
            setContentData()
        }
        view.setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Everything put into outState, including what super wrote, is dropped; the cell is
        // rebuilt from its arguments and the calendar service instead.
        outState.clear()
    }


    fun isToday(): Boolean {
        return isToday
    }

    fun getRow(): Int {
        return row
    }


    internal fun setCalendarData() {
        // Views and resources are needed below, so a detached fragment does nothing.
        if (!isAdded) {
            return
        }
        val calendarCell = CalendarLogicService.GetCalendarCell(offsetMonth, row, column)
        if (calendarCell != null) {
            val ctx = context ?: requireContext()
            currentDate = calendarCell.make()
            // Both the plain break-day type and the break-day-today type get the break-day
            // background; every other type gets the normal cell background.
            if (calendarCell.eType == ECalendarItem.ECalendarItem_BreakDay || calendarCell.eType == ECalendarItem.ECalendarItem_BreakDayToday) {
                view?.setBackgroundColor(
                    ContextCompat.getColor(
                        ctx,
                        R.color.calendar_cell_breakday_bkgnd
                    )
                )
            }
            else {
                view?.setBackgroundColor(
                    ContextCompat.getColor(
                        ctx,
                        R.color.calendar_cell_bkgnd
                    )
                )
            }
            // Cleared first so that a reused cell (after Reset) does not keep the previous date's
            // holiday mark when holidays are off or the new date has none.
            requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                .hoildayDataType = null
            if (CalendarLogicService.oConfig.showHoilday) {
                val eHoildayDataType = HolidayService.GetHolidayType(currentDate)
                if(eHoildayDataType != null){
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .hoildayDataType = eHoildayDataType
                }
            }


            // Today gets the today colour whether or not it is a break day; other days are
            // coloured by whether their month is the month shown at offsetMonth.
            val todayLolor: Boolean = calendarCell.eType == ECalendarItem.ECalendarItem_NormalToday || calendarCell.eType == ECalendarItem.ECalendarItem_BreakDayToday
            requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                .setText(calendarCell.nDay.toString())
            requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber).setTextSize(
                CalendarLogicService.oConfig.calendarTextFontSize.toFloat()
            )
            if (todayLolor) {
                requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                    .setTextColor(ContextCompat.getColor(ctx, R.color.calendar_today_text))
                requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                    .isToday = true
                isToday = true
            } else {
                if (CalendarLogicService.IsCurrentMonth(offsetMonth, calendarCell.nMonth)) {
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .setTextColor(CalendarLogicService.oConfig.calendarTextColor)
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .isToday = false
                    isToday = false
                } else {
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .setTextColor(
                            ContextCompat.getColor(
                                ctx,
                                R.color.calendar_solar_notcurrent_text
                            )
                        );
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .isToday = false
                    isToday = false
                }
            }
            // On tablets the lunar text is drawn inside the day-number control and the separate
            // mLunarDay view is hidden; on phones mLunarDay carries it.
            if (AppInfo.isTablet(ctx)) {
                requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber).isPad = true
                requireView().findViewById<TextView>(R.id.mLunarDay).visibility =
                    View.GONE
                if (CalendarLogicService.oString.IsSupportLunar()) {
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .lunarTextSize = CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat()
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .lunarText = calendarCell.sLunarString ?: ""
                    // Festival and solar-term text keeps its own colour and is shown even when
                    // showLunarCalendar is off; only plain lunar text is blanked by that setting.
                    when (calendarCell.eAlternateType) {
                        ECalendarAlternateType.Festival -> {
                            requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                                .lunarTextColor = (
                                    ContextCompat.getColor(
                                        ctx,
                                        R.color.calendar_festival_text
                                    )
                                )
                        }

                        ECalendarAlternateType.SolarTerms -> {
                            requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber).lunarTextColor = (
                                ContextCompat.getColor(
                                    ctx,
                                    R.color.calendar_solarterms_text
                                )
                            )
                        }

                        else -> {
                            requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                                .lunarTextColor = (
                                    ContextCompat.getColor(
                                        ctx,
                                        R.color.calendar_lunar_text
                                    )
                                )
                            if (!CalendarLogicService.oConfig.showLunarCalendar) {
                                requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                                    .lunarText = ""
                            }
                        }
                    }
                }
                else{
                    requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber)
                        .lunarText = ""
                }
            }
            else{
                requireView().findViewById<CalendarTitleTextViewControl>(R.id.mDayNumber).isPad = false
                requireView().findViewById<TextView>(R.id.mLunarDay).visibility =
                    View.VISIBLE
                if (CalendarLogicService.oString.IsSupportLunar()) {
                    // The converted value is only tested for null; the text shown comes from
                    // calendarCell.sLunarString. When it is null, mLunarDay keeps whatever text
                    // and visibility it had before.
                    val lunar =
                        CalendarLogicService.oLunar.ConverterLunar(calendarCell)
                    if (lunar != null) {
                        requireView().findViewById<TextView>(R.id.mLunarDay).setTextSize(
                            CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat()
                        )
                        requireView().findViewById<TextView>(R.id.mLunarDay)
                            .setText(calendarCell.sLunarString)
                        when (calendarCell.eAlternateType) {
                            ECalendarAlternateType.Festival -> {
                                requireView().findViewById<TextView>(R.id.mLunarDay).setTextColor(
                                    ContextCompat.getColor(
                                        ctx,
                                        R.color.calendar_festival_text
                                    )
                                )
                            }

                            ECalendarAlternateType.SolarTerms -> {
                                requireView().findViewById<TextView>(R.id.mLunarDay).setTextColor(
                                    ContextCompat.getColor(
                                        ctx,
                                        R.color.calendar_solarterms_text
                                    )
                                )
                            }

                            else -> {
                                requireView().findViewById<TextView>(R.id.mLunarDay).setTextColor(
                                    ContextCompat.getColor(
                                        ctx,
                                        R.color.calendar_lunar_text
                                    )
                                )
                                if (CalendarLogicService.oConfig.showLunarCalendar) {
                                    requireView().findViewById<TextView>(R.id.mLunarDay).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.mLunarDay).visibility =
                                        View.GONE
                                }
                            }
                        }

                    }
                } else {
                    requireView().findViewById<TextView>(R.id.mLunarDay).visibility =
                        View.GONE
                }
            }
        }
    }
    fun updateCalendarTitleTextInfo(){
        // This coroutine is not kept in contentJob, so Reset does not cancel it.
        CoroutineScope(Dispatchers.Main).launch{
            setCalendarData()
        }
    }
    fun clearCalendarCellTextInfo(){
        // The day's notes and events go; its number, lunar text and own background stay.
        view?.findViewById<TextView>(R.id.mTextContent)?.text = ""
        tagContentId = ""
        // Redrawing the date layer puts back the break-day or normal background and replaces any
        // event colour that setContentData had set on the view.
        setCalendarData()
    }

    /**
     * Called from a coroutine on the main dispatcher. It builds one SpannableString from the day's
     * event lines, sets it on mTextContent, and then records tagContentId.
     */
    internal suspend fun setContentData() {
        if (!isAdded) {
            return
        }
        val calendarCell = CalendarLogicService.GetCalendarCell(offsetMonth, row, column)
        if (calendarCell == null) {
            return
        }

        val ctx = context ?: requireContext()
        var isDrawed = false
        var contentValue = ""
        var bkgndColor = ""
        val currentDate:String = calendarCell.make()
        // This suspending call can outlast the view or a cancel from Reset, hence the second check
        // right after it.
        val data: Pair<String?, String?>? = CalendarLogicService.GetEventDataStringByCell(calendarCell)
        if (!isAdded || view == null || !currentCoroutineContext().isActive) {
            return
        }
        if(data != null){
            isDrawed = true
            // The event text and optional colour string arrive as a pair; a non-null pair is taken
            // to hold non-null text.
            contentValue = data.first as String
            var hasBkgnd = false
            val colorValue:String? = data.second
            if(colorValue != null){
                bkgndColor = colorValue
                // A non-null result becomes the whole cell's background, and hasBkgnd switches the
                // per-line default background to the has-background colour.
                val nRGBColor: Int? = DKColor.from(colorValue,180)
                if(nRGBColor != null){
                    view?.setBackgroundColor(nRGBColor)
                    hasBkgnd = true
                }
            }
            val nColor = ContextCompat.getColor(
                ctx,
                R.color.calendar_cell_default_text
            )
            val nDfBkgndColor = ContextCompat.getColor(
                ctx,
                R.color.calendar_cell_default_bkgnd_text
            )
            var paint: Paint? = null
            val lines = data.first!!.lines()

            // With thumbnail display on, each line is measured with a Paint at the cell text size
            // converted by DimenUtils.dp2px, and is cut to fit cellMaxWidth.
            if(CalendarLogicService.oConfig.cellThumbDisplay){
                paint = Paint()
                val fontSize = DimenUtils.dp2px(ctx, CalendarLogicService.oConfig.cellTextFontSize.toFloat())
                paint.textSize = fontSize
            }
            val isNumber = CalendarLogicService.oConfig.cellBulletType == ECellBulletType.Number

            val lineDataList = ArrayList<RichTextLineData>()
            var index = 0
            var lines_new = ""
            // Blank lines after markdown parsing and trimming are skipped, but numbering uses the
            // raw line index, so "x", "", "y" become "1.x" and "3.y".
            lines.forEachIndexed { lineIndex, line ->
                val markDown = MarkDown(line)
                var lineText = markDown.mkText.trim { it <= ' ' }
                if(lineText.isNotEmpty()){
                    if(isNumber){
                        lineText = String.format("%d.%s",lineIndex+1,lineText)
                    }
                    if(CalendarLogicService.oConfig.cellThumbDisplay && paint != null){
                        lineText = getMaxLineText(lineText, paint)
                    }
                    val startPos = index
                    // Offsets are positions in lines_new. For lines "a" and "b" the text is
                    // "a\n\nb", "a" spans 0 to 1, and index moves to 3, so "b" spans 3 to 4.
                    val endPos = startPos + lineText.length
                    var textColor = markDown.mkTextColor
                    var textBkgndColor: Int
                    if(textColor == null){
                        textColor = nColor
                        textBkgndColor = nDfBkgndColor
                        if(hasBkgnd){
                            textBkgndColor = ContextCompat.getColor(ctx,R.color.calendar_cell_bkgnd_has_bkgnd)
                        }
                    }
                    else{
                        // A colour set by markdown also gets a background of the same RGB at alpha
                        // 51 of 255, about 20 percent opacity. For 0xFF3366CC that gives
                        // 0x333366CC.
                        val alpha = 51
                        val red = (textColor shr 16) and 0xFF
                        val green = (textColor shr 8) and 0xFF
                        val blue = textColor and 0xFF
                        textBkgndColor = Color.argb(alpha,red,green,blue)
                    }
                    val data:RichTextLineData = RichTextLineData(lineText, startPos, endPos, textColor,textBkgndColor,markDown.mkStrike)
                    // The separator follows the raw line list, not the kept lines, so a kept line
                    // followed only by blank raw lines still gets a trailing "\n\n".
                    if (lineIndex < lines.size - 1) {
                        lines_new += "$lineText\n\n"
                        index += lineText.length + 2
                    }
                    else {
                        lines_new += lineText
                        index += lineText.length
                    }
                    lineDataList.add(data)
                }
            }
            val ss = SpannableString(lines_new)
            lineDataList.forEachIndexed { index, data ->
                var textColor:Int = data.mTextColor
                // Struck lines also have their text colour set to alpha 128, about half opacity,
                // before the colour span is applied.
                if(data.mStrike){
                    val alpha = 128
                    val red = (textColor shr 16) and 0xFF
                    val green = (textColor shr 8) and 0xFF
                    val blue = textColor and 0xFF
                    textColor = Color.argb(alpha,red,green,blue)
                    ss.setSpan(
                        StrikethroughSpan(),
                        data.mStartPos,
                        data.mEndPos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                ss.setSpan(
                    ForegroundColorSpan(textColor),
                    data.mStartPos,
                    data.mEndPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ss.setSpan(
                    RoundedBackgroundSpan(data.mTextBkgndColor,data.mStartPos,data.mEndPos,data.mText),
                    data.mStartPos,
                    data.mEndPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The last kept line has no separator after it, so it gets no size span.
                if(index < lineDataList.size -1){
                    // shrink the second line break so lines get only a small gap
                    try {
                        // mEndPos+1 is the second newline of the "\n\n" pair. Shrinking it to 10
                        // percent keeps a small gap between lines. For "a\n\nb" the span covers
                        // position 2.
                        ss.setSpan(
                            RelativeSizeSpan(0.1f),
                            data.mEndPos+1,
                            data.mEndPos+1+1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    catch (e:Exception){
                        Log.e("setContentData", e.toString())
                    }

                }
            }


            if (requireView().findViewById<TextView>(R.id.mTextContent) != null) {
                requireView().findViewById<TextView>(R.id.mTextContent)
                    .setText(ss)
            }
        }


        // When no event data arrived (isDrawed false), any text left from an earlier date is
        // cleared; the text size is applied either way.
        if (requireView().findViewById<TextView>(R.id.mTextContent) != null) {
            if (requireView().findViewById<TextView>(R.id.mTextContent)
                    .getText().length > 0 && !isDrawed
            ) {
                requireView().findViewById<TextView>(R.id.mTextContent).setText("")
            }
            requireView().findViewById<TextView>(R.id.mTextContent).setTextSize(
                CalendarLogicService.oConfig.cellTextFontSize.toFloat()
            )
        }

        // The holiday type value is part of the fingerprint, or 0 when there is none.
        val eHoildayDataType: EHoildayDataType? = HolidayService.GetHolidayType(currentDate)
        var nType = 0
        if(eHoildayDataType != null){
            nType = eHoildayDataType.value
        }
        // Example: content "Meet", no colour and no holiday give "Meet--0".
        tagContentId = GetContentTagId(contentValue,bkgndColor,nType.toInt())
    }

    private fun getMaxLineText(itemText: String, paint: Paint):String{
        // breakText counts the leading characters whose measured width fits in cellMaxWidth; when
        // that is fewer than the whole string, the text is cut there with no ellipsis.
        var nIndex = paint.breakText(itemText, true, cellMaxWidth, null)
        if(itemText.length > nIndex){
            return itemText.substring(0,nIndex)
        }
        return itemText
    }

    fun setCellMaxWidth(maxWidth: Float){
        cellMaxWidth = maxWidth
    }

    /**
     * Points this fragment at another cell without recreating it. The old fill job is cancelled
     * first so it cannot write over the new date, and then both layers are redrawn in a new
     * coroutine.
     */
    fun Reset(offsetMonth: Int,row: Int,column: Int, tagId: Int) {
        this.offsetMonth = offsetMonth
        this.row = row
        this.column = column
        this.tagId = tagId
        isToday = false
        contentJob?.cancel()
        contentJob = CoroutineScope(Dispatchers.Main).launch {
            setCalendarData()
            setContentData()
        }

    }
    fun GetDateId(): String{
        val calendarCell = CalendarLogicService.GetCalendarCell(offsetMonth, row, column)
        // Returns an empty string when the logic service has no cell at this position.
        return if(calendarCell != null) calendarCell.make() else ""
    }
    fun GetContetTagId():String{
        return tagContentId
    }
    /**
     * Builds the same fingerprint as setContentData straight from the data and touches no views,
     * so a caller can compare it with GetContetTagId to see whether the shown content is out of
     * date.
     */
    suspend fun GetNewContentTagId(): String {
        var contentValue = ""
        var bkgndColor = ""

        val calendarCell = CalendarLogicService.GetCalendarCell(offsetMonth, row, column)
            ?: return ""
        val data: Pair<String?, String?>? = CalendarLogicService.GetEventDataStringByCell(calendarCell)
        if (data != null) {
            // Follows setContentData's rule: the text of a non-null pair is cast to String, and a
            // missing colour stays empty.
            contentValue = data.first as String
            if (data.second != null) {
                bkgndColor = data.second as String
            }
        }
        val currentDate: String = calendarCell.make()
        val eHoildayDataType: EHoildayDataType? = HolidayService.GetHolidayType(currentDate)
        var nType = 0
        if (eHoildayDataType != null) {
            nType = eHoildayDataType.value
        }

        return GetContentTagId(contentValue, bkgndColor, nType.toInt())
    }
    /**
     * Joins the values with hyphens. Content or colour that itself holds hyphens can make
     * different inputs give the same string.
     */
    fun GetContentTagId(contentValue: String, bkgndColor: String, banxiu: Int):String{
        return String.format("%s-%s-%d", contentValue,bkgndColor,banxiu)
    }
    override fun onClick(v: View?) {
        // Falls back to an empty date when no cell was ever drawn.
        val date = if(this::currentDate.isInitialized) currentDate else ""
        // Posted sticky, so an editor that subscribes after the click still gets the date.
        EventBus.getDefault().postSticky(
            MessageEvent(
                EMessageType.openEditor
            ).put(
                date
            )
        )
    }


    companion object {
        /**
         * Argument keys in order: month offset, row, column, then the view tag id.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "param4"


        /**
         * Use this factory so onCreate finds all four values; the first parameter becomes
         * offsetMonth.
         */
        @JvmStatic
        fun newInstance(
            offsetContent: Int,
            row: Int,
            column: Int,
            tagId: Int
        ): CalendarContentCellFragment {
            return CalendarContentCellFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, offsetContent)
                    putInt(ARG_PARAM2, row)
                    putInt(ARG_PARAM3, column)
                    putInt(ARG_PARAM4, tagId)
                }
            }
        }
    }


}
