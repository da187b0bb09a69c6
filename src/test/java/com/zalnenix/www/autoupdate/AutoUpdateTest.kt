/*
 * Robolectric test of AutoUpdate against a local StandInServer whose UpdateLogArea serves one
 * package element. check() starts AutoUpdate.Init and waits until the version has been read. The
 * test then inspects the dialog and the DownloadManager request made by its Upgrade button.
 */
package com.zalnenix.www.autoupdate

import android.app.DownloadManager
import android.os.Looper
import android.widget.TextView
import com.zalnenix.www.R
import com.zalnenix.www.lang.LanguageService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StandInServer
import stubserver.UpdateLogArea

@RunWith(RobolectricTestRunner::class)
class AutoUpdateTest {
    private val area = UpdateLogArea()
    /**
     * The server starts with each test instance and is shut down after each test.
     */
    private val server = StandInServer().apply { areas += area }.start()

    @After
    fun tearDown() = server.shutdown()

    /** The server answers [version]; returns once the app has read it. */
    private fun check(version: String) {
        area.update = """<package version="$version" url="https://update.planner-notes.example/app.apk" hint="Faster sync\nNew colours"/>"""
        AutoUpdate.Init()
        // Up to 500 rounds of 20 ms, about ten seconds, idling the main looper so posted work can
        // run.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // A null mVersion becomes "-", which no served version starts with. The loop ends once
            // mVersion is a prefix of the served version, for example "1.11.47" for
            // "1.11.47.3100311".
            if (version.startsWith(AutoUpdate.mVersion ?: "-")) return
            Thread.sleep(20)
        }
        throw AssertionError("no answer read")
    }

    @Test
    fun aNewerVersionShowsItsDialogAndTheSameVersionNothing() {
        val app = RuntimeEnvironment.getApplication()
        LanguageService.init(app)

        check("1.11.46.3100310") // this build
        assertNull(ShadowDialog.getLatestDialog())

        check("1.11.47.3100311")
        val dialog = ShadowDialog.getLatestDialog()
        val text = { id: Int -> dialog.findViewById<TextView>(id).text.toString() }
        // The hint is served with a literal backslash-n and is expected as a real line break. The
        // title carries the version without its last part.
        assertEquals(listOf(LanguageService.GetLanguageById("IDS_XIDARYS_AUTOUPDATE_NEWVERSION") + " 1.11.47", "Faster sync\nNew colours",
            LanguageService.GetLanguageById("IDS_XIDARYS_AUTOUPDATE_LATER")),
            listOf(text(R.id.tv_title), text(R.id.tv_msg), text(R.id.tvBtn1)))

        // Upgrade fetches the version's file
        dialog.findViewById<TextView>(R.id.versionchecklib_version_dialog_commit).performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals("https://update.planner-notes.example/app.apk", shadowOf(downloads.getRequest(0)).uri.toString())
    }
}
