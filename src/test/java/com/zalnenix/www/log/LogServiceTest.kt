package com.zalnenix.www.log

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StandInServer
import stubserver.UpdateLogArea

@RunWith(RobolectricTestRunner::class)
class LogServiceTest {
    private val area = UpdateLogArea()
    private val server = StandInServer().apply { areas += area }.start()

    @After
    fun tearDown() = server.shutdown()

    // As the main screen sends them once the network is up
    private fun start() = runBlocking {
        LogService.SendInstall()
        LogService.SendStart()
    }

    @Test
    fun theFirstStartSendsInstallAndStartALaterOneOnlyStart() {
        start()
        start()
        // Two starts give three requests, since SendInstall sends nothing on the second start.
        assertEquals(listOf("install", "start", "start"), area.received.map { it.substringBefore('/') })
        assertEquals(true, area.received.all { it.contains("/planner-notes/") && it.contains("uid=") })
    }
}
