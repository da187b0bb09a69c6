/*
 * Keeps AlarmManager alarms in step with calendar events. When created, it loads event data and
 * tries to schedule every event id. Each start command drains two queues on
 * CalendarLogicService.oEvent that ReminderService fills, cancelling alarms for deleted ids and
 * rescheduling changed ones. For each event, the next trigger is computed from its solar or lunar
 * repeat rule, its ReminderData offset and its until date, and a wakeup alarm aimed at
 * AlarmReceiver is armed. Armed pending intents are remembered in mapPendingIntent, which lives
 * only as long as this service instance.
 */
package com.zalnenix.www.logic.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.util.Log

import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.timezoneToDate
import com.zalnenix.www.base.ext.toDate
import com.zalnenix.www.base.utils.DateUtils
import com.zalnenix.www.extension.add
import com.zalnenix.www.addDays
import com.zalnenix.www.extension.addYesrs
import com.zalnenix.www.extension.getMorningDate
import com.zalnenix.www.extension.getWeek
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarLunarDate
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.model.EEventStatus
import com.zalnenix.www.logic.model.EFREQ
import com.zalnenix.www.logic.model.RRULE
import com.zalnenix.www.logic.model.ReminderData
import com.zalnenix.www.net.NetService
import com.zalnenix.www.sync.module.SyncResult
import com.zalnenix.www.widget.CalendarMonthWidgetProvider

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReminderRunningService : Service() {

    /**
     * Keyed by event id. removeReminder can cancel only alarms recorded here, so an alarm armed by
     * an earlier instance of the service is not cancelled through this map.
     */
    private val mapPendingIntent= mutableMapOf<String,PendingIntent>()

    /**
     * Returning null means the service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Log.i("ReminderService", "onBind ThreadId=" +  Thread.currentThread().id)
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.i("ReminderService", "onCreate ThreadId=" +  Thread.currentThread().id)
        // Needed so onMessage receives sync results. onDestroy unregisters.
        EventBus.getDefault().register(this);

        CalendarLogicService.InitDatabase(this)
        // The "reminder" channel that AlarmReceiver posts to; nothing else creates it.
        ReminderService.Init()
        // Scheduling runs in InitData's completion callback. NetService.Init is called only after
        // every known id has been tried.
        CalendarLogicService.InitData(bSync = false, bForce = false) {
            val uniqueids= CalendarLogicService.oEvent.GetCalendarEventUniqueIds()
            for (uniqueid in uniqueids)
            {
                isRegistrReminder(uniqueid)
            }
            NetService.Init()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("ReminderService", "onStartCommand startId=" + startId + " ThreadId=" +  Thread.currentThread().id)

        // Deletions are drained first, and the loop stops when the pop returns null. An id found
        // in both queues is therefore cancelled and then scheduled again only if its event still
        // qualifies.
        do {
            val uniqueid=CalendarLogicService.oEvent.PopDeleteReminder()
            if (uniqueid != null){
                removeReminder(uniqueid)
            }
        } while(uniqueid != null)

        // The old alarm is cancelled before rescheduling. An event that no longer yields a trigger
        // is thus left with no alarm.
        do {
            val uniqueid=CalendarLogicService.oEvent.PopReminder()
            if (uniqueid != null){
                removeReminder(uniqueid)
                isRegistrReminder(uniqueid)
            }
        } while(uniqueid != null)

        // Service's default result is START_STICKY, so the system may recreate the service after
        // killing it, which runs onCreate's full scheduling again.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Log.i("ReminderService", "onDestroy ThreadId=" + Thread.currentThread().id)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. The month widget is refreshed only after a sync that reported
     * no error and downloaded at least one item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: MessageEvent) {
        when (event.type){
            EMessageType.syncComplete->{
                val syncResult=event.serializable as SyncResult
                if (syncResult.error == null && syncResult.downloadCount > 0){
                    Log.i("ReminderService", "onMessage syncComplete ThreadId=" + syncResult.downloadCount)
                    CalendarMonthWidgetProvider.refreshWidgetOther(this)
                }
            }
            else->{

            }
        }
    }

    /**
     * Returns false when the event is deleted or lacks a reminder, content, a parsable start date
     * or an rrule.
     */
    private fun isRegistrReminder(uniqueid:String):Boolean {
        val event = CalendarLogicService.oEvent.GetCalendarEventByUniqueId(uniqueid)
        val reminder=event?.reminder
        if (reminder == null || event.ev_status != EEventStatus.normal.value)
            return false

        val name=event?.ev_content
        if (name == null)
            return false

        val startdate=event?.ev_start_date
        val date=startdate?.timezoneToDate()

        if (date == null)
            return false

        val rrule=event?.rrule
        if (rrule == null)
            return false

        val until=event?.until
        // A null until means the repeats have no end bound in isNeedReminder.
        return RegistrReminder(uniqueid,name,date,reminder,rrule,until)
    }

    /**
     * Returns true only when setReminder arms an alarm. A solar FREQ is tried first. The lunar
     * rule is used only when no solar branch could build a base date. In each branch, the first
     * candidate after now that passes the until check becomes the trigger.
     */
    private fun RegistrReminder(uniqueid:String,name:String,startday:Date,reminder: ReminderData,rrule:RRULE,until:CalendarSolarDate?):Boolean
    {
        val now= Date()

        // Only events whose start, shifted by the reminder day, hour and minute and passed through
        // getMorningDate, is not after now go on to be scheduled.
        val date=startday.add(reminder.day,reminder.hour,reminder.minute).getMorningDate()
        if (date > now)
            return false

        var triggerDate:Date?=null
        // set once a solar rule was evaluated; otherwise the lunar rule is tried
        var bInit=false

        // bInit becomes true as soon as a solar base date parses, even if no candidate is found,
        // and that skips the lunar rule.
        if (rrule.FREQ != null){
            when (rrule.FREQ!!) {
                // The base is this year's BYMONTH/BYMONTHDAY at the reminder's time of day. Two
                // candidates are tried, with 0 and 1 as addYesrs's first argument and reminder.day
                // as its third.
                EFREQ.YEARLY -> {
                    val month=rrule.BYMONTH
                    val day=rrule.BYMONTHDAY
                    if (month != null && day != null){
                        val year= CalendarSolarDate(now).nYear

                        val driggerStartDate=getReminderDate( year, month, day,reminder.hour,reminder.minute,reminder.second)
                        if (driggerStartDate != null){
                            // If neither candidate lies after now, or the one that does is past
                            // until, triggerDate stays null.
                            for ( i in 0..<2) {
                                val d=driggerStartDate.addYesrs(i,0,reminder.day)
                                if (d > now) {
                                    triggerDate = isNeedReminder(d,until)
                                    break
                                }
                            }
                            bInit=true
                        }
                    }
                }

                // The base is this month's BYMONTHDAY at the reminder's time. The two candidates
                // pass 0 and 1 as addYesrs's second argument.
                EFREQ.MONTHLY -> {
                    val day=rrule.BYMONTHDAY
                    if (day != null){
                        val t=CalendarSolarDate(now)
                        val driggerStartDate=getReminderDate( t.nYear, t.nMonth, day,reminder.hour,reminder.minute,reminder.second)
                        if (driggerStartDate != null){
                            for ( i in 0..<2) {
                                val d=driggerStartDate.addYesrs(0,i,reminder.day)
                                if (d > now) {
                                    triggerDate = isNeedReminder(d,until)
                                    break
                                }
                            }
                            bInit=true
                        }
                    }
                }

                EFREQ.DAILY -> {
                    val t=CalendarSolarDate(now)

                    val driggerStartDate=getReminderDate( t.nYear, t.nMonth, t.nDay,reminder.hour,reminder.minute,reminder.second)
                    if (driggerStartDate != null){
                        // The last candidate is always addDays(1). With reminder.day = -1, i runs
                        // from 0 to 2 and tries -1, 0 and 1 days. With reminder.day = 2, the range
                        // is empty and no trigger is set.
                        for ( i in 0..<(2 - reminder.day)) {
                            val d=driggerStartDate.addDays(reminder.day + i)
                            if (d > now) {
                                triggerDate = isNeedReminder(d,until)
                                break
                            }
                        }
                        bInit=true
                    }
                }

                // The weekday to match comes from getWeek of the event's start date.
                EFREQ.WEEKLY -> {
                    val week=startday.getWeek()

                    val t=CalendarSolarDate(now)
                    val driggerStartDate=getReminderDate( t.nYear, t.nMonth, t.nDay,reminder.hour,reminder.minute,reminder.second)
                    if (driggerStartDate != null){
                        // Eight consecutive days, starting at today plus reminder.day, include
                        // today's weekday twice. If that slot has already passed today, the same
                        // weekday one week later is still found.
                        for ( i in 0..<8) {
                            val d=driggerStartDate.addDays(reminder.day + i)
                            if (d > now && d.getWeek() == week) {
                                triggerDate = isNeedReminder(d,until)
                                break
                            }
                        }
                        bInit=true
                    }
                }

                else -> {

                }
            }
        }

        // Unlike the solar branches, a missing BYMONTH or BYMONTHDAY here returns false at once.
        if (!bInit)
        {
            if (rrule.LUNARFREQ != null){
                when (rrule.LUNARFREQ!!) {
                    EFREQ.YEARLY -> {
                        if (rrule.BYMONTH == null){
                            return false
                        }
                        val month=rrule.BYMONTH!!
                        if (rrule.BYMONTHDAY == null){
                            return false
                        }
                        val day=rrule.BYMONTHDAY!!
                        // Candidates start from now's year. Only that year
                        // and the next are tried.
                        val year= CalendarSolarDate(now).nYear

                        val driggerStartDate=getReminderDate( year, month, day,reminder.hour,reminder.minute,reminder.second)
                            ?: return false

                        for ( i in 0..<2) {
                            val d=driggerStartDate.addYesrs(i,0,reminder.day)
                            if (d > now) {
                                // A candidate past until ends the search with no trigger.
                                val d=isNeedReminder(d,until) ?: break

                                val s=CalendarSolarDate(d)
                                // The candidate's year, month and day are reused as a
                                // CalendarLunarDate with 0 as the last argument. The trigger is
                                // rebuilt from what ConverterSolar returns, at the reminder's time
                                // of day. A null conversion leaves no trigger.
                                val date= CalendarLunarDate(s.nYear,s.nMonth,s.nDay,0)
                                val t=CalendarLogicService.oLunar.ConverterSolar(date) ?: break
                                triggerDate=getReminderDate( t.nYear, t.nMonth, t.nDay,reminder.hour,reminder.minute,reminder.second)
                                break
                            }
                        }
                    }
                    EFREQ.MONTHLY -> {
                        if (rrule.BYMONTHDAY == null){
                            return false
                        }

                        val day=rrule.BYMONTHDAY!!
                        // The base month here comes from startday rather than from now, so the two
                        // candidates are startday's month and the next.
                        val t=CalendarSolarDate(startday)
                        val driggerStartDate=getReminderDate( t.nYear, t.nMonth, day,reminder.hour,reminder.minute,reminder.second)
                            ?: return false

                        for ( i in 0..<2) {
                            val d=driggerStartDate.addYesrs(0,i,reminder.day)
                            if (d > now) {
                                val d=isNeedReminder(d,until) ?: break
                                val s=CalendarSolarDate(d)
                                val date= CalendarLunarDate(s.nYear,s.nMonth,s.nDay,0)
                                val t=CalendarLogicService.oLunar.ConverterSolar(date) ?: break
                                triggerDate=getReminderDate( t.nYear, t.nMonth, t.nDay,reminder.hour,reminder.minute,reminder.second)
                                break
                            }
                        }
                    }

                    else -> {

                    }
                }
            }
        }

        // Even with a trigger, setReminder returns false when the trigger is not after now.
        return if (triggerDate == null) false else setReminder(uniqueid,name,triggerDate)
    }

    /**
     * Zero-pads the fields into yyyy-MM-dd HH:mm:ss text (month 3 becomes 03) and parses it with
     * toDate. The result is null when toDate gives null.
     */
    private fun getReminderDate( year:Int,month:Int,day:Int,hour:Int,minute:Int,second:Int):Date? {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d",year,month,day,hour,minute,second).toDate("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Returns the date unchanged when until is null or its text fails to parse. Otherwise it
     * returns null for dates after until.
     */
    private fun isNeedReminder(date:Date,until:CalendarSolarDate?):Date? {
        if (until != null){
            // Appending 23:59:59 makes the until day itself inclusive.
            val t=(until.make() + " 23:59:59").toDate("yyyy-MM-dd HH:mm:ss")
            if (t != null){
                if (date > t)
                    return null
            }
        }
        return date
    }

    /**
     * Arms a wakeup alarm only for a trigger still in the future and records its pending intent. A
     * trigger at or before now returns false and leaves any existing alarm alone.
     */
    private fun setReminder( uniqueid:String,name:String,date:Date): Boolean {
        val triggerAtTime = DateUtils.dateToTimestamp(date)
        val now= Date()
        val intervalTime=triggerAtTime - DateUtils.dateToTimestamp(now)
        if (intervalTime > 0) {
            Log.v("reminder","$name = $uniqueid ${intervalTime / 1000}")

            // The wall-clock gap is added to elapsedRealtime. The alarm then fires after that
            // interval from now, whatever later changes are made to the wall clock.
            val triggerAtTime = SystemClock.elapsedRealtime() + intervalTime

            val i = Intent(this, AlarmReceiver::class.java)
            i.putExtra("uniqueid",uniqueid)
            val alarmManager = this.getSystemService(ALARM_SERVICE) as AlarmManager
            // one pending intent per event, so alarms of different events don't replace each other
            val pi= PendingIntent.getBroadcast(this,
                uniqueid.hashCode(),
                i,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            // Because FLAG_UPDATE_CURRENT is used with the same request code and intent, calling
            // this again for an id reuses that id's pending intent, so the new time replaces its
            // earlier alarm.
            alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                pi
            )
            mapPendingIntent[uniqueid] = pi
            return true
        }
        return false
    }

    /**
     * Does nothing for an id without a recorded pending intent.
     */
    private fun removeReminder(uniqueid: String) {
        if (mapPendingIntent.keys.contains(uniqueid)){
            Log.v("ReminderService","removeReminder $uniqueid")
            val alarmManager = this.getSystemService(ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(mapPendingIntent[uniqueid])
            mapPendingIntent.remove(uniqueid)
        }
    }
}
