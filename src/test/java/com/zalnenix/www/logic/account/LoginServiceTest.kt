/*
 * Logs in through LoginService and checks three things: the in-memory state, the sticky
 * MessageEvent posted on EventBus, and the fields LoginServiceDB keeps for a restart. It then
 * checks that logout clears each of them.
 */
package com.zalnenix.www.logic.account

import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import java.util.Base64
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginServiceTest {
    /**
     * Reads the last sticky MessageEvent, so each check sees the type of the most recent login or
     * logout post.
     */
    private fun posted() = EventBus.getDefault().getStickyEvent(MessageEvent::class.java).type

    @Test
    fun loginIsStoredThroughLoginServiceDBAndLogoutClearsIt() {
        // The token is the Base64 of the cookie string; LoginServiceDB keeps the decoded form, and
        // getCookie reads single pairs out of it.
        val cookie = Base64.getEncoder().encodeToString("sid=9; dcesyncsrv=12".toByteArray())
        LoginService.userLogin("m1", "Ann", "1", "2030-01-01", ELoginType.Email, "a@b.c", cookie, null, null, true, null)

        assertTrue(LoginService.isLogin)
        assertEquals("9", LoginService.getCookie("sid"))
        assertEquals(cookie, LoginService.token)
        assertEquals(EMessageType.userLogin, posted())
        // What a restart would load again
        assertEquals(listOf("m1", "Ann", "a@b.c", "sid=9; dcesyncsrv=12", "2030-01-01"),
            listOf(LoginServiceDB.userMId, LoginServiceDB.userName, LoginServiceDB.userEmail,
                LoginServiceDB.userCookie, LoginServiceDB.expirationTime))
        assertEquals(ELoginType.Email, LoginServiceDB.userType)
        assertTrue(LoginServiceDB.userVip && LoginServiceDB.wechatSubscribe)

        LoginService.userLogout()

        assertFalse(LoginService.isLogin)
        assertNull(LoginService.token)
        assertEquals(EMessageType.userLogout, posted())
        assertEquals(listOf(null, null, null, null), listOf(LoginServiceDB.userMId, LoginServiceDB.userName,
            LoginServiceDB.userCookie, LoginServiceDB.expirationTime))
        // Both flags read true after the login and must read false after logout.
        assertFalse(LoginServiceDB.userVip || LoginServiceDB.wechatSubscribe)
        // A restart must not load the old login type again
        assertNull(LoginServiceDB.userType)
    }
}
