/*
 * Login result returned inside VData by all three login endpoints. Every field is a nullable var
 * defaulting to null, so callers must null-check each one before use.
 */
package com.zalnenix.www.ui.account.net.protocol

class LoginReponce {
    var cookie: String? = null
    var expiration_time: String? = null
    var group_id: String? = null
    var is_admin: String? = null
    var is_create: Boolean? = null
    var is_newphone: Boolean? = null
    var is_wechatsub: Boolean? = null
    var notification_host: String? = null
    var u_avatar: String? = null
    var u_fullname: String? = null
    var u_mid: String? = null
    var u_name: String? = null
    var u_nickname: String? = null
    var u_type: Int? = null
    var u_vip: String? = null
}
