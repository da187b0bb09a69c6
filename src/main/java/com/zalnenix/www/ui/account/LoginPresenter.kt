/*
 * Drives sign-in for the login screen: it checks a username and password, or takes a WeChat code
 * or Google ID token, and calls the matching ApiAccountService method. All three login paths use
 * the same subscriber. On success, onNext passes the payload to onLogin, which stores the session
 * through LoginService and then tells the view. On failure, onError runs the base subscriber's
 * handling first and then turns the error into a localized tip. WeChat login can also start from a
 * bus event that carries the authorization code.
 */
package com.zalnenix.www.ui.account

import android.annotation.SuppressLint
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.ext.excute
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.base.rx.BaseException
import com.zalnenix.www.base.rx.BaseSubscriber
import com.zalnenix.www.lang.LanguageService.GetLanguageById
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.account.base.ILoginView
import com.zalnenix.www.ui.account.net.error.ELoginError
import com.zalnenix.www.ui.account.net.protocol.LoginReponce
import com.zalnenix.www.ui.account.net.service.ApiAccountService

class LoginPresenter : BasePresenter<ILoginView>() {

    override fun useEventBus(): Boolean {
        return true;
    }

    @SuppressLint("CheckResult")
    fun login(userName: String, password: String) {
        // Both fields are trimmed, so input made only of spaces counts as empty and stops here
        // with a tip before any request. The trimmed values are the ones sent to the server.
        val strUserName = userName.trim()
        val strPassword = password.trim();
        if (strUserName.isEmpty()) {
            mView?.onShowTip(GetLanguageById("IDS_DESKTOPCAL_LOGIN_INPUT_USERNAME"))
            return;
        }
        if (strPassword.isEmpty()) {
            mView?.onShowTip(GetLanguageById("IDS_DESKTOPCAL_LOGIN_INPUT_PASSWORD"))
            return;
        }

        mView?.showLoading();
        val ob = ApiAccountService.login(strUserName, strPassword);
        // Only the vdata payload goes on to onLogin. If the payload is null, no session is stored,
        // yet the view is still told the login succeeded.
        ob.excute(object : BaseSubscriber<VData<LoginReponce>>(mView) {
            override fun onNext(value: VData<LoginReponce>) {
                onLogin(value.vdata)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                onErrorMessage(e)
            }
        }, lifecycleProvider)
    }

    @SuppressLint("CheckResult")
    fun wechatLogin(code: String) {
        mView?.showLoading();
        val ob = ApiAccountService.wechatLogin(code);
        ob.excute(object : BaseSubscriber<VData<LoginReponce>>(mView) {
            override fun onNext(value: VData<LoginReponce>) {
                onLogin(value.vdata)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                onErrorMessage(e)
            }
        }, lifecycleProvider)
    }

    @SuppressLint("CheckResult")
    fun googleLogin(idToken: String) {
        mView?.showLoading();
        val ob = ApiAccountService.googleLogin(idToken);
        ob.excute(object : BaseSubscriber<VData<LoginReponce>>(mView) {
            override fun onNext(value: VData<LoginReponce>) {
                onLogin(value.vdata)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                onErrorMessage(e)
            }
        }, lifecycleProvider)
    }

    /**
     * A null detail is shown as an empty string under the generic login-exception title.
     */
    fun onError(strError: String?) {
        mView?.onErrorTip(GetLanguageById("IDS_DESKTOPCAL_LOGIN_EXCEPTION"), strError ?: "")
    }

    override fun onMessageEvent(event: MessageEvent) {
        //接收来自微信完成的消息
        if (event.type == EMessageType.wechatCode) {
            // Only wechatCode events with a non-null string start a login. A null code is ignored
            // without any tip.
            event.string?.run {
                wechatLogin(this)
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun onLogin(info: LoginReponce?) {
        info?.run {
            // A null u_type falls back to the Email type's value before getByValue maps it, so a
            // missing type is stored as an Email login.
            LoginService.userLogin(
                this.u_mid,
                this.u_fullname,
                this.u_vip,
                this.expiration_time,
                ELoginType.getByValue(this.u_type ?: ELoginType.Email.value),
                this.u_name,
                this.cookie,
                this.u_avatar,
                this.notification_host,
                this.is_wechatsub,
                this.is_newphone
            )
        }

        // This runs even when info is null, because it sits outside the run block.
        mView?.onLogin(true);
    }

    @SuppressLint("StringFormatMatches")
    private fun onErrorMessage(e: Throwable) {
        if (e is BaseException) {
            // Two server error ids get their own text. Any other id is formatted into the generic
            // login-error template, so id 42 would appear as 42 in that message. Errors that are
            // not BaseException, such as a failed connection, get the server-error text instead.
            // The title is always empty.
            val strMessage = when (e.errorid) {
                ELoginError.EmptyUserNotExist.value -> GetLanguageById("IDS_DESKTOPCAL_LOGIN_USER_NOTEXIST")
                ELoginError.EmptyUserInvalidPassWord.value -> GetLanguageById("IDS_DESKTOPCAL_LOGIN_PASSWORD_ERROR")
                else -> {
                    String.format(
                        GetLanguageById("IDS_DESKTOPCAL_LOGIN_ERROR"),
                        e.errorid
                    )
                }
            }
            mView?.onErrorTip("", strMessage);
        } else
            mView?.onErrorTip("", GetLanguageById("IDS_DESKTOPCAL_LOGIN_SERVER_ERROR"))
    }

}
