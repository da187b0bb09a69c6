/*
 * Weekday enum with companion converters from a 1-based day number, where 1 is Sunday, or from
 * ECalendarWeek.
 */
package com.zalnenix.www.logic.model

import com.zalnenix.www.calendarlogic.ECalendarWeek

enum class EWeek {
    SU,
    MO,
    TU,
    WE,
    TH,
    FR,
    SA;

    companion object {

        private val VALUES = ECalendarWeek.entries.toTypedArray()

        /**
         * Numbers outside 1 to 7 fall back to SU instead of throwing.
         */
        fun toEWeek(num: Int) = when (num) {
            1 -> SU
            2 -> MO
            3 -> TU
            4 -> WE
            5 -> TH
            6 -> FR
            7 -> SA
            else -> SU
        }

        /**
         * The mapping is exhaustive, so adding an ECalendarWeek entry makes this when fail to
         * compile.
         */
        fun toEWeek(eWeek: ECalendarWeek) = when (eWeek) {
            ECalendarWeek.ECalendarWeek_Sun -> SU
            ECalendarWeek.ECalendarWeek_Mon -> MO
            ECalendarWeek.ECalendarWeek_Tue -> TU
            ECalendarWeek.ECalendarWeek_Wed -> WE
            ECalendarWeek.ECalendarWeek_Thu -> TH
            ECalendarWeek.ECalendarWeek_Fri -> FR
            ECalendarWeek.ECalendarWeek_Sta -> SA
        }

        fun toNumber(): Int = 0
    }
}
