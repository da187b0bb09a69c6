package com.zalnenix.www

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetBackgroundIntent
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import es.antonborri.home_widget.HomeWidgetProvider

object WidgetSyncHelper {
    private const val TAG = "WidgetSyncHelper"
    /**
     * Action carried by the tap broadcast from getSyncPendingIntent, which is addressed to
     * whichever provider class was passed in.
     */
    const val WIDGET_SYNC_ACTION = "com.zalnenix.www.WIDGET_SYNC_ACTION"
    /**
     * Used only for the CalendarMiniProvider redraw in refreshCalendarWidgets, in place of the
     * standard update action.
     */
    const val WIDGET_SYNC_UI_ACTION = "com.zalnenix.www.WIDGET_SYNC_UI_ACTION"
    /**
     * Providers redrawn whenever the sync flag changes; each is handled on its own, so their order
     * does not matter.
     */
    private val syncUiWidgetProviders: List<Class<out HomeWidgetProvider>> = listOf(
        CalendarProvider::class.java,
        CalendarMiniProvider::class.java,
        WeekProvider::class.java,
        TodayProvider::class.java,
    )

    /**
     * A missing key counts as logged out, so a widget offers no sync until the flag has been
     * written as true.
     */
    fun isWidgetLoggedIn(widgetData: SharedPreferences): Boolean {
        return widgetData.getBoolean("widget_logged_in", false)
    }

    fun startWidgetSync(context: Context) {
        val widgetData = HomeWidgetPlugin.getData(context)
        if (!isWidgetLoggedIn(widgetData)) {
            Log.d(TAG, "startWidgetSync skipped: not logged in")
            return
        }

        Log.d(TAG, "startWidgetSync begin")
        // commit() writes synchronously, so the flag is stored before the redraw broadcasts below
        // go out.
        widgetData.edit().putBoolean("widget_syncing", true).commit()
        refreshCalendarWidgets(context)

        try {
            // Hands the sync work to the home_widget background callback; both catches below reset
            // the flag and redraw so the button does not stay on the syncing icon.
            HomeWidgetBackgroundIntent.getBroadcast(
                context,
                Uri.parse("calendarwidget://syncwidget")
            ).send()
        } catch (e: PendingIntent.CanceledException) {
            Log.e(TAG, "startWidgetSync background intent canceled: $e")
            widgetData.edit().putBoolean("widget_syncing", false).commit()
            refreshCalendarWidgets(context)
        } catch (e: Exception) {
            Log.e(TAG, "startWidgetSync failed: $e")
            widgetData.edit().putBoolean("widget_syncing", false).commit()
            refreshCalendarWidgets(context)
        }
    }

    /**
     * Sends one redraw broadcast per listed provider that has placed widgets, each carrying all of
     * that provider's widget IDs.
     */
    private fun refreshCalendarWidgets(context: Context) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        for (providerClass in syncUiWidgetProviders) {
            val componentName = ComponentName(context, providerClass)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)
            // Providers with no widget on the home screen are skipped, so no broadcast with an
            // empty ID list is sent.
            if (appWidgetIds.isEmpty()) {
                continue
            }
            // CalendarMiniProvider gets WIDGET_SYNC_UI_ACTION instead of ACTION_APPWIDGET_UPDATE;
            // the continue keeps it from also receiving the standard update below.
            if (providerClass == CalendarMiniProvider::class.java) {
                val intent = Intent(context, CalendarMiniProvider::class.java).apply {
                    action = WIDGET_SYNC_UI_ACTION
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                }
                context.sendBroadcast(intent)
                continue
            }

            // The explicit component limits the standard update broadcast to this one provider.
            val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                component = componentName
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            }
            context.sendBroadcast(intent)
        }
    }

    fun applyRefreshButton(
        context: Context,
        providerClass: Class<*>,
        views: RemoteViews,
        widgetData: SharedPreferences,
        viewId: Int,
        iconTint: Int,
    ) {
        // The icon reflects the flag at the moment the views are built, so it changes only when
        // the provider redraws.
        val isSyncing = widgetData.getBoolean("widget_syncing", false)
        views.setImageViewResource(
            viewId,
            if (isSyncing) R.mipmap.widget_syncing else R.mipmap.widget_refresh
        )
        // RemoteViews calls ImageView.setColorFilter(int) with this tint.
        views.setInt(viewId, "setColorFilter", iconTint)

        // Logged-out widgets open the app instead of syncing, matching the early return in
        // startWidgetSync.
        if (isWidgetLoggedIn(widgetData)) {
            views.setOnClickPendingIntent(viewId, getSyncPendingIntent(context, providerClass, viewId))
        } else {
            views.setOnClickPendingIntent(
                viewId,
                HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    Uri.parse("calendarwidget://launch")
                )
            )
        }
    }

    fun getSyncPendingIntent(
        context: Context,
        providerClass: Class<*>,
        viewId: Int,
    ): PendingIntent {
        val intent = Intent(context, providerClass).apply { action = WIDGET_SYNC_ACTION }
        // The request code mixes the class name hash with viewId so different providers and
        // buttons get separate PendingIntents; with FLAG_UPDATE_CURRENT a matching one is reused.
        // Two providers sharing one viewId get different codes unless their name hashes happen to
        // match.
        return PendingIntent.getBroadcast(
            context,
            providerClass.name.hashCode() xor viewId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
