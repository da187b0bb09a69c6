/*
 * Serializable event details; completeDate is transient, so only CMPEDATE carries completion dates
 * through serialization.
 */
package com.zalnenix.www.logic.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class EventInfoData(
        var CMPEDATE: String? = null,
        var NOTIFYWECHAT: Boolean? = null,
        @Transient
        var completeDate: MutableSet<String> = mutableSetOf(),
)
