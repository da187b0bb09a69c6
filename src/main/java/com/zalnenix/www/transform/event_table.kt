package com.zalnenix.www.transform

import com.zalnenix.www.base.ext.timezoneToDate
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.model.EFREQ
import com.zalnenix.www.logic.model.EventInfoData
import com.zalnenix.www.logic.model.Inited
import com.zalnenix.www.logic.model.RRULE
import com.zalnenix.www.logic.model.RecurrenceData
import com.zalnenix.www.logic.model.ReminderData
import com.zalnenix.www.toDate
import java.util.Calendar
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

@Serializable
open class event_table : LitePalSupport() {
    /**
     * LitePal treats this field as the primary key and assigns it on save.
     */
    var id:Long=0
    var ev_id:Int=0
    var u_id:Int=0
    var pj_id:Int=0
    var u_mid:String?=""
    var ev_mid:String?=null
    /**
     * LitePal builds a unique index here, so saving a duplicate value fails; SQLite still allows
     * several rows with null.
     */
    @Column(unique=true, index = true)
    var ev_unique_id:String?=null
    var ev_date:String?=null
    var ev_content:String?=null
    var ev_type:Int=0
    var ev_start_date:String?=null
    var ev_end_date:String?=null
    var ev_subs:String?=null
    var ev_status:Int=0
    var _ev_recurrence:String?=null
    var _ev_info:String?=null
    var _ev_reminder:String?=null
    var ev_cdate:String?=null
    var ev_mdate:String?=null
    var ev_stime:Int=0

    /**
     * The older version's names for the _ev_* columns; setting one reads it again into rrule,
     * until, reminder and info.
     */
    var ev_recurrence: String?
        get() = _ev_recurrence
        set(value) { _ev_recurrence = value; CreateExtData() }
    var ev_info: String?
        get() = _ev_info
        set(value) { _ev_info = value; CreateExtData() }
    var ev_reminder: String?
        get() = _ev_reminder
        set(value) { _ev_reminder = value; CreateExtData() }

    /** Read from the columns by CreateExtData; not columns themselves. */
    @Transient var rrule: RRULE? = null
    /** The series' last day, from the rule's UNTIL or from COUNT repeats of ev_start_date; null if open. */
    @Transient var until: CalendarSolarDate? = null
    @Transient var reminder: ReminderData? = null
    @Transient var info: EventInfoData? = null

    /** Reads _ev_recurrence (whose "LUNAR:FREQ" key is RRULE's LUNARFREQ), _ev_reminder and _ev_info. */
    fun CreateExtData() {
        rrule = _ev_recurrence?.takeIf { it.isNotEmpty() }?.let {
            runCatching { extJson.decodeFromString<RecurrenceData>(it.replace("LUNAR:FREQ", "LUNARFREQ")).RRULE }.getOrNull()
        }
        reminder = _ev_reminder?.takeIf { it.isNotEmpty() }?.let { ReminderData(it) }
        info = _ev_info?.takeIf { it.isNotEmpty() }?.let {
            runCatching { extJson.decodeFromString<EventInfoData>(it).also { data -> data.Inited() } }.getOrNull()
        }
        until = rrule?.let { rule ->
            rule.UNTIL?.toDate("yyyyMMdd'T'HHmmss'Z'")?.let { CalendarSolarDate(it) } ?: rule.COUNT?.let { count ->
                // A lunar series' last day needs the lunar calendar: none is worked out here.
                val field = when (rule.FREQ) {
                    EFREQ.YEARLY -> Calendar.YEAR
                    EFREQ.MONTHLY -> Calendar.MONTH
                    EFREQ.WEEKLY -> Calendar.WEEK_OF_YEAR
                    EFREQ.DAILY -> Calendar.DAY_OF_MONTH
                    null -> return@let null
                }
                ev_start_date?.timezoneToDate()?.let { start ->
                    CalendarSolarDate(Calendar.getInstance().apply { time = start; add(field, count - 1) }.time)
                }
            }
        }
    }
}

private val extJson = Json { ignoreUnknownKeys = true }
