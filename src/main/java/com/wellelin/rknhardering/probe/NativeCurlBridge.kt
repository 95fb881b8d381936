package com.wellelin.rknhardering.probe

import android.content.Context

/**
 * The native curl behind the TUN probe's curl-compatible mode. The native library is not in this
 * build: the curl attempts go through OkHttp (see PublicIpClient), so there is nothing to set up.
 */
object NativeCurlBridge {
    fun initIfNeeded(context: Context) = Unit
}
