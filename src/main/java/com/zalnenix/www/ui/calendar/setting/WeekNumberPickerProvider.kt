/*
 * Supplies a two-level linkage picker for the week count. The first column holds Auto and Custom
 * labels, and the second lists 1 to 8 only when Custom, at index 1, is chosen. The third level is
 * hidden and always empty.
 */
package com.zalnenix.www.ui.calendar.setting

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider
import com.zalnenix.www.lang.LanguageService

class WeekNumberPickerProvider : LinkageProvider {
    override fun provideFirstData(): MutableList<*> {
        return mutableListOf(LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_WEEKCOUNT_AUTO"),LanguageService.GetLanguageById("IDS_DESKTOPCAL_SETTING_WEEKCOUNT_CUSTOM"))
    }

    override fun linkageSecondData(firstIndex: Int): MutableList<*> {
        if (firstIndex == 1)
            return mutableListOf("1","2","3","4","5","6","7","8")
        else
            return mutableListOf<Any>()
    }

    override fun linkageThirdData(firstIndex: Int, secondIndex: Int): MutableList<*> {
        return mutableListOf<Any>()
    }

    /**
     * Only an Int is taken as an index, so 1 selects Custom; any other value, such as a label
     * string, gives 0.
     */
    override fun findFirstIndex(firstValue: Any?): Int {
        if (firstValue is Int) return firstValue
        return 0
    }

    /**
     * As above, an Int is returned as is, so passing 3 selects "4"; anything else gives 0.
     */
    override fun findSecondIndex(firstIndex: Int, secondValue: Any?): Int {
        if (secondValue is Int) return secondValue
        return 0
    }

    override fun findThirdIndex(firstIndex: Int, secondIndex: Int, thirdValue: Any?): Int {
        return 0
    }

    override fun firstLevelVisible(): Boolean {
        return true
    }

    override fun thirdLevelVisible(): Boolean {
        return false
    }

}
