/*
 * Maps numeric login error codes to enum constants; getByValue scans every constant and returns
 * null for unknown codes.
 */
package com.zalnenix.www.ui.account.net.error

public enum class  ELoginError (var value: Int){
    EmptyUserName(10226),
    EmptyPassWord(10227),
    EmptyUserNotExist(10228),
    EmptyUserInvalidPassWord(10229);

    companion object {
        //通过响应码获取对象
        fun getByValue(value: Int): ELoginError? {
            for (e in values()){
                if ( e.value == value) return e
            }
            return  null
        }
    }
}
