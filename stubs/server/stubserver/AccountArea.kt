/*
 * Stand-in for the account service (a sign-in service, built with the tests): it answers the
 * api-account hosts' paths from the requests and from what it keeps. An e-mail gets a register
 * code (kept in registerCodes, so a test reads it), registers with it, and logs in with the password
 * it registered; a retrieve-password code resets that password. A Google login takes the user from
 * the ID token's payload (e-mail, name), a WeChat login from the code WeChat handed the app; either
 * makes the account on its first login. Users are kept by login name (the e-mail; "wechat:<code>"
 * for WeChat), with their password, nickname and uid; a login's cookie carries the uid.
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64
import kotlin.random.Random
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import stubserver.StandInServer.Companion.vdata

class AccountArea : Area {
    class User(val name: String, var password: String?, var nickname: String, val uid: String, val type: Int) {
        /** VIP until [expiration]: only a test makes a user VIP. [avatar] is what UserArea keeps. */
        var vip = false
        var expiration: String? = null
        var avatar: ByteArray? = null
    }

    val users = mutableMapOf<String, User>()
    val registerCodes = mutableMapOf<String, String>()
    val retrieveCodes = mutableMapOf<String, String>()

    override fun answer(host: String, path: String, request: RecordedRequest): MockResponse? {
        if (!host.startsWith("api-account")) return null
        val email = request.requestUrl!!.queryParameter("email")
        return when (path) {
            "api/email/app/register/code" -> code(registerCodes, email!!)
            "api/email/app/retrievepwd/code" ->
                if (email in users) code(retrieveCodes, email!!) else vdata(null, ERR_NO_USER, "no such user")
            "api/email/app/register" -> body(request).run {
                val name = str("username")
                when {
                    name in users -> vdata(null, 10248, "already registered")
                    registerCodes[name] != str("verifycode") -> vdata(null, 10253, "wrong code")
                    else -> {
                        registerCodes.remove(name)
                        users[name] = User(name, str("password"), str("nickname"), "u${users.size + 1}", 1)
                        vdata(emptyMap<String, Any>())
                    }
                }
            }
            "api/email/app/retrievepwd" -> body(request).run {
                val user = users[str("username")]
                when {
                    user == null -> vdata(null, ERR_NO_USER, "no such user")
                    retrieveCodes[user.name] != str("verifycode") -> vdata(null, 10262, "wrong code")
                    else -> {
                        retrieveCodes.remove(user.name)
                        user.password = str("newpassword")
                        vdata(emptyMap<String, Any>())
                    }
                }
            }
            "api/email/app/login" -> body(request).run {
                val user = users[str("username")]
                when {
                    user == null -> vdata(null, ERR_NO_USER, "no such user")
                    user.password != str("password") -> vdata(null, 10229, "wrong password")
                    else -> login(host, user, false)
                }
            }
            "api/google/app/login" -> {
                // The ID token is header.payload.signature; its payload names the Google user.
                val token = body(request).str("idtoken").split(".")
                val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token[1]))).asJsonObject
                val name = claims.str("email")
                val created = name !in users
                val user = users.getOrPut(name) { User(name, null, claims.str("name"), "u${users.size + 1}", 3) }
                login(host, user, created)
            }
            "api/wechat/oauth/login" -> {
                val name = "wechat:" + body(request).str("code")
                val created = name !in users
                val user = users.getOrPut(name) { User(name, null, "WeChat user ${users.size + 1}", "u${users.size + 1}", 2) }
                login(host, user, created)
            }
            else -> null
        }
    }

    private fun code(kept: MutableMap<String, String>, email: String): MockResponse {
        kept[email] = "%06d".format(Random.nextInt(1_000_000))
        return vdata(emptyMap<String, Any>())
    }

    /** The user's login answer (LoginReponce); the cookie (Base64) names the uid and the host's location. */
    private fun login(host: String, user: User, created: Boolean): MockResponse {
        val location = host.removePrefix("api-account").ifEmpty { "0" }.toInt()
        val cookie = "uid=${user.uid}; dcesyncsrv=${10 + location}"
        return vdata(mapOf(
            "cookie" to Base64.getEncoder().encodeToString(cookie.toByteArray()),
            "u_mid" to user.uid, "u_name" to user.name, "u_fullname" to user.nickname,
            "u_nickname" to user.nickname, "u_type" to user.type, "u_vip" to if (user.vip) "1" else "0",
            "expiration_time" to user.expiration, "u_avatar" to UserArea.avatarUrl(host, user),
            "is_create" to created, "is_newphone" to false))
    }

    private fun body(request: RecordedRequest) = JsonParser.parseString(request.body.readUtf8()).asJsonObject

    private fun JsonObject.str(key: String) = get(key).asString

    companion object {
        const val ERR_NO_USER = 10228
    }
}
