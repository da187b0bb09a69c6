package com.zalnenix.www.sync.net.protocol

/**
 * 下载数据--创建实体类
 */

data class EventDownloadReq (
    val client: String,
    val emid: MutableList<String>
)
//client      客户端号
//emid        要下载的事件mid列表
