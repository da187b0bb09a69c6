/*
 * Exercises the note history popup against a StandInServer with a SyncArea, started anew for each
 * test. A VIP login plus two saved and synced versions of one note give the popup a list. Picking
 * an entry and confirming restores that text, and deleting with confirmation leaves the
 * empty-history tip. A logged-out user sees the upgrade button instead, which starts
 * UpgradeVipActivity. until polls the main looper because syncing runs on another thread.
 */
package com.zalnenix.www.ui.editor.history

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.zalnenix.www.R
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.ui.editor.EditorHost
import com.zalnenix.www.ui.user.UpgradeVipActivity
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StandInServer
import stubserver.SyncArea

@RunWith(RobolectricTestRunner::class)
class PopupHistoryManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server starts as the test object is built, so each test has its own, and tearDown shuts
     * it down.
     */
    private val server = StandInServer().apply { areas += SyncArea() }.start()
    private val host = EditorHost.start()
    private val id = "dkcal_mdays_20240310"

    @After
    fun tearDown() {
        // Dismisses any popup left open so that it does not carry into the next test.
        shadowOf(app).latestPopupWindow?.dismiss()
        server.shutdown()
    }

    /** Runs the main looper until [done], while the sync works on its own thread. */
    private fun until(done: () -> Boolean) {
        // 500 tries with 20 ms sleeps allow about ten seconds, plus looper time, before failing.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun open(): View {
        PopupHistoryManager.Popup(host, host, host.window, host.window.decorView, id)
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).latestPopupWindow.contentView
    }

    private fun saveAndSync(text: String) {
        EditorHost.note("2024-03-10", text)
        // Each save is synced before the next one. The test expects two history entries after the
        // two calls.
        SyncService.NeedSync(ESyncType.data, false, false)
        until { SyncService.syncingType.isEmpty() }
    }

    /** Presses the button that confirms in the dialog just opened (its negative one); the popup then closes. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // Waits for the popup to close and for every running sync to finish, so the next read sees
        // settled data.
        until { !PopupHistoryManager.historyOpened && SyncService.syncingType.isEmpty() }
    }

    @Test
    fun aVipUsersNoteHistoryIsListedRestoredAndDeleted() {
        // A VIP user, made here in test code: no stand-in answers paid
        SyncService // subscribed before the login, as the main screen has it
        LoginService.userLogin("m1", "Ann", "1", null, ELoginType.Email, "a@b.c",
            Base64.getEncoder().encodeToString("sid=ann".toByteArray()), null, null, null, null)
        saveAndSync("milk")
        saveAndSync("milk\r\neggs")

        var list = open().findViewById<ListView>(R.id.mHistoryList)
        until { list.adapter?.count == 2 }
        // Row 0 is the version whose restore brings back "milk", as the assert below checks.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        confirm()
        assertEquals("milk", CalendarLogicService.oData.GetCalendarItemByDate("2024-03-10").it_content)

        val history = open()
        list = history.findViewById(R.id.mHistoryList)
        // After the restore, the list is expected to hold three entries.
        until { list.adapter?.count == 3 }
        history.findViewById<View>(R.id.mDeleteHistory).performClick()
        confirm()
        val tip = open().findViewById<TextView>(R.id.mHistoryTip)
        until { tip.visibility == View.VISIBLE }
        // The tip is compared with the localized string, so the check holds in any language.
        assertEquals(LanguageService.GetLanguageById("IDS_DESKTOPCAL_HISTORY_EMPTY"), tip.text.toString())
    }

    @Test
    fun aUserWhoIsNotVipGetsTheUpgradeButton() {
        val history = open()
        val upgrade = history.findViewById<View>(R.id.mUpgradeButton)
        // For a logged-out user, the list is hidden and only the upgrade button is shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(history.findViewById<View>(R.id.mHistoryList).visibility, upgrade.visibility))
        upgrade.performClick()
        assertEquals(UpgradeVipActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
