/*
 * Entry point for other code that changes reminders. Event ids are queued on
 * CalendarLogicService.oEvent for scheduling or deletion, then ReminderRunningService is started,
 * and its onStartCommand drains those queues. Init creates the high-importance "reminder" channel
 * that AlarmReceiver posts to, but only on Android O and later, where channels exist.
 */
package com.zalnenix.www.logic.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService

import org.litepal.LitePalApplication

object ReminderService {

    fun RegistrReminder(uniqueId: String)
    {
        Log.v("reminder","ReminderService.RegistrReminder uniqueId=$uniqueId")
        CalendarLogicService.oEvent.PushReminder(uniqueId)
        startReimderService()
    }

    fun RemoveReminder(uniqueIds:List<String>)
    {
        for ( id in uniqueIds) {
            Log.v("reminder","ReminderService.RemoveReminder uniqueId=$id")
            CalendarLogicService.oEvent.PushDeleteReminder(id)
        }
        // The service is started once, after all ids are queued, and a single start command drains
        // them all.
        startReimderService()
    }

    fun Init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                "reminder",  //id
                LanguageService.GetLanguageById("IDS_EVENTEDITOR_NOTIFY"), //name
                NotificationManager.IMPORTANCE_HIGH //importance
            )
        }
    }

    fun startReimderService() {
        // Any exception from startService is swallowed. The pushed ids are then drained only when
        // the service next starts.
        try{
            val intent = Intent(LitePalApplication.getContext(), ReminderRunningService::class.java)
            LitePalApplication.getContext().startService(intent)
        }
        catch (_:Exception)
        {

        }
    }

    fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        (LitePalApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            channel
        )
    }
}
