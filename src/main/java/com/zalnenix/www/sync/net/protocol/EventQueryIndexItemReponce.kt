/*
 * Mutable index entry: two nullable event ids and an integer e_last_time.
 */
package com.zalnenix.www.sync.net.protocol

/**
 * 查询最新数据--创建实体类 具体内容
 */

class EventQueryIndexItemReponce {
    var e_cid: String? = null
    var e_mid: String? = null
    var e_last_time: Int = 0
}
