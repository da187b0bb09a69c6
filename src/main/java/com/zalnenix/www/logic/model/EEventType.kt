package com.zalnenix.www.logic.model

/**
 * An event's ev_type: a plain event, or one with a reminder. Values are single bits, as in
 * EEventStatus.
 */
enum class EEventType(val value: Int) {
    event(0x00000001),
    reminder(0x00000002)
}
