/*
 * Drives the account registration screen by checking input locally, calling the account API, and
 * reporting each outcome to the attached view as a localized tip. Requesting a verification code
 * and submitting the registration are separate calls. Each builds an observable from
 * ApiAccountService and runs it through excute with an anonymous BaseSubscriber. Registration
 * errors carrying an errorid are turned into specific messages by onErrorMessage. Every view call
 * goes through mView?, so with no view attached nothing is shown.
 */
package com.zalnenix.www.ui.account

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.base.ext.excute
import com.zalnenix.www.base.ext.isValidEmail
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.base.rx.BaseException
import com.zalnenix.www.base.rx.BaseSubscriber
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.account.base.IRegisterView
import com.zalnenix.www.ui.account.net.service.ApiAccountService

class RegisterPresenter : BasePresenter<IRegisterView>() {

    /**
     * Asks the server to send a verification code to email. getVerfiyCodeComplete gets false on
     * local rejection or request failure and true on success, always before the matching tip.
     */
    fun getVerifyCode(email: String) {
        if (!email.isValidEmail()) {
            mView?.getVerfiyCodeComplete(false)
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_INVALIDTIP"))
            return
        }

        val observable = ApiAccountService.registerVerifyCode(email)
        // The subscriber is built with mView and executed with lifecycleProvider. onNext signals
        // success without reading the response body.
        observable.excute(object : BaseSubscriber<VData<VDataImpl>>(mView) {
            override fun onNext(value: VData<VDataImpl>) {
                mView?.getVerfiyCodeComplete(true)
                mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_SEND_SUCC"))
            }

            override fun onError(e: Throwable) {
                // The base error handling runs first. The view then gets the failure flag and the
                // same send-failure tip whatever the error was.
                super.onError(e)
                mView?.getVerfiyCodeComplete(false)
                mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_SEND_FAIL"))
            }
        }, lifecycleProvider)

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one tip is shown.
     * For example, a valid email with an empty password and an empty nickname reports only the
     * password tip. Password, nickname and code are checked only for emptiness here.
     */
    fun registerAccount(email: String, password: String, nickname: String, verifyCode: String) {
        // An empty email gets the same invalid-username tip as a malformed one.
        if (email.isEmpty()) {
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_INVALIDTIP"))
            return
        }

        if (!email.isValidEmail()) {
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_INVALIDTIP"))
            return
        }

        if (password.isEmpty()) {
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_PASSWORD_EMPTY"))
            return
        }

        if (nickname.isEmpty()) {
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_NICKNAME_EMPTY"))
            return
        }


        if (verifyCode.isEmpty()){
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_EMPTY"))
            return
        }

        val observable = ApiAccountService.registerAccount(email, password, nickname, verifyCode)
        observable.excute(object : BaseSubscriber<VData<VDataImpl>>(mView) {
            override fun onNext(value: VData<VDataImpl>) {
                // Success only shows a tip; the view gets no other completion callback.
                mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_SUCC"))
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Only a BaseException is routed to onErrorMessage; any other throwable gets the
                // generic server-error tip.
                if (e is BaseException) {
                    onErrorMessage(e)
                } else {
                    mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_SERVER_ERROR"))
                }
            }
        }, lifecycleProvider)

    }

    /**
     * Each listed errorid picks its own string. Any other id, for example 10244, is passed to
     * String.format with the generic register-error template, so the raw id can appear in the tip.
     */
    internal fun onErrorMessage(e: BaseException) {

        var showString = when (e.errorid) {
            10241 -> LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_SHORT")
            10242 -> LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_LONG")
            10243 -> LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_SPECIAL_CHAR")
            10245 -> LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_PASSWORD_SHORT")
            10246 -> LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_PASSWORD_LONG")
            10248 -> LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_REGISTERED")
            10253 -> LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_INPUT_ERROR")
            else -> String.format(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_ERROR"), e.errorid)
        }
        mView?.onShowTip(showString)
    }

}
