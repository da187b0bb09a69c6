package com.zalnenix.www.ui.calendar

import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.zalnenix.www.R
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.ui.calendar.CalendarScreens.cells
import com.zalnenix.www.ui.calendar.CalendarScreens.fragment
import com.zalnenix.www.ui.calendar.CalendarScreens.host
import com.zalnenix.www.ui.calendar.CalendarScreens.settle
import com.zalnenix.www.ui.calendar.CalendarScreens.note
import com.zalnenix.www.ui.calendar.CalendarScreens.start
import com.zalnenix.www.ui.calendar.CalendarScreens.text
import com.zalnenix.www.ui.calendar.CalendarScreens.waitFor
import java.time.Duration
import java.time.LocalDate
import java.util.Base64
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer
import stubserver.SyncArea

@RunWith(RobolectricTestRunner::class)
class CalendarCloudSyncTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer().apply { areas += SyncArea() }.start()
    }

    @After
    fun tearDown() {
        CalendarScreens.close()
        server.shutdown()
    }

    @Test
    fun aVipUsersCloudButtonSyncsAndTheBannerTellsThenLogoutEmptiesTheCells() {
        start(Locale.US)
        SyncService // subscribed before the login, as the main screen has it
        // A VIP user, made by the test
        LoginService.userLogin("m1", "Ann", "1", null, ELoginType.Email, "a@b.c",
            Base64.getEncoder().encodeToString("sid=ann".toByteArray()), null, null, null, null)
        // The first of the current month, so its cell's day number is "1".
        val day = LocalDate.now().withDayOfMonth(1)
        note(day, "gym")
        val fragment = host()
        val cloud = fragment.requireView().findViewById<ImageView>(R.id.mCloud)
        val vipIcons = listOf(R.mipmap.titlebar_cloud_vip, R.mipmap.titlebar_not_cloud_vip)
        // After the VIP login, the cloud icon is one of the two VIP icons.
        assertTrue(shadowOf(cloud.drawable).createdFromResId in vipIcons)

        lateinit var cell: View
        settle {
            // Column -1 holds the week numbers, so keeping columns 0 and above leaves only day
            // cells, exactly one of which carries this date.
            cell = fragment.cells.filterKeys { it.second >= 0 }.values.single { it.fragment().GetDateId() == day.toString() }
            assertEquals("gym", cell.text(R.id.mTextContent))
        }
        cloud.performClick()
        val tips = fragment.requireView().findViewById<View>(R.id.mNotifyTips)
        waitFor { tips.visibility == View.VISIBLE }
        // The expected text is the same language string with %s turned to %d, filled with 1 and 0.
        assertEquals(String.format(LanguageService.GetLanguageById("IDS_SYNCINFO_DIALOG_SYNC_TEXT").replace("%s", "%d"), 1, 0), fragment.text(R.id.mNotifyTips))

        LoginService.userLogout()
        // Logout clears the note from the cell but leaves its day number.
        settle { assertEquals("", cell.text(R.id.mTextContent)) }
        assertEquals("1", cell.text(R.id.mDayNumber))

        // Its screen closes while the tip shows: the tip's hide is cancelled with it
        CalendarScreens.close()
        // Runs whatever comes due in the three seconds after the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }
}
