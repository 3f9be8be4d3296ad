/*
 * Picks a network timeout in milliseconds from the active network's transport: Wi-Fi gets 4000,
 * Ethernet 5000, unmetered cellular 2500, and anything else 1500.
 */
package io.weldero.mobile.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkTimeouts {
    fun getNetworkTimeout(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val defaultTimeout = 1500 //ms
        // Below API 23, or with no active network or capabilities, the default is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val net = cm.activeNetwork ?: return defaultTimeout
            val caps = cm.getNetworkCapabilities(net) ?: return defaultTimeout
            // The order of checks matters: a network that reports both Wi-Fi and cellular
            // transports gets 4000.
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 4000
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 5000
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED))
                        2500 else defaultTimeout
                }
                else -> defaultTimeout
            }
        }
        return defaultTimeout
    }
}
