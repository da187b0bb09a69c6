/*
 * Fragment view contract for refreshing calendar cells, text and calendars.
 */
package com.zalnenix.www.ui.calendar.base

import com.zalnenix.www.base.presenter.view.IBaseFragmentView

interface ICalendarContentFragmentView : IBaseFragmentView {
    fun UpdateCalendarCellInfo()
    fun UpdateCalendarTextInfo()
    fun ClearCalendarTextInfo()
    /**
     * dateId is optional and defaults to null.
     */
    fun UpdateCalendarsNoReload(dateId: String? = null)
    fun UpdateCalendarsReload()
}
