/*
 * A plain class, not a data class, that carries product info, pay info and language strings.
 */
package com.zalnenix.www.ui.user.net.protocol

class GoogleVerifyReq (var proinfo: String, var payinfo: String, var lang: String)
