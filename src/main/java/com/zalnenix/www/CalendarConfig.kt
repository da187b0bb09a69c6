/*
 * Holds the calendar's user settings as mutable properties with defaults, made serializable by
 * kotlinx.serialization, so decoding fills any property missing from the input with the default
 * shown here. The class has no behavior of its own and does not check any value against a range.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

/**
 * application configuration class.
 */

@Serializable
class CalendarConfig {

    var dipsMonth: Int = 3
    var maxRow: Int = 5
    var passedWeeks: Int = 1
    var startDayOfWeek: Int = 1//1:Sunday,2:Monday,default 1
    var startWeekNumber: Int = 1//1,2,3...

    var showBreakDayOfWeek: Boolean = true

    /**
     * Seven independent flags, one per day-of-week slot, and any number of them may be true at
     * once.
     */
    var breakDayOfWeek1: Boolean = false
    var breakDayOfWeek2: Boolean = false
    var breakDayOfWeek3: Boolean = false
    var breakDayOfWeek4: Boolean = false
    var breakDayOfWeek5: Boolean = false
    var breakDayOfWeek6: Boolean = false
    var breakDayOfWeek7: Boolean = false

    var showLunar: Boolean =  true
    var show24SolarTerms: Boolean=  true
    var showFestival: Boolean = true
    var showHoilday: Boolean = true
    var showWeekNumber: Boolean = true

    //日历格子显示模式,false 只显示事件，true 显示近期是数据（长按弹出当天完整安排列表）
    var cellFullDisplay: Boolean = false
    //是否显示日期右上角的序号课程
    var cellShowIndex: Boolean = false
    //待办模式
    var cellTodoMode: Boolean = false
    //待办模式下是否隐藏已完成任务
    var cellHideCompletedTasks: Boolean = false

    var dateTextSize: Int = 13
    var lunarTextSize: Int = 8
    var holidayTextSize: Int = 7
    var cellTextSize: Int = 10

    // Desktop widget colors and background opacity (opacity default 1.0 fully opaque)

    // Calendar widget
    var widgetCalendarBgColor: String? = null
    /**
     * Widget colors are nullable strings that default to null, and this class enforces no color
     * format.
     */
    var widgetCalendarTextColor: String? = null
    var widgetCalendarPrimaryColor: String? = null
    var widgetCalendarBgOpacity: Float = 1.0f

    // Calendar mini widget
    var widgetCalendarMiniBgColor: String? = null
    var widgetCalendarMiniTextColor: String? = null
    var widgetCalendarMiniPrimaryColor: String? = null
    var widgetCalendarMiniBgOpacity: Float = 1.0f

    // Weekly schedule widget
    var widgetWeekBgColor: String? = null
    var widgetWeekTextColor: String? = null
    var widgetWeekPrimaryColor: String? = null
    var widgetWeekBgOpacity: Float = 1.0f

    // Timetable widget
    var widgetTimetableBgColor: String? = null
    /**
     * The timetable and daily widgets have no primary color property, unlike the calendar, mini
     * and weekly widgets.
     */
    var widgetTimetableTextColor: String? = null
    var widgetTimetableBgOpacity: Float = 1.0f

    // Daily widget
    var widgetTodayBgColor: String? = null
    var widgetTodayTextColor: String? = null
    var widgetTodayBgOpacity: Float = 1.0f
    /**
     * These widget text sizes are nullable and default to null, unlike the non-null cell text
     * sizes above.
     */
    var widgetTodayTextSize: Int? = null
    var widgetCalendarMiniTextSize: Int? = null
    var widgetNoteTextSize: Int? = null

}
