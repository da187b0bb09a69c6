package com.zalnenix.www.calendarlogic

import com.zalnenix.www.calendarlogic.EngineDriver.logic
import com.zalnenix.www.calendarlogic.EngineDriver.solar

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The converters as CalendarLogicService.setAlternateString and CalendarLogicLunar.makeLunars call
 * them, each with the cell's solar date.
 */
class CalendarConverterTest {

    private fun lunar(year: Int, month: Int, day: Int): String {
        val lunar = CalendarLunarDateKt()
        logic.Global_ConverterLunarWithDate(solar(year, month, day), lunar)
        return "${lunar.nYear}-${lunar.nMonth}-${lunar.nDay}:${lunar.nLeap}"
    }

    private fun solarFestival(language: ELanguage, year: Int, month: Int, day: Int) =
        EFestivalSolar.getByValue(logic.Global_CheckFestivalSolarWithLang(language.value, solar(year, month, day)))

    private fun lunarFestival(language: ELanguage, year: Int, month: Int, day: Int) =
        EFestivalLunar.getByValue(logic.Global_CheckFestivalLunarWithLang(language.value, solar(year, month, day)))

    private fun term(year: Int, month: Int, day: Int) =
        ESolarKyureki24.getByValue(logic.Global_Check24SekkiWithDate(solar(year, month, day)))

    @Test
    fun lunarDateOfADay() {
        assertEquals("2025-6-1:0", lunar(2025, 6, 25))
        assertEquals("2025-6-1:1", lunar(2025, 7, 25))
        assertEquals("2024-12-29:0", lunar(2025, 1, 28))
        assertEquals("2025-1-1:0", lunar(2025, 1, 29))
    }

    @Test
    fun solarTermsAndFestivalsPerLanguage() {
        assertEquals(ESolarKyureki24.ESolarKyureki24_StartOfSpring, term(2025, 2, 3))
        assertEquals(ESolarKyureki24.ESolarKyureki24_Null, term(2025, 2, 4))
        assertEquals(ESolarKyureki24.ESolarKyureki24_MinorClod, term(2026, 1, 5))
        assertEquals(ESolarKyureki24.ESolarKyureki24_WinterSolstice, term(2025, 12, 21))

        assertEquals(EFestivalSolar.EFestivalSolar_Chs_NationalDay, solarFestival(ELanguage.ELanguage_Chs, 2025, 10, 1))
        assertEquals(EFestivalSolar.EFestivalSolar_Null, solarFestival(ELanguage.ELanguage_Usa, 2025, 10, 1))
        assertEquals(EFestivalSolar.EFestivalSolar_ChsCht_MothersDay, solarFestival(ELanguage.ELanguage_Chs, 2025, 5, 11))
        assertEquals(EFestivalSolar.EFestivalSolar_Usa_IndependenceDay, solarFestival(ELanguage.ELanguage_Usa, 2025, 7, 4))
        assertEquals(EFestivalSolar.EFestivalSolar_Usa_EasterDay, solarFestival(ELanguage.ELanguage_Usa, 2025, 4, 20))
        assertEquals(EFestivalSolar.EFestivalSolar_Kor_S1225, solarFestival(ELanguage.ELanguage_Kor, 2025, 12, 25))
        assertEquals(EFestivalSolar.EFestivalSolar_Common_Christmas, solarFestival(ELanguage.ELanguage_Usa, 2025, 12, 25))

        assertEquals(EFestivalLunar.EFestivalLunar_Zhongqiu, lunarFestival(ELanguage.ELanguage_Chs, 2025, 10, 6))
        assertEquals(EFestivalLunar.EFestivalLunar_Null, lunarFestival(ELanguage.ELanguage_Usa, 2025, 10, 6))
        assertEquals(EFestivalLunar.EFestivalLunar_Chuxi, lunarFestival(ELanguage.ELanguage_Chs, 2025, 1, 28))
        assertEquals(EFestivalLunar.EFestivalLunar_Vit_Zhongyuan, lunarFestival(ELanguage.ELanguage_Vit, 2025, 9, 6))
        assertEquals(EFestivalLunar.EFestivalLunar_Null, lunarFestival(ELanguage.ELanguage_Chs, 2025, 9, 6))
    }
}
