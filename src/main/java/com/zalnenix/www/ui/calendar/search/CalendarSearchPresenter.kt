/*
 * Empty presenter for the search screen, adding nothing to BasePresenter.
 */
package com.zalnenix.www.ui.calendar.search

import com.zalnenix.www.base.presenter.BasePresenter
import com.zalnenix.www.ui.calendar.base.ICalendarSearchView

class CalendarSearchPresenter : BasePresenter<ICalendarSearchView>(){

}
