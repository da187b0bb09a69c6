/*
 * Turns a quarter-hour slot index into a clock string, while provideText always returns an empty
 * string.
 */
package com.zalnenix.www.ui.editor

import com.github.gzuliyujiang.wheelview.contract.TextProvider

class ReminderTimePicker : TextProvider{
    override fun provideText(): String {
        return ""
    }

    companion object{
        /*
        每15分钟一段，全天分96项提醒内容
        00:00
        00:15
        00:30
        00:45
        01:00
        01:15
         */

        /**
         * 根据选择项获取结果字符串
         */
        fun GetStringByReminderTime(index : Int) : String {
            // Four slots per hour, so index 37 gives hour 9 and minute (37 % 4) * 15 = 15,
            // formatted as 9:15 with no padding on the hour.
            val tempHour = index / 4
            val tempMinute = (index % 4) * 15

            return String.format("%d:%02d",tempHour ,tempMinute )
        }

    }

}
