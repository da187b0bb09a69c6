/*
 * Presenter for the main screen that starts background services, reacts to connectivity and bus
 * messages, and forwards navigation requests to the view. Init must run once the activity is
 * attached; it registers for connectivity changes and shows the new-phone-user prompt. A
 * connectNet message with a true flag runs netSendInfo on the main dispatcher, which sends
 * install, start, holiday, user, sync and VIP requests. Login and connectivity changes start or
 * stop MessageService, and logout also resets stored upgrade state.
 */
package com.zalnenix.www

import android.content.IntentFilter
import android.net.ConnectivityManager
import com.zalnenix.www.autoupdate.AutoUpdate
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.holiday.HolidayService
import com.zalnenix.www.log.LogService
import com.zalnenix.www.logic.CalendarSolarDate
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.user.UserInfoService
import com.zalnenix.www.message.MessageService
import com.zalnenix.www.message.NetworkChangeReceiver
import com.zalnenix.www.net.NetService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.ui.user.UpgradeVipPresenter
import com.zalnenix.www.ui.user.model.UpgradeVipDB
import com.zalnenix.www.widget.CalendarMonthWidgetProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainPresenter : BasePresenter<IMainView>(), NetworkChangeReceiver.ConnectivityReceiverListener {

    /**
     * Set only after every call in netSendInfo returns, so a run that throws or is cancelled
     * leaves it false and the next connect event tries again.
     */
    private var sendNetComplete = false

    fun Init() {
        NetworkChangeReceiver.setConnectivityReceiverListener(this)
        // activity!! throws if the presenter has no activity yet, so Init must follow attachment.
        activity!!.registerReceiver(NetworkChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Naming the object alone forces its initialization; the expression's value is discarded.
        SyncService

        // new phone user
        NetService.Init()
        if (LoginService.isNewPhoneUser) {
            mView?.openNewPhoneUser()
            // Cleared right away so a later Init does not show the prompt again.
            LoginService.isNewPhoneUser = false
        }
    }

    private suspend fun netSendInfo() {
        if (sendNetComplete)
            return
        AutoUpdate.Init()
        LogService.SendInstall()
        LogService.SendStart()
        HolidayService.GetInfoFromServer()

        if (LoginService.isLogin) {
            UserInfoService.UpdateUserInfo()
        }
        if (LoginService.vip) {
            SyncService.NeedSync(ESyncType.all, false, false)
        }
        UpgradeVipPresenter.verifyVip()
        sendNetComplete = true
    }

    override fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            EMessageType.connectNet -> {
                if (event.boolean) {
                    CoroutineScope(Dispatchers.Main).launch {
                        netSendInfo()
                    }
                }
            }
            EMessageType.userLogin -> {
                MessageService.Init()
            }
            EMessageType.userLogout -> {
                MessageService.Uninit()
                // On logout the retry counter goes back to 1, the pending upgrade value is cleared
                // and the widget is redrawn.
                UpgradeVipDB.paypalUpgradeVipRetryTimes = 1
                UpgradeVipDB.paypalUpgradeVip = ""
                CalendarMonthWidgetProvider.refreshWidgetOther(context)
            }
            EMessageType.openEditor -> {
                // A null string is ignored; an empty one opens the editor without a date, and
                // anything else is parsed as a CalendarSolarDate.
                event.string?.let {
                    if (it.isEmpty()) {
                        mView?.openEditor(null)
                    }
                    else {
                        mView?.openEditor(CalendarSolarDate(it))
                    }
                }
            }
            EMessageType.openEvent -> {
                // The payload must be a Pair of (CalendarSolarDate, String); any other shape
                // throws ClassCastException here.
                val temp = event.serializable as Pair<*,*>
                mView?.openEvent(temp.first as CalendarSolarDate, temp.second as String)
            }
            EMessageType.openHistory -> {
                event.string?.let {
                    mView?.openHistory(it)
                }
            }
            else -> {}
        }
    }

    override fun useEventBus()=true

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            MessageService.Init()
        }
        else {
            MessageService.Uninit()
        }
    }

    companion object {
        var openEditText = ""
    }
}
