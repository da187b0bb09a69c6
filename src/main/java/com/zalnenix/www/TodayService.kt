/*
 * Hands the today widget's list a fresh TodayRemoteViewsFactory bound to the application context.
 */
package com.zalnenix.www

import android.content.Intent
import android.widget.RemoteViewsService

class TodayService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return TodayRemoteViewsFactory(this.applicationContext, intent)
    }
}
