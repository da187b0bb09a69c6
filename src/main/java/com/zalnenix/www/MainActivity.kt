/*
 * Hosts the Flutter UI and answers calls from Dart on one method channel, sending each method name
 * to a permission, widget-pinning, push, transform or system-calendar helper. A saved
 * auto_import_syscal flag decides whether a calendar content observer runs: Dart sets it through
 * setAutoImportSyscal, onCreate reads it at start, and update reads it again when a syscalChanged
 * message arrives. Launch intents that carry a payload wake the screen over the lock screen, and a
 * reminder notification tap is passed on through the channel. The activity registers with
 * ConcreteSubject in onCreate and unregisters in onDestroy, and update reacts to widget-added and
 * calendar-changed messages.
 */
package com.zalnenix.www

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import autostart.AutoStartSettings
import callback.ResultCallback
import channel.ChannelReader
import com.zalnenix.www.push.PushUtil
import com.zalnenix.www.systemcal.CalendarContentObserver
import com.zalnenix.www.systemcal.SysEventUtil
import com.zalnenix.www.transform.TransformUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.Timer
import java.util.TimerTask

/**
 * Implements Observer so that, once registered with ConcreteSubject, MessageEvents are delivered
 * to update.
 */
class MainActivity: FlutterActivity(), Observer {
    companion object {
        /**
         * Channel name handed to ResultCallback together with the engine's binary messenger in
         * configureFlutterEngine.
         */
        const val DKCALENDAR_CHANNEL = "com.zalnenix.www/methodchannel"
    }

    /**
     * Set only when the calendar permission is already held or has just been granted, and
     * registered for all events under CalendarContract.Events.CONTENT_URI.
     */
    private var calendarObserver: CalendarContentObserver? = null
    /**
     * Request code that links the calendar permission request in registerCalendarObserver to its
     * answer in onRequestPermissionsResult.
     */
    private var REQUEST_CODE_CALENDAR_PERMISSION = 101

    /**
     * Null until configureFlutterEngine runs, and afterwards passed to the PushUtil, TransformUtil
     * and SysEventUtil calls.
     */
    internal var methodChannel: ResultCallback? = null

    /**
     * Clears exactly the four window flags that turnScreenOn adds and, on API 27 and up, the
     * matching activity settings, so the window no longer shows over the lock screen or keeps the
     * screen lit.
     */
    private fun turnScreenOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false)
            setTurnScreenOn(false)
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
    }

    /**
     * On API 27 and up it uses setShowWhenLocked and setTurnScreenOn, and on every version it also
     * adds the window flags, so the activity shows over the lock screen, turns the display on and
     * keeps it on while it is visible.
     */
    private fun turnScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Builds the channel before the handler is attached, because several branches below pass
        // methodChannel on to helpers.
        methodChannel = ResultCallback(flutterEngine.dartExecutor.binaryMessenger, DKCALENDAR_CHANNEL)

        // Unknown method names get notImplemented; the other branches reply with success only
        // where they return a value.
        methodChannel!!.setMethodCallHandler { call, result ->
            when (call.method){
                "openAlarmSettings" -> {
                    PermissionUtil.openAlarmSettings(this)
                }
                "checkNeedTransform" -> {
                    // A missing "force" argument counts as false.
                    val force = call.argument<Boolean>("force") ?: false
                    result.success(TransformUtil.checkNeedTransform(this, methodChannel, force))
                }
                "exitApp" -> {
                    // Ends the process at once, so no reply is sent to Dart.
                    System.exit(0)
                }
                "supportUs" -> {
                    supportUs()
                }
                "checkAlarmPermission" -> {
                    // Below API 31 exact alarms need no permission, so this answers true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        result.success(PermissionUtil.checkAlarmPermission(this))
                    } else {
                        result.success(true)
                    }
                }
                "openAppSettings" -> {
                    PermissionUtil.openAppSettings(this)
                }
                "setAutoImportSyscal" -> {
                    val authImport = call.argument<Boolean>("auto") ?: false
                    setAutoImportSyscal(authImport)
                }
                "openSysSettings" -> {
                    PermissionUtil.openSysSettings(this)
                }
                "openNotificationSettings" -> {
                    PermissionUtil.openNotificationSettings(this)
                }
                "pinCalendarWidget" -> {
                    CalendarWidgetPin.requestPinCalendarWidget(this)
                }
                "pinCalendarMiniWidget" -> {
                    CalendarWidgetPin.requestPinCalendarMiniWidget(this)
                }
                "pinWeekWidget" -> {
                    CalendarWidgetPin.requestPinWeekWidget(this)
                }
                "pinTodayWidget" -> {
                    CalendarWidgetPin.requestPinTodayWidget(this)
                }
                "pinTimetableWidget" -> {
                    CalendarWidgetPin.requestPinTimetableWidget(this)
                }
                "pinCountdownWidget" -> {
                    // A missing uniqueId becomes an empty string before it is passed to the pin
                    // request.
                    val uniqueId = call.argument<String>("uniqueId") ?: ""
                    CalendarWidgetPin.requestPinCountdownWidget(this, uniqueId)
                }
                "pinCountdownListWidget" -> {
                    CalendarWidgetPin.requestPinCountdownListWidget(this)
                }
                "pinNoteWidget" -> {
                    // Reads the same "uniqueId" key as the countdown widget, stored here under the
                    // name slot.
                    val slot = call.argument<String>("uniqueId") ?: ""
                    CalendarWidgetPin.requestPinNoteWidget(this, slot)
                }
                "registerForXiaoMiNotifications" -> {
                    PushUtil.registerForXiaoMiNotifications(this, methodChannel)
                }
                "registerForHonorNotifications" -> {
                    PushUtil.registerForHonorNotifications(this, methodChannel)
                }
                "registerForOppoNotifications" -> {
                    PushUtil.registerForOppoNotifications(this, methodChannel)
                }
                "registerForVivoNotifications" -> {
                    PushUtil.registerForVivoNotifications(this, methodChannel)
                }
                "joinQQGroup" -> {
                    val key = call.argument<String>("key") ?: ""
                    CommonUtil.joinQQGroup(this, key)
                }
                "openBatterySettings" -> {
                    PermissionUtil.requestIgnoreBatteryOptimizations(this)
                }
                "checkNotificationPermission" -> {
                    result.success(PermissionUtil.checkNotificationPermission(this))
                }
                "checkIgnoreBatteryOptimization" -> {
                    result.success(PermissionUtil.isIgnoringBatteryOptimizations(this))
                }
                "turnScreenOff" -> {
                    turnScreenOff()
                }
                "syncSysCalendar" -> {
                    // A safe cast: if the arguments are not a map, null is passed on to
                    // syncSysCalendar.
                    val calendarData = call.arguments as? Map<String, Any>
                    SysEventUtil.syncSysCalendar(this, methodChannel, calendarData)
                }
                "openLaunchSettings" -> {
                    // AutoStartSettings.open returns false when it could not open an auto-start
                    // screen, and the app settings page is opened in its place.
                    if (!AutoStartSettings.open(this)) {
                        PermissionUtil.openAppSettings(this)
                    }
                }
                "getChannel" -> {
                    // Falls back to "dkcalendar" when ChannelReader finds no channel for the
                    // application.
                    result.success(ChannelReader.getChannel(application) ?: "dkcalendar")
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if (bundle != null) {
            // TextUtils.isEmpty treats both null and "" as empty, so only a payload with text
            // wakes the screen.
            val payload = bundle.getString("payload", null)
            if (!TextUtils.isEmpty(payload)) {
                turnScreenOn()
            }
            val notificationJson = bundle.getString("notification", "")
            // On a fresh launch the tap is reported after a 1000 ms delay on a Timer thread; the
            // task cancels its Timer after one run and moves the call back to the UI thread.
            // onNewIntent reports it at once instead.
            if (notificationJson == "reminder") {
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        runOnUiThread{
                            PushUtil.onNotificationTap(methodChannel)
                        }
                    }
                }, 1000)
            }
        }
        ConcreteSubject.register(this)
        //状态栏透明
        StatusBarUtil.setStatusBarTranslucent(this, true)
        // Starts the calendar observer at launch only if auto import was switched on earlier.
        if (SpUtil.getBoolean("auto_import_syscal", false, context)) {
            registerCalendarObserver()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from ConcreteSubject first, then removes the calendar observer, undoing both
        // registrations made in onCreate.
        ConcreteSubject.unRegister(this)
        unregisterCalendarObserver()
    }

    /**
     * Runs when a new intent reaches the activity while it is already running, and handles the
     * same payload and reminder extras as onCreate but without the delay.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val bundle = intent.extras
        if(bundle != null){
            val payload = bundle.getString("payload", null)
            if (!TextUtils.isEmpty(payload)) {
                turnScreenOn()
            }
            val notificationJson = bundle.getString("notification", "")
            if (notificationJson == "reminder") {
                PushUtil.onNotificationTap(methodChannel)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("CalendarObserver", "onRequestPermissionsResult")
        // The result is ignored for other request codes, and also when grantResults is empty, as
        // it is when the request is cancelled.
        if(requestCode == REQUEST_CODE_CALENDAR_PERMISSION && grantResults.isNotEmpty()){
            // Only the first result is checked, which belongs to WRITE_CALENDAR, the first entry
            // of the array passed to requestPermissions.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                calendarObserver = CalendarContentObserver(Handler())
                contentResolver.registerContentObserver(CalendarContract.Events.CONTENT_URI, true, calendarObserver!!)
            }
        }
    }

    /**
     * Without WRITE_CALENDAR it only asks for permission, and the observer is then registered in
     * onRequestPermissionsResult after the grant; with the permission it registers the observer
     * straight away.
     */
    fun registerCalendarObserver(){
        //注册日历事件监听
        if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            // 请求权限
            ActivityCompat.requestPermissions(activity,arrayOf(Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR),
                REQUEST_CODE_CALENDAR_PERMISSION
            )
        } else {
            calendarObserver = CalendarContentObserver(Handler())
            contentResolver.registerContentObserver(CalendarContract.Events.CONTENT_URI, true, calendarObserver!!)
        }
    }

    fun setAutoImportSyscal(authImport: Boolean) {
        // Acts only when the value changes. For example, if the stored value is false, a call with
        // true saves it and registers the observer, and a second call with true does nothing.
        if (SpUtil.getBoolean("auto_import_syscal", false, context) != authImport) {
            SpUtil.putBoolean("auto_import_syscal", authImport, context)
            if (authImport) {
                registerCalendarObserver()
            } else {
                unregisterCalendarObserver()
            }
        }
    }

    fun supportUs() {
        try {
            val str = "market://details?id=" + packageName
            val intent = Intent("android.intent.action.VIEW")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(str)
            startActivity(intent, null)
        } catch (e: Exception) {
            Toast.makeText(activity, activity.getString(R.string.appmarket_not_installed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing if no observer was ever created.
     */
    fun unregisterCalendarObserver(){
        //注销日历事件监听
        if (calendarObserver != null) {
            contentResolver.unregisterContentObserver(calendarObserver!!)
        }
    }

    /**
     * Everything runs through runOnUiThread, so the widget-pin and sync calls happen on the UI
     * thread whatever thread update is called on.
     */
    override fun update(event: MessageEvent) {
        runOnUiThread{
            when (event.type) {
                // All five widget-added messages lead to the same call, finishPinWidget.
                EMessageType.calendarWidgetAdded,
                EMessageType.weekWidgetAdded,
                EMessageType.todayWidgetAdded,
                EMessageType.countdownWidgetAdded,
                EMessageType.noteWidgetAdded -> {
                    CalendarWidgetPin.finishPinWidget(this)
                }
                EMessageType.syscalChanged -> {
                    // Checks the flag again, so a calendar change that arrives after auto import
                    // has been turned off starts no sync. This path uses the syncSysCalendar
                    // overload that takes no calendar data.
                    if (SpUtil.getBoolean("auto_import_syscal", false, context)) {
                        SysEventUtil.syncSysCalendar(this, methodChannel)
                    }
                }
                else -> {
                }
            }
        }
    }
}
