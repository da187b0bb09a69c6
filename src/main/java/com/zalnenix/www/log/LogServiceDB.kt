/*
 * Keeps two log-service values in SettingConfigDB, an installed flag and a last start time. Each
 * property access reads or writes the store directly with no caching, and a key never written
 * reads as false or 0.
 */
package com.zalnenix.www.log

import com.zalnenix.www.ui.setting.model.SettingConfigDB

object LogServiceDB {

    val LogService_IsInstall = "logservice_is_install"
    val LogService_LastStart = "logservice_last_start_time"

    var isInstalled: Boolean
        get() {
            return SettingConfigDB.GetSettingIntValue(LogService_IsInstall, false)
        }
        set(value) {
            SettingConfigDB.SetSettingIntValue(LogService_IsInstall, value)
        }


    var lastStartTimestamp: Int
        get() {
            return SettingConfigDB.GetSettingIntValue(LogService_LastStart, 0)
        }
        set(value) {
            SettingConfigDB.SetSettingIntValue(LogService_LastStart, value)
        }
}
