/*
 * Serializes a RecurrenceData to JSON, inserting a colon into every LUNARFREQ occurrence in the
 * output text.
 */
@file:JvmName("RecurrenceDataKt")

package com.zalnenix.www.logic.model

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

fun RecurrenceData.MakeJson(): String {
    return Json.encodeToString(this).replace("LUNARFREQ", "LUNAR:FREQ")
}
