package com.ralvavia.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network before a request is sent.
 */
object ConnectionDetector {

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
