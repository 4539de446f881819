package com.dortavik.networking.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Checks whether the device has an active, connected network
 *
 * @return true when a connected network exists or else false
 */
@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .activeNetworkInfo?.isConnected == true
