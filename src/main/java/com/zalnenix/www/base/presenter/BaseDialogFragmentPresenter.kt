/*
 * Base presenter for dialog fragments. It holds the view cast to T, plus a context and an
 * activity. attachView stores the view and, when useEventBus() is true, registers this object with
 * the default EventBus. detachView undoes the registration and clears all three references.
 * Main-thread MessageEvents reach subclasses through onMessageEvent.
 */
package com.zalnenix.www.base.presenter

import android.app.Activity
import android.content.Context

import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.view.IBaseDialogFragmentView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseDialogFragmentPresenter<T : IBaseDialogFragmentView> {
    var mView: T? = null

    var context: Context? = null

    var activity: Activity? = null


    fun attachView(view: IBaseDialogFragmentView) {
        // The cast is unchecked, so a view of the wrong subtype only fails later, when mView is
        // used as T.
        mView = view as T
        if (useEventBus()) {
            // EventBus throws if the same object is registered twice, so attachView must not be
            // called again before detachView.
            EventBus.getDefault().register(this)
        }
    }

    fun detachView() {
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
