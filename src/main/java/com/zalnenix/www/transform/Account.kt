/*
 * Holds account and session data as a kotlinx.serialization @Serializable class; every property is
 * mutable, nullable and defaults to null, and without @SerialName each serialized key is the
 * property name exactly, underscores included.
 */
package com.zalnenix.www.transform

import kotlinx.serialization.Serializable

/**
 * 账户
 */

@Serializable
class Account {
    /**
     * 邮箱
     */
    var email: String? = null

    /**
     * 登录类型
     */
    var login_type: Int? = null

    var u_mid: String? = null

    var u_name: String? = null

    var u_vip: String? = null

    /**
     * 全名称
     */
    var u_fullname: String? = null

    /**
     * 昵称
     */
    var u_nickname: String? = null

    var u_type: Int? = null

    /**
     * 头像
     */
    var u_avatar: String? = null

    /**
     * Cookie
     */
    var cookie: String? = null

    /**
     * 失效时间
     */
    var expiration_time: String? = null

    /**
     * 通知主机
     */
    var notification_host: String? = null


    var group_id: String? = null
    /**
     * Nullable, so an unset value stays null instead of reading as false.
     */
    var group_admin: Boolean? = null

    var is_wechatsub: Boolean? = null

    var is_newphone: Boolean? = null


    /**
     * 用户类型
     */
    var user_type: String? = null
}
