/*
 * Saves day notes straight into item_table with LitePal and loads them through
 * CalendarLogicService.oData. It then checks lookup by date, the merge on save, search, and the
 * history store.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.item_table
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarLogicDataCacheTest {
    private fun note(day: String, mid: String, text: String) =
        item_table().apply { it_unique_id = "dkcal_mdays_$day"; u_mid = mid; it_content = text }

    @Test
    fun loadsSavesMergesAndSearchesDayNotes() {
        LoginService.userLogout()
        note("20240310", "", "[+]milk\nbread").save()
        note("20240311", "someone", "theirs").save()
        val data = CalendarLogicService.oData
        data.Initload()

        val day = data.GetCalendarItemByDate("2024-03-10")
        assertEquals("[+]milk\nbread", day.it_content)
        // This note is saved under a different u_mid, and after logout its date reads back with no
        // content.
        assertNull(data.GetCalendarItemByDate("2024-03-11").it_content)

        // An edited note merges with the one held: its struck line wins, a line only held stays,
        // and struck lines go last.
        day.it_mtime = true
        data.SaveCalendarData(note("20240310", "", "milk\neggs"), true)
        val stored = LitePal.where("it_unique_id=?", "dkcal_mdays_20240310").find(item_table::class.java)
        // The held note is [+]milk and bread, and the edit is milk and eggs. Eggs is new, bread
        // stays from the held note, and the struck milk wins and goes last. The lines are stored
        // joined by CRLF.
        assertEquals(listOf("eggs\r\nbread\r\n[+]milk"), stored.map { it.it_content })
        assertEquals(listOf("dkcal_mdays_20240310"), data.Search("bread").map { it.it_unique_id })

        // The history store is keyed by unique id and gives back the list handed to it.
        data.SaveCalendarHistoryData("dkcal_mdays_20240310", stored)
        assertEquals(stored, data.GaveCalendarHistoryData("dkcal_mdays_20240310"))
        data.DeleteCalendarHistory("dkcal_mdays_20240310")
        assertNull(data.GaveCalendarHistoryData("dkcal_mdays_20240310"))
    }
}
