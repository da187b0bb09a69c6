package com.zalnenix.www.sync.net.protocol

/**
 * 上传数据返回--创建实体类具体内容
 */

class EventUploadItemReponce {
    var e_cid: String? = null
    var e_mid: String? = null
    /**
     * Unlike e_last_time, e_type is nullable, so an unset type stays null rather than 0.
     */
    var e_type: Int? = null
    var e_last_time: Int = 0
}

// - string e_cid // 事件cid
// - string e_mid // 事件mid
// - int e_last_time // 时间已更新到的时间
// - int e_type//事件类型
