package com.zalnenix.www.logic.model

import kotlinx.serialization.Serializable

/**
 * An event's repeat rule, stored as JSON in ev_recurrence (see RecurrenceDataKt.MakeJson). A lunar
 * rule sets LUNARFREQ and gives BYMONTH/BYMONTHDAY in lunar terms; UNTIL is "yyyyMMdd'T'HHmmss'Z'".
 */
@Serializable
data class RRULE(
        var FREQ: EFREQ? = null,
        var LUNARFREQ: EFREQ? = null,
        var BYMONTH: Int? = null,
        var BYMONTHDAY: Int? = null,
        var BYWEEK: EWeek? = null,
        var COUNT: Int? = null,
        var UNTIL: String? = null
)
