/*
 * Turns TelephonyManager's callback-based cell info refresh into a suspending call. It yields the
 * reported cells, or an empty list on a callback error or when the request cannot be issued. Every
 * exit resumes the continuation through LocationSignalsChecker.resumeOnce. Each call passes the
 * same AtomicBoolean that the cancellation handler also sets.
 */
package com.wellelin.rknhardering.checker

import android.content.Context
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LocationSignalsCheckerRequestFreshCellInfoClosure2(
    private val tm: TelephonyManager,
    private val context: Context,
) : suspend (CoroutineScope) -> List<CellInfo> {
    override suspend fun invoke(scope: CoroutineScope): List<CellInfo> =
        suspendCancellableCoroutine { continuation ->
            val completed = AtomicBoolean(false)
            // Any exception thrown while issuing the request is caught here, and only whether the
            // call returned normally is kept.
            val requestSucceeded = runCatching {
                tm.requestCellInfoUpdate(
                    context.mainExecutor,
                    object : TelephonyManager.CellInfoCallback() {
                        override fun onCellInfo(cellInfo: List<CellInfo>) {
                            // toList hands a separate list to the continuation rather than the
                            // callback's own list.
                            LocationSignalsChecker.resumeOnce(continuation, completed, cellInfo.toList())
                        }

                        override fun onError(errorCode: Int, detail: Throwable?) {
                            // The error code and detail are dropped; the caller just sees no
                            // cells.
                            LocationSignalsChecker.resumeOnce(continuation, completed, emptyList())
                        }
                    },
                )
            }.isSuccess

            // Cancellation sets the same completed flag that resumeOnce receives.
            continuation.invokeOnCancellation { completed.set(true) }
            // The request could not be issued, so no callback will ever arrive.
            if (!requestSucceeded) {
                LocationSignalsChecker.resumeOnce(continuation, completed, emptyList())
            }
        }
}
