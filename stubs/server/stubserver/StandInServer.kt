/*
 * Stand-in for the app's servers (account, pay, sync, update, holidays, notification, log): it is
 * built with the tests, not into the app. It runs okhttp's MockWebServer on this machine's loopback,
 * and start() points UrlGlobal's server setting (the system property "zalnenix.server") at it, so a
 * host such as https://api-account.planner-notes.example is reached as <base>/api-account/...
 * Each part of the servers is an Area that answers its own paths from what it keeps.
 * One MockWebServer serves the whole test run at one address, so clients that read the setting
 * once (the Retrofit factories are singletons that outlive a test class) reach each later test's
 * areas too; after shutdown() it drops every connection, as a stopped server would.
 */
package stubserver

import com.google.gson.Gson
import com.zalnenix.www.base.data.VData
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

/** One part of the servers: answers a request to [host] (the host's first label) and [path], or null. */
interface Area {
    fun answer(host: String, path: String, request: RecordedRequest): MockResponse?
}

class StandInServer {
    val areas = mutableListOf<Area>()

    private fun dispatch(request: RecordedRequest): MockResponse {
        val parts = request.requestUrl!!.encodedPath.trimStart('/').split("/", limit = 2)
        val path = parts.getOrElse(1) { "" }.trimEnd('/')
        return areas.firstNotNullOfOrNull { it.answer(parts[0], path, request) }
            ?: MockResponse().setResponseCode(404)
    }

    fun start(): StandInServer {
        current = this
        System.setProperty(SETTING, server.url("/").toString())
        return this
    }

    fun shutdown() {
        if (current === this) current = null
        System.clearProperty(SETTING)
    }

    companion object {
        const val SETTING = "zalnenix.server"
        val gson = Gson()
        @Volatile private var current: StandInServer? = null

        private val server: MockWebServer by lazy {
            MockWebServer().apply {
                dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest): MockResponse =
                        current?.dispatch(request) ?: MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)

                    override fun peek(): MockResponse =
                        if (current == null) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else super.peek()
                }
                start(InetAddress.getLoopbackAddress(), 0)
            }
        }

        fun json(body: Any?): MockResponse =
            MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

        /** A VData body: result 1 when errorid is 0, else 0 with the error. */
        fun vdata(vdata: Any?, errorid: Int = 0, errordesc: String? = null): MockResponse =
            json(VData(if (errorid == 0) 1 else 0, errorid, errordesc, vdata))
    }
}
