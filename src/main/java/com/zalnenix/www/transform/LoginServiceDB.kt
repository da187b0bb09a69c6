/*
 * Maps each login field to a fixed key in SettingConfigDB, with no caching: every get and set goes
 * straight to SettingConfigDB. String fields use the nullable Ex string calls, while Int and
 * Boolean fields use GetSettingIntValue with a default for a missing key. LoginService copies
 * these values once at startup, so a later write here does not change its in-memory fields.
 */
package com.zalnenix.www.transform

object LoginServiceDB {
    /**
     * Each key is the stored name of its value; renaming one leaves data saved under the old name
     * unread.
     */
    val LoginKey_UserName: String = "login_key_user_name" // 用户名
    val LoginKey_UserEmail: String = "login_key_user_email" // 用户邮箱
    val LoginKey_LoginUserType: String = "login_key_user_type" // 用户登录类型
    val LoginKey_UserHeadImageUrl: String = "login_key_user_headimageurl" // 用户头像url
    val LoginKey_UserHeadImagePath: String = "login_key_user_headimagepath" // 用户头像本地路径
    val LoginKey_UserMId: String = "login_key_user_uid" // 用户唯一ID通过此ID来关联现有客户端和服务器
    val LoginKey_UserVip: String = "login_key_user_vip"// 用户VIP
    val LoginKey_UserCookie: String = "login_key_user_cookie" // 用户登录后的cookie
    val LoginKey_ExpirationTime: String = "login_key_user_expirationtime" // token过期时间
    val LoginKey_NotifyUrl: String = "login_key_user_notifyurl" // 用户通知服务
    val LoginKey_WechatSubscribe: String = "login_key_wechat_subscribe"
    val LoginKey_GroupId: String = "login_key_gorup_id"
    /**
     * Separate from LoginKey_LoginUserType: that key holds the Int login type, this one a string
     * user type.
     */
    val LoginKey_UserType: String = "login_key_user_type_interanl"
    var userName: String?
        get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_UserName)
        set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_UserName, value)
    var userEmail: String?
        get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_UserEmail)
        set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_UserEmail, value)
    /**
     * Reads 0 when nothing is stored under the key.
     */
    var loginUserType: Int
    get() = SettingConfigDB.GetSettingIntValue(LoginKey_LoginUserType, 0)
    set(value ) = SettingConfigDB.SetSettingIntValue(LoginKey_LoginUserType, value)
    var userHeadImageUrl: String?
        get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_UserHeadImageUrl)
        set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_UserHeadImageUrl, value)
    /**
     * LoginService's init does not load this one.
     */
    var userHeadImagePath: String?
        get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_UserHeadImagePath)
        set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_UserHeadImagePath, value)
    var userMId: String?
        get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_UserMId)
        set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_UserMId, value)
    /**
     * A Boolean passed through the Int-named setting calls; a missing key reads false.
     */
    var userVip: Boolean
    get() = SettingConfigDB.GetSettingIntValue(LoginKey_UserVip, false)
    set(value ) = SettingConfigDB.SetSettingIntValue(LoginKey_UserVip, value)
    /**
     * LoginService copies this into cookie, which drives isLogin and token; a null or empty value
     * there means not logged in.
     */
    var userCookie: String?
    get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_UserCookie)
    set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_UserCookie, value)

    var expirationTime: String?
    get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_ExpirationTime)
    set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_ExpirationTime, value)

    var notifyUrl: String?
    get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_NotifyUrl)
    set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_NotifyUrl, value)
    /**
     * LoginService holds this as Boolean?, but this getter is non-null and defaults to false.
     */
    var wechatSubscribe: Boolean
        get()= SettingConfigDB.GetSettingIntValue(LoginKey_WechatSubscribe, false)
        set(value ) = SettingConfigDB.SetSettingIntValue(LoginKey_WechatSubscribe, value)
    var groupId: String?
        get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_GroupId)
        set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_GroupId, value)
    var userType: String?
    get() = SettingConfigDB.GetSettingStringValueEx(LoginKey_UserType)
    set(value ) = SettingConfigDB.SetSettingStringValueEx(LoginKey_UserType, value)
}
