package com.zalnenix.www.sync.net.protocol

/**
 * 查询最新数据--创建实体类
 */

class EventQueryIndexReponce {
    var timestamp:Int = 0
    var count:Int = 0
    /**
     * Stays null until set; check it before reading, whatever count says.
     */
    var list: List<EventQueryIndexItemReponce>? = null
}

//int timestamp // 时间戳
//int count //返回结果总数
//Array list // 结果集
//- string e_cid// 事件cid
//- string e_mid// 事件mid
//- int e_last_time // 事件最后更新时间
