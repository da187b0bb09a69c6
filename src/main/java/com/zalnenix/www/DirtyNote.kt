/*
 * Serializable note record holding an id and an optional line list, null by default.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
data class DirtyNote(
	val nt_unique_id: String,
	val lines: List<DirtyLineData>? = null,
)
