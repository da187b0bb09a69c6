// Stand-in for the shortcut library (not served here): whether the app may put shortcuts on the
// home screen, read from the launcher's INSTALL_SHORTCUT permission.
package com.muugi.shortcut.setting

import android.content.Context
import android.content.pm.PackageManager

object ShortcutPermission {
    const val PERMISSION_GRANTED = 0
    const val PERMISSION_DENIED = -1

    fun check(context: Context): Int {
        val state = context.checkSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT")
        return if (state == PackageManager.PERMISSION_GRANTED) PERMISSION_GRANTED else PERMISSION_DENIED
    }
}
