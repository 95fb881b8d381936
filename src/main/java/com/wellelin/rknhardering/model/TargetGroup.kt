package com.wellelin.rknhardering.model

/**
 * Which side of the border a probe target stands: the TUN probe compares RU with NON_RU targets,
 * RTT triangulation RU with FOREIGN ones.
 */
enum class TargetGroup {
    RU,
    NON_RU,
    FOREIGN,
}
