package com.zalnenix.www.message

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalnenix.www.base.utils.NetWorkUtils

/**
 * Registered for the connectivity broadcast; tells the one listener set whether the network now
 * reaches the internet.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        connectivityReceiverListener?.onNetworkConnectionChanged(NetWorkUtils.isNetWorkAvailable(context))
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        private var connectivityReceiverListener: ConnectivityReceiverListener? = null

        fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener?) {
            connectivityReceiverListener = listener
        }
    }
}
