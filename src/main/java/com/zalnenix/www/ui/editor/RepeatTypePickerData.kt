/*
 * Wraps a repeat frequency as a wheel item, with provideText looking up its localized label in a
 * shared table. Static helpers give the label or the wheel position for a frequency.
 */
package com.zalnenix.www.ui.editor

import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.model.EFREQ

class RepeatTypePickerData(private var freq: EFREQ) : TextProvider {

    companion object{
        /**
         * Labels are fetched once, when the companion is first used, so they reflect the language
         * active at that moment.
         */
        private val mapData = mapOf(
            EFREQ.YEARLY to LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_YEAR"),
            EFREQ.MONTHLY to LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_MONTH"),
            EFREQ.DAILY to LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_DAY"),
            EFREQ.WEEKLY to LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_WEEK"),
        )

        /**
         * Wheel positions are yearly 0, monthly 1, daily 2 and weekly 3. A frequency missing from
         * either map makes the !! lookups throw.
         */
        private val mapIndex = mapOf(
            EFREQ.YEARLY to 0,
            EFREQ.MONTHLY to 1,
            EFREQ.DAILY to 2,
            EFREQ.WEEKLY to 3,
        )

        fun GetStringByFreq(ferq : EFREQ) : String {
            return mapData[ferq]!!
        }

        fun GetIndexByFreq(ferq: EFREQ) : Int {
            return mapIndex[ferq]!!
        }
    }

    override fun provideText(): String {
        return mapData[freq]!!
    }

    fun GetFreq() : EFREQ{
        return freq
    }

}
