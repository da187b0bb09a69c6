/*
 * Request with a client, a minimum cd_mdtoken and a jid list.
 */
package com.zalnenix.www.sync.net.protocol

data class DataQueryIndexReq (
        var client: String,
        var cd_mdtoken_min: Int,
        var jid: List<String>
)
