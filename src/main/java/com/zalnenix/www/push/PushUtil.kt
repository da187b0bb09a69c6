/*
 * Registers the app with several vendor push SDKs and forwards each resulting token to Flutter
 * over a MethodChannel. Each register method stores the given channel in the shared methodChannel
 * field and starts its SDK. On success it posts to the main looper, where the matching
 * on...Regististed method sends a map holding the token under its own method name. The post is
 * needed because MethodChannel calls must run on the platform thread.
 * registerForXiaoMiNotifications takes no callback, so that token reaches Flutter only when
 * onXiaoMiNotificationRegisted is called.
 */
package com.zalnenix.www.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.vivo.push.util.VivoPushException
import com.xiaomi.mipush.sdk.MiPushClient
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.JvmField

object PushUtil {
    const val XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID"
    const val XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY"
    const val OPPO_APPKEY = "YOUR_OPPO_APP_KEY"
    const val OPPO_APPSECRET = "YOUR_OPPO_APP_SECRET"
    /**
     * Last vivo token sent on; onVivoNotificationRegisted compares against it to skip repeats. It
     * lives only in memory, so it resets with the process.
     */
    var vivoPushToken  : String? = null
    @JvmField
    var methodChannel: MethodChannel? = null

    fun registerForXiaoMiNotifications(context: Context, methodChannel: MethodChannel?) {
        PushUtil.methodChannel = methodChannel
        MiPushClient.registerPush(context, XIAOMI_APP_ID, XIAOMI_APP_KEY)
    }

    fun registerForOppoNotifications(context: Context, methodChannel: MethodChannel?) {
        PushUtil.methodChannel = methodChannel
        HeytapPushManager.init(context, true)
        // On devices without this push service, registration is skipped and nothing at all is sent
        // to Flutter.
        val isSupport = HeytapPushManager.isSupportPush(context)
        if (isSupport) {
            HeytapPushManager.register(context, OPPO_APPKEY, OPPO_APPSECRET,
                object : ICallBackResultService {
                    override fun onRegister(responseCode: Int, registerID: String?, packageName: String?, content: String?) {
                        Log.d("PushUtil", "onRegister responseCode=$responseCode, registerID:$registerID, packageName:$packageName")
                        // Null or empty IDs stop here, which also guards the !! below.
                        if (TextUtils.isEmpty(registerID)) {
                            Log.d("PushUtil", "Oppo pushToken is empty")
                            return
                        }

                        // Moves invokeMethod onto the main thread. methodChannel is read when the
                        // posted block runs, so a channel set by a later register call is the one
                        // used.
                        Handler(Looper.getMainLooper()).post {
                            onOppoNotificationRegisted(registerID!!, PushUtil.methodChannel)
                        }
                    }

                    override fun onUnRegister(responseCode: Int, packageName: String?, content: String?) {
                        Log.d("PushUtil", "onUnRegister responseCode=$responseCode, packageName:$packageName")
                    }

                    override fun onError(responseCode: Int, message: String?, packageName: String?, content: String?) {
                        Log.d("PushUtil", "onError errorCode=$responseCode, message:$message, packageName:$packageName")
                    }

                    override fun onSetPushTime(code: Int, content: String?) {
                        Log.d("PushUtil", "SetPushTime code=$code,result:$content")
                    }

                    override fun onGetNotificationStatus(code: Int, status: Int) {
                        Log.d("PushUtil", "onGetNotificationStatus code=$code, status:$status")
                    }

                    override fun onGetPushStatus(code: Int, pushStatus: Int) {
                        Log.d("PushUtil", "onGetPushStatus code=$code, status:$pushStatus")
                    }
                })
        }
    }

    fun registerForVivoNotifications(context: Context, methodChannel: MethodChannel?) {
        PushUtil.methodChannel = methodChannel
        // A VivoPushException from initialize is only logged, and turnOnPush below still runs.
        try {
            PushClient.getInstance(context).initialize(PushConfig.Builder()
                .agreePrivacyStatement(true).build())
        } catch (e: VivoPushException) {
            Log.d("PushUtil", e.toString())
        }
        PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                Log.d("PushUtil", " state= $state")
                // Only state 0 goes on to fetch the regId; any other state is logged and ends
                // there.
                if (state == 0) {
                    PushClient.getInstance(context).getRegId(object : IPushQueryActionListener {
                        override fun onSuccess(regId: String?) {
                            Log.d("PushUtil", " regId= $regId")
                            if (TextUtils.isEmpty(regId)) {
                                Log.d("PushUtil", "Vivo pushToken is empty")
                                return
                            }
                            Handler(Looper.getMainLooper()).post {
                                onVivoNotificationRegisted(regId!!, PushUtil.methodChannel)
                            }
                        }

                        override fun onFail(errorCode: Int?) {
                            Log.d("PushUtil", "getRegId failed: $errorCode")
                        }
                    })
                }
            }
        })
    }

    fun registerForHonorNotifications(context: Context, methodChannel: MethodChannel?) {
        PushUtil.methodChannel = methodChannel
        // Unsupported devices get neither init nor a token request.
        val isSupportHonorService = HonorPushClient.getInstance().checkSupportHonorPush(context)
        if (isSupportHonorService) {
            HonorPushClient.getInstance().init(context, false)
            HonorPushClient.getInstance().getPushToken(
                object : HonorPushCallback<String> {
                    override fun onSuccess(pushToken: String?) {
                        if (TextUtils.isEmpty(pushToken)) {
                            Log.d("PushUtil", "Honor pushToken is empty")
                            return
                        }
                        Handler(Looper.getMainLooper()).post {
                            onHonorNotificationRegisted(pushToken!!, PushUtil.methodChannel)
                        }
                    }

                    override fun onFailure(errCode: Int, errString: String?) {
                        Log.d("PushUtil", "$errString($errCode)")
                    }
                }
            )
        }
    }

    /**
     * Sends the token as a one-entry map under the key "token"; a null channel drops it without
     * error.
     */
    fun onXiaoMiNotificationRegisted(token: String, methodChannel: MethodChannel?) {
        val parameters: MutableMap<String, Any> = mutableMapOf()
        parameters["token"] = token
        methodChannel?.invokeMethod("onXiaoMiNotificationRegisted", parameters)
    }

    fun onOppoNotificationRegisted(token: String, methodChannel: MethodChannel?) {
        val parameters: MutableMap<String, Any> = mutableMapOf()
        parameters["token"] = token
        methodChannel?.invokeMethod("onOppoNotificationRegisted", parameters)
    }

    /**
     * Unlike the other token handlers, this one deduplicates: the token is stored and sent only
     * when it differs from the last one, so two calls with the same value send once. The stored
     * value updates even when methodChannel is null, so that token is not sent again later.
     */
    fun onVivoNotificationRegisted(token: String, methodChannel: MethodChannel?) {
        if (token != PushUtil.vivoPushToken) {
            PushUtil.vivoPushToken = token
            val parameters: MutableMap<String, Any> = mutableMapOf()
            parameters["token"] = token
            methodChannel?.invokeMethod("onVivoNotificationRegisted", parameters)
        }
    }

    fun onHonorNotificationRegisted(token: String, methodChannel: MethodChannel?) {
        val parameters: MutableMap<String, Any> = mutableMapOf()
        parameters["token"] = token
        methodChannel?.invokeMethod("onHonorNotificationRegisted", parameters)
    }

    /**
     * Sends a fixed payload with type "reminder" and no details of which notification was tapped.
     */
    fun onNotificationTap(methodChannel: MethodChannel?) {
        val parameters: MutableMap<String, Any> = mutableMapOf()
        parameters["type"] = "reminder"
        methodChannel?.invokeMethod("onNotificationTap", parameters)
    }
}
