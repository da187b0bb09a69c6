/*
 * Serializable line number with its strike flag; both have defaults.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
data class DirtyLineData(
        var line: Int = 0,
        var strike: Boolean = false
)
