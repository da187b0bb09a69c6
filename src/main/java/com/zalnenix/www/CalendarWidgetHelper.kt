/*
 * Keeps a persisted list that binds each home-screen calendar widget id to a sub account id, and
 * mirrors that list into the home_widget shared data. The list lives in memory and is loaded
 * lazily from SpUtil storage whenever it is found empty. Every change rewrites the stored JSON and
 * then calls syncToHomeWidget, so both stores hold the same list. It also reads the sub account
 * names that the home_widget side publishes, and draws a rounded outline bitmap sized to a label.
 */
package com.zalnenix.www

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import android.util.TypedValue

import es.antonborri.home_widget.HomeWidgetPlugin

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import kotlin.math.min

/**
 * Calendar Widget 数据管理助手。
 *
 * 全局数据模型：
 * - 日历控件数据列表（CalendarWidgetData[]），存储 app_widget_id 和 sub_account_id 的对应关系；
 * - widgetId 没有绑定时，使用 current_sub_account（默认 0）作为 sub_account_id 进行绑定。
 */
object CalendarWidgetHelper {

    /**
     * Unknown keys are ignored, so stored JSON with extra fields still decodes into the data
     * classes.
     */
    val json = Json { ignoreUnknownKeys = true }

    // 核心数据列表：widgetId -> subAccountId
    var calendarWidgetList: ArrayList<CalendarWidgetData> = ArrayList()

    // ================================================================
    // 分页缓存 Key（按 subAccountId 保存当前月份与翻页状态）
    // ================================================================

    fun offsetKey(subAccountId: Int) = "current_offset_sub_$subAccountId"
    fun pageCacheKey(subAccountId: Int) = "page_offset_cache_sub_$subAccountId"
    fun nextMonthCacheKey(subAccountId: Int) = "next_month_cache_sub_$subAccountId"

    // ================================================================
    // 初始化与持久化
    // ================================================================

    fun initCalendarWidgetList(context: Context) {
        // 与 home_widget 写入键名保持一致：calendar_widget_list
        val listJson = SpUtil.getString("calendar_widget_list", context) ?: "[]"
        // An empty stored string leaves the in-memory list as it is rather than clearing it.
        if (!TextUtils.isEmpty(listJson)) {
            calendarWidgetList = json.decodeFromString<ArrayList<CalendarWidgetData>>(listJson)
        }
    }

    fun saveCalendarWidgetData(context: Context, data: CalendarWidgetData) {
        // Reloads from storage before editing, so a fresh process with an empty list does not
        // overwrite the stored bindings with a one-item list.
        if (calendarWidgetList.isEmpty()) {
            initCalendarWidgetList(context)
        }

        // A widget id that is already in the list is replaced in place, which keeps at most one
        // entry per widget id when saving.
        for (i in calendarWidgetList.indices) {
            if (calendarWidgetList[i].app_widget_id == data.app_widget_id) {
                calendarWidgetList[i] = data
                SpUtil.putString(
                    "calendar_widget_list",
                    json.encodeToString(calendarWidgetList),
                    context
                )
                syncToHomeWidget(context)
                return
            }
        }

        calendarWidgetList.add(data)
        SpUtil.putString(
            "calendar_widget_list",
            json.encodeToString(calendarWidgetList),
            context
        )
        syncToHomeWidget(context)
    }

    /**
     * Returns null when the widget id has no entry, which getSubAccountId passes on as "unbound".
     */
    fun getCalendarWidgetByWidgetId(context: Context, appWidgetId: Int): CalendarWidgetData? {
        if (calendarWidgetList.isEmpty()) {
            initCalendarWidgetList(context)
        }
        return calendarWidgetList.firstOrNull { it.app_widget_id == appWidgetId }
    }

    /**
     * 返回该 widgetId 绑定的 sub account id；未绑定时返回 null。
     */
    fun getSubAccountId(context: Context, appWidgetId: Int): Int? {
        return getCalendarWidgetByWidgetId(context, appWidgetId)?.sub_account_id
    }

    /**
     * 确保只要该 widgetId 已存在就不会再触发绑定，避免再次绑定修改原有子账本。
     */
    fun ensureDefaultBinding(context: Context, appWidgetId: Int, widgetData: SharedPreferences) {
        // The first binding wins: if widget 7 was bound to sub account 3, a later
        // current_sub_account of 5 does not rebind it.
        if (getSubAccountId(context, appWidgetId) != null) {
            return
        }
        // Falls back to 0 when home_widget holds no current_sub_account, matching the id of the
        // default item in getSubAccountItemList.
        val currentSubAccountId = widgetData.getInt("current_sub_account", 0)
        saveCalendarWidgetData(
            context = context,
            data = CalendarWidgetData(
                app_widget_id = appWidgetId,
                sub_account_id = currentSubAccountId,
            )
        )
    }

    fun removeCalendarWidgetByWidgetId(context: Context, appWidgetId: Int) {
        if (calendarWidgetList.isEmpty()) {
            initCalendarWidgetList(context)
        }
        // Removes every entry with this id; when none match, the list is still rewritten and
        // synced.
        calendarWidgetList.removeAll { it.app_widget_id == appWidgetId }
        SpUtil.putString(
            "calendar_widget_list",
            json.encodeToString(calendarWidgetList),
            context
        )
        syncToHomeWidget(context)
    }

    /**
     * One sub account can be shown by several widgets, so this returns all matching widget ids,
     * possibly none.
     */
    fun getWidgetIdsBySubAccountId(context: Context, subAccountId: Int): IntArray {
        if (calendarWidgetList.isEmpty()) {
            initCalendarWidgetList(context)
        }
        return calendarWidgetList
            .filter { it.sub_account_id == subAccountId }
            .map { it.app_widget_id }
            .toIntArray()
    }

    // 写回 home_widget 的 SharedPreferences。
    fun syncToHomeWidget(context: Context) {
        if (calendarWidgetList.isEmpty()) {
            initCalendarWidgetList(context)
        }
        val hwData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        // commit() writes synchronously, so the home_widget side can read the new list as soon as
        // this returns.
        hwData.edit()
            .putString(
                "calendar_widget_list",
                json.encodeToString(calendarWidgetList)
            )
            .commit()
    }

    // 重新读取本地列表，仅在与 home_widget 中的内容不同时写回。
    fun ensureSyncedToHomeWidget(context: Context) {
        // Always reloads from storage, unlike the lazy reloads elsewhere, so the comparison uses
        // the persisted list.
        initCalendarWidgetList(context)
        val hwData = HomeWidgetPlugin.getData(context)
        val storedListJson = hwData.getString("calendar_widget_list", "") ?: ""
        val currentListJson = json.encodeToString(calendarWidgetList)
        // Compares the serialized JSON strings and skips the write when they are equal.
        if (storedListJson != currentListJson) {
            hwData.edit().putString("calendar_widget_list", currentListJson).commit()
        }
    }

    // ================================================================
    // HomeWidget 数据源中的 sub account 字段解析
    // ================================================================

    /**
     * 从 HomeWidget 数据源读取 widget_sub_account_list。
     * 为空或解析失败时返回默认项。
     */
    fun getSubAccountItemList(context: Context): List<SubAccountItem> {
        val hwData = es.antonborri.home_widget.HomeWidgetPlugin.getData(context)
        val subAccountNamesListJson = hwData.getString("widget_sub_account_list", "") ?: ""
        if (TextUtils.isEmpty(subAccountNamesListJson)) {
            // A missing or empty list yields a single default item with id 0.
            return listOf(SubAccountItem(0, "Default", false))
        }
        return try {
            json.decodeFromString<ArrayList<SubAccountItem>>(subAccountNamesListJson)
        } catch (e: Exception) {
            listOf(SubAccountItem(0, "Default", false))
        }
    }

    /** 按 id 匹配 sub account 名字；若未找到，使用列表第一个做回退。 */
    fun getSubAccountName(context: Context, subAccountId: Int): String {
        val subAccountItemList = getSubAccountItemList(context)
        // If id 9 is not listed, the name of the first item is used; an empty list or a null name
        // yields "".
        val matchedItem = subAccountItemList.firstOrNull { it.id == subAccountId }
        if (matchedItem != null) {
            return matchedItem.name ?: ""
        }
        return subAccountItemList.firstOrNull()?.name
            ?: ""
    }

    /** 返回列表中所有被绑定的 sub account id。 */
    fun getRequiredSubAccountIds(context: Context): Set<Int> {
        if (calendarWidgetList.isEmpty()) {
            initCalendarWidgetList(context)
        }
        // The set removes duplicates when several widgets share one sub account.
        return calendarWidgetList.map { it.sub_account_id }.toSet()
    }

    fun createSubAccountBorderBitmap(
        context: Context,
        text: String,
        accent: Int
    ): Bitmap {
        val dm = context.resources.displayMetrics
        val density = dm.density

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Text size is 11sp converted to pixels, so it follows the user's font scale.
        paint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            11f,
            dm
        )

        val padH = 7f * density       // 横向内边距
        val padV = 0f * density       // 纵向内边距（更紧凑）
        val stroke = 1f * density
        val maxW = 100f * density
        val minW = 28f * density
        val minH = 20f * density

        // The text is measured only to size the bitmap; this method draws just the outline.
        val textW = paint.measureText(text)

        // Width is text plus side padding, capped at 100dp and at least 28dp; at density 2 with
        // 30px of text, 30 + 28 = 58px.
        val w = min(textW + padH * 2f, maxW).toInt().coerceAtLeast(minW.toInt())
        // Height is the text size but at least 20dp; an 11sp text at density 2 and font scale 1 is
        // 22px, raised to 40px.
        val h = (paint.textSize + padV * 2f).toInt().coerceAtLeast(minH.toInt())

        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = accent
            strokeWidth = stroke
        }

        // Half the height as radius makes the ends fully round, giving a pill shape.
        val radius = h / 2f
        // Insetting by half the stroke width keeps the whole stroke inside the bitmap instead of
        // clipping its outer half.
        val inset = stroke / 2f
        canvas.drawRoundRect(
            RectF(inset, inset, w - inset, h - inset),
            radius,
            radius,
            strokePaint
        )
        return bitmap
    }
}
