/*
 * Holds the calendar's display settings. Flags, colors, font sizes and cell options are kept as
 * plain fields, set from app resources and SettingConfigDB defaults when an instance is built.
 * Month display, week numbering, start day, row count, passed weeks and break days are not stored
 * here: each getter and setter forwards to CalendarLogicConfigKt.INSTANCE, so every instance reads
 * and writes the same values. The small, widget and editor font sizes are worked out on each read
 * from calendarTextFontSize or cellTextFontSize, so changing a base size moves them too.
 */
package com.zalnenix.www.logic

import android.graphics.Color
import android.graphics.Typeface

import androidx.core.content.ContextCompat

import com.zalnenix.www.R
import com.zalnenix.www.calendarlogic.CalendarLogicConfigKt
import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.calendarlogic.ECellBulletType
import com.zalnenix.www.calendarlogic.EDispMonth
import com.zalnenix.www.ui.setting.model.SettingConfigDB

import org.litepal.LitePalApplication

class CalendarLogicConfig {
    public var isDockOnDesktopModel: Boolean = false
    public var showLunarCalendar: Boolean = true
    public var show24SolarTerms: Boolean = true
    public var showFestival: Boolean = true
    public var showHoilday: Boolean = true
    public var showWeekNumber: Boolean = true
    public var showTitleBar: Boolean = true

    /**
     * Resolved once, when the object is built, through the LitePal application context, so that
     * context must already exist.
     */
    public var calendarTextColor = ContextCompat.getColor(LitePalApplication.getContext(), R.color.calendar_text_color)
    public var calendarTextFont: Typeface? = Typeface.DEFAULT
    public var calendarTextFontSize: Int = SettingConfigDB.DefaultValue_CalendarTextSize
    public val calendarTextFontSmallSize: Int
        get() {
            // Five points below the main size with a floor of 7: a main size of 14 gives 9, and 10
            // gives 5, which is raised to 7.
            var r = this.calendarTextFontSize - 5
            if (r < 7) {
                r = 7
            }
            return r
        }

    @get:JvmName("getWidgetTextFontSize")
    public val widgetTextFontSize: Int
        get() {
            // Two points below the main size with a cap of 13: 18 gives 16, which is capped to 13,
            // and 12 gives 10.
            var r = this.calendarTextFontSize - 2
            if (r > 13) {
                r = 13
            }
            return r
        }

    @get:JvmName("getWidgetTextFontSmallSize")
    public val widgetTextFontSmallSize: Int
        get() {
            // Built on the small size rather than the main size, one point lower and capped at 11:
            // a main size of 20 gives a small size of 15, then 14, which is capped to 11.
            var r = this.calendarTextFontSmallSize - 1
            if (r > 11) {
                r = 11
            }
            return r
        }

    public var widgetBkgndTran = 128

    @get:JvmName("getCalendarTextGrayColor")
    public var calendarTextGrayColor = Color.GRAY

    public var cellBackgroundColor: Color? = null

    public var cellTransparency = 0.5

    public var cellInterval = 1

    @get:JvmName("getCellTextColor")
    public var cellTextColor = ContextCompat.getColor(LitePalApplication.getContext(), R.color.calendar_editor_text_color)

    public var cellTextFontSize: Int = SettingConfigDB.DefaultValue_CellTextSize

    @get:JvmName("getCellEditorFontSize")
    public val cellEditorFontSize: Int get() = this.cellTextFontSize + 3

    @get:JvmName("getWidgetCellTextFontSize")
    public val widgetCellTextFontSize: Int get() = this.cellTextFontSize - 2


    public var cellBulletType: ECellBulletType = ECellBulletType.Null
    public var cellTaskCompleteBack = true

    public var cellThumbDisplay = true
    public var calendarAutoSizeDisplay = true


    public var dispMonth: EDispMonth
        get() {
            // The stored integer is turned back into an EDispMonth; the !! throws if that value
            // matches no entry.
            val i = CalendarLogicConfigKt.INSTANCE.Global_GetDispMonth()
            return EDispMonth.getByValue(i)!!
        }
        set(value) {
            CalendarLogicConfigKt.INSTANCE.Global_SetDispMonth(value.value)
        }


    public var startWeekNumber: Int
        get() {
            return CalendarLogicConfigKt.INSTANCE.Global_GetStartWeekNumber()
        }
        set(value) {
            CalendarLogicConfigKt.INSTANCE.Global_SetStartWeekNumber(value);
        }

    public var showMonthInterval: Boolean
        get() {
            return CalendarLogicConfigKt.INSTANCE.Global_GetShowMonthInterval();
        }
        set(value) {
            CalendarLogicConfigKt.INSTANCE.Global_SetShowMonthInterval(value);
        }

    public var startDayOfWeek: ECalendarWeek
        get() {
            val i= CalendarLogicConfigKt.INSTANCE.Global_GetStartDayOfWeek()
            // As with dispMonth, a stored value that has no matching ECalendarWeek makes the !!
            // throw.
            return ECalendarWeek.getByValue(i)!!
        }
        set(value) {
            CalendarLogicConfigKt.INSTANCE.Global_SetStartDayOfWeek(value.value);
        }


    public var maxRow: Int
        get() {
            return CalendarLogicConfigKt.INSTANCE.Global_GetMaxRow()
        }
        set(value) {
            // The setter calls Global_SetSaxRow, and the getter reads through Global_GetMaxRow.
            CalendarLogicConfigKt.INSTANCE.Global_SetSaxRow(value)
        }

    public var passedWeeks: Int
        get() {
            return CalendarLogicConfigKt.INSTANCE.Global_GetPassedWeeks()
        }
        set(value) {
            CalendarLogicConfigKt.INSTANCE.Global_SetPassedWeeks(value)
        }

    /**
     * Break-day state is kept per weekday in the shared store, keyed by the enum's value.
     */
    public fun IsBreakDayOfWeek(nDayOfWeek: ECalendarWeek): Boolean {
        return CalendarLogicConfigKt.INSTANCE.Global_IsBreakDayOfWeek(nDayOfWeek.value)
    }

    public fun SetBreakDayOfWeek(nDayOfWeek: ECalendarWeek, bSet: Boolean) {
        CalendarLogicConfigKt.INSTANCE.Global_SetBreakDayOfWeek(nDayOfWeek.value, bSet)
    }

    public var showBreakDaysOfWeek: Boolean
        get() {
            return CalendarLogicConfigKt.INSTANCE.Global_GetShowBreakDayOfWeek()
        }
        set(value) {
            CalendarLogicConfigKt.INSTANCE.Global_SetShowBreakDayOfWeek(value)
        }


    /**
     * The key holds only the lunar, solar-term, festival, week-number, title-bar and holiday
     * flags, in that order, plus the text color. Changing a font size or a cell option leaves the
     * key the same.
     */
    public fun GetConfigXKey(): String {
        return "[${this.showLunarCalendar}-${this.show24SolarTerms}-${this.showFestival}-${this.showWeekNumber}-${this.showTitleBar}-${this.showHoilday}-(color:${this.calendarTextColor})]"
    }
}
