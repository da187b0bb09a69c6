/*
 * Stores pending upgrade data for two payment routes in SettingConfigDB. Each property reads or
 * writes one setting key and falls back to a default when the key is missing. The string
 * properties default to an empty string, and the two retry counters default to 1. The object has
 * no backing fields, so nothing is cached here.
 */
package com.zalnenix.www.ui.user.model

import com.zalnenix.www.ui.setting.model.SettingConfigDB

object UpgradeVipDB {
    /**
     * Changing any key string makes values stored under the old key unreachable, and the getters
     * then return their defaults.
     */
    val SettingKey_PaypalUpgrade = "board_pp_upgrade"
    val DefaultValue_PaypalUpgrade = ""
    val SettingKey_PaypalUpgradeRetryTime = "board_pp_upgrade_retry_times"
    /**
     * A missing retry key reads as 1, not 0.
     */
    val DefaultValue_PaypalUpgradeRetryTime = 1

    val SettingKey_GoogleUpgradeProInfo = "board_google_proinfo_upgrade"
    val DefaultValue_GoogleUpgradeProInfo = ""
    val SettingKey_GoogleUpgradePayInfo = "board_google_payinfo_upgrade"
    val DefaultValue_GoogleUpgradePayInfo = ""
    val SettingKey_GoogleUpgradeRetryTime = "board_google_upgrade_retry_times"
    val DefaultValue_GoogleUpgradeRetryTime = 1

    /**
     * The getter and setter have no backing field, so each read calls GetSettingStringValue and
     * each write calls SetSettingStringValue.
     */
    var paypalUpgradeVip: String
        get() {
            return SettingConfigDB.GetSettingStringValue(SettingKey_PaypalUpgrade, DefaultValue_PaypalUpgrade)
        }
        set(v) {
            SettingConfigDB.SetSettingStringValue(SettingKey_PaypalUpgrade, v)
        }

    /**
     * Stored as an Int under its own key, separate from the PayPal data string.
     */
    var paypalUpgradeVipRetryTimes: Int
        get() {
            return SettingConfigDB.GetSettingIntValue(SettingKey_PaypalUpgradeRetryTime, DefaultValue_PaypalUpgradeRetryTime)
        }
        set(v) {
            SettingConfigDB.SetSettingIntValue(SettingKey_PaypalUpgradeRetryTime, v)
        }

    /**
     * The Google upgrade is kept as two separate strings, product info and pay info, under
     * distinct keys, and both are empty until set.
     */
    var googleUpgradeProInfo: String
        get() {
            return SettingConfigDB.GetSettingStringValue(SettingKey_GoogleUpgradeProInfo, DefaultValue_GoogleUpgradeProInfo)
        }
        set(v) {
            SettingConfigDB.SetSettingStringValue(SettingKey_GoogleUpgradeProInfo, v)
        }

    var googleUpgradePayInfo: String
        get() {
            return SettingConfigDB.GetSettingStringValue(SettingKey_GoogleUpgradePayInfo, DefaultValue_GoogleUpgradePayInfo)
        }
        set(v) {
            SettingConfigDB.SetSettingStringValue(SettingKey_GoogleUpgradePayInfo, v)
        }

    /**
     * Kept apart from the PayPal counter, so each route keeps its own retry count.
     */
    var googleUpgradeVipRetryTimes: Int
        get() {
            return SettingConfigDB.GetSettingIntValue(SettingKey_GoogleUpgradeRetryTime, DefaultValue_GoogleUpgradeRetryTime)
        }
        set(v) {
            SettingConfigDB.SetSettingIntValue(SettingKey_GoogleUpgradeRetryTime, v)
        }
}
