/*
 * Shows the calendar as a pager of 50000 pages with a title bar, and acts as the passive view for
 * CalendarFragmentPresenter. initView wires the title-bar clicks to the presenter, sets up the
 * pager at its middle page with orientation from Constant.calendarOrientation, and then calls the
 * presenter's Init. After that the presenter drives the remaining overrides, which only toggle
 * visibility, set text or icons, or show toasts.
 */
package com.zalnenix.www.ui.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.zalnenix.www.R
import com.zalnenix.www.databinding.FragmentFragmentCalendarBinding
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.SyncResult
import com.zalnenix.www.ui.calendar.base.ICalendarFragmentView
import java.util.Calendar

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * Hosts the paged calendar and its title bar.
 */
class CalendarFragment :
	BaseViewBindingFragment<FragmentFragmentCalendarBinding, CalendarFragmentPresenter>(),
	ICalendarFragmentView {


	companion object {
		/**
		 * Total page count; the pager starts at page 25000 (half of it), so the user can page
		 * 25000 pages backwards and 24999 forwards.
		 */
		val CALENDAR_PAGE_COUNT = 50000
	}


	override fun initPresenter() {
		mPresenter = CalendarFragmentPresenter()
	}

	override fun getViewBinding(
		inflater: LayoutInflater,
		container: ViewGroup?
	): FragmentFragmentCalendarBinding {
		return FragmentFragmentCalendarBinding.inflate(layoutInflater, container, false)
	}


	override fun initView(view: View) {
		mViewBinding.content.tvCalendarMenu.setOnClickListener {
			mPresenter.onSetting()
		}
		mViewBinding.content.tvCloudCalendar.setOnClickListener {
			mPresenter.onCloudSync()
		}
		mViewBinding.content.tvCalendarTitleTime.setOnClickListener {
			mPresenter.onSearch()
		}
		// Registers the main calendar view as an observer of this fragment's lifecycle, so it
		// receives the fragment's lifecycle events.
		lifecycle.addObserver(mViewBinding.calendarMain)
		mViewBinding.vCalendar.orientation = Constant.calendarOrientation
		mViewBinding.vCalendar.adapter = CalendarAdapter(this)
		// Jumps to the middle page without animation; the home button below scrolls back to the
		// same page with animation.
		mViewBinding.vCalendar.setCurrentItem(CALENDAR_PAGE_COUNT / 2, false)

		mViewBinding.ivHomepage.setOnClickListener {
			mViewBinding.vCalendar.setCurrentItem(CALENDAR_PAGE_COUNT / 2, true)
		}

		// Runs last, so the presenter's first UpdateVip call finds every view already bound.
		mPresenter.Init()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Detaches the adapter, which was created with this fragment, from the pager when the
		// fragment is destroyed.
		mViewBinding.vCalendar.adapter = null
	}



	override fun SetTitleText(text: String?) {
		mViewBinding.content.tvCalendarTitleTime.text = text
	}

	override fun Sync(flag: Boolean) {
		mViewBinding.content.ivLoading.isVisible = flag
	}

	override fun ConnectWeb(success: Boolean) {
		if (success) mViewBinding.content.ivConnectState.setImageResource(R.mipmap.online)
		else mViewBinding.content.ivConnectState.setImageResource(R.mipmap.offline)
	}

	override fun UpdateVip(vip: Boolean) {
		mViewBinding.content.ivCloudCalendar.isVisible = vip
	}

	override fun ShowHomePageButton(flag: Boolean) {
		mViewBinding.ivHomepage.isVisible = flag
	}

	override fun ShowDateChooser(flag: Boolean) {
		if (flag) {
			mViewBinding.vDateChooser.isVisible = true
			// Each date picked in the chooser is passed on to CalendarLogicService.SetDateShown.
			mViewBinding.vDateChooser.GetData { calendar: Calendar ->
				CalendarLogicService.SetDateShown(calendar)
			}
		} else {
			mViewBinding.vDateChooser.isVisible = false
		}
	}

	override fun ShowSyncSucceed(syncResult: SyncResult) {
		// A compareTime above 1000 * 60 * 2 = 120000 picks the longer message that also reports
		// the compare time and the added count; at or below it, only the data count and process
		// time are shown.
		if (syncResult.compareTime > 1000 * 60 * 2) {
			eToast(resources.getString(R.string.add_sync_succeed,
				GetTimeStringText(syncResult.compareTime),
				syncResult.addCount.toString(),
				syncResult.dataCount.toString(),
				GetTimeStringText(syncResult.processTime)
			))
		} else {
			eToast(
				resources.getString(R.string.sync_succeed,
					syncResult.dataCount.toString(),
					GetTimeStringText(syncResult.processTime)
				))
		}
	}

	override fun ShowSyncFailed(error: ESyncError) {
		eToast(error)
	}


}
