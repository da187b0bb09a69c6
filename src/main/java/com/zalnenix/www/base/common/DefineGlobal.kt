/*
 * Holds app-wide constants: the week number width and a WeChat app ID.
 */
package com.zalnenix.www.base.common

object DefineGlobal {
    const val WEEKNUMBERWIDTH : Float = 17f  // 周数宽度
    const val APPID = "YOUR_WECHAT_APP_ID"  // 微信AppId
}
