/*
 * Creates a new CalendarMiniRemoteViewsFactory for each bound intent, using the application
 * context.
 */
package com.zalnenix.www

import android.content.Intent
import android.widget.RemoteViewsService

class CalendarMiniService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return CalendarMiniRemoteViewsFactory(applicationContext, intent)
    }
}
