/*
 * Adapts a list of item_table rows for a list view, showing each row's start-time span as a title
 * and its content as styled text. getView passes each content line through MarkDown, drops lines
 * that are blank after trimming, and joins the rest with a blank line between them. While joining,
 * it records each kept line's start and end offsets in RichTextLineData. A second pass uses those
 * offsets to apply colour, strikethrough at half opacity, and a shrunken span that narrows each
 * blank separator line.
 */
package com.zalnenix.www.ui.editor.history

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.ext.formatTimespan
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.logic.model.item_table
import com.zalnenix.www.ui.calendar.richtext.RichTextLineData

import org.litepal.LitePalApplication

class HistoryListItemAdapter(
    activity: Activity,
    var resourceId: Int,
    data: List<item_table>
) :
    ArrayAdapter<item_table>(activity, resourceId, data) {
    /**
     * getCount and getItem read this list rather than the copy held by ArrayAdapter.
     */
    var data: List<item_table>

    override fun getCount(): Int {
        return this.data.size
    }

    override fun getItem(position: Int): item_table? {
        return this.data.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        //如果当前的view不存在，那么我们就给他指定一个布局
        var view: View = convertView ?: LayoutInflater.from(context).inflate(resourceId, parent, false)

        var mDateTitle = view?.findViewById<TextView>(R.id.mDateTitle)
        var mItemContent = view?.findViewById<TextView>(R.id.mItemContent)
        // Both views are cleared first because a recycled view may still hold the previous row's
        // text. They stay empty when the item or its content is null.
        mDateTitle?.text = ""
        mItemContent?.text = ""

        val item = getItem(position)

        // The tag keeps the raw, unstyled content, not the rendered text.
        mDateTitle?.tag = item?.it_content
        item?.let {
            val mTimeSpan = String.formatTimespan(it.it_stime)
            // The title is set only when formatTimespan returns a value; otherwise it stays empty.
            if (mTimeSpan != null) mDateTitle?.text = mTimeSpan
        }

        item?.let {
            it.it_content?.let {
                val lineSplits: List<String> = it.lines()

                val richLines: MutableList<RichTextLineData> = mutableListOf()

                var spanStartPos = 0
                var allLine = ""
                val defaultTextColor =
                    ContextCompat.getColor(
                        LitePalApplication.getContext(),
                        R.color.calendar_cell_default_text
                    )

                lineSplits.forEachIndexed { index, s ->
                    val markDown = MarkDown(s)
                    val mkText = markDown.mkText.trim().toString()

                    if (mkText.isNotEmpty()) {
                        val line = RichTextLineData(
                            mkText,
                            spanStartPos,
                            spanStartPos + mkText.length,
                            markDown.mkTextColor ?: defaultTextColor,
                            Color.BLACK,
                            markDown.mkStrike
                        )

                        // This test uses the index in lineSplits, not in richLines, so trailing
                        // blank lines leave a final "\n\n" after the last kept line. Example: for
                        // lines "a" and "bc", "a" spans 0..1 and the text becomes "a\n\n", so
                        // spanStartPos is 3; "bc" then spans 3..5 with nothing appended.
                        if (index < lineSplits.size - 1) {
                            allLine += "$mkText\n\n"
                            spanStartPos += mkText.length + 2    // 2为\n
                        } else {
                            allLine += mkText
                            spanStartPos += mkText.length        // 最后一个不要加\n
                        }

                        richLines.add(line)
                    }
                }

                val richTextContent = SpannableString(allLine)
                richLines.forEachIndexed { index, it ->
                    var textColor = it.mTextColor

                    if (it.mStrike) {
                        // The low 24 bits of the colour are kept as red, green and blue, and the
                        // alpha becomes 128, so struck-out lines draw at about half opacity.
                        val alpha = 128
                        val red = textColor shr 16 and 0xFF
                        val green = textColor shr 8 and 0xFF
                        val blue = textColor and 0xFF
                        textColor = Color.argb(alpha, red, green, blue)
                        richTextContent.setSpan(
                            StrikethroughSpan(),
                            it.mStartPos,
                            it.mEndPos,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    richTextContent.setSpan(
                        ForegroundColorSpan(textColor),
                        it.mStartPos,
                        it.mEndPos,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Every kept line except the last is followed by "\n\n", so
                    // mEndPos+1..mEndPos+2 covers the second newline. Scaling it to a tenth turns
                    // the full empty line into a thin gap. For "a\n\nbc" the span covers 2..3. Any
                    // setSpan failure is only logged, and the row is still shown.
                    if (index < richLines.size - 1) {
                        try {
                            // 在文末添加一个span 模拟空行
                            richTextContent.setSpan(
                                RelativeSizeSpan(0.1f),
                                it.mEndPos + 1,
                                it.mEndPos + 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        } catch (e: Exception) {
                            Log.e("setContentData", e.toString())
                        }
                    }
                }

                mItemContent?.text = richTextContent
            }
        }

        return view!!
    }

    /*
     * 初始化适配器中的数据
     * */
    init {
        this.data = data
    }
}
