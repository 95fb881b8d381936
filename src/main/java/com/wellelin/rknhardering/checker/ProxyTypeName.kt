/*
 * Maps a proxy to the name of its type, such as HTTP, SOCKS or DIRECT.
 */
package com.wellelin.rknhardering.checker

import java.net.Proxy

private object ProxyTypeName : (Proxy) -> String {
    override fun invoke(proxy: Proxy): String = proxy.type().name
}
