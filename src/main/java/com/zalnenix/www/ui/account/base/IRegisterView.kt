/*
 * Registration view callback telling whether the verification code request succeeded.
 */
package com.zalnenix.www.ui.account.base

import com.zalnenix.www.base.presenter.view.IBaseView

interface IRegisterView : IBaseView {
    fun getVerfiyCodeComplete(isSucceed: Boolean)
}
