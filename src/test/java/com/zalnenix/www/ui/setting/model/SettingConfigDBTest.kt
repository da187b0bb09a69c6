/*
 * Checks that the settings are kept as rows of the Setting table, found by name through LitePal,
 * and that each getter returns what its setter was given, starting from the en-US defaults.
 */
package com.zalnenix.www.ui.setting.model

import com.zalnenix.www.calendarlogic.ECalendarWeek
import com.zalnenix.www.calendarlogic.EDispMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner

// LitePal is readied by MyApplication, which Robolectric starts from the manifest; the locale is
// en-US, so the usa defaults apply.
@RunWith(RobolectricTestRunner::class)
class SettingConfigDBTest {
    /**
     * Reads the raw stored number of the one row with this name; single() throws if there is none
     * or more than one, so a setter that added a second row would fail here.
     */
    private fun stored(name: String) = LitePal.where("name=?", name).find(Setting::class.java).single().nval

    @Test
    fun keepsValuesInTheSettingTableWithLanguageDefaultsAndSundayFolded() {
        assertEquals(ECalendarWeek.ECalendarWeek_Sun, SettingConfigDB.getStartDayOfWeek())
        assertTrue(SettingConfigDB.showLunar)
        assertEquals(EDispMonth.EDispMonth_Entire, SettingConfigDB.displayMonth)

        SettingConfigDB.setStartDayOfWeek(ECalendarWeek.ECalendarWeek_Mon)
        assertEquals(ECalendarWeek.ECalendarWeek_Mon, SettingConfigDB.getStartDayOfWeek())
        SettingConfigDB.setStartDayOfWeek(ECalendarWeek.ECalendarWeek_Sun)
        // Sunday is stored as 7, yet the getter still gives back Sunday.
        assertEquals(7, stored(SettingConfigDB.SettingKey_StartDayOfWeek))
        assertEquals(ECalendarWeek.ECalendarWeek_Sun, SettingConfigDB.getStartDayOfWeek())

        SettingConfigDB.showLunar = false
        // A false flag is stored as -1.
        assertEquals(-1, stored(SettingConfigDB.SettingKey_ShowLunar))
        assertFalse(SettingConfigDB.showLunar)
        SettingConfigDB.displayMonth = EDispMonth.EDispMonth_Fixing
        assertEquals(EDispMonth.EDispMonth_Fixing, SettingConfigDB.displayMonth)
        SettingConfigDB.setBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sta, false)
        assertFalse(SettingConfigDB.isBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sta))
        // Clearing Saturday leaves Sunday a break day, so each day keeps its own flag.
        assertTrue(SettingConfigDB.isBreakDayOfWeek(ECalendarWeek.ECalendarWeek_Sun))

        SettingConfigDB.cellBackgroundColor = "#FF0000"
        assertEquals("#FF0000", SettingConfigDB.cellBackgroundColor)
        // Setting null clears the colour, and the getter then gives null.
        SettingConfigDB.cellBackgroundColor = null
        assertNull(SettingConfigDB.cellBackgroundColor)
    }
}
