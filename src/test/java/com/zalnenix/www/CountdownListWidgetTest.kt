/*
 * Checks the countdown list widget: five countdowns are stored, the widget is hosted, and its rows
 * are built through CountdownListService and read back by view id.
 */
package com.zalnenix.www

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import com.zalnenix.www.WidgetHost.host
import com.zalnenix.www.WidgetHost.launched
import com.zalnenix.www.WidgetHost.list
import com.zalnenix.www.WidgetHost.rows
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.tapRow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountdownListWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = WidgetHost.fresh()

    @Test
    fun listsTheFirstFourCountdownsWithABoldDayCountAndARowOpensTheCountdownPage() {
        // Day counts are 10 - 4 × n for n = 1 to 5, that is 6, 2, -2, -6 and -10, with type n;
        // only the first four items become rows.
        val items = (1..5).map { countdown("c$it", "Event $it", 10 - 4 * it, it) }
        save("countdown_cache2" to Json.encodeToString(items))
        val id = host(CountdownListProvider::class.java, R.layout.widget_countdown_list)
        val list = list(id, R.id.widget_countdown_list, CountdownListService::class.java)

        assertEquals(listOf("Event 1", "Event 2", "Event 3", "Event 4"), rows(list, R.id.tv_content).map { it.toString() })
        val days = rows(list, R.id.tv_days_interval)
        assertEquals(listOf("6", "2", "-2", "-6"), days.map { it.toString() })
        // The bold span on the third row's "-2" starts at index 1, just after the minus sign.
        val bold = (days[2] as Spanned).getSpans(0, 2, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals(1, (days[2] as Spanned).getSpanStart(bold))

        // Tapping the fourth row opens the app's countdown page.
        tapRow(list, 3)
        assertEquals("calendarwidget://opencountdown", launched())
    }
}
