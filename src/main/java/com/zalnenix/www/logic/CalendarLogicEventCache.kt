/*
 * Keeps an in-memory copy of calendar events keyed by ev_unique_id and writes changes through to
 * the LitePal database. Date indexes map a key to lists of event ids: month-day, day of month,
 * weekday, a single "day" key, and lunar month-day and lunar day. GetCalendarEventByDate joins the
 * lists for one date into the events shown that day. Initload fills the cache from the database
 * for the current account. Add, Save and Delete then update the cache, the indexes and the stored
 * rows together under one lock, and two queues hold ids for reminder handling.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.base.ext.timezoneToDate
import com.zalnenix.www.base.utils.pop
import com.zalnenix.www.base.utils.push
import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.extension.toCalendarSolarDate
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.EEventStatus
import com.zalnenix.www.logic.model.EEventType
import com.zalnenix.www.logic.model.EWeek
import com.zalnenix.www.logic.model.event_table
import kotlin.comparisons.compareValues
import org.litepal.LitePal
import org.litepal.extension.find

class CalendarLogicEventCache {
    /**
     * Holds every added or saved event whatever its status, plus locally deleted events from load,
     * while the indexes below only list normal-status events.
     */
    internal var eventCache = mutableMapOf<String, event_table>()//key为事件的ev_unique_id
    internal var setTriggerTime = mutableSetOf<String>()//key为触发时间对应的key
    internal var mapUnionLunarYearCache = mutableMapOf<String, MutableList<String>>()// key MM-dd s-list of ev_unique_id
    internal var mapUnionLunarMonthCache = mutableMapOf<String, MutableList<String>>()// key dd s-list of ev_unique_id
    internal var mapUnionYearCache = mutableMapOf<String, MutableList<String>>()// key MM-dd s-list of ev_unique_id
    internal var mapUnionMonthCache = mutableMapOf<String, MutableList<String>>()// key dd s-list of ev_unique_id
    /**
     * Read with the literal key "day" for every requested date, so ids here match each day.
     */
    internal var mapUnionDayCache = mutableMapOf<String, MutableList<String>>()// key day s-list of ev_unique_id
    internal var mapUnionWeekCache =mutableMapOf< String, MutableList<String>>()// key EWeek.Val s-list of ev_unique_id
    //提醒专用索引
    internal var mapUnionLunarYearReminderCache = mutableMapOf<String, MutableList<String>>()// key MM-dd s-list of ev_unique_id
    /**
     * Same key formats as the indexes above, but only filled through addReminderKey, which the
     * shown code calls only for events whose ev_type is reminder.
     */
    internal var mapUnionLunarMonthReminderCache = mutableMapOf<String, MutableList<String>>()// key dd s-list of ev_unique_id
    internal var mapUnionYearReminderCache = mutableMapOf<String, MutableList<String>>()// key MM-dd s-list of ev_unique_id
    internal var mapUnionMonthReminderCache = mutableMapOf<String, MutableList<String>>()// key dd s-list of ev_unique_id
    internal var mapUnionDayReminderCache = mutableMapOf<String, MutableList<String>>()// key day s-list of ev_unique_id
    internal var mapUnionWeekReminderCache = mutableMapOf<String, MutableList<String>>()// key EWeek.Val s-list of ev_unique_id

    /**
     * Touched only under lock through PushReminder and PopReminder, with the order set by the push
     * and pop helpers.
     */
    internal var dequeReminder = mutableListOf<String>()//ev_unique_id 提醒队列
    internal var dequeDeleteReminder = mutableListOf<String>()

    /**
     * Taken by the public lookups, mutators and queue methods, which then call the private helpers
     * without locking again.
     */
    val lock = Any()

    //获取当天的日程序(solarDate 阳历)
    fun GetCalendarEventByDate(solarDate: CalendarSolarDate): List<event_table>{
        synchronized(lock) {
            val res = mutableListOf<event_table>()
            // Zero-padded keys match the index formats, e.g. month 3 day 5 gives "05" and "03-05".
            val sDay = String.format("%02d", solarDate.nDay)
            val sMonthDay = String.format("%02d-%02d", solarDate.nMonth, solarDate.nDay)
            // An unknown nDayOfWeek falls back to Sunday.
            val eweek = ECalendarWeek.getByValue(solarDate.nDayOfWeek)?:ECalendarWeek.ECalendarWeek_Sun

            val sWeek = EWeek.toEWeek(eweek).toString()
            val arrayUniqueId = mutableListOf<String>()
            this.mapUnionYearCache.get(sMonthDay)?.forEach { s->
                arrayUniqueId.add(s)
            }
            this.mapUnionMonthCache.get(sDay)?.forEach { s->
                arrayUniqueId.add(s)
            }
            this.mapUnionWeekCache.get(sWeek)?.forEach { s->
                arrayUniqueId.add(s)
            }
            this.mapUnionDayCache.get("day")?.forEach { s->
                arrayUniqueId.add(s)
            }
            // Lunar indexes are consulted only when conversion returns a date, and their keys are
            // built from the lunar month and day.
            val lunarDate = CalendarLogicService.oLunar.ConverterLunar(solarDate)
            lunarDate?.let { lu_Date ->
                val lsDay = String.format("%02d", lu_Date.nDay)
                val lSMonthDay = String.format("%02d-%02d", lu_Date.nMonth, lu_Date.nDay)
                this.mapUnionLunarYearCache.get(lSMonthDay)?.forEach { s ->
                    arrayUniqueId.add(s)
                }
                this.mapUnionLunarMonthCache.get(lsDay)?.forEach { s ->
                    arrayUniqueId.add(s)
                }
            }

            // Ids with no cached event, or with null or blank content (only spaces are trimmed),
            // are dropped.
            arrayUniqueId.forEach{s->
                val oEvent = getCalendarEventByUniqueId(s)
                oEvent?.let{ e->
                    e.ev_content?.let {content->
                        if (content.trim(' ').isNotEmpty()) {
                            // True when the event starts after solarDate, so events not yet
                            // started are excluded; a missing start date counts as already
                            // started.
                            val beforeToday = e.ev_start_date?.timezoneToDate()?.toCalendarSolarDate()?.morethan(solarDate) ?: false
                            if (!beforeToday) {
                                // With no until the event is kept, otherwise only while until is
                                // on or after solarDate.
                                e.until?.let {until->
                                    if (until.morethanequal(solarDate)) {
                                        res.add(e)
                                    }
                                }?:res.add(e)
                            }
                        }
                    }
                }
            }

            // Orders by ev_content, which is non-null for every event kept above.
            if (res.size > 1) {
                res.sortWith(Comparator { o1: event_table, o2: event_table ->
                    compareValues(o1.ev_content, o2.ev_content)
                })
            }
            return res
        }
    }


    /**
     * Locked wrapper over the private lookup, returning the cached object itself.
     */
    fun GetCalendarEventByUniqueId(id: String): event_table? {
        synchronized(lock){
            return getCalendarEventByUniqueId(id)
        }
    }

    /**
     * Returns a copied list of ids, so callers can iterate after the lock is released.
     */
    fun GetCalendarEventUniqueIds():List<String> {
        synchronized(lock) {
            val res = mutableListOf<String>()
            this.eventCache.keys.forEach { key ->
                res.add(key)
            }
            return res
        }
    }

    /**
     * A null ev_unique_id returns false and changes nothing. The event is stamped with the
     * logged-in u_mid before save, so the stored row carries the account. The result is save()'s
     * Boolean.
     */
    fun AddCalendarEvent(event:event_table):Boolean{
        synchronized(lock) {
            event.ev_unique_id?.let {
                this.eventCache.put(it, event)
                LoginService.uMid?.let {u_mid->
                    this.eventCache.get(it)?.let { event_table ->
                        event_table.u_mid = u_mid
                    }
                }
                if (event.ev_status == EEventStatus.normal.value) {
                    this.addEventKey(event)
                    if (event.ev_type == EEventType.reminder.value) {
                        this.addReminderKey(event)
                    }
                }
                return event.save()
            }
            return false
        }
    }


    /**
     * Soft delete: the event leaves the indexes and trigger set but stays cached and stored, with
     * deleted status and ev_stime 1, which loadAllItemsEventFromDb reads as locally deleted.
     * Unknown ids are ignored.
     */
    fun DeleteCalendarEventByUniqueId(uniqueId: String) {
        synchronized(lock) {
            if (this.eventCache.keys.contains(uniqueId)) {
                this.eventCache.get(uniqueId)?.let { event ->
                    this.deleteEventKey(event)
                    this.deleteReminderKey(event)
                    this.removeTriggerTime(uniqueId)
                    event.ev_status = EEventStatus.deleted.value
                    event.ev_stime = 1
                    event.save()
                }
            }
        }
    }

    /**
     * Replaces the cached entry and clears its index and trigger entries, then re-indexes only if
     * the status is normal. Returns updateAll's row count, save's Boolean, or false for a null id,
     * hence Any?.
     */
    fun SaveCalendarEvent(event:event_table): Any? {
        synchronized(lock) {
            event.ev_unique_id?.let{
                this.eventCache[it] = event
                this.deleteEventKey(event)
                this.deleteReminderKey(event)
                this.removeTriggerTime(it)
                if (event.ev_status == EEventStatus.normal.value) {
                    this.addEventKey(event)
                    if (event.ev_type == EEventType.reminder.value) {
                        this.addReminderKey(event)
                    }

                }
                // When logged in, the row matching this id and account is updated, or a new row is
                // inserted only if no row has this id at all.
                var restUid :Any? = null
                LoginService.uMid?.let {u_mid->
                    if (LitePal.where("ev_unique_id=? and u_mid=?",it,u_mid).find<event_table>().size > 0) {
                        restUid = this.eventCache.get(it)?.updateAll("ev_unique_id=? and u_mid=?",it,u_mid)
                    }else if (LitePal.where("ev_unique_id=?",it).find<event_table>().isEmpty()) {
                        restUid = this.eventCache.get(it)?.save()
                    }
                }
                // Reached when not logged in or when the id exists only under another account: any
                // row with this id is updated, otherwise a new row is inserted.
                if (restUid == null) {
                    if (LitePal.where("ev_unique_id=?",it).find<event_table>().size > 0) {
                        restUid = this.eventCache.get(it)?.updateAll("ev_unique_id=?",it)
                    }else {
                        restUid = this.eventCache.get(it)?.save()
                    }
                }

                return restUid
            }
            return false
        }
    }

    /**
     * Each event takes the lock separately, so another thread can run between items.
     */
    fun SaveCalendarEvent(list:List<event_table>) {
        list.forEach {
            this.SaveCalendarEvent(it)
        }
    }

    /**
     * Clears the cache and all indexes before reloading, so events from a previous account do not
     * remain.
     */
    fun Initload() {
        this.eventCache.clear()
        this.removeAllEvent()
        this.removeAllReminder()
        this.loadAllItemsEventFromDb()
    }

    /**
     * Clears everything without reloading.
     */
    fun UninitLoad() {
        this.eventCache.clear()
        this.removeAllEvent()
        this.removeAllReminder()
    }

    /**
     * CreateExtData runs on every stored row before the account filter.
     */
    private fun loadAllItemsEventFromDb() {
        val listAllEventDb = LitePal.findAll(event_table::class.java)
        listAllEventDb.forEach {
            it.CreateExtData()
        }

        var listCurrentEvent = mutableListOf<event_table>()
        // Logged in: rows with an empty u_mid are claimed for this account and saved, rows of this
        // account are kept, and rows with null or other u_mid are skipped.
        LoginService.uMid?.let { uMid ->
                listAllEventDb.forEach {
                    val u_mid = it.u_mid
                    if (u_mid == null) {

                    }else if (u_mid.isEmpty()) {
                        //未绑定账号的数据
                        it.u_mid = uMid
                        it.save()
                        listCurrentEvent.add(it)
                    }else if (u_mid == uMid) {
                        listCurrentEvent.add(it)
                    }
                }
        } ?: (listAllEventDb.forEach {
            val u_mid = it.u_mid
            if (u_mid == null) {

            }else if (u_mid.isEmpty()) {
                //未绑定账号的数据
                listCurrentEvent.add(it)
            }
        })

        // Normal events are cached and indexed. Locally deleted ones are cached only, so their ids
        // still appear in GetCalendarEventUniqueIds but never in date lookups.
        listCurrentEvent.forEach {
            if (it.ev_status == EEventStatus.normal.value && it.ev_unique_id != null) {
                this.eventCache[it.ev_unique_id!!] = it
                this.addEventKey(it)
                if (it.ev_type == EEventType.reminder.value) {
                    this.addReminderKey(it)
                }
            } else if (it.ev_status == EEventStatus.deleted.value && it.ev_unique_id != null) {
                if (it.ev_stime == 1) {
                    //ev_stime为1代表这个事件已被本地删除
                    this.eventCache[it.ev_unique_id!!] = it
                }
            }
        }
    }

    fun PushReminder(uniqueId: String) {
        synchronized(lock) {
            this.dequeReminder.push(uniqueId)
        }
    }

    fun PopReminder() : String? {
        synchronized(lock) {
            return this.dequeReminder.pop()
        }
    }

    fun PushDeleteReminder(uniqueId: String) {
        synchronized(lock) {
            this.dequeDeleteReminder.push(uniqueId)
        }
    }

    fun PopDeleteReminder() : String? {
        synchronized(lock) {
            return this.dequeDeleteReminder.pop()
        }
    }

    /**
     * Takes no lock, so callers must already hold lock.
     */
    private fun getCalendarEventByUniqueId(uniqueId: String) : event_table? {
        return this.eventCache[uniqueId]
    }

}
