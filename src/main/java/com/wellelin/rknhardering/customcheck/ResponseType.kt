package com.wellelin.rknhardering.customcheck

/**
 * PLAIN_TEXT bodies are the value itself (an IP-echo page); JSON bodies are read by the mapping's
 * paths.
 */
enum class ResponseType {
    PLAIN_TEXT,
    JSON,
}
