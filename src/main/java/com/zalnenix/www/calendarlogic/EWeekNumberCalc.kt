package com.zalnenix.www.calendarlogic

/**
 * How week numbers are counted, weeks running from the page's start day of the week. Iso (the
 * default): a week belongs to the year holding at least four of its days, so each week has one
 * number. Chs: the week holding January 1 is week 1, so the week across New Year has two numbers
 * (52 or 53, and 1).
 */
enum class EWeekNumberCalc(val value: Int) {
    EWeekNumberCalc_Iso(1),
    EWeekNumberCalc_Chs(2)
}
