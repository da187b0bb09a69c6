/*
 * Upgrade view contract that takes a server pay list, a list of Google Play billing SkuDetails,
 * and a flag that shows or hides the pay-check button.
 */
package com.zalnenix.www.ui.user.base

import com.android.billingclient.api.SkuDetails
import com.zalnenix.www.base.presenter.view.IBaseView
import com.zalnenix.www.ui.user.net.protocol.PayListVDataReponce

interface IUpgradeVipView: IBaseView {
    fun setWechatPayList(payList: PayListVDataReponce)
    fun setGooglePayList(payList: List<SkuDetails>)
    fun showPayCheckButton(bShow: Boolean)
}
