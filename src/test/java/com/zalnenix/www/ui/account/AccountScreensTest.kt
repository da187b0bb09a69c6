/*
 * Drives the login, register, password-reset, WeChat, Google and privacy screens by typing into
 * fields and clicking. It then waits on the main looper until a tip dialog shows or the login
 * screen finishes. All requests reach the server kept in the companion. That server's AccountArea
 * holds users and the codes it sent, so a test can seed a user directly or read a code back. A
 * finished login is confirmed by the next started activity and LoginService's state, and every
 * screen opened is destroyed after the test.
 */
package com.zalnenix.www.ui.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zalnenix.www.MainActivity
import com.zalnenix.www.R
import com.zalnenix.www.base.control.VerifyButton
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.wxapi.WXEntryActivity
import java.util.Base64
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.AccountArea
import stubserver.StandInServer

/**
 * The account screens' jobs, each from the screen's own start, against the stand-in account
 * server. The Retrofit factories take the server's address once, so the class keeps one server.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LanguageService.init(app)
        // online: the active network reaches the internet
        val net = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        started() // the server, before the first request
    }

    /**
     * Every controller opened, so tearDown can take each screen down in turn.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Ends the screens, so their presenters leave the EventBus. */
    @After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Builds the screen with the optional intent, takes it through create, start and resume, and
     * records its controller.
     */
    private inline fun <reified T : Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().also { opened += it }.get()

    /**
     * Alternates idling the main looper with a 20 ms sleep, giving work outside the main thread
     * time to post its results. It runs up to 250 rounds, about 5 s of sleeping, and returns as
     * soon as done holds. Otherwise the failure lists the texts of every dialog shown.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what; dialogs shown: " + ShadowDialog.getShownDialogs().map { texts(it.window!!.decorView) })
    }

    /**
     * Collects the text of every TextView in the tree, depth first in child order; other leaf
     * views add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /** Waits for the screen's tip (a dialog) that holds [text]. */
    private fun awaitTip(text: String) =
        idleUntil("the tip \"$text\"") { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains(text) } == true }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Takes the next started activity off the application's queue, so each call sees a later
     * start; it returns null when none is left.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Seeds the user straight into the server's area without registering. The uid is "f" plus the
     * user count before the insert, so the first user is "f0".
     */
    private fun register(email: String, password: String) {
        area.users[email] = AccountArea.User(email, password, "Nick", "f${area.users.size}", 1)
    }

    /**
     * The login screen finishing signals success; the started MainActivity and LoginService's
     * state then confirm it.
     */
    private fun awaitLogin(login: Activity, email: String) {
        idleUntil("the login") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted())
        assertTrue(LoginService.isLogin)
        assertEquals(email, LoginService.userEmail)
    }

    @Test
    fun emailLoginHoldsTheUserAndOpensTheMainScreenAndAWrongPasswordStays() {
        register("ann@mail.example", "secret")
        val login = open<LoginActivity>()
        login.type(R.id.inputUserName, "ann@mail.example")
        login.type(R.id.inputPassword, "wrong")
        // A wrong password shows a tip and keeps the screen open.
        login.click(R.id.emailLogin)
        awaitTip("Wrong password")
        assertFalse(login.isFinishing)

        login.type(R.id.inputPassword, "secret")
        login.click(R.id.emailLogin)
        awaitLogin(login, "ann@mail.example")
        // The logged-in uMid is the uid the area gave the user.
        assertEquals(area.users["ann@mail.example"]!!.uid, LoginService.uMid)
        assertEquals(ELoginType.Email, LoginService.type)
    }

    @Test
    fun registerSendsACodeAndRefusesAWrongOne() {
        val screen = open<RegisterActivity>()
        screen.type(R.id.inputUserName, "bob@mail.example")
        screen.click(R.id.inputVerifyCodeButton)
        awaitTip("Verification code sent")
        val button = screen.findViewById<VerifyButton>(R.id.inputVerifyCodeButton)
        // Right after sending, the button reads "60s " with a trailing space and is disabled.
        assertEquals("60s ", button.text.toString())
        assertFalse(button.isEnabled)
        // The code the area sent for this address.
        val code = area.registerCodes.getValue("bob@mail.example")

        screen.type(R.id.inputPassword, "pw1")
        screen.type(R.id.inputNickname, "Bob")
        // Picks one of two fixed codes so that it is sure to differ from the real one.
        screen.type(R.id.inputVerifyCode, if (code == "000000") "111111" else "000000")
        screen.click(R.id.inputRegisterButton)
        awaitTip("Wrong verification code")
        // A refused code stores no user.
        assertNull(area.users["bob@mail.example"])

        screen.type(R.id.inputVerifyCode, code)
        screen.click(R.id.inputRegisterButton)
        awaitTip("Registered")
        assertEquals(listOf("pw1", "Bob"), area.users.getValue("bob@mail.example").run { listOf(password, nickname) })
    }

    @Test
    fun anInvalidAddressLeavesTheVerifyCodeButtonUsable() {
        // With an address that is not an e-mail address, both screens leave the button enabled
        // after the click; the class name labels whichever one fails.
        for (screen in listOf(open<RegisterActivity>(), open<ForgotPasswordActivity>())) {
            screen.type(R.id.inputUserName, "bob")
            screen.click(R.id.inputVerifyCodeButton)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.javaClass.simpleName, screen.findViewById<VerifyButton>(R.id.inputVerifyCodeButton).isEnabled)
        }
    }

    @Test
    fun forgotPasswordSetsTheNewPasswordWhichLogsInWhereTheOldNoLongerDoes() {
        register("cy@mail.example", "old")
        val screen = open<ForgotPasswordActivity>()
        screen.type(R.id.inputUserName, "cy@mail.example")
        screen.click(R.id.inputVerifyCodeButton)
        awaitTip("Verification code sent")
        screen.type(R.id.inputPassword, "new")
        screen.type(R.id.inputPassword2, "new")
        // The reset code the area sent for this address.
        screen.type(R.id.inputVerifyCode, area.retrieveCodes.getValue("cy@mail.example"))
        screen.click(R.id.inputFindPasswordButton)
        awaitTip("Password reset")

        // Logging in afterwards shows the reset took effect on the server: the old password is
        // refused and the new one works.
        val login = open<LoginActivity>()
        login.type(R.id.inputUserName, "cy@mail.example")
        login.type(R.id.inputPassword, "old")
        login.click(R.id.emailLogin)
        awaitTip("Wrong password")
        login.type(R.id.inputPassword, "new")
        login.click(R.id.emailLogin)
        awaitLogin(login, "cy@mail.example")
    }

    @Test
    fun wechatLoginSaysWhenWechatIsMissingAndLogsInWithTheCodeWechatSends() {
        val without = open<LoginActivity>()
        // Without the WeChat package installed the button is hidden, yet a click still reaches its
        // handler and shows a tip.
        assertEquals(View.GONE, without.findViewById<Button>(R.id.wechatLogin).visibility)
        without.click(R.id.wechatLogin)
        awaitTip("WeChat is not installed")

        // With a package installed under WeChat's name and certificate, a freshly opened login
        // screen shows the button.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(WECHAT_CERTIFICATE))
        })
        val login = open<LoginActivity>()
        assertEquals(View.VISIBLE, login.findViewById<Button>(R.id.wechatLogin).visibility)
        login.click(R.id.wechatLogin)
        // The click starts an activity in WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)

        // WeChat's answer: the authorization code, sent through the SDK's channel to WXEntryActivity
        val bundle = Bundle().also { SendAuth.Resp().apply { code = "wx-code-1" }.toBundle(it) }
        // The SDK's send starts an activity in the app's own package, carrying the bundle that
        // holds the code.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            this.bundle = bundle
        })
        // The token extra is added to that started intent before WXEntryActivity opens with it.
        val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = open<WXEntryActivity>(answer)
        // WXEntryActivity passes the answer on and finishes at once; the login screen opened
        // earlier is the one that completes.
        assertTrue(entry.isFinishing)
        // The expected address is "wechat:" followed by the code that was sent.
        awaitLogin(login, "wechat:wx-code-1")
        assertEquals(ELoginType.Wechat, LoginService.type)
    }

    @Test
    fun googleLoginSendsTheSignInResultsTokenToTheServer() {
        val login = open<LoginActivity>()
        login.click(R.id.googleLogin)
        // The click starts the sign-in activity for a result, which is answered by hand below.
        val signIn = shadowOf(login).nextStartedActivityForResult
        val claims = """{"sub":"g1","email":"gail@gmail.example","name":"Gail"}"""
        // The token has three dot-separated parts, the middle one being the URL-safe Base64 of the
        // claims, so its subject, e-mail and name can be read from it.
        val token = "e30." + Base64.getUrlEncoder().encodeToString(claims.toByteArray()) + ".sig"
        val account = GoogleSignInAccount.zaa("g1", token, "gail@gmail.example", "Gail", null, null, null,
            Long.MAX_VALUE / 1000, "g1", emptySet())
        // The result intent carries the account and a success status under the keys the sign-in
        // API reads.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent()
            .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        awaitLogin(login, "gail@gmail.example")
        // The user name matches the signed-in account's name.
        assertEquals("Gail", LoginService.userName)
    }

    @Test
    fun privacyConsentShowsOnTheFirstLoginScreenLinksTheTextsAndIsKeptAfterOk() {
        val login = open<LoginActivity>()
        // The consent popup is shown by the first login screen and is found by its tag.
        val popup = login.supportFragmentManager.findFragmentByTag("PopupPrivacyPolicyFragment") as DialogFragment
        val content = popup.requireView().findViewById<TextView>(R.id.mContentText)
        // Pairs the text each ClickableSpan covers with the span itself, so the test can check the
        // linked words and click the link.
        val spans = (content.text as Spanned).let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).map { t.subSequence(t.getSpanStart(it), t.getSpanEnd(it)).toString() to it } }
        assertEquals(listOf("Privacy Policy"), spans.map { it.first })
        spans[0].second.onClick(content)
        // The link started the privacy screen, which is opened here with the intent that was
        // started.
        val privacy = open<PrivacyPolicyActivity>(shadowOf(app).nextStartedActivity)
        assertTrue(privacy.findViewById<TextView>(R.id.contentText).text.contains("1. What we keep\n\nYour e-mail"))

        login.click(R.id.userAgreement)
        val agreement = open<UserAgreementActivity>(shadowOf(app).nextStartedActivity)
        assertTrue(agreement.findViewById<TextView>(R.id.contentText).text.startsWith("Terms of Use\n\nPlease read our terms of use."))

        // OK stores the consent and removes the popup; a login screen opened later no longer adds
        // it.
        popup.requireView().findViewById<Button>(R.id.mOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PrivacyPolicyDB.getReadPrivacyPolicy())
        assertNull(login.supportFragmentManager.findFragmentByTag("PopupPrivacyPolicyFragment"))
        assertNull(open<LoginActivity>().supportFragmentManager.findFragmentByTag("PopupPrivacyPolicyFragment"))
    }

    /**
     * The area lives for the whole class, so users and codes from one test remain for the next;
     * each test works with its own address.
     */
    companion object {
        private val area = AccountArea()
        private var server: StandInServer? = null

        /**
         * Returns the running server, starting it with the area on first use, so later tests reuse
         * the address the Retrofit factories took.
         */
        fun started() = server ?: StandInServer().apply { areas += area }.start().also { server = it }

        @AfterClass
        @JvmStatic
        fun stop() {
            // Runs once, after the last test of the class.
            server?.shutdown()
        }

        /** WeChat's signing certificate, which the WeChat SDK checks on the installed package. */
        private const val WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
