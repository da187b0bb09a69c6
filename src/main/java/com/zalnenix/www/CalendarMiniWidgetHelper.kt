/*
 * Keeps the mapping from each calendar mini widget id to the sub-account it shows, as a JSON list.
 * The list lives in memory, is stored through SpUtil and is copied into the home-widget shared
 * data. Every reader and writer loads the list from SpUtil when the in-memory copy is empty, so
 * the first call in a process fills it. Writers replace or remove entries by app_widget_id,
 * rewrite the stored JSON, then push the same JSON to the home-widget data. It also builds the
 * per-sub-account key names for the page-offset, next-month and offset caches.
 */
package com.zalnenix.www

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import es.antonborri.home_widget.HomeWidgetPlugin

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object CalendarMiniWidgetHelper {
    /**
     * Unknown keys are ignored, so stored entries with extra fields still decode.
     */
    val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * An empty list also means "not yet loaded", so an emptied list is read from storage again on
     * the next call.
     */
    var calendarMiniWidgetList = ArrayList<CalendarWidgetData>()

    fun initCalendarMiniWidgetList(context: Context) {
        // A missing value decodes as an empty list.
        val listStr = SpUtil.getString("calendar_mini_widget_list", context) ?: "[]"
        if (!TextUtils.isEmpty(listStr)) {
            calendarMiniWidgetList = json.decodeFromString(listStr)
        }
    }

    /**
     * Writes a binding to current_sub_account, or to 0 if that is absent, only when the widget has
     * none, so an existing choice is never overwritten.
     */
    fun ensureDefaultBinding(context: Context, appWidgetId: Int, widgetData: SharedPreferences) {
        if (getSubAccountId(context, appWidgetId) != null) {
            return
        }

        val defaultSubId = widgetData.getInt("current_sub_account", 0)

        saveCalendarMiniWidgetData(
            context,
            CalendarWidgetData(
                app_widget_id = appWidgetId,
                sub_account_id = defaultSubId,
            )
        )
    }

    fun saveCalendarMiniWidgetData(context: Context, data: CalendarWidgetData) {
        if (calendarMiniWidgetList.isEmpty()) {
            initCalendarMiniWidgetList(context)
        }

        var exists = false
        for (i in calendarMiniWidgetList.indices) {
            if (calendarMiniWidgetList[i].app_widget_id == data.app_widget_id) {
                // Keeps at most one entry per widget id: the first match is replaced in place.
                calendarMiniWidgetList[i] = data
                exists = true
                break
            }
        }
        if (!exists) {
            calendarMiniWidgetList.add(data)
        }
        SpUtil.putString("calendar_mini_widget_list", json.encodeToString(calendarMiniWidgetList), context)

        syncToHomeWidget(context)
    }

    fun getCalendarMiniWidgetByWidgetId(context: Context, appWidgetId: Int): CalendarWidgetData? {
        if (calendarMiniWidgetList.isEmpty()) {
            initCalendarMiniWidgetList(context)
        }
        return calendarMiniWidgetList.find { it.app_widget_id == appWidgetId }
    }

    fun removeCalendarMiniWidgetByWidgetId(context: Context, appWidgetId: Int) {
        if (calendarMiniWidgetList.isEmpty()) {
            initCalendarMiniWidgetList(context)
        }
        calendarMiniWidgetList.removeAll { it.app_widget_id == appWidgetId }
        SpUtil.putString("calendar_mini_widget_list", json.encodeToString(calendarMiniWidgetList), context)

        syncToHomeWidget(context)
    }

    fun getSubAccountId(context: Context, appWidgetId: Int): Int? {
        return getCalendarMiniWidgetByWidgetId(context, appWidgetId)?.sub_account_id
    }

    fun getWidgetIdsBySubAccountId(context: Context, subAccountId: Int): IntArray {
        if (calendarMiniWidgetList.isEmpty()) {
            initCalendarMiniWidgetList(context)
        }
        // Several widgets can share one sub-account, so every matching id is returned, or an empty
        // array if none match.
        return calendarMiniWidgetList
            .filter { it.sub_account_id == subAccountId }
            .map { it.app_widget_id }
            .toIntArray()
    }

    fun syncToHomeWidget(context: Context) {
        if (calendarMiniWidgetList.isEmpty()) {
            initCalendarMiniWidgetList(context)
        }
        val widgetData = HomeWidgetPlugin.getData(context)
        // commit writes synchronously, so the value is stored when this returns.
        widgetData.edit()
            .putString("calendar_mini_widget_list", json.encodeToString(calendarMiniWidgetList))
            .commit()
    }

    fun ensureSyncedToHomeWidget(context: Context) {
        // Always reloads from SpUtil, then writes to the home-widget data only when its JSON
        // differs, which avoids a needless write.
        initCalendarMiniWidgetList(context)
        val widgetData = HomeWidgetPlugin.getData(context)
        val existing = widgetData.getString("calendar_mini_widget_list", "") ?: ""
        val encoded = json.encodeToString(calendarMiniWidgetList)
        if (existing != encoded) {
            widgetData.edit().putString("calendar_mini_widget_list", encoded).commit()
        }
    }

    fun pageCacheKey(subAccountId: Int): String {
        // Keys include the sub-account id, so sub-account 3 gives page_offset_cache_sub_3.
        return "page_offset_cache_sub_${subAccountId}"
    }

    fun nextMonthCacheKey(subAccountId: Int): String {
        return "next_month_cache_sub_${subAccountId}"
    }

    fun offsetKey(subAccountId: Int): String {
        return "current_offset_sub_${subAccountId}"
    }
}
