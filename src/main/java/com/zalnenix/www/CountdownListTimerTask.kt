/*
 * Tells ConcreteSubject's observers that a countdown widget was added.
 */
package com.zalnenix.www

import java.util.TimerTask

internal class CountdownListTimerTask : TimerTask() {
    override fun run() {
        ConcreteSubject.notifyObservers(MessageEvent(EMessageType.countdownWidgetAdded))
    }
}
