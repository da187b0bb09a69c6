package com.zalnenix.www.ui.calendar

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalnenix.www.R
import com.zalnenix.www.calendarlogic.ServiceDriver
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.calendar.layout.XUIGridLayout
import java.time.LocalDate
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the month view's tests share: a fresh start, notes, the fragment hosted, its cells read. */
object CalendarScreens {
    /** A first start in [locale]: its language and default settings, no user data. */
    fun start(locale: Locale) {
        EventBus.getDefault().removeAllStickyEvents()
        ServiceDriver.start(locale)
    }

    /** A day note saved as the day editor saves it. */
    fun note(date: LocalDate, text: String) {
        val item = CalendarLogicService.oData.GetCalendarItemByDate(date.toString())
        item.it_content = text
        item.it_mtime = true
        CalendarLogicService.oData.SaveCalendarData(item)
    }

    private val hosts = mutableListOf<ActivityController<FragmentActivity>>()

    /** CalendarFragment in a plain FragmentActivity, as the older main screen hosted it. */
    fun host(): CalendarFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { hosts += it }.get()
        val fragment = CalendarFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /** Closes the hosts, so that their presenters leave the EventBus. */
    fun close() {
        hosts.forEach { it.pause().stop().destroy() }
        hosts.clear()
    }

    fun idle() {
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs the main looper until [done] holds (the stand-in server answers on other threads). */
    fun waitFor(done: () -> Boolean) = settle { assertTrue("timed out", done()) }

    /** Runs the main looper until [check] passes (pages are built on the IO dispatcher), for 10 s at most. */
    fun settle(check: () -> Unit) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            try {
                return check()
            } catch (e: Throwable) {
                if (System.currentTimeMillis() > end) throw e
            }
        }
    }

    val CalendarFragment.pager get() = requireView().findViewById<ViewPager2>(R.id.mCalendarViewPager)
    fun CalendarFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** The month page the pager shows. */
    val CalendarFragment.page: View
        get() {
            val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!
            return (holder.itemView as FrameLayout).getChildAt(0)
        }

    /** The page's shown cells by (row, column) of the days; column -1 is the week number. */
    val CalendarFragment.cells: Map<Pair<Int, Int>, View>
        get() {
            val grid = page.findViewById<XUIGridLayout>(R.id.mCalendarContent)
            return (0 until grid.childCount).map { grid.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
                .associateBy { (it.tag as Int).let { tag -> tag / XUIGridLayout.ROWVALUE to tag % XUIGridLayout.ROWVALUE - 1 } }
        }

    fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    fun View.fragment() = FragmentManager.findFragment<CalendarContentCellFragment>(this)
}
