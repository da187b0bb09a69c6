/*
 * Starts network-dependent services once the device is online. Init runs the check only on its
 * first call, guarded by inited. netCheck either launches MessageService.Init on the main
 * dispatcher or schedules itself again on a Timer thread one second later. This repeats until the
 * network is available.
 */
package com.zalnenix.www.net

import com.zalnenix.www.base.utils.NetWorkUtils
import com.zalnenix.www.message.MessageService
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.litepal.LitePalApplication

/*
网络检测
*/

object NetService {
    var inited = false

    fun Init() {
        if (!inited) {
            inited = true

            netCheck()
        }
    }

    /**
     * This is read fresh on every access and does not depend on inited.
     */
    val isEnalbe: Boolean
        get() = NetWorkUtils.isNetWorkAvailable(LitePalApplication.getContext())

    // 网络不可用时每秒重试一次
    private fun netCheck() {
        val result = NetWorkUtils.isNetWorkAvailable(LitePalApplication.getContext())
        if (result) {
            CoroutineScope(Dispatchers.Main).launch {
                netStart()
            }
        } else {
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    netCheck()
                }
            }, 1000)
        }
    }

    private suspend fun netStart() {
        MessageService.Init()
    }
}
