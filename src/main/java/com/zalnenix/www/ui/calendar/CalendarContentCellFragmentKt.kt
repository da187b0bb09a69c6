/*
 * Adds an extension that refreshes a CalendarContentCellFragment by running setCalendarData and
 * then setContentData, in that order, in a new coroutine on the main dispatcher.
 */
package com.zalnenix.www.ui.calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_PARAM3 = "param3"
private const val ARG_PARAM4 = "param4"

fun CalendarContentCellFragment.UpdateContentData() {

    CoroutineScope(Dispatchers.Main).launch {
        this@UpdateContentData.setCalendarData()
        this@UpdateContentData.setContentData()
    }

}
