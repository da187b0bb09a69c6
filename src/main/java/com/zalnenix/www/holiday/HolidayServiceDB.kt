/*
 * Stores the holiday sync state in the SettingConfigDB settings store under two fixed keys: the
 * time of the last sync and the raw holiday JSON.
 */
package com.zalnenix.www.holiday

import com.zalnenix.www.ui.setting.model.SettingConfigDB

object HolidayServiceDB {
    const val Holiday_Timespan = "holiday_last_sync_timespan"
    const val Holiday_JsonData = "holiday_jsondata"

    fun getLastSyncTimespan(): Long {
        // Returns 0 when no sync time was ever stored, so any elapsed-time check against it finds
        // a sync due.
        return SettingConfigDB.GetSettingIntValue(Holiday_Timespan, 0).toLong()
    }

    fun setLastSyncTimespan(newValue: Long) {
        SettingConfigDB.SetSettingIntValue(Holiday_Timespan, newValue.toInt())
    }


    fun getJsonData(): String {
        return SettingConfigDB.GetSettingStringValue(Holiday_JsonData, "")
    }

    fun setJsonData(newValue: String) {
        SettingConfigDB.SetSettingStringValue(Holiday_JsonData, newValue)
    }

}
