/*
 * Reads device calendar events within a time window and reports them to a callback as a map from a
 * "calID-id" key to each event's JSON form. The method checks calendar write permission first;
 * without it, the method asks for permission and reports a no-grant status with an empty map.
 * Otherwise the method queries CalendarProvider and turns each event into a SysEvent through
 * convert2SysEvent. Each SysEvent is serialized with kotlinx Json before the map is sent with a
 * finish status.
 */
package com.zalnenix.www.systemcal

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import calendar.CalendarEvent
import calendar.CalendarProvider
import com.zalnenix.www.add
import callback.ResultCallback
import java.util.Date
import java.util.LinkedHashMap
import kotlinx.serialization.json.Json

object SysEventUtil {

    /**
     * 读取系统日历数据，未同时指定起止时间时，默认范围为当前日期前3个月至后1年
     */
    fun syncSysCalendar(activity: Activity, callback: ResultCallback?, params: Map<String, Any>? = null) {
        // Only WRITE_CALENDAR is checked, but both calendar permissions are requested, with
        // request code 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR),
                1
            )
            // The permission request is asynchronous, so this status is sent before the user
            // answers, and the caller must call again after permission is granted.
            callback?.onResult("finishSyncSysCalendarNoGranted", LinkedHashMap<String, String>())
            return
        }

        val data = LinkedHashMap<String, String>()
        val today = Date()
        // Only Number values are read, so a string such as "1000" becomes null and the default
        // window is used.
        val requestedStart = (params?.get("rangeStartMillis") as? Number)?.toLong()
        val requestedEnd = (params?.get("rangeEndMillis") as? Number)?.toLong()
        // 只有起止时间都指定时才使用，否则默认从当前日期前3个月到后1年
        val rangeStartMillis = if (requestedStart != null && requestedEnd != null) requestedStart
            else today.add(2, -3).time
        val rangeEndMillis = if (requestedStart != null && requestedEnd != null) requestedEnd
            else today.add(1, 1).time
        // min and max let a reversed pair still work: start 5000 and end 1000 query from 1000 to
        // 5000.
        val events = CalendarProvider.queryEvents(
            activity, minOf(rangeStartMillis, rangeEndMillis),
            maxOf(rangeStartMillis, rangeEndMillis)
        )
        // If the query returns null, the finish status is still sent with an empty map.
        events?.forEach { event ->
            val sysEvent = convert2SysEvent(event)
            // The LinkedHashMap keeps query order, and a repeated key replaces the earlier entry
            // in its original slot.
            data[sysEvent.hashCode!!] = Json.encodeToString(SysEvent.serializer(), sysEvent)
        }

        callback?.onResult("finishSyncSysCalendar", data)
    }

    fun convert2SysEvent(event: CalendarEvent): SysEvent {
        val sysEvent = SysEvent()
        // Calendar 3 and event 17 give the key "3-17", which becomes the map key in
        // syncSysCalendar.
        sysEvent.hashCode = "${event.calID}-${event.id}"
        sysEvent.id = event.id
        sysEvent.calID = event.calID
        sysEvent.title = event.title
        sysEvent.description = event.description
        sysEvent.eventLocation = event.eventLocation
        sysEvent.displayColor = event.displayColor
        sysEvent.status = event.status
        sysEvent.start = event.start
        sysEvent.end = event.end
        sysEvent.duration = event.duration
        sysEvent.eventTimeZone = event.eventTimeZone
        sysEvent.eventEndTimeZone = event.eventEndTimeZone
        sysEvent.allDay = event.allDay
        sysEvent.accessLevel = event.accessLevel
        sysEvent.availability = event.availability
        sysEvent.hasAlarm = event.hasAlarm
        sysEvent.rRule = event.rRule
        sysEvent.rDate = event.rDate
        sysEvent.hasAttendeeData = event.hasAttendeeData
        sysEvent.lastDate = event.lastDate
        return sysEvent
    }
}
