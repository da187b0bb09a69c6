/*
 * timestamp stays 0 and list null unless the parsed response sets them.
 */
package com.zalnenix.www.sync.net.protocol

/**
 * 查询最新数据--笔记索引
 */
class DataQueryIndexReponce {
    var timestamp: Int = 0
    var list: List<DataQueryIndexItemReponce>? = null
}
