/*
 * View callback telling the screen whether the verification code request succeeded.
 */
package com.zalnenix.www.ui.account.base

import com.zalnenix.www.base.presenter.view.IBaseView

interface IForgetPasswordView: IBaseView {
    fun getVerfiyCodeComplete(isSucceed: Boolean)
}
