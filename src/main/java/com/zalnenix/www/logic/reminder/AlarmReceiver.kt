/*
 * Receives the alarm broadcast that ReminderRunningService.setReminder arms, looks the event up by
 * its "uniqueid" extra and posts a notification on the "reminder" channel with text from
 * MarkDown's mkText. Nothing is shown when the intent, the extra, the event or its content is
 * null, or when the event status is not normal.
 */
package com.zalnenix.www.logic.reminder

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.zalnenix.www.R
import com.zalnenix.www.base.utils.MarkDown
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.model.EEventStatus

import org.litepal.LitePalApplication

class AlarmReceiver:BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null)
        {
            val uniqueid=intent.getStringExtra("uniqueid")
            if (uniqueid != null) {
                // An event deleted after its alarm was set stays in the cache marked deleted, and
                // no notification is shown for it.
                val event= CalendarLogicService.oEvent.GetCalendarEventByUniqueId(uniqueid)
                if (event != null && event.ev_status == EEventStatus.normal.value){
                    val content= event.ev_content
                    if (content != null){
                        val md= MarkDown(content)
                        // The application context from LitePal is used for both the service lookup
                        // and the builder, not the receiver's context argument.
                        val notificationManager = LitePalApplication.getContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                        // The "reminder" channel must already exist, which ReminderService.Init
                        // ensures when ReminderRunningService is created.
                        val notification = NotificationCompat.Builder(LitePalApplication.getContext(), "reminder")
                            .setContentTitle(LanguageService.GetLanguageById("IDS_DESKTOPCAL_CAPTION"))
                            .setContentText(md.mkText)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setAutoCancel(true)
                            .build()

                        // With the fixed id 1, a newer reminder replaces a notification still
                        // showing from an earlier one instead of adding another.
                        notificationManager.notify(1, notification)
                    }
                }
            }
        }
    }
}
