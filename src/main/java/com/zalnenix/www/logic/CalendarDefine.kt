/*
 * Fixed calendar grid constants; each week row has 7 day columns.
 */
package com.zalnenix.www.logic

object CalendarDefine{

    /**
     * 计算日历时，日历定义一周内的天数 。 因为每周是一星期，所以得到的是固定值 == 7
     */
    val CALENDAR_COUNT_DAYOFWEEK  = 7

}
