/*
 * Holds the shared state and request plumbing for one sync session. StartSync, StopSync and
 * DeleteSync switch to the IO dispatcher and run the overridable Thread* bodies, which fill the
 * session fields and post requests through SyncPostWithToken. Completion is reported on the main
 * dispatcher. There, a successful run stores newTimespan as the last-synced timestamp for its
 * type, and the delegate receives either the counts or the error. Clear resets the per-run fields
 * so the object can be reused, while sessionId stays fixed from construction.
 */
package com.zalnenix.www.sync

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.utils.DateUtils
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.ESyncStep
import com.zalnenix.www.sync.module.ESyncType
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

abstract class SyncBase {
    val downloadPageMaxCount = 300
    val uploadPageMaxCount = 300

    /**
     * Resets every per-run field but leaves delegateSync, sessionId and the page limits alone.
     * Call it before reusing the object, or stale counts from a previous run can make CompleteTask
     * report success too early.
     */
    fun Clear() {
        userStop = false
        newTimespan = null
        workServerId = 0
        uploadCount = null
        downloadCount = null
        type = null
        syncStep = ESyncStep.empty
        error = null
        syncHistoryUniqueId = null
        deleteHistoryUniqueId = null
    }

    //ISyncDelegate
    var delegateSync: ISyncDelegate? = null
    //同步会话
    //会话中途终止
    var userStop = false
    //从哪个时间戳同步
    var newTimespan: Int? = null
    //服务器ID
    var workServerId = 0
    //同步成功数量
    var uploadCount: Int? = null
    var downloadCount: Int? = null
    var type: ESyncType? = null
    var syncStep = ESyncStep.empty
    var error: ESyncError? = null
    var syncHistoryUniqueId: String? = null
    var deleteHistoryUniqueId: String? = null

    //同步附加
    //设备API编码
    val clientName = "android"

    //会话标识，创建时生成
    val sessionId = "android_" + DateUtils.dateToTimestamp(Date())

    /**
     * Returns at once and runs the work in a new IO coroutine, so results arrive only through the
     * delegate.
     */
    fun StartSync(uniqueId: String? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            ThreadStartSync(uniqueId)
        }
    }
    open fun ThreadStartSync(uniqueId: String?) {
        TODO("ThreadStartSync")
    }

    fun StopSync() {
        CoroutineScope(Dispatchers.IO).launch {
            ThreadStopSync()
        }
    }
    open fun ThreadStopSync() {
        TODO("ThreadStopSync")
    }

    fun DeleteSync(uniqueId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            ThreadDeleteSync(uniqueId)
        }
    }
    open fun ThreadDeleteSync(uniqueId: String) {
        TODO("ThreadDeleteSync")
    }

    //完成
    fun SyncError(error: ESyncError) {
        // Set before SyncComplete, because _SyncComplete reads error with !! when it reports
        // failure.
        this.error = error
        SyncComplete(false)
    }

    protected fun SyncComplete(succeed: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            _SyncComplete(succeed)
        }
    }

    /**
     * On success, type, downloadCount and uploadCount must all be set, since they are read with
     * !!. On failure, type and error must be set.
     */
    private fun _SyncComplete(succeed: Boolean) {
        if (succeed) {
            if (newTimespan != null) {
                val tmpNewTimespan = newTimespan!!
                try {
                    // The timestamp is saved only for the data and event types; other types just
                    // notify the delegate.
                    when (type) {
                        ESyncType.data -> SyncServiceDB.lastSyncDataTimestamp = tmpNewTimespan
                        ESyncType.event -> SyncServiceDB.lastSyncEventTimestamp = tmpNewTimespan
                        else->{}
                    }
                }catch (e:Exception){

                }
            }
            delegateSync?.SyncSucceed(type!!, downloadCount!!, uploadCount!!)
        } else {
            delegateSync?.SyncFailed(type!!, error!!)
        }
    }

    /**
     * Reports success only after both directions have recorded a count. For example, after
     * downloadCount = 12 with uploadCount still null nothing happens, and a later uploadCount = 0
     * triggers completion.
     */
    protected fun CompleteTask() {
        if (downloadCount != null && uploadCount != null) {
            SyncComplete(true)
        }
    }

    /**
     * Prefixes the step path with the data host for workServerId, so workServerId must be set
     * first.
     */
    protected fun  GetFullStepUrl(stepUrl: String): String {
        return UrlGlobal.getDataHost(workServerId) + stepUrl
    }

    /**
     * Makes a blocking JSON POST with the login cookie, meant to run inside the IO coroutine. It
     * returns (payload, null) when the response envelope has result 1, and (null, error)
     * otherwise.
     */
    inline fun <reified T> SyncPostWithToken(url: String, paramJson: String): Pair<T?, ESyncError?> {
        val contentType: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody = RequestBody.create(contentType, paramJson)

        // With no cookie, no request is sent and the result is netResponse.
        val cookie = LoginService.cookie ?: return Pair(null, ESyncError.netResponse)

        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .build()


        val request: Request = Request.Builder().url(url).removeHeader("User-Agent")
            .addHeader("User-Agent", AppInfo.getUserAgent()).post(body).addHeader("cookie", cookie).build()

        try {
            val response: Response = okHttpClient.newCall(request).execute()
            // The reified T lets TypeToken capture VData<T> at run time, so Gson can build the
            // nested payload type.
            val type = object : TypeToken<VData<T>>() {}.type
            response.body?.string()?.let {
                try {
                    val vData = Gson().fromJson<VData<T>>(it, type)
                    if (vData != null) {
                        if (vData.result == 1) {
                            return Pair(vData.vdata, null)
                        } else {
                            // Any result other than 1 becomes serverError carrying the server's
                            // errorid.
                            val error = ESyncError.serverError
                            error.errorId = vData.errorid
                            return Pair(null, error)
                        }
                    } else {
                        // A body that Gson reads as null, such as an empty string, maps to
                        // emptyVData.
                        return Pair(null, ESyncError.emptyVData)
                    }

                } catch (e: JsonSyntaxException) {
                    // Every parse failure, not only syntax errors, is reported as jsonCreate.
                    return Pair(null, ESyncError.jsonCreate)
                } catch (e: JsonParseException) {
                    return Pair(null, ESyncError.jsonCreate)
                } catch (e: Exception) {
                    return Pair(null, ESyncError.jsonCreate)
                }
            }
        } catch (e: IOException) {

        }
        // Reached on an IOException or a missing body, and both cases are reported as netResponse.
        return Pair(null, ESyncError.netResponse)
    }
}
