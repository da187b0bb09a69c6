/*
 * Adds no members to IBaseView; it only gives this view a type of its own.
 */
package com.zalnenix.www.ui.user.base

import com.zalnenix.www.base.presenter.view.IBaseView

interface IChangeNicknameView: IBaseView {
}
