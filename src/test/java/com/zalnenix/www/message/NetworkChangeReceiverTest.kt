/*
 * Registers NetworkChangeReceiver for the connectivity broadcast, with a listener set as the main
 * presenter sets it. It checks that each broadcast reports whether the active network has the
 * internet capability.
 */
package com.zalnenix.www.message

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkChangeReceiverTest {
    @Test
    fun aConnectivityChangeTellsTheListenerWhetherTheNetworkIsUp() {
        val app = RuntimeEnvironment.getApplication()
        val seen = mutableListOf<Boolean>()
        // As the main presenter registers itself
        NetworkChangeReceiver.setConnectivityReceiverListener(object : NetworkChangeReceiver.ConnectivityReceiverListener {
            override fun onNetworkConnectionChanged(isConnected: Boolean) { seen += isConnected }
        })
        app.registerReceiver(NetworkChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // One pass with the internet capability and one without, so the listener must see true and
        // then false, in that order.
        for (internet in listOf(true, false)) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // The broadcast carries no extras, so what the listener is told can only come from the
            // capabilities set here on the active network.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf(true, false), seen)
    }
}
