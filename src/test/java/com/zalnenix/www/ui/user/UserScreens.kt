package com.zalnenix.www.ui.user

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.zalnenix.www.lang.LanguageService
import java.util.Locale
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the user screens' tests share: the device language, and waiting for the servers' answers. */
object UserScreens {
    /** The language LanguageService picks at a first start on a device with this locale. */
    fun useLocale(locale: Locale) {
        Locale.setDefault(locale)
        LanguageService::class.java.getDeclaredField("curLanguageCode").apply { isAccessible = true }.set(LanguageService, null)
        LanguageService.mapLanguage.clear()
        LanguageService.init(RuntimeEnvironment.getApplication())
    }

    /** The text of the tip dialog (BaseMvpActivity.onShowTip) that shows next. */
    fun waitForTip(): String {
        var dialog: Dialog? = null
        waitFor { dialog = ShadowDialog.getLatestDialog()?.takeIf { it is MaterialDialog && it.isShowing }; dialog != null }
        return dialog!!.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString()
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
}
