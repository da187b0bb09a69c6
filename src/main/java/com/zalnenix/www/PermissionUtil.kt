/*
 * Pairs app permissions with openers that launch their system settings screens and with checks
 * that read their current state. Below the API level that has a dedicated screen, the alarm and
 * notification openers fall back to the app details page, and the alarm check answers true.
 * Openers return nothing, so the new state is known only by calling a check again.
 */
package com.zalnenix.www

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Opens the system screens behind the app's permissions and answers their current state.
 */
object PermissionUtil {
    fun openAlarmSettings(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageUri(activity)))
        } else {
            openAppSettings(activity)
        }
    }

    /**
     * Before Android 12, exact alarms need no grant, so this short-circuits to true; from S on,
     * canScheduleExactAlarms gives the user's setting.
     */
    fun checkAlarmPermission(context: Context): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
    }

    fun openAppSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(activity)))
    }

    fun openSysSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
    }

    fun openNotificationSettings(activity: Activity) {
        // The per-app notification screen exists from O on and takes the package as an extra
        // rather than as a data URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            activity.startActivity(intent)
        } else {
            openAppSettings(activity)
        }
    }

    fun checkNotificationPermission(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun requestIgnoreBatteryOptimizations(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, packageUri(activity)))
    }

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Gives, for example, package:com.example.app, the data form these settings intents use to
     * pick the app.
     */
    private fun packageUri(context: Context): Uri = Uri.parse("package:" + context.packageName)
}
