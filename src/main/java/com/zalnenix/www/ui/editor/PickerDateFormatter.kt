/*
 * Formats the year, month and day wheel labels. When LanguageService.langCode is chs, each number
 * gets its Chinese unit suffix, so month 3 becomes "3月"; otherwise the bare number is returned.
 * The language is read on every call, so a change applies to the next label formatted.
 */
package com.zalnenix.www.ui.editor

import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService

class PickerDateFormatter: DateFormatter {
    override fun formatYear(year: Int): String {
        return if (LanguageService.langCode == ELangCode.chs) {
            "${year}年"
        } else {
            year.toString()
        }
    }

    override fun formatMonth(month: Int): String {
        return if (LanguageService.langCode == ELangCode.chs) {
            "${month}月"
        } else {
            month.toString()
        }
    }

    override fun formatDay(day: Int): String {
        return if (LanguageService.langCode == ELangCode.chs) {
            "${day}日"
        } else {
            day.toString()
        }
    }
}
