/*
 * Stand-in for the sync server (the data hosts: data, data1, data2, ...), a small working
 * replacement built with the tests. Per user (the cookie the requests carry) it keeps the day notes
 * and the events uploaded, each with the server time it was stored at, and each note's every
 * uploaded version (its history, until deleted), and answers the data and event sync paths from
 * what it keeps, in the shapes of sync/net/protocol. It knows users by cookie only, so the events
 * it sends carry no u_mid.
 */
package stubserver

import com.google.gson.Gson
import com.zalnenix.www.sync.net.protocol.DataDeleteHistoryReponce
import com.zalnenix.www.sync.net.protocol.DataDeleteHistoryReq
import com.zalnenix.www.sync.net.protocol.DataDownloadItemCurDataReponce
import com.zalnenix.www.sync.net.protocol.DataDownloadItemFullDataReponce
import com.zalnenix.www.sync.net.protocol.DataDownloadItemJsonDataReponce
import com.zalnenix.www.sync.net.protocol.DataDownloadItemReponce
import com.zalnenix.www.sync.net.protocol.DataDownloadReponce
import com.zalnenix.www.sync.net.protocol.DataDownloadReq
import com.zalnenix.www.sync.net.protocol.DataQueryIndexItemReponce
import com.zalnenix.www.sync.net.protocol.DataQueryIndexReponce
import com.zalnenix.www.sync.net.protocol.DataQueryIndexReq
import com.zalnenix.www.sync.net.protocol.DataUploadItemReponce
import com.zalnenix.www.sync.net.protocol.DataUploadReponce
import com.zalnenix.www.sync.net.protocol.DataUploadReq
import com.zalnenix.www.sync.net.protocol.EventDownloadItemReponce
import com.zalnenix.www.sync.net.protocol.EventDownloadReponce
import com.zalnenix.www.sync.net.protocol.EventDownloadReq
import com.zalnenix.www.sync.net.protocol.EventQueryIndexItemReponce
import com.zalnenix.www.sync.net.protocol.EventQueryIndexReponce
import com.zalnenix.www.sync.net.protocol.EventQueryIndexReq
import com.zalnenix.www.sync.net.protocol.EventUploadItemReponce
import com.zalnenix.www.sync.net.protocol.EventUploadJsonReq
import com.zalnenix.www.sync.net.protocol.EventUploadReponce
import com.zalnenix.www.sync.net.protocol.EventUploadReq
import com.zalnenix.www.sync.net.protocol.ServerInfoReponce
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import stubserver.StandInServer.Companion.vdata

class SyncArea : Area {
    class Note(val cdate: String?) {
        var current: DataDownloadItemJsonDataReponce? = null
        var mdtoken = 0
        val history = mutableListOf<DataDownloadItemJsonDataReponce>()
    }

    class User {
        val notes = LinkedHashMap<String, Note>()
        /** By e_cid; e_mid and e_last_time are the server's. */
        val events = LinkedHashMap<String, EventUploadJsonReq>()
    }

    private val users = mutableMapOf<String, User>()
    private val gson = Gson()
    private var clock = 0
    private var lastEventId = 0

    /** The server time of a change: seconds, and always later than the one before. */
    private fun tick() = maxOf(clock + 1, (System.currentTimeMillis() / 1000).toInt()).also { clock = it }

    private inline fun <reified T> read(json: String): T = gson.fromJson(json, T::class.java)

    @Synchronized
    override fun answer(host: String, path: String, request: RecordedRequest): MockResponse? {
        val srvno = Regex("data(\\d*)").matchEntire(host)?.groupValues?.get(1) ?: return null
        val cookie = request.getHeader("cookie") ?: return vdata(null, 401, "not logged in")
        val user = users.getOrPut(cookie) { User() }
        val body = request.body.readUtf8()
        return when (path) {
            "sync/server/info", "api/event/sync/info" ->
                vdata(ServerInfoReponce().apply { this.srvno = srvno.toIntOrNull() ?: 0; sync = clock })
            "sync/index" -> {
                val req = read<DataQueryIndexReq>(body)
                vdata(DataQueryIndexReponce().apply {
                    timestamp = clock
                    list = user.notes.filter { (id, note) -> note.mdtoken > req.cd_mdtoken_min && (req.jid.isEmpty() || id in req.jid) }
                        .map { (id, note) -> DataQueryIndexItemReponce().apply { cd_unique_id = id; cd_cdate = note.cdate; cd_mdtoken = note.mdtoken } }
                })
            }
            "sync/download" -> {
                val req = read<DataDownloadReq>(body)
                vdata(DataDownloadReponce().apply {
                    list = req.jid.mapNotNull { id ->
                        val note = user.notes[id] ?: return@mapNotNull null
                        DataDownloadItemReponce().apply {
                            cd_mid = id; cd_unique_id = id; cd_cdate = note.cdate; cd_mdtoken = note.mdtoken
                            if (req.history == 0) {
                                cd_data_curr = DataDownloadItemCurDataReponce().apply { it_unique_id = id; json_data = note.current }
                            } else {
                                cd_data_full = DataDownloadItemFullDataReponce().apply { list = note.history.toList() }
                            }
                        }
                    }
                })
            }
            "sync/upload" -> {
                val req = read<DataUploadReq>(body)
                val items = req.jdata.map { json ->
                    val item = read<DataDownloadItemJsonDataReponce>(json)
                    val id = item.sUniqueID ?: ""
                    val note = user.notes.getOrPut(id) { Note(item.sCDate) }
                    item.nSTime = tick()
                    note.current = item
                    note.mdtoken = item.nSTime
                    note.history += item
                    DataUploadItemReponce().apply { cd_unique_id = id; cd_mdtoken = item.nSTime; u_id = item.lnUserId; pj_id = item.lnProjectId; result = 1 }
                }
                vdata(DataUploadReponce().apply { timestamp = clock; list = items })
            }
            "sync/delhistory" -> {
                val req = read<DataDeleteHistoryReq>(body)
                req.jid.forEach { user.notes[it]?.history?.clear() }
                vdata(req.jid.map { DataDeleteHistoryReponce() })
            }
            "api/event/index" -> {
                val req = read<EventQueryIndexReq>(body)
                val changed = user.events.values.filter { (it.e_last_time ?: 0) > req.timestamp }
                vdata(EventQueryIndexReponce().apply {
                    timestamp = clock
                    count = changed.size
                    list = changed.map { e -> EventQueryIndexItemReponce().apply { e_cid = e.e_cid; e_mid = e.e_mid; e_last_time = e.e_last_time ?: 0 } }
                })
            }
            "api/events" -> {
                val req = read<EventUploadReq>(body)
                val items = req.edata.map { json ->
                    val event = read<EventUploadJsonReq>(json)
                    val kept = user.events[event.e_cid ?: ""]
                    event.id = kept?.id ?: ++lastEventId
                    event.e_mid = kept?.e_mid ?: "ev${event.id}"
                    event.e_last_time = tick()
                    user.events[event.e_cid ?: ""] = event
                    EventUploadItemReponce().apply { e_cid = event.e_cid; e_mid = event.e_mid; e_type = event.e_type; e_last_time = event.e_last_time ?: 0 }
                }
                vdata(EventUploadReponce().apply { timestamp = clock; list = items })
            }
            "api/event/list" -> {
                val req = read<EventDownloadReq>(body)
                vdata(EventDownloadReponce().apply {
                    list = user.events.values.filter { it.e_mid in req.emid }.map { read<EventDownloadItemReponce>(gson.toJson(it)) }
                })
            }
            else -> null
        }
    }
}
