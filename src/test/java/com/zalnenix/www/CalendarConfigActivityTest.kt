/*
 * Checks the sub-account picker for each of the three widget kinds. A widget starts on the default
 * account, the activity lists the saved accounts, and tapping one closes the activity, stores the
 * choice for that widget, redraws it and asks Dart to refresh its month. WidgetHost.fresh resets
 * the shared state before each test.
 */
package com.zalnenix.www

import android.appwidget.AppWidgetManager
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.zalnenix.www.WidgetHost.app
import com.zalnenix.www.WidgetHost.cells
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.idle
import com.zalnenix.www.WidgetHost.page
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.shown
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.toDart
import com.zalnenix.www.WidgetHost.view
import com.zalnenix.www.WidgetHost.weekStart
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarConfigActivityTest {
    @Before
    fun setUp() = WidgetHost.fresh()

    @Test
    fun pickedSubAccountIsBoundRedrawnAndAskedOfDart() {
        val first = weekStart(-1)
        // Account 3 is read-only and has its own month and week pages saved, so a redraw after the
        // pick can show that account's titles.
        save(
            "widget_sub_account_list" to Json.encodeToString(listOf(SubAccountItem(0, "默认"), SubAccountItem(3, "家庭", readonly = true))),
            "page_offset_cache_sub_3" to page(cells(first, 3), "家庭月"), "week_cache_sub_3" to page(cells(first, 3), "家庭周")
        )
        val kinds = listOf(
            Triple("calendar", host(CalendarProvider::class.java, R.layout.widget_calendar), CalendarWidgetHelper::getSubAccountId),
            Triple("week", host(WeekProvider::class.java, R.layout.widget_week), WeekWidgetHelper::getSubAccountId),
            Triple("mini", host(CalendarMiniProvider::class.java, R.layout.widget_calendar_mini), CalendarMiniWidgetHelper::getSubAccountId)
        )
        // The same flow runs for every kind; bound reads the choice back through that kind's own
        // helper.
        for ((kind, id, bound) in kinds) {
            assertEquals("默认", view(id).text(R.id.tv_sub_account))
            val intent = Intent(app, CalendarConfigActivity::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("widget_kind", kind)
            val activity = Robolectric.buildActivity(CalendarConfigActivity::class.java, intent).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.rv_list)
            // Position 0 is the default account, so position 1 is 家庭.
            val family = list.findViewHolderForAdapterPosition(1)!!.itemView
            assertEquals("家庭", family.text(R.id.tv_name))
            assertTrue(family.shown(R.id.tv_readonly))

            family.performClick()
            // Runs the queued work, so the finish, save and redraw are done before the checks.
            idle()
            assertTrue(activity.isFinishing)
            assertEquals(3, bound(app, id))
            assertEquals("家庭", view(id).text(R.id.tv_sub_account))
            // Dart is asked for offset 0 of account 3, so the next page it sends belongs to the
            // new account.
            assertEquals("calendarwidget://updatemonth?offset=0&subAccount=3", toDart())
        }
        // The week widget now shows the 家庭周 page saved for account 3, not the default account's
        // page.
        assertEquals("家庭周", view(kinds[1].second).text(R.id.tv_month))
    }
}
