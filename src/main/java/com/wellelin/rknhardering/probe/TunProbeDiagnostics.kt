package com.wellelin.rknhardering.probe

/**
 * What the TUN probe did, kept for the copied diagnostics when TUN-probe debug is on.
 */
class TunProbeDiagnostics
