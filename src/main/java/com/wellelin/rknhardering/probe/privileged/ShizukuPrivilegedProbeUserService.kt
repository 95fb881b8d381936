/*
 * Shizuku user service entry point: the probe binder itself, built with allowShizukuProbes set to
 * true.
 */
package com.wellelin.rknhardering.probe.privileged

class ShizukuPrivilegedProbeUserService : PrivilegedProbeBinder(allowShizukuProbes = true)
