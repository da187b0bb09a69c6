/*
 * Marker view contract for calendar search that adds no members to IBaseView.
 */
package com.zalnenix.www.ui.calendar.base

import com.zalnenix.www.base.presenter.view.IBaseView

interface ICalendarSearchView : IBaseView {

}
