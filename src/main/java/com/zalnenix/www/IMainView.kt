/*
 * Navigation callbacks the main presenter calls to open the new-user prompt, editor, event and
 * history screens.
 */
package com.zalnenix.www

import com.zalnenix.www.base.presenter.view.IBaseView
import com.zalnenix.www.logic.CalendarSolarDate

interface IMainView : IBaseView {
    fun openNewPhoneUser()
    fun openEditor(date: CalendarSolarDate?)
    fun openEvent(date: CalendarSolarDate, uniqueId: String)
    fun openHistory(uniqueId: String)
}
