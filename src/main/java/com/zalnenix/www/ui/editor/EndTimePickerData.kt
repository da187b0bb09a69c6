/*
 * Wraps one end condition as a wheel-picker item. provideText returns its localized label, and the
 * companion maps each condition to a label and to a wheel position.
 */
package com.zalnenix.www.ui.editor

import com.github.gzuliyujiang.wheelview.contract.TextProvider
import com.zalnenix.www.lang.LanguageService

class EndTimePickerData(private var endTime: EEndTimerSelect): TextProvider {


    companion object {
        /**
         * Labels are fetched once, when the companion initializes, so they reflect the language
         * active at that moment.
         */
        private val mapData = mapOf(
            EEndTimerSelect.endTime to LanguageService.GetLanguageById("IDS_EVENTEDITOR_END_TIME"),
            EEndTimerSelect.repeatCount to LanguageService.GetLanguageById("IDS_EVENTEDITOR_RECURRENCE_TIMES")
        )

        /**
         * Indices follow the enum's declaration order: endTime is 0 and repeatCount is 1.
         */
        private val mapIndex = mapOf(
            EEndTimerSelect.endTime to 0,
            EEndTimerSelect.repeatCount to 1
        )

        fun GetEndTimeString(select: EEndTimerSelect): String {
            return mapData[select]!!
        }

        fun GetIndexByFreq(ferq: EEndTimerSelect): Int {
            return mapIndex[ferq]!!
        }
    }

    override fun provideText(): String {
        return mapData[endTime]!!
    }

    fun GetEndTimeSelect(): EEndTimerSelect {
        return endTime
    }
}
