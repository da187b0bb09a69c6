/*
 * Tests of the single-countdown widget and its config screen. Items are stored as JSON under
 * countdown_cache2, the widget is hosted, and its views are read back. The config activity is
 * built from the very intent that the widget's gear tap started, so it carries the widget id. A
 * pick there stores the binding and, once the looper is idle, the widget redraws. The last test
 * walks the fallbacks: a binding to a missing item, and no items at all.
 */
package com.zalnenix.www

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.idle
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.shown
import com.zalnenix.www.WidgetHost.tap
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.update
import com.zalnenix.www.WidgetHost.view
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Shared by the other widget tests; every constructor argument except id, text, day count, type
 * and age is fixed, so tests vary only those.
 */
fun countdown(id: String, content: String, days: Int, type: Int, age: String? = null) =
    CountdownItem(id, content, 1, "2030-01-01", null, days, type, "", age)

@RunWith(RobolectricTestRunner::class)
class CountdownWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = WidgetHost.fresh()

    // Calling it with no items stores an empty list.
    private fun saveItems(vararg items: CountdownItem) = save("countdown_cache2" to Json.encodeToString(items.toList()))

    @Test
    fun widgetShowsItsBoundCountdownAndTheConfigScreenBindsThePick() {
        // The widget shows the first stored item, "Trip", until a pick binds another.
        saveItems(countdown("a", "Trip", 5, 1), countdown("b", "Grandpa", -12, 3))
        val id = host(CountdownProvider::class.java, R.layout.widget_countdown)
        assertEquals("Trip", view(id).text(R.id.widget_content))

        tap(view(id).findViewById(R.id.iv_set))
        val configIntent = shadowOf(app).nextStartedActivity!!
        assertEquals(CountdownConfigActivity::class.java.name, configIntent.component!!.className)
        val config = Robolectric.buildActivity(CountdownConfigActivity::class.java, configIntent).setup().get()
        // The result stays cancelled until an item is picked.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).resultCode)
        val list = config.findViewById<RecyclerView>(R.id.rv_list)
        // Picking position 1 binds item "b": the activity answers OK with the widget id, finishes,
        // and the stored binding list holds that one pair.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(id, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(config.isFinishing)
        assertEquals("""[{"app_widget_id":$id,"ev_unique_id":"b"}]""",
            SpUtil.getString(SpUtil.SPKEY_COUNTDOWN_WIDGET_LIST, app))

        // idle lets the redraw run; item "b" is 12 days past and is shown as a positive count of
        // days passed.
        idle()
        assertEquals("Grandpa", view(id).text(R.id.widget_content))
        assertEquals("12 days passed", view(id).text(R.id.widget_days))
        tap(view(id).findViewById(R.id.widget_countdown_holder))
        assertEquals("calendarwidget://opencountdown", launched())
    }

    @Test
    fun typeDecidesColoursAndAgeAndAMissingItemShowsTheEmptyView() {
        // Type 2 with 0 days left shows the age, and the day text is black.
        saveItems(countdown("a", "Mum", 0, 2, age = "60"))
        val id = host(CountdownProvider::class.java, R.layout.widget_countdown)
        assertEquals("0 days left", view(id).text(R.id.widget_days))
        assertEquals("60", view(id).text(R.id.widget_age))
        assertEquals(Color.BLACK, view(id).findViewById<TextView>(R.id.widget_days).currentTextColor)

        // The same id with type 3 hides the age and draws the day text white.
        saveItems(countdown("a", "Wedding", 3, 3, age = "60"))
        update(CountdownProvider::class.java, id)
        assertFalse(view(id).shown(R.id.widget_age))
        assertEquals(Color.WHITE, view(id).findViewById<TextView>(R.id.widget_days).currentTextColor)
        assertEquals("3 days left", view(id).text(R.id.widget_days))

        // bound to an item that is gone: the empty view, and a tap picks another
        CountdownHelper.saveCountdownWidgetData(app, CountdownWidgetData(id, "gone"))
        update(CountdownProvider::class.java, id)
        assertTrue(view(id).shown(R.id.widget_countdown_empty))
        assertFalse(view(id).shown(R.id.widget_content))
        tap(view(id).findViewById(R.id.widget_countdown_empty))
        assertEquals(CountdownConfigActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // no items at all: a tap opens the app's countdown page
        saveItems()
        update(CountdownProvider::class.java, id)
        // With no items the gear opens the app's countdown page instead of the config screen.
        tap(view(id).findViewById(R.id.iv_set))
        assertEquals("calendarwidget://opencountdown", launched())
    }
}
