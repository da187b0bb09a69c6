/*
 * list starts null and stays null unless the parsed response fills it.
 */
package com.zalnenix.www.sync.net.protocol

/**
 * 下载数据--事件结果集
 */
class EventDownloadReponce {
    var list: List<EventDownloadItemReponce>? = null
}
