/*
 * Turns event-bus messages into calls on the calendar content view. Each handled message type maps
 * to one reload, refresh or clear call, and other types are ignored.
 */
package com.zalnenix.www.ui.calendar

import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.presenter.BaseFragmentPresenter
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.sync.module.SyncResult
import com.zalnenix.www.ui.calendar.base.ICalendarContentFragmentView

class CalendarContentFragmentPresenter : BaseFragmentPresenter<ICalendarContentFragmentView>() {



    override fun onMessageEvent(event: MessageEvent) {
        when (event.type) {
            EMessageType.syncComplete -> {
                // A sync that reports an error leaves the view unchanged; the cast assumes the
                // payload is a SyncResult.
                if ((event.serializable as SyncResult).error == null) {
                    mView?.UpdateCalendarsNoReload()
                }

            }

            EMessageType.editorChanged -> {
                val dateId = event.string
                // Hands the date id carried in the event's string to the view.
                mView?.UpdateCalendarsNoReload(dateId)
            }

            EMessageType.calendarTextInfoChanged -> {
                mView?.UpdateCalendarTextInfo()
            }

            EMessageType.calendarCellInfoChanged -> {
                mView?.UpdateCalendarCellInfo()
            }

            EMessageType.calendarChangedReload -> {
                mView?.UpdateCalendarsReload()
            }

            // Calendar data is cleared and the event load is undone before the view clears its
            // cells.
            EMessageType.userLogout -> {

                CalendarLogicService.oData.ClearCalendarData()

                CalendarLogicService.oEvent.UninitLoad()

                mView?.ClearCalendarTextInfo()

            }

            else -> {

            }

        }
    }

    /**
     * Returning true makes the base presenter receive the bus messages handled above.
     */
    override fun useEventBus(): Boolean {
        return true
    }


}
