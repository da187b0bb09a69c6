/*
 * Holds at most one subscription socket at a time. Init opens one only when none is held, and
 * every listener callback first checks that the socket it came from is still the held one, so
 * events from a closed or replaced socket are ignored. lost clears the socket, and it posts
 * connectNet(false) only if onOpen had set connected, so a socket that fails before opening posts
 * nothing. After a loss nothing reconnects by itself until Init is called again. Uninit closes the
 * socket and runs the same loss step at once.
 */
package com.zalnenix.www.message

import com.google.gson.JsonParser
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.logic.account.LoginService
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import java.io.IOException

/**
 * The client of the notification server (UrlGlobal.getNotificationHost()). Init subscribes with a
 * WebSocket on its "sub" path, with the same client fields as the "pub" path; each message the
 * server sends, {"command": <name>, "data": <value>}, whose name is one of the notification*
 * message types, is posted on EventBus with its value. Opening and losing the connection post
 * connectNet (true/false). responseCommand publishes the app's reply through the "pub" path.
 */
object MessageService {
    /**
     * The WebSocket and the publish calls share this one client.
     */
    private val client = OkHttpClient()
    /**
     * Null before Init and after any loss. Init, onOpen and lost read and write it under the
     * MessageService monitor.
     */
    private var socket: WebSocket? = null
    private var connected = false

    /**
     * onOpen locks the same monitor, so if it runs before newWebSocket returns, it waits until
     * socket is assigned and its identity check then sees the new socket.
     */
    @Synchronized
    fun Init() {
        if (socket != null) return
        val request = Request.Builder().url(subUrl()).build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(MessageService) {
                    // A socket that has already been lost or replaced cannot mark the service
                    // connected.
                    if (webSocket !== socket) return
                    connected = true
                    EventBus.getDefault().post(MessageEvent(EMessageType.connectNet).put(true))
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (webSocket === socket) dispatch(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
        })
    }

    fun Uninit() {
        val s = socket ?: return
        s.close(1000, null)
        // lost is called at once rather than waiting for onClosed, so socket is cleared and
        // connectNet(false) is posted now; the later onClosed finds another or null socket and
        // returns.
        lost(s)
    }

    fun IsConnected(): Boolean = connected

    fun responseCommand(json: String) {
        // The reply JSON is URL-encoded into the pub URL and sent as an asynchronous GET; the
        // response is closed unread.
        val request = Request.Builder().url(UrlGlobal.getNotificationPubUrl(URLEncoder.encode(json, "UTF-8"))).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    @Synchronized
    private fun lost(webSocket: WebSocket) {
        if (webSocket !== socket) return
        socket = null
        // connected is true only after onOpen, so each opened connection posts false once.
        if (connected) {
            connected = false
            EventBus.getDefault().post(MessageEvent(EMessageType.connectNet).put(false))
        }
    }

    private fun dispatch(text: String) {
        val message = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            return
        }
        // A message is dropped if it has no primitive command, or if the command names no
        // EMessageType starting with "notification"; for example {"command":"connectNet"} is
        // dropped.
        val command = message.get("command")?.takeIf { it.isJsonPrimitive }?.asString ?: return
        val type = EMessageType.values().firstOrNull { it.name == command && it.name.startsWith("notification") } ?: return
        val event = MessageEvent(type)
        val data = message.get("data")
        // Only primitive data is attached: a boolean, a number read as Int (2.5 becomes 2), or
        // otherwise a string. An object, array or missing data posts the event with no value.
        if (data != null && data.isJsonPrimitive) {
            val value = data.asJsonPrimitive
            when {
                value.isBoolean -> event.put(value.asBoolean)
                value.isNumber -> event.put(value.asInt)
                else -> event.put(value.asString)
            }
        }
        EventBus.getDefault().post(event)
    }

    /**
     * uname and pcname are URL-encoded, and a logged-out user sends an empty uname; version and
     * cid go in unencoded.
     */
    private fun subUrl(): String = String.format("%s/sub?uname=%s&pcname=%s&client=android&version=%s&cid=%s",
        UrlGlobal.getNotificationHost(),
        URLEncoder.encode(LoginService.userName ?: "", "UTF-8"),
        URLEncoder.encode(AppInfo.getGetUserName(), "UTF-8"),
        AppInfo.getFullVersion(),
        AppInfo.getAndroidUniqueId()
    )
}
