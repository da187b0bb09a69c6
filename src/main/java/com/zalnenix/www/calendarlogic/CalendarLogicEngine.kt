package com.zalnenix.www.calendarlogic

import com.nlf.calendar.I18n
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import com.sun.jna.Memory
import com.sun.jna.ptr.PointerByReference

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.time.temporal.WeekFields

/**
 * The calendar engine behind both CalendarLogicKt and CalendarLogicConfigKt, one state as the
 * native library had: the page of the current date laid out by the config, its week numbers, and
 * the lunar date, solar term and festivals of a day. cn.6tail:lunar does the lunar conversion, the
 * solar terms and the festivals it knows; which festival a language shows is chosen here.
 */
object CalendarLogicEngine : CalendarLogicKt, CalendarLogicConfigKt {

    private var dispMonth = EDispMonth.EDispMonth_Entire.value
    private var maxRow = 5
    private var passedWeeks = 1
    private var startDayOfWeek = ECalendarWeek.ECalendarWeek_Mon.value
    private var startWeekNumber = 1
    private var weekNumberCalc = EWeekNumberCalc.EWeekNumberCalc_Iso.value
    private var showBreakDay = true
    private var hideBreakDay = false
    private var showMonthInterval = false
    private val breakDays = BooleanArray(7) { it == ECalendarWeek.ECalendarWeek_Sun.value || it == ECalendarWeek.ECalendarWeek_Sta.value }
    private var language = ELanguage.ELanguage_Chs.value

    private var content: LocalDate = LocalDate.now()          // the page's date
    private var pageKey = ""
    private var pageRows = listOf<Array<LocalDate?>>()
    private val configKeys = mutableMapOf<String, Memory>()   // held, so a key handed out stays readable

    //Control.
    override fun Global_GotoPreviousPage() { content = content.minusMonths(1) }
    override fun Global_GotoNextPage() { content = content.plusMonths(1) }
    override fun Global_GotoToday() { content = LocalDate.now() }
    override fun Global_GotoTodayOffset(nMonthOffset: Int) { content = LocalDate.now().plusMonths(nMonthOffset.toLong()) }

    override fun Global_GotoSpecifiedDate(nYear: Int, nMonth: Int, nDay: Int) {
        content = LocalDate.of(nYear, nMonth, 1).let { it.withDayOfMonth(nDay.coerceIn(1, it.lengthOfMonth())) }
    }

    //Getter.
    override fun Global_GetCalendarWeekByColumns(nColumns: Int): Int = columns().let { it[Math.floorMod(nColumns, it.size)] }

    override fun Global_IsTodayInBoard(): Boolean = rows().any { row -> columns().any { row[offsetOf(it)] == LocalDate.now() } }

    override fun Global_GetWeekNumberCount(): Int = rows().size
    override fun Global_GetContentRows(): Int = rows().size
    override fun Global_GetContentColumns(): Int = columns().size

    /**
     * A day gets its date and type; a slot the month interval leaves blank is Null, but for the
     * first column of a row in which a month begins, which names that month (MonthName, dated the
     * 1st). A row or column off the page gives Empty.
     */
    override fun Global_GetContentItem(nRows: Int, nColumns: Int, pItem: CalendarCellKt) {
        val rows = rows()
        val columns = columns()
        setDate(pItem, null)
        pItem.nRow = nRows
        pItem.nColumn = nColumns
        pItem.nWeekNumber = 0
        pItem.eType = ECalendarItem.ECalendarItem_Empty.value
        if (nRows !in rows.indices || nColumns !in columns.indices) return
        val row = rows[nRows]
        val date = row[offsetOf(columns[nColumns])]
        val first = row.firstOrNull { it?.dayOfMonth == 1 }
        if (date != null) {
            setDate(pItem, date)
            pItem.nWeekNumber = weekNumber(date)
            val today = date == LocalDate.now()
            pItem.eType = when {
                showBreakDay && breakDays[date.week()] -> if (today) ECalendarItem.ECalendarItem_BreakDayToday.value else ECalendarItem.ECalendarItem_BreakDay.value
                else -> if (today) ECalendarItem.ECalendarItem_NormalToday.value else ECalendarItem.ECalendarItem_Normal.value
            }
        } else if (nColumns == 0 && first != null) {
            setDate(pItem, first)
            pItem.nWeekNumber = weekNumber(first)
            pItem.eType = ECalendarItem.ECalendarItem_MonthName.value
        } else {
            pItem.nDayOfWeek = columns[nColumns]
            pItem.eType = ECalendarItem.ECalendarItem_Null.value
        }
    }

    /**
     * The week numbers of a row's first and last shown day; the end is 0 when both are one week.
     */
    override fun Global_GetWeekNumberItemWithIndex(nIndex: Int, pItem: CalendarWeekNumberKt) {
        val row = rows().getOrNull(nIndex)
        val days = if (row == null) emptyList() else columns().mapNotNull { row[offsetOf(it)] }
        val start = days.firstOrNull()?.let { weekNumber(it) } ?: 0
        val end = days.lastOrNull()?.let { weekNumber(it) } ?: 0
        pItem.nStartWeekNumber = start
        pItem.nEndWeekNumber = if (end != start) end else 0
        pItem.nRowSpan = if (days.isEmpty()) 0 else 1
    }

    override fun Global_GetContentDate(pDate: CalendarSolarDateKt) { setDate(pDate, content) }
    override fun Global_GetToday(pDate: CalendarSolarDateKt) { setDate(pDate, LocalDate.now()) }

    override fun Global_InitCalendarLogicKt(eLanguage: Int) {
        language = eLanguage
        content = LocalDate.now()
    }

    override fun Global_Build() {
        pageKey = ""
        rows()
    }

    //Converter
    override fun Global_ConverterLunarWithDate(pSolarDate: CalendarSolarDateKt, pLunarDate: CalendarLunarDateKt) {
        val lunar = lunarOf(pSolarDate)
        setDate(pLunarDate, null)
        pLunarDate.nLeap = 0
        if (lunar == null) return
        pLunarDate.nYear = lunar.year
        // cn.6tail:lunar gives a leap month as its negative.
        pLunarDate.nMonth = Math.abs(lunar.month)
        pLunarDate.nDay = lunar.day
        pLunarDate.nDayOfWeek = lunar.solar.week
        pLunarDate.nLeap = if (lunar.month < 0) 1 else 0
    }

    override fun Global_CheckFestivalSolarWithLang(eLanguage: Int, pFestivalSolar: CalendarSolarDateKt): Int {
        val date = dateOf(pFestivalSolar) ?: return EFestivalSolar.EFestivalSolar_Null.value
        val solar = Solar.fromYmd(date.year, date.monthValue, date.dayOfMonth)
        val keys = setOf(
            "${date.monthValue}-${date.dayOfMonth}",
            "${date.monthValue}-${(date.dayOfMonth - 1) / 7 + 1}-${date.week()}",
            "E${ChronoUnit.DAYS.between(easter(date.year), date)}")
        val codes = (solar.festivals + solar.otherFestivals).mapNotNull { SOLAR_NAMES[it] } +
            OWN_SOLAR.filter { it.first in keys }.map { it.second }
        return (choose(codes, eLanguage, false) ?: EFestivalSolar.EFestivalSolar_Null).value
    }

    /**
     * CalendarLogicService hands in the cell's solar date, so it is converted to lunar here.
     */
    override fun Global_CheckFestivalLunarWithLang(eLanguage: Int, pFestivalLunar: CalendarSolarDateKt): Int {
        val lunar = lunarOf(pFestivalLunar) ?: return EFestivalLunar.EFestivalLunar_Null.value
        val codes = (lunar.festivals + lunar.otherFestivals).mapNotNull { LUNAR_NAMES[it] } +
            OWN_LUNAR.filter { it.first == "${lunar.month}-${lunar.day}" }.map { it.second }
        return (choose(codes, eLanguage, true) ?: EFestivalLunar.EFestivalLunar_Null).value
    }

    override fun Global_Check24SekkiWithDate(pSolarDate: CalendarSolarDateKt): Int {
        val i = JIE_QI.indexOf(lunarOf(pSolarDate)?.jieQi)
        // The library counts from the winter solstice, ESolarKyureki24 from minor cold.
        return if (i < 0) ESolarKyureki24.ESolarKyureki24_Null.value else ESolarKyureki24.values()[(i + 23) % 24 + 1].value
    }

    //Config.
    override fun Global_GetPassedWeeks(): Int = passedWeeks
    override fun Global_GetDispMonth(): Int = dispMonth
    override fun Global_GetStartDayOfWeek(): Int = startDayOfWeek
    override fun Global_GetStartWeekNumber(): Int = startWeekNumber
    override fun Global_GetWeekNumberCalcType(): Int = weekNumberCalc
    override fun Global_GetMaxRow(): Int = maxRow

    /**
     * Hands back every setting that shapes the page, so a change in the key means the cached pages
     * are stale.
     */
    @Synchronized
    override fun Global_GetConfigKey(ppstr: PointerByReference) {
        val key = configKeyString()
        ppstr.value = configKeys.getOrPut(key) { Memory(key.length + 1L).also { it.setString(0, key) } }
    }

    override fun Global_GetShowBreakDayOfWeek(): Boolean = showBreakDay
    override fun Global_GetHideBreakDay(): Boolean = hideBreakDay
    override fun Global_GetShowMonthInterval(): Boolean = showMonthInterval
    override fun Global_IsBreakDayOfWeek(nDayOfWeek: Int): Boolean = breakDays.getOrElse(nDayOfWeek) { false }

    override fun Global_SetPassedWeeks(passedWeeks: Int) { this.passedWeeks = passedWeeks }
    override fun Global_SetDispMonth(eDipsMonth: Int) { dispMonth = eDipsMonth }
    override fun Global_SetStartDayOfWeek(eStartDayOfWeek: Int) { startDayOfWeek = Math.floorMod(eStartDayOfWeek, 7) }
    override fun Global_SetStartWeekNumber(eStartWeekNumber: Int) { startWeekNumber = eStartWeekNumber }
    override fun Global_SetWeekNumberCalcType(eWeekNumberCalcType: Int) { weekNumberCalc = eWeekNumberCalcType }
    override fun Global_SetSaxRow(nRows: Int) { maxRow = nRows }
    override fun Global_SetShowBreakDayOfWeek(bShow: Boolean) { showBreakDay = bShow }
    override fun Global_SetHideBreakDay(bHide: Boolean) { hideBreakDay = bHide }
    override fun Global_SetShowMonthInterval(bShow: Boolean) { showMonthInterval = bShow }
    override fun Global_SetBreakDayOfWeek(nDayOfWeek: Int, bBreakDay: Boolean) {
        if (nDayOfWeek in breakDays.indices) breakDays[nDayOfWeek] = bBreakDay
    }

    //Page.

    /**
     * The page's rows, seven slots from the start day of the week each (null where a month interval
     * leaves one blank). Entire shows the weeks of the page's month, Fixing maxRow weeks from the
     * month's first, Floating maxRow weeks from passedWeeks before the page's date. With the month
     * interval, a week in which a month begins is split in two rows, so no row holds two months.
     */
    private fun rows(): List<Array<LocalDate?>> {
        val key = configKeyString() + content + LocalDate.now()
        if (key == pageKey) return pageRows
        val first = content.withDayOfMonth(1)
        val last = content.withDayOfMonth(content.lengthOfMonth())
        val floating = dispMonth == EDispMonth.EDispMonth_Floating.value
        val entire = dispMonth == EDispMonth.EDispMonth_Entire.value
        val start = if (floating) weekStart(content).minusWeeks(passedWeeks.toLong()) else weekStart(first)
        pageRows = generateSequence(start) { it.plusWeeks(1) }
            .flatMap { split(it) }
            .dropWhile { row -> !floating && row.filterNotNull().all { it < first } }
            .takeWhile { row -> !entire || row.filterNotNull().any { it <= last } }
            .take(if (entire) Int.MAX_VALUE else maxOf(1, maxRow))
            .toList()
        pageKey = key
        return pageRows
    }

    private fun split(weekStart: LocalDate): List<Array<LocalDate?>> {
        val days = Array<LocalDate?>(7) { weekStart.plusDays(it.toLong()) }
        val cut = (1..6).firstOrNull { days[it]!!.dayOfMonth == 1 }
        if (!showMonthInterval || cut == null) return listOf(days)
        return listOf(Array(7) { if (it < cut) days[it] else null }, Array(7) { if (it >= cut) days[it] else null })
    }

    /**
     * The days of the week shown, from the start day; break days are left out when hidden (unless
     * that would leave none).
     */
    private fun columns(): List<Int> {
        val all = (0..6).map { (startDayOfWeek + it) % 7 }
        return all.filter { !(hideBreakDay && breakDays[it]) }.ifEmpty { all }
    }

    private fun offsetOf(dayOfWeek: Int) = (dayOfWeek - startDayOfWeek + 7) % 7

    private fun weekStart(date: LocalDate) = date.minusDays(offsetOf(date.week()).toLong())

    /**
     * 0 Sunday to 6 Saturday, as ECalendarWeek.
     */
    private fun LocalDate.week() = dayOfWeek.value % 7

    /**
     * The week of the year by EWeekNumberCalc, weeks running from the start day of the week; the
     * first week is numbered startWeekNumber.
     */
    private fun weekNumber(date: LocalDate): Int {
        val start = DayOfWeek.SUNDAY.plus(startDayOfWeek.toLong())
        val week = if (weekNumberCalc == EWeekNumberCalc.EWeekNumberCalc_Chs.value)
            date.get(WeekFields.of(start, 1).weekOfYear())
        else
            date.get(WeekFields.of(start, 4).weekOfWeekBasedYear())
        return week + startWeekNumber - 1
    }

    private fun configKeyString(): String {
        val breaks = breakDays.joinToString("") { if (it) "1" else "0" }
        return "$dispMonth-$maxRow-$passedWeeks-$startDayOfWeek-$startWeekNumber-$weekNumberCalc-$showBreakDay-$hideBreakDay-$showMonthInterval-$breaks-$language"
    }

    private fun setDate(p: CalendarSolarDateKt, date: LocalDate?) {
        p.nYear = date?.year ?: 0
        p.nMonth = date?.monthValue ?: 0
        p.nDay = date?.dayOfMonth ?: 0
        p.nDayOfWeek = date?.week() ?: 0
    }

    //Converter helpers.

    private fun dateOf(p: CalendarSolarDateKt): LocalDate? = runCatching { LocalDate.of(p.nYear, p.nMonth, p.nDay) }.getOrNull()

    private fun lunarOf(p: CalendarSolarDateKt): Lunar? =
        dateOf(p)?.let { runCatching { Solar.fromYmd(it.year, it.monthValue, it.dayOfMonth).lunar }.getOrNull() }

    /**
     * Easter Sunday (Gregorian computus: Meeus/Jones/Butcher).
     */
    private fun easter(year: Int): LocalDate {
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30
        val l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7
        val m = (a + 11 * h + 22 * l) / 451
        return LocalDate.of(year, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1)
    }

    /**
     * The festivals of a date that the language is shown: a code's name says whom it is for
     * (EFestivalSolar_ChsCht_MothersDay: Chs and Cht); a Common one, or a lunar one with no
     * language in its name, is for every language, a lunar one but for Usa, which has no lunar
     * calendar. Of several, the one for the fewest languages wins (Kor_S1225 over Common_Christmas).
     */
    private fun <T : Enum<T>> choose(codes: List<T>, eLanguage: Int, lunar: Boolean): T? {
        return codes.map { it to languagesOf(it.name, lunar) }
            .filter { (_, languages) -> languages.any { it.value == eLanguage } }
            .minByOrNull { it.second.size }?.first
    }

    private fun languagesOf(name: String, lunar: Boolean): List<ELanguage> {
        val tags = Regex("[A-Z][a-z]+").findAll(name.split('_')[1]).map { "ELanguage_" + it.value }.toList()
        val named = ELanguage.values().filter { it.name in tags }
        if (named.size == tags.size) return named
        return ELanguage.values().filter { !lunar || it != ELanguage.ELanguage_Usa }
    }

    /**
     * The 24 solar terms as cn.6tail:lunar names them, from the winter solstice.
     */
    private val JIE_QI = LunarUtil.JIE_QI.map { I18n.getMessage(it.trim('{', '}')) }

    /**
     * The names cn.6tail:lunar gives the solar festivals it knows (Solar.getFestivals and
     * getOtherFestivals, in its default Chinese).
     */
    private val SOLAR_NAMES = mapOf(
        "元旦节" to EFestivalSolar.EFestivalSolar_Common_NewYear,
        "妇女节" to EFestivalSolar.EFestivalSolar_Common_WomensDay,
        "愚人节" to EFestivalSolar.EFestivalSolar_Common_FoolsDay,
        "世界卫生日" to EFestivalSolar.EFestivalSolar_Common_WorldHealthDay,
        "世界地球日" to EFestivalSolar.EFestivalSolar_Common_EarthDay,
        "劳动节" to EFestivalSolar.EFestivalSolar_Common_WorkersDay,
        "儿童节" to EFestivalSolar.EFestivalSolar_Common_ChildrensDay,
        "世界无烟日" to EFestivalSolar.EFestivalSolar_Common_NoTobaccoDay,
        "万圣节" to EFestivalSolar.EFestivalSolar_Common_Hallowmas,
        "感恩节" to EFestivalSolar.EFestivalSolar_Common_ThanksgivingDay,
        "平安夜" to EFestivalSolar.EFestivalSolar_Common_ChristmasEve,
        "圣诞节" to EFestivalSolar.EFestivalSolar_Common_Christmas,
        "植树节" to EFestivalSolar.EFestivalSolar_ChsChtKor_ArborDay,
        "情人节" to EFestivalSolar.EFestivalSolar_ChsCht_ValentinesDay,
        "母亲节" to EFestivalSolar.EFestivalSolar_ChsCht_MothersDay,
        "父亲节" to EFestivalSolar.EFestivalSolar_ChsCht_FathersDay,
        "教师节" to EFestivalSolar.EFestivalSolar_ChsCht_TeachersDay,
        "消费者权益日" to EFestivalSolar.EFestivalSolar_Chs_315,
        "青年节" to EFestivalSolar.EFestivalSolar_Chs_QingNianJie,
        "建党节" to EFestivalSolar.EFestivalSolar_Chs_PartyBuildingDay,
        "建军节" to EFestivalSolar.EFestivalSolar_Chs_ArmysDay,
        "国庆节" to EFestivalSolar.EFestivalSolar_Chs_NationalDay)

    /**
     * The solar festivals it does not know: "M-D" a day, "M-N-W" the N-th weekday W (0 Sunday) of
     * month M (as the library keys its own), "En" n days from Easter.
     */
    private val OWN_SOLAR = listOf(
        "12-31" to EFestivalSolar.EFestivalSolar_Common_NewYearsEve,
        "2-28" to EFestivalSolar.EFestivalSolar_Cht_2_28,
        "10-10" to EFestivalSolar.EFestivalSolar_Cht_TwNationalDay,
        "3-1" to EFestivalSolar.EFestivalSolar_Kor_S0301,
        "5-5" to EFestivalSolar.EFestivalSolar_Kor_S0505,
        "6-6" to EFestivalSolar.EFestivalSolar_Kor_S0606,
        "8-15" to EFestivalSolar.EFestivalSolar_Kor_S0815,
        "10-3" to EFestivalSolar.EFestivalSolar_Kor_S1003,
        "10-9" to EFestivalSolar.EFestivalSolar_Kor_S1009,
        "12-25" to EFestivalSolar.EFestivalSolar_Kor_S1225,
        "7-4" to EFestivalSolar.EFestivalSolar_Usa_IndependenceDay,
        "1-3-1" to EFestivalSolar.EFestivalSolar_Usa_MartinLutherKingDay,
        "9-1-1" to EFestivalSolar.EFestivalSolar_Usa_LabourDay,
        "E0" to EFestivalSolar.EFestivalSolar_Usa_EasterDay,
        "E-2" to EFestivalSolar.EFestivalSolar_Usa_GoodFriday,
        "1-1" to EFestivalSolar.EFestivalSolar_Jpn_S0101,
        "1-2-1" to EFestivalSolar.EFestivalSolar_Jpn_S01W21,
        "2-11" to EFestivalSolar.EFestivalSolar_Jpn_S0211,
        "3-3" to EFestivalSolar.EFestivalSolar_Jpn_S0303,
        "4-29" to EFestivalSolar.EFestivalSolar_Jpn_S0429,
        "5-3" to EFestivalSolar.EFestivalSolar_Jpn_S0503,
        "5-4" to EFestivalSolar.EFestivalSolar_Jpn_S0504,
        "5-5" to EFestivalSolar.EFestivalSolar_Jpn_S0505,
        "7-3-1" to EFestivalSolar.EFestivalSolar_Jpn_S07W31,
        "9-3-1" to EFestivalSolar.EFestivalSolar_Jpn_S09W31,
        "10-2-1" to EFestivalSolar.EFestivalSolar_Jpn_S10W21,
        "11-3" to EFestivalSolar.EFestivalSolar_Jpn_S1103,
        "11-23" to EFestivalSolar.EFestivalSolar_Jpn_S1123,
        "12-23" to EFestivalSolar.EFestivalSolar_Jpn_S1223,
        "4-30" to EFestivalSolar.EFestivalSolar_Vit_S4_30,
        "5-19" to EFestivalSolar.EFestivalSolar_Vit_S5_19,
        "9-2" to EFestivalSolar.EFestivalSolar_Vit_NationalDay)

    /**
     * The names cn.6tail:lunar gives the lunar festivals it knows (its 祭灶日, the southern 小年,
     * on 12-24; not its 中元节, which it puts on 7-14).
     */
    private val LUNAR_NAMES = mapOf(
        "春节" to EFestivalLunar.EFestivalLunar_Chunjie,
        "元宵节" to EFestivalLunar.EFestivalLunar_Yuanxiao,
        "端午节" to EFestivalLunar.EFestivalLunar_Duanwu,
        "七夕节" to EFestivalLunar.EFestivalLunar_Qixi,
        "中秋节" to EFestivalLunar.EFestivalLunar_Zhongqiu,
        "重阳节" to EFestivalLunar.EFestivalLunar_Chongyang,
        "腊八节" to EFestivalLunar.EFestivalLunar_Laba,
        "祭灶日" to EFestivalLunar.EFestivalLunar_Chs_Xiaonian,
        "除夕" to EFestivalLunar.EFestivalLunar_Chuxi)

    /**
     * The lunar festivals it does not know, "M-D" of a month that is not leap.
     */
    private val OWN_LUNAR = listOf(
        "4-8" to EFestivalLunar.EFestivalLunar_Kor_L0408,
        "7-15" to EFestivalLunar.EFestivalLunar_Guijie,
        "7-15" to EFestivalLunar.EFestivalLunar_Vit_Zhongyuan,
        "3-10" to EFestivalLunar.EFestivalLunar_Vit_XiongWangJiZu)
}
