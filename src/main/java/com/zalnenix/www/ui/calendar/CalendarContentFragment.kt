/*
 * Shows one calendar page, made of a week-name grid and a content grid, both built for the page
 * offset held in offsetContent. The offset comes from the "param1" argument that newInstance sets,
 * from InitContent or ResetContent, or from a parcel. UpdateCalendarsReload asks
 * CalendarLogicService to prepare that offset. It then creates the two grid controllers or resets
 * them, sets the week-name margin, and installs a layout listener that scrolls page 0 to today's
 * row. The Update and Clear methods, driven by the presenter, refresh the grids and the month
 * widget without building new controllers.
 */
package com.zalnenix.www.ui.calendar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.zalnenix.www.R
import com.zalnenix.www.base.presenter.fragment.BaseMvpFragmentActivity
import com.zalnenix.www.base.utils.DimenUtils
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.ui.calendar.base.ICalendarContentFragmentView
import com.zalnenix.www.ui.calendar.layout.XUIGridLayout
import com.zalnenix.www.widget.CalendarMonthWidgetProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.zalnenix.www.base.common.DefineGlobal

class CalendarContentFragment : BaseMvpFragmentActivity<CalendarContentFragment, CalendarContentFragmentPresenter>, ICalendarContentFragmentView, Parcelable {


    override fun createFragmentPresenter(): CalendarContentFragmentPresenter {
        return CalendarContentFragmentPresenter()
    }

    private var calendarWeekNameGridController: CalendarWeekNameGridController? = null
    private var calendarContentGridController: CalendarContentGridController? = null

    /**
     * Page offset handed to both controllers and to CalendarLogicService.InitCacheTodayOffset;
     * only offset 0 can trigger the scroll to today.
     */
    private var offsetContent = 0// 内容跟offset关系
    /**
     * Stays null until the layout listener finds today's row; once it holds a row, later layouts
     * skip the lookup, so the scroll runs at most once per fragment instance.
     */
    private var todayIndexRow: Int? = null
    /**
     * Kept so that each reload removes the listener it added last time before adding a new one,
     * and listeners do not pile up on the view.
     */
    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    constructor() : super()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the offset that newInstance or ResetContent stored under "param1".
        arguments?.let {
            offsetContent = it.getInt("param1")
        }

    }

    /**
     * Changes the offset and rebuilds only the content grid; the week-name grid is left as it is,
     * and before the controller exists only the field changes.
     */
    fun InitContent(offset:Int) {
        this.offsetContent = offset
        calendarContentGridController?.initContentGrid(offset)
    }

    /**
     * Reads the offset back in the same single-int layout that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        offsetContent = parcel.readInt()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calendar_content,container,false)
    }

    /**
     * Also writes the offset into the arguments so that onCreate restores this page after
     * re-creation, then rebuilds both grids.
     */
    fun ResetContent(offset:Int) {
        this.offsetContent = offset
        arguments?.putInt("param1", offset)
        UpdateCalendarsReload()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Removes every entry saved so far, including what the superclass put in; the offset still
        // comes back through the arguments.
        outState.clear()
    }

    /**
     * Dropping the controllers here makes the next UpdateCalendarsReload create new ones against
     * the new view instead of resetting ones bound to the old views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        calendarWeekNameGridController = null
        calendarContentGridController = null
    }

    override fun onDestroy() {
        super.onDestroy()
        calendarWeekNameGridController = null
        calendarContentGridController = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        UpdateCalendarsReload()

    }



    override fun UpdateCalendarsNoReload( dateId: String?) {
        CoroutineScope(Dispatchers.Main).launch {

            calendarContentGridController?.UpdateAllContent(dateId)

        }
    }

    override fun UpdateCalendarsReload() {
        // Does nothing while the fragment has no view.
        view?.let {

            // The controllers are built or reset inside this callback, after the service has
            // prepared the offset; the margin and listener below are set without waiting for it.
            CalendarLogicService.InitCacheTodayOffset(listOf(offsetContent), false) {
                if (calendarWeekNameGridController == null) {
                    calendarWeekNameGridController = CalendarWeekNameGridController(offsetContent,
                        requireView().findViewById(R.id.mWeekName),
                        childFragmentManager
                    )
                }
                else {
                    calendarWeekNameGridController?.Reset(offsetContent)
                }
                if (calendarContentGridController == null) {
                    calendarContentGridController = CalendarContentGridController(offsetContent,
                        requireView().findViewById(R.id.mCalendarContent),
                        childFragmentManager
                    )
                }
                else {
                    calendarContentGridController?.reset(offsetContent)
                }
            }

            // With week numbers shown, the week-name row starts DefineGlobal.WEEKNUMBERWIDTH dp
            // (converted to pixels) from the left; otherwise it starts at 0.
            if (CalendarLogicService.oConfig.showWeekNumber) {//显示周栏
                requireView().findViewById<XUIGridLayout>(R.id.mWeekName).leftMargin = DimenUtils.dp2px(requireContext(), DefineGlobal.WEEKNUMBERWIDTH)
            }
            else {
                requireView().findViewById<XUIGridLayout>(R.id.mWeekName).leftMargin = 0f
            }

            layoutChangeListener?.let { old -> view?.removeOnLayoutChangeListener(old) }
            // Runs on every layout of the root view, but looks up today's row only on page 0, only
            // while todayIndexRow is null, and only when the scroll content is taller than the
            // root (bottom - top); e.g. an 1800px grid in a 1200px view qualifies, a 1000px grid
            // does not.
            val listener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val scrollView = requireView().findViewById<ScrollView>(R.id.mContentScrollView)

                if (scrollView.getChildAt(0).height > bottom - top && offsetContent == 0 && todayIndexRow == null) {//内容超高

                    todayIndexRow = calendarContentGridController?.GetTodayRow()


                    todayIndexRow?.let {
                        // The scroll is posted to run 100 ms later on the main looper, not inside
                        // the layout callback.
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {

                            NeedScrollTodayRow()

                        },100L)
                    }

                }

            }
            layoutChangeListener = listener
            view?.addOnLayoutChangeListener(listener)
        }
    }

    /**
     * Scrolls the content so that today's row starts at the top, and returns early once the
     * fragment is no longer added; a row missing from mapRowMaxHeight counts as 0.
     */
    fun NeedScrollTodayRow() {
        if (!isAdded) {
            return
        }
        todayIndexRow?.let {

            // sum of the row heights above today's row
            var rowOffset = 0f
            // Example: today in row 2 with row heights 100, 120 and 110 gives 220. A negative row
            // leaves the scroll at 0.
            if (it >= 0) {
                repeat(it) { row ->
                    rowOffset += (calendarContentGridController?.grid?.mapRowMaxHeight?.get(row) ?: 0f)
                }
            }

            requireView().findViewById<ScrollView>(R.id.mContentScrollView).scrollTo(0, rowOffset.toInt())

        }
    }

    /**
     * Refreshes the text of both grids, then the month widget, on the main thread.
     */
    override fun UpdateCalendarTextInfo() {
        CoroutineScope(Dispatchers.Main).launch {

            calendarContentGridController?.UpdateCalenarTextInfo()

            calendarWeekNameGridController?.UpdateWeekNameTextInfo()

            context?.let { CalendarMonthWidgetProvider.refreshWidgetOther(it) }

        }
    }

    /**
     * Only the content grid's cells are refreshed here before the widget.
     */
    override fun UpdateCalendarCellInfo() {
        CoroutineScope(Dispatchers.Main).launch {

            calendarContentGridController?.UpdateCalendarCellInfo()

            context?.let { CalendarMonthWidgetProvider.refreshWidgetOther(it) }

        }
    }

    /**
     * Runs on the caller's thread and uses requireContext, so the fragment must be attached when
     * it is called.
     */
    override fun ClearCalendarTextInfo() {

        calendarContentGridController?.ClearCalendarCellInfo()

        CalendarMonthWidgetProvider.refreshWidgetOther(requireContext())
    }

    /**
     * Writes only the offset, which the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offsetContent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmStatic
        fun newInstance(offset: Int) : CalendarContentFragment {
            val fragment = CalendarContentFragment()
            val args = Bundle()
            args.putInt("param1", offset)
            fragment.arguments = args
            return fragment
        }
    }




}
