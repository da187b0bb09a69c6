/*
 * Reads the app's countdown events and keeps the link between each home-screen widget and the
 * event it shows. Events come from JSON under "countdown_cache2" in HomeWidgetPlugin data and are
 * decoded on every call. Widget links live in countdownWidgetList, a cache mirrored as JSON under
 * "countdown_widget_list" through SpUtil. Each widget method reloads the cache first while it is
 * empty, and every change rewrites the whole stored list.
 */
package com.zalnenix.www

import android.content.Context
import android.text.TextUtils

import es.antonborri.home_widget.HomeWidgetPlugin

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object CountdownHelper {

    /**
     * ignoreUnknownKeys lets stored JSON carry fields the data classes lack without failing
     * decoding.
     */
    val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Shared by every caller of this object; an empty list is treated as not loaded, so it is read
     * from storage again.
     */
    var countdownWidgetList = ArrayList<CountdownWidgetData>()

    fun getCountdownItemList(context: Context) : List<CountdownItem> {
        val json =
            HomeWidgetPlugin.getData(context).getString("countdown_cache2", "[]") ?: "[]"
        return this.json.decodeFromString<List<CountdownItem>>(
            json
        )
    }
    /**
     * Keeps only events with ev_status 1, in stored order.
     */
    fun getCountdownItemNormalList(context: Context) : List<CountdownItem> {
        var itemList = getCountdownItemList(context)
        var normalList = ArrayList<CountdownItem>()
        for (item in itemList) {
            if (item.ev_status == 1) {
                normalList.add(item)
            }
        }
        return normalList
    }

    /**
     * Reads the unfiltered list, so the first event may have any status.
     */
    fun getFirstItemUniqueId(context: Context) : String? {
        val itemList = getCountdownItemList(context)
        if (itemList.isNotEmpty()) {
            return itemList[0].ev_unique_id
        } else {
            return null
        }
    }

    fun getCountdownItemByUniqueId(context: Context, uniqueId: String) : CountdownItem? {
        val itemList = getCountdownItemList(context)
        itemList.forEach { item ->
            if (item.ev_unique_id == uniqueId) {
                // forEach is inline, so this return leaves the whole function with the first
                // match.
                return item
            }
        }
        return null
    }

    fun initCountdownWidgetList(context: Context) {
        // A null read becomes "[]".
        val json = SpUtil.getString("countdown_widget_list", context) ?: "[]"
        if (!TextUtils.isEmpty(json)) {
            countdownWidgetList = this.json.decodeFromString<ArrayList<CountdownWidgetData>>(
                json
            )
        }
    }

    /**
     * Replaces the entry with the same app_widget_id or appends one. With [{5,"a"}], saving
     * {5,"b"} replaces it and saving {7,"a"} gives two entries.
     */
    fun saveCountdownWidgetData(context: Context, data: CountdownWidgetData) {
        if (countdownWidgetList.isEmpty()) {
            initCountdownWidgetList(context)
        }

        val size = countdownWidgetList.size
        var found = false

        for (i in 0 until size) {
            val widgetItem = countdownWidgetList[i]
            if (widgetItem.app_widget_id == data.app_widget_id) {
                countdownWidgetList[i] = data
                found = true
                break
            }
        }

        if (!found) {
            countdownWidgetList.add(data)
        }

        // Save the list
        val json = this.json.encodeToString(countdownWidgetList)

        SpUtil.putString("countdown_widget_list", json, context)
    }

    fun getCountdownWidgetByWidgetId(context: Context, appWidgetId: Int): CountdownWidgetData? {
        if (countdownWidgetList.isEmpty()) {
            initCountdownWidgetList(context)
        }
        countdownWidgetList.forEach { item ->
            if (item.app_widget_id == appWidgetId) {
                return item
            }
        }
        return null
    }

    /**
     * Removes only the first entry with that id and rewrites storage even when none matched.
     */
    fun removeCountdownWidgetByWidgetId(context: Context, appWidgetId: Int) {
        if (countdownWidgetList.isEmpty()) {
            initCountdownWidgetList(context)
        }

        for (item in countdownWidgetList) {
            if (item.app_widget_id == appWidgetId) {
                countdownWidgetList.remove(item)
                // Stopping right after remove keeps the loop's iterator from moving on over a
                // changed list, which would throw.
                break
            }
        }

        // Save the updated list
        val json = this.json.encodeToString(countdownWidgetList)

        SpUtil.putString("countdown_widget_list", json, context)
    }

    /**
     * Returns every widget id linked to the event in list order: [{5,"a"},{7,"a"},{9,"b"}] with
     * "a" gives [5, 7].
     */
    fun getCountdownWidgetIdsByUniqueId(context: Context, uniqueId: String): IntArray {
        if (countdownWidgetList.isEmpty()) {
            initCountdownWidgetList(context)
        }

        val filteredList = ArrayList<CountdownWidgetData>()
        for (item in countdownWidgetList) {
            if (item.ev_unique_id == uniqueId) {
                filteredList.add(item)
            }
        }

        return filteredList.map { item -> item.app_widget_id }.toIntArray()
    }

}
