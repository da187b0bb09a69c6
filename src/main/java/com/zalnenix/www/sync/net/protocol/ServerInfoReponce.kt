package com.zalnenix.www.sync.net.protocol

/**
 * 数据同步条件信号反馈 --创建实体类
 */

class ServerInfoReponce {
    /**
     * Both fields start at 0, so 0 can also mean never set.
     */
    var srvno:Int = 0
    var sync:Int = 0
    // sync-用户的子序号 srvno-活动的服务序号
}
