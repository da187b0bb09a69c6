/*
 * Message kinds for login and user data, sync, network, calendar and editor events, and global
 * notifications; it holds only constant names, with no payload.
 */
package com.zalnenix.www.base.data

/**
 * @description 消息类型
 */
enum class EMessageType {
    wechatCode,

    userLogin,
    userLogout,
    userHeader,
    userNickName,
    syncStart,
    syncComplete,
    userInfo,//用户信息获取完成
    connectNet, //连接网络

    calendarPageChanged,
    openEditor,
    openEvent,
    openHistory,

    editorChanged,
    calendarTextInfoChanged,
    calendarCellInfoChanged,
    calendarChangedReload,
    //全局的消息
    notificationSync,
    notificationEvent,
    notificationEventRcmd,
    notificationEventIsvip,
    notificationRelogin,
    notificationLogin,
    notificationLoginready,
    notificationPay,
}
