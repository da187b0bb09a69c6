/*
 * Four alternate-text kinds; the entries carry no explicit values, only ordinals.
 */
package com.zalnenix.www.calendarlogic

enum class ECalendarAlternateType {
    Unknown,
    Normal,
    SolarTerms,
    Festival
}
