/*
 * Mutable record for one downloaded event; a field never assigned stays 0 or null.
 */
package com.zalnenix.www.sync.net.protocol

/**
 * 下载数据最新数据--创建实体类 具体内容
 */

class EventDownloadItemReponce {
    var id: Int = 0
    var u_mid: String? = null
    var e_cid: String? = null
    var e_mid: String? = null
    var e_contents: String? = null
    var e_type: Int = 0
    var e_date: String? = null
    var e_start: String? = null
    var e_end: String? = null
    var e_recurrence: String? = null
    var e_info: String? = null
    var e_reminder: String? = null
    var e_status: Int = 0
    var created_at: String? = null
    var updated_at: String? = null
    /**
     * Kept as an Int, while created_at and updated_at are nullable strings.
     */
    var e_last_time: Int = 0
}
//updated_at 更新时间
