/*
 * Suspends while connecting and reports the outcome as a PrivilegedConnectionResult.
 */
package com.wellelin.rknhardering.probe.privileged

interface PrivilegedProbeClient {
    suspend fun connect(): PrivilegedConnectionResult
}
