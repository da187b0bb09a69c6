/*
 * Keeps the app's calendar and cell display settings in a LitePal table of Setting rows, looked up
 * by name, with each row holding an int (nval) and a string (sval). Each typed property or get/set
 * pair maps one key to those columns: booleans become 1 or -1, enums their value, colors an int or
 * a string. Reads go to the database on every access, and when no row exists they return the
 * matching default without writing it. The first write of a key inserts a row; later writes update
 * every row with that name. The int and string columns of a row are written separately.
 */
package com.zalnenix.www.ui.setting.model

import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.calendarlogic.ECellBulletType
import com.zalnenix.www.calendarlogic.EDispMonth
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import org.litepal.LitePal

/**
 * The key strings are the stored row names, so renaming one makes existing rows unreachable and
 * the property falls back to its default.
 */
object SettingConfigDB {

    val SettingKey_DisplayMonth = "board_disp_month"
    /**
     * Stored through its numeric value, not its name, so the enum's values must stay stable across
     * releases.
     */
    val DefaultValue_DisplayMonth = EDispMonth.EDispMonth_Entire

    val SettingKey_MaxRow = "board_max_rows"
    val DefaultValue_MaxRow = 5

    val SettingKey_PassedWeeks = "board_passed_weeks"
    val DefaultValue_PassedWeeks = 1

    val SettingKey_CalendarTextColor = "board_text_color"
    val DefaultValue_CalendarTextColor = "#000000"

    val SettingKey_CalendarTextGrayColor = "board_text_gray_color"
    val DefaultValue_CalendarTextGrayColor = "#CCCCCC"

    val SettingKey_CalendarTextSize = "board_text_size"
    val DefaultValue_CalendarTextSize = 14

    val SettingKey_CalendarTextFont = "board_text_font"       //空表示系统默认字体
    val DefaultValue_CalendarTextFont = ""

    val SettingKey_ShowMonthInterval = "board_show_month_interval"
    val DefaultValue_ShowMonthInterval = false

    val SettingKey_ShowWeekNumber = "board_show_week_number"
    val DefaultValue_ShowWeekNumber = true

    val SettingKey_ShowTitleBar = "board_show_titlebar"
    val DefaultValue_ShowTitleBar = true

    val SettingKey_ShowLunar = "board_show_lunar_calendar"
    val DefaultValue_ShowLunar = true


    val SettingKey_Show24SolarTerms = "board_show_24solarterms"
    val DefaultValue_Show24SolarTerms = true

    val SettingKey_ShowFestival = "board_show_festival"
    val DefaultValue_ShowFestival = true

    val SettingKey_ShowHoliday = "board_show_holiday"
    val DefaultValue_ShowHoliday = true

    val SettingKey_StartDayOfWeek = "board_start_dayofweek"
    /**
     * Worked out again on every read rather than stored, so while no start-day row exists, a
     * change of language code changes the start day: usa or kor gives Sunday, anything else
     * Monday.
     */
    val DefaultValue_StartDayOfWeek: ECalendarWeek get() {
        val langCode = LanguageService.getLangCode()
        return if (langCode == ELangCode.usa || langCode == ELangCode.kor ){
            ECalendarWeek.ECalendarWeek_Sun
        } else {
            ECalendarWeek.ECalendarWeek_Mon
        }
    }

    /**
     * This key differs from the week-number visibility key only by an underscore; the two are
     * separate rows, and this one holds an int, not a boolean.
     */
    val SettingKey_StartWeekNumber = "board_show_weeknumber"
    val DefaultValue_StartWeekNumber = 1


    val SettingKey_CalendarAutoSizeDisplay = "board_calendar_autosize"
    val DefaultValue_CalendarAutoSizeDisplay = true

    val SettingKey_CellInterval = "cell_interval"
    val DefaultValue_CellInterval = 1

    val SettingKey_CellBackgroundColor = "cell_background_color"
    val DefaultValue_CellBackgroundColor = ""

    val SettingKey_CellTextColor = "cell_text_color"
    val DefaultValue_CellTextColor = "#FFFFFFFF"

    val SettingKey_CellTextSize = "cell_text_size"
    val DefaultValue_CellTextSize = 12

    val SettingKey_CellTextFont = "cell_text_font"      //空表示系统默认字体
    val DefaultValue_CellTextFont = ""

    val SettingKey_CellBulletType = "cell_mark_bullet_string"
    val DefaultValue_CellBulletType = ECellBulletType.Null

    val SettingKey_CellTaskCompleteBack = "cell_task_complete_back"
    val DefaultValue_CellTaskCompleteBack = true

    val SettingKey_CellThumbDisplay = "cell_thumb_display"
    val DefaultValue_CellThumbDisplay = true

    //~example SettingKey_IsBreakDayOfWeek+nDay
    val SettingKey_IsBreakDayOfWeek = "board_break_day_of_week_"
    /**
     * Indexed by ECalendarWeek value, so only values 0 to 6 are valid; the true entries at indexes
     * 0 and 6 are the two days the remark on getStartDayOfWeek places at either end of the week.
     */
    val DefaultValue_IsBreakDayOfWeek = arrayOf(true, false, false, false, false, false, true )

    val SettingKey_ShowBreakDayOfWeek = "board_show_breakdayofweek"
    val DefaultValue_ShowBreakDayOfWeek = true

    val SettingKey_SolarLunar = "board_text_solar_lunar"
    val DefaultValue_SolarLunar = ""

    //widget动态高度计算比例
    val SettingKey_WidgetHightDensity = "board_widget_height_density"
    val DefaultValue_WidgetHightDensity = 100

    var widgetHeightDensity: Int
        get() = GetSettingIntValue(SettingKey_WidgetHightDensity,  DefaultValue_WidgetHightDensity )
        set(value) {
            SetSettingIntValue(SettingKey_WidgetHightDensity, value )
        }
     /**
      * The stored int is turned back into an enum, and the !! throws if getByValue finds no entry
      * for it.
      */
     var displayMonth: EDispMonth
        get() = EDispMonth.getByValue( GetSettingIntValue(SettingKey_DisplayMonth, DefaultValue_DisplayMonth.value) )!!
        set(value) {
            SetSettingIntValue(SettingKey_DisplayMonth, value.value )
        }
    var maxRow: Int
        get() = GetSettingIntValue(SettingKey_MaxRow,  DefaultValue_MaxRow )
        set(value) {
            SetSettingIntValue(SettingKey_MaxRow, value )
        }

    var passedWeeks: Int
        get() = GetSettingIntValue(SettingKey_PassedWeeks, DefaultValue_PassedWeeks )
        set(value) {
            SetSettingIntValue(SettingKey_PassedWeeks, value )
        }

    var calendarTextColor:  Int?
        get()  {
            // Only a missing row reads as null. A stored -1 is opaque white.
            return GetSettingIntValueEx(SettingKey_CalendarTextColor)
        }

        set(value) {
            // Assigning null leaves any stored row unchanged, so once a color is written this
            // property never reads as null again.
            if (value != null)
                SetSettingIntValue(SettingKey_CalendarTextColor, value )
        }

    var calendarTextGrayColor: String
        get() = GetSettingStringValue(SettingKey_CalendarTextGrayColor, DefaultValue_CalendarTextGrayColor )
        set(value) {
            SetSettingStringValue(SettingKey_CalendarTextGrayColor, value )
        }

    var calendarTextSize: Int
        get() = GetSettingIntValue(SettingKey_CalendarTextSize, DefaultValue_CalendarTextSize )
        set(value) {
            SetSettingIntValue(SettingKey_CalendarTextSize, value )
        }

    var calendarTextFont: String
        get() = GetSettingStringValue(SettingKey_CalendarTextFont, DefaultValue_CalendarTextFont )
        set(value) {
            SetSettingStringValue(SettingKey_CalendarTextFont, value )
        }

    /**
     * Boolean properties like this one go through the Boolean overloads further down, so the row
     * holds 1 or -1 rather than 0 or 1.
     */
    var showMonthInterval: Boolean
        get() = GetSettingIntValue(SettingKey_ShowMonthInterval, DefaultValue_ShowMonthInterval )
        set(value) {
            SetSettingIntValue(SettingKey_ShowMonthInterval, value )
        }

    var showWeekNumber: Boolean
        get() = GetSettingIntValue(SettingKey_ShowWeekNumber, DefaultValue_ShowWeekNumber )
        set(value) {
            SetSettingIntValue(SettingKey_ShowWeekNumber , value )
        }

    var showTitleBar: Boolean
        get() = GetSettingIntValue(SettingKey_ShowTitleBar, DefaultValue_ShowTitleBar )
        set(value) {
            SetSettingIntValue(SettingKey_ShowTitleBar, value )
        }

    var showLunar: Boolean
        get() = GetSettingIntValue(SettingKey_ShowLunar, DefaultValue_ShowLunar )
        set(value) {
            SetSettingIntValue(SettingKey_ShowLunar , value )
        }

    var show24SolarTerms: Boolean
        get() = GetSettingIntValue(SettingKey_Show24SolarTerms, DefaultValue_Show24SolarTerms )
        set(value) {
            SetSettingIntValue(SettingKey_Show24SolarTerms , value )
        }

    var showFestival: Boolean
        get() = GetSettingIntValue(SettingKey_ShowFestival, DefaultValue_ShowFestival )
        set(value) {
            SetSettingIntValue(SettingKey_ShowFestival , value )
        }

    var showHoliday: Boolean
        get() = GetSettingIntValue(SettingKey_ShowHoliday, DefaultValue_ShowHoliday )
        set(value) {
            SetSettingIntValue(SettingKey_ShowHoliday , value )
        }

    /**
     * @remark 0,1,2,3,4,5,6,  7表示周天的另种显示,可以不用关心
     */
    fun getStartDayOfWeek(): ECalendarWeek {
        // The default's value is used only when no row exists; a stored row wins even if the
        // language later changes.
        var d = GetSettingIntValue(SettingKey_StartDayOfWeek, DefaultValue_StartDayOfWeek.value)
        // Folds the alternate Sunday form back into range: with the 0 to 6 values the remark
        // lists, a stored 7 gives 7 % 7 = 0.
        d = d % 7
        return ECalendarWeek.getByValue(d)!!
    }
    fun setStartDayOfWeek(value: ECalendarWeek) {
        if ( value == ECalendarWeek.ECalendarWeek_Sun) {
            // Sunday is written as its value plus 7, which the modulo in getStartDayOfWeek undoes,
            // so both forms read as Sunday.
            SetSettingIntValue(SettingKey_StartDayOfWeek, ECalendarWeek.ECalendarWeek_Sun.value + 7)
        } else {
            SetSettingIntValue(SettingKey_StartDayOfWeek, value.value)
        }
    }

    var startWeekNumber: Int
        get() = GetSettingIntValue(SettingKey_StartWeekNumber, DefaultValue_StartWeekNumber )
        set(value) {
            SetSettingIntValue(SettingKey_StartWeekNumber, value )
        }


    var cellInterval: Int
        get() = GetSettingIntValue(SettingKey_CellInterval, DefaultValue_CellInterval )
        set(value) {
            SetSettingIntValue(SettingKey_CellInterval , value )
        }

    var cellBackgroundColor: String?
        get() {
            val s = GetSettingStringValue(SettingKey_CellBackgroundColor, DefaultValue_CellBackgroundColor )
            // An empty stored string and a missing row both read as null, because the default here
            // is also empty.
            if (s.length > 0)
                return s
            return null
        }
        set(value) {
            // Null is written as an empty string, which the getter turns back into null.
            SetSettingStringValue(SettingKey_CellBackgroundColor, value ?: "" )
        }

    var cellTextColor:  Int?
        get()  {
            // Same rule as calendarTextColor: only a missing row reads as null. The string
            // default above is not used here.
            return GetSettingIntValueEx(SettingKey_CellTextColor)
        }

        set(value) {
            // As with calendarTextColor, a null assignment is ignored rather than clearing the
            // row.
            if (value != null)
                SetSettingIntValue(SettingKey_CellTextColor, value )
        }

    var cellTextSize: Int
        get() = GetSettingIntValue(SettingKey_CellTextSize, DefaultValue_CellTextSize )
        set(value) {
            SetSettingIntValue(SettingKey_CellTextSize, value )
        }

    var cellTextFont: String
        get() = GetSettingStringValue(SettingKey_CellTextFont, DefaultValue_CellTextFont )
        set(value) {
            SetSettingStringValue(SettingKey_CellTextFont, value )
        }

    var cellBulletType: ECellBulletType
        get() =  ECellBulletType.getByValue(  GetSettingIntValue(SettingKey_CellBulletType, DefaultValue_CellBulletType.value ) )!!
        set(value) {
            SetSettingIntValue(SettingKey_CellBulletType, value.value )
        }

    var cellTaskCompleteBack: Boolean
        get() = GetSettingIntValue(SettingKey_CellTaskCompleteBack, DefaultValue_CellTaskCompleteBack )
        set(value) {
            SetSettingIntValue(SettingKey_CellTaskCompleteBack, value )
        }

    fun isBreakDayOfWeek(nDay: ECalendarWeek): Boolean {
        // The day's value is appended to the prefix, for example value 6 gives key
        // board_break_day_of_week_6, and the same value picks the default from the array.
        return  GetSettingIntValue(SettingKey_IsBreakDayOfWeek+nDay.value, DefaultValue_IsBreakDayOfWeek[nDay.value] )
    }
    fun setBreakDayOfWeek( nDay: ECalendarWeek, bBreakDay: Boolean) {
        SetSettingIntValue(SettingKey_IsBreakDayOfWeek+nDay.value, bBreakDay )
    }

    var showBreakDaysOfWeek: Boolean
        get() = GetSettingIntValue(SettingKey_ShowBreakDayOfWeek, DefaultValue_ShowBreakDayOfWeek )
        set(value) {
            SetSettingIntValue(SettingKey_ShowBreakDayOfWeek, value )
        }

    var isCalenarAutoSizeDisplay: Boolean
        get() = GetSettingIntValue(SettingKey_CalendarAutoSizeDisplay,  DefaultValue_CalendarAutoSizeDisplay )
        set(value) {
            SetSettingIntValue(SettingKey_CalendarAutoSizeDisplay, value )
        }

    var isCellThumbDisplay: Boolean
        get() = GetSettingIntValue(SettingKey_CellThumbDisplay, DefaultValue_CellThumbDisplay )
        set(value) {
            SetSettingIntValue(SettingKey_CellThumbDisplay, value)
        }

    var solarLunarJson: String
        get() = GetSettingStringValue(SettingKey_SolarLunar,  DefaultValue_SolarLunar)
        set(value) {
            SetSettingStringValue(SettingKey_SolarLunar, value)
        }


    fun GetSettingIntValue(szKey: String, bDefault: Boolean = false): Boolean
    {
        // The default goes through the int path as 1 or -1, so a missing row and an explicit row
        // give the same result.
        val nDefault = if (bDefault) 1 else -1
        val nVal = GetSettingIntValue( szKey, nDefault )
        // Only -1 and 0 read as false; any other stored number, such as 2, reads as true.
        return ( nVal != -1 && nVal != 0)
    }

    fun SetSettingIntValue(szKey: String, bValue: Boolean )
    {
        // -1, not 0, stands for false, and stored rows already rely on this form.
        val nVal = if (bValue) 1 else -1
        SetSettingIntValue(szKey, nVal )
    }

    fun GetSettingIntValue(szKey: String, nDefault: Int = 0): Int {
        // A missing row yields nDefault, but the default is not saved, so later reads keep falling
        // back to it.
        return GetSettingIntValueEx(szKey) ?: nDefault
    }

    // Nullable version: null only when no row has this name.
    fun GetSettingIntValueEx(szKey: String): Int? {
        // If several rows share the name, only the first row returned is used.
        val settingConfig = LitePal.where("name=?", szKey).find(Setting::class.java)
        return if (settingConfig.isNotEmpty()) settingConfig.first().nval else null
    }

    fun SetSettingIntValue(szKey: String, value: Int ) {
        val settingConfig = LitePal.where("name=?", szKey).find(Setting::class.java)
        // An existing row is updated in place; otherwise a new row is inserted with the name set.
        if ( settingConfig.isNotEmpty() ) {
            val setting = Setting().apply {
                nval = value
            }
            if (value == 0)
                // LitePal's updateAll skips fields that hold their type's default value, so
                // without this call a 0 would leave the old nval in place.
                setting.setToDefault("nval")
            // Updates every row whose name matches, not just the one read above; sval is left
            // unset on this object and so is not overwritten.
            setting.updateAll("name=?", szKey)
        } else {
            val setting = Setting().apply {
                name = szKey
                nval = value
            }
            // A new row's sval is not set here, so string reads of this key see whatever the table
            // gives an unset column.
            setting.save()
        }
    }

    //允许为null 版本
    fun GetSettingStringValueEx(szKey: String, sDefault: String?=null): String? {
        val settingConfig = LitePal.where("name=?", szKey).find(Setting::class.java)
        var s = if (settingConfig.isNotEmpty()) settingConfig.first().sval else sDefault
        // An empty string, from a stored row or from sDefault, is reported as null, so callers see
        // only null or non-empty text.
        if ( s != null && s.length == 0 ) {
            return null
        }
        return s
    }

    fun GetSettingStringValue(szKey: String, sDefault: String= ""): String{
        val settingConfig = LitePal.where("name=?", szKey).find(Setting::class.java)
        // Unlike the Ex version, an empty stored string is returned as it is rather than as null.
        return if (settingConfig.isNotEmpty()) settingConfig.first().sval else sDefault
    }

    fun SetSettingStringValueEx(szKey: String, s: String?) {
        var s1 = s
        if (s == null) {
            // Null is stored as an empty string, which GetSettingStringValueEx reports back as
            // null.
            s1 = ""
        }
        val settingConfig = LitePal.where("name=?", szKey).find(Setting::class.java)
        if ( settingConfig.isNotEmpty() ) {
            val setting = Setting().apply {
                sval = s1
            }
            // Only sval is written, so an int stored under the same name is kept.
            setting.updateAll("name=?", szKey)
        } else {
            val setting = Setting().apply {
                name = szKey
                sval = s1
            }
            setting.save()
        }
    }

    fun SetSettingStringValue(szKey: String, sVal: String) {
        val settingConfig = LitePal.where("name=?", szKey).find(Setting::class.java)
        if ( settingConfig.isNotEmpty() ) {
            val setting = Setting().apply {
                sval = sVal
            }
            // Same update-or-insert path as SetSettingStringValueEx, but it takes a non-null value
            // and stores it unchanged, an empty string included.
            setting.updateAll("name=?", szKey)
        } else {
            val setting = Setting().apply {
                name = szKey
                sval = sVal
            }
            // Inserts a row whose nval is left at 0, so the int readers would find this row and
            // return 0 rather than their default.
            setting.save()
        }
    }
}
