/*
 * Stand-in for the update server and the log servers (install, start), built with the tests. The
 * update host answers the text a test gives it (none given: 404); the log hosts take what is sent.
 * Every request to these hosts is kept in `received` as "<host>/<path>?<query>".
 */
package stubserver

import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class UpdateLogArea : Area {
    var update: String? = null
    val received = CopyOnWriteArrayList<String>()

    override fun answer(host: String, path: String, request: RecordedRequest): MockResponse? {
        if (host != "update" && host != "install" && host != "start") return null
        received += "$host/$path?${request.requestUrl?.query}"
        if (host != "update") return MockResponse()
        return update?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
    }
}
