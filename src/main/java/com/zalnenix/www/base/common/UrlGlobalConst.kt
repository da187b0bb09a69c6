/*
 * Holds the fixed hosts and relative request paths that the app's URL builders combine. Hosts come
 * in MAIN and CHILD pairs: UrlGlobal fills a placeholder in the CHILD value with a positive region
 * number and uses the MAIN value otherwise. The paths carry no leading slash, and the ones
 * UrlGlobal uses are joined to a host with a single "/".
 */
package com.zalnenix.www.base.common

object UrlGlobalConst {

    const val UPDATE_URL = "https://update.planner-notes.example"

    const val PAY_HOST_MAIN = "https://api-pay.planner-notes.example"

    const val PAY_HOST_CHILD = "https://api-pay%d.planner-notes.example"

    const val NOTIFICATION_URL_MAIN = "https://notification.planner-notes.example"

    const val NOTIFICATION_URL_CHILD = "https://notification%d.planner-notes.example"

    const val API_ACCOUNT_HOST_MAIN = "https://api-account.planner-notes.example"

    const val API_ACCOUNT_HOST_CHILD = "https://api-account%d.planner-notes.example"

    const val SERVICE_HOST_MAIN = "https://service.planner-notes.example"

    const val SERVICE_HOST_CHILD = "https://service%d.planner-notes.example"

    const val API_USER_HOST_MAIN = "https://api-user.planner-notes.example"

    const val API_USER_HOST_CHILD = "https://api-user%d.planner-notes.example"

    /**
     * Both data hosts end in "/", unlike the other hosts.
     */
    const val DATA_MAIN_URL_HOST = "https://data.planner-notes.example/"

    /**
     * Uses "{id}" rather than "%d" because getDataHost fills it by plain text replacement, not
     * String.format.
     */
    const val DATA_CHILD_URL_HOST = "https://data{id}.planner-notes.example/"

    /**
     * This path is relative to the regional service host, and getLegalHoliday puts "<host>/" in
     * front of it.
     */
    const val LEGAL_HOLIDAY_URL = "api/holidays/legal"

    const val START_URL = "https://start.planner-notes.example"

    const val INSTALL_URL = "https://install.planner-notes.example"

    const val HOMEPAGE_URL  = "https://www.planner-notes.example"

    const val REGISTERACCOUNT_URL = "api/email/app/register"

    const val REGISTERACCOUNT_VERIFYCODE_URL = "api/email/app/register/code"

    const val RETRIEVE_PWD_URL = "api/email/app/retrievepwd"

    const val RETRIEVE_PWD_VERIFYCODE_URL = "api/email/app/retrievepwd/code"

    const val LOGIN_POST_URL = "api/email/app/login"

    const val GOOGLE_LOGIN_POST_URL = "api/google/app/login"

    const val WECHAT_LOGIN_POST_URL = "api/wechat/oauth/login"

    const val USER_CHAGEPASSWORD_URL = "api/users/account/change/password"

    /**
     * getChangeAvatarUrl joins this path to the regional account host.
     */
    const val USER_CHAGEAVATAR_URL = "api/users/account/change/avatar"

    const val USER_CHAGENICKNAME_URL = "api/users/account/change/nickname"

    const val USER_INFO_HOST = "api/user/info"

    const val EVENT_SYNC_DOWNLOAD = "api/event/list"

    const val EVENT_SYNC_UPLOAD = "api/events"

    const val EVENT_SYNC_QUERYINDEX = "api/event/index"

    const val EVENT_SYNC_SERVERINFO = "api/event/sync/info"

    const val DATA_SYNC_DOWNLOAD = "sync/download"

    const val DATA_SYNC_UPLOAD = "sync/upload"

    const val DATA_SYNC_QUERYINDEX = "sync/index"

    const val DATA_SYNC_DELHISTORY = "sync/delhistory"

    const val DATA_SYNC_SERVERINFO = "sync/server/info"

    const val UPGRADE_VIP_PAYLIST_PAYPAL_URI = "api/pay/list/paypal/app"

    const val UPGRADE_VIP_ORDER_PAYPAL_URI = "api/order/paypal/app"

    const val UPGRADE_VIP_VERIFY_PAYPAL_URI = "api/pay/callback/paypal/app"

    const val UPGRADE_VIP_PAYLIST_WECHAT_URI = "api/pay/list/wechat/app"

    const val UPGRADE_VIP_ORDER_WECHAT_URI = "api/order/wechat/app"

    const val UPGRADE_VIP_VERIFY_GOOGLE_URI = "api/google/pay"

}
