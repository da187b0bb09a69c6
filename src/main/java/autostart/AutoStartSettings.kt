/*
 * Walks a fixed list of settings activities in order and launches the first one that resolves and
 * starts, returning whether any did; each call starts again from the top.
 */
package autostart

import android.app.Activity
import android.content.ComponentName
import android.content.Intent

/**
 * Opens the phone maker's auto-start screen, where the user lets the app start in the background.
 */
object AutoStartSettings {
    /**
     * The first entry that resolves and starts wins; two entries share one package and act as
     * fallbacks for each other.
     */
    private val screens = listOf(
        ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        ComponentName("com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        ComponentName("com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity"),
        ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
        ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
        ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")
    )

    /**
     * True when one of the known auto-start screens is there and was opened.
     */
    fun open(activity: Activity): Boolean {
        for (component in screens) {
            val intent = Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Null when the component is not installed, so screens missing on this device are
            // skipped without a launch attempt.
            if (intent.resolveActivity(activity.packageManager) != null) {
                try {
                    // A resolved screen can still refuse to start; the exception is swallowed and
                    // the next entry is tried.
                    activity.startActivity(intent)
                    return true
                } catch (e: Exception) {
                }
            }
        }
        return false
    }
}
