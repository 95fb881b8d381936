package com.wellelin.rknhardering.model

/**
 * Where the app runs; the name is stored as the "kind" fact of the execution-context check.
 */
enum class ExecutionContextKind {
    UNKNOWN,
    MAIN_USER,
    SECONDARY_USER,
    PRIVATE_PROFILE,
    MANAGED_PROFILE,
    CLONE_PROFILE,
    UNKNOWN_PROFILE,
    VIRTUALIZED_APP,
}
