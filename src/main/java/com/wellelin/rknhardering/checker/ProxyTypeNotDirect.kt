/*
 * Predicate that is true for HTTP and SOCKS proxies and false for direct connections.
 */
package com.wellelin.rknhardering.checker

import java.net.Proxy

private object ProxyTypeNotDirect : (Proxy) -> Boolean {
    override fun invoke(proxy: Proxy): Boolean = proxy.type() != Proxy.Type.DIRECT
}
