/*
 * Serializable immutable record keyed by a date string, holding optional DirtyLineData lines and a
 * sub_account_id.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing lines field becomes null and a missing sub_account_id becomes 0.
 */
@Serializable
data class DirtyCell(val date : String, val lines: MutableList<DirtyLineData>? = null, val sub_account_id : Int = 0)
