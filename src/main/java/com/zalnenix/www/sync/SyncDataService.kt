/*
 * Runs one calendar data sync session as a chain of blocking HTTP calls, where each step calls the
 * next directly once its JSON reply reports result 1. A full sync first asks for a work server
 * number. It then fetches the server's index of unique ids and modification tokens and compares it
 * with local items to fill mUploadList and a download list. Changed items are downloaded and saved
 * page by page, and then local changes are uploaded page by page. A history sync sends one unique
 * id with the index request and only downloads that item's history, while a delete session removes
 * one id's server history without the index step. Each caught failure is reported through
 * SyncError and ends the chain, and every CompleteTask call is preceded by setting downloadCount
 * or uploadCount for the part it ends.
 */
package com.zalnenix.www.sync

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.item_table
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.ESyncStep
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.sync.net.protocol.DataDeleteHistoryReponce
import com.zalnenix.www.sync.net.protocol.DataDeleteHistoryReq
import com.zalnenix.www.sync.net.protocol.DataDownloadReponce
import com.zalnenix.www.sync.net.protocol.DataDownloadReq
import com.zalnenix.www.sync.net.protocol.DataQueryIndexItemReponce
import com.zalnenix.www.sync.net.protocol.DataQueryIndexReponce
import com.zalnenix.www.sync.net.protocol.DataQueryIndexReq
import com.zalnenix.www.sync.net.protocol.DataUploadJsonReq
import com.zalnenix.www.sync.net.protocol.DataUploadReponce
import com.zalnenix.www.sync.net.protocol.DataUploadReq
import com.zalnenix.www.sync.net.protocol.ServerInfoReponce
import com.zalnenix.www.sync.net.protocol.ServerInfoReq
import java.io.IOException
import java.lang.reflect.Type
import java.net.URLDecoder
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Data sync service whose steps run synchronously on the thread that calls ThreadStartSync or
 * ThreadDeleteSync, because each step calls the next directly and OkHttp's execute() blocks until
 * a reply arrives.
 */
class SyncDataService : SyncBase() {

    /**
     * Unique ids of local items to upload in this session. DiffIndexListUpload clears and fills it
     * before the download side runs, and BeginUploadItems hands it to UploadItemsToServer. It is
     * cleared again only after every page has uploaded with matching counts, so after a failure it
     * keeps its ids until the next diff clears it.
     */
    var mUploadList = mutableListOf<String>()

    //start sync call
    override fun ThreadStartSync(uniqueId: String?) {

        // Entry point of a full or history sync: a non-null uniqueId turns the session into a
        // history download for that one item, and a null one runs the full index comparison.
        Log.i("Sync", "SyncDataService::ThreadStartSync")

        // Called before the fields below are assigned, so whatever Clear resets cannot undo them.
        super.Clear()

        type = ESyncType.data

        syncHistoryUniqueId = uniqueId

        // Step 1 is addressed with the data host directly; later steps use GetFullStepUrl, which
        // is called only after workServerId has been set.
        val url: String = UrlGlobal.getDataHost() + "sync/server/info"

        // Step 1 calls the later steps itself, so this call returns only after the whole chain has
        // finished, failed or stopped.
        QueryServerInfoFromServer(url)
    }

    /**
     * Stopping reports userStop through the same SyncError path that the steps use for their
     * failures.
     */
    override fun ThreadStopSync() {
        SyncError(ESyncError.userStop)
    }

    /**
     * Starts a session whose only work is deleting the server history of one unique id; it skips
     * the server-info and index steps and posts straight to sync/delhistory on the data host.
     */
    override fun ThreadDeleteSync(uniqueId: String) {

        super.Clear()

        type = ESyncType.data

        deleteHistoryUniqueId = uniqueId

        val url: String = UrlGlobal.getDataHost() + "sync/delhistory"

        QueryDeleteHistoryFromServer(url);
    }

    /*---------------------------------------------------------------
    //
	//本地删除一个事件后删除服务器的历史记录
	//
	-----------------------------------------------------------------*/
    private fun QueryDeleteHistoryFromServer(url: String) {


        //http request query params post body storage
        var nHttpRquestResult: Int? = 0 //http request result

        //补充判断UniqueID是否为空
        if (null != deleteHistoryUniqueId) {

            // Sends deleteHistoryUniqueId as a one-element list. When the reply has result 1 and a
            // vdata, it sets both counts to zero and calls CompleteTask; a null id is reported as
            // nullDeleteUniqueId before anything is sent.
            val array: List<String> = listOf(deleteHistoryUniqueId!!)

            /*--------------------------------------------
			//
			//http request process start
			//
			--------------------------------------------*/

            //1.提交Http请求
            //1.1 fill post body
            val params: DataDeleteHistoryReq = DataDeleteHistoryReq(clientName, array)
            // Request bodies are the Gson JSON of a request object sent as application/json, built
            // the same way in every step.
            val postData: String = Gson().toJson(params)

            val requestBody: RequestBody =
                postData.toRequestBody("application/json".toMediaTypeOrNull())

            //1.2 OkHttpClient
            val client: OkHttpClient = OkHttpClient.Builder().build()
            // The login cookie is read fresh for every request; without it nothing is sent and the
            // step fails with netResponse, the same code used for transport errors.
            val cookie: String? = LoginService.cookie

            // data stays null unless parsing succeeds; the !! after the request block is reached
            // only with result 1, when data has been set.
            var data: VData<List<DataDeleteHistoryReponce?>?>? = null

            if (null != cookie) {

                // removeHeader followed by addHeader leaves exactly one User-Agent value, the
                // app's own.
                val request: Request = Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", AppInfo.getUserAgent())
                    .post(requestBody)
                    .addHeader(
                        "cookie", cookie!!
                    )
                    .build()

                //1.3 send request and read json
                try {

                    // The TypeToken subclass keeps the full generic type, so Gson builds typed
                    // VData and response objects instead of maps.
                    val lib: Type = object : TypeToken<VData<List<DataDeleteHistoryReponce?>?>?>() {}.type
                    // execute() blocks the calling thread until the reply or an IOException
                    // arrives; the IOException is mapped to netResponse below.
                    val response: Response = client.newCall(request).execute()

                    val responseBody: ResponseBody? = response.body
                    // The HTTP status code is not inspected: any body is read whole as a string
                    // and only the JSON result field decides success, while a missing body is
                    // reported as netResponse.
                    val jsonString: String? = responseBody?.string()

                    if (null != jsonString) {

                        try {

                            // Malformed JSON, or JSON that does not fit the type, throws and is
                            // mapped to jsonCreate; empty input makes Gson return null, which
                            // becomes emptyVData.
                            data = Gson().fromJson(jsonString, lib)

                            if (null != data) {
                                //most normal return
                                if (data.result == 1) {
                                    // Result 1 is the only success value; nHttpRquestResult
                                    // records it so the work after the request block runs.
                                    nHttpRquestResult = 1
                                } else {

                                    val serverError = ESyncError.serverError
                                    // The server's errorid is attached to serverError before it is
                                    // reported, so the receiver can see which server error ended
                                    // the sync.
                                    serverError.errorId = data.errorid
                                    SyncError(serverError)
                                    return
                                }
                            } else { //data is null
                                SyncError(ESyncError.emptyVData)
                                return
                            }

                        } catch (e: JsonSyntaxException) {
                            SyncError(ESyncError.jsonCreate)
                            return
                        } catch (e: JsonParseException) {
                            SyncError(ESyncError.jsonCreate)
                            return
                        } catch (e: Exception) {
                            // Any other exception while parsing or checking the reply also counts
                            // as jsonCreate.
                            SyncError(ESyncError.jsonCreate)
                            return
                        }

                    } else {
                        SyncError(ESyncError.netResponse)
                        return
                        //response error
                    }

                } catch (e: IOException) {
                    SyncError(ESyncError.netResponse)
                    return
                }

            } else {
                SyncError(ESyncError.netResponse)
                return
            }

            /*--------------------------------------------
			//
			//http request progress end
			//
			--------------------------------------------*/

            //2.删除成功后完成任务
            if (nHttpRquestResult == 1 && null != data!!.vdata) {

                // Deletion moves no items, so both counts are zero when the task completes; with
                // result 1 but a null vdata, nothing further happens.
                downloadCount = 0
                uploadCount = 0

                CompleteTask()
            }
        } else {

            SyncError(ESyncError.nullDeleteUniqueId)
            return
        }
    }


    /*---------------------------------------------------------------
	//
	//Step 1
	//Http Request For Get The Work Server Id
	//
	-----------------------------------------------------------------*/
    private fun QueryServerInfoFromServer(url: String) {

        // Step 1 posts clientName to sync/server/info to learn the work server number, then starts
        // step 2. The cookie, request and reply checks follow the same pattern as the delete
        // request.
        Log.i("Sync", "Data Step 1 QueryServerInfoFromServer Begin")

        //http request query params post body storage
        var nHttpRquestResult: Int? = 0 //http request result

        /*--------------------------------------------
		//
		//http request process start
		//
		--------------------------------------------*/

        //1.提交Http请求
        //1.1 fill post body
        val params: ServerInfoReq = ServerInfoReq(clientName)
        val postData: String = Gson().toJson(params)

        val requestBody: RequestBody =
            postData.toRequestBody("application/json".toMediaTypeOrNull())

        //1.2 OkHttpClient
        val client: OkHttpClient = OkHttpClient.Builder().build()
        val cookie: String? = LoginService.cookie

        var data: VData<ServerInfoReponce?>? = null

        if (null != cookie) {

            val request: Request = Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", AppInfo.getUserAgent())
                .post(requestBody)
                .addHeader(
                    "cookie", cookie
                )
                .build()

            //1.3 send request and read json
            try {

                val lib: Type = object : TypeToken<VData<ServerInfoReponce?>?>() {}.type
                val response: Response = client.newCall(request).execute()

                val responseBody: ResponseBody? = response.body
                val jsonString: String? = responseBody?.string()

                if (null != jsonString) {

                    try {

                        data = Gson().fromJson(jsonString, lib)

                        if (null != data) {
                            //most normal return
                            if (data.result == 1) {
                                nHttpRquestResult = 1
                            } else {

                                val serverError = ESyncError.serverError
                                serverError.errorId = data.errorid
                                SyncError(serverError)
                                return
                            }
                        } else { //data is null
                            SyncError(ESyncError.emptyVData)
                            return
                        }

                    } catch (e: JsonSyntaxException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: JsonParseException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: Exception) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    }

                } else {
                    SyncError(ESyncError.netResponse)
                    return
                    //response error
                }

            } catch (e: IOException) {
                SyncError(ESyncError.netResponse)
                return
            }

        } else {
            SyncError(ESyncError.netResponse)
            return
        }

        /*--------------------------------------------
		//
		//http request progress end
		//
		--------------------------------------------*/

        //2.保存工作服务器编号并进入下一步
        if (nHttpRquestResult == 1) {

            // A success reply without vdata ends the chain here without an error report.
            val serverInfo = data!!.vdata ?: return

            try {
                // workServerId is stored before GetFullStepUrl is called for sync/index, so the
                // next address is built only after the number is known.
                workServerId = serverInfo.srvno

                val url: String = super.GetFullStepUrl("sync/index")

                //Step 2
                QueryIndexesFromServer(url)

            } catch (e: Exception) {
                // QueryIndexesFromServer runs inside this try, so any exception it does not catch
                // itself is reported here as jsonCreate2.
                SyncError(ESyncError.jsonCreate2)
                return
            }

        }
    }


    /*---------------------------------------------------------------
    //
    //Step 2
    //query the server index list and compare it with local items
    //
    -----------------------------------------------------------------*/
    private fun QueryIndexesFromServer(url: String) {

        // Step 2 sends the last sync timestamp from SyncServiceDB and, for a history sync, the one
        // history unique id. It then either starts the history download or diffs the returned
        // index against local items.
        Log.i("Sync", "Data Step 2 StartSync _QueryIndexesFromServer Begin")

        // syncStep is set at the start of each following stage: queryIndex here, then
        // downloadItems and uploadItems.
        syncStep = ESyncStep.queryIndex

        //http request query params post body storage
        var nHttpRquestResult = 0 //http request result

        /*--------------------------------------------
		//
		//http request process start
		//
		--------------------------------------------*/

        var historyList = mutableListOf<String>()

        // historyList stays empty for a full sync, but the request always carries the list.
        if (null != syncHistoryUniqueId) {
            historyList.add(syncHistoryUniqueId!!)
        }

        //1.提交Http请求
        //1.1 fill post body
        val params = DataQueryIndexReq(
            clientName,
            SyncServiceDB.lastSyncDataTimestamp,
            historyList
        )

        val postData: String = Gson().toJson(params)

        val requestBody: RequestBody =
            postData.toRequestBody("application/json".toMediaTypeOrNull())

        //1.2 OkHttpClient
        val client: OkHttpClient = OkHttpClient.Builder().build()
        val cookie: String? = LoginService.cookie

        var data: VData<DataQueryIndexReponce?>? = null

        if (null != cookie) {

            val request: Request = Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", AppInfo.getUserAgent())
                .post(requestBody)
                .addHeader(
                    "cookie", cookie
                )
                .build()

            //1.3 send request and read json
            try {

                val lib: Type = object : TypeToken<VData<DataQueryIndexReponce?>?>() {}.type
                val response: Response = client.newCall(request).execute()

                val responseBody: ResponseBody? = response.body
                val jsonString: String? = responseBody?.string()

                if (null != jsonString) {

                    try {

                        data = Gson().fromJson(jsonString, lib)

                        if (null != data) {
                            //most normal return
                            if (data.result == 1) {
                                nHttpRquestResult = 1
                            } else {

                                val serverError = ESyncError.serverError
                                serverError.errorId = data.errorid
                                SyncError(serverError)
                                return
                            }
                        } else { //data is null
                            SyncError(ESyncError.emptyVData)
                            return
                        }

                    } catch (e: JsonSyntaxException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: JsonParseException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: Exception) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    }

                } else {
                    SyncError(ESyncError.netResponse)
                    return
                    //response error
                }

            } catch (e: IOException) {
                SyncError(ESyncError.netResponse)
                return
            }

        } else {
            SyncError(ESyncError.netResponse)
            return
        }

        /*--------------------------------------------
		//
		//http request progress end
		//
		--------------------------------------------*/

        //2.读取服务器返回列表并检测所有列表项 对比时间戳 决定上传更新还是下载更新
        if (nHttpRquestResult == 1) {

            val indexResponce = data!!.vdata ?: return

            try {

                // A history sync skips the diff and downloads only that item, so newTimespan is
                // not taken from this reply.
                if (null != syncHistoryUniqueId) {

                    HistoryListDownload(mutableListOf(syncHistoryUniqueId!!))

                } else {

                    // newTimespan starts at the server's index timestamp; UploadItemsToServer can
                    // raise it later with larger timestamps from upload replies.
                    newTimespan = indexResponce.timestamp

                    //query index result
                    val dataList = indexResponce.list

                    // A null list ends the sync here with no CompleteTask. An empty list still
                    // runs both diffs: nothing is downloaded, but items marked with it_mtime are
                    // still queued for upload.
                    if (null != dataList) {


                        Log.i(
                            "Sync",
                            "Data Step 2 StartSync _QueryIndexesFromServer Respone newTimespan="
                                    + newTimespan + " list.size=" + dataList.size
                        )

                        //先比较上传 后比较下载
                        DiffIndexListUpload(dataList)
                        // The upload diff must run first. It compares local it_stime with the
                        // server tokens before downloads overwrite local items, and it fills
                        // mUploadList, which BeginUploadItems reads at the end of the download
                        // path started by this call.
                        DiffIndexListDownload(dataList)
                    }
                }

            } catch (e: Exception) {
                // Exceptions not caught deeper in the diffs, downloads or uploads, all called
                // synchronously from this try, end up here as jsonCreate2.
                SyncError(ESyncError.jsonCreate2)
                return
            }

        }
    }


    /*---------------------------------------------------------------
    //
    //Step 2
    //比较index列表 找出需要上传到服务器更新的item列表
    //
    -----------------------------------------------------------------*/
    private fun DiffIndexListUpload(dataList: List<DataQueryIndexItemReponce>) {

        //要上传到服务器的本地数据
        mUploadList.clear()

        // Server entries are keyed by unique id: entries with a null id are dropped, and a
        // repeated id keeps its last entry. Only local items are walked, so an unmarked local item
        // missing from the server index is neither uploaded nor downloaded.
        val serverHash = LinkedHashMap<String, DataQueryIndexItemReponce>()

        //获取服务器hash列表
        for (dataResponce in dataList) {

            if (null == dataResponce.cd_unique_id) continue

            serverHash[dataResponce.cd_unique_id!!] = dataResponce
        }

        //本地查询本地数据库中的所有日程项并循环比较
        val uniqueIds = CalendarLogicService.oData.GetCalendarItemUniqueIds()

        // A null id list from the database throws here and ends the sync through step 2's
        // jsonCreate2 handler; ids whose item can no longer be loaded are skipped.
        for (uniqueId in uniqueIds!!) {

            val itemTable = CalendarLogicService.oData.GetCalendarItemByUniqueId(uniqueId)
                ?: continue;

            //特殊mark检查情况
            if (true == itemTable.it_mtime) {
                // A marked item is queued whether or not the server lists it, and before any
                // timestamp comparison.
                mUploadList.add(uniqueId)
                continue
            }

            //对比本地与服务器项目数据 时间戳更新的为准
            val dataQueryIndexItemResponce = serverHash[uniqueId] ?: continue

            //条件更新符合时间修改 (本地稍后被修改的时间戳大于服务器的时间戳)
            if (itemTable.it_stime > (dataQueryIndexItemResponce.cd_mdtoken ?: 0)) {
                // Example: a local it_stime of 120 against a server cd_mdtoken of 100 queues the
                // item, and equal values queue nothing. A missing cd_mdtoken counts as 0, so any
                // positive local time is uploaded.
                mUploadList.add(uniqueId)
            }
        }

        // With nothing to upload, the upload part completes with zero here, and BeginUploadItems
        // later sends nothing.
        if (mUploadList.size == 0) {

            uploadCount = 0

            CompleteTask()
        }
    }


    /*---------------------------------------------------------------
    //
    //Step 2 比较Index列表 找出需要下载最新内容的事件列表并下载
    //
    -----------------------------------------------------------------*/
    private fun DiffIndexListDownload(dataList: List<DataQueryIndexItemReponce>) {

        //要更新的日程项unique id列表
        val downloadList = mutableListOf<String>()

        //循环分析所有更新项 并筛选出需要更新的項目 算法如下
        for (dataResponce in dataList) {

            // Walks the server index and skips entries with a null unique id. An id missing
            // locally is always downloaded, and an existing item is downloaded only when the
            // server token is newer, e.g. cd_mdtoken 150 over it_stime 120. A missing cd_mdtoken
            // counts as 0, so it triggers no download unless the local it_stime is negative.
            if (null == dataResponce.cd_unique_id) continue

            //从本地查询更新项是否有与服务器不一致的
            val itemTable = CalendarLogicService.oData.GetCalendarItemByUniqueId(
                dataResponce.cd_unique_id!!
            )

            //1.如果本地没有某个更新项 则这个更新项需要本地新建
            if (null == itemTable) {

                downloadList.add(dataResponce.cd_unique_id!!)

            } else {
                //2.如果本地有 但是服务器更新项的更新时间比本地的晚(修改过)
                if ((dataResponce.cd_mdtoken ?: 0) > itemTable.it_stime) {

                    // An item marked with it_mtime that has an older it_stime lands in both lists.
                    // It is downloaded and saved first, and the upload later reads it back from
                    // the database, so the upload sends whatever is stored at that time.
                    downloadList.add(dataResponce.cd_unique_id!!)
                }
                //3.否则 更新在本地是最新的

            }
        }

        //循环查询到所有需要更新(下载并保存)的日程项unique id列表后 开始下载并更新到本地
        if (downloadList.size > 0) {

            Log.i(
                "Sync",
                "Data Step 2 DiffIndexListDownload downloadList.size=" + downloadList.size
            )

            // Downloads continue into uploads, because the final call of DownloadItemsFromServer
            // runs BeginUploadItems.
            DownloadItemsFromServer(downloadList)
        } else {

            // With nothing to download, the download part completes with zero and the uploads
            // queued by DiffIndexListUpload start at once. BeginUploadItems does nothing when
            // syncHistoryUniqueId is set or mUploadList is empty.
            downloadCount = 0

            CompleteTask()

            BeginUploadItems()
        }
    }


    /*---------------------------------------------------------------
    //
    //提交Unique id列表到服务器 查询其内容 此方法分页不间断访问服务器
    //所取得的日程项内容并更新本地
    //
    -----------------------------------------------------------------*/
    private fun DownloadItemsFromServer(
        uniqueIds: List<String>,
        page: Int = 0,
        nDownloadCount: Int = 0,
        bHistoryDownload: Int = 0
    ) {

        //上一次Page分页请求的偏移量
        val tSkip = downloadPageMaxCount * page

        //所有分页已请求完毕 结束递归
        if (tSkip >= uniqueIds.size) {

            // Each call posts one page of at most downloadPageMaxCount ids, saves the results and
            // calls itself with page + 1 and the running count until tSkip passes the end. Example
            // with a page size of 50 and 120 ids: pages 0, 1 and 2 send 50, 50 and 20 ids, and
            // page 3 has a tSkip of 150 and finishes. downloadPageMaxCount must be positive, or
            // tSkip stays 0 and the calls never end.
            Log.i(
                "Sync",
                "Data Step 3 DownloadItemsFromServer The End Page And Return"
            )

            //非历史下载时 下载数量与列表数量不一致则出错
            if (bHistoryDownload == 0 && nDownloadCount != uniqueIds.size) {

                // The count includes only replies that carried cd_data_curr with json_data. For
                // example, 120 requested ids with 118 such replies fail here, while history
                // downloads pass 2 and never fail this check.
                Log.e(
                    "Sync",
                    "Event Step 3 Error downloadCountDiff downloadCount=" + nDownloadCount + " listCount=" + uniqueIds.size
                )

                SyncError(ESyncError.downloadCountDiff)

            } else {

                // downloadCount is set before CompleteTask ends the download part; the upload part
                // follows, and for a history sync BeginUploadItems sends nothing.
                downloadCount = nDownloadCount

                CompleteTask()

                //Step 4
                BeginUploadItems()
            }

            return
        }

        /*--------------------------------------------
		//
		//set medthod param
		//
		--------------------------------------------*/
        syncStep = ESyncStep.downloadItems

        /*--------------------------------------------
		//
		//http request query params post body storage
		//
		--------------------------------------------*/
        var nHttpRquestResult = 0 //http request result

        /*--------------------------------------------
		//
		//提交所有更新项 并循环从服务器取得返回的更新项内容并更新到本地
		//
		-------------------------------------------*/
        val postUniqueIds = mutableListOf<String>()

        //通过分页来计算获取需要POST到服务器的更新项列表
        for (i in tSkip until (tSkip + downloadPageMaxCount)) {

            // The last page stops at the list end, e.g. ids 100 to 119 for 120 ids with a page
            // size of 50.
            if (i >= uniqueIds.size) break

            postUniqueIds.add(uniqueIds[i])
        }

        Log.i(
            "Sync",
            "Data Step 3 DownloadItemsFromServer Left Count = " + (uniqueIds.size - tSkip) + " Page = " + page + " uniqueIds.size = " + postUniqueIds.size
        )

        /*--------------------------------------------
		//
		//开始发送HTTP请求
		//
		-------------------------------------------*/
        val url: String = super.GetFullStepUrl("sync/download")

        // bHistoryDownload is sent to the server unchanged along with the page's ids.
        val params: DataDownloadReq = DataDownloadReq(clientName, bHistoryDownload, postUniqueIds)
        val postData = Gson().toJson(params)

        //1.1 fill post body
        val requestBody: RequestBody =
            postData.toRequestBody("application/json".toMediaTypeOrNull())

        //1.2 OkHttpClient
        val client: OkHttpClient = OkHttpClient.Builder().build()
        val cookie: String? = LoginService.cookie

        var data: VData<DataDownloadReponce?>? = null

        if (null != cookie) {

            val request: Request = Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", AppInfo.getUserAgent())
                .post(requestBody)
                .addHeader(
                    "cookie", cookie
                )
                .build()

            //1.3 send request and read json
            try {
                val lib: Type = object : TypeToken<VData<DataDownloadReponce?>?>() {}.type
                val response: Response = client.newCall(request).execute()
                val responseBody: ResponseBody? = response.body
                val jsonString: String? = responseBody?.string()

                if (null != jsonString) {

                    try {

                        data = Gson().fromJson(jsonString, lib)

                        if (null != data) {

                            //most normal return
                            if (data.result == 1) {
                                nHttpRquestResult = 1
                            } else {

                                val serverError = ESyncError.serverError
                                serverError.errorId = data.errorid
                                SyncError(serverError)
                                return
                            }

                        } else { //data is null
                            SyncError(ESyncError.emptyVData)
                            return

                        }

                    } catch (e: JsonSyntaxException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: JsonParseException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: Exception) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    }

                } else {
                    SyncError(ESyncError.netResponse)
                    return
                    //response error
                }

            } catch (e: IOException) {
                SyncError(ESyncError.netResponse)
                return
            }

        } else {
            SyncError(ESyncError.netResponse)
            return
        }

        /*--------------------------------------------
		//
		//http request progress end
		//
		--------------------------------------------*/


        if (nHttpRquestResult == 1) {

            val downloadResponce = data!!.vdata ?: return

            // Current items of this page are collected here and saved in one batch after the loop,
            // while history packages are saved item by item inside the loop.
            val itemTableList = ArrayList<item_table>()

            //本页的下载计数从上一页的计数继续累加
            var nCurDownloadCount = nDownloadCount

            // Any exception in this loop, such as an invalid percent escape that URLDecoder
            // rejects in app info or dates, abandons the whole page with jsonCreate2 before its
            // batch is saved. History already saved for earlier items of the page stays saved.
            try {

                val dataList = downloadResponce.list

                if (null != dataList) {

                    for (dataDownloadResponceItem in dataList) {

                        //current
                        run {

                            // Entries without current data or json_data are skipped and not
                            // counted, which can later cause downloadCountDiff in a full sync.
                            val dataDownloadResponceItemData =
                                dataDownloadResponceItem.cd_data_curr ?: return@run

                            val jSDataInfo = dataDownloadResponceItemData.json_data
                                ?: return@run

                            //将采集后的最新数据保持到item_table数据表中
                            val itemTable: item_table = item_table()

                            itemTable.it_id = jSDataInfo.lnItemId
                            itemTable.u_id = jSDataInfo.lnUserId
                            itemTable.pj_id = jSDataInfo.lnProjectId
                            // Missing strings become empty values rather than null.
                            itemTable.it_unique_id = jSDataInfo.sUniqueID ?: ""
                            itemTable.it_bgcolor = jSDataInfo.sBgColor ?: ""

                            //主要内容需要反解码(urlencode)
                            val sContent: String = jSDataInfo.sContent ?: ""

                            try {
                                // URLDecoder also turns a plus sign into a space, matching
                                // URLEncoder on upload. Only the content falls back to its raw
                                // text on a decode error; the decodes below have no such fallback.
                                itemTable.it_content = URLDecoder.decode(sContent, "UTF-8")
                            } catch (e: java.lang.Exception) {

                                //如因转码问题解码错误，则以原值导入
                                itemTable.it_content = sContent
                            }

                            itemTable.it_appinfo = URLDecoder.decode(
                                jSDataInfo.sAppInfo ?: "", "UTF-8"
                            )

                            itemTable.it_cdate = URLDecoder.decode(jSDataInfo.sCDate ?: "", "UTF-8")
                            itemTable.it_mdate = URLDecoder.decode(jSDataInfo.sMDate ?: "", "UTF-8")

                            // nSTime becomes the local it_stime, the value the next sync compares
                            // with the server's cd_mdtoken in both diffs.
                            itemTable.it_stime = jSDataInfo.nSTime
                            // A freshly downloaded item matches the server, so it is not marked
                            // for upload (setToDefault, as updateAll skips a default value).
                            itemTable.it_mtime = false
                            itemTable.setToDefault("it_mtime")

                            itemTableList.add(itemTable)

                            //计数器增加
                            nCurDownloadCount++
                        }

                        //history 历史包更新
                        run {

                            // Every version in cd_data_full.list becomes an item_table, and the
                            // whole set is saved for this unique id; an entry without the package,
                            // its list or a unique id is skipped.
                            val dataDownloadResponceItemDataFull =
                                dataDownloadResponceItem.cd_data_full ?: return@run

                            val dataDownloadResponceItemDataFullList =
                                dataDownloadResponceItemDataFull.list ?: return@run

                            val sUniqueId: String = dataDownloadResponceItem.cd_unique_id
                                ?: return@run

                            val historyItemTableList = mutableListOf<item_table>()
                            for (jSDataInfoFull in dataDownloadResponceItemDataFullList!!) {

                                //将采集后的最新数据保持到item_table数据表中
                                val item: item_table = item_table()
                                item.it_id = jSDataInfoFull.lnItemId
                                item.u_id = jSDataInfoFull.lnUserId
                                item.pj_id = jSDataInfoFull.lnProjectId
                                item.it_unique_id = jSDataInfoFull.sUniqueID ?: ""
                                item.it_bgcolor = jSDataInfoFull.sBgColor ?: ""

                                //主要内容需要反解码(urlencode)
                                val sContent: String = jSDataInfoFull.sContent ?: ""

                                try {
                                    item.it_content = URLDecoder.decode(sContent, "UTF-8")
                                } catch (e: java.lang.Exception) {
                                    //如因转码问题解码错误，则以原值导入
                                    item.it_content = sContent
                                }

                                item.it_appinfo = URLDecoder.decode(
                                    jSDataInfoFull.sAppInfo ?: "", "UTF-8"
                                )
                                item.it_cdate = URLDecoder.decode(
                                    jSDataInfoFull.sCDate ?: "", "UTF-8"
                                )
                                item.it_mdate = URLDecoder.decode(
                                    jSDataInfoFull.sMDate ?: "", "UTF-8"
                                )
                                item.it_stime = jSDataInfoFull.nSTime

                                historyItemTableList.add(item)
                            }

                            //对历史项数据做时间升序
                            if (historyItemTableList.size > 0) {
                                if (historyItemTableList.size > 1) {
                                    // Versions are saved in ascending it_stime order, and since
                                    // sortBy is stable, equal times keep the server's order. An
                                    // empty list is still passed to SaveCalendarHistoryData.
                                    historyItemTableList.sortBy { it.it_stime }
                                }
                            }

                            CalendarLogicService.oData.SaveCalendarHistoryData(
                                sUniqueId,
                                historyItemTableList
                            )
                        }
                    }

                    Log.i(
                        "Sync",
                        "Data Step 3 DownloadItemsFromServer Responce dataList.size=" + dataList.size + " nDownloadCount=" + nCurDownloadCount
                    )
                }

            } catch (e: Exception) {
                SyncError(ESyncError.jsonCreate2)
                return
            }

            //保存到数据库后继续请求下一页
            CalendarLogicService.oData.SaveCalendarData(itemTableList!!, true)

            //recursive call
            DownloadItemsFromServer(
                uniqueIds,
                page + 1,
                nCurDownloadCount,
                bHistoryDownload
            )
        }
    }


    /*---------------------------------------------------------------
    //
    //Step 4
    //分页提交上传请求到服务器并更新上传后返回内容的时间戳到本地项目
    //
    -----------------------------------------------------------------*/
    private fun UploadItemsToServer(
        listUniqueIds: List<String>,
        miupdateTimestamp: Int? = null,
        mipage: Int = 0,
        mnuploadCount: Int = 0
    ) {
        // Recursive uploader built like the downloader: each call first merges the previous page's
        // reply timestamp into newTimespan, then either finishes or posts the next page of at most
        // uploadPageMaxCount items. BeginUploadItems starts it with no timestamp, page 0 and count
        // 0. uploadPageMaxCount must be positive, or tSkip stays 0 and the calls never end.
        var upadteTimestamp = miupdateTimestamp
        var nuploadCount = mnuploadCount
        val page = mipage
        /*--------------------------------------------
		//
		//http request query params post body storage
		//
		--------------------------------------------*/
        var nHttpRquestResult = 0 //http request result

        /*--------------------------------------------
		//
		//上一次Page分页请求的偏移量
		//
		--------------------------------------------*/
        val tSkip = uploadPageMaxCount * page

        //服务器返回的时间戳较新则更新newTimespan
        if (upadteTimestamp != null) {
            // newTimespan only moves forward, and a null newTimespan counts as 0. Example: with
            // newTimespan 500, a reply timestamp of 520 gives 520, while 480 leaves 500.
            if (upadteTimestamp > (newTimespan ?: 0)) {
                newTimespan = upadteTimestamp
            }
        }

        //变相递归函数中的递归函数跳出方法
        if (tSkip >= listUniqueIds.size) {

            Log.i(
                "Sync",
                "Data Step 4 UploadItemsToServer The End Page And Return newTimespan=$newTimespan"
            )

            //只要有一次HTTP请求完毕 所有日程项没有上传成功 有异常
            if (nuploadCount != listUniqueIds.size) {

                // nuploadCount counts reply entries that matched a local item, not items sent, so
                // an item left out of a page or a short reply list makes the totals differ.
                SyncError(ESyncError.uploadCountDiff)

            } else { //本次服务全部上传完毕成功

                uploadCount = nuploadCount

                // Cleared only after the counts match, so a failed upload leaves the queued ids in
                // place.
                mUploadList.clear()

                CompleteTask()
            }

            return
        }

        Log.i(
            "Sync",
            "Data Step 4 UploadItemsToServer newTimespan=" + newTimespan + " Left Count = "
                    + (listUniqueIds.size - tSkip) + " Page = " + page
        )

        /*--------------------------------------------
		//
		//更新同步步骤
		//
		-------------------------------------------*/
        syncStep = ESyncStep.uploadItems

        //上传单次分页提交的UniqueId字段
        val mPostUniqueIds: MutableList<String> = ArrayList()

        //通过分页来计算获取需要POST到服务器的更新项列表
        for (i in tSkip until tSkip + uploadPageMaxCount) {

            //单次分页提交上限已经超上限了
            if (i >= listUniqueIds.size) break
            mPostUniqueIds.add(listUniqueIds[i])
        }

        /*--------------------------------------------
		//
		//循环填充需要更新项List
		//
		-------------------------------------------*/

        val url: String = super.GetFullStepUrl("sync/upload")

        // The device id is read once per page and set on every item of that page.
        val deviceId: String = AppInfo.getAndroidDeviceId()

        val uploadJsonList: MutableList<String> = ArrayList()

        for (item in mPostUniqueIds) {

            // Items are read from the database when their page is built, so the upload sends the
            // stored state at that moment, including any download saved earlier in this session;
            // ids no longer found are left out of the request.
            val oItem: item_table =
                CalendarLogicService.oData.GetCalendarItemByUniqueId(item) ?: continue

            val sendJsonReq: DataUploadJsonReq = DataUploadJsonReq()

            sendJsonReq.sDeviceID = deviceId
            sendJsonReq.uType = 0
            sendJsonReq.sUniqueID = oItem.it_unique_id
            sendJsonReq.lnItemId = oItem.it_id
            sendJsonReq.lnUserId = oItem.u_id
            sendJsonReq.lnProjectId = oItem.pj_id
            sendJsonReq.sBgColor = oItem.it_bgcolor ?: ""

            val it_content: String = oItem.it_content ?: ""
            // Content and app info are percent-encoded as UTF-8, the counterpart of the URLDecoder
            // calls on download; dates are sent as stored.
            sendJsonReq.sContent = URLEncoder.encode(it_content, "UTF-8")

            val it_appinfo: String = oItem.it_appinfo ?: ""
            sendJsonReq.sAppInfo = URLEncoder.encode(it_appinfo, "UTF-8")

            sendJsonReq.sCDate = oItem.it_cdate
            sendJsonReq.sMDate = oItem.it_mdate
            sendJsonReq.nSTime = oItem.it_stime

            val postJsonData: String = Gson().toJson(sendJsonReq)
            // Each item travels as its own JSON string inside the upload request, so the body
            // holds JSON text nested in JSON.
            uploadJsonList.add(postJsonData)
        }

        var endSession: String? = null

        //最后一页需要额外填充上结束会话标识字段
        if ((tSkip + uploadPageMaxCount) < listUniqueIds.size) {
            // Only the last page carries the endsession- prefix. With a page size of 50, 120 ids
            // mark page 2 (tSkip 100, and 150 is not below 120), while exactly 100 ids mark page
            // 1, since 50 + 50 is not below 100.
            endSession = super.sessionId
        } else {
            endSession = "endsession-" + super.sessionId
        }

        val params: DataUploadReq = DataUploadReq(super.clientName, "server2", endSession, uploadJsonList)
        val postData: String = Gson().toJson(params)
        val requestBody: RequestBody =
            postData.toRequestBody("application/json".toMediaTypeOrNull())

        //1.2 OkHttpClient
        val client: OkHttpClient = OkHttpClient.Builder().build()
        val cookie: String? = LoginService.cookie

        var data: VData<DataUploadReponce?>? = null
        if (null != cookie) {
            val request: Request = Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", AppInfo.getUserAgent())
                .post(requestBody)
                .addHeader(
                    "cookie", cookie
                )
                .build()

            //1.3 send request and read json
            try {

                val lib: Type = object : TypeToken<VData<DataUploadReponce?>?>() {}.getType()
                val response: Response = client.newCall(request).execute()
                val responseBody: ResponseBody? = response.body
                val jsonString: String? = responseBody?.string()

                if (null != jsonString) {

                    try {

                        data = Gson().fromJson(jsonString, lib)

                        if (null != data) {

                            //most normal return
                            if (data.result == 1) {
                                nHttpRquestResult = 1
                            } else {

                                val serverError = ESyncError.serverError
                                serverError.errorId = data.errorid
                                SyncError(serverError)
                                return
                            }

                        } else { //data is null
                            SyncError(ESyncError.emptyVData)
                            return

                        }


                    } catch (e: JsonSyntaxException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: JsonParseException) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    } catch (e: Exception) {
                        SyncError(ESyncError.jsonCreate)
                        return
                    }

                } else {
                    SyncError(ESyncError.netResponse)
                    return
                    //response error
                }

            } catch (e: IOException) {
                SyncError(ESyncError.netResponse)
                return
            }

        } else {
            SyncError(ESyncError.netResponse)
            return
        }

        if (nHttpRquestResult == 1) {

            // As in the other steps, a success reply without vdata stops the upload with no
            // further call.
            val uploadResponce = data!!.vdata ?: return

            //同样是更新items的时间戳
            val responceList = uploadResponce.list

            if (null != responceList) {

                //更新本地数据时间戳到服务器返回的更新缓存表的时间戳
                for (djo in responceList) {

                    // Reply entries without a unique id, or whose item is gone locally, are
                    // ignored and not counted.
                    val uniqueId: String = djo.cd_unique_id ?: continue

                    val item = CalendarLogicService.oData.GetCalendarItemByUniqueId(
                        uniqueId
                    )

                    if (null == item) continue

                    //前后端时间戳必须相等 不能一方的时间戳变了而另一方的没更新
                    item.it_stime = djo.cd_mdtoken!!
                    // The mark is cleared with setToDefault as on download, and update(item.id)
                    // writes the new it_stime and flag back to the same row. A reply entry without
                    // cd_mdtoken throws at the assignment above and ends the sync through step 2's
                    // jsonCreate2 handler.
                    item.it_mtime = false
                    item.setToDefault("it_mtime")

                    item.update(item.id)

                    //上传记录计数器数量增加
                    nuploadCount++
                }
            }
            // The reply timestamp is handed to the next call, which merges it into newTimespan
            // before deciding whether more pages remain.
            UploadItemsToServer(
                listUniqueIds,
                uploadResponce.timestamp,
                page + 1,
                nuploadCount
            ) //递归调用
        }
    }


    //begin upload items to server
    private fun BeginUploadItems() {

        //根据之前筛选出需要提交的unique id提交并更新本地
        if (null == syncHistoryUniqueId && mUploadList.isNotEmpty()) UploadItemsToServer(mUploadList)
    }

    /**
     * Downloads history packages for the given ids with flag 2, so the download count check is
     * skipped. Step 2 calls it for a history sync, where BeginUploadItems later sends nothing, so
     * uploadCount is set to 0 first. With an empty list, the download part completes at once with
     * zero.
     */
    fun HistoryListDownload(
        listHistoryUniqueIds: List<String>
    ) {
        uploadCount = 0
        if (listHistoryUniqueIds.size > 0) {
            //直接对本地的历史记录下载包更新本地
            DownloadItemsFromServer(listHistoryUniqueIds, 0, 0, 2)
        } else {

            downloadCount = 0

            CompleteTask()
        }
    }
}
