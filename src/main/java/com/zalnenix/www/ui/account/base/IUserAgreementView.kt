package com.zalnenix.www.ui.account.base

import com.zalnenix.www.base.presenter.view.IBaseView

//用户协议
interface IUserAgreementView : IBaseView {

}
