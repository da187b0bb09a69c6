package com.zalnenix.www.logic.model

import kotlinx.serialization.Serializable

//RRULE规则
@Serializable
data class RecurrenceData(
        var RRULE: RRULE? = null
)
