/*
 * Immutable request with a client, a history integer and a jid list.
 */
package com.zalnenix.www.sync.net.protocol

data class DataDownloadReq (
        val client: String,
        val history: Int,
        val jid: List<String>
)
