/*
 * Reminder versions of the event cache helpers. Adding a reminder only registers its id with
 * ReminderService. Deleting one uses deleteMap to search all six reminder maps. removeTriggerTime
 * removes a single id from setTriggerTime and from ReminderService. removeAllReminder clears the
 * trigger set and every reminder map, but it makes no call to ReminderService.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.logic.model.event_table
import com.zalnenix.www.logic.reminder.ReminderService

/**
 * Unlike addEventKey, this adds nothing to the reminder maps.
 */
fun CalendarLogicEventCache.addReminderKey(reminder : event_table) {
    if(reminder.ev_unique_id == null) return
    ReminderService.RegistrReminder(reminder.ev_unique_id!!)
}

fun CalendarLogicEventCache.deleteReminderKey(reminder : event_table) {
    if(reminder.ev_unique_id == null) return
    deleteMap(reminder.ev_unique_id!!, this.mapUnionLunarYearReminderCache)
    deleteMap(reminder.ev_unique_id!!, this.mapUnionLunarMonthReminderCache)
    deleteMap(reminder.ev_unique_id!!, this.mapUnionYearReminderCache)
    deleteMap(reminder.ev_unique_id!!, this.mapUnionMonthReminderCache)
    deleteMap(reminder.ev_unique_id!!, this.mapUnionDayReminderCache)
    deleteMap(reminder.ev_unique_id!!, this.mapUnionWeekReminderCache)
}

fun CalendarLogicEventCache.removeTriggerTime(uniqueId : String) {
    if(this.setTriggerTime.contains(uniqueId)){
        this.setTriggerTime.remove(uniqueId)
    }
    // RemoveReminder takes a list, so the single id is wrapped in a one-element list.
    var unique_id = mutableListOf<String>()
    unique_id.add(uniqueId)
    ReminderService.RemoveReminder(unique_id)
}

fun CalendarLogicEventCache.removeAllReminder() {
    this.setTriggerTime.clear()
    this.mapUnionLunarYearReminderCache.clear()
    this.mapUnionLunarMonthReminderCache.clear()
    this.mapUnionYearReminderCache.clear()
    this.mapUnionMonthReminderCache.clear()
    this.mapUnionDayReminderCache.clear()
    this.mapUnionWeekReminderCache.clear()
}
