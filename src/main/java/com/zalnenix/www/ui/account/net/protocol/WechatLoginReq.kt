/*
 * Wechat login request body for WechatLogin, carrying an OAuth code and state.
 */
package com.zalnenix.www.ui.account.net.protocol

data class WechatLoginReq(val code:String,val state:String,val lang:String,val src:String,val avatar_type:String,val client:String)
