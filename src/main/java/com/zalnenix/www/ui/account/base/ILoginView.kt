/*
 * View callback telling the login screen whether login succeeded.
 */
package com.zalnenix.www.ui.account.base

import com.zalnenix.www.base.presenter.view.IBaseView

interface ILoginView : IBaseView {
    fun onLogin(succ: Boolean)
}
