/*
 * Keeps the mapping between note items and home-screen widget IDs. The mapping lives in the shared
 * noteWidgetList. It is loaded lazily as JSON from SharedPreferences through SpUtil whenever the
 * list is empty, and each change writes the whole list back. Note items are decoded afresh on
 * every call from the home_widget plugin's "note_cache" JSON, so lookups by unique ID see the
 * latest cache. Entries are keyed by app_widget_id: saving replaces an entry with the same widget
 * ID, while several widgets may point at one nt_unique_id.
 */
package com.zalnenix.www

import android.content.Context
import android.text.TextUtils

import es.antonborri.home_widget.HomeWidgetPlugin

import kotlinx.serialization.json.Json

object NoteWidgetHelper {

    /**
     * Shared in-memory cache. An empty list is treated as not yet loaded, so each method below
     * reloads it from storage before reading or changing it.
     */
    var noteWidgetList: ArrayList<NoteWidgetData> = arrayListOf()

    /**
     * 初始化noteWidgetList，从SharedPreferences中读取物品ID和App组件ID的对应关系
     */
    fun initNoteWidgetList(context: Context) {
        // A missing key falls back to "[]". Stored values are never blank because SpUtil.putString
        // drops blank strings. Malformed JSON makes decodeFromString throw to the caller and
        // leaves the old list unchanged.
        val jsonStr = SpUtil.getString(SpUtil.SPKEY_NOTE_WIDGET_LIST, context) ?: "[]"
        if (!TextUtils.isEmpty(jsonStr)) {
            noteWidgetList =
                Json.decodeFromString<ArrayList<NoteWidgetData>>(jsonStr)
        }
    }

    /**
     * Returns the unique ID of the first entry in the plugin's note cache, or null when that cache
     * is empty or absent.
     */
    fun getFirstItemUniqueId(context: Context): String? {
        val noteItemList = getNoteItemList(context)
        if (noteItemList.isNotEmpty()) {
            return noteItemList[0].nt_unique_id
        }
        return null
    }

    fun getNoteItemList(context: Context): List<NoteItem> {
        // Read and decoded on every call, with no caching, so the result reflects whatever the
        // plugin last stored. A missing or null value becomes an empty list.
        val noteCache =
            HomeWidgetPlugin.getData(context).getString("note_cache", "[]") ?: "[]"
        val itemList =
            Json.decodeFromString<ArrayList<NoteItem>>(
                noteCache
            )
        return itemList
    }

    fun getNoteItemByUniqueId(context: Context, uniqueId: String): NoteItem? {
        val itemList = getNoteItemList(context)
        for (item in itemList) {
            if (item.nt_unique_id == uniqueId) {
                return item
            }
        }
        return null
    }

    fun getNoteWidgetByWidgetId(context: Context, id: Int): NoteWidgetData? {
        if (noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        for (item in noteWidgetList) {
            if (item.app_widget_id == id) {
                return item
            }
        }
        return null
    }

    /**
     * 通过物品ID获取所有该物品对应的App组件ID
     */
    fun getNoteWidgetIdsByUniqueId(context: Context, uniqueId: String): IntArray {
        if (noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        val widgetIdList = arrayListOf<NoteWidgetData>()
        for (item in noteWidgetList) {
            if (item.nt_unique_id == uniqueId) {
                widgetIdList.add(item)
            }
        }
        return widgetIdList.map { it.app_widget_id }.toIntArray()
    }

    /**
     * 通过App组件ID移除对应的NoteWidgetData
     */
    fun removeNoteWidgetByWidgetId(context: Context, id: Int) {
        if (noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        // Only the first matching entry is removed. Breaking straight after remove keeps the loop
        // from iterating a list that has just changed.
        for (item in noteWidgetList) {
            if (item.app_widget_id == id) {
                noteWidgetList.remove(item)
                break
            }
        }
        // The full list is written back even when no entry matched the given widget ID.
        SpUtil.putString(
            SpUtil.SPKEY_NOTE_WIDGET_LIST,
            Json.encodeToString<ArrayList<NoteWidgetData>>(noteWidgetList),
            context
        )
    }

    /**
     * 保存物品ID和App组件ID的对应关系到SharedPreferences
     */
    fun saveNoteWidgetData(context: Context, data: NoteWidgetData) {
        if (noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        // Example: with widgets 3 and 7 stored, saving data for widget 7 overwrites index 1 in
        // place, while saving widget 9 appends it and leaves three entries.
        val size = noteWidgetList.size
        var replaced = false
        for (i in 0 until size) {
            val item = noteWidgetList[i]
            if (item.app_widget_id == data.app_widget_id) {
                noteWidgetList[i] = data
                replaced = true
                break
            }
        }
        if (!replaced) {
            noteWidgetList.add(data)
        }
        SpUtil.putString(
            SpUtil.SPKEY_NOTE_WIDGET_LIST,
            Json.encodeToString<ArrayList<NoteWidgetData>>(noteWidgetList),
            context
        )
    }

    fun getAllNoteWidgetIds(context: Context): IntArray {
        if (noteWidgetList.isEmpty()) {
            initNoteWidgetList(context)
        }
        return noteWidgetList.map { it.app_widget_id }.toIntArray()
    }

}
