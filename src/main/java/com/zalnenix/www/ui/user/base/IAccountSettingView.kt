/*
 * Extends IBaseView with two no-argument callbacks that refresh the nickname and the header.
 */
package com.zalnenix.www.ui.user.base

import com.zalnenix.www.base.presenter.view.IBaseView

interface  IAccountSettingView: IBaseView {
    fun updateUserNickName()
    fun updateUserHeader()
}
