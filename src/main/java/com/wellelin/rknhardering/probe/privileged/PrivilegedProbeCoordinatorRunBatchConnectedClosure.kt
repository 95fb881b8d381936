/*
 * Suspends until the wrapped client finishes connecting and returns its connection result
 * unchanged; the scope argument is ignored.
 */
package com.wellelin.rknhardering.probe.privileged

import kotlinx.coroutines.CoroutineScope

internal class PrivilegedProbeCoordinatorRunBatchConnectedClosure(
  private val client: PrivilegedProbeClient,
) : suspend (CoroutineScope) -> PrivilegedConnectionResult {
  override suspend fun invoke(scope: CoroutineScope): PrivilegedConnectionResult =
    client.connect()
}
