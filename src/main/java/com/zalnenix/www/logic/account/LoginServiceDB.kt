/*
 * Persists each login field as a key-value setting through SettingConfigDB, with one key constant
 * per field. The properties keep no copy of their own: every get reads the store and every set
 * writes it at once. LoginService calls these setters whenever it changes a field and reads them
 * back in its init.
 */
package com.zalnenix.www.logic.account

import com.zalnenix.www.ui.setting.model.SettingConfigDB

object LoginServiceDB {
    /**
     * These strings identify the saved values; changing one makes earlier saved data unreachable
     * under the new key.
     */
    val LoginKey_UserName = "login_key_user_name";
    val LoginKey_UserEmail = "login_key_user_email";
    val LoginKey_UserType = "login_key_user_type";
    val LoginKey_UserHeadImageUrl = "login_key_user_headimageurl";
    val LoginKey_UserHeadImagePath = "login_key_user_headimagepath";
    val LoginKey_UserMId = "login_key_user_uid";
    val LoginKey_UserVip = "login_key_user_vip";
    val LoginKey_UserCookie = "login_key_user_cookie";
    val LoginKey_ExpirationTime = "login_key_user_expirationtime";
    val LoginKey_NotifyUrl = "login_key_user_notifyurl";
    val LoginKey_WechatSubscribe = "login_key_wechat_subscribe";


    /**
     * A null assignment is passed straight to the store, which is how userLogout clears the field.
     */
    var userName: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_UserName
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_UserName,
                value
            )
        }

    var userEmail: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_UserEmail
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_UserEmail,
                value
            )
        }
    /**
     * Stored as the enum's Int value and mapped back through ELoginType.getByValue; an absent key
     * reads as 0.
     */
    var userType: ELoginType?
        get() {
            val value = SettingConfigDB.GetSettingIntValue(
                LoginKey_UserType,
                0
            )
            return ELoginType.getByValue(value);
        }
        set(value) {
            // A null type is written as 0, the same as the read default, so a cleared type and a
            // never-set one read back alike.
            var typeValue: Int = 0;
            if (value != null) {
                typeValue = value.value;
            }
            SettingConfigDB.SetSettingIntValue(
                LoginKey_UserType,
                typeValue
            )
        }
    var userHeadImageUrl: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_UserHeadImageUrl
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_UserHeadImageUrl,
                value
            )
        }
    var userHeadImagePath: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_UserHeadImagePath
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_UserHeadImagePath,
                value
            )
        }

    /**
     * The backing key says "uid", and it is the value LoginService loads into uMid.
     */
    var userMId: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_UserMId
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_UserMId,
                value
            )
        }

    /**
     * Read through the GetSettingIntValue overload that takes a Boolean default, so an absent key
     * gives false.
     */
    var userVip: Boolean
        get() {
            return SettingConfigDB.GetSettingIntValue(
                LoginKey_UserVip,
                false
            )
        }
        set(value) {
            SettingConfigDB.SetSettingIntValue(
                LoginKey_UserVip,
                value
            )
        }

    /**
     * Holds the cookie already decoded, as LoginService stores it after userLogin.
     */
    var userCookie: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_UserCookie
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_UserCookie,
                value
            )
        }

    var expirationTime: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_ExpirationTime
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_ExpirationTime,
                value
            )
        }

    var notifyUrl: String?
        get() {
            return SettingConfigDB.GetSettingStringValueEx(
                LoginKey_NotifyUrl
            )
        }
        set(value) {
            SettingConfigDB.SetSettingStringValueEx(
                LoginKey_NotifyUrl,
                value
            )
        }
    /**
     * Non-nullable here although LoginService's field is Boolean?, so null can never be stored,
     * and an absent key reads as false.
     */
    var wechatSubscribe: Boolean
        get() {
            return SettingConfigDB.GetSettingIntValue(
                LoginKey_WechatSubscribe,
                false
            )
        }
        set(value) {
            SettingConfigDB.SetSettingIntValue(
                LoginKey_WechatSubscribe,
                value
            )
        }


}
