/*
 * Observer base that hides the view's loading indicator when the stream completes or fails.
 */
package com.zalnenix.www.base.rx

import com.zalnenix.www.base.presenter.view.IBaseView
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A null baseView turns the hideLoading calls into no-ops.
 */
open class BaseSubscriber<T>(val baseView: IBaseView?) :
    Observer<T> {
    /**
     * The Disposable is not kept.
     */
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(value: T) {
        TODO("Not yet implemented")
    }

    override fun onError(e: Throwable) {
        //隐藏进度条
        baseView?.hideLoading()
    }

    override fun onComplete() {
        //隐藏进度条
        baseView?.hideLoading()
    }

}
