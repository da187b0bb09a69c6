/*
 * Runs a purchase screen with three price cells: the user picks one, and the upgrade button hands
 * that plan to the presenter. onCreate wires the cell listeners, preselects the third cell and
 * then calls initPayInfo. setWechatPayList or setGooglePayList fill the cell texts and key the
 * plans by cell index 0 to 2, and showPayCheckButton shows or hides the selection. curSelect is
 * the state shared between the cell listeners and the button. The language code decides whether
 * the button reads the WeChat map or the Google map.
 */
package com.zalnenix.www.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.billingclient.api.SkuDetails
import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.presenter.activity.BaseMvpActivity
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.user.base.IUpgradeVipView
import com.zalnenix.www.ui.user.net.protocol.PayListItemReponce
import com.zalnenix.www.ui.user.net.protocol.PayListVDataReponce

/**
 * UpgradeVipActivity 升级VIP
 */
class UpgradeVipActivity : BaseMvpActivity<UpgradeVipActivity, UpgradeVipPresenter>(),
    IUpgradeVipView {
    override fun createPresenter(): UpgradeVipPresenter = UpgradeVipPresenter()

    /** 当前选择的套餐 */
    var curSelect = 0

    /** paypal套餐 */
    var paypalOrderPayList: PayListItemReponce? = null

    /** 微信 */
    var mapPayList: MutableMap<Int, PayListItemReponce> = mutableMapOf()

    /** google */
    var mapGooglePayList: MutableMap<Int, SkuDetails> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_upgrade_vip)


        // Each click handler unchecks the other two cells by hand and records its index; for
        // example, tapping the second cell sets curSelect to 1.
        findViewById<RadioButton>(R.id.mRadioPrice1).setOnClickListener {
            findViewById<RadioButton>(R.id.mRadioPrice2).isChecked = false
            findViewById<RadioButton>(R.id.mRadioPrice3).isChecked = false

            curSelect = 0
        }
        findViewById<RadioButton>(R.id.mRadioPrice2).setOnClickListener {
            findViewById<RadioButton>(R.id.mRadioPrice1).isChecked = false
            findViewById<RadioButton>(R.id.mRadioPrice3).isChecked = false

            curSelect = 1
        }
        findViewById<RadioButton>(R.id.mRadioPrice3).setOnClickListener {
            findViewById<RadioButton>(R.id.mRadioPrice1).isChecked = false
            findViewById<RadioButton>(R.id.mRadioPrice2).isChecked = false

            curSelect = 2
        }

        // Recolors this cell's title and price when its checked state changes. When the click
        // handlers uncheck the other cells, their listeners fire with false and restore the normal
        // color.
        findViewById<RadioButton>(R.id.mRadioPrice1)
            .setOnCheckedChangeListener { compoundButton, isChecked ->

                if (isChecked){
                    findViewById<TextView>(R.id.mPriceTitle1)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_vip_text))
                    findViewById<TextView>(R.id.mPriceValue1)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_vip_text))

                } else {
                    findViewById<TextView>(R.id.mPriceTitle1)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_text))
                    findViewById<TextView>(R.id.mPriceValue1)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_text))

                }
            }
        findViewById<RadioButton>(R.id.mRadioPrice2)
            .setOnCheckedChangeListener { compoundButton, isChecked ->

                if (isChecked){
                    findViewById<TextView>(R.id.mPriceTitle2)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_vip_text))
                    findViewById<TextView>(R.id.mPriceValue2)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_vip_text))

                } else {
                    findViewById<TextView>(R.id.mPriceTitle2)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_text))
                    findViewById<TextView>(R.id.mPriceValue2)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_text))

                }
            }
        findViewById<RadioButton>(R.id.mRadioPrice3)
            .setOnCheckedChangeListener { compoundButton, isChecked ->

                if (isChecked){
                    findViewById<TextView>(R.id.mPriceTitle3)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_vip_text))
                    findViewById<TextView>(R.id.mPriceValue3)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_vip_text))

                } else {
                    findViewById<TextView>(R.id.mPriceTitle3)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_text))
                    findViewById<TextView>(R.id.mPriceValue3)
                        .setTextColor(ContextCompat.getColor(this, R.color.upgrade_button_text))

                }
            }

        //设置按钮大小
        val cellWidth = (AppInfo.frameVisibleWidth - 4*DimenUtils.dp2px(this, 20.0f))/3
        setPayCellWidth(findViewById<RadioButton>(R.id.mRadioPrice1), cellWidth)
        setPayCellWidth(findViewById<RadioButton>(R.id.mRadioPrice2), cellWidth)
        setPayCellWidth(findViewById<RadioButton>(R.id.mRadioPrice3), cellWidth)

        findViewById<Button>(R.id.mUpgradeVip).setOnClickListener {

            // The simplified-Chinese code takes the WeChat plan. A missing key gives null, and
            // apply is then skipped.
            if (LanguageService.langCode == ELangCode.chs){
                val payList = mapPayList.get(curSelect)
                payList?.apply {
                    this@UpgradeVipActivity.mPresenter.onWechatUpgradeVip(this)
                }

            } else {
                // In every other language the Google plan is used, but only while the presenter's
                // userPaypal is false.
                val isPaypal = this.mPresenter.userPaypal
                // When userPaypal is true, the click does nothing here.
                if (!isPaypal){
                    val pay = mapGooglePayList.get(curSelect)
                    pay?.apply {
                        this@UpgradeVipActivity.mPresenter.onGoogleUpgradeVip(this)
                    }
                }
            }
        }

        // Setting isChecked fires the checked listener, which highlights the third cell, but it
        // does not fire the click listener, so curSelect has to be set by hand on the next line.
        findViewById<RadioButton>(R.id.mRadioPrice3).isChecked = true
        curSelect = 2

        // Called last, so the listeners and the default selection exist before any pay list
        // arrives.
        mPresenter.initPayInfo()
    }

    /**
     * 设置单元格宽度
     */
    private fun setPayCellWidth(cell: RadioButton, width: Float){
        // Reads and reassigns the params so the new width takes effect; this relies on the cell
        // already having params from the inflated layout.
        val params = cell.layoutParams
        params.width = width.toInt()
        cell.layoutParams = params
    }




    /**
     * 展示支付按钮
     */
    override fun showPayCheckButton(bShow: Boolean) {
        // While false, the price group is removed from the layout and the button is disabled, so
        // no plan can be chosen or bought.
        if (bShow){
            findViewById<Button>(R.id.mUpgradeVip).isEnabled = true
            findViewById<RadioGroup>(R.id.mRadioPriceGroup).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.mUpgradeVip).isEnabled = false
            findViewById<RadioGroup>(R.id.mRadioPriceGroup).visibility = View.GONE
        }
    }

    /**
     * 设置支付列表
     */
    override fun setWechatPayList(payList: PayListVDataReponce) {
        // With a null list or fewer than three items, the cells and mapPayList stay unchanged.
        // Each price is the symbol followed by the formatted amount; for example, "$" and 9.9 give
        // "$9.9".
        val list = payList.list
        if (list != null) {
            if (list.size >= 3){
                findViewById<TextView>(R.id.mPriceValue1).text = String.format("%s%s", list[0].pay_symbol, getPayValue(list[0].pay_amount))
                findViewById<TextView>(R.id.mPriceValue2).text = String.format("%s%s", list[1].pay_symbol, getPayValue(list[1].pay_amount))
                findViewById<TextView>(R.id.mPriceValue3).text = String.format("%s%s", list[2].pay_symbol, getPayValue(list[2].pay_amount))

                findViewById<TextView>(R.id.mPriceTitle1).text = list[0].pay_description
                findViewById<TextView>(R.id.mPriceTitle2).text = list[1].pay_description
                findViewById<TextView>(R.id.mPriceTitle3).text = list[2].pay_description

                mapPayList.put(0, list[0])
                mapPayList.put(1, list[1])
                mapPayList.put(2, list[2])
            }
        }
    }

    /**
     * google支付列表
     */
    override fun setGooglePayList(payList: List<SkuDetails>) {
        // Only the first three entries are shown and stored; any further entries are ignored.
        if (payList.size >= 3){
            findViewById<TextView>(R.id.mPriceValue1).text = getGooglePayPrice(payList[0].price)
            findViewById<TextView>(R.id.mPriceValue2).text = getGooglePayPrice(payList[1].price)
            findViewById<TextView>(R.id.mPriceValue3).text = getGooglePayPrice(payList[2].price)

            findViewById<TextView>(R.id.mPriceTitle1).text = getGooglePayTitle(payList[0].title)
            findViewById<TextView>(R.id.mPriceTitle2).text = getGooglePayTitle(payList[1].title)
            findViewById<TextView>(R.id.mPriceTitle3).text = getGooglePayTitle(payList[2].title)

            mapGooglePayList.put(0, payList[0])
            mapGooglePayList.put(1, payList[1])
            mapGooglePayList.put(2, payList[2])
        }
    }


    /**
     * 支付返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // No request code is handled here; only the base class sees the result.
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * google套餐
     */
    private fun getGooglePayTitle(title: String): String {
        // Cuts the title at its first "(" and trims it; for example, "Monthly (X)" becomes
        // "Monthly". A title without "(" is returned unchanged.
        var mTitle = title
        val pos = mTitle.indexOf("(")
        if (pos != -1){
            mTitle = mTitle.substring(0, pos).trim()
        }
        return mTitle
    }

    /**
     * 价格
     */
    private fun getPayValue(value: Float?): String {
        if (value != null) {
            // Drops a zero fraction: 12.0 gives "12" and 12.5 gives "12.5". A null value gives an
            // empty string.
            if (value.toInt().toFloat() == value){
                return value.toInt().toString()
            } else {
                return value.toString()
            }
        }
        return ""
    }

    /**
     * google
     */
    private fun getGooglePayPrice(price: String): String{
        // Returns the store's already formatted price string unchanged.
        return price
    }

    override fun onDestroy() {
        super.onDestroy()

        if (LanguageService.langCode != ELangCode.chs){
            this.mPresenter.userPaypal
        }
    }


}
