/*
 * A wheel item whose displayed text is only the given name; its ECalendarWeek index is never read
 * here.
 */
package com.zalnenix.www.ui.calendar.setting

import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.zalnenix.www.calendarlogic.ECalendarWeek

class StartDayOfWeekPickerData(private var index: ECalendarWeek, private val name:String): TextProvider {
    override fun provideText(): String {
        return name
    }
}
