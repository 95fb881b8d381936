/*
 * Lists the reasons a network epoch can change; most entries match a NetworkEpoch field by name,
 * such as ROUTES_CHANGED with routes.
 */
package com.wellelin.rknhardering.model

enum class NetworkEpochChangeReason {
    /**
     * These first two entries concern the callback monitor itself.
     */
    CALLBACK_MONITOR_UNAVAILABLE,
    CALLBACK_BOOTSTRAP_TIMEOUT,
    DEFAULT_NETWORK_CHANGED,
    DEFAULT_NETWORK_LOST,
    TRANSPORTS_CHANGED,
    ACTIVE_INTERFACE_CHANGED,
    VALIDATION_CHANGED,
    CAPTIVE_PORTAL_CHANGED,
    VPN_TRANSPORT_CHANGED,
    PRIVATE_DNS_CHANGED,
    NAT64_CHANGED,
    ROUTES_CHANGED,
    LINK_ADDRESSES_CHANGED,
    DNS_SERVERS_CHANGED,
    DOMAINS_CHANGED,
    HTTP_PROXY_CHANGED,
    CURRENT_USER_CHANGED,
}
