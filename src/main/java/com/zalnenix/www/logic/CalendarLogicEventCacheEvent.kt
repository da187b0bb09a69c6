/*
 * Indexes recurring events into the cache's keyed buckets by their recurrence rule, so events can
 * be found by day, week value, day of month or month and day, with separate buckets for lunar
 * rules. addEventKey puts each event in at most one bucket: a lunar frequency wins, and the solar
 * rule is looked at only when no lunar frequency is set. addMap creates a bucket's list the first
 * time its key is used, then appends to it. deleteEventKey and deleteMap take the id out of every
 * bucket, and removeAllEvent empties all six maps.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.logic.model.EFREQ
import com.zalnenix.www.logic.model.event_table

/**
 * Events without ev_unique_id are skipped. Monthly keys are the zero-padded day, so BYMONTHDAY 5
 * gives "05". Yearly keys are month-day, so BYMONTH 3 with BYMONTHDAY 5 gives "03-05".
 */
fun CalendarLogicEventCache.addEventKey(event: event_table) {
    if(event.ev_unique_id == null) return
    var unionKey = false
    // unionKey marks that a lunar rule is present, which skips the solar branch even when the
    // lunar yearly case stores nothing.
    if(event.rrule?.LUNARFREQ != null && event.rrule!=null){
        unionKey = true
        val num = event.rrule!!.BYMONTHDAY
        if (event.rrule!!.LUNARFREQ == EFREQ.MONTHLY) {
            val key = num.let { String.format("%02d", it) }
            addMap(key, event.ev_unique_id!!, this.mapUnionLunarMonthCache)
        } else if (event.rrule!!.LUNARFREQ == EFREQ.YEARLY) {
            // A lunar yearly rule without BYMONTH adds the event to no bucket.
            event.rrule!!.BYMONTH?.let {
                val key = String.format("%02d-%02d", it, num)
                addMap(key, event.ev_unique_id!!, this.mapUnionLunarYearCache)
            }
        }
    }
    if(unionKey == false){
        if(event?.rrule?.FREQ != null){
            val num = event.rrule?.BYMONTHDAY
            if(event.rrule?.FREQ == EFREQ.DAILY){
                // All daily events share the single key "day".
                addMap("day", event.ev_unique_id!!, this.mapUnionDayCache)
            }else if(event.rrule?.FREQ == EFREQ.WEEKLY){
                // The weekly key is BYWEEK's toString, and an event with no BYWEEK is not indexed.
                event.rrule?.BYWEEK?.let {
                    addMap(it.toString(), event.ev_unique_id!!, this.mapUnionWeekCache)
                }
            }else if (event.rrule?.FREQ == EFREQ.MONTHLY) {
                val key = num.let { String.format("%02d", it) }
                addMap(key, event.ev_unique_id!!, this.mapUnionMonthCache)
            } else if (event.rrule?.FREQ == EFREQ.YEARLY) {
                event.rrule?.BYMONTH?.let {
                    val key = String.format("%02d-%02d", it, num)
                    addMap(key, event.ev_unique_id!!, this.mapUnionYearCache)
                }
            }
        }
    }
}

/**
 * Searches all six maps by id instead of working out the key again, so removal still works if the
 * event's rule has changed since it was added.
 */
fun CalendarLogicEventCache.deleteEventKey(event: event_table) {
    if(event.ev_unique_id == null) return
    deleteMap(event.ev_unique_id!!, this.mapUnionLunarYearCache)
    deleteMap(event.ev_unique_id!!, this.mapUnionLunarMonthCache)
    deleteMap(event.ev_unique_id!!, this.mapUnionYearCache)
    deleteMap(event.ev_unique_id!!, this.mapUnionMonthCache)
    deleteMap(event.ev_unique_id!!, this.mapUnionDayCache)
    deleteMap(event.ev_unique_id!!, this.mapUnionWeekCache)
}

fun CalendarLogicEventCache.removeAllEvent() {
    this.mapUnionLunarYearCache.clear()
    this.mapUnionLunarMonthCache.clear()
    this.mapUnionYearCache.clear()
    this.mapUnionMonthCache.clear()
    this.mapUnionDayCache.clear()
    this.mapUnionWeekCache.clear()
}

/**
 * Ids are not de-duplicated, so adding the same id twice under one key stores it twice.
 */
fun CalendarLogicEventCache.addMap(key: String, uniqueId: String, map : MutableMap<String, MutableList<String>>) {
    if(map.keys.contains(key) == false) {
        map.put(key, mutableListOf<String>())
    }
    map[key]?.add(uniqueId)
}

fun CalendarLogicEventCache.deleteMap(uniqueId : String, map : MutableMap<String, MutableList<String>>) {
    // The loop stops after the first match in each bucket, so only one copy is removed per key.
    // Emptied lists stay in the map under their keys.
    for ((key, value) in map) {
        for (id in value) {
            if(id == uniqueId){
                map[key]?.remove(id)
                break
            }
        }
    }
}
