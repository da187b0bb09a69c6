/*
 * Opens the new-phone notice once per button. Popup shows the notice over the activity's window
 * and sets the window's alpha to 0.4, and the test reaches the notice through the static
 * popWindow. A click on the button, followed by an idle main looper, must close the notice and
 * restore alpha 1.
 */
package com.zalnenix.www

import android.app.Activity
import android.os.Looper
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The new-phone notice on a test-hosted activity: it shows over the dimmed screen, and each button dismisses it. */
@RunWith(RobolectricTestRunner::class)
class NewPhoneUserWindowTest {
    @Test
    fun theNoticeShowsAndEachButtonDismissesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A fresh popup is opened in each round because the previous one was dismissed.
        for (button in listOf(R.id.mNewPhoneUserOk, R.id.mNewPhoneUserClose)) {
            NewPhoneUserWindow.Popup(activity.window, activity.window.decorView)
            val popup = NewPhoneUserWindow.popWindow!!
            assertTrue(popup.isShowing)
            assertEquals(0.4f, activity.window.attributes.alpha)

            popup.contentView.findViewById<ImageButton>(button).performClick()
            // Runs whatever the click posted before the checks are made.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(popup.isShowing)
            assertEquals(1f, activity.window.attributes.alpha)
        }
    }
}
