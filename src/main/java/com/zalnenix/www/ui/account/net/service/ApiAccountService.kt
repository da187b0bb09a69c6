/*
 * Gives the rest of the app one object for account calls. Each method forwards its arguments
 * unchanged to the repository and returns the repository's Observable passed through convert, with
 * no other logic.
 */
package com.zalnenix.www.ui.account.net.service

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.base.ext.convert
import com.zalnenix.www.ui.account.net.protocol.LoginReponce
import com.zalnenix.www.ui.account.net.repository.ApiAccountRepository

import io.reactivex.rxjava3.core.Observable

object ApiAccountService {

    /**
     * This property is mutable, so another repository can be set. Each method reads it when
     * called, so a replacement affects only calls made afterwards.
     */
    var repository: ApiAccountRepository = ApiAccountRepository()

    //使用Email登录
    fun login(userName: String, passWord: String): Observable<VData<LoginReponce>>{
        // Arguments are forwarded in the same order. Only the method names change, to lower camel
        // case.
        return repository.Login(userName,passWord).convert()
    }

    //使用微信登录
    fun wechatLogin(code:String): Observable<VData<LoginReponce>>{
        return repository.WechatLogin(code).convert()
    }

    //使用谷歌登录
    fun googleLogin(idToken:String): Observable<VData<LoginReponce>>{
        return repository.GoogleLogin(idToken).convert()
    }

    //找回密码验证码
    fun retrievePasswordVerifyCode(email:String):Observable<VData<VDataImpl>>{
        return repository.RetrievePasswordVerifyCode(email).convert()
    }

    //找回密码
    fun retrievePassword(email:String,passWord: String,passWord2: String,verifyCode: String):Observable<VData<VDataImpl>>{
        // Both password values go to the repository as given, and this method does not compare
        // them.
        return repository.RetrievePassword(email,passWord,passWord2,verifyCode).convert()
    }

    //注册验证码
    fun registerVerifyCode(email:String):Observable<VData<VDataImpl>>{
        return repository.RegisterVerifyCode(email).convert()
    }

    //注册账号
    fun registerAccount(email: String,passWord: String,nickname: String,verifyCode: String):Observable<VData<VDataImpl>>{
        // The nickname is forwarded in third position, matching the order RegisterAccountReq
        // takes.
        return repository.RegisterAccount(email,passWord,nickname,verifyCode).convert()
    }
}
