package com.zalnenix.www

import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.RemoteViewsService
import android.widget.TextView
import es.antonborri.home_widget.HomeWidgetForegroundService
import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin
import io.flutter.embedding.engine.dart.DartExecutor
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

/**
 * The widgets' surroundings in tests: the data the Dart side saves through home_widget, made from
 * the app's own data classes, and the launcher's and system's part (hosting, taps, list rows from
 * the widget's RemoteViewsService, the background service).
 */
object WidgetHost {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val manager get() = shadowOf(AppWidgetManager.getInstance(app))
    val data get() = HomeWidgetPlugin.getData(app)

    /**
     * Process-wide widget bindings start empty (they outlive a test), and Dart's callback is
     * registered. Robolectric hands an explicit broadcast also to every other receiver whose filter
     * matches its action; the providers are registered again without a filter, so an update sent to
     * one provider reaches that one alone, as on a device. Each update makes the widget's views
     * anew: a list reapplied in place holds no remote adapter, whose intent [list] needs.
     */
    fun fresh() {
        for (w in shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is AppWidgetProvider }) {
            app.unregisterReceiver(w.broadcastReceiver)
            app.registerReceiver(w.broadcastReceiver, IntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        }
        for (key in listOf("calendar_widget_list", "week_widget_list", "calendar_mini_widget_list",
            SpUtil.SPKEY_COUNTDOWN_WIDGET_LIST, SpUtil.SPKEY_NOTE_WIDGET_LIST)) {
            SpUtil.putString(key, "[]", app)
        }
        CalendarWidgetHelper.calendarWidgetList.clear()
        WeekWidgetHelper.weekWidgetList.clear()
        CalendarMiniWidgetHelper.calendarMiniWidgetList.clear()
        CountdownHelper.countdownWidgetList = ArrayList()
        NoteWidgetHelper.noteWidgetList = arrayListOf()
        DirtyDataHelper.dirtyNoteList = arrayListOf()
        HomeWidgetPlugin.saveCallbackHandle(app, 11L, 22L)
        manager.setAlwaysRecreateViewsDuringUpdate(true)
    }

    fun day(offset: Int = 0): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    /** The Sunday starting the week [weeks] weeks from this one. */
    fun weekStart(weeks: Int = 0): Calendar = day(7 * weeks).apply { add(Calendar.DAY_OF_MONTH, 1 - get(Calendar.DAY_OF_WEEK)) }

    /** Today's index among cells that start at weekStart(-1). */
    val todayIndex get() = 6 + day().get(Calendar.DAY_OF_WEEK)

    fun date(c: Calendar) = "%04d-%02d-%02d".format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))

    /** [rows] weeks of cells from [first] on, keyed "row-column", each with [lines]. */
    fun cells(first: Calendar, rows: Int, lines: List<String>? = null): List<CalendarCell> =
        (0 until rows * 7).map { i ->
            val c = (first.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, i) }
            CalendarCell(
                nYear = c.get(Calendar.YEAR), nMonth = c.get(Calendar.MONTH) + 1, nDay = c.get(Calendar.DAY_OF_MONTH),
                nRow = i / 7, nColumn = i % 7, caption = c.get(Calendar.DAY_OF_MONTH).toString(),
                lunarText = "初${i % 10 + 1}", nativeKey = "${i / 7}-${i % 7}", bgColor = null, contentLines = lines
            )
        }

    /** A month page (also the week cache's form) as Dart saves it. */
    fun page(cells: List<CalendarCell>, month: String = "M", weekNames: List<String> = listOf("日", "一", "二", "三", "四", "五", "六")): String {
        val head = CalendarPageCache().apply {
            rowCount = cells.size / 7; columnCount = 7; monthText = month
            nYear = cells[cells.size / 2].nYear; nMonth = cells[cells.size / 2].nMonth
        }
        return JsonObject(
            Json.encodeToJsonElement(head).jsonObject +
                mapOf("indexCells" to Json.encodeToJsonElement(cells), "weekNames" to Json.encodeToJsonElement(weekNames))
        ).toString()
    }

    fun config(edit: CalendarConfig.() -> Unit = {}) = Json.encodeToString(CalendarConfig().apply(edit))

    /** What the Dart side saves through home_widget. */
    fun save(vararg values: Pair<String, Any>) {
        val editor = data.edit()
        for ((k, v) in values) when (v) {
            is Int -> editor.putInt(k, v)
            is Boolean -> editor.putBoolean(k, v)
            else -> editor.putString(k, v.toString())
        }
        editor.commit()
    }

    fun host(provider: Class<out AppWidgetProvider>, layout: Int): Int = manager.createWidget(provider, layout)

    fun view(id: Int): View = manager.getViewFor(id)

    /** What Dart's HomeWidget.updateWidget does: an update broadcast to the provider for its widget. */
    fun update(provider: Class<out AppWidgetProvider>, id: Int) {
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        idle()
    }

    fun idle() = ShadowLooper.idleMainLooper()

    fun tap(v: View) {
        v.performClick()
        idle()
    }

    /** A tap on a list row itself, which goes through the list's pending-intent template. */
    fun tapRow(list: ListView, position: Int) {
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        idle()
    }

    /** The URI a launch tap opened MainActivity with. */
    fun launched(): String {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(HomeWidgetLaunchIntent.HOME_WIDGET_LAUNCH_ACTION, intent.action)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return intent.dataString!!
    }

    /** The system starts the service the background receiver asked for; the URI Dart's callback then gets. */
    fun toDart(): String {
        val started = shadowOf(app).nextStartedService
        assertEquals(HomeWidgetForegroundService::class.java.name, started.component!!.className)
        Robolectric.buildService(HomeWidgetForegroundService::class.java, started).create().startCommand(0, 1)
        // Dart, started on the background engine, reports it is ready on the channel the service set up.
        val dart = DartExecutor.instances.reversed()
            .first { !it.callFromDart("home_widget/background", "HomeWidget.backgroundInitialized", null).notImplemented }
        idle()
        val args = dart.sentOn("home_widget/background").last().arguments as List<*>
        assertEquals(22L, args[0])
        return args[1] as String
    }

    /** The day_RC slot of cell [index] in a 7-column grid. */
    fun View.slot(index: Int): ViewGroup =
        findViewById(app.resources.getIdentifier("day_${index / 7}${index % 7}", "id", app.packageName))

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The launcher's part for a collection: binds [service] with the intent the provider gave the
     * widget's list [listId] and lays the factory's rows, marked as collection children, into it.
     */
    fun list(id: Int, listId: Int, service: Class<out RemoteViewsService>): ListView {
        val root = view(id)
        val list = root.findViewById<ListView>(listId)
        val field = AbsListView::class.java.getDeclaredField("mRemoteAdapter").apply { isAccessible = true }
        val factory = Robolectric.setupService(service).onGetViewFactory((field.get(list) as RemoteViewsAdapter).remoteViewsServiceIntent)
        factory.onCreate()
        factory.onDataSetChanged()
        list.adapter = object : BaseAdapter() {
            override fun getCount() = factory.count
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = factory.getItemId(position)
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = factory.getViewAt(position)
                .apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, parent)
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1000, 2000)
        return list
    }

    /** The text of [viewId] in each row the list shows. */
    fun rows(list: ListView, viewId: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(viewId).text }
}
