/*
 * Turns a STUN binding outcome into one line of comma-separated key=value text, with Result.fold
 * picking the success or failure form.
 */
package com.wellelin.rknhardering.probe

internal object StunBindingClientRecordDiagnosticClosure2 : (Result<StunBindingClient.BindingResult>) -> CharSequence {
    override fun invoke(result: Result<StunBindingClient.BindingResult>): CharSequence {
        return result.fold(
            onSuccess = { binding ->
                "resolved=${binding.resolvedIps},remote=${binding.remoteIp}:${binding.remotePort},mapped=${binding.mappedIp}:${binding.mappedPort}"
            },
            onFailure = { error ->
                "error=${error.message}"
            },
        )
    }
}
