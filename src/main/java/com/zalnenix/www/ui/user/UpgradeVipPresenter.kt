/*
 * Runs the VIP upgrade screen's payment flow, picking WeChat Pay when the language code is
 * simplified Chinese and Google Play Billing otherwise. On the Google path, requestPayList builds
 * and connects billingClient and queryProductInfo loads the products into paySkuDetails and
 * proInfo. A completed purchase reaches handlePurchasesUpdated, which hands each purchase to
 * consume, and consume passes proInfo and the purchase JSON to onServerVerifyGooogle for server
 * checking. Calls must follow that order, because onGoogleUpgradeVip and consume use
 * billingClient, which only requestPayList creates.
 */
package com.zalnenix.www.ui.user

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalnenix.www.R
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.base.ext.excute
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.base.rx.BaseException
import com.zalnenix.www.base.rx.BaseSubscriber
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.user.UserInfoService
import com.zalnenix.www.ui.user.base.IUpgradeVipView
import com.zalnenix.www.ui.user.model.UpgradeVipDB
import com.zalnenix.www.ui.user.net.protocol.PayListItemReponce
import com.zalnenix.www.ui.user.net.protocol.PayListVDataReponce
import com.zalnenix.www.ui.user.net.protocol.WechatOrderReponce
import com.zalnenix.www.ui.user.net.protocol.WechatOrderVDataReponce
import com.zalnenix.www.ui.user.net.service.ApiPayService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpgradeVipPresenter: BasePresenter<IUpgradeVipView>(){
    private lateinit var billingClient: BillingClient
    val userPaypal = false
    /**
     * Filled by queryProductInfo and handed to the view as the Google product list, so the
     * SkuDetails the view passes back to onGoogleUpgradeVip come from here.
     */
    val paySkuDetails = mutableListOf<SkuDetails>()
    /**
     * Caps requestPayList calls: every call spends one, including the retries made from the WeChat
     * list's onError.
     */
    var retryTimes = 3
    /**
     * JSON-shaped text naming every product from the last successful query; it is sent with each
     * purchase for server verification.
     */
    var proInfo = ""
    private val purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                handlePurchasesUpdated(billingResult, purchases)
            }

    companion object {
        fun verifyVip(){
        }
    }

    fun initPayInfo(){
        mView?.showPayCheckButton(false)
        //查询支付列表
        requestPayList()
    }

    fun requestPayList(){
        // The check reads the value before decrementing, so from 3 the calls run at 3, 2 and 1,
        // and the fourth sees 0 and returns without loading.
        if(retryTimes-- <= 0){
            return
        }
        mView?.showLoading()
        if(LanguageService.getLangCode() == ELangCode.chs){
            ApiPayService.WechatPayList().excute(object : BaseSubscriber<VData<PayListVDataReponce>>(mView) {
                override fun onNext(value: VData<PayListVDataReponce>) {
                    value.vdata?.let {
                        mView?.setWechatPayList(it)
                        mView?.showPayCheckButton(true)
                    }
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    requestPayList()
                }
            },lifecycleProvider)
        }
        else if(!userPaypal){
            // A new client is built on every Google-path call, replacing any earlier one; all
            // purchase results are routed to purchasesUpdatedListener.
            billingClient =
                BillingClient.newBuilder(activity!!)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build()

            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                        CoroutineScope(Dispatchers.Main).launch {
                            // Product IDs requested from the store; any the store does not return
                            // are simply missing from the list.
                            queryProductInfo(listOf("vip3","vip12","vip36"))
                        }
                    }
                    else{
                        // On a successful setup the loading state ends in queryProductInfo, and
                        // only when products come back. A failed one says so.
                        mView?.hideLoading()
                        activity?.let { mView?.onShowTip(it.getString(R.string.upgrade_google_unavailable, billingResult.responseCode)) }
                    }
                }
                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    fun onWechatUpgradeVip(item: PayListItemReponce){
        // Any missing order field ends the call silently, with no loading state shown.
        if(item.pay_days == null || item.c_checksum_ts == null || item.c_checksum_val == null){
            return
        }
        mView?.showLoading()
        ApiPayService.WechatPayOrder(
            item.pay_days!!,
            item.c_checksum_ts!!,
            item.c_checksum_val!!
        ).excute(object : BaseSubscriber<VData<WechatOrderVDataReponce>>(mView) {
            override fun onNext(value: VData<WechatOrderVDataReponce>) {
                value.vdata?.let {
                    // The server's order is only passed on when both vdata and its order are
                    // present.
                    it.order?.let { it2-> onWechatPay(it2)}
                }
            }
            override fun onError(e: Throwable) {
                super.onError(e)
            }
        },lifecycleProvider)
    }

    /**
     * Copies the server-built order fields one to one into a PayReq and sends it to the WeChat
     * app.
     */
    internal fun onWechatPay(order: WechatOrderReponce){
        val api = WXAPIFactory.createWXAPI(context,null)
        api.registerApp("YOUR_WECHAT_APP_ID");
        val req = PayReq()
        req.appId = order.appid
        req.partnerId = order.partnerid
        req.prepayId = order.prepayid
        req.nonceStr = order.noncestr
        req.timeStamp = order.timestamp
        req.packageValue = order.`package`
        req.sign = order.sign
        api.sendReq(req)
    }

    /**
     * Needs billingClient from requestPayList's Google path; if it was never built, the lateinit
     * access throws. The response code is only logged, and the purchase outcome arrives later
     * through purchasesUpdatedListener.
     */
    fun onGoogleUpgradeVip(item: SkuDetails){
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(item)
                .build()
        val responseCode2 = billingClient.launchBillingFlow(activity!!, flowParams).responseCode
        Log.v("pay","onGoogleUpgradeVip = $responseCode2")
    }

    internal suspend fun queryProductInfo(productIds:List<String>){
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP)
        // The store query runs on the IO dispatcher, and the result is handled back on the calling
        // coroutine.
        val skuDetailsResult = withContext(Dispatchers.IO){
            billingClient.querySkuDetails(params.build())
        }

        // 0 is the OK response code. On any other code, or an empty or null list, nothing is shown
        // and the loading state stays up.
        if(skuDetailsResult.billingResult.responseCode == 0){
            skuDetailsResult.skuDetailsList?.let{
                if(it.isNotEmpty()){
                    // Builds an object keyed by SKU ID. For vip3 and vip12 the text becomes
                    // {"vip3":<details>,"vip12":<details>}, where each value is the SkuDetails
                    // text without its "SkuDetails:" prefix, and trimEnd drops the last entry's
                    // trailing comma.
                    proInfo = "{"
                    // A new query replaces the list, as it replaces proInfo.
                    paySkuDetails.clear()
                    for (sku in it){
                        paySkuDetails.add(sku)
                        var tmpStr = sku.toString()
                        tmpStr = tmpStr.replace("SkuDetails:",  "")
                        val tmpInfo = "\""+ sku.sku  + "\":" + tmpStr + ","
                        proInfo += tmpInfo
                    }
                    proInfo = proInfo.trimEnd(',')
                    proInfo += "}"
                    Log.i("pay",proInfo)

                    // Sorting by price in micros comes after proInfo is built, so the view gets
                    // the cheapest product first while proInfo keeps the store's order.
                    if(paySkuDetails.size > 1){
                        paySkuDetails.sortBy {
                            it.priceAmountMicros
                        }
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        mView?.setGooglePayList(paySkuDetails)
                        mView?.showPayCheckButton(true)
                        mView?.hideLoading()
                    }
                }
            }
        }
    }

    private fun handlePurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val s = String.format("billingResult.responseCode = %d", billingResult.responseCode)
        Log.i("pay",s)
        // Only an OK result acts on purchases; user cancellation and other codes just leave the
        // log line above.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if(purchases != null){
                for (purchase in purchases) {
                    val s = String.format("billingResult.PurchasesUpdatedListener purchase = $purchase ")
                    Log.i("pay",s)
                    val s2 = String.format("billingResult.PurchasesUpdatedListener purchaseToken = ${purchase.purchaseToken} ")
                    Log.i("pay",s2)

                    // Each purchase is consumed in its own coroutine, so one slow consume does not
                    // hold up the others.
                    CoroutineScope(Dispatchers.Main).launch{
                        consume(purchase)
                    }
                }
            }
        }
        else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
        }
        else{
        }
    }

    /**
     * Consuming the purchase lets the same in-app product be bought again. Only a successful
     * consume goes on to server verification.
     */
    internal suspend fun  consume(purchase:Purchase){
        val consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

        val billingResult = withContext(Dispatchers.IO){
            billingClient.consumePurchase(consumeParams)
        }

        if(billingResult.billingResult.responseCode == 0){
            val s = String.format("billingResult.consume = $billingResult ")
            Log.i("pay",s)

            var payInfo = purchase.toString()
            // Stripping this prefix from the Purchase text leaves the purchase JSON that is sent
            // to the server.
            payInfo = payInfo.replace("Purchase. Json: ", "")

            // The product and purchase text are written to UpgradeVipDB before verification
            // starts, and onServerVerifyGooogle clears them on success or when it gives up.
            UpgradeVipDB.googleUpgradeProInfo = proInfo
            UpgradeVipDB.googleUpgradePayInfo= payInfo

            onServerVerifyGooogle(proInfo, payInfo)
        }
    }

    fun onServerVerifyGooogle(proInfo:String,payInfo:String){
        mView?.showLoading()
        // The counter goes up before the check. After a reset to 1, calls run at 2 and 3, and the
        // next call reaches 4, resets the counter, clears the saved text and stops.
        UpgradeVipDB.googleUpgradeVipRetryTimes = UpgradeVipDB.googleUpgradeVipRetryTimes + 1
        if(UpgradeVipDB.googleUpgradeVipRetryTimes > 3){
            UpgradeVipDB.googleUpgradeVipRetryTimes = 1
            UpgradeVipDB.googleUpgradeProInfo = ""
            UpgradeVipDB.googleUpgradePayInfo= ""
            mView?.hideLoading()
            return
        }
        ApiPayService.GooglePayVerify(proInfo,payInfo).excute(object : BaseSubscriber<VData<VDataImpl>>(mView) {
            override fun onNext(value: VData<VDataImpl>) {
                // result 1 means the server accepted the purchase: the retry state is cleared,
                // user info is refreshed and the screen closes.
                if(value.result == 1){
                    CoroutineScope(Dispatchers.Main).launch{
                        UpgradeVipDB.googleUpgradeVipRetryTimes = 1
                        UpgradeVipDB.googleUpgradeProInfo = ""
                        UpgradeVipDB.googleUpgradePayInfo= ""
                        UserInfoService.UpdateUserInfo()
                        this@UpgradeVipPresenter.activity?.finish()
                    }
                }
                else{
                    // A rejected verification retries after one second, which spends the counter
                    // until the limit above stops it.
                    Handler(Looper.getMainLooper()).postDelayed({
                        onServerVerifyGooogle(proInfo,payInfo)
                    }, 1000L)
                }
            }
            override fun onError(e: Throwable) {

                super.onError(e)
                // A BaseException shows its error id in a dialog and is not retried; any other
                // error retries after one second like a rejection.
                if(e is BaseException){
                    var tempStr = this@UpgradeVipPresenter.activity!!.resources.getString(R.string.upgrade_verify_google_error, e.errorid)
                    val s = String.format(tempStr)
                    MaterialDialog(context!!)
                            .message(text = s)
                            .cornerRadius(literalDp = 10f)
                            .positiveButton(text = LanguageService.GetLanguageById("IDS_BUTTON_OK"))
                            .show()
                }
                else{
                    Handler(Looper.getMainLooper()).postDelayed({
                        onServerVerifyGooogle(proInfo,payInfo)
                    }, 1000L)
                }
            }
        },lifecycleProvider)
    }

    override fun onMessageEvent(event: MessageEvent) {
        // A notificationPay event also closes the screen, whichever payment path was used.
        if(event.type == EMessageType.notificationPay){
            activity!!.finish()
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
