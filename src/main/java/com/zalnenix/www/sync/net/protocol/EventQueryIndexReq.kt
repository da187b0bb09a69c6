package com.zalnenix.www.sync.net.protocol

/**
 * 查询最新数据--创建实体类
 */

data class EventQueryIndexReq (
    val client: String,
    val timestamp: Int
)
//client      客户端号
//timestamp   当前客户端数据同步时间
