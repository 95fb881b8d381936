/*
 * Names the two proxy protocols as enum values: SOCKS5 and HTTP.
 */
package com.wellelin.rknhardering.probe

enum class ProxyType {
    SOCKS5,
    HTTP,
}
