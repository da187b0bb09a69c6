/*
 * Plain holder for the user account fields parsed from the user-info reply.
 */
package com.zalnenix.www.logic.user

class UserInfoReponce {
    var cookie:String?=null
    var expiration_time:String?=null
    var is_vip:Boolean?=null
    var renew:Boolean?=null
    var renew_succ:Boolean?=null
    var upgrade:Boolean?=null
    var wechat_sub:Boolean?=null
}
