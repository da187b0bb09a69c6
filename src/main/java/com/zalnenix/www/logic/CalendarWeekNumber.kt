/*
 * Holds a start week number, an end week number and a row span, copied field by field from
 * CalendarWeekNumberKt or left at 0.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.calendarlogic.CalendarWeekNumberKt

class CalendarWeekNumber {
    var nStartWeekNumber: Int = 0
    var nEndWeekNumber: Int = 0
    var nRowSpan: Int = 0
    constructor() { }
    constructor(weekKt: CalendarWeekNumberKt) : super() {
        this.nStartWeekNumber = weekKt.nStartWeekNumber
        this.nEndWeekNumber = weekKt.nEndWeekNumber
        this.nRowSpan = weekKt.nRowSpan
    }
}
