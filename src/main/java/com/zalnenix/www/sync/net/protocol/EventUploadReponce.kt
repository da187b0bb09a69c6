package com.zalnenix.www.sync.net.protocol

/**
 * 上传数据返回--创建实体类
 */

class EventUploadReponce {
    var timestamp:Int = 0
    /**
     * Nullable, so callers must handle both null and an empty list.
     */
    var list:List<EventUploadItemReponce>? = null
}

//int timestamp // 时间戳
//Array list //事件列表
// - string e_cid // 事件cid
// - string e_mid // 事件mid
// - int e_last_time // 时间已更新到的时间
// - int e_type//事件类型
