package com.wellelin.rknhardering.customcheck

import com.wellelin.rknhardering.customcheck.mapper.MappingField

/**
 * How to read a custom endpoint's body. fieldPaths maps a field to a dotted JSON path
 * ("data.geo.country"); a field without a path is looked up under its usual key names.
 */
data class ResponseMapping(
    val responseType: ResponseType = ResponseType.PLAIN_TEXT,
    val fieldPaths: Map<MappingField, String> = emptyMap(),
)
