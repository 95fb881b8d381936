/*
 * Defines three states for a local proxy's owner: resolved, unresolved or ambiguous.
 */
package com.wellelin.rknhardering.model

enum class LocalProxyOwnerStatus {
    RESOLVED,
    UNRESOLVED,
    AMBIGUOUS
}
