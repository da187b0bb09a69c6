package org.litepal

import android.app.Application
import com.zalnenix.www.transform.Setting
import com.zalnenix.www.transform.event_table
import com.zalnenix.www.transform.item_table
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.extension.find
import org.litepal.extension.findAll
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The manifest's MyApplication is not in the build yet.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LitePalTest {
    @Before
    fun setUp() = LitePal.initialize(RuntimeEnvironment.getApplication())

    private fun item(uniqueId: String, content: String?) =
        item_table().apply { it_unique_id = uniqueId; it_content = content }

    @Test
    fun whereOrderAndNullColumns() {
        listOf(item("a", "team"), item("b", "tea"), item("c", null), item("d", "coffee")).forEach { assertTrue(it.save()) }

        val found = LitePal.where("it_content like ?", "%tea%").order("it_unique_id desc").find<item_table>()
        assertEquals(listOf("b", "a"), found.map { it.it_unique_id })
        assertEquals(listOf(2L, 1L), found.map { it.id })
        assertNull(LitePal.where("it_unique_id=?", "c").find<item_table>().single().it_content)
        assertEquals(4, LitePal.findAll<item_table>().size)
    }

    @Test
    fun saveOfALoadedRowAndUpdateByIdRewriteThatRow() {
        item("a", "old").save()
        val loaded = LitePal.findAll(item_table::class.java).single()
        loaded.it_mtime = true
        loaded.it_content = null
        assertTrue(loaded.save())
        item_table().apply { it_stime = 9 }.update(loaded.id)

        val row = LitePal.findAll(item_table::class.java).single()
        assertEquals(listOf<Any?>(true, null, 9), listOf(row.it_mtime, row.it_content, row.it_stime))
    }

    @Test
    fun updateAllWritesOnlyFieldsChangedFromANewObject() {
        Setting().apply { name = "k"; nval = 1; sval = "s" }.save()
        Setting().apply { name = "other"; nval = 1; sval = "o" }.save()

        assertEquals(1, Setting().apply { nval = 2 }.updateAll("name=?", "k"))
        Setting().apply { nval = 0 }.updateAll("name=?", "k")
        val row = LitePal.where("name=?", "k").find(Setting::class.java).single()
        assertEquals(listOf<Any>(2, "s", "k"), listOf(row.nval, row.sval, row.name))
        assertEquals(1, LitePal.where("name=?", "other").find(Setting::class.java).single().nval)
    }

    @Test
    fun uniqueColumnRefusesADuplicateButNotNulls() {
        assertTrue(event_table().apply { ev_unique_id = "e" }.save())
        assertFalse(event_table().apply { ev_unique_id = "e" }.save())
        assertTrue(event_table().save())
        assertTrue(event_table().save())
        assertEquals(3, LitePal.findAll(event_table::class.java).size)
        Setting().apply { name = "n"; sval = "" }.save()
        assertFalse(Setting().apply { name = "n"; sval = "" }.save())
    }
}
