/*
 * Stand-in for AndroidPicker's DateEntity (the library is not served): a year, month (1-12) and day.
 */
package com.github.gzuliyujiang.wheelpicker.entity

import java.util.Calendar
import java.util.Date

class DateEntity private constructor(calendar: Calendar) {
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH) + 1
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    fun toTimeInMillis(): Long = Calendar.getInstance().apply { clear(); set(year, month - 1, day) }.timeInMillis

    companion object {
        @JvmStatic
        fun today() = DateEntity(Calendar.getInstance())

        @JvmStatic
        fun target(date: Date) = DateEntity(Calendar.getInstance().apply { time = date })

        @JvmStatic
        fun monthOnFuture(months: Int) = DateEntity(Calendar.getInstance().apply { add(Calendar.MONTH, months) })
    }
}
