/*
 * Request body that pairs the old and new password for ChangePassword.
 */
package com.zalnenix.www.ui.user.net.protocol

data class ChangePasswordReq (var oldpassword: String, var password: String)
