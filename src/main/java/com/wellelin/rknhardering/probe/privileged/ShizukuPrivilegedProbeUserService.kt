package com.wellelin.rknhardering.probe.privileged

/**
 * Runs in the Shizuku user service process, which Shizuku ends through destroy; the process then exits.
 */
class ShizukuPrivilegedProbeUserService : PrivilegedProbeBinder(exitOnDestroy = true)
