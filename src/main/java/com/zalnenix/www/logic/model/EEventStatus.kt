/*
 * Numeric codes for an event's status, normal or deleted.
 */
package com.zalnenix.www.logic.model

enum class EEventStatus(val value: Int) {
    normal(0x00000001),
    deleted(0x00000002)
}
