package com.zalnenix.www.log

import com.zalnenix.www.base.common.UrlGlobal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Tells the log server of the install, once (LogServiceDB keeps that it was sent), and of each
 * start (LogServiceDB keeps when the last one was sent), by a GET of the URL UrlGlobal builds. A
 * failed send records nothing, so the install is sent again at the next start.
 */
object LogService {

    suspend fun SendInstall() {
        if (LogServiceDB.isInstalled) return
        if (send(UrlGlobal.getInstallUrl())) {
            LogServiceDB.isInstalled = true
        }
    }

    suspend fun SendStart() {
        if (send(UrlGlobal.getStartUrl())) {
            LogServiceDB.lastStartTimestamp = (System.currentTimeMillis() / 1000).toInt()
        }
    }

    private suspend fun send(url: String): Boolean = withContext(Dispatchers.IO) {
        try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
    }
}
