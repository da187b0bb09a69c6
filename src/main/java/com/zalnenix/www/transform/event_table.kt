package com.zalnenix.www.transform

import kotlinx.serialization.Serializable
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

@Serializable
open class event_table : LitePalSupport() {
    /**
     * LitePal treats this field as the primary key and assigns it on save.
     */
    var id:Long=0
    var ev_id:Int=0
    var u_id:Int=0
    var pj_id:Int=0
    var u_mid:String?=null
    var ev_mid:String?=null
    /**
     * LitePal builds a unique index here, so saving a duplicate value fails; SQLite still allows
     * several rows with null.
     */
    @Column(unique=true, index = true)
    var ev_unique_id:String?=null
    var ev_date:String?=null
    var ev_content:String?=null
    var ev_type:Int=0
    var ev_start_date:String?=null
    var ev_end_date:String?=null
    var ev_subs:String?=null
    var ev_status:Int=0
    var _ev_recurrence:String?=null
    var _ev_info:String?=null
    var _ev_reminder:String?=null
    var ev_cdate:String?=null
    var ev_mdate:String?=null
    var ev_stime:Int=0
}
