/*
 * Marker view contract that extends IBaseView and adds no members.
 */
package com.zalnenix.www.ui.editor

import com.zalnenix.www.base.presenter.view.IBaseView

interface IPopupEditor : IBaseView
