/*
 * Reads and writes named settings in a LitePal Setting table, where each row pairs a name with an
 * integer nval and a string sval. Each setting has a key constant and a default value. Getters
 * query by name and fall back to the default when no row exists. Setters update the existing row
 * or save a new one. Booleans are stored as 1 for true and -1 for false, and
 * getNativeSettingConfig gathers the integer and boolean settings into one SettingConfig.
 */
package com.zalnenix.www.transform

import com.zalnenix.www.calendarlogic.ECellBulletType
import org.litepal.LitePal

object SettingConfigDB {

    /* 显示日历月数 */
    val SettingKey_DisplayMonth = "board_disp_month"
    val DefaultValue_DisplayMonth = 3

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

    val SettingKey_CalendarTextFont = "board_text_font"
    val DefaultValue_CalendarTextFont = ""  /* 字体：系统默认 */

    val SettingKey_ShowMonthInterval = "board_show_month_interval"
    val DefaultValue_ShowMonthInterval = false

    val SettingKey_ShowWeekNumber = "board_show_week_number"
    val DefaultValue_ShowWeekNumber  = true

    val SettingKey_ShowTitleBar = "board_show_titlebar"
    val DefaultValue_ShowTitleBar  = true

    val SettingKey_ShowLunar = "board_show_lunar_calendar"
    val DefaultValue_ShowLunar = true

    val SettingKey_Show24SolarTerms = "board_show_24solarterms"
    val DefaultValue_Show24SolarTerms = true

    val SettingKey_ShowFestival = "board_show_festival"
    val DefaultValue_ShowFestival = true

    val SettingKey_ShowHoliday = "board_show_holiday"
    val DefaultValue_ShowHoliday = true

    val SettingKey_StartDayOfWeek = "board_start_dayofweek" /* 起始星期几 */
    val DefaultValue_StartDayOfWeek = 1

    val SettingKey_StartWeekNumber = "board_show_weeknumber" /* 周编号规则 */
    val DefaultValue_StartWeekNumber = 1

    /* 是否记录显示日历自动调整大小 */
    val SettingKey_CalendarAutoSizeDisplay = "board_calendar_autosize"
    val DefaultValue_CalendarAutoSizeDisplay = true

    /* 日程内容输出行间隔 */
    val SettingKey_CellInterval = "cell_interval"
    val DefaultValue_CellInterval = 1

    /* 日程内容输出背景色 */
    val SettingKey_CellBackgroundColor = "cell_background_color"
    val DefaultValue_CellBackgroundColor = ""

    /* 日程内容输出文本色 */
    val SettingKey_CellTextColor = "cell_text_color"
    val DefaultValue_CellTextColor = "#FFFFFFFF"

    /* 显示日程内容大小 */
    val SettingKey_CellTextSize = "cell_text_size"
    val DefaultValue_CellTextSize = 12

    /* 日程内容输出字体  */
    val SettingKey_CellTextFont = "cell_text_font"
    val DefaultValue_CellTextFont = ""

    /* 显示内容提示符类型，值为 3 时显示序号 */
    val SettingKey_CellBulletType = "cell_mark_bullet_string"
    val DefaultValue_CellBulletType = 1

    /* 日程已完成任务显示时，是否为背景着色 */
    val SettingKey_CellTaskCompleteBack = "cell_task_complete_back"
    val DefaultValue_CellTaskCompleteBack = true

    val SettingKey_CellThumbDisplay = "cell_thumb_display"
    val DefaultValue_CellThumbDisplay = true

    val SettingKey_CellTaskAutoDelay = "cell_task_auto_delay"
    val DefaultValue_CellTaskAutoDelay = false

    val SettingKey_CellEditTone = "cell_edit_tone"
    val DefaultValue_CellEditTone = true

    /* 一周中的休息日，按后缀 0-6 分键存储，默认 0 和 6 为休息日 */
    val SettingKey_IsBreakDayOfWeek = "board_break_day_of_week_"
    /**
     * The array is indexed by key suffix, so index 0 goes with the key ending in "0", and index 6
     * with the key ending in "6".
     */
    val DefaultValue_IsBreakDayOfWeek = arrayOf(true, false, false, false, false, false, true)

    /* 是否要记录标识自定义周休 */
    val SettingKey_ShowBreakDayOfWeek = "board_show_breakdayofweek"
    val DefaultValue_ShowBreakDayOfWeek = true

    val LogService_IsInstall = "logservice_is_install"


    /* 获取当前配置信息 */
    fun getNativeSettingConfig(): SettingConfig {
        // Each getter call runs its own query. Calls that pass a Boolean default resolve to the
        // Boolean overload, so those fields get Boolean results.
        val ret = SettingConfig()
        ret.dipsMonth = GetSettingIntValue(SettingKey_DisplayMonth, DefaultValue_DisplayMonth)
        ret.maxRow = GetSettingIntValue(SettingKey_MaxRow, DefaultValue_MaxRow)
        ret.passedWeeks = GetSettingIntValue(SettingKey_PassedWeeks, DefaultValue_PassedWeeks)
        ret.startDayOfWeek =
            GetSettingIntValue(SettingKey_StartDayOfWeek, DefaultValue_StartDayOfWeek)
        ret.startWeekNumber =
            GetSettingIntValue(SettingKey_StartWeekNumber, DefaultValue_StartWeekNumber)
        ret.showBreakDayOfWeek =
            GetSettingIntValue(SettingKey_ShowBreakDayOfWeek, DefaultValue_ShowBreakDayOfWeek)
        ret.breakDayOfWeek1 = GetSettingIntValue(
            SettingKey_IsBreakDayOfWeek + "1",
            DefaultValue_IsBreakDayOfWeek[1]
        )
        ret.breakDayOfWeek2 = GetSettingIntValue(
            SettingKey_IsBreakDayOfWeek + "2",
            DefaultValue_IsBreakDayOfWeek[2]
        )
        ret.breakDayOfWeek3 = GetSettingIntValue(
            SettingKey_IsBreakDayOfWeek + "3",
            DefaultValue_IsBreakDayOfWeek[3]
        )
        ret.breakDayOfWeek4 = GetSettingIntValue(
            SettingKey_IsBreakDayOfWeek + "4",
            DefaultValue_IsBreakDayOfWeek[4]
        )
        ret.breakDayOfWeek5 = GetSettingIntValue(
            SettingKey_IsBreakDayOfWeek + "5",
            DefaultValue_IsBreakDayOfWeek[5]
        )
        ret.breakDayOfWeek6 = GetSettingIntValue(
            SettingKey_IsBreakDayOfWeek + "6",
            DefaultValue_IsBreakDayOfWeek[6]
        )
        // Suffix 0 fills the seventh field after suffixes 1 to 6 fill the first six, so with
        // defaults breakDayOfWeek6 and breakDayOfWeek7 come out true.
        ret.breakDayOfWeek7 = GetSettingIntValue(
            SettingKey_IsBreakDayOfWeek + "0",
            DefaultValue_IsBreakDayOfWeek[0]
        )
        ret.showLunar = GetSettingIntValue(SettingKey_ShowLunar, DefaultValue_ShowLunar)
        ret.show24SolarTerms =
            GetSettingIntValue(SettingKey_Show24SolarTerms, DefaultValue_Show24SolarTerms)
        ret.showFestival = GetSettingIntValue(SettingKey_ShowFestival, DefaultValue_ShowFestival)
        ret.showHoilday = GetSettingIntValue(SettingKey_ShowHoliday, DefaultValue_ShowHoliday)
        ret.showWeekNumber = GetSettingIntValue(SettingKey_ShowWeekNumber, DefaultValue_ShowWeekNumber)
        ret.autoSize =
            GetSettingIntValue(SettingKey_CalendarAutoSizeDisplay, DefaultValue_CalendarAutoSizeDisplay)
        // This value is inverted: with the thumb setting at its default of true, cellFullDisplay
        // is false.
        ret.cellFullDisplay = GetSettingIntValue(SettingKey_CellThumbDisplay, DefaultValue_CellThumbDisplay) == false
        // Only the Number bullet type turns on index display, so the default of 1 gives false.
        ret.cellShowIndex = GetSettingIntValue(SettingKey_CellBulletType, DefaultValue_CellBulletType) == ECellBulletType.Number.value
        ret.cellTaskAutoDelay = GetSettingIntValue(SettingKey_CellTaskAutoDelay, DefaultValue_CellTaskAutoDelay)
        // The install flag defaults to false and is read like any other boolean setting, so a
        // stored 1 gives true.
        ret.isInstalled = GetSettingIntValue(LogService_IsInstall, false)

        return ret
    }

    /* 获取日历配置数据 */
    fun GetSettingIntValue(sName: String, nDefault: Int = 0): Int {
        // If several rows share the name, only the first row found is used. An empty result
        // returns nDefault unchanged.
        val dbList = LitePal.where("name=?", sName).find(Setting::class.java)
        return if (dbList.size > 0) {
            dbList.first().nval
        } else {
            nDefault
        }
    }

    /* 获取日历配置数据 */
    fun GetSettingIntValue(sName: String, bDefault: Boolean = false): Boolean {
        // A false default becomes -1, not 0, to match what the Boolean setter writes. On reading,
        // 0 or -1 gives false and any other integer gives true; for example, 1 or 2 both read as
        // true.
        val nDefault = if (bDefault) 1 else -1
        val nval = GetSettingIntValue(sName, nDefault)
        return !(nval == 0 || nval == -1)
    }

    /* 获取日历配置数据 */
    fun GetSettingStringValue(sName: String, sDefault: String = ""): String {
        val dbList = LitePal.where("name=?", sName).find(Setting::class.java)
        return if (dbList.size > 0) {
            dbList.first().sval
        } else {
            sDefault
        }
    }

    /* 获取日历配置数据 */
    /* 如果返回为空串则视为 null */
    fun GetSettingStringValueEx(sName: String, sDefault: String? = null): String? {
        val dbList = LitePal.where("name=?", sName).find(Setting::class.java)

        // The empty-string check below covers both a stored value and the default, so an empty
        // sDefault also comes back as null.
        var sValue: String? = if (dbList.size > 0) {
            dbList.first().sval
        } else {
            sDefault
        }
        if (sValue != null && sValue.isEmpty())
            sValue = null

        return sValue
    }

    /* 保存日历配置数据 */
    fun SetSettingIntValue(sName: String, nVal: Int) {
        val dbList = LitePal.where("name=?", sName).find(Setting::class.java)
        // updateAll with this condition changes every row of that name, while the getters read
        // only the first.
        if (dbList.size > 0) {
            val dbSetting = Setting()
            dbSetting.nval = nVal
            // LitePal's updateAll skips fields that hold their default value, so storing 0 needs
            // setToDefault to force the column to be written. Without it, the old nval would stay.
            if (nVal == 0) dbSetting.setToDefault("nval")
            dbSetting.updateAll("name=?", sName)
        } else {
            val dbSetting = Setting()
            dbSetting.name = sName
            dbSetting.nval = nVal
            dbSetting.save()
        }
    }

    /* 保存日历配置数据 */
    fun SetSettingIntValue(sName: String, bVal: Boolean) {
        // false is stored as -1, which the Boolean getter reads back as false. true is stored as
        // 1.
        SetSettingIntValue(sName, if(bVal) 1 else -1)
    }

    /* 保存日历配置数据 */
    fun SetSettingStringValue(sName: String, sVal: String) {
        val dbList = LitePal.where("name=?", sName).find(Setting::class.java)
        // Only sval is set on the update object, so an existing row keeps its nval. The integer
        // setter likewise leaves sval alone.
        if (dbList.size > 0) {
            val dbSetting = Setting()
            dbSetting.sval = sVal
            dbSetting.updateAll("name=?", sName)
        } else {
            val dbSetting = Setting()
            dbSetting.name = sName
            dbSetting.sval = sVal
            dbSetting.save()
        }
    }

    /* 保存日历配置数据 */
    fun SetSettingStringValueEx(sName: String, sVal: String?) {
        // A null value is saved as an empty string, which GetSettingStringValueEx turns back into
        // null, so the pair round-trips null.
        val sValue : String = sVal ?: ""
        val dbList = LitePal.where("name=?", sName).find(Setting::class.java)
        if (dbList.size > 0) {
            val dbSetting = Setting()
            dbSetting.sval = sValue
            dbSetting.updateAll("name=?", sName)
        } else {
            val dbSetting = Setting()
            dbSetting.name = sName
            dbSetting.sval = sValue
            dbSetting.save()
        }
    }

}
