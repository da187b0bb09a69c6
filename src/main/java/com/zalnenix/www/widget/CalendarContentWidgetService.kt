/*
 * Creates a new CalendarContentGridRemoteViewsFactory with this service and the request intent
 * whenever the widget's collection asks for one.
 */
package com.zalnenix.www.widget

import android.content.Intent
import android.widget.RemoteViewsService

class CalendarContentWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return CalendarContentGridRemoteViewsFactory(this, intent)
    }
}
