package com.zalnenix.www.widget2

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
import com.zalnenix.www.CountdownHelper
import com.zalnenix.www.DirtyDataHelper
import com.zalnenix.www.NoteWidgetHelper
import com.zalnenix.www.SpUtil
import es.antonborri.home_widget.HomeWidgetPlugin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Plays the launcher for the tests: hosts widgets through Robolectric's AppWidgetManager, taps
 * their views, and for a list widget binds the RemoteViewsService its list names (with the intent
 * the provider set) and lays the rows into the list, so that a tap on a row goes through the
 * list's pending-intent template as on a home screen. Starts each test from empty widget
 * bindings, which the app keeps in objects that outlive a test.
 */
class WidgetHost(private val app: Application) {
    val manager = shadowOf(AppWidgetManager.getInstance(app)).apply { setAlwaysRecreateViewsDuringUpdate(true) }

    init {
        // Robolectric hands an explicit broadcast also to every receiver whose filter matches its
        // action; registered again without a filter, a provider gets only what is sent to it.
        for (w in shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is AppWidgetProvider }) {
            app.unregisterReceiver(w.broadcastReceiver)
            app.registerReceiver(w.broadcastReceiver, IntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        }
        CountdownHelper.countdownWidgetList = ArrayList()
        NoteWidgetHelper.noteWidgetList = arrayListOf()
        DirtyDataHelper.dirtyNoteList = arrayListOf()
        SpUtil.putString(SpUtil.SPKEY_COUNTDOWN_WIDGET_LIST, "[]", app)
        SpUtil.putString(SpUtil.SPKEY_NOTE_WIDGET_LIST, "[]", app)
    }

    /** What the Dart side saves through home_widget. */
    fun save(vararg data: Pair<String, String>) {
        val editor = HomeWidgetPlugin.getData(app).edit()
        data.forEach { editor.putString(it.first, it.second) }
        editor.commit()
    }

    fun view(id: Int): View = manager.getViewFor(id)

    fun text(id: Int, viewId: Int): String = view(id).findViewById<TextView>(viewId).text.toString()

    fun visible(id: Int, viewId: Int) = view(id).findViewById<View>(viewId).visibility == View.VISIBLE

    /** Taps a view of the widget and returns the activity intent that tap started, if any. */
    fun tap(id: Int, viewId: Int): Intent? {
        view(id).findViewById<View>(viewId).performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    fun update(provider: Class<*>, id: Int) {
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        idle()
    }

    fun list(id: Int, listId: Int, service: Class<out RemoteViewsService>): ListView {
        val root = view(id)
        val list = root.findViewById<ListView>(listId)
        val field = AbsListView::class.java.getDeclaredField("mRemoteAdapter").apply { isAccessible = true }
        val intent = (field.get(list) as RemoteViewsAdapter).remoteViewsServiceIntent
        val factory = Robolectric.setupService(service).onGetViewFactory(intent)
        factory.onCreate()
        factory.onDataSetChanged()
        list.adapter = object : BaseAdapter() {
            override fun getCount() = factory.count
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = factory.getItemId(position)
            // As RemoteViewsService hands a row to the host: marked as a collection child.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = factory.getViewAt(position)
                .apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, parent)
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1000, 2000)
        return list
    }

    fun rows(list: ListView, viewId: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(viewId).text }

    /** Taps a row (or, with viewId, a view in it) and returns the activity intent started, if any. */
    fun tapRow(list: ListView, position: Int, viewId: Int? = null): Intent? {
        val row = list.getChildAt(position)
        if (viewId == null) list.performItemClick(row, position, position.toLong())
        else row.findViewById<View>(viewId).performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    fun idle() = ShadowLooper.idleMainLooper()
}
