/*
 * A mutable holder with one field per column that CalendarProvider.queryEvents reads; every field
 * starts at 0 or null and is filled from the cursor in the projection's order.
 */
package calendar

/**
 * One event of the system calendar, as CalendarContract.Events holds it.
 */
class CalendarEvent {
    var id: Long = 0
    var calID: Long = 0
    var title: String? = null
    var description: String? = null
    var eventLocation: String? = null
    var displayColor: Int = 0
    var status: Int = 0
    /**
     * Milliseconds since the epoch, as DTSTART stores it.
     */
    var start: Long = 0
    var end: Long = 0
    var duration: String? = null
    var eventTimeZone: String? = null
    var eventEndTimeZone: String? = null
    var allDay: Int = 0
    var accessLevel: Int = 0
    var availability: Int = 0
    var hasAlarm: Int = 0
    var rRule: String? = null
    var rDate: String? = null
    var hasAttendeeData: Int = 0
    var lastDate: Long = 0
}
