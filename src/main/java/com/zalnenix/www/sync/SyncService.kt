/*
 * Coordinates data and event synchronization as a singleton that both sync services report back
 * to. Each entry point first checks syncingType. If a sync is running, it reposts itself on the
 * main looper after a delay; otherwise it creates a fresh SyncResult, marks the chosen types as
 * running and starts the matching service. SyncSucceed and SyncFailed clear their type and merge
 * counts or the error into the shared SyncResult. When no type is left running, they post a sticky
 * syncComplete event. Login and logout reset both stored timestamps, and web notifications trigger
 * a timestamp-driven sync and answer with the stored timestamps.
 */
package com.zalnenix.www.sync

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.message.MessageResponseSyncData
import com.zalnenix.www.message.MessageService
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.sync.module.SyncResult

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the delegate for both sync services, so their completion callbacks land in SyncSucceed
 * and SyncFailed.
 */
object SyncService : ISyncDelegate{
    val dataSync = SyncDataService()
    val eventSync = SyncEventService()

    /**
     * syncingType holds the types currently running, syncedType the types that succeeded in the
     * current run, and syncResult gathers the outcome of that run.
     */
    var syncingType = ESyncType.empty
    var syncedType = ESyncType.empty
    var syncResult : SyncResult? = null

    init {
        // Registration lets onMessage receive login, logout and notification events for the whole
        // life of the process.
        EventBus.getDefault().register(this)

        dataSync.delegateSync = this
        eventSync.delegateSync = this

    }

    // delay ms to need sync
    fun NeedSync(type : ESyncType, userSet : Boolean, showTip : Boolean) {
        // 延时判断是否有正在同步的
        if (syncingType.contains(ESyncType.data) || syncingType.contains(ESyncType.event)) {
            // Retries once per second until neither type is running; each call schedules at most
            // one retry, but nothing limits how many rounds happen.
            Handler(Looper.getMainLooper()).postDelayed({ NeedSync(type, userSet, showTip) }, 1000)
            Log.v("sync", "needSync wait syncing")
            return
        }
        Log.v("sync", "NeedSync type=${type} userSet=${userSet} showTip=${showTip}")
        Sync(type, userSet, showTip)
    }

    /**
     * Each type is synced only if its pushed timestamp is newer than the stored one. For example,
     * with data 5 against a stored 3, data is added; with event 0 against a stored 0, event is
     * not.
     */
    fun NeedSyncWithTimestamp(timestampData : Int, timestampEvent : Int) {
        // 延时判断是否有正在同步的
        if (syncingType.contains(ESyncType.data) || syncingType.contains(ESyncType.event)) {
            // Uses a shorter 100 ms retry than the other entry points.
            Handler(Looper.getMainLooper()).postDelayed({ NeedSyncWithTimestamp(timestampData, timestampEvent) }, 100)
            Log.v("sync", "NeedSyncWithTimestamp needSync wait syncing")
            return
        }

        var needSync = ESyncType.empty
        if (timestampData > SyncServiceDB.lastSyncDataTimestamp) {
            needSync = needSync.add(ESyncType.data)
            Log.i("Sync", "NeedSyncWithTimestamp add type=${ESyncType.data} timestamp=${timestampData} lastSyncDataTimestamp=${SyncServiceDB.lastSyncDataTimestamp}")
        }
        if (timestampEvent > SyncServiceDB.lastSyncEventTimestamp) {
            needSync = needSync.add(ESyncType.event)
            Log.i("Sync", "NeedSyncWithTimestamp add type=${ESyncType.event} timestamp=${timestampEvent} lastSyncDataTimestamp=${SyncServiceDB.lastSyncEventTimestamp}")
        }
        if (!needSync.isEmpty()) {
            Log.v("sync", "NeedSyncWithTimestamp Sync type=${needSync} timestampData=${timestampData} timestampEvent=${timestampEvent}")
            // Syncs started from timestamps always carry userSet and showTip as false.
            Sync(needSync, false, false)
        }
    }
    /**
     * Runs only the data service for one uniqueId. Unlike Sync, it posts no syncStart event.
     */
    public fun NeedSyncByUniqueId(uniqueId : String, userSet : Boolean, show : Boolean) {
        // 延时判断是否有正在同步的
        if (syncingType.contains(ESyncType.data) || syncingType.contains(ESyncType.event)) {
            Handler(Looper.getMainLooper()).postDelayed({ NeedSyncByUniqueId(uniqueId, userSet, show) }, 1000)
            Log.v("sync", "NeedSyncByUniqueId wait syncing")
            return
        }

        syncResult = SyncResult()
        syncResult?.showTip = show
        syncResult?.userSet = userSet

        syncedType = ESyncType.empty
        // Data is marked running before the service starts, so any call arriving meanwhile waits
        // instead of starting a second run.
        syncingType = syncingType.add(ESyncType.data)
        dataSync.StartSync(uniqueId)
    }
    /**
     * Deletion reuses the data-sync path and its completion callbacks; userSet keeps the
     * SyncResult default.
     */
    public fun NeedDeleteDataByUniqueId(uniqueId : String) {
        // 延时判断是否有正在同步的
        if (syncingType.contains(ESyncType.data) || syncingType.contains(ESyncType.event)) {
            Handler(Looper.getMainLooper()).postDelayed({ NeedDeleteDataByUniqueId(uniqueId) }, 1000)
            Log.v("sync", "NeedDeleteDataByUniqueId wait syncing")
            return
        }

        syncResult = SyncResult()
        syncResult?.showTip = false

        syncedType = ESyncType.empty
        syncingType = syncingType.add(ESyncType.data)
        dataSync.DeleteSync(uniqueId)
    }

    private fun Sync(type : ESyncType, userSet: Boolean, showTip : Boolean) {
        if (type.isEmpty()) return
        // Unlike the Need… entry points, a busy service makes this return without any retry.
        if (!syncingType.isEmpty()) return

        Log.v("sync", "Sync type=${type} userSet=${userSet} showTip=${showTip}")
        syncResult = SyncResult()
        syncResult?.showTip = showTip
        syncResult?.userSet = userSet

        syncedType = ESyncType.empty
        if (type.contains(ESyncType.data) && !syncingType.contains(ESyncType.data)) {
            syncingType = syncingType.add(ESyncType.data)
            dataSync.StartSync()
        }
        if (type.contains(ESyncType.event) && !syncingType.contains(ESyncType.event)) {
            syncingType = syncingType.add(ESyncType.event)
            eventSync.StartSync()
        }

        // The syncStart payload is the bit value of the types just started.
        if (!syncingType.isEmpty()) {
            // 开始同步
            val event = MessageEvent(EMessageType.syncStart).put(syncingType.value)
            EventBus.getDefault().postSticky(event)
        }
    }

    /**
     * Counts add up across types. For example, data with 3 downloads and event with 2 gives a
     * downloadCount of 5.
     */
    override fun SyncSucceed(type: ESyncType, downloadCount : Int, uploadCount : Int) {
        Log.i("Sync", "SyncSucceed type=${type} downloadCount=${downloadCount} uploadCount=${uploadCount}")

        if (type.contains(ESyncType.data)) {
            // History ids are copied from dataSync so the final event can report which records
            // were fetched or deleted.
            syncResult?.getHistoryDataUniqueId = dataSync.syncHistoryUniqueId
            syncResult?.deleteHistoryDataUniqueId = dataSync.deleteHistoryUniqueId
        }

        syncingType = syncingType.remove(type)
        syncedType = syncedType.add(type)
        syncResult?.downloadCount = (syncResult?.downloadCount ?: 0) + downloadCount
        syncResult?.uploadCount = (syncResult?.uploadCount ?: 0) + uploadCount

        // Only the last type to finish posts the event. Because it is sticky, subscribers
        // registering later still receive it.
        if (syncingType.isEmpty()) {
            // 同步全部完成
            syncResult?.let { result ->
                val event = MessageEvent(EMessageType.syncComplete).put(result)
                EventBus.getDefault().postSticky(event)
            }
        }
    }
    override fun SyncFailed(type: ESyncType, error : ESyncError) {
        Log.e("Sync", "SyncFailed type=${type} err=${error}")

        if (type.contains(ESyncType.data)) {
            syncResult?.getHistoryDataUniqueId = dataSync.syncHistoryUniqueId
            syncResult?.deleteHistoryDataUniqueId = dataSync.deleteHistoryUniqueId
        }

        // A failed type is not added to syncedType. The error is stored at once, so it is still
        // reported when the other running type finishes after it with success.
        syncingType = syncingType.remove(type)
        syncResult?.error = error
        // Only one error is kept, so when both types fail, the later one overwrites the earlier.
        if (syncingType.isEmpty()) {
            // 同步全部完成
            syncResult?.let { result ->
                val event = MessageEvent(EMessageType.syncComplete).put(result)
                EventBus.getDefault().postSticky(event)
            }
        }
    }

    /**
     * MAIN thread mode runs this handler on the main thread, the same looper the retries post to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: MessageEvent) {
        if (event.type == EMessageType.userLogout || event.type == EMessageType.userLogin) {
            // Resetting to 1 makes any pushed timestamp above 1 start a sync.
            SyncServiceDB.lastSyncDataTimestamp = 1
            SyncServiceDB.lastSyncEventTimestamp = 1
        } else if (event.type == EMessageType.notificationSync || event.type == EMessageType.notificationEvent) {
            onWebMessage(event)
        }
    }

    private fun onWebMessage(event: MessageEvent) {
        // Each notification carries one timestamp. The other type gets 0, which never exceeds a
        // stored value of 0 or more.
        val timestampData = if (event.type == EMessageType.notificationSync) event.int else 0
        val timestampEvent = if (event.type == EMessageType.notificationEvent) event.int else 0
        NeedSyncWithTimestamp(timestampData, timestampEvent)

        // The reply reads the stored timestamps as they are now, so a sync just started here may
        // not be reflected yet.
        val response = MessageResponseSyncData()
        response.data?.sync = SyncServiceDB.lastSyncDataTimestamp
        response.data?.event = SyncServiceDB.lastSyncEventTimestamp
        val json = Gson().toJson(response)
        MessageService.responseCommand(json)
    }
}
