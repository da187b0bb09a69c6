/*
 * Binds countdown events into item_countdown rows for a RecyclerView. onBindViewHolder fills text
 * from CountdownItem, uses getDaysInterval for the day count, and picks colors and a background
 * image from ev_countdown_type. Event content goes through MarkDown, which can also supply its
 * text color. A null item still binds, with empty texts, zero days and the custom style.
 */
package com.zalnenix.www

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder

import kotlin.math.absoluteValue

/**
 * Used by CountdownConfigActivity, which supplies the list, the empty view and the click listener.
 */
class CountdownConfigAdapter() : BaseQuickAdapter<CountdownItem, QuickViewHolder>() {

    /**
     * Builds the day-count label and enlarges and bolds the number inside it; a null item counts
     * as zero days.
     */
    fun getDaysInterval(item: CountdownItem?): CharSequence {
        val days = item?.ev_diff_days ?: 0

        // The plain digits, later searched for in the formatted label so spans cover just the
        // number.
        val target = "%d".format(days.absoluteValue)

        // Zero and positive values use the days-left text and negatives the days-passed text, both
        // formatted with the absolute value. For -3 the passed string gets 3, and target is "3".
        var daysStr = if (days >= 0) {
            context.getString(R.string.countdown_left_days).format(days.absoluteValue)
        } else {
            context.getString(R.string.countdown_passed_days).format(days.absoluteValue)
        }

        // indexOf finds the first run of these digits, so the span covers the first place they
        // appear in the label.
        val startIndex = daysStr.indexOf(target)
        val endIndex = startIndex + target.length
        val spannableString = SpannableString(daysStr)
        // The size is converted from 20dp to pixels, so the number keeps its size across screen
        // densities.
        spannableString.setSpan(
            AbsoluteSizeSpan(CommonUtil.dp2px(context, 20f)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: CountdownItem?) {
        val root = holder.getView<RelativeLayout>(R.id.root)
        val iv_bg = holder.getView<ImageView>(R.id.iv_bg)
        val tv_content = holder.getView<TextView>(R.id.tv_content)
        val tv_days_interval = holder.getView<TextView>(R.id.tv_days_interval)
        val tv_date = holder.getView<TextView>(R.id.tv_date)
        val tv_repeat = holder.getView<TextView>(R.id.tv_repeat)

        // Trimming makes whitespace-only content count as empty and skip MarkDown.
        val content = item?.ev_content?.trim()

        if (!TextUtils.isEmpty(content)) {
            // The !! holds because the check above rules out null as well as empty text.
            val markDown = MarkDown(content!!)
            tv_content.text = markDown.mkText
            // Falls back to black when MarkDown yields no color.
            tv_content.setTextColor(markDown.mkTextColor ?: ContextCompat.getColor(context, R.color.black))
        } else {
            tv_content.text = content
            tv_content.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        tv_days_interval.text = getDaysInterval(item)

        tv_date.text = item?.ev_nearest_date
        tv_repeat.text = item?.ev_repeat

        // A drawable is loaded on every bind and tinted with overrideColor before being set as the
        // row background.
        val drawable = ContextCompat.getDrawable(context, R.drawable.widget_item_bkgnd)

        // Each known type picks three matching resources: the background color, the day-count text
        // color and the list image.
        when (item?.ev_countdown_type) {
            ECountdownType.custom.value -> {
                drawable?.let {
                    it.overrideColor(ContextCompat.getColor(context, R.color.countdown_bg_costom))
                }
                tv_days_interval.setTextColor(ContextCompat.getColor(context, R.color.countdown_text_costom))
                iv_bg.setImageResource(R.mipmap.widget_listbg_custom)
            }
            ECountdownType.birthday.value -> {
                drawable?.let {
                    it.overrideColor(ContextCompat.getColor(context, R.color.countdown_bg_birthday))
                }
                tv_days_interval.setTextColor(ContextCompat.getColor(context, R.color.countdown_text_birthday))
                iv_bg.setImageResource(R.mipmap.widget_listbg_birthday)
            }
            ECountdownType.memorial.value -> {
                drawable?.let {
                    it.overrideColor(ContextCompat.getColor(context, R.color.countdown_bg_memorial))
                }
                tv_days_interval.setTextColor(ContextCompat.getColor(context, R.color.countdown_text_memorial))
                iv_bg.setImageResource(R.mipmap.widget_listbg_memorial)
            }
            ECountdownType.festival.value -> {
                drawable?.let {
                    it.overrideColor(ContextCompat.getColor(context, R.color.countdown_bg_festival))
                }
                tv_days_interval.setTextColor(ContextCompat.getColor(context, R.color.countdown_text_festival))
                iv_bg.setImageResource(R.mipmap.widget_listbg_festival)
            }
            ECountdownType.exam.value -> {
                drawable?.let {
                    it.overrideColor(ContextCompat.getColor(context, R.color.countdown_bg_exam))
                }
                tv_days_interval.setTextColor(ContextCompat.getColor(context, R.color.countdown_text_exam))
                iv_bg.setImageResource(R.mipmap.widget_listbg_exam)
            }
            else -> {
                drawable?.let {
                    it.overrideColor(ContextCompat.getColor(context, R.color.countdown_bg_costom))
                }
                tv_days_interval.setTextColor(ContextCompat.getColor(context, R.color.countdown_text_costom))
                iv_bg.setImageResource(R.mipmap.widget_listbg_custom)
            }
        }

        root.background = drawable
    }

    /**
     * Every view type inflates the same row layout.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_countdown, parent)
    }

}
