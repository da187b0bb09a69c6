package com.zalnenix.www.sync.net.protocol

/**
 * 发送同步数据上传--创建实体类
 */

data class EventUploadReq (
    val client: String,
    val notification: String,
    val edata: MutableList<String>
)
