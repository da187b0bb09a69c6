package com.zalnenix.www.ui.user

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.zalnenix.www.R
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.account.LoginActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.AccountArea
import stubserver.Area
import stubserver.StandInServer
import stubserver.UserArea

/**
 * What the user screens' tests share: the device language, a login through the login screen, the
 * screens a test opens (ended after it, so their presenters leave the EventBus), their tips, and
 * waiting for the servers' answers.
 */
object UserScreens {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    val accounts = AccountArea()
    val users = UserArea(accounts)
    private var server: StandInServer? = null

    /** Starts the stand-in server once for a test class: [first]'s areas, then the user and account areas. */
    fun serve(vararg first: Area) {
        server = server ?: StandInServer().apply { areas += listOf(*first, users, accounts) }.start()
    }

    /** Ends the class's server, so that the next class starts its own. */
    fun stopServing() {
        server?.shutdown()
        server = null
    }

    /** The language LanguageService picks at a first start on a device with this locale. */
    fun useLocale(locale: Locale) {
        Locale.setDefault(locale)
        LanguageService::class.java.getDeclaredField("curLanguageCode").apply { isAccessible = true }.set(LanguageService, null)
        LanguageService.mapLanguage.clear()
        LanguageService.init(app)
    }

    /** Logs in on the login screen, online, as a user would. */
    fun logIn(email: String, password: String) {
        val net = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.inputUserName).setText(email)
        login.findViewById<EditText>(R.id.inputPassword).setText(password)
        login.findViewById<View>(R.id.emailLogin).performClick()
        waitFor { login.isFinishing }
        shadowOf(app).clearNextStartedActivities()
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    /** Opens the screen the app started last, with the intent it was started with. */
    fun <T : Activity> openNext(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    fun closeAll() {
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    /** Waits for the tip dialog (BaseMvpActivity.onShowTip) that says [text], and closes it. */
    fun waitForTip(text: String) {
        val message = com.afollestad.materialdialogs.R.id.md_text_message
        waitFor {
            val dialog = ShadowDialog.getLatestDialog()
            (dialog is MaterialDialog && dialog.isShowing && dialog.findViewById<TextView>(message).text.toString() == text)
                .also { if (it) dialog.dismiss() }
        }
    }

    /**
     * Installs WeChat as the WeChat SDK finds it: the package signed with the certificate the SDK
     * checks (WXApiImplComm), naming its pay entry in its meta-data.
     */
    fun installWechat() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(WECHAT_CERTIFICATE))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
            }
        })
    }

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private const val WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
}
