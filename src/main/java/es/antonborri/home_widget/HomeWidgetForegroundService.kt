/*
 * Runs a registered Dart callback inside a background Flutter engine and forwards each service
 * start request's URI to it over the "home_widget/background" method channel. onCreate builds the
 * engine once, holding it in companion state under a lock on serviceStarted, then wires the
 * channel and posts a foreground notification on Android O and later. onStartCommand queues its
 * arguments until Dart calls "HomeWidget.backgroundInitialized". At that point onMethodCall drains
 * the queue and sets the flag, and later requests are posted to the main thread directly.
 */
package es.antonborri.home_widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterCallbackInformation
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean

class HomeWidgetForegroundService : Service(), MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Shared by all instances and also the lock for engine and queue; it becomes true only
         * after Dart reports it has initialized.
         */
        private val serviceStarted = AtomicBoolean(false)
        /**
         * Held in the companion so one engine outlives single service instances; onCreate builds
         * it only while it is null.
         */
        private var engine: FlutterEngine? = null
    }
    private lateinit var channel: MethodChannel
    /**
     * Each entry is a two-element list: the handle from HomeWidgetPlugin.getHandle and the
     * intent's URI string.
     */
    private val queue = ArrayDeque<List<Any>>()
    private lateinit var context: Context

    override fun onCreate() {
        super.onCreate()

        Log.d("HomeWidgetForegroundService", "onCreate")
        synchronized(serviceStarted) {
            context = this
            if (engine == null) {
                val handle = HomeWidgetPlugin.getDispatcherHandle(context)

                // A zero handle is only logged; the callback lookup below decides whether the
                // engine is kept.
                if (handle == 0L) {
                    Log.e(
                        "HomeWidgetForegroundService",
                        "No callbackHandle saved. Did you call HomeWidget.registerBackgroundCallback?"
                    )
                }

                engine = FlutterEngine(context)

                val callbackInfo = FlutterCallbackInformation.lookupCallbackInformation(handle)
                // With no callback found, the engine is destroyed and cleared, so a later onCreate
                // tries again.
                if (callbackInfo == null) {
                    engine?.destroy()
                    engine = null
                } else {
                    val appBundlePath = FlutterInjector.instance().flutterLoader().findAppBundlePath()
                    val assets = context.assets

                    val dartCallback = DartExecutor.DartCallback(assets, appBundlePath, callbackInfo)

                    // Run the registered Dart callback in the background engine.
                    engine?.dartExecutor?.executeDartCallback(dartCallback)
                }
            }
        }
        // This is null when no engine was kept, and then no channel is set up.
        val binaryMessenger = engine?.dartExecutor?.binaryMessenger
        if (binaryMessenger != null) {
            channel = MethodChannel(binaryMessenger, "home_widget/background")
            channel.setMethodCallHandler(this)
        }

        // A foreground service has to post a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val chanelName = "ForegroundService"
            // The channel is created only once; later starts reuse it.
            if (notificationManager.getNotificationChannel(chanelName) == null) {
                val chan = NotificationChannel(
                    chanelName,
                    "ForegroundService",
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(chan)
            }

            val notificationBuilder = Notification.Builder(this, chanelName)
            notificationBuilder.setContentTitle("")
            notificationBuilder.setContentText("")
            notificationBuilder.setSmallIcon(applicationInfo.icon)

            val notification = notificationBuilder.build()

            val notificationId = 81
            // On versions below O, no notification is posted and startForeground is not called.
            startForeground(notificationId, notification)
        }
    }

    override fun onDestroy() {
        Log.d("HomeWidgetForegroundService", "onDestroy")
        super.onDestroy()

        // Passing true also removes the notification.
        stopForeground(true)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("HomeWidgetForegroundService", "onMethodCall:" + call.method)
        if (call.method == "HomeWidget.backgroundInitialized") {
            synchronized(serviceStarted) {
                // The queue is drained before the flag is set, under the same lock. This keeps
                // onStartCommand from posting a newer call ahead of queued ones.
                while (!queue.isEmpty()) {
                    val args = queue.remove()
                    channel.invokeMethod("", args)
                }
                serviceStarted.set(true)
            }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val data: Uri? = intent.data
        // An intent without data sends an empty string in place of the URI.
        val dataS = data?.toString() ?: ""
        val args = listOf(HomeWidgetPlugin.getHandle(context), dataS)

        Log.d("HomeWidgetForegroundService", "onStartCommand data=$dataS args=$args")
        synchronized(serviceStarted) {
            if (!serviceStarted.get()) {
                Log.d("HomeWidgetForegroundService", "add: $args")
                queue.add(args)
            } else {
                Log.d("HomeWidgetForegroundService", "post: $args")
                // Channel calls go through the main looper because Flutter platform channels must
                // be invoked on that thread.
                Handler(context.mainLooper).post {
                    channel.invokeMethod("", args)
                }
            }
            // The service stops as soon as it has handed off its arguments; the engine stays in
            // the companion.
            stopSelf()
        }
        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported, so callers can only start the service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
