/*
 * Presenter for the privacy policy screen that only binds BasePresenter to IPrivacyPolicyView.
 */
package com.zalnenix.www.ui.account

import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.ui.account.base.IPrivacyPolicyView

class PrivacyPolicyPresenter:BasePresenter<IPrivacyPolicyView>()
