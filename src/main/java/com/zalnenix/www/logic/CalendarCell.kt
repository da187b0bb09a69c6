/*
 * One cell of the month grid: a solar date from CalendarSolarDate plus what the cell shows and
 * where it sits. The CalendarCellKt constructor copies week number, row, column and item type;
 * caption, lunar text and alternate type keep their defaults.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.calendarlogic.CalendarCellKt
import com.zalnenix.www.calendarlogic.ECalendarAlternateType
import com.zalnenix.www.calendarlogic.ECalendarItem

/**
 * 对应日历中每个单元格
 */
class CalendarCell : CalendarSolarDate {
    var eType: ECalendarItem = ECalendarItem.ECalendarItem_Empty      //当前显示的是什么内容的项
    var sCaption: String? = null                         //显示的主 显示的文字是 公历日期
    var sLunarString: String? = null                     //显示的农历          显示的文字是农历
    var eAlternateType: ECalendarAlternateType = ECalendarAlternateType.Normal   //交替日期类型
    var nWeekNumber = 0                             //这是本年的第几周。 值为18 代表这是本年的第十八周
    var nRow = 0                                    //这是包含本天的哪一周。 在同一月内，处在日历的哪一行。比如说本月只包含6周。 那么它的值在 0~5范围
    var nColumn = 0                                 //在同一行，处在日历的哪一列。比如说一周某一天是星期一 那么它的值在 0~6范围之内

    constructor() : super() {
    }

    constructor(cellKt: CalendarCellKt) : super(cellKt) {
        this.nWeekNumber = cellKt.nWeekNumber
        this.nRow = cellKt.nRow
        this.nColumn = cellKt.nColumn
        // The !! makes an eType value with no matching ECalendarItem throw here.
        this.eType = ECalendarItem.getByValue(cellKt.eType)!!
    }


}
