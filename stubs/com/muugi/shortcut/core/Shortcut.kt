// Stand-in for the shortcut library (not served here): opens the screen where the user lets the
// app put shortcuts and widgets on the home screen.
package com.muugi.shortcut.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class Shortcut private constructor() {
    companion object {
        val singleInstance: Shortcut by lazy { Shortcut() }
    }

    fun openSetting(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        )
    }
}
