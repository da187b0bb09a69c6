package com.zalnenix.www.sync.net.protocol

/**
 * 发送同步数据上传--创建实体类
 */

data class DataUploadReq (
    val client: String,
    val notification: String,
    var session: String,
    val jdata: MutableList<String>
)
