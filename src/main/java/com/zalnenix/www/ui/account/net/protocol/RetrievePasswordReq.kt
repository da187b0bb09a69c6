/*
 * Password-reset body for RetrievePassword, with the new password twice and a code.
 */
package com.zalnenix.www.ui.account.net.protocol

data class RetrievePasswordReq(
    var username: String,
    var newpassword: String,
    var newpassword2: String,
    var verifycode: String
)
