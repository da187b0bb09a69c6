/*
 * Stand-in for AndroidPicker's DateFormatter contract (the library is not served): the texts the
 * date wheels show for a year, a month and a day.
 */
package com.github.gzuliyujiang.wheelpicker.contract

interface DateFormatter {
    fun formatYear(year: Int): String
    fun formatMonth(month: Int): String
    fun formatDay(day: Int): String
}
