/*
 * Checks forgot-password input, calls the account service, and turns each outcome into a localized
 * tip on the attached view. getVerifyCode and findPassword each check their input first and return
 * early with a tip, so bad input sends no request. Otherwise they subscribe to the service
 * observable through excute, tied to lifecycleProvider. Every view call goes through mView?., so
 * it is skipped whenever mView is null.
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
import com.zalnenix.www.ui.account.base.IForgetPasswordView
import com.zalnenix.www.ui.account.net.service.ApiAccountService

class ForgotPasswordPresenter : BasePresenter<IForgetPasswordView>() {
        fun getVerifyCode(email: String) {
            if (!email.isValidEmail()){
                // Reporting false here lets the activity cancel the countdown it already started
                // before calling this method.
                mView?.getVerfiyCodeComplete(false)
                mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_INVALIDTIP"))
                return
            }

            val observable = ApiAccountService.retrievePasswordVerifyCode(email)
            observable.excute(object : BaseSubscriber<VData<VDataImpl>>(mView){
                override fun onNext(value:VData<VDataImpl>) {
                    mView?.getVerfiyCodeComplete(true)
                    mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_SEND_SUCC"))
                }

                override fun onError(e: Throwable) {
                    // super.onError runs first, so the base subscriber's own error handling comes
                    // before the countdown reset and the send-failure tip.
                    super.onError(e)
                    mView?.getVerfiyCodeComplete(false)
                    mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_SEND_FAIL"))
                }
            },lifecycleProvider)
        }

    fun findPassword(email: String, password: String,password2: String, verifyCode: String) {
        // Checks run in this order and stop at the first failure: empty email, malformed email,
        // empty new password, mismatch, empty code. For example, an empty email with an empty
        // password shows only the email tip, and a filled password with an empty confirmation
        // shows the mismatch tip.
        if (email.length==0){
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_INVALIDTIP"))
            return
        }

        if (!email.isValidEmail()){
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_USERNAME_INVALIDTIP"))
            return
        }
        if (password.length==0){
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_RETRIEVEPWD_NEWPASSWORD_EMPTY"))
            return
        }
        if (password != password2){
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_RETRIEVEPWD_NEWPASSWORD_NOT"))
            return
        }
        if (verifyCode.length==0){
            mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_EMPTY"))
            return
        }

        val observable = ApiAccountService.retrievePassword(email, password, password2, verifyCode)
        observable.excute(object : BaseSubscriber<VData<VDataImpl>>(mView){
            override fun onNext(value:VData<VDataImpl>) {
                mView?.onShowTip(LanguageService.GetLanguageById("IDS_DESKTOPCAL_RETRIEVEPWD_CHANGE_SUCC"))
            }

            override fun onError(e: Throwable) {
                super.onError(e)

                // Only a BaseException carries an errorid. Errorid 10262 selects the
                // verification-code error text. Any other id, say 500, is put into the generic
                // failure template with String.format. Any other throwable gets the server-error
                // text.
                val msg = if (e is BaseException){
                    when(e.errorid){
                        10262 -> {
                            LanguageService.GetLanguageById("IDS_DESKTOPCAL_REGISTER_VERIFYCODE_INPUT_ERROR")
                        }
                        else -> {
                            String.format(LanguageService.GetLanguageById("IDS_DESKTOPCAL_RETRIEVEPWD_ERROR"),e.errorid)
                        }
                    }
                }else{
                    LanguageService.GetLanguageById("IDS_DESKTOPCAL_RETRIEVEPWD_SERVER_ERROR")
                }
                mView?.onShowTip(msg)
            }
        },lifecycleProvider)
    }
    
    }
