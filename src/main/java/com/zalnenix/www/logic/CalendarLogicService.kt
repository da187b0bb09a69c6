/*
 * Wraps a native calendar engine reached through CalendarLogicKt.INSTANCE and caches its month
 * grids for the UI. InitDatabase loads the language, initializes LitePal and the native user data
 * once, then copies SettingConfigDB values into oConfig. InitData prepares lunar conversion and
 * fills mapCacheCalendar with grids for the months two before to two after the current one. Each
 * grid is built by moving the engine's single current position with Global_GotoTodayOffset and
 * then reading its rows, columns, cells and week numbers. The cache is dropped whenever the
 * engine's config key or a key made of today's date, the language and oConfig changes, and `lock`
 * serializes the cache and every call that moves the engine.
 */
package com.zalnenix.www.logic

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.sun.jna.ptr.PointerByReference
import com.zalnenix.www.R
import com.zalnenix.www.calendarlogic.CalendarCellKt
import com.zalnenix.www.calendarlogic.CalendarLogicConfigKt
import com.zalnenix.www.calendarlogic.CalendarLogicKt
import com.zalnenix.www.calendarlogic.CalendarSolarDateKt
import com.zalnenix.www.calendarlogic.CalendarWeekNumberKt
import com.zalnenix.www.calendarlogic.ECalendarAlternateType
import com.zalnenix.www.calendarlogic.ECalendarItem
import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.calendarlogic.EDispMonth
import com.zalnenix.www.calendarlogic.EFestivalLunar
import com.zalnenix.www.calendarlogic.EFestivalSolar
import com.zalnenix.www.calendarlogic.ESolarKyureki24
import com.zalnenix.www.calendarlogic.EWeekNumberCalc
import com.zalnenix.www.formatToServerDateDefaults
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.setting.model.SettingConfigDB

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.litepal.LitePal

/**
 * 日历逻辑服务
 */
object CalendarLogicService {

    /**
     * Set only on the last line of initConfig, so an exception partway through leaves it false and
     * a later call repeats the whole setup.
     */
    var bInitConfig = false
    /**
     * Set before the native setup runs, so InitUserData runs at most once even if that setup
     * throws.
     */
    var bInitUserData = false

    /**
     * Last config key reported by the native engine; when a newly read key differs, every cached
     * month is discarded.
     */
    var sCalendarKey: String? = null
    /**
     * Last key built by getCalendarConfigKey; it changes with the date, the language or oConfig's
     * X key and then also clears the cache.
     */
    var sCalendarExtKey: String? = null
    val oConfig: CalendarLogicConfig = CalendarLogicConfig()
    val oLunar: CalendarLogicLunar = CalendarLogicLunar()
    val oString: CalendarLogicString = CalendarLogicString()
    val oData: CalendarLogicDataCache = CalendarLogicDataCache()
    val oEvent: CalendarLogicEventCache = CalendarLogicEventCache()
    /**
     * Month offset from today (0 is the current month) mapped to the grid built for it by
     * mainThreadInitDateOffset.
     */
    var mapCacheCalendar: MutableMap<Int, CalendarLogicCacheData> = mutableMapOf()
    /**
     * Guards mapCacheCalendar and the native current position, which both the goto calls and the
     * cache builder move.
     */
    val lock = Any()

    /**
     * 初始化数据库
     */
    fun InitDatabase(context: Context, initConfig: Boolean = true) {
        // The language is loaded first because InitUserData, reached through initDb, reads
        // LanguageService.getLangCode() to set the native language.
        LanguageService.init(context)
        // initDb must run before initConfig here; it calls InitUserData, which sets the native
        // language before any configuration is applied.
        initDb(context)
        initConfig(context)
    }

    /**
     * 初始化数据
     */
    fun InitData(bSync: Boolean, bForce: Boolean, complete: (() -> Unit)? = null) {
        // Lunar data is set up before the cache is built, because every day cell is passed through
        // oLunar.ConverterLunar in setAlternateString.
        oLunar.InitLunar()

        InitCacheCalendarLogic(bSync, bForce, complete)
    }

    /**
     * 初始化缓存的日历逻辑
     */
    fun InitCacheCalendarLogic(bSync: Boolean, bForce: Boolean, complete: (() -> Unit)? = null) {
        // Without bForce a non-empty cache is kept and complete runs at once; key changes are only
        // noticed when InitCacheTodayOffset runs.
        if (bForce || mapCacheCalendar.count() <= 0) {
            synchronized(lock) {
                mapCacheCalendar.clear()
            }
            // Offsets are relative to today's month; in March this caches January through May.
            val monthIntervals = listOf(-2, -1, 0, 1, 2)
            InitCacheTodayOffset(monthIntervals, bSync) {
                complete?.invoke()
            }
        } else {
            complete?.invoke()
        }
    }

    /**
     * 初始化用户数据
     */
    fun InitUserData() {
        if (bInitUserData) {
            return
        }

        bInitUserData = true

        // The native engine gets its language from the app's current language code, mapped by
        // CalendarLogicStringIdService.
        val eLanguage = CalendarLogicStringIdService.GetELanguage(LanguageService.getLangCode())
        CalendarLogicKt.INSTANCE.Global_InitCalendarLogicKt(eLanguage.value)

        oData.Initload()
        oEvent.Initload()
    }

    /**
     * 初始化缓存日期偏移
     */
    fun InitCacheTodayOffset(offsetMonths: List<Int>, bSync: Boolean = false, complete: (() -> Unit)? = null) {
        // Read before taking the lock; it is a native call that returns the engine's current
        // config key.
        val buildCalendarKey = getBuildCalendarKey()
        val cacheMonths = mutableListOf<Int>()
        synchronized(lock) {
            // A changed engine key invalidates every grid, since all cached cells were built under
            // the old configuration.
            if (sCalendarKey != buildCalendarKey) {
                mapCacheCalendar.clear()
                sCalendarKey = buildCalendarKey
            }

            // A new day, a new language or an oConfig change also invalidates the cache, so the
            // grid never keeps yesterday's today-highlight.
            val calendarConfigKey = getCalendarConfigKey()
            if (sCalendarExtKey != calendarConfigKey) {
                mapCacheCalendar.clear()
                sCalendarExtKey = calendarConfigKey
            }

            // Only offsets not yet cached are built; for example, with 0 and 1 cached, a request
            // for -1, 0, 1 builds just -1.
            offsetMonths.forEach {
                if (!mapCacheCalendar.keys.contains(it)) {
                    cacheMonths.add(it)
                }
            }
        }
        // Nothing to build, so complete runs at once on the calling thread.
        if (cacheMonths.size == 0) {
            complete?.invoke()
            return
        }

        if (bSync) {
            // Builds on the calling thread and blocks it for as long as the native calls take.
            mainThreadInitDateOffset(cacheMonths)
        } else {
            // Builds on an IO thread, then posts complete to the main thread only after every
            // requested month is stored.
            CoroutineScope(Dispatchers.IO).launch {
                mainThreadInitDateOffset(cacheMonths)
                CoroutineScope(Dispatchers.Main).launch {
                    complete?.invoke()
                }
            }
        }
    }

    /**
     * 跳转到今天
     */
    fun GotoToday() {
        // Each goto call moves the native position under the lock so it cannot interleave with a
        // cache build; the cache itself is left unchanged.
        synchronized(lock) {
            CalendarLogicKt.INSTANCE.Global_GotoToday()
        }
    }

    /**
     * 跳转到上一页
     */
    fun GotoPreviousPage() {
        synchronized(lock) {
            CalendarLogicKt.INSTANCE.Global_GotoPreviousPage()
        }
    }

    /**
     * 跳转到下一页
     */
    fun GotoNextPage() {
        synchronized(lock) {
            CalendarLogicKt.INSTANCE.Global_GotoNextPage()
        }
    }

    /**
     * 跳转到指定日期
     */
    fun GotoSpecifiedDate(year: Int, month: Int, day: Int) {
        synchronized(lock) {
            CalendarLogicKt.INSTANCE.Global_GotoSpecifiedDate(year, month, day)
        }
    }

    /**
     * 跳转到今天偏移
     */
    fun GotoTodayOffset(month: Int) {
        synchronized(lock) {
            CalendarLogicKt.INSTANCE.Global_GotoTodayOffset(month)
        }
    }

    /**
     * 获取Content列数
     */
    fun GetContentColumns(offsetMonth: Int): Int {
        // An uncached offset reports 7 columns so layouts keep a week's width.
        synchronized(lock) {
            val cacheData = mapCacheCalendar[offsetMonth]
            if (cacheData != null) {
                return cacheData.columnCount
            }
        }
        return 7
    }

    /**
     * 获取Content行数
     */
    fun GetContentRows(offsetMonth: Int): Int {
        synchronized(lock) {
            val cacheData = mapCacheCalendar[offsetMonth]
            if (cacheData != null) {
                return cacheData.rowCount
            }
        }
        // An uncached offset reports 0 rows, so callers iterate over no cells.
        return 0
    }

    /**
     * 获取日历数据
     */
    fun GetCalendarCell(offsetMonth: Int, row: Int, column: Int): CalendarCell? {
        synchronized(lock) {
            // A request for an uncached offset is written to standard output without a newline,
            // and null is returned.
            if (!mapCacheCalendar.keys.contains(offsetMonth)) {
                System.out.print("GetCalendarCell offsetMonth=${offsetMonth} row=${row} column=${column}")
            }
            if (mapCacheCalendar.keys.contains(offsetMonth)) {
                val cacheData = mapCacheCalendar[offsetMonth]
                if (cacheData != null) {
                    return cacheData.GetCalendarCell(row, column)
                }
            }
        }
        return null
    }

    /**
     * 获取Content日期
     */
    fun GetContentData(offsetMonth: Int): CalendarSolarDate? {
        synchronized(lock) {
            val cacheData = mapCacheCalendar[offsetMonth]
            if (cacheData != null) {
                return cacheData.calendarDate
            }
        }
        return null
    }

    /**
     * 获取指定行周号
     */
    fun GetWeekNumberItemWithIndex(offsetMonth: Int, row: Int): CalendarWeekNumber? {
        synchronized(lock) {
            val cacheData = mapCacheCalendar[offsetMonth]
            if (cacheData != null) {
                return cacheData.GetCalendarRowWeekNumber(row)
            }
        }
        return null
    }

    /**
     * 是否是当前月份
     */
    fun IsCurrentMonth(offsetMonth: Int, month: Int): Boolean {
        synchronized(lock) {
            // Only the Entire display mode compares months; the lock is taken again inside
            // GetContentData, which JVM monitors allow on the same thread.
            if (EDispMonth.EDispMonth_Entire == oConfig.dispMonth) {
                val today = GetContentData(offsetMonth)
                if (today != null) {
                    if (today.nMonth != month) {
                        return false
                    }
                }
            }
            // Other display modes and uncached offsets always count as the current month.
            return true
        }
    }

    /**
     * 获取今天日期
     */
    fun GetToday(): CalendarSolarDate {
        // The native engine fills a fresh struct with today's date, which is then wrapped in a
        // CalendarSolarDate.
        val today = CalendarSolarDateKt()
        CalendarLogicKt.INSTANCE.Global_GetToday(today)
        return CalendarSolarDate(today)
    }

    /**
     * 初始化配置
     */
    private fun initConfig(context: Context) {
        if (bInitConfig) {
            return
        }

        // The Chinese week-number rule is applied only for simplified Chinese; other languages
        // keep the engine's current setting.
        if (LanguageService.getLangCode() == ELangCode.chs) {
            CalendarLogicConfigKt.INSTANCE.Global_SetWeekNumberCalcType(EWeekNumberCalc.EWeekNumberCalc_Chs.value)
        }

        oConfig.dispMonth = SettingConfigDB.displayMonth

        oConfig.maxRow = SettingConfigDB.maxRow
        oConfig.passedWeeks = SettingConfigDB.passedWeeks

        // A stored text color wins; otherwise the color resource is used.
        val calendarTextColor: Int? = SettingConfigDB.calendarTextColor
        if (calendarTextColor != null) {
            oConfig.calendarTextColor = calendarTextColor
        } else {
            oConfig.calendarTextColor = ContextCompat.getColor(context, R.color.calendar_text_color)
        }

        // If the stored gray color string cannot be parsed, the exception is swallowed and oConfig
        // keeps its previous gray color.
        try {
            oConfig.calendarTextGrayColor = Color.parseColor(SettingConfigDB.calendarTextGrayColor)
        } catch (e: Exception) {
        }

        oConfig.calendarTextFontSize = SettingConfigDB.calendarTextSize

        val calendarTextFont = SettingConfigDB.calendarTextFont
        if (calendarTextFont.length <= 0) {
            System.out.println(calendarTextFont)
        }

        oConfig.showMonthInterval = SettingConfigDB.showMonthInterval

        oConfig.showWeekNumber = SettingConfigDB.showWeekNumber

        oConfig.showTitleBar = SettingConfigDB.showTitleBar

        oConfig.showLunarCalendar = SettingConfigDB.showLunar
        oConfig.show24SolarTerms = SettingConfigDB.show24SolarTerms
        oConfig.showFestival = SettingConfigDB.showFestival
        oConfig.showHoilday = SettingConfigDB.showHoliday

        oConfig.calendarAutoSizeDisplay = SettingConfigDB.isCalenarAutoSizeDisplay
        oConfig.cellTextFontSize = SettingConfigDB.cellTextSize

        val cellTextColor: Int? = SettingConfigDB.cellTextColor
        if (cellTextColor != null) {
            oConfig.cellTextColor = cellTextColor
        } else {
            oConfig.cellTextColor = ContextCompat.getColor(context, R.color.calendar_editor_text_color)
        }
        oConfig.cellInterval = SettingConfigDB.cellInterval
        oConfig.cellBulletType = SettingConfigDB.cellBulletType
        oConfig.cellTaskCompleteBack = SettingConfigDB.cellTaskCompleteBack
        oConfig.cellThumbDisplay = SettingConfigDB.isCellThumbDisplay

        oConfig.startDayOfWeek = SettingConfigDB.getStartDayOfWeek()
        oConfig.startWeekNumber = SettingConfigDB.startWeekNumber

        // Each day index the engine defines is mapped to ECalendarWeek; indices with no enum value
        // are skipped.
        for (i in 0 until CalendarDefine.CALENDAR_COUNT_DAYOFWEEK) {
            val eCalendarWeek = ECalendarWeek.getByValue(i)
            if (eCalendarWeek != null) {
                val isBreak = SettingConfigDB.isBreakDayOfWeek(eCalendarWeek)
                oConfig.SetBreakDayOfWeek(eCalendarWeek, isBreak)
            }
        }
        oConfig.showBreakDaysOfWeek = SettingConfigDB.showBreakDaysOfWeek

        bInitConfig = true
    }

    /**
     * 构建指定偏移月份的日历缓存
     */
    private fun mainThreadInitDateOffset(offsetMonths: List<Int>) {
        // The whole batch runs under one lock, and afterwards the native position is left on the
        // last offset built, for example +2 for offsets -2 through 2.
        synchronized(lock) {
            for (item in offsetMonths) {
                // Moving to the offset makes the following Global_Get calls describe that month.
                CalendarLogicKt.INSTANCE.Global_GotoTodayOffset(item)

                val rowCount = CalendarLogicKt.INSTANCE.Global_GetContentRows()
                val columnCount = CalendarLogicKt.INSTANCE.Global_GetContentColumns()

                val cacheData = CalendarLogicCacheData()
                cacheData.monthIndex = item
                cacheData.rowCount = rowCount
                cacheData.columnCount = columnCount

                val dateItem = CalendarSolarDateKt()
                CalendarLogicKt.INSTANCE.Global_GetContentDate(dateItem)
                var date: CalendarSolarDate = CalendarSolarDate(dateItem)
                cacheData.calendarDate = date

                // Cells are read row by row, and each one is given its caption and alternate text
                // before it is stored.
                for (i in 0 until rowCount) {
                    for (j in 0 until columnCount) {
                        val cellItem = CalendarCellKt()
                        CalendarLogicKt.INSTANCE.Global_GetContentItem(i, j, cellItem)
                        val calendarCell = initCalendarCell(cellItem)
                        cacheData.SetCalendarCell(calendarCell.make(), i, j, calendarCell)
                    }

                    val weekNumberItem = CalendarWeekNumberKt()
                    CalendarLogicKt.INSTANCE.Global_GetWeekNumberItemWithIndex(i, weekNumberItem)

                    var weekNumber = CalendarWeekNumber(weekNumberItem)
                    // A row that spans two week numbers keeps only the end one: start 52 and end 1
                    // become start 1 and end 0.
                    if (weekNumber.nEndWeekNumber != 0) {
                        weekNumber.nStartWeekNumber = weekNumber.nEndWeekNumber
                        weekNumber.nEndWeekNumber = 0
                    }

                    cacheData.SetCalendarRowWeekNumber(i, weekNumber)
                }

                // A month is put in the map only after its whole grid is built, so readers never
                // see it half-filled.
                mapCacheCalendar[item] = cacheData
            }
        }
    }

    /**
     * 初始化日历日期
     */
    fun initCalendarCell(cellKt: CalendarCellKt): CalendarCell {
        // The caption is set first, then the lunar, solar-term and festival text.
        val cell = CalendarCell(cellKt)
        setCaption(cell)
        setAlternateString(cell)
        return cell
    }

    /**
     * 设置标题
     */
    private fun setCaption(cell: CalendarCell) {
        val eType = cell.eType
        // Month-name cells get the localized month name and every kind of day cell gets its day
        // number; other cell types keep their caption unchanged.
        when (eType) {
            ECalendarItem.ECalendarItem_MonthName -> {
                cell.sCaption = oString.GetLocalMonthName(cell.nMonth)
            }

            ECalendarItem.ECalendarItem_Normal ,
            ECalendarItem.ECalendarItem_NormalToday ,
            ECalendarItem.ECalendarItem_BreakDay ,
            ECalendarItem.ECalendarItem_BreakDayToday -> {
                cell.sCaption = cell.nDay.toString()
            }
            else -> {}
        }
    }

    /**
     * 设置农历、节气及节日文字
     */
    private fun setAlternateString(cell: CalendarCell) {
        // Unknown, null and month-name cells get no alternate text.
        if (ECalendarItem.ECalendarItem_Unknown != cell.eType &&
            ECalendarItem.ECalendarItem_Null != cell.eType &&
            ECalendarItem.ECalendarItem_MonthName != cell.eType) {

            // This collects solar-term and festival names; the lunar day name goes straight into
            // the cell and is replaced at the end only if anything was collected.
            var sLunarString = ""
            val solarDate = cell.toSolarKt()
            // Solar terms are checked only when lunar is supported and the conversion succeeds;
            // festivals below do not depend on either.
            if (oString.IsSupportLunar()) {
                val lunarDate = oLunar.ConverterLunar(cell)
                if (lunarDate != null) {
                    if (oConfig.showLunarCalendar) {
                        cell.sLunarString = oString.GetLunarDayName(cell, lunarDate, false).first
                        cell.eAlternateType = ECalendarAlternateType.Normal
                    }
                    if (oConfig.show24SolarTerms) {
                        val eSolarKyureki24 = CalendarLogicKt.INSTANCE.Global_Check24SekkiWithDate(solarDate)
                        val eSolarKyureki = ESolarKyureki24.getByValue(eSolarKyureki24)
                        if (eSolarKyureki != null && ESolarKyureki24.ESolarKyureki24_Null != eSolarKyureki) {
                            val s24SolarTermsName = oString.GetKyurki24Name(eSolarKyureki)
                            if (s24SolarTermsName.length != 0) {
                                cell.eAlternateType = ECalendarAlternateType.SolarTerms
                                sLunarString = s24SolarTermsName
                            }
                        }
                    }
                }
            }

            // The type set last wins, so a festival overrides a solar term, which overrides the
            // Normal lunar type.
            if (oConfig.showFestival) {
                val eLanguage = CalendarLogicStringIdService.GetELanguage(LanguageService.getLangCode())

                var eFestivalSolar = CalendarLogicKt.INSTANCE.Global_CheckFestivalSolarWithLang(eLanguage.value, solarDate)
                val solarFestival = EFestivalSolar.getByValue(eFestivalSolar)
                if (solarFestival != null && EFestivalSolar.EFestivalSolar_Null != solarFestival) {
                    val sFestivalSolarName = oString.GetSolarFestivalName(solarFestival)
                    if (sFestivalSolarName.length != 0) {
                        cell.eAlternateType = ECalendarAlternateType.Festival
                        if (sLunarString.length == 0) {
                            sLunarString = sFestivalSolarName
                        } else {
                            // Names are joined with a slash, for example a solar-term name
                            // followed by "/" and a festival name.
                            sLunarString = String.format("%s/%s", sLunarString, sFestivalSolarName)
                        }
                    }
                }

                // Lunar festivals are looked up from the same solar date and appended after any
                // solar festival.
                val eFestivalLunar = CalendarLogicKt.INSTANCE.Global_CheckFestivalLunarWithLang(eLanguage.value, solarDate)
                val lunarFestival = EFestivalLunar.getByValue(eFestivalLunar)
                if (lunarFestival != null && EFestivalLunar.EFestivalLunar_Null != lunarFestival) {
                    val sFestivalLunarName = oString.GetLunarFestivalName(lunarFestival)
                    if (sFestivalLunarName.length != 0) {
                        cell.eAlternateType = ECalendarAlternateType.Festival
                        if (sLunarString.length == 0) {
                            sLunarString = sFestivalLunarName
                        } else {
                            sLunarString = String.format("%s/%s", sLunarString, sFestivalLunarName)
                        }
                    }
                }
            }

            // When nothing was collected, the lunar day name set above stays in place.
            if (sLunarString.length != 0) {
                cell.sLunarString = sLunarString
            }
        }
    }

    private fun initDb(context: Context) {
        // LitePal is initialized before InitUserData loads the data and event caches.
        LitePal.initialize(context)

        InitUserData()
    }

    private fun getBuildCalendarKey(): String {
        // The native call fills the reference with a pointer to a string, which is read from
        // offset 0 as a C string.
        val pszConfigKey = PointerByReference()
        CalendarLogicConfigKt.INSTANCE.Global_GetConfigKey(pszConfigKey)
        return pszConfigKey.value.getString(0)
    }

    private fun getCalendarConfigKey(): String {
        // Including today's date makes the cache expire when the day changes; `timestamp` holds
        // the language code.
        val today = Date().formatToServerDateDefaults()
        val timestamp = LanguageService.getLangCode()
        val xKey = oConfig.GetConfigXKey()
        return "(${today})-(${timestamp})-(${xKey})"
    }
}
