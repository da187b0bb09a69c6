/*
 * Passes each ApiAccountCookieRepository result through the convert extension before returning it.
 * repository is a var, so another ApiAccountCookieRepository can be assigned in its place.
 */
package com.zalnenix.www.ui.user.net.service

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.base.ext.convert
import com.zalnenix.www.ui.user.net.repository.ApiAccountCookieRepository

import io.reactivex.rxjava3.core.Observable

object ApiAccountCookieService {

    var repository = ApiAccountCookieRepository()

    fun ChangeNickname(nickName: String): Observable<VData<VDataImpl>> =
        repository.ChangeNickname(nickName).convert()

    fun ChangePassword(oldpassword: String, password: String): Observable<VData<VDataImpl>> =
        repository.ChangePassword(oldpassword, password).convert()

}
