/*
 * Maps calendar enums and month numbers to string resource identifier names, and language codes to
 * ELanguage values, for weekdays, months, the 24 solar terms, and solar and lunar festivals. Every
 * table is filled once, in the init block, when the object is first accessed. After that, each
 * getter is a single map lookup ending in !!, so a key with no entry throws NullPointerException
 * instead of returning null. The maps are public mutable vars, so any caller can add, replace or
 * swap entries, and every later getter call sees those changes.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.calendarlogic.EFestivalLunar
import com.zalnenix.www.calendarlogic.EFestivalSolar
import com.zalnenix.www.calendarlogic.ELanguage
import com.zalnenix.www.calendarlogic.ESolarKyureki24
import com.zalnenix.www.lang.ELangCode

/**
 * Kotlin runs an object's initialization once, on first access. So the tables are complete before
 * any getter can run.
 */
object CalendarLogicStringIdService {

    /**
     * Holds seven entries, one per ECalendarWeek constant written in init. Assigning a new map to
     * this var replaces the whole table for later calls.
     */
    var mapWeekName = mutableMapOf<ECalendarWeek, String>()
    /**
     * Keys are one-based month numbers, 1 through 12. There is no entry for 0 or 13.
     */
    var mapMonthName = mutableMapOf<Int, String>()
    /**
     * Filled with 24 entries in init, starting from ESolarKyureki24_MinorClod and ending with
     * ESolarKyureki24_WinterSolstice.
     */
    var mapKyureki24 = mutableMapOf<ESolarKyureki24, String>()
    /**
     * Unlike the other tables, the values here are ELanguage constants, not string identifiers.
     * Only six ELangCode keys are filled.
     */
    var mapLangCode = mutableMapOf<ELangCode, ELanguage>()
    /**
     * Several different keys share one identifier, so the key cannot be recovered from a returned
     * string.
     */
    var mapFestivalSolar = mutableMapOf<EFestivalSolar, String>()
    /**
     * Ends up with 13 entries. EFestivalLunar_Guijie and EFestivalLunar_Vit_Zhongyuan share one
     * identifier.
     */
    var mapFestivalLunar = mutableMapOf<EFestivalLunar, String>()

    /**
     * The int is turned into an ECalendarWeek by getByValue before the lookup. Any value for which
     * that step yields a key missing from mapWeekName makes the !! throw.
     */
    fun GetWeekNameStringId(id: Int): String {
        return mapWeekName[ECalendarWeek.getByValue(id)]!!
    }

    /**
     * The lookup uses the int directly as the key. For example, 1 returns
     * "IDS_COMMON_STR_JANUARY", while 0 or 13 finds no entry, so the !! throws.
     */
    fun GetMonthNameStringId(id: Int): String {
        return mapMonthName[id]!!
    }

    /**
     * Any constant given an entry in init returns its identifier. A constant without one, or one
     * removed from the map later, throws at the !!.
     */
    fun GetKyurki24NameStringId(id: ESolarKyureki24): String {
        return mapKyureki24[id]!!
    }

    /**
     * Returns the language enum paired with the code. Codes other than chs, cht, kor, jpn, vit and
     * usa have no entry and throw.
     */
    fun GetELanguage(langCode: ELangCode): ELanguage {
        return mapLangCode[langCode]!!
    }

    /**
     * Returns the identifier for a solar-calendar festival. An unmapped constant throws instead of
     * giving a fallback.
     */
    fun GetSolarFestivalStringId(id: EFestivalSolar): String {
        return mapFestivalSolar[id]!!
    }

    /**
     * Same lookup-or-throw rule as the other getters, applied to mapFestivalLunar.
     */
    fun GetLunarFestivalStringId(id: EFestivalLunar) : String {
        return mapFestivalLunar[id]!!
    }

    /**
     * Kotlin runs property initializers and init blocks in source order. The map declarations must
     * therefore stay above this block, or the assignments below would hit fields not yet set.
     * Writing the same key twice keeps only the last value.
     */
    init {

        // week
        mapWeekName[ECalendarWeek.ECalendarWeek_Mon] = "IDS_COMMON_STR_S_MONDAY"
        // Weekday keys use ECalendarWeek constants, so GetWeekNameStringId depends on getByValue
        // producing exactly these constants.
        mapWeekName[ECalendarWeek.ECalendarWeek_Tue] = "IDS_COMMON_STR_S_TUESDAY"
        mapWeekName[ECalendarWeek.ECalendarWeek_Wed] = "IDS_COMMON_STR_S_WEDNESDAY"
        mapWeekName[ECalendarWeek.ECalendarWeek_Thu] = "IDS_COMMON_STR_S_THURSDAY"
        mapWeekName[ECalendarWeek.ECalendarWeek_Fri] = "IDS_COMMON_STR_S_FRIDAY"
        mapWeekName[ECalendarWeek.ECalendarWeek_Sta] = "IDS_COMMON_STR_S_SATURDAY"
        mapWeekName[ECalendarWeek.ECalendarWeek_Sun] = "IDS_COMMON_STR_S_SUNDAY"

        // Month keys are plain ints, so nothing checks the range. Only these twelve keys exist.
        mapMonthName[1] = "IDS_COMMON_STR_JANUARY"
        mapMonthName[2] = "IDS_COMMON_STR_FEBRUARY"
        mapMonthName[3] = "IDS_COMMON_STR_MARCH"
        mapMonthName[4] = "IDS_COMMON_STR_APRIL"
        mapMonthName[5] = "IDS_COMMON_STR_MAY"
        mapMonthName[6] = "IDS_COMMON_STR_JUNE"
        mapMonthName[7] = "IDS_COMMON_STR_JULY"
        mapMonthName[8] = "IDS_COMMON_STR_AUGUST"
        mapMonthName[9] = "IDS_COMMON_STR_SEPTEMBER"
        mapMonthName[10] = "IDS_COMMON_STR_OCTOBER"
        mapMonthName[11] = "IDS_COMMON_STR_NOVEMBER"
        mapMonthName[12] = "IDS_COMMON_STR_DECEMBER"

        // Solar terms are entered in calendar order, from minor cold through winter solstice.
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_MinorClod] = "IDS_COMMON_SOLARTERMS_MINOR_COLD"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_MajorCold] = "IDS_COMMON_SOLARTERMS_MAJOR_COLD"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_StartOfSpring] =
            "IDS_COMMON_SOLARTERMS_START_OF_SPRING"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_RainWater] = "IDS_COMMON_SOLARTERMS_RAIN_WATER"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_AwakeningOfInsects] =
            "IDS_COMMON_SOLARTERMS_AWAKENING_OF_INSECTS"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_VernalEquinox] =
            "IDS_COMMON_SOLARTERMS_VERNAL_EQUINOX"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_ClearAndBright] =
            "IDS_COMMON_SOLARTERMS_CLEAR_AND_BRIGHT"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_GrainRain] = "IDS_COMMON_SOLARTERMS_GRAIN_RAIN"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_StartOfSummer] =
            "IDS_COMMON_SOLARTERMS_START_OF_SUMMER"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_GrainFull] = "IDS_COMMON_SOLARTERMS_GRAIN_FULL"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_GrainInEar] =
            "IDS_COMMON_SOLARTERMS_GRAIN_IN_EAR"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_SummerSolstice] =
            "IDS_COMMON_SOLARTERMS_SUMMER_SOLSTICE"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_MinorHeat] = "IDS_COMMON_SOLARTERMS_MINOR_HEAT"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_MajorHeat] = "IDS_COMMON_SOLARTERMS_MAJOR_HEAT"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_StartOfAutumn] =
            "IDS_COMMON_SOLARTERMS_START_OF_AUTUMN"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_LimitOfHeat] =
            "IDS_COMMON_SOLARTERMS_LIMIT_OF_HEAT"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_WhiteDew] = "IDS_COMMON_SOLARTERMS_WHITE_DEW"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_AutumnalEquinox] =
            "IDS_COMMON_SOLARTERMS_AUTUMNAL_EQUINOX"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_ColdNew] = "IDS_COMMON_SOLARTERMS_COLD_DEW"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_FrostDescent] =
            "IDS_COMMON_SOLARTERMS_FROST_DESCENT"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_StartOfWinter] =
            "IDS_COMMON_SOLARTERMS_START_OF_WINTER"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_MinorSnow] = "IDS_COMMON_SOLARTERMS_MINOR_SNOW"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_MajorSnow] = "IDS_COMMON_SOLARTERMS_MAJOR_SNOW"
        mapKyureki24[ESolarKyureki24.ESolarKyureki24_WinterSolstice] =
            "IDS_COMMON_SOLARTERMS_WINTER_SOLSTICE"

        // lang
        mapLangCode[ELangCode.chs] = ELanguage.ELanguage_Chs
        // Each language code maps to one ELanguage constant. The entry for ELangCode.chs is
        // written just above.
        mapLangCode[ELangCode.cht] = ELanguage.ELanguage_Cht
        mapLangCode[ELangCode.kor] = ELanguage.ELanguage_Kor
        mapLangCode[ELangCode.jpn] = ELanguage.ELanguage_Jpn
        mapLangCode[ELangCode.vit] = ELanguage.ELanguage_Vit
        mapLangCode[ELangCode.usa] = ELanguage.ELanguage_Usa



        // solar
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_NewYear] =
            "IDS_COMMON_FESTIVAL_NEW_YEAR"
        // The Common_ constants carry no region in their names, unlike the groups that follow.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_WomensDay] =
            "IDS_COMMON_FESTIVAL_WOMENS_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_FoolsDay] =
            "IDS_COMMON_FESTIVAL_APRIL_FOOLS_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_WorldHealthDay] =
            "IDS_COMMON_FESTIVAL_WORLD_HEALTH_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_EarthDay] =
            "IDS_COMMON_FESTIVAL_EARTH_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_WorkersDay] =
            "IDS_COMMON_FESTIVAL_WORKERS_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_ChildrensDay] =
            "IDS_COMMON_FESTIVAL_CHILDRENS_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_NoTobaccoDay] =
            "IDS_COMMON_FESTIVAL_WORLD_NO_TOBACCO_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_Hallowmas] =
            "IDS_COMMON_FESTIVAL_HALLOWMAS"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_ThanksgivingDay] =
            "IDS_COMMON_FESTIVAL_THANKSGIVING_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_ChristmasEve] =
            "IDS_COMMON_FESTIVAL_CHRISTMAS_EVE"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_Christmas] =
            "IDS_COMMON_FESTIVAL_CHRISTMAS"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Common_NewYearsEve] =
            "IDS_COMMON_FESTIVAL_NEW_YEARS_EVE"

        // From here on, each entry's constant names the language group it belongs to, such as
        // ChsChtKor or ChsCht.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_ChsChtKor_ArborDay] =
            "IDS_COMMON_FESTIVAL_ARBOR_DAY"

        mapFestivalSolar[EFestivalSolar.EFestivalSolar_ChsCht_ValentinesDay] =
            "IDS_COMMON_FESTIVAL_VALENTINES_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_ChsCht_MothersDay] =
            "IDS_COMMON_FESTIVAL_MOTHERS_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_ChsCht_FathersDay] =
            "IDS_COMMON_FESTIVAL_FATHERS_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_ChsCht_TeachersDay] =
            "IDS_COMMON_FESTIVAL_TEACHERS_DAY"


        // Entries whose constant names carry only Chs.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Chs_315] = "IDS_COMMON_FESTIVAL_315"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Chs_QingNianJie] =
            "IDS_COMMON_FESTIVAL_QINGNIANJIE"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Chs_PartyBuildingDay] =
            "IDS_COMMON_FESTIVAL_PARTYBUILDING_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Chs_ArmysDay] =
            "IDS_COMMON_FESTIVAL_ARMYS_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Chs_NationalDay] =
            "IDS_COMMON_FESTIVAL_NATIONAL_DAY"

        // Entries whose constant names carry only Cht.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Cht_2_28] = "IDS_COMMON_FESTIVAL_2_28"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Cht_TwNationalDay] =
            "IDS_COMMON_FESTIVAL_TWNATIONAL_DAY"

        // Korean entries, named by month and day digits. Their identifiers reuse the same digits,
        // for example S0301 gives "IDS_COMMON_FESTIVAL_S0301".
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Kor_S0301] = "IDS_COMMON_FESTIVAL_S0301"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Kor_S0505] = "IDS_COMMON_FESTIVAL_S0505"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Kor_S0606] = "IDS_COMMON_FESTIVAL_S0606"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Kor_S0815] = "IDS_COMMON_FESTIVAL_S0815"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Kor_S1003] = "IDS_COMMON_FESTIVAL_S1003"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Kor_S1009] = "IDS_COMMON_FESTIVAL_S1009"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Kor_S1225] = "IDS_COMMON_FESTIVAL_S1225"


        // Entries whose constant names carry Usa.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Usa_IndependenceDay] =
            "IDS_COMMON_FESTIVAL_INDEPENDENCE_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Usa_MartinLutherKingDay] =
            "IDS_COMMON_FESTIVAL_MARTIN_LUTHER_KING_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Usa_LabourDay] =
            "IDS_COMMON_FESTIVAL_LABOUR_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Usa_EasterDay] =
            "IDS_COMMON_FESTIVAL_EASTER_DAY"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Usa_GoodFriday] =
            "IDS_COMMON_FESTIVAL_GOODFRIDAY"

        // Japanese entries. Names such as S01W21 differ in form from the plain month-and-day names
        // like S0101, and their identifiers copy that form unchanged.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S0101] = "IDS_COMMON_FESTIVAL_S0101"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S01W21] = "IDS_COMMON_FESTIVAL_S01W21"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S0211] = "IDS_COMMON_FESTIVAL_S0211"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S0303] = "IDS_COMMON_FESTIVAL_S0303"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S0429] = "IDS_COMMON_FESTIVAL_S0429"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S0503] = "IDS_COMMON_FESTIVAL_S0503"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S0504] = "IDS_COMMON_FESTIVAL_S0504"
        // Gives the same identifier as EFestivalSolar_Kor_S0505 above, so both constants resolve
        // to one string.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S0505] = "IDS_COMMON_FESTIVAL_S0505"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S07W31] = "IDS_COMMON_FESTIVAL_S07W31"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S09W31] = "IDS_COMMON_FESTIVAL_S09W31"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S10W21] = "IDS_COMMON_FESTIVAL_S10W21"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S1103] = "IDS_COMMON_FESTIVAL_S1103"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S1123] = "IDS_COMMON_FESTIVAL_S1123"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Jpn_S1223] = "IDS_COMMON_FESTIVAL_S1223"


        // Vietnamese entries. Their identifiers drop the S prefix used in the constant names, for
        // example S4_30 gives "IDS_COMMON_FESTIVAL_4_30".
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Vit_S4_30] = "IDS_COMMON_FESTIVAL_4_30"
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Vit_S5_19] = "IDS_COMMON_FESTIVAL_5_19"
        // Shares "IDS_COMMON_FESTIVAL_NATIONAL_DAY" with EFestivalSolar_Chs_NationalDay.
        mapFestivalSolar[EFestivalSolar.EFestivalSolar_Vit_NationalDay] =
            "IDS_COMMON_FESTIVAL_NATIONAL_DAY"


        // Lunar
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Chunjie] = "IDS_COMMON_FESTIVAL_CHUNJIE"
        // The lunar table starts with constants that carry no region in their names, written just
        // above and here.
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Yuanxiao] = "IDS_COMMON_FESTIVAL_YUANXIAO"
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Duanwu] = "IDS_COMMON_FESTIVAL_DUANWU"
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Qixi] = "IDS_COMMON_FESTIVAL_QIXI"
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Guijie] = "IDS_COMMON_FESTIVAL_GUIJIE"
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Zhongqiu] = "IDS_COMMON_FESTIVAL_ZHONGQIU"
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Chongyang] = "IDS_COMMON_FESTIVAL_CHONGYANG"
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Laba] = "IDS_COMMON_FESTIVAL_LABA"


        // The only lunar entry whose constant name carries Chs.
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Chs_Xiaonian] =
            "IDS_COMMON_FESTIVAL_XIAONIAN"

        // This constant name carries no region, unlike the Chs_Xiaonian entry just above it.
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Chuxi] = "IDS_COMMON_FESTIVAL_CHUXI"


        // A Korean lunar entry named by lunar month and day digits, with an identifier reusing the
        // same L0408 digits.
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Kor_L0408] = "IDS_COMMON_FESTIVAL_L0408"


        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Vit_XiongWangJiZu] = "IDS_COMMON_FESTIVAL_XIONGWANGJIZU"
        // Reuses "IDS_COMMON_FESTIVAL_GUIJIE", the identifier already given to
        // EFestivalLunar_Guijie.
        mapFestivalLunar[EFestivalLunar.EFestivalLunar_Vit_Zhongyuan] = "IDS_COMMON_FESTIVAL_GUIJIE"
    }
}
