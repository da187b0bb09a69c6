/*
 * Draws one event row: a right-hand arrow bitmap and a single line of the event's text. The text
 * is elided with two dots when too wide, and struck through when the markup or the completion
 * record for dateId says so. onMeasure fixes the height from the font and stores textHeight, which
 * onDraw uses as the baseline, so drawing relies on a prior measure pass. The text is looked up by
 * uniqueId on every draw, and a tap hands uniqueId to the constructor's callback.
 */
package com.zalnenix.www.ui.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.model.isCompleteDate

import org.litepal.LitePalApplication

class EventItemView (context: Context, callback: (String) -> Unit, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * The configured editor font size, in dp, converted to pixels. It drives both the measured
     * height and the paint size.
     */
    var defaultFontSize: Float = DimenUtils.dp2px(
        LitePalApplication.getContext(),
        CalendarLogicService.oConfig.cellEditorFontSize.toFloat()
    )
    var defaultTextColor: Int? = null

    var onClickListener: (String) -> Unit = callback
    /**
     * The key looked up on each draw. While it is null, only the arrow is drawn and taps do
     * nothing.
     */
    var uniqueId: String? = null
    var dateId: String? = null

    init {
        setOnClickListener(this)
    }

    val marginTop = DimenUtils.dp2px(LitePalApplication.getContext(),0F)
    val marginBottom = DimenUtils.dp2px(LitePalApplication.getContext(), 10F)
    var textHeight = 0F

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val wtWidth = MeasureSpec.getSize(widthMeasureSpec)

        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.textSize = this.defaultFontSize
        val measuer = paint.getFontMetrics()
        // Ascent is negative, so this is the full glyph height; for example, an ascent of -30 and
        // a descent of 8 give 38.
        this.textHeight = measuer.descent - measuer.ascent

        // Width takes the parent's spec size whatever the mode. Height is 0 + 10dp + textHeight,
        // for example 0 + 30 + 38 = 68 px at a density of 3.
        this.setMeasuredDimension(wtWidth, (this.marginTop + this.marginBottom + this.textHeight).toInt())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.run {
            val rightOb = ContextCompat.getDrawable(LitePalApplication.getContext(), R.mipmap.event_item_right) as BitmapDrawable
            val drawableRect = rightOb.bitmap

            // draw right handler
            val drawRect = this.clipBounds
            drawRect.left = drawRect.right - drawableRect.width
            // Centres the bitmap vertically using integer division; for example, a 68 px clip and
            // a 40 px bitmap give an offset of 14.
            val top = ((drawRect.height() - drawableRect.height) / 2)
            drawRect.top = drawRect.top + this@EventItemView.marginTop.toInt() + top
            drawRect.bottom = drawRect.top + drawableRect.height

            rightOb.bounds = drawRect
            rightOb.draw(this)

            // draw text
            val textRect = this.clipBounds
            textRect.right -= drawRect.width()
            val textWidth = textRect.width()

            this@EventItemView.uniqueId?.run {
                val evRecordingData = CalendarLogicService.oEvent.GetCalendarEventByUniqueId(this)
                if (evRecordingData != null && evRecordingData.ev_content != null) {
                    val contentProcessed: String = evRecordingData.ev_content?.trim()!!

                    val markDown = MarkDown(contentProcessed)

                    // 判断是否已完成
                    val dateIdStr = this@EventItemView.dateId?.replace("-", "")
                    if (evRecordingData.info?.isCompleteDate(dateIdStr) == true) {
                        markDown.mkStrike = true
                    }

                    val textPaint = TextPaint()
                    textPaint.style = Paint.Style.FILL
                    textPaint.textSize = this@EventItemView.defaultFontSize
                    textPaint.isAntiAlias = true

                    val elided = ".."
                    val elidedWidth = textPaint.measureText(elided)
                    // Reserves room for the two dots first; for example, with 300 px available and
                    // 20 px of dots, characters are fitted into 280 px.
                    val charCount = textPaint.breakText(markDown.mkText, true, textWidth - elidedWidth, null)

                    var displayedText = markDown.mkText
                    // Dots are added only when text was cut; if 15 of 40 characters fit, the first
                    // 15 are shown followed by "..".
                    if (markDown.mkText.length > charCount) displayedText = markDown.mkText.substring(0, charCount) + elided

                    if (markDown.mkStrike) {
                        textPaint.isStrikeThruText = true
                    }

                    // The completed-text fade applies only to a colour from the markup. Without
                    // one, the configured cell colour is used unfaded.
                    markDown.mkTextColor?.let {
                        if (markDown.mkStrike) {
                            // 已完成的字体灰色
                            textPaint.color = Color.argb(128, it shr 16 and 0xff, it shr 8 and 0xff, it and 0xff)
                        }  else {
                            // 字体颜色
                            textPaint.color = it
                        }
                        // The explicit Unit gives the let block a non-null result, so the run
                        // branch below runs only when mkTextColor is null.
                        Unit
                    } ?: run {
                        // 未设置则使用配置的字体颜色
                        textPaint.color = CalendarLogicService.oConfig.cellTextColor
                    }

                    // 绘制
                    drawText(displayedText, 0F, this@EventItemView.marginTop + this@EventItemView.textHeight, textPaint)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        this.uniqueId?.let { this.onClickListener.invoke(it) }
    }
}
