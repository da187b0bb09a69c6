/*
 * Checks the password inputs in a fixed order, then submits. The old password must be non-empty,
 * the new one non-empty, and the confirmation equal to the new one. The first failing check shows
 * its tip and stops. After that, ChangePassword is sent through excute with the old and new values
 * only. Server errors are turned into tips by error id, and success only shows a tip.
 */
package com.zalnenix.www.ui.user

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.base.ext.excute
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.base.rx.BaseException
import com.zalnenix.www.base.rx.BaseSubscriber
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.user.base.IChangePasswordView
import com.zalnenix.www.ui.user.net.service.ApiAccountCookieService

class ChangePasswordPresenter : BasePresenter<IChangePasswordView>() {

    fun changePassword(oldpassword: String, passwordNew: String, passwordNew2: String) {
        if (oldpassword.isEmpty()) {
            mView?.run {
                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_NO_OLDPASSWORD"))
            }
            return
        }
        if (passwordNew.isEmpty()) {
            mView?.run {
                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_NO_NEWPASSWORD"))
            }
            return
        }
        // This is an exact, case-sensitive comparison. For example, "abc" and "abc " differ and
        // are rejected. An empty confirmation with a non-empty new password also fails here.
        if (passwordNew != passwordNew2) {
            mView?.run {
                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_NEWPASSWORD_DIFF"))
            }
            return
        }
        // The confirmation is not sent; unlike the nickname flow, no loading indicator is shown
        // first.
        val observable = ApiAccountCookieService.ChangePassword(oldpassword, passwordNew)
        observable.excute(object :
            BaseSubscriber<VData<VDataImpl>>(mView) {
            // Success changes no local state and posts no event; it only shows a tip.
            override fun onNext(value: VData<VDataImpl>) {
                //成功
                mView?.run {
                    onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_SUCCEED"))
                }
            }

            override fun onError(e: Throwable) {
                if (e is BaseException) {
                    when (e.errorid) {
                        // Ids 10245 and 10292 get dedicated tips, one for the new password and one
                        // for the old password.
                        10245 -> {
                            mView?.run {
                                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_NEWPASSWORD_NOTOK"))
                            }
                        }
                        10292 -> {
                            mView?.run {
                                onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_OLD_NOTOK"))
                            }
                        }
                        else -> {
                            // Any other id fills the failed template's format argument. For
                            // example, errorid 10300 appears in the message text.
                            mView?.run {
                                onShowTip(
                                    String.format(
                                        LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_FAILED"),
                                        e.errorid
                                    )
                                )
                            }
                        }
                    }
                } else {

                    //其他错误
                    mView?.run {
                        // Failures that are not BaseException carry no id and get a single generic
                        // message.
                        onShowTip(LanguageService.GetLanguageById("IDS_XIDARYS_CHAGEPWD_ERROR"))
                    }
                }
                // The base subscriber's error handling runs after the specific tip.
                super.onError(e)
            }

        }, lifecycleProvider)
    }

}
