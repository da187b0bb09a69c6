/*
 * Registration request body; verifycode pairs with the RegisterVerifyCode endpoint.
 */
package com.zalnenix.www.ui.account.net.protocol

data class RegisterAccountReq(val username: String, val password: String, val nickname: String, val verifycode: String)
