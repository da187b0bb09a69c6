/*
 * Handles vivo push callbacks: foreground and transmission messages are only logged, and each new
 * registration id is passed to PushUtil with its shared method channel on the main thread.
 */
package com.zalnenix.www.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onForegroundMessageArrived(UPSNotificationMessage message) {
        // Only logs the message, so a notification arriving while in the foreground produces no
        // further action here.
        Log.d("VivoPushMessageReceiver", " 收到前台不展示消息 onForegroundMessageArrived= " + message);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        Log.d("VivoPushMessageReceiver", " onTransmissionMessage= " + message.getMessage());
    }

    @Override
    public void onReceiveRegId(Context context, final String regId) {
        Log.d("VivoPushMessageReceiver", " onReceiveRegId= " + regId);
        // Posting to the main looper runs the PushUtil call on the main thread, whatever thread
        // delivered onReceiveRegId.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PushUtil.INSTANCE.onVivoNotificationRegisted(regId, PushUtil.methodChannel);
            }
        });
    }

}
