/*
 * Turns view clicks and bus events into actions for the calendar screen. Clicks open the settings
 * or search screen or request a full sync through SyncService. useEventBus returning true opts the
 * presenter into events, which onMessageEvent maps to view calls for the loading spinner,
 * connection icon, page title, VIP state and sync toasts. A failed sync is retried using
 * syncTryTimes, which persists across events.
 */
package com.zalnenix.www.ui.calendar

import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat

import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.BaseFragmentPresenter
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.sync.SyncService
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.sync.module.SyncResult
import com.zalnenix.www.ui.account.LoginActivity
import com.zalnenix.www.ui.calendar.base.ICalendarFragmentView
import com.zalnenix.www.ui.calendar.search.CalendarSearchActivity
import com.zalnenix.www.ui.calendar.setting.CalendarSettingActivity

class CalendarFragmentPresenter : BaseFragmentPresenter<ICalendarFragmentView>() {
	override fun useEventBus(): Boolean {
		return true
	}

	fun Init() {
		// Called from the fragment's initView once its views are set up, to show the current VIP
		// state.
		mView?.UpdateVip(LoginService.vip)
	}

	fun onSetting() {
		val intent = Intent(activity?.applicationContext, CalendarSettingActivity::class.java)
		ContextCompat.startActivity(context!!, intent, null)
	}

	fun onSearch() {
		val intent = Intent(activity?.applicationContext, CalendarSearchActivity::class.java)
		ContextCompat.startActivity(context!!, intent, null)
	}

	fun onCloudSync() {
		SyncService.NeedSync(ESyncType.all, true, true)
	}

	/**
	 * Counts failed syncs since the last success; a successful sync resets it to 0, and retries
	 * stop once it reaches syncMaxTimes.
	 */
	var syncTryTimes: Int = 0
	val syncMaxTimes = 20
	override fun onMessageEvent(event: MessageEvent) {
		when (event.type) {
			EMessageType.syncStart -> {
				mView?.Sync(true)
			}
			EMessageType.connectNet -> {
				mView?.ConnectWeb(event.getBoolean())
			}
			EMessageType.calendarPageChanged -> {
				val position = event.getInt()
				val content = CalendarLogicService.GetContentData(position)
				if (content != null) {
					val title = CalendarLogicService.oString.GetPageDateItem(content)
					mView?.SetTitleText(title)
				}
				// An event position of 0 hides the home button; any other position shows it.
				if (position == 0) {
					mView?.ShowHomePageButton(false)
				} else {
					mView?.ShowHomePageButton(true)
				}
			}
			EMessageType.userInfo -> {
				mView?.UpdateVip(LoginService.vip)
			}
			EMessageType.syncComplete -> {
				mView?.Sync(false)
				(event.getSerializable() as SyncResult).let {
					val error: ESyncError? = it.error
					if (error != null) {
						// showTip only controls the toast; the retry below is scheduled either
						// way.
						if (it.showTip) {
							mView?.ShowSyncFailed(error)
						}
						if (syncTryTimes < syncMaxTimes) {
							// The delay grows by 100 ms per attempt: the first retry waits 0 ms
							// and the 20th waits 1900 ms. After that no retry is scheduled until a
							// success resets the counter. The retry only runs if the user is VIP
							// when it fires.
							Handler(Looper.getMainLooper()).postDelayed({
								if(LoginService.vip) SyncService.NeedSync(ESyncType.all, false, false)
							}, syncTryTimes * 100L)
							++syncTryTimes
						}
					} else {
						if (it.showTip) {
							mView?.ShowSyncSucceed(it)
						}
						syncTryTimes = 0
					}
				}
			}
			EMessageType.notificationRelogin -> {
				// Logs out, closes the host activity and opens the login screen.
				LoginService.userLogout()
				activity?.finish()
				val intent = Intent(activity?.applicationContext, LoginActivity::class.java)
				ContextCompat.startActivity(context!!, intent, null)
			}
			else -> {
			}
		}
	}
}
