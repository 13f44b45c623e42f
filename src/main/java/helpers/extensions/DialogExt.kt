package helpers.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import app.common.AppUtils

/*
 * Connection checks behind the messages screen's first-run hints: a slow connection, mobile data.
 */

/** Wi-Fi or Ethernet, or mobile data of the 3.5G generation or later. No connection counts as not fast. */
@Suppress("DEPRECATION")
fun isConnectionFast(context: Context): Boolean {
    val info = AppUtils.getActiveNetworkInfo(context)
    if (info == null || !info.isConnected) return false
    return when (info.type) {
        ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> true
        ConnectivityManager.TYPE_MOBILE -> info.subtype in setOf(
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_NR)
        else -> false
    }
}

/** The active connection is mobile data. */
@Suppress("DEPRECATION")
fun isMobileNetwork(context: Context): Boolean {
    val info = AppUtils.getActiveNetworkInfo(context)
    return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
}
