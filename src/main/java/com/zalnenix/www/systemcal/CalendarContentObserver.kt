package com.zalnenix.www.systemcal

import android.database.ContentObserver
import android.os.Handler
import com.zalnenix.www.ConcreteSubject
import com.zalnenix.www.EMessageType
import com.zalnenix.www.MessageEvent

/**
 * Watches the system calendar's events and tells the app's observers of each change.
 */
class CalendarContentObserver(handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        ConcreteSubject.notifyObservers(MessageEvent(EMessageType.syscalChanged))
    }
}
