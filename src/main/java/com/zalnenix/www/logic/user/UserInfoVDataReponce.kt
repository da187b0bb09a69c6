/*
 * Wrapper whose info field Gson fills from the user-info reply's payload.
 */
package com.zalnenix.www.logic.user

class UserInfoVDataReponce {
    var info: UserInfoReponce?=null
}
