/*
 * Renders search results as list rows: a localized date derived from the item's unique id, the
 * item's markdown content as styled text, and a background tinted by the item's color. getView
 * reuses recycled rows, clears their fields, then rebuilds the date title, the spannable content
 * and the background in that order. The date title's tag holds the unique id that
 * CalendarSearchActivity reads when a row is clicked. Count and items come from the replaceable
 * data property.
 */
package com.zalnenix.www.ui.calendar.search

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.ext.DKColor
import com.zalnenix.www.base.ext.overrideColor
import com.zalnenix.www.base.ext.uniqueIdToDate
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.extension.toCalendarSolarDate
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.model.item_table
import com.zalnenix.www.ui.calendar.richtext.RichTextLineData

import org.litepal.LitePalApplication

class ListItemAdapter(activity: Activity, resourceId: Int, var data: List<item_table>) : ArrayAdapter<item_table>(activity, resourceId, data) {
    var resourceId = resourceId

    /**
     * Count and items come from the data property rather than the list handed to ArrayAdapter, so
     * assigning data and calling notifyDataSetChanged shows the new results.
     */
    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int) : item_table? {
        return data.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // Reuses the recycled row when one is given; otherwise inflates a new row without
        // attaching it to the parent.
        val view: View? = convertView ?: LayoutInflater.from(context).inflate(resourceId, parent, false)

        val mDateTitle = view?.findViewById<TextView?>(R.id.mDateTitle)

        val mItemContent = view?.findViewById<TextView?>(R.id.mItemContent)

        val mItemContainer = view?.findViewById<LinearLayoutCompat?>(R.id.mItemContainer)

        // A recycled row keeps its old text and tag, so they are cleared before binding; a row
        // whose date can't be derived then shows no date and can't be clicked.
        mDateTitle?.text = ""
        mDateTitle?.tag = null
        mItemContent?.text = ""

        val item = getItem(position)
        if (item != null){

            val uniqueId = item.it_unique_id
            if (uniqueId != null) {
                val dateStr = uniqueId.uniqueIdToDate()
                if (dateStr != null ){
                    val date = dateStr.toCalendarSolarDate()
                    if (date != null){
                        mDateTitle?.text = CalendarLogicService.oString.GetFormatedLocalTime(date)
                        mDateTitle?.tag = item.it_unique_id
                    }
                }
            }

            val withMarkdown = item.it_content
            if(withMarkdown != null){

                val lineList: MutableList<RichTextLineData> = ArrayList()
                // Each line is parsed with MarkDown, and lines that are empty after trimming are
                // dropped. Example: parsed lines "a", "", "bc" give "a\n\nbc" with ranges [0,1)
                // and [3,5), because after "a" endPos is 1 and startPos becomes 1 + 2 = 3.
                val lineArray = withMarkdown.lines()
                var needContent = ""
                var startPos = 0
                val defaultColor = ContextCompat.getColor(LitePalApplication.getContext(), R.color.calendar_cell_default_text)
                var textColor = defaultColor
                var isDrawStrike = false
                var lineText = ""
                var markDown: MarkDown?
                // Non-empty lines are joined with a blank line between them; each keeps its own color and strike
                for ((loop, value) in lineArray.withIndex()) {
                    markDown = MarkDown(value)
                    lineText = markDown.mkText.trim()
                    if (lineText.isNotEmpty()) {
                        var textBkgndColor = Color.BLACK
                        val endPos = startPos + lineText.length
                        // A line without its own color falls back to the default cell text color.
                        textColor = if (markDown.mkTextColor == null) defaultColor else markDown.mkTextColor!!
                        isDrawStrike = markDown.mkStrike
                        lineList.add(RichTextLineData(lineText, startPos, endPos, textColor, textBkgndColor, isDrawStrike))
                        // Only the last array line omits the separator, so when trailing lines are
                        // empty the last kept line still ends with a blank line.
                        if (loop < lineArray.size - 1) {
                            needContent += "$lineText\n\n"
                            startPos = endPos + 2
                        } else {
                            needContent += lineText
                        }
                    }
                }
                val spannableString = SpannableString(needContent)
                for ((bgLoop, value) in lineList.withIndex()) {

                    var finalColor = value.mTextColor

                    // Struck lines keep their RGB but get alpha 128 of 255, fading them to about
                    // half opacity.
                    if (value.mStrike){
                        val red: Int = Color.red(finalColor)
                        val green: Int = Color.green(finalColor)
                        val blue: Int = Color.blue(finalColor)
                        finalColor = Color.argb(128, red, green, blue)

                        spannableString.setSpan(StrikethroughSpan(), value.mStartPos, value.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    spannableString.setSpan(ForegroundColorSpan(finalColor), value.mStartPos, value.mEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Shrink the blank separator line between entries
                    if (bgLoop < lineList.size - 1) {
                        try{
                            // Offset mEndPos + 1 is the second newline of the separator, so the
                            // blank line renders at a tenth of the text size; for ranges [0,1) and
                            // [3,5) this covers [2,3). The catch logs any span error instead of
                            // failing the row.
                            spannableString.setSpan(RelativeSizeSpan(0.1f), value.mEndPos + 1, value.mEndPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        catch (e : Exception){
                            android.util.Log.e("setContentData", "$e")
                        }
                    }
                }
                mItemContent?.text = spannableString

            }

        }

        // Items with no color string, or whose string DKColor.from doesn't turn into a color, get
        // a white background; the drawable is loaded for each row and recolored before it is set.
        val bgcolorStr = item?.it_bgcolor
        val bgcolor = if(item == null || bgcolorStr == null) null else DKColor.from(bgcolorStr, 180)
        if (bgcolor != null) {
            val background = ContextCompat.getDrawable(LitePalApplication.getContext(), R.drawable.list_item_bkgnd)
            background?.overrideColor(bgcolor)

            mItemContainer?.background = background
        }
        else{
            val background = ContextCompat.getDrawable(LitePalApplication.getContext(), R.drawable.list_item_bkgnd)
            background?.overrideColor(Color.WHITE)

            mItemContainer?.background = background
        }

        // Non-null because the row is either the recycled view or a fresh inflation.
        return view!!
    }

}
