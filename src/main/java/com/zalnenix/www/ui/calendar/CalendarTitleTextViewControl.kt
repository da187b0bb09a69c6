/*
 * Draws a calendar title cell: TextView's day text plus an optional "today" circle and a holiday
 * mark. On the pad layout, an optional lunar label also appears to the right of the text. On the
 * phone layout, the holiday mark goes in the top-left corner. onDraw chooses drawPad or drawPhone
 * from isPad. Each path paints its extras, shifts the canvas horizontally, then lets TextView draw
 * the text. The public fields are read on every draw.
 */
package com.zalnenix.www.ui.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalnenix.www.R
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.holiday.modal.EHoildayDataType
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import org.litepal.LitePalApplication
import kotlin.math.max

class CalendarTitleTextViewControl @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : TextView(context, attributeSet) {

    var isPad = false
    var isToday = false
    var lunarText:String = ""
    var lunarTextSize:Float = 9.0f
    /**
     * Used directly as the ARGB colour of the lunar paint; the default 0 is fully transparent, so
     * lunar text stays invisible until a colour is set.
     */
    var lunarTextColor = 0
    /**
     * xiu and ban each pick a label and colour; null skips the holiday mark, and any other value
     * draws an empty title, which shows nothing.
     */
    var hoildayDataType : EHoildayDataType? = null
    private var textHeight = 0f
    private var lunarTextHeight = 0f

    override fun onDraw(canvas: Canvas?) {
        if(canvas !=null) {
            if (isPad) {
                drawPad(canvas)
            } else {
                drawPhone(canvas)
            }
        }
    }
    private fun drawPad(canvas: Canvas) {
        val viewHeight = height

        // measureText returns the horizontal advance of the day text, so this value holds the
        // text's width in pixels.
        val textHeight = paint.measureText(text.toString())

        // Used as a horizontal shift equal to half of view height minus text width; for example,
        // height 40 and width 20 give a shift of 10.
        val baseline =(viewHeight-textHeight) / 2
        if(isToday) {
            val paint = Paint()
            paint.isAntiAlias = true
            // The circle spans the larger of the text width and the view height; translating by
            // baseline and back keeps that shift local to the circle.
            val diameter = max(textHeight.toFloat(), viewHeight.toFloat())
            paint.color = ContextCompat.getColor(context, R.color.calendar_today_bkgnd)
            canvas.translate(0.toFloat() + baseline, 0.toFloat())
            canvas.drawCircle(
                textHeight / 2,
                diameter / 2,
                diameter / 2,
                paint
            )
            canvas.translate(-(0.toFloat() + baseline), 0.toFloat())
        }

        canvas?.translate(baseline,0f)
        super.onDraw(canvas)

        // x position right after the text drawn so far (canvas is already shifted by baseline)
        var currTextWidth = textHeight

        if(lunarText.length>0)
        {
            val leftMargin = currTextWidth + lunarLeftMargin
            val lunarPaint = Paint()
            lunarPaint.style = Paint.Style.FILL
            lunarPaint.isAntiAlias = true
            lunarPaint.textSize = DimenUtils.dp2px(context, lunarTextSize)
            lunarPaint.color = lunarTextColor
            val lunarWidth = lunarPaint.measureText(lunarText)
            val lunarSize = lunarPaint.textSize
            // Baseline that vertically centres a box of lunarSize; height 40 and size 12 give 14 +
            // 12 = 26.
            val dy = (height - lunarSize) / 2 + lunarSize
            canvas.drawText(lunarText, leftMargin, dy, lunarPaint)
            currTextWidth = leftMargin + lunarWidth
        }

        if(hoildayDataType!=null)
        {
            var title = ""
            var color = 0
            when(hoildayDataType)
            {
                EHoildayDataType.xiu->{
                    title = LanguageService.GetLanguageById("IDS_COMMON_FESTIVAL_XIU")
                    color = ContextCompat.getColor(context,R.color.calendar_cell_xiu)
                }
                EHoildayDataType.ban->{
                    title = LanguageService.GetLanguageById("IDS_COMMON_FESTIVAL_BAN")
                    color = ContextCompat.getColor(context,R.color.calendar_cell_ban)
                }
                else ->{

                }
            }
            val holidayPaint = Paint()
            holidayPaint.style = Paint.Style.FILL
            holidayPaint.isAntiAlias = true
            holidayPaint.textSize =
                DimenUtils.dp2px(context, CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat())
            holidayPaint.color = color
            val fontMetrics = holidayPaint.fontMetrics
            // Descent minus ascent (ascent is negative) is the full line height, so the title's
            // baseline sits one line below the top edge and the title appears at the top of the
            // cell.
            val dy = fontMetrics.descent - fontMetrics.ascent

            canvas.drawText(title, currTextWidth + hoildayLeftMargin, dy, holidayPaint)
        }
    }
    private fun drawPhone(canvas: Canvas) {
        // On phone the holiday mark is drawn first, 1dp from the left and before any canvas shift,
        // so the circle and text drawn later paint over it where they overlap.
        if(hoildayDataType!=null)
        {
            var title = ""
            var color = 0
            when(hoildayDataType)
            {
                EHoildayDataType.xiu->{
                    title = LanguageService.GetLanguageById("IDS_COMMON_FESTIVAL_XIU")
                    color = ContextCompat.getColor(context,R.color.calendar_cell_xiu)
                }
                EHoildayDataType.ban->{
                    title = LanguageService.GetLanguageById("IDS_COMMON_FESTIVAL_BAN")
                    color = ContextCompat.getColor(context,R.color.calendar_cell_ban)
                }
                else ->{

                }
            }
            val paint = Paint()
            paint!!.style = Paint.Style.FILL
            paint!!.isAntiAlias = true
            paint!!.textSize =
                com.zalnenix.www.base.utils.DimenUtils.dp2px(context, CalendarLogicService.oConfig.calendarTextFontSmallSize.toFloat())
            paint!!.color = color
            val fontMetrics = paint!!.fontMetrics
            val dx = com.zalnenix.www.base.utils.DimenUtils.dp2px(context, 1f)
            val dy = fontMetrics.descent - fontMetrics.ascent

            canvas?.drawText(title,dx,dy,paint!!)
        }

        val viewHeight = height
        val viewWidth = width

        val textHeight = paint.measureText(text.toString())

        var diameter = max(textHeight.toFloat(), viewHeight.toFloat())
        if(isToday) {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = ContextCompat.getColor(context, R.color.calendar_today_bkgnd)
            // Centres the circle horizontally; width 60 and diameter 40 give a 10px shift, putting
            // the centre at 10 + 20 = 30.
            val baseline =(viewWidth-diameter) / 2
            canvas.translate(0.toFloat() + baseline, 0.toFloat())
            canvas.drawCircle(
                diameter / 2,
                0 + diameter / 2,
                diameter / 2,
                paint
            )
            canvas.translate(-(0.toFloat() + baseline), 0.toFloat())
        }

        // Centres the day text; with width 60 and text width 20, the canvas moves 20px right
        // before TextView draws.
        val baseline =(width - textHeight) / 2
        canvas?.translate(baseline,0f)
        super.onDraw(canvas)
    }
    companion object
    {
        // Computed once from LitePal's application context when the companion is first loaded, and
        // shared by every instance.
        private val lunarLeftMargin = DimenUtils.dp2px(LitePalApplication.getContext(),8f)
        private val hoildayLeftMargin = DimenUtils.dp2px(LitePalApplication.getContext(),6f)
    }

}
