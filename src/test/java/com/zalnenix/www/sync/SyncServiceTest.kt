package com.zalnenix.www.sync

import android.os.Looper
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.EEventStatus
import com.zalnenix.www.logic.model.EFREQ
import com.zalnenix.www.logic.model.MakeJson
import com.zalnenix.www.logic.model.RRULE
import com.zalnenix.www.logic.model.RecurrenceData
import com.zalnenix.www.logic.model.event_table
import com.zalnenix.www.logic.reminder.ReminderRunningService
import com.zalnenix.www.net.NetService
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.sync.module.SyncResult
import com.zalnenix.www.widget.CalendarMonthWidgetProvider
import java.util.Base64
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Area
import stubserver.StandInServer
import stubserver.SyncArea

@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {
    /**
     * There is one area per test, reused when the server is restarted, so what it received stays
     * available for download.
     */
    private val area = SyncArea()
    private lateinit var server: StandInServer
    private val data = CalendarLogicService.oData
    private val events = CalendarLogicService.oEvent

    @Before
    fun setUp() {
        server = StandInServer().apply { areas += area }.start()
        NetService.inited = true
        CalendarLogicService.InitDatabase(RuntimeEnvironment.getApplication())
        // Referencing the object initialises it, which must happen before session() so the login
        // reaches it.
        SyncService // subscribed before the login, as the main screen has it
        session()
    }

    @After
    fun tearDown() = server.shutdown()

    /** A login (which restarts the sync times) and the user's data loaded from the tables. */
    private fun session() {
        // Logging out first makes each call a new login, even when the user is already in.
        LoginService.userLogout()
        LoginService.userLogin("m1", "Ann", null, null, ELoginType.Email, "a@b.c",
            Base64.getEncoder().encodeToString("sid=ann".toByteArray()), null, null, null, null)
        data.Initload()
        events.Initload()
    }

    /** The next session of the user on an install whose tables were cleared. */
    private fun sessionOnEmptyTables() {
        // Both tables are emptied in the database file itself, so afterwards only the server holds
        // the user's notes and events.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("zalnenix.db", 0, null).use {
            it.execSQL("delete from item_table")
            it.execSQL("delete from event_table")
        }
        session()
    }

    // As the day editor saves a note
    private fun note(date: String, text: String) {
        val item = data.GetCalendarItemByDate(date)
        item.it_content = text
        item.it_mtime = true
        data.SaveCalendarData(item)
    }

    private fun sync(start: () -> Unit): SyncResult {
        // Clearing sticky events first keeps a syncComplete left from an earlier run from ending
        // this wait at once.
        EventBus.getDefault().removeAllStickyEvents()
        start()
        // Up to 1000 rounds of idling and 20 ms sleeps, at least 20 seconds, before giving up.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            val event = EventBus.getDefault().getStickyEvent(MessageEvent::class.java)
            // Both checks are needed: with ESyncType.all the data and event syncs end separately,
            // and only an empty syncingType means all are done.
            if (event?.type == EMessageType.syncComplete && SyncService.syncingType.isEmpty()) {
                Thread.sleep(100) // a second completion, were there one, would add to the counts now
                shadowOf(Looper.getMainLooper()).idle()
                return event.serializable as SyncResult
            }
            Thread.sleep(20)
        }
        throw AssertionError("no syncComplete")
    }

    private fun syncData() = sync { SyncService.NeedSync(ESyncType.data, false, true) }

    @Test
    fun dayNotesAreUploadedAndDownloadedBack() {
        note("2024-03-10", "milk\nbread")
        note("2024-03-11", "call Bob")
        val up = syncData()
        assertEquals(listOf(null, 2, 0), listOf(up.error, up.uploadCount, up.downloadCount))
        // Once uploaded, the notes are stored as unmodified: a restart uploads nothing again
        session()
        assertEquals(0, syncData().uploadCount)

        sessionOnEmptyTables()
        assertNull(data.GetCalendarItemByDate("2024-03-10").it_content)
        Robolectric.buildService(ReminderRunningService::class.java).create()
        val down = syncData()
        assertEquals(listOf(null, 0, 2), listOf(down.error, down.uploadCount, down.downloadCount))
        assertEquals("milk\nbread", data.GetCalendarItemByDate("2024-03-10").it_content)
        assertEquals("call Bob", data.GetCalendarItemByDate("2024-03-11").it_content)
        // What came down is shown on the month widget
        val broadcasts = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
        assertTrue(broadcasts.any { it.action == CalendarMonthWidgetProvider.REFRESH_ACTION })
    }

    @Test
    fun aRepeatingEventIsUploadedAndDownloadedBackOnItsDates() {
        // As the event editor adds one: the 15th of three months
        events.AddCalendarEvent(event_table().apply {
            ev_unique_id = "rent"; ev_content = "pay rent"; ev_status = EEventStatus.normal.value; ev_stime = 1
            ev_start_date = "2024-01-15T00:00:00.000+0000"; ev_reminder = ""; ev_info = ""
            ev_recurrence = RecurrenceData(RRULE(FREQ = EFREQ.MONTHLY, BYMONTHDAY = 15, COUNT = 3)).MakeJson()
        })
        val up = sync { SyncService.NeedSync(ESyncType.event, false, true) }
        assertEquals(listOf(null, 1, 0), listOf(up.error, up.uploadCount, up.downloadCount))
        // The next index is asked from this sync's time
        assertTrue(SyncServiceDB.lastSyncEventTimestamp > 1)

        sessionOnEmptyTables()
        val down = sync { SyncService.NeedSync(ESyncType.all, false, true) }
        // The data sync finds nothing on the cleared tables, so the single download is the event.
        assertEquals(listOf(null, 0, 1), listOf(down.error, down.uploadCount, down.downloadCount))
        val on = { date: String -> events.GetCalendarEventByDate(CalendarSolarDate(date)).map { it.ev_content } }
        // COUNT 3 from the 15th of January: February and March hold the event, while April and the
        // 16th do not.
        assertEquals(listOf(listOf("pay rent"), listOf(), listOf("pay rent"), listOf()),
            listOf(on("2024-02-15"), on("2024-02-16"), on("2024-03-15"), on("2024-04-15")))
    }

    @Test
    fun aNotesHistoryComesBackAndIsDeleted() {
        val id = "dkcal_mdays_20240310"
        note("2024-03-10", "milk")
        syncData()
        note("2024-03-10", "milk\neggs")
        // Two synced versions of the same note give the server a history of two.
        syncData()

        val got = sync { SyncService.NeedSyncByUniqueId(id, false, false) }
        assertEquals(id, got.getHistoryDataUniqueId)
        // The history arrives in the store oldest first.
        assertEquals(listOf("milk", "milk\neggs"), data.GaveCalendarHistoryData(id)?.map { it.it_content })

        val deleted = sync { SyncService.NeedDeleteDataByUniqueId(id) }
        assertEquals(listOf(null, id), listOf(deleted.error, deleted.deleteHistoryDataUniqueId))
        // The delete result gives only the id, and the fetch that follows must bring nothing back.
        data.DeleteCalendarHistory(id) // as the history popup does on that result
        sync { SyncService.NeedSyncByUniqueId(id, false, false) }
        assertNull(data.GaveCalendarHistoryData(id))
    }

    @Test
    fun aFailedSyncReportsItsErrorAndTheNextOneWorks() {
        note("2024-03-10", "milk")
        // The base is read before shutdown and set again after it, so the sync goes to the stopped
        // server and fails on the network.
        val base = System.getProperty(StandInServer.SETTING)
        server.shutdown()
        System.setProperty(StandInServer.SETTING, base) // still pointed at the stopped server

        assertEquals(ESyncError.netResponse, syncData().error)

        server = StandInServer().apply { areas += area }.start()
        val next = syncData()
        // The note failed to go up before, so it is still pending and this run uploads it.
        assertEquals(listOf(null, 1), listOf(next.error, next.uploadCount))
    }

    @Test
    fun aDataFailureIsReportedWhenTheEventSyncEndsAfterIt() {
        note("2024-03-10", "milk")
        // The data server turns the sync away at once; the event server answers, a little later
        server.areas.add(0, object : Area {
            override fun answer(host: String, path: String, request: RecordedRequest) =
                if (path.startsWith("sync/")) StandInServer.vdata(null, 503, "busy")
                else area.answer(host, path, request)?.setHeadersDelay(300, TimeUnit.MILLISECONDS)
        })
        val result = sync { SyncService.NeedSync(ESyncType.all, false, true) }
        // The data error must survive although the event sync completes after it.
        assertEquals(ESyncError.serverError, result.error)
    }
}
