/*
 * Resets an account password by email. The send-code button starts its own countdown and asks the
 * presenter for a code, and the submit button passes the email, both password fields and the code
 * to the presenter. The presenter answers through getVerfiyCodeComplete, which clears the
 * countdown only on failure so the user can ask for a code again at once.
 */
package com.zalnenix.www.ui.account

import android.os.Bundle
import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.ui.account.base.IForgetPasswordView
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseMvpActivity<ForgotPasswordActivity, ForgotPasswordPresenter>(),
    IForgetPasswordView {
    override fun createPresenter(): ForgotPasswordPresenter = ForgotPasswordPresenter()

    override fun getVerfiyCodeComplete(isSucceed: Boolean) {
        if (!isSucceed) {
            inputVerifyCodeButton.removeRunable()
            inputVerifyCodeButton.resetCounter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        // The countdown starts before the presenter checks the email. getVerfiyCodeComplete(false)
        // undoes it when the address is malformed or the send request fails.
        inputVerifyCodeButton.setOnClickListener {
            inputVerifyCodeButton.requestSendVerifyNumber()
            mPresenter.getVerifyCode(inputUserName.text.toString())
        }

        inputFindPasswordButton.setOnClickListener {
            // All four fields are passed as typed; the presenter rejects empty, malformed or
            // mismatched values, so this screen does no checks of its own.
            mPresenter.findPassword(inputUserName.text.toString(), inputPassword.text.toString(),inputPassword2.text.toString(), inputVerifyCode.text.toString())
        }
    }
}
