/*
 * A serializable sub-account record whose fields all have default values.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to their defaults, but name may still be null.
 */
@Serializable
data class SubAccountItem(
    val id: Int = 0,
    val name: String? = "",
    val readonly: Boolean = false
)
