package com.zalnenix.www.widget2

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import com.zalnenix.www.CountdownListProvider
import com.zalnenix.www.CountdownListService
import com.zalnenix.www.R
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CountdownListWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = WidgetHost(app)

    @Test
    fun listsTheFirstFourCountdownsWithABoldDayCountAndARowOpensTheCountdownPage() {
        val items = (1..5).map { countdown("c$it", "Event $it", 10 - 4 * it, it) }
        host.save("countdown_cache2" to Json.encodeToString(items))
        val id = host.manager.createWidget(CountdownListProvider::class.java, R.layout.widget_countdown_list)
        val list = host.list(id, R.id.widget_countdown_list, CountdownListService::class.java)

        assertEquals(listOf("Event 1", "Event 2", "Event 3", "Event 4"), host.rows(list, R.id.tv_content).map { it.toString() })
        val days = host.rows(list, R.id.tv_days_interval)
        assertEquals(listOf("6", "2", "-2", "-6"), days.map { it.toString() })
        val bold = (days[2] as Spanned).getSpans(0, 2, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals(1, (days[2] as Spanned).getSpanStart(bold))

        assertEquals("calendarwidget://opencountdown", host.tapRow(list, 3)!!.data.toString())
    }
}
