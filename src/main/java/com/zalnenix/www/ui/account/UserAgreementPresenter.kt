/*
 * Presenter for the user agreement screen, adding nothing to BasePresenter.
 */
package com.zalnenix.www.ui.account

import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.ui.account.base.IUserAgreementView

class UserAgreementPresenter : BasePresenter<IUserAgreementView>() {
}
