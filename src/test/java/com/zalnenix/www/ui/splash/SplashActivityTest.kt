/*
 * Drives the splash screen under Robolectric and checks which screen it starts next: the login
 * screen when logged out, the main screen when logged in. The splash helper builds the activity,
 * gives it window focus, then runs the main looper until a started intent appears. The tests then
 * check that the splash finishes, that the XUI resources are loaded, that the editor date reaches
 * MainPresenter, and that a second focus starts nothing more.
 */
package com.zalnenix.www.ui.splash

import android.content.Intent
import android.os.Looper
import com.zalnenix.www.MainActivity
import com.zalnenix.www.MainPresenter
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.account.LoginActivity
import com.zalnenix.www.xuiengine.xml.XUIResBoxService
import com.zalnenix.www.xuiengine.xml.XUIXmlParseDataService
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older start: the splash initialises, then opens the login or the main screen and closes. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @After
    fun tearDown() {
        // Login state and the editor text are static and would otherwise carry into the next test.
        LoginService.userLogout()
        MainPresenter.openEditText = ""
    }

    /** Runs the splash with the intent's extras until it has started its next screen. */
    private fun splash(openEditor: String? = null, focus: Int = 1): Pair<SplashActivity, Intent> {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        // The extra is only added when given, so a null leaves the intent without it.
        openEditor?.let { intent.putExtra("openEditor", it) }
        val controller = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        repeat(focus) { controller.get().onWindowFocusChanged(true) }
        // Up to 500 rounds of idling and 10 ms sleeps, about five seconds, before the helper
        // fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // Reading nextStartedActivity takes the intent off the queue, so a later read sees
            // only further starts.
            shadowOf(controller.get()).nextStartedActivity?.let { return controller.get() to it }
            Thread.sleep(10)
        }
        throw AssertionError("the splash started nothing")
    }

    @Test
    fun loggedOutItInitialisesAndOpensTheLoginScreen() {
        LoginService.userLogout()
        val (activity, next) = splash()
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
        assertNotNull(XUIResBoxService.m_ResBox?.mapRes?.get("color"))
        assertNotNull(XUIXmlParseDataService.GetRawDataFromFile("main"))
    }

    @Test
    fun loggedInItOpensTheMainScreenKeepingTheEditorDate() {
        LoginService.userLogin("m1", "Ann", null, null, ELoginType.Email, "a@b.c",
            Base64.getEncoder().encodeToString("sid=ann".toByteArray()), null, null, null, null)
        val (activity, next) = splash("2026-03-05:note")
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // Only the date before the colon is kept: "2026-03-05:note" gives "2026-03-05".
        assertEquals("2026-03-05", MainPresenter.openEditText)
        assertTrue(activity.isFinishing)

        splash("2026-04-01")
        // A second run with another date leaves the stored text as the first run set it.
        assertEquals("2026-03-05", MainPresenter.openEditText)
    }

    @Test
    fun focusGainedAgainWhileInitialisingStartsTheNextScreenOnce() {
        LoginService.userLogout()
        val (activity, _) = splash(focus = 2)
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // The helper already took the first start, so null here means the second focus started
        // nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
