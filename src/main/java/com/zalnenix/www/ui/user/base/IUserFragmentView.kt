/*
 * Fragment view contract with four no-argument callbacks that refresh the header, VIP state,
 * nickname and user info.
 */
package com.zalnenix.www.ui.user.base

import com.zalnenix.www.base.presenter.view.IBaseFragmentView

interface IUserFragmentView: IBaseFragmentView {
    fun updateUserHeader()
    fun updateUserVip()
    fun updateUserNickName()
    fun updateUserInfo()
}
