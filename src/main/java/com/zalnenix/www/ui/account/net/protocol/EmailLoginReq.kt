/*
 * Request body for email login, sent by ApiAccount.Login.
 */
package com.zalnenix.www.ui.account.net.protocol

data class EmailLoginReq(val username:String,val password:String,val lang:String,val src:String)
