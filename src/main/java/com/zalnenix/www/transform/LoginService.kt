/*
 * Keeps the signed-in account's fields in memory, filled once from LoginServiceDB when the object
 * is first used. currentAccount copies them into an Account, and token and isLogin depend only on
 * cookie. Assigning these properties changes memory only, since nothing here writes them back to
 * LoginServiceDB.
 */
package com.zalnenix.www.transform

import android.os.Build
import com.zalnenix.www.toBase64
import java.util.Base64

/*
    客户端账号相关
 */

object LoginService {

    // 用户已注册
    var uMid: String? = null
    // 用户名
    var userName:String?
    var userEmail:String?
    var type:Int?
    var vip:Boolean = false
    /**
     * Not loaded in init, so it stays false until something sets it.
     */
    var isNewPhoneUser:Boolean = false
    var cookie:String?
    var notifyUrl:String?
    var userHeaderImageUrl:String?
    var wechatSubscribe:Boolean?
    var expirationTime: String?
    var groupId : String?
    var userType: String?

    val currentAccount : Account
        get(){
            // A fresh Account on every read, so edits to it never reach these fields; u_vip maps
            // vip true to "1" and false to "0".
            val user = Account()
            user.email = this.userEmail
            user.login_type = this.type
            user.u_mid = this.uMid
            user.u_name = this.userEmail
            user.u_fullname = this.userName
            user.u_vip = if(this.vip) "1" else "0"
            user.u_nickname = ""
            user.u_type = this.type
            user.u_avatar = this.userHeaderImageUrl
            user.cookie = this.cookie
            user.expiration_time = this.expirationTime
            user.notification_host = this.notifyUrl
            user.group_id = this.groupId
            user.group_admin = false
            user.is_wechatsub = this.wechatSubscribe
            user.is_newphone = this.isNewPhoneUser
            user.user_type = this.userType
            return user
        }

    init{
        val db = LoginServiceDB
        val userMId = db.userMId
        // An empty stored ID is skipped, so uMid stays null rather than empty.
        if (userMId?.isNotEmpty() == true) {
            uMid = userMId
        }
        userName = db.userName
        userEmail = db.userEmail
        type = db.loginUserType
        vip = db.userVip
        cookie = db.userCookie
        notifyUrl = db.notifyUrl
        userHeaderImageUrl = db.userHeadImageUrl
        wechatSubscribe = db.wechatSubscribe
        expirationTime = db.expirationTime
        groupId = db.groupId
        userType = db.userType
    }

    val token : String?
        get(){
            // A null or empty cookie gives null, the same test isLogin uses.
            val xUserCookie = this.cookie ?: return null

            if(xUserCookie.isEmpty()){
                return null
            }

            // The cookie's UTF-8 bytes are Base64-encoded, e.g. "ab" becomes "YWI=";
            // java.util.Base64 needs API 26, so older devices use toBase64.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val base64 = Base64.getEncoder().encodeToString(xUserCookie.toByteArray())
                base64
            }
            else {
                val base64 = xUserCookie.toBase64()
                base64
            }
        }

    val isLogin: Boolean
        get(){
            return !this.cookie.isNullOrEmpty()
        }

}
