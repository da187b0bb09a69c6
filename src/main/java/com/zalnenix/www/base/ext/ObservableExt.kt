/*
 * Adds Observable helpers: excute subscribes on the IO scheduler, delivers on the Android main
 * thread and is bound to the given lifecycle, while convert flat-maps each VData through BaseFunc.
 */
package com.zalnenix.www.base.ext

import com.trello.rxlifecycle4.LifecycleProvider
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.rx.BaseFunc
import com.zalnenix.www.base.rx.BaseSubscriber

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

fun <T> Observable<T>.excute(subscriber: BaseSubscriber<T>, lifecycleProvider: LifecycleProvider<*>) {
    subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(lifecycleProvider.bindToLifecycle())
            .subscribe(subscriber)
}

fun <T> Observable<VData<T>>.convert(): Observable<VData<T>> = flatMap(BaseFunc())
