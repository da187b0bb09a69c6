/*
 * Day-off (1) and work-day (2) marks, matched against the JSON type field.
 */
package com.zalnenix.www.holiday.modal

enum class EHoildayDataType(val value: Int) {
    xiu(1),
    ban(2);

}
