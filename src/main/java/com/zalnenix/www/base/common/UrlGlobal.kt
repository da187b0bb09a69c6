/*
 * Builds the server URLs the app uses, choosing a regional host and adding client details to some
 * of them. Most host getters read a region number through GetSrvLocationId, which turns the
 * "dcesyncsrv" login cookie into 0 or more, or into -1 when the cookie is absent or below 10. A
 * positive region selects a numbered CHILD host from UrlGlobalConst, and anything else selects the
 * MAIN host. The account and service getters fall back on the app language when the cookie gives
 * no region, and every host passes through host() before it is returned.
 */
package com.zalnenix.www.base.common

import com.zalnenix.www.base.utils.DateUtils
import com.zalnenix.www.lang.ELangCode
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.LoginService

import java.net.URLEncoder

object UrlGlobal {

    /**
     * The server setting: when the system property "zalnenix.server" holds a base URL (the stand-in
     * server on this machine), every host handed out here becomes "<base>/<host's first label>",
     * e.g. https://api-account.planner-notes.example -> <base>/api-account; unset, hosts stay as written.
     */
    private fun host(url: String): String {
        // With the property unset, the URL comes back unchanged, so hosts resolve exactly as
        // written in UrlGlobalConst.
        val base = System.getProperty("zalnenix.server") ?: return url
        return url.replace(Regex("https://([^./]+)\\.planner-notes\\.example"), base.trimEnd('/') + "/$1")
    }

    fun getStartUrl(): String = addLogExtension(host(UrlGlobalConst.START_URL))

    fun getInstallUrl(): String = addLogExtension(host(UrlGlobalConst.INSTALL_URL))


    /**
     * Adds path segments for app version, language and OS version, then a query of device id,
     * login and VIP flags, channel and timestamp, giving for example
     * "<host>/planner-notes/<version>/<lang>/<os>/?uid=...&login=1&vip=0&tn=...&t=...". The login
     * and VIP flags are written as 1 or 0 and read fresh on each call, so the URL changes once the
     * user signs in.
     */
    fun addLogExtension(host: String): String {

        val lang = LanguageService.getLangCode()
        val systemVersion = AppInfo.getSystemVersion()
        val uniqueId = AppInfo.getAndroidUniqueId()
        val login = if (LoginService.isLogin) 1 else 0
        val isVip = if (LoginService.vip) 1 else 0
        val channelId = AppInfo.sChannelId

        return String.format("%s/planner-notes/%s/%s/%s/?uid=%s&login=%d&vip=%d&tn=%s&t=%d",
                host,
                AppInfo.getFullVersion(),
                lang,
                systemVersion,
                uniqueId,
                login,
                isVip,
                channelId,
                DateUtils.getTimestamp()
                )
    }

    /**
     * Fills the query in this order: lang from the language, ver from the full version, os from
     * the system version, cid from the device id, tn from the channel and t from the timestamp. It
     * adds no path segments, unlike addLogExtension.
     */
    fun getUpdateUrl(): String {

        val lang = LanguageService.getLangCode()
        val fullVersion = AppInfo.getFullVersion()
        val uniqueId = AppInfo.getAndroidUniqueId()
        val systemVersion = AppInfo.getSystemVersion()
        val channelId = AppInfo.sChannelId

        return String.format("%s/android?lang=%s&ver=%s&os=%s&cid=%s&tn=%s&t=%d",
                host(UrlGlobalConst.UPDATE_URL),
                lang,
                fullVersion,
                systemVersion,
                uniqueId,
                channelId,
                DateUtils.getTimestamp()
        )
    }

    fun getPayHost(): String {
        val srvType = GetSrvLocationId()
        if (srvType > 0) {
            return host(String.format(UrlGlobalConst.PAY_HOST_CHILD, srvType))
        }
        return host(UrlGlobalConst.PAY_HOST_MAIN)
    }

    /**
     * Differs from getPayHost only in its fallback: without a positive region it uses numbered
     * host 1, never the main host.
     */
    fun getHKPayHost(): String {
        val srvType = GetSrvLocationId()
        if (srvType > 0) {
            return host(String.format(UrlGlobalConst.PAY_HOST_CHILD, srvType))
        }
        return host(String.format(UrlGlobalConst.PAY_HOST_CHILD, 1))
    }

    /**
     * A cookie value of "12" gives region 2, "10" gives 0, and a missing cookie becomes -1 before
     * GetValidLocationId runs.
     */
    fun GetSrvLocationId(): Int {
        //0:cn,1:tw,2:en
        val serverCookie = LoginService.getCookie("dcesyncsrv")
        val serverType = serverCookie?.toInt()?:-1

        return GetValidLocationId(serverType)
    }

    /**
     * Stored values are offset by 10, so 12 maps to 2, while any value under 10, including -1,
     * maps to -1.
     */
    fun GetValidLocationId(serverType: Int): Int {
        val srvId = serverType - 10
        if (srvId >= 0) {
            return srvId
        }
        return -1
    }

    /**
     * Only the user name and device name are URL-encoded, using UTF-8 form encoding where a space
     * becomes "+". The message is inserted exactly as passed.
     */
    fun getNotificationPubUrl(message: String): String {

        val host = getNotificationHost()
        val uname = URLEncoder.encode(LoginService.userName,"UTF-8")
        val pcName = URLEncoder.encode(AppInfo.getGetUserName(),"UTF-8")
        val fullVersion = AppInfo.getFullVersion()
        val uniqueId = AppInfo.getAndroidUniqueId()

        return String.format("%s/pub?message=%s&uname=%s&pcname=%s&client=android&version=%s&cid=%s",
                host, message, uname, pcName, fullVersion, uniqueId
        )
    }

    /**
     * Picks a host the same way getPayHost does: a positive region gives a numbered host, and
     * anything else gives the main host.
     */
    fun getNotificationHost(): String {
        val srvType = GetSrvLocationId()
        if (srvType > 0) {
            return host(String.format(UrlGlobalConst.NOTIFICATION_URL_CHILD, srvType))
        }
        return host(UrlGlobalConst.NOTIFICATION_URL_MAIN)
    }

    /**
     * Joins the regional service host and the relative holiday path with one "/", which is why the
     * path constant has no leading slash.
     */
    fun getLegalHoliday(): String {

        return String.format("%s/%s",
                getServiceHost(),
                UrlGlobalConst.LEGAL_HOLIDAY_URL
        )
    }

    /**
     * Always returns the main account host, whatever the cookie or language says.
     */
    fun getApiAccountHostCN(): String {
        return host(String.format(UrlGlobalConst.API_ACCOUNT_HOST_MAIN))
    }

    /**
     * Always returns numbered account host 1.
     */
    fun getApiAccountHostHK(): String {
        return host(String.format(UrlGlobalConst.API_ACCOUNT_HOST_CHILD, 1))
    }

    fun getApiAccountHost(): String {
        var srvType = GetSrvLocationId()
        if (srvType == -1) {
            srvType = when (LanguageService.getLangCode()) {
                ELangCode.chs -> 0
                ELangCode.cht, ELangCode.kor -> 1
                ELangCode.usa -> 2
                else -> srvType
            }
        }

        if (srvType > 0) {
            return host(String.format(UrlGlobalConst.API_ACCOUNT_HOST_CHILD, srvType))
        }
        return host(UrlGlobalConst.API_ACCOUNT_HOST_MAIN)
    }

    /**
     * Uses the same region choice as getApiAccountHost, including the language fallback, and
     * applies it to the service hosts.
     */
    fun getServiceHost(): String {
        var srvType = GetSrvLocationId()
        if (srvType == -1) {
            srvType = when (LanguageService.getLangCode()) {
                ELangCode.chs -> 0
                ELangCode.cht, ELangCode.kor -> 1
                ELangCode.usa -> 2
                else -> srvType
            }
        }

        if (srvType > 0) {
            return host(String.format(UrlGlobalConst.SERVICE_HOST_CHILD, srvType))
        }
        return host(UrlGlobalConst.SERVICE_HOST_MAIN)
    }

    /**
     * Works like getApiAccountHost without the language fallback, so only the cookie region counts
     * and a missing cookie always gives the main host.
     */
    fun getApiAccountHostCookie(): String {
        val srvType = GetSrvLocationId()
        if (srvType > 0) {
            return host(String.format(UrlGlobalConst.API_ACCOUNT_HOST_CHILD, srvType))
        }
        return host(UrlGlobalConst.API_ACCOUNT_HOST_MAIN)
    }

    fun getApiUserHost(): String {
        val srvType = GetSrvLocationId()
        if (srvType > 0) {
            return host(String.format(UrlGlobalConst.API_USER_HOST_CHILD, srvType))
        }
        return host(UrlGlobalConst.API_USER_HOST_MAIN)
    }

    fun getDataHost(serverId: Int) = if (serverId > 0) {
        host(UrlGlobalConst.DATA_CHILD_URL_HOST.replace("{id}", serverId.toString()))
    } else {
        host(UrlGlobalConst.DATA_MAIN_URL_HOST)
    }

    /**
     * Uses only the cookie region, with no language fallback.
     */
    fun getDataHost() = getDataHost(GetSrvLocationId())

    /**
     * Built on getApiAccountHost, so a user with no cookie region still reaches a host chosen by
     * language.
     */
    fun getChangeAvatarUrl(): String = String.format("%s/%s",
            getApiAccountHost(),
            UrlGlobalConst.USER_CHAGEAVATAR_URL
    )

}
