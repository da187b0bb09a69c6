/*
 * A serializable note record whose color fields hold hex digits without a leading '#'.
 */
package com.zalnenix.www

import kotlinx.serialization.Serializable

@Serializable
data class NoteItem(
    val nt_unique_id: String,
    val nt_title: String,
    val nt_content: String,
    val nt_bgcolor:String,
    val nt_textcolor:String
)
