/*
 * Runs the one-time move of stored local data to Dart. checkNeedTransform sends the account, the
 * settings, each item and each event as doTransform calls, then a finishTransform call with no
 * arguments. Records are saved through LitePal, and the call sequence is read from the executor's
 * sentToDart list. The SPKEY_TRANSFORM_DONE flag, cleared first, makes a second unforced call send
 * nothing, while a forced call sends the same sequence again.
 */
package com.zalnenix.www.transform

import callback.ResultCallback
import com.zalnenix.www.SpUtil
import io.flutter.embedding.engine.dart.DartExecutor
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The manifest's MyApplication is not in the build yet.
@RunWith(RobolectricTestRunner::class)
class TransformUtilTest {
    @Test
    fun sendsAccountSettingsItemsAndEventsOnceUnlessForced() {
        val context = RuntimeEnvironment.getApplication()
        LitePal.initialize(context)
        SpUtil.putBoolean(SpUtil.SPKEY_TRANSFORM_DONE, false, context) // SpUtil keeps an earlier test's store
        LoginServiceDB.userCookie = "ab"
        LoginServiceDB.userEmail = "a@b.c"
        SettingConfigDB.SetSettingIntValue(SettingConfigDB.SettingKey_MaxRow, 6)
        SettingConfigDB.SetSettingIntValue(SettingConfigDB.SettingKey_ShowLunar, false)
        // Item keys join the unique id, u_mid and u_id with underscores: this one is "d1_m_7", and
        // the next, with no u_mid and a u_id of 0, is "d2__0".
        item_table().apply { it_unique_id = "d1"; u_mid = "m"; u_id = 7; it_content = "note" }.save()
        item_table().apply { it_unique_id = "d2"; it_mtime = true }.save()
        event_table().apply { ev_unique_id = "e1"; ev_content = "meet" }.save()
        val executor = DartExecutor()
        val callback = ResultCallback(executor, "transform")

        assertTrue(TransformUtil.checkNeedTransform(context, callback, false))
        val calls = executor.sentToDart.map { it.call }
        assertEquals(List(5) { "doTransform" } + "finishTransform", calls.map { it.method })
        val account = Json.decodeFromString(Account.serializer(), calls[0].argument<String>("account"))
        // The e-mail also fills u_name, and u_vip comes back as "0".
        assertEquals(listOf("a@b.c", "a@b.c", "ab", "0"), listOf(account.email, account.u_name, account.cookie, account.u_vip))
        val settings = Json.decodeFromString(SettingConfig.serializer(), calls[1].argument<String>("settings"))
        // dipsMonth is not set here, so 3 comes back for it.
        assertEquals(listOf(6, false, 3), listOf(settings.maxRow, settings.showLunar, settings.dipsMonth))
        assertEquals("note", Json.decodeFromString(item_table.serializer(), calls[2].argument<String>("d1_m_7")).it_content)
        assertTrue(Json.decodeFromString(item_table.serializer(), calls[3].argument<String>("d2__0")).it_mtime)
        assertEquals("meet", Json.decodeFromString(event_table.serializer(), calls[4].argument<String>("e1")).ev_content)
        assertNull(calls[5].arguments)

        assertFalse(TransformUtil.checkNeedTransform(context, callback, false))
        assertEquals(6, executor.sentToDart.size)
        assertFalse(TransformUtil.checkNeedTransform(context, callback, true))
        // The forced run resends the same six calls, compared by their text form, even though it
        // returns false.
        assertEquals(calls.map { it.toString() }, executor.sentToDart.drop(6).map { it.call.toString() })
    }
}
