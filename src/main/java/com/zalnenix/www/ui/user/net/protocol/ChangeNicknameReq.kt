/*
 * Request body holding the new nickname for ChangeNickname.
 */
package com.zalnenix.www.ui.user.net.protocol

data class ChangeNicknameReq (var nickname: String)
