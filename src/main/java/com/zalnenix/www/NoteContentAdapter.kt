/*
 * Renders each LineData row in one TextView, with a single color span over the whole line and a
 * strikethrough span when the line is struck.
 */
package com.zalnenix.www

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder

class NoteContentAdapter(private var noteItem: NoteItem?) : BaseQuickAdapter<LineData, QuickViewHolder>() {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: LineData?) {
        val tv_content = holder.getView<TextView>(
            R.id.tv_content
        )
        // A recycled holder would keep its old text, so an empty or null line clears the view
        // explicitly.
        if(TextUtils.isEmpty(item?.mText)) {
            tv_content.text = ""
        } else {
            val line = item!!.mText
            val ss = SpannableString(line)
            var colorValue = item!!.mTextColor
            if(item!!.mStrike){
                // struck-through lines are drawn at half alpha
                colorValue = (colorValue and 0x00FFFFFF) + (0x80 shl 24)
                ss.setSpan(
                    StrikethroughSpan(),
                    0,line.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            ss.setSpan(
                ForegroundColorSpan(colorValue),
                0,line.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The view's base color stays unfaded, but the span covers the entire line, so the
            // faded span color is what gets drawn.
            tv_content.setTextColor(item!!.mTextColor)
            tv_content.text = ss
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.widget_note_content,parent)
    }


}
