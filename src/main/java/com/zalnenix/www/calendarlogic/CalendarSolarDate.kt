/*
 * JNA structure passed by reference; getFieldOrder fixes the native layout, and subclasses list
 * these four fields first.
 */
package com.zalnenix.www.calendarlogic

import com.sun.jna.Structure

open class CalendarSolarDateKt : Structure(), Structure.ByReference {
    @JvmField public var nYear      = 0
    @JvmField public var nMonth     = 0
    @JvmField public var nDay       = 0
    @JvmField public var nDayOfWeek = 0

    override fun getFieldOrder(): List<String> {
        return listOf("nYear", "nMonth", "nDay", "nDayOfWeek")
    }
}
