package com.zalnenix.www.sync.net.protocol

/**
 * 发送同步数据上传--创建实体类
 */

class EventUploadJsonReq(
    var id:Int? = null,
    var e_cid:String? = null,
    var u_mid:String? = null,
    var e_mid:String? = null,
    var e_contents:String? = null,
    var e_type:Int? = null,
    var e_date:String? = null,
    var e_start:String? = null,
    var e_end:String? = null,
    var e_recurrence:String? = null,
    var e_info:String? = null,
    var e_reminder:String? = null,
    var e_status:Int? = null,
    var e_last_time:Int? = null,
    var created_at:String? = null,
    var updated_at:String? = null
)
