/*
 * Hosts a horizontally paged calendar in a ViewPager2 with 3000 pages that starts on the middle
 * page, and passes each page its offset from that middle page. Title-bar taps go to the presenter,
 * which updates this view through the ICalendarFragmentView callbacks: the title, VIP icons, the
 * connection icon, the sync animation, the home button and sync result banners. When the current
 * page changes, the new offset is posted as a sticky EventBus event. A single pending Runnable on
 * a main-looper Handler hides each banner 3 seconds after it is shown, and onDestroy cancels any
 * hide that is still waiting.
 */
package com.zalnenix.www.ui.calendar

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.fragment.BaseMvpFragmentActivity
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.message.MessageService
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.SyncResult
import com.zalnenix.www.ui.calendar.base.ICalendarFragmentView

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePalApplication

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Use the [CalendarFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CalendarFragment : BaseMvpFragmentActivity<CalendarFragment, CalendarFragmentPresenter>(), ICalendarFragmentView {

    /**
     * Set only from the fragment arguments in onCreate; they stay null when no arguments were
     * given.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun createFragmentPresenter(): CalendarFragmentPresenter {
        return CalendarFragmentPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Clearing the bundle after super has written to it throws away everything the superclass
     * saved, so a recreated fragment receives an empty bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideTipsRunnable?.let {
            // Only the Handler that posted the hide can remove it.
            tipsHandler.removeCallbacks(it)
            hideTipsRunnable = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The month pages size their cells from the window's visible frame.
        val frame = Rect()
        requireActivity().window.decorView.getWindowVisibleDisplayFrame(frame)
        AppInfo.frameVisibleWidth = frame.width()
        AppInfo.frameVisibleHeight = frame.height()
        val statusBarHeight = getStatusBarHeight()

        // Pushes the title bar down by the status bar height. With no status_bar_height resource
        // the top margin is 0.
        var newParams: ViewGroup.MarginLayoutParams = requireView().findViewById<LinearLayoutCompat>(R.id.mTitleBar).getLayoutParams() as ViewGroup.MarginLayoutParams
        newParams.setMargins(0, statusBarHeight, 0, 0) // 设置新的边距
        requireView().findViewById<LinearLayoutCompat>(R.id.mTitleBar).layoutParams = newParams // 应用新的布局参数

        requireView().findViewById<ImageView>(R.id.mSetting).setOnClickListener {
            mPresenter.onSetting()
        }

        requireView().findViewById<ImageView>(R.id.mSearch).setOnClickListener {
            mPresenter.onSearch()
        }

        requireView().findViewById<ImageView>(R.id.mCloud).setOnClickListener {
            mPresenter.onCloudSync()
        }

        // 获取提示框的布局参数
        val newParams1: RelativeLayout.LayoutParams = requireView().findViewById<TextView>(R.id.mNotifyTips).layoutParams as RelativeLayout.LayoutParams

        // 左右边距 20dp，上边距为状态栏高度
        val context = LitePalApplication.getContext()!!
        val x = DimenUtils.dp2px(context, 20F)
        newParams1.setMargins(x.toInt(), statusBarHeight, x.toInt(), 0)

        // 应用新的布局参数
        requireView().findViewById<TextView>(R.id.mNotifyTips).layoutParams = newParams1

        // Scrolls back to the middle page, which is offset 0, with animation.
        requireView().findViewById<MovableFloatingActionButton>(R.id.mFloatHome).setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.mCalendarViewPager)
                .setCurrentItem(CALENDAR_PAGE_INDEX, true)
        }

        // The presenter is initialised before the adapter is attached and before the pager jumps
        // to the middle page.
        mPresenter.Init()
        requireView().findViewById<ViewPager2>(R.id.mCalendarViewPager).adapter = CalendarSlidePagerAdapter2(this)
        // The callback is registered before the jump below, so it is already in place when the
        // pager first moves to the middle page.
        requireView().findViewById<ViewPager2>(R.id.mCalendarViewPager).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            // Last page index announced. It stays null until the first scroll callback, so the
            // first call always posts.
            var currentTitle: Int? = null

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                val index = requireView().findViewById<ViewPager2>(R.id.mCalendarViewPager).currentItem
                // onPageScrolled fires many times during a swipe, so the event is posted only when
                // currentItem has actually changed.
                if (currentTitle == null || currentTitle!=index)
                {
                    currentTitle = index
                    // The payload is the offset from the middle page. For example, currentItem
                    // 1502 posts 2 and 1499 posts -1. Because the event is sticky, EventBus hands
                    // the latest value to subscribers that register later.
                    EventBus.getDefault().postSticky(MessageEvent(EMessageType.calendarPageChanged).put(index- CALENDAR_PAGE_INDEX))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

        })
        requireView().findViewById<ViewPager2>(R.id.mCalendarViewPager).setCurrentItem(CALENDAR_PAGE_INDEX, false)
    }

    /**
     * Looks the height up by name in the framework resources. getIdentifier returns 0 when the
     * name is not found, so the method then returns 0.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    override fun SetTitleText(text: String?) {
        requireView().findViewById<TextView>(R.id.mTitleText).setText(text)
    }

    /**
     * Each icon has a VIP and a normal variant. The cloud icon also depends on whether
     * MessageService reports a connection, and ConnectWeb must pick the same four variants so that
     * the two methods never disagree.
     */
    override fun UpdateVip(vip: Boolean) {
        if (vip) {
            requireView().findViewById<ImageView>(R.id.mSetting).setImageResource(R.mipmap.titlebar_setting_vip)
            requireView().findViewById<ImageView>(R.id.mSearch).setImageResource(R.mipmap.titlebar_search_vip)
            requireView().findViewById<ImageView>(R.id.mCloudSyncing).setImageResource(R.mipmap.titlebar_cloud_sync_vip)
            if (MessageService.IsConnected()) {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_cloud_vip)
            }
            else {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_not_cloud_vip)
            }
        }
        else {
            requireView().findViewById<ImageView>(R.id.mSetting).setImageResource(R.mipmap.titlebar_setting)
            requireView().findViewById<ImageView>(R.id.mSearch).setImageResource(R.mipmap.titlebar_search)
            requireView().findViewById<ImageView>(R.id.mCloudSyncing).setImageResource(R.mipmap.titlebar_cloud_sync)
            if (MessageService.IsConnected()) {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_cloud)
            }
            else {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_not_cloud)
            }
        }
    }

    /**
     * Starting a sync shows the spinner and starts the rotation animation. Stopping it clears the
     * animation before hiding the view, so the animation does not keep running on a hidden view.
     */
    override fun Sync(isStart: Boolean) {
        if (isStart) {
            requireView().findViewById<ImageView>(R.id.mCloudSyncing).visibility = View.VISIBLE
            // 加载同步动画
            val rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cloud_syncing)
            requireView().findViewById<ImageView>(R.id.mCloudSyncing).startAnimation(rotateAnimation)
        }
        else {
            requireView().findViewById<ImageView>(R.id.mCloudSyncing).clearAnimation()
            requireView().findViewById<ImageView>(R.id.mCloudSyncing).visibility = View.GONE
        }
    }

    /**
     * Mirrors the cloud-icon part of UpdateVip, but here the connection state is the argument and
     * the VIP state comes from LoginService.vip.
     */
    override fun ConnectWeb(isConnect: Boolean) {
        if (isConnect) {
            if (LoginService.vip) {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_cloud_vip)
            }
            else {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_cloud)
            }
        }
        else {
            if (LoginService.vip) {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_not_cloud_vip)
            }
            else {
                requireView().findViewById<ImageView>(R.id.mCloud).setImageResource(R.mipmap.titlebar_not_cloud)
            }
        }
    }

    /**
     * Nothing is shown for a null result. A total of 0 (0 uploads plus 0 downloads) uses the
     * empty-sync text. Any other total fills the template with the upload count first and the
     * download count second.
     */
    override fun ShowSyncSucceed(syncResult: SyncResult?) {
        if (syncResult == null) return
        val textTip: String =
        if (syncResult.downloadCount + syncResult.uploadCount == 0) {
            LanguageService.GetLanguageById("IDS_SYNCINFO_DIALOG_SYNC_TEXT_EMPTY")
        }
        else {
            // The localized template uses %s placeholders, and they are turned into %d so that the
            // integer counts can be formatted. For example, 3 uploads and 1 download fill the
            // template with 3 and then 1.
            String.format(LanguageService.GetLanguageById("IDS_SYNCINFO_DIALOG_SYNC_TEXT").replace("%s", "%d"), syncResult.uploadCount, syncResult.downloadCount)
        }
        showTips(textTip, ContextCompat.getDrawable(LitePalApplication.getContext()!!, R.drawable.float_notify_tips_bkgnd))
    }

    /**
     * Only serverError adds its errorId to the text. Every other value, including null, falls
     * through to the network-error text.
     */
    override fun ShowSyncFailed(error: ESyncError?) {
        val textTip: String =
        when (error) {
            ESyncError.serverError -> {
                String.format(LanguageService.GetLanguageById("IDS_SYNCINFO_DIALOG_SYNC_RETRAY"), error.errorId)
            }
            else ->
                LanguageService.GetLanguageById("IDS_SYNCINFO_DIALOG_SYNC_NETERROR")
        }
        // Failures use the error background, while successes use the normal tips background.
        showTips(textTip, ContextCompat.getDrawable(LitePalApplication.getContext()!!, R.drawable.float_notify_error_tips_bkgnd))
    }

    override fun ShowHomePageButton(isShow: Boolean) {
        if (isShow) {
            requireView().findViewById<MovableFloatingActionButton>(R.id.mFloatHome).visibility = View.VISIBLE
        }
        else {
            requireView().findViewById<MovableFloatingActionButton>(R.id.mFloatHome).visibility = View.GONE
        }
    }

    /**
     * Holds the hide that is currently scheduled, if any, so that showTips and onDestroy can
     * cancel it.
     */
    private var hideTipsRunnable: Runnable? = null
    private val tipsHandler = Handler(Looper.getMainLooper())
    /**
     * Shows the banner with the given text and background, then schedules it to hide after 3000
     * ms.
     */
    private fun showTips(textTip: String, background: Drawable?) {
        requireView().findViewById<TextView>(R.id.mNotifyTips).background = background
        requireView().findViewById<TextView>(R.id.mNotifyTips).text = textTip
        requireView().findViewById<TextView>(R.id.mNotifyTips).visibility = View.VISIBLE
        // Cancelling the earlier hide gives every new banner its full 3 seconds. Without this, a
        // hide posted for the previous banner could close the new one early.
        hideTipsRunnable?.let {
            tipsHandler.removeCallbacks(it)
            hideTipsRunnable = null
        }
        // view? makes the hide do nothing when the fragment no longer has a view.
        hideTipsRunnable = Runnable {
            view?.findViewById<TextView>(R.id.mNotifyTips)?.visibility = View.GONE
        }
        tipsHandler.postDelayed(hideTipsRunnable!!, 3000)
    }

    /**
     * Maps each pager position to an offset from the middle page. Position 0 becomes -1500,
     * position 1500 becomes 0 and position 2999 becomes 1499.
     */
    private inner class CalendarSlidePagerAdapter2(fa: Fragment) : CalendarFragmentAdapter(fa) {
        override fun createFragment(position: Int): Fragment {
            val index = position - CALENDAR_PAGE_INDEX
            return CalendarContentFragment.newInstance(index)
        }

        /**
         * Reuses an existing page by giving it a new offset instead of building a new fragment.
         * The cast expects a fragment made by createFragment.
         */
        override fun resetFragment(position: Int, fragment: Fragment) {
            val index = position - CALENDAR_PAGE_INDEX
            (fragment as CalendarContentFragment).ResetContent(index)
        }
    }

    companion object {
        /**
         * The number of pages gives a range of offsets from -1500 to 1499 around the starting
         * page.
         */
        val CALENDAR_PAGE_COUNT = 3000
        val CALENDAR_PAGE_INDEX = CALENDAR_PAGE_COUNT / 2

        /**
         * Stores both strings in the arguments, where onCreate reads them back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CalendarFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
