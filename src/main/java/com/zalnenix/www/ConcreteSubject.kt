/*
 * Passes each MessageEvent to every observer in subjectList, and register and unRegister add
 * observers to and remove them from that list.
 */
package com.zalnenix.www

/**
 * 被观察者 => 发布者
 */
object ConcreteSubject: Subject() {
    override fun notifyObservers(event: MessageEvent) {
        subjectList.forEach { it.update(event) }
    }

    override fun register(observer: Observer) {
        subjectList.add(observer)
    }

    override fun unRegister(observer: Observer) {
        subjectList.remove(observer)
    }
}
