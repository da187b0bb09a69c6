/*
 * Handles Honor push callbacks by ignoring data messages and passing each new token, on the main
 * thread, to PushUtil together with its shared method channel.
 */
package com.zalnenix.www.push;

import android.os.Handler;
import android.os.Looper;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class HonorMsgService extends HonorMessageService {
    public static final String TAG = "HonorMsgService";

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {

    }

    @Override
    public void onNewToken(final String token) {
        // Posting to the main looper makes the PushUtil call run on the main thread, whatever
        // thread the SDK calls onNewToken on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PushUtil.INSTANCE.onHonorNotificationRegisted(token, PushUtil.methodChannel);
            }
        });
    }
}
