package com.zalnenix.www.ui.user.net.protocol

/**
 * The PayPal order the pay host makes. PayPal is off (UpgradeVipPresenter.userPaypal is false),
 * so nothing reads its fields.
 */
class PaypalOrderReponce
