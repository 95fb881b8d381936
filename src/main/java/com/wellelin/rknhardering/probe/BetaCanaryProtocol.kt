/*
 * Schema version that BetaCanaryRunResult stamps by default on results.
 */
package com.wellelin.rknhardering.probe

const val BETA_CANARY_SCHEMA_VERSION: Int = 1
