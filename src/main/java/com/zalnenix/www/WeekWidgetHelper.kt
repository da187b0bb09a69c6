/*
 * Keeps an in-memory list that binds each home-screen widget id to a sub account id. The list is
 * stored as JSON under "week_widget_list" both in SpUtil storage and in the home_widget plugin's
 * preferences. Reads load the list from SpUtil only when the in-memory list is empty. Writes
 * change the list, save it to SpUtil, then push the same JSON to the plugin store.
 * ensureDefaultBinding gives an unbound widget the sub account stored as "current_sub_account".
 */
package com.zalnenix.www

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object WeekWidgetHelper {

    /**
     * ignoreUnknownKeys lets stored JSON that has extra fields still decode.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Callers treat an empty list as "not loaded", so a list that is empty on disk is read again
     * on every call.
     */
    var weekWidgetList = ArrayList<CalendarWidgetData>()

    /**
     * Per-account key, for example accountId 7 gives "week_cache_sub_7".
     */
    fun weekCacheKey(accountId: Int): String = "week_cache_sub_$accountId"

    fun nextMonthCacheKey(accountId: Int): String = "next_month_cache_sub_$accountId"

    /**
     * Unlike syncToHomeWidget, this always reloads from SpUtil first. It commits only when the
     * JSON differs, so matching data causes no write.
     */
    fun ensureSyncedToHomeWidget(context: Context) {
        initWeekWidgetList(context)
        val prefs = HomeWidgetPlugin.getData(context)
        val oldList = prefs.getString("week_widget_list", "") ?: ""
        val newList = json.encodeToString(weekWidgetList)
        if (oldList != newList) {
            prefs.edit().putString("week_widget_list", newList).commit()
        }
    }

    fun saveWeekWidgetData(context: Context, weekwidgetData: CalendarWidgetData) {
        if (weekWidgetList.isEmpty()) {
            initWeekWidgetList(context = context)
        }
        var isContainis = false
        // Replaces the first entry with the same widget id, so this path never adds a second entry
        // for that id.
        for (i in 0 until weekWidgetList.size) {
            if (weekWidgetList[i].app_widget_id == weekwidgetData.app_widget_id) {
                weekWidgetList[i] = weekwidgetData
                isContainis = true
                break
            }
        }
        if (!isContainis) {
            weekWidgetList.add(weekwidgetData)
        }
        // The list is saved before syncing, because syncToHomeWidget serializes the in-memory
        // list.
        SpUtil.putString(
            "week_widget_list",
            json.encodeToString(weekWidgetList),
            context
        )
        syncToHomeWidget(context)
    }

    fun getWeekWidgetByWidgetId(context: Context, widgetId: Int): CalendarWidgetData? {
        if (weekWidgetList.isEmpty()) {
            initWeekWidgetList(context)
        }
        return weekWidgetList.firstOrNull { it.app_widget_id == widgetId }
    }

    fun removeWeekWidgetByWidgetId(context: Context, widgetId: Int) {
        if (weekWidgetList.isEmpty()) {
            initWeekWidgetList(context)
        }
        // removeAll drops every entry with this id, including any duplicates.
        weekWidgetList.removeAll { it.app_widget_id == widgetId }
        SpUtil.putString(
            "week_widget_list",
            json.encodeToString(weekWidgetList),
            context
        )
        syncToHomeWidget(context)
    }

    fun getWidgetIdsBySubAccountId(context: Context, subAccountId: Int): IntArray {
        if (weekWidgetList.isEmpty()) {
            initWeekWidgetList(context)
        }
        // Several widgets may share one sub account; no match gives an empty array.
        val ids = weekWidgetList
            .filter { it.sub_account_id == subAccountId }
            .map { it.app_widget_id }
            .toIntArray()
        return ids
    }

    fun getSubAccountId(context: Context, widgetId: Int): Int? {
        return getWeekWidgetByWidgetId(context, widgetId)?.sub_account_id
    }

    fun ensureDefaultBinding(context: Context, widgetId: Int, widgetData: SharedPreferences) {
        // An existing binding is never overwritten.
        if (getSubAccountId(context, widgetId) != null) {
            return
        }
        // Falls back to sub account 0 when the key is absent.
        val defaultSubAccountId = widgetData.getInt("current_sub_account", 0)
        saveWeekWidgetData(
            context,
            CalendarWidgetData(
                app_widget_id = widgetId,
                sub_account_id = defaultSubAccountId
            )
        )
    }

    fun initWeekWidgetList(context: Context) {
        // A null value becomes "[]". Malformed JSON makes decodeFromString throw.
        val listStr = SpUtil.getString("week_widget_list", context) ?: "[]"
        if (!TextUtils.isEmpty(listStr)) {
            weekWidgetList = json.decodeFromString<ArrayList<CalendarWidgetData>>(listStr)
        }
    }

    fun syncToHomeWidget(context: Context) {
        if (weekWidgetList.isEmpty()) {
            initWeekWidgetList(context)
        }
        val prefs = HomeWidgetPlugin.getData(context)
        // commit() writes synchronously, so the plugin sees the data before this returns.
        prefs.edit().putString(
            "week_widget_list",
            json.encodeToString(weekWidgetList)
        ).commit()
    }
}
