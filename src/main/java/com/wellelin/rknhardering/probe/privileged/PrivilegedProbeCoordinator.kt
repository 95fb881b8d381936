/*
 * Runs privileged probes through a provider-specific client and reports an outcome for each
 * requested kind rather than throwing. runBatch checks the settings gates, gets a client from the
 * factory, connects within 30 seconds, then runs all kinds in one session within 8 seconds. A
 * fresh random token names that session, and whatever happens it is closed, zeroed and the
 * connection closed. Cancellation that is not a timeout is rethrown so callers still cancel.
 */
package com.wellelin.rknhardering.probe.privileged

import android.content.Context
import android.os.DeadObjectException
import com.wellelin.rknhardering.model.PrivilegedProbeProvider
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class PrivilegedProbeCoordinator(
    context: Context,
    private val clientFactory: (PrivilegedProbeProvider, Context) -> PrivilegedProbeClient? = PrivilegedProbeCoordinatorClosure,
) {
    private val appContext = context.applicationContext

    /**
     * Wraps a one-element batch; getValue throws if the batch result lacks the kind.
     */
    suspend fun run(
        settings: PrivilegedProbeSettings,
        kind: PrivilegedProbeKind,
        imsContext: Boolean = false,
    ): PrivilegedProbeResult =
        runBatch(settings, linkedSetOf(kind), imsContext)
            .getValue(kind)

    suspend fun runBatch(
        settings: PrivilegedProbeSettings,
        kinds: Set<PrivilegedProbeKind>,
        imsContext: Boolean = false,
    ): Map<PrivilegedProbeKind, PrivilegedProbeResult> {
        // An empty request returns at once, without creating a client or connecting.
        if (kinds.isEmpty()) return emptyMap()

        if (
            !settings.betaMasterEnabled ||
            !settings.privilegedMasterEnabled ||
            settings.provider == PrivilegedProbeProvider.NONE
        ) {
            // If any gate is off, every kind is reported as Disabled and no client is created.
            return kinds.associateWith { PrivilegedProbeResult.Disabled }
        }

        val provider = settings.provider
        // A null client from the factory also means Disabled for every kind.
        val client = clientFactory(provider, appContext)
            ?: return kinds.associateWith { PrivilegedProbeResult.Disabled }

        return try {
            val connected = withTimeout(
                CONNECT_TIMEOUT_MS,
                PrivilegedProbeCoordinatorRunBatchConnectedClosure(client),
            )
            when (connected) {
                is PrivilegedConnectionResult.Connected -> {
                    // Random one-off session token, wiped once the session is closed
                    val sessionToken = ByteArray(32).also { SecureRandom().nextBytes(it) }
                    try {
                        withTimeout(
                            PROBE_TIMEOUT_MS,
                            PrivilegedProbeCoordinatorRunBatchClosure3(connected.connection, sessionToken, kinds, provider, imsContext),
                        )
                    } catch (_: SecurityException) {
                        kinds.associateWith { PrivilegedProbeResult.PermissionDenied(provider) }
                    } catch (_: DeadObjectException) {
                        kinds.associateWith { PrivilegedProbeResult.Unavailable(provider) }
                    } catch (_: TimeoutCancellationException) {
                        kinds.associateWith { PrivilegedProbeResult.Unavailable(provider) }
                    } catch (e: CancellationException) {
                        // Only non-timeout cancellation reaches here, because
                        // TimeoutCancellationException is a subclass caught above; swallowing it
                        // would break structured cancellation.
                        throw e
                    } catch (_: Throwable) {
                        kinds.associateWith { PrivilegedProbeResult.Unavailable(provider) }
                    } finally {
                        // Each cleanup step is wrapped in runCatching so a failure neither skips
                        // the later steps nor replaces the result; the session is closed before
                        // its token is zeroed.
                        runCatching { connected.connection.service.closeSession(sessionToken) }
                        sessionToken.fill(0)
                        runCatching { connected.connection.close() }
                    }
                }

                PrivilegedConnectionResult.PermissionDenied -> {
                    kinds.associateWith { PrivilegedProbeResult.PermissionDenied(provider) }
                }

                PrivilegedConnectionResult.Unavailable -> {
                    kinds.associateWith { PrivilegedProbeResult.Unavailable(provider) }
                }
            }
        } catch (_: TimeoutCancellationException) {
            // Catches a connect timeout; probe timeouts are already handled inside.
            kinds.associateWith { PrivilegedProbeResult.Unavailable(provider) }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            kinds.associateWith { PrivilegedProbeResult.Unavailable(provider) }
        }
    }

    private companion object {
        /**
         * Connecting gets 30 s, while the whole probe batch gets 8 s.
         */
        const val CONNECT_TIMEOUT_MS = 30_000L
        const val PROBE_TIMEOUT_MS = 8_000L
    }
}
