/*
 * Request body for Google login, carrying an ID token, sent by GoogleLogin.
 */
package com.zalnenix.www.ui.account.net.protocol

data class GoogleLoginReq(val idtoken:String,val src:String,val lang:String)
