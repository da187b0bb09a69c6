/*
 * Runs the calendar-event part of a sync as a chain of blocking HTTP POST steps: read server info,
 * read the server's event index since the last sync timestamp, then compare that index with local
 * events to choose what to upload and what to download. Each step builds a Gson JSON body, sends
 * it with OkHttp and the login cookie, and unwraps a VData envelope in which result 1 means
 * success; every failure goes to SyncBase's SyncError. Uploads and downloads page through their id
 * lists by recursion, carrying a running count that must equal the list size on the last call.
 * State shared with the base class includes syncStep, workServerId, newTimespan, uploadCount and
 * downloadCount.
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
import com.zalnenix.www.base.ext.UrlEncodeUntil
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.EEventType
import com.zalnenix.www.logic.model.event_table
import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.ESyncStep
import com.zalnenix.www.sync.module.ESyncType
import com.zalnenix.www.sync.net.protocol.EventDownloadReponce
import com.zalnenix.www.sync.net.protocol.EventDownloadReq
import com.zalnenix.www.sync.net.protocol.EventQueryIndexItemReponce
import com.zalnenix.www.sync.net.protocol.EventQueryIndexReponce
import com.zalnenix.www.sync.net.protocol.EventQueryIndexReq
import com.zalnenix.www.sync.net.protocol.EventUploadJsonReq
import com.zalnenix.www.sync.net.protocol.EventUploadReponce
import com.zalnenix.www.sync.net.protocol.EventUploadReq
import com.zalnenix.www.sync.net.protocol.ServerInfoReponce
import com.zalnenix.www.sync.net.protocol.ServerInfoReq
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.URLDecoder
import java.net.URLEncoder

class SyncEventService: SyncBase() {

    /**
     * Entry point for an event sync: resets the base state, marks the step and type, then runs the
     * whole chain synchronously from step 1; uniqueId is not used here.
     */
    override fun ThreadStartSync(uniqueId: String?) {
        Log.i("Sync","SyncEventService::ThreadStartSync")
        super.Clear()
        syncStep= ESyncStep.queryIndex
        type= ESyncType.event
        QueryServerInfoFromServer(UrlGlobal.getDataHost()+"api/event/sync/info")
    }

    /**
     * Stopping is reported through the same SyncError path as a userStop error; nothing in this
     * method cancels a request that is already running.
     */
    override fun ThreadStopSync() {
        SyncError(ESyncError.userStop)
    }

    /**
     * Step 1 asks the server for its info; on success it stores srvno and calls step 2 directly,
     * so every later step runs inside this call.
     */
    private fun QueryServerInfoFromServer(sUrl: String){
        Log.i("Sync","Event Step 1 QueryServerInfoFromServer Begin")
        // responce and error are filled inside the block and checked after it; each path in the
        // block sets at most one of them, and when result is 1 with a null vdata, neither is set.
        var responce:ServerInfoReponce?=null
        var error:ESyncError?=null
        run {
            val reqDataJson=Gson().toJson(ServerInfoReq(clientName))
            val requestBody: RequestBody = reqDataJson.toRequestBody("application/json".toMediaTypeOrNull())
            // A new OkHttpClient is built for each request; execute() below blocks the calling
            // thread until the response arrives.
            val client = OkHttpClient.Builder().build()
            val cookie = LoginService.cookie
            // A missing login cookie is reported as netResponse, and the cookie?.let below then
            // skips the request entirely.
            if (cookie == null) {
                error=ESyncError.netResponse
            }
            cookie ?.let{
                // The default User-Agent is replaced with the app's own, and the login cookie is
                // sent as a raw cookie header.
                val request = Request.Builder().url(sUrl)
                    .removeHeader("User-Agent").addHeader("User-Agent", AppInfo.getUserAgent())
                    .post(requestBody)
                    .addHeader("cookie", it)
                    .build()
                try {
                    val response = client.newCall(request).execute()
                    val type = object : TypeToken<VData<ServerInfoReponce>>() {}.type
                    // Reading the body happens inside the try, so an IOException while reading it
                    // is also mapped to netResponse; a null body is treated the same way.
                    val responseData=response.body?.string()
                    if (responseData==null){
                        error=ESyncError.netResponse
                    } else{
                        try {
                            val vData= Gson().fromJson<VData<ServerInfoReponce>>(responseData, type)
                            if (vData==null){
                                error=ESyncError.emptyVData
                            } else{
                                // Only result 1 counts as success; any other value becomes
                                // serverError, with the server's errorid stored on that value
                                // before it is reported.
                                if (vData.result==1){
                                    responce=vData.vdata
                                }else{
                                    val err=ESyncError.serverError
                                    err.errorId= vData.errorid
                                    error=err
                                }
                            }
                        }catch (ex: JsonSyntaxException){
                            error=ESyncError.jsonCreate
                        }catch (ex: JsonParseException){
                            error=ESyncError.jsonCreate
                        }catch (ex: Exception){
                            error=ESyncError.jsonCreate
                        }
                    }
                }catch (ex:IOException){
                    error=ESyncError.netResponse
                }
            }
        }
        // Because QueryIndexesFromServer runs the rest of the sync before returning, an exception
        // thrown anywhere in the later steps is caught here and reported as jsonCreate2.
        responce ?.let {
            try{
                workServerId=it.srvno
                QueryIndexesFromServer(GetFullStepUrl("api/event/index"))
            }catch (ex:Exception){
                super.SyncError(ESyncError.jsonCreate2)
            }
        }
        error ?.let {
            super.SyncError(it)
        }
    }

    /**
     * Step 2 fetches the server's event index since the last synced timestamp, then runs the
     * upload diff and then the download diff on it.
     */
    private fun QueryIndexesFromServer(sUrl: String){
        Log.i("Sync","Event Step 2 StartSync _QueryIndexesFromServer Begin")
        var responce:EventQueryIndexReponce?=null
        var error:ESyncError?=null
        syncStep=ESyncStep.queryIndex
        run {
            // SyncServiceDB.lastSyncEventTimestamp limits the index to entries the server
            // considers newer than the previous sync.
            val reqData=EventQueryIndexReq(clientName, SyncServiceDB.lastSyncEventTimestamp)
            val reqDataJson=Gson().toJson(reqData)
            val requestBody: RequestBody = reqDataJson.toRequestBody("application/json".toMediaTypeOrNull())
            val client = OkHttpClient.Builder().build()
            val cookie = LoginService.cookie
            if (cookie == null) {
                error=ESyncError.netResponse
            }
            cookie ?.let{
                val request = Request.Builder().url(sUrl)
                    .removeHeader("User-Agent").addHeader("User-Agent", AppInfo.getUserAgent())
                    .post(requestBody)
                    .addHeader("cookie", it)
                    .build()
                try {
                    val response = client.newCall(request).execute()
                    val type = object : TypeToken<VData<EventQueryIndexReponce>>() {}.type
                    val responseData=response.body?.string()
                    if (responseData==null){
                        error=ESyncError.netResponse
                    } else{
                        try {
                            val vData= Gson().fromJson<VData<EventQueryIndexReponce>>(responseData, type)
                            if (vData==null){
                                error=ESyncError.emptyVData
                            } else{
                                if (vData.result==1){
                                    responce=vData.vdata
                                }else{
                                    val err=ESyncError.serverError
                                    err.errorId= vData.errorid
                                    error=err
                                }
                            }
                        }catch (ex: JsonSyntaxException){
                            error=ESyncError.jsonCreate
                        }catch (ex: JsonParseException){
                            error=ESyncError.jsonCreate
                        }catch (ex: Exception){
                            error=ESyncError.jsonCreate
                        }
                    }
                }catch (ex:IOException){
                    error=ESyncError.netResponse
                }
            }
        }
        // The server timestamp goes into newTimespan before any upload; if the index list is null,
        // neither diff runs.
        responce ?.let {
            super.newTimespan=it.timestamp
            it.list ?.let { listResponce->
                DiffIndexListUpload(listResponce)
                // This runs only after the upload branch has fully returned, because every page is
                // a blocking call; each branch finishes with its own CompleteTask or SyncError, so
                // CompleteTask can run twice in one sync.
                DiffIndexListDownload(listResponce)
            }
        }
        error ?.let {
            super.SyncError(it)
        }
    }

    /**
     * Builds the list of local unique ids to upload by comparing each local event with the server
     * index entry that has the same e_cid.
     */
    private fun DiffIndexListUpload(listResponce:List<EventQueryIndexItemReponce>){
        val listUpload=ArrayList<String>()
        val dictResponce=LinkedHashMap<String,EventQueryIndexItemReponce>()
        for( responceItem in listResponce ){
            // Entries without e_cid are skipped; if two entries share an e_cid, the later one
            // wins.
            responceItem.e_cid ?.let{ eCId ->
                dictResponce[eCId]=responceItem
            }
        }
        // Upload local events that were never synced (stime 1) or are newer than the server copy
        for( eventUniqueId in CalendarLogicService.oEvent.GetCalendarEventUniqueIds() ){
            // An event with ev_stime 1 is always uploaded. Otherwise it is uploaded only when the
            // server knows it and the local time is newer, e.g. local 500 against server 400
            // uploads, while 400 against 500 leaves it to the download diff. Events that are
            // neither 1 nor in the index are not uploaded.
            val CalendarEventItem= CalendarLogicService.oEvent.GetCalendarEventByUniqueId(eventUniqueId)
            CalendarEventItem ?.let { calendarEventItem ->
                if (1==calendarEventItem.ev_stime){
                    listUpload.add(eventUniqueId)
                }else{
                    dictResponce[eventUniqueId] ?.let{ responceItem ->
                        if (calendarEventItem.ev_stime > responceItem.e_last_time ){
                            listUpload.add(eventUniqueId)
                        }
                    }
                }
            }
        }
        // With nothing to upload, the count is set to 0 and the upload branch completes at once.
        if (listUpload.size>0){
            UploadItemsToServer(listUpload)
        } else{
            uploadCount=0
            CompleteTask()
        }
    }

    /**
     * Builds the list of server e_mid ids to fetch; unlike the upload list, it holds server ids,
     * not local unique ids.
     */
    private fun DiffIndexListDownload(listResponce:List<EventQueryIndexItemReponce>){
        val listDownload=ArrayList<String>()
        for (responceItem in listResponce){
            // Index entries missing either e_cid or e_mid cannot be matched or fetched, so they
            // are skipped.
            val eventUniqueId = responceItem.e_cid ?: continue
            val eMid = responceItem.e_mid ?: continue
            var isExist=false
            val CalendarEventItem= CalendarLogicService.oEvent.GetCalendarEventByUniqueId(eventUniqueId)
            CalendarEventItem ?.let { calendarEventItem ->
                isExist=true
                // A local event with ev_stime 1 is never overwritten by a download, even when the
                // server time is newer, because it is still pending upload.
                if (1!=calendarEventItem.ev_stime){
                    if (responceItem.e_last_time > calendarEventItem.ev_stime ){
                        listDownload.add(eMid)
                    }
                }
            }
            // Events the server has and the device lacks are always downloaded.
            if(!isExist){
                listDownload.add(eMid)
            }
        }
        if (listDownload.size>0){
            DownloadItemsFromServer(listDownload)
        } else{
            downloadCount=0
            CompleteTask()
        }
    }

    /**
     * Uploads one page per call and recurses for the next. Pages start at uploadPageMaxCount times
     * _Page; if the page size were 20, 45 ids would give pages 0 to 19, 20 to 39 and 40 to 44, and
     * the call for page 3 starts at 60, which is past the end, so it runs the final count check.
     */
    private fun UploadItemsToServer(listUpload:List<String>, timestamp: Int?=null, _Page:Int=0, _UploadCount:Int=0){
        val iBegin=uploadPageMaxCount*_Page
        // This local count shadows the uploadCount field, which is written only once the last page
        // has been confirmed.
        var uploadCount=_UploadCount
        val listUploadTmp=ArrayList<String>()
        // The timestamp passed in from the previous page's response raises newTimespan only if it
        // is larger; a null newTimespan compares as 0.
        timestamp?.let {
            if (it > (newTimespan ?: 0)){
                newTimespan=it
            }
        }
        if (iBegin >= listUpload.size ){
            Log.i("Sync","Event Step 3 UploadItemsToServer The End Page And Return")
            // The count grows only for local events updated from server replies, so ids whose
            // event has disappeared locally, or that the server does not echo back, make the
            // totals differ and end in uploadCountDiff.
            if (uploadCount != listUpload.size){
                super.SyncError(ESyncError.uploadCountDiff)
            } else{
                this.uploadCount=uploadCount
                CompleteTask()
            }
            return
        }
        Log.i("Sync","Event Step 3 UploadItemsToServer Left Count = ${listUpload.size - iBegin} Page = ${_Page}")
        syncStep= ESyncStep.uploadItems
        var i=iBegin
        val iEnd=iBegin+uploadPageMaxCount
        // Copies at most one page of ids, stopping early at the end of the list.
        while (i<iEnd){
            if (i>=listUpload.size) break
            listUploadTmp.add(listUpload[i])
            i++
        }
        val sUrl=GetFullStepUrl("api/events")
        var responce:EventUploadReponce?=null
        var error:ESyncError?=null
        run{
            val listData=ArrayList<String>()
            // Each event is serialized to its own JSON string, and these strings are then embedded
            // as a list inside the outer request; ids with no local event are skipped without
            // error.
            for (item in listUploadTmp){
                val CalendarEventItem= CalendarLogicService.oEvent.GetCalendarEventByUniqueId(item)
                CalendarEventItem ?.let { event->
                    val reqData=EventUploadJsonReq()
                    reqData.e_cid = event.ev_unique_id
                    reqData.e_mid = event.ev_mid
                    // Content, recurrence and reminder are URL-encoded as UTF-8; a null reminder
                    // is sent as an empty string instead of being encoded.
                    reqData.e_contents = URLEncoder.encode(event.ev_content, "UTF-8")
                    reqData.e_type = event.ev_type
                    reqData.e_date = event.ev_date
                    reqData.e_start = event.ev_start_date
                    reqData.e_end = event.ev_end_date
                    reqData.e_recurrence = URLEncoder.encode(event.ev_recurrence, "UTF-8")
                    reqData.e_info = event.ev_info
                    reqData.e_reminder = if(event.ev_reminder == null) "" else URLEncoder.encode(event.ev_reminder, "UTF-8")
                    reqData.e_status = event.ev_status
                    reqData.created_at = event.ev_cdate
                    reqData.updated_at = event.ev_mdate
                    reqData.e_last_time = event.ev_stime
                    val reqDataJson=Gson().toJson(reqData)
                    listData.add(reqDataJson)
                }
            }
            run{
                val reqData=EventUploadReq(clientName,"server2",listData)
                val reqDataJson=Gson().toJson(reqData)
                val requestBody: RequestBody = reqDataJson.toRequestBody("application/json".toMediaTypeOrNull())
                val client = OkHttpClient.Builder().build()
                val cookie = LoginService.cookie
                if (cookie == null) {
                    error=ESyncError.netResponse
                }
                cookie?.let {
                    val request = Request.Builder().url(sUrl)
                        .removeHeader("User-Agent").addHeader("User-Agent", AppInfo.getUserAgent())
                        .post(requestBody)
                        .addHeader("cookie", it)
                        .build()
                    try{
                        val response = client.newCall(request).execute()
                        val type = object : TypeToken<VData<EventUploadReponce>>() {}.type
                        val responseData = response.body?.string()
                        if (responseData == null) {
                            error= ESyncError.netResponse
                        } else {
                            try {
                                val vData= Gson().fromJson<VData<EventUploadReponce>>(responseData, type)
                                if (vData==null){
                                    error=ESyncError.emptyVData
                                } else{
                                    if (vData.result==1){
                                        responce=vData.vdata
                                    }else{
                                        val err=ESyncError.serverError
                                        err.errorId= vData.errorid
                                        error=err
                                    }
                                }
                            }catch (ex: JsonSyntaxException){
                                error=ESyncError.jsonCreate
                            }catch (ex: JsonParseException){
                                error=ESyncError.jsonCreate
                            }catch (ex: java.lang.Exception){
                                error=ESyncError.jsonCreate
                            }
                        }
                    }catch (ex:IOException){
                        error=ESyncError.netResponse
                    }
                }
            }
        }
        // Each item the server returns updates the matching local event with the server's
        // e_last_time, e_mid and type, so its ev_stime is no longer 1 and it will not be uploaded
        // again as new.
        responce ?.let {
            it.list?.let { list ->
                for (uploadItem in list){
                    uploadItem.e_cid ?.let { e_cid ->
                        val CalendarEventItem= CalendarLogicService.oEvent.GetCalendarEventByUniqueId(e_cid)
                        CalendarEventItem ?.let { calendarEventItem ->
                            calendarEventItem.ev_stime = uploadItem.e_last_time
                            calendarEventItem.ev_mid = uploadItem.e_mid
                            // A missing server type falls back to EEventType.event.value.
                            calendarEventItem.ev_type = uploadItem.e_type ?: kotlin.run { EEventType.event.value }
                            calendarEventItem.update(calendarEventItem.id)
                            uploadCount++
                        }
                    }
                }
            }
            // The next page is requested with this response's timestamp, so the recursion depth
            // grows with the number of pages.
            UploadItemsToServer(listUpload,it.timestamp,_Page+1,uploadCount)
        }
        error ?.let {
            super.SyncError(it)
        }
    }

    /**
     * Downloads one page of server ids per call, with the same page arithmetic and end-of-list
     * count check as the upload path.
     */
    private fun DownloadItemsFromServer(listDownload:List<String>, _Page:Int=0, _DownloadCount:Int=0){
        val iBegin=downloadPageMaxCount*_Page
        var downloadCount=_DownloadCount
        if (iBegin >= listDownload.size){
            Log.i("Sync","Event Step 4 DownloadItemsFromServer The End Page And Return")
            // The count here is the number of events the server returned, not the number
            // requested, so a server that returns fewer or more items than asked for makes the
            // sync fail at the end.
            if (downloadCount != listDownload.size){
                Log.e("Sync","Event Step 4 Error downloadCountDiff downloadCount=${downloadCount} listCount=${listDownload.size}")
                super.SyncError(ESyncError.downloadCountDiff)
            } else{
                this.downloadCount=downloadCount
                CompleteTask()
            }
            return
        }
        Log.i("Sync","Event Step 4 DownloadItemsFromServer Left Count = ${listDownload.size - iBegin} Page = ${_Page}")
        syncStep= ESyncStep.downloadItems;
        val listDownloadTmp=ArrayList<String>()
        var i:Int=iBegin
        val iEnd:Int=iBegin+downloadPageMaxCount
        while(i<iEnd){
            if (i>=listDownload.size) break
            listDownloadTmp.add(listDownload[i])
            i++
        }
        var responce:EventDownloadReponce?=null
        var error:ESyncError?=null
        val url=super.GetFullStepUrl("api/event/list")
        run{
            // Only the ids for the current page are sent, taken from listDownloadTmp.
            val reqData=EventDownloadReq(clientName,listDownloadTmp)
            val reqDataJson=Gson().toJson(reqData)
            val requestBody: RequestBody = reqDataJson.toRequestBody("application/json".toMediaTypeOrNull())
            val client = OkHttpClient.Builder().build()
            val cookie = LoginService.cookie
            if (cookie == null) {
                error=ESyncError.netResponse
            }
            cookie ?.let{
                val request = Request.Builder().url(url)
                    .removeHeader("User-Agent").addHeader("User-Agent", AppInfo.getUserAgent())
                    .post(requestBody)
                    .addHeader("cookie", it)
                    .build()
                try {
                    val response = client.newCall(request).execute()
                    val type = object : TypeToken<VData<EventDownloadReponce>>() {}.type
                    val responseData=response.body?.string()
                    if (responseData==null){
                        error=ESyncError.netResponse
                    } else{
                        try {
                            val vData= Gson().fromJson<VData<EventDownloadReponce>>(responseData, type)
                            if (vData==null){
                                error=ESyncError.emptyVData
                            } else{
                                if (vData.result==1){
                                    responce=vData.vdata
                                }else{
                                    val err=ESyncError.serverError
                                    err.errorId= vData.errorid
                                    error=err
                                }
                            }
                        }catch (ex: JsonSyntaxException){
                            error=ESyncError.jsonCreate
                        }catch (ex: JsonParseException){
                            error=ESyncError.jsonCreate
                        }catch (ex: Exception){
                            error=ESyncError.jsonCreate
                        }
                    }
                }catch (ex:IOException){
                    error=ESyncError.netResponse
                }
            }
        }
        responce ?.let{
            // Each returned item becomes a new event_table with u_id and pj_id set to 0; content,
            // recurrence and reminder are URL-decoded, with null values decoded as empty strings.
            var events:ArrayList<event_table> = ArrayList()
            it.list ?.let { responceList->
                for (responceItem in responceList){
                    val event = event_table()
                    event.ev_id=responceItem.id
                    event.u_id=0
                    event.pj_id=0
                    event.u_mid=responceItem.u_mid
                    event.ev_mid=responceItem.e_mid
                    event.ev_unique_id=responceItem.e_cid
                    event.ev_date=responceItem.e_date
                    event.ev_content=URLDecoder.decode( responceItem.e_contents ?: "" ,"UTF-8")
                    event.ev_type=responceItem.e_type
                    event.ev_start_date=responceItem.e_start
                    event.ev_end_date=responceItem.e_end
                    event.ev_recurrence=URLDecoder.decode( responceItem.e_recurrence ?: "" ,"UTF-8")
                    event.ev_status=responceItem.e_status
                    event.ev_reminder=URLDecoder.decode( responceItem.e_reminder ?: "" ,"UTF-8")
                    // ev_info goes through UrlEncodeUntil rather than the URLDecoder used for the
                    // other text fields, and stays null when e_info is null.
                    event.ev_info=responceItem.e_info?.let { info -> info.UrlEncodeUntil() }
                    event.ev_cdate=responceItem.created_at
                    event.ev_mdate=responceItem.updated_at
                    // Storing the server's e_last_time as ev_stime makes the two times equal, so
                    // the next index diff neither uploads nor downloads this event unless one side
                    // changes.
                    event.ev_stime=responceItem.e_last_time
                    events.add(event)
                    downloadCount++
                }
            }
            // The whole page is saved in one call before the next page is requested, so pages that
            // were saved stay stored even if a later page fails.
            CalendarLogicService.oEvent.SaveCalendarEvent(events)
            DownloadItemsFromServer(listDownload,_Page+1,downloadCount)
        }
        error ?.let {
            super.SyncError(it)
        }
    }

}
