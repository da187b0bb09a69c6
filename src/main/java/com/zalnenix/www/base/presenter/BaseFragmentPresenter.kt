/*
 * Base presenter for fragments. attachView casts and stores the view and, when useEventBus()
 * returns true, registers with the default EventBus. detachView unregisters and nulls the view,
 * context and activity. Events posted as MessageEvent are delivered on the main thread to
 * onMessage, which forwards them to the overridable onMessageEvent.
 */
package com.zalnenix.www.base.presenter

import android.app.Activity
import android.content.Context

import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.view.IBaseFragmentView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseFragmentPresenter<T : IBaseFragmentView> {
    var mView: T? = null

    var context: Context? = null

    var activity: Activity? = null

    fun attachView(view: IBaseFragmentView) {
        mView = view as T
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    fun detachView() {
        // useEventBus() must return the same value here as it did in attachView, or unregister
        // runs for an object that was never registered.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        mView = null
        context = null
        activity = null
    }

    open fun useEventBus(): Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: MessageEvent) {
        onMessageEvent(event)
    }

    open fun onMessageEvent(event: MessageEvent) {
    }
}
