/*
 * Holds the signed-in user's session in memory and copies most changes into LoginServiceDB, so the
 * session survives a restart. On first access the object reloads every persisted field, starts a
 * header image download if one is needed, and registers with EventBus. userLogin and
 * UpdateUserInfo write new values to both places, and userLogout clears both. Login, logout and a
 * finished image download are each announced as a sticky MessageEvent. The cookie is kept decoded
 * in memory, and token re-encodes it to Base64 on each read.
 */
package com.zalnenix.www.logic.account

import android.os.Build

import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.ext.fileIsExists
import com.zalnenix.www.base.ext.fromBase64
import com.zalnenix.www.base.ext.toBase64
import com.zalnenix.www.logic.user.UserInfoReponce

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Base64

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePalApplication

object LoginService {
    var uMid: String? = null //当前用户的Uid
    var userHeaderImageUrl: String? = null
    /**
     * Kept only in memory: it is never read from or written to LoginServiceDB, and userLogout
     * leaves it as it was.
     */
    var isNewPhoneUser = false
    var userName: String? = null
    var userEmail: String? = null
    var type: ELoginType? = null
    var vip: Boolean = false
    /**
     * Raw cookie header text such as "sid=abc; uid=7". isLogin, getCookie and the header download
     * all read it.
     */
    var cookie: String? = null
    var notifyUrl: String? = null
    var wechatSubscribe: Boolean? = null
    var expirationTime: String? = null
    var userHeaderImagePath: String? = null

    init {
        val userMId = LoginServiceDB.userMId
        // An empty stored uid leaves uMid at its initial null instead of setting it to "".
        if (userMId != null && userMId.isNotEmpty())
            uMid = userMId
        userName = LoginServiceDB.userName
        userEmail = LoginServiceDB.userEmail
        type = LoginServiceDB.userType
        vip = LoginServiceDB.userVip
        cookie = LoginServiceDB.userCookie
        notifyUrl = LoginServiceDB.notifyUrl
        userHeaderImageUrl = LoginServiceDB.userHeadImageUrl
        wechatSubscribe = LoginServiceDB.wechatSubscribe;
        expirationTime = LoginServiceDB.expirationTime
        userHeaderImagePath = LoginServiceDB.userHeadImagePath
        // Runs after the URL and cookie are restored, because initHeaderImage returns early while
        // either is null.
        initHeaderImage()
        // Lets onMessage receive events; nothing in this object unregisters it.
        EventBus.getDefault().register(this)
    }

    /**
     * Re-encodes the stored cookie on every read, for example "a=1" gives "YT0x". A null or empty
     * cookie gives null.
     */
    val token: String?
        get() {
            val str = this.cookie
            if (str.isNullOrEmpty())
                return null
            // java.util.Base64 exists only from API 26, so older devices go through the toBase64
            // extension.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val encoder: Base64.Encoder = Base64.getEncoder()
                return encoder.encodeToString(str.toByteArray())
            } else {
                return str.toBase64()
            }
        }

    val isWechatSubscribe: Boolean
        get() {
            return this.wechatSubscribe ?: false
        }

    /**
     * Only the cookie is checked; a uid without a cookie still counts as logged out.
     */
    val isLogin: Boolean
        get() {
            return this.cookie != null && this.cookie!!.isNotEmpty()
        }

    /**
     * Splits on ";" then "=", trims the key but not the value. For "sid=abc; uid=7",
     * getCookie("uid") returns "7". A pair whose value contains "=" splits into more than two
     * parts and is skipped.
     */
    fun getCookie(id: String): String? {
        val items: List<String>?
        if (cookie != null) {
            items = cookie?.split(";")
            if (items != null) {
                for (item in items) {
                    val map = item.split("=")
                    if (map.size == 2) {
                        val key = map.get(0).trim()
                        if (key == id)
                            return map.get(1)
                    }
                }
            }
        }
        return null
    }

    /**
     * Acts as a partial update: each null argument leaves the current memory and stored value
     * unchanged.
     */
    fun userLogin(uMid: String?, userName: String?, vip: String?, expirationTime: String?, type: ELoginType?, email: String?, cookie: String?, userHeaderImageUrl: String?, notifyUrl: String?, wechatSub: Boolean?, newPhoneUser: Boolean?) {
        if (uMid != null) {
            this.uMid = uMid;
            LoginServiceDB.userMId = uMid;
        }
        if (userName != null) {
            this.userName = userName;
            LoginServiceDB.userName = userName;
        }
        if (email != null) {
            this.userEmail = email;
            LoginServiceDB.userEmail = email;
        }
        if (type != null) {
            this.type = type;
            LoginServiceDB.userType = type;
        }
        if (vip != null) {
            // vip only ever becomes true here; "0" or any other text keeps the previous value.
            if (vip == "1") {
                this.vip = true;
                LoginServiceDB.userVip = true;
            }
        }
        if (expirationTime != null) {
            this.expirationTime = expirationTime;
            LoginServiceDB.expirationTime = expirationTime;
        }
        // The cookie arrives Base64-encoded and is stored decoded; token reverses this step.
        if (cookie != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.cookie = String(Base64.getDecoder().decode(cookie))
            } else {
                this.cookie = cookie.fromBase64();
            }
            LoginServiceDB.userCookie = this.cookie
        }
        if (notifyUrl != null) {
            this.notifyUrl = notifyUrl;
            LoginServiceDB.notifyUrl = notifyUrl;
        }
        if (userHeaderImageUrl != null) {
            this.userHeaderImageUrl = userHeaderImageUrl;
            LoginServiceDB.userHeadImageUrl = userHeaderImageUrl;
        }
        if (wechatSub != null) {
            this.wechatSubscribe = wechatSub;
            LoginServiceDB.wechatSubscribe = wechatSub;
        }
        if (newPhoneUser != null) {
            this.isNewPhoneUser = newPhoneUser;
        }
        // Forced so that an image cached for a previous user is downloaded again.
        initHeaderImage(true)
        // Sticky, so subscribers that register later still receive the latest login event.
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.userLogin))
    }

    fun userLogout() {
        uMid = null;
        userName = null;
        userEmail = null;
        type = null
        vip = false
        cookie = null
        notifyUrl = null
        userHeaderImageUrl = null
        userHeaderImagePath = null
        wechatSubscribe = null;
        expirationTime = null
        LoginServiceDB.userMId = null;
        LoginServiceDB.userType = null
        LoginServiceDB.userEmail = null;
        LoginServiceDB.userName = null;
        LoginServiceDB.userVip = false;
        LoginServiceDB.userCookie = null;
        LoginServiceDB.notifyUrl = null;
        LoginServiceDB.expirationTime = null;
        LoginServiceDB.userHeadImageUrl = null;
        LoginServiceDB.userHeadImagePath = null;
        // Memory gets null but storage gets false, so after a restart the field loads as false.
        LoginServiceDB.wechatSubscribe = false;
        EventBus.getDefault().postSticky(MessageEvent(EMessageType.userLogout))
    }

    fun UpdateNickName(nickName: String) {
        this.userName = nickName;
        LoginServiceDB.userName = nickName;
    }

    fun UpdateHeaderImage() {
        initHeaderImage(true)
    }

    /**
     * Returns true when at least one of vip, expiration time, WeChat subscription or cookie
     * changed. Null fields in userinfo are ignored.
     */
    fun UpdateUserInfo(userinfo: UserInfoReponce): Boolean {
        var ret: Boolean = false

        val item = userinfo.is_vip
        if (item != null) {
            if (item != vip) {
                vip = item
                LoginServiceDB.userVip = vip;
                ret = true
            }
        }
        val expirationtime = userinfo.expiration_time;
        if (expirationtime != null) {
            if (expirationTime != expirationtime) {
                expirationTime = expirationtime;
                LoginServiceDB.expirationTime = expirationtime;
                ret = true
            }
        }
        val wechatSub = userinfo.wechat_sub
        if (wechatSub != null) {
            if (wechatSubscribe != wechatSub) {
                wechatSubscribe = wechatSub
                LoginServiceDB.wechatSubscribe = wechatSub
                ret = true
            }
        }
        // Stored as given, with no Base64 decoding step as in userLogin. An empty cookie is
        // ignored, so this cannot clear the session.
        val token = userinfo.cookie
        if (token != null) {
            if (token.length > 0 && cookie != token) {
                cookie = token
                LoginServiceDB.userCookie = token
                ret = true
            }
        }
        return ret
    }

    /**
     * Needs both the URL and the cookie, since the request sends the cookie header.
     */
    private fun initHeaderImage(bForceDel: Boolean = false) {
        if (userHeaderImageUrl == null || cookie == null)
            return;
        // A uMid of "42" gives "42.jpg" in the "userheader" folder under the app's files
        // directory.
        val strFile = String.format("%s%s", uMid, ".jpg")
        val path = String.format("%s%s", LitePalApplication.getContext().getFilesDir(), "/userheader")

        // Unless forced, an existing cached file means no network request is made.
        if (!bForceDel) {
            if (this.userHeaderImagePath != null) {
                if (this.userHeaderImagePath!!.fileIsExists()) {
                    //File已经存在
                    return
                }
            }
        }
        val file = File(path)
        if (!file.exists())
            file.mkdirs()
        val request: Request = Request.Builder()
                .url(this.userHeaderImageUrl!!)
                .addHeader("cookie", this.cookie!!)
                .build()
        // Runs asynchronously. The callback runs on an OkHttp worker thread, so the fields below
        // are written off the main thread.
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A failed HTTP status leaves the stored path and image untouched.
                if (!response.isSuccessful) {
                    response.close()
                    return
                }
                val inputStream: InputStream
                val content = response.body
                inputStream = content!!.byteStream()
                var outputStream: FileOutputStream? = null
                try {
                    outputStream = FileOutputStream(File(path, strFile))
                    val buffer = ByteArray(2048)
                    var len = 0
                    // Copies in 2048-byte chunks until read returns -1 at end of stream.
                    while (inputStream.read(buffer).also({ len = it }) != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                    outputStream.flush()
                    // Recorded only after the whole body has been written and flushed.
                    userHeaderImagePath = path + "/" + strFile
                    LoginServiceDB.userHeadImagePath = path + "/" + strFile
                    EventBus.getDefault().postSticky(MessageEvent(EMessageType.userHeader))
                } finally {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    try {
                        outputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }

            // Network failures are dropped silently, and the previous path stays in place.
            override fun onFailure(call: Call, e: IOException) {}
        })
    }

    /**
     * EventBus delivers this on the main thread; only notificationEventIsvip events are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: MessageEvent) {
        if (event.type === EMessageType.notificationEventIsvip) {
            event.getBoolean()
        }
    }
}
