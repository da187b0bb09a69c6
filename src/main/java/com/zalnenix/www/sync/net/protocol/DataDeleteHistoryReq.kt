/*
 * Request carrying a client string and a jid list of strings.
 */
package com.zalnenix.www.sync.net.protocol

data class DataDeleteHistoryReq (
        var client: String,
        var jid: List<String>
)
