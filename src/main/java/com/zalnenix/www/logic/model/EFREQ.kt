package com.zalnenix.www.logic.model

/** How often an event repeats (RRULE's FREQ and LUNARFREQ). */
enum class EFREQ {
    YEARLY,
    MONTHLY,
    WEEKLY,
    DAILY
}
