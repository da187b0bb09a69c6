/*
 * Fragment view contract through which the calendar screen receives connection, VIP, sync and
 * title updates.
 */
package com.zalnenix.www.ui.calendar.base

import com.zalnenix.www.base.presenter.view.IBaseFragmentView
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.SyncResult

interface ICalendarFragmentView : IBaseFragmentView {
    /**
     * Takes the connection state as a single Boolean flag.
     */
    fun ConnectWeb(bIsConnect:Boolean)
    //刷新vip状态
    fun UpdateVip(bVip:Boolean)
    //同步日历内容
    fun Sync(bReLoad: Boolean)
    //同步成功
    fun ShowSyncSucceed(result: SyncResult?)
    //同步失败
    fun ShowSyncFailed(error: ESyncError?)
    //标题
    fun SetTitleText(strMonth: String?)
    //设置个人主页按钮
    fun ShowHomePageButton(bShow: Boolean)
}
