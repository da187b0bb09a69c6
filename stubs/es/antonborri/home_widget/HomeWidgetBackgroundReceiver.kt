// Stand-in for the home_widget Flutter plugin (not to be had here): receives a background intent
// and starts the service that runs the Dart background callback with its URI.
package es.antonborri.home_widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

class HomeWidgetBackgroundReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val service = Intent(context, HomeWidgetForegroundService::class.java)
        service.data = intent.data
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service)
        } else {
            context.startService(service)
        }
    }
}
