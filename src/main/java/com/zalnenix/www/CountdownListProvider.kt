package com.zalnenix.www

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetProvider
import java.util.Timer
import kotlin.concurrent.schedule

class CountdownListProvider : HomeWidgetProvider() {
    private fun performUpdate(context: Context, appWidgetId: Int, views: RemoteViews) {
        // opens the countdown page when the empty view is tapped
        val pendingIntent = HomeWidgetLaunchIntent.getActivity(
            context,
            MainActivity::class.java,
            Uri.parse("calendarwidget://opencountdown")
        )

        val serviceIntent = Intent(context, CountdownListService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // Putting the intent's own URI into its data makes the service intents for different
        // widget ids unequal under Intent.filterEquals, so each widget gets its own list adapter.
        serviceIntent.data = Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME))
        views.setRemoteAdapter(R.id.widget_countdown_list, serviceIntent)

        // Row taps are broadcast back to this provider with the LAUNCH action that onReceive
        // checks for.
        val rtIntent = Intent(context, CountdownListProvider::class.java)
        rtIntent.action = "es.antonborri.home_widget.action.LAUNCH"
        // Update the widgetId
        rtIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Giving each widget id distinct data stops pending intents for different widgets from
        // being merged, even though all use request code 0.
        rtIntent.data = Uri.parse(rtIntent.toUri(Intent.URI_INTENT_SCHEME))

        // The intent stays mutable so each row's fill-in intent can be merged into this template.
        val rtPendingIntent = PendingIntent.getBroadcast(
            context, 0, rtIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        views.setPendingIntentTemplate(R.id.widget_countdown_list, rtPendingIntent)
        // The empty view shows whenever the adapter reports no items.
        views.setEmptyView(R.id.widget_countdown_list, R.id.widget_countdown_list_empty)
        views.setOnClickPendingIntent(R.id.widget_countdown_list_empty, pendingIntent)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class runs its own handling first, and only then does this provider check for
        // its own actions.
        super.onReceive(context, intent)
        if (intent.action == "es.antonborri.home_widget.action.LAUNCH") {
            val pendingIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("calendarwidget://opencountdown")
            )
            pendingIntent.send()
        }
        // The pin flag is cleared before scheduling, so only the first broadcast with extras after
        // it is set fires the task; the task runs 50 ms later on the Timer's thread, which is then
        // cancelled.
        if (intent.extras != null) {
            if (CalendarWidgetPin.pinCountdownListWidget) {
                CalendarWidgetPin.pinCountdownListWidget = false
                val timer = Timer()
                timer.schedule(50) {
                    CountdownListTimerTask().run()
                    timer.cancel()
                }
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        appWidgetIds.forEach { widgetId ->
            val views = RemoteViews(
                context.packageName,
                R.layout.widget_countdown_list
            ).apply {
                performUpdate(context, widgetId, this)
            }
            appWidgetManager.updateAppWidget(widgetId, views)
            // Without this call the list would keep its old rows after the layout is replaced.
            appWidgetManager.notifyAppWidgetViewDataChanged(
                widgetId,
                R.id.widget_countdown_list
            )
        }
    }
}
