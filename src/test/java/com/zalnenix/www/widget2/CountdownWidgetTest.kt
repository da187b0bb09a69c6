package com.zalnenix.www.widget2

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnenix.www.CountdownConfigActivity
import com.zalnenix.www.CountdownHelper
import com.zalnenix.www.CountdownItem
import com.zalnenix.www.CountdownProvider
import com.zalnenix.www.CountdownWidgetData
import com.zalnenix.www.R
import com.zalnenix.www.SpUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun countdown(id: String, content: String, days: Int, type: Int, age: String? = null) =
    CountdownItem(id, content, 1, "2030-01-01", null, days, type, "", age)

@RunWith(RobolectricTestRunner::class)
class CountdownWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = WidgetHost(app)

    private fun saveItems(vararg items: CountdownItem) = host.save("countdown_cache2" to Json.encodeToString(items.toList()))

    @Test
    fun widgetShowsItsBoundCountdownAndTheConfigScreenBindsThePick() {
        saveItems(countdown("a", "Trip", 5, 1), countdown("b", "Grandpa", -12, 3))
        val id = host.manager.createWidget(CountdownProvider::class.java, R.layout.widget_countdown)
        assertEquals("Trip", host.text(id, R.id.widget_content))

        val configIntent = host.tap(id, R.id.iv_set)!!
        assertEquals(CountdownConfigActivity::class.java.name, configIntent.component!!.className)
        val config = Robolectric.buildActivity(CountdownConfigActivity::class.java, configIntent).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).resultCode)
        val list = config.findViewById<RecyclerView>(R.id.rv_list)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(id, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(config.isFinishing)
        assertEquals("""[{"app_widget_id":$id,"ev_unique_id":"b"}]""",
            SpUtil.getString(SpUtil.SPKEY_COUNTDOWN_WIDGET_LIST, app))

        host.idle()
        assertEquals("Grandpa", host.text(id, R.id.widget_content))
        assertEquals("12 days passed", host.text(id, R.id.widget_days))
        assertEquals("calendarwidget://opencountdown", host.tap(id, R.id.widget_countdown_holder)!!.data.toString())
    }

    @Test
    fun typeDecidesColoursAndAgeAndAMissingItemShowsTheEmptyView() {
        saveItems(countdown("a", "Mum", 0, 2, age = "60"))
        val id = host.manager.createWidget(CountdownProvider::class.java, R.layout.widget_countdown)
        assertEquals("0 days left", host.text(id, R.id.widget_days))
        assertEquals("60", host.text(id, R.id.widget_age))
        assertEquals(Color.BLACK, host.view(id).findViewById<TextView>(R.id.widget_days).currentTextColor)

        saveItems(countdown("a", "Wedding", 3, 3, age = "60"))
        host.update(CountdownProvider::class.java, id)
        assertFalse(host.visible(id, R.id.widget_age))
        assertEquals(Color.WHITE, host.view(id).findViewById<TextView>(R.id.widget_days).currentTextColor)
        assertEquals("3 days left", host.text(id, R.id.widget_days))

        // bound to an item that is gone: the empty view, and a tap picks another
        CountdownHelper.saveCountdownWidgetData(app, CountdownWidgetData(id, "gone"))
        host.update(CountdownProvider::class.java, id)
        assertTrue(host.visible(id, R.id.widget_countdown_empty))
        assertFalse(host.visible(id, R.id.widget_content))
        assertEquals(CountdownConfigActivity::class.java.name, host.tap(id, R.id.widget_countdown_empty)!!.component!!.className)
        // no items at all: a tap opens the app's countdown page
        saveItems()
        host.update(CountdownProvider::class.java, id)
        assertEquals("calendarwidget://opencountdown", host.tap(id, R.id.iv_set)!!.data.toString())
    }
}
