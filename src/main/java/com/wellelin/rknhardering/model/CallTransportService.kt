/*
 * The service a call-transport probe targets; only Telegram is defined.
 */
package com.wellelin.rknhardering.model

enum class CallTransportService {
    TELEGRAM,
}
