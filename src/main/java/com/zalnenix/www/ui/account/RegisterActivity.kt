/*
 * Registration screen that passes raw, untrimmed field text to RegisterPresenter. One button asks
 * for a verify code for the entered username, and the other submits username, password, nickname
 * and code. When the presenter reports that the code request failed, the verify button's runnable
 * is removed and its counter reset.
 */
package com.zalnenix.www.ui.account

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.zalnenix.www.R
import com.zalnenix.www.base.control.VerifyButton
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.ui.account.base.IRegisterView

class RegisterActivity : BaseMvpActivity<RegisterActivity, RegisterPresenter>(), IRegisterView {
    override fun createPresenter(): RegisterPresenter {
       return RegisterPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        findViewById<VerifyButton>(R.id.inputVerifyCodeButton).setOnClickListener {
            // The button changes its state before the request's result is known.
            // getVerfiyCodeComplete undoes that only when the request fails.
            findViewById<VerifyButton>(R.id.inputVerifyCodeButton).requestSendVerifyNumber()
            mPresenter.getVerifyCode(findViewById<EditText>(R.id.inputUserName).text.toString())
        }
        findViewById<Button>(R.id.inputRegisterButton).setOnClickListener {
            mPresenter.registerAccount(findViewById<EditText>(R.id.inputUserName).text.toString(),findViewById<EditText>(R.id.inputPassword).text.toString(),findViewById<EditText>(R.id.inputNickname).text.toString(),findViewById<EditText>(R.id.inputVerifyCode).text.toString())
        }
    }

    /**
     * On success the button is left as it is, so its own runnable and counter keep running.
     */
    override fun getVerfiyCodeComplete(isSucceed: Boolean) {
        if(!isSucceed) {
            findViewById<VerifyButton>(R.id.inputVerifyCodeButton).removeRunable()
            findViewById<VerifyButton>(R.id.inputVerifyCodeButton).resetCounter()
        }
    }



}
