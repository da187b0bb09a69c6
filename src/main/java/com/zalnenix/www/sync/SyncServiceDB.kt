/*
 * Persists the last data and event sync timestamps as integer settings under two fixed keys; every
 * read and write goes straight through SettingConfigDB.
 */
package com.zalnenix.www.sync

import com.zalnenix.www.ui.setting.model.SettingConfigDB

object SyncServiceDB {
    const val SyncKey_Data = "last_sync_data_timespan"
    const val SyncKey_Event = "last_sync_event_timespan"

    /**
     * Reads 0 when nothing has been stored yet.
     */
    var lastSyncDataTimestamp : Int
        get() = SettingConfigDB.GetSettingIntValue(SyncKey_Data, 0)
        set(value) = SettingConfigDB.SetSettingIntValue(SyncKey_Data, value)

    var lastSyncEventTimestamp : Int
        get() = SettingConfigDB.GetSettingIntValue(SyncKey_Event, 0)
        set(value) = SettingConfigDB.SetSettingIntValue(SyncKey_Event, value)
}
