package com.zalnenix.www.base.presenter

import android.app.Activity
import android.content.Context

import com.trello.rxlifecycle4.LifecycleProvider
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.view.IBaseView
import com.zalnenix.www.base.utils.NetWorkUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base presenter for activities and other IBaseView screens. It stores the cast view, context and
 * activity, can register with EventBus, and forwards MessageEvents to onMessageEvent. A subclass
 * that overrides useEventBus() to return true is registered by attachView and unregistered by
 * detachView. checkNetWork reads the stored context, which must be set before calling it.
 */
open class BasePresenter<T : IBaseView>{
    var mView: T? = null

    var context: Context? = null

    var activity: Activity? = null

    /**
     * This must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleProvider: LifecycleProvider<*>

    fun attachView(view: IBaseView) {
        mView = view as T
        if (useEventBus()) {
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

    /**
     * The !! throws a NullPointerException if the context was never set or was cleared by
     * detachView. Otherwise the result is whatever NetWorkUtils reports for that context.
     */
    fun checkNetWork(): Boolean = context!!.let { ctx ->
        return@let if (NetWorkUtils.isNetWorkAvailable(ctx)) {
            true
        } else {
            false
        }
    }

}
