package com.wellelin.rknhardering.diagnostics

/**
 * The state captured for the copied diagnostics at the end of a scan.
 */
class DiagnosticSnapshot
