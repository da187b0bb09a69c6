package com.zalnenix.www.sync.net.protocol

/**
 * 数据同步条件信息发送--创建实体类
 */

data class ServerInfoReq (
    var client: String
)
