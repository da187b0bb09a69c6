/*
 * Refreshes the signed-in user's account info when a payment notification arrives on the default
 * EventBus. onMessage reacts to notificationPay by launching UpdateUserInfo. That calls
 * getUserInfoOnce, which sends the LoginService cookie to the user-info endpoint on the IO
 * dispatcher and parses the reply. A non-null result goes to LoginService.UpdateUserInfo. Only
 * when that reports a change is a sticky userInfo event posted, so later subscribers still receive
 * it.
 */
package com.zalnenix.www.logic.user

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.logic.account.LoginService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object UserInfoService {

    /**
     * Kotlin runs this on first access of the object, so payment events reach onMessage only after
     * something has referenced UserInfoService.
     */
    init {
        EventBus.getDefault().register(this)
    }

    suspend fun UpdateUserInfo(){
        withContext(Dispatchers.Main){
            val userinforeponce=getUserInfoOnce()
            if(userinforeponce!=null) {
                val isupdate = LoginService.UpdateUserInfo(userinforeponce)
                if (isupdate) {
                    //消息广播 更新vip
                    EventBus.getDefault().postSticky(MessageEvent(EMessageType.userInfo))
                }
            }
        }
    }

    suspend fun getUserInfoOnce():UserInfoReponce?{
        return withContext(Dispatchers.IO){
            val strcookie=LoginService.cookie
            // Without a stored cookie there is no session to query, so no request is sent.
            if(strcookie==null){
                return@withContext null
            }
            try{
                //合成url
                val vaildurl=String.format("%s/%s",UrlGlobal.getApiUserHost(),"api/user/info")
                //request
                val client = OkHttpClient.Builder().build()
                val request = Request.Builder()
                    .url(vaildurl)
                    .addHeader("cookie",strcookie)
                    .build()
                // This is a blocking call, which is why the whole block runs on Dispatchers.IO
                // rather than the main thread.
                val response = client.newCall(request).execute()
                // The anonymous TypeToken subclass keeps the generic argument so Gson can build
                // the nested VData<UserInfoVDataReponce>.
                val type = object : TypeToken<VData<UserInfoVDataReponce>>() {}.type
                val reponce = response.body?.string()?.let {
                    try {
                        Gson().fromJson<VData<UserInfoVDataReponce>>(it, type)
                    } catch (e: Exception) {
                        return@withContext null
                    }
                }
                // This yields null when the body, vdata or info is missing, and network errors
                // reach the catch below and also give null.
                reponce?.vdata?.info
            }catch (e:Exception){
                null
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: MessageEvent){
        // Only notificationPay starts a refresh, and each one runs in a new main-thread scope.
        when (event.type) {
            EMessageType.notificationPay -> {
                CoroutineScope(Dispatchers.Main).launch {
                    UpdateUserInfo()
                }
            }
            else ->{

            }
        }
    }

}
