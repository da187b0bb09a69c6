/*
 * Supplies the rows of a home-screen widget list of countdown entries. onDataSetChanged reloads
 * the entries through CountdownHelper and keeps at most the first four. getCount and getViewAt
 * then read that stored list, so the row count and the row views both come from the latest reload.
 * Each row takes its layout from how many entries are loaded, then gets its content text, a signed
 * day count with a bold, sized number, a background picked by countdown type, and an empty fill-in
 * intent for clicks. Failures are logged and fall back to an empty list or an unfilled row.
 */
package com.zalnenix.www

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import kotlin.math.abs

class CountdownListRemoteViewsFactory(// 响应端的上下文
      private val context: Context, //  Widget服务的Intent
      intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    //  倒数日模型列表
    private var countdownItems: List<CountdownItem> = emptyList()

    override fun onCreate() {}
    override fun onDestroy() {}
    /**
     * Any exception here sets the list to empty, so getCount reports zero instead of keeping
     * entries from an earlier reload.
     */
    override fun onDataSetChanged() {
        try {
            countdownItems = CountdownHelper.getCountdownItemList(context)
            // With six entries, subList(0, 4) keeps positions 0 to 3; lists of four or fewer are
            // kept whole.
            if (countdownItems.size > 4) {
                countdownItems = countdownItems.subList(0, 4)
            }
        } catch (e: Exception) {
            Log.e(TAG, "onDataSetChanged", e)
            countdownItems = listOf()
        }
    }

    override fun getCount(): Int {
        return countdownItems.size
    }

    /**
     * If building a row throws, an unfilled row in the default layout is returned, so one bad
     * entry does not stop the other rows from showing.
     */
    override fun getViewAt(position: Int): RemoteViews {
        try {
            return buildCountdownItemRemoteViews(position)
        } catch (e: Exception) {
            Log.e(TAG, "getViewAt position=$position", e)
            return RemoteViews(context.packageName,
                                  R.layout.widget_countdown_list_item)
        }
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids equal positions, and hasStableIds reports true, so the host treats the same position as
     * the same item across reloads.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * 创建倒数日项远程视图模型
     *
     * @param position 位置
     * @return 倒数日项远程视图模型
     */
    private fun buildCountdownItemRemoteViews(position: Int): RemoteViews {
        // Guards positions past the end, for example position 4 when only entries 0 to 3 remain;
        // such a request gets an unfilled default row.
        if (position > countdownItems.size - 1) {
            return RemoteViews(context.packageName,
                                  R.layout.widget_countdown_list_item)
        }
        val layoutId: Int
        // The layout depends on the total count, not the position: one or two entries use item2,
        // three use item3, and four use the default layout.
        if (countdownItems.size <= 2) {
            layoutId = R.layout.widget_countdown_list_item2
        } else if (countdownItems.size == 3) {
            layoutId = R.layout.widget_countdown_list_item3
        } else {
            layoutId = R.layout.widget_countdown_list_item
        }
        val countdownItemRemoteViews = RemoteViews(context.packageName,
                                                      layoutId)
        val countdownItem = countdownItems[position]
        setupCountdown(countdownItemRemoteViews, countdownItem)
        return countdownItemRemoteViews
    }

    /**
     * 设置倒数日
     *
     * @param remoteViews   远程视图
     * @param countdownItem 倒数日项模型
     */
    private fun setupCountdown(remoteViews: RemoteViews,
                               countdownItem: CountdownItem) {
        // For an Android UI widget, all updates are performed in the process of its hosting application.
        // 对于一个Android UI部件，所有的更新都是在其宿主应用程序的进程中执行的。
        /**
         * 1. 活动文本内容
         */
        val ev_content: String = countdownItem.ev_content.trim()
        // If the content is blank after trimming, tv_content is not set and keeps whatever the
        // layout defines.
        if (ev_content.length > 0) {
            val markDown = MarkDown(ev_content)
            remoteViews.setTextViewText(R.id.tv_content,
                                           markDown.mkText)
        }
        /**
         * 2. 天数
         */
        remoteViews.setTextViewText(R.id.tv_days_interval,
                                       getDaysInterval(context, countdownItem))
        /**
         * 3. 背景图片
         */
        if (countdownItem.ev_countdown_type == ECountdownType.custom.value) {
            remoteViews.setImageViewResource(R.id.iv_days_background,
                                                R.drawable.widget_days_custom_bkgnd)
        } else if (countdownItem.ev_countdown_type ==
                   ECountdownType.birthday.value) {
            remoteViews.setImageViewResource(R.id.iv_days_background,
                                                R.drawable.widget_days_birthday_bkgnd)
        } else if (countdownItem.ev_countdown_type ==
                   ECountdownType.memorial.value) {
            remoteViews.setImageViewResource(R.id.iv_days_background,
                                                R.drawable.widget_days_memorial_bkgnd)
        } else if (countdownItem.ev_countdown_type ==
                   ECountdownType.festival.value) {
            remoteViews.setImageViewResource(R.id.iv_days_background,
                                                R.drawable.widget_days_festival_bkgnd)
        } else if (countdownItem.ev_countdown_type ==
                   ECountdownType.exam.value) {
            remoteViews.setImageViewResource(R.id.iv_days_background,
                                                R.drawable.widget_days_exam_bkgnd)
        } else {
            remoteViews.setImageViewResource(R.id.iv_days_background,
                                                R.drawable.widget_days_custom_bkgnd)
        }
        /**
         * 4. 设置参数
         */
        val intent = Intent()
        // The intent carries no extras, so a click passes on only what the list's pending-intent
        // template already holds.
        remoteViews.setOnClickFillInIntent(R.id.countdown_item_holder,
                                              intent)
    }

    /**
     * 获取天数间隔
     *
     * @param context       上下文
     * @param countdownItem 倒数日项模型
     * @return 天数间隔
     */
    fun getDaysInterval(context: Context,
                        countdownItem: CountdownItem): CharSequence {
        // format2 is the magnitude and format1 the signed value. For -12, format1 is "-12" and
        // format2 is "12", so spOld is 1 and spEnd is 3. Only the digits get the size and bold
        // spans, and the minus sign keeps the default style.
        val format2 = String.format("%d", abs(countdownItem.ev_diff_days))
        val format1 = String.format("%d", countdownItem.ev_diff_days)
        val spOld = format1.indexOf(format2)
        val spEnd = spOld + format2.length
        val style = SpannableString(format1)
        // The size comes from CommonUtil.dp2px(context, 17f), and AbsoluteSizeSpan with a single
        // int argument reads it as pixels.
        val oldSize = AbsoluteSizeSpan(CommonUtil.dp2px(context, 17f))
        style.setSpan(oldSize, spOld, spEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val ofs = StyleSpan(Typeface.BOLD) // Span to make text bold
        style.setSpan(ofs, spOld, spEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return style
    }

    companion object {
        private const val TAG = "CountdownListRemoteViewsFactory"
    }
}
