package com.zalnenix.www.ui.account.base

import com.zalnenix.www.base.presenter.view.IBaseView

//隐私政策
interface IPrivacyPolicyView : IBaseView {

}
