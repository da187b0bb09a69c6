/*
 * Asks the launcher to pin one of the app's home-screen widgets and records which kind was
 * requested in shared mutable fields. Each request method checks the same gates in the same order:
 * API level 26 or higher, then launcher pin support, then the shortcut permission check. Failing
 * either of the first two shows a failure toast, and failing the third shows a dialog that can
 * open settings. When all three pass, the method sets its field, builds a broadcast PendingIntent
 * aimed at that widget's provider class and hands it to AppWidgetManager.requestPinAppWidget as
 * the success callback. finishPinWidget is separate and only shows a completion dialog with a
 * single button.
 */
package com.zalnenix.www

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.widget.Toast

import com.lxj.xpopup.core.BasePopupView
import com.muugi.shortcut.core.Shortcut

import com.lxj.xpopup.XPopup

import com.muugi.shortcut.setting.ShortcutPermission

/**
 * Calendar Widget Pin
 */
object CalendarWidgetPin {
    /**
     * Set to true by requestPinCalendarWidget just before its pin request. Nothing in this object
     * sets it back to false, so it stays true for as long as the object lives.
     */
    var pinCalendarWidget = false
    /**
     * Set to true by requestPinCalendarMiniWidget, and likewise never cleared here.
     */
    var pinCalendarMiniWidget = false
    /**
     * Set to true by requestPinTimetableWidget before its pin request.
     */
    var pinTimetableWidget = false
    /**
     * Set to true by requestPinCountdownListWidget before its pin request.
     */
    var pinCountdownListWidget = false
    /**
     * Holds the uniqueId from the latest requestPinCountdownWidget call that got past all three
     * gates. There is one slot only, so a second countdown request replaces the first id.
     */
    var pinCountdownWidgetUniqueId = ""
    /**
     * Holds the uniqueId from the latest requestPinNoteWidget call that got past all three gates,
     * in a single slot like the countdown id.
     */
    var pinNoteWidgetUniqueId = ""
    /**
     * Set to true by requestPinTodayWidget before its pin request.
     */
    var pinTodayWidget = false
    /**
     * Set to true by requestPinWeekWidget before its pin request.
     */
    var pinWeekWidget = false

    /**
     * Finish pin Calendar widget
     *
     * @param activity Activity
     */
    fun finishPinWidget(activity: Activity) {
        // A new dialog is built on each call and destroyed on dismiss, and a back press or an
        // outside touch also closes it. The trailing true hides the cancel button and the confirm
        // listener is empty, so the dialog only informs the user and triggers nothing.
        XPopup.Builder(activity)
            .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
            .asConfirm(
                activity.getString(R.string.widget_add_complete_title),
                activity.getString(R.string.widget_add_complete),
                activity.getString(R.string.widget_cancel),
                activity.getString(R.string.widget_confirm), {

                },
                null, true
            )?.show()
    }

    /**
     * Request pin Calendar mini widget
     *
     * @param activity Activity
     * @return Boolean
     */
    fun requestPinCalendarMiniWidget(activity: Activity): Boolean {
        // Stays false on every path except the one that actually submits the pin request.
        var result = false
        // isRequestPinAppWidgetSupported and requestPinAppWidget exist only from API 26 (Android
        // O), so older devices go straight to the failure toast below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, CalendarMiniProvider::class.java)
            // A launcher can refuse pinning even on API 26 or higher, so this check avoids sending
            // a request the launcher cannot show.
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                // The request goes ahead only when the shortcut permission is not denied (-1). A result
                // of -1 leads to the dialog offering to open settings instead.
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // Mutable, so the launcher's EXTRA_APPWIDGET_ID reaches the provider. With
                    // request code 0 and the same target class, repeated requests reuse one
                    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it rather than adding
                    // another. This broadcast goes to CalendarMiniProvider, which reads
                    // pinCalendarMiniWidget.
                    val successCallback = PendingIntent.getBroadcast(
                        activity, 0, Intent(activity, CalendarMiniProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Set before requestPinAppWidget because the callback broadcast arrives later
                    // and asynchronously, only after the user accepts. This order means the value
                    // is already set whenever that broadcast can arrive.
                    pinCalendarMiniWidget = true
                    // The null Bundle passes no extra options to the new widget. The call returns
                    // before the user answers the launcher's dialog.
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    // True means only that the request was sent. The user can still decline in the
                    // launcher dialog, and then the success callback is not sent.
                    result = true
                } else {
                    // The false argument keeps the cancel button, so the user chooses between
                    // dismissing the dialog and opening settings.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                // Opens the library's settings screen, but no pin request is made
                                // from here. After granting the permission, the user has to start
                                // the pin action again.
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                // Shows the same text as the API-level failure below, so the user cannot tell the
                // two failures apart.
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Reached only on devices below API 26.
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        // False for an old API level, for a launcher without pin support, and for the denied-permission
        // dialog path.
        return result
    }

    /**
     * Request pin Calendar widget
     *
     * @param activity Activity
     * @return Boolean
     */
    fun requestPinCalendarWidget(activity: Activity): Boolean {
        // Follows the same gate order, outcomes and return rule as requestPinCalendarMiniWidget,
        // but targets CalendarProvider.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, CalendarProvider::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // The Intent names CalendarProvider explicitly, so this PendingIntent stays
                    // distinct from the other providers' intents even though they all use request
                    // code 0. A repeated calendar request reuses this one through
                    // FLAG_UPDATE_CURRENT.
                    val successCallback = PendingIntent.getBroadcast(
                        activity, 0, Intent(activity, CalendarProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    // Written only on this path, so the dialog and toast branches leave the flag
                    // as it was.
                    pinCalendarWidget = true
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    result = true
                } else {
                    // Only a PERMISSION_DENIED result leads here, and every other result from the
                    // check lets the request go ahead.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        // False on every path except a submitted request, and it says nothing about whether the
        // user finally added the widget.
        return result
    }

    /**
     * Request pin countdown widget
     *
     * @param activity Activity
     * @param uniqueId String
     * @return Boolean
     */
    fun requestPinCountdownWidget(activity: Activity, uniqueId: String): Boolean {
        // uniqueId is stored as given, without any check.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, CountdownProvider::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                // A denied permission leaves pinCountdownWidgetUniqueId unchanged, so an id from
                // an earlier request may still be held there.
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // The callback Intent carries no extras, only the target component, so nothing
                    // identifies which countdown was requested.
                    val successCallback = PendingIntent.getBroadcast(
                        activity, 0, Intent(activity, CountdownProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    // The id is passed through this shared field because the broadcast Intent
                    // cannot carry it. Setting the field before the request means the id is in
                    // place whenever the callback arrives.
                    pinCountdownWidgetUniqueId = uniqueId
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    // True only means the request was sent to the launcher.
                    result = true
                } else {
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                // The launcher has no pin support, so the stored id is left unchanged.
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            // The device is below API 26, so the stored id is left unchanged.
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        return result
    }

    /**
     * Request pin note widget
     *
     * @param activity Activity
     * @param uniqueId String
     * @return Boolean
     */
    fun requestPinNoteWidget(activity: Activity, uniqueId: String): Boolean {
        // Follows the same flow as requestPinCountdownWidget, but targets NoteProvider and stores
        // its id in pinNoteWidgetUniqueId.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, NoteProvider::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // The explicit NoteProvider component keeps this PendingIntent separate from
                    // the countdown one, even though both use request code 0.
                    val successCallback = PendingIntent.getBroadcast(
                        activity, 0, Intent(activity, NoteProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Like the countdown id, this id is passed through the shared field because
                    // the Intent has no extras. Two note requests in a row leave only the second
                    // id.
                    pinNoteWidgetUniqueId = uniqueId
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    // The user may still cancel in the launcher dialog, and the stored id is not
                    // cleared in that case.
                    result = true
                } else {
                    // The stored note id is not touched on this path.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        // True only after the request was sent.
        return result
    }

    /**
     * Request pin countdown list widget
     *
     * @param activity Activity
     * @return Boolean
     */
    fun requestPinCountdownListWidget(activity: Activity): Boolean {
        // Follows the same flow as requestPinCalendarMiniWidget, targeting CountdownListProvider
        // with a boolean flag instead of an id.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, CountdownListProvider::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // The explicit component gives this PendingIntent its own identity even though
                    // the request code 0 is shared.
                    val successCallback = PendingIntent.getBroadcast(
                        activity, 0, Intent(activity, CountdownListProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    // Set before the request so the flag is already true when the provider's
                    // callback broadcast can arrive.
                    pinCountdownListWidget = true
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    // The user can still decline in the launcher dialog afterwards.
                    result = true
                } else {
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                // The launcher does not support pinning.
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        // False on the toast and dialog paths.
        return result
    }

    /**
     * Request pin timetable widget
     *
     * @param activity Activity
     * @return Boolean
     */
    fun requestPinTimetableWidget(activity: Activity): Boolean {
        // Follows the same flow as requestPinCalendarMiniWidget, targeting TimetableProvider.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, TimetableProvider::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // Request code 0 is shared with every other method in this object. The
                    // explicit TimetableProvider component keeps this PendingIntent separate from
                    // theirs, and FLAG_UPDATE_CURRENT means a repeated timetable request reuses
                    // it.
                    val successCallback = PendingIntent.getBroadcast(
                        activity,
                        0,
                        Intent(activity, TimetableProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Set before the request so the flag is in place before the callback broadcast
                    // can arrive.
                    pinTimetableWidget = true
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    result = true
                } else {
                    // The flag is left untouched when the permission is denied.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        // True means the request was sent, not that the widget was added.
        return result
    }

    /**
     * Request pin today widget
     *
     * @param activity Activity
     * @return Boolean
     */
    fun requestPinTodayWidget(activity: Activity): Boolean {
        // Follows the same flow as requestPinCalendarMiniWidget, targeting TodayProvider.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, TodayProvider::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // The Intent's only distinguishing part is the TodayProvider component, which
                    // keeps this PendingIntent apart from the others that use request code 0.
                    val successCallback = PendingIntent.getBroadcast(
                        activity,
                        0,
                        Intent(activity, TodayProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Set before requestPinAppWidget so the value is ready when the callback
                    // arrives after the user accepts.
                    pinTodayWidget = true
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    result = true
                } else {
                    // The flag stays as it was on this path.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        // False for the toast and dialog paths, and true only once the request has been sent.
        return result
    }

    /**
     * Request pin week widget
     *
     * @param activity Activity
     * @return Boolean
     */
    fun requestPinWeekWidget(activity: Activity): Boolean {
        // Follows the same flow as requestPinCalendarMiniWidget, targeting WeekProvider.
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
            val componentName = ComponentName(activity, WeekProvider::class.java)
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                if(ShortcutPermission.check(activity) != ShortcutPermission.PERMISSION_DENIED) {
                    // The explicit WeekProvider component separates this PendingIntent from the
                    // others that use request code 0.
                    val successCallback = PendingIntent.getBroadcast(
                        activity,
                        0,
                        Intent(activity, WeekProvider::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Set before the request, and never reset within this object.
                    pinWeekWidget = true
                    appWidgetManager.requestPinAppWidget(componentName, null, successCallback)
                    result = true
                } else {
                    // The flag stays as it was on this path.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(true).dismissOnTouchOutside(true).isDestroyOnDismiss(true)
                        .asConfirm(
                            null,
                            activity.getString(R.string.widget_permission_check),
                            activity.getString(R.string.widget_cancel),
                            activity.getString(R.string.widget_open_setting), {
                                Shortcut.singleInstance.openSetting(activity)
                            }, null, false
                        )?.show()
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.widget_add_failed), Toast.LENGTH_SHORT).show()
        }
        // Returns true only after the request to the launcher was sent.
        return result
    }
}
