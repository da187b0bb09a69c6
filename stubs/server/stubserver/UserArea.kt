/*
 * Stand-in for the account service's user paths (a sign-in service, built with the tests), over the
 * users that AccountArea keeps: the user info on the api-user hosts; on the api-account hosts the
 * changes of nickname, password and avatar, and the avatar itself, which the login answer names.
 * A request acts for the user whose uid its cookie names (the avatar upload sends that cookie
 * Base64-encoded as its token).
 */
package stubserver

import com.google.gson.JsonParser
import com.zalnenix.www.base.common.UrlGlobalConst
import java.util.Base64
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import stubserver.StandInServer.Companion.vdata

class UserArea(private val accounts: AccountArea) : Area {
    /** The uid of each user whose info was asked for. */
    val infoRequests = mutableListOf<String>()

    override fun answer(host: String, path: String, request: RecordedRequest): MockResponse? {
        val paths = when {
            host.matches(Regex("api-user\\d*")) -> listOf(UrlGlobalConst.USER_INFO_HOST)
            host.matches(Regex("api-account\\d*")) -> listOf(NICKNAME, PASSWORD, AVATAR)
            else -> return null
        }
        if (AVATAR in paths && path.startsWith("$AVATAR_FILE/")) {
            val avatar = accounts.users.values.firstOrNull { "$AVATAR_FILE/${it.uid}" == path }?.avatar
                ?: return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(avatar))
        }
        if (path !in paths) return null
        val user = user(request) ?: return vdata(null, ERR_NOT_LOGGED_IN, "not logged in")
        return when (path) {
            UrlGlobalConst.USER_INFO_HOST -> {
                infoRequests += user.uid
                vdata(mapOf("info" to mapOf("is_vip" to user.vip, "expiration_time" to user.expiration)))
            }
            NICKNAME -> {
                val nickname = body(request).get("nickname").asString
                when {
                    nickname.isEmpty() -> vdata(null, 10241, "nickname too short")
                    nickname.length > 20 -> vdata(null, 10242, "nickname too long")
                    else -> vdata(emptyMap<String, Any>()).also { user.nickname = nickname }
                }
            }
            PASSWORD -> body(request).run {
                when {
                    get("oldpassword").asString != user.password -> vdata(null, 10292, "wrong old password")
                    get("password").asString.length < 6 -> vdata(null, 10245, "new password too short")
                    else -> vdata(emptyMap<String, Any>()).also { user.password = get("password").asString }
                }
            }
            else -> {
                val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
                MultipartReader(request.body, boundary).use { reader ->
                    generateSequence { reader.nextPart() }
                        .firstOrNull { it.headers["Content-Disposition"]!!.contains("name=\"avatar\"") }
                        ?.let { part -> user.avatar = part.body.readByteArray() }
                }
                if (user.avatar == null) vdata(null, 10260, "no avatar") else vdata(emptyMap<String, Any>())
            }
        }
    }

    /** The user whose uid the request's cookie names. */
    private fun user(request: RecordedRequest): AccountArea.User? {
        val cookie = request.getHeader("cookie")
            ?: request.getHeader("token")?.let { String(Base64.getDecoder().decode(it)) } ?: return null
        val uid = cookie.split(";").map { it.trim().split("=") }.firstOrNull { it[0] == "uid" }?.getOrNull(1)
        return accounts.users.values.firstOrNull { it.uid == uid }
    }

    private fun body(request: RecordedRequest) = JsonParser.parseString(request.body.readUtf8()).asJsonObject

    companion object {
        const val NICKNAME = UrlGlobalConst.USER_CHAGENICKNAME_URL
        const val PASSWORD = UrlGlobalConst.USER_CHAGEPASSWORD_URL
        const val AVATAR = UrlGlobalConst.USER_CHAGEAVATAR_URL
        const val AVATAR_FILE = "avatar"
        const val ERR_NOT_LOGGED_IN = 10201

        /** Where the user's avatar is fetched from: the login answer's u_avatar. */
        fun avatarUrl(host: String, user: AccountArea.User) = System.getProperty(StandInServer.SETTING) + "$host/$AVATAR_FILE/${user.uid}"
    }
}
