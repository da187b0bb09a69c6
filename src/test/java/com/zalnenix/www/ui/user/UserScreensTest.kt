/*
 * Exercises the user screen and the screens it opens for a logged-in e-mail user. It covers the
 * header with name and membership, logout through a confirm dialog, nickname and password changes
 * checked against the server's account area, the multi-device link copied to the clipboard, and
 * the About screen. Each test logs in through the real login screen and hosts UserFragment in a
 * bare FragmentActivity. Each started intent is followed with openNext, which checks the screen's
 * class before opening it. Strings are compared with LanguageService's texts, so the checks hold
 * for whichever language a test picks.
 */
package com.zalnenix.www.ui.user

import android.content.ClipboardManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.zalnenix.www.R
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.account.LoginActivity
import com.zalnenix.www.ui.account.PrivacyPolicyActivity
import com.zalnenix.www.ui.account.UserAgreementActivity
import com.zalnenix.www.ui.user.UserScreens.accounts
import java.text.DateFormat
import java.util.GregorianCalendar
import java.util.Locale
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.AccountArea

/**
 * The user screen and the screens it opens, for a logged-in e-mail user, against the stand-in
 * account service. The class keeps one server (the Retrofit factories read its address once).
 */
@RunWith(RobolectricTestRunner::class)
class UserScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserScreens.serve()
        UserScreens.useLocale(Locale.US)
        // accounts is shared by every user-screen test class, so it is emptied before the one user
        // is added.
        accounts.users.clear()
        accounts.users["ann@mail.example"] = AccountArea.User("ann@mail.example", "secret1", "Ann", "u1", 1)
    }

    @After
    fun tearDown() {
        UserScreens.closeAll()
        LoginService.userLogout()
        // Resets the language for the next test, since one test switches to Simplified Chinese.
        UserScreens.useLocale(Locale.US)
    }

    /** The user screen, hosted as the older main screen hosted it. */
    private fun userScreen(): FragmentActivity = UserScreens.open(FragmentActivity::class.java).apply {
        // commitNow attaches the fragment at once, so its views can be read straight after.
        supportFragmentManager.beginTransaction().add(android.R.id.content, UserFragment()).commitNow()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Finds by id across the whole window, which includes the hosted fragment's views.
     */
    private fun FragmentActivity.text(id: Int) = window.decorView.text(id)

    private fun FragmentActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun FragmentActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Looks up a text of the current language by its string id.
     */
    private fun language(id: String) = LanguageService.GetLanguageById(id)

    @Test
    fun theUserScreenShowsTheUserAndLogsOutToTheLoginScreen() {
        // Membership is set on the server before login, so the login answer carries it.
        accounts.users.getValue("ann@mail.example").apply { vip = true; expiration = "2030-06-30" }
        UserScreens.logIn("ann@mail.example", "secret1")
        val screen = userScreen()

        assertEquals("Ann", screen.text(R.id.mUserName))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.mVipUser).visibility)
        // GregorianCalendar months start at 0, so 5 is June: the expected text is 2030-06-30 in
        // the default locale's date style.
        val until = DateFormat.getDateInstance().format(GregorianCalendar(2030, 5, 30).time)
        assertEquals(String.format(language("IDS_DESKTOPCAL_PAY_RENEW_SUBTITLE2"), until), screen.text(R.id.mExpirationTime))
        assertEquals(language("IDS_DESKTOPCAL_PAY_RENEW_TITLE"), screen.text(R.id.mUpgrade))

        screen.click(R.id.mExitAccount)
        // The dialog's OK is its negative button.
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // Confirming ends the screen and opens the login screen with the session cleared.
        assertTrue(screen.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(LoginService.isLogin)
        assertNull(LoginService.userName)
        // Logged out, the membership's end is no longer shown
        assertEquals(language("IDS_DESKTOPCAL_PAY_UPGRADE_SUBTITLE"), userScreen().text(R.id.mExpirationTime))
    }

    @Test
    fun aNewNicknameReachesTheServerAndTheUserScreenAndAnEmptyOneIsRefused() {
        UserScreens.logIn("ann@mail.example", "secret1")
        val screen = userScreen()
        screen.click(R.id.mUserAccount)
        val settings = UserScreens.openNext(AccountSettingActivity::class.java)
        // The settings screen shows the account's e-mail and its login type.
        assertEquals("ann@mail.example", settings.text(R.id.mUserAccount))
        assertEquals(language("IDS_XIDARYS_USERSETTING_TYPE_EMAIL"), settings.text(R.id.mLoginType))
        settings.click(R.id.mNickName)
        val change = UserScreens.openNext(ChangeNicknameActivity::class.java)
        assertEquals("Ann", change.findViewById<EditText>(R.id.inputNickname).text.toString())

        change.type(R.id.inputNickname, "")
        change.click(R.id.mChangeNickname)
        // An empty nickname gets a refusal tip, and the server's record stays Ann.
        UserScreens.waitForTip(language("IDS_XIDARYS_CHAGENICKNAME_TO_SHART"))
        assertEquals("Ann", accounts.users.getValue("ann@mail.example").nickname)

        change.type(R.id.inputNickname, "Annie")
        change.click(R.id.mChangeNickname)
        UserScreens.waitForTip(language("IDS_XIDARYS_CHAGENICKNAME_SUCCEED"))
        // A valid nickname changes the server, the login state, the open settings screen and the
        // user screen beneath it.
        assertEquals("Annie", accounts.users.getValue("ann@mail.example").nickname)
        assertEquals("Annie", LoginService.userName)
        assertEquals("Annie", settings.text(R.id.mNickNameText))
        assertEquals("Annie", screen.text(R.id.mUserName))
    }

    @Test
    fun theNewPasswordLogsInAndAMismatchIsRefused() {
        UserScreens.logIn("ann@mail.example", "secret1")
        userScreen().click(R.id.mUserAccount)
        UserScreens.openNext(AccountSettingActivity::class.java).click(R.id.mChangePassWord)
        val change = UserScreens.openNext(ChangePasswordActivity::class.java)

        change.type(R.id.mInputPasswordOld, "secret1")
        change.type(R.id.mInputPasswordNew, "secret2")
        change.type(R.id.mInputPasswordNew2, "secret3")
        change.click(R.id.mInputRegisterButton)
        // The two new passwords differ, so the change is refused with a tip.
        UserScreens.waitForTip(language("IDS_XIDARYS_CHAGEPWD_NEWPASSWORD_DIFF"))

        // Once the second entry matches the first, the same form goes through.
        change.type(R.id.mInputPasswordNew2, "secret2")
        change.click(R.id.mInputRegisterButton)
        UserScreens.waitForTip(language("IDS_XIDARYS_CHAGEPWD_SUCCEED"))

        LoginService.userLogout()
        // Logging in again with the new password shows that the server took it.
        UserScreens.logIn("ann@mail.example", "secret2")
        assertTrue(LoginService.isLogin)
    }

    @Test
    fun multiDeviceCopiesTheLinkAndAboutShowsTheVersionAndOpensAgreementAndPrivacy() {
        // Under Simplified Chinese, the texts below are read from LanguageService for that
        // language.
        UserScreens.useLocale(Locale.SIMPLIFIED_CHINESE)
        UserScreens.logIn("ann@mail.example", "secret1")
        val screen = userScreen()
        screen.click(R.id.mMutilLogin)
        UserScreens.openNext(MutilLoginActivity::class.java).click(R.id.mCopyWinLink)
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The copy button puts the link on the system clipboard, and a toast confirms it.
        assertEquals("https://www.journal-app.example", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(language("IDS_COMMON_TIPS_COPY_SUCC"), ShadowToast.getTextOfLatestToast())

        screen.click(R.id.mAboutUS)
        val about = UserScreens.openNext(AboutUsActivity::class.java)
        // The version text is checked literally, so it must change along with the app's version.
        assertEquals("1.11.46(3100310)", about.text(R.id.mVersion))
        about.findViewById<Button>(R.id.mUserAgreement).performClick()
        // openNext fails unless the started screen is the agreement screen.
        UserScreens.openNext(UserAgreementActivity::class.java)
        about.findViewById<Button>(R.id.mPrivacyPolicy).performClick()
        UserScreens.openNext(PrivacyPolicyActivity::class.java)
    }

    companion object {
        /**
         * Shuts the class's server, so the next class can start one at its own address.
         */
        @AfterClass
        @JvmStatic
        fun stop() = UserScreens.stopServing()
    }
}
