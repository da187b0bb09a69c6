/*
 * Filters responses: only a VData whose result equals 1 passes through, and anything else, null
 * included, becomes an error.
 */
package com.zalnenix.www.base.rx

import com.zalnenix.www.base.data.VData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

//Bean层通过code过滤错误
class BaseFunc<T> : Function<VData<T>, Observable<VData<T>>> {
    override fun apply(t: VData<T>?): Observable<VData<T>> {
        if (t == null || t.result != 1) {
            // Result 0 with errorid 5 emits BaseException(5, errordesc); a null response leaves
            // both fields null.
            return Observable.error(BaseException(t?.errorid, t?.errordesc))
        }
        return Observable.just(t)
    }
}
