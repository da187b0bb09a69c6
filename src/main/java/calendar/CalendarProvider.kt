/*
 * Queries CalendarContract.Events for events that overlap a time window and copies each row into a
 * CalendarEvent, in ascending start order. A missing permission or a null cursor gives null, which
 * is distinct from an empty list when nothing matches.
 */
package calendar

import android.content.Context
import android.provider.CalendarContract.Events

/**
 * Reads events from the system calendar.
 */
object CalendarProvider {
    /**
     * The cursor indices in queryEvents follow this order, so adding or moving a column shifts
     * every later index.
     */
    private val projection = arrayOf(
        Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION,
        Events.DISPLAY_COLOR, Events.STATUS, Events.DTSTART, Events.DTEND, Events.DURATION,
        Events.EVENT_TIMEZONE, Events.EVENT_END_TIMEZONE, Events.ALL_DAY, Events.ACCESS_LEVEL,
        Events.AVAILABILITY, Events.HAS_ALARM, Events.RRULE, Events.RDATE,
        Events.HAS_ATTENDEE_DATA, Events.LAST_DATE
    )

    /**
     * The events not deleted that start before [endMillis] and last (a series: repeat) until
     * [startMillis] or later; null when the calendar can't be read.
     */
    fun queryEvents(context: Context, startMillis: Long, endMillis: Long): List<CalendarEvent>? {
        // Keeps events that start by endMillis and whose LAST_DATE is null or at least
        // startMillis; args fill the placeholders in that order. Example: for 1000 to 2000,
        // DTSTART 1500 with LAST_DATE 2500 passes, while DTSTART 2100 does not.
        val selection = "${Events.DELETED} = 0 AND ${Events.DTSTART} <= ? AND " +
                "(${Events.LAST_DATE} IS NULL OR ${Events.LAST_DATE} >= ?)"
        val args = arrayOf(endMillis.toString(), startMillis.toString())
        val cursor = try {
            context.contentResolver.query(Events.CONTENT_URI, projection, selection, args, "${Events.DTSTART} ASC")
        } catch (e: SecurityException) {
            null
        } ?: return null
        val events = ArrayList<CalendarEvent>()
        // use closes the cursor even if a read throws.
        cursor.use {
            while (it.moveToNext()) {
                val event = CalendarEvent()
                event.id = it.getLong(0)
                event.calID = it.getLong(1)
                event.title = it.getString(2)
                event.description = it.getString(3)
                event.eventLocation = it.getString(4)
                event.displayColor = it.getInt(5)
                event.status = it.getInt(6)
                event.start = it.getLong(7)
                event.end = it.getLong(8)
                event.duration = it.getString(9)
                event.eventTimeZone = it.getString(10)
                event.eventEndTimeZone = it.getString(11)
                event.allDay = it.getInt(12)
                event.accessLevel = it.getInt(13)
                event.availability = it.getInt(14)
                event.hasAlarm = it.getInt(15)
                event.rRule = it.getString(16)
                event.rDate = it.getString(17)
                event.hasAttendeeData = it.getInt(18)
                event.lastDate = it.getLong(19)
                events.add(event)
            }
        }
        return events
    }
}
